/*
 * Forwards every edit of the watched document, whether an insertion, a removal or an attribute
 * change, to the owner's onTextChanged.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 文本被编辑事件监听类 */
final class DocumentChangeListener4 implements DocumentListener
{
	// 所属的属性编辑框
	private LayerEditorBase owner;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param owner
	 *            所属自定义属性编辑框
	 */
	DocumentChangeListener4(LayerEditorBase owner)
	{
		this.owner = owner;
	}

	/** 当内容被删除时调用 */
	@Override
	public final void removeUpdate(DocumentEvent event)
	{
		this.owner.onTextChanged();
	}

	/** 当内容被插入时调用 */
	@Override
	public final void insertUpdate(DocumentEvent event)
	{
		this.owner.onTextChanged();
	}

	@Override
	public final void changedUpdate(DocumentEvent event)
	{
		// Attribute changes are forwarded too, so the owner is notified even when the text itself
		// did not change.
		this.owner.onTextChanged();
	}

}
