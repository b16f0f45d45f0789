/*
 * A thin static front for login, session check, attachment upload and corporation lookup. Each
 * method passes straight to a BKMSysBase routine with the same context.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysDSN;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.PasswordEncryptor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class MapSocketServiceLogin 
{
	public static int Login(MBillContext _context, String _userCode, String _sUserPassword, 
			RefParameter<Integer> _operatorID, RefParameter<String> _userName, String _DSN, Integer _CorpID, String _computerName, 
			Integer _sessionMode,Integer _dbType, String _sysUser,Integer _roleID, 
			Boolean _needPwd, boolean bAllowRptLogin, boolean isWebInMid) throws Throwable
	{
		// The password goes through PasswordEncryptor.encryptPWD before SysLoginV8.Login. The DSN
		// and database type come from the context's environment, not from _DSN and _dbType. The
		// last three flags are always true, true, false, whatever _needPwd, bAllowRptLogin and
		// isWebInMid hold.
		return SysLoginV8.Login(_context, _userCode, PasswordEncryptor.encryptPWD(_sUserPassword), 
				_operatorID, _userName, _context.getEnv().getDSNWithNoPrefix(), _CorpID, _computerName, 
				_sessionMode, _context.getEnv().getDBType(), _sysUser, _roleID, true, true, false);
	}
	
	public static int LoginByEncryptPWD(MBillContext _context, String _userCode, String _sUserPassword, 
			RefParameter<Integer> _operatorID, RefParameter<String> _userName, String _DSN, Integer _CorpID, String _computerName, 
			Integer _sessionMode,Integer _dbType, String _sysUser,Integer _roleID, 
			Boolean _needPwd, boolean bAllowRptLogin, boolean isWebInMid) throws Throwable
	{
		// Same call as Login, except the password is passed on unchanged, so the caller has to
		// supply it already in the form encryptPWD would produce.
		return SysLoginV8.Login(_context, _userCode, _sUserPassword, 
				_operatorID, _userName, _context.getEnv().getDSNWithNoPrefix(), _CorpID, _computerName, 
				_sessionMode, _context.getEnv().getDBType(), _sysUser, _roleID, true, true, false);
	}
	
	public static void checkSession(MBillContext _context) throws BKError
	{
		SysLoginV8.checkSession(_context);
	}
	
	public static boolean UploadBillFile(MBillContext _context, byte[] bytes,String tgtPath) throws Throwable
	{
		return SysFileBank.UploadAttachMent(_context, bytes, tgtPath);
	}
	
	public static String GetCorpInfoFromDSN(MBillContext _context) throws Throwable
	{
		return SysDSN.GetCorpInfoFromDSN(_context);
	}
}
