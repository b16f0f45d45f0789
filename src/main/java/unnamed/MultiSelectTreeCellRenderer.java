/*
 * Renders nodes of a multi-select tree as an icon-and-text label beside a check box that mirrors
 * each node's selection state. One renderer instance is reused for every cell, so
 * getTreeCellRendererComponent resets the check box, colours, font, text and icon on each call
 * rather than relying on earlier values. The check box, label, single-selection flag and
 * pending-row colour come from the inherited base, and setSingleSelectionMode and
 * setIconDictionary change how later cells are painted.
 */
package unnamed;

import com.vellelia.myerp.billform.AbstractTreeCellRenderer;
import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billui.common.MultiSelectTree;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;

public final class MultiSelectTreeCellRenderer extends AbstractTreeCellRenderer {
   private boolean fixedRowHeight = true;
   /**
    * Background for selected rows; it overrides the pending-row highlight.
    */
   private static Color selectedBackground;
   private IDictionary iconDictionary = null;

   static {
      new Color(0, 0, 255);
      selectedBackground = new Color(10, 36, 106);
   }

   public MultiSelectTreeCellRenderer(boolean singleSelectionMode, boolean fixedRowHeight) {
      super(singleSelectionMode);
      this.fixedRowHeight = true;
   }

   public final void setSingleSelectionMode(boolean singleSelectionMode) {
      this.singleSelectionMode = singleSelectionMode;
      // The check box is hidden in single-selection mode, and rendering then leaves its state
      // untouched.
      this.check.setVisible(!singleSelectionMode);
   }

   public final void setIconDictionary(IDictionary iconDictionary) {
      this.iconDictionary = iconDictionary;
   }

   public final Dimension getCheckBoxSize() {
      return this.check.getSize();
   }

   public final AbstractButton getCheckBox() {
      return this.check;
   }

   @Override
   public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // The tree must be a MultiSelectTree and each value a BillTreeNode, or these casts throw
      // ClassCastException.
      MultiSelectTree multiTree = (MultiSelectTree)tree;
      this.setEnabled(tree.isEnabled());
      this.check.setEnabled(tree.isEnabled());
      BillTreeNode node = (BillTreeNode)value;
      Icon icon = null;
      if (this.iconDictionary == null) {
         if (node.isLeaf()) {
            icon = UIManager.getIcon("Tree.leafIcon");
         } else if (expanded) {
            icon = UIManager.getIcon("Tree.openIcon");
         } else {
            icon = UIManager.getIcon("Tree.closedIcon");
         }
      } else {
         // With a dictionary set, the node's data must be an Integer key, and the look-and-feel
         // icons are not used.
         icon = this.iconDictionary.getIcon((Integer)node.getData());
      }

      if (!this.singleSelectionMode) {
         State state = node.getState();
         ButtonModel model = this.check.getModel();
         if (state == State.NOT_SELECTED) {
            model.setPressed(false);
            model.setArmed(false);
            model.setSelected(false);
         } else {
            model.setPressed(true);
            // A node that is not selected itself but has selected children is shown pressed,
            // selected and armed, which sets it apart from a fully selected node.
            if (state == State.NOT_SELECTED_CHILD_SELECTED) {
               model.setArmed(true);
            } else {
               model.setArmed(false);
            }

            model.setSelected(true);
         }
      }

      Color pendingColor = null;
      // Background order: the pending row gets RCOLOR and other rows get white, and a selected row
      // overrides either with selectedBackground and white text.
      if (row == multiTree.pendingRow) {
         pendingColor = RCOLOR;
      } else {
         pendingColor = Color.WHITE;
      }

      this.label.setFont(tree.getFont());
      String text = node.getName();
      this.label.setText(text);
      this.label.setSelected(selected);
      Color fg = null;
      if (selected) {
         fg = Color.WHITE;
         pendingColor = selectedBackground;
      }

      if (fg == null) {
         fg = Color.BLACK;
      }

      if (pendingColor == null) {
         pendingColor = Color.WHITE;
      }

      this.label.setForeground(fg);
      this.setBackground(pendingColor);
      this.label.setFocus(hasFocus);
      this.label.setIcon(icon);
      if (this.fixedRowHeight) {
         // The tree's row height is reset from this component's preferred size on every render.
         tree.setRowHeight(this.getPreferredSize().height);
      }

      return this;
   }
}
