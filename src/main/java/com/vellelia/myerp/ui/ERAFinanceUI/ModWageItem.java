/*
 * Loads a period's wage items from either the live item table or the per-period history table into
 * static arrays and maps, orders them by the dependencies between their formulas, and then uses
 * that order to evaluate formulas into a bill viewer. Tax brackets are loaded separately into
 * another static array and used to compute income tax or to pick the current bracket. Most public
 * methods read this shared static state, so RefreshWageItem and RefreshWageTaxRate must have run
 * before them. The rest builds fixed-layout bank payroll text files from head, body and tail
 * format rows, padding each field to its configured width, and offers period lookups and grid
 * layout and print helpers.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.ModPeriod;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.graph.Graph;
import com.vellelia.myerp.common.graph.INodeElement;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

/**
 * The static fields are shared by every call; each refresh replaces or extends them for whichever
 * environment made that call.
 */
public   class ModWageItem {
	/**
	 * Wage items of the last RefreshWageItem call, in LocationIndex order; null before the first
	 * call, so the methods that index it need that call first.
	 */
	private static TWageItem[]      m_WageItem = null;
	/**
	 * Tax brackets from RefreshWageTaxRate, kept in the order the query returned them; the tax
	 * methods take the first bracket whose range holds the amount.
	 */
	private static TWageTaxRate[]   m_WageTaxRate = null;

	/**
	 * Item code to formula text, with GetDutyMoney_Formula() already replaced; RefreshWageItem
	 * only puts entries, so codes from an earlier load stay until a later load overwrites them.
	 */
	private static HashMap<String,String>  m_WageItemFormula=new HashMap<String,String>();
	/**
	 * Item code to Status; RunWageItemValueTrigger re-evaluates items with Status 2 even when they
	 * appear in the used list.
	 */
	private static HashMap<String,Integer> m_WageItemStatus=new HashMap<String,Integer>();
	/**
	 * Item codes in the order topoSort returned; RunWageItemValueTrigger evaluates formulas in
	 * exactly this order.
	 */
	private static ArrayList<String>  m_SortWageItem=new ArrayList<String>();
	/**
	 * Item code to the peers its SortFormulaItem reported; GetUsedLinkWageItem and
	 * pGetLinkWageItem follow these links to collect related items.
	 */
	private static HashMap<String,Object[]> m_SortWageItemFormula=new HashMap<String,Object[]>();  //核算项目之间的关系

	/**
	 * paras holds the wage period, the current accounting period, the start period, an optional
	 * raw SQL filter on items and an optional sort flag. One query is built, m_WageItem and the
	 * two maps are filled row by row, and then the dependency order is rebuilt.
	 */
	public static void RefreshWageItem(BillViewer oUIDoc,Object[] paras) throws Throwable{
		Env env=App.getEnv(oUIDoc);
		String sWageItemRoleFilter="";		//工资项权限过滤
		int lPeriodID = VariantConvertor.toInt(paras[0]);				//工资业务期
		int lCurPeriodID = VariantConvertor.toInt(paras[1]);			//当前帐期ID
		int lStartPeriodID = VariantConvertor.toInt(paras[2]);			//启用帐期
		
		boolean bSortFormula = false;
		if(paras.length>=4){
			sWageItemRoleFilter = VariantConvertor.toString(paras[3]);			//工资项权限过滤
		}
		
		if(paras.length>=5){
			bSortFormula = VariantConvertor.toBool(paras[4]);
		}

		String sSql="select ID,Code,Name,CanEdit,CalFormula,Status,Tleft,TRight,IsZero,LocationIndex From ";
		// Table choice, with start period 5 and current period 8: period 2 is below 5-1, so the
		// history snapshot with PeriodID 4 is read; period 6 reads the history rows of period 6;
		// period 8 or later reads the live table. The subtraction for the snapshot is done by the
		// database inside the SQL text.
		String sWageItemTblName="";
		String sCorpWhere="";
	    // The company column is checked on the history table, and the result is applied to
	    // whichever table is queried.
	    if (existField("Era_WageItem_His", "corpid", true, env)){
	    	sCorpWhere=" and CorpID="+env.getCorpID();
	  	}
		//如果工资业务期小于当前帐期，则从工资项历史取数，否则从工资项自身取数
		if(lPeriodID< lStartPeriodID - 1){
			sSql += "Era_WageItem_His Where ID<>-1  And PeriodID=(" + lStartPeriodID + "-1) " + sCorpWhere;
			sWageItemTblName = "Era_WageItem_His";
		}
		else{
			if (lPeriodID < lCurPeriodID) {
				sSql += "Era_WageItem_His Where ID<>-1 And PeriodID=" + lPeriodID + sCorpWhere;
				sWageItemTblName = "Era_WageItem_His";
			} 
			else {
				sSql += "ERA_WageItem where ID<>-1 "+ sCorpWhere;
				sWageItemTblName = "Era_WageItem";
			}
		}
		
		// The filter is raw SQL appended verbatim after an And, so it must be a complete
		// condition.
		if(sWageItemRoleFilter.isEmpty()==false){
			sSql += "And " + sWageItemRoleFilter;
		}
		
		sSql += " Order by LocationIndex";
		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
		
		// The array is sized from the row count before iterating; bkBeforeFirst puts the cursor
		// ahead of the first row so the bkNext loop visits each row once.
		m_WageItem = new TWageItem[rst.bkSize()];
		rst.bkBeforeFirst();
		int iLoop=0;
		while(rst.bkNext()){
			TWageItem aWageItem = new TWageItem();
			
			aWageItem.ID = rst.bkGetInt("ID");
			aWageItem.Code = rst.bkGetString("Code");	
			aWageItem.CanEdit = rst.bkGetInt("CanEdit");
			aWageItem.Name = rst.bkGetString("Name");
			aWageItem.sFormula = rst.bkGetString("CalFormula");		
			// The flag is set for every row read, so the sort after the loop runs whenever at
			// least one item was loaded, whatever paras[4] held.
			bSortFormula = true;
			// An item whose formula calls GetDutyMoney_Formula gets that call replaced by the text
			// a DBQuery expression builds from the codes of active duty items, so the formula
			// names those items and the sort can order it after them.
			if(bSortFormula && aWageItem.sFormula.isEmpty()==false && aWageItem.sFormula.indexOf("GetDutyMoney_Formula")>=0){	//替换公式，用于精确排序
				sSql = "Select Code From " + sWageItemTblName + " where Status=1 And IsDuty=1 " + sCorpWhere;
				// Past periods read the item snapshot of that same period, matching the table
				// chosen above.
				if(lPeriodID < lCurPeriodID){
					sSql += " And PeriodID=" + lPeriodID;				
				}					
				String sTmp = VariantConvertor.toString(oUIDoc.getUIExp().evaluate("DBQuery({Code},{" + sSql + "},,,True,{+})", ""));
				aWageItem.sFormula =StringUtil.replace(aWageItem.sFormula,"GetDutyMoney_Formula()", sTmp);				
			}					
			aWageItem.Status = rst.bkGetInt("Status");
			aWageItem.IsZero = rst.bkGetInt("IsZero");
			aWageItem.Location = rst.bkGetInt("LocationIndex");
			m_WageItem[iLoop]=aWageItem;		
			// Both maps are keyed by code, so a duplicate code keeps the later row's formula and
			// status.
			m_WageItemFormula.put(aWageItem.Code,aWageItem.sFormula);
			m_WageItemStatus.put(aWageItem.Code,aWageItem.Status);
			iLoop++;
		}
		
		if(bSortFormula)
			SorWageItemByFormula();
	}
	
	/**
	 * Each item becomes a SortFormulaItem node built from its code and formula; Graph derives the
	 * links and sorts the nodes, and on success m_SortWageItem and m_SortWageItemFormula are
	 * replaced with the result order and each node's peers.
	 */
	private static void SorWageItemByFormula(){
		TWageItem aWageItem=new TWageItem();
		
		Graph gh = new Graph();
		
		for(int iLoop=0;iLoop<m_WageItem.length;iLoop++){
		
			aWageItem = m_WageItem[iLoop];
			String sWageItem=aWageItem.Code;
			String sFormula=aWageItem.sFormula;
			SortFormulaItem item=new SortFormulaItem(sWageItem,sFormula);
			gh.addElement(item);	 
		}
	    LinkedList<INodeElement> result = new LinkedList<INodeElement>();
        LinkedList<INodeElement> circleElement = new LinkedList<INodeElement>();
        gh.createGraph();
        // A false return is treated as a cycle: only the first item in circleElement is named in
        // the BKError, and the method stops before touching the stored order, so the previous sort
        // result stays in place.
        if( ! gh.topoSort(result, circleElement)){
        	Iterator<INodeElement> itNode=circleElement.iterator();
        	String formulas="";
            while(itNode.hasNext()){
            	SortFormulaItem itemFormula=(SortFormulaItem)itNode.next();
            	if(formulas.isEmpty()){
            		formulas=itemFormula.getKey();
            		break;
            	}
            }
        	throw new BKError(12345,"",formulas+" 工资项目的公式设置不对，存在循环计算,请手工调整!");     
                
        }
        // New collections are assigned rather than the old ones cleared, so the old order is
        // dropped only once a sort has succeeded.
        m_SortWageItem=new ArrayList<String>();
        m_SortWageItemFormula=new HashMap<String,Object[]>();
        Iterator<INodeElement> itElm=result.iterator();   
        while(itElm.hasNext()){
        	SortFormulaItem item=(SortFormulaItem)itElm.next();
        	m_SortWageItem.add(item.getKey());
        	m_SortWageItemFormula.put(item.getKey(),item.getPeers());
        }
	}

