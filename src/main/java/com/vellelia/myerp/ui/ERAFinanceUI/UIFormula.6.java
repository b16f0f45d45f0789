package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

/**
 * 固定资产报表UI用公式处理
 */
public class UIFormula implements IUIFunction {
	
	/**
	 * 获取当前报表节点选中期间的值
	 * @param paras 期间ID、列名、分组列名、过滤条件
	 */
	private Object GetCurPeriodResult(BillViewer oUIDoc, Object[] paras) throws Throwable {
		Env env = App.getEnv(oUIDoc);

		//获取参数
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		String sKey = VariantConvertor.toString(paras[1]);
		String sGroupKey = VariantConvertor.toString(paras[2]);
		String sWhere = VariantConvertor.toString(paras[3]);
		
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID="+env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID="+env.getCorpID());
		BKRowSet rst = null;
		double result = 0.0;
		//ERA文档模型的当前期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		String Sql = "";
		//系统当前期间等于选中期间直接累计卡片表中数据
		if(lAssetCurrentPeriod == lPeriodid){
			//未分组SQL
			if(sGroupKey.length() == 0){
				Sql = "Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(b.CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcard a "+
						"left join (select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" group by cardid"+
						" union"+
						" select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") group by cardid"+
						") b on a.billid=b.cardid "+
						"Where Status=10 and InputPeriodid<="+lPeriodid+" and CorpID="+env.getCorpID()+" group by billid";
			}
			//分组SQL
			else{
				Sql = "Select "+ sGroupKey +",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(b.CurDepreValue) as CurDepreValue,Count(*) as CardNum "+
				"from era_assetcard a "+
				"left join "+
				"(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+ 
					"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" group by cardid"+ 
					" union "+
					"select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+
					"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid from era_assetcardhistory "+
					"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") group by cardid"+
					") b on a.billid=b.cardid "+
			 	"Where "+sWhere +
			    " and Status=10 and InputPeriodid<="+lPeriodid+" and CorpID="+env.getCorpID()+" group by "+sGroupKey;
			}	
		}//非当前期间的时候，读取对应期间的历史表卡片信息
		else if(lAssetCurrentPeriod > lPeriodid){
			//未分组SQL
			if(sGroupKey.length() == 0){
				Sql = "Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory where  Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+
						" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
						"from era_assetcardhistory where status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcardhistory2 where Status=10 And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select cardid from era_assetcardhistory where status=10 and AssetAdjustTypeID in("+DepreAssetAdujustTypeID+","+ReDepreAssetAdujustTypeID+")" +
						" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue_Init) as CurNativeValue,sum(REMAINVALUE_Init) as CurRemainValue,sum(NETAMOUNT_Init) as CurNetAmount," +
						"sum(DepreTotal_Init) as CurDepreTotal,sum(DeValueTotal_Init) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcard "+
						"where InputPeriodid <="+lPeriodid+" and CorpID="+env.getCorpID()+" and billid not in(select cardid from era_assetcardhistory2 "+
						"where status=10 and periodid<="+lPeriodid+" and CorpID="+env.getCorpID()+")";
			}
		    //分组SQL
			else{
				Sql = "Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory where  "+
				"Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory "+
				"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
				"from era_assetcardhistory where status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcardhistory2 "+
				"where Status=10 And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
				"from era_assetcardhistory where status=10 and AssetAdjustTypeID in("+DepreAssetAdujustTypeID+","+ReDepreAssetAdujustTypeID+")" +
				" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue_Init) as CurNativeValue,sum(REMAINVALUE_Init) as CurRemainValue,"+
				"sum(NETAMOUNT_Init) as CurNetAmount,sum(DepreTotal_Init) as CurDepreTotal,"+
				"sum(DeValueTotal_Init) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcard "+
				"where InputPeriodid <="+lPeriodid+" and CorpID="+env.getCorpID()+" and billid not in(select cardid from era_assetcardhistory2 "+
				"where status=10 and periodid<="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and "+sWhere+" group by "+sGroupKey;
			}
		}
		//再累计
		Sql = "Select sum(CurNativeValue) as CurNativeValue,sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount," +
				"sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum from("+Sql+")a"; 
		//查询并获取结果集中值
		rst = BillMidLib.MBillContext_DBQuery(Sql, env);
		if(rst.bkSize() > 0){
			result = rst.bkGetDouble(sKey);
		}
		return result;
	}
}
