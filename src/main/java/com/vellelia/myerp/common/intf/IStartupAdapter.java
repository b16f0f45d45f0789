package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;

/**
 * IStartup with no window, for the web server: there is no container, status bar or divider,
 * and the window methods do nothing. Subclasses supply script, menu and bill handling.
 */
public abstract class IStartupAdapter implements IStartup {

	@Override
	public Container getContainer() {
		return null;
	}

	@Override
	public Component toComponent() {
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void exit() {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public String getServer() {
		return null;
	}

	@Override
	public String getService() {
		return null;
	}

	@Override
	public int getDividerSize() {
		return 0;
	}

	@Override
	public boolean getDividerReSize() {
		return false;
	}

	@Override
	public boolean getDividerAutoscrolls() {
		return false;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public void showMessage(String message) {
	}

	@Override
	public void showProgress(int value) {
	}

	@Override
	public void setStatusBarText(String text) {
	}

	@Override
	public Object eval(String exp, String des) {
		return null;
	}

	@Override
	public String getLoginUIIni(String section, String name) {
		return "";
	}

	@Override
	public boolean existBillUIForm(String tableKey) {
		return false;
	}

	@Override
	public IBillViewer getSelectedBillViewer() {
		return null;
	}
}
