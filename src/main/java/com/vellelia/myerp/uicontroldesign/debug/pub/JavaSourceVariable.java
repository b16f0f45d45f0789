package com.vellelia.myerp.uicontroldesign.debug.pub;

public class JavaSourceVariable {
}
