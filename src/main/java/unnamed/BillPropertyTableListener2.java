/*
 * Connects a property table to a LinkedTablePropertyPane: lookups go to the pane's callBack, edits
 * are forwarded to it as EBillProperty changes, and the note property is edited through a comment
 * dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EBillProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class BillPropertyTableListener2 implements IPropertyTableListener {

    /**
     * 所属面板
     */
    private LinkedTablePropertyPane bill;

    BillPropertyTableListener2(LinkedTablePropertyPane bill) {
        this.bill = bill;
    }

    public final String getCurrentBillkey() {
        return bill.callBack.getMetaTable().Key;
    }

    public final Object getMetaFieldCollection() {
        return bill.callBack.getMetaFields();
    }

    public final void cellchanged(JTable table, final String key, Object value) {
        // Edits arriving while the pane's ready flag is false are dropped rather than reported to
        // the callBack.
        if (bill.ready) {
            bill.callBack.BillPropertyChanged(bill, bill.linkedTable, EBillProperty.forName(key), value);
        }
    }

    public final Object doAction(final String key, final JTable table, Object oldValue) {
        // The dialog's owner is the nearest Frame containing the table, or null if there is none.
        final Frame fa = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
        if (key.equalsIgnoreCase(EBillProperty.noteProperty.toString())) {
            final CommentEditDialog dlg = new CommentEditDialog(fa, (String) oldValue);
            dlg.setVisible(true);
            return dlg.comment;
        }
        // Keys other than the note property have no custom editor.
        return null;
    }
}
