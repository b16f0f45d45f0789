package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 删除: removes every selected shape, like the Delete key, and marks the graph as changed.
 */
final class DeleteShapesListener implements ActionListener {
  private PlanModelPanel panel;

  DeleteShapesListener(PlanModelPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    PlanDiagramPanel canvas = this.panel.dependencyTree.getCanvas();
    canvas.shapes.removeAll(canvas.selectedShapes);
    canvas.selectedShapes.clear();
    canvas.setSaveEnabled(true);
    this.panel.mainToolBar.getComponent(3).setEnabled(true);
    canvas.repaint();
    this.panel.selectButton.requestFocusInWindow();
  }
}
