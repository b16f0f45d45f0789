/*
 * Installs, on the first call only, a UnitTypeFactory that wraps the current UnitFactory instance
 * as both the shared factory and the new UnitFactory instance.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.type.UnitFactory;

import unnamed.UnitTypeFactory;

public class BillUIGlobalInit {
	public static void init() {
		if (UnitTypeFactory.sharedFactory == null) {
			UnitFactory.setInstance(UnitTypeFactory.sharedFactory = new UnitTypeFactory(UnitFactory.getInstance()));
		}
	}
}
