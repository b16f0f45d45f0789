/*
 * Reads setup data from one Access database file for the upgrade tools and keeps it in static
 * fields. init checks that the file exists and stores the DSN and corp ID. setAccessInfo then
 * queries BaseInf and bz through getAccessConnection, which keeps one shared Connection and
 * Statement for every query. Callers read the results through the getters and must call Close to
 * release the connection. Until Close, every query goes to the file that was open when the
 * connection was first made.
 */
package com.vellelia.myerp.tools.UpgradeFromB9;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class modDBAccess 
{
	/**
	 * A missing file prints the message and throws BKError, and m_DBPath keeps its old value.
	 */
	private static void setDBPath(String sPath)
	{
		File file = new File(sPath);
		if(file.exists())
		{
			m_DBPath = sPath;
			return;
		}
		
		String sErrInfo = "数据库文件:" + sPath + "不存在！";
		
		System.out.println(sErrInfo);
		throw new BKError(sErrInfo);
	}
	
	private static void setTaxDBPath(String sTaxDBPath)
	{
		m_TaxDBPath = sTaxDBPath;//税务系统数据库路径
	}
	
	public static String getDBPath()
	{
		return m_DBPath;
	}
	
	public static String getTaxDBPath()
	{
		return m_TaxDBPath;
	}
	
	private static void setDSN(String sDSN)
	{
		m_CSTDSN = sDSN;
	}
	
	public static String getCSTDSN()
	{
		return m_CSTDSN;
	}

	private static void setCorpID(int iCorpID)
	{
		m_CSTCorpID = iCorpID;
	}
	
	public static int getCSTCorpID()
	{
		return m_CSTCorpID;
	}
	
	public static String getCurrency()
	{
		return m_Currency;
	}
	
	public static int getStartYear()
	{
		return m_QYYear;
	}
	public static int getStartPeriod()
	{
		return m_QYPeriod;
	}
	
	public static int getCurrentYear()
	{
		return m_DQYear;
	}
	public static int getCurrentPeriod()
	{
		return m_DQPeriod;
	}
	
	/**
	 * The path is checked first, so a missing file throws before the DSN and corp ID are set. A
	 * SQLException while reading rows is only printed, so the period and currency fields keep
	 * their earlier values (-1 and "" on first use).
	 */
	public static void init(String sPath,String sDSN,int iCorpID)
	{
		setDBPath(sPath);
		setDSN(sDSN);
		setCorpID(iCorpID);
		try {
			setAccessInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void init(String sDBPath,String sTaxDBPath,String sDSN,int iCorpID)
	{
		setTaxDBPath(sTaxDBPath);//税务系统数据库路径
		init(sDBPath,sDSN,iCorpID);
	}
	
	/**
	 * Only the first BaseInf row is read: the QY_ columns give the start year and period, and the
	 * DQ_ columns give the current ones. The first result set is closed before the second query
	 * because both queries run on the one shared Statement.
	 */
	private static void setAccessInfo() throws SQLException
	{
		String sSQL="select * from BaseInf";
		ResultSet rst=null;
		String sQYYear,sQYPeriod,sDQYear,sDQPeriod;
		
		rst=getAccessConnection(sSQL);
		if(rst!=null)
		{
			if(rst.next())
			{
				sQYYear=rst.getString("QY_Year");
				sQYPeriod=rst.getString("QY_KJQ");
				sDQYear=rst.getString("DQ_Year");
				sDQPeriod=rst.getString("DQ_KJQ");
				
				m_QYYear=VariantConvertor.toInt(sQYYear);
				m_QYPeriod=VariantConvertor.toInt(sQYPeriod);
				m_DQYear=VariantConvertor.toInt(sDQYear);
				m_DQPeriod=VariantConvertor.toInt(sDQPeriod);
			}
			rst.close();
		}
		
		//获取记账本位币
		sSQL="select * from bz where bwb<>0";
		rst=getAccessConnection(sSQL);
		if(rst!=null)
		{
			// Only the first row with a nonzero bwb is used; if there is no such row, m_Currency
			// stays unchanged.
			if(rst.next())
				m_Currency=rst.getString("BZ_FHID");
			rst.close();
		}
	}
	private static String m_DBPath="";
	private static String m_TaxDBPath="";
	private static String m_CSTDSN="";
	private static int m_CSTCorpID=-1;
	
	private static int m_QYYear=-1,m_QYPeriod=-1,m_DQYear=-1,m_DQPeriod=-1;
	private static String m_Currency = "";
	
	/**
	 * Returns null after printing the error if the driver cannot connect or the query fails. The
	 * URL is used only when no connection is open, and the Statement is reused, so a new query
	 * closes any ResultSet this method returned before, as JDBC does when a Statement is
	 * re-executed.
	 */
	public static ResultSet getAccessConnection(String sql) { 
		// The Access file is read through UCanAccess (the JDK no longer has the JDBC-ODBC bridge).
	    String driverClassName = "net.ucanaccess.jdbc.UcanaccessDriver"; 
	    String dburl = "jdbc:ucanaccess://" + m_DBPath;
	    ResultSet rst = null; 
	    try { 
	        Class.forName(driverClassName); 
	    } 
		catch (ClassNotFoundException e) { 
			System.out.println("" + e); 
	    } 
	    try { 
	        if (m_cnn == null) 
	            m_cnn = DriverManager.getConnection(dburl,"Admin","<password>"); 
	        
	        if (m_stmt == null)
	        	m_stmt = m_cnn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); 
	        
	        rst = m_stmt.executeQuery(sql); 
	    } 
		catch (SQLException e) { 
			System.out.println("" + e); 
	    } 
	    return rst; 
	}
	
	/**
	 * Both fields are nulled after closing, so the next query opens a fresh connection to the
	 * current m_DBPath; errors while closing are ignored.
	 */
	public static void Close()
	{
		try
		{
			if(m_stmt!=null)
			{
				m_stmt.close();
				m_stmt=null;
			}
			if(m_cnn!=null)
			{
				m_cnn.close();
				m_cnn=null;
			}
		}catch(Exception e){}
	}
	private static Connection m_cnn = null; 
	private static Statement m_stmt = null; 

	/**
	 * A text column as the Access driver reads it (already decoded). Null gives "".
	 */
	public static String tostring(String text)
	{
		return text == null ? "" : text;
	}

	/**
	 * Decodes raw bytes as gb2312; null bytes, or an encoding the runtime lacks, give an empty
	 * string.
	 */
	public static String tostring(byte []bytes)
	{
		String text="";
		if(bytes!=null)
		{
			try {
				text=new String(bytes,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return text;
	}

	/**
	 * Loads a fixed file, prints the loaded settings, then lists every czy row whose trimmed code
	 * is not '*'.
	 */
	public static void main(String[] args) throws Throwable {
		
		init("D:\\Bkzw2009.mdb","DSNValue",1000);
		System.out.println("路径:" +getDBPath() + ";CorpID:" +getCSTCorpID()+";DSN:"+getCSTDSN());
		System.out.println("启用年份:"+getStartYear()+";当前启用会计期:"+getStartPeriod()
				+";当前年份:"+getCurrentYear()+";当前会计期:"+getCurrentPeriod()+";本位币:"+getCurrency());
		
		ResultSet B9rst=null;
		String sql="select * from czy where trim(CZY_CodeID)<>'*'";
		
		B9rst=getAccessConnection(sql);
		if(B9rst!=null)
		{
			String sCode ="";
			String sForeignName ="";
			String sChangedName="";
			
			while(B9rst.next())
			{
				sCode=tostring(B9rst.getString("CZY_CodeID"));
				sChangedName=tostring(B9rst.getString("Name"));
				sForeignName=tostring(B9rst.getString("Name1"));
				System.out.println("Code:"+sCode+";Name:"+sChangedName+";ForeignName:"+sForeignName);
			}
				
			B9rst.close();
		}
		
		Close();
	}

}
