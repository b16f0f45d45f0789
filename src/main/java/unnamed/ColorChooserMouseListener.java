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
      // showDialog returns null on cancel. The owner's color and the preview then keep their
      // last color.
      Color chosen = JColorChooser.showDialog(this.owner, "颜色选择", Color.WHITE);
      if(chosen != null) {
         this.owner.color = chosen;
         this.owner.colorPanel.setBackground(this.owner.color);
      }

   }
}
