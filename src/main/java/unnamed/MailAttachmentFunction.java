/*
 * Bill-viewer function that fetches a bill's detail entries through a UI expression. Depending on
 * its second argument, it either disables the tianjiafujian cell in existing rows or copies each
 * entry into a new row of grid 0. Its arguments are the bill id and a disable-only flag, and it
 * always returns Boolean.TRUE.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.email.EMailFormula;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MailAttachmentFunction implements IUIFunctionImpl {
   public MailAttachmentFunction(EMailFormula formula) {
   }

   @Override
   public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
      int billId = VariantConvertor.toInt(args[0]);
      boolean disableOnly = VariantConvertor.toBoolean(args[1]);
      BillMetaUIGrid uiGrid = viewer.getMetaTable().getUIGrid(0);
      // The expression result is cast to a HashMap of detail id to value; any other result type
      // throws ClassCastException.
      HashMap details = (HashMap)viewer.getUIExp().evaluate("midevalexp({getbilldtlidbybillid({" + billId + "})})", "收件箱中邮件转发....");
      if (disableOnly) {
         for(int i = 0; i < details.size(); ++i) {
            // Row numbers start at 2, so three details disable rows 2, 3 and 4.
            viewer.getUIExp().evaluate(new StringBuilder("SetCellEnable({tianjiafujian},{").append(i + 2).append("},{false})").toString(), "将按钮禁用.......");
         }
      } else {
         viewer.setActiveGrid(0);
         Iterator entryIterator = details.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry entry;
            int detailId = VariantConvertor.toInt((entry = (Map.Entry)entryIterator.next()).getKey());
            String value = VariantConvertor.toString(entry.getValue());
            int newRow = viewer.addNewRow();
            viewer.getUIExp().evaluate("SetCellEnable({tianjiafujian},{" + newRow + "},{false})", "将按钮禁用.......");
            // Field 0 takes the entry's value, and field 3 its detail id.
            viewer.setValue(viewer.getActiveGrid(), newRow, uiGrid.getDataRowField(0), true, false, false, value);
            viewer.setValue(viewer.getActiveGrid(), newRow, uiGrid.getDataRowField(3), true, false, false, detailId);
         }

         // Adds one trailing empty row after the copied entries.
         viewer.addNewRow();
      }

      return Boolean.TRUE;
   }
}
