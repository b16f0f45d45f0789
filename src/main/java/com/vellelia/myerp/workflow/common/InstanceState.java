/*
 * Instance lifecycle codes from -1 (not started) to 2 (killed), plus a helper that returns a
 * caption translated through App.t.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.core.App;

public class InstanceState {
	/*
	 * 未启动
	 */
	public static final int NOTOPEN = -1; 
	
	/*
	 * 正在运行
	 */
	public static final int PROCESSING = 0;  

	/*
	 * 成功关闭
	 */
	public static final int CLOSED = 1;    
	
	public static final int KILLED = 2;
	
	/*
	 * 返回状态字符串
	 */
	public static String getSateCaption(int _state)
	{
		
		// Codes outside -1 to 2 match no case and return the empty string.
		String desc = "";
		switch(_state)
		{
		case(NOTOPEN):
			desc = App.t("未启动");
			break;
		case(PROCESSING):
			desc = App.t("正在运行");
			break;
		case(CLOSED):
			desc = App.t("结束");
			break;
		case(KILLED):
			desc = App.t("关闭");
			break;
		}
		return desc;
	}
}
