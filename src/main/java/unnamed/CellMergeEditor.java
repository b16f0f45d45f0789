/*
 * Edits the cell layout of a PrintTable in which each cell carries a merge list of row and column
 * entries. A standalone cell lists its own position. A vertical-merge leader lists its own
 * position and then its followers' positions. A cell whose single entry resolves to another cell
 * is treated as that cell's follower. Inserting or deleting cells and rows therefore also rewrites
 * entries held by other cells, and cellLocator turns those entries back into cells.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class CellMergeEditor
{
  public PrintTable printTable = null;
  /**
   * Resolves selection positions and merge entries to cells; the constructor builds it over the
   * same table as printTable.
   */
  public PrintTableCellActions cellLocator = null;
  
  public CellMergeEditor(PrintTable table)
  {
    this.printTable = table;
    this.cellLocator = new PrintTableCellActions(this.printTable);
  }
  
  /**
   * Inserts sourceCell at the first entry of its merge list, the anchor, and at each later entry
   * inserts a copy whose list holds only that shared anchor entry. insertMergedCell shifts the
   * cells to the right of each insertion, and afterwards only targetPos is selected. An empty
   * merge list makes the first next() call throw NoSuchElementException.
   */
  public final boolean mergeCells(PrintCell sourceCell, IntPair2 targetPos)
  {
    this.printTable.getSelectedPrintCell().clearSelection();
    PrintTableCopier copier = new PrintTableCopier();
    PrintMergedlist sourceMergeList = sourceCell.getMergedlist();
    Iterator mergedIt = sourceMergeList.getCell().iterator();
    PrintMergedCell anchorMerge = (PrintMergedCell)mergedIt.next();
    insertMergedCell(sourceCell, anchorMerge.getRowindex().intValue(), anchorMerge.getCellindex().intValue());
    while (mergedIt.hasNext())
    {
      PrintMergedCell mergedRef = (PrintMergedCell)mergedIt.next();
      
      // every further merged position gets a copy that points back to the anchor
      PrintCell clonedCell = copier.copyCell(sourceCell);
      clonedCell.getMergedlist().getCell().clear();
      clonedCell.getMergedlist().getCell().add(anchorMerge);
      
      insertMergedCell(clonedCell, mergedRef.getRowindex().intValue(), mergedRef.getCellindex().intValue());
    }
    this.printTable.getSelectedPrintCell().addCell(targetPos);
    return true;
  }
  
  /**
   * With exactly one cell selected, copies that cell with every merge entry moved one column right
   * and passes the copy to mergeCells; otherwise it returns false. Example: a cell at (2, 4)
   * listing (2, 4) and (3, 4) gets copies inserted at (2, 5) and (3, 5), and (2, 5) becomes the
   * selection.
   */
  public final boolean mergeRight()
  {
    CellSelection selection = this.printTable.getSelectedPrintCell();
    if (selection.selectedCells.size() != 1) {
      return false;
    }
    new PrintTableCopier();
    
    IntPair2 source = this.printTable.getSelectedPrintCell().getFirstCell();
    
    PrintCell rightCell = this.cellLocator.cellOf(source);
    PrintCell cloneCell = PrintTableCopier.copyCell(rightCell);
    PrintMergedlist cloneList = cloneCell.getMergedlist();
    cloneList.getCell().clear();
    for (PrintMergedCell m : (List<PrintMergedCell>)rightCell.getMergedlist().getCell())
    {
      PrintMergedCell clonedMerge = new PrintMergedCell();
      clonedMerge.setRowindex(m.getRowindex());
      clonedMerge.setCellindex(Integer.valueOf(m.getCellindex().intValue() + 1));
      cloneList.addCell(clonedMerge);
    }
    return mergeCells(cloneCell, new IntPair2(source.first, source.second + 1));
  }
  
  /**
   * Appends cell when insertIdx equals the row's cell count and inserts it otherwise; a larger
   * index inserts nothing and the loop below never runs. Example: inserting at column 1 of a
   * three-cell row raises the entries of the cells now at columns 2 and 3 from 1 and 2 to 2 and 3.
   */
  public final void insertMergedCell(PrintCell cell, int rowIdx, int insertIdx)
  {
    PrintRow targetRow = this.printTable.getRow(rowIdx);
    if (insertIdx == targetRow.getCellCount()) {
      targetRow.addCell(cell);
    } else if (insertIdx < targetRow.getCellCount()) {
      targetRow.insertCell(insertIdx, cell);
    }
    insertIdx++;
    // shift the cell indexes of all cells behind the inserted one
    for (int colIdx = insertIdx; colIdx < targetRow.getCellCount(); colIdx++)
    {
      PrintCell existingCell = targetRow.getCell(colIdx);
      PrintMergedlist existingMerge = existingCell.getMergedlist();
      PrintMergedCell existingLeader = existingMerge.front();
      int newIndex = existingLeader.getCellindex().intValue() + 1;
      // A leader: its own entry moves right, and each follower's front entry, which names the
      // leader, gets the same new column.
      if (existingMerge.getSize() > 1) {
        for (PrintMergedCell m : (List<PrintMergedCell>)existingMerge.getCell()) {
          if (m == existingLeader) {
            existingLeader.setCellindex(Integer.valueOf(newIndex));
          } else {
            this.cellLocator.mergedCellOf(m).getMergedlist().front().setCellindex(Integer.valueOf(newIndex));
          }
        }
      } else if (existingLeader.getRowindex().intValue() == existingCell.getRowIndex()) {
        existingLeader.setCellindex(Integer.valueOf(newIndex));
      } else {
        PrintCell leaderCell = this.cellLocator.mergedCellOf(existingLeader);
        for (PrintMergedCell m : (List<PrintMergedCell>)leaderCell.getMergedlist().getCell()) {
          if (existingCell.getRowIndex() == m.getRowindex().intValue()) {
            m.setCellindex(Integer.valueOf(m.getCellindex().intValue() + 1));
          }
        }
      }
    }
  }
  
  /**
   * Deletes targetCell together with every other member of its vertical merge, because a follower
   * is redirected to its leader's list. If the row holds only this cell, the selected rows are
   * deleted instead. deleteCellShiftAfter shifts each cell out before that cell is removed from
   * its row.
   */
  public final boolean deleteCell(PrintCell targetCell)
  {
    PrintRow row = targetCell.getRow();
    if (1 == row.getCellCount())
    {
      deleteSelectedRows();
      return true;
    }
    PrintMergedlist mergedList = targetCell.getMergedlist();
    if ((mergedList.getSize() == 1) && (this.cellLocator.mergedCellOf(mergedList.front()) != targetCell)) {
      mergedList = this.cellLocator.mergedCellOf(mergedList.front()).getMergedlist();
    }
    this.printTable.getSelectedPrintCell().clearSelection();
    for (PrintMergedCell m : (List<PrintMergedCell>)mergedList.getCell())
    {
      PrintCell newTargetCell = this.cellLocator.mergedCellOf(m);
      PrintRow newTargetCellRow = newTargetCell.getRow();
      if (newTargetCell != targetCell)
      {
        deleteCellShiftAfter(newTargetCell);
        newTargetCellRow.getCell().remove(newTargetCell);
      }
    }
    deleteCellShiftAfter(targetCell);
    row.getCell().remove(targetCell);
    return true;
  }
  
  /**
   * Lowers by one the column recorded for each cell to the right of cell in its row; callers run
   * it before removing cell.
   */
  private void deleteCellShiftAfter(PrintCell cell)
  {
    PrintRow row = cell.getRow();
    for (int colIdx = cell.getCellIndex() + 1; colIdx < row.getCellCount(); colIdx++)
    {
      PrintCell existingCell = row.getCell(colIdx);
      PrintMergedlist existingMerge = existingCell.getMergedlist();
      // A standalone cell or a follower: the cell found from its one entry owns the entry for this
      // cell, so that entry is lowered; for a standalone cell this is its own entry.
      if (existingMerge.getCell().size() == 1)
      {
        PrintMergedCell leader = (PrintMergedCell)existingMerge.getCell().get(0);
        PrintCell leaderCell = this.cellLocator.mergedCellOf(leader);
        for (PrintMergedCell m : (List<PrintMergedCell>)leaderCell.getMergedlist().getCell()) {
          if (this.cellLocator.mergedCellOf(m) == existingCell) {
            m.setCellindex(Integer.valueOf(m.getCellindex().intValue() - 1));
          }
        }
      }
      else
      {
        // A leader: the entry naming the leader's column is lowered, while follower positions in
        // other rows stay as they are.
        Set<PrintMergedCell> shiftedItems = Collections.newSetFromMap(new IdentityHashMap<PrintMergedCell, Boolean>());
        for (PrintMergedCell m : (List<PrintMergedCell>)existingMerge.getCell())
        {
          PrintCell pc = this.cellLocator.mergedCellOf(m);
          PrintMergedCell first = (PrintMergedCell)pc.getMergedlist().getCell().get(0);
          // A merge made in the designer shares this entry between the leader and its followers, a
          // loaded one gives each its own, so each entry moves once.
          if (shiftedItems.add(first)) {
            Integer newIdx = first.getCellindex().intValue() - 1;
            first.setCellindex(newIdx);
          }
        }
      }
    }
  }
  
  /**
   * Inserts or appends row, then raises the stored index of each later row and each entry in those
   * rows whose old row is rowIdx or greater. Example: when inserting at 2, an entry naming row 2
   * becomes 3, while one naming row 1, such as a follower's pointer to a leader above, stays 1.
   */
  public final boolean insertRow(PrintRow row, int rowIdx)
  {
    if (rowIdx == this.printTable.getRowCount()) {
      this.printTable.addRow(row);
    } else {
      this.printTable.insertRow(row, rowIdx);
    }
    // A leader and its followers can share one entry object; the identity set lets each object
    // move only once.
    Set<PrintMergedCell> shiftedItems = Collections.newSetFromMap(new IdentityHashMap<PrintMergedCell, Boolean>());
    for (int rowI = rowIdx + 1; rowI < this.printTable.getRowCount(); rowI++)
    {
      PrintRow curRow = this.printTable.getRow(rowI);
      curRow.setRowIndex(Integer.valueOf(curRow.getRowIndex() + 1));
      for (PrintCell cell : (List<PrintCell>)curRow.getCell())
      {
        PrintMergedlist mergedList = cell.getMergedlist();
        for (PrintMergedCell m : (List<PrintMergedCell>)mergedList.getCell())
        {
          int newRowIdx = m.getRowindex().intValue() + 1;
          if ((newRowIdx > rowIdx) && shiftedItems.add(m)) {
            m.setRowindex(Integer.valueOf(newRowIdx));
          }
        }
      }
    }
    return true;
  }
  
  public final void deleteSelectedRows()
  {
    TreeSet<Integer> rowIndexes = this.printTable.getSelectedPrintCell().getMergedRowIndexes();
    deleteRows(rowIndexes);
  }
  
  /**
   * Deletes rowIndexes.size() consecutive rows, starting from the smallest index. For each row,
   * followers in it are first dropped from their leaders' lists. After the removal, later rows and
   * entries below it move up one, and cells naming the deleted row become standalone. An empty set
   * makes first() throw NoSuchElementException.
   */
  public final void deleteRows(TreeSet<Integer> rowIndexes)
  {
    this.printTable.getSelectedPrintCell().clearSelection();
    int rows = rowIndexes.size();
    // rows move up after each removal, so the same position is removed every time
    int deleteRowPosition = rowIndexes.first().intValue();
    for (int k = 0; k < rows; k++)
    {
      PrintRow curDeleteRow = this.printTable.getRow(deleteRowPosition);
      for (PrintCell curDeleteCell : (List<PrintCell>)curDeleteRow.getCell())
      {
        PrintMergedlist curMergedList = curDeleteCell.getMergedlist();
        if ((curMergedList.getSize() == 1) && (this.cellLocator.mergedCellOf(curMergedList.front()) != curDeleteCell))
        {
          PrintCell leaderCell = this.cellLocator.mergedCellOf(curMergedList.front());
          PrintMergedlist leaderMergeList = leaderCell.getMergedlist();
          // An index loop allows removal during the scan; mg-- revisits the slot that the next
          // entry moved into.
          for (int mg = 0; mg < leaderMergeList.getSize(); mg++)
          {
            PrintMergedCell leaderMg = (PrintMergedCell)leaderMergeList.getCell().get(mg);
            if (leaderMg.getRowindex().intValue() == deleteRowPosition)
            {
              leaderMergeList.getCell().remove(leaderMg);
              mg--;
            }
            else if (leaderMg.getRowindex().intValue() > deleteRowPosition)
            {
              leaderMg.setRowindex(Integer.valueOf(leaderMg.getRowindex().intValue() - 1));
            }
          }
        }
      }
      this.printTable.getRow().remove(deleteRowPosition);
      Set<PrintMergedCell> shiftedItems = Collections.newSetFromMap(new IdentityHashMap<PrintMergedCell, Boolean>());
      for (int rowIdx = deleteRowPosition; rowIdx < this.printTable.getRowCount(); rowIdx++)
      {
        PrintRow row = this.printTable.getRow(rowIdx);
        row.setRowIndex(Integer.valueOf(row.getRowIndex() - 1));
        for (PrintCell cell : (List<PrintCell>)row.getCell())
        {
          PrintMergedlist mergedList = cell.getMergedlist();
          for (PrintMergedCell m : (List<PrintMergedCell>)mergedList.getCell())
          {
            PrintMergedCell mergedCell = m;
            if (mergedCell.getRowindex().intValue() == deleteRowPosition)
            {
              PrintMergedCell ownItem = new PrintMergedCell();
              ownItem.setRowindex(cell.getRowIndex());
              ownItem.setCellindex(cell.getCellIndex());
              // set replaces the entry without a structural change, so the enclosing for-each over
              // the same list keeps going.
              mergedList.getCell().set(mergedList.getCell().indexOf(mergedCell), ownItem);
            }
            else if ((mergedCell.getRowindex().intValue() > deleteRowPosition) && shiftedItems.add(mergedCell))
            {
              mergedCell.setRowindex(Integer.valueOf(mergedCell.getRowindex().intValue() - 1));
            }
          }
        }
      }
    }
  }
  
  /**
   * True only when every selected position resolves to a cell of row that has a one-entry merge
   * list. A leader or a cell in another row gives false, and an empty selection gives true.
   */
  public boolean isSelectionInRow(PrintRow row)
  {
    CellSelection selection = this.printTable.getSelectedPrintCell();
    for (IntPair2 sp : (ArrayList<IntPair2>)selection.selectedCells)
    {
      PrintCell pc = this.cellLocator.cellOf(sp);
      if (pc.getMergedlist().getSize() != 1) {
        return false;
      }
      if (row != pc.getRow()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Groups the selected cells by row, each group ordered by column because both index sets are
   * TreeSets, and hands the groups to mergeCellGroups; returns false when canMerge refuses.
   */
  public final boolean mergeSelection()
  {
    if (!canMerge()) {
      return false;
    }
    ArrayList<ArrayList<PrintCell>> groupedCells = new ArrayList();
    TreeSet<Integer> rowIndexes = this.printTable.getSelectedPrintCell().getMergedRowIndexes();
    for (Integer rowIdx : rowIndexes)
    {
      ArrayList<PrintCell> onerowList = new ArrayList();
      for (Integer colIdx : this.printTable.getSelectedPrintCell().getMergedCellIndexesInRow(rowIdx)) {
        onerowList.add(this.cellLocator.getCell2(rowIdx.intValue(), colIdx.intValue()));
      }
      groupedCells.add(onerowList);
    }
    return mergeCellGroups(rowIndexes, groupedCells);
  }
  
  /**
   * Collapses each group into its first cell and, when there are several rows, merges those first
   * cells vertically under the first cell of the first group. Example: groups (2,1),(2,2) and
   * (3,1),(3,2) leave (2,1) listing itself and (3,1), and (3,1) holds the shared entry naming
   * (2,1).
   */
  public final boolean mergeCellGroups(TreeSet<Integer> rowIndexes, ArrayList<ArrayList<PrintCell>> groupedCells)
  {
    // Unmerging first keeps deleteCell, which follows merge lists, from deleting cells outside the
    // groups.
    for (ArrayList<PrintCell> row : groupedCells) {
      for (PrintCell c : row) {
        unmergeCell(c);
      }
    }
    if (rowIndexes.size() == 1)
    {
      ArrayList<PrintCell> row = (ArrayList)groupedCells.get(0);
      combineCellWidths(row);
    }
    else
    {
      for (ArrayList<PrintCell> row : groupedCells) {
        combineCellWidths(row);
      }
      // the first cell of the first row leads the vertical merge
      PrintCell leaderCell = (PrintCell)((ArrayList)groupedCells.get(0)).get(0);
      IntPair2 leaderPos = PrintTableCellActions.toCellIndex(leaderCell);
      PrintMergedCell leaderMergeitem = new PrintMergedCell();
      leaderMergeitem.setRowindex(leaderPos.first);
      leaderMergeitem.setCellindex(leaderPos.second);
      PrintMergedlist newMergeCell = new PrintMergedlist();
      newMergeCell.addCell(leaderMergeitem);
      for (int i = 1; i < groupedCells.size(); i++)
      {
        PrintCell cell = (PrintCell)((ArrayList)groupedCells.get(i)).get(0);
        IntPair2 pos = PrintTableCellActions.toCellIndex(cell);
        PrintMergedCell mergeitem = new PrintMergedCell();
        mergeitem.setRowindex(pos.first);
        mergeitem.setCellindex(pos.second);
        newMergeCell.addCell(mergeitem);
        cell.getMergedlist().getCell().clear();
        cell.getMergedlist().getCell().add(leaderMergeitem);
      }
      leaderCell.setMergedlist(newMergeCell);
      
      this.printTable.getSelectedPrintCell().clearSelection();
      this.printTable.getSelectedPrintCell().addCell(leaderPos);
    }
    return true;
  }
  
  /**
   * With several rows, the selection passes only if each row has the first row's region type and
   * its selected span shares the left or the right edge with the first row's span, within
   * tolerance. Example: a first span of 10 to 110 accepts 12 to 80 but rejects 20 to 80.
   */
  public final boolean canMerge()
  {
    TreeSet<Integer> mergedRowIndexes = this.printTable.getSelectedPrintCell().getMergedRowIndexes();
    if (mergedRowIndexes.size() == 0) {
      return false;
    }
    if (mergedRowIndexes.size() > 1)
    {
      Iterator<Integer> rowIt = mergedRowIndexes.iterator();
      int firstRowIndex = rowIt.next().intValue();
      PrintRow firstRow = this.printTable.getRow(firstRowIndex);
      TreeSet<Integer> mergedCellIndexes = this.printTable.getSelectedPrintCell().getMergedCellIndexesInRow(Integer.valueOf(firstRowIndex));
      PrintCell leftCell = firstRow.getCell(mergedCellIndexes.first().intValue());
      PrintCell rightCell = firstRow.getCell(mergedCellIndexes.last().intValue());
      int firstRegionType = firstRow.getRegiontype();
      int leftX = firstRow.getCellLeft(this.printTable, leftCell);
      int rightX = firstRow.getCellLeft(this.printTable, rightCell) + rightCell.getCellwidth().intValue();
      while (rowIt.hasNext())
      {
        int rowIndex = rowIt.next().intValue();
        PrintRow row = this.printTable.getRow(rowIndex);
        if (firstRegionType != row.getRegiontype()) {
          return false;
        }
        TreeSet<Integer> cellIndexes = this.printTable.getSelectedPrintCell().getMergedCellIndexesInRow(Integer.valueOf(rowIndex));
        PrintCell leftCell2 = row.getCell(cellIndexes.first().intValue());
        PrintCell rightCell2 = row.getCell(cellIndexes.last().intValue());
        int leftX2 = row.getCellLeft(this.printTable, leftCell2);
        int rightX2 = row.getCellLeft(this.printTable, rightCell2) + rightCell2.getCellwidth().intValue();
        if ((!isWithinTolerance(leftX, leftX2)) && (!isWithinTolerance(rightX, rightX2))) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Example: widths 40, 30 and 20 leave one cell 90 wide. An empty group makes next() throw.
   */
  private void combineCellWidths(ArrayList<PrintCell> row)
  {
    Iterator<PrintCell> it = row.iterator();
    PrintCell leader = it.next();
    int newWidth = leader.getCellwidth().intValue();
    
    LinkedList<PrintCell> toDelete = new LinkedList();
    while (it.hasNext())
    {
      PrintCell next = it.next();
      newWidth += next.getCellwidth().intValue();
      // addFirst reverses the order, so deletion runs right to left and never shifts a cell that
      // is still waiting to be deleted.
      toDelete.addFirst(next);
    }
    for (PrintCell delCell : toDelete) {
      deleteCell(delCell);
    }
    leader.setCellwidth(Integer.valueOf(newWidth));
  }
  
  // positions closer than 3 units count as aligned
  private static boolean isWithinTolerance(int v1, int v2)
  {
    // Both bounds are inclusive: 10 and 13 count as aligned, while 10 and 14 do not.
    return (v1 + 3 >= v2) && (v1 - 3 <= v2);
  }
  
  /**
   * Gives each cell named after the first entry, and then leaderCell, a new single entry holding
   * its own position. A one-entry cell only has its own list reset.
   */
  public final boolean unmergeCell(PrintCell leaderCell)
  {
    PrintMergedlist mergedList = leaderCell.getMergedlist();
    for (int mg = 1; mg < mergedList.getSize(); mg++)
    {
      PrintCell anotherCell = this.cellLocator.mergedCellOf((PrintMergedCell)mergedList.getCell().get(mg));
      
      PrintMergedCell newItem = new PrintMergedCell();
      newItem.setRowindex(anotherCell.getRowIndex());
      newItem.setCellindex(anotherCell.getCellIndex());
      anotherCell.getMergedlist().getCell().clear();
      anotherCell.getMergedlist().getCell().add(newItem);
    }
    PrintMergedCell leaderItem = new PrintMergedCell();
    leaderItem.setRowindex(leaderCell.getRowIndex());
    leaderItem.setCellindex(leaderCell.getCellIndex());
    // Cleared only after the loop, which needed this list to find the followers.
    leaderCell.getMergedlist().getCell().clear();
    leaderCell.getMergedlist().getCell().add(leaderItem);
    return true;
  }
}
