package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class UIFormula implements IUIFunction 
{
	/**
	 * 根据字段名，从当前期间起的期初取得固定资产卡片期初原值
	 */
	private Object GetCurNativeValue(BillViewer oUIDoc, Object[] paras) throws Throwable 
	{		
		Env env = App.getEnv(oUIDoc);
		//期间
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		//Key
		String sKey = VariantConvertor.toString(paras[1]);
		//filter
		String Filter = VariantConvertor.toString(paras[2]);
		//查询Key
		String sGroupKey = VariantConvertor.toString(paras[3]);
		
		String sConvertGroupKey = "";
		if(paras.length==5)
		{
			//转换key
			sConvertGroupKey = VariantConvertor.toString(paras[4]);
		}
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + oUIDoc.getBillDoc().getEnv().getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + oUIDoc.getBillDoc().getEnv().getCorpID());
		String Sql = "";
		//卡片最后计提期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		double result = 0.0;
		BKRowSet rst = null;
		//卡片所在期间=卡片最后计提期间
		if (lAssetCurrentPeriod == lPeriodid)
		{
			if (sGroupKey.length()!=0)
			{
				if (sConvertGroupKey.length()==0)
				{
					Sql =  "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
					Sql = Sql + " from era_assetcard ";
					Sql = Sql + "Where Status=10 and InputPeriodid<=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " group by " + sGroupKey;
				}
				else
				{
					Sql =  "Select BillID as " + sGroupKey + ", sum(" + sKey + ") as CurValue";
					Sql = Sql + " from era_assetcard ";
					Sql = Sql + "Where Status=10 and InputPeriodid<=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " group by " + sConvertGroupKey;
				}
			}
		}
		//卡片所在期间<卡片最后计提期间
		else if ((lAssetCurrentPeriod > lPeriodid))
		{
			if (sGroupKey.length()!=0)
			{	
				Sql = "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory where  ";
				Sql = Sql + "Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID;
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();			
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				Sql = Sql + " group by " + sGroupKey;				
				Sql = Sql + " Union ";
				Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory ";
				Sql = Sql + "where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and cardid not in(select cardid ";
				Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + "";
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				Sql = Sql + " And periodid=" + lPeriodid;
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";
				Sql = Sql + " group by " + sGroupKey;	
				//历史数据
				Sql = Sql + " Union ";
				Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory2 ";
				Sql = Sql + "where Status=10 And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid ";
				Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID in (" + DepreAssetAdujustTypeID + "," + ReDepreAssetAdujustTypeID + ")";
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";										
				Sql = Sql + " group by " + sGroupKey;	
				//Union卡片期初值
				if (sConvertGroupKey.length()==0)
				{
					Sql = Sql + " Union ";
					Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + "_init) as CurValue ";
					Sql = Sql + "from era_assetcard ";
					Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					//历史数据不重复计算
					Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					Sql = Sql + " group by " + sGroupKey;
				}
				else
				{
					Sql = Sql + " Union ";
					Sql = Sql + "Select  " + sGroupKey + ", sum(" + sKey + "_init) as CurValue ";
					Sql = Sql + "from (Select Billid as CardID,AssetTypeID," + sKey + "_init From era_assetcard ";
					Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")" + ") a";
					Sql = Sql + " group by " + sGroupKey;
				}
			}
		}
		Sql = "Select " + sGroupKey + ",sum(CurValue) as CurValue from (" + Sql + ") a group by " + sGroupKey;
		rst = BillMidLib.MBillContext_DBQuery(Sql, env);
		rst.setFilter(Filter);
		if(rst.bkSize()>0)
		{
			result = rst.bkGetDouble("CurValue");
		}
		return result;
	}
	
	/**
	 * 根据期间、Group Key、转换Key、AndSQL及外层Where子句，生成取固定资产卡片当期各项金额的Sql
	 */
	private Object GetCurPeriodSql(BillViewer oUIDoc, Object[] paras) throws Throwable 
	{
		Env env = App.getEnv(oUIDoc);
		//期间
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		//查询Key
		String sGroupKey = VariantConvertor.toString(paras[1]);
		//转换key
		String sConvertGroupKey = VariantConvertor.toString(paras[2]);
		//And Key
		String sAndSql = VariantConvertor.toString(paras[3]);
		//外层Where子句
		String sWhere = "";
		if(paras.length==5)
		{
			sWhere = VariantConvertor.toString(paras[4]);
		}
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + env.getCorpID());
		String Sql = "";
		//卡片最后计提期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		String sQueryKey = "";
		if (sAndSql.length()==0)
		{
			sQueryKey = sGroupKey;
		}
		else 
		{
			sQueryKey = sAndSql;
		}
		//卡片所在期间=卡片最后计提期间
		if (lAssetCurrentPeriod == lPeriodid)
		{
			if (sGroupKey.length()!=0)
			{
				if (sConvertGroupKey.length()==0)
				{
					Sql =  "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
					  Sql = Sql + "sum(b.CurDepreValue) as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard a ";
					  Sql = Sql + "left join ";
					  Sql = Sql + "(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " group by cardid ";
					  Sql = Sql + "union";
					  Sql = Sql + " select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ") group by cardid) b";
					  Sql = Sql + " on a.billid=b.cardid";			
					  Sql = Sql + " Where Status=10 and InputPeriodid<=" + lPeriodid;
					  Sql = Sql + " group by " + sGroupKey;				
				}
				else
				{
					Sql =  "Select BillID as " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
					  Sql = Sql + "sum(b.CurDepreValue) as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard a ";
					  Sql = Sql + " left join";
					  Sql = Sql + "(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " group by cardid ";
					  Sql = Sql + "union ";
					  Sql = Sql + "select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ") group by cardid) b";
					  Sql = Sql + " on a.billid=b.cardid";
					  Sql = Sql + " Where Status=10 and InputPeriodid<=" + lPeriodid;
					  Sql = Sql + " group by " + sConvertGroupKey;
				}
			}
		}
		//卡片所在期间<卡片最后计提期间
		else if ((lAssetCurrentPeriod > lPeriodid))
		{
			if (sGroupKey.length()!=0)
			{
				Sql =  "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "sum(CurDepreValue) as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory where  ";
				  Sql = Sql + "Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID;
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				  Sql = Sql + " group by " + sGroupKey;				
				  Sql = Sql + " Union ";
				  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "sum(CurDepreValue) as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory ";
				  Sql = Sql + "where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and cardid not in(select cardid ";
				  Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + "";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				  Sql = Sql + " group by " + sGroupKey;
				  //历史数据
				  Sql = Sql + " Union ";
				  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "0 as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory2 ";
				  Sql = Sql + "where Status=10 And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid ";
				  Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID in(" + DepreAssetAdujustTypeID + "," + ReDepreAssetAdujustTypeID + ")";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";										
				  Sql = Sql + " group by " + sGroupKey;	
				  if (sConvertGroupKey.length()==0)
				  {
					  //同一期间还有可能会有新增的卡片
					  Sql = Sql + " Union ";
					  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue_Init) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE_Init) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT_Init) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal_Init) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal_Init) as CurDeValueTotal,";
					  Sql = Sql + "0 as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard ";
					  Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					  //历史数据需要在前面统计，不能重复统计
					  Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					  Sql = Sql + " group by " + sGroupKey;
				  }
				  else
				  {
					  //同一期间还有可能会有新增的卡片
					  Sql = Sql + " Union ";
					  Sql = Sql + "Select BillID as " + sQueryKey + ",sum(NativeValue_Init) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE_Init) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT_Init) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal_Init) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal_Init) as CurDeValueTotal ,";
					  Sql = Sql + "0 as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard ";
					  Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					  Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					  Sql = Sql + "group by " + sConvertGroupKey;
				  }
			}
		}
		//外层再按查询Key汇总一次
		if(sWhere.length()==0)
		{
			Sql = "Select " + sQueryKey + ",sum(CurNativeValue) as CurNativeValue,"
				+ "sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount,"
				+ "sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,"
				+ "sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum "
				+ "from(" + Sql + ")a group by " + sGroupKey;
		}
		else
		{
			Sql = "Select " + sQueryKey + ",sum(CurNativeValue) as CurNativeValue,"
				+ "sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount,"
				+ "sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,"
				+ "sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum "
				+ "from(" + Sql + " )a where " + sWhere + " group by " + sGroupKey;
		}
		return Sql;
	}

}
