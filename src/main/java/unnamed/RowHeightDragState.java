/*
 * Row height drag mode for the lite bill form pane. A press on a header cell records the row, its
 * starting height and a marker position. Each drag draws a rubber line across the content width at
 * the cursor, plus a label showing the resulting height. The release fires a row drag-drop event
 * with the vertical offset and restores the default state. Between the press and the release, the
 * up and down arrow keys move the real mouse pointer one pixel. The label, its position and the
 * last line are kept so the next drag can clear them.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <b>功能描述：</b>节点列头拖动事件
 */
public final class RowHeightDragState implements ILitePaneOptState {
	/**
	 * Delegate that owns the lite pane and the current and default state fields switched on
	 * release.
	 */
	private PaneInputDelegate pane = null;
	private String label = null;
	private int labelX = -1;
	private int labelY = -1;
	private Point lastPoint = null;
	private Point pressPoint = null;
	private Rectangle lastLineBounds = null;
	private int rowIndex = -1; // 选中的节点行
	private int startHeight = 0; // 起始高度
	/**
	 * Despite its name, this is used as the y coordinate where the marker lines at x 3 start.
	 */
	private int dividerX = -1;

	public RowHeightDragState(PaneInputDelegate pane) {
		this.pane = pane;
	}

	@Override
	public final void mouseClicked(Object sender, MouseEvent e) {

	}

	@Override
	public final void mouseDragged(Object sender, MouseEvent e) {
		Point now = e.getPoint();
		// A drag without a recorded press only updates lastPoint.
		if (this.pressPoint != null) {
			BillFormLitePane pane = this.pane.pane;
			int gw = pane.getContentWidth();
			// Only x, y and width are used, to draw a horizontal line; the height argument is
			// ignored.
			Rectangle bounds = new Rectangle(0, now.y, gw, now.y);
			Graphics g = pane.getGraphicsContext();
			Color c = pane.getBackgroundColor();
			// Placeholders used only when there is no earlier line.
			int x1 = -1;
			int y1 = -1;
			int x2 = -1;
			int y2 = -1;

			if (this.lastLineBounds != null) {
				x1 = this.lastLineBounds.x;
				y1 = this.lastLineBounds.y;
				x2 = x1 + this.lastLineBounds.width;
				y2 = y1;
			}

			int x3 = bounds.x;
			int y3 = bounds.y;
			int x4 = x3 + bounds.width;
			int y4 = y3;

			// 准备绘制图形
			RubberTool.prepareRubberGraphics(g, c);
			// 预先画线
			RubberTool.drawLine(g, this.lastLineBounds != null, c, x1, y1, x2, y2, x3, y3, x4, y4, 1);

			// 绘制高度文字效果
			int h = now.y - this.pressPoint.y;
			// For example, start height 20, press y 100 and cursor y 85 give h -15 and newH 5;
			// dragging to y 70 gives -10, clamped to 0.
			int newH = this.startHeight + h;
			if (newH < 0) {
				newH = 0;
			}

			// 清除上一次的文字标签
			if (this.lastLineBounds != null) {
				// Repeats the previous label and both marker lines with the rubber graphics, so
				// the old marker is removed along with the text.
				g.drawString(this.label, this.labelX, this.labelY);
				g.drawLine(3, this.dividerX, 3, y1);
				g.drawLine(0, this.dividerX, 6, this.dividerX);
			}

			String text = "高度" + newH;
			// first is used as the text width, and second and third as vertical sizes.
			IntTriple textInfo = TextMeasure.measureText((Graphics2D) g, text, 12, 3);
			int tx = 0;
			int ty = 0;
			// The label sits 8 pixels right of the cursor, or shifts left by its width near the
			// right edge. With content width 500, cursor x 450 and text width 80, the gap of 50 is
			// less than 80, so tx is 378.
			if (gw - now.x < textInfo.first) {
				tx = (now.x - textInfo.first) + 8;
			} else {
				tx = now.x + 8;
			}
			if (tx < 3) {
				tx = 3;
			}

			// Near the top the label goes below the line; otherwise it goes above it.
			if (now.y < textInfo.second) {
				ty = y3 + textInfo.second;
			} else {
				ty = y3 - textInfo.second - textInfo.third;
			}
			// This clamp runs last, so when the label is wider than the content it overrides the
			// minimum of 3.
			if (tx > gw - textInfo.first) {
				tx = gw - textInfo.first;
			}

			g.drawString(text, tx, ty);
			g.drawLine(3, this.dividerX, 3, y3);
			g.drawLine(0, this.dividerX, 6, this.dividerX);

			// 记录标签效果
			this.label = text;
			this.labelX = tx;
			this.labelY = ty;
			this.lastLineBounds = bounds;
		}
		this.lastPoint = now;
	}

