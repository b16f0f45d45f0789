package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class UIFormula implements IUIFunction {

	//固定资产期间报表取数sql
	private Object GetFAGelTableSql(BillViewer ui, Object[] paras) throws Throwable {
		Env env = App.getEnv(ui);
		int lStartPeriod = VariantConvertor.toInt(paras[0]);
		int lEndPeriod = VariantConvertor.toInt(paras[1]);
		String sGroupKey = VariantConvertor.toString(paras[2]);
		String sWhere = VariantConvertor.toString(paras[3]);
		
		//折旧变化类型相关信息
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + env.getCorpID());

		String Sql = "";
		int lAssetCurrentPeriod = VariantConvertor.toInt(ui.evaluateUIExp(
				"ERAF_GetSysInfo(AssetCurrentPeriodID)"));

		for (int i = lStartPeriod; i <= lEndPeriod; i++) {
			String aSql = "";
			String bSql = "";
			BKRowSet rst = null;
			if (lAssetCurrentPeriod == i) {
				if (sGroupKey.length() == 0) {
					aSql = "Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue"
							+ ",coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal"
							+ ",coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(b.CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcard a left join ("
							+ "select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
					        + env.getCorpID() + " group by cardid"
					        + " union"
					        + " select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
					        + "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid from era_assetcardhistory " 
					        + "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ ") group by cardid"
							+") b on a.billid=b.cardid "
							+ "Where Status=10 and InputPeriodid<="
							+ i
							+ " and a.CorpID="
							+ env.getCorpID() + " group by billid";
				} else {
					aSql = "Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,sum(b.CurDepreValue) CurDepreValue,Count(*) CardNum "
						    + "from era_assetcard a "
							+ "left join "
							+ "(select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + " group by cardid"
							+ " union "
							+ "select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID + " and periodid="
							+ i + " and CorpID=" + env.getCorpID()
							+ " and cardid not in(select cardid from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID + " and periodid="
							+ i + " and CorpID=" + env.getCorpID()
							+ ") group by cardid"
							+") b on a.billid=b.cardid "
							+ "Where "
							+ sWhere
							+ " and Status=10 and InputPeriodid<="
							+ i
							+ " and a.CorpID="
							+ env.getCorpID() + " group by " + sGroupKey;

				}
			} else if (lAssetCurrentPeriod > i) {
				if(sGroupKey.length() == 0){
				    aSql = "Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue"
							+ ",coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
						    + "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory where  "
						    + "Status=10 and AssetAdjustTypeID="
						    + ReDepreAssetAdujustTypeID
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
						    + "on h.billid=d.billid where h.status=10 and Periodid="
						    + i
						    + " and h.CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
						    + "and periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and cardid not in(select cardid "
						    + "from era_assetcardhistory where status=10 and AssetAdjustTypeID="
						    + ReDepreAssetAdujustTypeID
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID()
						    + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
						    + "and Periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
						    + "on h.billid=d.billid where h.status=10 and Periodid="
						    + i
						    + " and h.CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
						    + "and periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum from era_assetcardhistory2 " 
							+ "where Status=10 And periodid="
							+ i + 
							" and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID in("
							+ DepreAssetAdujustTypeID
							+","
							+ ReDepreAssetAdujustTypeID
							+")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue_Init),0) CurNativeValue,coalesce(sum(REMAINVALUE_Init),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT_Init),0) CurNetAmount,coalesce(sum(DepreTotal_Init),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal_Init),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum "
							+ "from era_assetcard where InputPeriodid <="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and billid not in(select cardid from era_assetcardhistory2 " 
							+ "where status=10 and periodid<="
							+ i
							+ " and CorpID=" + env.getCorpID() + ")";
					 
				}else{
					aSql = "Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory where  "
							+ "Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum from era_assetcardhistory2 " 
							+ "where Status=10 And periodid="
							+ i + 
							" and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID in("
							+ DepreAssetAdujustTypeID
							+","
							+ ReDepreAssetAdujustTypeID
							+")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue_Init),0) CurNativeValue,coalesce(sum(REMAINVALUE_Init),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT_Init),0) CurNetAmount,coalesce(sum(DepreTotal_Init),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal_Init),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum "
							+ "from era_assetcard where InputPeriodid <="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and billid not in(select cardid from era_assetcardhistory2 " 
							+ "where status=10 and periodid<="
							+ i
							+ " and CorpID="
							+ env.getCorpID() 
							+ ")"
							+ " and " + sWhere + " group by " + sGroupKey;					
				}
				
			}
			aSql = "Select coalesce(sum(CurNativeValue),0) CurNativeValue,coalesce(sum(CurRemainValue),0) CurRemainValue"
					+ ",coalesce(sum(CurNetAmount),0) CurNetAmount,coalesce(sum(CurDepreTotal),0) CurDepreTotal"
					+ ",coalesce(sum(CurDeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,sum(CardNum) CardNum from("
					+ aSql + ")a";

			rst = BillMidLib.MBillContext_DBQuery(aSql, env);

			if (rst.bkSize() > 0) {
				rst.bkFirst();
				bSql = "select " + i + " PeriodId,"
						+ rst.bkGetBigDecimal("CurNativeValue") + " NativeValue,"
						+ rst.bkGetBigDecimal("CurDepreValue") + " CurDepreValue,"
						+ rst.bkGetBigDecimal("CurDepreTotal") + " DepreTotal,"
						+ rst.bkGetBigDecimal("CurRemainValue") + " RemainValue,"
						+ rst.bkGetBigDecimal("CurDevalueTotal") + " DevalueTotal,"
						+ rst.bkGetBigDecimal("CurNetAmount")
						+ " NetAmount From Era_sysinfo where corpid="
						+ env.getCorpID();
			} else {
				bSql = "select PeriodId,sum(NativeValue) NativeValue,sum(CurDepreValue) CurDepreValue,sum(DepreTotal) DepreTotal,"
						+ "sum(RemainValue) RemainValue,sum(DevalueTotal) DevalueTotal,sum(NetAmount) NetAmount from era_assetcardhistory where 1=2";
			}
			Sql += " Union " + bSql;
		}
		Sql = "select PeriodId,sum(NativeValue) NativeValue,sum(CurDepreValue) CurDepreValue,sum(DepreTotal) DepreTotal,"
				+ "sum(RemainValue) RemainValue,sum(DevalueTotal) DevalueTotal,sum(NetAmount) NetAmount from(" + Sql.substring(6) + ") a group by PeriodId";
		return Sql;
	}
	
	//将期间展开并显示为中文
	private Object GetExpandMonthtoCN(BillViewer ui,Object[] paras) throws Throwable{
		Env env = App.getEnv(ui);
		int BeginPeriod = VariantConvertor.toInt(paras[0]);
		int EndPeriod = VariantConvertor.toInt(paras[1]);
		String result = "";
		String sql = "select distinct ID PeriodId from cp_period where id<>-1 and id>="+BeginPeriod+" and id <="+EndPeriod+" and corpid="+env.getCorpID();
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		String[] sAllMonth = new String[] { "", "1,\u4e00\u6708", "2,\u4e8c\u6708",
				"3,\u4e09\u6708", "4,\u56db\u6708", "5,\u4e94\u6708",
				"6,\u516d\u6708", "7,\u4e03\u6708", "8,\u516b\u6708",
				"9,\u4e5d\u6708", "10,\u5341\u6708", "11,\u5341\u4e00\u6708",
				"12,\u5341\u4e8c\u6708" };
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {// 遍历查询结果
			String Periodid = rst.bkGetString("PeriodID");// 获取元组中的项值
			String sMonth = Periodid.substring(4);
			int Month = VariantConvertor.toInt(sMonth);
			result += ";" + sAllMonth[Month];
			rst.bkNext();// 下移到下一条元组
		}
		return result.substring(1);
	}
	
}
