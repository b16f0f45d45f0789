/*
 * Finds and checks source-bill references for a bill viewer. OpenSourceNo and GetSourceNo build a
 * Union query over pairs of header and detail tables, matching an ID either as a header BillID or
 * as a detail BillDtlID. The first opens the matching bill through UI variables and a UI
 * operation; the second returns a bill number and adds to a static ID-to-number cache that entries
 * are only ever added to. checkSourceBill gathers bill IDs, lock numbers and source numbers from
 * the head or a grid, compares them in batches with SCM_LockNum through getInforBySourceID, and
 * throws one error listing every mismatching source number.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.util.HashMap;

public class mdlGetSourceNo  {

	private static HashMap<Integer,String> oColSourceNo = null;
	
	public static Boolean OpenSourceNo(BillViewer UIDoc, int SourceID, String BillKeys, String TableNames, String UIOptName) throws Throwable {
		Env env = App.getEnv(UIDoc);
		// BillKeys is colon-separated and TableNames is pipe-separated, with one key for each
		// table pair, and each pair is written Head:Detail. For example, keys "A:B" with tables
		// "H1:D1|H2:D2" give two pairs.
		String[] ArrayBillKey = StringUtil.split(BillKeys, ":");
		String[] ArrayTableName = StringUtil.split(TableNames, "|");
		if (ArrayBillKey.length != ArrayTableName.length) {
			throw new RuntimeException("The Function [OpenSourceNo()] define error!");
		}

		String sSQL = "";
		for (int i = 0; i < ArrayBillKey.length; i++) {
			
			String[] sTableNames = StringUtil.split(ArrayTableName[i], ":");
			String HTableName = sTableNames[0];
			String DTableName = sTableNames[1];
			
			// For each pair, the first select finds SourceID as a header BillID and the second
			// finds the header whose detail row has BillDtlID = SourceID. Every row carries the
			// pair's key as a literal first column.
			sSQL = sSQL
				+ (sSQL.length() > 0 ? " Union " : " ")
				+ " Select '" + ArrayBillKey[i] +  "',BillID,BillTypeID From " + HTableName + " Where BillID = " + SourceID + " Union "
				+ " Select '" + ArrayBillKey[i] +  "',H.BillID,H.BillTypeID From " + HTableName + " H Inner join " + DTableName + " D On H.BillID = D.BillID "
				+ "Where D.BillDtlID = " + SourceID;
		}
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (oRst.bkSize() <= 0)
		{
			return false;
		}
		else
		{
			// Only the first row is used. C1 gets the key looked up from the BillTypeID in column
			// 3, not the literal key in column 1, and all three variables are set before the UI
			// operation runs.
			oRst.bkFirst();
			
			String sBillKey = mdlBillType.GetBillKeyByID(env, oRst.bkGetInt(3));
			UIDoc.evaluateUIExp("SetUIVariable(C1," + sBillKey + ")");
			UIDoc.evaluateUIExp("SetUIVariable(C2," + oRst.bkGetInt(2) + ")");
			UIDoc.evaluateUIExp("SetUIVariable(C3," + oRst.bkGetInt(3) + ")");
			UIDoc.UIOperation(UIOptName);
			return true;
		}
	}
	
	public static String GetSourceNo(BillViewer UIDoc, int SourceID, String TableNames) throws Throwable {
		Env env = App.getEnv(UIDoc);
		BKRowSet oRst = UIDoc.getBillDoc().rstHead();
		if (oColSourceNo == null) {
			oColSourceNo = new HashMap<Integer, String>();
		}
		
		RefParameter<String> sGetSourceNo = new RefParameter<String>();
		// A cached ID is answered without touching the database.
		if (ExistInCollection(SourceID, sGetSourceNo))
		{
			return sGetSourceNo.getValue();
		}

		String[] ArrayTableName = StringUtil.split(TableNames, "|");

		String sSQL = "";
		for (int i = 0; i < ArrayTableName.length; i++) {
			
			String[] sTableNames = StringUtil.split(ArrayTableName[i], ":");
			String HTableName = sTableNames[0];
			String DTableName = sTableNames[1];
			
			// Each pair returns the header row whose BillID is SourceID and every detail row of
			// the bill that owns detail SourceID, each row with the header's No.
			sSQL = sSQL
				+ (sSQL.length() > 0 ? " Union " : " ")
				+ " Select BillID,No From " + HTableName + " Where BillID = " + SourceID + " Union "
				+ " Select BillDtlID,No From " + HTableName + " H Inner join " + DTableName + " D On H.BillID = D.BillID "
				+ "Where H.BillID = (Select BillID From " + DTableName + " Where BillDtlID = " + SourceID + ")";
		}
		
		oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (oRst.bkSize() <= 0)
		{
			return "";
		}
		oRst.bkFirst();
		// A Union names its columns after the first select, so detail BillDtlID values arrive
		// under BillID and share the cache with header IDs. Caching all sibling details lets later
		// lookups for them skip the query.
		for (int i = 0; i < oRst.bkSize(); i++) {
			String sNo = oRst.bkGetString("No");
			oColSourceNo.put(oRst.bkGetInt("BillID"), sNo);
			oRst.bkNext();
		}
		
		// An empty result gives an empty string, while rows that do not include SourceID give the
		// literal text Null.
		if (ExistInCollection(SourceID, sGetSourceNo))
		{
			return sGetSourceNo.getValue();
		}
		else
		{
			return "Null";
		}
	}
	
	/**
	 * Sets Value to the cached number, or to an empty string when Key is absent, and reports
	 * whether Key was found.
	 */
	private static Boolean ExistInCollection(int Key, RefParameter<String> Value) {
		Boolean bExistInCollection = oColSourceNo.containsKey(Key);
		if (bExistInCollection)
		{
			Value.refValue = oColSourceNo.get(Key);
		}
		else
		{
			Value.refValue = "";
		}
		return bExistInCollection;
	}
	
    /**
     * 检查锁库数量有没有变化
     * 
     * @param oUIDoc
     * @param sBillIDKey
     * @param sLockNum
     * @param sSourceNOKey
     * @return
     * @throws Throwable
     */
    public static Boolean checkSourceBill(BillViewer oUIDoc, String sBillIDKey, String sLockNum, String sSourceNOKey)
            throws Throwable {
        int lOldActiveGrid = oUIDoc.getActiveGrid();
        int lOldActiveRow = oUIDoc.getActiveRow();
        BillMetaField oFld = oUIDoc.getMetaTable().MetaFields.Item(sBillIDKey);
        String sErr = "";
        String sGetInforBySourceID;
        // A head field holds one value for the whole bill, so only that one BillID is checked and
        // the active grid and row are left unchanged.
        if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {
            HashMap<Integer, Integer> lockNumMap = new HashMap<Integer, Integer>();
            HashMap<Integer, String> sourceNOMap = new HashMap<Integer, String>();
            int iBillID = VariantConvertor.toInt(oUIDoc.getValue(sBillIDKey));
            int iLockNum = VariantConvertor.toInt(oUIDoc.getValue(sLockNum));
            String sSourceNO = VariantConvertor.toString(oUIDoc.getValue(sSourceNOKey));
            // IDs of zero or less are not put in the maps, so they never produce a mismatch.
            if (iBillID > 0) {
                if (!lockNumMap.containsKey(iBillID))
                    lockNumMap.put(iBillID, iLockNum);
                if (!sourceNOMap.containsKey(iBillID))
                    sourceNOMap.put(iBillID, sSourceNO);
            }
            sErr=getInforBySourceID(oUIDoc, VariantConvertor.toString(Integer.valueOf(iBillID)), lockNumMap, sourceNOMap);
        } else {
            int iGridIndex = oFld.GridIndex;
            // Values are read through the active grid and row, so both are moved here and restored
            // after the batches.
            oUIDoc.setActiveGrid(iGridIndex);
            HashMap<Integer, Integer> billIDMap = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> lockNumMap = new HashMap<Integer, Integer>();
            HashMap<Integer, String> sourceNOMap = new HashMap<Integer, String>();
            for (int i = oUIDoc.getFirstDataRow(); i <= oUIDoc.getGridRows(iGridIndex); i++) {
                oUIDoc.setActiveRow(i);
                BKBookmark bkmk = oUIDoc.getBookMark();
                if (bkmk.getI() > 0 && !bkmk.isSubTotal() && !bkmk.isFixRow()) {
                    int iBillID = VariantConvertor.toInt(oUIDoc.getValue(sBillIDKey));
                    int iLockNum = VariantConvertor.toInt(oUIDoc.getValue(sLockNum));
                    String sSourceNO = VariantConvertor.toString(oUIDoc.getValue(sSourceNOKey));

                    if (iBillID > 0) {
                        if (!billIDMap.containsKey(iBillID))
                            billIDMap.put(iBillID, iBillID);
                        // When several rows share a BillID, the first row's lock number and source
                        // number are the ones compared.
                        if (!lockNumMap.containsKey(iBillID))
                            lockNumMap.put(iBillID, iLockNum);
                        if (!sourceNOMap.containsKey(iBillID))
                            sourceNOMap.put(iBillID, sSourceNO);
                    }
                }
            }
            /**
             * 如果BillID太多，就分段来获取数据
             * 尽量控制每次传给SQL的BillID数≤500 防止SQL字符串过长
             */
            String sBillIds = "";
            int l = 0;
            for (Integer iBillID : billIDMap.values()) {
                // When l + 1 reaches a multiple of 500, the gathered IDs are sent and the current
                // ID starts a new batch. With 1200 IDs, the batches hold 499, 500 and 201.
                if ((l + 1) % 500 != 0) {
                    sBillIds += "," + iBillID;
                } else {
                    sGetInforBySourceID = getInforBySourceID(oUIDoc, StringUtil.mid(sBillIds, 1), lockNumMap, sourceNOMap);
                    sErr += sGetInforBySourceID;
                    sBillIds = "," + iBillID;
                }
                l++;
            }
            // The last, partial batch is sent here.
            if (sBillIds != "") {
            	sGetInforBySourceID = getInforBySourceID(oUIDoc, StringUtil.mid(sBillIds, 1), lockNumMap, sourceNOMap) ;
                sErr +=sGetInforBySourceID;
            }
            oUIDoc.setActiveGrid(lOldActiveGrid);
            oUIDoc.setActiveRow(lOldActiveRow);
        }
        if (sErr.length() > 0) {
            throw (new BKError("无效的源单:\r\n" + sErr));
        }
        return true;
    }

    private static String getInforBySourceID(BillViewer UIDoc, String sBillIDs, HashMap<Integer, Integer> lockNumMap,
            HashMap<Integer,String> sourceNOMap) throws Throwable {
        Env env = App.getEnv(UIDoc);
        try {
            int iBillID = -1;
            Integer[] iBillIDs = null;
            if (sBillIDs.length() > 0) {
                iBillIDs = StringUtil.getIntArray(sBillIDs);
                iBillID = iBillIDs[0];
            } else {
                return "";
            }
            // Only the first parsed ID is checked for being negative before the query runs.
            if (iBillID < 0) {
                return "";
            }

            String sSQL = "select BillID,LockNum from SCM_LockNum where BillID in(" + sBillIDs + ")";
            BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
            String sErr = "";
            // A BillID missing from SCM_LockNum adds nothing. For each row that is found, a lock
            // number different from the form's adds that bill's source number followed by a line
            // break.
            for (int i = 0; i < oRst.bkSize(); i++) {
                int iLNBillID = oRst.bkGetInt(1);
                int iLockNum = oRst.bkGetInt(2);
                if (iLockNum != lockNumMap.get(iLNBillID)) {
                    sErr += sourceNOMap.get(iLNBillID) + "\r\n";
                }
                oRst.bkNext();
            }
            return sErr;
        } catch (Throwable t) {
            throw t;
        }
    }
	
}
