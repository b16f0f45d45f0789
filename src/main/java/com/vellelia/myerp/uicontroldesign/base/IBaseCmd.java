package com.vellelia.myerp.uicontroldesign.base;

/**
 * Command基类
 */
public interface IBaseCmd
{
   /**
    * 执行命令
    */
	boolean doCmd() throws Throwable;
	
   /**
    * 取消命令，Undo
    */
	boolean undoCmd() throws Throwable;
}
