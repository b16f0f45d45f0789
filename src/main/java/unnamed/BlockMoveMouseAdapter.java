/*
 * Mouse handler that moves the selected canvas item with the pointer and records the finished move
 * in the model history. Each drag puts the item at the pointer minus model.dragOrigin and raises
 * hasSelection. Release copies the final location into releasePoint and, when hasSelection is set,
 * pushes a PointMoveOperation from pressPoint to releasePoint before restoring
 * defaultMouseHandler.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class BlockMoveMouseAdapter
  extends MouseInputAdapter
{
  private DesignCanvas2 designPanel;
  
  BlockMoveMouseAdapter(DesignCanvas2 canvas)
  {
    this.designPanel = canvas;
  }
  
  @Override
  public final void mouseDragged(MouseEvent event)
  {
    if (this.designPanel.selectedItem != null)
    {
      Point offset = this.designPanel.model.dragOrigin;
      int i = event.getX() - offset.x;
      int j = event.getY() - offset.y;
      // Each coordinate is clamped to at least 8: pointer x 5 with origin x 10 gives -5, which is
      // stored as 8.
      this.designPanel.selectedItem.location.setLocation(i < 8 ? 8 : i, j < 8 ? 8 : j);
      this.designPanel.hasSelection = true;
      this.designPanel.revalidate();
      this.designPanel.repaint();
    }
  }
  
  @Override
  public final void mouseReleased(MouseEvent event)
  {
    this.designPanel.releasePoint.setLocation(this.designPanel.selectedItem.location);
    if (this.designPanel.hasSelection) {
      this.designPanel.model.pushHistory(new PointMoveOperation(this.designPanel, this.designPanel.selectedItem, this.designPanel.pressPoint, this.designPanel.releasePoint));
    }
    this.designPanel.activeMouseHandler = this.designPanel.defaultMouseHandler;
  }
}
