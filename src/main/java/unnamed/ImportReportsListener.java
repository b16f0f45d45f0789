/*
 * Imports report definitions from XML files the user picks. Each file is read into a
 * BillMetaLinkedTable. Files without a key, or whose table type is not a report, are skipped.
 * addReport is tried first; a null result goes through the overwrite prompt instead. Accepted
 * files are copied into the report key's bill folder. At the end the grid is redrawn and a summary
 * message is shown. The bridge reloads only if the report being viewed was overwritten.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ImportReportsListener implements ActionListener

{
  private ReportManagerPanel owner;

  ImportReportsListener(ReportManagerPanel owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {

    JFileChooser fileChooser = App.getStaticFileChooser(".xml", "XML文件");
    fileChooser.setMultiSelectionEnabled(true);

    int v = fileChooser.showOpenDialog(this.owner);
    if (v == 0) {
      File[] files = fileChooser.getSelectedFiles();
      if ((files == null) || (files.length <= 0)) {
        return;
      }
      String fromTxt = null;
      String toTxt = null;
      // The overwrite question is asked at most once per import; replaced holds that answer for
      // every later duplicate.
      boolean overwriteAsked = false;
      boolean replaced = false;
      // Counts both newly added and overwritten reports; zero leads to the "nothing to import"
      // message.
      int replaceCount = 0;

      String sRealPath = this.owner.reportKey + File.separator + BillMetaLocalResolver.BILL_PATH_POSTFIX;

      boolean shouldReload = false;
      // Captured before the loop so an overwrite of the report currently selected can be detected.
      LinkedTableInfo selReport = this.owner.getSelectedReport();
      for (int j = 0; j < files.length; j++) {
        File file = files[j];

        BillMetaLinkedTable linkTable = new BillMetaLinkedTable();
        fromTxt = file.getAbsolutePath();
        XMLPropertyBag.readLocalProperties(fromTxt, "PropertyBag", "BillMetaTable", linkTable, 0);
        if ((linkTable.Key == null) || (linkTable.Key.isEmpty()) || (linkTable.TableType != EBillTableType.ebttReport))
        {
          continue;
        }if (this.owner.addReport(linkTable.Key, linkTable.Caption, linkTable.TableType, false, false, false) != null)
        {
          toTxt = this.owner.rpBridge.getLinkedTableFileName(linkTable.TableType, linkTable.Key);
          ReportManagerPanel.copyFile(fromTxt, sRealPath + toTxt);
          replaceCount++;
        }
        else {
          String replacedFileName;
          if (!overwriteAsked) {
            overwriteAsked = true;

            int iReplace = JOptionPane.showConfirmDialog(this.owner.getParent(), "存在相同标识的报表，是否覆盖?", "提示", JOptionPane.YES_NO_OPTION);

            // Yes sets replaced to true; No or closing the prompt leaves it false for the rest of
            // this import.
            if (iReplace == JOptionPane.YES_OPTION) {
              replaced = true;
            }
            else
              replaced = false;
          }
          if (replaced) {
            // Key matching ignores case, so importing "RPT1" over a selected "rpt1" still triggers
            // a reload.
            if ((selReport != null) && 
              (selReport.key.equalsIgnoreCase(linkTable.Key))) {
              shouldReload = true;
            }

            replacedFileName = this.owner.rpBridge.getLinkedTableFileName(linkTable.TableType, linkTable.Key);
            ReportManagerPanel.copyFile(fromTxt, sRealPath + replacedFileName);
            replaceCount++;
          }
        }
      }
      // The grid is redrawn even when nothing was imported.
      this.owner.grid.redraw();
      if (replaceCount == 0) {
        JOptionPane.showMessageDialog(this.owner.getParent(), "没有可导入报表!");
      } else {
        if (shouldReload) {
          this.owner.rpBridge.reload();
        }
        JOptionPane.showMessageDialog(this.owner.getParent(), "导入成功!");
      }
    }
  }
}
