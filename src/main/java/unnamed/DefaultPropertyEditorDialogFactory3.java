/*
 * Meets the property editor dialog factory contract by returning a TimeOutListDialog owned by the
 * given parent window, with the requested modality.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

public final class DefaultPropertyEditorDialogFactory3 implements PropertyEditorDialogFactory {
   @Override
   public final PropertyEditorDialog newPropertyEditorDialog(Window parent, Dialog.ModalityType modality) {
      // A new dialog is built on every call, and none is cached.
      return new TimeOutListDialog(parent, modality);
   }
}
