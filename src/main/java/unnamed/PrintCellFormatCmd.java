/*
 * An undoable print-table command that changes the format of the selected cells. The constructor
 * snapshots each selected cell into a PrintCellStyle. doCmd rebuilds that selection and hands a
 * FontFormatAction built from the source style and flags to cellResolver.forEachCell. undoCmd
 * rebuilds the same selection and writes the saved values back into every merged cell of each
 * snapshot cell. The flag bits pick the parts: 1 font name, 2 size, 4 bold, 8 italic, 16
 * underline, 32 text colour, 64 back colour, 256 vertical and 512 horizontal alignment.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PrintCellFormatCmd implements IPrintCmd {
   private PrintTable table;
   private Integer flags;
   private List commands = new ArrayList();
   private PrintTableCellActions cellResolver = null;
   private PrintCellStyle source;

   public PrintCellFormatCmd(PrintTable table, PrintCellStyle fmt, Integer formatFlag) {
      this.table = table;
      this.flags = formatFlag;
      this.source = fmt;
      this.cellResolver = new PrintTableCellActions(this.table);
      CellSelection printCell;
      // The snapshot is taken here, so the command must be built before the format is changed for
      // undo to restore the earlier values.
      Iterator iterator = (printCell = this.table.getSelectedPrintCell()).selectedCells.iterator();

      while(iterator.hasNext()) {
         IntPair2 p = (IntPair2)iterator.next();
         PrintCellStyle fmtExtra = new PrintCellStyle(this.table, p, this.flags);
         this.commands.add(fmtExtra);
      }

   }

   @Override
   public final boolean doCmd() {
      this.table.getSelectedPrintCell().clearSelection();

      PrintCellStyle extra;
      IntPair2 p;
      // The loop update adds each saved position back to the selection, so doCmd formats the cells
      // chosen at construction even if the selection has changed since.
      for(Iterator iterator = this.commands.iterator(); iterator.hasNext(); this.table.getSelectedPrintCell().addCell(p)) {
         PrintCellStyle style = extra = (PrintCellStyle)iterator.next();
         p = extra.cellData;
      }

      FontFormatAction fmtAction = new FontFormatAction(this.source, this.flags);
      this.cellResolver.forEachCell(fmtAction);
      return true;
   }

   @Override
   public final void undoCmd() {
      this.table.getSelectedPrintCell().clearSelection();
      Iterator iterator = this.commands.iterator();

      while(iterator.hasNext()) {
         PrintCellStyle e = (PrintCellStyle)iterator.next();
         IntPair2 p = e.cellData;
         this.table.getSelectedPrintCell().addCell(p);
         PrintCell cell = this.cellResolver.cellOf(p);
         Iterator mergedIterator = cell.getMergedlist().getCell().iterator();

         // restore the saved format parts selected by the flag bits
         while(mergedIterator.hasNext()) {
            // Every merged cell gets the values saved for the top cell e. flags must be non-null,
            // since it is unboxed for each bit test.
            PrintCell mergedCell = this.cellResolver.mergedCellOf((PrintMergedCell)mergedIterator.next());
            if ((this.flags & 1) != 0) {
               mergedCell.getFormat().getFont().setName(e.fontName);
            }

            if ((this.flags & 4) != 0) {
               mergedCell.getFormat().getFont().setBold(e.bold);
            }

            if ((this.flags & 8) != 0) {
               mergedCell.getFormat().getFont().setItalic(e.italic);
            }

            if ((this.flags & 16) != 0) {
               mergedCell.getFormat().getFont().setUnderline(e.underline);
            }

            if ((this.flags & 2) != 0) {
               mergedCell.getFormat().getFont().setSize(e.fontSize);
            }

            if ((this.flags & 32) != 0) {
               mergedCell.getFormat().setTextcolor(e.textColor);
            }

            if ((this.flags & 64) != 0) {
               mergedCell.getFormat().setBackcolor(e.backColor);
            }

            if ((this.flags & 256) != 0) {
               mergedCell.getFormat().setValign(e.valign);
            }

            if ((this.flags & 512) != 0) {
               mergedCell.getFormat().setHalign(e.halign);
            }
         }
      }

   }
}
