/*
 * OK handler for ResultDialog that copies operatorField into group.condition and timeField into
 * group.description, then hides the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyFormulaDialogAction implements ActionListener {
  private ResultDialog editor ;
  ApplyFormulaDialogAction(ResultDialog dlg) {
	this.editor = dlg;
  }
  @Override
  public final void actionPerformed(final ActionEvent ev) {
    // Built before the assignments below, while the group still holds its old values.
    DesignStateOperation dso = new DesignStateOperation(editor.group);
    String key = editor.operatorField.getText();
	String time = editor.timeField.getText();
	// If both texts are unchanged, no operation is pushed and the dialog just hides.
	if (!(editor.group.condition.equals(key) && editor.group.description.equals(time))) {
	  editor.group.condition = key;
	  editor.group.description = time;
	  // The redo state is captured after the new values are written, and only then is the
	  // operation pushed to the host.
	  dso.captureRedoState();
	  editor.host.pushOperation(dso);
	}
	editor.setVisible(false);
  }
}
