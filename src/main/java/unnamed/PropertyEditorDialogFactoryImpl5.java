/*
 * Factory that supplies NodeBillSettingDialog as the property editor dialog, passing on the owner
 * window and modality it is given.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class PropertyEditorDialogFactoryImpl5 implements PropertyEditorDialogFactory {
   @Override
   public final PropertyEditorDialog newPropertyEditorDialog(Window window, Dialog.ModalityType modalityType) {
      return new NodeBillSettingDialog(window, modalityType);
   }
}
