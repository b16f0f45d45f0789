/*
 * Wraps one expression-tree node as a three-column row item (check flag, label, value) and picks
 * its icon from the node's concrete class. setValue and setChecked call notifyListener only when
 * the stored field changes, so writing the same value again raises no event.
 */
package unnamed;

import com.vellelia.myerp.exp.ASTBinOp;
import com.vellelia.myerp.exp.ASTBoolConstrant;
import com.vellelia.myerp.exp.ASTFunFixed;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.ASTNullConstrant;
import com.vellelia.myerp.exp.ASTNumConstrant;
import com.vellelia.myerp.exp.ASTStrConstant;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.uicontroldesign.debug.IIconProvider;

import javax.swing.Icon;

public final class ExprNodeItem extends TreeNode6 implements IIconProvider {
   private String label;
   public final Node node;
   private Object value;
   private boolean checked = false;

   public ExprNodeItem(String label, Node node, Object value) {
      this.label = label;
      this.node = node;
      this.value = value;
   }

   public final String toString() {
      return this.label;
   }

   public final void setValue(Object value) {
      // The test is by reference, not equals, so a distinct but equal object (a new Integer 5
      // replacing another Integer 5) still counts as a change and notifies.
      if(this.value != value) {
         this.value = value;
         this.notifyListener();
      }

   }

   public final void setChecked(boolean checked) {
      if(this.checked != checked) {
         this.checked = checked;
         this.notifyListener();
      }

   }

   /**
    * Column 0 yields the checked flag boxed as a Boolean, 1 the label and 2 the value; any other
    * index, negative ones included, yields null.
    */
   public final Object getItem(int column) {
      return column == 0?Boolean.valueOf(this.checked):(column == 1?this.label:(column == 2?this.value:null));
   }

   public final Icon getIcon() {
      // The instanceof checks run in order and the first match wins, so if one listed node class
      // extends another, the earlier branch decides its icon.
      if(this.node instanceof ASTBinOp) {
         return MainApplet.loadIcon("exp_f_muliOrdiv.png");
      } else if(this.node instanceof ASTBoolConstrant) {
         return MainApplet.loadIcon("exp_constant_boolean.png");
      } else if(this.node instanceof ASTNullConstrant) {
         return MainApplet.loadIcon("exp_constant_null.png");
      } else if(this.node instanceof ASTNumConstrant) {
         return MainApplet.loadIcon("exp_constant_number.png");
      } else if(this.node instanceof ASTStrConstant) {
         return MainApplet.loadIcon("exp_constant_str.png");
      } else if(this.node instanceof ASTFunFixed) {
         return MainApplet.loadIcon("exp_f_core.png");
      } else if(this.node instanceof ASTFunOp) {
         return MainApplet.loadIcon("exp_f_expand.png");
      } else if(this.node instanceof ASTFunShortCircuit) {
         return MainApplet.loadIcon("exp_f_branch.png");
      } else {
         // A node of any class not listed here gets a null icon.
         return this.node instanceof ASTVar?MainApplet.loadIcon("x.png"):null;
      }
   }
}
