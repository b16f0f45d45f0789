package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UIFormula implements IUIFunction {
	// Checks the voucher lines against the account control limits: single amount,
	// period amount and closing balance; violations are shown in a message box.
	private boolean pUIYEControl(BillViewer ui, int lngCurPeriodID) throws Throwable {
		Env env=App.getEnv(ui); 
		String sSQL="";
		String strErr="",sRstStatus="",AccountIDs="",sCode = null,sName = null;
		boolean HasAssCtrl=false,bPass=false;
		boolean DoZeroAna=false;//避免Ana=0重复命中的最后累计时候会被修改多次
		double dNativeMoney=0;
		//用来检查会计科目,次这里要用上所有的科目
		BKRowSet rst = ui.getBillDoc().rstData();
		if (rst == null || rst.bkSize() == 0) return true;
		//按科目累计原始金额（乘以借贷方向）
        Map<String, Double> _tempmap = new HashMap();
		// Deleted rows must be visible so their original amounts still count. New rows are skipped
		// at the next step because they have no original value.
		rst.bkSetShowDeleted(true);//这里求的是原始值，所以只能用原始值
		while(!rst.bkIsAfterLast()){//先算一下本期发生额
			if(!rst.isAddnew()){
				// The key is the original account, so a line moved to another account still counts
				// against the account it was saved under.
				String key = rst.bkGetOriginalValue("AccountID").toString();
				if(_tempmap.containsKey(key)){
                    // The signed original amount is NativeMoney times VDirection. For example, 100
                    // with direction -1 adds -100 to that account's total.
                    _tempmap.put(key, _tempmap.get(key)+rst.bkGetOriginalDouble("NativeMoney")*rst.bkGetOriginalInt("VDirection"));
                }else{
                	_tempmap.put(key, rst.bkGetOriginalDouble("NativeMoney")*rst.bkGetOriginalInt("VDirection"));
                }
			}
			rst.bkNext();
		}
		// Deleted rows are hidden again so that the filtering and checks below see only the
		// current lines.
		rst.bkSetShowDeleted(false);
		// The status is captured before the filters and updates below change it, and is put back
		// at the end.
		sRstStatus=rst.getRowSetStatus();
		rst.bkFirst();	
		Object[][] avAccID =null;
		Map<String, String> cAccoutID=new HashMap();//科目

		avAccID = rst.getRows(null, null, "AccountID");
		
		for (int i = 0; i < avAccID[0].length; i++) {
			if(!cAccoutID.containsKey(avAccID[0][i])){
				// A non-numeric ID throws here and aborts the whole check. These IDs are joined
				// into the SQL IN lists below.
				String sAccID = pCheckNumericID(avAccID[0][i].toString());
				cAccoutID.put(sAccID, sAccID);
				AccountIDs = AccountIDs + "," + sAccID;
			}
		}
		
		//1-获取辅助核算信息
		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
		RefParameter<Integer> refLocation = new RefParameter<>();
		boolean hasCorpID=false;
		hasCorpID=oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);	
		//去掉第一个,分割符
		AccountIDs=AccountIDs.substring(1);
	
		BKRowSet rstYECon = null;
		BKRowSet rstparent = null;
		BKRowSet rstFS = null;
		BKRowSet rstYE = null;
		// When a Control flag is off, its limit becomes ±99999999, so the range test for that
		// limit passes for ordinary amounts.
		sSQL = "select a.Account as AccountID,a.Ana,a.Dealer,a.Item,a.Material,a.WareHouse,a.Department,a.Employee,"
				+ "case when Control_1=1 then a.UpperLimit_1 else 99999999 end " 
				+ " UpperLimit_1,"
				+ "case when Control_1_1=1 then a.LowerLimit_1 else -99999999 end "
				+ " LowerLimit_1,"
				+ "case when Control_2=1 then a.UpperLimit_2 else 99999999 end "
				+ " UpperLimit_2,"
				+ "case when Control_2_1=1 then a.LowerLimit_2 else -99999999 end"
				+ " LowerLimit_2,"
				+ "case when Control_3=1 then a.UpperLimit_3 else 99999999 end "
				+ " UpperLimit_3,"
				+ "case when Control_3_1=1 then a.LowerLimit_3 else -99999999 end"
				+ " LowerLimit_3,b.Code,b.Name,b.Direction from ERA_YEControl_ a left join ERA_Account b on a.account=b.id and a.account in ("
				+ AccountIDs + ")";
		if (hasCorpID) 			sSQL = sSQL + " where b.corpid=" + env.getCorpID() ;
		
		rstYECon = BillMidLib.MBillContext_DBQuery(sSQL, env);
		//增加IsItem，IsDealer，IsEmployee，IsWareHouse，IsMaterial,IsDepartment的条件		
		sSQL="select id as AccountID,code,name,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem from ERA_Account where id in("+ AccountIDs + ")";
		if (hasCorpID) 			sSQL = sSQL + " and corpid="+ env.getCorpID() ;
		
		BKRowSet RstAccount = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// These four arrays are parallel. The leading comma leaves index 0 empty, so the loops
		// start at 1, and index i matches a rule's Ana value i. For example, i=4 pairs IsDealer,
		// DealerId, Dealer and cp_dlr.
		String aAccountAss[]= ",IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem".split(",");
		String aVoucherAss[]= ",MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId".split(",");
		String aAssKey[]= ",Material,WareHouse,Employee,Dealer,Department,Item".split(",");
		String aAssTbl[]= ",cp_mtl,cp_WareHouse,cp_Employee,cp_dlr,cp_Department,cp_Item".split(",");
		Iterator<String> it = cAccoutID.keySet().iterator();
		while(it.hasNext()){
            String value = (String)it.next();
			// All three row sets are filtered to the same account, so voucher lines, rules and
			// assistance flags stay aligned.
			rst.setFilter("AccountID="+value);
			rstYECon.setFilter("AccountID="+value);
			RstAccount.setFilter("AccountID="+value);
			rst.bkFirst();
			//根据单据行的金额，是否有ana限制，依次匹配规则
			while(!rst.bkIsAfterLast()){
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					HasAssCtrl=false;
					bPass = true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							dNativeMoney = rst.bkGetDouble("NativeMoney");
							//取辅助项的上级id
							rstYECon.bkFirst();
							// The parent of the line's assistance item is fetched so that a rule
							// set on a parent item also applies.
							rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
		 					rstparent.bkFirst();
							int parentid=rstparent.bkGetInt("parentid");
							while(!rstYECon.bkIsAfterLast()){
								// A rule applies when its Ana equals i and its key matches the
								// line's item or that item's parent, or when Ana is 0 (a rule for
								// the whole account). Here && binds tighter than ||.
								if(rstYECon.bkGetInt("Ana")==i && 
										rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) 
										|| rstYECon.bkGetInt("Ana") == 0 
										|| rstYECon.bkGetInt("Ana")==i && 
										rstYECon.bkGetInt(aAssKey[i])==parentid ){
									// The single-amount check uses limit set 1 on each line's own
									// NativeMoney.
									bPass = dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_1") 
										    && dNativeMoney>=rstYECon.bkGetDouble("LowerLimit_1");
									if (!bPass)	strErr = strErr +" 科目控制："+sCode+" "+sName+" 的单笔发生额不在设置范围内，请修正 "+"\r\n";
								}
								rstYECon.bkNext();
							}					
						}
					}
					// An account with no assistance flags is checked only against its first rule
					// row.
					if(!HasAssCtrl){
						dNativeMoney = rst.bkGetDouble("NativeMoney");
						rstYECon.bkFirst();
					    bPass = dNativeMoney <=rstYECon.bkGetDouble("UpperLimit_1") 
								&& dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_1");
					    if (!bPass)	strErr = strErr+" 科目控制："+sCode+" "+sName+" 的单笔发生额不在设置范围内，请修正 "+"\r\n";
					}
              	}
				rst.bkNext();
			}     		
		}
		// sSelect takes the summed column twice, once as the column and once as the alias, and
		// sWhere takes the account ID. For example, direction 1 gives "sum(NativeMoney_I) as
		// NativeMoney_I".
		String sSelect="select a.AccountId,sum(%s) as %s,b.Code,b.Name,b.Direction ";
		String sFrom=" from era_nbalance a left join ERA_Account b on a.accountid=b.id ";
		String sWhere=" Where a.corpid="+env.getCorpID()+" and Periodid="+lngCurPeriodID+" and a.accountid=%s";
		String sGroupBy=" group by a.accountid,b.code,b.name,b.Direction ";
		String sSUM="";
		String sTempKey;
		double dTempValue=0;
		HashMap mapYE=new HashMap();
		HashMap mapFS=new HashMap();
		// The filter is cleared so the size test covers the rules of every account.
		rstYECon.setFilter("");
		if (rstYECon.bkSize() > 0){
			it = cAccoutID.keySet().iterator();
			while(it.hasNext()){
                String value = (String)it.next();
				rst.setFilter("AccountID="+value);
				rstYECon.setFilter("AccountID="+value);
				RstAccount.setFilter("AccountID="+value);
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					int lDirection = rstYECon.bkGetInt("Direction"); 
					// Direction 1 sums the NativeMoney_I column and any other direction sums
					// NativeMoney_O.
					sSUM=lDirection==1?"NativeMoney_I":"NativeMoney_O";
					//本期发生额
					dTempValue=pGetVchTotalNativeMoney(rst,lDirection,_tempmap);
					String sSelectFS=String.format(sSelect,sSUM,sSUM);
					String sWhereFS=String.format(sWhere,value);
					HasAssCtrl=false;
					// DoZeroAna is reset for each account so that a rule with Ana 0 is applied
					// once per account, even though each assistance flag scans all rules.
					DoZeroAna=false;
					bPass=true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							rstYECon.bkFirst();
							while(!rstYECon.bkIsAfterLast()){
								if(rstYECon.bkGetInt("Ana")==i){
				 					rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
				 					rstparent.bkFirst();
									int parentid=rstparent.bkGetInt("parentid");
									if(rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) || 
											rstYECon.bkGetInt(aAssKey[i])==parentid ){
										// The cache key is built from account, check kind,
										// assistance column and rule key, for example
										// "12_FS_DealerId_7". A repeated key reuses the queried
										// total instead of querying again.
										sTempKey=value+"_FS_"+aVoucherAss[i]+"_"+VariantConvertor.toString(Integer.valueOf(rstYECon.bkGetInt(aAssKey[i])));
										if (!mapFS.containsKey(sTempKey)){
											sSQL=sSelectFS+",c."+aVoucherAss[i];
											sSQL=sSQL+sFrom+" left join ERA_BalAssProperty c on a.accountid=c.AccountID and " +
													"a.AssProperty=c.AssProperty ";
											sSQL=sSQL+ sWhereFS +" and c."+aVoucherAss[i]+"="+rst.bkGetInt(aVoucherAss[i]);
											sSQL=sSQL+ sGroupBy +" ,c."+aVoucherAss[i];
											rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
											mapFS.put(sTempKey, rstFS);
										}else{
											rstFS=(BKRowSet)mapFS.get(sTempKey);
										}
										
										if(rstFS.bkSize()>0) 
										{
											rstFS.bkFirst();
											dNativeMoney=rstFS.bkGetDouble(sSUM);
											bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
													&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
											 // The cached total now includes this voucher's amount
											 // for any later check that reuses the same key.
											 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
										}
										else //数据库没有值，界面上有这个行，也要做检查
										{
											bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
													&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
											rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
											rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
										}
										
									    if (!bPass) strErr = strErr +" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正"+"\r\n ";
									}	
								}else if (rstYECon.bkGetInt("Ana")==0 && !DoZeroAna){
									DoZeroAna=true;
									sTempKey=value+"_FS_0" ;
									if (!mapFS.containsKey(sTempKey)){
										sSQL=sSelectFS+sFrom;
										sSQL=sSQL+ sWhereFS ;
										sSQL=sSQL+ sGroupBy ;
										rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
										mapFS.put(sTempKey, rstFS);
									}else{
										rstFS=(BKRowSet)mapFS.get(sTempKey);
									}
									if(rstFS.bkSize()>0) {
										rstFS.bkFirst();
										dNativeMoney=rstFS.bkGetDouble(sSUM);
										bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
												&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
										 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
									}else{
										bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
												&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
										rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
										rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
									}
								    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正"+"\r\n ";
								}
								rstYECon.bkNext();
							}
						}
					}				
					// Without assistance flags, the period check uses the first rule row for the
					// whole account.
					if (!HasAssCtrl){
						sTempKey=value+"_FS_0" ;
						if (!mapFS.containsKey(sTempKey)){
							sSQL=sSelectFS+sFrom;
							sSQL=sSQL+ sWhereFS ;
							sSQL=sSQL+ sGroupBy ;
							rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
							mapFS.put(sTempKey, rstFS);
						}else{
							rstFS=(BKRowSet)mapFS.get(sTempKey);
						}
						if(rstFS.bkSize()>0) {
							rstFS.bkFirst();
							dNativeMoney=rstFS.bkGetDouble(sSUM);
							bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
									&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
							 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
						}else{
							bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
									&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
							rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
							rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
						}
					    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正 "+"\r\n";
					}				    
              	}
			}
		}
		
		rstYECon.setFilter("");
		
		if (rstYECon.bkSize() > 0){
			it = cAccoutID.keySet().iterator();
			while(it.hasNext()){
                    String value = (String)it.next();
				rst.setFilter("AccountID="+value);
				rstYECon.setFilter("AccountID="+value);
				RstAccount.setFilter("AccountID="+value);
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					int lDirection = rstYECon.bkGetInt("Direction"); 
					// The closing balance check always reads NativeMoney_E, whatever the account
					// direction, against limit set 3.
					sSUM="NativeMoney_E";//期末余额
					//本期发生额
					dTempValue=pGetVchTotalNativeMoney(rst,lDirection,_tempmap);
					String sSelectYE=String.format(sSelect,sSUM,sSUM);
					String sWhereYE=String.format(sWhere,value);
					HasAssCtrl=false;
					DoZeroAna=false;
					bPass=true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							rstYECon.bkFirst();
							while(!rstYECon.bkIsAfterLast()){
								if(rstYECon.bkGetInt("Ana")==i){	
				 					rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
				 					rstparent.bkFirst();
									int parentid=rstparent.bkGetInt("parentid");
									if(rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) || 
											rstYECon.bkGetInt(aAssKey[i])==parentid ){
										// The "_YE_" keys go into mapYE and never collide with the
										// "_FS_" period keys.
										sTempKey=value+"_YE_"+aVoucherAss[i]+"_"+VariantConvertor.toString(Integer.valueOf(rstYECon.bkGetInt(aAssKey[i])));
										if (!mapYE.containsKey(sTempKey)){
											sSQL=sSelectYE+",c."+aVoucherAss[i];
											sSQL=sSQL+sFrom+" left join ERA_BalAssProperty c on a.accountid=c.AccountID and " +
													"a.AssProperty=c.AssProperty ";
											sSQL=sSQL+ sWhereYE +" and c."+aVoucherAss[i]+"="+rst.bkGetInt(aVoucherAss[i]);
											sSQL=sSQL+ sGroupBy +" ,c."+aVoucherAss[i];
											rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
											mapYE.put(sTempKey, rstYE);
										}else{
											rstYE=(BKRowSet)mapYE.get(sTempKey);
										}
										
										if(rstYE.bkSize()>0) 
										{
											rstYE.bkFirst();
											dNativeMoney=rstYE.bkGetDouble(sSUM);
											bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
													&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
											 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
										}
										else //数据库没有值，界面上有这个行，也要做检查
										{
											bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
													&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
											rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
											rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
										}
									    if (!bPass) strErr = strErr +" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n ";
									}	
								}else if (rstYECon.bkGetInt("Ana")==0 && !DoZeroAna){
									DoZeroAna=true;
									sTempKey=value+"_YE_0" ;
									if (!mapYE.containsKey(sTempKey)){
										sSQL=sSelectYE+sFrom;
										sSQL=sSQL+ sWhereYE ;
										sSQL=sSQL+ sGroupBy ;
										rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
										mapYE.put(sTempKey, rstYE);
									}else{
										rstYE=(BKRowSet)mapYE.get(sTempKey);
									}
									if(rstYE.bkSize()>0) {
										rstYE.bkFirst();
										dNativeMoney=rstYE.bkGetDouble(sSUM);
										bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
												&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
										 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
									}else{
										bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
												&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
										rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
										rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
									}
								    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n ";
								}
								rstYECon.bkNext();
							}
						}
					}				
					if (!HasAssCtrl){
						sTempKey=value+"_YE_0" ;
						if (!mapYE.containsKey(sTempKey)){
							sSQL=sSelectYE+sFrom;
							sSQL=sSQL+ sWhereYE ;
							sSQL=sSQL+ sGroupBy ;
							rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
							mapYE.put(sTempKey, rstYE);
						}else{
							rstYE=(BKRowSet)mapYE.get(sTempKey);
						}
						if(rstYE.bkSize()>0) {
							rstYE.bkFirst();
							dNativeMoney=rstYE.bkGetDouble(sSUM);
							bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
									&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
							 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
						}else{
							bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
									&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
							rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
							rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
						}
					    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n  ";
					}				    
              	}
			}
		}
		// The status saved before the checks is restored, so the checks leave the row set's status
		// unchanged.
		rst.setRowSetStatus(sRstStatus);
		if(strErr.length()>0)
		{
			// Every violation is collected into one message. The text is wrapped in braces for the
			// UI expression.
			ui.evaluateUIExp("msgbox({"+strErr+"})");
		}
		// The method returns true even when limits are broken, so violations are only reported and
		// do not block anything through the return value.
		return true;
	
}

	// Account IDs are numeric keys; anything else is rejected before it is put into a query.
	private static String pCheckNumericID(String sID) {
		// The BigDecimal is built only to validate the input and throws NumberFormatException on
		// non-numeric text. The untrimmed string is returned.
		new java.math.BigDecimal(sID.trim());
		return sID;
	}
}
