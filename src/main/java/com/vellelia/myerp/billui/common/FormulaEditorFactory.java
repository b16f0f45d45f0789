/*
 * Builds a fresh FormulaEditor for every request, passing owner and modality through unchanged;
 * FormulaEditor.newFactory returns one.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

class FormulaEditorFactory implements PropertyEditorDialogFactory {

	@Override
	public PropertyEditorDialog newPropertyEditorDialog(Window owner,
			Dialog.ModalityType modalityType) {
		return new FormulaEditor(owner,modalityType);
	}

}
