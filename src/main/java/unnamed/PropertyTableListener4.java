/*
 * Listener that links the head and body property tables of a PropertyPanelManager to their
 * PropertyHolders. doAction opens a modal editor dialog for a property, and cellchanged writes an
 * edited value back. Both first find the holder from the table and then look up the property
 * descriptor, first in the node's own head descriptors when the design node is a BPMBaseNode and
 * then in PropertyDescriptorRegistry. Both report changes through the manager's statusNotifier.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;

import java.awt.Dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class PropertyTableListener4 implements IPropertyTableListener {
   final PropertyPanelManager host;

   PropertyTableListener4(PropertyPanelManager manager) {
      this.host = manager;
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
public final Object doAction(String name, JTable table, Object extendvalue) {
      try {
         PropertyHolder holder = null;
         // A table that is neither head nor body leaves holder null; the lookup below then throws,
         // and the catch returns extendvalue unchanged.
         if (table == this.host.headTable) {
            holder = this.host.headHolder;
         } else if (table == this.host.bodyTable) {
            holder = this.host.bodyHolder;
         }

         Property p = holder.getProperty(name);
         PropertyDescriptor descriptor = null;
         if (this.host.designNode instanceof BPMBaseNode) {
            BPMBaseNode baseNode = (BPMBaseNode)this.host.designNode;
            descriptor = baseNode.getHeadDescriptor(p.name);
         }

         if (descriptor == null) {
            descriptor = PropertyDescriptorRegistry.findDescriptor(p.name);
         }

         // The descriptor's factory decides which dialog class opens, and the result must be a
         // PropertyEditorBase or the cast fails into the catch.
         PropertyEditorDialogFactory editorDialogFactory = descriptor.editorFactory;
         PropertyEditorBase dialog = (PropertyEditorBase)editorDialogFactory.newPropertyEditorDialog(SwingUtilities.getWindowAncestor(table), Dialog.ModalityType.APPLICATION_MODAL);
         dialog.setText(this.host.sourceKey);
         dialog.setContext(this.host.billForm, this.host.designNode, holder, p);
         int result = dialog.showDialog();
         // A result of 0 means the dialog was accepted; any other result keeps extendvalue as the
         // cell's value.
         if (result != 0) {
            return extendvalue;
         } else {
             if (dialog.isModifiy()) {
                 host.statusNotifier.setModify(true, false);
             }

            return dialog.getValue();
         }
      } catch (Throwable e) {
         e.printStackTrace();
         return extendvalue;
      }
   }

   @Override
public final void cellchanged(JTable table, String name, Object obValue) {
      PropertyHolder holder = null;
      if (table == this.host.headTable) {
         holder = this.host.headHolder;
      } else if (table == this.host.bodyTable) {
         holder = this.host.bodyHolder;
      }

      if (holder != null) {
          Property targetProperty = holder.getProperty(name);
          if (targetProperty != null) {
              PropertyDescriptor descriptor = null;
              if (this.host.designNode instanceof BPMBaseNode) {
                  BPMBaseNode baseNode = (BPMBaseNode) this.host.designNode;
                  descriptor = baseNode.getHeadDescriptor(targetProperty.name);
              }

              if (descriptor == null) {
                  descriptor = PropertyDescriptorRegistry.findDescriptor(targetProperty.name);
              }

              if (descriptor.editable) {
                  // For a descriptor with order 10, a NameValuePair chosen in the cell is stored
                  // as its value part only.
                  if (descriptor.order.intValue() == 10 && obValue != null && obValue instanceof NameValuePair) {
                      NameValuePair pair = (NameValuePair) obValue;
                      obValue = pair.value;
                  }

                  holder.setPropertyValue(name, obValue);
                  // The second modify flag is true only for property names the manager lists in
                  // hiddenKeys.
                  boolean isModify1 = this.host.hiddenKeys.contains(name);
                  host.statusNotifier.setModify(true, isModify1);
              }

              // A refresh is queued after any change to a known property, even one whose
              // descriptor is not editable, and it runs after the current event finishes.
              SwingUtilities.invokeLater(new RefreshTask(this));
          }
      }
   }
}
