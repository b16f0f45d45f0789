/*
 * Shared helpers for the Open9K upgrade: looking up dictionary IDs by code, and appending
 * timestamped lines to a log file. getDictIDByCode reports its failures through WriteInfo to the
 * log path set in the static block.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class modCommon 
{
	static
	{
		m_sLogFile = "C:/O9ToERPInfo.log";
	}
	
	/**
	 * Returns -1 for a blank code or when nothing matches. A failed or empty first lookup triggers
	 * one cache refresh and a second locate, so a code added after the dictionary was cached is
	 * still found.
	 */
	public static int getDictIDByCode(Env env,String sItemKey,String sCode) throws Throwable
	{
		int id = -1;
		if(StringUtil.isBlankOrStrNull(sCode))
			return id;
		
		String sMessage = "";
		IDictionary oDic = BKDictionarys.getDictInstance(env, sItemKey);
		try
		{
			id = oDic.locate(sCode, "Code", null, EnumItemMatchMask.eimmNormalSelect);
		}catch(Exception e)
		{
			System.out.println("ItemKey:" + sItemKey +";Code:"+sCode+";"+e.toString());
			System.out.println(sMessage);
			WriteInfo(m_sLogFile, sMessage);
		}
		
		try
		{
			if(id==-1)//刷新缓存一次
			{
				oDic.refresh(-1);
				id = oDic.locate(sCode, "Code", null, EnumItemMatchMask.eimmNormalSelect);
			}
		}catch(Exception e)
		{
			System.out.println("ItemKey:" + sItemKey +";Code:"+sCode+";"+e.toString());
			System.out.println(sMessage);
			WriteInfo(m_sLogFile, sMessage);
		}
		
		return id;
	}
	
	private static String m_sLogFile;
	public static void WriteInfo(String sLogFile,Object info)
	{
		WriteInfo(sLogFile,info,true);
	}
	
	/**
	 * 把调试信息全部写到一个文本中
	 * @param sLogFile
	 * @param info
	 */
	public static void WriteInfo(String sLogFile,Object info,boolean bAppend)
	{
		try
		{
			// Each call opens the file, writes one line of time, tab, info, and closes it; with
			// bAppend false the file is replaced. Locking on System.out stops writers in this
			// process that take the same lock from interleaving. Any error, including a null info,
			// is printed and not thrown.
			String timeText = DateUtil.getCurrTimeStr("yyyy-MM-dd HH.mm.ss");
			timeText = timeText + "\t" + info.toString();
			
			synchronized (System.out)
			{	 
				PrintWriter out1 = new PrintWriter(new BufferedWriter(new FileWriter(sLogFile,bAppend)));
				out1.println(timeText);
				out1.close();
			}
		}
		catch (Throwable e)
		{
			System.out.println("" + e.toString());
		}
	}
}
