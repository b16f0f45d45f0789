/*
 * Lays out a report's print table as pages of a fixed body height and hands each finished page to
 * a record writer. initReport runs one print pass, or repeats passes while the print control asks
 * to continue. Each pass uses one of two layouts. When the region list has detail regions, each
 * section is laid out from data-source detail lines with its surrounding region rows, and pages
 * break on height or on a pagination formula. Otherwise paginateRows flows the plain table rows
 * into pages. Every finished page goes through emitPage into the writer held in pageCursor. Page
 * numbers are filled in after each pass, and output happens once after all passes.
 */
package unnamed;

import com.vellelia.myerp.print2.util.IPrintControl;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.PrintDetailData;
import com.vellelia.myerp.print2.util.PrintDetailDataRow;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;

public final class PagedReportPrinter extends AbstractReportPrinter {
   /**
    * Its items are cleared at the start of initReport, its meta seeds the RecordWriter, and it is
    * passed to outputPages at the end.
    */
   private ItemList2 settings = null;
   /**
    * Recomputed each pass from the region list; it selects the detail-line layout instead of
    * paginateRows.
    */
   private boolean hasRows = false;
   /**
    * emitPage appends to this writer, so initReport must set it before any page is laid out.
    */
   private RecordWriter pageCursor = null;

   public PagedReportPrinter(ItemList2 settings) {
      this.settings = settings;
   }

   @Override
   public final IReportDataSource getDataSource() {
      return this.dataSource;
   }

   /**
    * Flows the print table's rows into pages no taller than maxHeight. Each row is filled with the
    * height still free on the page, and a non-null result from fillRowData is the part that did
    * not fit. Example: with maxHeight 100 and rows of 40, 40 and 40, the first two fill 80; the
    * third would reach 120, so the page is emitted and the third row opens a new page after the
    * repeated rows.
    */
   private void paginateRows(JRDefaultStyleProvider provider, int maxHeight) {
      int usedHeight = 0;
      int rowCount;
      // An empty table emits no page and leaves the page index unchanged.
      if ((rowCount = this.printTable.getRowCount()) == 0) {
         return;
      }

      CacheablePrintTable page = new CacheablePrintTable(this.createEmptyTable(), this.getPageIndex());
      this.setPageIndex(this.getPageIndex() + 1);
      ArrayList sourceRows = new ArrayList();
      ArrayList copiedRows = new ArrayList();
      ArrayList repeatedRows = new ArrayList();
      PrintTable table = page.table;
      // Rows are copied into a local list so that overflow rows can be inserted without touching
      // the print table.
      ArrayList allRows = new ArrayList();

      for (int i = 0; i < rowCount; ++i) {
         allRows.add(this.printTable.getRow(i));
      }

      boolean splitPending = false;

      for (int i = 0; i < rowCount; ++i) {
         PrintRow row;
         PrintRow copy = PrintUtil.copyRow(row = (PrintRow) allRows.get(i));
         int remainingHeight = maxHeight - usedHeight;
         PrintRow overflowRow = null;
         // An overflow row is not filled again; splitPending also keeps it out of the fit branch
         // below, which forces it onto a new page.
         if (!splitPending) {
            overflowRow = this.fillRowData(provider, row, copy, this.getPageIndex(), -1000, remainingHeight);
         }

         // rows of region type 0 are repeated at the top of every following page
         if (copy.getRegiontype() == PrintRow.ePAGE_HEAD_V2) {
            repeatedRows.add(copy);
         }

         if (usedHeight + copy.getRowheight() <= maxHeight && !splitPending) {
            sourceRows.add(row);
            copiedRows.add(copy);
            table.addRow(copy);
            usedHeight += copy.getRowheight();
         } else {
            // An overflow row is re-split against the full page height, so any remainder again
            // goes to a following page.
            if (splitPending) {
               overflowRow = this.splitOverflowRow(provider, copy, maxHeight);
            }

            // Merged cells are copied only for rows placed through the fit branch; the lists are
            // then cleared for the new page.
            copyMergedCells(provider, sourceRows, table, copiedRows);
            this.emitPage(page, false);
            page = new CacheablePrintTable(this.createEmptyTable(), this.getPageIndex());
            this.setPageIndex(this.getPageIndex() + 1);
            sourceRows.clear();
            copiedRows.clear();
            table = page.table;

            usedHeight = 0;
            // Repeated rows count against the new page's height before the current row is added.
            for (int k = 0; k < repeatedRows.size(); ++k) {
               table.addRow((PrintRow) repeatedRows.get(k));
               usedHeight += ((PrintRow) repeatedRows.get(k)).getRowheight();
            }

            table.addRow(copy);
            usedHeight += copy.getRowheight();
         }

         splitPending = false;
         // the part of a split row that did not fit is printed as the next row
         if (overflowRow != null) {
            allRows.add(i + 1, overflowRow);
            ++rowCount;
            splitPending = true;
         }
      }

      // The last page is always emitted once the rows run out.
      copyMergedCells(provider, sourceRows, table, copiedRows);
      this.emitPage(page, false);
   }

