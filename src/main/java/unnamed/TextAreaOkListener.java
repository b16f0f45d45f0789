package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextAreaOkListener implements ActionListener {
   private CommentEditDialog dialog;

   TextAreaOkListener(CommentEditDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      CommentEditDialog editDialog;
      (editDialog = this.dialog).comment = editDialog.commentPane.getText();
      editDialog.comment = editDialog.comment.trim().replaceAll("\n", "/\\*br\\*/");
      editDialog.dispose();
   }
}
