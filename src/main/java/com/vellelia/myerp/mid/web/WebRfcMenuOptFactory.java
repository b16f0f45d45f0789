package com.vellelia.myerp.mid.web;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.common.intf.IRfcMenuOptFactory;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.WebRfcMenuOpt;

public class WebRfcMenuOptFactory implements IRfcMenuOptFactory {

	@Override
	public IRfcMenuOpt createRfcMenuOpt(IContext context) {
		return new WebRfcMenuOpt((MBillContext) context);
	}
}
