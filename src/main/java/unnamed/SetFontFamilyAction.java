/*
 * A rich text editor action that merges a font family into the selection range held by
 * PaneSelection, then selects that range again.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.richtexteditor.Action;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * 字体设置动作
 */
public final class SetFontFamilyAction extends PaneSelection implements
		Action {
	/**
	 * 字体名
	 */
	private String fontFamily = null;

	/**
	 * 设置字体名称动作
	 * 
	 * @param pane
	 *            所执行的面板
	 */
	public SetFontFamilyAction(JTextPane pane, String fontFamily) {
		super(pane);
		this.fontFamily = fontFamily;
	}

	/**
	 * 具体执行的操作
	 * 
	 * @param rtep
	 *            编辑面板
	 */
	@Override
	public final void doAction(RichTextEditorPanel rtep) {
		SimpleAttributeSet sas = new SimpleAttributeSet();
		StyleConstants.setFontFamily(sas, this.fontFamily);
		// false merges the family into the existing attributes instead of replacing them, so other
		// styling on the range stays. The length is end minus start, so an empty selection changes
		// nothing.
		rtep.document.setCharacterAttributes(this.selectionStart,
				this.selectionEnd - this.selectionStart, sas, false);
		rtep.selectRange(this.selectionStart, this.selectionEnd);
	}
}
