/*
 * Callbacks for changes to the breakpoint list: a breakpoint added or removed, all removed, or the
 * skip-all flag toggled.
 */
package com.vellelia.myerp.debug;

import unnamed.AbstractConfigItem;

/**
 * 断点改变监听器
 * 
 *
 */
public interface IBreakPointChangeListener {
	public void addBreakPoint(AbstractConfigItem breakPoint);

	public void removeBreakPoint(AbstractConfigItem breakPoint);

	public void removeAll();

	public void SkipAllBreakPointChanged(boolean skipAll);
}
