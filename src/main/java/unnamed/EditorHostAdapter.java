/*
 * Works as an editor host that is its own host and its own focus component. It keeps a top parent
 * until release, plus two flags: whether it sits in a grid and whether focus should be ignored.
 * Key bindings pass straight through to the inherited Swing handling.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public final class EditorHostAdapter extends HostUnitPanel  {
	private JComponent topParent = null;
	/**
	 * Public and false by default; isForGrid returns whatever callers have set here.
	 */
	public boolean forGrid = false;
	private boolean ignoreFocus = false;
	
	public EditorHostAdapter(JComponent topParent) {
		super();
		this.topParent = topParent;
	}
	
	//外部包容性得到顶层父控件(对于窗口对象应该是它本身,对于子控件应获取它的顶级父控件)
	@Override
	public final JComponent getTopParent() {
		return this.topParent;
	}
	
	//父控件要获取一个控件的实现类,此接口在父控件接管处理控件的KeyBinding时在拦截控件内的按钮事件.
	@Override
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Makes the protected JComponent processKeyBinding reachable by a parent that takes over
		// key handling.
		return super.processKeyBinding(ks, e, condition, pressed);
	}
	
	//当前对象是否从属与grid中
	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}
	
	//设置当前对象是否忽略渲染组件获取焦点
	@Override
	public final void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}
	
	@Override
	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}
	
	//当前组件的对外接口(如:Grid要获取Cell的控件对象需要用到它)
	@Override
	public JComponent toHostComponent() {
		// This and toFocusComponent both return this panel, so the grid cell and the focus target
		// are the same component.
		return this;
	}
	
	//当前组件中获取焦点的组件
	@Override
	public JComponent toFocusComponent() {
		return this;
	}
	
	@Override
	public void selectAllContext() {
		
	}
	
	@Override
	public void setError(String errorString) {

	}
	
	@Override
	public void release() {
		// After release, getTopParent returns null.
		topParent = null;
	}
	
	@Override
	public boolean isContainer() {
		return false;
	}
	
	//可编辑对象设置是否可编辑
	@Override
	public void setEditorEnable( boolean isEnable ) {
		
	}
	
	//可编辑对象设置前缀
	@Override
	public void setEditorCaption( String caption ) {
		
	}
}
