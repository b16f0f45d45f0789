/*
 * Opens linked bill viewers from a source bill and validates quantities pushed from source bills
 * into target bills. Quote reads the quote setups for the current bill type and keeps those
 * matching a status. When more than one remains, the user picks one. QuoteBySetup then builds a
 * child viewer through pLoadNewUI, copies parent field values into it and runs its Query button
 * expression. MapCheck, UnHookMoneyCheck and OverPushCheck read values from the bill on screen,
 * query the database and either return a flag or throw BKError. GetQuoteItem keeps the static
 * mRstQuote rowset across calls.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.HashMap;

/** 
 单据代码公共类
*/
public class mdlQuote
{
	/**
	 * Rowset cache for GetQuoteItem. It is queried once, on the first call while it is null, and
	 * every later call reads the same rows. Its extra column is therefore the one named by the
	 * field key of that first call.
	 */
	private static BKRowSet mRstQuote = null;
	/** 
	 联查操作
	 
	 @param oUIDoc 单据
	 @param lCurDoc 当前单据索引
	 @param oDocArray 单据集合
	 @param asPara 联查状态，可再附带高度和宽度；为空时状态默认为1
	*/
	public static void Quote(BillViewer oUIDoc, int lCurDoc, BillDocumentArray oDocArray, String[] asPara) throws Throwable
	{
		// Holder that the setup query fills with the quote setups. FilterQuotesByStatus later
		// replaces its array with only the matching entries, and the count returned with it is
		// what bounds every read of that array.
		RefParameter<TypeQuoteSetup[]> oRef = new RefParameter<TypeQuoteSetup[]>();
		
		Env env = App.getEnv(oUIDoc);
		
		// Setups are looked up by the BillTypeID of the bill on screen; with none configured,
		// nothing opens.
		int lCount = mdlBillType.GetQuoteSetup(env, VariantConvertor.toInt(oUIDoc.getValue("BillTypeID")), oRef);
		if (lCount <= 0)
		{
			return;
		}
		
		int lQuoteStatus = 0;
		
		//可以直接传入指定的宽高，和QuoteBySetup保持一致
		Boolean bSetSize = false;
		int lHeight = 0;
		int lWidth = 0;
		
		// Argument forms: no element gives status 1; one element gives the status; three elements
		// give status, height and width and turn on resizing. A length of two, or more than three,
		// matches none of these and leaves status 0 with no resizing.
		if (asPara.length <= 0)
		{
			lQuoteStatus = 1;
		}
		else if (asPara.length == 1)
		{
			lQuoteStatus = VariantConvertor.toInt(asPara[0]);
		}
		else if (asPara.length == 3)
		{
			lQuoteStatus = VariantConvertor.toInt(asPara[0]);
			lHeight = VariantConvertor.toInt(asPara[1]);
			lWidth = VariantConvertor.toInt(asPara[2]);
			bSetSize = true;
		}
		
		// After filtering, lCount is the number of setups whose status equals lQuoteStatus, and
		// oRef holds exactly those, first.
		lCount = mdlQuote.FilterQuotesByStatus(oRef, lCount, lQuoteStatus);
		if (lCount <= 0)
		{
			return;
		}
		
		TypeQuoteSetup oQuote = null;
		
		if (lCount > 1)
		{//选择联查
			// With several candidates the selection form returns the chosen quote ID. A value of
			// zero or below is taken as no choice and ends the call.
			frmQuoteSelect ofrm = new frmQuoteSelect(oUIDoc, lQuoteStatus);
			int lQuoteID = ofrm.getMlQuoteID();
			ofrm = null;
			
			if (lQuoteID <= 0)
			{
				return;
			}
			// The lookup runs over the filtered array, so only setups with the requested status
			// can be chosen.
			oQuote = mdlQuote.FindQuote(oRef.getValue(), lCount, lQuoteID);
		}
		else
		{
			// Exactly one setup remains, so it is used without asking.
			oQuote = oRef.refValue[0];
		}
		mdlQuote.QuoteBySetup(oUIDoc, lCurDoc, oDocArray, oQuote, lHeight, lWidth, bSetSize);
	}
	
