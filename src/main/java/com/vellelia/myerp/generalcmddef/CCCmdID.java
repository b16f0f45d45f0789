/*
 * Integer command codes 0 to 4, one per count-sheet action, kept as plain static ints rather than
 * an enum.
 */
package com.vellelia.myerp.generalcmddef;

public class CCCmdID {
	public final static int CREATE_CC = 0;// 新建盘点单
	public final static int OPEN_CC = 1;// 打开盘点单
	public final static int CC_STATE_UPDATE = 2;// 盘点动作确认
	public final static int DELETE_CC = 3;// 删除盘点单
	public final static int BATCH_DELETE_CC = 4;// 删除所有待审核状态的盘点表
}
