/*
 * Mutable integer pair for grid positions; ComputerPlayer updates such pairs in place instead of
 * allocating new ones.
 */
package battlefield;

public class Point {
	private int x, y;


	public Point() {
		x = 0;
		y = 0;
	}


	public Point(int i_x, int i_y) {
		x = i_x;
		y = i_y;
	}


	public void setX(int i_x) {
		x = i_x;
	}


	public void setY(int i_y) {
		y = i_y;
	}


	public int getX() {
		return x;
	}


	public int getY() {
		return y;
	}

}
