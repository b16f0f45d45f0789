/*
 * Loads the supply and demand that MRP planning needs. ProcPlan calls pLoad, which checks that the
 * MRPSupplyAndDemand meta table exists and rebuilds its data with the migration SQL. The formula
 * context gets date and location variables, and each source bill is migrated in turn with its own
 * filter. The rows are then read back into the plan's requirement table, and a zero-quantity
 * requirement is added for every MPS or MRP item with a positive minimum safe stock. Init must run
 * before ProcPlan, because each step reads m_oPlanInfo.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKPPEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemInfoCache;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemReqType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemReq;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CItemMrp;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.IPlanAddin;
import com.vellelia.myerp.mid.BillMidLib.MBillBalanceMigrate;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.mid.BillMidLib.MBillMigrate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

/**
 * Of the IPlanAddin hooks, only Init, ProcPlan and Term do anything; the per-item and per-value
 * hooks return null, 0 or nothing.
 */
public class MRPSupplyAndDemand implements IPlanAddin
{
	private MBillContext mContext;	
	/**
	 * Set by Init and cleared by Term; if ProcPlan runs outside that window, the pLoad helpers
	 * fail on a null reference.
	 */
	private CPlanInfo m_oPlanInfo;	
	
	/**
	 * Serves as both the name checked in the meta tables and the key used to look the table up.
	 */
	private static final String STR_MRPSUPPLYANDDEMAND = "MRPSupplyAndDemand";
		
	public MRPSupplyAndDemand(MBillContext context) 
	{		
		super();
		mContext = context;
	}
		
	public String GetAuthor() {
		return mContext.getEnv().getCorpName();
	}
	
	public String GetName() {
		return "SupplyAndDemand";
	}

	public Object GetValue(String sName) {		
		return null;
	}

	public String GetVersion() {
		return "1.0";
	}

	public void Init(CPlanInfo oPlanInfo) throws Throwable  
	{ 
		m_oPlanInfo = oPlanInfo;
	}

	public BigDecimal ProcCValue(TItemInfo pItemInfo, TItemBom pItemBom,
			BigDecimal cValue) throws Throwable  
	{		
		return null;
	}

	public void ProcDetail(TItemInfo pItemInfo, TPlanDetail pDetail)
			throws Throwable  
	{		
	}

	public BigDecimal ProcFValue(TItemInfo pItemInfo, TItemBom pItemBom,
			BigDecimal fValue)  
	{		
		return null;
	}

	public void ProcItem(TItemInfo pItemInfo) throws Throwable  
	{		
	}

	public int ProcNValue(TItemInfo pItemInfo, TItemBom pItemBom, BigDecimal nValue) 
	{
		return 0;
	}

	public void ProcPlan(Env env) throws Throwable  
	{		
		pLoad(env);		
	}

	public void ProcTable(TItemInfo pItemInfo, CItemMrp pTable) throws Throwable  
	{	
	}

	public void SetValue(String sName, Object vValue) {		
	}

	public void Term() {	
		m_oPlanInfo = null;
	}
	
	private void pLoad(Env env) throws Throwable
	{
		if (!mContext.getBillMetaData().MetaTables.exists(STR_MRPSUPPLYANDDEMAND))
		{
			// Thrown before any SQL runs, so a missing meta table leaves the database untouched.
			throw new BKError(25301,"SupplyAndDemand.pLoad()","MRP供应和需求迁移表不存在,请联系开发组.");
		}
		
    	BillMetaLinkedTable oMgtTable = mContext.getMetaTable(STR_MRPSUPPLYANDDEMAND);
		
    	// The order matters: migrated rows must be written before pLoad_AddReq reads them back,
    	// and the safe-stock requirements are appended after them.
    	pLoad_MgtData(env, oMgtTable);
		pLoad_AddReq(oMgtTable);
		pSupplySafeStock();
	}
	
