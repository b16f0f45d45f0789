/*
 * Property editor dialog factory whose every call returns a new ChartAttributeDialog built with
 * the given owner window and modality type.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;

import java.awt.Dialog;
import java.awt.Window;

/**
 * ChartAttributeDialog的工厂类
 */
public final class BillPropertyEditorDialogFactory implements PropertyEditorDialogFactory {

	@Override
	public final PropertyEditorDialog newPropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		return new ChartAttributeDialog(owner, modalityType);
	}
}
