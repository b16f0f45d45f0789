/*
 * Holds the cell values of a report grid together with a parallel span grid that records which
 * cells are merged. An unmerged cell holds {1,1}, the top-left cell of a merge holds the merge's
 * size, and each covered cell holds offsets of at most 1 per component, so the sum of the pair
 * tells the three kinds apart. combine and split rewrite these entries, and visibleCell turns
 * offsets back into a top-left position. Row and column inserts and removals resize the span grid
 * and the type lists in step with the data, dissolving merges the change would cut. The span
 * helpers run before the data changes because they size their new arrays from the current counts.
 */
package com.vellelia.myerp.billui.report;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ReportDesignTableModel extends DefaultTableModel implements CellModelInterface {

    private static final long serialVersionUID = 1L;

    public ReportDesignTableModel() {
        this(0, 0);
    }

    // per cell {rowSpan, columnSpan}; covered cells hold non-positive offsets to their top-left cell
    private int spn[][][];

    public ReportDesignTableModel(int row, int column) {
        super(row, column);
        // Every cell starts unmerged with a fresh TableCell, and the type lists get one null entry
        // per row and column.
        this.spn = new int[row][column][2];
        for (int i = 0; i < spn.length; i++) {
            for (int j = 0; j < spn[i].length; j++) {
                this.spn[i][j][0] = 1;
                this.spn[i][j][1] = 1;
                this.setValueAt(new TableCell(), i, j);
            }
        }
        rowType.setSize(row);
        columnType.setSize(column);
    }

    public boolean canMergeCells(int rows[], int columns[]) {

        // Null arrays are rejected, both arrays are sorted in place, and only a gap greater than 1
        // fails, so duplicates pass; e.g. rows {3,1,2} pass while {1,3} fail.
        if (rows == null || columns == null) {
            return false;
        }
        // check row
        Arrays.sort(rows);
        for (int i = 0; i < rows.length - 1; i++) {
            if (rows[i + 1] - rows[i] > 1) {
                return false;
            }
        }
        // check Column
        Arrays.sort(columns);
        for (int i = 0; i < columns.length - 1; i++) {
            if (columns[i + 1] - columns[i] > 1) {
                return false;
            }
        }
        return true;
    }

    public boolean combine(int startRow, int endRow, int startColumn, int endColumn) {
        // Returns false for a single cell, or when the top-left cell already holds exactly this
        // size, e.g. rows 1-2 and columns 1-3 with spn[1][1] already {2,3}.
        if ((startRow == endRow && startColumn == endColumn)
                || spn[startRow][startColumn][0] == endRow - startRow + 1
                && spn[startRow][startColumn][1] == endColumn - startColumn + 1) {
            return false;
        }
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                // A merge overlapping the rectangle is dissolved whole, including its cells
                // outside the rectangle, before any of its cells are rewritten.
                if (!isNormalCell(i, j)) {
                    this.split(i, j);
                }
                // Offsets relative to the top-left cell; e.g. for rows 1-2 and columns 1-3, cell
                // (2,3) gets {0,-1} and cell (1,2) gets {1,0}.
                this.spn[i][j][0] = 1 - i + startRow;
                this.spn[i][j][1] = 1 - j + startColumn;
            }
        }
        // Replaces the top-left cell's own {1,1} offset with the merge size, here {2,3}.
        this.spn[startRow][startColumn][0] = endRow - startRow + 1;
        this.spn[startRow][startColumn][1] = endColumn - startColumn + 1;
        return true;
    }

    public boolean combine(int span[], int row, int column) {
        // Only a normal cell is turned into a merge; overlapping merges are not dissolved here,
        // and the span must fit within the grid.
        if (isNormalCell(row, column)) {
            for (int i = 0; i < span[0]; i++) {
                for (int j = 0; j < span[1]; j++) {
                    this.spn[row + i][column + j][0] = 1 - i;
                    this.spn[row + i][column + j][1] = 1 - j;
                }
            }
            this.spn[row][column][0] = span[0];
            this.spn[row][column][1] = span[1];
            return true;
        } else {
            return true;
        }
    }

    public boolean combine(int rows[], int columns[]) {
        if (!canMergeCells(rows, columns)) {
            return false;
        }
        Arrays.sort(rows);
        Arrays.sort(columns);
        return this.combine(rows[0], rows[rows.length - 1], columns[0], columns[columns.length - 1]);
    }

    public boolean isNormalCell(int row, int column) {
        // True only for {1,1}: covered cells sum to 1 or less, and top-left cells sum to at least
        // 3.
        return this.spn[row][column][0] + this.spn[row][column][1] == 2;
    }

    public boolean isCombineFirstCell(int row, int column) {
        return this.spn[row][column][0] + this.spn[row][column][1] > 2;
    }

    public boolean isVisibleCell(int row, int column) {
        // Covered cells are the only ones that are not visible; normal cells and merge top-left
        // cells are.
        return this.spn[row][column][0] + this.spn[row][column][1] >= 2;
    }

    public void setSpan(int[] span, int row, int column) {
        // Stores the caller's array itself, which must hold {rowSpan, columnSpan}; later writes to
        // it change the model.
        this.spn[row][column] = span;
    }

    public int[] span(int row, int column) {
        // Returns the live entry, not a copy.
        return this.spn[row][column];
    }

    public boolean split(int row, int column) {
        if (isNormalCell(row, column)) {
            return false;
        }
        // Works from any cell of the merge: the top-left cell is found first, and its span gives
        // the far corner; e.g. cell (2,3) of a {2,3} merge at (1,1) clears rows 1-2 and columns
        // 1-3.
        int rMin = visibleCell(row, column)[0];
        int cMin = visibleCell(row, column)[1];
        int rMax = this.span(rMin, cMin)[0] + rMin - 1;
        int cMax = this.span(rMin, cMin)[1] + cMin - 1;
        for (int i = rMin; i <= rMax; i++) {
            for (int j = cMin; j <= cMax; j++) {
                spn[i][j][0] = spn[i][j][1] = 1;
            }
        }
        return true;
    }

    public int[] visibleCell(int row, int column) {
        int sk[] = { row, column };
        // Only covered cells have a component below 1, and adding offset minus 1 to each index
        // leads back to the top-left cell, e.g. (2,3) with {0,-1} goes to (1,1); other cells
        // return their own position.
        if (this.spn[row][column][0] < 1 || this.spn[row][column][1] < 1) {
            sk[0] += this.spn[row][column][0] - 1;
            sk[1] += this.spn[row][column][1] - 1;
        }
        return sk;
    }

    @SuppressWarnings("rawtypes")
    public void insertRow(int row, Vector rowData) {
        // The span grid grows before super.insertRow because insertSpnRow sizes its array from the
        // current row count; DefaultTableModel's Object[] insertRow also reaches this overload.
        this.insertSpnRow(row);
        super.insertRow(row, rowData);
    }

    public void removeColumn(int column) {
        // The span column is removed while getColumnCount still counts it; no table event is
        // fired, so the view must rebuild its columns.
        this.removeSpnColumn(column);
        for (Object i : dataVector) {
            ((Vector<?>) i).remove(column);
        }
        columnIdentifiers.remove(column);
    }

    public void removeRow(int row) {
        // The span row is removed while getRowCount still counts it, then DefaultTableModel
        // removes the data and notifies the table.
        this.removeSpnRow(row);
        super.removeRow(row);
    }

    public void insertColumn(int column, Object[] columnData) {
        // Object[] data is converted to a Vector and handled by the overload below.
        insertColumn(column, convertToVector(columnData));
    }

    @SuppressWarnings("unchecked")
    public void insertColumn(int column, Vector<?> columnData) {
        // Runs before columnIdentifiers grows because insertSpnColumn sizes its array from the
        // current column count; this method fires no table event.
        this.insertSpnColumn(column);

        String columnName = null;
        columnIdentifiers.insertElementAt(columnName, column);

        int rowSize;

        // With no data, an empty cell is inserted at the column in every existing row.
        if (columnData == null) {
            // justifyRows first pads every row to the new column count, then each row gets a null
            // at the column and is cut back to that count.
            justifyRows(0, getRowCount());
            for (int row = 0; row < getRowCount(); row++) {
                Vector rowVector = dataVector.elementAt(row);
                rowVector.insertElementAt(null, column);
                rowVector.setSize(getColumnCount());
            }
        } else {
            // The table's insertColumn supplies one value per existing row, and each is inserted
            // at the column.
            rowSize = columnData.size();
            if (rowSize > getRowCount()) {
                dataVector.setSize(rowSize);
            }

            for (int row = 0; row < getRowCount(); row++) {
                if (dataVector.elementAt(row) == null) {
                    dataVector.setElementAt(new Vector(), row);
                }
            }

            rowSize = columnData.size();
            for (int row = 0; row < rowSize; row++) {
                Vector rowVector = dataVector.elementAt(row);
                rowVector.insertElementAt(columnData.elementAt(row), column);
            }
        }

    }

    private void justifyRows(int from, int to) {
        // Creates missing row vectors and pads or cuts each row in [from, to) to the column count.
        dataVector.setSize(getRowCount());

        for (int i = from; i < to; i++) {
            if (dataVector.elementAt(i) == null) {
                dataVector.setElementAt(new Vector(), i);
            }
            dataVector.elementAt(i).setSize(getColumnCount());
        }
    }

    /**
     * One type per row, kept the same length as the rows; entries stay null until set through the
     * table.
     */
    Vector<String> rowType = new Vector<String>();

    /**
     * One type per column, kept the same length as the columns.
     */
    Vector<String> columnType = new Vector<String>();

    private void removeSpnColumn(int column) {
        int newspn[][][] = new int[getRowCount()][getColumnCount() - 1][2];
        for (int i = 0; i < spn.length; i++) {
            // Merges that have any cell in this column are dissolved before the copy.
            if (!isNormalCell(i, column)) {
                this.split(i, column);
            }
        }

        // Every other entry shifts left by one; e.g. with 4 columns, removing column 1 copies old
        // columns 0, 2 and 3.
        for (int i = 0; i < newspn.length; i++) {
            for (int j = 0; j < newspn[i].length; j++) {
                if (j < column) {
                    newspn[i][j][0] = this.spn[i][j][0];
                    newspn[i][j][1] = this.spn[i][j][1];
                } else {
                    newspn[i][j][0] = this.spn[i][j + 1][0];
                    newspn[i][j][1] = this.spn[i][j + 1][1];
                }
            }
        }
        this.spn = newspn;
        columnType.remove(column);
    }

    private void removeSpnRow(int row) {
        int newspn[][][] = new int[getRowCount() - 1][getColumnCount()][2];
        for (int i = 0; i < spn[row].length; i++) {
            // Merges touching the row are dissolved before the copy.
            if (!isNormalCell(row, i)) {
                this.split(row, i);
            }
        }
        // Rows below the removed one shift up by one.
        for (int i = 0; i < newspn.length; i++) {
            for (int j = 0; j < newspn[i].length; j++) {
                if (i < row) {
                    newspn[i][j][0] = this.spn[i][j][0];
                    newspn[i][j][1] = this.spn[i][j][1];
                } else {
                    newspn[i][j][0] = this.spn[i + 1][j][0];
                    newspn[i][j][1] = this.spn[i + 1][j][1];
                }
            }
        }
        this.spn = newspn;
        rowType.remove(row);
    }

    private void insertSpnRow(int row) {
        int newspn[][][] = new int[getRowCount() + 1][getColumnCount()][2];
        // Appending at the end skips this step; otherwise each merge with a covered cell in the
        // row now at that index is dissolved, so no merge straddles the new row.
        if (row < getRowCount()) {
            for (int i = 0; i < spn[row].length; i++) {
                if (!isVisibleCell(row, i)) {
                    this.split(row, i);
                }
            }
        }
        // The new row is unmerged, rows before it are copied as they are, and rows from it on
        // shift down by one.
        for (int i = 0; i < newspn.length; i++) {
            for (int j = 0; j < newspn[i].length; j++) {
                if (i == row) {
                    newspn[i][j][0] = 1;
                    newspn[i][j][1] = 1;
                } else if (i < row) {
                    newspn[i][j][0] = this.spn[i][j][0];
                    newspn[i][j][1] = this.spn[i][j][1];
                } else {
                    newspn[i][j][0] = this.spn[i - 1][j][0];
                    newspn[i][j][1] = this.spn[i - 1][j][1];
                }
            }
        }
        this.spn = newspn;
        // The new row's type starts as null.
        rowType.add(row, null);
    }

    private void insertSpnColumn(int column) {
        int newspn[][][] = new int[getRowCount()][getColumnCount() + 1][2];
        // Appending skips this step; otherwise each merge with a covered cell in the column at
        // that index is dissolved, so no merge straddles the new column.
        if (column < getColumnCount()) {
            for (int i = 0; i < spn.length; i++) {
                if (!isVisibleCell(i, column)) {
                    this.split(i, column);
                }
            }
        }
        // The new column is unmerged, and columns from it on shift right by one.
        for (int i = 0; i < newspn.length; i++) {
            for (int j = 0; j < newspn[i].length; j++) {
                if (j == column) {
                    newspn[i][j][0] = 1;
                    newspn[i][j][1] = 1;
                } else if (j < column) {
                    newspn[i][j][0] = this.spn[i][j][0];
                    newspn[i][j][1] = this.spn[i][j][1];
                } else {
                    newspn[i][j][0] = this.spn[i][j - 1][0];
                    newspn[i][j][1] = this.spn[i][j - 1][1];
                }
            }
        }
        this.spn = newspn;
        columnType.add(column, null);
    }

}
