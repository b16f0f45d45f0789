/*
 * Builds the shared bill metadata used by mid-tier tests. getMetaData creates a global
 * BillMetaData instance with an empty table collection, four operation entries, two UI operations,
 * formula class lists per context and one Init status. BillNoUI and PeriodSum add their tables to
 * the MetaTables it creates, and UtilTest4Mid later walks them through the global instance. Each
 * call builds a fresh object and replaces both the global instance and the MBillMetaData
 * registration.
 */
package com.vellelia.myerp.mid.test;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFormulaProgID;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

public class BasicMetaData {
	
	// 创建BillMetaData
	public static BillMetaData getMetaData() {
		
		BillMetaData billMetaData = new BillMetaData(null);
		// The option and status collections below are built from getInstanceNoCheck, so the
		// instance has to be registered before they are constructed.
		BillMetaData.setInstance(billMetaData);	// 一定要设置
		billMetaData.MetaTables = new BillMetaTableCollection(billMetaData);
		
		//OptCollection
		BillMetaOptCollection billMetaOptCollection = new BillMetaOptCollection(BillMetaData.getInstanceNoCheck());
		// SaveObject, LoadObject and DeleteObject point at the same prog ID, while ConvertStatus
		// gets its own value.
		BillMetaOpt optSave = new BillMetaOpt(billMetaOptCollection);
		optSave.Key = "SaveObject";
		optSave.OptProgID = "BillMidLib.MBillDoc";
		billMetaOptCollection.Add(optSave);
		
		BillMetaOpt optLoad = new BillMetaOpt(billMetaOptCollection);
		optLoad.Key = "LoadObject";
		optLoad.OptProgID = "BillMidLib.MBillDoc";
		billMetaOptCollection.Add(optLoad);
		
		BillMetaOpt optDelete = new BillMetaOpt(billMetaOptCollection);
		optDelete.Key = "DeleteObject";
		optDelete.OptProgID = "BillMidLib.MBillDoc";
		billMetaOptCollection.Add(optDelete);
		
		BillMetaOpt optConvert = new BillMetaOpt(billMetaOptCollection);
		optConvert.Key = "ConvertStatus";
		optConvert.OptProgID = "1";
		billMetaOptCollection.Add(optConvert);
		billMetaData.setOptCollection(billMetaOptCollection);
		
		BillMetaUIOptCollection uiOptCollection = new BillMetaUIOptCollection(billMetaData);
		billMetaData.setUIOptCollection(uiOptCollection);
		uiOptCollection.Add(createUIOpt(uiOptCollection, "_FormInitialize"));
		uiOptCollection.Add(createUIOpt(uiOptCollection, "_FormUnload"));
		
		BillMetaFormulaProgID mfpg = new BillMetaFormulaProgID(billMetaData);
		billMetaData.MetaFormulaProgID = mfpg;
		
		// Each context key gets a list of class prog IDs separated by semicolons.
		mfpg.SetFormulaProgID("BillUIDocument",
				"BillUILib.BillUIHandle;" +
						"BillUILib.CDicFormula;"+
						"BillUILib.CRptFormula;"+
						"BillUILib.BillUIGL;" +
						"BillUIEx.BillUIDocFormula;"+
						"BillUIEx.CAlarmFormula;"+
						"BillUIBiz.BillOptEntry;"+
						"BKPPUIExt.CUIFORMULA;"+
						"BKSubmitUIExt.CUIFORMULA;"+
						"BKQCUIExt.CUIFORMULA;" +
						"BKPP3UIExt.CUIFORMULA");
		mfpg.SetFormulaProgID("MBillContext",
				"BillMidEx.MBillExFormula;BillMidVch.MBillData;BKPPMidExt.CMidFORMULA;BKSubmitMidExt.CMidFORMULA");
		mfpg.SetFormulaProgID("BillDocument",
				"BillOmEx.BillOmExFormula;" +
				"BKPPOmExt.COmFORMULA");
		
		BillMetaStatusCollection statusCollection = new BillMetaStatusCollection(BillMetaData.getInstanceNoCheck());
		BillMetaStatus initStatus = new BillMetaStatus(statusCollection);
		initStatus.Key = "Init";
		initStatus.Caption = "初始状态";
		// PeriodSum passes this same value 0 to setMigrateStatusValue.
		initStatus.Value = 0;
		statusCollection.Add(initStatus);
		billMetaData.setStatusCollection(statusCollection);
		
		billMetaData.ViewLinesCount = 1000;
		
		// Called only after every collection above is attached.
		billMetaData.afterRead();
		billMetaData.init4Test();
		
		MBillMetaData.setBillMetaData(billMetaData);
		return billMetaData;
	}

	private static BillMetaUIOpt createUIOpt(BillMetaUIOptCollection _collection, String _key) {
		BillMetaUIOpt op = new BillMetaUIOpt(_collection);
		op.Key = _key;
		// runAsExp becomes the key plus (), e.g. _FormInitialize(). That names the expression
		// formula BillNoUI registers under the same key.
		op.runAsExp = _key + "()";
		op.NeedRowCheck = false;
		op.SetSubOptDataIdxes("0");
		return op;
	}

}
