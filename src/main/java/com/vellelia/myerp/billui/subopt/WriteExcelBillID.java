/*
 * Sub-operation that performs no work: invoking it only logs an error that reports its operation
 * key as not implemented, then returns.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class WriteExcelBillID implements SubOpt {

    public WriteExcelBillID() {        
    }

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:" + opt.getOptKey());
    }

}
