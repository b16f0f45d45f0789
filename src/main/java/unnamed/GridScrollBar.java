/*
 * Scroll bar drawn by the grid scroll bar UI, with drag and hover flags that exclude each other:
 * setting either one clears the other.
 */
package unnamed;

public final class GridScrollBar extends javax.swing.JScrollBar
{
  boolean dragMode = false;
  boolean hoverMode = false;

  public int unitIncrement = 1;

  public GridScrollBar(int ori) {
    super(ori);
    setUI(new com.vellelia.myerp.billform.grid2.GridScrollBarUI());
  }

  public final void setDragMode(boolean mode) {
    this.dragMode = mode;
    this.hoverMode = false;
  }

  public final void setHoverMode(boolean mode) {
    this.hoverMode = mode;
    this.dragMode = false;
  }
}
