/*
 * Creates the scm_messagedtl detail table and the scm_messagehead head table when they are absent,
 * describing each with MidTable and executing the SQL that DBCreator builds. init creates the
 * detail table first and then the head table.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKException;

public class InitAuditNote extends InitDatabase {

	/**
	 * Shared instance of this initializer.
	 */
	static final InitDatabase Instance = new InitAuditNote();

	public static void initDTL(IContext context) throws Throwable {
		IDBManager dbm = context.getDBM();
		// The existence check makes repeated calls harmless; an existing table is never altered.
		if (!dbm.isExistTable("scm_messagedtl")) {
			MidTable table = new MidTable("scm_messagedtl");

			// 表明细
			table.addIntField("HeadID");
			// HeadID and DtlID are plain integer columns; no key or link between the two tables is
			// declared here.
			table.addIntField("DtlID");
			table.addIntField("ReceiveUserID");// 接收人
			table.addIntField("ReceiveReview");// 0 未阅览 1已阅览
			table.addTimestampField("ReceiveViewDate");
			table.addIntField("ReceiveDelete");// 删除标志
			table.addIntField("CorpID");
			String sql = DBCreator.CreateTableSQL(dbm, table, 1);
			dbm.executeUpdate(sql);
			table = null;

		}
	}

	public static void initHEAD(IContext context) throws Throwable {
		IDBManager dbm = context.getDBM();
		if (!dbm.isExistTable("scm_messagehead")) {
			MidTable table = new MidTable("scm_messagehead");

			// 表头
			table.addIntField("HeadID");
			table.addTimestampField("SendDate");
			table.addIntField("SendUserID");// 发送人
			table.addIntField("SendDelete");// 删除标志
			table.addIntField("MessageType");// 短信通知类型
			table.addVarcharField("MessageTopic", 100);// 短信通知标题
			table.addVarcharField("MessageBody", 500);
			String sql = DBCreator.CreateTableSQL(dbm, table, 1);
			dbm.executeUpdate(sql);
			table = null;

		}
	}

	/**
	 * Converts any failure through BKException.dealEx and throws the result, so init declares no
	 * checked exception.
	 */
	@Override
	protected void init(IContext context) {
		try {
			initDTL(context);
			initHEAD(context);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

}
