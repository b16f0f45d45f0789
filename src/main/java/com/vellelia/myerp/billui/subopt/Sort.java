/*
 * Changes nothing: doOpt only writes a debug message and never reads the context or the
 * operation's parameters.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

//该Sort操作由多样式表单查询实现，故子操作直接置成空
public class Sort  implements SubOpt{
    
	/*** 单据主表的排序处理，已改由多样式表单实现，这里只输出提示。 */
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.debug("Java中原来VB的Sort子操作已经不用了,改用多样式表单实现.");
	}
	
	
	private  void  pSort(BillViewer oViewer){
    }
}
