/*
 * Holds one shared JDBC connection to a DB2 or SQL Server database on localhost, together with the
 * ledger's start and current periods read from it. Init records the database name, type and
 * credentials and test-opens a statement. getDBStatement then hands out new Statements on the
 * cached connection, which setBaseInfo and getCodeByDicTableName use and close. The period getters
 * return -1 until setBaseInfo has found matching rows, and tostring decodes byte columns with the
 * codeset that setBaseInfo stored.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class modDBFunction {
	static
	{
		m_DBName = "";
		m_DBUser = "";
		m_DBPW = "";
		m_DBType = -1;
		m_CorpID = -1;
		m_DB2Codeset = 0;
		m_QYYear = -1;
		m_QYPeriod = -1;
		m_DQYear = -1;
		m_DQPeriod = -1;
		
		m_cnn = null;
	}
	
	/**
	 * A different name (case ignored) closes the cached connection, so the next statement connects
	 * to the new database. With the same name an open connection is kept, so a new type or new
	 * credentials take effect only after Close. Returns true when a statement could be opened.
	 */
	public static boolean Init(String sDBName,int dbType,String sUser,String sPW)
	{
		if(!m_DBName.equalsIgnoreCase(sDBName))
		{
			m_DBName = sDBName;
			if(m_cnn!=null)
			{
				try {
					m_cnn.close();
					m_cnn=null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		m_DBType = dbType;//0:DB2;1:Microsoft SQL
		m_DBUser = sUser;
		m_DBPW = sPW;
		Statement stmt=getDBStatement();
		if(stmt != null)
		{
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return true;
		}
		else
			return false;
	}
	
	public static Statement getDBStatement() {
		return getDBStatement(m_DBName);
	}
	
	/**
	 * An empty name returns null. Type 1 selects SQL Server on localhost:1433, and any other type
	 * DB2 on localhost:50000, the name as the database. A missing driver class returns
	 * null, while instantiation errors are printed and the connect is still tried. Every call
	 * creates a new Statement that the caller must close.
	 */
	public static Statement getDBStatement(String sDBName) {
        // The name passed here matters only when no connection is open; an open connection is
        // reused whatever name is given.
        if(sDBName.length() == 0)
            return null;
        
        String driverClassName = "com.ibm.db2.jcc.DB2Driver";
        String dburl = "jdbc:db2://localhost:50000/" + sDBName; 
        String user=m_DBUser;
        String pwd=m_DBPW;
        
        if(m_DBType==1)
        {
        	driverClassName="com.microsoft.sqlserver.jdbc.SQLServerDriver";
        	dburl="jdbc:sqlserver://localhost:1433;"
                    + "databaseName="+sDBName;
        }
        
        try 
        { 
            Class.forName(driverClassName).newInstance(); 
        } 
        catch (ClassNotFoundException e) { 
            System.out.println("" + e); 
            return null;
        }
        catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
        
        Statement stmt= null;
        try 
        { 
        	if (m_cnn == null) 
        		m_cnn = DriverManager.getConnection(dburl,user,pwd);
        	stmt = m_cnn.createStatement();
        	return stmt;
        } 
        catch (SQLException e) { 
            System.out.println("" + e); 
            return null;
        }
        catch (Exception e)
        {
        	System.out.println(e.getMessage());
        	return null;
        }
    }
	
	//关闭连接
	public static void Close() { 
        try 
        { 
        	// Clearing m_cnn makes the next getDBStatement reconnect with the stored settings.
        	if(m_cnn!=null)
        	{
        		m_cnn.close(); 
        		m_cnn=null;
        	}
        } 
        catch (Exception e) { 
            System.out.println("" + e); 
        } 
    } 
	private static String m_DBName;
	private static String m_DBUser;
	private static String m_DBPW;
	
	//1:Microsoft SQL,其它:DB2
	private static int m_DBType;
	
	private static int m_CorpID;
	private static int m_DB2Codeset;//转换DB2字符集标识:0:GBK;1:UTF-8;2:GB2312;3:ISO8859-1
	
	private static int m_QYYear,m_QYPeriod,m_DQYear,m_DQPeriod;
	private static Connection m_cnn = null;
	
	//获取DB2基本信息
	public static void setBaseInfo(int nCorpID,int nCodeset) throws SQLException
	{
		m_CorpID = nCorpID;
		// A codeset outside 0 to 3 leaves the previous one in place.
		if(nCodeset>=0 && nCodeset<4)
			m_DB2Codeset = nCodeset;
		
		// Reads the GL rows of this corp whose code matches BI_% with case ignored; the loop uses
		// only the begin and current period codes.
		String sSQL="select * from cp_baseinf where corpid="+m_CorpID+" and ucase(subsyscode)='GL' "
					+"and ucase(code) like ucase('BI_%')";
		
		ResultSet DB2rst=null;

		// Init must have succeeded first so that a statement is available here.
		Statement stmt = getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
			String sValue="";
			String sCode = "";
			while(DB2rst.next())
			{
				sCode=DB2rst.getString("code");
				sValue=DB2rst.getString("value");
				// The year is converted from the first four characters and the period from the
				// whole value: for 200903, the year comes from "2009" and the period from all of
				// "200903". A value shorter than four characters makes substring throw.
				if(sCode.equalsIgnoreCase("BI_BeginPeriodID"))
				{
					m_QYYear=VariantConvertor.toInt(sValue.substring(0, 4));
					m_QYPeriod=VariantConvertor.toInt(sValue);
				}
				else if(sCode.equalsIgnoreCase("BI_CurrentPeriodID"))
				{
					m_DQYear=VariantConvertor.toInt(sValue.substring(0, 4));
					m_DQPeriod=VariantConvertor.toInt(sValue);
				}
					
			}
			DB2rst.close();
		}
		stmt.close();
	}
	
	public static int getDB2CurrentYear()
	{
		return m_DQYear;
	}
	public static int getDB2CurrentPID()
	{
		return m_DQPeriod;
	}
	public static int getDB2StartPID()
	{
		return m_QYPeriod;
	}
	public static int getDB2StartYear()
	{
		return m_QYYear;
	}
	
	/**
	 * 把byte转换成String
	 */
	public static String tostring(byte []bytes)
	{
		String text="";
		// Null bytes, or an encoding the runtime lacks, give an empty string.
		if(bytes!=null)
		{
			try {
				switch (m_DB2Codeset) {
				case 0:
					text=new String(bytes,"GBK");
					break;
				case 1:
					text=new String(bytes,"UTF-8");
					break;
				case 2:
					text=new String(bytes,"GB2312");
					break;
				case 3:
					text=new String(bytes,"ISO-8859-1");
					break;
				default:
					text=new String(bytes,"GB2312");
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return text;
	}

	/**
	 * Returns the trimmed code of the row with this id in the named table. It returns "" for an id
	 * of 0 or less, when no statement is available, when no row matches, or when the query fails.
	 * If several rows match, the last one wins.
	 */
	public static String getCodeByDicTableName(String sTableName,
			int nID) {
		String sCode = "";
		if(nID<=0)
			return "";
		
		String sSQL = "select id,code from "+sTableName+" where id="+nID;
		
		Statement stmt = getDBStatement();
		if(stmt == null)
			return sCode;
		try {
			ResultSet DB2rst = stmt.executeQuery(sSQL);
			if(DB2rst!=null)
			{
				while(DB2rst.next())
				{
					sCode= tostring(DB2rst.getBytes("code")).trim();
				}
					
				DB2rst.close();
			}
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return sCode;
	}

	/**
	 * Connects to MS01 as SQL Server with empty credentials and prints every voucher type's code
	 * and name.
	 */
	public static void main(String[] args) throws SQLException {
		String sDBName="MS01";
		String sSQL = "select id,code,name from cp_vouchertype";
		String sOut = "";
		ResultSet rst = null;
		if(Init(sDBName,1,"",""))
		{
			System.out.println("连接数据库成功.");
			Statement smt=getDBStatement();
			try {
				rst = smt.executeQuery(sSQL);
				if(rst!=null)
				{
					while(rst.next())
					{
						sOut = "Code:"+rst.getString("code") + ";"
								+"name:"+rst.getString("name");
						System.out.println(sOut);
					}
					rst.close();
				}
				smt.close();
			}
			catch(Exception e)
			{
				System.out.println("" + e); 
			}
		}
		else
		{
			System.out.print("Error!连接数据库失败!");
		}
		if(m_cnn!=null)
			m_cnn.close();
	}

}
