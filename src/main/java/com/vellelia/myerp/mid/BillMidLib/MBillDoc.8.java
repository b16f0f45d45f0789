package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.IMidSubOperation;
import java.util.Stack;

public class MBillDoc implements IMidSubOperation {
	private static IBillDocStore billDocStore = Factories.createBillDocStore(null);
	/**
	 *  加载报表对象
	 *
	 * @param context	上下文对象
	 * @param oBillData	单据文档对象
	 * @param nGrid 要加载的表格索引
	 * @param curPage 当前页索引
	 * @param pageCount 总页数，小于1时重新计算
	 * @param bAllData 是否加载全部表格
	 * @throws Throwable
	 */
	private static void pLoadRptObject(MBillContext context, BillDocument oBillData, int nGrid, int curPage, int pageCount, boolean bAllData) throws Throwable {

		BillMetaLinkedTable	oTable		=	oBillData.getMetaTable();
		BillMetaData	oMetaData	=	context.getBillMetaData();
		pBalanceCount(context, oBillData, "", "");

		Integer	lDBType = context.getDBType();
		RefParameter<Boolean> hasFillFilter = new RefParameter<Boolean>();
		String	sSQL;
		String	sFilter;
		String	sBalancePoint = "";
		String  sBalanceKey;
		Integer lTableIndex = 1;
		while(lTableIndex <= oTable.GetTableCount()){
			if(oTable.getTableName(lTableIndex).length() > 0){
				int nGridIndex = oBillData.getMetaTable().GetGridIndexByTableIndex(lTableIndex);
				if (!bAllData && nGridIndex!=nGrid){
					lTableIndex++;

					continue;
				}

				sBalanceKey	=	oTable.PropItems.Item(lTableIndex).getBalanceKey();

				if((oMetaData.MetaTables.exists(sBalanceKey)) && (oMetaData.MetaTables.Item(sBalanceKey).TableType == EBillTableType.ebttDetailVirtual)){

					pLoadDataFromVirtualMgt(context, oBillData, lTableIndex, sBalanceKey);
				}
				else{
					sFilter		=	(oTable.WithoutFilter ? "" : oBillData.getTableFilter(lTableIndex));

					if(lDBType == 1){
						sFilter = sFilter.replace("Date(current timestamp)","sysdate");
					}
					else if(lDBType == 2 || lDBType == 5){
						sFilter = sFilter.replace("Date(current timestamp)","getdate()");
					}

					// 此处为参照数据准备字段提供方法
					BillMetaFieldCollection	oDicFlds = new BillMetaFieldCollection();
					
					hasFillFilter.setValue(false);
					sSQL = MBillDoc.loadReportSQL(context, oTable, lTableIndex, sFilter, hasFillFilter, oDicFlds);

					if(lDBType == 1){
						sSQL	=	sSQL.replace("cast(NULL as varchar(200)) as","cast(' ' as varchar(200)) as");
					}

					if (sFilter.length() > 0 && !hasFillFilter.getValue()){

						sSQL	=	sSQL + " " + context.getDBM().SQLWhereClause(new String[]{sFilter,ItemUtil.getItemDBRightsFilter(context,oTable,lTableIndex,false,null)});
					}
					else{
						sSQL	=	sSQL + " " + context.getDBM().SQLWhereClause(new String[]{ItemUtil.getItemDBRightsFilter(context,oTable,lTableIndex,false,null)});
					}
					sSQL = ItemUtil.convertDBRightsSQL(context,sSQL);
					sBalanceKey		=	oTable.PropItems.Item(lTableIndex).getBalanceKey();
					sBalancePoint	=	oTable.PropItems.Item(lTableIndex).getBalancePoint();
					Object vBalancePointValue = "";
					if(sBalanceKey.length() > 0){
						if(sBalancePoint.length() > 0){
							if(BillNormal.IsFormula(sBalancePoint))	{

								vBalancePointValue = context.getMidExp().evaluate(StringUtil.mid(sBalancePoint,1),"计算 " + oTable.Caption + "重新计算余额表对应的时间点");
							}else{
								vBalancePointValue = sBalancePoint;
							}
						}

						pBalanceCount(context, oBillData, sBalanceKey, vBalancePointValue);
					}

					String sOrderBy		= oTable.PropItems.Item(lTableIndex).OrderBy;
					/**
					 * <p>Description: 报表后台分页</p>
					 */
					boolean bMultiPages = false;
					BillMetaSubtotalCollection subTotals = null;
					if (nGridIndex>=0){
						bMultiPages	=	oBillData.getMetaTable().MetaGrids.Item(nGridIndex).isMultiPages();
						subTotals	=	oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getSubTotals();
					}
					
					if(bMultiPages && (subTotals == null || subTotals.Count() <= 0)){
						int nPageCount=-1;
						// 每页显示行数
						int nShowRowCount	= oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getShowRowCount();
						if (pageCount<1){
							nPageCount = pGetPageCount(context, oBillData, sSQL, nShowRowCount, lTableIndex);
							oBillData.setPageCount(lTableIndex, nPageCount);
						}
						// 开始行 
						int startRow = curPage <=0 ? 0 :nShowRowCount * curPage;
						// 结束行 
						int endRow	= startRow + nShowRowCount;

						sSQL = context.getDBM().adaptRange(sSQL, startRow, endRow, sOrderBy);
						BKRowSet rst = null;
						if(context.getDBType() != 2 && context.getDBType() != 5){
							rst = context.getDBM().getResultSet(sSQL);
						}else{
							rst = context.getDBM().getResultSet(sSQL, startRow + 1, nShowRowCount);
						}
						oBillData.setRst(lTableIndex, rst);
					}else{
						if(!StringUtil.isBlankOrNull(sOrderBy))
							sSQL	=	sSQL + " order by " + sOrderBy;
						oBillData.setRst(lTableIndex, context.getDBM().getResultSet(sSQL));
					}

					if(oDicFlds != null){
						pFillDicData(context,oBillData.getRst(lTableIndex), oDicFlds,oTable.MetaFields);
					}
				}
			}

			lTableIndex	=	lTableIndex	+	1;
		}
	}
	/**
	 *  取报表对象当前页的页数
	 * @return int
	 */
	private static int pGetPageCount(MBillContext context, BillDocument oBillData, String sql, int showCount, int lTableIndex) throws Throwable {
		int nRowCount;
		RefParameter<Integer> lID = new RefParameter<Integer>(-1);
		if(billDocStore != null && billDocStore.getPageCount(context, oBillData, showCount, lTableIndex, sql, lID) == IntfType.INTERCEPT)
		{
			int c = lID.getValue();
			if(c < 0){
				throw new BKException("非法返回值");
			}
			return c;
		}
		String dbName = "*";
		BillMetaField primaryField = oBillData.getMetaTable().getTablePropItemEx(lTableIndex).GetPrimaryField();
		if(primaryField != null){
			dbName = primaryField.DBColumnName;
		}
		String   sTmpSQL  = "Select Count("+ dbName +") as N from (" + sql + ") Z";
		BKRowSet oTmpRst  = context.getDBM().getResultSet(sTmpSQL);
		oTmpRst.bkFirst();
		nRowCount		=	oTmpRst.bkGetInt(1);
		oBillData.setRowCount(lTableIndex, nRowCount);
		if(showCount == 0){
			throw new BKError("每页显示行数必须大于零。");
		}
		int pages = (nRowCount + showCount - 1)/showCount;
		if(pages < 1) pages = 1;
		return pages;
	}

