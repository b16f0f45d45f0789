/*
 * Fills one detail table from a report data source into page tables and hands them to the printer
 * base class. initReport resets state and runs a single fill pass, or repeated passes while the
 * print control asks to continue. Each pass whose region list holds a type 4 region with type 5
 * rows is filled by fillDetail, which lays out every page through fillRow and emits all but
 * possibly the last through emitPage. The pages a pass emits are numbered afterwards. pageState
 * holds the current pass's RecordWriter, and PrintCellInfo carries the data cursor and running
 * height between fillDetail and fillRow.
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

public final class TablePrintFiller
  extends AbstractReportPrinter
{
  /**
   * Holds the item list that initReport clears and the meta that builds the RecordWriter; a null
   * context makes initReport stop before filling.
   */
  private ItemList2 context = null;
  private PrintTable printTable2 = null;
  /**
   * Writer of the current pass; emitPage adds every page to it, so initReport must set it before
   * fillDetail runs.
   */
  private RecordWriter pageState = null;
  
  public TablePrintFiller(ItemList2 printContext)
  {
    this.context = printContext;
  }
  
  @Override
  public final IReportDataSource getDataSource()
  {
    // Returns the source that initReport stores and then replaces with the writer's data source at
    // the start of each pass.
    return this.dataSource;
  }
  
  private void fillDetail(PrintCellInfo cellInfo, RecordWriter writer)
  {
    // If the data source throws, the error goes up to the caller unchanged.
    ArrayList fields = buildCellDefs(cellInfo.cellStyle);
    PrintDetailData detailData = null;
    try
    {
      String formula = "";
      // The rows formula goes to the data source only when print-accord rows is 1, otherwise an
      // empty string is sent; the third argument is true when getPrinttotalrows is nonzero.
      if (this.printTable2.getPrintAccordRows().intValue() == 1) {
        formula = this.printTable2.getPrintAccordRowsFormula();
      }
      detailData = this.dataSource.getDetailFieldValue(fields, formula, this.printTable2.getPrinttotalrows().intValue() != 0);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
    cellInfo.detailData = detailData;
    cellInfo.rowSpan = 0;
    cellInfo.colSpan = 0;
    // Marker entries are inserted only when regions 3 and 8 each hold exactly one row.
    PrintPageSection carryInSection = cellInfo.cellStyle.filterByRegion(3);
    PrintPageSection carryOutSection = cellInfo.cellStyle.filterByRegion(8);
    int insertCarryRows = 0;
    if ((carryInSection.rows.size() == 1) && (carryOutSection.rows.size() == 1)) {
      insertCarryRows = 1;
    }
    if (insertCarryRows != 0)
    {
      // Every page starts with a carry-in marker (except the first) and ends with a carry-out marker (except the last line)
      int lineCount = cellInfo.detailData.getLineCount();
      ArrayList lines = new ArrayList();
      int pageNo = -1;
      int lineIndex = 0;
      int slot = 0;
      int rowsPerPage = cellInfo.row;
      // With 3 rows per page and lines L0 to L3 the list becomes L0, L1, out(L2), in(L2), L2, L3:
      // marker slots reuse the next line's DATA_INDEX without consuming it, so 6 entries fill
      // exactly 2 pages.
      while (lineIndex < lineCount)
      {
        int position;
        if ((position = slot % rowsPerPage) == 0)
        {
          pageNo++;
          if (pageNo != 0) {
            lines.add(new PrintDetailDataRow(1, cellInfo.detailData.getLine(lineIndex).DATA_INDEX));
          } else {
            lines.add(cellInfo.detailData.getLine(lineIndex++));
          }
        }
        else if (position == rowsPerPage - 1)
        {
          // When a single line remains it takes the final slot itself, which also ends the loop.
          if (lineIndex < lineCount - 1) {
            lines.add(new PrintDetailDataRow(2, cellInfo.detailData.getLine(lineIndex).DATA_INDEX));
          } else {
            lines.add(cellInfo.detailData.getLine(lineIndex++));
          }
        }
        else {
          lines.add(cellInfo.detailData.getLine(lineIndex++));
        }
        slot++;
      }
      cellInfo.detailData.set(lines);
    }
    PrintDetailData data;
    int pageCount;
    if ((data = cellInfo.detailData) == null)
    {
      pageCount = 1;
    }
    else
    {
      // Page count is the entry count divided by rows per page, rounded up and at least 1: 7
      // entries at 3 rows give 3 pages, 0 entries give 1.
      pageCount = data.getLineCount() / cellInfo.row;
      pageCount += (data.getLineCount() % cellInfo.row > 0 ? 1 : 0);
      if (pageCount <= 0) {
        pageCount = 1;
      }
    }
    IntPair position = new IntPair();
    int bottomMargin = this.printTable2.getTablebottom().intValue();
    // A zero bottom margin falls back to the top margin: paper height 1000 with top 50 and bottom
    // 0 leaves 900.
    if (bottomMargin == 0) {
      bottomMargin = this.printTable2.getTabletop().intValue();
    }
    int availableHeight = this.printTable2.getPagingPaperHeight().intValue() - this.printTable2.getTabletop().intValue() - bottomMargin;
    CacheablePrintTable page = null;
    int pageIndex;
    for (pageIndex = 0; pageIndex < pageCount; pageIndex++)
    {
      this.setPageIndex(pageIndex);
      position.first = 0;
      position.second = pageIndex;
      page = new CacheablePrintTable(this.createEmptyTable(), pageIndex);
      cellInfo.col = 0;
      // fillRow advances cellInfo.rowSpan and colSpan, so each page resumes where the previous one
      // stopped; only the last page receives the footer section.
      this.fillRow(cellInfo, page, writer, position, pageIndex == pageCount - 1);
      // Every page but the last gets header and footer regions and is emitted here; the last one
      // is held back for the height check below.
      if (pageIndex != pageCount - 1)
      {
        printHeaderRegions(writer.styleProvider, this.regionList, page.table, this.getPageIndex(), -1000);
        printPageFooter(writer.styleProvider, this.regionList, page.table, this.getPageIndex(), -1000);
        this.emitPage(page, false);
      }
    }
    CacheablePrintTable lastPage = null;
    // cellInfo.col now holds the height used on the last page; if it fits within availableHeight
    // that page goes to paginate, otherwise it is closed and emitted here and paginate receives
    // null.
    if (cellInfo.col < availableHeight)
    {
      lastPage = page;
    }
    else
    {
      printHeaderRegions(writer.styleProvider, this.regionList, page.table, this.getPageIndex(), -1000);
      printPageFooter(writer.styleProvider, this.regionList, page.table, this.getPageIndex(), -1000);
      this.emitPage(page, false);
    }
    // pageIndex equals pageCount at this point, one past the last filled page.
    paginate(this.pageState.styleProvider, this.regionList, lastPage, pageIndex, cellInfo.col, availableHeight, this.getPageIndex(), -1000);
  }
  
  private void fillRow(PrintCellInfo cellInfo, CacheablePrintTable page, RecordWriter writer, IntPair position, boolean isLastPage)
  {
    PrintTable table = page.table;
    this.printDetailRegions(this.pageState.styleProvider, this.regionList, table, writer, position, this.getPageIndex(), -1000);
    // After the detail regions, cellInfo.col restarts as a running height: the offset in
    // position.first plus the heights of every region in regionList, then the header height.
    cellInfo.col = (position.first + this.sumRegionHeights(this.regionList));
    PrintPageSection section = cellInfo.cellStyle;
    PrintPageSection detailSection = section.filterByRegion(5);
    PrintPageSection headerSection = section.filterByRegion(4);
    PrintPageSection footerSection = section.filterByRegion(6);
    PrintPageSection carryInSection = section.filterByRegion(3);
    PrintPageSection carryOutSection = section.filterByRegion(8);
    int carryRows = (carryInSection.rows.size() == 1) && (carryOutSection.rows.size() == 1) ? 1 : 0;
    cellInfo.col += this.printRegion(this.pageState.styleProvider, table, headerSection, this.getPageIndex(), -1000);
    int detailRowCount = detailSection.rows.size();
    ArrayList sourceRows = new ArrayList();
    ArrayList copiedRows = new ArrayList();
    boolean fillEmptyRows = this.printTable2.getIsfillemptyrow().intValue() == 1;
    PrintDetailDataRow line = null;
    // Each of the cellInfo.row slots consumes the detailData entry at index rowSpan; types 1 and 2
    // print the carry-in or carry-out section with the entry's DATA_INDEX, type 0 prints all
    // detail template rows.
    for (int j = 0; j < cellInfo.row; j++)
    {
      int cellIndex = 0;
      sourceRows.clear();
      copiedRows.clear();
      // Past the last entry, line keeps the previous entry, and detail rows are still added, left
      // empty, only when the table asks for empty rows to be filled.
      int hasLine = cellInfo.rowSpan < cellInfo.detailData.getLineCount() ? 1 : 0;
      if (hasLine != 0) {
        line = cellInfo.detailData.getLine(cellInfo.rowSpan);
      }
      if ((line != null) && (line.DATA_TYPE != 0))
      {
        if (hasLine != 0) {
          switch (line.DATA_TYPE)
          {
          case 1: 
            this.printRegion(this.pageState.styleProvider, table, carryInSection, this.getPageIndex(), line.DATA_INDEX);
            break;
          case 2: 
            this.printRegion(this.pageState.styleProvider, table, carryOutSection, this.getPageIndex(), line.DATA_INDEX);
            break;
          default:
            break;
          }
        }
      }
      else
      {
        for (int n = 0; (n < detailRowCount) && ((hasLine != 0) || fillEmptyRows); n++)
        {
          PrintRow sourceRow = detailSection.getRow(n);
          PrintRow copiedRow = PrintUtil.copyRow(sourceRow);
          if (hasLine != 0) {
            // cellIndex is passed through fillDetailRow across all template rows of one slot and
            // restarts at 0 for the next slot.
            cellIndex = fillDetailRow(this.pageState.styleProvider, sourceRow, copiedRow, cellInfo.detailData, cellInfo.rowSpan, cellInfo.colSpan, cellIndex);
          }
          table.addRow(copiedRow);
          sourceRows.add(sourceRow);
          copiedRows.add(copiedRow);
          cellInfo.col += copiedRow.getRowheight().intValue();
        }
      }
      // Merged cells of the template rows are reproduced on this slot's copies; for marker slots
      // both lists are empty.
      this.copyMergedCells(writer.styleProvider, sourceRows, table, copiedRows);
      // rowSpan counts every slot, while colSpan counts only slots whose current entry is a data
      // row, so markers do not advance it.
      cellInfo.rowSpan += 1;
      if ((line != null) && (line.DATA_TYPE == 0)) {
        cellInfo.colSpan += 1;
      }
    }
    if (isLastPage) {
      cellInfo.col += this.printRegion(this.pageState.styleProvider, table, footerSection, this.getPageIndex(), -1000);
    }
    this.printAllRegions(this.pageState.styleProvider, this.regionList, table, position, true, this.getPageIndex(), -1000);
  }
  
  @Override
  public final void initReport(JRDefaultStyleProvider styleProvider, IReportDataSource dataSource, IPrintControl printControl, PrintInfo printInfo)
  {
    try
    {
      this.printTable2 = super.getPrintTable();
      this.dataSource = dataSource;
      this.regionList = new PrintRegionList();
      this.printInfo = printInfo;
      // dataSource, regionList and printInfo are assigned before this check, so even a skipped
      // fill leaves them reset.
      if ((this.context == null) || (this.printTable2 == null)) {
        return;
      }
      this.context.items.clear();
      this.expandRows();
      Boolean continuePrint = null;
      if (printControl != null) {
        continuePrint = printControl.isContinuePrint();
      }
      int firstPass = 1;
      RecordWriter writer = new RecordWriter(this.context.meta);
      writer.dataSource = dataSource;
      writer.styleProvider = styleProvider;
      // With no print control, or one answering null, the body runs once; a true answer repeats
      // passes until the control answers false or null, and a false first answer skips filling
      // altogether.
      while (((continuePrint != null) && (continuePrint.booleanValue())) || ((continuePrint == null) && (firstPass != 0)))
      {
        this.dataSource = writer.dataSource;
        this.pageState = writer;
        // Records stored before this pass; the pages cached by this pass follow them and are
        // looked up from this index.
        int recordCount = writer.buffer.records.size();
        if (this.regionList.hasType5RowInType4())
        {
          ArrayList tables = this.regionList.getType4Regions();
          // A second table region is rejected; the Exception is caught below and rethrown as it
          // is.
          if (tables.size() > 1) {
            throw new Exception("Do not support more than one table");
          }
          PrintCellInfo cellInfo = new PrintCellInfo();
          cellInfo.cellStyle = ((PrintPageSection)tables.get(0));
          cellInfo.row = this.printTable2.getMaxdatarows();
          this.fillDetail(cellInfo, writer);
        }
        int cachedCount = writer.buffer.cachedRecords.size();
        // Pages are numbered per pass: with 4 earlier records and 3 cached in this pass, records 4
        // to 6 become page 1, 2 and 3 of 3.
        int totalPages = writer.buffer.cachedRecords.size();
        int pageNumber = 1;
        for (int offset = 0; offset < cachedCount; offset++)
        {
          CacheablePrintTable page = writer.buffer.getRecord(recordCount + offset);
          this.fillPageNumbers(page, page.table, pageNumber, totalPages);
          pageNumber++;
        }
        // Clearing the cache makes the next pass count and number only its own pages.
        writer.buffer.cachedRecords.clear();
        if ((continuePrint == null) && (firstPass != 0)) {
          break;
        }
        firstPass = 0;
        if (printControl != null) {
          continuePrint = printControl.isContinuePrint();
        }
      }
      // Pages are sorted only when printInfo exists and both its alert-fill-empty flag and
      // fillEmptyPrint are true.
      if ((this.printInfo != null) && (this.printInfo.isAlertFillEmpty()) && (this.printInfo.fillEmptyPrint)) {
        this.sortPages(writer.buffer);
      }
      this.outputPages(writer, this.context);
    }
    catch (Throwable thrown)
    {
      // Checked and unchecked errors alike reach the caller unchanged, without a throws clause.
      throw sneakyThrow(thrown);
    }
  }
  
  @Override
  public final void emitPage(CacheablePrintTable page, boolean skipLayout)
  {
    // Every page is recorded on the current writer and gets its append info; the layout steps run
    // only when skipLayout is false, as in every call from fillDetail.
    this.pageState.addRecord(page);
    this.fillAppendInfo(page);
    if (!skipLayout)
    {
      if (this.hasMergeSame) {
        page.table.mergeSameContent();
      }
      this.fillWysiwyg(page);
      // lastPage is set to the page's own index and currentPage to 0 before wide pages are split.
      page.lastPage = page.pageIndex;
      page.currentPage = 0;
      this.splitWidePages(page, 1);
    }
  }
  
  @Override
  public final boolean needsSplitPage()
  {
    // This filler reports that it never needs page splitting.
    return false;
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call sites, so the unchecked cast lets any
    // Throwable escape; the return type only lets callers write throw, since the method never
    // returns.
    throw (T) thrown;
  }
}
