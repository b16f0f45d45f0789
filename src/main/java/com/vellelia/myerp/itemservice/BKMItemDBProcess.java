/*
 * Static helpers that send item and dictionary operations to a middle tier and return what comes
 * back. Each method builds a Request from a MidClassName/MidMethodName pair and an Env, adds
 * numbered parameters, calls request(), then reads the result from the return value or from
 * parameter slots. Output slots are registered with a byte flag (1 or 2) and usually an empty
 * placeholder array. After request() those slots are read with getParaValue and copied into the
 * caller's RefParameter. The save overloads also fall back to the ID of the primary dictionary
 * table's row set when no return value arrives.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;

import java.sql.SQLException;

public class BKMItemDBProcess {
	private BKMItemDBProcess() {}
	
	/**
	 * Prints only when the flag is true, so the output is always the word "true".
	 */
	static void debugPrint(boolean bEnable) {
		if (bEnable) {
			System.out.println(bEnable);
		}
	}

	/**
	 * Asks for one page of item rows: nStart and nSize go in slots 2 and 3. addReturnObject makes
	 * the reply come back as the return value, which is cast to a BKRowSet.
	 */
	public static BKRowSet CForItemService_LoadItemData(String strItemKey,
			String strWhereClause, int nStart, int nSize, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_CForItemService,
			MidMethodName.LoadItemData, VE);
		
		regdata.addPara(0, strItemKey);
		regdata.addPara(1, strWhereClause);
		regdata.addPara(2, nStart);
		regdata.addPara(3, nSize);
		regdata.addReturnObject();

		regdata.request();

		return (BKRowSet) regdata.getReturnValue();
	}
	
	/**
	 * The array length travels in slot 1, ahead of the array itself in slot 2, and a null
	 * strBillObjs fails on .length before any request is sent. Slots 3, 4 and 5 are read back
	 * after the call. nCurLevel goes out in slot 4 and comes back as the method's return value.
	 */
	public static int loadSuperItemData(String strItemKey,
										String[] strBillObjs,
										RefParameter refBillObjects,
										int nCurLevel,
										RefParameter refResult,
										String strWhereClause,
										Env VE){

		// Prints "true" when the key is "Employee" in any case; otherwise prints nothing.
		debugPrint("Employee".equalsIgnoreCase(strItemKey));

		Request regdata = new Request(MidClassName.BKMItemDBProcess_CForItemService,
				MidMethodName.LoadSuperItemData, VE);

		regdata.addPara(0, strItemKey);
		regdata.addPara(1, strBillObjs.length);	
		regdata.addPara(2, strBillObjs);
		
		// The empty array only registers the slot's type; its contents are replaced by whatever
		// slot 3 holds after request().
		BKRowSet[] tmp1 = new BKRowSet[0];
		regdata.addPara(3, tmp1, (byte) 1);
		
		regdata.addPara(4, nCurLevel, (byte) 2);
			
		Integer[] tmp2 = new Integer[0];
		regdata.addPara(5, tmp2, (byte) 1);
		
		regdata.addPara(6, strWhereClause);

		regdata.request();
		
		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(3);
		// Unboxes slot 4, so a null reply there throws NullPointerException.
		int ret = (Integer) regdata.getParaValue(4);
		refResult.refValue = (Integer[]) regdata.getParaValue(5);

		return ret;
	}

	/**
	 * Sends the item key only and reads nothing back.
	 */
	public static void operationInitialize(String strItemKey, Env VE) {
		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationInitialize,
			MidMethodName.GenericRequest, VE);

		regdata.addPara(0, strItemKey);

		regdata.request();
	}

	/**
	 * The opened record's row sets come back in slot 2 and replace refBillObjects.refValue.
	 */
	public static void operationOpenByID(String strItemKey, int nID,
			RefParameter refBillObjects, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationOpenByID,
			MidMethodName.GenericRequest, VE);
 
		regdata.addPara(0, strItemKey );
		regdata.addPara(1, nID);
		
		BKRowSet[] bs = new BKRowSet[0];
		regdata.addPara(2, bs, (byte) 1);

		regdata.request();

		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(2);
		return;
	}

	/**
	 * The request layout depends on the where clause. When it is empty, only the key and row sets
	 * are sent, with the row sets in slot 1. Otherwise five slots are sent, with the row sets in
	 * slot 3. A null where clause throws at length(). The int result is the reply's return value
	 * parsed from its string form. With no return value, it is the "ID" column of the row set at
	 * getDictPrimaryTableIndex()-1; for example, a primary index of 1 reads element 0.
	 */
	public static int operationSaveByID(String strItemKey,
			String strWhereClause, String strOrderBy,
			RefParameter refBillObjects, String strTreeCondition, Env VE)
			throws SQLException {
		if (strItemKey.length() == Integer.MAX_VALUE)
			operationSaveByID(strItemKey, strWhereClause, strOrderBy, refBillObjects, strTreeCondition, VE, false);

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationSaveByID,
			MidMethodName.GenericRequest, VE);

		int nRefparameterIndex = 1;

		regdata.addPara(0, strItemKey);

		if (strWhereClause.length() == 0)
		{
			regdata.addPara(1, refBillObjects.refValue,
					(byte) 2);
		}
		else
		{
			// Remembers which slot holds the row sets so the matching slot is read back after the
			// call.
			nRefparameterIndex = 3;

			regdata.addPara(1, strWhereClause);
			regdata.addPara(2, strOrderBy);
			regdata.addPara(3, refBillObjects.refValue,
					(byte) 2);
			regdata.addPara(4, strTreeCondition);
		}
		regdata.request();

		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(nRefparameterIndex);
		// Going through toString() lets any reply type whose text is an integer be accepted; text
		// that is not an integer throws NumberFormatException.
		if (regdata.isReturnValue()) {
			int result = Integer.parseInt(regdata.getReturnValue().toString());
			return result;
		} else {
			BKRowSet tRowSet =  ((BKRowSet[]) refBillObjects.refValue)[BillUIHelp.getMetaTable(strItemKey).
			     getDictPrimaryTableIndex()-1];
			return tRowSet.bkGetInt("ID");
		}
		}
	
	/**
	 * Passing empty strings for the where clause, order and tree condition selects the short
	 * two-slot layout.
	 */
	public static int operationSaveByID(String strItemKey, RefParameter refBillObjects, Env VE)
	    throws SQLException {
		return operationSaveByID(strItemKey, "", "", refBillObjects,"", VE);						
    }

	/**
	 * After the delete, the row sets returned in slot 2 replace refBillObjects.refValue, and each
	 * is moved to its first row. An SQLException on one row set is printed and the loop goes on
	 * with the next.
	 */
	public static void operationDeleteByID(String strItemKey, int nID,
			RefParameter refBillObjects, String strWhereClause,
			String strOrderBy, String strTreeCondition, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationDeleteByID,
			MidMethodName.GenericRequest, VE);

		regdata.addPara(0, strItemKey);
		regdata.addPara(1, nID);
		
		BKRowSet[] bs = new BKRowSet[0];
		regdata.addPara(2, bs, (byte) 1);
		regdata.addPara(3, strWhereClause);
		regdata.addPara(4, strOrderBy);
		regdata.addPara(5, strTreeCondition);
		regdata.request();

		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(2);
		// A null reply skips the cursor reset and leaves refValue null.
		if(refBillObjects.refValue != null) {
    		for(int i = 0; i < ((BKRowSet[])refBillObjects.refValue).length; ++i) {
    			try {
	    			((BKRowSet[])refBillObjects.refValue)[i].bkFirst();
    			} catch(SQLException e) {
    				e.printStackTrace();
    			}
    		}		
		}
		return;
	}
	/**
	 * Sends the same six slots as the overload above but ignores the row sets the reply returns.
	 */
	public static void operationDeleteByID(String strItemKey, int nID,
			String strWhereClause,
			String strOrderBy, String strTreeCondition, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationDeleteByID,
			MidMethodName.GenericRequest, VE);

		regdata.addPara(0, strItemKey);
		regdata.addPara(1, nID);
		BKRowSet[] bs = new BKRowSet[0];
		regdata.addPara(2, bs, (byte) 1);
		regdata.addPara(3, strWhereClause);
		regdata.addPara(4, strOrderBy);
		regdata.addPara(5, strTreeCondition);
		regdata.request();

		return;
	}

	/**
	 * Sends only the key and ID; no result is read.
	 */
	public static void operationStartUse(String strItemKey, int nID, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationStartUse,
			MidMethodName.GenericRequest, VE);

		regdata.addPara(0, strItemKey );
		regdata.addPara(1, nID);

		regdata.request();

		return;
	}

	/**
	 * Same read-back and first-row positioning as the delete overload that takes a RefParameter,
	 * using slot 2.
	 */
	public static void operationRecover(String strItemKey, int nID,
			RefParameter refBillObjects, Env VE) {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationRecover,
			MidMethodName.GenericRequest, VE);

		regdata.addPara(0, strItemKey );
		regdata.addPara(1, nID);
		BKRowSet[] o = new BKRowSet[0];

		regdata.addPara(2, o, (byte) 1);

		regdata.request();

		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(2);
		if(refBillObjects.refValue != null) {
    		for(int i = 0; i < ((BKRowSet[])refBillObjects.refValue).length; ++i) {
    			try {
	    			((BKRowSet[])refBillObjects.refValue)[i].bkFirst();
    			} catch(SQLException e) {
    				e.printStackTrace();
    			}
    		}		
		}
		return;
	}
	
	/**
	 * Uses App.getGlobalEnv() instead of a caller-supplied Env, so it runs against the
	 * application-wide environment.
	 */
	public static void maintainDictionary(String strItemKey) {
		Request regdata = new Request(MidClassName.BKMItemDBProcess_CDBRights,
			MidMethodName.maintainDictionary, App.getGlobalEnv());

		regdata.addPara(0, strItemKey);

		regdata.request();

		return;		
	}

	/**
	 * Always uses the full layout plus a sixth Boolean slot for imported, so the row sets are
	 * always read back from slot 3. The result is chosen as in the five-argument overload.
	 */
	public static int operationSaveByID(String strItemKey,
			String strWhereClause, String strOrderBy,
			RefParameter refBillObjects, String strTreeCondition, Env VE, boolean imported)
			throws SQLException {

		Request regdata = new Request(MidClassName.BKMItemDBProcess_OperationSaveByID,
				MidMethodName.GenericRequest, VE);

		int nRefParaIndex = 3;

		regdata.addPara(0, strItemKey);
		regdata.addPara(1, strWhereClause);
		regdata.addPara(2, strOrderBy);
		regdata.addPara(3, refBillObjects.refValue, (byte) 2);
		regdata.addPara(4, strTreeCondition);
		regdata.addPara(5, Boolean.valueOf(imported));
		
		regdata.request();

		refBillObjects.refValue = (BKRowSet[]) regdata.getParaValue(nRefParaIndex);
		if (regdata.isReturnValue()) {
			int result = Integer.parseInt(regdata.getReturnValue().toString());
			return result;
		} else {
			BKRowSet tRowSet =  ((BKRowSet[]) refBillObjects.refValue)[BillUIHelp.getMetaTable(strItemKey).
									     getDictPrimaryTableIndex()-1];
			return tRowSet.bkGetInt("ID");
		}


	}

}
