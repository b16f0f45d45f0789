/*
 * Mouse handler for the design canvas that links a ConnectorNode to a FormItemCategory through
 * model.setFailStatus. A press on a ConnectorNode sets dragStart and dragEnd and raises the canvas
 * dragging flag, and later moves or drags shift dragEnd and repaint. On release the item under the
 * pointer is picked, and the link is stored only if that item is a FormItemCategory. In every case
 * release clears dragging and hands mouse input back to defaultMouseHandler.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class ArrowDrawMouseAdapter
  extends MouseInputAdapter
{
  private DesignCanvas2 designPanel;
  
  ArrowDrawMouseAdapter(DesignCanvas2 canvas)
  {
    this.designPanel = canvas;
  }
  
  @Override
  public final void mousePressed(MouseEvent event)
  {
    // A press during a drag finishes it exactly as a release would.
    if (this.designPanel.dragging)
    {
      mouseReleased(event);
      return;
    }
    this.designPanel.dragStart = event.getPoint();
    this.designPanel.selectItemAt(this.designPanel.dragStart);
    if ((this.designPanel.selectedItem instanceof ConnectorNode))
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
    // The source node is taken before reselecting, because selectItemAt replaces selectedItem with
    // whatever lies under the release point.
    ConnectorNode connectorNode = (ConnectorNode)this.designPanel.selectedItem;
    this.designPanel.selectItemAt(event.getPoint());
    if ((this.designPanel.selectedItem instanceof FormItemCategory)) {
      this.designPanel.model.setFailStatus(connectorNode, (FormItemCategory)this.designPanel.selectedItem);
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
