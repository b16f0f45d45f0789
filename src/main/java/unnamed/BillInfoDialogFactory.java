package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Builds the bill permission (单据权限) editor of a work item.
 */
public final class BillInfoDialogFactory implements PropertyEditorDialogFactory {
   @Override
   public final PropertyEditorDialog newPropertyEditorDialog(Window parent, Dialog.ModalityType modality) {
      return new BillPermissionDialog(parent, modality);
   }
}
