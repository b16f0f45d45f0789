/*
 * Answers, for each bill field and its visibility, whether export includes it.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billmeta.BillMetaField;

public interface IExportFieldFilter {
	boolean isExportedField(BillMetaField field, boolean isVisible);
	
	boolean isNovisibleExported();
}
