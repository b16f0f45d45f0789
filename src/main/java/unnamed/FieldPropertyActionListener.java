/*
 * Edits the dictionary source and filter of bill form grid fields. It reads the bill meta field
 * behind the selected grid cell and opens a DictPropertyDialog prefilled with that field's item
 * key and first filter. If the user confirms, it writes the edited key and filter into every
 * item-id field inside the grid's single selected cell span. The dictSource and filterCondition
 * fields carry values into the dialog and back out. Any Throwable is printed rather than passed to
 * the caller.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.EBillFieldType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class FieldPropertyActionListener implements ActionListener
{
    private BillFormEditorPanel owner;

    FieldPropertyActionListener(BillFormEditorPanel fe)
    {
        owner = fe;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        try
        {
            BillFormTableModel2 model;
            // getSelectedRow and getSelectedColumn give -1 when nothing is selected, and then the
            // method returns before any dialog opens.
            int row    = owner.grid.getSelectedRow();
            int column = owner.grid.getSelectedColumn();
            if(row == -1 || column == -1)
            {
                return;
            }

            BillMetaField metaField = (BillMetaField)(model = owner.grid.getModel()).getExtendedData(row, column);
            // A cell without a meta field gives empty strings, so the dialog still opens but
            // blank.
            String itemKey = (metaField == null ? "" : metaField.getItemKey());
            // Only the filter at index 0 is shown for editing, even if the field holds more.
            String filter  = (metaField == null ? "" : (metaField.Filters == null ? "" : metaField.Filters.getFilter(0)));
            // The dialog's parent is the nearest Frame enclosing the editor panel.
            DictPropertyDialog d = new DictPropertyDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner));
            d.dictSource     = itemKey;
            d.dictSourceField.setText(itemKey);
            d.filterCondition = filter;
            d.filterField.setText(filter);
            // The confirmed flag is read right after this call, so the result only means something
            // if setVisible returns after the dialog closes.
            d.setVisible(true);

            if(d.confirmed)
            {
                itemKey = d.dictSource;
                filter  = d.filterCondition;
                // apply to every item-id field in the selected span
                CellSpan2 span = owner.grid.getSoleCellSpan();
                // With no single span (null), a confirmed edit is dropped. A span with
                // top=bottom=0, left=1, right=2 visits cells (0,1) and (0,2).
                if(span != null)
                {
                    int left   = span.left;
                    int top    = span.top;
                    int right  = span.right;
                    int bottom = span.bottom;
                    model = owner.grid.getModel();
                    for(int rr = top; rr <= bottom; rr++)
                    {
                        for(int kk = left; kk <= right; kk++)
                        {
                            metaField = (BillMetaField)model.getExtendedData(rr, kk);
                            // Only fields of type ebftItemID are changed; other cells in the span
                            // are left as they are.
                            if(metaField != null && metaField.FieldType == EBillFieldType.ebftItemID)
                            {
                                metaField.setItemKey(itemKey);
                                // The filter container is created on demand so setFilter has
                                // somewhere to store the value.
                                if(metaField.Filters == null)
                                    metaField.Filters = new BillMetaFilters();
                                // The filter is stored under the field's own Key.
                                metaField.Filters.setFilter(metaField.Key, filter);
                            }
                        }
                    }
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
}
