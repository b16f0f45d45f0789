/*
 * Shows a fixed-size, centered modal dialog that asks the user to confirm importing the default
 * configuration. It has a read-only, wrapped warning text and confirm and cancel buttons, and each
 * button's listener receives this dialog.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JTextArea;

public final class ConfirmImportDialog extends CenteredDialog {
   protected WorkFlowDesigner3 parentDesigner;
   private JTextArea messageArea = new JTextArea("默认配置导入后，原配置将被删除(撤销只能恢复到上一次保存时的配置)，是否继续导入？");
   private JButton okButton = new JButton("确认");
   private JButton cancelButton = new JButton("取消");
   
   public ConfirmImportDialog(java.awt.Frame parent, boolean modal) {
      super(parent, "默认配置导入确认", true, new Dimension(380, 150));

      // The layout has six columns and five rows. The message spans columns 2 to 5 in the growing
      // row 2, and the two 70px buttons share row 4 with a 10px gap column between them.
      this.setLayout(new FormLayout(
            "fill:10px:none,fill:210px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow",
            "fill:25px:none,fill:25px:grow,fill:10px:none,fill:25px:none,fill:10px:none"));

      this.add(this.messageArea, new CellConstraints(2, 2, 4, 1));
      this.add(this.okButton, new CellConstraints(3, 4, 1, 1));
      this.add(this.cancelButton, new CellConstraints(5, 4, 1, 1));

      this.messageArea.setEditable(false);
      this.messageArea.setLineWrap(true);

      this.okButton.addActionListener(new ApplyConditionListener(this));
      this.cancelButton.addActionListener(new CancelConditionListener(this));
   }
}
