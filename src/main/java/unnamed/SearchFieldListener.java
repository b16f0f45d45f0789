/*
 * Action handler that filters the dialog's field list by the text in its field search box,
 * applying the filter to the currentFields collection the dialog holds when the action fires.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchFieldListener
  implements ActionListener
{
  private ExpressionAssistDialog dialog;
  
  SearchFieldListener(ExpressionAssistDialog assistDialog)
  {
    this.dialog = assistDialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    String str = this.dialog.fieldSearchField.getText();
    BillMetaFieldCollection fields = this.dialog.currentFields;
    this.dialog.filterFields(fields, str);
  }
}