	private void pLoad_MgtData(Env env, BillMetaLinkedTable oMgtTable) throws Throwable
    {
		// The returned array is positional: entries 0 and 1 run first, and entry 1 runs even when
		// entry 0 throws; then there is one statement per management entry from index 2, in the
		// iteration order of MetaBillMgts.
		String[] asSQL = (new MBillMigrate()).ReMigrate(mContext, oMgtTable.Key);
		try
		{
			GData.DBExecSql(mContext, asSQL[0]);
		}
		finally
		{
			GData.DBExecSql(mContext, asSQL[1]);
		}
		
		int lIndex = 2;		
		MBillFormula formula = mContext.getMidExp();
		// Reuses a bill document already in the context and creates one only when none is set.
		if (null == mContext.getBillDoc())
		{
			mContext.setBillDoc(new BillDocument(env, oMgtTable));
		}
		
		// 变量
		Date dateStart = VariantConvertor.toDate(m_oPlanInfo.RunOptions().get("DataDateStart"));
		formula.evaluate("AddVariable(MRPStartDate,{"+ DateUtil.format(dateStart,"yyyy-MM-dd") +"})","");
		// The calendar's end date is an integer here and is converted to a Date before being
		// formatted as yyyy-MM-dd inside braces.
		formula.evaluate("AddVariable(MRPEndDate,{"+ DateUtil.format(VariantConvertor.toDate(Integer.valueOf(m_oPlanInfo.getCalendar().getDateEnd())),"yyyy-MM-dd") +"})","");	
		// The run option is concatenated as is, so a missing didian key puts the text null into
		// the formula.
		formula.evaluate("AddVariable({didian},{"+ m_oPlanInfo.RunOptions().get("didian") +"})","");
		if (m_oPlanInfo.RunOptions().containsKey("MpsStartDate"))
		{
			Date mpsDateStart = VariantConvertor.toDate(m_oPlanInfo.RunOptions().get("MpsStartDate"));
			formula.evaluate("AddVariable(MpsStartDate,{"+ DateUtil.format(mpsDateStart,"yyyy-MM-dd") +"})","");
		}
		if (m_oPlanInfo.RunOptions().containsKey("MpsEndDate"))
		{
			Date mpsDateEnd = VariantConvertor.toDate(m_oPlanInfo.RunOptions().get("MpsEndDate"));
			formula.evaluate("AddVariable(MpsEndDate,{"+ DateUtil.format(mpsDateEnd,"yyyy-MM-dd") +"})","");
		}
	
	    // mgts
		BillMetaLinkedTable oMetaTable;
        Object oMgt;
        for (Iterator IT_oMgt = oMgtTable.MetaBillMgts.values().iterator(); IT_oMgt.hasNext();)
        {
        	oMgt =  IT_oMgt.next();
        	oMetaTable = mContext.getMetaTable(((BillMetaBillMgt) oMgt).SrcBillKey);
        	
        	// balance tables are migrated first
        	if (oMetaTable.TableType == EBillTableType.ebttBalance)
        	{
        		// Balance-type sources are migrated up to the data start date before their own SQL
        		// runs.
        		MBillBalanceMigrate.BalanceMigrate(mContext, dateStart, ((BillMetaBillMgt) oMgt).SrcBillKey);
        	}
        	
        	// balance date
        	Date dBalanceDate = pMRPBalanceDate(env, oMetaTable);        	
        	// MRPBalanceDate is added only when a balance date was found for this source.
        	if (dBalanceDate != null)
        	{
        	    formula.evaluate("AddVariable(MRPBalanceDate,{"+ DateUtil.format(dBalanceDate,"yyyy-MM-dd") +"})","");
        	}
    	     
        	String sSQL = asSQL[lIndex];    	
        	
        	// filter        	
        	String sMgtFilter = ((BillMetaBillMgt) oMgt).MgtFilter;
        	if (sMgtFilter.length() > 0)
        	{
        		if (BillNormal.IsFormula(sMgtFilter))
        	    {
        		    sMgtFilter = formula.evaluateString(StringUtil.mid(sMgtFilter,1));
        	    }

        	    // set filter
            	if (StringUtil.right(sSQL,"where )".length()).equalsIgnoreCase("where )"))
            		sSQL = StringUtil.left(sSQL, sSQL.length() - 1) + sMgtFilter + ")";
            	else
            	    sSQL = StringUtil.left(sSQL, sSQL.length() - 1) + " and " + sMgtFilter + ")";        		
        	}
        	        	
		    GData.DBExecSql(mContext, sSQL);
        	
        	// Advances in step with the loop so that each source uses its own statement from
        	// asSQL.
        	lIndex++;
        }
    }
	
	private void pLoad_AddReq(BillMetaLinkedTable oMgtTable) throws Throwable
    {
		// Queries every table of the management table (GetTableCount) and hands the rows to the
		// requirement table.
		BKRowSet rst = GData.DBQuery(mContext, MBillDoc.getLoadDataSQL(mContext, oMgtTable, null, oMgtTable.GetTableCount()));
		m_oPlanInfo.getReqTable().AppendReqFromMgt(rst);
    }
	
