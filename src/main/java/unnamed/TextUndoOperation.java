/*
 * Records an undo step that switches the owner's formObject.statusFieldKey between oldValue and
 * newValue. Both values start as null and are set by the code that creates the operation; until
 * then, undo and redo both store null.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

final class TextUndoOperation
  implements UIOperation
{
  String oldValue;
  String newValue;
  private SaveFieldSettingsDialog owner;
  
  TextUndoOperation(SaveFieldSettingsDialog owner)
  {
    this.owner = owner;
    this.oldValue = null;
    this.newValue = null;
  }
  
  @Override
  public final void redo()
  {
    this.owner.formObject.statusFieldKey = this.newValue;
  }
  
  @Override
  public final void undo()
  {
    this.owner.formObject.statusFieldKey = this.oldValue;
  }
}
