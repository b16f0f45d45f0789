/*
 * Declares date settings for a control: a display format string and whether an empty date is
 * allowed.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitDate {
	void setDateTimeFormat(String fmt);

	void setAllowNullDate(boolean allowNullDate);
}
