/*
 * Draws each node of a breakpoint tree as a check box followed by an icon label, both held in this
 * one panel and reused for every cell. getTreeCellRendererComponent fills the shared check box and
 * label from the node's AbstractConfigItem and colors all three for selection, while
 * getPreferredSize and doLayout place the two side by side with the shorter one centered
 * vertically. A node whose user object is not an AbstractConfigItem gets a new plain label instead
 * of the panel.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

final class BreakPointTreeRenderer extends JPanel implements TreeCellRenderer {
   /**
    * Loaded once for the class; which of the two icons shows depends on the global skipAll flag of
    * BreakPoints, not on the item.
    */
   private static ImageIcon breakpointIcon = MainApplet.loadIcon("brkp_obj.gif");
   private static ImageIcon skipBreakpointIcon = MainApplet.loadIcon("skip_brkp.gif");
   private JLabel label = new JLabel();
   /**
    * Package-visible, so other code in this package can reach the same check box the renderer
    * paints.
    */
   final JCheckBox checkBox = new JCheckBox();

   /**
    * Width is the sum of both widths and height is the larger height; a 20x18 check box and a
    * 60x16 label give 80x18.
    */
   public final Dimension getPreferredSize() {
      Dimension labelSize = this.label.getPreferredSize();
      Dimension checkBoxSize = this.checkBox.getPreferredSize();
      return new Dimension(checkBoxSize.width + labelSize.width, checkBoxSize.height < labelSize.height ? labelSize.height : checkBoxSize.height);
   }

   /**
    * The check box starts at x 0 and the label at the check box width; with heights 18 and 16 the
    * label moves down by (18-16)/2 = 1 and the check box stays at y 0, and equal heights leave
    * both at y 0.
    */
   public final void doLayout() {
      Dimension labelSize = this.label.getPreferredSize();
      Dimension checkBoxSize = this.checkBox.getPreferredSize();
      int checkBoxY = 0;
      int labelY = 0;
      // center the shorter component vertically against the taller one
      if (checkBoxSize.height < labelSize.height) {
         checkBoxY = (labelSize.height - checkBoxSize.height) / 2;
      } else {
         labelY = (checkBoxSize.height - labelSize.height) / 2;
      }

      this.checkBox.setLocation(0, checkBoxY);
      this.checkBox.setBounds(0, checkBoxY, checkBoxSize.width, checkBoxSize.height);
      this.label.setLocation(checkBoxSize.width, labelY);
      this.label.setBounds(checkBoxSize.width, labelY, labelSize.width, labelSize.height);
   }

   /**
    * value must be a DefaultMutableTreeNode, otherwise the cast throws ClassCastException.
    */
   public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
      if (!(userObject instanceof AbstractConfigItem)) {
         return new JLabel("Yigo Application");
      } else {
         AbstractConfigItem item = (AbstractConfigItem)userObject;
         JCheckBox box = this.checkBox;
         Object itemObject = userObject;
         // The check box mirrors the item's enabled flag on every call, since the same box serves
         // all rows.
         box.setSelected(((AbstractConfigItem)userObject).enabled);
         BreakPoints breakPoints;
         JLabel iconLabel = this.label;
         if ((breakPoints = BreakPoints.getInstance()).skipAll) {
            iconLabel.setIcon(skipBreakpointIcon);
         } else {
            iconLabel.setIcon(breakpointIcon);
         }

         this.label.setText(item.getKind());
         // Re-adding the same two children on each call keeps the child count at two, because
         // Container.add first detaches a component from its current parent.
         this.add(this.checkBox);
         this.add(this.label);
         // Opaque so the label paints the selection or text background chosen below.
         this.label.setOpaque(true);
         if (selected) {
            this.setBackground(UIManager.getColor("Tree.selectionBackground"));
            this.checkBox.setBackground(UIManager.getColor("Tree.selectionBackground"));
            this.label.setBackground(UIManager.getColor("Tree.selectionBackground"));
         } else {
            this.setBackground(UIManager.getColor("Tree.textBackground"));
            this.checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
            this.label.setBackground(UIManager.getColor("Tree.textBackground"));
         }

         return this;
      }
   }
}
