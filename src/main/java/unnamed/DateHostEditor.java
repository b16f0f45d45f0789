/*
 * Wraps the date input control as a host component for the form editor, using the fixed yyyyMMdd
 * pattern. Instances come only from create, and every one gets a GridFocusListener. The
 * focus-ignore flag is stored locally and also forwarded to the nested editor. Selection and focus
 * go to the text field, and release drops the top-level parent reference.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.JDate;
import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * 日期专用宿主组件
 */
public final class DateHostEditor extends JDate implements IHostComponent {
	private static String DATE_PATTERN = "yyyyMMdd";

	private JComponent topParent = null;

	/**
	 * 是否位于表格内
	 */
	private boolean forGrid = false;
	private boolean ignoreFocus = false;

	// ===== 构造器 =====
	private DateHostEditor(JComponent topParent, FocusListener dependent, boolean refreshBorderClicked) {
		super(DATE_PATTERN, topParent, dependent, refreshBorderClicked, (byte) 0);
		this.topParent = topParent;
		
		this.addFocusListener(new GridFocusListener(this));
	}

	/**
	 * 创建宿主组件
	 * 
	 * @param topParent 顶层父组件
	 * @param dependent 焦点监听器
	 * @param refreshBorderClicked 标志
	 * @return 宿主组件
	 */
	public static DateHostEditor create(JComponent topParent, FocusListener dependent,
			boolean refreshBorderClicked) {
		DateHostEditor btn = new DateHostEditor(topParent, dependent, refreshBorderClicked);
		return btn;
	}

	// ===== IHostComponent 接口 =====
	public JComponent getTopParent() {
		return this.topParent;
	}
	
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Exposes Swing's protected key-binding dispatch, so the host can forward key strokes to
		// this control.
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * 设置标志:设置为在表格内
	 * 
	 * @param value boolean
	 */
	public void setForGrid(boolean value) {
		this.forGrid = value;
	}

	/**
	 * 在表格内?
	 * 
	 * @return boolean
	 */
	public boolean isForGrid() {
		return this.forGrid;
	}
	
	public void setShouldIgnoreFocus(boolean shouldIgnoreFocus) {
		this.ignoreFocus  = shouldIgnoreFocus;
		// The local flag answers shouldIgnoreFocus, and the nested editor receives the same value
		// so that both layers agree.
		this.editorComponent.editorComponent.setShouldIgnoreFocus(shouldIgnoreFocus);
	}

	public boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	public JComponent toHostComponent() {
		return this;
	}

	public JComponent toFocusComponent() {
		// Focus is directed to the inner text field rather than to this wrapper.
		return this.getTextField();
	}
	
	public void selectAllContext() {
		this.editorComponent.editorComponent.selectAll();
	}
	
	public void setEditorEnable(boolean enable) {
	}
	
	public void setEditorCaption(String caption) {
	}
	
	public void setError(String error) {
	}

	public void release() {
		this.topParent = null;
	}
	
	public boolean isContainer() {
		return false;
	}
}
