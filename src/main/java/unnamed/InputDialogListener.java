/*
 * Copies the report code, name and selected cube key from the dialog's inputs into its fields when
 * the action fires, and keeps the dialog open while any of them is blank.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InputDialogListener implements ActionListener {
   private NewBiReportDialog target;

   InputDialogListener(NewBiReportDialog dialog) {
      this.target = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.target.reportCode = this.target.reportCodeField.getText();
      this.target.reportName = this.target.reportNameField.getText();
      NamedItem selectedItem;
      // With no cube selected, cubeName keeps its earlier value.
      if ((selectedItem = (NamedItem)this.target.cubeComboBox.getSelectedItem()) != null) {
         this.target.cubeName = selectedItem.key;
      }

      // The dialog closes only when code, name and cube are all filled in
      if (!StringUtil.isBlankOrStrNull(this.target.reportCode) && !StringUtil.isBlankOrStrNull(this.target.reportName) && !StringUtil.isBlankOrStrNull(this.target.cubeName)) {
         this.target.dispose();
      }
   }
}
