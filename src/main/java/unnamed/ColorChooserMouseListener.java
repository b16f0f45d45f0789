package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

final class ColorChooserMouseListener extends MouseAdapter {
   private ConditionDialog owner;

   ColorChooserMouseListener(ConditionDialog dialog) {
      this.owner = dialog;
   }

   @Override
   public final void mouseClicked(MouseEvent e) {
      // showDialog returns null on cancel. The owner's color becomes null, but the preview keeps
      // its old background.
      this.owner.color = JColorChooser.showDialog(this.owner, "颜色选择", Color.WHITE);
      if(this.owner.color != null) {
         this.owner.colorPanel.setBackground(this.owner.color);
      }

   }
}
