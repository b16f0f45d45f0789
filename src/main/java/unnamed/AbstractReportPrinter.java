/*
 * Fills a report template with data and lays it out into printed pages. expandRows runs first: it
 * widens expandable columns, groups the template rows into typed sections in regionList, reads
 * merge flags and WYSIWYG row and column keys, and adjusts linked cell widths. The print methods
 * copy template rows, fill the copies from the data source through fillRowData, and append them to
 * a page table. paginate measures row heights to break pages and hands each finished page to the
 * subclass through emitPage. splitWidePages moves cells past the right margin onto extra pages,
 * and outputPages groups finished pages into printable items.
 */
package unnamed;

import com.vellelia.myerp.billui.ReportDataSource;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.print2.util.CellDataDefInfo;
import com.vellelia.myerp.print2.util.IPrintControl;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.OutsideCellStorage;
import com.vellelia.myerp.print2.util.PrintDetailData;
import com.vellelia.myerp.print2.util.PrintDetailDataRow;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Rectangle;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;

public abstract class AbstractReportPrinter {
   /**
    * Template table. Its paper size and margins drive the paging width and height checks, and its
    * rows are the source copied onto every page.
    */
   protected PrintTable printTable = null;
   protected IReportDataSource dataSource = null;
   /**
    * Sections built from printTable's rows by buildRegions during expandRows; the print and
    * paginate methods read them by their type in pageIndex.
    */
   protected PrintRegionList regionList = null;
   protected PrintInfo printInfo = null;
   private boolean hasPendingBreak = false;
   /**
    * Set by calcMergeFlags when any template cell has cell type 7.
    */
   private boolean hasCellType7 = false;
   /**
    * Set by calcMergeFlags when a table-body row holds a merge-same cell.
    */
   protected boolean hasMergeSame = false;
   /**
    * Integer keys filled by getWYSIWYGInfo in calcMergeFlags; fillWysiwyg maps each detail row to
    * an index into this list.
    */
   private ArrayList wysiwygRowKeys = new ArrayList();
   /**
    * Integer column keys filled with the row keys. fillWysiwygRow turns one template cell into one
    * cell per entry here.
    */
   private ArrayList wysiwygColKeys = new ArrayList();
   /**
    * Number of region-5 rows in the single detail section, set only when there is exactly one.
    * fillWysiwyg uses it as the number of row keys each data row takes.
    */
   private int expandRowSpan = 0;
   /**
    * One SortOrderHolder per walked detail row, each holding one PrintCellSpec per column key. It
    * is built by fillWysiwyg and read by fillWysiwygRow and mergeWysiwygWidths.
    */
   private ArrayList regionGroups = null;
   /**
    * In fillWysiwyg this counts table-head rows, and it is the base offset for body row keys.
    */
   private int detailRowCount = 0;
   /**
    * Counts table-body rows walked by fillWysiwyg.
    */
   private int subtotalRowCount = 0;
   /**
    * Counts table-tail rows walked by fillWysiwyg; it offsets tail row keys from the end of the
    * key list.
    */
   private int footerRowCount = 0;
   /**
    * Base path passed with every image lookup by path or formula.
    */
   public String imageBasePath = "";

   public AbstractReportPrinter() {
   }

   public abstract void initReport(JRDefaultStyleProvider provider, IReportDataSource source, IPrintControl control, PrintInfo info);

   public abstract IReportDataSource getDataSource();

   public abstract boolean needsSplitPage();

   /**
    * Stores the page index in printInfo, so printInfo must be set before this is called.
    */
   public final void setPageIndex(int pageIndex) {
      this.printInfo.curPageIndex = pageIndex;
   }

   public final int getPageIndex() {
      return this.printInfo.getCurPageIndex();
   }

   /**
    * Expands every type-6 cell into one cell per expansion field, wrapping the extra cells onto
    * new rows when they pass the printable width. It then builds the sections, merge flags and
    * linked widths that the printing methods rely on. If dataSource is null, the expansion is
    * skipped but the later steps still run.
    */
   public final void expandRows() throws Throwable {
      this.printTable.extraceExtendedInfo(false);
      if (this.dataSource != null) {
         try {
            PrintTable table = this.printTable;
            IReportDataSource source = this.dataSource;
            int paperWidth = this.printTable.getPagingPaperWidth();
            int tableLeft = this.printTable.getTableleft();
            int tableRight = this.printTable.getTableright().intValue();
            // A zero right margin falls back to the left margin. Example: paper width 21000 with
            // left margin 1000 and right margin 0 gives an available width of 21000 - 1000 - 1000
            // = 19000.
            if (tableRight == 0) {
               tableRight = tableLeft;
            }

            int availableWidth = paperWidth - tableLeft - tableRight;
            ArrayList entries = null;
            source.getExpandSrcFlds();
            source.getExpandTarFlds();
            List rows = table.getRow();
            int rowIndex = 0;
            int titleExpandCount = 0;
            int detailExpandCount = 0;

            for(Iterator rowIterator = rows.iterator(); rowIterator.hasNext(); ++rowIndex) {
               PrintRow row = (PrintRow)rowIterator.next();
               new ArrayList();
               new ArrayList();
               // Only the first type-6 cell of a head row is handled, because the loop breaks
               // after it. When either key is not an expansion field, the loop also breaks and the
               // row gets no entry.
               if (row.getRegiontype() == PrintRow.eTABLE_HEAD_V2) {
                  int cellIndex = 0;

                  for(Iterator cellIterator = row.getCell().iterator(); cellIterator.hasNext(); ++cellIndex) {
                     PrintCell cell = (PrintCell)cellIterator.next();
                     if (cell.getData().getCelltype().intValue() == 6) {
                        ++titleExpandCount;
                        String srcFieldKey = cell.getData().getSrcfieldkey();
                        String tgtFieldKey = cell.getData().getTgtfieldkey();
                        // A target key starting with '=' is a formula. Its fields come from the
                        // text after the '=', and the source-key check is skipped.
                        boolean isFormula = isFormulaKey(tgtFieldKey);
                        List expandFields;
                        if (isFormula) {
                           expandFields = source.getExpandField(tgtFieldKey.substring(1));
                        } else {
                           // This cast assumes the data source is a ReportDataSource; any other
                           // implementation would throw here, and the outer catch would swallow
                           // it.
                           if (!((ReportDataSource)source).isExpandField(srcFieldKey) || !((ReportDataSource)source).isExpandField(tgtFieldKey)) {
                              break;
                           }

                           expandFields = source.getExpandFieldTitle(srcFieldKey, tgtFieldKey);
                        }

                        // buildSplitEntry removes the type-6 cell from the row. Its copies are put
                        // back later by splitCellRow at the same column.
                        PositionInfo entry = buildSplitEntry(rowIndex, row, cell, expandFields, cellIndex, isFormula);
                        if (entries == null) {
                           entries = new ArrayList();
                           entries.add(entry);
                           break;
                        }

                        entries.add(entry);
                        break;
                     }
                  }
               }

               // Body rows go through the same steps as head rows. The difference is that
               // non-formula fields come from getExpandField, so the copies become data cells
               // instead of title labels.
               if (row.getRegiontype() == PrintRow.eTABLE_BODY_V2) {
                  int cellIndex = 0;

                  for(Iterator cellIterator = row.getCell().iterator(); cellIterator.hasNext(); ++cellIndex) {
                     PrintCell cell = (PrintCell)cellIterator.next();
                     if (cell.getData().getCelltype().intValue() == 6) {
                        ++detailExpandCount;
                        String srcFieldKey = cell.getData().getSrcfieldkey();
                        String tgtFieldKey = cell.getData().getTgtfieldkey();
                        boolean isFormula = isFormulaKey(tgtFieldKey);
                        List expandFields;
                        if (isFormula) {
                           expandFields = source.getExpandField(tgtFieldKey.substring(1));
                        } else {
                           if (!((ReportDataSource)source).isExpandField(srcFieldKey) || !((ReportDataSource)source).isExpandField(tgtFieldKey)) {
                              break;
                           }

                           expandFields = source.getExpandField(srcFieldKey, tgtFieldKey);
                        }

                        PositionInfo entry = buildSplitEntry(rowIndex, row, cell, expandFields, cellIndex, isFormula);
                        if (entries == null) {
                           entries = new ArrayList();
                           entries.add(entry);
                           break;
                        }

                        entries.add(entry);
                        break;
                     }
                  }
               }
            }

            // Entries are collected in ascending row order. When an entry's split inserts rows,
            // every later entry's row index shifts by that count. Example: a split at row 3 that
            // inserts 2 rows moves a later entry from row 5 to row 7.
            if (entries != null) {
               ArrayList splitRows = new ArrayList();
               int entryCount = entries.size();

               for(int index = 0; index < entryCount; ++index) {
                  int insertedRows = splitCellRow(table, splitRows, availableWidth, (PositionInfo)entries.get(index));
                  if (insertedRows > 0) {
                     shiftRowIndexes(entries, index + 1, insertedRows);
                  }
               }

               // When the template's alternate break-line flag is 1, the split rows are reordered
               // using the head and body expansion counts.
               if (table.getAlterBreakLine4Expand().equals(1)) {
                  table.resortRows4Expand(splitRows, titleExpandCount, detailExpandCount);
               }
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      // Order matters. Sections must be built after the expansion so inserted rows are included,
      // and calcMergeFlags reads the sections that buildRegions just created.
      this.buildRegions(this.printTable, this.regionList);
      this.calcMergeFlags();
      this.adjustLinkedCellWidths();
   }

   /**
    * Hides cells whose visibility formula evaluates false. When such a hidden cell overlaps a cell
    * marked to link its width to the next one, the linked cell gives up the hidden cell's width.
    * IntRect is reused here: left holds the row index, top the cell index, and right and bottom
    * the real left and right edges.
    */
   private void adjustLinkedCellWidths() {
      int rowCount = this.printTable.getRowCount();
      ArrayList linkedCells = new ArrayList();
      ArrayList hiddenCells = new ArrayList();

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         PrintRow row = this.printTable.getRow(rowIndex);
         int cellCount = row.getCellCount();

         for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
            PrintCell cell = row.getCell(cellIndex);
            PrintData data = cell.getData();
            if (data != null) {
               // Linked cells build up across rows and are dropped only after a row that has
               // hidden cells. A linked cell in an earlier row can therefore shrink for a hidden
               // cell in a later row.
               if (data.getLinkwidthnext() != null && data.getLinkwidthnext().intValue() == 1) {
                  IntRect linked = new IntRect(this);
                  linked.right = cell.getRealCellLeft(this.printTable);
                  linked.bottom = cell.getRealCellRight(this.printTable);
                  linked.left = rowIndex;
                  linked.top = cellIndex;
                  linkedCells.add(linked);
               }

               String visible = data.getVisible();
               // The visibility expression may carry a leading '=', which is stripped before the
               // data source evaluates it.
               if (visible != null && !visible.isEmpty()) {
                  if (visible.charAt(0) == '=') {
                     visible = visible.substring(1);
                  }

                  if (!this.dataSource.isCellVisible(visible)) {
                     // When empty cells print as blanks or hidden cells count as empty, the cell
                     // is only made invisible. It is not queued, so no linked width changes.
                     if (!this.printInfo.fillEmptyPrint && !this.printInfo.invisibleAsEmpty) {
                        IntRect hidden = new IntRect(this);
                        hidden.left = row.getRowIndex();
                        hidden.top = cell.getCellIndex();
                        hidden.right = cell.getRealCellLeft(this.printTable);
                        hidden.bottom = cell.getRealCellRight(this.printTable);
                        hiddenCells.add(hidden);
                     } else {
                        cell.setVisible(false, false);
                     }
                  }
               }
            }
         }

         Iterator hiddenIterator = hiddenCells.iterator();

         while(hiddenIterator.hasNext()) {
            IntRect hidden = (IntRect)hiddenIterator.next();
            PrintCell hiddenCell = row.getCell(hidden.top);
            int hiddenWidth = hiddenCell.getCellwidth();
            hiddenCell.setVisible(false, true);
            Iterator linkedIterator = linkedCells.iterator();

            while(linkedIterator.hasNext()) {
               IntRect linked = (IntRect)linkedIterator.next();
               PrintRow linkedRow = this.printTable.getRow(linked.left);
               PrintCell linkedCell = linkedRow.getCell(linked.top);
               // Overlap is computed from edges. Example: a linked cell spanning 0 to 3000 and a
               // hidden cell spanning 2000 to 4000 overlap from 2000 to 3000, which is 1000 units,
               // so the linked cell loses the hidden cell's full width.
               int overlapStart = Math.max(linked.right, hidden.right);
               int overlapEnd = Math.min(linked.bottom, hidden.bottom);
               // a linked cell gives up the hidden cell's width when both overlap horizontally by at least 5 units
               if (overlapEnd - overlapStart >= 5) {
                  linkedCell.setCellwidth(linkedCell.getCellwidth() - hiddenWidth);
               }
            }
         }

         if (!hiddenCells.isEmpty()) {
            linkedCells.clear();
         }

         hiddenCells.clear();
      }

   }

   /**
    * Sets hasCellType7 and hasMergeSame, records expandRowSpan, and asks the data source for the
    * WYSIWYG keys. The inner breaks only stop scanning the current row once both flags are true;
    * later rows are still scanned.
    */
   private void calcMergeFlags() throws Throwable {
      int rowCount = this.printTable.getRowCount();

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         PrintRow row = this.printTable.getRow(rowIndex);
         int cellCount = row.getCellCount();

         for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
            PrintCell cell = row.getCell(cellIndex);
            if (cell.getCellType() == 7) {
               this.hasCellType7 = true;
               if (this.hasMergeSame) {
                  break;
               }
            }

            if (row.getRegiontype() == PrintRow.eTABLE_BODY_V2 && cell.isMergeSame()) {
               this.hasMergeSame = true;
               if (this.hasCellType7) {
                  break;
               }
            }
         }
      }

