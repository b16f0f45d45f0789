/*
 * Wraps a DicComboBox as an IHostComponent. The editor passed to create is kept as the top parent
 * until release clears it, while focus, text selection, key handling and the ignore-focus flag are
 * routed to the combo's editor field.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class UnitHostComponent extends DicComboBox implements IHostComponent {

	private JComponent hostComponent = null;
	
	/**
	 * 用于判断是否为gridform内的元素
	 */
	public boolean gridMode = false;

	
	/**
	 * Local copy of the flag, so shouldIgnoreFocus answers without asking the editor field.
	 */
	private boolean ignoreFocus = false;
	
	private UnitHostComponent(JComponent editor, IUnitFocusListener focusListener,boolean isGridForm) {
		super(editor, focusListener,isGridForm);
		this.hostComponent = editor;
	}

	public static UnitHostComponent create(JComponent editor, IUnitFocusListener focusListener,boolean isGridForm) {
		return new UnitHostComponent(editor, focusListener,isGridForm);
	}

	@Override
	public final JComponent getTopParent() {
		return hostComponent;
	}

	@Override
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// The combo's own key bindings run first; the editor field sees the stroke only when they
		// did not handle it.
		boolean handled = super.processKeyBinding(ks, e, condition, pressed);
		if (!handled){
			handled = super.comboUI.getEditorField().processKeyBindingHost(ks, e, condition, pressed);
		}
		return handled;
	}


	@Override
	public final boolean isForGrid() {
		// Reports only the public gridMode field; the isGridForm argument goes to the superclass
		// constructor and does not set it.
		return gridMode;
	}
	
	@Override
	public final void setShouldIgnoreFocus(boolean shouldIgnoreFocus) {
		this.ignoreFocus = shouldIgnoreFocus;
		// The flag is pushed to the editor field as well, so both ignore focus together.
		super.comboUI.getEditorField().setShouldIgnoreFocus(shouldIgnoreFocus);
	}

	@Override
	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}


	@Override
	public final JComponent toHostComponent() {
		return this;
	}

	/**
	 * 返回实体组件
	 */
	@Override
	public final JComponent toFocusComponent() {
		return super.comboUI.getEditorField();
	}

	/**
	 * 选择编辑框内的所有文本
	 */
	@Override
	public final void selectAllContext() {
		super.comboUI.getEditorField().selectAll();
	}

	/**
	 * 设置错误信息
	 */
	@Override
	public final void setError(String errorMessage) {

	}

	/**
	 * 判断是否为容器
	 */
	@Override
	public final boolean isContainer() {
		return false;
	}

	/**
	 * 设置编辑框的使用权限
	 */
	@Override
	public final void setEditorEnable(boolean enable) {

	}

	/**
	 * 设置编辑框的标题文字
	 */
	@Override
	public final void setEditorCaption(String capiton) {

	}
	
	/**
	 * 释放资源
	 */
	@Override
	public final void release(){
		// After release, getTopParent returns null.
		this.hostComponent = null;
	}
}
