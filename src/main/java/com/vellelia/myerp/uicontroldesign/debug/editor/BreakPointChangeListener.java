package com.vellelia.myerp.uicontroldesign.debug.editor;

/**
 * Told when a breakpoint of the source editor is added, removed or switched on or off; index is
 * the breakpoint's line index.
 */
public interface BreakPointChangeListener {

	void breakPointAdded(int index);

	void breakPointRemoved(int index);

	void breakPointChanged(int index, boolean enabled);
}
