package com.vellelia.myerp.applite;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * 主界面标签页的UI
 */
public class MainTabbedPaneUI extends BasicTabbedPaneUI
{

}
