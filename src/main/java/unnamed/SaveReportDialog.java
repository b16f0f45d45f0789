/*
 * Modal dialog that asks for a report identifier, name and table type. It also shows a path field
 * unless it is opened in new mode, which retitles it. Its JGoodies form grid has one row pair
 * fewer in new mode, and when the path row is present an offset moves every row below it down by
 * two. The confirm and cancel listeners are given the dialog itself; the public result fields
 * start null and are not set in this code.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class SaveReportDialog extends JCentererDialog {
   JTextField pathField = null;
   JTextField codeField = null;
   JTextField nameField = null;
   JComboBox typeCombo = null;
   boolean newMode = false;
   String path = null;
   public String resultCode = null;
   public String resultName = null;
   public EBillTableType resultType = null;

   public SaveReportDialog(Frame owner) {
      // The one-argument form opens the save layout, with the path row.
      this(owner, false);
   }

   public SaveReportDialog(Frame owner, boolean newMode) {
      super(owner, "保存报表", true);
      this.newMode = newMode;
      if(newMode) {
         this.setTitle("新增报表");
      }

      FormLayout layout;
      if(newMode) {
         // New mode grid: label column, 10px gap, growing field column, 10px gap, second growing
         // column. Four preferred rows split by 5px gaps hold the identifier, name, type and the
         // buttons.
         layout = new FormLayout("fill:pref:none," + "fill:" + 10 + "px:none," + "fill:pref:grow," + "fill:" + 10 + "px:none," + "fill:pref:grow", "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none");
      } else {
         // Save mode adds one more preferred row and gap at the top for the path.
         layout = new FormLayout("fill:pref:none," + "fill:" + 10 + "px:none," + "fill:pref:grow," + "fill:" + 10 + "px:none," + "fill:pref:grow", "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none," + "fill:" + 5 + "px:none," + "fill:pref:none");
      }

      this.setLayout(layout);
      // ofs is 0 in new mode and 2 otherwise. The identifier goes to row 1 in new mode and row 3
      // in save mode, and the buttons to row 7 or 9, the last row of either grid.
      byte ofs = 0;
      if(!newMode) {
         this.add(new JLabel("路径"), new CellConstraints(1, 1, 1, 1));
         this.pathField = new JTextField("E:\\java_myerp\\config_demo\\Module\\SCM\\Bill");
         // The path field takes only column 3, while the fields below span columns 3 to 5.
         this.add(this.pathField, new CellConstraints(3, 1, 1, 1));
         ofs = 2;
      }

      this.add(new JLabel("报表标识"), new CellConstraints(1, 1 + ofs, 1, 1));
      this.codeField = new JTextField("");
      this.add(this.codeField, new CellConstraints(3, 1 + ofs, 3, 1));
      this.add(new JLabel("报表名称"), new CellConstraints(1, 3 + ofs, 1, 1));
      this.nameField = new JTextField("");
      this.add(this.nameField, new CellConstraints(3, 3 + ofs, 3, 1));
      this.add(new JLabel("表单类型"), new CellConstraints(1, 5 + ofs, 1, 1));
      this.typeCombo = new JComboBox();
      // Each TableTypeItem pairs an EBillTableType with its label. The report type is added first,
      // so index 0 makes it the default.
      this.typeCombo.addItem(new TableTypeItem(this, EBillTableType.ebttReport, "报表"));
      this.typeCombo.addItem(new TableTypeItem(this, EBillTableType.ebttMultiBill, "多样式表单"));
      this.add(this.typeCombo, new CellConstraints(3, 5 + ofs, 3, 1));
      this.typeCombo.setSelectedIndex(0);
      JButton bt10000;
      (bt10000 = new JButton("确定")).addActionListener(new ConfirmDialogListener(this));
      if(this.newMode) {
         // Confirm sits under the field column and cancel under the second growing column, both in
         // the last row.
         this.add(bt10000, new CellConstraints(3, 7 + ofs, 1, 1));
      } else {
         this.add(bt10000, new CellConstraints(3, 7 + ofs, 1, 1));
      }

      JButton bt10001;
      (bt10001 = new JButton("取消")).addActionListener(new CancelDialogListener2(this));
      if(this.newMode) {
         this.add(bt10001, new CellConstraints(5, 7 + ofs, 1, 1));
      } else {
         this.add(bt10001, new CellConstraints(5, 7 + ofs, 1, 1));
      }

      // The size is fixed at 400 by 150 instead of being computed by pack.
      this.setSize(400, 150);
   }
}
