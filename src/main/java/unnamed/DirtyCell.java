/*
 * Holds the column and row of one board cell queued for redraw.
 */
package unnamed;

public final class DirtyCell {
  public int column;
  public int row;

  public DirtyCell(final int column, final int row) {
    this.column = column;
    this.row = row;
  }
}
