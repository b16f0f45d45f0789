package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;

/**
 * The program's main window, desktop or web, as the core and the login see it: its container,
 * server address, status bar, menus and open bills.
 */
public interface IStartup {

	Container getContainer();

	Component toComponent();

	void start();

	void exit();

	boolean isActive();

	void resize(int width, int height);

	String getServer();

	String getService();

	int getDividerSize();

	boolean getDividerReSize();

	boolean getDividerAutoscrolls();

	Image getImage(URL url);

	void showMessage(String message);

	void showProgress(int value);

	void setStatusBarText(String text);

	void refreshAllMenu() throws Throwable;

	void handleSubsysEntry(String subSys, String entryName) throws Throwable;

	Object eval(String exp, String des);

	Object evalJS(String js);

	String getLoginUIIni(String section, String name);

	boolean existBillUIForm(String tableKey);

	Object getBillUIForm(String tableKey);

	IBillViewer getSelectedBillViewer();
}
