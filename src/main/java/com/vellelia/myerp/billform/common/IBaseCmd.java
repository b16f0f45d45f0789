/*
 * Declares an undoable command, with each operation reporting success.
 */
package com.vellelia.myerp.billform.common;

public abstract interface IBaseCmd {

	/** 执行本命令 */
	public abstract boolean doCmd();

	/** 反命令，撤销本操作所产生的作用 */
	public abstract boolean undoCmd();
}
