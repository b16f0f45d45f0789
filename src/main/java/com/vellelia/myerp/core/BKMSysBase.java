/*
 * Client-side static facade for server calls. Each public method builds a Request that names a
 * server class and method, adds positional parameters and return slots, and sends it with
 * request(); it then reads the return value or values written back into out slots. File methods
 * add a local cache on top: a cached copy is used only when the size prefix of its cache file ID
 * matches the file's length. In web-mid mode file reads go straight to local disk through
 * readLocalFile. Large transfers are split into chunks: downloadFileSync fills one shared byte
 * array on helper threads, and the Multi upload and download methods run chunk tasks on a thread
 * pool with a hidden .cfg progress record so a run can resume. The config path, server path and
 * additional config map are cached in static fields shared by all callers until resetConfigPath
 * clears the first and last.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.XStreamUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileAccess;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.MAP_C_ENV;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.start.IStartUIMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import unnamed.FileChunk;
import unnamed.FileDownloadTask;
import unnamed.FilePartDownloader;
import unnamed.FileUploadTask;
import unnamed.ProgressRecord;
import unnamed.ServerFileCache;

/**
 * 1、out：序列化out的数据 <br>
 * 2、return：序列化return返回的数据 <br>
 *
 */
public class BKMSysBase {

	/**
	 * Private constructor: every member is static, so the class is not instantiated.
	 */
	private BKMSysBase() {

	}

	/**
	 * <p>方法描述：检索数据库列表</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param server: 远程服务器上的应用地址，localhost表示本地
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static String SysDSN_RetrieveDSNList(String server, Env _env) {
		// SysDSN.RetrieveDSNList(out String DSNList);

		Request request = new Request(MidClassName.BKMSYSBASE_SYSDSN, MidMethodName.RetrieveDSNList, _env, false);
		request.setServer(server);
		request.addReturnString();
		request.request();

		// 设置返回参数
		String result = (String) request.getReturnValue();

		return result;
	}

	/**
	 * Same request pattern as SysDSN_RetrieveDSNList but without setServer; the String reply is
	 * returned as received.
	 */
	public static String SysDSN_GetCorpInfoFromDSN(Env _env) {
		// SysDSN.GetCorpInfoFromDSN(out String CorpName);

		Request request = new Request(MidClassName.BKMSYSBASE_SYSDSN, MidMethodName.GetCorpInfoFromDSN, _env, false);
		request.addReturnString();
		request.request();

		// 设置返回参数
		String result = (String) request.getReturnValue();

		return result;
	}

	/**
	 *
	 * <p>方法描述：系统注销</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param server: 远程服务器上的应用地址，localhost表示本地
	 * @param _env
	 * @return 如果注销成功，返回true
	 * @throws Throwable
	 */
	public static boolean SysLoginV8_Logout(Integer[] logoutflag, String server, Env _env) {
		// Sends Logout to the given server with logoutflag as the only parameter. An int return
		// slot is registered but never read, so the method reports true whenever control gets past
		// request().
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.Logout, _env, false);
		request.setServer(server);

		request.addPara(0, logoutflag);

		request.addReturnInt();
		request.request();

