/*
 * Implements the cell-selection mode of the print designer's mouse state machine. A press clears
 * the table's selection, selects the start cell given by the context, and syncs the format toolbar
 * with that cell's font, alignment and section. A drag replaces the selection with every unmerged
 * cell whose drawn bounds overlap the area spanned by the start cell and the pointer. A release
 * hands control back to the normal state. Drag reads the start cell ID from the design pane, so a
 * valid start cell must be set before dragging.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.JToolBarFormat;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class CellSelectionState implements IOptState {

	/**
	 * Shared context that supplies the table, the design pane, the start cell and the states to
	 * switch between.
	 */
	private IOptContext context = null;

	public CellSelectionState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseDragged(MouseEvent event) {
		PrintDesignPane pane = this.context.getDesignPane();
		PrintTable table = this.context.getTable();
		IntPair2 id = pane.getStartCellID();
		PrintTableCellActions utils = new PrintTableCellActions(table);
		PrintCell startCell = utils.cellOf(id);

		Rectangle startRect = startCell.getDrawBound(table);
		Point p = event.getPoint();

		int y1 = startRect.y;
		int y2 = startRect.y + startRect.height;
		int x1 = startRect.x;
		int x2 = startRect.x + startRect.width;

		// Grows the start cell's bounds to take in the pointer. With a start cell at x 100..150
		// and the pointer at x 40, the span becomes 40..150. The pointer never shrinks the span.
		y1 = p.y < y1 ? p.y : y1;
		y2 = p.y > y2 ? p.y : y2;
		x1 = p.x < x1 ? p.x : x1;
		x2 = p.x > x2 ? p.x : x2;

		// The selection is rebuilt from scratch on each drag event, so cells the pointer has moved
		// away from drop out.
		table.getSelectedPrintCell().clear();

		for (int i = 0, I = table.getRowCount(); i < I; i++) {
			for (int k = 0, K = table.getRow(i).getCellCount(); k < K; k++) {
				PrintCell lcell = utils.getCell2(i, k);
				// Cells merged into another cell are skipped, so only the covering cell can be
				// selected.
				if (lcell.isMergedToOther(table)) {
					continue;
				}

				Rectangle rect = lcell.getDrawBound(table);
				int y0 = rect.y;
				int y3 = rect.y + rect.height;
				int x3 = rect.x;
				int x4 = rect.x + rect.width;
				// The comparisons are strict, so a cell that only touches the edge of the span is
				// not selected.
				boolean flag = x4 > x1 && x3 < x2 && y3 > y1 && y0 < y2;
				if (flag) {
					table.getSelectedPrintCell().add(new IntPair2(i, k));
				}
			}
		}

		pane.repaint();
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		PrintTable table = this.context.getTable();
		PrintTableCellActions utils = new PrintTableCellActions(table);
		table.getSelectedPrintCell().clear();

		IntPair2 id = this.context.getStartCellID();
		// A start ID of (-1, -1) switches back to the normal state and leaves the selection empty.
		if (id.first == -1 && id.second == -1) {
			this.context.setCurrentState(this.context.getNormalState());
			return;
		}
		PrintCell cell = utils.cellOf(id);
		table.getSelectedPrintCell().add(id);
		PrintDesignPane pane = this.context.getDesignPane();
		IPrintDesigner designer = pane.getPrintDesigner();
		JToolBarFormat toolbar = designer.getToolBarFormat();
		// The toolbar stays locked while its controls are set from code, and is unlocked only at
		// the end of this method.
		designer.setToolBarLock(true);
		toolbar.fontNameCombo.setSelectedItem(cell.getFormat().getFont().getName());

		// The font size is truncated to an int and passed as an Integer, so 10.5 becomes 10.
		int size = new Double(cell.getFormat().getFont().getSize()).intValue();
		toolbar.fontSizeCombo.setSelectedItem(
						new Integer(size));

		if (cell.getFormat().getFont().getBold().intValue() == 1) {
			toolbar.boldButton.setSelected(true);
		} else {
			toolbar.boldButton.setSelected(false);
		}
		if (cell.getFormat().getFont().getItalic().intValue() == 2) {
			toolbar.italicButton.setSelected(true);
		} else {
			toolbar.italicButton.setSelected(false);
		}
		if (cell.getFormat().getFont().getUnderline().intValue() == 1) {
			toolbar.underlineButton.setSelected(true);
		} else {
			toolbar.underlineButton.setSelected(false);
		}

		// Any halign other than 0 or 1 selects right alignment. In the same way, any valign other
		// than 0 or 1 below selects bottom alignment.
		switch (cell.getFormat().getHalign()) {
			case 0 : {
				toolbar.alignLeftButton.setSelected(true);
				break;
			}
			case 1 : {
				toolbar.alignCenterButton.setSelected(true);
				break;
			}
			default : {
				toolbar.alignRightButton.setSelected(true);
				break;
			}
		}
		switch (cell.getFormat().getValign()) {
			case 0 : {
				toolbar.alignTopButton.setSelected(true);
				break;
			}
			case 1 : {
				toolbar.alignVCenterButton.setSelected(true);
				break;
			}
			default : {
				toolbar.alignBottomButton.setSelected(true);
				break;
			}
		}

		// The row's region type is used directly as an index into the section combo's items.
		int sec = cell.getRow().getRegiontype();
		String sectionName = (String) toolbar.sectionCombo.getItemAt(sec);
		toolbar.sectionCombo.setSelectedItem(sectionName);
		designer.setToolBarLock(false);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		// A release always ends the selection mode, whether or not a drag happened.
		this.context.setCurrentState(this.context.getNormalState());
	}
}
