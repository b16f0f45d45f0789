/*
 * Adapts UnderlineButton to IHostComponent so that the button serves as both the host component
 * and the focus component. It keeps a reference to a top-level parent JComponent until release()
 * clears it. The "editable" flag is mapped onto Swing's enabled state, while selectAllContext,
 * setError and setEditorCaption do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * 实现 IHostComponent 的宿主组件
 * 
 */
public final class HostComponent extends UnderlineButton implements IHostComponent
{
	private JComponent topParent = null;

	/**
	 * This field is public and is never assigned inside this class, so isForGrid only reports what
	 * a caller stored here; it defaults to false.
	 */
	public boolean forGrid = false;

	public HostComponent(JComponent topParent)
	{
		this.topParent = topParent;
	}

	/**
	 * @返回值：实现接口方法，获取宿主组件的父组件。
	 */
	public final JComponent getTopParent()
	{
		return this.topParent;
	}

	/**
	 * @返回值：实现接口方法，返回宿主实现是否渲染器/编辑器组件的标识。true则是渲染器/编辑器组件。
	 */
	public final boolean isForGrid()
	{
		return forGrid;
	}

	/**
	 * Exposes the inherited protected JComponent.processKeyBinding, so code outside the subclass
	 * can push a key stroke through this button's own bindings.
	 */
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public final void selectAllContext()
	{
	}

	public final void setError(String errString)
	{
	}

	// 设置是否应该忽略焦点触发事件。用于对焦点事件的临时控制。
	private boolean ignoreFocus = false;

	public final void setShouldIgnoreFocus(boolean shouldIgnore)
	{

		this.ignoreFocus = shouldIgnore;
	}

	public final boolean shouldIgnoreFocus()
	{
		return this.ignoreFocus;
	}

	/**
	 * 实现接口方法，返回接收焦点的组件，即自身。
	 */
	public final JComponent toFocusComponent()
	{
		return this;
	}

	public final JComponent toHostComponent()
	{
		return this;
	}

	/**
	 * After this call, getTopParent returns null.
	 */
	public final void release()
	{
		this.topParent = null;
	}

	/**
	 * 判断是否是容器
	 */
	public final boolean isContainer()
	{
		return false;
	}

	// 设置宿主是否可编辑
	public final void setEditorEnable(boolean enable)
	{
		this.setEnabled(enable);
	}

	public final void setEditorCaption(String caption)
	{
		// 空实现
	}
}
