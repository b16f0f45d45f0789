/*
 * Handles a mouse click in the dictionary import/export dialog by writing the chosen dictionary
 * items to an Excel file and logging the export. It reads the selected item IDs, the chosen field
 * keys and the dictionary key from the dialog and checks them. It then finds the dictionary's
 * linked table in the bill metadata and builds a BillDocument and a BillViewer over it. After the
 * user picks a target file, ModExcel writes the sheet and the dialog's exporter adds the data. One
 * system log entry is then recorded per chunk of IDs, and any failure during the export is shown
 * as an error message.
 */
package unnamed;

import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.JDictionaryIEDialog;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.businesslog.BusinessLogHandler;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class DictionaryExportListener implements MouseListener {
   private JDictionaryIEDialog dialog = null;

   public DictionaryExportListener(JDictionaryIEDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      Env env = this.dialog.env;
      // Each selected value is cast to Integer, so the list must hold Integer IDs; this cast runs
      // outside the try block below.
      Object[] selectedValues = this.dialog.itemList.getSelectedValues(true, true);
      Integer[] selectedIds = new Integer[selectedValues.length];

      for (int i = 0; i < selectedValues.length; ++i) {
         selectedIds[i] = (Integer) selectedValues[i];
      }

      String fieldKeys = this.dialog.fieldPanel.getSelectedFields();
      // A blank dictionary key stops with an error before any dictionary lookup.
      if (StringUtil.isBlankOrStrNull(this.dialog.dictionaryKey)) {
         JOptionPaneEx.showMessageDialog(this.dialog, App.translate("未选择字典,请先选择导出字典!!!"), App.translate("错误"), JOptionPane.ERROR_MESSAGE);
      } else {
         IDictionary dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(env, this.dialog.dictionaryKey);
         // Chain data dictionaries may be exported with nothing selected; any other dictionary
         // needs at least one selected ID.
         if (selectedIds.length > 0 || dictionary.isChainDataItem()) {
            // With no fields chosen, the user must confirm a default export, and any answer other
            // than Yes cancels it.
            if (StringUtil.isBlankOrStrNull(fieldKeys)) {
               int confirmResult = JOptionPaneEx.showConfirmDialog(this.dialog, App.translate("未选择导出字段,按默认规则导出?"), "导出", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
               if (confirmResult != JOptionPane.YES_OPTION) {
                  return;
               }
            }

            try {
               BillMetaLinkedTable linkedTable = null;
               BillMetaTableCollection metaTables = BillMetaData.getInstanceNoCheck().MetaTables;

               // The loop does not stop at the first match, so if several dictionary tables share
               // the key (compared ignoring case), the last one is used.
               for (int i = 0; i < metaTables.Count(); ++i) {
                  BillMetaTable metaTable = metaTables.Item(i);
                  if (metaTable.TableType == EBillTableType.ebttDictionary && metaTable.Key.equalsIgnoreCase(this.dialog.dictionaryKey)) {
                     linkedTable = metaTable.getLinkedTable();
                  }
               }

               // If no table matched, linkedTable stays null and the click ends without any
               // message.
               if (StringUtil.isBlankOrNull(linkedTable)) {
                  return;
               }

               BillDocument document = new BillDocument(env, linkedTable);
               BillViewer viewer = new BillViewer(this.dialog.viewerMgr, document);
               // A caption formula below is evaluated through this viewer's getUIExp, so the
               // viewer has to exist before the caption is worked out.
               viewer.showBill(true, true);
               String caption = null;
               // CaptionFormula is used when present: if IsFormula accepts it, its first character
               // is dropped and the rest is evaluated; otherwise the text is used as it is.
               // Without a formula, Caption is used, and every result is translated.
               if (!StringUtil.isBlankOrNull(linkedTable.CaptionFormula)) {
                  if (BillNormal.IsFormula(linkedTable.CaptionFormula)) {
                     caption = App.translate(
                        viewer.getUIExp().evaluateString(linkedTable.CaptionFormula.substring(1)));
                  } else {
                     caption = App.translate(linkedTable.CaptionFormula);
                  }
               } else {
                  caption = App.translate(linkedTable.Caption);
               }

               // Characters that Excel does not allow are removed so the caption can serve as the
               // default file name; for example, a caption of Customers gives Customers.xls.
               caption = StringUtil.removeExcelIllegals(caption);
               JFileChooser fileChooser = App.getStaticFileChooser(".xls", "Excel");
               fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
               fileChooser.setDialogTitle("导出到Excel文件");
               fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
               fileChooser.setSelectedFile(new File(caption + ".xls"));
               // Any result other than 0 (APPROVE_OPTION), such as cancel, ends the click with no
               // export.
               if (fileChooser.showSaveDialog(null) != 0) {
                  return;
               } else {
                  String fileName = fileChooser.getSelectedFile().getName();
                  String filePath = fileChooser.getSelectedFile().getPath();
                  String saveUIOptKey = "";
                  // saveUIOptKey becomes the meta table's SaveUIOptKey when that is set, and stays
                  // empty otherwise.
                  if (("").length() == 0 && viewer.getMetaTable().SaveUIOptKey != null) {
                     saveUIOptKey = viewer.getMetaTable().SaveUIOptKey;
                  }

                  // Totals and blank-row removal are switched off through ModExcel before
                  // writeExcel runs, and the chosen field keys are turned into a field filter for
                  // it.
                  ModExcel.setTotal(false);
                  ModExcel.setDelBlankRow(false);
                  ModExcel.writeExcel(viewer, filePath, fileName, true, true, "Code", saveUIOptKey,
                        FieldFilterFactory.INSTANCE.createFieldFilter(fieldKeys));
                  // Once the sheet is written, chain data dictionaries go through exportToExcel
                  // with no ID list, while other dictionaries pass the selected IDs to
                  // exportToExcelForTools; both calls get filePath for their two path arguments.
                  if (dictionary.isChainDataItem()) {
                     this.dialog.exporter.exportToExcel(viewer, filePath, filePath);
                  } else {
                     this.dialog.exporter.exportToExcelForTools(viewer, filePath, filePath, selectedIds);
                  }

                  String idText = StringUtil.join(selectedIds, ",");
                  ArrayList<String> idChunks = new ArrayList<String>();

                  // split the ID list at commas into chunks of about 120 characters per log entry
                  while (idText.length() > 120) {
                     // Cuts at the first comma at or after index 120, so every chunk but the last
                     // holds at least 120 characters, and the comma itself is dropped. For
                     // example, a 300-character list whose first such comma is at 123 gives a
                     // 123-character chunk and leaves 176 characters to check again. If no comma
                     // follows, the whole remainder stays as one chunk.
                     int commaIndex = idText.indexOf(",", 120);
                     if (commaIndex < 0) {
                        break;
                     }
                     idChunks.add(idText.substring(0, commaIndex));
                     idText = idText.substring(commaIndex + 1);
                  }

                  // The remainder is always added, so every export writes at least one log entry.
                  idChunks.add(idText);

                  for (String idChunk : idChunks) {
                     BusinessLogHandler.recordSystemLog(env,
                             "用户[" + env.getUserName() + "(" + env.getUserCode() + ")]执行字典导出操作，导出字典：" + linkedTable.Caption + "(" + linkedTable.Key + "),ID in (" + idChunk + ")");
                  }

                  return;
               }
            } catch (Throwable e) {
               e.printStackTrace();
               JOptionPaneEx.showMessageDialog(this.dialog, App.translate("导出失败") + ": " + e.getMessage(), App.translate("错误"), JOptionPane.ERROR_MESSAGE);
            }
         } else {
            // Reached when no IDs are selected for a dictionary that is not chain data.
            JOptionPaneEx.showMessageDialog(this.dialog, App.translate("未选择导出项,请先选择导出项!!!"), App.translate("错误"), JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * Only clicks are handled; the other mouse events do nothing.
    */
   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }

   @Override
   public final void mousePressed(MouseEvent event) {
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
   }
}
