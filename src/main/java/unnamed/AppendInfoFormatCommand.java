/*
 * Applies chosen formatting attributes from one AppendInfoFormat2 snapshot to every AppendInfo
 * selected in a PrintTable, as an undoable IPrintCmd. The constructor fixes the targets by walking
 * the table's selection once, so the command keeps acting on that selection even if it changes
 * later. doCmd and undoCmd walk the same list and test the same flags bit mask, so undo touches
 * exactly the attributes doCmd set, restoring each item's own earlier values rather than the
 * snapshot's.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;

public final class AppendInfoFormatCommand implements IPrintCmd {
   private PrintTable printTable = null;
   /**
    * Source of the new values; only the fields whose bit is set in flags are read.
    */
   private AppendInfoFormat2 formatSnapshot = null;
   /**
    * One AppendInfoFormat2 per selected item, in selection order; each holds the item reference
    * plus the values undo writes back.
    */
   private ArrayList commands = new ArrayList();
   /**
    * Bit mask of attributes to change: 1 back color, 2 text color, 4 vertical and 8 horizontal
    * alignment, 16 font name, 32 bold, 64 italic, 128 underline, 256 strikethrough, 512 font size.
    * For example, 3 (1|2) changes both colors and leaves alignment and font alone.
    */
   private int flags;

   public AppendInfoFormatCommand(PrintTable table, AppendInfoFormat2 snapshot, int flags) {
      this.printTable = table;
      this.formatSnapshot = snapshot;
      this.flags = flags;
      Iterator iterator = this.printTable.getArrSelectedAppendInfo().iterator();

      // remember each selected item's current format for undo
      while(iterator.hasNext()) {
         AppendInfo info = (AppendInfo)iterator.next();
         AppendInfoFormat2 original = new AppendInfoFormat2(info);
         this.commands.add(original);
      }

   }

   @Override
   public final boolean doCmd() {
      // Each bit is tested on its own, so several attributes change in one pass; with flags 0 or
      // an empty selection nothing changes, yet true is still returned.
      Iterator iterator = this.commands.iterator();

      while(iterator.hasNext()) {
         AppendInfoFormat2 original = (AppendInfoFormat2)iterator.next();
         AppendInfo info = original.info;
         if ((this.flags & 1) != 0) {
            info.getFormat().setBackcolor(this.formatSnapshot.backColor);
         }

         if ((this.flags & 2) != 0) {
            info.getFormat().setTextcolor(this.formatSnapshot.textColor);
         }

         if ((this.flags & 4) != 0) {
            info.getFormat().setValign(this.formatSnapshot.vAlign);
         }

         if ((this.flags & 8) != 0) {
            info.getFormat().setHalign(this.formatSnapshot.hAlign);
         }

         if ((this.flags & 16) != 0) {
            info.getFormat().getFont().setName(this.formatSnapshot.fontName);
         }

         if ((this.flags & 32) != 0) {
            info.getFormat().getFont().setBold(this.formatSnapshot.bold);
         }

         if ((this.flags & 64) != 0) {
            info.getFormat().getFont().setItalic(this.formatSnapshot.italic);
         }

         if ((this.flags & 128) != 0) {
            info.getFormat().getFont().setUnderline(this.formatSnapshot.underline);
         }

         if ((this.flags & 256) != 0) {
            info.getFormat().getFont().setStrikethrough(this.formatSnapshot.strikeThrough);
         }

         if ((this.flags & 512) != 0) {
            info.getFormat().getFont().setSize(this.formatSnapshot.fontSize);
         }
      }

      return true;
   }

   @Override
   public final void undoCmd() {
      // Values come from each item's own entry rather than formatSnapshot, so items that differed
      // before doCmd differ again afterwards.
      Iterator iterator = this.commands.iterator();

      while(iterator.hasNext()) {
         AppendInfoFormat2 original = (AppendInfoFormat2)iterator.next();
         AppendInfo info = original.info;
         if ((this.flags & 1) != 0) {
            info.getFormat().setBackcolor(original.backColor);
         }

         if ((this.flags & 2) != 0) {
            info.getFormat().setTextcolor(original.textColor);
         }

         if ((this.flags & 4) != 0) {
            info.getFormat().setValign(original.vAlign);
         }

         if ((this.flags & 8) != 0) {
            info.getFormat().setHalign(original.hAlign);
         }

         if ((this.flags & 16) != 0) {
            info.getFormat().getFont().setName(original.fontName);
         }

         if ((this.flags & 32) != 0) {
            info.getFormat().getFont().setBold(original.bold);
         }

         if ((this.flags & 64) != 0) {
            info.getFormat().getFont().setItalic(original.italic);
         }

         if ((this.flags & 128) != 0) {
            info.getFormat().getFont().setUnderline(original.underline);
         }

         if ((this.flags & 256) != 0) {
            info.getFormat().getFont().setStrikethrough(original.strikeThrough);
         }

         if ((this.flags & 512) != 0) {
            info.getFormat().getFont().setSize(original.fontSize);
         }
      }

   }
}
