/*
 * Sub-operation whose doOpt only writes an error-level debug message containing the option key and
 * changes no context or document state.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class AfterSaveMid implements SubOpt {

    @Override
    public void doOpt(SubOperationContext opt, Opt subOpt) throws Throwable {
        DebugUtil.error(">subOpt not impl:" + subOpt.getOptKey());

    }

}
