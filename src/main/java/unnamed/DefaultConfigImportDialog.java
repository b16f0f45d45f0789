/*
 * Modal confirmation dialog shown before the default configuration is imported. It shows a
 * read-only, line-wrapped warning with confirm and cancel buttons on a FormLayout grid. Confirm
 * hands the dialog to OpenBillListener, and cancel hands it to DialogHideListener2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JTextArea;

public final class DefaultConfigImportDialog extends CenteredDialog2 {

  /**
   * 控制器
   */
  protected WorkFlowDesigner2 controller;

  /**
   * 信息域
   */
  private JTextArea messageArea = new JTextArea("默认配置导入后，原配置将被删除(撤销只能恢复到上一次保存时的配置)，是否继续导入？");

  /**
   * 确定按钮
   */
  private JButton okButton = new JButton("确认");

  /**
   * 取消按钮
   */
  private JButton cancelButton = new JButton("取消");

  /**
   * 构造函数
   * @param aframe 父窗口
   * @param boolean1 未使用
   */
  public DefaultConfigImportDialog(Frame aframe, boolean boolean1) {
    // Modal, titled and fixed at 380 by 150 pixels by the centring parent class.
    super(aframe, "默认配置导入确认", true, new Dimension(380, 150));
    // Columns are 10, 210, 70, 10, 70 and a growing filler; rows are 25, a growing 25, 10, 25 and
    // 10 pixels.
    setLayout(new FormLayout("fill:10px:none,fill:210px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow",
        "fill:25px:none,fill:25px:grow,fill:10px:none,fill:25px:none,fill:10px:none"));
    // Starting at column 2 and spanning four columns, the message covers 210+70+10+70 = 360 pixels
    // of the growing second row.
    add(messageArea, new CellConstraints(2, 2, 4, 1));
    // Both buttons sit in row 4, in the two 70-pixel columns, with a 10-pixel gap between them.
    add(okButton, new CellConstraints(3, 4, 1, 1));
    add(cancelButton, new CellConstraints(5, 4, 1, 1));
    messageArea.setEditable(false);
    messageArea.setLineWrap(true);
    okButton.addActionListener(new OpenBillListener(this));
    cancelButton.addActionListener(new DialogHideListener2(this));
  }

}
