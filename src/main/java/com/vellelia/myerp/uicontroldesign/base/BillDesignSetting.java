/*
 * Holds process-wide static settings: a default resource resolver, a map from configuration name
 * to resolver, an enabled flag and the two bill state names. The setters must run before lookups,
 * because getResolverByConfigName reads resolverMap directly for any non-blank name.
 */
package com.vellelia.myerp.uicontroldesign.base;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;

import java.util.HashMap;

/**
 * 用于切换AllMenu以及BillMenu的ResourceResolver，
 * 以及提供初始化、审核单据状态
 */
public class BillDesignSetting
{
	private static IMetaResourceResolver allmenuResourceResolver = null;
	private static HashMap resolverMap = null;
	
	private static String initState = "Init";
	private static String auditedState = "Audited";
	
	public static boolean enabled = false;

	public static IMetaResourceResolver getAllmenuResourceResolver()
	{
		return allmenuResourceResolver;
	}

	public static void setAllmenuResourceResolver(IMetaResourceResolver allmenuResourceResolver)
	{
		BillDesignSetting.allmenuResourceResolver = allmenuResourceResolver;
	}

	public static void setResolverMap(HashMap billResolverMap)
	{
		resolverMap = billResolverMap;
	}
	
	/**
	 * Maps the bill key to its configuration name through the bill metadata, then resolves that
	 * name. A bill with a blank configuration name gets the all-menu resolver.
	 */
	public static IMetaResourceResolver getResolverByBillKey(String billKey)
	{
		IMetaResourceResolver ret = null;
		String configName = BillUIHelp.getBillMetaData().getConfigNameByBillKey(billKey);
		ret = getResolverByConfigName(configName);
		return ret;
	}
	
	public static IMetaResourceResolver getResolverByConfigName(String configName)
	{
		IMetaResourceResolver ret = null;
		if(StringUtil.isBlankOrNull(configName))
			ret = allmenuResourceResolver;
		else
			ret = (IMetaResourceResolver)resolverMap.get(configName);
		return ret;
	}
	
	public static String getInitState()
	{
		return initState;
	}
	
	public static String getAuditedState()
	{
		return auditedState;
	}
}
