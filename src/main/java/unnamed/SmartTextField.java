/*
 * Text field that commits edits through key and focus-loss listeners tied to a
 * GridRowCountUpdater. It tracks whether its text was edited and clears that flag after each
 * setText.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * 自感应JTextField，在环境变化及时处理
 */
final class SmartTextField extends JTextField {

	/**
	 * 关联的属性更新对象
	 */
	GridRowCountUpdater rowCountUpdater = null;

	/**
	 * 文本是否被修改，调用setText后复位
	 */
	boolean textChanged = false;

	/**
	 * 构建一个智能文本框
	 * 
	 * @param aUI
	 *            - 所属属性面板（未使用）
	 * @param field
	 *            - 关联的属性更新对象
	 */
	public SmartTextField(final BillFormPropPanel aUI, final GridRowCountUpdater field) {
		super();
		this.rowCountUpdater = field;
		addKeyListener(new CommitOnKeyListener(this));
		addFocusListener(new CommitOnFocusLostListener(this));
	}

	/*
	 * @see javax.swing.JTextField#setDocument(javax.swing.text.Document)
	 */
	@Override
	public final void setDocument(final Document aDocument) {
		// JTextField's own constructor calls setDocument, so this listener is attached before
		// rowCountUpdater is assigned, and again for any later document.
		super.setDocument(aDocument);
		if (aDocument != null) {
			aDocument.addDocumentListener(new DirtyDocumentListener2(this));
		}
	}


	/*
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	@Override
	public final void setText(final String newValue) {
		super.setText(newValue);
		// The flag is cleared only after super.setText returns, so document events from that call
		// come before the reset.
		this.textChanged = false;
	}

}
