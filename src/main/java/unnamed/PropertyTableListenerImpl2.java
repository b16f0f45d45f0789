/*
 * Handles edits from a property table on behalf of a PropertyPanelManager2, using that manager's
 * holder, table, form and notifier. doAction opens an application-modal editor dialog from the
 * property's descriptor factory and returns the edited value. cellchanged writes a cell value back
 * into the holder and then schedules a refresh. Both mark the owner modified through its notifier.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * 属性表监听器实现类
 */
final class PropertyTableListenerImpl2 implements IPropertyTableListener {
    final PropertyPanelManager2 owner;

    PropertyTableListenerImpl2(PropertyPanelManager2 owner) {
        this.owner = owner;
    }

    @Override
    public final Object getMetaFieldCollection() {
        return null;
    }

    @Override
    public final String getCurrentBillkey() {
        return null;
    }

    @Override
    public final Object doAction(String propertyName, JTable table, Object value) {
        try {
            // Any failure in this block is caught below and the original value is returned. That
            // includes a null property, or a factory whose dialog is not an
            // AbstractPropertyDialog.
            Property property = owner.holder.getProperty(propertyName);
            PropertyDescriptor descriptor = BillRelationProperties.getProperty(property.name);
            PropertyEditorDialogFactory factory = descriptor.editorFactory;
            AbstractPropertyDialog dialog = (AbstractPropertyDialog) factory
                    .newPropertyEditorDialog(SwingUtilities.getWindowAncestor(owner.propertyTable),
                            Dialog.ModalityType.APPLICATION_MODAL);
            dialog.onPropertyChanged(owner.form, owner.holder, property);

            int result = dialog.showDialog();
            // A result of 0 means the dialog was confirmed. Only then is its value returned and,
            // if the dialog reports a change, the owner marked modified with the caption flag
            // false.
            if (result == 0) {
                if (dialog.isModifiy()) {
                    owner.notifier.setModify(true, false);
                }
                return dialog.getValue();
            }
            return value;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return value;
        }
    }

    @Override
    public final void cellchanged(JTable table, String propertyName, Object value) {
        if (owner.holder == null)
            return;

        // Unknown property names are ignored, and in that case no refresh is scheduled either.
        Property property = owner.holder.getProperty(propertyName);
        if (property == null)
            return;

        PropertyDescriptor descriptor = BillRelationProperties.getProperty(property.name);
        if (descriptor.editable) {
            // For descriptors with order 10 the cell value is a NameValuePair and only its value
            // field is stored; a null value stays null.
            if (descriptor.order.intValue() == 10 && value != null) {
                value = ((NameValuePair) value).value;
            }

            owner.holder.setPropertyValue(propertyName, value);
            // The second setModify flag is true only when the property being changed is the
            // caption.
            boolean isCaption = propertyName.equals("caption");
            owner.notifier.setModify(true, isCaption);
        }
        // The refresh runs later on the Swing event thread, after this handler returns, and is
        // scheduled even for properties that are not editable.
        SwingUtilities.invokeLater(new RefreshTask3(this));
    }
}
