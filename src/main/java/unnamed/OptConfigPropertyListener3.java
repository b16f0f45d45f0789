package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener2;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Passes property table edits of an option to OptConfigPane3's callback, and opens the formula
 * dialog for the trigger properties.
 */
final class OptConfigPropertyListener3 implements IPropertyTableListener2 {
    private OptConfigPane3 aOptConfigPane = null;

    OptConfigPropertyListener3(OptConfigPane3 optConfigPane) {
        aOptConfigPane = optConfigPane;
    }

    @Override
    public final void cellchanged(JTable table, String key, Object value) {
        // A failure in the name lookup or the callback is shown in an error box instead of being
        // thrown to the table.
        try {
            EMetaOptProperty property = EMetaOptProperty.fromName(key);
            aOptConfigPane.cmdCallBack.OptPropertyChange(property, value, 1);
        }
        catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }
    }

    @Override
    public final Object doAction(String key, JTable table, Object value) {
        Frame parent;
        // This is null when the table is not inside a Frame.
        parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                table);
        // Keys are compared case-insensitively with the property names. Pre and post triggers open
        // the same dialog and differ only in the property passed.
        if (key.equalsIgnoreCase(EMetaOptProperty.emopPreTriggers.toString())) {
            FieldTriggerDialog dlg = new FieldTriggerDialog(null, parent,
                    VariantConvertor.toString(value),
                    "联动公式",
                    (BillMetaOpt) aOptConfigPane.getOpt(),
                    EMetaOptProperty.emopPreTriggers
                    );
            dlg.setVisible(true);
            // The table receives whatever triggerText holds once setVisible returns.
            return dlg.triggerText;
        }
        else if (key.equalsIgnoreCase(EMetaOptProperty.emopPostTriggers.toString())) {
            FieldTriggerDialog dlg = new FieldTriggerDialog(null, parent,
                    VariantConvertor.toString(value),
                    "联动公式",
                    (BillMetaOpt) aOptConfigPane.getOpt(),
                    EMetaOptProperty.emopPostTriggers
                    );
            dlg.setVisible(true);
            return dlg.triggerText;
        }
        // Keys other than the two trigger properties have no action.
        return null;
    }

    @Override
    public final KeyPairObject getMetaObject() {
        return (BillMetaOpt) aOptConfigPane.getOpt();
    }

    @Override
    public final EProperty getProperty(String key) {
        return EMetaOptProperty.fromName(key);
    }

    @Override
    public final String getCurrentBillkey() {
        // No bill key or field collection is supplied for option properties.
        return null;
    }

    @Override
    public final Object getMetaFieldCollection() {
        return null;
    }
}
