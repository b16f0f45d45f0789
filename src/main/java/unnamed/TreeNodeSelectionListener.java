/*
 * Shows the settings panel of the diagram node the user selects. Each panel is created on first
 * selection and cached on the node. The caption label is updated, then the owner's settings area
 * is emptied and refilled with the node's panel.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.setting.ISettingPanel;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeNodeSelectionListener implements TreeSelectionListener {
  private DiagramTree owner;

  TreeNodeSelectionListener(final DiagramTree tree) {
    this.owner = tree;
  }

  @Override
  public final void valueChanged(final TreeSelectionEvent evt) {
    final DefaultMutableTreeNode selectedNode;
    // The selection path is read from the tree rather than the event, and a cleared selection
    // changes nothing.
    final TreePath selectionPath = this.owner.getSelectionPath();
    if (selectionPath == null) {
      return;
    }
    final DiagramNode diagramNode = (DiagramNode)(selectedNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent()).getUserObject();
    this.owner.owner.captionLabel.setText(diagramNode.caption);
    ISettingPanel panel;
    if ((panel = diagramNode.panel) == null) {
      try {
        if (diagramNode.panelClass != null) {
          // The panel is created by reflection and cached before load runs, so if load throws, the
          // panel is still cached and shown. If creation throws, panel stays null and the old
          // settings content remains.
          panel = (ISettingPanel)diagramNode.panelClass.newInstance();
          diagramNode.panel = panel;
          panel.load(this.owner.settingsDocument.getRootElement());
        }
        else {
          // A node without a panel class gets a plain BaseSettingPanel, which is not loaded from
          // the settings document.
          diagramNode.panel = panel = new BaseSettingPanel();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (panel != null) {
      this.owner.owner.settingPanel.removeAll();
      this.owner.owner.settingPanel.add((JComponent)panel, "Center");
    }
  }
}
