/*
 * Caret listener that hands every caret move in the editor to
 * ExpressionHighlightFunction.scheduleHighlight, after printing a trace line. It passes along the
 * owner, bill UI, editor and style fixed at construction.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIExp;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Style;

final class CaretSyncListener implements CaretListener {

	@Override
	public final void caretUpdate(CaretEvent e) {
		System.out.println("caretUpdate process");
		ExpressionHighlightFunction.scheduleHighlight(this.owner, this.billUI, this.editor, this.style);
	}

	CaretSyncListener(ExpressionHighlightFunction owner, BillUIExp billUI, JTextPane editor, Style style) {
		super();
		this.owner = owner;
		this.billUI = billUI;
		this.editor = editor;
		this.style = style;
	}

	private BillUIExp billUI;

	private JTextPane editor;

	private Style style;

	private ExpressionHighlightFunction owner;
}
