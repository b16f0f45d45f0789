package com.vellelia.myerp.uicontroldesign.debug.editor;

public interface BreakPointChangeListener {
}