	/**
	 * Lists the items whose columns are visible and enabled in grid 0 of the parent viewer as
	 * Name,Key pairs joined by semicolons. Example: items Base (key W_001, visible and enabled)
	 * and Bonus (hidden) give Base,W_001.
	 */
	public static String GetUseWageItem(BillViewer oUIDoc) throws Throwable{
		boolean bEnable = false;
		String sStr = "";
		BillMetaFieldCollection oFldCol=oUIDoc.getBillParent().getBillDoc().getMetaTable().MetaFields;
		BillViewer oUIParentDoc = oUIDoc.getBillParent();
		TWageItem aWageItem = new TWageItem();
		for(int iLoop=0;iLoop<m_WageItem.length;iLoop++){
			bEnable = false;
			aWageItem = m_WageItem[iLoop];
			// Item codes serve as field keys in the parent bill's metadata; the grid column is
			// then found by the field's Key.
			BillMetaField oFld =oFldCol.Item(aWageItem.Code);
			int lCol=oUIParentDoc.BFUI().getColumnIndexByKey(0, oFld.Key);
			// Enabled state is only read for visible columns, so a hidden but enabled column is
			// left out.
			boolean bVisible=oUIParentDoc.BFUI().getColumnVisible(0, lCol);
			if(bVisible)
				bEnable=oUIParentDoc.BFUI().getColumnEnable(0, lCol);
			if(bEnable)
				sStr += ";"+aWageItem.Name+","+oFld.Key;
		}
		// Each pair was added with a leading semicolon; dropping the first character removes the
		// empty first entry, and no qualifying items give an empty string.
		if(sStr.length()>0)
			sStr = sStr.substring(1);	
		return sStr;
	}
	
	/**
	 * Moves the head controls of visible items into a four-per-row grid on the main_container
	 * panel, each control four cells wide with its label one cell to its left, then collapses the
	 * unused rows below.
	 */
	public static void SetWageItemPosition(BillViewer oUIDoc) throws Throwable{
		int lMaxTop = 0;
		BillMetaFieldCollection oFldCol = oUIDoc.getMetaTable().MetaFields;
		int lLeft = 0;
		int lInerLeft = 0;
		int lWidth = 4;
		int lCount = 0;
		TWageItem aWageItem=new TWageItem();
		
		IBillFormPanel oUIPanel = oUIDoc.BFUI().getPanelContainer().getPanel("main_container");
		//连续重新布置工资项列
		for(int iLoop=0;iLoop<m_WageItem.length;iLoop++){
			aWageItem = m_WageItem[iLoop];
			BillMetaField oFld = oFldCol.Item(aWageItem.Code);
			boolean bVisible = oUIDoc.BFUI().getHeadVisible(oFld.Key);
			if(bVisible){
				// Each group of four items shares a row, and rows advance by two. Trace: item 0
				// lands at row 3, column 2, label column 1; item 1 at column 8; item 2 at 14; item
				// 3 at 20; item 4 starts row 5 at column 2 again.
				int lTop = 4 + (lCount /4) * 2;
				switch(lCount%4){		//每行摆4个，位置循环
				case 0:
					lLeft = lCount % 4 * 3 + 3;
					lInerLeft = lCount % 4 * 3 + 2;
					break;
				case 1:
					lLeft = lCount % 4 * 3 + 6;
					lInerLeft = lCount % 4 * 3 + 5;
					break;
				case 2:
					lLeft = lCount % 4 * 3 + 9;
					lInerLeft = lCount % 4 * 3 + 8;
					break;
				case 3:
					lLeft = 21;
					lInerLeft = 20;
					break;
				}
				// These decrements shift all three positions up and left by one before the moves
				// below.
				lTop--;
				lLeft--;
				lInerLeft--;
				
				oUIPanel.moveControl(oUIDoc.BFUI().getControl(oFld.Key),lTop,lLeft,oFld.getUICommon().height,lWidth);
				oUIPanel.moveControl(oUIDoc.BFUI().getControl(oFld.Key).getInnerLabel(),lTop,lInerLeft,oFld.GetUIInnerLabel().height,oFld.GetUIInnerLabel().width);
				
				lCount ++;
				// lMaxTop ends as the row of the last visible item, or 0 when none is visible.
				lMaxTop=lTop;
			}
		}
		
		//隐藏掉未用的
		for(int iLoop=lMaxTop+1;iLoop<oUIPanel.getRowCount()-6;iLoop++){
			// Rows after the last used one get height 0, except the panel's last six rows, which
			// the loop bound leaves untouched.
			oUIPanel.setRowHeight(iLoop,0);
		}
	}
	
	/**
	 * Linear search of the loaded items for the code in paras[0]; 0 is returned when no item
	 * matches.
	 */
	public static int GetWageItemIDBYCode(Object[] paras) throws Throwable{
		TWageItem aWageItem=new TWageItem();
		for(int iLoop=0; iLoop<m_WageItem.length; iLoop++){
			aWageItem = m_WageItem[iLoop];
			if(Objects.equals(aWageItem.Code, VariantConvertor.toString(paras[0])))
				return aWageItem.ID;
		}
		return 0;
	}

	public static String GetWageItemCode(Env env,Object[] paras) throws Throwable{
		// Next item code: the largest stored code loses its first two characters, is increased by
		// one and padded to three digits. Example with prefix W_ in paras[0]: max W_012 gives 012,
		// then 13, then W_013; an empty table gives W_001.
		String sCorpWhere = "";
		if (existField("Era_WageItem", "corpid", true,env))
			sCorpWhere = " and CorpID=" + env.getCorpID();

		String sSql = "Select max(Code) as Code from Era_WageItem where id<>-1 "+sCorpWhere;
		String sCode;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
		rst.bkFirst();
		if(rst.bkGetString("Code") != null && rst.bkGetString("Code").length() > 0)
		    sCode = rst.bkGetString("Code").substring(2);
		else
			sCode="0";	
		sCode = StringUtil.formatNum(VariantConvertor.toInt(sCode)+ 1,"000");
		return VariantConvertor.toString(paras[0])+sCode;
	}
	
	//工资项之间的赋值关系
	public static void RunWageItemValueTrigger(BillViewer oUIDoc,Object[] paras) throws Throwable{
		// Re-evaluates item formulas in dependency order and writes each result into the viewer
		// field named by the item code. paras[0] is a list such as ,'A','B', from
		// GetUsedLinkWageItem; items found in it are skipped unless their Status is 2.
		String HasUseLinkWageItem=VariantConvertor.toString(paras[0]);   //已经使用过的关联工资项，已经使用过的，将不用设置它的值，防止被覆盖，并且其之前的父节点也不需要设置了，因为之前已经执行过子节点的设置
		for(int iLoop=0;iLoop<m_SortWageItem.size();iLoop++){
			String sWageItem=m_SortWageItem.get(iLoop);
			// The search text is wrapped in comma and quotes so code A does not match inside AB;
			// this relies on the list starting with a comma, as GetUsedLinkWageItem builds it.
			if(m_WageItemStatus.get(sWageItem)==2||StringUtil.instr(HasUseLinkWageItem,",'"+sWageItem+"',")==-1){
				String sWageFormula=m_WageItemFormula.get(sWageItem);
				if(sWageFormula.isEmpty()==false){
					// Items without a formula are skipped and keep their current value.
					Object v=oUIDoc.evaluateUIExp(sWageFormula);	
					oUIDoc.setValue(sWageItem, v);
				}				
			}
		}
	}
	
	/**
	 * Cache of column checks keyed by upper-cased table name only; the first answer for a table is
	 * reused for later calls whatever field they ask about.
	 */
	private static HashMap<String,Boolean> existCorpID=new HashMap<String,Boolean>();
	/**
	 * Without bSQL the bill metadata of the table answers; with bSQL a query that returns no rows
	 * fetches the column names, and the field counts as present when its upper-cased name occurs
	 * inside that name string.
	 */
	private static boolean  existField(String sTableKey,String sFieldKey,boolean bSQL,Env env){  
		   sTableKey=sTableKey.toUpperCase();
		   
		   if(existCorpID.containsKey(sTableKey)==true)
			 return existCorpID.get(sTableKey);
		   
		   boolean exist=false;
		   if(bSQL==false){
		     BillMetaLinkedTable oTable=BillUIHelp.getMetaTable(sTableKey);
		     exist=oTable.MetaFields.exists(sFieldKey);
		   }else{
			  String sSQL="select * from "+sTableKey+" where 1=2";
			    
			  BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			  if(rst.getAllColumnName().toUpperCase().indexOf(sFieldKey.toUpperCase())>0)
				exist=true;
		   }
		   // Both outcomes are cached, including false, and the map is never cleared, so a column
		   // added later is not seen while the class stays loaded.
		   existCorpID.put(sTableKey, exist);
		   return exist;
	  }

