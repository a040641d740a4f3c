package unnamed;

/**
 * Position of one cell queued for redraw by a partial paint.
 */
public final class DirtyCell {
  public int row;
  public int column;

  public DirtyCell(final GameCanvas canvas, final int row, final int column) {
    this.row = row;
    this.column = column;
  }
}