      // expandRowSpan is set only when exactly one detail (type 4) section exists; otherwise it
      // keeps its previous value.
      ArrayList detailSections = this.regionList.getType4Regions();
      if (detailSections.size() == 1) {
         PrintPageSection section = ((PrintPageSection)detailSections.get(0)).filterByRegion(5);
         this.expandRowSpan = section.rows.size();
      }

      // The merge formula drives getWYSIWYGInfo, which fills the row and column key lists that
      // fillWysiwyg reads later.
      RefParameter parameter = new RefParameter();
      this.dataSource.getWYSIWYGInfo(this.printTable.getMergeformula(), parameter, this.wysiwygRowKeys, this.wysiwygColKeys);
   }

   /**
    * Splits the table's rows into consecutive sections. A new section starts whenever a row's
    * mapped type or its in-one-page flag differs from the previous row's. Example: head, body,
    * body and tail rows all map to type 4 and share one section, unless their in-one-page flags
    * differ.
    */
   private void buildRegions(PrintTable table, PrintRegionList regions) {
      int rowCount = table.getRowCount();
      PrintRow row = null;
      PrintPageSection section = null;
      int sectionType = -1;
      int previousType = -1;
      int sectionIndex = 0;
      int previousInOnePage = -1;
      boolean detailSeen = false;

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         row = table.getRow(rowIndex);
         int regionType = row.getRegiontype();
         // maps the row's region type to a section type; types 2 and 12 depend on whether a detail row came before
         int mappedType = -1;
         switch(regionType) {
         case PrintRow.ePAGE_HEAD_V2:
            mappedType = 7;
            break;
         case PrintRow.eTITLE_HEAD_V2:
            mappedType = 0;
            break;
         case PrintRow.eBILL_HEAD_V2:
            if (detailSeen) {
               mappedType = 3;
            } else {
               mappedType = 2;
            }
            break;
         case PrintRow.eLINK_PREV_V2:
         case PrintRow.eTABLE_HEAD_V2:
         case PrintRow.eTABLE_BODY_V2:
         case PrintRow.eTABLE_TAIL_V2:
         case PrintRow.eLINK_NEXT_V2:
            mappedType = 4;
            break;
         case PrintRow.eTABLE_SEPERATOR_V2:
            mappedType = 5;
            break;
         case PrintRow.eBILL_TAIL_V2:
            mappedType = 2;
            break;
         case PrintRow.eTITLE_TAIL_V2:
            mappedType = 1;
            break;
         case PrintRow.ePAGE_FOOT_V2:
            mappedType = 6;
            break;
         case PrintRow.ePAGE_CONTENT_V2:
            if (detailSeen) {
               mappedType = 1;
            } else {
               mappedType = 0;
            }
         }

         sectionType = mappedType;
         int inOnePage = row.getInonepage();
         if (sectionType == 4) {
            // Once a detail row has been seen, later bill-head rows map to 3 and page-content rows
            // map to 1 rather than 2 and 0.
            detailSeen = true;
         }

         if (sectionType != previousType || previousInOnePage != inOnePage) {
            section = new PrintPageSection(sectionType, sectionIndex);
            // A section whose first row has in-one-page set to 1 is marked finished; paginate
            // keeps finished sections together on one page.
            if (inOnePage == 1) {
               section.finished = true;
            }

            ++sectionIndex;
            regions.addRegion(section);
         }

         previousType = sectionType;
         previousInOnePage = inOnePage;
         section.addRow(row);
      }

      if (sectionType != previousType) {
         PrintPageSection lastSection = new PrintPageSection(sectionType, sectionIndex);
         regions.addRegion(lastSection);
         lastSection.addRow(row);
      }

   }

   public final void setPrintTable(PrintTable table) {
      this.printTable = table;
   }

   public final PrintTable getPrintTable() {
      return this.printTable;
   }

   /**
    * Prints the sections that come before the first detail (type 4) section, in order. Type-0
    * sections print only when pair.second is 0. Each row is copied from its template, filled with
    * column -1000, and appended, and its height is added to pair.first.
    */
   public final void printDetailRegions(JRDefaultStyleProvider provider, PrintRegionList regions, PrintTable table, RecordWriter writer, IntPair pair, int dataRowIndex, int extra) {
      int sectionCount = regions.regions.size();

      for(int index = 0; index < sectionCount; ++index) {
         PrintPageSection section = regions.getRegion(index);
         if (section.pageIndex == 4) {
            break;
         }

         if (section.pageIndex == 0 && pair.second == 0 || section.pageIndex != 0) {
            int rowCount = section.rows.size();
            ArrayList templateRows = new ArrayList();
            ArrayList filledRows = new ArrayList();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow = section.getRow(rowIndex);
               templateRows.add(templateRow);
               PrintRow filledRow = PrintUtil.copyRow(templateRow);
               filledRows.add(filledRow);
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, -1000, -1.0F);
               table.addRow(filledRow);
               pair.first += filledRow.getRowheight();
            }

            // Merge links are rebuilt once per section, after all its rows are appended, because
            // they point at rows of the output table.
            copyMergedCells(provider, templateRows, table, filledRows);
         }
      }

   }

   /**
    * Sums the heights of the sections from findTrailingNonType4Start to the end, skipping types 0
    * and 1. It returns 0 when that start is -1.
    */
   public static int sumRegionHeights(PrintRegionList regions) {
      int total = 0;
      int sectionCount = regions.regions.size();
      int start;
      if ((start = regions.findTrailingNonType4Start()) != -1) {
         for(int index = start; index < sectionCount; ++index) {
            PrintPageSection section = regions.getRegion(index);
            if (section.pageIndex != 0 && section.pageIndex != 1) {
               total += section.totalHeight;
            }
         }
      }

      return total;
   }

   /**
    * Prints every type-3 section found after position startIndex in the given list, adding each
    * filled row's height to pair.first.
    */
   private void printSubtotalRegions(JRDefaultStyleProvider provider, ArrayList sections, PrintTable table, int startIndex, IntPair pair, int dataRowIndex, int columnIndex) {
      int sectionCount = sections.size();

      for(int index = startIndex + 1; index < sectionCount; ++index) {
         PrintPageSection section;
         if ((section = (PrintPageSection)sections.get(index)).pageIndex == 3) {
            int rowCount = section.rows.size();
            ArrayList templateRows = new ArrayList();
            ArrayList filledRows = new ArrayList();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow = section.getRow(rowIndex);
               templateRows.add(templateRow);
               PrintRow filledRow = PrintUtil.copyRow(templateRow);
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, columnIndex, -1.0F);
               filledRows.add(filledRow);
               table.addRow(filledRow);
               pair.first += filledRow.getRowheight();
            }

            copyMergedCells(provider, templateRows, table, filledRows);
         }
      }

   }

   /**
    * Prints every type-3 section into the table. Unlike the other print methods, it does not track
    * the height used.
    */
   public final void printHeaderRegions(JRDefaultStyleProvider provider, PrintRegionList regions, PrintTable table, int dataRowIndex, int columnIndex) {
      int sectionCount = regions.regions.size();

      for(int index = 0; index < sectionCount; ++index) {
         PrintPageSection section;
         if ((section = regions.getRegion(index)).pageIndex == 3) {
            int rowCount = section.rows.size();
            ArrayList templateRows = new ArrayList();
            ArrayList filledRows = new ArrayList();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow = section.getRow(rowIndex);
               templateRows.add(templateRow);
               PrintRow filledRow = PrintUtil.copyRow(templateRow);
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, columnIndex, -1.0F);
               filledRows.add(filledRow);
               table.addRow(filledRow);
            }

            copyMergedCells(provider, templateRows, table, filledRows);
         }
      }

   }

   /**
    * Prints every type-7 section, whose rows come from the page-head region, and adds their
    * heights to pair.first. paginate calls this at the top of each new page.
    */
   private void printFooterRegions(JRDefaultStyleProvider provider, PrintRegionList regions, PrintTable table, IntPair pair, int dataRowIndex, int columnIndex) {
      int sectionCount = regions.regions.size();

      for(int index = 0; index < sectionCount; ++index) {
         PrintPageSection section;
         if ((section = regions.getRegion(index)).pageIndex == 7) {
            int rowCount = section.rows.size();
            ArrayList templateRows = new ArrayList();
            ArrayList filledRows = new ArrayList();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow = section.getRow(rowIndex);
               templateRows.add(templateRow);
               PrintRow filledRow = PrintUtil.copyRow(templateRow);
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, columnIndex, -1.0F);
               filledRows.add(filledRow);
               table.addRow(filledRow);
               pair.first += filledRow.getRowheight();
            }

            copyMergedCells(provider, templateRows, table, filledRows);
         }
      }

   }

   /**
    * Prints the type-6 sections at the end of a page. Before the first page-foot row, it inserts a
    * blank filler row sized to push the footer down to the bottom margin.
    */
   public final void printPageFooter(JRDefaultStyleProvider provider, PrintRegionList regions, PrintTable table, int dataRowIndex, int columnIndex) {
      int sectionCount = regions.regions.size();
      int usedHeight = 0;

      for(Iterator iterator = table.getRow().iterator(); iterator.hasNext();) {
         PrintRow row = (PrintRow)iterator.next();
         usedHeight += row.getRowheight().intValue();
      }

      int bottom = this.printTable.getTablebottom().intValue();
      // A zero bottom margin falls back to the top margin, as in the paging's body height.
      if (bottom == 0) {
         bottom = this.printTable.getTabletop().intValue();
      }

      // Example: paper height 29700, top margin 1500 and bottom margin 0 (which falls back to
      // 1500) give a page height of 26700. With 20000 already used and a footer section of 1500,
      // the filler row is 5200 high.
      int pageHeight = this.printTable.getPagingPaperHeight().intValue() - this.printTable.getTabletop().intValue() - bottom;
      boolean fillerAdded = false;

      for(int index = 0; index < sectionCount; ++index) {
         PrintPageSection section;
         if ((section = regions.getRegion(index)).pageIndex == 6) {
            int rowCount = section.rows.size();
            ArrayList templateRows = new ArrayList();
            ArrayList filledRows = new ArrayList();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow = section.getRow(rowIndex);
               if (!fillerAdded && templateRow.getRegiontype() == PrintRow.ePAGE_FOOT_V2) {
                  // pushes the footer to the bottom margin of the page with an empty filler row
                  int fillerHeight = pageHeight - usedHeight - section.totalHeight;
                  if (fillerHeight > 0) {
                     PrintRow fillerRow = new PrintRow();
                     // The filler row holds one 10-wide blank text cell. Its region type is set
                     // again below to eBLANK_V2, and that value is the one that stays.
                     fillerRow.setRegiontype(PrintRow.eTABLE_BODY_V2);
                     fillerRow.setRowheight(fillerHeight);
                     PrintCell fillerCell = new PrintCell();
                     PrintFormat format = new PrintFormat();
                     PrintFont font = new PrintFont();
                     PrintData cellData = new PrintData();
                     font.setBold(0);
                     font.setItalic(0);
                     font.setName("");
                     font.setSize(12.0D);
                     font.setStrikethrough(1);
                     font.setUnderline(0);
                     format.setFont(font);
                     cellData.setCellname("");
                     cellData.setFieldkey("");
                     cellData.setFieldmergesamevalue(0);
                     cellData.setBmpFile("");
                     cellData.setFieldnumformat("");
                     cellData.setCelltype(2);
                     cellData.setFormulacaption("");
                     cellData.setFormulakey("");
                     cellData.setOverText(1);
                     format.setBackcolor("255,255,255");
                     format.setBorder("0,0,0,0");
                     format.setHalign(1);
                     format.setPadding("0,0,0,0");
                     format.setTextcolor("0,0,0");
                     format.setValign(1);
                     fillerCell.setFormat(format);
                     fillerCell.setData(cellData);
                     fillerCell.setCellwidth(10);
                     fillerRow.addCell(fillerCell);
                     fillerRow.setRegiontype(PrintRow.eBLANK_V2);
                     table.addRow(fillerRow);
                  }

                  // Set even when no filler was needed, so the room is computed only once per
                  // call.
                  fillerAdded = true;
               }

               templateRows.add(templateRow);
               PrintRow filledRow = PrintUtil.copyRow(templateRow);
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, columnIndex, -1.0F);
               filledRows.add(filledRow);
               table.addRow(filledRow);
            }

            copyMergedCells(provider, templateRows, table, filledRows);
         }
      }

   }

   /**
    * Fills every section from findTrailingNonType4Start onward except type 1, adding all filled
    * heights to pair.first. Rows of type-3 and type-6 sections are measured but not appended.
    * Their filledRows list stays empty, so copyMergedCells skips them because the two list sizes
    * differ.
    */
   public final void printAllRegions(JRDefaultStyleProvider provider, PrintRegionList regions, PrintTable table, IntPair pair, boolean flag, int dataRowIndex, int columnIndex) {
      int sectionCount = regions.regions.size();
      int start;
      if ((start = regions.findTrailingNonType4Start()) != -1) {
         for(int index = start; index < sectionCount; ++index) {
            PrintPageSection section;
            if ((section = regions.getRegion(index)).pageIndex != 1) {
               int rowCount = section.rows.size();
               ArrayList templateRows = new ArrayList();
               ArrayList filledRows = new ArrayList();

               for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                  PrintRow templateRow = section.getRow(rowIndex);
                  templateRows.add(templateRow);
                  PrintRow filledRow = PrintUtil.copyRow(templateRow);
                  this.fillRowData(provider, templateRow, filledRow, dataRowIndex, -1000, -1.0F);
                  if (section.pageIndex != 3 && section.pageIndex != 6) {
                     filledRows.add(filledRow);
                     table.addRow(filledRow);
                  }

                  pair.first += filledRow.getRowheight();
               }

               copyMergedCells(provider, templateRows, table, filledRows);
            }
         }
      }

   }

   /**
    * Lists the data definitions needed by table-body cells. Type 3 gives its formula key with kind
    * 2, type 5 gives its picture field with kind 2, and type 2 gives its field key and formula key
    * with kind 1. Other cell types add nothing.
    */
   public static ArrayList buildCellDefs(PrintPageSection section) {
      ArrayList defs = new ArrayList();
      int rowCount = section.rows.size();

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         PrintRow row;
         if ((row = section.getRow(rowIndex)).getRegiontype() == PrintRow.eTABLE_BODY_V2) {
            List cells = row.getCell();

            for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
               PrintData data;
               int cellType;
               if ((cellType = (data = ((PrintCell)cells.get(cellIndex)).getData()).getCelltype().intValue()) == 3 || cellType == 2 || cellType == 5) {
                  if (cellType == 3) {
                     defs.add(new CellDataDefInfo(data.getFormulakey(), "", 2));
                  } else if (cellType == 5) {
                     defs.add(new CellDataDefInfo(data.getPicField(), "", 2));
                  } else {
                     defs.add(new CellDataDefInfo(data.getFieldkey(), data.getFormulakey(), 1));
                  }
               }
            }
         }
      }

      return defs;
   }

   /**
    * Prints one section and returns the total height of its filled rows; a null section prints
    * nothing and returns 0.
    */
   public final int printRegion(JRDefaultStyleProvider provider, PrintTable table, PrintPageSection section, int dataRowIndex, int columnIndex) {
      int totalHeight = 0;
      if (section != null) {
         int rowCount = section.rows.size();
         ArrayList templateRows = new ArrayList();
         ArrayList filledRows = new ArrayList();

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            PrintRow templateRow;
            PrintRow filledRow = PrintUtil.copyRow(templateRow = section.getRow(rowIndex));
            this.fillRowData(provider, templateRow, filledRow, dataRowIndex, columnIndex, -1.0F);
            totalHeight += filledRow.getRowheight();
            table.addRow(filledRow);
            templateRows.add(templateRow);
            filledRows.add(filledRow);
         }

         copyMergedCells(provider, templateRows, table, filledRows);
      }

      return totalHeight;
   }

   /**
    * Fills a row from a line of detail data already fetched. Values are consumed in order from
    * valueIndex by each type 2, 3 or 5 cell, and the next unused index is returned so a following
    * row can continue. Example: with valueIndex 4 and cells of types 0, 2 and 3, the code uses
    * values 4 and 5 and returns 6. The template row must have at least as many cells as the target
    * row.
    */
   public final int fillDetailRow(JRDefaultStyleProvider provider, PrintRow templateRow, PrintRow targetRow, PrintDetailData detailData, int lineIndex, int subIndex, int valueIndex) {
      PrintDetailDataRow line = detailData.getLine(lineIndex);
      ArrayList values = line.values;
      List targetCells = targetRow.getCell();
      List templateCells = templateRow.getCell();
      Iterator targetIterator = targetCells.iterator();
      Iterator templateIterator = templateCells.iterator();
      targetRow.setDataRowIndex(lineIndex, subIndex);

      while(targetIterator.hasNext()) {
         PrintCell targetCell = (PrintCell)targetIterator.next();
         PrintCell templateCell = (PrintCell)templateIterator.next();
         PrintData data = targetCell.getData();
         // A null value prints as an empty string. Unknown types also print empty text but consume
         // no value.
         switch(data.getCelltype()) {
         case 0:
            data.setPrintText(data.getCellname());
            break;
         case 2: {
            String value;
            if ((value = (String)values.get(valueIndex)) != null) {
               data.setPrintText(value);
            } else {
               data.setPrintText("");
            }

            ++valueIndex;
            break;
         }
         case 3: {
            String value;
            if ((value = (String)values.get(valueIndex)) != null) {
               data.setPrintText(value);
            } else {
               data.setPrintText("");
            }

            ++valueIndex;
            break;
         }
         case 5: {
            String value;
            if ((value = (String)values.get(valueIndex)) != null) {
               data.setPrintText(value);
            } else {
               data.setPrintText("");
            }

            ++valueIndex;
            break;
         }
         default:
            data.setPrintText("");
            break;
         }

         targetCell.setVisible(templateCell.isVisible(), false);
      }

      // Heights are recalculated here only for rows that have no merges; merged rows get their
      // height from copyMergedCells.
      if (targetRow.isNoMerge()) {
         targetRow.autoCalcHeight(provider, null);
      }

      return valueIndex;
   }

   /**
    * Fills each cell of a copied row from the data source by cell type, copies visibility from the
    * matching template cell, and returns splitOverflowRow's result. With maxHeight -1.0F, which
    * every call in this class passes, only the row height is recalculated and null is returned.
    */
   public final PrintRow fillRowData(JRDefaultStyleProvider provider, PrintRow templateRow, PrintRow targetRow, int rowIndex, int columnIndex, float maxHeight) {
      IReportDataSource source = this.getDataSource();
      List targetCells = targetRow.getCell();
      List templateCells = templateRow.getCell();
      Iterator targetIterator = targetCells.iterator();
      Iterator templateIterator = templateCells.iterator();

      while(targetIterator.hasNext()) {
         PrintCell targetCell = (PrintCell)targetIterator.next();
         PrintCell templateCell = (PrintCell)templateIterator.next();
         PrintData data = targetCell.getData();
         switch(data.getCelltype()) {
         case 0:
         case 8: {
            String cellName;
            if ((cellName = data.getCellname()) == null) {
               cellName = "";
            }

            // Double quotes are replaced with spaces. A name made only of quote characters splits
            // into zero parts and is printed unchanged.
            if (cellName.split("\"").length > 0) {
               cellName = cellName.replace("\"", " ");
            }

            data.setPrintText(cellName);
            break;
         }
         case 2: {
            String fieldKey = data.getFieldkey();
            String formulaKey = data.getFormulakey();
            // An empty or null field key leaves the print text as it was copied. A formula key,
            // when present, takes precedence over the plain field value.
            if (fieldKey != null && !fieldKey.isEmpty()) {
               source.setPrintFieldKey(fieldKey);
               String value;
               if (formulaKey != null && !formulaKey.isEmpty()) {
                  value = source.getInterfaceFieldNameByFormula(formulaKey, "", rowIndex, columnIndex);
               } else {
                  value = source.getInterfaceFieldValue(fieldKey, rowIndex, columnIndex);
               }

               if (value != null) {
                  data.setPrintText(value);
                  break;
               }

               data.setPrintText("");
            }
            break;
         }
         case 3: {
            String value;
            if ((value = source.getInterfaceFieldNameByFormula(data.getFormulakey(), data.getFormulacaption(), rowIndex, columnIndex)) != null) {
               data.setPrintText(value);
            } else {
               data.setPrintText("");
            }
            break;
         }
         case 4: {
            String bmpFile;
            if ((bmpFile = data.getBmpFile()) != null && !bmpFile.isEmpty()) {
               // An image path starting with '=' is a formula, evaluated with column -1000. The
               // stream is set only when an image is found.
               if (bmpFile.charAt(0) == '=') {
                  bmpFile = source.getInterfaceFieldNameByFormula(bmpFile.substring(1), "Get dynamic image path", rowIndex, -1000);
               }

               InputStream image;
               if ((image = this.dataSource.getImageByPath(bmpFile, this.imageBasePath)) != null) {
                  data.setPrintStream(image);
               }
            }
            break;
         }
         case 5: {
            String fieldKey = data.getFieldkey();
            String formulaKey;
            // A non-empty formula key replaces the field key. A stream result becomes the cell's
            // image, and any other result is printed as its string.
            if ((formulaKey = data.getFormulakey()) != null && !formulaKey.isEmpty()) {
               fieldKey = formulaKey;
            }

            Object value;
            if ((value = source.getInterfaceFieldObjectByFormula(fieldKey, "", rowIndex, columnIndex)) != null) {
               if (value instanceof InputStream) {
                  data.setPrintStream((InputStream)value);
               } else {
                  data.setPrintText(value.toString());
               }
            } else {
               data.setPrintText("");
            }
            break;
         }
         default:
            data.setPrintText(data.getCellname());
            break;
         }

         targetCell.setVisible(templateCell.isVisible(), false);
      }

      return splitOverflowRow(provider, targetRow, maxHeight);
   }

   /**
    * Recalculates a no-merge row's height. When a limit is given and autoCalcHeight returns 3 with
    * the row taller than the limit, the measured text items are split between the row and a
    * returned copy. It returns null when no split happens.
    */
   public static PrintRow splitOverflowRow(JRDefaultStyleProvider provider, PrintRow row, float maxHeight) {
      PrintRow overflowRow = null;
      ItemTotals totals = null;
      if (row.isNoMerge()) {
         if (maxHeight != -1.0F) {
            totals = new ItemTotals();
         }

         int originalHeight = row.getRowheight();
         int calcResult = row.autoCalcHeight(provider, totals);
         int newHeight = row.getRowheight();
         if (maxHeight != -1.0F && calcResult == 3 && newHeight > maxHeight) {
            StringBuilder fittingText = new StringBuilder();
            StringBuilder overflowText = new StringBuilder();
            boolean overflowed = false;
            Iterator iterator = totals.items.iterator();
            // The used height starts at the converted extra height plus 100. Items are compared
            // against the limit in order, and overflowing items also add to the used height.
            // Example: a start of 100, a limit of 500 and items of 200, 150 and 300 keep the first
            // two (300, then 450) and move the third (750).
            float usedHeight = PrintUtil2.fromLogicalUnitsFloat(totals.extra) + 100.0F;

            while(iterator.hasNext()) {
               NameWeightPair item = (NameWeightPair)iterator.next();
               float itemHeight = PrintUtil2.fromLogicalUnitsFloat(item.weight);
               if (usedHeight + itemHeight < maxHeight) {
                  fittingText.append(item.name);
                  usedHeight += itemHeight;
               } else {
                  usedHeight += itemHeight;
                  overflowed = true;
                  overflowText.append(item.name);
               }
            }

            String fittingString = fittingText.toString();
            String overflowString = overflowText.toString();
            if (overflowed) {
               // The overflow row starts empty at the original height. Each cell is then copied
               // with its current text.
               overflowRow = PrintUtil.copyRow(row);
               overflowRow.clear();
               overflowRow.setRowheight(originalHeight);
            }

            int cellCount = row.getCellCount();

            for(int cellIndex = 0; overflowRow != null && cellIndex < cellCount; ++cellIndex) {
               PrintCell cell = row.getCell(cellIndex);
               PrintCell copiedCell = PrintUtil.copyCell(cell);
               overflowRow.addCell(copiedCell);
               PrintData data = cell.getData();
               PrintData copiedData;
               (copiedData = copiedCell.getData()).setPrintText(data.getPrintText());
               Integer overText;
               // Only cells whose over-text mode is 3 are split, keeping the fitting text in the
               // row and putting the rest in the copy. Other cells print the same text in both
               // rows.
               if ((overText = data.getOverText()) != null && overText.intValue() == 3) {
                  data.setPrintText(fittingString);
                  copiedData.setPrintText(overflowString);
               }
            }

            // The original height is restored before recalculating, so the fitted text sets the
            // row's final height.
            row.setRowheight(originalHeight);
            row.autoCalcHeight(provider, null);
         }
      }

      return overflowRow;
   }

   /**
    * Starts a page table that carries only the template's left and top margins.
    */
   public final PrintTable createEmptyTable() {
      PrintTable table;
      (table = new PrintTable()).setTableleft(this.printTable.getTableleft());
      table.setTabletop(this.printTable.getTabletop());
      return table;
   }

   /**
    * Rebuilds merge links for rows just copied from templates. Each template merged cell is
    * located in the table by shifting its row index by the offset between the first filled row and
    * the first template row. Example: template rows from 5 and filled rows from 20 map a merged
    * cell at row 6, cell 2 to table row 21, cell 2.
    */
   public static void copyMergedCells(JRDefaultStyleProvider provider, List templateRows, PrintTable table, List filledRows) {
      // With no table, a temporary one holding only the filled rows is built to resolve the links.
      if (table == null) {
         table = new PrintTable();
         Iterator iterator = filledRows.iterator();

         while(iterator.hasNext()) {
            PrintRow row = (PrintRow)iterator.next();
            table.addRow(row);
         }
      }

      int templateCount = templateRows.size();
      int filledCount = filledRows.size();
      // Nothing is linked unless both lists are non-empty and the same size.
      if (templateCount == filledCount && templateCount != 0 && filledCount != 0) {
         int rowOffset = ((PrintRow)filledRows.get(0)).getRowIndex() - ((PrintRow)templateRows.get(0)).getRowIndex();

         for(int rowIndex = 0; rowIndex < templateCount; ++rowIndex) {
            PrintRow templateRow = (PrintRow)templateRows.get(rowIndex);
            PrintRow filledRow = (PrintRow)filledRows.get(rowIndex);
            List templateCells = templateRow.getCell();
            List filledCells = filledRow.getCell();
            int cellCount = templateCells.size();

            for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
               PrintCell templateCell = (PrintCell)templateCells.get(cellIndex);
               PrintCell filledCell = (PrintCell)filledCells.get(cellIndex);
               filledCell.clearMergedCellList();
               PrintCell mergedCell = null;
               Iterator mergedIterator = templateCell.getMergedCellList().iterator();

               while(mergedIterator.hasNext()) {
                  PrintCell templateMerged = (PrintCell)mergedIterator.next();

                  try {
                     mergedCell = table.getRow(templateMerged.getRowIndex() + rowOffset).getCell(templateMerged.getCellIndex());
                  } catch (Throwable e) {
                     e.printStackTrace();
                  }

                  filledCell.addMergedCell(mergedCell);
               }
            }
         }

         // Heights and fonts are recalculated only after all links exist, since merged cells
         // affect both.
         for(int rowIndex = 0; rowIndex < templateCount; ++rowIndex) {
            PrintRow row = (PrintRow)filledRows.get(rowIndex);
            row.autoCalcHeight(provider, null);
            row.adaptFont(provider, table);
         }

      }
   }

   private static boolean isFormulaKey(String key) {
      if (key != null && !key.isEmpty() && key.charAt(0) == '=') {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Puts an entry's expanded cells back into the table and returns how many rows it inserted.
    * Without a break-line rule, all cells go into the original row at the original column. With
    * one, cells wrap onto new rows inserted directly below, each with the same region type and
    * height.
    */
   private static int splitCellRow(PrintTable table, ArrayList splitRows, int availableWidth, PositionInfo entry) {
      int insertedRows = 0;
      int rowIndex = entry.row;
      PrintRow row = table.getRow(rowIndex);
      splitRows.add(row);
      if (entry.text != null && !entry.text.isEmpty()) {
         int insertIndex = rowIndex;
         ArrayList items;
         if (!(items = entry.items).isEmpty()) {
            int rowWidth = 0;
            Iterator cellIterator = row.getCell().iterator();

            while(cellIterator.hasNext()) {
               PrintCell cell = (PrintCell)cellIterator.next();
               rowWidth += cell.getCellwidth().intValue();
            }

            ArrayList pendingCells = new ArrayList();
            int itemIndex = 0;
            PrintCell firstCell = (PrintCell)items.get(0);
            pendingCells.add(firstCell);
            // The first cell is always placed, and the line width starts from the row's existing
            // width. Example: with 19000 available and a 10000-wide row, 3000-wide cells reach
            // 13000, 16000 and 19000, and the fourth (22000) starts a new row with a width of
            // 3000.
            int lineWidth = rowWidth + firstCell.getCellwidth().intValue();
            ++itemIndex;
            int itemCount = items.size();
            PrintRow currentRow = row;
            int column = entry.column;

            for(; itemIndex < itemCount; ++itemIndex) {
               PrintCell cell = (PrintCell)items.get(itemIndex);
               if (lineWidth + cell.getCellwidth().intValue() > availableWidth) {
                  PrintUtil.insertCells(currentRow, pendingCells, column);
                  currentRow = new PrintRow();
                  currentRow.setRegiontype(row.getRegiontype());
                  currentRow.setRowheight(row.getRowheight());
                  pendingCells.clear();
                  pendingCells.add(cell);
                  lineWidth = cell.getCellwidth();
                  ++insertIndex;
                  table.insertRow(currentRow, insertIndex);
                  splitRows.add(currentRow);
                  ++insertedRows;
                  // Cells on a wrapped row start at column 0.
                  column = 0;
               } else {
                  pendingCells.add(cell);
                  lineWidth += cell.getCellwidth().intValue();
               }
            }

            if (!pendingCells.isEmpty()) {
               PrintUtil.insertCells(currentRow, pendingCells, column);
            }
         }
      } else {
         PrintUtil.insertCells(row, entry.items, entry.column);
      }

      return insertedRows;
   }

   /**
    * Adds shift to the row index of each entry from startIndex on, keeping them aligned after rows
    * are inserted above.
    */
   private static void shiftRowIndexes(ArrayList entries, int startIndex, int shift) {
      int entryCount = entries.size();

      for(int index = startIndex; index < entryCount; ++index) {
         PositionInfo entry = (PositionInfo)entries.get(index);
         entry.row += shift;
      }

   }

   /**
    * Builds the expansion entry for one type-6 cell, making one copy per field name at the cell's
    * width. Non-formula head cells become static labels showing the field name, and all others
    * become data cells bound to it. The original cell is removed from the row, and the break-line
    * rule is kept as the entry's text.
    */
   private static PositionInfo buildSplitEntry(int rowIndex, PrintRow row, PrintCell cell, List fieldNames, int cellIndex, boolean isFormula) {
      PositionInfo entry;
      (entry = new PositionInfo()).row = rowIndex;
      entry.column = cellIndex;
      ArrayList cells = new ArrayList();
      Iterator iterator = fieldNames.iterator();

      while(iterator.hasNext()) {
         String fieldName = (String)iterator.next();
         PrintCell copiedCell = PrintUtil.copyCell(cell);
         if (row.getRegiontype() == PrintRow.eTABLE_HEAD_V2 && !isFormula) {
            copiedCell.getData().setCellname(fieldName);
            copiedCell.getData().setCelltype(0);
         } else {
            copiedCell.getData().setCelltype(2);
            copiedCell.getData().setFieldkey(fieldName);
         }

         copiedCell.setCellwidth(cell.getCellwidth());
         cells.add(copiedCell);
      }

      entry.text = cell.getData().getBreakLineRule();
      row.removeCellAtNoMerge(cellIndex);
      entry.items = cells;
      return entry;
   }

   /**
    * Lays out the body (type 1) and type-3 sections in region order. A page is closed whenever the
    * next row, or a kept-together section, would pass the available height less the page-foot
    * height. Closing a page prints its foot, emits it, and opens a new page that starts with the
    * type-7 rows. With a given page, filling continues on it from usedHeight.
    */
   protected final void paginate(JRDefaultStyleProvider provider, PrintRegionList regions, CacheablePrintTable page, int pageIndex, int usedHeight, int availableHeight, int dataRowIndex, int extra) {
      ArrayList bodySections = regions.getRegionsByType(1);
      ArrayList flowSections = new ArrayList();
      Iterator regionIterator = regions.regions.iterator();

      while(regionIterator.hasNext()) {
         PrintPageSection section = (PrintPageSection)regionIterator.next();
         if (section.pageIndex != 1 && section.pageIndex != 3) {
            continue;
         }

         flowSections.add(section);
      }

      int remainingHeight = availableHeight;
      IntPair pair = new IntPair();
      boolean continuesPage = false;
      if (!bodySections.isEmpty()) {
         for(Iterator footerIterator = regions.getRegionsByType(6).iterator(); footerIterator.hasNext();) {
            PrintPageSection section = (PrintPageSection)footerIterator.next();
            remainingHeight -= section.totalHeight;
         }

         pair.first = 0;
         CacheablePrintTable currentPage = page;
         // A new first page takes its index from printInfo, which is then advanced. Later new
         // pages use pageIndex, which this method increments itself.
         if (page == null) {
            PrintTable table = this.createEmptyTable();
            currentPage = new CacheablePrintTable(table, this.printInfo.getCurPageIndex());
            this.setPageIndex(this.printInfo.getCurPageIndex() + 1);
            pair.first = 0;
            this.printFooterRegions(provider, regions, currentPage.table, pair, dataRowIndex, -1000);
         } else {
            pair.first = usedHeight;
            continuesPage = true;
         }

         PrintTable currentTable = currentPage.table;
         Iterator sectionIterator = flowSections.iterator();
         ArrayList templateRows = new ArrayList();
         ArrayList filledRows = new ArrayList();
         int sectionIndex = 0;

         while(sectionIterator.hasNext()) {
            PrintPageSection section = (PrintPageSection)sectionIterator.next();
            // A finished section that does not fit is moved whole to a new page before any of its
            // rows are added. Type-3 sections never trigger a break.
            if (section.pageIndex != 3 && section.finished && pair.first + section.totalHeight > remainingHeight) {
               copyMergedCells(provider, templateRows, currentTable, filledRows);
               templateRows.clear();
               filledRows.clear();
               if (page != null) {
                  this.printPageFooter(provider, regions, page.table, dataRowIndex, -1000);
                  page = null;
               } else {
                  this.printPageFooter(provider, regions, currentPage.table, dataRowIndex, -1000);
               }

               this.emitPage(currentPage, false);
               currentPage = new CacheablePrintTable(this.createEmptyTable(), pageIndex);
               pair.first = 0;
               currentTable = currentPage.table;
               this.printFooterRegions(provider, regions, currentTable, pair, dataRowIndex, -1000);
               ++pageIndex;
            }

            int rowCount = section.rows.size();

            for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               PrintRow templateRow;
               PrintRow filledRow = PrintUtil.copyRow(templateRow = section.getRow(rowIndex));
               this.fillRowData(provider, templateRow, filledRow, dataRowIndex, -1000, -1.0F);
               // A row that does not fit closes the page. It then becomes the first row on the new
               // page, after the type-7 rows, and its merge links are rebuilt with that page's
               // rows.
               if (section.pageIndex != 3 && pair.first + filledRow.getRowheight().intValue() > remainingHeight) {
                  copyMergedCells(provider, templateRows, currentTable, filledRows);
                  templateRows.clear();
                  filledRows.clear();
                  if (page != null) {
                     this.printPageFooter(provider, regions, page.table, dataRowIndex, -1000);
                     page = null;
                  } else {
                     this.printPageFooter(provider, regions, currentPage.table, dataRowIndex, -1000);
                  }

                  this.emitPage(currentPage, false);
                  currentPage = new CacheablePrintTable(this.createEmptyTable(), pageIndex);
                  pair.first = 0;
                  currentTable = currentPage.table;
                  this.printFooterRegions(provider, regions, currentTable, pair, dataRowIndex, -1000);
                  ++pageIndex;
                  pair.first += filledRow.getRowheight().intValue();
                  currentTable.addRow(filledRow);
               } else {
                  currentTable.addRow(filledRow);
                  // On a continued page, rows from type-3 sections are added but not counted
                  // toward the height used.
                  if (!continuesPage || section.pageIndex != 3) {
                     pair.first += filledRow.getRowheight().intValue();
                  }
               }

               templateRows.add(templateRow);
               filledRows.add(filledRow);
            }

            ++sectionIndex;
         }

         // Closes the last page: links the remaining rows, adds type-3 sections after
         // sectionIndex, prints the page foot and emits it.
         if (currentPage != null) {
            copyMergedCells(provider, templateRows, currentPage.table, filledRows);
            this.printSubtotalRegions(provider, flowSections, currentPage.table, sectionIndex, pair, dataRowIndex, -1000);
            if (page != null) {
               this.printPageFooter(provider, regions, page.table, dataRowIndex, -1000);
            } else {
               this.printPageFooter(provider, regions, currentPage.table, dataRowIndex, -1000);
            }

            this.emitPage(currentPage, false);
         }

      } else {
         // Without body sections, only an existing page is finished, with the type-3 sections and
         // the page foot. When page is null, nothing is printed.
         if (page != null) {
            this.printHeaderRegions(provider, regions, page.table, dataRowIndex, -1000);
            this.printPageFooter(provider, regions, page.table, dataRowIndex, -1000);
            this.emitPage(page, false);
         }

      }
   }

   /**
    * Replaces the text of every system-info cell (type 1) by its info type. Types 0 and 1 give the
    * current time and date, types 2 to 5 give page labels built from pageNumber and pageCount, and
    * type 6 gives the range from lastPage+1 to currentPage+1. Any other type prints empty text.
    */
   public static void fillPageNumbers(CacheablePrintTable page, PrintTable table, int pageNumber, int pageCount) {
      Iterator rowIterator = table.getRow().iterator();

      while(rowIterator.hasNext()) {
         PrintRow row = (PrintRow)rowIterator.next();
         Iterator cellIterator = row.getCell().iterator();

         while(cellIterator.hasNext()) {
            PrintCell cell = (PrintCell)cellIterator.next();
            PrintData data;
            if ((data = cell.getData()).getCelltype().intValue() == 1) {
               String text = null;
               switch(data.getSysinfotype()) {
               case 0:
                  text = DateUtil.format(new Date(), "HH:mm:ss");
                  break;
               case 1:
                  text = DateUtil.format(new Date(), "yyyy-MM-dd");
                  break;
               case 2:
                  text = "第" + pageNumber + "页";
                  break;
               case 3:
                  text = "第" + pageNumber + "页,共" + pageCount + "页";
                  break;
               case 4:
                  text = "Page " + pageNumber;
                  break;
               case 5:
                  text = "Page " + pageNumber + " of " + pageCount;
                  break;
               case 6:
                  text = "" + (page.lastPage + 1) + "-" + (page.currentPage + 1);
               }

               if (text != null) {
                  data.setPrintText(text);
               } else {
                  data.setPrintText("");
               }
            }
         }
      }

      page.setModified(true);
   }

   /**
    * Groups buffered pages into output items. Without virtual paging each page is its own item.
    * With it, pages are stacked down one printer sheet while their heights fit. Example:
    * 14000-high pages on a 29700 sheet place page 1 at 0 and page 2 at 14000. Page 3 (42000)
    * starts a new item, and page 4 would be offset by 14000.
    */
   public final void outputPages(RecordWriter writer, ItemList2 output) {
      CacheableRecordList records = writer.buffer;
      if (!records.records.isEmpty()) {
         int recordCount = records.records.size();
         int paperHeight = this.printTable.getPaperheight();
         int printerPaperHeight = this.printTable.getPrinterpaperheight();
         int usedHeight = 0;
         boolean virtualPaging = this.printTable.getVirpageprint().intValue() != 0;
         int topOffset = 0;
         PrintItemList item = new PrintItemList(this.printTable);

         for(int index = 0; index < recordCount; ++index) {
            CacheablePrintTable page = records.getRecord(index);
            if (!virtualPaging) {
               if (item == null) {
                  item = new PrintItemList(this.printTable);
               }

               item.addItem(page);
               output.addItem(item);
               item = null;
            } else if (usedHeight + paperHeight > printerPaperHeight) {
               output.addItem(item);
               item = new PrintItemList(this.printTable);
               item.addItem(page);
               usedHeight = paperHeight;
               // The first page of a new item stays at the top of the sheet, so only the offset
               // for the next page advances.
               topOffset = paperHeight;
            } else {
               item.addItem(page);
               page.table.offsetTopLeft(0, topOffset);
               page.setModified(true);
               usedHeight += paperHeight;
               topOffset += paperHeight;
            }
         }

         // The last open item is added after the loop, since it is added only when the next page
         // overflows it.
         if (virtualPaging) {
            output.addItem(item);
         }

      }
   }

   /**
    * Receives each finished page; split is true for the extra pages made by splitWidePages.
    */
   public abstract void emitPage(CacheablePrintTable page, boolean split);

   /**
    * Fills the extra page items from cloneAppendInfo and sets the filled list on the page's table.
    * Text items take their text from a formula, using row -1 and column -1000, when one is given.
    * Picture items either load a chart sized from their bounds or an image by path or formula.
    */
   public final void fillAppendInfo(CacheablePrintTable page) {
      PrintTable table = page.table;
      ArrayList appendInfos = this.printTable.cloneAppendInfo();

      for(int index = 0; index < appendInfos.size(); ++index) {
         AppendInfo info = (AppendInfo)appendInfos.get(index);
         AppendInfoData data = info.getData();
         switch(info.getAppendtype()) {
         case 1: {
            String text = data.getText();
            String formula = data.getFormula();
            if (formula != null && !formula.equals("")) {
               text = this.dataSource.getInterfaceFieldNameByFormula(formula, text, -1, -1000);
            }

            data.setText(text);
            break;
         }
         case 2: {
            // Extended type 1 is a chart. Its bound width and height are converted by
            // UnitConverter.hundredthsMmToPixels, and a missing key leaves a null stream.
            if (info.getAppendExType().intValue() == 1) {
               String appendKey = data.getAppendKey();
               InputStream chart = null;
               if (appendKey != null && !appendKey.isEmpty()) {
                  Rectangle bound = info.getZeroBound();
                  int width = UnitConverter.hundredthsMmToPixels(bound.width);
                  int height = UnitConverter.hundredthsMmToPixels(bound.height);
                  chart = this.dataSource.getChartByKey(appendKey, width, height);
               }

               data.setPrintStream(chart);
               break;
            }

            String formula = data.getFormula();
            String path = data.getPath();
            InputStream image = null;

            try {
               // A path takes precedence over a formula. Any failure is printed, leaving this
               // item's stream unset.
               if (!StringUtil.isBlankOrNull(path)) {
                  image = this.dataSource.getImageByPath(path, this.imageBasePath);
               } else if (!StringUtil.isBlankOrNull(formula)) {
                  image = this.dataSource.getImageByFormula(formula, this.imageBasePath);
               }

               data.setPrintStream(image);
            } catch (Throwable e) {
               e.printStackTrace();
            }
            break;
         }
         default:
            break;
         }
      }

      table.setAppendInfo(appendInfos);
   }

   /**
    * Replaces the cell at cellIndex with one cell per column key, cloning the template into the
    * group's prepared specs. Where the data source supplies info for that row key and column key,
    * the spec gets its text (or the formula value, when a formula key exists), visibility and
    * spans. Checked exceptions are rethrown unchanged through sneakyThrow.
    */
   private void fillWysiwygRow(PrintRow row, int groupIndex, int regionType, int cellIndex, int rowKeyIndex) {
      try {
         ArrayList cells = new ArrayList();
         PrintCell templateCell = row.getCell(cellIndex);
         PrintData templateData = templateCell.getData();
         int colKeyIndex = 0;

         for(Iterator iterator = this.wysiwygColKeys.iterator(); iterator.hasNext(); ++colKeyIndex) {
            iterator.next();
            OutsideCellStorage storage = new OutsideCellStorage();
            PrintCellSpec spec = (PrintCellSpec)((SortOrderHolder)this.regionGroups.get(groupIndex)).items.get(colKeyIndex);
            spec.cell.clone(templateCell);
            int rowKey = (Integer)this.wysiwygRowKeys.get(rowKeyIndex);
            int colKey = (Integer)this.wysiwygColKeys.get(colKeyIndex);
            if (this.dataSource.getWYSIWYGCellInfo(regionType, rowKey, colKey, rowKeyIndex, colKeyIndex, storage)) {
               String formulaKey = templateData.getFormulakey();
               String text = storage.text;
               if (formulaKey != null && !formulaKey.isEmpty()) {
                  text = this.dataSource.getInterfaceFormulaValue2(formulaKey, "", rowKey, colKey);
               }

               spec.cell.setPrintText(text);
               spec.visible = storage.visible;
               spec.rowSpan = storage.rowSpan;
               spec.colSpan = storage.colSpan;
            }

            cells.add(spec.cell);
         }

         row.replaceCell(cellIndex, cells);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * For each visible spec that spans, moves the widths of the colSpan specs starting at itself
    * into it and zeroes the others. Example: colSpan 3 over widths 1000, 1200 and 800 gives 3000,
    * 0 and 0. A span that runs past the group's end would throw.
    */
   private void mergeWysiwygWidths() {
      Iterator groupIterator = this.regionGroups.iterator();

      while(groupIterator.hasNext()) {
         SortOrderHolder group = (SortOrderHolder)groupIterator.next();
         int index = 0;
         Iterator specIterator = group.items.iterator();

         while(specIterator.hasNext()) {
            PrintCellSpec spec;
            if ((spec = (PrintCellSpec)specIterator.next()).visible && (spec.rowSpan > 1 || spec.colSpan > 1)) {
               int totalWidth = 0;

               for(int offset = 0; offset < spec.colSpan; ++offset) {
                  PrintCell cell = ((PrintCellSpec)group.items.get(offset + index)).cell;
                  totalWidth += cell.getCellwidth().intValue();
                  cell.setCellwidth(0);
               }

               spec.cell.setCellwidth(totalWidth);
            }

            ++index;
         }
      }

   }

   /**
    * Rebuilds the regions of a finished page and, only when it has exactly one detail section,
    * replaces that section's WYSIWYG cells using the keys from calcMergeFlags. The first
    * insets.totalSize rows are walked, with one group prepared per row. Each row is mapped to a
    * row key index before its cells are filled.
    */
   public final void fillWysiwyg(CacheablePrintTable page) {
      PrintRegionList regions = new PrintRegionList();
      this.buildRegions(page.table, regions);
      ArrayList detailSections;
      if ((detailSections = regions.getType4Regions()).size() == 1) {
         PrintPageSection section = (PrintPageSection)detailSections.get(0);
         SpaceInsets insets = new SpaceInsets(this, section.countRowsByRegion(4), section.countRowsByRegion(3), section.countRowsByRegion(5), section.countRowsByRegion(8), section.countRowsByRegion(6));
         int rowKeyCount = this.wysiwygRowKeys.size();
         int colKeyCount = this.wysiwygColKeys.size();
         ArrayList groups = new ArrayList();

         for(int index = 0; index < insets.totalSize; ++index) {
            SortOrderHolder group = new SortOrderHolder(this);
            ArrayList specs = group.items;
            groups.add(group);

            for(int column = 0; column < colKeyCount; ++column) {
               specs.add(new PrintCellSpec(this));
            }
         }

         this.regionGroups = groups;
         int rowKeyIndex = 0;
         int lastDataRowIndex = -1;
         int groupIndex = 0;
         this.detailRowCount = 0;
         this.subtotalRowCount = 0;
         this.footerRowCount = 0;
         boolean splitPage = this.needsSplitPage();

         for(int rowIndex = 0; rowIndex < insets.totalSize; ++rowIndex) {
            PrintRow row = section.getRow(rowIndex);
            int regionType = row.getRegiontype();
            switch(regionType) {
            case PrintRow.eTABLE_HEAD_V2:
               rowKeyIndex = this.detailRowCount;
               break;
            case PrintRow.eTABLE_BODY_V2: {
               int dataRowIndex;
               // Body rows with a data index d map to detailRowCount + d when each data row takes
               // one key. Otherwise the first row of each d maps to detailRowCount + expandRowSpan
               // * d, and each following row of the same d takes the next key. Example: 1 head
               // row, a span of 2 and d = 3 give 7, then 8. Rows without a data index are skipped.
               if ((dataRowIndex = row.getTrueDataRowIndex()) != -1) {
                  if (this.expandRowSpan == 1) {
                     rowKeyIndex = this.detailRowCount + dataRowIndex;
                  } else if (dataRowIndex != lastDataRowIndex) {
                     rowKeyIndex = this.detailRowCount + this.expandRowSpan * dataRowIndex;
                     lastDataRowIndex = dataRowIndex;
                  } else {
                     ++rowKeyIndex;
                  }
               } else {
                  rowKeyIndex = -1;
               }
               break;
            }
            case PrintRow.eTABLE_TAIL_V2:
               // Tail rows count from the end of the key list, moved back by insets.spacing.
               rowKeyIndex = rowKeyCount - insets.spacing + this.footerRowCount;
               break;
            default:
               break;
            }

            // When the page needs splitting, only head, body and tail rows take a group and
            // advance the counters; otherwise every walked row does.
            if (!splitPage || regionType == PrintRow.eTABLE_HEAD_V2 || regionType == PrintRow.eTABLE_BODY_V2 || regionType == PrintRow.eTABLE_TAIL_V2) {
               int columnIndex;
               if ((columnIndex = row.getWYSIWYGColIndex()) != -1 && rowKeyIndex >= 0) {
                  if (groupIndex < insets.totalSize && rowKeyIndex < rowKeyCount) {
                     this.fillWysiwygRow(row, groupIndex, regionType, columnIndex, rowKeyIndex);
                  }
               }

               switch(regionType) {
               case PrintRow.eTABLE_HEAD_V2:
                  this.detailRowCount++;
                  break;
               case PrintRow.eTABLE_BODY_V2:
                  this.subtotalRowCount++;
                  break;
               case PrintRow.eTABLE_TAIL_V2:
                  this.footerRowCount++;
                  break;
               default:
                  break;
               }

               ++groupIndex;
            }
         }

         this.mergeWysiwygWidths();
      }

   }

   /**
    * Starts the overflow table for a wide page. Each source row gets an empty target row, into
    * which the cells up to the last horizontally locked one are cloned, so they repeat on the
    * overflow page. Rows of the page, title and bill regions count as fully locked. The locked
    * index (-1 for none) and the locked width are recorded per row.
    */
   private void copyMergeLinks(PrintTable source, PrintTable target, ArrayList lockedIndexes, ArrayList lockedWidths) {
      int rowCount = source.getRowCount();

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         PrintRow row = source.getRow(rowIndex);
         PrintRow targetRow;
         (targetRow = new PrintRow()).setRowheight(row.getRowheight());
         targetRow.setRegiontype(row.getRegiontype());
         target.addRow(targetRow);
         int lockedIndex = -1;
         int lockedWidth = 0;
         int cellCount = row.getCellCount();

         for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
            PrintCell cell = row.getCell(cellIndex);
            int regionType = row.getRegiontype();
            boolean locked;
            if (regionType != PrintRow.ePAGE_HEAD_V2 && regionType != PrintRow.ePAGE_FOOT_V2 && regionType != PrintRow.eTITLE_HEAD_V2 && regionType != PrintRow.eTITLE_TAIL_V2 && regionType != PrintRow.eBILL_HEAD_V2 && regionType != PrintRow.eBILL_TAIL_V2) {
               PrintCell mergedHead = cell.getMergedHead();
               Integer horzLock = cell.getData().getHorzlock();
               Integer headHorzLock = null;
               if (mergedHead != null) {
                  headHorzLock = mergedHead.getData().getHorzlock();
               }

               // A cell is locked by its own lock flag or by the flag of the head it is merged
               // into.
               locked = horzLock != null && horzLock.intValue() == 1 || headHorzLock != null && headHorzLock.intValue() == 1;
            } else {
               locked = true;
            }

            if (locked) {
               lockedIndex = cellIndex;
            }
         }

         if (lockedIndex != -1) {
            for(int cellIndex = 0; cellIndex <= lockedIndex; ++cellIndex) {
               PrintCell cell = row.getCell(cellIndex);
               lockedWidth += cell.getCellwidth().intValue();
               PrintCell copiedCell;
               (copiedCell = new PrintCell()).clone(cell);
               targetRow.addCell(copiedCell);
            }
         }

         lockedIndexes.add(Integer.valueOf(lockedIndex));
         lockedWidths.add(Integer.valueOf(lockedWidth));
      }

      int targetRowCount = target.getRowCount();

      // Merge links are copied by the same row and cell positions, which match because the locked
      // cells keep their places. Failed lookups are printed, and the previous result is added.
      for(int rowIndex = 0; rowIndex < targetRowCount; ++rowIndex) {
         PrintRow targetRow = target.getRow(rowIndex);
         PrintRow sourceRow = source.getRow(rowIndex);
         int cellCount = targetRow.getCellCount();

         for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
            PrintCell targetCell = targetRow.getCell(cellIndex);
            PrintCell mergedCell = null;
            PrintCell sourceCell = sourceRow.getCell(cellIndex);
            Iterator mergedIterator = sourceCell.getMergedCellList().iterator();

            while(mergedIterator.hasNext()) {
               PrintCell sourceMerged = (PrintCell)mergedIterator.next();

               try {
                  mergedCell = target.getRow(sourceMerged.getRowIndex()).getCell(sourceMerged.getCellIndex());
               } catch (Throwable e) {
                  e.printStackTrace();
               }

               targetCell.addMergedCell(mergedCell);
            }
         }
      }

   }

   /**
    * Appends count entries of -1, one per row, meaning the row has no split.
    */
   private static void padWithMinusOne(ArrayList list, int count, int value) {
      for(int index = 0; index < count; ++index) {
         list.add(Integer.valueOf(-1));
      }

   }

   /**
    * Moves the cells that pass the right margin to overflow pages, repeating on each overflow
    * until a page needs no split. Each pass emits one overflow page with lastPage and currentPage
    * set, then checks that page in turn. Since the first unlocked cell always stays, each split
    * moves fewer unlocked cells, and the loop ends.
    */
   public final void splitWidePages(CacheablePrintTable page, int pageNumber) {
      while(true) {
         PrintTable source = page.table;
         PrintTable overflow;
         (overflow = new PrintTable()).clone(source, false);
         int paperWidth = this.printTable.getPagingPaperWidth();
         int tableLeft = this.printTable.getTableleft();
         int tableRight = this.printTable.getTableright().intValue();
         if (tableRight == 0) {
            tableRight = tableLeft;
         }

         // The right edge is the paper width minus the right margin, which falls back to the left
         // margin when zero.
         int maxRight = paperWidth - tableRight;
         ArrayList lockedIndexes = new ArrayList();
         ArrayList lockedWidths = new ArrayList();
         this.copyMergeLinks(source, overflow, lockedIndexes, lockedWidths);
         int rowCount = source.getRowCount();
         ArrayList splitIndexes = new ArrayList();
         padWithMinusOne(splitIndexes, rowCount, -1);
         boolean split = false;

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            PrintRow row = source.getRow(rowIndex);
            PrintRow overflowRow = overflow.getRow(rowIndex);
            int cellCount = row.getCellCount();
            int lockedIndex = (Integer)lockedIndexes.get(rowIndex);
            int position = tableLeft + ((Integer)lockedWidths.get(rowIndex)).intValue();
            int placedCount = 0;
            int headRow = -1;
            int headCell = -1;
            int cellIndex = lockedIndex + 1;

            while(cellIndex < cellCount) {
               PrintCell cell;
               int width;
               if ((cell = row.getCell(cellIndex)).isMergedToOther(source)) {
                  int mergedRow = cell.getMergedHead().getRowIndex();
                  int mergedCell = cell.getMergedHead().getCellIndex();
                  // cells merged into the same head count its width only once
                  if (headRow == mergedRow && headCell == mergedCell) {
                     width = 0;
                  } else {
                     width = cell.getRealCellWidth(source);
                  }

                  headRow = mergedRow;
                  headCell = mergedCell;
               } else {
                  width = cell.getRealCellWidth(source);
                  headRow = -1;
                  headCell = -1;
               }

               position += width;
               // A cell stays on the page when it is the first one placed after the locked cells,
               // when it still ends within the margin, or when it is wider than the page on its
               // own. The first cell that fails all three tests sets the split index, and it and
               // every later cell are cloned into the overflow row.
               if (placedCount <= 0 || position <= maxRight || width + tableLeft > maxRight) {
                  ++placedCount;
                  ++cellIndex;
                  continue;
               }

               splitIndexes.set(rowIndex, cellIndex);
               split = true;

               for(int moveIndex = cellIndex; moveIndex < cellCount; ++moveIndex) {
                  PrintCell movedCell = row.getCell(moveIndex);
                  PrintCell copiedCell;
                  (copiedCell = new PrintCell()).clone(movedCell);
                  overflowRow.addCell(copiedCell);
               }
               break;
            }
         }

         if (!split) {
            return;
         }

         page.setModified(true);

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            int splitIndex;
            if ((splitIndex = ((Integer)splitIndexes.get(rowIndex)).intValue()) != -1) {
               int lockedOffset;
               // Moved cells follow the locked cells in the overflow row, so indexes shift by
               // lockedOffset minus splitIndex. Example: a split at 5 with locked index 1 gives an
               // offset of 2, so merged cell 6 maps to overflow cell 3. Links that fall outside
               // the overflow row are dropped.
               if (((Integer)lockedIndexes.get(rowIndex)).intValue() == -1) {
                  lockedOffset = 0;
               } else {
                  lockedOffset = ((Integer)lockedIndexes.get(rowIndex)).intValue() + 1;
               }

               PrintRow row = source.getRow(rowIndex);
               PrintRow overflowRow = overflow.getRow(rowIndex);
               int cellCount = row.getCellCount();
               int overflowCellCount = overflowRow.getCellCount();

               for(int cellIndex = splitIndex; cellIndex < cellCount; ++cellIndex) {
                  PrintCell cell = row.getCell(cellIndex);
                  PrintCell overflowCell = overflowRow.getCell(cellIndex - splitIndex + lockedOffset);
                  cell.getMergedCellList();
                  overflowCell.getMergedCellList();
                  ArrayList mergedCells = cell.getMergedCellList();
                  ArrayList overflowMergedCells = overflowCell.getMergedCellList();
                  Iterator mergedIterator = mergedCells.iterator();

                  while(mergedIterator.hasNext()) {
                     PrintCell mergedCell = (PrintCell)mergedIterator.next();
                     int index = mergedCell.getIndex();
                     int mergedRowIndex = mergedCell.getRowIndex();
                     int newIndex = index - splitIndex + lockedOffset;
                     if (mergedRowIndex != -1 && newIndex != -1 && newIndex < overflowCellCount) {
                        overflowMergedCells.add(overflow.getRow(mergedRowIndex).getCell(newIndex));
                     }
                  }
               }
            }
         }

         // Source rows are cut back only after the links are remapped, because the remapping reads
         // the cells still in the source.
         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            int splitIndex = (Integer)splitIndexes.get(rowIndex);
            PrintRow row = source.getRow(rowIndex);
            if (splitIndex != -1) {
               row.deleteFromIndex(splitIndex);
            }
         }

         CacheablePrintTable nextPage = new CacheablePrintTable(overflow, page.pageIndex, 1);
         nextPage.lastPage = page.pageIndex;
         nextPage.currentPage = pageNumber;
         this.emitPage(nextPage, true);
         ++pageNumber;
         page = nextPage;
      }
   }

   /**
    * Reorders the buffer so pages with flag 0 come first and all others follow, each group keeping
    * its original order. Both record lists are cleared before the pages are added again.
    */
   public static void sortPages(CacheableRecordList records) {
      LinkedList mainPages = new LinkedList();
      LinkedList otherPages = new LinkedList();
      int recordCount = records.records.size();

      for(int index = 0; index < recordCount; ++index) {
         CacheablePrintTable page = (CacheablePrintTable)records.records.get(index);
         if (page.flag == 0) {
            mainPages.add(page);
         } else {
            otherPages.add(page);
         }
      }

      records.records.clear();
      records.cachedRecords.clear();
      Iterator iterator = mainPages.iterator();

      while(iterator.hasNext()) {
         CacheablePrintTable page = (CacheablePrintTable)iterator.next();
         records.addRecord(page);
      }

      iterator = otherPages.iterator();

      while(iterator.hasNext()) {
         CacheablePrintTable page = (CacheablePrintTable)iterator.next();
         records.addRecord(page);
      }

   }

   /**
    * Throws any Throwable without declaring it. The erased cast does no check at run time, and the
    * RuntimeException return type lets callers write throw sneakyThrow(e).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
