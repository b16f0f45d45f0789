package com.vellelia.myerp.skin.windows;

public class WindowsScrollBarUI {
}