	@Override
	public final void mouseEntered(Object sender, MouseEvent e) {
	}

	@Override
	public final void mouseExited(Object sender, MouseEvent e) {
	}

	@Override
	public final void mouseMoved(Object sender, MouseEvent e) {
	}

	@Override
	public final void mousePressed(Object sender, MouseEvent e) {
		// The sender must be a HeaderCell, or the cast throws ClassCastException.
		this.rowIndex = ((HeaderCell) sender).row;
		this.pressPoint = e.getPoint();
		BillFormLitePane pane = this.pane.pane;
		pane.setDropRow(this.rowIndex);
		BillFormLitePaneModel g = pane.getModel();
		// The row's current mark is the base that drag offsets are added to.
		this.startHeight = g.rowMarks[this.rowIndex];
		this.dividerX = g.getRowValue(this.rowIndex);
		this.lastPoint = this.pressPoint;
		this.pane.pane.reset2();
	}

	@Override
	public final void mouseReleased(Object source, MouseEvent e) {
		if (this.pressPoint != null) {
			Point p = e.getPoint();
			int modifiers = e.getModifiersEx();
			BillFormLitePane gc = this.pane.pane;
			IPanelListener l = gc.getPanelListener();
			int x;
			// Despite its name, x holds the vertical offset from press to release.
			x = p.y - this.pressPoint.y;
			if (this.rowIndex != -1) {
				// 128 is InputEvent.CTRL_DOWN_MASK and 512 is ALT_DOWN_MASK, so the listener
				// learns whether Ctrl or Alt was held.
				l.firePanelRowDragDrop(gc.getBillFormPanel(), this.rowIndex, x, p.y, (modifiers & 128) != 0, (modifiers & 512) != 0);
			}
			gc.setDropRow(-1); // 不画提示状态
			gc.reset2();
			this.pressPoint = null;
		}
		// Runs even without a recorded press, so any release leaves this state and clears the drag
		// tracking.
		this.pane.currentState = this.pane.defaultState;
		this.lastLineBounds = null;
		this.lastPoint = null;
		this.rowIndex = -1;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		// lastPoint is set on press and cleared on release, so arrow keys act only during a drag.
		if (this.lastPoint != null && (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN)) {
			Point currentPoint = new Point(this.lastPoint);
			if (keyCode == KeyEvent.VK_UP) { // 向上
				currentPoint.y--;
			} else if (keyCode == KeyEvent.VK_DOWN) {
				currentPoint.y++;
			}
			BillFormLitePane pane = this.pane.pane;
			try {
				Robot robot = new Robot();
				// Robot needs screen coordinates. On AWTException the pointer does not move, but
				// lastPoint is still updated below.
				SwingUtilities.convertPointToScreen(currentPoint, pane.toComponent());
				robot.mouseMove(currentPoint.x, currentPoint.y);
			} catch (AWTException er) {
			}
			// Converted back so lastPoint stays in pane coordinates; for example, up from y 120
			// gives 119.
			SwingUtilities.convertPointFromScreen(currentPoint, pane.toComponent());
			this.lastPoint = currentPoint;
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	@Override
	public final void keyTyped(KeyEvent e) {

	}

}
