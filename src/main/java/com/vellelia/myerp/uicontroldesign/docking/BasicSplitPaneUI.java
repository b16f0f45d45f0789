package com.vellelia.myerp.uicontroldesign.docking;

public class BasicSplitPaneUI {
}
