/*
 * Base for property editor dialogs: the superclass gets a null owner and the given modality, and
 * the dialog centres itself on screen. Subclasses report whether the value changed and what it is.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyHolder;

import java.awt.Dialog;
import java.awt.Window;

public abstract class AbstractPropertyDialog extends PropertyEditorDialog {

  public AbstractPropertyDialog(Window window, Dialog.ModalityType modalityType) {
    super(null, modalityType);
    putToCenterScreen(this);
  }

  /**
   * Does nothing by default; a subclass overrides it to react to a property change.
   */
  public void onPropertyChanged(RelationCanvasModel model, PropertyHolder holder, Property property) {
  }

  @Override
  public abstract boolean isModifiy();

  @Override
  public abstract Object getValue();

}