   /**
    * Points the data source at the detail line at state.position, or at the line before it when
    * previous is true. A position outside 0 to lineCount minus 1 resets nothing; for example,
    * position 0 with previous set gives -1.
    */
   private void resetDetailRow(PrintDetailData detailData, ScanState state, boolean previous) {
      int lineCount = detailData.getLineCount();
      int position = state.position;
      if (previous) {
         --position;
      }

      if (position >= 0 && position < lineCount) {
         PrintDetailDataRow line = detailData.getLine(position);
         this.dataSource.resetRow(line.DATA_INDEX);
      }

   }

   @Override
   public final void initReport(JRDefaultStyleProvider provider, IReportDataSource dataSource, IPrintControl control, PrintInfo printInfo) {
      // Nothing is laid out unless both settings and printTable are set. Any Throwable is rethrown
      // unchanged through sneakyThrow.
      try {
         if (this.settings != null && this.printTable != null) {
            this.settings.items.clear();
            this.regionList = new PrintRegionList();
            this.dataSource = dataSource;
            this.printInfo = printInfo;
            this.expandRows();
            // A null value means there is no print control, which allows exactly one pass.
            Boolean continuePrint = null;
            if (control != null) {
               continuePrint = control.isContinuePrint();
            }

            boolean firstPass = true;
            // A single writer collects the pages of every pass; its data source replaces
            // this.dataSource at the start of each pass.
            RecordWriter writer = new RecordWriter(this.settings.meta);
            writer.dataSource = dataSource;
            writer.styleProvider = provider;

            // With a control, passes repeat while isContinuePrint returns true, and it is re-read
            // after each pass, so a false first answer means no pass at all. Without a control,
            // firstPass admits one pass, and the break at the end of the body stops it.
            for (; continuePrint != null && continuePrint || continuePrint == null && firstPass; firstPass = false, continuePrint = control.isContinuePrint()) {
               this.dataSource = writer.dataSource;
               this.pageCursor = writer;
               CacheableRecordList pages = writer.buffer;
               // Records already buffered before this pass, used to find the start of this pass's
               // pages when numbering them.
               int startCount = pages.records.size();
               int bottom;
               // A zero bottom margin falls back to the top margin. Example: paging height 1000,
               // top 50 and bottom 0 give a body height of 1000 - 50 - 50 = 900.
               if ((bottom = this.printTable.getTablebottom()) == 0) {
                  bottom = this.printTable.getTabletop();
               }

               int bodyHeight = this.printTable.getPagingPaperHeight() - this.printTable.getTabletop() - bottom;
               this.hasRows = this.regionList.hasType5RowInType4();
               if (this.hasRows) {
                  // The detail layout numbers its pages from 0 in every pass.
                  this.setPageIndex(0);
                  ArrayList sections = this.regionList.getType4Regions();
                  int sectionCount = sections.size();
                  ScanState state = new ScanState();
                  int sectionIndex = 0;

                  // Each section is spread over as many pages as it needs. The inner loop builds
                  // one page per iteration, and sectionIndex advances only when nothing in the
                  // section is left pending.
                  while (sectionIndex < sectionCount) {
                     state.current = (PrintPageSection) sections.get(sectionIndex);
                     state.lastNode = null;
                     int maxHeight = bodyHeight;
                     PrintPageSection current = state.current;
                     // The section's rows are placed in this order: its region-4 rows, then one
                     // copy of the region-5 rows for each detail line, then region-6 rows, then
                     // the rows of the following region.
                     state.nextNode = current.filterByRegion(5);
                     state.node = current.filterByRegion(4);
                     state.prevNode = current.filterByRegion(6);
                     // only a type-5 region directly following this section is printed with it
                     PrintPageSection following = null;
                     if (current != null) {
                        int currentIndex = current.regionType;
                        // The region that follows is looked up at the section's regionType plus
                        // one.
                        if (currentIndex < this.regionList.regions.size() && (following = this.regionList.getRegion(current.regionType + 1)) != null && following.pageIndex != 5) {
                           following = null;
                        }
                     }

                     state.lastNode = following;
                     state.tail = current.filterByRegion(3);
                     state.target = current.filterByRegion(8);
                     String paginationFormula = this.printTable.getPaginationFormula();
                     // When the region-3 and region-8 parts each have exactly one row, the
                     // region-8 height is kept free below the detail lines. Region 8 is then
                     // printed at each page break, and region 3 after the header rows on later
                     // pages.
                     boolean singleRowFooter = state.tail.rows.size() == 1 && state.target.rows.size() == 1;
                     // Example: maxHeight 900 and a reserved height of 30 give a detail limit of
                     // 870.
                     int detailLimit = maxHeight - (singleRowFooter ? state.target.totalHeight : 0);
                     int footerRows = state.target.totalHeight / state.nextNode.totalHeight;
                     ArrayList cellDefs = buildCellDefs(state.nextNode);
                     String accordFormula = "";
                     if (this.printTable.getPrintAccordRows() == 1) {
                        accordFormula = this.printTable.getPrintAccordRowsFormula();
                     }

                     PrintDetailData detailData;
                     // The third argument says whether total rows are printed; a null result
                     // aborts the report with a RuntimeException.
                     if ((detailData = this.dataSource.getDetailFieldValue(cellDefs, accordFormula, this.printTable.getPrinttotalrows() != 0)) == null) {
                        throw new RuntimeException("设置的明细数据无效，请检查字段。");
                     }

                     // The page left open by the previous section is reused, so this section
                     // continues on it and its header regions are not printed again.
                     CacheablePrintTable page = state.root;
                     state.position = 0;
                     state.childIndex = 0;
                     state.level = 0;
                     state.counter = 0;
                     state.mark = 0;
                     state.limit = detailData.getLineCount();
                     state.reset();
                     // With no region-6 rows that step counts as already done, and with no
                     // following region its step counts as complete.
                     state.validated = state.prevNode.rows.size() == 0;
                     state.level = 0;
                     state.errors.clear();
                     state.warnings.clear();
                     state.results.clear();
                     state.buffer.clear();
                     state.complete = state.lastNode == null;
                     ArrayList sourceRows = new ArrayList();
                     ArrayList copiedRows = new ArrayList();

                     while (true) {
                        boolean reused;
                        if (page == null) {
                           page = new CacheablePrintTable(this.createEmptyTable(), this.getPageIndex());
                           this.setPageIndex(this.getPageIndex() + 1);
                           reused = false;
                        } else {
                           reused = true;
                        }

                        // second carries the page's index; first is filled by printDetailRegions
                        // and, together with the summed region heights, sets the starting used
                        // height.
                        IntPair offsets = new IntPair();
                        offsets.second = page.pageIndex;
                        PrintTable table = page.table;
                        table.setPaperheight(this.printTable.getPaperheight());
                        table.setTabletop(this.printTable.getTabletop());
                        table.setAppendInfo(this.printTable.getAppendinfo());
                        page.table = table;
                        if (!reused) {
                           this.resetDetailRow(detailData, state, false);
                           this.printDetailRegions(writer.styleProvider, this.regionList, table, writer, offsets, this.getPageIndex(), -1000);
                           // state.index holds the height already used on the current page.
                           state.index = offsets.first + sumRegionHeights(this.regionList);
                        }

                        // Each iteration places one row or a run of detail lines and continues.
                        // Reaching the break below means a row did not fit, which ends the page.
                        while (state.isPending()) {
                           if (!state.noChildren) {
                              PrintRow row;
                              PrintRow copy = PrintUtil.copyRow(row = state.node.getRow(state.childIndex));
                              // A header row that does not fit falls through to the break and
                              // moves to the next page; childIndex keeps its place.
                              if (state.index + copy.getRowheight() <= maxHeight) {
                                 state.elements.add(row);
                                 state.pending.add(copy);
                                 ++state.childIndex;
                                 this.fillRowData(writer.styleProvider, row, copy, this.getPageIndex(), -1000, -1.0F);
                                 state.index += copy.getRowheight();
                                 table.addRow(copy);
                                 if (state.childIndex >= state.node.rows.size()) {
                                    state.noChildren = true;
                                    copyMergedCells(writer.styleProvider, state.elements, table, state.pending);
                                 }

                                 // Only on pages after a break (mark is not 0), region 3 is
                                 // printed once the last header row is placed, using the position
                                 // saved at that break.
                                 if (state.mark != 0 && singleRowFooter && state.childIndex >= state.node.rows.size()) {
                                    state.index += this.printRegion(writer.styleProvider, table, state.tail, this.getPageIndex(), state.lastIndex);
                                 }
                                 continue;
                              }
                           } else {
                              if (state.hasMore()) {
                                 boolean pageBreak = false;
                                 boolean firstLine = true;

                                 while (state.hasMore()) {
                                    PrintPageSection lineSection = new PrintPageSection(4, -1);
                                    int lineRowCount = state.nextNode.rows.size();
                                    int cellIndex = 0;
                                    PrintDetailDataRow line = detailData.getLine(state.position);
                                    sourceRows.clear();
                                    copiedRows.clear();

                                    for (int r = 0; r < lineRowCount; ++r) {
                                       PrintRow row;
                                       PrintRow copy = PrintUtil.copyRow(row = state.nextNode.getRow(r));
                                       // The running cell index returned for one row is passed on
                                       // to the next row of the same detail line.
                                       cellIndex = this.fillDetailRow(writer.styleProvider, state.nextNode.getRow(r), copy, detailData, state.position, state.position, cellIndex);
                                       lineSection.addRow(copy);
                                       sourceRows.add(row);
                                       copiedRows.add(copy);
                                    }

                                    // Merged cells are copied within the line's own rows; the
                                    // table is null because these rows are not on the page yet.
                                    copyMergedCells(writer.styleProvider, sourceRows, null, copiedRows);
                                    int heightLimit;
                                    // Example: with 10 lines and footerRows 2, positions 0 to 7
                                    // are held to the detail limit, while 8 and 9 may use the full
                                    // height.
                                    if (state.position + footerRows < state.limit) {
                                       heightLimit = detailLimit;
                                    } else {
                                       heightLimit = maxHeight;
                                    }

                                    boolean overflow = state.index + lineSection.getRowsHeight() > heightLimit;
                                    boolean fits = true;
                                    // A line breaks the page if it would overflow, or if the
                                    // pagination formula is true for it and it is not the first
                                    // line of this run. Such a line is not placed, so it starts
                                    // the next page.
                                    if (overflow) {
                                       fits = false;
                                    } else if (!firstLine && paginationFormula != null && !paginationFormula.isEmpty()
                                          && this.dataSource.evalInterfaceFormula(paginationFormula, "计算分页公式" + paginationFormula, this.getPageIndex(), line.DATA_INDEX)) {
                                       overflow = true;
                                       fits = false;
                                    }

                                    // A fitting line's rows are added, its height is counted and
                                    // position moves to the next data line.
                                    if (fits) {
                                       for (int k = 0; k < lineRowCount; ++k) {
                                          table.addRow(lineSection.getRow(k));
                                       }

                                       state.index += lineSection.getRowsHeight();
                                       ++state.position;
                                       firstLine = false;
                                    }

                                    if (!overflow) {
                                       continue;
                                    }

                                    state.reset();
                                    if (singleRowFooter) {
                                       // At the break, region 8 is printed with the position of
                                       // the first line not yet placed.
                                       state.index += this.printRegion(writer.styleProvider, table, state.target, this.getPageIndex(), state.position);
                                    }
                                    pageBreak = true;
                                    break;
                                 }

                                 // When every line was placed without a break, the loop goes on to
                                 // the next step on the same page.
                                 if (!pageBreak) {
                                    continue;
                                 }
                                 break;
                              }

                              // Region-6 rows are placed one at a time, and level marks the next
                              // one. On overflow, merged cells are copied for this page's rows and
                              // the lists are cleared, so the next page starts a fresh merge set.
                              if (!state.validated) {
                                 PrintRow row;
                                 PrintRow copy = PrintUtil.copyRow(row = state.prevNode.getRow(state.level));
                                 this.fillRowData(writer.styleProvider, row, copy, this.getPageIndex(), -1000, -1.0F);
                                 state.errors.add(row);
                                 state.warnings.add(copy);
                                 if (state.index + copy.getRowheight() <= maxHeight) {
                                    ++state.level;
                                    table.addRow(copy);
                                    state.index += copy.getRowheight();
                                    if (state.level >= state.prevNode.rows.size()) {
                                       state.validated = true;
                                       copyMergedCells(writer.styleProvider, state.errors, table, state.warnings);
                                    }
                                    continue;
                                 }

                                 copyMergedCells(writer.styleProvider, state.errors, table, state.warnings);
                                 state.errors.clear();
                                 state.warnings.clear();
                              } else {
                                 // Rows of the following region are placed the same way; counter
                                 // marks the next one.
                                 if (state.complete) {
                                    continue;
                                 }

                                 PrintRow row;
                                 PrintRow copy = PrintUtil.copyRow(row = state.lastNode.getRow(state.counter));
                                 this.fillRowData(writer.styleProvider, row, copy, this.getPageIndex(), -1000, -1.0F);
                                 if (state.index + copy.getRowheight() <= maxHeight) {
                                    state.results.add(row);
                                    state.buffer.add(copy);
                                    ++state.counter;
                                    table.addRow(copy);
                                    state.index += copy.getRowheight();
                                    if (state.counter >= state.lastNode.rows.size()) {
                                       state.complete = true;
                                       copyMergedCells(writer.styleProvider, state.results, table, state.buffer);
                                    }
                                    continue;
                                 }

                                 copyMergedCells(writer.styleProvider, state.results, table, state.buffer);
                                 state.results.clear();
                                 state.buffer.clear();
                              }
                           }
                           break;
                        }

                        // A finished section's page is not emitted here. It stays open as
                        // state.root for the next section or for the closing step below.
                        if (!state.isPending()) {
                           this.resetDetailRow(detailData, state, true);
                           state.root = page;
                        } else {
                           // mark counts page breaks, and lastIndex saves the position that region
                           // 3 uses on the next page. The data source is pointed at the last
                           // placed line before the page's regions, header and footer are printed.
                           ++state.mark;
                           this.resetDetailRow(detailData, state, true);
                           state.lastIndex = state.position;
                           this.printAllRegions(writer.styleProvider, this.regionList, table, offsets, true, this.getPageIndex(), -1000);
                           this.printHeaderRegions(writer.styleProvider, this.regionList, table, this.getPageIndex(), -1000);
                           this.printPageFooter(writer.styleProvider, this.regionList, table, this.getPageIndex(), -1000);
                           this.emitPage(page, false);
                        }

                        // Clearing page makes the next iteration start a fresh page.
                        page = null;
                        if (!state.isPending()) {
                           ++sectionIndex;
                           break;
                        }
                     }
                  }

                  CacheablePrintTable lastPage = null;
                  boolean emitted = false;
                  // The last open page gets all regions. If its used height is still below the
                  // body height, it is handed to paginate to receive more content; otherwise it is
                  // completed and emitted, and paginate is skipped.
                  if (state.root != null) {
                     IntPair offsets = new IntPair();
                     offsets.second = state.root.pageIndex;
                     this.printAllRegions(writer.styleProvider, this.regionList, state.root.table, offsets, true, this.getPageIndex(), -1000);
                     if (state.index < bodyHeight) {
                        lastPage = state.root;
                        emitted = false;
                     } else {
                        this.printHeaderRegions(writer.styleProvider, this.regionList, state.root.table, this.getPageIndex(), -1000);
                        this.printPageFooter(writer.styleProvider, this.regionList, state.root.table, this.getPageIndex(), -1000);
                        this.emitPage(state.root, false);
                        emitted = true;
                     }
                  }

                  if (!emitted) {
                     this.paginate(writer.styleProvider, this.regionList, lastPage, this.getPageIndex(), state.index, bodyHeight, this.getPageIndex(), -1000);
                  }
               } else {
                  this.paginateRows(writer.styleProvider, bodyHeight);
               }

               int newCount = pages.cachedRecords.size();
               int totalCount = pages.cachedRecords.size();
               int pageNumber = 1;

               // This pass's pages are numbered from 1, with the pass's page count as the total.
               // For example, three new pages get 1 of 3, 2 of 3 and 3 of 3.
               for (int i = 0; i < newCount; ++i) {
                  CacheablePrintTable cached = pages.getRecord(startCount + i);
                  fillPageNumbers(cached, cached.table, pageNumber, totalCount);
                  ++pageNumber;
               }

               // Clearing the cached list makes the next pass count only its own pages.
               pages.cachedRecords.clear();
               if (continuePrint == null && firstPass) {
                  break;
               }
            }

            // Pages are sorted only when printInfo asks for the fill-empty alert and
            // fillEmptyPrint is set.
            if (this.printInfo != null && this.printInfo.isAlertFillEmpty() && this.printInfo.fillEmptyPrint) {
               this.sortPages(writer.buffer);
            }

            // Output happens once, after every pass has added its pages.
            this.outputPages(writer, this.settings);
            return;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void emitPage(CacheablePrintTable page, boolean skipLayout) {
      // The page is recorded first, then append info is filled. Unless skipLayout is set, it is
      // merged on same content when hasMergeSame is set, gets WYSIWYG treatment, has lastPage set
      // to its own index and currentPage set to 0, and is split where it is wide.
      this.pageCursor.addRecord(page);
      this.fillAppendInfo(page);
      if (!skipLayout) {
         if (this.hasMergeSame) {
            page.table.mergeSameContent();
         }

         this.fillWysiwyg(page);
         int lastPage = page.pageIndex;
         page.lastPage = lastPage;
         int currentPage = 0;
         page.currentPage = currentPage;
         this.splitWidePages(page, 1);
      }

   }

   @Override
   public final boolean needsSplitPage() {
      return true;
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // This never returns normally. The unchecked cast lets the original throwable propagate as
      // it is, and the RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
