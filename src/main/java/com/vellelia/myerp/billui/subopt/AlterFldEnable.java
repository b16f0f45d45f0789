/*
 * Sub-operation whose doOpt only logs an error naming the option key, leaving the context, viewer
 * and document untouched.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

//不做处理
public class AlterFldEnable implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        DebugUtil.error(">subOpt not impl:" + opt.getOptKey());

    }

}
