/*
 * A dialog holding two text settings, each with a formula button, plus confirm and cancel buttons
 * whose actions live in separate listener classes. loadRecord fills the fields from the item
 * selected on the host's canvas and then shows the dialog, so host must be set first. The
 * constructor's modal argument is not passed on; the super constructor always receives true.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class ResultDialog extends CenteredDialog {
   AuditGroup group;
   WorkFlowDesigner3 host;
   private JLabel operatorLabel = new JLabel("操作员单据记录字段");
   JTextField operatorField = new JTextField();
   private JButton operatorFormulaButton = new JButton("公式");
   private JLabel timeLabel = new JLabel("操作时间单据记录字段");
   JTextField timeField = new JTextField();
   private JButton timeFormulaButton = new JButton("公式");
   private JButton okButton = new JButton("确认");
   private JButton cancelButton = new JButton("取消");
   IPropertyCallBack callback = null;

   public ResultDialog(Frame owner, IPropertyCallBack callback, boolean modal) {
      super(owner, "状态记录设置", true, new Dimension(492, 187));
      this.callback = callback;
      // The layout has nine columns and nine rows. Labels sit in column 2, fields span columns 3
      // to 6 and formula buttons sit in column 8. Row 5 and column 9 take any extra space.
      this.setLayout(new FormLayout("fill:10px:none,fill:150px:none,fill:163px:none,fill:73px:none,fill:6px:none,fill:4px:none,fill:4px:none,fill:65px:none,fill:10px:grow", "fill:10px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:10px:grow,fill:2px:none,fill:9px:none,fill:19px:none,fill:10px:none"));
      this.add(this.operatorLabel, new CellConstraints(2, 2, 1, 1));
      this.add(this.operatorField, new CellConstraints(3, 2, 4, 1));
      this.add(this.operatorFormulaButton, new CellConstraints(8, 2, 1, 1));
      this.add(this.timeLabel, new CellConstraints(2, 4, 1, 1));
      this.add(this.timeField, new CellConstraints(3, 4, 4, 1));
      this.add(this.timeFormulaButton, new CellConstraints(8, 4, 1, 1));
      this.add(new JSeparator(), new CellConstraints(2, 6, 7, 1));
      this.add(this.okButton, new CellConstraints(4, 8, 1, 1));
      // Cancel spans columns 6 to 8, so its right edge lines up with the formula buttons.
      this.add(this.cancelButton, new CellConstraints(6, 8, 3, 1));
      this.cancelButton.addActionListener(new HideDialogListener2(this));
      this.okButton.addActionListener(new ApplyFormulaDialogAction(this));
      this.operatorFormulaButton.addActionListener(new EditFormulaTextAction(this));
      this.timeFormulaButton.addActionListener(new EditFormulaAction(this));
   }

   protected final void loadRecord() {
      BillDesignCanvas canvas = this.host.canvas;
      // The canvas selection must be an AuditGroup, or this cast throws.
      this.group = (AuditGroup)canvas.selected;
      // The operator field shows the group's condition, and the time field shows its description.
      this.operatorField.setText(this.group.condition);
      this.timeField.setText(this.group.description);
      this.setVisible(true);
   }
}
