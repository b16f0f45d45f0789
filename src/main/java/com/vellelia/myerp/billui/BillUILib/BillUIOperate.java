/*
 * Dispatches right-side operations by key: doOpt compares the operation key, ignoring case,
 * against eight names and passes the same context and operation to a freshly created handler of
 * the matching Right class on every call. createSubOpt returns this one dispatcher for every
 * sub-operation key, so all routing happens inside doOpt, and no handler instance is kept between
 * calls. Keys that match none of the names are only logged as not implemented.
 */
package com.vellelia.myerp.billui.BillUILib;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.subopt.right.RightCancel;
import com.vellelia.myerp.billui.subopt.right.RightCopy;
import com.vellelia.myerp.billui.subopt.right.RightMode;
import com.vellelia.myerp.billui.subopt.right.RightModify;
import com.vellelia.myerp.billui.subopt.right.RightNew;
import com.vellelia.myerp.billui.subopt.right.RightPaste;
import com.vellelia.myerp.billui.subopt.right.RightSave;
import com.vellelia.myerp.billui.subopt.right.RightSelectAll;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class BillUIOperate implements SubOpt, ISubOptFactory {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if ("RightSave".equalsIgnoreCase(opt.getOptKey())) {
			new RightSave().doOpt(context, opt);
		} else if ("RightCancel".equalsIgnoreCase(opt.getOptKey())) {
			new RightCancel().doOpt(context, opt);
		} else if ("RightMode".equalsIgnoreCase(opt.getOptKey())) {
			new RightMode().doOpt(context, opt);
		} else if ("RightModify".equalsIgnoreCase(opt.getOptKey())) {
			new RightModify().doOpt(context, opt);
		} else if ("RightNew".equalsIgnoreCase(opt.getOptKey())) {
			new RightNew().doOpt(context, opt);
		} else if ("RightCopy".equalsIgnoreCase(opt.getOptKey())) {
			new RightCopy().doOpt(context, opt);
		} else if ("RightPaste".equalsIgnoreCase(opt.getOptKey())) {
			new RightPaste().doOpt(context, opt);
		} else if ("RightSelectAll".equalsIgnoreCase(opt.getOptKey())) {
			new RightSelectAll().doOpt(context, opt);
		} else {
			// An unknown key raises no error to the caller; it only shows up in the debug log.
			DebugUtil.error("Not impl opt=" + opt.getOptKey());
		}
	}

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}

}
