/*
 * Exports the reports ticked in the first column of the panel's grid. It counts the ticked rows
 * and warns if there are none. It then asks for a target directory and copies each ticked report's
 * file there from the report key's bill folder. Rows start at 1, so row 0 is never counted or
 * exported.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ExportReportsListener implements ActionListener

{
  private ReportManagerPanel owner;

  ExportReportsListener(ReportManagerPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {

    int count = this.owner.grid.getRowCount();

    int selCount = 0;
    Boolean check;
    // The first pass only counts ticks, so the folder dialog never opens when nothing is ticked.
    for (int i = 1; i < count; i++) {
      check = VariantConvertor.toBool(this.owner.grid.getModel().getValueAt(i, 0));
      if (check.booleanValue()) {
        selCount++;
      }
    }
    if (selCount == 0) {
      JOptionPane.showMessageDialog(this.owner.getParent(), "请选择要导出的报表!");
      return;
    }
    JFileChooser fileChooser = App.getStaticFileChooser("", "Folder");
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    int v = fileChooser.showOpenDialog(this.owner);

    // 0 is JFileChooser.APPROVE_OPTION; cancelling the dialog ends the action silently.
    if (v == 0) {
      File file = fileChooser.getSelectedFile();
      String sFolder = file.getAbsolutePath();
      if (!file.exists()) {
        // A folder that does not exist empties sFolder, which skips every copy and the success
        // message.
        sFolder = "";
      }
      String sRealPath = this.owner.reportKey + File.separator + BillMetaLocalResolver.BILL_PATH_POSTFIX;
      if (!sFolder.isEmpty()) {
        String fromTxt;
        String toTxt;
        for (int i = 1; i < count; i++) {
          LinkedTableInfo lt = (LinkedTableInfo)this.owner.grid.getExtendedData(i, 0);
          check = VariantConvertor.toBool(this.owner.grid.getModel().getValueAt(i, 0));
          // A ticked row with no LinkedTableInfo attached is passed over; the file keeps its own
          // name in the target folder.
          if ((check.booleanValue()) && (lt != null)) {
            fromTxt = this.owner.rpBridge.getLinkedTableFileName(lt.tableType, lt.key);
            toTxt = sFolder + File.separator + fromTxt;
            ReportManagerPanel.copyFile(sRealPath + fromTxt, toTxt);
          }
        }
        JOptionPane.showMessageDialog(this.owner.getParent(), "导出成功!");
      }
    }
  }
}
