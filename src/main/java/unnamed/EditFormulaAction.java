/*
 * Opens the host's shared formula editor, seeded with the callback's table key and fields and the
 * current timeField text. When the user confirms, the resulting formula is written back to
 * timeField.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

final class EditFormulaAction implements ActionListener {
  private ResultDialog editor ;
  EditFormulaAction(ResultDialog dlg) {
	this.editor = dlg;
  }
  @Override
  public final void actionPerformed(final ActionEvent ev) {
    try {
      // getAncestorOfClass returns null when the dialog has no Frame ancestor, and the null passes
      // through the cast to show.
      Frame owner = (Frame)(SwingUtilities.getAncestorOfClass(java.awt.Frame.class, editor));
          	  
      editor.host.formulaEditor.show(owner, editor.callback.getMetaTable().Key, null, null, editor.callback.getMetaFields(), editor.timeField.getText());		            	  
  	  // If the user cancels, timeField keeps its previous text.
  	  if (editor.host.formulaEditor.isAffirm()) {
  	    editor.timeField.setText(editor.host.formulaEditor.getFormula());
      }
    }catch(IOException e) {
      // An IOException from the editor is reported in an error box, and the field is left
      // untouched.
      App.showErrorBox(e); 
    }
  }
}
