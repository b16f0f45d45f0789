/*
 * A tabbed pane whose tabs each get a header of a label and a close button, and which keeps the
 * owning GraphTreePanel in step with the selected tab. insertTab builds that header, and the close
 * button is wired to TabCloseListener and ButtonHoverBorder. The pane listens to itself, so each
 * selection change runs stateChanged. stateChanged updates the active title, the current diagram
 * and the tree selection, and enables toolbar buttons by their position. ownerPane must be
 * assigned before any tab is selected, because stateChanged dereferences it without a check.
 */
package unnamed;

import com.vellelia.myerp.core.ImageLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class BillTabbedPane extends JTabbedPane implements ChangeListener {
   private Icon normalIcon;
   private Icon hoverIcon;
   private Icon pressedIcon;
   public GraphTreePanel ownerPane;
   /**
    * stateChanged addresses this toolbar's children only by index: positions 0, 2 and 3, and the
    * last three.
    */
   JToolBar toolBar = null;

   public BillTabbedPane(JToolBar toolBar) {
      this.toolBar = toolBar;
      this.addChangeListener(this);
   }

   public final void insertTab(String title, Icon icon, Component component, String tip, int index) {
      super.insertTab(title, icon, component, tip, index);
      // The custom header replaces the default tab title, but getTitleAt still returns the title
      // passed to super; stateChanged compares that title with tree node text.
      this.setTabComponentAt(index, this.createTabHeader(title));
   }

   public final JPanel createTabHeader(String title) {
      JPanel panel = new JPanel();
      // The icons are reloaded for every header and kept in fields, and the close button's size is
      // taken from normalIcon.
      this.normalIcon = ImageLoader.getCloserIcon();
      this.hoverIcon = ImageLoader.getCloserRolloverIcon();
      this.pressedIcon = ImageLoader.getCloserPressedIcon();
      new JButton();
      JLabel label = new JLabel();
      // Zero gaps keep the label and the button packed together, and the 2 px top border shifts
      // both down slightly.
      panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
      panel.setOpaque(false);
      label.setText(title);
      label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      panel.add(label);
      JButton closeButton;
      (closeButton = new JButton(this.normalIcon)).setRolloverIcon(this.hoverIcon);
      closeButton.setPressedIcon(this.pressedIcon);
      closeButton.setBorderPainted(false);
      closeButton.setBorder(BorderFactory.createEmptyBorder());
      closeButton.setFocusPainted(false);
      closeButton.setRolloverEnabled(true);
      closeButton.setOpaque(false);
      closeButton.setContentAreaFilled(false);
      // Preferred and actual size are both set to the icon's dimensions, so the borderless,
      // unfilled button takes up only the icon area.
      closeButton.setPreferredSize(new Dimension(this.normalIcon.getIconWidth(), this.normalIcon.getIconHeight()));
      closeButton.setSize(new Dimension(this.normalIcon.getIconWidth(), this.normalIcon.getIconHeight()));
      // TabCloseListener receives this pane and the header panel that holds the button.
      closeButton.addActionListener(new TabCloseListener(this, panel));
      closeButton.addMouseListener(new ButtonHoverBorder(this));
      panel.add(closeButton);
      return panel;
   }

   public final void stateChanged(ChangeEvent event) {
      // Only change events that come from this pane itself are handled.
      if (event.getSource() == this) {
         if (this.getTabCount() != 0) {
            this.ownerPane.getTitleResolver().setActiveTitle(this.ownerPane.getTitleResolver().resolveTitle(this.getTitleAt(this.getSelectedIndex())));
            // The selected tab index is also used as the index into the owner's diagram list, so
            // tabs and diagrams must be kept in the same order.
            this.ownerPane.setCurrentDiagram((PlanDiagramPanel)this.ownerPane.getDiagramList().get(this.getSelectedIndex()));

            // Every tree node whose text equals the tab title is selected and expanded. With
            // duplicate titles, the last match keeps the selection, because setSelectionPath
            // replaces the earlier one.
            for(int i = 0; i < this.ownerPane.getTreeNodes().size(); ++i) {
               if (((DefaultMutableTreeNode)this.ownerPane.getTreeNodes().get(i)).toString().equals(this.getTitleAt(this.getSelectedIndex()))) {
                  this.ownerPane.getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.ownerPane.getTreeNodes().get(i)).getPath()));
                  this.ownerPane.getTree().expandPath(new TreePath(((DefaultMutableTreeNode)this.ownerPane.getTreeNodes().get(i)).getPath()));
               }
            }

            // Toolbar component 3 is enabled exactly when the new current diagram has saveEnabled
            // set.
            if (this.ownerPane.getCurrentDiagram().saveEnabled) {
               this.toolBar.getComponent(3).setEnabled(true);
            } else {
               this.toolBar.getComponent(3).setEnabled(false);
            }

            ((JToggleButton)this.toolBar.getComponent(2)).setSelected(true);
            // On every tab switch, toolbar component 2 is set selected and the diagram's tool is
            // reset to 0.
            this.ownerPane.getCurrentDiagram().setTool(0);
         } else {
            // When no tabs remain, the title is cleared, the tree root is selected and expanded,
            // and toolbar component 0 and the last three components are disabled.
            this.ownerPane.getTitleResolver().setActiveTitle("");
            this.ownerPane.getTree().setSelectionPath(new TreePath(this.ownerPane.getRootNode().getPath()));
            this.ownerPane.getTree().expandPath(new TreePath(this.ownerPane.getRootNode().getPath()));
            this.toolBar.getComponent(0).setEnabled(false);
            this.toolBar.getComponent(this.toolBar.getComponentCount() - 1).setEnabled(false);
            this.toolBar.getComponent(this.toolBar.getComponentCount() - 2).setEnabled(false);
            this.toolBar.getComponent(this.toolBar.getComponentCount() - 3).setEnabled(false);
         }
      }

   }
}
