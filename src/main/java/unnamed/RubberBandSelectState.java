package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * 拖动表格绘制单元格: the user drags a rectangle on an empty template, and on release the table
 * is created there as a grid of cells filling the rectangle. Afterwards creating a table is
 * disabled and the tool returns to cell selection.
 */
public final class RubberBandSelectState implements IOptState {
	/** Pixel size one new row, and one new column, should have at least. */
	private static final int ROW_PIXELS = 24;
	private static final int COLUMN_PIXELS = 80;

	private IOptContext context = null;
	private Rectangle dragRect = null;
	private boolean dragging = false;
	private Point pressPoint = null;

	public RubberBandSelectState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent evt) {
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		this.dragging = false;
		this.pressPoint = evt.getPoint();
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
		Rectangle r = toRect(this.pressPoint, evt.getPoint());
		RubberTool.drawRubberRectangle(this.context.getGraphics(), this.dragRect != null, this.context.getBackground(),
				this.dragRect, r, 1);
		this.dragRect = r;
		this.dragging = true;
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		this.context.setCurrentState(this.context.getNormalState());
		PrintTable table = this.context.getTable();
		// Only a real drag on a template without rows creates the table.
		if (this.dragging && table.getRowCount() == 0) {
			Rectangle r = toRect(this.pressPoint, evt.getPoint());
			if (table.getCmdInvoker().execute(new CreateTableCmd(table, r))) {
				this.context.setCreateTableEnable(false);
				this.context.setOptState(IOptContext.SELECT_CELL);
				this.context.setCanSave(false);
			}
		}
		this.dragging = false;
		this.dragRect = null;
		this.context.redraw();
	}

	private static Rectangle toRect(Point a, Point b) {
		return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
	}

	/**
	 * Undoable creation of the grid: rows of ROW_PIXELS and columns of COLUMN_PIXELS or more,
	 * sized so they fill the rectangle exactly, with the table moved to its top left corner.
	 */
	private static final class CreateTableCmd implements IPrintCmd {
		private final PrintTable table;
		private final Rectangle rect;
		private final ArrayList<PrintRow> created = new ArrayList<PrintRow>();
		private Integer oldLeft;
		private Integer oldTop;

		CreateTableCmd(PrintTable table, Rectangle rect) {
			this.table = table;
			this.rect = rect;
		}

		@Override
		public final boolean doCmd() {
			int rows = Math.max(1, this.rect.height / ROW_PIXELS);
			int columns = Math.max(1, this.rect.width / COLUMN_PIXELS);
			this.oldLeft = this.table.getTableleft();
			this.oldTop = this.table.getTabletop();
			this.table.setTableleft(Formatter2.pixelToUnit(this.rect.x));
			this.table.setTabletop(Formatter2.pixelToUnit(this.rect.y));
			this.created.clear();
			for (int i = 0; i < rows; i++) {
				PrintRow row = new PrintRow();
				// Split the height so the last row takes the remainder: 100 px in 4 rows is 25 each.
				int top = this.rect.height * i / rows;
				int bottom = this.rect.height * (i + 1) / rows;
				row.setRowheight(Integer.valueOf(Formatter2.pixelToUnit(Math.max(bottom - top, 1))));
				this.table.addRow(row);
				for (int j = 0; j < columns; j++) {
					int left = this.rect.width * j / columns;
					int right = this.rect.width * (j + 1) / columns;
					PrintCell cell = new PrintCell();
					cell.setCellwidth(Integer.valueOf(Formatter2.pixelToUnit(Math.max(right - left, 1))));
					row.addCellEx(cell);
				}
				this.created.add(row);
			}
			this.table.fireTableSizeChanged();
			return true;
		}

		@Override
		public final void undoCmd() {
			this.table.getRow().removeAll(this.created);
			this.table.setTableleft(this.oldLeft);
			this.table.setTabletop(this.oldTop);
			this.table.getSelectedPrintCell().clearSelection();
			this.table.fireTableSizeChanged();
		}
	}
}
