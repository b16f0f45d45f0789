/*
 * Abstract base for property editor dialogs that passes the modality type to PropertyEditorDialog
 * and supplies an empty onPropertyChanged hook, which subclasses may override to react when a
 * property of a model changes.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyHolder;

import java.awt.Dialog;
import java.awt.Window;

public abstract class AbstractPropertyDialog2 extends PropertyEditorDialog {

	public AbstractPropertyDialog2(Window owner, Dialog.ModalityType modalityType) {
		super(null, modalityType);
	}

	public void onPropertyChanged(BaseModel baseModel, PropertyHolder propertyHolder, Property property) {
	}
}