	/**
	 * Linear search over the first lCount setups. It returns the first one whose QuoteID equals
	 * lQuoteID, or null when none does. Example: IDs 3, 5, 5 with lQuoteID 5 give the second
	 * entry.
	 */
	public static TypeQuoteSetup FindQuote(TypeQuoteSetup[] oSetup, int lCount, int lQuoteID)
	{
		for (int i = 0; i < lCount; i++)
		{
			if (oSetup[i].getQuoteID() == lQuoteID)
			{
				return oSetup[i];
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the array in oRT with only the setups whose status matches, and returns how many
	 * matched. It grows a new array by one slot per match and copies the earlier matches into it.
	 * Example: statuses 1, 2, 1 with lQuoteStatus 1 leave two entries and return 2. With no match,
	 * oRT ends up holding the starting one-slot array with a null entry and 0 is returned, so
	 * callers test the count before reading.
	 */
	public static int FilterQuotesByStatus(RefParameter<TypeQuoteSetup[]> oRT, int lCount, int lQuoteStatus)
	{
		TypeQuoteSetup[] oQuotes = new TypeQuoteSetup[1];
		TypeQuoteSetup[] oSetup = oRT.getValue();
		
		int l = 0;
		for(int i =0; i<lCount; i++)
		{
			if (oSetup[i].getQuoteStatus() == lQuoteStatus)
			{
				// The first match allocates one slot and copies the single empty slot of the
				// starting array. Each later match allocates l + 1 slots and copies the l earlier
				// matches.
				TypeQuoteSetup[] tDestArray = new TypeQuoteSetup[l + 1];
				System.arraycopy(oQuotes, 0, tDestArray, 0, oQuotes.length);
				oQuotes = tDestArray;
				oQuotes[l] = oSetup[i];
				
				l = l + 1;
			}
		}
		oRT.refValue = oQuotes;
		return l;
		
	}
	
	/**
	 * Opens the child viewer for one setup. pLoadNewUI creates the viewer under oUIDoc and places
	 * its document at lCurDoc + 1, and the setup's sub-option keys limit its options. The viewer
	 * is shown before sizing and field copying take place.
	 */
	public static void QuoteBySetup(BillViewer oUIDoc, int lCurDoc, BillDocumentArray oDocArray, TypeQuoteSetup oQuote, int lHeight, int lWidth, Boolean bSetSize) throws Throwable
	{
		BillViewer oOldUIDoc = oUIDoc;
		RefParameter<BillViewer> oRUIDoc = new RefParameter<BillViewer>(oUIDoc);
		
		Env env = App.getEnv(oOldUIDoc);
		// The holder starts with the current viewer, which becomes the parent. After the call it
		// holds the new child, which every following step works on.
		pLoadNewUI(env, oUIDoc.getInstanceViewerMgr(), oRUIDoc, lCurDoc, oDocArray, oQuote.getSourceKey());
		oUIDoc = oRUIDoc.getValue();
		
		oUIDoc.msVaildOpts = oQuote.getSubOptKeys();
		
		oUIDoc.showBill(true, true);
		
		//需要时重新设置长宽
		if(bSetSize)
		{
			// A requested size with a non-positive height or width falls back to the screen size
			// less 120 pixels each way; for example, a 1920 by 1080 screen gives 1800 by 960.
			// Otherwise the UI expression receives height first, then width.
			if (lHeight <= 0 || lWidth <= 0)
			{
				Dimension dime = Toolkit.getDefaultToolkit().getScreenSize();
				dime.height -= 120;
				dime.width -= 120;
				oUIDoc.setPrefSize(dime);
			}
			else
			{
				//控制单据界面大小时，使用UIExp
				oUIDoc.evaluateUIExp("SetFormSizeByPixel(" + lHeight + "," + lWidth + ")");
			}
		}
		
		
		BillDocument oDoc = oUIDoc.getBillDoc();
		// Each field pair of the setup copies the parent's value, as a string, into two places. It
		// goes into the child's parameter dictionary under the source key, replacing any earlier
		// entry, and into the target field. Example: a pair with source S and target T turns the
		// parent's value 42 into the string "42" under S and in T.
		if (oQuote.getCount() > 0)
		{
			ParaCollection oParaDictionary = oDoc.paraDictionary;
			
			BillViewer oBillParent = oUIDoc.getBillParent();
			for (int i = 0; i < oQuote.getCount(); i++)
			{
				String sSrcFieldKey = oQuote.getSrcFieldKey()[i];
				String sValue = VariantConvertor.toString(oBillParent.getValue(sSrcFieldKey));
				if (oParaDictionary.exists(sSrcFieldKey))
				{
					oParaDictionary.remove(sSrcFieldKey);
					oParaDictionary.put(sSrcFieldKey, sValue);
				}
				else
				{
					oParaDictionary.put(sSrcFieldKey, sValue);
				}
				oUIDoc.setValue(oQuote.getTgtFieldKey()[i], sValue);
    		}
		}
		
		//联查结束调用Query按钮的点击表达式
		BillMetaField oFld = oDoc.getMetaTable().MetaFields.Item("Query");
		// The click expression comes from the head button when the Query field sits in the head,
		// and from its grid cell otherwise.
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead)
		{
			oUIDoc.evaluateUIExp(oFld.getMetaUIButton().ButtonClickTrg);
		}
		else
		{
			oUIDoc.evaluateUIExp(oFld.getMetaUIGridCell().ButtonClickTrg);
		}
		
		oUIDoc = oOldUIDoc;
	}
	
	/**
	 * Opens the case-group viewer for the current bill type, but only when the configured case
	 * group ID is positive. It loads a child viewer from the CaseGroupUse metadata at lCurDoc + 1
	 * and passes the group ID in the CaseGroupID field.
	 */
	public static void BillLoadCase(BillViewer oUIDoc, int lCurDoc, BillDocumentArray oDocArray) throws Throwable
	{	
		Env env = App.getEnv(oUIDoc);
		int CaseGroupID = mdlBillType.GetCaseGroupID(env, VariantConvertor.toInt(oUIDoc.getValue("BillTypeID")));
		if (CaseGroupID > 0)
		{
			RefParameter<BillViewer> RefUIDoc = new RefParameter<BillViewer>();
			RefUIDoc.refValue = oUIDoc;
			pLoadNewUI(env, oUIDoc.getInstanceViewerMgr(), RefUIDoc, lCurDoc, oDocArray, "CaseGroupUse");
			oUIDoc = RefUIDoc.getValue();
			
			// Valid-option keys are set to empty here, whereas a quote takes them from its setup.
			oUIDoc.msVaildOpts = "";
			oUIDoc.setValue("CaseGroupID", CaseGroupID);
			oUIDoc.showBill(true, true);
		}
	}
	
	/**
	 * Creates a document from the metadata for ObjectKey and a viewer for it under the same viewer
	 * manager, then stores the document at slot lCurDoc + 1 of oDocArray. The viewer held in
	 * oUIDoc becomes the new viewer's parent, and the new viewer then replaces it in the holder.
	 * The parent must be read before the holder is overwritten, or the child would point at
	 * itself.
	 */
	public static void pLoadNewUI(Env env, IBillViewerMgr viewerMgr, RefParameter<BillViewer> oUIDoc, int lCurDoc, BillDocumentArray oDocArray, String ObjectKey) throws Throwable
	{
		BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable(ObjectKey));
		BillViewer oNewUIDoc = new BillViewer(viewerMgr, oNewDoc);
		oDocArray.setDocument(lCurDoc + 1, oNewDoc);
		oNewUIDoc.setBillParent(oUIDoc.getValue());
		oUIDoc.refValue = oNewUIDoc;
	}
	
	/** 
	 目标单据(单据行)中是否能继续掉用原单据中的某份行(一般指:执行拆分)
	 
	 @param oUIDoc 原单据界面
	 @param sSrcFldKey 原表中的字段，如：WOQty 基本数量等于排程数量
	 @param sTgtFldKey 目标中的字段，如：BasicQty 基本数量
	 @param sTgtTblKey 目标表单表Key，如:UPK_WorkOrderUse
	 @param sTgtBillType 目标表的单据类型，如:08WZ.0005
	 @param sSrcHookFldKey 原表中，用于关联目标单的字段，如：BillDtlID
	 @param sTgtHookFldKey 目标中，用于关联原单据的字段，如：DSourceID
	 @return 
	*/
	public static Boolean MapCheck(BillViewer oUIDoc, String sSrcFldKey, String sTgtFldKey, String sTgtTblKey, String sTgtBillType, String sSrcHookFldKey, String sTgtHookFldKey) throws Throwable
	{
		// Reports whether more of the current source row can still be pushed into target bills of
		// type sTgtBillType. It reads the hook ID and the source quantity from the bill's rowsets
		// and sums the target field over target rows carrying that hook ID. It returns false once
		// that sum reaches the source quantity. The active grid and row are saved here and put
		// back after the query.
		int lOldActiveGrid = oUIDoc.getActiveGrid();
		int lOldActiveRow = oUIDoc.getActiveRow();
		
		BillDocument oDoc = oUIDoc.getBillDoc();
		
		//目标表的名称(表头和表体，如:_MRP001)
		BillMetaLinkedTable oTgtBill = BillUIHelp.getBillMetaData().MetaTables.Item(sTgtTblKey).getLinkedTable();
		//取目标单据头表名
		String sTgtHeadTblName = oTgtBill.getTableName(oTgtBill.pHeadTableIndex());
		
		//目标字段的DBColName
		BillMetaField oTgtFld = oTgtBill.MetaFields.Item(sTgtFldKey);
		// Target detail and head table names both come from the linked table of sTgtTblKey; the
		// detail name is chosen by the DB location of the target field.
		String sTgtTblName = oTgtBill.getTableName(oTgtFld.getDBLocation());
		String sTgtFldDBColName = oTgtFld.DBColumnName;
		String sTgtHookFldDBColName = oTgtBill.MetaFields.Item(sTgtHookFldKey).DBColumnName;
		
		//目标单据类型ID
		Env env = App.getEnv(oUIDoc);
		// The bill type code is turned into its ID so the query can filter on billtypeid.
		int lBillTypeID = mdlBillType.GetBillTypeIDByCode(env, sTgtBillType);
		
		//取原单据中，需要被推的单据的DBColum
		BillMetaLinkedTable oSrcBill = oDoc.getMetaTable();
		BillMetaField oFld = oSrcBill.MetaFields.Item(sSrcHookFldKey);
		
		//被推表格的关联ID
		int lBillDtlID = oDoc.getRst(oFld.getDBLocation()).bkGetInt(oFld.DBColumnName);
		
		//被推表格指定字段的值
		oFld = oSrcBill.MetaFields.Item(sSrcFldKey);
		int lFocusQty = oDoc.getRst(oFld.getDBLocation()).bkGetInt(oFld.DBColumnName);
		
		// Grouping by the hook column with a single hook value gives at most one row, holding the
		// sum already pushed for that source row.
		String sSQL = "select sum(" + sTgtFldDBColName + ") as sumdata from " + sTgtTblName + " d," + sTgtHeadTblName + " h where d.billid=h.billid and billtypeid=" + lBillTypeID + " and " + sTgtHookFldDBColName + "=" + lBillDtlID + " group by " + sTgtHookFldDBColName;
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		//恢复掉用原单据中的行号和列号
		oUIDoc.setActiveGrid(lOldActiveGrid);
		oUIDoc.setActiveRow(lOldActiveRow);
		// Example: a source quantity of 100 with a pushed sum of 60 returns true; a sum of 100 or
		// more returns false. No rows, meaning nothing pushed yet, also returns true.
		if (oRst.bkSize() > 0 && oRst.bkGetInt(0) >= lFocusQty)
		{
			//目标单据中已经完全生成
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	
	/** 
	 父单据已审批时，检查已下推的金额必须等于0
	 
	 @param oUIDoc 当前单据
	 @param sStatusKey 父单据中状态字段的key
	 @param sUnHookKey 字段key，已下推的金额必须等于0
	 @return 父单据未审批时返回false
	*/
	public static Boolean UnHookMoneyCheck(BillViewer oUIDoc, String sStatusKey, String sUnHookKey) throws Throwable
	{
		// Applies only when the parent bill's status field equals 10; for any other status it
		// returns false without checking. With status 10, a non-zero value in sUnHookKey on the
		// current bill throws BKError naming both captions and the value, and zero returns true.
		BillViewer oDoc = oUIDoc.getBillParent();
		if (VariantConvertor.toInt(oDoc.getValue(sStatusKey)) != 10)
		{
			return false;
		}
		
		// The comparison is exact, so even a tiny remainder such as 0.0000001 counts as non-zero.
		double lUnHook = VariantConvertor.toDouble(oUIDoc.getValue(sUnHookKey));
		if (lUnHook != 0)
		{
			throw new BKError("已经审批的" + oDoc.getMetaTable().Caption + "，其下推的" + oUIDoc.getMetaTable().MetaFields.Item(sUnHookKey).Caption + "不能为" + lUnHook + "，必须为0。");
		}
		return true;
	}
	
	//返回表达式：BillType.GetQuoteItem(Quote.sourcekey)
	public static String GetQuoteItem(BillViewer oUIDoc, Object[] avPara) throws Throwable
	{
		// Builds a list of "description,key" pairs joined by semicolons. avPara[0] is a field key
		// of the current bill, and that field's DB column name is used as the source-key column of
		// the quote table.
		Env env = App.getEnv(oUIDoc);
		
		String sSouorce = oUIDoc.getMetaTable().MetaFields.Item(VariantConvertor.toString(avPara[0])).DBColumnName;
		if (mRstQuote == null)
		{
			// The query reads quote rows whose ID is -1, ordered by QuoteID, so the pairs come out
			// in QuoteID order.
			String sSQL = "select distinct d.ID,d.QuoteDes,d.QuoteID,d." + sSouorce + ",d.SubOptKeys,d.Conditions,d.QuoteStatus from CP_BillType h right join CP_BillTypeQuote d on h.id=d.id where d.ID=-1 order by d.QuoteID";
			mRstQuote = BillMidLib.MBillContext_DBQuery(sSQL, env);
		}
		// An empty rowset gives an empty string.
		int lCount = mRstQuote.bkSize();
		if (lCount <= 0)
		{
			return "";
		}
		mRstQuote.bkFirst();
		BillMetaTableCollection oMetaTables = BillUIHelp.getBillMetaData().MetaTables;
		String sValues = "";
		for (int l = 0; l < lCount; l++)
		{
			String sSourceKey = mRstQuote.bkGetString(sSouorce);
			String sQuoteDes = (StringUtil.isBlankOrNull(mRstQuote.bkGetString("QuoteDes"))) ? "" : mRstQuote.bkGetString("QuoteDes");
			// Rows whose source key is not a known metadata table are skipped. A blank description
			// falls back to that table's caption.
			if (oMetaTables.exists(sSourceKey))
			{
				if (sQuoteDes.length() > 0)
				{
					sValues = sValues + ";" + sQuoteDes + "," + sSourceKey;
				}
				else
				{
					sValues = sValues + ";" + oMetaTables.Item(sSourceKey).Caption + "," + sSourceKey;
				}
			}
			mRstQuote.bkNext();
		}
		// Each pair was added with a leading semicolon, so dropping the first character removes
		// the one before the first pair. Example: rows (A, K1) and (blank, K2), where K2 has
		// caption C2, give "A,K1;C2,K2".
		sValues = StringUtil.mid(sValues, 1);
		return sValues;
	}
	
	/** 
	 在设置联查之前可以通过此表达式将目标单据的内码、编码、名称和制作日期等基本信息按指定的SubOptKeys带入当前单据，以备联查时用
	 
	 @param oUIDoc 当前单据
	 @param sQuoteKey 联查Key
	 @param sKeys 单据头字段的 Key，其中有：编码、名称、内码和制作日期等
	 @return 
	*/
	public static Boolean SetQuoteByQuoteKey(BillViewer oUIDoc, String sQuoteKey, String sKeys) throws Throwable
	{
		// Fills fields of the current bill from the quote row whose SourceKey equals sQuoteKey.
		// sKeys is a colon-separated list of field keys, and each key's DB column is selected.
		// Returns false when no row matches, leaving the fields untouched. Example: "Code:Name"
		// selects the two mapped columns and sets Code and Name.
		String[] asKey = StringUtil.split(sKeys, ":");
		
		BillMetaFieldCollection oFileds = oUIDoc.getMetaTable().MetaFields;
		
		String sDBColumnNames = "";
		for (int l = 0; l < asKey.length; l++)
		{
			sDBColumnNames = sDBColumnNames + "," + oFileds.Item(asKey[l]).DBColumnName;
		}
		sDBColumnNames = StringUtil.mid(sDBColumnNames, 1);
		
		//单引号转义，防止SQL注入
		String sSafeQuoteKey = (sQuoteKey == null) ? null : sQuoteKey.replace("'", "''");
		// Like GetQuoteItem, the query is limited to quote rows with ID -1.
		String sSQL = "select distinct " + sDBColumnNames + " from CP_BillType h right join CP_BillTypeQuote d on h.id=d.id where d.ID=-1 and d.SourceKey='" + sSafeQuoteKey + "'";
		Env env = App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if (oRst.bkSize() <= 0)
		{
			
			return false;
		}
		for (int l = 0; l < asKey.length; l++)
		{
			// Each value is read as a string by the key's DB column and set on the field with the
			// same key.
			oUIDoc.setValue(asKey[l], oRst.bkGetString(oFileds.Item(asKey[l]).DBColumnName));
		}
		return true;
	}
	
	/** 
	 检查是否超出数量下推
	 
	 @param oUIDoc 当前单据界面
	 @param avPara 下列参数：参数：目标表－目标表头DBName－目标字段名名称：源表字段名称－目标表中和源表的关联字段(目标中存源单据行号)
	 @return 
	*/
	public static Boolean OverPushCheck(BillViewer oUIDoc, String[] avPara) throws Throwable
	{
		// Throws BKError when a source row is exceeded, that is, when this bill's quantity plus
		// what other bills already pushed is above the source quantity; otherwise returns true.
		// avPara holds colon-separated groups in this order: target field and hook; source table,
		// field and hook; optional reference table; bill types left out of pushed sums; bill types
		// whose quantity is deducted; optional middle table; optional return table; optional
		// warehouse types. A missing trailing group or an empty optional group switches the
		// related step off.
		int lOldActiveGrid = oUIDoc.getActiveGrid();
		int lOldActiveRow = oUIDoc.getActiveRow();
		
		int iParaCount = avPara.length;
		// Tolerance for the excess test, so rounding residue in double sums does not raise an
		// error.
		double dMinValue = 1.0E-10;
		
		String[] asTmp = StringUtil.split(avPara[0], ":");
		String sTgtFldKey = asTmp[0];
		// Example: "Qty:SrcRow" sets target field Qty and hook SrcRow; "Qty" alone uses DSourceID
		// as the hook.
		String sTgtHookKey = (asTmp.length > 1) ? asTmp[1] : "DSourceID"; //源单据行号
		
		asTmp = StringUtil.split(avPara[1], ":");
		String sSrcTblKey = asTmp[0];
		// The source group needs at least table and field. Its optional third part names the
		// source hook field and defaults to BillDtlID.
		String sSrcFldKey = asTmp[1];
		String sSrcHookKey = (asTmp.length > 2) ? asTmp[2] : "BillDtlID"; //目标单据行号
		
		Boolean bHasRef = false;
		String sRefTblKey = "";
		String sRefFldKey = "";
		String sRefDtlIDKey = "";
		String sRefSrcIDKey = "";
		// Reference group "table:field[:detailID[:sourceID]]". When present, reference bills also
		// count toward the pushed quantity, and a first check compares against the reference field
		// instead of the source field.
		if (iParaCount > 2 && avPara[2].length() > 0)
		{
			bHasRef = true;
			asTmp = StringUtil.split(avPara[2], ":");
			sRefTblKey = asTmp[0];
			sRefFldKey = asTmp[1];
			sRefDtlIDKey = "BillDtlID"; //参考单据行号
			if (asTmp.length > 2)
			{
				sRefDtlIDKey = asTmp[2];
			}
			sRefSrcIDKey = "DSourceID"; //参考源单据行号
			if (asTmp.length > 3)
			{
				sRefSrcIDKey = asTmp[3];
			}
		}
		asTmp = null;
		
		String sBillTypeIDs = "";
		if (iParaCount > 3)
		{
			// Separators are normalised to commas, and every item must parse as a whole number, so
			// this list and the next go straight into SQL IN clauses.
			sBillTypeIDs = toNumericList(StringUtil.replace(avPara[3], ":", String.valueOf(',')));
		}
		// An empty list becomes "0" so the IN clauses stay well formed. As a result sDeBillTypeIDs
		// is never empty further down, and the deduction query runs whenever the check proceeds.
		if (sBillTypeIDs.length() == 0)
		{
			sBillTypeIDs = "0";
		}
		//已经被生成的单据类型不包括如下：
		String sDeBillTypeIDs = "";
		if (iParaCount > 4)
		{
			sDeBillTypeIDs = toNumericList(StringUtil.replace(avPara[4], ":", String.valueOf(',')));
		}
		if (sDeBillTypeIDs.length() == 0)
		{
			sDeBillTypeIDs = "0";
		}
		//中间表参数
		
		double lFocusQty = 0;
		boolean bHasMid = false;
		
		String sMidTblKey = "";
		String sMidTblName = "";
		String sMidDtlIDKey = "";
		String sMidSrcIDKey = "";
		String sMidDtlIDDBName = "";
		String sMidSrcIDDBName = "";
		// Middle-table group "table[:targetLinkKey[:sourceLinkKey]]". It is used only by the
		// deduction query, to join deducted bills to target rows.
		if (iParaCount > 5 && avPara[5].length() > 0)
		{
			bHasMid = true;
			asTmp = StringUtil.split(avPara[5], ":");
			sMidTblKey = asTmp[0];
			//中间表关联目标表主键
			sMidDtlIDKey = (asTmp.length > 1) ? asTmp[1] : "BillDtlID";
			//中间表关联源表主键
			sMidSrcIDKey = (asTmp.length > 2) ? asTmp[2] : "DSourceID";
			asTmp = null;
		}

		//退货参数
		boolean bHasReturn = false;
		
		String sReturnTblKey = "";
		String sReturnFldKey = "";
		
		String sReturnSrcIDKey = "";
		
		String sReturnHeadTblName = "";
		String sReturnTblName = "";
		
		String sReturnFldDBColName = "";
		String sReturnSrcIDDBColName = "";
		
		int lCostEssence = 2;
		
		BillMetaLinkedTable oReturnBill = null;
		// Return group "table:field[:sourceIDKey[:costEssence]]". A fourth part is used only when
		// numeric; otherwise CostEssence 2 is kept. Return data only enters the query built for
		// the reference case.
		if (iParaCount > 6 && avPara[6].length() > 0)
		{
			bHasReturn = true;
			
			asTmp = StringUtil.split(avPara[6], ":");
			
			sReturnTblKey = asTmp[0];
			sReturnFldKey = asTmp[1];
			
			//退货表对应源单据内码，如SO订单或TP派工单内码
			//Default = "DOrderID"
			sReturnSrcIDKey = (asTmp.length > 2) ? asTmp[2] : "DOrderID";
			
			if (asTmp.length > 3 && StringUtil.isNumeric(asTmp[3]))
			{
				lCostEssence = VariantConvertor.toInt(asTmp[3]);
			}
			asTmp = null;
		}
		//库房类型判断
		boolean bHasStrockType = false;
		
		String sStockType = "";
		// Warehouse-type group, turned into a numeric list for the consumption check at the end.
		if (iParaCount > 7 && (avPara[7].length() > 0))
		{
			bHasStrockType = true;
			sStockType = toNumericList(avPara[7]);
		}
		BillDocument oDoc = oUIDoc.getBillDoc();
		
		//目标表的名称(表头和表体，如:_MRP001)
		BillMetaLinkedTable oTgtBill = oDoc.getMetaTable();
		
		//目标字段的DBColName
		BillMetaField oFld = oTgtBill.MetaFields.Item(sTgtFldKey);
		// Table and column names come from the current bill's metadata; the detail table is chosen
		// by the target field's DB location.
		String sTgtHeadTblName = oTgtBill.getTableName(oTgtBill.pHeadTableIndex());
		String sTgtTblName = oTgtBill.getTableName(oFld.getDBLocation());
		String sTgtFldDBColName = oFld.DBColumnName;
		String sTgtHookDBColName = oTgtBill.MetaFields.Item(sTgtHookKey).DBColumnName;
		//行号字段
		String sRowNo = "";
		int lGridIndex = oFld.GridIndex;
		String sFldCaption = oFld.Caption;
		//目标字段是否在单据头
		Boolean bIsTgtHead = (oFld.getUILocation() == EBillFieldLocation.ebflHead);
		// For a detail target, the row-number column of the same grid is found so error messages
		// can name the rows. It stays empty for a head target.
		if (! bIsTgtHead)
		{
			for(BillMetaField o : oTgtBill.DtlFieldsAll.values())
			{
				if (o.FieldType == EBillFieldType.ebftRowNo && o.GridIndex == lGridIndex)
				{
					sRowNo = o.DBColumnName;
					break; 
				}
			}
		}
		
		// dicTgtRows maps each source hook ID to the total target quantity on this bill; dicRowNos
		// maps it to the row numbers that carry it.
		HashMap<Integer, Double> dicTgtRows = new HashMap<Integer, Double>();
		HashMap<Integer, String> dicRowNos = new HashMap<Integer, String>();
		
		BKRowSet oRst = oDoc.getRst(oFld.getDBLocation());
		// The pending-records filter is applied to find rows marked deleted; the earlier filter is
		// put back after that pass.
		String vOldFilter = oRst.getstrFilter();
		oRst.setFilter("adFilterPendingRecords");

		if (oRst.bkSize() > 0)
		{
			oRst.bkFirst();
		}
		
		String sDtlIDs = "";
		String sSrcIDs = "";
		int lHeadBillID = 0;
		Boolean bExit = false;
		
		if (! bIsTgtHead)
		{
			//被删单据行号集合
			while (! oRst.bkIsAfterLast())
			{
				// Original BillDtlIDs of rows marked deleted go into sDtlIDs, so the
				// pushed-quantity queries leave those database rows out. A row whose original ID
				// cannot be read is skipped.
				if (oRst.getRowSetFlag().equalsIgnoreCase("delete"))
				{
					//进入此块的单据数据只要被删除，均可以再次被推单
					try
					{
						
						if (oRst.bkGetOriginalInt("BillDtlID") > 0)
						{
							sDtlIDs = sDtlIDs + "," + oRst.bkGetOriginalInt("BillDtlID");
						}
					}
					catch (Exception e)
					{
					//IGNORE ERROR
					}
				}
				oRst.bkNext();
			}

			// With the earlier filter back, the second pass walks the rows the bill normally
			// shows, not only the pending ones.
			oRst.setFilter(vOldFilter);
			
			if (oRst.bkSize() > 0)
			{
				oRst.bkFirst();
			}
			
			while ( (!oRst.bkIsAfterLast()))
			{
				// A blank hook value stops the scan and skips every query, so the method returns
				// true.
				if (StringUtil.isBlankOrNull(oRst.bkGetInt(sTgtHookDBColName)))
				{
					//单据中存在下推关系不完全，不能继续判断
					bExit = true;
					break;
				}
				int lHookID = oRst.bkGetInt(sTgtHookDBColName);
				// Rows with hook 0 or below are ignored. Example: hook 7 with 30 on row 1 and 20
				// on row 3 gives dicTgtRows {7: 50}, dicRowNos {7: "1和3"} and sSrcIDs ",7". If a
				// later row with -50 brought the total to exactly 0, hook 7 would be dropped from
				// both maps.
				if (lHookID > 0)
				{
					lFocusQty = oRst.bkGetDouble(sTgtFldDBColName);
					if (dicTgtRows.containsKey(lHookID))
					{
						dicTgtRows.put(lHookID, dicTgtRows.get(lHookID) + lFocusQty);
						if (dicTgtRows.get(lHookID) == 0)
						{
							dicTgtRows.remove(lHookID);
							dicRowNos.remove(lHookID);
						}
						else
						{
							dicRowNos.put(lHookID, dicRowNos.get(lHookID) + "和" + oRst.bkGetString(sRowNo));
						}
					}
					else
					{
						dicTgtRows.put(lHookID, lFocusQty);
						dicRowNos.put(lHookID, oRst.bkGetString(sRowNo));
						sSrcIDs = sSrcIDs + "," + lHookID;
					}
					// Rows with a positive BillDtlID already have database rows. Excluding them
					// keeps their quantity from being counted twice, since dicTgtRows already
					// holds it.
					if (oRst.bkGetInt("BillDtlID") > 0)
					{
						sDtlIDs = sDtlIDs + "," + oRst.bkGetInt("BillDtlID");
					}
				}
				oRst.bkNext();
			}
			
		}
		else
		{
			// For a head target only the first row is read. Its quantity goes into dicTgtRows, and
			// its BillID later leaves this bill out of the sums. Its hook ID becomes the single
			// source ID.
			oRst.setFilter(vOldFilter);
			if (oRst.bkSize() > 0)
			{
				oRst.bkFirst();
			}
			lFocusQty = oRst.bkGetDouble(sTgtFldDBColName);
			lHeadBillID = oRst.bkGetInt("BillID");
			int lHookID = oRst.bkGetInt(sTgtHookDBColName);
			dicTgtRows.put(lHookID, lFocusQty);
			sSrcIDs = VariantConvertor.toString(lHookID);
		}
		// No hooked rows means nothing to compare, so the queries are skipped.
		if (sSrcIDs.length() <= 0)
		{
			bExit = true;
		}
		
		if (! bExit)
		{
			if (! bIsTgtHead)
			{
				//切掉最前面的逗号
				sSrcIDs = StringUtil.mid(sSrcIDs, 1);
				// An empty ID list becomes "0" so "not in (0)" stays valid SQL.
				sDtlIDs = (sDtlIDs.length() <= 0) ? "0" : StringUtil.mid(sDtlIDs, 1);
			}
			
			//源单据行表名、关联源字段名、关联被推表字段名
			BillMetaTableCollection oTables = BillUIHelp.getBillMetaData().MetaTables;
			BillMetaLinkedTable oSrcBill = oTables.Item(sSrcTblKey).getLinkedTable();
			
			//取原单据中，需要被推的单据的DBColum
			oFld = oSrcBill.MetaFields.Item(sSrcFldKey);
			String sSrcTblName = oSrcBill.getTableName(oFld.getDBLocation());
			String sSrcFldDBColName = oFld.DBColumnName;
			String sSrcHookDBColName = oSrcBill.MetaFields.Item(sSrcHookKey).DBColumnName;
			
			String sSQL = "";
			
			//已通过中间表下推的到原单据的数量描述：如发料单
			HashMap<Integer, Double> dicDeQty = new HashMap<Integer, Double>();
			
			BillMetaLinkedTable oMidBill = null;
			BillMetaField oTmpFld = null;
			
			//处理中间表逻辑
			if (sDeBillTypeIDs.length() > 0)
			{
				if (bHasMid)
				{
					oMidBill = oTables.Item(sMidTblKey).getLinkedTable();
					oTmpFld = oMidBill.MetaFields.Item(sMidDtlIDKey);
					int iMidDtlIDDBLocation = oTmpFld.getDBLocation();
					sMidTblName = oMidBill.TableName(iMidDtlIDDBLocation);
					sMidDtlIDDBName = oTmpFld.DBColumnName;
					sMidSrcIDDBName = oMidBill.MetaFields.Item(sMidSrcIDKey).DBColumnName;
					
					//包含表体的
					if (! bIsTgtHead)
					{
						sSQL = "select sum(a.deqty) as deqty,c." + sTgtHookDBColName + " from " + 
								"(select " + sTgtFldDBColName + " as deqty," + sTgtHookDBColName + " as dsourceid " +  
								"from " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
								"where h.billid=d.billid " + 
								"and h.status<12 " + 
								"and h.billtypeid in (" + sDeBillTypeIDs + ")" + 
								") a," + 
								sMidTblName + " b," + sTgtTblName + " c " +//记得判断相等，内码相等 
								"Where a.dsourceid = b." + sMidDtlIDDBName + " " +
								"And c." + sTgtHookDBColName + " > 0 " + 
								"and b." + sMidSrcIDDBName + "=c.billdtlid " +
								"group by c." + sTgtHookDBColName;
					}
					else
					{
						//没含表体的
						sSQL = "select sum(a.deqty) as deqty,c." + sTgtHookDBColName + " from " + 
							   "(select " + sTgtFldDBColName + " as deqty," + sTgtHookDBColName + " as dsourceid " +  
							   "from " + sTgtHeadTblName + " h " + 
							   "where h.status<12 " + 
							   "and h.billtypeid in (" + sDeBillTypeIDs + ")) a," + 
							   sMidTblName + " b," + sTgtTblName + " c " +//记得判断相等，内码相等 
							   "Where a.dsourceid = b." + sMidDtlIDDBName + " " + 
							   "And c." + sTgtHookDBColName + " > 0 " + 
							   "and b." + sMidSrcIDDBName + "=c.billid " +
							   "group by c." + sTgtHookDBColName;
					}
					
				}
				else
				{
					//包含表体的
					if (! bIsTgtHead)
					{
						sSQL = "select sum(a.deqty) as deqty,b." + sTgtHookDBColName + " from " + 
								"(select " + sTgtFldDBColName + " as deqty," + sTgtHookDBColName + " as dsourceid " +  
								"from " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
								"where h.billid=d.billid " + 
								"and h.status<12 " + 
								"and h.billtypeid in (" + sDeBillTypeIDs + ")" + 
								") a," + 
								sTgtTblName + " b " +//记得判断相等，内码相等 
								"Where a.dsourceid = b.BillDtlID " +
								"And b." + sTgtHookDBColName + " > 0 " + 
								"group by b." + sTgtHookDBColName;
					}
					else
					{
						//没含表体的
						sSQL = "select sum(a.deqty) as deqty,b." + sTgtHookDBColName + " from " + 
							   "(select " + sTgtFldDBColName + " as deqty," + sTgtHookDBColName + " as dsourceid " +  
							   "from " + sTgtHeadTblName + " h " + 
							   "where h.status<12 " + 
							   "and h.billtypeid in (" + sDeBillTypeIDs + ")) a," + 
							   sTgtTblName + " b " +//记得判断相等，内码相等 
							   "Where a.dsourceid = b.BillID " + 
							   "And b." + sTgtHookDBColName + " > 0 " + 
							   "group by b." + sTgtHookDBColName;
					}
				}
				
				Env env = App.getEnv(oUIDoc);
				// The query result replaces oRst; the bill's own rowset is not read again after
				// the scans above.
				oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				Double dTmpValue = 0.0;
				if (oRst.bkSize() > 0)
				{
					oRst.bkBeforeFirst();
				}
				while (oRst.bkNext())
				{
					Object vDeqty = oRst.bkGetObject("deqty");
					if (StringUtil.isNumeric(vDeqty))
					{
						dTmpValue = VariantConvertor.toDouble(vDeqty);
						// Only positive sums are kept, and a later row for the same hook
						// overwrites the earlier value.
						if (dTmpValue > 0)
						{
							// Results are read by the target hook column name.
							dicDeQty.put(oRst.bkGetInt(sTgtHookDBColName), dTmpValue);
						}
					}
				}
			}
			
			// Base query, used as is when no reference is given. Per source row, srcqty is the
			// source field and pushqty is the target field summed over other target bills with
			// status below 12 and types outside sBillTypeIDs. This bill is left out by detail IDs
			// or by BillID. The left join keeps source rows nothing has been pushed from, with
			// pushqty 0.
			if (! bIsTgtHead)
			{
				sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
						"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
						"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
						"left join " + 
						"(select coalesce(sum(d." + sTgtFldDBColName + "),0) as pushqty,d." + sTgtHookDBColName + " as dsourceid " +
						"from  " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
						"where h.BillID = d.BillID " + 
						"and h.Status < 12 " + 
						"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
						"and d." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
						"and d.BillDtlID not in (" + sDtlIDs + ") " + 
						"group by d." + sTgtHookDBColName + ") b " + 
						"on a.hookid=b.dsourceid";
			}
			else
			{
				sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
						"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
						"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
						"left join " + 
						"(select coalesce(sum(h." + sTgtFldDBColName + "),0) as pushqty,h." + sTgtHookDBColName + " as dsourceid " +
						"from  " + sTgtHeadTblName + " h " + 
						"where h.Status < 12 " + 
						"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
						"and h." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
						"and h.BillID <> " + lHeadBillID + " " + 
						"group by h." + sTgtHookDBColName + ") b " + 
						"on a.hookid=b.dsourceid";
			}
			
			//----------------------------------------------------------------------------------------------
			//↑不含参考处理的逻辑
			//----------------------------------------------------------------------------------------------
			if (bHasRef)
			{
				BillMetaLinkedTable oRefBill = oTables.Item(sRefTblKey).getLinkedTable();
				
				//取参考单据中的字段的DBColum
				oFld = oRefBill.MetaFields.Item(sRefFldKey);
				String sRefHeadTblName = oRefBill.getTableName(oRefBill.pHeadTableIndex());
				String sRefTblName = oRefBill.getTableName(oFld.getDBLocation());
				String sRefFldDBColName = oFld.DBColumnName;
				
				String sRefDtlIDDBColName = oRefBill.MetaFields.Item(sRefDtlIDKey).DBColumnName;
				String sRefSrcIDDBColName = oRefBill.MetaFields.Item(sRefSrcIDKey).DBColumnName;
				
				Boolean bIsRefHead = (oFld.getUILocation() == EBillFieldLocation.ebflHead);
				if (! bIsTgtHead)
				{
					sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
							"(select " + sRefFldDBColName + " as srcqty," + sRefDtlIDDBColName + " as hookid " + 
							"from " + sRefTblName + " where " + sRefDtlIDDBColName + " in (" + sSrcIDs + ")) a " + 
							"left join " + 
							"(select coalesce(sum(d." + sTgtFldDBColName + "),0) as pushqty,d." + sTgtHookDBColName + " as dsourceid " +
							"from  " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
							"where h.BillID = d.BillID " + 
							"and h.Status < 12 " + 
							"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
							"and d." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
							"and d.BillDtlID not in (" + sDtlIDs + ") " + 
							"group by d." + sTgtHookDBColName + ") b " + 
							"on a.hookid=b.dsourceid";
				}
				else
				{
					sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
							"(select " + sRefFldDBColName + " as srcqty," + sRefDtlIDDBColName + " as hookid " + 
							"from " + sRefTblName + " where " + sRefDtlIDDBColName + " in (" + sSrcIDs + ")) a " + 
							"left join " + 
							"(select coalesce(sum(h." + sTgtFldDBColName + "),0) as pushqty,h." + sTgtHookDBColName + " as dsourceid " +
							"from  " + sTgtHeadTblName + " h " + 
							"where h.Status < 12 " + 
							"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
							"and h." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
							"and h.BillID <> " + lHeadBillID + " " + 
							"group by h." + sTgtHookDBColName + ") b " + 
							"on a.hookid=b.dsourceid";
				}
				
				Env env = App.getEnv(oUIDoc);
				oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (oRst.bkSize() > 0)
				{
					oRst.bkFirst();
				}
				while (! oRst.bkIsAfterLast())
				{
					// Excess is this bill's quantity for the hook, plus the quantity already
					// pushed, minus the limit, less any deducted quantity. Example: this bill 40,
					// pushed 70, limit 100 and nothing deducted give 10, which is above the
					// tolerance and throws; a deduction of 15 would give −5 and pass.
					lFocusQty = 
								dicTgtRows.getOrDefault(oRst.bkGetInt("hookid"), 0.0) + 
								oRst.bkGetDouble("pushqty") - 
								oRst.bkGetDouble("srcqty");
					if (sDeBillTypeIDs.length() > 0)
					{
						if (dicDeQty.containsKey(oRst.bkGetInt("hookid")))
						{
							lFocusQty = lFocusQty - dicDeQty.get(oRst.bkGetInt("hookid"));
						}
					}
					
					if (lFocusQty > dMinValue)
					{
						String sErr = "";
						if (! bIsTgtHead)
						{
							sErr = 
									"行号：" + (dicRowNos.get(oRst.bkGetInt("hookid"))) + "\r\n" + 
									"超出" + (sFldCaption) + "：" + lFocusQty + "\r\n";
						}
						else
						{
							sErr = "超出" + (sFldCaption) + "：" + lFocusQty + "\r\n";
						}
						throw new BKError("超量下推。\r\n" + sErr);
					}
					
					oRst.bkNext();
				}
				
				//连退货退货部分的处理
				if (! bHasReturn)
				{
					if (! bIsTgtHead)
					{
						sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
								"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
								"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
								"left join " + 
								"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
								"(select d." + sTgtFldDBColName + " as pushqty,d." + sTgtHookDBColName + " as dsourceid " + 
								"from " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
								"where h.BillID = d.BillID " + 
								"and h.Status < 12 " + 
								"and h.billtypeid not in (" + sBillTypeIDs + ")" + 
								" and d." + sTgtHookDBColName + " in (" + sSrcIDs + ")" +
								" and d.BillDtlID not in (" + sDtlIDs + ")" +
								" union all" + 
								" select d." + sRefFldDBColName + " as pushqty,d." + sRefSrcIDDBColName + " as dsourceid" + 
								" from " + sRefHeadTblName + " h," + sRefTblName + " d" + 
								" where h.BillID = d.BillID" + 
								" And h.Status < 12" + 
								" and h.billtypeid not in (" + sBillTypeIDs + ")" + 
								" and d." + sRefSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
								"group by dsourceid) b " + 
								"on a.hookid=b.dsourceid";
					}
					else
					{
						//目标单据头-含参考，整个取出来累加判断
						if (! bIsRefHead)
						{
							sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
									"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
									"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
									"left join " + 
									"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
									"(select h." + sTgtFldDBColName + " as pushqty,h." + sTgtHookDBColName + " as dsourceid " + 
									"from " + sTgtHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ")" + 
									" and h." + sTgtHookDBColName + " in (" + sSrcIDs + ")" +
									" and h.BillID <> " + lHeadBillID +
									" union all" + 
									" select d." + sRefFldDBColName + " as pushqty,d." + sRefSrcIDDBColName + " as dsourceid" + 
									" from " + sRefHeadTblName + " h," + sRefTblName + " d" + 
									" where h.BillID = d.BillID" + 
									" And h.Status < 12" + 
									" and h.billtypeid not in (" + sBillTypeIDs + ")" + 
									" and d." + sRefSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
									"group by dsourceid) b " + 
									"on a.hookid=b.dsourceid";
						}
						else
						{
							sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
									"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
									"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
									"left join " + 
									"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
									"(select h." + sTgtFldDBColName + " as pushqty,h." + sTgtHookDBColName + " as dsourceid " + 
									"from " + sTgtHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ")" + 
									" and h." + sTgtHookDBColName + " in (" + sSrcIDs + ")" +
									" and h.BillID <> " + lHeadBillID +
									" union all" + 
									" select h." + sRefFldDBColName + " as pushqty,h." + sRefSrcIDDBColName + " as dsourceid" + 
									" from " + sRefHeadTblName + " h" + 
									" where  h.Status < 12" + 
									" and h.billtypeid not in (" + sBillTypeIDs + ")" + 
									" and h." + sRefSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
									"group by dsourceid) b " + 
									"on a.hookid=b.dsourceid";			
						}
					}
				}
				else
				{
					//----------------------------------------------------------------------------------------------
					//↓含退货处理逻辑
					//----------------------------------------------------------------------------------------------
					oReturnBill = oTables.Item(sReturnTblKey).getLinkedTable();
					
					//退货字段及表名等
					oFld = oReturnBill.MetaFields.Item(sReturnFldKey);
					
					sReturnHeadTblName = oReturnBill.HeadTableName();
					sReturnTblName = oReturnBill.TableName(oFld.getDBLocation());
					
					sReturnFldDBColName = oFld.DBColumnName;
					sReturnSrcIDDBColName = oReturnBill.MetaFields.Item(sReturnSrcIDKey).DBColumnName;
					
					// Return rows enter the union negated, and only from bills whose type has the
					// configured CostEssence and whose status is 10 or 11. Returned quantity
					// therefore lowers pushqty; for example, pushed 80 with 20 returned gives 60.
					Boolean bIsReturnHead = (oFld.getUILocation() == EBillFieldLocation.ebflHead);
					
					if (! bIsTgtHead)
					{
						sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
								"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
								"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
								"left join " + 
								"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
								"(select d." + sTgtFldDBColName + " as pushqty,d." + sTgtHookDBColName + " as dsourceid " +
								"from " + sTgtHeadTblName + " h," + sTgtTblName + " d " + 
								"where h.BillID = d.BillID " + 
								"and h.Status < 12 " + 
								"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
								"and d." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
								"and d.BillDtlID not in (" + sDtlIDs + ") " +
								//参考单据数量
								"union all " + 
								"select d." + sRefFldDBColName + " as pushqty,d." + sRefSrcIDDBColName + " as dsourceid " + 
								"from " + sRefHeadTblName + " h," + sRefTblName + " d " + 
								"where h.BillID = d.BillID And h.Status < 12 " + 
								"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
								"and d." + sRefSrcIDDBColName + " in (" + sSrcIDs + ") " + 
								//退货数量
								" union all select -1*d." + sReturnFldDBColName + " as pushqty,d." + sReturnSrcIDDBColName + " as dsourceid from " + 
								sReturnHeadTblName + " h," + sReturnTblName + " d,CP_BillType BT where h.BillID = d.BillID and h.billtypeid=BT.ID and BT.CostEssence=" + lCostEssence + " and h.Status in (10,11) and h.billtypeid not in (" + sBillTypeIDs + ") and d." + sReturnSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
								"group by dsourceid) " + 
								"b on a.hookid=b.dsourceid";
					}
					else
					{
						if (! bIsRefHead)
						{
							//目标单据头-含参考
							sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
									"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
									"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
									"left join " + 
									"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
									"(select h." + sTgtFldDBColName + " as pushqty,h." + sTgtHookDBColName + " as dsourceid " +
									"from " + sTgtHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and h." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
									"and h.BillID <> " + lHeadBillID + " " + 
									//参考单据数量
									"union all " + 
									"select d." + sRefFldDBColName + " as pushqty,d." + sRefSrcIDDBColName + " as dsourceid " + 
									"from " + sRefHeadTblName + " h," + sRefTblName + " d " + 
									"where h.BillID = d.BillID And h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and d." + sRefSrcIDDBColName + " in (" + sSrcIDs + ") " + 
									//退货数量
									" union all select -1*d." + sReturnFldDBColName + " as pushqty,d." + sReturnSrcIDDBColName + " as dsourceid from " + 
									sReturnHeadTblName + " h," + sReturnTblName + " d,CP_BillType BT where h.BillID = d.BillID and h.billtypeid=BT.ID and BT.CostEssence=" + lCostEssence + " and h.Status in (10,11) and h.billtypeid not in (" + sBillTypeIDs + ") and d." + sReturnSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
									"group by dsourceid) " + 
									"b on a.hookid=b.dsourceid";
						}
						else if (! bIsReturnHead)
						{
							sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
									"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
									"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
									"left join " + 
									"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
									"(select h." + sTgtFldDBColName + " as pushqty,h." + sTgtHookDBColName + " as dsourceid " +
									"from " + sTgtHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and h." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
									"and h.BillID <> " + lHeadBillID + " " + 
									//参考单据数量
									"union all " + 
									"select h." + sRefFldDBColName + " as pushqty,h." + sRefSrcIDDBColName + " as dsourceid " + 
									"from " + sRefHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and h." + sRefSrcIDDBColName + " in (" + sSrcIDs + ") " + 
									//退货数量
									" union all select -1*d." + sReturnFldDBColName + " as pushqty,d." + sReturnSrcIDDBColName + " as dsourceid from " + 
									sReturnHeadTblName + " h," + sReturnTblName + " d,CP_BillType BT where h.BillID = d.BillID and h.billtypeid=BT.ID and BT.CostEssence=" + lCostEssence + " and h.Status in (10,11) and h.billtypeid not in (" + sBillTypeIDs + ") and d." + sReturnSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
									"group by dsourceid) " + 
									"b on a.hookid=b.dsourceid";
						}
						else
						{
							//退货字段在单据头
							sSQL = "select hookid,srcqty,coalesce(pushqty,0) as pushqty from " + 
									"(select " + sSrcFldDBColName + " as srcqty," + sSrcHookDBColName + " as hookid " + 
									"from " + sSrcTblName + " where " + sSrcHookDBColName + " in (" + sSrcIDs + ")) a " + 
									"left join " + 
									"(select coalesce(sum(pushqty),0) as pushqty,dsourceid from " + 
									"(select h." + sTgtFldDBColName + " as pushqty,h." + sTgtHookDBColName + " as dsourceid " +
									"from " + sTgtHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and h." + sTgtHookDBColName + " in (" + sSrcIDs + ") " + 
									"and h.BillID <> " + lHeadBillID + " " + 
									//参考单据数量
									"union all " + 
									"select h." + sRefFldDBColName + " as pushqty,h." + sRefSrcIDDBColName + " as dsourceid " + 
									"from " + sRefHeadTblName + " h " + 
									"where h.Status < 12 " + 
									"and h.billtypeid not in (" + sBillTypeIDs + ") " + 
									"and h." + sRefSrcIDDBColName + " in (" + sSrcIDs + ") " + 
									//退货数量
									" union all select -1*h." + sReturnFldDBColName + " as pushqty,h." + sReturnSrcIDDBColName + " as dsourceid from " + 
									sReturnHeadTblName + " h,CP_BillType BT where h.billtypeid=BT.ID and BT.CostEssence=" + lCostEssence + " and h.Status in (10,11) and h.billtypeid not in (" + sBillTypeIDs + ") and h." + sReturnSrcIDDBColName + " in (" + sSrcIDs + ")) t " +
									"group by dsourceid) " + 
									"b on a.hookid=b.dsourceid";
						}
					}
				}
				//----------------------------------------------------------------------------------------------
				//↑含退货处理逻辑
				//----------------------------------------------------------------------------------------------
			}
			
			Env env = App.getEnv(oUIDoc);
			oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (oRst.bkSize() > 0)
			{
				oRst.bkFirst();
			}
			// Final check on whichever query sSQL now holds. The excess formula matches the
			// reference check except that dicDeQty is not subtracted here, and the error carries
			// code 12345.
			while ( (! oRst.bkIsAfterLast()))
			{
				lFocusQty = 
							dicTgtRows.getOrDefault(oRst.bkGetInt("hookid"), 0.0) + 
							oRst.bkGetDouble("pushqty") - 
							oRst.bkGetDouble("srcqty");
				if (lFocusQty > dMinValue)
				{
					String sErr = "";
					if (! bIsTgtHead)
					{
						sErr = 
								"行号：" + (dicRowNos.get(oRst.bkGetInt("hookid"))) + "\r\n" + 
								"超出" + (sFldCaption) + "：" + lFocusQty + "\r\n";
					}
					else
					{
						sErr = "超出" + (sFldCaption) + "：" + lFocusQty + "\r\n";
					}
					throw new BKError(12345, "", "超量下推。\r\n" + (sErr));
				}
				
				oRst.bkNext();
			}
			
			//库房类型的消耗数量检查
			if (bHasStrockType)
			{
				sSQL = 
						"select TMI.ISBDetailID as hookid,COALESCE(TMI.HookQty,0) as srcqty,COALESCE(ib.basicqty, 0) as pushqty " + 
						"from  " + 
						//--------------------------------------------------------------------------
						//库存流水对应业务单据ID
						"(select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty from " + 
						"(select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM " + 
						"left join  " + 
						"(select SB.BillDtlID,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 else BT.Essence end as Essence " + 
						"from (select d.BillDtlID,h.BillTypeID,WH.WareHouseType from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12) SB " + 
						"join CP_BillType BT on BT.ID=SB.BillTypeID) SBBT on TM.StockBillID=SBBT.BillDtlID " + 
						"group by TM.ISBDetailID) TMI " + 
						"left join " + 
						//--------------------------------------------------------------------------
						"(SELECT dsourceid, SUM(basicqty) AS basicqty FROM " + sTgtTblName + " " + 
						"WHERE billid IN " + 
						"(SELECT billid  FROM " + sTgtHeadTblName + " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status < 12 ) and billDtlID not in (" + sDtlIDs + ") " + 
						"GROUP BY dsourceid) AS ib on TMI.ISBDetailID = ib.dsourceid " + 
						//--------------------------------------------------------------------------
						//汇总处理
						" where exists (select BillDtlID from " + sSrcTblName + " SBD where SBD.BillDtlID in(" + sSrcIDs + ") and SBD.BillDtlID=TMI.ISBDetailID and exists (SELECT CP.ID FROM CP_WareHouse CP WHERE CP.ID=SBD.IStockID and CP.WareHouseType in (" + sStockType + ")))";
				
				oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (oRst.bkSize() > 0)
				{
					oRst.bkFirst();
				}
				while ( (!oRst.bkIsAfterLast()))
				{
					// Same excess rule as the reference check, deducted quantities included; the
					// message reports the consumed quantity as exceeded.
					lFocusQty = 
								dicTgtRows.getOrDefault(oRst.bkGetInt("hookid"), 0.0) + 
								oRst.bkGetDouble("pushqty") - 
								oRst.bkGetDouble("srcqty");
					if (sDeBillTypeIDs.length() > 0)
					{
						if (dicDeQty.containsKey(oRst.bkGetInt("hookid")))
						{
							lFocusQty = lFocusQty - dicDeQty.get(oRst.bkGetInt("hookid"));
						}
					}
					
					if (lFocusQty > dMinValue)
					{
						String sErr = "";
						if (! bIsTgtHead)
						{
							sErr = 
									"行号：" + (dicRowNos.get(oRst.bkGetInt("hookid"))) + "\r\n" + 
									"超出消耗" + (sFldCaption) + "：" + lFocusQty + "\r\n";
						}
						else
						{
							sErr = "超出消耗" + (sFldCaption) + "：" + lFocusQty + "\r\n";
						}
						throw new BKError(12345, "", "超量下推。\r\n" + (sErr));
					}
					
					oRst.bkNext();
				}
			}
		}
		//恢复掉用原单据中的行号和列号
		oUIDoc.setActiveGrid(lOldActiveGrid);
		oUIDoc.setActiveRow(lOldActiveRow);
		return true;
	}
	
	/**
	 * Turns a list separated by colons or commas into comma-separated whole numbers, trimming
	 * spaces around each item. Null or blank input gives "". Any item that is not a whole number,
	 * including an empty item between two separators, throws BKError quoting the input. Example:
	 * "3: 5,7" gives "3,5,7", while "3,,5" throws.
	 */
	private static String toNumericList(String sList) throws BKError
	{
		if (sList == null || sList.trim().length() == 0)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String sItem : sList.split("[:,]"))
		{
			try
			{
				long lValue = Long.parseLong(sItem.trim());
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(lValue);
			}
			catch (NumberFormatException e)
			{
				throw new BKError("参数格式错误：" + sList);
			}
		}
		return sb.toString();
	}
}
