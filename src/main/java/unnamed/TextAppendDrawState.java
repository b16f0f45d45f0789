/*
 * Mouse state for drawing a new text item on the print layout. A press sets the anchor, and each
 * drag draws a rubber-band rectangle spanned by the anchor and the cursor. A release after a drag
 * builds an AppendInfo of type 1 with default format and preset text, converts its pixel bounds to
 * units and adds it through an AppendInfoCommand run by the table's invoker. Every release returns
 * to the normal state.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.AppendInfoFormat;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 添加文本状态
 *
 */
public final class TextAppendDrawState implements IOptState {

	private IOptContext context = null;
	private Rectangle dragRect = null;
	/**
	 * True only after at least one drag since the last press, so a click without movement creates
	 * nothing.
	 */
	private boolean dragging = false;
	private Point pressPoint = null;

	/**
	 * 构造添加文本状态实例
	 *
	 * @param context
	 */
	public TextAppendDrawState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
		Point point = evt.getPoint();
		// Min and abs normalise the rectangle so dragging in any direction works; e.g. a press at
		// (50,40) and the cursor at (20,60) give x 20, y 40, width 30 and height 20.
		int x = Math.min(this.pressPoint.x, point.x);
		int y = Math.min(this.pressPoint.y, point.y);
		int w = Math.abs(this.pressPoint.x - point.x);
		int h = Math.abs(this.pressPoint.y - point.y);
		Rectangle r = new Rectangle(x, y, w, h);
		RubberTool.drawRubberRectangle(context.getGraphics(), this.dragRect != null, context.getBackground(),
				this.dragRect, r, 1);
		this.dragRect = r;
		this.dragging = true;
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
	public final void mouseReleased(MouseEvent evt) {
		// The state is switched first, so it happens whether or not an item is added.
		this.context.setCurrentState(this.context.getNormalState());
		PrintTable table = this.context.getTable();
		PrintCmdInvoker cmdInvoker = table.getCmdInvoker();
		if (this.dragging) {
			AppendInfo append = new AppendInfo();
			AppendInfoData data;
			AppendInfoFormat format;
			Point point = evt.getPoint();
			// The bounds are recomputed from the release point rather than taken from dragRect, so
			// the item matches where the button was let go.
			int x = Math.min(point.x, this.pressPoint.x);
			int y = Math.min(point.y, this.pressPoint.y);
			int w = Math.abs(point.x - this.pressPoint.x);
			int h = Math.abs(point.y - this.pressPoint.y);
			format = append.ensureFormat();
			data = append.ensureData();
			append.setLeft(Formatter2.pixelToUnit(x));
			append.setTop(Formatter2.pixelToUnit(y));
			append.setRight(Formatter2.pixelToUnit(x + w));
			append.setBottom(Formatter2.pixelToUnit(y + h));
			append.setAppendtype(1);
			format.createDefaultFormat();
			data.setText("文本");
			cmdInvoker.execute(new AppendInfoCommand(table, append));
			this.context.redraw();
		}
		// Both are cleared so the next press starts a fresh drawing.
		this.dragging = false;
		this.dragRect = null;
	}
}
