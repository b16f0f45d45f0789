/*
 * Entry points for the costing and undo-costing forms. Each Init method stores the connection,
 * operator and period settings in UIGlobal and then loads the form. Cost or UndoCost builds a new
 * form object on the same document and runs its command, relying on the state that the Init call
 * left in UIGlobal and in UICalc's static location map.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;

public class UIEntry {
	public UIEntry() {
	}

	public void InitCost(BillViewer oUIDoc, String sServer, int iDBType,
			String sDSN, int iCorpId, int iOperatorId, int iCurrentPeriodId,
			int iNextPeriodId, int iPreivousPeriodId, String sCommandString)
			throws Throwable {
		try {
			// Set first because it also derives the version that UICalc.InitCorpAw reads to choose
			// its query.
			UIGlobal.setCommandString(sCommandString);
			UIGlobal.setServer(sServer);
			UIGlobal.setDBType(iDBType);
			UIGlobal.setDSN(sDSN);
			UIGlobal.setCorpId(iCorpId);
			UIGlobal.setOperatorId(iOperatorId);
			UIGlobal.setCurrentPeriodId(iCurrentPeriodId);
			UIGlobal.setNextPeriodId(iNextPeriodId);
			UIGlobal.setPreivousPeriodId(iPreivousPeriodId);

			UICalc oForm = new UICalc(oUIDoc);
			oForm.Form_Load(App.getEnv(oUIDoc));
		} catch (Throwable t) {
			throw t;
		}
	}

	public void Cost(BillViewer oUIDoc) throws Throwable {
		UICalc oForm = new UICalc(oUIDoc);
		oForm.cmdEntryAccount_Click(App.getEnv(oUIDoc));
	}
	
	public void InitUndoCost(BillViewer oUIDoc, String sServer, int iDBType,
			String sDSN, int iCorpId, int iOperatorId, int iCurrentPeriodId,
			int iPreivousPeriodId, String sCommandString)
			throws Throwable {
		UIGlobal.setCommandString(sCommandString);
		UIGlobal.setServer(sServer);
		UIGlobal.setDBType(iDBType);
		UIGlobal.setDSN(sDSN);
		UIGlobal.setCorpId(iCorpId);
		UIGlobal.setOperatorId(iOperatorId);
		UIGlobal.setCurrentPeriodId(iCurrentPeriodId);
		// The next period id is not set here, so it keeps whatever value was stored before.
		UIGlobal.setPreivousPeriodId(iPreivousPeriodId);

		UnUICalc oForm = new UnUICalc(oUIDoc);
		oForm.Form_Load(App.getEnv(oUIDoc));
	}

	public void UndoCost(BillViewer oUIDoc) throws Throwable {
		UnUICalc oForm = new UnUICalc(oUIDoc);
		oForm.cmdEntryAccount_Click();
	}
}
