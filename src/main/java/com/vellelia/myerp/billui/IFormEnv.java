package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.midproxy.Env;

/**
 * 表格编辑控件自带上下文环境变量
 */
public	interface IFormEnv {
	/**
	 * 获取上下文环境
	 */
	Env getEnv();
}
