/*
 * A single shared label with an etched border and the text "xml 编辑器" that stands in for an XML
 * editor. Its UI, layout, validation and painting calls return at once when App.canPaint() is
 * false. setBounds always lays out after resizing.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

public final class XmlEditorPlaceholder extends JYIGOLabel {
   /**
    * Created when the class loads; the private constructor allows no other instances.
    */
   public static final XmlEditorPlaceholder instance = new XmlEditorPlaceholder();
   private boolean flag = false;
   private int count = 0;

   private XmlEditorPlaceholder() {
      this.setBorder(BorderFactory.createEtchedBorder());
      this.setText("xml 编辑器");
   }

   @Override
   public final void setUI(ComponentUI ui) {
      if (!App.canPaint()) {
         return;
      }

      super.setUI(ui);
   }

   @Override
   public final void updateUI() {
      if (!App.canPaint()) {
         return;
      }

      super.updateUI();
   }

   @Override
   public final void doLayout() {
      if (!App.canPaint()) {
         return;
      }

      super.doLayout();
   }

   @Override
   public final void validate() {
      if (!App.canPaint()) {
         return;
      }

      super.validate();
   }

   @Override
   public final void repaint() {
      if (!App.canPaint()) {
         return;
      }

      super.repaint();
   }

   @Override
   public final void paint(Graphics graphics) {
      if (!App.canPaint()) {
         return;
      }

      super.paint(graphics);
   }

   @Override
   public final void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      // Calls super.doLayout directly, so layout runs even when App.canPaint() is false.
      super.doLayout();
   }
}
