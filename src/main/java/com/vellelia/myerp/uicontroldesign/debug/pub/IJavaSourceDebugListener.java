package com.vellelia.myerp.uicontroldesign.debug.pub;

public interface IJavaSourceDebugListener {
}
