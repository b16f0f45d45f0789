/*
 * Undoable record of moving a design item. undo and redo each write one stored position back into
 * the item's location and then relayout and repaint the canvas.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;

import java.awt.Point;

final class MovePointEdit implements UIOperation
{
  private DesignItem item;
  private Point originalLocation;
  private Point newLocation;
  private BillDesignCanvas canvas;
  
  /**
   * 构造函数.
   */
  MovePointEdit(BillDesignCanvas canvas, DesignItem item, Point oldLocation, Point newLocation)
  {
    this.canvas = canvas;
    // Separate Point instances are filled with setLocation, which copies the coordinates, so later
    // changes to the caller's points cannot alter the recorded positions.
    this.originalLocation = new Point();
    this.newLocation = new Point();
    
    this.item = item;
    this.originalLocation.setLocation(oldLocation);
    this.newLocation.setLocation(newLocation);
  }

  /**
   * @see com.vellelia.myerp.billdesign.audit.UIOperation#undo()
   */
  @Override
  public final void undo()
  {
    // Updates the item's existing Point in place instead of replacing the reference.
    this.item.location.setLocation(this.originalLocation);
    
    // 刷新显示
    this.canvas.revalidate();
    this.canvas.repaint();
  }

  /**
   * @see com.vellelia.myerp.billdesign.audit.UIOperation#redo()
   */
  @Override
  public final void redo()
  {
    this.item.location.setLocation(this.newLocation);
    
    this.canvas.revalidate();
    this.canvas.repaint();
  }
}
