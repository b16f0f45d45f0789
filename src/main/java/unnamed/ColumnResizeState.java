/*
 * Moves the boundary between adjacent cells of a print table by mouse drag. mousePressed finds the
 * cells on each side of the pressed edge and the pixel limits of the drag. mouseDragged draws a
 * vertical rubber line within those limits. mouseReleased turns the drag into a ResizeColumnsCmd
 * run through the table's command invoker, then returns the context to its normal state. When the
 * pressed cell is selected, only the two boundary cells are resized; otherwise every cell whose
 * right edge lines up with the boundary is resized.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public final class ColumnResizeState implements IOptState {
	private Point lastPoint = null;	
	private Point currentPoint = null;

	private IOptContext context = null;
	private boolean moved = false;
	
	private Formatter2 widthHelper = new Formatter2();
	
	/**
	 * Pixel limits on how far the line may travel left (minWidth) and right (maxWidth). A maxWidth
	 * of -1 means there is no right limit.
	 */
	private Integer minWidth;
	private Integer maxWidth;

	
	/**
	 * The boundary in the table's own units, taken from getCellLeft plus getCellwidth rather than
	 * from screen pixels.
	 */
	private Integer cellEdgeX;
	private PrintCell startCell = null;
	private PrintCell endCell = null;

	
	private Integer dragDelta;
	private Integer newWidth;
	
	
	public ColumnResizeState(final IOptContext context) {
		this.context = context;
	}

	public final void mouseClicked(final MouseEvent event) {
	}

	public final void mouseDragged(final MouseEvent event) {
		final PrintDesignPane designPane = this.context.getDesignPane();
		final Dimension clientSize = this.context.getClientSize();
		this.currentPoint = event.getPoint();
		Point pressedPoint = this.context.getPressedPoint();
		
		// The line must stay 5 pixels short of the left limit. For example, with minWidth 40, a
		// drag 36 pixels to the left returns without drawing.
		if(pressedPoint.x - this.currentPoint.x> this.minWidth-5 ) {
			return;
		}
		if(this.maxWidth == -1) {
			
		}else {
			if(currentPoint.x - pressedPoint.x > this.maxWidth-5) {
				return;
			}
		}

		// Passes the previous line's end points (null on the first drag) along with a full-height
		// line at the new x.
		RubberTool.drawRubberLine(
				designPane.getGraphics(),
				this.lastPoint != null,
				designPane.getBackground(),
				this.lastPoint == null ? null : new Point(this.lastPoint.x,0),
				this.lastPoint == null ? null : new Point(this.lastPoint.x,clientSize.height),
				new Point(this.currentPoint.x,0),
				new Point(this.currentPoint.x,clientSize.height),
				1);

		this.lastPoint = this.currentPoint;
		this.moved = true;
	}

	public final void mouseEntered(final MouseEvent event) {
	}

	public final void mouseExited(final MouseEvent event) {
	}

	public final void mouseMoved(final MouseEvent event) {
	}

	public final void mousePressed(final MouseEvent event) {
		PrintTable printTable = this.context.getTable();
		IntPair2 startCellID = this.context.getStartCellID();
		
		PrintTableCellActions tableCellActions = new PrintTableCellActions(printTable);
		PrintCell startPrintCell = tableCellActions.cellOf(startCellID);
				
		Rectangle cellBound = startPrintCell.getDrawBound(printTable);
		Point pressedPoint = this.context.getPressedPoint();
		this.moved = false;
		
		this.currentPoint = pressedPoint;
		this.minWidth = -1;
		this.maxWidth = -1;
		startCell = null;
		endCell = null;
		
		final int left = cellBound.x;
		final int right =cellBound.x + cellBound.width;
		// A press within 3 pixels of the left edge picks the boundary with the previous cell, and
		// there is no start cell for a row's first cell. A press within 3 pixels of the right edge
		// picks the boundary with the next cell, and there is no end cell for a row's last cell.
		if(pressedPoint.x-3 <= left) {
			if(startCellID.second == 0) {
			}else {
				startCell = tableCellActions.getCell2(startCellID.first, startCellID.second - 1);
			}
			endCell = tableCellActions.cellOf(startCellID);
		}else if(pressedPoint.x+3 >= right){
			startCell = tableCellActions.cellOf(startCellID);
			if(startCellID.second == printTable.getRow(startCellID.first).getCellCount()-1) {
				
			}else {
				endCell =  tableCellActions.getCell2(startCellID.first, startCellID.second + 1);
			}
		}
		
		// Without a start cell, the boundary is the end cell's left position.
		if(startCell == null) {
			cellEdgeX = endCell.getRow().getCellLeft(printTable, endCell);
			
		}else {
			cellEdgeX = startCell.getRow().getCellLeft(printTable, startCell) + 
					startCell.getCellwidth();
		}
		
		
		if(this.isResizeTargetSelected()) {
			if(startCell == null) {
				minWidth = Formatter2.toPixels(printTable.getTableleft());
				
				maxWidth = endCell.getDrawBound(printTable).width;
			}else {
				if(endCell == null) {
					minWidth = startCell.getDrawBound(printTable).width;
				}else {
					minWidth = startCell.getDrawBound(printTable).width;
					maxWidth = endCell.getDrawBound(printTable).width;
				}
			}
			return;
		}
		
		// Cells whose right edge lies within 3 pixels of the start cell's right edge lower the
		// left limit to their smallest width. Cells whose left edge lies there lower the right
		// limit in the same way.
		for(int i=0;i<printTable.getRowCount();i++) {
			for(int j=0;j<printTable.getRow(i).getCellCount();j++) {
				PrintCell current = tableCellActions.getCell2(i,j);
				Rectangle currentBound = current.getDrawBound(printTable);
				
				int papperLeft = currentBound.x;
				int papperRight =currentBound.x + currentBound.width;

				
				if(startCell != null) {
					Rectangle startBound = startCell.getDrawBound(printTable);
					int startLeft = startBound.x;
					int startRight = startBound.x + startBound.width;
					
					
					if(papperRight+3>= startRight && papperRight-3 <= startRight) {
						if(minWidth < 0) {
							minWidth = currentBound.width;
						}else {
							if(minWidth>currentBound.width) {
								minWidth = currentBound.width;
							}
						}
						continue;
					}
					
					if(papperLeft+3>= startRight && papperLeft-3 <= startRight) {
						if(maxWidth < 0) {
							maxWidth = currentBound.width;
						}else {
							if(maxWidth>currentBound.width) {
								maxWidth = currentBound.width;
							}
						}
						continue;
					}	
				}else {

					minWidth = Formatter2.toPixels(printTable.getTableleft());
					Rectangle endBound = endCell.getDrawBound(printTable);;
					
					if(papperLeft+3>= endBound.x && papperLeft-3 <= endBound.x) {
						if(maxWidth < 0) {
							maxWidth = currentBound.width;
						}else {
							if(maxWidth>currentBound.width) {
								maxWidth = currentBound.width;
							}
						}
						continue;
					}
				}
			}
		}
		
		
	}

	public final void mouseReleased(final MouseEvent event) {
		
		if(this.isResizeTargetSelected()) {
			PrintTable printTable = this.context.getTable();
			PrintCmdInvoker cmdInvoker = printTable.getCmdInvoker();
			Point pressedPoint = this.context.getPressedPoint();
			
			ArrayList cellsLeft = new ArrayList();
			ArrayList cellsRight = new ArrayList();

			// A release without any drag changes nothing.
			if (this.moved == true) {
				// Dragging right makes the delta negative. The delta is scaled by 254/96 with
				// integer division, so -48 pixels becomes -127.
				this.dragDelta = pressedPoint.x - this.lastPoint.x;
				this.newWidth = (this.dragDelta * 254 / 96);
				if(endCell != null) {
					cellsRight.add(endCell);
				}
				cellsLeft.add(startCell);
				
				cmdInvoker.execute(new ResizeColumnsCmd(printTable, cellsLeft, cellsRight, this.newWidth));

			}

		}else{
			applyResize();
 
		}
		
		
		
		// Clearing lastPoint means the next drag starts with no old line to pass.
		this.lastPoint = null;
		this.context.setCurrentState(this.context.getNormalState());
		final PrintDesignPane designPane = this.context.getDesignPane();
		designPane.repaint();
	}
	
	
	
	/**
	 * Returns true only when a cell is selected, a start cell exists, and the first selected cell
	 * is that very start or end cell object.
	 */
	private boolean isResizeTargetSelected() {
		PrintTable printTable = this.context.getTable();
		PrintTableCellActions tableCellActions = new PrintTableCellActions(printTable);
		
		CellSelection selection = printTable.getSelectedPrintCell();
		if(selection.selectedCells.size() == 0) {
			return false;
		}
		
		PrintCell selectedCell = tableCellActions.cellOf(printTable.getSelectedPrintCell().getFirstCell());
		if(startCell == null) {
			return false;
		}
		if(selectedCell != startCell && selectedCell != endCell) {
			return false;
		}
		return true;
	}
	
	private void applyResize() {
		PrintTable printTable = this.context.getTable();
		PrintCmdInvoker cmdInvoker = printTable.getCmdInvoker();
		Point pressedPoint = this.context.getPressedPoint();
		
		PrintTableCellActions tableCellActions = new PrintTableCellActions(printTable);
		ArrayList cellsLeft = new ArrayList();
		ArrayList cellsRight = new ArrayList();

		if (this.moved == true) {
			this.dragDelta = pressedPoint.x - this.lastPoint.x;

			// At the table's left edge no cells are collected; only the scaled delta is passed.
			if(startCell == null) {
				this.newWidth = (this.dragDelta * 254 / 96);
				cmdInvoker.execute(new ResizeColumnsCmd(printTable, cellsLeft, cellsRight, this.newWidth));
				return;
			}
			
			for(int i=0;i<printTable.getRowCount();i++) {
				for(int j=0;j<printTable.getRow(i).getCellCount();j++) {
					PrintCell current = tableCellActions.getCell2(i,j);
					
					Integer currentRight = current.getRow().getCellLeft(printTable, current) + current.getCellwidth();
					
					// In every row, a cell whose right edge is within 3 units of the boundary is
					// resized together with its right neighbour. newWidth adds that cell's offset
					// from the boundary, for example -127 + (1002 - 1000) = -125. The last
					// matching cell sets the value that is passed.
					if(currentRight+3>= this.cellEdgeX && currentRight-3 <= this.cellEdgeX) {
						this.newWidth = (this.dragDelta * 254 / 96) + (currentRight - this.cellEdgeX);
						if(j == printTable.getRow(i).getCellCount()-1){
							
						}else{
							cellsRight.add(tableCellActions.getCell2(i,j+1));
						}
						cellsLeft.add(current);
					}

				}
			}
			cmdInvoker.execute(new ResizeColumnsCmd(printTable, cellsLeft, cellsRight, this.newWidth));

		}
		
		
	}
}
