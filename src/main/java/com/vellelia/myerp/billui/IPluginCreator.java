package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;

/**
 * 插件创建器类
 */
public interface IPluginCreator {
	
	/**
	 * 创建插件
	 */
	IPlugin createPuluin(Env env, IBillViewerMgr bill, BillMetaLinkedTable bmlt, ArrayList plugins, BillViewer bv, String pluginkey, String pluginType, String pluginImpl, PluginContext plugincache);


}
