/*
 * Declares one search that maps a caption, expression, text, field name and match mask to item
 * ids.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.EnumItemMatchMask;

public interface IBlurQuery {
	public Integer[] blurQuery(String caption, String expression, String text, String filedName,
			EnumItemMatchMask matchMask);
}
