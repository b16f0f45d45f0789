/*
 * Passes each change of the editor's radio button to its unit listener, with the new selected
 * state and two null strings, and does nothing when no listener is set.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxChangeListener implements ChangeListener {
   private RadioButtonUnitType editor;

   CheckBoxChangeListener(RadioButtonUnitType editor) {
      this.editor = editor;
   }

   public final void stateChanged(ChangeEvent event) {
      if (this.editor.unitListener != null) {
         boolean selected = this.editor.radioButton.isSelected();

         // A failure in the listener is printed and swallowed, so no exception leaves
         // stateChanged.
         try {
            this.editor.unitListener.unitOnChanged(selected, (String)null, (String)null);
         } catch (Throwable e) {
            e.printStackTrace();
         }

      }
   }
}
