package com.vellelia.myerp.skin.windows;

public class WindowsTabbedPaneUI {
}