	//获取可以使用的关联项目
	public static String GetUsedLinkWageItem(Env env,Object[] paras) throws SQLException{
		// Builds the list of items whose values should not be overwritten: for each item used in
		// the period's begin-order money details, or in voucher models marked for generation, its
		// peers and their peers in turn are added. The result starts with a comma and each entry
		// is quoted and followed by one, as ,'B','C',.
		int periodID=VariantConvertor.toInt(paras[0]); 
		int lCurPeriodID = VariantConvertor.toInt(paras[1]);			//当前帐期ID
		
		String sWageItemTblName = "";
		if(periodID<lCurPeriodID){
			sWageItemTblName = "Era_WageItem_His";
		}
		else{
			sWageItemTblName = "Era_WageItem";
		}
		String sSql =""; 
		//单据中使用的账套项目
		String sCorpIDWhere = "";
		if (existField(sWageItemTblName, "corpid", true,env))
			sCorpIDWhere = " and a.corpID=" + env.getCorpID();
		
		// Past periods use the snapshot table and also filter its PeriodID, so the join sees the
		// items as they stood in that period.
		sSql ="Select Code From "+sWageItemTblName+" a Join era_WageBegOrderMoneyDtl b on a.ID=b.WageItemID where BegPeriodID="+periodID+sCorpIDWhere;
		if(periodID<lCurPeriodID){
			sSql += " And a.PeriodID="+periodID;
		}					
		
		BKRowSet rst=BillMidLib.MBillContext_DBQuery(sSql,env);  
		// Starts with a comma so every entry, the first included, can be found by searching for
		// ,'code',.
		String sUseWageItem=",";
		if(rst.bkSize()>0){  
		  rst.bkFirst();
		  while(!rst.bkIsAfterLast()){
		    String sWageItem=rst.bkGetString("Code");
		    // Codes with no stored peers add nothing; the queried code itself enters the list only
		    // as another item's peer.
		    Object[] peers=m_SortWageItemFormula.get(sWageItem);
		    for(int iLoop=0;peers!=null && iLoop<peers.length;iLoop++){
		    	String sTmp=",'"+peers[iLoop]+"',";
		    	if(StringUtil.instr(sUseWageItem,sTmp)<0){
		    	    sUseWageItem=sUseWageItem+"'"+peers[iLoop]+"',";
		    	    // Example: A has peer B and B has peer C; a used A adds 'B', then
		    	    // pGetLinkWageItem(B) adds 'C', giving ,'B','C',. Deeper codes are not checked
		    	    // for repeats, which only matters for length, since lookups test presence.
		    	    String str=pGetLinkWageItem(peers[iLoop].toString());
		    	    if(str.length()>0)
		    	       sUseWageItem=sUseWageItem+str;
		    	}	
		    }
		    rst.bkNext();
		  }
		}
		
		//单据中使用的自定义生成凭证项目
		if(existField("era_WageGenVchRelation", "corpid", true,env))
			sSql ="Select Code From era_WageGenVchRelation r Join era_wagevchmodeldtl d  on r.VchModelID=d.BillID Join "+sWageItemTblName+" w  on d.WageItemID=w.ID where IsGenVch=1 And r.PeriodID="+periodID+" and r.corpID="+env.getCorpID();
		else
			sSql ="Select Code From era_WageGenVchRelation r Join era_wagevchmodeldtl d  on r.VchModelID=d.BillID Join "+sWageItemTblName+" w  on d.WageItemID=w.ID where IsGenVch=1 And r.PeriodID="+periodID;

		// Same period rule as the first query: snapshot rows are narrowed to the requested period.
		if(periodID<lCurPeriodID){
			sSql += " And w.PeriodID="+periodID;
		}					
		rst=BillMidLib.MBillContext_DBQuery(sSql,env);
		if(rst.bkSize()>0){  
			  rst.bkFirst();
			  while(!rst.bkIsAfterLast()){
			    String sWageItem=rst.bkGetString("Code");
			    Object[] peers=m_SortWageItemFormula.get(sWageItem);
			    for(int iLoop=0;iLoop<peers.length;iLoop++){
			    	String sTmp=",'"+peers[iLoop]+"',";
			    	if(StringUtil.instr(sUseWageItem,sTmp)<0){
			    	    sUseWageItem=sUseWageItem+"'"+peers[iLoop]+"',";
			    	    String str=pGetLinkWageItem(peers[iLoop].toString());
			    	    if(str.length()>0)
			    	       sUseWageItem=sUseWageItem+str;
			    	}	
			    }
			    rst.bkNext();
			  }
			}
		return sUseWageItem;
	}
	
	/**
	 * Depth-first walk over m_SortWageItemFormula returning every peer below the given code as
	 * 'X', entries, each peer followed directly by its own descendants.
	 */
	private static String pGetLinkWageItem(String sWageItem){
		String sLinkWageItem="";
		Object[] peers=m_SortWageItemFormula.get(sWageItem);
		for(int iLoop=0;iLoop<peers.length;iLoop++){
			sLinkWageItem=sLinkWageItem+"'"+peers[iLoop]+"',";
			 String str=pGetLinkWageItem(peers[iLoop].toString());
	    	 if(str.length()>0)
	    	    sLinkWageItem=sLinkWageItem+str;
		}
		return sLinkWageItem;
	}
	
	/**
	 * Lists the items for voucher-generation pickers. paras[0] chooses Name,ID order for combo
	 * lists and ID,Name otherwise; paras[1] limits a new bill to items with Status 0 or 1. Entries
	 * end with a semicolon, and the list always closes with the 对方科目 entry with ID -999, which has
	 * no trailing semicolon.
	 */
	public static String GetGenVchWageItem(BillViewer oUIDoc,Object[] paras) throws Throwable{
		String sRet = "";
		boolean bForCombList = VariantConvertor.toBoolean(paras[0]);			//是否是用于下拉框
		boolean bIsNewBill = VariantConvertor.toBoolean(paras[1]);			//是否新增单据
		for(int iLoop = 0; iLoop < m_WageItem.length;iLoop++){
			TWageItem aWageItem = m_WageItem[iLoop];
			if(bIsNewBill)
			{
				if(aWageItem.Status == 0 || aWageItem.Status == 1){
					if(bForCombList){
						sRet += aWageItem.Name + "," + aWageItem.ID + ";";
					}else{
						sRet += aWageItem.ID + "," + aWageItem.Name + ";";
					}
				}
			}
			else{
				if(bForCombList){
					sRet += aWageItem.Name + "," + aWageItem.ID + ";";
				}else{
					sRet += aWageItem.ID + "," + aWageItem.Name + ";";
				}
			}
		}
		
		//若列表增加一个对方科目选择
		if(bForCombList){
			// Combo order example with one item Base, ID 7: Base,7;对方科目,-999; the other order
			// gives 7,Base;-999,对方科目.
			sRet += "对方科目" + "," + -999;
		}else{
			sRet += -999 + "," + "对方科目";
		}
		
		return sRet;
	}
	
	/**
	 * Computes tax on paras[0]: the ExpenseDeduct allowance of the tax-rate header is subtracted,
	 * the first bracket holding the rest is found, and rest × rate / 100 − quick deduction is
	 * returned. Example: 8000 with allowance 5000 leaves 3000; a bracket 0 to 3000 at rate 3 with
	 * deduction 0 gives 90.
	 */
	public static double GetWageTax(BillViewer oUIDoc,Object[] paras) throws Throwable{
		Env env=App.getEnv(oUIDoc);
		BigDecimal cTaxRate = BigDecimal.ZERO;		
		BigDecimal cDeduct = BigDecimal.ZERO;		
		int corpid = env.getCorpID();
		int nID = 0;
		// The default filter skips rows with non-positive IDs; the company filter is added only
		// when the table has a CorpID column.
		String sCorpWhere=" where id>0";
	    if (existField("Era_WagesTaxRate", "corpid", true,env)){
	    	sCorpWhere=" where CorpID="+corpid+" and id > 0";
	  	}
		// The ID of the first header row returned is stored in the environment under WageTaxID, so
		// later calls in the same environment skip this query.
		if(env.getEnvValue("WageTaxID")=="")
		{
			//获取基础数据
			String sSql = "select ID From Era_WagesTaxRate "+sCorpWhere;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
			
			// A missing header row is reported as an error instead of producing a zero tax.
			if (rst.bkSize()<=0) {
				throw new BKError("Era_WageTaxID 表中不存在当前账号的基础数据，请检查");
			}
			rst.bkFirst();
			nID =rst.bkGetInt("ID");	//ID值为当前账套索引

			//存入环境变量			
			env.setEnvValue("WageTaxID", nID);
		}
		else
		{
			nID =VariantConvertor.toInt(env.getEnvValue("WageTaxID"));
		}		
		IDictionary oTax = BKDictionarys.INSTANCE.getDictionaryInstance(env, "WagesTaxRate");
		BigDecimal cAllowance=VariantConvertor.toBigDecimal(oTax.getFieldValue(nID,"ExpenseDeduct"));
		
		BigDecimal cMoney=VariantConvertor.toBigDecimal(paras[0]).subtract(cAllowance);
		// A negative remainder in whole units returns zero tax without consulting the brackets.
		if(cMoney.intValue()<0)
			return 0;
		
		TWageTaxRate aWageTaxRate=new TWageTaxRate();
		for(int iLoop=0;iLoop<m_WageTaxRate.length;iLoop++){
			aWageTaxRate = m_WageTaxRate[iLoop];
			// A bracket matches when MinNum ≤ amount ≤ MaxNum, both ends inclusive, or when MaxNum
			// is 0, which acts as an open top. With no match, rate and deduction stay zero and the
			// result is 0.
			if(cMoney.subtract(aWageTaxRate.MinNum).compareTo(BigDecimal.ZERO)>=0 && (aWageTaxRate.MaxNum.subtract(cMoney).compareTo(BigDecimal.ZERO)>=0 || aWageTaxRate.MaxNum.compareTo(BigDecimal.ZERO)==0)){
				cTaxRate=aWageTaxRate.TaxRate;
				cDeduct=aWageTaxRate.FastCalculateDeduct;
				break;
			}
		}
		// scaleByPowerOfTen(-2) divides by 100, so TaxRate is held as a percentage.
		return cMoney.multiply(cTaxRate).scaleByPowerOfTen(-2).subtract(cDeduct).doubleValue();
	}

	/**
	 * Reads one stored value of an item for an employee and period from Era_WageInput, where each
	 * item code is a column; no matching row gives 0.
	 */
	public static double GetWageItemValueHis(String sWageItem,int lPeriodID,int lEmployeeID,Env env) throws Throwable{
	    String sSql="Select "+sWageItem+" From Era_WageInput Where PeriodiD="+lPeriodID+" And EmployeeID="+lEmployeeID+" and corpID="+env.getCorpID();
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
		if(rst.bkSize()>0)
			return rst.bkGetDouble(sWageItem);
		else
			return 0;
	}
	
	/**
	 * Returns an item's value a number of periods away from the bill's period: paras[1] = n moves
	 * n periods back, −n moves n forward, 0 or absent stays. The value comes from the viewer's
	 * live field when the target equals the record's PeriodID, otherwise from stored input.
	 */
	public static double GetWageItemByPeriod(BillViewer oUIDoc,Object[] paras) throws Throwable{
		Env env = App.getEnv(oUIDoc);
		int lNum=0;
		String sWageItem=VariantConvertor.toString(paras[0]);
		// The starting period comes from the bill's parameter dictionary, while the comparison
		// below uses the current record's PeriodID field.
		int lPeriod=VariantConvertor.toInt(oUIDoc.getBillDoc().paraDictionary.get("PeriodID"));
		if(paras.length>=2)
			lNum=VariantConvertor.toInt(paras[1]);		
		// Each step asks ModPeriod for the neighbouring period instead of doing arithmetic on the
		// ID.
		if(lNum>0){
		  for(int iLoop=0;iLoop<lNum;iLoop++)
			  lPeriod=ModPeriod.getInstance(env).getPreviousPeriodID(lPeriod);
		}else if(lNum<0){
		  for(int iLoop=0;iLoop<Math.abs(lNum);iLoop++)
			  lPeriod=ModPeriod.getInstance(env).getNextPeriodID(lPeriod);	
		}	
		int lEmployeeID=VariantConvertor.toInt(oUIDoc.getValue("EmployeeID"));
		if(lPeriod==VariantConvertor.toInt(oUIDoc.getValue("PeriodID")))
			return VariantConvertor.toDouble(oUIDoc.getValue(sWageItem));
		else
			return GetWageItemValueHis(sWageItem,lPeriod,lEmployeeID,env);
	}
	
