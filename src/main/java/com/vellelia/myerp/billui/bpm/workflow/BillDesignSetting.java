/*
 * Holds process-wide static settings for the bill designer: a default metadata resource resolver,
 * a map of extra resolvers keyed by config name, the status strings for the initial and audited
 * states, and two JavaScript switches. getConfigResourceResolver turns a bill key into a config
 * name through the bill metadata, then passes it to getConfigResourceResolverByConfigName to pick
 * a resolver. Both resolver fields start null, so the setters have to run before any lookup can
 * return a resolver.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;

import java.util.HashMap;

public class BillDesignSetting {
	private static IMetaResourceResolver ResourceResolver = null;
	private static HashMap<String, IMetaResourceResolver> additionalResouceResolver = null;

	//状态
	private static String InitStatus = "Init";
	private static String AuditedStatus = "Audited";

	public static boolean EnableJS = false;
	public static boolean EnableJSEmbed = true;
	
	public static IMetaResourceResolver getAllmenuResourceResolver()
	{
		return ResourceResolver;
	}

	public static void setResourceResolver(IMetaResourceResolver aResourceResolver)
	{
		ResourceResolver = aResourceResolver;
	}
	
	public static void setAdditionalResourceResolver(HashMap<String, IMetaResourceResolver> additionalResolver)
	{
		additionalResouceResolver = additionalResolver;
	}
	public static IMetaResourceResolver getConfigResourceResolver(String key)
	{
		String configName= BillUIHelp.getBillMetaData().getConfigNameByBillKey(key);
		return getConfigResourceResolverByConfigName(configName);
	}

	public static IMetaResourceResolver getConfigResourceResolverByConfigName(String configName)
	{
		IMetaResourceResolver resolver;
		// A blank or null config name falls back to the default resolver. Any other name is looked
		// up in the extra map, and a name that is not in the map gives null.
		if(StringUtil.isBlankOrNull(configName)) 
		{
			resolver= ResourceResolver;
		}
		else
		{
			resolver= additionalResouceResolver.get(configName);
		}
		return resolver;
	}

	public static String getInitStatus() {
		return InitStatus;
	}

	public static void setInitStatus(String initStatus) {
		InitStatus = initStatus;
	}

	public static String getAuditedStatus() {
		return AuditedStatus;
	}

	public static void setAuditedStatus(String auditedStatus) {
		AuditedStatus = auditedStatus;
	}
	
	
}