	private void pSupplySafeStock() throws Throwable
    {
		CItemInfoCache cItemInfoCache = m_oPlanInfo.getItemInfoCache();
		for (int nIndex =0; nIndex < cItemInfoCache.GetCount(); nIndex++)
		{
			RefParameter<TItemInfo> rpItem = new RefParameter<TItemInfo>();
			cItemInfoCache.FetchByIndex(nIndex, rpItem);
			TItemInfo pItem = rpItem.getValue();			
			// Only MPS or MRP items whose minimum safe stock compares above zero get an entry;
			// compareTo ignores scale, so 0.00 counts as zero.
			if ((pItem.getBIsMpsItem() || pItem.getBIsMrpItem()) && pItem.getCSafeStockMin().compareTo(new BigDecimal(0)) > 0)
			{
				TItemReq pItemReq = new TItemReq();
				pItemReq.setNID(pItem.getNID());				
				pItemReq.setNSourceType(EItemReqType.IR_UNKNOWN);
				// The requirement is dated at the calendar start, has quantity zero and has an
				// unknown source type.
				pItemReq.setNReqDate(m_oPlanInfo.getCalendar().getDateStart());
				
				Boolean bCorpWrap = GUtil.ExistCorpWrap(m_oPlanInfo.RunOptions());
		        // The second auxiliary ID is the corp wrap from the run options when one exists,
		        // and 0 otherwise.
		        int iCorpWrap = bCorpWrap ? GUtil.getCorpWrap(m_oPlanInfo.RunOptions()) : 0; 			        	
				pItemReq.setNAuxID2(iCorpWrap);
				pItemReq.setCReqValue(new BigDecimal(0));
				m_oPlanInfo.getReqTable().AppendReqType(pItemReq);
			}
		}
    }
	
	private Date pMRPBalanceDate(Env env, BillMetaLinkedTable oMetaTable) throws Throwable
	{	
		// run queries to check for table status
		Date dMRPBalanceDate = null;
		// A balance date is looked for only with DAY granularity; for any other granularity, or
		// none, the method returns null.
		if (oMetaTable.Granularity != null)
	    {
		   if (oMetaTable.Granularity.equalsIgnoreCase("DAY"))
	       {
		      String sTableName = "";  // first non-empty table name
		      // Table slots count from 1. If every name is empty, sTableName stays empty and the
		      // queries look for a table called just "_P".
		      for (int lTableCount = 1; lTableCount <= oMetaTable.GetTableCount(); lTableCount++)
		      {
		    	  if (oMetaTable.getTablePropItem(lTableCount).TableName.length() > 0)
		    	  {
		    	      sTableName = oMetaTable.getTablePropItem(lTableCount).TableName.toUpperCase(); 
		    	      break;
		    	  }
		      }
		     
		      String sSQL = "";
		      EnumDBType dbType = env.getEnumDBType();
			  // Each database type checks its own catalog for the companion table named after the
			  // source table with the suffix "_P"; any other type throws before a query runs.
			  switch (dbType.get())
			  {
			  case EnumDBType.edbtDB2_V:
			  {
				  sSQL = "select * from syscat.tables where TABNAME= '" + sTableName + "_P'";
				  break;
			  }           		
			  case EnumDBType.edbtSQLServer_V:
	          case EnumDBType.edbtSybase_V:
	          {
	        	  String sDSN = StringUtil.mid(mContext.getEnv().getDSN(), 4, mContext.getEnv().getDSN().length() - 4);
	        	  sSQL = "select * from dba_tables  where TABLE_NAME= '" + sTableName + "_P' and owner='" + sDSN+ "'";
	        	  break;
	          }           		
			  case EnumDBType.edbtMySQL_V: 
			  {
				  sSQL = "select * from information_schema.tables where table_schema=database() and table_name= '" + sTableName + "_P'";
				  break;
			  }
			  default: 
			  {
				  throw new RuntimeException("目前不支持该数据库类型");
			  }           		
			  }
			  
		      BKRowSet rst = GData.DBQuery(mContext, sSQL);
		      if (rst.bkSize() > 0) 
		      {
		    	 // The companion table is read only when the catalog shows it exists, and its rows
		    	 // are filtered by CorpID equal to the operator ID.
		    	 sSQL = "select BillDate from " + sTableName + "_P where CorpID=" + mContext.getEnv().getOperatorID();		    	 
		    	 rst = GData.DBQuery(mContext, sSQL);
		    	 // A date is taken only when exactly one row matches; zero or several rows leave
		    	 // the result null.
		    	 if (rst.bkSize() == 1)
		    	 {
		    		 dMRPBalanceDate = rst.bkGetDate(1);
		    	 }
		      }		    
	       }
	    }
		return dMRPBalanceDate;
	}
}
