/*
 * Creates the S_ProductLogin table, holding a session id, a product code of up to 32 characters
 * and a login timestamp, when the database lacks it. A configured login center is asked first and
 * may intercept, in which case nothing is created. INSTANCE is the only instance because the
 * constructor is private.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

public class ProductLoginInitDatabase extends InitDatabase {

	public static final ProductLoginInitDatabase INSTANCE = new ProductLoginInitDatabase();
	private ProductLoginInitDatabase() {

	}
	
	@Override
	protected void init(IContext context) throws Throwable {
		ILoginCenter loginCenter = EnvUtil.getLoginCenter();
		if (loginCenter != null) {
			IntfType ret = loginCenter.checkInitDatabase(context);
			if (ret == IntfType.INTERCEPT) {
				return;
			}
		}
		
		IDBManager dbm = context.getDBM();
		
		// 创建S_ProductLogin登录记录表
		if(!dbm.isExistTable("S_ProductLogin")){
			MidTable table = new MidTable("S_ProductLogin");
			
			table.addIntField("SessionID");
			table.addVarcharField("ProductCode", 32);
			table.addTimestampField("LoginTime");
			
			String sql = DBCreator.CreateTableSQL(dbm, table, 1);
			dbm.executeUpdate(sql);
		}
	}

}
