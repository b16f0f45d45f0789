/*
 * Holds process-wide design settings in static fields that every caller shares. They are the
 * resource resolver and the bill metadata, both null until set, and the status names for a new and
 * an audited bill, which default to "Init" and "Audited". Two public flags control whether
 * validation is skipped and whether caching is on, with caching on by default.
 */
package com.vellelia.myerp.billdesign.base;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.IMetaResourceResolver;

public class BillDesignSetting {

	private static IMetaResourceResolver resourceResolver = null;

	private static BillMetaData metaData = null;

	private static String initStatus = "Init";

	private static String auditedStatus = "Audited";

	public static boolean skipValidation = false;

	public static boolean enableCache = true;

	public static void setResourceResolver(IMetaResourceResolver resourceResolver0) {
		resourceResolver = resourceResolver0;
	}

	public static IMetaResourceResolver getResourceResolver() {
		return resourceResolver;
	}

	public static void setMetaData(BillMetaData data) {
		metaData = data;
	}

	public static BillMetaData getMetaData() {
		return metaData;
	}

	public static String getInitStatus() {
		return initStatus;
	}

	public static void setInitStatus(String status) {
		initStatus = status;
	}

	public static String getAuditedStatus() {
		return auditedStatus;
	}

	public static void setAuditedStatus(String status) {
		auditedStatus = status;
	}

}
