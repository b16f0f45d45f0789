package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 保存: writes the edited graph and clears the changed flag, which disables the save button (index
 * 3 of the edit toolbar).
 */
final class FinishEditListener implements ActionListener {
  private PlanModelPanel panel;

  FinishEditListener(PlanModelPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    PlanDiagramPanel canvas = this.panel.dependencyTree.getCanvas();
    GraphLoader.saveGraph(canvas.shapes, canvas);
    canvas.setSaveEnabled(false);
    this.panel.mainToolBar.getComponent(3).setEnabled(false);
    this.panel.selectButton.requestFocusInWindow();
  }
}
