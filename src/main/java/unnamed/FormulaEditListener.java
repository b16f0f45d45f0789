/*
 * Opens the formula editor for a text field of an edge setting dialog and writes the result back
 * into the field. The editor is seeded with the field's text and with the owner's source table key
 * and fields.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTextField;

/**
 * 公式设置按钮事件监听器
 */
final class FormulaEditListener implements ActionListener {
  /**
   * 公式文本框
   */
  private JTextField field = null;
  /**
   * 如果不是以"="开始的公式，设置时是否自动补全
   */
  private boolean prefixEquals = false;
  private EdgeSettingDialog owner = null;

  /**
   * 构造函数
   * 
   * @param owner
   *          所属对话框
   * @param _field
   *          公式文本框
   * @param prefixEquals
   *          如果不是以"="开始的公式，设置时是否自动补全（在公式前添加"="）
   */
  public FormulaEditListener(final EdgeSettingDialog owner, final JTextField _field, final boolean prefixEquals) {
    this.owner = owner;
    this.field = _field;
    this.prefixEquals = prefixEquals;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    if (this.field != null) {
      try {
        final IFormulaEdit2 feed = CommonImplements.getFormulaEdit2();
        String exp = this.field.getText();

        feed.show(DesignerUtil.getWindowOf(owner), this.owner.srcTable.Key, null, null, this.owner.srcTable.MetaFields,
            exp);

        // If the editor is not confirmed the old text is kept, but it still goes through the '='
        // check below and is written back.
        if (feed.isAffirm()) {
          exp = feed.getFormula();
        }

        // Adds '=' only when prefixEquals is set and the formula is non-empty and lacks one.
        // SUM(a) becomes =SUM(a), while =SUM(a) and an empty text stay as they are.
        if ((exp != null) && (exp.length() > 0) && !"=".equals(StringUtil.left(exp, 1)) && this.prefixEquals)
          exp = "=" + exp;

        this.field.setText(exp);
      }
      catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }
}
