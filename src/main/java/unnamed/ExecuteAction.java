/*
 * Swing action that calls undo on the formula area of the dialog's expression editor panel,
 * whatever source fired the action.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExecuteAction
  extends AbstractAction
{
  private ExpressionAssistDialog dialog;
  
  ExecuteAction(ExpressionAssistDialog assistDialog)
  {
    this.dialog = assistDialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    ExpressionEditor editor;
    (editor = this.dialog.editorPanel).formulaArea.undo();
  }
}
