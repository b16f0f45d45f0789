/*
 * Mouse handler for the design canvas that links a FormItemCategory to a ConnectorNode through
 * model.setSourceStatus, the reverse direction of the arrow handlers. A press on a
 * FormItemCategory opens a drag with dragEnd at the press point; moves and drags update dragEnd
 * and repaint. Release picks the item under the pointer and stores the link only when it is a
 * ConnectorNode. Any release clears dragging and returns control to defaultMouseHandler.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class ShapeConnectMouseAdapter
  extends MouseInputAdapter
{
  private DesignCanvas2 designPanel;
  
  ShapeConnectMouseAdapter(DesignCanvas2 canvas)
  {
    this.designPanel = canvas;
  }
  
  @Override
  public final void mousePressed(MouseEvent event)
  {
    // Pressing again while dragging completes the drag as a release does.
    if (this.designPanel.dragging)
    {
      mouseReleased(event);
      return;
    }
    this.designPanel.dragStart = event.getPoint();
    this.designPanel.selectItemAt(this.designPanel.dragStart);
    if ((this.designPanel.selectedItem instanceof FormItemCategory))
    {
      this.designPanel.dragEnd = this.designPanel.dragStart;
      this.designPanel.dragging = true;
    }
    else
    {
      this.designPanel.activeMouseHandler = this.designPanel.defaultMouseHandler;
    }
  }
  
  @Override
  public final void mouseDragged(MouseEvent event)
  {
    this.designPanel.dragEnd = event.getPoint();
    this.designPanel.repaint();
  }
  
  @Override
  public final void mouseReleased(MouseEvent event)
  {
    // The category is read first, since selectItemAt at the release point replaces selectedItem.
    FormItemCategory formItemCategory = (FormItemCategory)this.designPanel.selectedItem;
    this.designPanel.selectItemAt(event.getPoint());
    if ((this.designPanel.selectedItem instanceof ConnectorNode)) {
      this.designPanel.model.setSourceStatus(formItemCategory, (ConnectorNode)this.designPanel.selectedItem);
    }
    this.designPanel.dragging = false;
    this.designPanel.repaint();
    this.designPanel.activeMouseHandler = this.designPanel.defaultMouseHandler;
  }
  
  @Override
  public final void mouseMoved(MouseEvent event)
  {
    this.designPanel.dragEnd = event.getPoint();
    this.designPanel.repaint();
  }
}
