/*
 * Two integer state codes, 0 and 1, held as static int constants.
 */
package com.vellelia.myerp.generalcmddef;

public class CCState {
	public final static int NEW = 0;// 新盘点单
	public final static int CONFIRMED = 1;// 生效盘点单
}