	/**
	*  加载树型报表数据
	**/
	private static void pLoadRptData(MBillContext context, BillDocument oSrcData, String sPara) throws Throwable {
		String[] asPara = StringUtil.splitHasNVL(sPara, ",");

		BillMetaLinkedTable oTable = oSrcData.getMetaTable();

		String sItemFld = asPara[0];
		BillMetaField oItemFld = null;
		if(oTable.MetaFields.exists(sItemFld)){
			oItemFld	=	oTable.MetaFields.Item(sItemFld);
			oSrcData.GroupSortFldKeys = sItemFld;
		}
		else{
			throw new BKError(12345,"","field missing:" + sItemFld);
		}

		String sPropFld = asPara[1];
		BillMetaField oPropFld = null;
		if(oTable.MetaFields.exists(sPropFld)){
			oPropFld	=	oTable.MetaFields.Item(sPropFld);
		}
		else{
			throw new BKError(12345,"","field missing:" + sPropFld);
		}

		String		sStart		=	asPara[2];
		String		sEnd		=	asPara[3];
		Integer		lLevel		=	Integer.parseInt(asPara[4]);
		Boolean		bShowDtl	=	!asPara[5].equals("1");

		Boolean		bAllProve	=	sStart.length() > 0 && sEnd.length() > 0;
		String		sStartLiteral	=	sqlLiteral(sStart);
		String		sEndLiteral	=	sqlLiteral(sEnd);
		String		sFilter		=	"";
		if(sStart.length() > 0){
    		sFilter		=	oPropFld.getItemPropKey() + ">='" + sStartLiteral + (bAllProve ?  "' and "  : "'" );
	    }
		if(sEnd.length() > 0){
		    sFilter		=	sFilter + oPropFld.getItemPropKey() + "<='" + sEndLiteral + "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzz'";
		}

		RefParameter<Boolean> bHasNodeType = new RefParameter<Boolean>();
		String sTempFilter = (oSrcData.getTableFilter(0).length() > 0 ? oSrcData.getTableFilter(0) + " and " : oSrcData.getTableFilter(0)) + oItemFld.DBColumnName + " in (select id from " + ItemUtil.getPhysicalName(context, oItemFld.getItemKey(), bHasNodeType) + (sFilter.length() > 0 ? " where " + sFilter : "") + ")";

		oSrcData.setTableFilter(0 , sTempFilter);

		pLoadRptObject(context, oSrcData);

		Integer		lTableIndex	=	1;
		BKRowSet	rst, rstDic;
		while(lTableIndex <= oTable.GetTableCount()){
			rst = oSrcData.getRst(lTableIndex);

			if(rst != null && rst.bkSize() != 0){
				rst.bkSort(oPropFld.DBColumnName);

				rstDic = null;
				if(bHasNodeType.getValue()){
					rstDic = CDataCache.getData(context, oItemFld.getItemKey(), sFilter);
					if (rstDic.bkSize() > 0){
						rstDic.bkFirst();
						while(!rstDic.bkIsAfterLast()){
							if(rstDic.bkGetInt("NodeType") != 1){
								rstDic.bkDeleteRow();
							}
							rstDic.bkNext();
						}
					}
				}
				else{
					rstDic = pLoadEspecailData(context, oItemFld.getItemKey(), sFilter, true);
				}

				String sOldFilter = rstDic.getStrFilter();
				if(sStart.length() > 0 && bHasNodeType.getValue()){
					BKRowSet rstDicParents = CDataCache.getData(context, oItemFld.getItemKey(), oPropFld.getItemPropKey() + "<'" + sStartLiteral + "' and nodetype=1");
					if(rstDicParents.bkSize() > 0){
						rstDicParents.bkFirst();
						while(!rstDicParents.bkIsAfterLast()){
							if(StringUtil.like(sStart, rstDicParents.bkGetString(oPropFld.getItemPropKey())))
							{
								rstDic.setFilter("Code=" + rstDicParents.bkGetString("Code"));
								if(rstDic.bkSize() == 0){
									BKRowSetUtil.InsertRstIntoRst(rstDicParents, rstDic, null, null, null, true);
								}
							}
							rstDicParents.bkNext();
						}
					}
				}
				rstDic.setFilter(sOldFilter);

				pManageData(context, rstDic, oItemFld, oSrcData, lTableIndex, oPropFld, lLevel, bShowDtl, bHasNodeType.getValue());
			}
			lTableIndex = lTableIndex + 1;
		}
	}
	/**
	 * 将文本转为SQL字符串常量内容（单引号成对）
	 */
	private static String sqlLiteral(String s) {
		return s == null ? "" : s.replace("'", "''");
	}
	/**
	 * 整理明细数据，按照多层次关系
	 * @param context
	 * @param rstDic
	 * @param oItemFld
	 * @param oSrcData
	 * @param lTableIndex
	 * @param oPropFld
	 * @param lLevel
	 * @param bShowDtl
	 * @param bHasNodeType
	 * @throws Throwable
	 */
	private static void pManageData(MBillContext context, BKRowSet rstDic, BillMetaField oItemFld, BillDocument oSrcData, Integer lTableIndex, BillMetaField oPropFld, Integer lLevel, Boolean bShowDtl, Boolean bHasNodeType) throws Throwable {
		if(rstDic.bkSize() == 0){
			return;
		}

		if(bHasNodeType){
			rstDic.bkSort(oPropFld.getItemPropKey());
			pRptLevel(rstDic, oPropFld.getItemPropKey(), lLevel);
		}
		else{
			String sParent = "";
			rstDic.bkFirst();
			while(!rstDic.bkIsAfterLast()){
				sParent = sParent + "id=" + rstDic.bkGetInt("ParentID") + " or ";
				rstDic.bkNext();
			}
			sParent = StringUtil.left(sParent, sParent.length() - 3);

			rstDic	=	pLoadEspecailData(context, oPropFld.getItemKey(), sParent, false);
		}

		BKRowSet rstData = oSrcData.getRst(lTableIndex);
		if(rstDic.bkSize() > 0){
			rstDic.bkFirst();
		}
		if(rstDic.bkSize() > 0){
			pBuildSubData(oSrcData.getMetaTable().MetaFields, oItemFld, oPropFld, bShowDtl, rstData, rstDic, lLevel, bHasNodeType );
		}
		oSrcData.setRst(lTableIndex, rstData);
	}
	/**
	 * 按照一定字段排序后，按照level截取过滤的数据
	 * @param rstDic
	 * @param sDBColumn
	 * @param lLevel
	 * @throws Throwable
	 */
	private static void pRptLevel(BKRowSet rstDic, String sDBColumn, Integer lLevel) throws Throwable
	{
		if(lLevel == -1){
			return;
		}
		Stack<String> oStack = new Stack<String>();

		rstDic.bkFirst();

		oStack.push("");
		String sActValue = "";
		while(!rstDic.bkIsAfterLast())
		{
			String sValue	= rstDic.bkGetString(sDBColumn);
			if(StringUtil.like(sValue, sActValue)){
				if(oStack.size() > lLevel){
					rstDic.bkDeleteRow();
				}
				else{
					String sPreValue	= oStack.size() > 0 ? oStack.pop() : "";
					if(sPreValue.equalsIgnoreCase(sActValue)){
						oStack.push(sPreValue);
					}
					else
					{
						oStack.push(sPreValue);
						oStack.push(sActValue);
					}
					oStack.push(sValue);
					sActValue	= sValue;
				}
				rstDic.bkNext();
			}else{
				sActValue	=	oStack.pop();
			}
		}
	}
	/**
	*  加载特殊类型数据
	**/
	private static BKRowSet pLoadEspecailData(MBillContext context, String sItemKey, String sFilter, Boolean bIsRoot) throws Throwable {
		String sSQL;

		String sTbl	=	ItemUtil.getPhysicalName(context, sItemKey, null);

		DBManager dbm = context.getDBM();
		Integer	lDBType = context.getDBType();

		if(bIsRoot){//获取过滤后子节点的所有父节点
			if(lDBType == 0){
				sSQL	=	"with DIC(id,code,name,level,parentid) as ( select root.id,root.code,root.name,1,root.id from " + sTbl + " root Where parentid = 0" + " Union All" +
					" select sub.id,sub.code,sub.name,super.level+1,super.parentid" +
					" from " + sTbl + " sub,DIC super" +
					" where sub.parentid=super.id) ";
				sSQL = sSQL + "select distinct(parentid) from dic  " + (sFilter.length() > 0 ? " where " + sFilter : "");

				return dbm.getResultSet(sSQL);
			}
			else if(lDBType == 1){
				sSQL	= "select distinct(parentid) from ((SELECT id,code,name,\"LEVEL\",parentid FROM CP_WAREHOUSE  CONNECT BY PRIOR id=parentid START WITH parentid>0)  union all (select id,code,name,\"LEVEL\",id from cp_warehouse where parentid=0)) " + (sFilter.length() > 0 ? " where " + sFilter : "");
				return dbm.getResultSet(sSQL);
			}
			else if(lDBType == 2)
			{
				return pGetParentRstByFilter(dbm,sFilter,sTbl);
			}
			return null;
		}

		if(lDBType == 0){
			sSQL	=	"with DIC(id,code,name,level,parentid,TreePath) as ( select root.id,root.code,root.name,1,parentid,Cast('' || RTRIM(CHAR(ROOT.code)) as Varchar(255)) from " + sTbl + " root "+" where parentid=0 " + (sFilter.length() > 0 ?" and "+ sFilter: "") + " Union All" +
						" select sub.id,sub.code,sub.name,super.level+1,sub.parentid, "+
						" super.TreePath || '' || RTRIM(CHAR(sub.code))" +
						" from " + sTbl + " sub,DIC super" +
						" where sub.parentid=super.id)";
			sSQL	=	sSQL + " select * from dic order by treepath" ;
			return dbm.getResultSet(sSQL);
		}
		else if(lDBType == 1){
			sSQL	=	"select * from (SELECT id,code,name,\"LEVEL\",parentid,cast(sys_connect_by_path(RTRIM(code),'')as Varchar(255)) TreePath FROM CP_WAREHOUSE  CONNECT BY PRIOR id=parentid START WITH parentid=0 " + (sFilter.length() > 0 ? " and " + sFilter :"") + ")";
			return dbm.getResultSet(sSQL);
		}
		else if(lDBType == 2 || lDBType == 5){
			return pGenTreestructure(dbm, sTbl, sFilter);
		}
		return null;
	}
	/**
	*  取数时parent rst
	**/
	private static BKRowSet pGetParentRstByFilter(DBManager dbm,String sFilter,String sTbl) throws Throwable
    {
		String sSQL ="";
		if(sFilter.length() > 0)
		{
			//获取过滤条件下所有节点的最小左号和最大右号
			sSQL	= "select MIN(tleft) as tleft ,MAX(tright) as tright ,PARENTID from cp_warehouse " + (sFilter.length() > 0 ? " where " + sFilter : "") + " GROUP BY PARENTID";
			BKRowSet rst = dbm.getResultSet(sSQL);
			if(rst.bkSize() == 0){
				sSQL	=	"select id as parentid from " + sTbl + " where id=0";
				return dbm.getResultSet(sSQL);
			}
			rst.bkFirst();
			String sTempFilter	=	"";
			while(!rst.bkIsAfterLast()){
				//父节点为0的是根节点，左右号包含自身
				if(rst.bkGetInt("parentid") == 0){
					sTempFilter += "(Tleft<=" + rst.bkGetInt("tleft") +" and TRight>="+ rst.bkGetInt("TRight") + " AND \"LEVEL\"=1) OR ";
				}
				else{
					sTempFilter += "(Tleft<" + rst.bkGetInt("tleft") +" and TRight>"+ rst.bkGetInt("TRight") + " AND \"LEVEL\"=1) OR ";
				}
				rst.bkNext();
			}
			if(sTempFilter.length() > 0){
				sTempFilter	= StringUtil.mid(sTempFilter,0,sTempFilter.length() - 3);
			}
			sSQL	=	"select id as parentid from " + sTbl + " where " + sTempFilter + "Group by id";
		}
		else
		{  //没有过滤条件时取所有根节点
			sSQL=  "select id as parentid from " + sTbl + " where id<>-1 and \"LEVEL\"=1 ";
		}
		return dbm.getResultSet(sSQL);
	}
}
