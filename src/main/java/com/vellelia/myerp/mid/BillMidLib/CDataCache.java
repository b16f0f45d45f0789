/*
 * Serves dictionary row sets holding id, code and name, plus NodeType for grouped dictionaries,
 * from a cache kept in the SPM property group "BillDataCache". The cache holds one map per
 * account-set DSN, keyed by the upper-cased item key. getData runs licence checks, loads missing
 * entries with loadData, resets and optionally filters the cached row set, and returns the result
 * of BKRowSetUtil.CloneRstWithoutCnt. The nested InitUseSoftInfoDatabase creates the s_UseSoftInfo
 * table during database initialisation.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.cache.SharedPropertyGroup;

import java.io.Serializable;
import java.util.HashMap;

import lombok.SneakyThrows;
import unnamed.LicenseGuard8;
import unnamed.NumberCodec2;

// 单据数据缓存
public class CDataCache implements Serializable {

	public static BKRowSet getData(MBillContext controller, String itemKey,String tmpFilter) throws Throwable {
		LicenseGuard8.checkLicenseByHash(controller);
		LicenseGuard8.checkLicenseRandomly(controller);
		BKRowSet rs;
		String itemKeyUpper = itemKey.toUpperCase();
		
		// The lookup, load and filter steps all run under one class-wide lock, because the cached
		// row set's filter is changed on every call.
		synchronized (CDataCache.class) {
		// 每个账套（DSN）一份缓存
		SharedPropertyGroup sharedGroup = SPM.createPropertyGroup("BillDataCache");
		Object cashedObj = sharedGroup.getProperty(controller.getEnv().getDSN());
		
		if (cashedObj != null) {
			// 已有此账套的缓存
			HashMap<String, BKRowSet> vCash = (HashMap<String, BKRowSet>) cashedObj;
			Object o = vCash.get(itemKeyUpper);
			if (o != null) {
				// 取缓存中对应字典的数据
				rs = (BKRowSet) o;
			} else {
				// 没有此字典对应的数据
				rs = loadData(controller, itemKeyUpper);
				vCash.put(itemKeyUpper, rs);
				// The map is written back into the property group after the new entry is added.
				sharedGroup.putProperty(controller.getEnv().getDSN(), vCash);
			}
			// Clearing first makes sure a filter left by an earlier call does not hide rows.
			rs.setFilter(""); // 先清除过滤，打开全部数据
		} else {
			HashMap<String, BKRowSet> vCash = new HashMap<String, BKRowSet>();
			rs = loadData(controller, itemKeyUpper);
			vCash.put(itemKeyUpper, rs);
			sharedGroup.putProperty(controller.getEnv().getDSN(), vCash);
		}
		
		BKRowSet rsTmp = rs;
		// An empty filter leaves every row visible; a null filter throws NullPointerException
		// here.
		if(tmpFilter.length() >0 ){ //如果Filter表达式有值
			rsTmp.setFilter(tmpFilter);//则设置过滤表达式
		}
		
		RefParameter<BKRowSet> refrs = new RefParameter<BKRowSet>();
		BKRowSetUtil.CloneRstWithoutCnt(rsTmp, refrs, true, true);

		return refrs.getValue();
		}
	}

	@SneakyThrows
	private static BKRowSet loadData(MBillContext method, String itemKey) {
		 
		    LicenseGuard8.checkLicenseRandomly(method);	 
		 
			RefParameter<Boolean> ref_isgroup = new RefParameter<Boolean>();
			// 得到物理表名
			String itemTableName = ItemUtil.getPhysicalName(method, itemKey, ref_isgroup);		
			StringBuilder sb = new StringBuilder();			
			// Example: for a grouped dictionary stored in table T the query is "select id, code,
			// name ,NodeType from T".
			sb.append("select id, code, name ");
			sb.append(ref_isgroup.getValue()?",NodeType":"");
			sb.append(" from ");
			sb.append(itemTableName); 
			return method.getDBM().getResultSet(sb.toString());
	}
 
	 
	/**
	 * The static block builds one instance when the class is initialised, which registers it with
	 * InitDatabase.
	 */
	static class InitUseSoftInfoDatabase extends InitDatabase {
		static {
			new InitUseSoftInfoDatabase();
		}
		private InitUseSoftInfoDatabase() {
		}
		// 创建软件使用信息表
		@Override
		protected void init(IContext context) throws Throwable {
			IDBManager dbm = context.getDBM();
			MidTable mt = new MidTable("s_UseSoftInfo");
			mt.addIntField("StartDate");
			mt.addIntField(NumberCodec2.decodeDecimalText("890947522700882572389"));
			mt.addVarcharField("sMachineCode", 50);
			mt.addVarcharField(NumberCodec2.decodeDecimalText("53271711344239"), 50);
			String sql = DBCreator.CreateTableSQL(dbm, mt, 1);
			dbm.executeUpdate(sql);	
		}
	}
}
