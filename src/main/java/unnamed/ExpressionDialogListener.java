/*
 * Opens an expression editor for a text field when an action fires, then writes the edited
 * expression back into that field. The editor gets the source table's key and fields from the
 * owning dialog, so owner.srcTable must be set before any click. The prefixEquals flag chooses
 * whether an equals sign is put in front of the result.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.StringUtil;

import javax.swing.SwingUtilities;

final class ExpressionDialogListener implements java.awt.event.ActionListener
{
  private javax.swing.JTextField textField = null;
  private boolean prefixEquals = false;
  private PushPropertyDialog owner;

  public ExpressionDialogListener(PushPropertyDialog owner, javax.swing.JTextField textField, boolean prefixEquals)
  {
    this.owner = owner;
    this.textField = textField;
    this.prefixEquals = prefixEquals;
  }

  public final void actionPerformed(java.awt.event.ActionEvent event)
  {
    if (this.textField != null) {
      try {
        CurrentBillExpressionPara para = new CurrentBillExpressionPara(
          BillDesignSetting.getMetaData(), 
          this.owner.srcTable.Key, this.owner.srcTable.MetaFields, 
          PushDesignMainPane.getResolver());
        ExpressionInputDialog dialog = new ExpressionInputDialog((java.awt.Frame)SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this.textField), this.textField.getText(), para);
        String result = dialog.getExpression();
        // With prefixEquals set, "a+b" becomes "=a+b" and "=a+b" stays as it is. Null or empty
        // results are written back as they are.
        if ((result != null) && (result.length() > 0) && ("=".equals(StringUtil.left(result, 1)) == false) && (this.prefixEquals == true)) {
          result = "=" + result;
        }
        this.textField.setText(result);
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
    }
  }
}
