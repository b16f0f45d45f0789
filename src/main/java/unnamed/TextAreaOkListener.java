/*
 * OK handler for the comment dialog: stores the trimmed comment text with its line breaks encoded,
 * then disposes of the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextAreaOkListener implements ActionListener {
   private CommentEditDialog dialog;

   TextAreaOkListener(CommentEditDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.comment = this.dialog.commentPane.getText();
      this.dialog.comment = this.dialog.comment.trim().replaceAll("\n", "/\\*br\\*/");
      this.dialog.dispose();
   }
}