	/**
	 * Resolves a period relative to the bill's period for year-based lookups. The period text is
	 * read as four year digits, with its last two characters kept: paras[1] shifts the year, and
	 * paras[2] then picks the nth period from the start of that year or the nth from the end of
	 * the year before it.
	 */
	public static double GetWageItemByYear(BillViewer oUIDoc,Object[] paras) throws Throwable{
		Env env = App.getEnv(oUIDoc);
		int lNum=0;
		int lYearNum =0;
		
		String sPeriod=oUIDoc.getBillDoc().paraDictionary.get("PeriodID");  //得到业务期
		int lPeriod =VariantConvertor.toInt(oUIDoc.getBillDoc().paraDictionary.get("PeriodID"));
		int lYear = VariantConvertor.toInt(sPeriod.substring(0, 4));
		
		String sWageItem=VariantConvertor.toString(paras[0]);
		// An empty second argument counts as a shift of zero years.
		if(paras.length>1 && paras[1].toString().isEmpty()==false)
			lYearNum = VariantConvertor.toInt(paras[1]); //年数
		
		lYear += lYearNum;  //对应年的业务日期
		sPeriod = VariantConvertor.toString(lYear)+sPeriod.subSequence(sPeriod.length()-2, sPeriod.length());
		lPeriod = VariantConvertor.toInt(sPeriod);
		// Only the assignment belongs to this if; the branches below run in any case but do
		// nothing while lNum is still 0.
		if(paras.length>2)
			lNum=VariantConvertor.toInt(paras[2]); //较首月或较末月
			// Positive n: the first period of the shifted year advanced n−1 times, so n = 1 is
			// that year's first period and n = 3 its third.
			if(lNum>0){
			 lPeriod = ModPeriod.getInstance(env).GetFirstPeriodIDByYear(lYear);
			  for(int iLoop=2;iLoop<=lNum;iLoop++)
				  lPeriod=ModPeriod.getInstance(env).getNextPeriodID(lPeriod);
			}else if(lNum<0){//取末月
			  // Negative n counts back from the last period of the year before the shifted year: n
			  // = −1 gives that last period, n = −2 the one before it.
			  lYear--;
			  lPeriod = ModPeriod.getInstance(env).GetLastPeriodIDByYear(lYear);
			  for(int iLoop=2;iLoop<=Math.abs(lNum);iLoop++)
				  lPeriod=ModPeriod.getInstance(env).getPreviousPeriodID(lPeriod);	
			}
			
		// Same rule as GetWageItemByPeriod: the current record's period is read from the viewer,
		// any other from stored input.
		int lEmployeeID=VariantConvertor.toInt(oUIDoc.getValue("EmployeeID"));  //取本期，当本期的数据与strPeriod同一个期间
		if(lPeriod==VariantConvertor.toInt(oUIDoc.getValue("PeriodID")))
			return VariantConvertor.toDouble(oUIDoc.getValue(sWageItem));
		else
		    return GetWageItemValueHis(sWageItem,lPeriod,lEmployeeID,env);
	}

	/**
	 * Reloads the tax brackets by joining each header with its detail rows; when the query finds
	 * nothing, the previous array, or null, is kept.
	 */
	public static void RefreshWageTaxRate(Env env) throws Throwable{
		String sCorpWhere="";
		if (existField("era_wagestaxrate", "corpid", true,env))
			sCorpWhere = " where CorpID=" + env.getCorpID();

		String sSql = "select * from era_wagestaxrate h join ERA_WagesTaxRateDtl d on h.ID=d.ID "+sCorpWhere;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
		if(rst.bkSize()==0)
			return;
		
		// Rows are stored in query order, which is the order the tax methods scan them.
		m_WageTaxRate = new TWageTaxRate[rst.bkSize()];		
		rst.bkBeforeFirst();
		TWageTaxRate aWageTaxRate=new TWageTaxRate();
		int iLoop=0;
		while(rst.bkNext())
		{
			aWageTaxRate = new TWageTaxRate();
			aWageTaxRate.MinNum = rst.bkGetBigDecimal("MiniNum");
			aWageTaxRate.MaxNum = rst.bkGetBigDecimal("MaxNum");
			aWageTaxRate.TaxRate = rst.bkGetBigDecimal("TaxRate");
			aWageTaxRate.Level = rst.bkGetInt("Level");
			aWageTaxRate.FastCalculateDeduct = rst.bkGetBigDecimal("FastCalculateDeduct");
			m_WageTaxRate[iLoop]=aWageTaxRate;
			iLoop++;
		}
	}
	
