/*
 * Specializes the JasperReports XLS exporter: createSheet gives every new sheet the same print
 * setup, and exportPage lays one report page out as a grid of cells and writes its non-empty rows,
 * starting a new sheet when the row limit or a break in the row cuts is reached. Empty rows and
 * columns are always removed, because exportPage sets both removal flags on each call.
 */
package unnamed;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintEllipse;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintLine;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintRectangle;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.export.CutsInfo;
import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.JRGridLayout;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;

public final class XlsGridExporter extends JRXlsExporter {
	protected final void createSheet(String sheetName) {
		sheet = workbook.createSheet(sheetName);
		patriarch = sheet.createDrawingPatriarch();
		// orientation 2 is landscape
		sheet.getPrintSetup().setLandscape(this.jasperPrint.getOrientation() == 2);

		HSSFPrintSetup ps = sheet.getPrintSetup();
		ps.setPaperSize((short) 9); // A4
		ps.setFitHeight((short) 0);
		
		// All four sheet margins, indices 0 to 3, are set to zero, followed by the header and
		// footer margins.
		this.sheet.setMargin((short) 2, 0.0);
		this.sheet.setMargin((short) 3, 0.0);
		this.sheet.setMargin((short) 0, 0.0);
		this.sheet.setMargin((short) 1, 0.0);
		ps.setHeaderMargin(0.0D);
		ps.setFooterMargin(0.0D);
	}

	protected final HSSFCellStyle initCreateCell(JRExporterGridCell gridCell, int col, int row, StyleInfo baseStyle) {
		HSSFCellStyle style = this.getLoadedCellStyle(baseStyle);
		this.createMergeRegion(gridCell, col, row, style);
		// col is narrowed to short, so it must stay below 32768; the merge region is created
		// before the cell itself.
		this.cell = this.row.createCell((short) col);
		return style;
	}

	protected final int exportPage(JRPrintPage page, CutsInfo xCuts, int startRow) throws JRException {
		this.isRemoveEmptySpaceBetweenRows = true;
		this.isRemoveEmptySpaceBetweenColumns = true;
		JRGridLayout layout = new JRGridLayout(this.getNature(), page.getElements(), this.jasperPrint.getPageWidth(), this.jasperPrint.getPageHeight(), this.globalOffsetX, this.globalOffsetY, xCuts);
		JRExporterGridCell[][] grid = layout.getGrid();
		// A null xCuts means the columns come from this page's layout, and only in that case are
		// empty columns removed after the rows.
		boolean isNewXCuts = xCuts == null;
		if (isNewXCuts) {
			xCuts = layout.getXCuts();
		}

		CutsInfo yCuts = layout.getYCuts();
		int emptyRows = 0;
		boolean rowsFlushed = true;
		int lastRow = startRow;

		for (int i = 0; i < grid.length; ++i) {
			// Rows skipped as empty do not use up sheet rows: with startRow 10 and two empty rows
			// before grid row 5, that row lands on sheet row 13.
			lastRow = startRow + (i - emptyRows);
			if (this.maxRowsPerSheet > 0 && lastRow >= this.maxRowsPerSheet || yCuts.isBreak(i)) {
				String sheetName = this.currentSheetName;
				String namePrefix = this.currentSheetName;
				lastRow = 0;
				// With emptyRows set to i and startRow reset to 0, the current grid row lands on
				// row 0 of the new sheet.
				emptyRows = i;
				// The first overflow under a name records a count of 1 and keeps the name; later
				// ones increase the count and append it after a space, so a stored count of 1
				// yields "name 2".
				if (!super.sheetNamesMap.containsKey(namePrefix)) {
					super.sheetNamesMap.put(namePrefix, new Integer(1));
				} else {
					int sheetIndex = ((Integer) super.sheetNamesMap.get(namePrefix)).intValue() + 1;
					super.sheetNamesMap.put(namePrefix, new Integer(sheetIndex));
					sheetName = namePrefix + " " + sheetIndex;
				}

				this.createSheet(sheetName);
				startRow = 0;
				rowsFlushed = true;
			}

			// Column widths are applied at the start and again after each new sheet, because
			// widths belong to each sheet.
			if (rowsFlushed) {
				this.setColumnWidths(xCuts);
				rowsFlushed = false;
			}

			// A row is skipped when its cut holds no content and either no element spans it or
			// row-span collapsing is on.
			if (!yCuts.isCutNotEmpty(i) && (this.isRemoveEmptySpaceBetweenRows && !yCuts.isCutSpanned(i) || this.isCollapseRowSpan)) {
				++emptyRows;
			} else {
				JRExporterGridCell[] rowCells = grid[i];
				this.setRowHeight(lastRow, this.isCollapseRowSpan ? JRGridLayout.getMaxRowHeight(rowCells) : JRGridLayout.getRowHeight(rowCells));
				int skippedCells = 0;

				for (int j = 0; j < rowCells.length; ++j) {
					// Counts the empty, unspanned columns up to and including j; only exportImage
					// receives this count.
					skippedCells += this.isRemoveEmptySpaceBetweenColumns && !xCuts.isCutNotEmpty(j) && !xCuts.isCutSpanned(j) ? 1 : 0;
					this.setCell(j, lastRow);
					JRExporterGridCell cell = rowCells[j];
					if (cell.getWrapper() != null) {
						JRPrintElement element = cell.getWrapper().getElement();
						if (element instanceof JRPrintLine) {
							this.exportLine((JRPrintLine) element, cell, j, lastRow);
						} else if (element instanceof JRPrintRectangle) {
							this.exportRectangle((JRPrintRectangle) element, cell, j, lastRow);
						} else if (element instanceof JRPrintEllipse) {
							// Ellipses are written by the rectangle exporter.
							this.exportRectangle((JRPrintEllipse) element, cell, j, lastRow);
						} else if (element instanceof JRPrintImage) {
							this.exportImage((JRPrintImage) element, cell, j, lastRow, skippedCells);
						} else if (element instanceof JRPrintText) {
							this.exportText((JRPrintText) element, cell, j, lastRow);
						} else if (element instanceof JRPrintFrame) {
							this.exportFrame((JRPrintFrame) element, cell, j, lastRow);
						}
						// Skips the columns covered by a spanning element: colSpan 3 at j 2
						// continues at j 5.
						j += cell.getColSpan() - 1;
					} else {
						cell.getWidth();
						this.addBlankCell(cell, j, lastRow);
					}
				}

				++lastRow;
			}
		}

		if (isNewXCuts && this.isRemoveEmptySpaceBetweenColumns) {
			this.removeEmptyColumns(xCuts);
		}

		if (this.progressMonitor != null) {
			this.progressMonitor.afterPageExport();
		}

		// The next free sheet row; with an empty grid this is startRow.
		return lastRow;
	}
}
