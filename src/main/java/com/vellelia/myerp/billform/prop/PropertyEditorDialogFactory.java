package com.vellelia.myerp.billform.prop;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Creates the dialog that edits one property value.
 */
public interface PropertyEditorDialogFactory {

	PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType);
}