		// The env carried back by the response is copied into the caller's _env through deepClone,
		// so later calls made with _env carry what the response env holds.
		_env.deepClone(request.getEnv());
		return true;
	}


	/**
	 * Sends CheckSession with no parameters and no return slot, and unlike the overload below it
	 * does not copy the response env back into _env.
	 */
	public static void SysLoginV8_CheckSession(Env _env) throws Throwable {
		// SysLoginV8.CheckSession();
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.CheckSession, _env, false);

		request.request();

	}

	/**
	 * 保存自动保存标识
	 * @param _env
	 * @throws Throwable
	 */
	public static void SysLoginV8_CheckSession(Env _env, boolean _isAutoSaveFlag) throws Throwable {
		// SysLoginV8.CheckSession(boolean _isAutoSaveFlag);
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.CheckSession, _env, true);

		// Overload that also sends the auto-save flag in slot 0 and afterwards updates _env from
		// the response env.
		request.addPara(0, _isAutoSaveFlag);

		request.request();
		_env.deepClone(request.getEnv());
	}

	/**
	 * 根据指定的服务器，返回当前服务器的试用标志
	 * @param server
	 */
	public static int SysLoginV8_GetTrialFlag(String server) throws Throwable {
		// SysLoginV8.GetTrialFlag(out int TrialFlag)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.GetTrialFlag, App.getGlobalEnv(), false);
		// Targets the named server but builds the request from App.getGlobalEnv() rather than a
		// caller env; the Integer reply is unboxed, so a null reply would throw
		// NullPointerException.
		request.setServer(server);

		request.addReturnInt();

		request.request();

		return (Integer) request.getReturnValue();
	}

	public static int SysLoginV8_GetTrialFlag(Env _env) {
		// SysLoginV8.GetTrialFlag(out int TrialFlag);
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.GetTrialFlag, _env, false);
		// Env-based overload: the target server comes from _env.getServer(), otherwise the same as
		// the String overload.
		request.setServer(_env.getServer());

		request.addReturnInt();

		request.request();

		return (Integer) request.getReturnValue();
	}

	/**
	 * <p>方法描述：用户登录</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param usercode
	 * @param pwd
	 * @param _env
	 * @return
	 */
	public static int SysLoginV8_Login(String usercode, String pwd, RefParameter initInfo, RefParameter msg, String locale, int logonType, String clientID, int clientType,
			String appID, int TrialFlag, Env _env) {
		// Shortest login overload: moduleID defaults to 1 and isChecked to true, then it
		// delegates; the next overload adds _isAudit=false.
		return SysLoginV8_Login(usercode, pwd, initInfo, msg, locale, logonType, clientID, clientType, 1, appID, TrialFlag, true, _env);
	}

	public static int SysLoginV8_Login(String usercode, String pwd, RefParameter initInfo, RefParameter msg, String locale, int logonType, String clientID, int clientType,
			int moduleID, String appID, int TrialFlag, boolean isChecked, Env _env) {
		// Fills in _isAudit=false and delegates to the full login call.
		return SysLoginV8_Login(usercode, pwd, initInfo, msg, locale, logonType, clientID, clientType, moduleID, appID, TrialFlag, isChecked, false, _env);
	}

	/**
	 *
	 * @param usercode
	 * @param pwd
	 * @param initInfo
	 * @param msg
	 * @param locale
	 * @param logonType
	 * @param clientID
	 * @param clientType
	 * @param moduleID
	 * @param appID
	 * @param TrialFlag
	 * @param isChecked
	 * @param _isAudit
	 * @param _env
	 * @return
	 */
	public static int SysLoginV8_Login(String usercode, String pwd, RefParameter initInfo, RefParameter msg, String locale, int logonType, String clientID, int clientType,
			int moduleID, String appID, int TrialFlag, boolean isChecked, boolean _isAudit, Env _env) {
		// Full login. appID is used as the target server, and parameters go into the fixed
		// positions 0 to 12 read by the server method, so changing an index sends a value to a
		// different server parameter. Slots 2 and 3 are read back after the call.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.Login, _env, true);

		request.setServer(appID);
		request.addPara(0, usercode);
		request.addPara(1, pwd);
		// initInfo's current value goes out in slot 2 with flag 1, the flag used on slots whose
		// values are read back after request().
		request.addPara(2, initInfo.refValue, (byte) 1);
		// Slot 3 starts as an empty string and brings the server's message back into msg.
		request.addPara(3, "", (byte) 1);
		request.addPara(4, locale);
		request.addPara(5, logonType);

		request.addPara(6, clientID);

		request.addPara(7, clientType);
		request.addPara(8, moduleID);
		// Slot 9 carries the user code already held in _env, separate from the usercode being
		// logged in with in slot 0.
		request.addPara(9, _env.getUserCode());
		request.addPara(10, TrialFlag);

		request.addPara(11, isChecked);
		request.addPara(12, _isAudit);


		request.addReturnInt();

		request.request();
		_env.deepClone(request.getEnv());

		// RefParameter acts as an out argument: both refValue fields are replaced with what came
		// back in slots 2 and 3. The Integer cast means slot 2 must come back as an int, or a
		// ClassCastException is thrown.
		initInfo.refValue = (Integer) request.getParaValue(2);// refValue改变后需要重新设置回值
		msg.refValue = (String) request.getParaValue(3);
		// The int return, named systemOption here, is passed straight to the caller; unboxing
		// throws if the reply is null.
		int systemOption = (Integer) request.getReturnValue();

		return systemOption;
	}

	/**
	 * # 返回BKRowSet
	 *
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param context
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet SysLoginV8_Query(String context, Env _env) throws Throwable {
		// SysLoginV8.query(String Context, Env Env, CallContext cc)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSLOGINV8, MidMethodName.query, _env, false);
		// context is the only argument; the object reply is cast to BKRowSet.
		request.addPara(0, context);

		request.addReturnObject();
		request.request();

		// 设置返回参数
		BKRowSet result = (BKRowSet) request.getReturnValue();

		return result;
	}


	/**
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLstatesent : SQL语句/解析表达式/报表名称
	 * @param returnFlag   : 是否是执行查询
	 * @param bResp        : 是否返回查询结果
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet SysDBQuery_DBQueryTry(String SQLstatesent, boolean returnFlag, boolean bResp, int bizResultId, String moduleCode, Env _env) throws Throwable {
		// Query with a business result id in slot 2 and a module code in slot 3. The return slot
		// is registered only when bResp is true; otherwise result stays null, so callers passing
		// false always get null.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.DBQueryTry, _env, false);

		request.addPara(0, SQLstatesent);
		request.addPara(1, returnFlag);
		request.addPara(2, bizResultId);
		request.addPara(3, moduleCode);// 增加存放方案号

		if (bResp) {
			request.addReturnObject();
		}

		request.request();
		BKRowSet result = null;
		if (bResp) {
			// 设置返回参数
			result = (BKRowSet) request.getReturnValue();
		}

		return result;
	}

	/**
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLstatesent : SQL语句/解析表达式/报表名称
	 * @param returnFlag   : 是否是执行查询
	 * @param method       : ==0表示SQL语句；==1表示解析表达式；==2表示报表名称
	 * @param bResp: 是否返回查询结果
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet SysDBQuery_DBQuery(String SQLstatesent, boolean returnFlag, boolean bResp, int method, Env _env) throws Throwable {
		// Same shape as DBQueryTry, but slot 2 carries method instead of a business result id and
		// there is no module code.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.DBQuery, _env, false);

		request.addPara(0, SQLstatesent);
		request.addPara(1, returnFlag);
		request.addPara(2, method);

		if (bResp) {
			request.addReturnObject();
		}

		request.request();
		BKRowSet result = null;
		if (bResp) {

			// 设置返回参数
			result = (BKRowSet) request.getReturnValue();
		}

		return result;
	}

	/**
	 * 批量执行查询
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param sqlArr
	 * @param isAutoTrx
	 * @param bResp：默认：false
	 * @param _env
	 * @return
	 */
	public static BKRowSet[] SysDBQuery_DBBatchQuery(String[] sqlArr, Boolean isAutoTrx, Boolean bResp, Env _env) {

		// BKRowSet[] DBBatchQuery(String[] ,boolean,IEnv)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.DBBatchQuery, _env);
		// Null Booleans are replaced with false before use. isAutoTrx is sent to the server, while
		// bResp only decides what the client does with the reply.
		if (bResp == null) {
			bResp = false;
		}
		if (isAutoTrx == null) {
			isAutoTrx = false;
		}
		request.addPara(0, sqlArr);
		request.addPara(1, isAutoTrx);

		request.addReturnArray();
		request.request();

		// The returned array is read only when bResp is false; with bResp true the request is
		// still sent with an array return slot, but null is returned.
		if (!bResp) {

			// 设置返回参数
			BKRowSet[] result = (BKRowSet[]) request.getReturnValue();

			return result;
		}
		return null;
	}

	/**
	 * 就是调用DBQuery，这里为了区分语意，改一个方法
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLstatesent
	 * @param bResp
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet SysDBQuery_DBQuery(String SQLstatesent, boolean bResp, Env _env) throws Throwable {
		// Convenience call in which the second argument becomes returnFlag, results are always
		// requested (bResp=true) and method is 0. Example: SysDBQuery_DBQuery(sql, false, env)
		// runs SysDBQuery_DBQuery(sql, false, true, 0, env).
		return SysDBQuery_DBQuery(SQLstatesent, bResp, true, 0, _env);
	}

	/**
	 * 就是调用DBQuery，这里为了区分语意，改一个方法
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLstatesent
	 * @param bResp
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static BKRowSet SysDBQuery_DBUpdate(String SQLstatesent, boolean bResp, Env _env) throws Throwable {
		// Same delegation to the four-argument SysDBQuery_DBQuery as the method above; only the
		// name differs.
		return SysDBQuery_DBQuery(SQLstatesent, bResp, true, 0, _env);
	}

	/**
	 * 开启和使用文件夹
	 * @param path
	 * @param _env
	 */
	public static Integer SysFileBank_UsingFolder(String path, Env _env) {

		// int UsingFolder(String Path, bool bIsDownFile,
		// out String[],out Int32[],out String[])
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.UsingFolder, _env);
		// Slot 1 is always true. Slots 2 to 4 are empty arrays sent with flag 1, but only the int
		// return is read here.
		request.addPara(0, path);
		request.addPara(1, true);
		request.addPara(2, new String[] {}, (byte) 1);
		request.addPara(3, new Integer[] {}, (byte) 1);
		request.addPara(4, new String[] {}, (byte) 1);

		request.addReturnInt();
		request.request();

		// 设置返回参数
		Integer result = (Integer) request.getReturnValue();

		return result;
	}

	/**
	 * 将绝对路径文件，转换成字节流
	 */
	public static byte[] downLoadAbsFile(String absFile, Env _env) throws Throwable {
		return downLoadAbsFile(absFile, true, _env);
	}

	public static byte[] downLoadAbsFile(String absFile, boolean isCache, Env _env) throws Throwable {
		// In web-mid mode the file is read straight from local disk as an absolute path, and
		// non-empty content is cached under the unmodified absFile with an empty group code; no
		// request is sent.
		if (App.isWebMid()) {
			String TARGET_GRPCODE = "";
			byte[] bytes = readLocalFile(_env, absFile, true, TARGET_GRPCODE);
			if (isCache && bytes != null && bytes.length > 0) {
				App.setCacheFile(_env, absFile, bytes, TARGET_GRPCODE, isCache);
			}
			return bytes;
		}

		// Outside web-mid mode the path separators are rewritten to File.separator first, so the
		// cache key computed next and the name sent to the server both use the rewritten form.
		absFile = StringUtil.replaceAll(absFile, "/", File.separator);
		absFile = StringUtil.replaceAll(absFile, "\\\\", File.separator);
		String safeCachePath = null;
		// Cache lookup: the cache file ID is expected to begin with a size followed by '_'.
		// Example: an ID starting "2048_" gives 2048, and the cached file is returned only if it
		// exists and is exactly 2048 bytes long; any other length falls through to a server
		// download.
		if (isCache) {
			safeCachePath = App.getSafeCachePath(absFile, _env);
			String FileMD5 = App.getCacheFileID(_env, safeCachePath);
			// indexOf('_') > 0 also rejects IDs that start with '_', which would leave an empty
			// size prefix.
			if (!StringUtil.isBlankOrNull(FileMD5) && FileMD5.indexOf('_') > 0) {
				String fileSize = FileMD5.substring(0, FileMD5.indexOf('_'));
				long fileSizeL = VarUtil.toLong(fileSize);
				File cacheFile = App.getCacheFile(_env, safeCachePath);
				if (cacheFile != null && cacheFile.exists() && (fileSizeL == cacheFile.length())) {
					DebugUtil.debug(">使用本地缓存:" + absFile);
					return FileUtil.readFile(cacheFile);
				}
			}
		}

		// byte[] DownLoadAbsFile(String)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DownLoadAbsFile, _env);

		request.addPara(0, absFile);

		request.addReturnArray();
		request.request();

		// 得到返回的二进制数据
		byte[] result = (byte[]) request.getReturnValue();

		// Only non-empty downloads are cached, under safeCachePath. That value is set here because
		// this branch needs isCache, the same condition under which it was computed above.
		if (isCache && result != null && result.length > 0) {
			App.setCacheFile(_env, safeCachePath, result, "", isCache);
		}

		// 将其返回
		return result;

	}


	/**
	 * 返回绝对路径文件列表,递归找到给定路径下的所有文件，但不包括目录,结果均为绝对路径
	 *
	 * @param Path 相对于etc路径下的路径
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static String[] getFileList(String Path, Env _env) throws Throwable {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetFileList, _env);

		request.addPara(0, Path);

		request.addReturnArray();
		request.request();

		// The reply is cast to String[] only when present, so a missing list gives null rather
		// than an empty array.
		Object fileNames = request.getReturnValue();
		String[] result = null;
		if (fileNames != null) {
			result = (String[]) fileNames;
		}
		return result;
	}

	/**
	 * 响应器文件下载
	 *
	 * @param FileName
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static byte[] SysFileBank_FileDownload(String FileName, Env _env) throws Throwable {
		// Default-config overload: empty ConfigName and no caching requested.
		return SysFileBank_FileDownload("", FileName, _env, false);
	}

	/**
	 * <p>方法描述：响应器文件下载</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param ConfigName
	 * @param FileName
	 * @param _env
	 * @param useCache：是否使用缓存
	 * @return
	 * @throws Throwable
	 */
	public static byte[] SysFileBank_FileDownload(String ConfigName, String FileName, Env _env, boolean useCache) throws Throwable {
		// A null ConfigName becomes the empty config name, so the cache lookup and the download
		// use one key form.
		if (ConfigName == null) {
			ConfigName = "";
		}

		//先判断是否在缓存中
		String FileMD5 = App.getCacheFileID(_env, FileName, ConfigName);
		// Same size-prefix check as in downLoadAbsFile, keyed by file name and config name: a
		// cached copy whose length matches the prefix is returned without contacting the server.
		if (!StringUtil.isBlankOrNull(FileMD5) && FileMD5.indexOf('_') > 0) {
			String fileSize = FileMD5.substring(0, FileMD5.indexOf('_'));
			long fileSizeL = VarUtil.toLong(fileSize);
			File cacheFile = App.getCacheFile(_env, FileName, ConfigName);
			if (cacheFile != null && cacheFile.exists() && (fileSizeL == cacheFile.length())) {
				DebugUtil.debug(">使用本地缓存:" + FileName);
				byte[] value = FileUtil.readFile(cacheFile);
				return value;
			}
		}

		// On a cache miss or size mismatch, downloadFileSync fetches the file with no progress UI
		// and passes useCache on as its cache flag.
		byte[] result = downloadFileSync(ConfigName, FileName, _env, null, useCache);
		return result;
	}

	/**
	 * 下载文件
	 * @param FileName
	 * @param _env
	 * @return
	 * @throws Throwable
	 */

	public static File getFileDownloadPath(String FileName, Env _env, final IStartUIMessage startUIMessage, boolean isShowSuccessMsg) throws Throwable {
		// Default-config overload that delegates with an empty ConfigName.
		return getFileDownloadPath("", FileName, _env, startUIMessage, isShowSuccessMsg);
	}

	/**
	 * Returns a File rather than bytes: the cached file when its length matches the size prefix,
	 * otherwise whatever App.getCacheFile gives after downloadFileSync has run.
	 */
	public static File getFileDownloadPath(String ConfigName, String FileName, Env _env, final IStartUIMessage startUIMessage, boolean isShowSuccessMsg) throws Throwable {
		if (ConfigName == null) {
			ConfigName = "";
		}

		//先判断是否在缓存中
		String FileMD5 = App.getCacheFileID(_env, FileName, ConfigName);
		if (!StringUtil.isBlankOrNull(FileMD5) && FileMD5.indexOf('_') > 0) {
			String fileSize = FileMD5.substring(0, FileMD5.indexOf('_'));
			long fileSizeL = VarUtil.toLong(fileSize);
			File cacheFile = App.getCacheFile(_env, FileName);
			if (cacheFile != null && cacheFile.exists() && (fileSizeL == cacheFile.length())) {
				DebugUtil.debug(">使用本地缓存:" + FileName);
				return cacheFile;
			}
		}

		// startUIMessage receives download progress, and isShowSuccessMsg is passed on as
		// downloadFileSync's cache flag.
		downloadFileSync(ConfigName, FileName, _env, startUIMessage, isShowSuccessMsg);
		// The downloaded bytes are not used here; the returned File comes from the cache lookup by
		// file name and config name.
		return App.getCacheFile(_env, FileName, ConfigName);
	}

	/**
	 * Strips leading and trailing '.' and backslash characters (char 92 is the backslash).
	 * Example: ..\MODULE\a.xml makes the forward scan stop at index 3, giving MODULE\a.xml. Blank
	 * or null input is returned unchanged.
	 */
	private static String trimPathSeparators(String fileNamePara, boolean isDisplayExMsg) {
		if (StringUtil.isBlankOrNull(fileNamePara)) {
			return fileNamePara;
		}
		int oldLen = fileNamePara.length();
		int start;
		int ix;
		char ch;
		//从前面开始
		for (start = 0; start < fileNamePara.length(); start++) {
			ch = fileNamePara.charAt(start);
			if (ch != '.' && ch != 92) {
				break;
			}
		}

		//从后面开始
		for (ix = oldLen - 1; ix > 0; ix--) {
			// The backward scan stops at index 1, so it never removes the first character; the
			// forward scan has already dealt with the front.
			ch = fileNamePara.charAt(ix);
			if (ch != '.' && ch != 92) {
				break;
			}

		}

		// substring keeps characters from start up to and including ix.
		String ret = fileNamePara.substring(start, ix + 1) + "";
		return ret;
	}


	@SneakyThrows
	private static byte[] readLocalFile(Env _env, String _fileNamePara, boolean isAbsolute, String TARGET_GRPCODE) {
		File f = null;
		// Absolute names are used directly; every candidate path in this method goes through
		// FilePathIngoreCase.getPath.
		if (isAbsolute) {
			f = new File(FilePathIngoreCase.getPath(_fileNamePara));
		} else {
			String _fileName = _fileNamePara;
			String _configName = TARGET_GRPCODE;
			Env env = _env;

			String serverPath = getServerPath(env);
			// Names that already begin with the server path are used as given rather than joined
			// onto a config path.
			if (_fileName.startsWith(serverPath)) {// 有一些表达式是把服务器端的完整路径传过来的
				f = new File(FilePathIngoreCase.getPath(_fileName));
			} else {
				// FilePathIngoreCase解决部分文件名大小写的问题
				String configpath = null;
				// An empty group code selects the main config path from getConfigPath; otherwise
				// the group code is used as a key into the additional config map.
				if (StringUtil.isBlankOrNull(_configName)) {
					configpath = getConfigPath(env);
				} else {
					HashMap cacheMap = getAdditionalConfigMap(env);
					String configKey = _configName;
					configpath = (String) cacheMap.get(configKey);

				}
				// 去掉文件名首尾的'.'和'\'
				String fileName = trimPathSeparators(_fileName, false);
				// A separator is inserted only when the config path does not end with one and the
				// trimmed name does not start with one. Example: C:\app\etc plus MODULE\a.xml gets
				// File.separator between them, while C:\app\etc\ plus the same name gets none.
				String connector = "";
				if (!configpath.endsWith("\\") && !configpath.endsWith("/")) {
					if (fileName != null && !fileName.startsWith("\\") && !fileName.startsWith("/")) {
						connector = File.separator;
					}
				}
				String fullPath = configpath + connector + fileName;
				File attempt = new File(FilePathIngoreCase.getPath(fullPath));
				// A missing file whose name ends in .ico (checked in lower case) is replaced by
				// the default bill icon under the config path's MODULE, SCM and ICON folders.
				if (!attempt.exists() && fullPath.toLowerCase().endsWith(".ico")) {
					attempt = new File(FilePathIngoreCase.getPath(configpath + File.separator + "MODULE" + File.separator + "SCM" + File.separator + "ICON" + File.separator + "DefaultBill.ico"));// 图标不存在时，设置默认的图标
				}
				f = attempt;
				// In web-mid or new-designer mode, a missing image is looked for by its name under
				// the server path's bin/resources/images and then under etc/resources/images. f
				// takes the last candidate tried, whether or not it exists.
				if ((App.isWebMid() || DataConstant.isNewDesigner) && !attempt.exists() && FileUtil.isImageFile(attempt.getName())) {
					String externFilePath = serverPath + connector + "bin" + connector + "resources" + connector + "images" + connector + attempt.getName();
					attempt = new File(FilePathIngoreCase.getPath(externFilePath));
					if (!attempt.exists()) {
						externFilePath = serverPath + connector + "etc" + connector + "resources" + connector + "images" + connector + attempt.getName();
						attempt = new File(FilePathIngoreCase.getPath(externFilePath));
					}
					f = attempt;
				}

			}
		}
		File rt = f;
		DebugUtil.debug(">mid.downloadFile=" + rt);
		// Missing files are logged and give null, and directories give null without logging, so
		// callers get null rather than an exception in both cases.
		if (!rt.exists()) {
			DebugUtil.error(">File:" + rt.getAbsolutePath() + "不存在.");
			return null;
		}
		if (rt.isDirectory()) {
			return null;
		}
		FileInputStream is = null;
		// The stream is closed in finally whether or not reading succeeds.
		try {
			is = new FileInputStream(rt);
			byte[] ba = ByteUtil.getBytes(is);
			return ba;
		} finally {
			CloseUtil.close(is);
		}
	}

	/**
	 * Shared download step for SysFileBank_FileDownload and getFileDownloadPath. In web-mid or
	 * new-designer mode it reads from local disk. Otherwise it fetches the first 65536-byte block
	 * in up to five attempts, learns the total size from out slot 4, fetches the remaining blocks
	 * on helper threads into one array, and then caches the result.
	 */
	@SneakyThrows
	private static byte[] downloadFileSync(String configName, String fileName, Env _env2, final IStartUIMessage startUIMessage, boolean isCache) {
		// Local read: content found on disk is stored in the cache with the caller's cache flag
		// and returned, or null when nothing is found.
		if (App.isWebMid() || DataConstant.isNewDesigner) {
			String TARGET_GRPCODE = configName;
			byte[] bytes = readLocalFile(_env2, fileName, false, TARGET_GRPCODE);
			if (bytes != null && bytes.length > 0) {
				App.setCacheFile(_env2, fileName, bytes, TARGET_GRPCODE, isCache);
			}
			return bytes;
		}

		// With caching requested, App.isCacheFileNotExist returning true for this name and config
		// ends the call with null before any request.
		if (isCache) {
			if (App.isCacheFileNotExist(fileName, configName)) {
				return null;
			}

		}

		DebugUtil.debug(">同步下载" + fileName);
		// totalsize starts at 0 and is sent as an out slot; the reply overwrites it with the full
		// file length.
		int totalsize = 0;
		int maxWhile = 5;
		int index = 0;

		//下载第一部
		Request request = null;
		String configPath = BillUIHelp.getConfigPathByConfigName(configName);
		// Retry loop with up to five attempts, each on a fresh Request. An exception is logged and
		// the next attempt is made, and the loop ends early once isServerResponse reports true.
		while (index < maxWhile) {
			index++;
			try {
				request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownload, _env2);
				request.addPara(0, configPath);
				request.addPara(1, fileName);
				// Slot 2 is the starting offset (0) and slot 3 the block length (65536), so this
				// call returns only the first block.
				request.addPara(2, 0);
				request.addPara(3, 65536);
				request.addPara(4, totalsize, (byte) 1);

				request.addReturnArray();
				request.request();

				// out参数
				totalsize = (Integer) request.getParaValue(4);

				if (request.isServerResponse()) {
					break;
				}
			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}
		}

		// 得到返回的二进制数据
		byte[] rt = (byte[]) request.getReturnValue();
		// An empty first block leaves nothing to assemble, so null is returned without touching
		// the cache.
		if (rt == null || rt.length == 0) {
			return null;
		}
		int maxLen = 65536;
		// Number of 65536-byte blocks, rounded up. Example: totalsize 150000 gives 150000/65536 =
		// 2 with a remainder of 18928, so count is 3.
		int count = totalsize / maxLen + (totalsize % maxLen > 0 ? 1 : 0);

		// 说明文件过大，需要分段下载
		if (count > 1) {
			// The first block is copied into a buffer of the full file length, and that buffer
			// becomes rt; the helper threads get the same array as r.
			int fileLen = totalsize;
			byte[] tmp = new byte[fileLen];
			System.arraycopy(rt, 0, tmp, 0, rt.length);
			rt = tmp;

			int pb = 1;
			final RefParameter current = new RefParameter(pb);
			if (startUIMessage != null) {
				startUIMessage.downloadFile(fileName, count, pb);
			}
			// One completion flag per block, shared with the helper threads; block 0 is already in
			// the buffer.
			final boolean[] arr = new boolean[count];

			// 第一部已下载
			arr[0] = true;

			// 创建多个线程，最多5个
			int num = Math.min(count - 1, 5);
			// Up to five helper threads, never more than the number of blocks still missing.
			// Example: count 3 gives min(2, 5) = 2 threads.
			Thread[] threadArr = new Thread[num];
			byte[] r = rt;

			// Each FilePartDownloader gets the shared flags, the buffer, the block count and the
			// progress counter current, which starts at 1 to account for the first block.
			for (int i = 0; i < num; i++) {
				//下载其它部件
				threadArr[i] = new FilePartDownloader(arr, count, _env2, configPath, fileName, fileLen, r, startUIMessage, current);
				threadArr[i].start();
			}

			// 等待所有下载完才继续
			for (int i = 0; i < num; i++) {
				// Joining every thread makes the method wait until all helpers finish before the
				// buffer is cached and returned.
				threadArr[i].join();
			}
		}
		DebugUtil.debug(">下载完成" + fileName);

		// Non-empty results are cached under the original config name with the caller's cache
		// flag.
		if (rt != null && rt.length != 0) {
			App.setCacheFile(_env2, fileName, rt, configName, isCache);
			return rt;
		}
		return null;
	}

	/**
	 * 分块上传文件，每块最大1M
	 */
	public static void SysFileBank_FileUpload(String fileName, byte[] data, String targetServer, Env _env) throws Throwable {
		SysFileBank_FileUpload("", fileName, data, targetServer, _env);
	}

	/**
	 * Uploads data in one request per chunk of at most 1048576 bytes, sending offset, chunk length
	 * and total length with each. Example: 2,500,000 bytes go as 1048576 at offset 0, 1048576 at
	 * offset 1048576 and 402848 at offset 2097152.
	 */
	public static void SysFileBank_FileUpload(String ConfigName, String fileName, byte[] data, String targetServer, Env _env) throws Throwable {
		String configPath = BillUIHelp.getConfigPathByConfigName(ConfigName);
		int offset = 0;
		// remaining counts down and offset counts up by the same chunkLen each round; zero-length
		// data sends no request at all.
		int remaining = data.length;
		long fileLen = data.length;
		RefParameter uploadFlag = new RefParameter();
		// uploadFlag starts as "0", and the same RefParameter object goes with every chunk.
		uploadFlag.setValue("0");
		int chunkLen;
		for (; remaining > 0; remaining -= chunkLen) {
			Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileUpload, _env);
			// targetServer replaces the default target only when it is non-empty.
			if (targetServer != null && targetServer.length() > 0) {
				request.setServer(targetServer);
			}
			chunkLen = Math.min(1048576, remaining);
			// ByteBuffer.allocate gives a fresh array of exactly chunkLen bytes, so the last chunk
			// is not padded; array() returns that backing array.
			ByteBuffer buffer = ByteBuffer.allocate(chunkLen);
			buffer.put(data, offset, chunkLen);
			byte[] chunkArray = buffer.array();

			request.addPara(0, configPath);
			request.addPara(1, fileName);
			request.addPara(2, chunkArray);
			request.addPara(3, uploadFlag);
			request.addPara(4, offset);
			request.addPara(5, chunkLen);
			request.addPara(6, fileLen);
			request.addPara(7, true);
			request.request();
			offset += chunkLen;
		}
	}

	/**
	 * Runnable entry point that creates an env for the default data source and runs one resumable
	 * download to a local file, with no viewer, expression or target server.
	 */
	@SneakyThrows
	public static void main(String[] args) {
		Env _env = MAP_C_ENV.createEnv(MAP_C_ENV.getDefaultDSN());
		String ConfigName = null;
		String FileName = "DSN\\temp\\yigocad_1218.zip";
		File file = new File("E:\\temp.zip");
		IBillViewer bv = null;
		String expKey = null;
		String targetServer = null;
		SysFileBank_FileDownloadMulti(ConfigName, FileName, file, bv, expKey, targetServer, _env);
	}


	/**
	 * Resumable upload. The file is split into CHUNKSIZE chunks described in a ProgressRecord
	 * saved beside it as a .cfg file, and FileUploadTask uploads the pending chunks on a pool of
	 * BLOCKTHREAD threads. Once every chunk has been counted, the server is asked to merge them,
	 * the .cfg is deleted and completion is shown.
	 */
	public static void SysFileBank_FileUploadMulti(String ConfigName, String upfileName, File file, IBillViewer bv, String expKey, String targetServer,
			Env _env) throws Throwable {

		// Web-mid mode is rejected with a BKException before any file is touched.
		if (App.isWebMid()) {
			throw new BKException("Web版不支持SysFileBank_FileUploadMulti断点续传");
		}

		// 文件不存在时，错误
		if (!file.exists()) {
			throw new BKException("选择的文件不存在:" + file.getAbsolutePath());
		}

		String configPath = BillUIHelp.getConfigPathByConfigName(ConfigName);
		String filename = file.getAbsolutePath();
		long fileLen = file.length();

		// 🎈1、判断文件上传是否未完成，如果是，则提示是否继续上传
		int chunkLen = CHUNKSIZE;
		// The progress record sits next to the source file, with ".cfg" appended to its full path.
		File srcPro = new File(filename + ".cfg");
		ProgressRecord lastPro = null;
		// An existing record means an earlier run stopped. Yes resumes from it, Cancel ends the
		// call, and any other answer leaves lastPro null so the upload starts again from scratch.
		if (srcPro.exists()) {
			int n = JOptionPaneEx.showOptionDialog(null, "文件上传未完成:" + upfileName + ".点击是：继续上传，点击否：重新上传", "提示", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (n == JOptionPane.YES_OPTION) {
				boolean damaged = false;
				try {
					byte[] bytes = FileUtil.readAccessFile(srcPro);
					// The record is read through readProgressRecord, which resolves only classes
					// accepted by isProgressRecordClass; any read failure is reported and treated
					// as a damaged record.
					lastPro = (ProgressRecord) readProgressRecord(bytes);
				} catch (Throwable ex) {
					DebugUtil.error(ex);
					JOptionPaneEx.showOptionDialog(null, "文件已损坏:" + upfileName + ",自动重新上传", "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
							null);
					damaged = true;
				}
				// A saved record is dropped when its chunk size differs from the current CHUNKSIZE
				// or the file's last-modified time has changed, since its chunk offsets would no
				// longer match the file.
				if (!damaged && (lastPro.chunkSize != chunkLen || (lastPro.lastModified != file.lastModified()))) {
					JOptionPaneEx.showOptionDialog(null, "文件被改动:" + upfileName + ",自动重新上传", "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
							null, null);
					lastPro = null;
				}
			} else if (n == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}

		// 🎈2、生成FileChunks进度文件
		if (lastPro == null) {
			// A new record holds full chunks plus one short chunk for any remainder. Example:
			// 2,500,000 bytes with 1048576-byte chunks gives size 2 and more 402848, so chunks 0
			// and 1 are full and chunk 2 holds 402848 bytes from offset 2097152.
			int size = (int) (fileLen / chunkLen);
			int more = (int) (fileLen % chunkLen);
			ArrayList<FileChunk> chunks = new ArrayList();
			int ix = 0;
			for (ix = 0; ix < size; ix++) {
				// The offset is computed in long, so large files do not overflow int arithmetic.
				FileChunk one = new FileChunk((long) ix * chunkLen, chunkLen, ix);
				chunks.add(one);
			}
			if (more > 0) {
				FileChunk oneLast = new FileChunk((long) ix * chunkLen, more, ix);
				chunks.add(oneLast);
			}
			lastPro = new ProgressRecord((byte) 0);
			lastPro.chunkSize = chunkLen;
			lastPro.chunks = chunks;
			// The file's last-modified time is stored so that a later resume can detect edits.
			lastPro.lastModified = file.lastModified();

			// The record is written before any chunk is sent, so an interrupted run leaves a
			// record to resume from.
			byte[] arr = ByteUtil.toBytes(lastPro);
			FileUtil.writeAccessFile(arr, srcPro);

			try {
				// 隐藏进度文件
				String cmdFile = "attrib +H \"" + srcPro.getAbsolutePath() + "\"";
				System.out.println(cmdFile);
				// Runs the Windows attrib command to mark the record hidden; any failure is only
				// logged.
				Runtime.getRuntime().exec(cmdFile);
			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}
		}

		// finalCount is the total chunk count, including chunks already done in a resumed record.
		ProgressRecord pro = lastPro;
		int finalCount = lastPro.chunks.size();
		// BLOCKTHREAD sets how many chunk tasks run at once.
		ExecutorService pool = Executors.newFixedThreadPool(BLOCKTHREAD);
		// threadSignal starts at the total chunk count. Done chunks count it down in the loop
		// below, each submitted task receives it, and await returns once the count reaches zero.
		CountDownLatch threadSignal = new CountDownLatch(finalCount);// 计数器，主程序等待所有分块上传完毕再合并
		CountDownLatch start = new CountDownLatch(1);// 用于控制多线程启动

		// 🎈提交线程，实现上传监控
		for (FileChunk fileTran : (ArrayList<FileChunk>) pro.chunks) {
			FileChunk info = fileTran;
			// Chunks marked done in a resumed record are skipped and counted down at once.
			if (info.done == 1) {
				threadSignal.countDown();
				continue;
			}

			// 分配任务
			Runnable rn = new FileUploadTask(start, _env, targetServer, filename, info, configPath, upfileName, fileLen, bv, finalCount,threadSignal, expKey, srcPro, pro);
			// Each task receives the start latch, which is released only after every pending chunk
			// has been submitted, together with its chunk, the record and the .cfg file.
			pool.execute(rn);
		}

		// 多线程准备就绪，可以开始文件分块上传了
		start.countDown();

		// 等待所有分块完成上传
		threadSignal.await();

		// The merge request and the clean-up share one try, so any failure here is rethrown
		// through BKException.dealEx.
		try {

			{
				// 通知服务器合并分块
				Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileUpload, _env);

				if (targetServer != null && targetServer.length() > 0) {
					request.setServer(targetServer);
				}

				byte[] chunkArray = new byte[0];

				request.addPara(0, configPath);
				request.addPara(1, upfileName);
				request.addPara(2, chunkArray);
				// A zero-length chunk with "MERGE:" plus the chunk count in slot 3 asks the server
				// to combine the chunks. For ordinary chunks in SysFileBank_FileUpload, this slot
				// carries uploadFlag.
				request.addPara(3, "MERGE:" + finalCount);
				request.addPara(4, 0);
				request.addPara(5, chunkLen);
				request.addPara(6, fileLen);
				request.addPara(7, true);
				request.request();
			}

			// The progress record is removed only after the merge request returns.
			srcPro.delete();
			// With a viewer, the variable named upfileName plus "_PER" is set to 100 and the
			// optional expression is evaluated; failures there are logged without stopping
			// completion.
			if (bv != null) {
				try {
					//更新进度变量并触发记录进度的事件给表达式使用
					VarFacade.addVariable(_env, upfileName + "_PER", 100);
					if (expKey != null) {
						bv.evaluateUIExp(expKey);
					}
				} catch (Throwable ex) {
					DebugUtil.error(ex);
				}
			}

			DebugUtil.debug("文件上传完成:" + filename);
			JOptionPaneEx.showOptionDialog(null, "文件上传完成:" + filename, "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Deserializes a progress record and refuses, in resolveClass, any class name that
	 * isProgressRecordClass does not accept; the stream is closed in finally.
	 */
	private static Object readProgressRecord(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isProgressRecordClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in progress file");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Accepts class names in ProgressRecord's package, FileChunk, ArrayList, top-level java.lang
	 * classes and primitive array types.
	 */
	private static boolean isProgressRecordClass(String name) {
		String recordName = ProgressRecord.class.getName();
		// Package prefix including the trailing dot: for unnamed.ProgressRecord this gives
		// "unnamed.".
		String recordPackage = recordName.substring(0, recordName.lastIndexOf('.') + 1);
		if (name.startsWith(recordPackage) || name.equals(FileChunk.class.getName()) || name.equals(ArrayList.class.getName())) {
			return true;
		}
		// Only classes directly in java.lang qualify: "java.lang.Integer" passes, while
		// "java.lang.reflect.Proxy" fails because another dot follows the prefix.
		if (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0) {
			return true;
		}
		// Two-character names starting with '[' are primitive array descriptors such as "[B" for
		// byte[]; object arrays have longer names and are refused.
		return name.length() == 2 && name.charAt(0) == '[';
	}

	/**
	 * Resumable download to a local file. FileDownloadTask writes chunks into a pre-sized .bak
	 * working file on a BLOCKTHREAD pool, with progress kept in a hidden .cfg file. When every
	 * chunk has been counted, the .bak replaces the target file.
	 */
	public static void SysFileBank_FileDownloadMulti(String ConfigName, String FileName, File file, IBillViewer bv, String expKey, String targetServer, Env _env)
			throws Throwable {
		// Web-mid branch: local content is put into the cache with the cache flag off; nothing is
		// written to file and no progress record is used.
		if (App.isWebMid()) {
			String TARGET_GRPCODE = ConfigName;
			byte[] bytes = readLocalFile(_env, FileName, false, TARGET_GRPCODE);
			if (bytes != null && bytes.length > 0) {
				App.setCacheFile(_env, FileName, bytes, TARGET_GRPCODE, false);
			}
			return;
		}
		String configPath = BillUIHelp.getConfigPathByConfigName(ConfigName);

		// 1、先生成文件
		String filename = file.getAbsolutePath();
		// Chunks are written into this ".bak" working file, which is renamed to the target only at
		// the end.
		File fileJpy = new File(filename + ".bak");

		// 2、获取到文件的chunk信息
		int chunkLen = CHUNKSIZE;

		// 查看配置文件，判断此文件是需要继续下载，还是重新下载
		File srcPro = new File(filename + ".cfg");
		ProgressRecord lastPro = null;
		// Same resume dialog as the upload: Yes resumes, Cancel stops, and any other answer
		// restarts.
		if (srcPro.exists()) {
			int n = JOptionPaneEx.showOptionDialog(null, "文件下载未完成:" + FileName + ".点击是：继续下载，点击否：重新下载", "提示", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, null, null);
			if (n == JOptionPane.YES_OPTION) {
				boolean damaged = false;
				try {
					byte[] bytes = FileUtil.readAccessFile(srcPro);
					lastPro = (ProgressRecord) readProgressRecord(bytes);
				} catch (Throwable ex) {
					DebugUtil.error(ex);
					JOptionPaneEx.showOptionDialog(null, "文件已损坏:" + FileName + ",自动重新下载", "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					damaged = true;
				}
				// Only the chunk size is compared here; unlike the upload, lastModified is not
				// checked.
				if (!damaged && lastPro.chunkSize != chunkLen) {
					JOptionPaneEx.showOptionDialog(null, "文件被改动:" + FileName + ",自动重新下载", "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					lastPro = null;
				}

			} else if (n == JOptionPane.CANCEL_OPTION) {
				return;
			}

		}

		// 3、如果进度文件不存在，则从获取文件信息重新开始
		if (lastPro == null) {

			//3.1、获取总共多少块
			long max = 0;
			// The first chunk is fetched, in up to five attempts as in downloadFileSync. This
			// gives the total length from out slot 4 and supplies chunk 0's bytes.
			byte[] rt;
			{
				// 1、下载第一部
				Request request = null;
				int totalsize = 0;
				int _lc = 0;
				while (_lc < 5) {
					_lc++;
					try {
						request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownload, _env);
						request.addPara(0, configPath);
						request.addPara(1, FileName);
						request.addPara(2, 0);
						// Slot 3 asks for CHUNKSIZE bytes, so the first reply covers exactly chunk
						// 0.
						request.addPara(3, chunkLen);
						request.addPara(4, totalsize, (byte) 1);

						request.addReturnArray();

						request.request();

						// out参数
						totalsize = (Integer) request.getParaValue(4);
						if (request.isServerResponse()) {
							break;
						}
					} catch (Throwable ex) {
						DebugUtil.error(ex);
					}
				}

				// 得到返回的二进制数据
				rt = (byte[]) request.getReturnValue();
				// An empty first chunk ends the call before any working file or record is created.
				if (rt == null || rt.length == 0) {
					return;
				}
				max = totalsize;

			}

			// 3.2、生成缓存文件和进度文件
			{
				// 分段
				int size = (int) (max / chunkLen);
				// Example: 2,500,000 bytes gives size 2 and more 402848, which makes three chunks.
				int more = (int) (max % chunkLen);
				ArrayList<FileChunk> chunks = new ArrayList();

				// 生成
				if (fileJpy.exists()) {
					fileJpy.delete();
				}
				// An old working file is deleted, and a new one is filled with zeros to the full
				// length so that chunk tasks can write at any offset.
				fileJpy.createNewFile();
				OutputStream os = null;
				try {
					os = new FileOutputStream(fileJpy);
					int z = 0;
					for (z = 0; z < size; z++) {
						byte[] chunk = new byte[chunkLen];
						os.write(chunk);
					}

					if (more > 0) {
						byte[] chunk = new byte[more];
						os.write(chunk);
					}

				} finally {
					CloseUtil.close(os);
				}

				FileAccess access = null;
				try {
					// Chunk 0 is written at offset 0 through FileAccess into the zero-filled file.
					access = new FileAccess(fileJpy.getAbsolutePath(), 0);
					access.write(rt, 0, rt.length);
				} finally {
					CloseUtil.close(access);
				}

				// 第一块
				FileChunk one = new FileChunk(0, chunkLen, 0);
				// Chunk 0 is recorded with the full CHUNKSIZE length and marked done, since its
				// bytes are already on disk.
				chunks.add(one);
				one.done = 1;// 第一块下载完成

				int ix = 0;
				// The remaining full chunks start at index 1 because chunk 0 already exists; ix
				// ends at size, which becomes the remainder chunk's index.
				for (ix = 1; ix < size; ix++) {
					FileChunk next = new FileChunk((long) ix * chunkLen, chunkLen, ix);
					chunks.add(next);
				}
				// The remainder chunk is added only when size > 0. For a file shorter than one
				// chunk, such as 500,000 bytes, size is 0, so chunk 0 alone covers the file and
				// finalCount is 1.
				if (more > 0 && size > 0) {
					FileChunk oneLast = new FileChunk((long) ix * chunkLen, more, ix);
					chunks.add(oneLast);
				}

				lastPro = new ProgressRecord((byte) 0);
				lastPro.chunkSize = chunkLen;
				lastPro.chunks = chunks;
				File configFile = file;
				String absPath = configFile.getAbsolutePath();
				// The download record stores the time of its own creation, not the file's
				// modification time.
				lastPro.lastModified = System.currentTimeMillis();

				byte[] arr = ByteUtil.toBytes(lastPro);
				FileUtil.writeAccessFile(arr, srcPro);
				try {
					// 隐藏进度文件
					String cmdFile = "attrib +H \"" + srcPro.getAbsolutePath() + "\"";
					System.out.println(cmdFile);
					Runtime.getRuntime().exec(cmdFile);
				} catch (Throwable ex) {
					DebugUtil.error(ex);
				}
			}
		}

		ProgressRecord pro = lastPro;
		int finalCount = lastPro.chunks.size();
		// Same pool and latch scheme as the upload: done chunks count down at once and pending
		// ones go to tasks.
		ExecutorService pool = Executors.newFixedThreadPool(BLOCKTHREAD);
		CountDownLatch threadSignal = new CountDownLatch(finalCount);// 计数器，主程序等待所有分块下载完毕再合并
		CountDownLatch start = new CountDownLatch(1);// 用于控制多线程启动

		// 4、提交线程，实现下载监控
		for (FileChunk fileTran : (ArrayList<FileChunk>) pro.chunks) {
			FileChunk info = fileTran;
			// In a new record, chunk 0 is one of the done chunks counted down here.
			if (info.done == 1) {
				threadSignal.countDown();
				continue;
			}

			// 分配任务
			Runnable rn = new FileDownloadTask(start, _env, configPath, FileName, info, fileJpy, bv, finalCount, threadSignal, expKey, srcPro, pro);
			pool.execute(rn);
		}

		// 多线程准备就绪，可以开始文件分块下载了
		start.countDown();

		// 等待所有分块完成下载
		threadSignal.await();

		// 文件重命名
		Thread.sleep(100);
		File fileOUT = new File(filename);
		// The target is replaced only if the working file exists, any existing target can be
		// deleted, and the rename succeeds. Otherwise a failure message is shown and the .cfg and
		// .bak files stay in place.
		if (fileJpy.exists() && (!fileOUT.exists() || fileOUT.delete()) && fileJpy.renameTo(fileOUT)) {
			srcPro.delete();

			try {
				//更新进度变量并触发记录进度的事件给表达式使用
				VarFacade.addVariable(_env, FileName + "_PER", 100);
				if (expKey != null) {
					bv.evaluateUIExp(expKey);
				}

			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}

			DebugUtil.debug("文件下载完成:" + filename);
			JOptionPaneEx.showOptionDialog(null, "文件下载完成:" + filename, "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		} else {
			DebugUtil.debug("文件下载失败:" + filename);
			JOptionPaneEx.showOptionDialog(null, "文件下载失败:" + filename, "提示", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		}

	}

	/**
	 *
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：将Property取出转成String</p>
	 *
	 * @param filePath   filePath=项目的FORM路径是/etc/resources/****.properties提供参数为resources/****.properties
	 * @param propertyID 属性ID
	 * @param _env
	 * @return
	 */
	public static String SysProperty_GetProperty(String filePath, String propertyID, Env _env) {
		// Reads one property from the given properties file through the server and returns it as a
		// String.
		Request request = new Request(MidClassName.BKMSYSBASE_UTILPROPERTIES, MidMethodName.Property, _env);
		request.addPara(0, filePath);
		request.addPara(1, propertyID);

		request.addReturnString();
		request.request();

		String result = (String) request.getReturnValue();

		return result;
	}

	/**
	 * <p>方法描述：：图表是JasperReport，直接读取byte[]</p>
	 *
	 * <p>方法说明：：图表是JasperReport，直接读取byte[]</p>
	 *
	 * @param reportArr
	 * @param _env
	 * @return
	 */
	public static byte[] getJasperReport(byte[] reportArr, Env _env) {
		// Sends the report bytes in slot 0 and returns the byte array that comes back.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetJasperReport, _env);
		request.addPara(0, reportArr);

		request.addReturnArray();

		request.request();
		byte[] result = (byte[]) request.getReturnValue();
		return result;
	}

	public static byte[] getJasperReportByName(String reportName, Env _env) {
		// Same as getJasperReport but identifies the report by name.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetJasperReportByName, _env);
		request.addPara(0, reportName);

		request.addReturnArray();

		request.request();
		byte[] result = (byte[]) request.getReturnValue();
		return result;
	}

	/**
	 * <p>方法描述：：</p>
	 *
	 * <p>方法说明：：</p>
	 *
	 * @param reportName
	 * @param paraNameArr
	 * @param paraValuesArr
	 * @param bindingManyCriterias
	 * @param _env
	 * @return
	 */
	public static byte[] getJasperPrintByName(String reportName, String paraNameArr, String paraValuesArr, String bindingManyCriterias, Env _env) {
		// Parameter names, parameter values and criteria are each sent as a single string in slots
		// 1 to 3.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetJasperPrintByName, _env);
		request.addPara(0, reportName);

		request.addPara(1, paraNameArr);
		request.addPara(2, paraValuesArr);
		request.addPara(3, bindingManyCriterias);

		request.addReturnArray();

		request.request();
		byte[] result = (byte[]) request.getReturnValue();
		return result;
	}

	/**
	 * <p>方法描述：：</p>
	 *
	 * <p>方法说明：：</p>
	 *
	 * @param reportName
	 * @param crystalParaNameArr
	 * @param isReadBeforeSPName
	 * @param title
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static byte[] GetCrystalCmdReportByName(String reportName, String[] crystalParaNameArr, boolean isReadBeforeSPName, String title, Env _env) throws Throwable {
		// Sends report name, parameter name array, flag and title in slots 0 to 3 and returns the
		// byte array reply.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetCrystalCmdReportByName, _env);
		request.addPara(0, reportName);
		request.addPara(1, crystalParaNameArr);
		request.addPara(2, isReadBeforeSPName);
		request.addPara(3, title);

		request.addReturnArray();
		request.request();

		byte[] result = (byte[]) request.getReturnValue();
		return result;

	}

	public static byte[] GetCrystalTableReportByName(String reportName, String lineArray, Env _env) throws Throwable {
		// byte[] GetCrystalTableReportByName(String ReportName, String LineFormat)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetCyrstalTableReportByName, _env);
		request.addPara(0, reportName);
		request.addPara(1, lineArray);

		request.addReturnArray();
		request.request();

		byte[] result = (byte[]) request.getReturnValue();
		return result;
	}

	public static boolean deleteFile(String configPath1, String fileName, String TemplateCatOid, Env _env) {
		// Returns the server's boolean answer; a null reply would fail on unboxing.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DeleteFile, _env);
		request.addPara(0, configPath1);
		request.addPara(1, fileName);
		request.addPara(2, TemplateCatOid);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * <p>方法描述：删除模板文件</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param deleteFileArr
	 * @param configPath1
	 * @param _env
	 */
	public static void deletePrintTemplate(String deleteFileArr, String configPath1, Env _env) {
		// No return slot, so the outcome of the delete is not reported to the caller.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DeletePrintTemplate, _env);
		request.addPara(0, deleteFileArr);
		request.addPara(1, configPath1);

		request.request();
	}

	/**
	 * <p>方法描述：排版是设置默认模板</p>
	 *
	 * <p>方法说明：排版是设置默认模板</p>
	 *
	 * @param modify
	 * @param msgID
	 * @param _env
	 */
	public static void setDefaultPrintTemplate(String modify, String msgID, Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.SetDefaultPrintTemplate, _env);
		request.addPara(0, modify);
		request.addPara(1, msgID);

		request.request();
	}

	private static String configPath = null;// 从底层取etc目录，供本类使用，以减少与底层通讯的次数

	/**
	 * The first call fetches the etc path from the server and stores it in the static field; later
	 * calls return the stored value until resetConfigPath clears it.
	 */
	static String getConfigPath(Env env) {
		// 先使用缓存中的
		if (configPath != null) {
			return configPath;
		}

		// 没拿过就去取
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetConfigPath, env);
		request.addReturnString();

		request.request();

		configPath = (String) request.getReturnValue();
		return configPath;
	}

	/**
	 * Clears the cached config path and additional config map so that the next use fetches them
	 * again; the cached server path is kept.
	 */
	public static void resetConfigPath() {
		configPath = null;
		additionalConfigMap = null;
	}

	/**
	 * Cached server path, filled by the first getServerPath call and used by readLocalFile to
	 * recognise full server paths.
	 */
	private static String serverPath = null;

	static String getServerPath(Env env) {
		// 先使用缓存中的
		if (serverPath != null) {
			return serverPath;
		}

		// 没拿过就去取
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetServerPath, env);
		request.addReturnString();
		request.request();

		// 返回
		serverPath = (String) request.getReturnValue();
		return serverPath;
	}

	/**
	 * 判断指定目录的文件是否存在(绝对路径)
	 *
	 * @param filename
	 * @param _env
	 * @return
	 */
	public static boolean isExistAbsFile(String filename, Env _env) {
		// Checks an absolute path through the IsExistFile server method; isExistFile below uses
		// IsExists instead.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.IsExistFile, _env);
		request.addPara(0, filename);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * 判断指定目录的文件是否存在(绝对路径)
	 *
	 * @param filename
	 * @param _env
	 * @return
	 */
	public static boolean isExistFile(String filename, Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.IsExists, _env);
		request.addPara(0, filename);
		request.addReturnBoolean();
		request.request();

		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * **判断指定目录的文件是否存在(使用源数据mid帮助type匹配)* * @param filename * @param _env * @return
	 */
	public static boolean isExistConfigFile(String filename, Env _env) {
		// Default-config overload with an empty ConfigName.
		return isExistConfigFile("", filename, _env);
	}

	public static boolean isExistConfigFile(String ConfigName, String filename, Env _env) {
		// ConfigName is turned into a config path on the client before the request is built.
		String configPath = BillUIHelp.getConfigPathByConfigName(ConfigName);

		// boolean ExistsConfigFile(String,String)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.IsExistConfigFile, _env);
		request.addPara(0, configPath);
		request.addPara(1, filename);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * 删除相对于项目路径/etc的路径
	 *
	 * @param filename
	 * @param _env
	 * @return
	 */
	public static boolean deleteFile(String ConfigName, String filename, Env _env) {
		// Resolves ConfigName to a config path and calls DeleteConfigFile, unlike the
		// four-argument deleteFile, which sends its config path and template id as given.
		String configPath = BillUIHelp.getConfigPathByConfigName(ConfigName);

		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DeleteConfigFile, _env);
		request.addPara(0, configPath);
		request.addPara(1, filename);

		request.addReturnBoolean();
		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;

	}

	public static boolean copyAbsFile(String filename1, String filename2, Env _env) {
		// Asks the server to copy filename1 to filename2 and returns its boolean answer.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.CopyAbsFile, _env);
		request.addPara(0, filename1);

		request.addPara(1, filename2);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	public static boolean runtime(String filename, Env _env) {
		// Sends the file name to the RunTime server method and returns its boolean answer.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.RunTime, _env);
		request.addPara(0, filename);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * 删除绝对路径下的文件
	 *
	 * @param filename
	 * @param _env
	 * @return
	 */
	public static boolean deleteAbsFile(String filename, Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DeleteAbsFile, _env);
		request.addPara(0, filename);

		request.addReturnBoolean();

		request.request();
		boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * 下载文件并返回文件列表(绝对路径)
	 *
	 * @param _env
	 * @param filecontent
	 * @param type
	 * @return
	 */
	public static byte[] downloadFileIDs(Env _env, String filecontent, String type) {
		// The config path comes from type through BillUIHelp.getConfigPathByName. Slot 3 is false
		// here, while the no-argument overload sends true with empty strings.
		String configPath = BillUIHelp.getConfigPathByName(_env, type);
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DownloadFileIDs, _env);
		request.addPara(0, type);

		request.addPara(1, configPath);
		request.addPara(2, filecontent);
		request.addPara(3, false);

		request.addReturnArray();
		request.request();

		Object rt = request.getReturnValue();
		// The reply may be a String or a byte array; a String is converted with getBytes(), which
		// uses the platform default charset.
		if (rt instanceof String) {
			return ((String) rt).getBytes();
		} else {
			byte[] result = (byte[]) rt;
			return result;
		}
	}

	/**
	 * 下载文件并返回文件列表
	 *
	 * @param _env
	 * @return
	 */
	public static byte[] downloadFileIDs(Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.DownloadFileIDs, _env);
		request.addPara(0, "");

		request.addPara(1, "");
		request.addPara(2, "");
		request.addPara(3, true);

		request.addReturnArray();
		request.request();

		Object rt = request.getReturnValue();
		if (rt instanceof String) {
			return ((String) rt).getBytes();
		} else {
			byte[] result = (byte[]) rt;
			return result;
		}
	}

	/**
	 *  按Key重新加载文件ID
	 *
	 * @param FilePath
	 * @param _env
	 */
	public static void reloadMD5ByKey(String FilePath, Env _env) {
		// Sends the key path in slot 0; there is no return slot.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.ReloadFileIDByKey, _env);
		request.addPara(0, FilePath);
		request.request();
	}

	/**
	 * <p>方法描述：：从Web启动进入时，由底层获取到的，是什么设备</p>
	 *
	 * <p>方法说明：：从Web启动进入时，由底层获取到的，是什么设备</p>
	 *
	 * @param _env
	 * @return
	 */
	public static String getServerAccessoryType(Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetServerAccessoryType, _env);
		request.addReturnString();
		request.request();

		// 返回
		String str = (String) request.getReturnValue();
		return str;
	}

	public static Boolean SysFileBank_UploadAttachMent(byte[] AttachMent, String FileName, Env _env) {
		// bool UploadAttachMent(byte[] AttachMent, String FileName)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.UploadAttachMent, _env);
		request.addPara(0, AttachMent);
		request.addPara(1, FileName);

		request.addReturnBoolean();

		request.request();
		Boolean result = (Boolean) request.getReturnValue();
		return result;
	}

	/**
	 * <p>方法描述：自动编号</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param dataBlock 数据块名称
	 * @param increment 递增值
	 * @param env
	 * @return
	 */
	public static int SysAutoNumber_requestID(String dataBlock, int increment, Env env) {
		// Int32 RequestID(String Writename, Int32 increment,Env env)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSAUTONUMBER, MidMethodName.requestID, env);
		// Requests a number for dataBlock advanced by increment; the Integer reply is unboxed into
		// int.
		request.addPara(0, dataBlock);
		request.addPara(1, increment);

		request.addReturnInt();
		request.request();

		// 设置返回参数
		int result = (Integer) request.getReturnValue();
		return result;
	}

	public static String sendSMS(String telNo, String content, Env _env) {
		// String SendSMS(String telNo,String content)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.SendSMS, _env);

		// Sends number and text to the SendSMS server method and returns its String reply.
		request.addPara(0, telNo);
		request.addPara(1, content);

		request.addReturnString();

		request.request();
		String result = (String) request.getReturnValue();
		return result;
	}

	/**
	 * # 返回时间java.sql.Timestamp
	 *
	 * <p>方法描述：数据库时间</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLdate
	 * @param _env
	 * @return
	 */
	public static Timestamp getDBDate(String SQLdate, Env _env) {
		// SQLdate is passed through, and the object reply is cast to java.sql.Timestamp.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.DBDate, _env);
		request.addPara(0, SQLdate);

		request.addReturnObject();
		request.request();

		// 设置返回参数
		Timestamp result = (Timestamp) request.getReturnValue();
		return result;
	}

	public static String SysPrint_RetrieveTempList(String user, String toClient, Env _env) {
		// SysPrint.RetrieveTempList(out String TempNames)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.RetrievePrintTempList, _env, false);

		request.addPara(0, user);
		request.addPara(1, toClient);

		request.addReturnString();
		request.request();

		// 设置返回参数
		String TempNames = (String) request.getReturnValue();

		return TempNames;
	}

	/**
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param user
	 * @param fromClient
	 * @param toClient
	 * @param files
	 * @param env
	 * @return
	 */
	public static Boolean SysPrint_AppendPrintTempList(String user, String fromClient, String toClient, String files, Env env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.AppendPrintTempList, env, false);

		request.addPara(0, user);
		request.addPara(1, fromClient);
		request.addPara(2, toClient);
		request.addPara(3, files);

		request.addReturnString();
		request.request();

		// 设置返回参数
		Boolean success = (Boolean) request.getReturnValue();

		return success;
	}

	/**
	 * 将主程序的esudata/metadata的两个配置文件，转换成同一个。---默认这个包含标识
	 *
	 * @param _env
	 * @return
	 */
	public static Boolean SysBI_ConvertConfig(Env _env) {
		// SysBI.ConvertConfig(out String printMessage)
		Request request = new Request(MidClassName.BKMSYSBASE_SYSBI, MidMethodName.ConvertConfig, _env);

		request.addReturnString();

		request.request();
		Boolean success = (Boolean) request.getReturnValue();
		return success;
	}

	/**
	 * 执行DBQueryNoException，不返回异常
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param SQLstatesent
	 * @param _env
	 * @return
	 */
	public static BKRowSet SysDBQuery_DBQueryNoException(String SQLstatesent, Env _env) {
		// Single-statement query with an object return slot read as BKRowSet.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.DBQueryNoException, _env, false);

		request.addPara(0, SQLstatesent);

		request.addReturnObject();
		request.request();

		// 设置返回参数
		BKRowSet result = (BKRowSet) request.getReturnValue();

		return result;
	}

	/**
	 * mysql或者postgrep数据库中schema值
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param _env
	 * @return
	 * @throws Throwable
	 */
	public static String SysDBQuery_GetMysqlDSNSchema(Env _env) throws Throwable {
		// The reply comes through an object return slot and is cast to String.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSDBQUERY, MidMethodName.GetMysqlDSNSchema, _env, false);

		request.addReturnObject();
		request.request();

		// 设置返回参数
		String result = (String) request.getReturnValue();

		return result;
	}


	/**
	 *
	 * <p>方法描述：：重命名下载用</p>
	 *
	 * <p>方法说明：：</p>
	 *
	 * @param reportName  旧名字
	 * @param newName     新名字
	 * @param TemplateCat
	 * @param _env
	 */
	public static void renamePrintTemplate(String reportName, String newName, String TemplateCat, Env _env) {
		// No return slot, so the rename result is not reported.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.RenamePrintTemplate, _env);
		request.addPara(0, reportName);
		request.addPara(1, newName);
		request.addPara(2, TemplateCat);

		request.request();
	}

	/**
	 * 打印，paraValue序列化成字符串后传给服务器
	 *
	 * @param reportName
	 * @param paraValue
	 * @param databean
	 * @param charset
	 * @return
	 */
	public static byte[] getJasperPrint(String reportName, Map paraValue, BKRowSet databean, String charset, Env _env) {
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.GetJasperPrintByName, _env);

		// paraValue is serialized to an XStream string. The cast requires the map to be
		// Serializable, or a ClassCastException is thrown before any request; slot 2 carries the
		// BKRowSet itself.
		String bytes = XStreamUtil.toXStream((Serializable) paraValue);
		request.addPara(0, reportName);
		request.addPara(1, bytes);
		request.addPara(2, databean);
		request.addPara(3, charset);

		request.addReturnArray();
		request.request();

		byte[] result = (byte[]) request.getReturnValue();
		return result;
	}

	/**
	 * <p>方法描述：根据目录名固定储存的文件名，获得byte</p>
	 *
	 * <p>方法说明：根据目录名固定储存的文件名，获得byte</p>
	 *
	 * @param sourceFileName
	 * @return
	 */
	public static byte[] SysFileBank_ConfigDownLoad(Env env, String sourceFileName) {
		// Slot 1 is an empty string; a null or empty reply throws BKError naming the requested
		// file.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.ConfigDownLoad, env);
		request.addPara(0, sourceFileName);
		request.addPara(1, "");
		request.addReturnArray();
		request.request();

		byte[] result = (byte[]) request.getReturnValue();
		if (result == null || result.length == 0) {
			throw new BKError("配置[" + sourceFileName + "]不存在，请检查路径。");
		}
		return result;
	}

	/**
	 * <p>方法描述：根据目录名文件名，指定时间戳，获得byte</p>
	 *
	 * <p>方法说明：根据目录名文件名，指定时间戳，获得byte</p>
	 *
	 * @param sourcePath
	 * @param fileName
	 * @param blockTime
	 * @return
	 */
	public static byte[] SysFileBank_ConfigDownLoad(Env env, String sourcePath, String fileName, int blockTime) {
		// Three-slot form that adds a block time; an empty reply throws BKError naming sourcePath.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.ConfigDownLoad, env);
		request.addPara(0, sourcePath);
		request.addPara(1, fileName);
		request.addPara(2, blockTime);
		request.addReturnArray();
		request.request();

		byte[] result = (byte[]) request.getReturnValue();
		if (result == null || result.length == 0) {
			throw new BKError("配置[" + sourcePath + "]不存在，请检查路径。");
		}
		return result;
	}

	// 图层渲染数据
	public static String getLayerDrawData(String src, String tableName, int displayfield, String resultfieldlist, String where, int pageNo, Env _env) {
		// Six positional arguments; the reply is turned into a String with VarUtil.toString.
		Request request = new Request(MidClassName.MLayerCarver, MidMethodName.getLayerDrawData, _env, false);

		request.addPara(0, src);
		request.addPara(1, tableName);
		request.addPara(2, displayfield);
		request.addPara(3, resultfieldlist);
		request.addPara(4, where);
		request.addPara(5, pageNo);

		request.addReturnArray();
		request.request();

		return VarUtil.toString(request.getReturnValue());
	}

	public static String getMapLayerDrawData(String field, int pageNo, Env _env) {
		Request request = new Request(MidClassName.MLayerCarver, MidMethodName.getLayerDrawData, _env, false);

		// Uses the fixed source "@Map" with field in slot 1, pageNo in slot 2, empty strings in
		// slots 3 and 4, and 100 in slot 5, on the same server method as getLayerDrawData.
		request.addPara(0, "@Map");
		request.addPara(1, field);
		request.addPara(2, pageNo);
		request.addPara(3, "");
		request.addPara(4, "");
		request.addPara(5, 100);

		request.addReturnArray();
		request.request();

		return VarUtil.toString(request.getReturnValue());
	}

	/**
	 * Maps additional config names to config paths; readLocalFile uses it for non-empty group
	 * codes, and resetConfigPath clears it.
	 */
	public static HashMap additionalConfigMap = null;
	/**
	 * Pool size for the Multi upload and download methods.
	 */
	public static int BLOCKTHREAD = 6;
	/**
	 * Chunk size in bytes (1 MiB) for the Multi methods. It is stored in each progress record, so
	 * changing it makes existing records be discarded on resume.
	 */
	public static int CHUNKSIZE = 1024 * 1024;

	static HashMap getAdditionalConfigMap(Env _env) {
		// When ServerFileCache holds paths, they are cloned into the field on every call,
		// replacing any earlier map.
		if (ServerFileCache.additionalConfigPaths != null) {
			additionalConfigMap = (HashMap) ServerFileCache.additionalConfigPaths.clone();
		}
		if (additionalConfigMap != null) {
			return additionalConfigMap;
		}
		// Otherwise the map is built once from the server reply and kept for later calls.
		Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.getAdditionalConfigPath, _env);
		request.addReturnString();
		request.request();

		// 设置返回参数
		String[] strShortNames = (String[]) request.getReturnValue();
		// The reply holds two ';'-separated lists, and element i of the first becomes the key for
		// element i of the second. Example: "A;B" and "X;Y" give {A=X, B=Y}.
		String lstrLongNames = strShortNames[0];
		String lstrCodeNames = strShortNames[1];
		String[] lstrLongNamesList = StringUtil.split(lstrLongNames, ";");
		String[] lstrCodeNamesList = StringUtil.split(lstrCodeNames, ";");
		additionalConfigMap = new HashMap();
		int i = 0;
		for (i = 0; i < lstrLongNamesList.length; i++) {
			String lstrShortName = lstrLongNamesList[i];
			String lstrCodeName = lstrCodeNamesList[i];
			additionalConfigMap.put(lstrShortName, lstrCodeName);
		}
		return additionalConfigMap;
	}

	/**
	 * 解析指定xml，生成XML的关系数据
	 * <p>方法描述：</p>
	 *
	 * <p>方法说明：</p>
	 *
	 * @param ModuleNo：数据定义表中的ModuleNo
	 * @param TableKey：数据定义表中tablekey
	 * @param IsContainBillParaFile：将模版文件也全部打包传输
	 * @param _env
	 * @return
	 */
	public static MapData getMapData(String ModuleNo, String TableKey, boolean IsContainBillParaFile, Env _env) {
		// ModuleNo, TableKey and the template flag go in slots 0 to 2; the reply is a byte array.
		Request request = new Request(MidClassName.MMapData, MidMethodName.getMapDataBytes, _env, false);

		request.addPara(0, ModuleNo);
		request.addPara(1, TableKey);
		request.addPara(2, IsContainBillParaFile);

		request.addReturnArray();
		request.request();

		MapData result;
		byte[] datas = (byte[]) request.getReturnValue();
		// A null reply gives null; deserialization errors from SerializeUtil are rethrown through
		// BKException.dealEx.
		if (datas == null) {
			return null;
		}
		try {
			result = SerializeUtil.readMapRelationData(datas);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
		return result;
	}

}
