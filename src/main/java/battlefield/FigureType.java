package battlefield;

/**
 * Pairs a numeric type id with its display label.
 */
public class FigureType {

    int typeId;
    String label;

    public
    FigureType(int id, String label) {
        this.typeId = id;
        this.label = label;
    }
}
