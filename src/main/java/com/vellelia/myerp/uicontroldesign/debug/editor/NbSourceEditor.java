package com.vellelia.myerp.uicontroldesign.debug.editor;

public class NbSourceEditor {
}
