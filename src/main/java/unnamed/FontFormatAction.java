/*
 * Cell action that copies chosen formatting attributes from a PrintCellStyle onto a PrintCell. The
 * flags bit mask picks them: 1 font name, 2 size, 4 bold, 8 italic, 16 underline, 32 text colour,
 * 64 back colour, 256 vertical and 512 horizontal alignment.
 */
package unnamed;

import com.vellelia.myerp.printvo.ICellAction;
import com.vellelia.myerp.printvo.PrintCell;

public final class FontFormatAction implements ICellAction {
   private PrintCellStyle style;
   private int flags;

   public FontFormatAction(PrintCellStyle style, int flags) {
      this.style = style;
      this.flags = flags;
   }

   /**
    * Each set bit is applied on its own. For example, flags 6 (2 + 4) changes only size and bold,
    * and bit 128 matches no branch.
    */
   public final void doAction(PrintCell cell) {
      if ((this.flags & 1) != 0) {
         cell.getFormat().getFont().setName(this.style.fontName);
      }

      if ((this.flags & 4) != 0) {
         cell.getFormat().getFont().setBold(this.style.bold);
      }

      if ((this.flags & 8) != 0) {
         cell.getFormat().getFont().setItalic(this.style.italic);
      }

      if ((this.flags & 16) != 0) {
         cell.getFormat().getFont().setUnderline(this.style.underline);
      }

      if ((this.flags & 2) != 0) {
         cell.getFormat().getFont().setSize(this.style.fontSize);
      }

      if ((this.flags & 32) != 0) {
         cell.getFormat().setTextcolor(this.style.textColor);
      }

      if ((this.flags & 64) != 0) {
         cell.getFormat().setBackcolor(this.style.backColor);
      }

      if ((this.flags & 256) != 0) {
         cell.getFormat().setValign(this.style.valign);
      }

      if ((this.flags & 512) != 0) {
         cell.getFormat().setHalign(this.style.halign);
      }

   }
}
