/*
 * Connects a property table to the panel state held by PropertyPanelManager3. doAction opens a
 * modal editor dialog for the clicked property and returns its value. cellchanged writes an edited
 * cell into the owner's holder, marks the owner as modified and then queues a DeferredCallTask on
 * the event thread. Both methods read the same owner fields: holder, table, model and notifier.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class PropertyTableListener
  implements IPropertyTableListener
{
  final PropertyPanelManager3 owner;
  
  PropertyTableListener(PropertyPanelManager3 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final Object getMetaFieldCollection()
  {
    return null;
  }
  
  @Override
  public final String getCurrentBillkey()
  {
    return null;
  }
  
  @Override
  public final Object doAction(String propertyName, JTable table, Object currentValue)
  {
    Object result;
    try
    {
      Property property = owner.holder.getProperty(propertyName);
      PropertyDescriptor descriptor = PropertyDescriptorRegistry.findDescriptor(property.name);
      AbstractPropertyDialog2 propDialog;
      (propDialog = (AbstractPropertyDialog2)descriptor.dialogFactory.newPropertyEditorDialog(SwingUtilities.getWindowAncestor(owner.table), Dialog.ModalityType.APPLICATION_MODAL)).onPropertyChanged(owner.model, owner.holder, property);
      // Only a result of 0 returns the dialog's value. Any other result, and any Throwable on the
      // way, including a missing property or descriptor, returns currentValue so the cell keeps
      // its old content.
      if (propDialog.showDialog() == 0)
      {
        // The owner is flagged only when the dialog reports a change; the second flag passed to
        // setModify is always false here.
        if (propDialog.isModifiy())
          owner.notifier.setModify(true, false);
        return propDialog.getValue();
      }
      result = currentValue;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      result = currentValue;
    }
    return result;
  }
  
  @Override
  public final void cellchanged(JTable table, String propertyName, Object value)
  {
    NameValuePair pair;
    Property property;
    if (owner.holder != null && (property = owner.holder.getProperty(propertyName)) != null)
    {
      PropertyDescriptor descriptor = PropertyDescriptorRegistry.findDescriptor(property.name);
      if (descriptor.editable)
      {
        // Cells whose descriptor order is 10 hold a NameValuePair, so only its value field is
        // stored in the holder.
        if (descriptor.order.intValue() == 10 && value != null) {
          pair = (NameValuePair)value;
          value = pair.value;
        }

        owner.holder.setPropertyValue(propertyName, value);
        // The second modify flag is true only when the edited property is "caption".
        boolean res = propertyName.equals("caption");
        owner.notifier.setModify(true, res);
      }
      // Queued whenever the property exists, even when its descriptor is not editable and nothing
      // was stored.
      SwingUtilities.invokeLater(new DeferredCallTask(this));
    }
  }
}
