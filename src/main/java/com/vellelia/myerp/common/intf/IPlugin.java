package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;

/**
 * A window the main program opens on a command: a bill viewer, a workflow client, a plan panel.
 */
public interface IPlugin {

	void init(Env env, IBillViewerManager viewerManager, String key);

	String getCaption();

	IChildForm getPanel();

	int getPluginType();

	boolean isShowNow();

	void runUIOpt(String optKey) throws Throwable;
}