	/**
	 * Sets the editor of the target cell in the active grid row from the source field's value: a
	 * combo list for employee, the WageItem dictionary with value -1 for wageitem, a 255-character
	 * text box for wagedate; the other listed values leave the cell unchanged. Both fields must
	 * share a grid.
	 */
	public  static void DiskChangeCellTypeBySrcFieldValue(BillViewer oUIDoc,Object[] paras) throws Throwable 
	{
		String sSrcFldKey = VariantConvertor.toString(paras[0]);
		String sTgtFldKey = VariantConvertor.toString(paras[1]);
		// Returns quietly when either field has no control and throws when the two sit in
		// different grids.
		if(!CheckParameterIsValid(oUIDoc,sSrcFldKey,sTgtFldKey)) return;

		String sSrcFldValue = oUIDoc.getValue(sSrcFldKey).toString();
		// An empty source value changes nothing.
		if (sSrcFldValue.length() > 0) {
			int nGrid = oUIDoc.getActiveGrid();
			int nRow = oUIDoc.getActiveRow();
			int nCol = oUIDoc.BFUI().getColumnIndexByKey(nGrid, sTgtFldKey);
			oUIDoc.BFUI().getGrid(nGrid);
			EGridColType eCellType = EGridColType.eGCT_EDIT;
			if (sSrcFldValue.equalsIgnoreCase("changelessstring")) {			//字符	//不该字段
			}
			else if(sSrcFldValue.equalsIgnoreCase("employee")){					//直接输入员工类型前
				IUnitType unitType = UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_COMBOLIST), true, false);
				oUIDoc.BFUI().setCellType(nGrid, nRow, nCol, unitType);
				// The combo is emptied after the type change, dropping any old choices.
				oUIDoc.BFUI().clearCmb(nGrid, nRow, nCol);
			}
			else if(sSrcFldValue.equalsIgnoreCase("wageitem")){	//引用工资项
				IUnitType unitType = UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_DICTIONARY), true, false);
				oUIDoc.BFUI().setCellType(nGrid, nRow, nCol, unitType);
				IUnitDict unitDict = (IUnitDict) unitType;
				unitDict.setItemKey("WageItem");	// 选项字典
				unitDict.setSingleSelection(true);
				unitDict.setAllowNull(false);
				// The dictionary allows a single choice and no empty value; -1 is written into the
				// target after the type change.
				oUIDoc.BFUI().setValue(sTgtFldKey, -1);
			}	
			else if(sSrcFldValue.equalsIgnoreCase("separator") ||	//分割符
				     sSrcFldValue.equalsIgnoreCase("totalmoney") ||		//金额合计数
				     sSrcFldValue.equalsIgnoreCase("rstnumber") ||		//员工序号
				     sSrcFldValue.equalsIgnoreCase("rstamount") ||		//员工总人数
					 sSrcFldValue.equalsIgnoreCase("newline")){		//换行字符
			}else if(sSrcFldValue.equalsIgnoreCase("wagedate")){	//发薪日期
				IUnitType unitType = UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_EDIT), true, false);
				oUIDoc.BFUI().setCellType(nGrid, nRow, nCol, unitType);
				IUnitText unitText = (IUnitText)unitType;
				unitText.setMaxLength(255);
				oUIDoc.BFUI().setValue(sTgtFldKey, "yyyyMMdd");
			}	
		
			// eCellType keeps its initial EDIT value, so for wagedate this block runs right after
			// the branch above, rebuilding the text cell and leaving the target value empty.
			if (eCellType == EGridColType.eGCT_EDIT &&	sSrcFldValue.equalsIgnoreCase("wagedate"))
			{
				IUnitType unitType = UnitFactory.getInstance().newUnitType2(EControlType.parse(EGridColType.eGCT_EDIT), true, false);
				oUIDoc.BFUI().setCellType(nGrid, nRow, nCol, unitType);
				IUnitText unitText = (IUnitText)unitType;
				unitText.setMaxLength(255);
				oUIDoc.BFUI().setValue(sTgtFldKey, "");
			}
		}
	}
	
	/**
	 * Both keys are looked up in the bill metadata; a missing control on either side gives false,
	 * and different GridIndex values raise a BKError.
	 */
	private static boolean CheckParameterIsValid(BillViewer oUIDoc,String sSrcFld,String sTgtFld) throws Throwable{
		
	    BillMetaField oSrcFld = oUIDoc.getBillDoc().getMetaTable().MetaFields.Item(sSrcFld);
	    BillMetaField oTgtFld= oUIDoc.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);
	    
	    if (oSrcFld.ControlObj == null || oTgtFld.ControlObj == null)
	      return false;
	    
		int nSrcFldGridIndex = oSrcFld.GridIndex;
		int nTgtFldGridIndex = oTgtFld.GridIndex;
	    if (nSrcFldGridIndex != nTgtFldGridIndex)
		{
	      throw new BKError(12345, "", "SetConditionListValue传入参数无效:" + sTgtFld + "和源字段" + sSrcFld + "不在同一个表格中.");
		}
		return true;
	}
	/**
	 * True when the text starts with =; an empty string makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public boolean IsFormula(String s) throws Throwable{  
		  return s.substring(0, 1).equals("=");  
   }

		
	/**
	 * Writes the bank payroll file for disk format lId and period sPeriod to sPath. The format's
	 * head, body and tail rows, the employees tied to the format's bank account and their wage
	 * rows for the period are read; then the head, one formatted text per employee and the tail
	 * are written. When App.isWebMid() holds, the file must exist afterwards and is passed to
	 * AttachmentUtil.
	 */
	public static boolean GenWageInfo(Env env,int lId,String sPeriod,String sPath) throws Throwable{
		String strSQL;
		String strSql2;
		int i;
		int j;

		BKRowSet rstHead = null;
		
		//获取磁盘格式
		String sDiskformatsetCorpWhere = "";
		if (existField("cp_diskformatset", "corpid", true, env))
			sDiskformatsetCorpWhere = " and CorpID=" + env.getCorpID();
		
		strSql2 = "select filename,hasfilehead,hasfiletail from cp_diskformatset where id=" + lId + sDiskformatsetCorpWhere;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(strSql2, env);
		boolean bHasHead = false;
		boolean bHasTail = false;
		// Without a format row both flags stay false, and no head or tail is written.
		if(rst.bkFirst()){
			bHasHead = rst.bkGetBoolean("hasfilehead");
			bHasTail = rst.bkGetBoolean("hasfiletail");
		}
		//表体
		strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars,sourceitem from cp_diskformatset h join cp_diskformatsetdtl2 d on h.id=d.id where d.id=" 
				+ lId + sDiskformatsetCorpWhere + " order by Rowno2";
		BKRowSet rstBody = BillMidLib.MBillContext_DBQuery(strSql2, env);		
		int lRstCount = rstBody.bkSize();		
		// Each body column keeps seven texts: type, source field, width, decimal flag, fill
		// characters after RevertInsertChars, source item ID, and the item code resolved below,
		// empty for other types.
		String[][] aBodyStyle = new String[lRstCount][7];
		i = 0;
		int lWageItemID = 0;
		String sWageItemID = "";
		String strWageItemCode = "";
		rstBody.bkFirst();
		String sWageItemCorpWhere = "";
		if (existField("ERA_WageItem", "corpid", true, env))
			sWageItemCorpWhere = " and CorpID=" + env.getCorpID();
		
		String strSumWageItemCode = "";
		// i and j advance together here, so row j of the result set fills slot j.
		for(j = 0;j< lRstCount;j++){
			aBodyStyle[i][0] = rstBody.bkGetString("diskcolumn");			//列类型
			aBodyStyle[i][1] = rstBody.bkGetString("sourcefield");		//字段
			aBodyStyle[i][2] = rstBody.bkGetString("totallength");		//字符长度
			aBodyStyle[i][3] = rstBody.bkGetString("digitalcount");		//小数点位数
			aBodyStyle[i][4] = RevertInsertChars(rstBody.bkGetString("insertchars"));
			aBodyStyle[i][5] = rstBody.bkGetString("sourceitem");		//引用工资项
			aBodyStyle[i][6] = "";
			
			// Wage item columns add their code to the wage query's select list; strSumWageItemCode
			// ends as the code of the last such column, and that item is the one summed for
			// totalmoney.
			if(aBodyStyle[i][0].equalsIgnoreCase("wageitem")){
				sWageItemID += "," + aBodyStyle[i][5];
				lWageItemID = VariantConvertor.toInt(aBodyStyle[i][5]);
				strSql2 = "select id,code from ERA_WageItem where id="+lWageItemID+sWageItemCorpWhere;
				rst = BillMidLib.MBillContext_DBQuery(strSql2, env);
				rst.bkFirst();
				strSumWageItemCode = rst.bkGetString("Code");
				strWageItemCode += ","+strSumWageItemCode;
				aBodyStyle[i][6] = strSumWageItemCode;
			}
			i += 1;
			rstBody.bkNext();
		}
		
		if(sWageItemID.length() >0)
			sWageItemID = sWageItemID.substring(1);
		
		// A total is computed only if a totalmoney column appears in the head or, failing that, in
		// the tail.
		boolean bIncludeTotalMoney = false;
		double cTotalMoney=0;
		//表头
		String sTmp = "";
		if(bHasHead){
			strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars from cp_diskformatset h join cp_diskformatsetdtl d on h.id=d.id where d.id="
					+ lId + sDiskformatsetCorpWhere + " order by Rowno1";
			rstHead = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if(bIncludeTotalMoney == false && rstHead.bkSize()>0)
			{
				rstHead.bkFirst();
				while(!rstHead.bkIsAfterLast())
				{
					String strTemp = rstHead.bkGetString("diskcolumn");
					if(strTemp.equalsIgnoreCase("totalmoney")){
						bIncludeTotalMoney = true;
						break;
					}
					rstHead.bkNext();
				}
			}
		}
		//表尾
		BKRowSet rstTail = null;
		if(bHasTail){
			strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars from cp_diskformatset h join cp_diskformatsetdtl3 d on h.id=d.id where h.id="
			        + lId + sDiskformatsetCorpWhere + " order by Rowno3";
			rstTail = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if(bIncludeTotalMoney == false && rstTail.bkSize()>0){
				rstTail.bkFirst();
				while(!rstTail.bkIsAfterLast())
				{
					String strTemp = rstTail.bkGetString("diskcolumn");
					if(strTemp.equalsIgnoreCase("totalmoney")){
						bIncludeTotalMoney = true;
						break;
					}
					rstTail.bkNext();
				}
			}
		}
		
		//员工记录
		strSQL="select distinct id from CP_EmployeeBank where BANKACCOUNTID in (select BankAccountID from CP_DiskFormatSet where ID="+lId+sDiskformatsetCorpWhere+")";
		// Employee details with code, name, identity card and bank card number; body columns find
		// an employee's row by filtering this set on its ID.
		sTmp = "select e.id as id,code,name,y.identitycard,bankcardno from ERA_WageInput w left join cp_employee e  on w.EmployeeID=e.id left join CP_EmployeeBank b on e.id=b.id left join CP_EmployeeInfo y on e.id=y.id where w.IsStop=0 and BANKACCOUNTID in(select BankAccountID from CP_DiskFormatSet where ID=";
		strSql2 = sTmp+lId+sDiskformatsetCorpWhere+")" + " and e.CorpID="+env.getCorpID();
		BKRowSet rstEmployee = BillMidLib.MBillContext_DBQuery(strSql2, env);
		
		//工资记录
		strSql2 = "select EmployeeID,w.DepartmentID,PostID" + strWageItemCode + 
				  " from ERA_WageInput w left join cp_employee e on w.EmployeeID=e.id "+
			   	  "where w.PeriodID="+VariantConvertor.toInt(sPeriod)+
				  " and w.Isstop=0 and EmployeeID in("+strSQL+")" + 
				  " and w.CorpID="+env.getCorpID()+
				  " order by EmployeeID";
		
		rst = BillMidLib.MBillContext_DBQuery(strSql2, env);	
		int lRstAmount = rst.bkSize();
 
		String sHContext = "";
		String sTContext = "";
		
		if(bIncludeTotalMoney){
			//得到所有的工资数总和
			sTmp = "select sum("+strSumWageItemCode+") as totalmoney ";
			// The total is the period sum of that single item over the same employees and company.
			strSql2 = sTmp+"from ERA_WageInPut w where w.PeriodID="+VariantConvertor.toInt(sPeriod)+" and w.Isstop=0 and employeeId in ("+strSQL+")" + 
			          " and w.CorpID="+env.getCorpID();
			BKRowSet rsttemp = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				cTotalMoney = rsttemp.bkGetDouble("totalmoney");
			}
			else
				cTotalMoney=0;
		}
		
		//表头数据内容
		if(bHasHead){
			// The head is written without append, so it starts a fresh file; later writes append.
			sHContext = GetFormatString(cTotalMoney,lRstAmount,sPeriod,rstHead)+"\r\n";
			FileUtil.String2File(sHContext.toString(), new File(sPath), "UTF-8");
		}
		
		//表尾数据内容
		if(bHasTail){
			// The tail gets a leading line break, while body texts carry line breaks only from
			// newline columns, so without one the employee texts follow each other on a single
			// line.
			sTContext = "\r\n"+GetFormatString(cTotalMoney,lRstAmount,sPeriod,rstTail);
		}
		
		
		int icol4length = 0;
		String scol2Value = "";
		String scol4Value = "";
		
		String sRowValue = "";

		//表体数据
		if (lRstAmount > 0)
		{
			rst.bkFirst();
			// i counts employees from 0 and rst advances once per pass, so the rstnumber column
			// prints i + 1.
			for(i=0;i<lRstAmount;i++){
				sRowValue = "";
				for (j = 0;j< aBodyStyle.length;j++){
					String strTemp = "";
					if (aBodyStyle[j][0] !=null)
					{
						if(aBodyStyle[j][0].equalsIgnoreCase("changelessstring")){		//字符
							// Fixed text: when shorter than the width and a fill string is set,
							// left padding from GetInsertString goes in front.
							if (VariantConvertor.toInt(aBodyStyle[j][1].length()) < VariantConvertor.toInt(aBodyStyle[j][2]) && 
								VariantConvertor.toInt(aBodyStyle[j][4].length()) > 0){
								 strTemp = GetInsertString(aBodyStyle[j][1],aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}
							sRowValue += strTemp + aBodyStyle[j][1];
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("separator")){	//分割符
							// Separator text comes from the source field. Tab or space, or text
							// longer than the width, is repeated width times when the width
							// exceeds 1, else written once; <TAB> with width 3 gives three tabs. A
							// shorter visible separator grows with copies of itself: | with width
							// 3 gives |||.
							scol4Value = aBodyStyle[j][1];	
							icol4length = VariantConvertor.toInt(aBodyStyle[j][1].length());
							scol4Value = RevertInsertChars(scol4Value);
							if(scol4Value.equalsIgnoreCase("\t") == false && scol4Value.equalsIgnoreCase(" ") == false && icol4length <= VariantConvertor.toInt(aBodyStyle[j][2])){
								if (icol4length < VariantConvertor.toInt(aBodyStyle[j][2]) && icol4length > 0){
									strTemp = aBodyStyle[j][1] + GetInsertString(aBodyStyle[j][1],aBodyStyle[j][1],VariantConvertor.toInt(aBodyStyle[j][2]));
								}
							}
							else	{//制表符的宽度同分割符宽度一样（TAB）,如果制表符的宽度为单位以上，则复制N次
								scol2Value = aBodyStyle[j][2];
								if(VariantConvertor.toInt( scol2Value)>1){
									for(int k = 0;k< VariantConvertor.toInt(scol2Value);k++) 
										strTemp += scol4Value;
								}
								else
									strTemp = scol4Value;
							}
							sRowValue += strTemp;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("newline")){
							sRowValue += "\r\n";
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("code")){  //处理编号
							//定位到rsEmployee记录集
							rstEmployee.setFilter("id="+rst.bkGetInt("EmployeeID"));
							String sFieldValue=rstEmployee.bkGetString("code");
							// Padding is applied when the code is shorter than a positive width;
							// an empty fill string yields no padding.
							if (sFieldValue.length() < VariantConvertor.toInt(aBodyStyle[j][2]) && VariantConvertor.toInt(aBodyStyle[j][2]) > 0){
								strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}	
							sRowValue += strTemp + sFieldValue;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("name") || aBodyStyle[j][0].equalsIgnoreCase("identitycard") || aBodyStyle[j][0].equalsIgnoreCase("bankcardno")){
							//定位到rsEmployee记录集
							rstEmployee.setFilter("id="+rst.bkGetInt("EmployeeID"));
							// The column type doubles as the employee column name, so name,
							// identitycard and bankcardno read the field of the same name.
							String sFieldValue=rstEmployee.bkGetString(aBodyStyle[j][0]);
							if (sFieldValue.length() < VariantConvertor.toInt(aBodyStyle[j][2]) &&	VariantConvertor.toInt(aBodyStyle[j][4].length()) > 0){
								strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}	
							sRowValue += strTemp + sFieldValue;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("wageitem")){//引用工资项
							String sFieldValue;	
							// Decimal flag 1 prints two decimals; any other value prints the
							// amount × 100 as a whole number. Example: 1234.5 gives 1234.50 or
							// 123450.
							if (VariantConvertor.toInt(aBodyStyle[j][3]) == 1){
								double dMoney=rst.bkGetDouble(aBodyStyle[j][6]);
								sFieldValue=StringUtil.formatNum(dMoney,"0.00");							}
							else{
								double dMoney=rst.bkGetDouble(aBodyStyle[j][6])*100;
								sFieldValue=StringUtil.formatNum(dMoney,"0");
							}	
							// Wage amounts are always passed to GetInsertString, which pads up to
							// the width when the value is shorter.
							strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));								
							sRowValue += strTemp + sFieldValue;
						}else if(aBodyStyle[j][0].equalsIgnoreCase("rstnumber")){//员工序号
							strTemp = GetInsertString(VariantConvertor.toString(i+1),aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							sRowValue += strTemp + (i+1);
						}else if(aBodyStyle[j][0].equalsIgnoreCase("wagedate")){//发薪日期
							String sDay= DateUtil.format(DateUtil.getCurrDate(),"dd");
							String sFieldValue=sPeriod.substring(0,4)+"-"+sPeriod.substring(4,6)+"-"+sDay;
							sFieldValue = DateUtil.format(DateUtil.getDate(sFieldValue, "yyyy-MM-dd"),aBodyStyle[j][1]);
							strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));							
							sRowValue += strTemp + sFieldValue;
						}
							
					}
				}
				// The first body text overwrites the file only when there is no head; otherwise
				// each text is appended.
				if (i == 0 && sHContext.length() == 0)
					FileUtil.String2File(sRowValue.toString(), new File(sPath), "UTF-8");
				else
					FileUtil.String2File(sRowValue.toString(), new File(sPath), "UTF-8", true);
				rst.bkNext();
			}
		}
		//写尾文件
		if (sTContext.length() > 0){
			// With no head and no body rows the tail starts the file; otherwise it is appended.
			if (lRstAmount == 0 && sHContext.length() == 0)
				FileUtil.String2File(sTContext.toString(), new File(sPath), "UTF-8");
			else
				FileUtil.String2File(sTContext.toString(), new File(sPath), "UTF-8", true);
		}
		
		//webmid时需要记录一个command xml
		if(App.isWebMid())
		{
			// A missing file at this point is reported as a BKError naming the path.
			File f = new File(sPath);
			if(!f.exists())
			{
				throw new BKError(12345, "GenWageInfo","服务器磁盘生成失败,文件不存在:" + sPath);     
			}
			AttachmentUtil.writeWebCommand(f);
		}
		
		return true;
		
	}

	//把编码中第一个下划线前的前缀换成"W"
	private static String transDBColumnName(String s){
		// Replaces everything before the first underscore with W: X_012 becomes W_012; a code
		// without an underscore makes substring(-1) throw.
		String sRet="W"+s.substring(s.indexOf("_"));
		return sRet;
	}
	
	/**
	 * Same file layout as GenWageInfo, with these differences: item codes become W_ column names,
	 * the employee company filter depends on the column check, sWhereClause narrows both the wage
	 * rows and the total, the wage query has no company filter, and no file check follows the
	 * writes.
	 */
	public static boolean GenWageInfoExt(Env env,int nDiskType, String sPeriod,String sPath, String sWhereClause) throws Throwable {
		String strSQL;
		String strSql2;
		int i;
		int j;

		BKRowSet rstHead = null;
		
		//获取磁盘格式
		String sDiskformatsetCorpWhere = "";
		if (existField("cp_diskformatset", "corpid", true, env))
			sDiskformatsetCorpWhere = " and CorpID=" + env.getCorpID();
		
		strSql2 = "select filename,hasfilehead,hasfiletail from cp_diskformatset where id=" + nDiskType + sDiskformatsetCorpWhere;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(strSql2, env);
		rst.bkFirst();
		boolean bHasHead = rst.bkGetBoolean("hasfilehead");
		boolean bHasTail = rst.bkGetBoolean("hasfiletail");
		
		//表体
		strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars,sourceitem from cp_diskformatset h join cp_diskformatsetdtl2 d on h.id=d.id where d.id=" 
				+ nDiskType + sDiskformatsetCorpWhere + " order by Rowno2";
		BKRowSet rstBody = BillMidLib.MBillContext_DBQuery(strSql2, env);		
		int lRstCount = rstBody.bkSize();		
		String[][] aBodyStyle = new String[lRstCount][7];
		i = 0;
		int lWageItemID = 0;
		String sWageItemID = "";
		String strWageItemCode = "";
		rstBody.bkFirst();
		String sWageItemCorpWhere = "";
		if (existField("ERA_WageItem", "corpid", true, env))
			sWageItemCorpWhere = " and CorpID=" + env.getCorpID();
		
		String strSumWageItemCode = "";
		for(j = 0;j< lRstCount;j++){
			aBodyStyle[i][0] = rstBody.bkGetString("diskcolumn");			//列类型
			aBodyStyle[i][1] = rstBody.bkGetString("sourcefield");		//字段
			aBodyStyle[i][2] = rstBody.bkGetString("totallength");		//字符长度
			aBodyStyle[i][3] = rstBody.bkGetString("digitalcount");		//小数点位数
			aBodyStyle[i][4] = RevertInsertChars(rstBody.bkGetString("insertchars"));
			aBodyStyle[i][5] = rstBody.bkGetString("sourceitem");		//引用工资项
			aBodyStyle[i][6] = "";
			
			if(aBodyStyle[i][0].equalsIgnoreCase("wageitem")){
				sWageItemID += "," + aBodyStyle[i][5];
				lWageItemID = VariantConvertor.toInt(aBodyStyle[i][5]);
				strSql2 = "select id,code from ERA_WageItem where id="+lWageItemID+sWageItemCorpWhere;
				rst = BillMidLib.MBillContext_DBQuery(strSql2, env);
				rst.bkFirst();
				// The stored code is converted by transDBColumnName before it becomes a column of
				// the wage query and the total.
				strSumWageItemCode = transDBColumnName(rst.bkGetString("Code"));
				strWageItemCode += ","+strSumWageItemCode;
				aBodyStyle[i][6] = strSumWageItemCode;
			}
			i += 1;
			rstBody.bkNext();
		}
		
		if(sWageItemID.length() >0)
			sWageItemID = sWageItemID.substring(1);
		
		boolean bIncludeTotalMoney = false;
		double cTotalMoney=0;
		//表头
		String sTmp = "";
		if(bHasHead){
			strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars from cp_diskformatset h join cp_diskformatsetdtl d on h.id=d.id where d.id="
					+ nDiskType + sDiskformatsetCorpWhere + " order by Rowno1";
			rstHead = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if(bIncludeTotalMoney == false && rstHead.bkSize()>0)
			{
				rstHead.bkFirst();
				while(!rstHead.bkIsAfterLast())
				{
					String strTemp = rstHead.bkGetString("diskcolumn");
					if(strTemp.equalsIgnoreCase("totalmoney")){
						bIncludeTotalMoney = true;
						break;
					}
					rstHead.bkNext();
				}
			}
		}
		//表尾
		BKRowSet rstTail = null;
		if(bHasTail){
			strSql2 = "select diskcolumn,sourcefield,totallength,digitalcount,insertchars from cp_diskformatset h join cp_diskformatsetdtl3 d on h.id=d.id where h.id="
			        + nDiskType + sDiskformatsetCorpWhere + " order by Rowno3";
			rstTail = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if(bIncludeTotalMoney == false && rstTail.bkSize()>0){
				rstTail.bkFirst();
				while(!rstTail.bkIsAfterLast())
				{
					String strTemp = rstTail.bkGetString("diskcolumn");
					if(strTemp.equalsIgnoreCase("totalmoney")){
						bIncludeTotalMoney = true;
						break;
					}
					rstTail.bkNext();
				}
			}
		}
		
		//员工记录
		strSQL="select distinct id from CP_EmployeeBank where BANKACCOUNTID in (select BankAccountID from CP_DiskFormatSet where ID="+nDiskType+sDiskformatsetCorpWhere+")";
		sTmp = "select e.id as id,code,name,y.identitycard,bankcardno from ERA_WageInput w left join cp_employee e  on w.EmployeeID=e.id left join CP_EmployeeBank b on e.id=b.id left join CP_EmployeeInfo y on e.id=y.id where w.IsStop=0 and BANKACCOUNTID in(select BankAccountID from CP_DiskFormatSet where ID=";
		strSql2 = sTmp+nDiskType+sDiskformatsetCorpWhere+")";
		// The company filter on employees is added only when cp_employee has a CorpID column.
		if (existField("cp_employee", "corpid", true, env))
		   strSql2 +=  " and e.CorpID="+env.getCorpID();

		BKRowSet rstEmployee = BillMidLib.MBillContext_DBQuery(strSql2, env);
		
		//工资记录
		strSql2 = "select EmployeeID,w.DepartmentID,PostID" + strWageItemCode + 
				  " from ERA_WageInput w left join cp_employee e on w.EmployeeID=e.id "+
			   	  "where w.PeriodID="+VariantConvertor.toInt(sPeriod)+
				  " and w.Isstop=0 and EmployeeID in("+strSQL+")"; 
		
		// The extra condition is wrapped in parentheses so an OR inside it cannot loosen the
		// conditions before it.
		if (!StringUtil.isBlankOrNull(sWhereClause))
			strSql2 += " and ("+sWhereClause+") ";
		strSql2 += " order by EmployeeID";
		rst = BillMidLib.MBillContext_DBQuery(strSql2, env);	
		int lRstAmount = rst.bkSize();
 
		String sHContext = "";
		String sTContext = "";
		
		if(bIncludeTotalMoney){
			//得到所有的工资数总和
			strSql2 = new StringBuilder().append("select sum(").append(strSumWageItemCode).append(") as totalmoney ")
				.append("from ERA_WageInPut w where w.PeriodID=").append(VariantConvertor.toInt(sPeriod))
				.append(" and w.Isstop=0 and employeeId in (").append(strSQL).append(")").toString();
			if (!StringUtil.isBlankOrNull(sWhereClause))
				strSql2 += " and ("+sWhereClause+") ";
			
			BKRowSet rsttemp = BillMidLib.MBillContext_DBQuery(strSql2, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				cTotalMoney = rsttemp.bkGetDouble("totalmoney");
			}
			else
				cTotalMoney=0;
		}
		
		//表头数据内容
		if(bHasHead){
			sHContext = GetFormatString(cTotalMoney,lRstAmount,sPeriod,rstHead)+"\r\n";
			FileUtil.String2File(sHContext.toString(), new File(sPath), "UTF-8");
		}
		
		//表尾数据内容
		if(bHasTail){
			sTContext = "\r\n"+GetFormatString(cTotalMoney,lRstAmount,sPeriod,rstTail);
		}
		
		
		int icol4length = 0;
		String scol2Value = "";
		String scol4Value = "";
		String sRowValue = "";

		//表体数据
		if (lRstAmount > 0)
		{
			rst.bkFirst();
			for(i=0;i<lRstAmount;i++){
				sRowValue = "";
				for (j = 0;j< aBodyStyle.length;j++){
					String strTemp = "";
					if (aBodyStyle[j][0] !=null)
					{
						if(aBodyStyle[j][0].equalsIgnoreCase("changelessstring")){		//字符
							if (VariantConvertor.toInt(aBodyStyle[j][1].length()) < VariantConvertor.toInt(aBodyStyle[j][2]) && 
								VariantConvertor.toInt(aBodyStyle[j][4].length()) > 0){
								 strTemp = GetInsertString(aBodyStyle[j][1],aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}
							sRowValue += strTemp + aBodyStyle[j][1];
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("separator")){	//分割符
							scol4Value = aBodyStyle[j][1];	
							icol4length = VariantConvertor.toInt(aBodyStyle[j][1].length());
							scol4Value = RevertInsertChars(scol4Value);
							if(scol4Value.equalsIgnoreCase("\t") == false && scol4Value.equalsIgnoreCase(" ") == false && icol4length <= VariantConvertor.toInt(aBodyStyle[j][2])){
								if (icol4length < VariantConvertor.toInt(aBodyStyle[j][2]) && icol4length > 0){
									strTemp = aBodyStyle[j][1] + GetInsertString(aBodyStyle[j][1],aBodyStyle[j][1],VariantConvertor.toInt(aBodyStyle[j][2]));
								}
							}
							else	{//制表符的宽度同分割符宽度一样（TAB）,如果制表符的宽度为单位以上，则复制N次
								scol2Value = aBodyStyle[j][2];
								if(VariantConvertor.toInt( scol2Value)>1){
									for(int k = 0;k< VariantConvertor.toInt(scol2Value);k++) 
										strTemp += scol4Value;
								}
								else
									strTemp = scol4Value;
							}
							sRowValue += strTemp;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("newline")){
							sRowValue += "\r\n";
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("code")){  //处理编号
							//定位到rsEmployee记录集
							rstEmployee.setFilter("id="+rst.bkGetInt("EmployeeID"));
							String sFieldValue=rstEmployee.bkGetString("code");
							if (sFieldValue.length() < VariantConvertor.toInt(aBodyStyle[j][2]) && VariantConvertor.toInt(aBodyStyle[j][2]) > 0){
								strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}	
							sRowValue += strTemp + sFieldValue;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("name") || aBodyStyle[j][0].equalsIgnoreCase("identitycard") || aBodyStyle[j][0].equalsIgnoreCase("bankcardno")){
							//定位到rsEmployee记录集
							rstEmployee.setFilter("id="+rst.bkGetInt("EmployeeID"));
							String sFieldValue=rstEmployee.bkGetString(aBodyStyle[j][0]);
							if (sFieldValue.length() < VariantConvertor.toInt(aBodyStyle[j][2]) &&	VariantConvertor.toInt(aBodyStyle[j][4].length()) > 0){
								strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							}	
							sRowValue += strTemp + sFieldValue;
						}
						else if(aBodyStyle[j][0].equalsIgnoreCase("wageitem")){//引用工资项
							String sFieldValue;	
							if (VariantConvertor.toInt(aBodyStyle[j][3]) == 1){
								double dMoney=rst.bkGetDouble(aBodyStyle[j][6]);
								sFieldValue=StringUtil.formatNum(dMoney,"0.00");							}
							else{
								double dMoney=rst.bkGetDouble(aBodyStyle[j][6])*100;
								sFieldValue=StringUtil.formatNum(dMoney,"0");
							}	
							strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));								
							sRowValue += strTemp + sFieldValue;
						}else if(aBodyStyle[j][0].equalsIgnoreCase("rstnumber")){//员工序号
							strTemp = GetInsertString(VariantConvertor.toString(i+1),aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));
							sRowValue += strTemp + (i+1);
						}else if(aBodyStyle[j][0].equalsIgnoreCase("wagedate")){//发薪日期
							String sDay= DateUtil.format(DateUtil.getCurrDate(),"dd");
							String sFieldValue=sPeriod.substring(0,4)+"-"+sPeriod.substring(4,6)+"-"+sDay;
							sFieldValue = DateUtil.format(DateUtil.getDate(sFieldValue, "yyyy-MM-dd"),aBodyStyle[j][1]);
							strTemp = GetInsertString(sFieldValue,aBodyStyle[j][4],VariantConvertor.toInt(aBodyStyle[j][2]));							
							sRowValue += strTemp + sFieldValue;
						}
							
					}
				}
				if (i == 0 && sHContext.length() == 0)
					FileUtil.String2File(sRowValue.toString(), new File(sPath), "UTF-8");
				else
					FileUtil.String2File(sRowValue.toString(), new File(sPath), "UTF-8", true);
				rst.bkNext();
			}
		}
		//写尾文件
		if (sTContext.length() > 0){
			if (lRstAmount == 0 && sHContext.length() == 0)
				FileUtil.String2File(sTContext.toString(), new File(sPath), "UTF-8");
			else
				FileUtil.String2File(sTContext.toString(), new File(sPath), "UTF-8", true);
		}
		
		return true;
	}
	
	//单字段及字符全局处理
	private static String GetFormatString(double dMoney,int lAmount,String sPeriod, BKRowSet rst) throws Throwable{
		// Builds the head or tail text from its format rows in order, using the total amount,
		// employee count and period; each row's piece is appended to the result.
		String sRowValue="";
		String str="";
		
		if(rst != null && rst.bkSize()>0){
			rst.bkBeforeFirst();
			while(rst.bkNext()){
				String sdiskcolumnvalue=rst.bkGetString("diskcolumn");
				String ssourcefield=rst.bkGetString("sourcefield");
				int lLength=rst.bkGetInt("totallength");
				int ldigitalcount=rst.bkGetInt("digitalcount");
				String sChars=rst.bkGetString("insertchars");
				// The fill text is decoded first, so <空格> and <TAB> pad with a space or a tab.
				sChars = RevertInsertChars(sChars);
				
				String sInsert = "";
				if(sdiskcolumnvalue.equalsIgnoreCase("changelessstring")){						//字符
					if(ssourcefield.length() < lLength && sChars.length() > 0){
						sInsert = GetInsertString(ssourcefield,sChars,lLength);
					}
					
					sRowValue = sInsert + ssourcefield;
				}
				else if(sdiskcolumnvalue.equalsIgnoreCase("separator"))	{				//分割符
					// sChars is reused for the decoded separator, under the same rules as the
					// body: tab, space or over-long text repeated width times, a shorter visible
					// separator grown with copies of itself.
					sChars = RevertInsertChars(ssourcefield);
					if(sChars.equalsIgnoreCase("\t") == false && 
						sChars.equalsIgnoreCase(" ") == false &&
						sChars.length() <= lLength){
							if(sChars.length() < lLength && sChars.length() > 0){
								sInsert = sChars + GetInsertString(sChars,sChars,lLength); 
							}
						}
					else{//制表符的宽度同分割符宽度一样（TAB）,如果制表符的宽度为单位以上，则复制N次
						if(lLength > 1){
							for(int k = 0;k<lLength;k++) 
								sInsert+=sChars;
						}
						else
							sInsert = sChars;
					}
					
					sRowValue = sInsert;
				}
				else if(sdiskcolumnvalue.equalsIgnoreCase("newline")){
					sRowValue = "\r\n";
				}
				else if(sdiskcolumnvalue.equalsIgnoreCase("totalmoney")){	//金额总和
					String sTemp;
					// Same money rule as wage columns in the body: flag 1 keeps two decimals,
					// anything else prints hundredths as a whole number.
					if(ldigitalcount ==1){
						sTemp=StringUtil.formatNum(dMoney,"0.00");	
					}
					else{
						dMoney=dMoney*100;
						sTemp=StringUtil.formatNum(dMoney,"0");	
					}
					
					sInsert=GetInsertString(sTemp,sChars,lLength);
					sRowValue = sInsert + sTemp;
				}
				else if(sdiskcolumnvalue.equalsIgnoreCase("rstamount")){	//发薪人数
					// Example: 42 employees, width 6, fill 0 give 000042.
					sInsert=GetInsertString(String.valueOf(lAmount),sChars,lLength);
					sRowValue = sInsert + lAmount;
				}else if(sdiskcolumnvalue.equalsIgnoreCase("wagedate")){	//发薪日期
					String sDay= DateUtil.format(DateUtil.getCurrDate(),"dd");
					String sFieldValue=sPeriod.substring(0,4)+"-"+sPeriod.substring(4,6)+"-"+sDay;
					Date date=DateUtil.getDate(sFieldValue, "yyyy-MM-dd");
					sFieldValue=DateUtil.format(date, ssourcefield);
					sInsert=GetInsertString(sFieldValue,sChars,lLength);
					sRowValue = sInsert + sFieldValue;	
				}
				str += sRowValue;
			}
		}
			return str;
	}
	/**
	 * Returns only the left padding for sValue, never the value itself: the fill string repeated
	 * as many whole times as fit in the missing width, then a leading slice of it for the
	 * remainder. Example: value 123, fill ab, width 8 leaves 5, so ab twice plus a, giving ababa.
	 */
	private static String GetInsertString(String sValue,String sChars,int lLength){
		// An empty fill string means no padding, which also keeps the division and remainder below
		// from using zero.
		if(sChars.length() == 0)
			return "";
		
		String sInsert = "";
		if(lLength - sValue.length()!= 0){
			int lTemp1 = (lLength - sValue.length()) / sChars.length();
			int lTemp2 = (lLength - sValue.length()) % sChars.length();

			for(int l = 0;l< lTemp1;l++) //补充前面的拷贝补个数
				sInsert += sChars;
			sInsert += (lTemp2 == 0 ? "" : sChars.substring(0, lTemp2));
            }
	
		return sInsert;
	}
	
	/**
	 * Decodes the placeholder choices of the format setup: <无> to nothing, <空格> to a space, <TAB>
	 * to a tab, ignoring case; any other text is used literally.
	 */
	private static String RevertInsertChars(String sValue){
		if(sValue.equalsIgnoreCase("<无>"))
			return "";
		else if(sValue.equalsIgnoreCase("<空格>"))
			return " ";
		else if(sValue.equalsIgnoreCase("<TAB>"))
			return "\t";
		else
			return sValue;
	}

	
	/**
	 * Three-digit zero padding for W_ column names, shared by all calls.
	 */
	private static final DecimalFormat df = new DecimalFormat("000"); 
	
	/**
	 * Lists item columns for location assignment: codes of the loaded items first, in location
	 * order, then free W_ names numbered from the item count plus one up to 199. Example with
	 * three items: their codes, then W_004 through W_199.
	 */
	public static String GetWageItemColByLocationIndex(BillViewer oUIDoc,Object[] paras) throws Throwable{
		String sWageItem="";
		String sWageItem1="";
		TWageItem aWageItem = new TWageItem();
		int lStart;
		
		if(m_WageItem.length==0)
			lStart=1;
		else
			lStart=m_WageItem.length+1;
		
		for(int iLoop =lStart;iLoop <= 199;iLoop++)
			sWageItem+=";W_"+df.format(iLoop);	
		  
		sWageItem=sWageItem.substring(1);  //去掉第一个分号
		
		if(m_WageItem.length>0) {
		 for(int iLoop=0;iLoop<m_WageItem.length;iLoop++){
			 aWageItem=m_WageItem[iLoop];
			 sWageItem1+=";"+aWageItem.Code; 
		 }
		 sWageItem=sWageItem1.substring(1)+";"+sWageItem;
		}  

		return sWageItem;
	} 
	
	/**
	 * Sets print rows and columns for a wage-strip printout: each data row with a positive
	 * bookmark and visible height is preceded by lTitleRow, so title row 2 with qualifying rows 5
	 * and 7 gives print rows 2, 5, 2, 7. Columns from sStartField onward with positive width
	 * become the print columns.
	 */
	public static void WageStripPrint(BillViewer oUIDoc,int lGrdIdx,String sStartField,int lTitleRow) throws Throwable{
		int l = 0;
		Object[] vRowIndex;
		vRowIndex = new Object[0];
	  	
	  	oUIDoc.setActiveGrid(lGrdIdx);
	  	for (int lRow = oUIDoc.getFirstDataRow(); lRow< oUIDoc.getLastDataRow(); lRow++) {
	  		oUIDoc.setActiveRow(lRow);
	  		if (oUIDoc.getBookMark().getI() > 0 && oUIDoc.BFUI().getGrid(lGrdIdx).getRowHeight(lRow) > 0) {
	  			//打印抬头行
	  			vRowIndex = Arrays.copyOf(vRowIndex, l + 1);
	  			vRowIndex[l] =lTitleRow;
	  			l++;
	  			vRowIndex = Arrays.copyOf(vRowIndex, l + 1);
	  			vRowIndex[l] =lRow;
	  			l++;
	  		}   	
	   }
	 	// Print indexes are set only when something qualified, so an empty selection leaves the
	 	// viewer's earlier setting.
	 	if (vRowIndex.length >0) 
	 		oUIDoc.setPrintRowIndexes(getList(vRowIndex));
	 	
	 	
	 	// Columns before sStartField are never included, and zero-width columns count as hidden.
	 	int lStrartCol = oUIDoc.BFUI().getColumnIndexByKey(lGrdIdx, sStartField);
	 	l =0;
	 	vRowIndex = new Object[0];
	 	for (int lCol = lStrartCol; lCol< oUIDoc.BFUI().getGridColumnCount(lGrdIdx); lCol++) {
	 		if (oUIDoc.BFUI().getColumnWidth(lGrdIdx, lCol) > 0) {
	 			// Each index grows the array by one slot through Arrays.copyOf, keeping earlier
	 			// entries.
	 			vRowIndex = Arrays.copyOf(vRowIndex, l + 1);
	 			vRowIndex[l] = lCol;
	 			l++;
	 		}
	 	}
	 	if (vRowIndex.length > 0) 
	 		oUIDoc.setPrintColIndexes(getList(vRowIndex));
	}

	//获取当前记录的税率
	public static TWageTaxRate getTWageTaxRate(BillViewer oUIDoc,Object[] paras) throws Throwable{
		// Finds the bracket for paras[0] the same way as GetWageTax, but returns the bracket and
		// stores it in the UI variable CurWageTaxRate; below the allowance both are null.
		Env env = App.getEnv(oUIDoc);
		int nID = 0;
		String sCorpWhere="where id > 0";
	    if (existField("Era_WagesTaxRate", "corpid", true,env))
	    	sCorpWhere=" where id>0 and CorpID="+env.getCorpID();
	  	
		// Shares the WageTaxID environment cache with GetWageTax, so whichever runs first fixes
		// the header ID for both.
		if(env.getEnvValue("WageTaxID")=="")
		{
			//获取基础数据
			String sSql = "select ID From Era_WagesTaxRate "+sCorpWhere;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
			if (rst.bkSize()<=0) {
				throw new BKError("Era_WageTaxID 表中不存在当前账号的基础数据，请检查");
			}
			rst.bkFirst();
			nID =rst.bkGetInt("ID");	//ID值为当前账套索引

			//存入环境变量			
			env.setEnvValue("WageTaxID", nID);
		}
		else
		{
			nID =VariantConvertor.toInt(env.getEnvValue("WageTaxID"));
		}		
		IDictionary oTax = BKDictionarys.INSTANCE.getDictionaryInstance(env, "WagesTaxRate");
		BigDecimal cAllowance=VariantConvertor.toBigDecimal(oTax.getFieldValue(nID,"ExpenseDeduct"));
		
		BigDecimal cMoney=VariantConvertor.toBigDecimal(paras[0]).subtract(cAllowance);
		if(cMoney.intValue()<0){			
			oUIDoc.getUIVariable().put("CurWageTaxRate", null);
			return null;  //无缴税
		}
		TWageTaxRate aWageTaxRate=new TWageTaxRate();
		for(int iLoop=0;iLoop<m_WageTaxRate.length;iLoop++){
			aWageTaxRate = m_WageTaxRate[iLoop];

			// The range test compares the integer parts of the differences; MaxNum 0 again means
			// no upper bound.
			if(cMoney.subtract(aWageTaxRate.MinNum).intValue() >= 0 && (aWageTaxRate.MaxNum.subtract(cMoney).intValue() >= 0 || aWageTaxRate.MaxNum.compareTo(BigDecimal.ZERO)==0)){
				oUIDoc.getUIVariable().put("CurWageTaxRate", aWageTaxRate);					
				break;
			}
		}

		// With no match, the last bracket checked is returned and CurWageTaxRate keeps its
		// previous value; an empty bracket array returns a new, empty TWageTaxRate.
		return aWageTaxRate;
	}
	
	/**
	 * Copies the array into a raw ArrayList in the same order, the form the print index setters
	 * take.
	 */
	private static ArrayList getList(Object[] obj) throws Exception{
      ArrayList list = new ArrayList();
      for (int i = 0; i < obj.length; i++) {
          list.add(obj[i]);
      }
      return list;
	}
	
}
