/*
 * Records circulation rows for one bill. It first makes sure DB_Circulation exists, creating it
 * from CCCHelper's definition when it does not. It then inserts one row for each ID in _opts that
 * has no row yet for that bill. Table existence is probed once per class lifetime and kept in
 * static flags, so later calls never probe again.
 */
package com.vellelia.myerp.workflow.circulation;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.db.config.BillMetaDataTable;
import com.vellelia.myerp.workflow.db.config.DecodeHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import lombok.SneakyThrows;

public class CCInitHelper {
	/**
	 * hasChecked makes the probe query run at most once; exists keeps its answer and is also set
	 * to true after the table is created here.
	 */
	private static boolean hasChecked = false;
	private static boolean exists = false;
	
	
	@SneakyThrows
	public static void AddCC(MBillContext _context , int _billID , String _metaKey ,ArrayList _opts , String _tip ) throws IOException, SQLException, ParserConfigurationException, TransformerException, SAXException
	{
		if(hasChecked == false){
			exists = tableExists("DB_Circulation" , _context.getDBM());
			hasChecked = true;
		}
		
		if(exists == false){
			BillMetaDataTable metaTable = CCCHelper.InitCheck(_context);
			// Converts the definition into SQL for the context's database type, runs it as a
			// one-statement batch, and commits on the connection returned by getDBM.
			String sqlStr = DecodeHelper.decodeTable(DecodeHelper.decode(metaTable) , _context.getDBType());
			Connection conn = _context.getDBM().getConnection();
			Statement stmt = conn.createStatement();
			stmt.addBatch(sqlStr);	
			stmt.executeBatch();
			_context.getDBM().getConnection().commit();	
			exists = true;
		}
		
		DBManager dbm = _context.getDBM();

		// A single database timestamp is used as CreateTime for every row inserted by this call.
		Timestamp tstm = dbm.SQLCurrentTimeStamp();
		String checkStr = "select * from DB_Circulation where billID=? and OptID=?";
		String insertStr = "insert into DB_Circulation(BillID,MetaKey,OptID,State,CreateTime,CCTip) values (?,?,?,?,?,?)";

		for(Iterator iter = _opts.iterator(); iter.hasNext();)
		{
			// Elements must be Integer: any other type fails the cast, and a null element fails
			// unboxing.
			int optid = (Integer)iter.next();
			

			boolean findOne = false;
			// A row already present for this BillID and OptID is left alone, so repeating a call
			// inserts nothing new. A repeated ID within _opts is skipped after its first insert,
			// because that insert happens before the next check.
			if(dbm.getPrepareResultSet(checkStr, new Object[]{_billID , optid}).bkSize() > 0){
				findOne = true;
			}


			
			if(findOne == false){
				dbm.executePrepareUpdate(insertStr, new Object[]{_billID , _metaKey , optid , CCState.NEW , tstm , _tip});
			}
		}
		
		
		
	}
	
	/**
	 * Probes by running select * on the table. An SQLException reports the table as absent; any
	 * other Throwable is printed and the table is reported as present.
	 */
	private static boolean tableExists(String _tableKey,DBManager _dbm) 
	{
		boolean exists = true;
		String chk = "select * from " + _tableKey;
		try {

			Connection conn = _dbm.getConnection();
			Statement stmt = conn.createStatement();
		    stmt.executeQuery(chk);
		}
		catch (SQLException e) {
		    exists = false;
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return exists;
	}
}
