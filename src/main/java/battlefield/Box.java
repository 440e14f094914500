/*
 * Holds four integer edges, left, top, right and bottom, set once by the constructor.
 */
package battlefield;

public class Box {

    int left;
    int top;
    int right;
    int bottom;

    public
    Box(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
