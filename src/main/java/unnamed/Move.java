package unnamed;

/**
 * One change of a cell, kept by SudokuBoard for undo.
 */
public final class Move {
    public int col;
    public int row;
    public int oldValue;
    public int newValue;

    public Move(int x, int y, int oldValue, int newValue) {
        this.col = x;
        this.row = y;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
