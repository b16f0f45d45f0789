/*
 * Maps lower-case function names, as bill expressions call them, to small handler objects, and
 * runs each call by looking up its name. The constructor fills a TreeMap through init(). eval
 * lower-cases the requested name, finds the handler and passes it the viewer, the name and the
 * positional argument array, and it throws for names it does not know. Most handlers read their
 * arguments by position and get the session Env through App.getEnv(ui). Several names share one
 * handler instance, so any state a handler keeps, such as the cached server time, is shared across
 * those aliases.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.common.ImageCompress;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.RefBillDocumentInBillViewer;
import com.vellelia.myerp.billui.common.ThreadLocalCache;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RfcDataUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidBiz;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.CorpList;
import com.vellelia.myerp.core.DSNList;
import com.vellelia.myerp.core.PwdEncryptor;
import com.vellelia.myerp.core.Login;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.PeriodManager;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class BillUIDocFunction implements IUIFunction {
	private static final long serialVersionUID = 1L;

	/**
	 * Registry keyed by lower-case function name. eval lower-cases the name before lookup, so a
	 * key stored with capital letters could never be found; that is why init lower-cases
	 * mixed-case literals. Being a TreeMap, it also makes getNames return the names sorted.
	 */
	private TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	public BillUIDocFunction() {
		// The map is filled here, so every function is registered before the first eval call can
		// reach it.
		init();
	}

	/**
	 * Static helper that passes the key, the seed and the environment straight to the middle-tier
	 * auto-ID call; the GetAutoID handler uses it.
	 */
	public static int getAutoID(String key, int i, Env env) {
		return BillMidLib.MBillContext_GetAutoID(key, i, env);
	}
	
	private class GetAutoIDImpl implements IUIFunctionImpl
	{
		@Override
		public Integer eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// With fewer than two arguments the handler throws before any conversion, so the key
			// and seed are always both present below.
			if(paras.length<2)
			{
				throw new BKException("GetAutoID至少需要2个参数!");								
			}
			// The key is converted with VarUtil.toString and the seed with VarUtil.toInt; both are
			// logged at debug level before the call.
			String key = VarUtil.toString(paras[0]);
			int seed= VarUtil.toInt(paras[1]);
			DebugUtil.debug(">getAutoID.para0=" + key);
			DebugUtil.debug(">getAutoID.para1=" + seed);
			return getAutoID(key, seed, App.getEnv(ui));
		}
		
	}
	
	private class GetCurDealerImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Returns the session operator ID, the same value that getoperatorid and its aliases
			// return.
			return App.getEnv(ui).getOperatorID();
		}
		
	}
	
	private class GetDefaultBankIDImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// Arguments: 0 is the dictionary key, 1 is the name passed to getCtlDefValue and 2 is
			// the item ID, which is parsed from text.
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),paras[0].toString());
			// Integer.parseInt throws NumberFormatException when paras[2] is not plain integer
			// text.
			int id = Integer.parseInt(paras[2].toString());
			// When the item is not in the dictionary the handler returns 0 and never asks for the
			// control default value.
			if(!dic.existsItem(id)){
				return 0;
			}
			return dic.getCtlDefValue(id, paras[1].toString(),false);
		}
		
	}
	
	private class GetMonthSourceImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Returns an empty string whatever arguments are passed.
			String sTempMonth = "";

			return sTempMonth;
		}
		

	}

	private class MidEvalExpImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Wraps the live viewer as a document reference, so the middle-tier evaluation sees
			// the bill as it is on screen.
			IRefBillDocument refBillDocument = new RefBillDocumentInBillViewer(ui);
			String sExp = paras[0].toString();
			Object result = BillMidLib.MBillContext_MidEvalExp(refBillDocument, sExp, App.getEnv(ui));
			// The middle tier returns the null marker in its special string form. Here it is
			// turned back into the Exp null object, so callers get the marker itself and not its
			// text.
			if (Exp.getNull().toSpecialString().equals(result)) {
				return Exp.getNull();
			}
			return result;
		}
		
	}
	/*
	 * 功能描述：按字段值定位字典项ID 参数说明：0.字典项目Key,1.查找值,2.查找字段(默认Code),3.过滤表达式
	 */
	private class GetDicsValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// String concatenation turns a null key into the text "null" instead of throwing.
			String sItemKey = "" + paras[0];
			IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),sItemKey);
			int lCount = paras.length;
			// The argument count chooses the lookup. With 2 arguments it matches on the Code
			// field; with 3, paras[2] names the field; with 4, paras[3] also becomes a filter
			// expression through newFilter.
			if (lCount == 2) {
				return oDic.locate("" + paras[1], "Code", null, null);
			} else if (lCount == 3) {
				return oDic.locate("" + paras[1], "" + paras[2], null, null);
			} else if (lCount == 4) {
				IFilterData filter = oDic.newFilter("" + paras[3]);
				return oDic.locate("" + paras[1], "" + paras[2], filter, null);
			} else {
				assert (false);
			}
			return true;
		}
		
	}
	/*
	 * 统计下拉
	 */
	private class EnumCombFieldValuesImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String result = "";
			BillDocument doc = ui.getBillDoc();
			// The field key must be a String; any other type raises ClassCastException at this
			// cast.
			ArrayList<Object> values = doc.enumFieldValues((String)paras[0]);
			// The set remembers which strings have already been written, so each distinct value
			// appears once. Output order follows the first time each value is seen, not the set's
			// sorted order.
			TreeSet<String> searchTable = new TreeSet<String>();
			Iterator<Object> it = values.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				// Null values are skipped. For the values A, B, A, null the result is "A,A;B,B;"
				// and the trailing semicolon is kept.
				if (o!=null) {
					String str = o.toString();
					if (!searchTable.contains(str)) {
						result += str+","+str+";";
						searchTable.add(str);
					}
				}
			}
			return result;
		}
		
	}
	
	/*
	 * 功能描述：维护字典数据 参数说明：0.字典项目Key,1.字段,2.值,3.维护表索引,        CODE:START_DATE,字段名字段值:字段名字段值，1:1 
	 */
	private class SaveToDicImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String itemKey = paras[0].toString();
			// Fields are split on colons. Values are split with a limit equal to the field count,
			// so extra colons stay inside the last value: three fields with "C01:D1:a:b" give the
			// last value "a:b".
			String[] fields = paras[1].toString().split(":");
			String[] values = paras[2].toString().split(":", fields.length);
			// One table index per field, one-based. It picks which rowset receives that field in
			// the write loop below.
			String[] sTableIndex = paras[3].toString().split(":");
			Integer[] index = VarUtil.toIntArray(sTableIndex);
			// A count mismatch only logs an error and returns true, so the caller cannot tell this
			// from a successful save.
			if (fields.length != values.length) {
				DebugUtil.error("参数个数不一致");
				return true;
			}

			// The first two fields must be CODE and then START_DATE, in that order and compared
			// without case. The code value locates the item, and the start date closes the
			// previous detail row.
			if (!fields[0].equalsIgnoreCase("CODE")) {
				DebugUtil.error("第1个参数应为CODE");
				return true;
			}
			if (!fields[1].equalsIgnoreCase("START_DATE")) {
				DebugUtil.error("第2个参数应为START_DATE");
				return true;
			}

			Env env = App.getEnv(ui);
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,itemKey);
			// The item is located, refreshed and then located again, so the ID used for opening
			// comes from the refreshed dictionary data.
			int nID = dic.locate(values[0], fields[0], null, EnumItemMatchMask.eimmNormalSelect);
			dic.refresh(nID);
			nID = dic.locate(values[0], fields[0], null, EnumItemMatchMask.eimmNormalSelect);

			RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
			// An existing item is opened by its ID; otherwise the open is done with -3, and the
			// later branch inserts a new row in every table.
			if (nID > 0) {
				BKMItemDBProcess.operationOpenByID(itemKey, nID, aRst, env);
			} else {
				BKMItemDBProcess.operationOpenByID(itemKey, -3, aRst, env);
			}
			int nCount = 0;
			// The table count comes from the item's metadata. Every rowset is moved to its first
			// row before any update.
			nCount = BillUIHelp.getBillMetaData().MetaTables.Item(itemKey).getLinkedTable().GetTableCount();
			for (int i = 0; i < nCount; i++) {
				aRst.refValue[i].bkFirst();
			}

			// For an existing item only the second rowset, the detail table, gets a new row. If it
			// already has rows, the row with the highest BILLDTLID is closed by setting
			// ADDR_STATUS to 0 and END_DATE to the new START_DATE value.
			if (nID > 0) {
				// 已有记录
				if (aRst.refValue[1].bkSize() > 0) {
					// 有时效明细
					aRst.refValue[1].bkSort("BILLDTLID");
					aRst.refValue[1].bkLast();// 取最后一条记录
					aRst.refValue[1].bkUpdateObject("ADDR_STATUS", 0);// 停用
					aRst.refValue[1].bkUpdateObject("END_DATE", VarUtil.toDate(values[1]));// 更新停用日期
				}
				aRst.refValue[1].bkInsertRow();// 插入记录
			} else {
				// For a new item a row is inserted into every table, so each field below has a
				// current row to write to.
				for (int i = 0; i < nCount; i++) {
					aRst.refValue[i].bkInsertRow();
				}
			}

			// Each field goes to rowset index[i]-1. For example, indexes "1:2:1" put CODE in table
			// 0, START_DATE in table 1 and the third field in table 0. The index list must have at
			// least as many entries as fields.
			for (int i = 0; i < fields.length; i++) {
				int nTbl = index[i];
				aRst.refValue[nTbl - 1].bkUpdateObject(fields[i], values[i]);
			}

			// The save returns the stored item's ID, and that entry is refreshed so later
			// dictionary reads see the new values.
			int newID = BKMItemDBProcess.operationSaveByID(itemKey, aRst, env);
			dic.refresh(newID);
			return true;
		}
		
	}

	/*
	 * 功能描述：开启异步线程执行命令 参数说明：0.命令名,1.返回值(默认true),2.界面扩展选项(UIOpt)
	 */
	private class StartForeCommondImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments: 0 is the command, 1 is the return value (default true) and 2 is an
			// optional UI option string run on the plugin the command produces.
			String sCommand = paras[0].toString();
			String sUIOpt = "";
			
			boolean bAddToTree = true;
			if (paras.length > 1) {
				bAddToTree = VarUtil.toBoolean(paras[1]);
			}
			if (paras.length > 2) {
				sUIOpt = paras[2].toString();
			}
			// In web mode, when the request context attribute noForeCommond is true, the handler
			// returns true and starts nothing, ignoring paras[1].
			if (App.isWebMid()) {
				boolean isExeCuteOnLoaded = VarUtil.toBoolean(ContextUtil.get().getAttribute("noForeCommond"));

				if (isExeCuteOnLoaded) {
					return true;
				}
				// In web mode the command is started through App with the global viewer manager,
				// not through a separate thread.
				App.startForeCommond(App.getEnv(ui), App.getGlobalViewerMgr(), sCommand, sUIOpt);
				return bAddToTree;
			} else {
				// The viewer manager is read from the thread-local cache here, on the calling
				// thread. Reading it inside the new thread would look at that thread's own,
				// separate cache value.
				Thread t = new Thread(new RunCommand(App.getEnv(ui), ThreadLocalCache.mgrCache.get(), sCommand, sUIOpt));
				t.start();
				// The handler returns at once with paras[1]; the command finishes later on its own
				// thread.
				return bAddToTree;
			}
		}

		/**
		 * Holds everything the worker thread needs, captured when the command is started: the
		 * environment, the viewer manager, the command and the UI option.
		 */
		class RunCommand implements Runnable {
			private String sCommand;
			private String sUIOpt;
			private Env _env = null;
			private IBillViewerMgr _viewerMgr = null;

			public RunCommand(Env env, IBillViewerMgr viewerMgr, String command, String uiopt) {
				sCommand = command;
				sUIOpt = uiopt;
				_env = env;
				_viewerMgr = viewerMgr;
			}

			@Override
			public void run() {
				// The BillStock is built inside run, so its construction happens on the worker
				// thread.
				BillStock billStock = new BillStock(_env, _viewerMgr);
				try {
					// onCommand produces a plugin. runUIOpt is called only when the option string
					// is not blank.
					IPlugin plugin = billStock.onCommand(sCommand, null);
					if (!StringUtil.isBlankOrNull(sUIOpt)) {
						plugin.runUIOpt(sUIOpt);
					}

				} catch (Throwable e) {
					// Errors are only printed, because the thread that started the command has
					// already returned its value.
					e.printStackTrace();
				}
			}
		}
		
	}

	/*
	 * 功能描述 参数说明：当前表格空间Index
	 */
	private class DetailCategoryImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String text = "";
			// A grid index of -1 returns an empty string without reading any rows.
			int gridIndex = VarUtil.toInt(paras[0]);
			if (gridIndex != -1) {
				int start = ui.getFirstDataRow(gridIndex);
				int end = ui.getLastDataRow(gridIndex);
				// Lists every row number from the first to the last data row, inclusive. First 3
				// and last 5 give "3,4,5".
				for (int i = start; i <= end; i++) {
					text = text + Integer.toString(i) + ",";
				}
				// Removes the trailing comma. When the last row is before the first, the text
				// stays empty.
				if (!text.isEmpty()) {
					text = text.substring(0, text.length() - 1);
				}

			}
			return text;
		}
		
	}

	/*
	 * 功能描述（已废弃，返回固定值）
	 */
	@Deprecated
	private class DynamicCategoryLabelImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return "";
		}
		
	}
	/*
	 * 功能描述（已废弃，返回固定值）
	 */
	@Deprecated
	private class DynamicSeriesLabelImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return "";
		}
		
	}
	/*
	 * 功能描述（已废弃，返回固定值）
	 */
	@Deprecated
	private class DynamicCategoryImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return "4,5,6";
		}
		
	}
	/*
	 * 功能描述（已废弃，返回固定值）
	 */
	@Deprecated
	private class DynamicSeriesImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return "3,4,5";
		}
		
	}

	/*
	 * 功能描述：获取服务器端日期（2秒内按本地时间推算） 参数说明：0.日期格式
	 */
	 private class ServerDateImpl implements IUIFunctionImpl {

		/**
		 * Last server time fetched and the client time when it was fetched. The same instance
		 * serves both serverdate and dbdate, so the two names share this cache.
		 */
		private Date _clientDate = null;
		private Date _serverDate = null;

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// The format is passed only to getDBDate, so it matters only on calls that actually
			// fetch from the server.
			String sFormat = "yyyy-MM-dd HH:mm:ss";
			if (paras.length > 0) {
				sFormat = "" + paras[0];
			}

			Date curDate = DateUtil.getCurrTime();

			long intervalNum = 0;
			// Milliseconds of client time since the last fetch; zero when nothing has been fetched
			// yet.
			if (_clientDate != null) {
				intervalNum = curDate.getTime() - _clientDate.getTime();
			}

			// Fetches again when nothing is cached or when more than 2000 ms have passed.
			// Otherwise the server time is worked out locally: a call 1500 ms after a fetch
			// returns the cached server time plus 1500 ms, and a call after 2500 ms fetches again.
			if (_serverDate == null || intervalNum > 2 * 1000) {
				_serverDate = BKMSysBase.getDBDate(sFormat, App.getEnv(ui));
				_clientDate = DateUtil.getCurrTime();
				intervalNum = 0;
			}

			// After a fresh fetch the interval is 0, so the fetched server time is returned
			// unchanged.
			return new Timestamp(_serverDate.getTime() + intervalNum);
		}

		
	}
	/*
	 * 取开窗列的字段Key
	 */
	class GetExpandFldKeyImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] is the target field key. Arguments from index 2 onward come in key/value
			// pairs, and paras[1] is not read.
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField oTgtFld = metaTable.MetaFields.Item(VarUtil.toString(paras[0]));
			Collection<BillMetaField> fixFlds = metaTable.MetaFields.values();
			for (BillMetaField oFld : fixFlds) {
				// A candidate column has Expand set, links to the very same field object as the
				// target (a reference comparison), and has a column in the expanded grid.
				boolean is = oFld.Expand && oFld.getLinkDataFld() == oTgtFld && oFld.getColIndexInExpandedGrid() >= 0;// 找到开窗列
				if (is) {
					boolean b = true;
					// Every pair (2,3), (4,5) and so on must match: the candidate's source column
					// value for key paras[i] must equal paras[i+1], or the candidate is rejected.
					for (int i = 2; i < paras.length; i += 2) {
						String k = VarUtil.toString(paras[i]);
						Object sFldONSrcFldValue = ui.expandBill.getExpandSrcColValue(oFld, k);
						if (!VarUtil.isEquals(sFldONSrcFldValue, paras[i + 1])) {
							b = false;
							break;
						}
					}
					// The first candidate that matches all pairs wins, in the iteration order of
					// the metadata field collection.
					if (b)
						return oFld.Key;
				}

			}
			// When no expanded column matches, the target field's own key is returned.
			return oTgtFld.Key;

		}
		
	}
	// 得到表名
	private class GetTableNameImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String sTblName = VarUtil.toString(paras[0]);
			int lTblIndex = VarUtil.toInt(paras[1]);
			// Looks up the bill's linked table by key and returns the name of its physical table
			// at the given index.
			return BillUIHelp.getBillMetaData().MetaTables.Item(sTblName).getLinkedTable().TableName(lTblIndex);

		}
		
	}
	//  用逗号、分号等分割的数字等串，变成完整的“；”格式的 pChangeStr
		private class pChangeStr implements IUIFunctionImpl
		{
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

				String sFrom = VarUtil.toString(paras[0]);
				
				// The separator defaults to ";". Because String.split is used, paras[1] is read as
				// a regular expression, so characters such as "|" or "." must be escaped.
				String sSplit = ";";
				if(paras.length>1) {
					sSplit = VarUtil.toString(paras[1]);
				}
				
				
				String[] asFrom = sFrom.split(sSplit);
				String	sTo = "";
				for(int l=0;l<asFrom.length;l++){
					// Each piece becomes a "text,value" item with both halves equal: "1,2" split
					// on "," gives "1,1;2,2".
					sTo += ";" + asFrom[l] + "," + asFrom[l];
				}
				if(sTo.length()>0){
					// Removes the leading semicolon. An empty input still splits into one empty
					// piece, so the result is ",".
					sTo = sTo.substring(1);
				}
				return sTo;
			}
			
		}

	
	
	//生成空格
	private class SpaceImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// The space count comes from paras[0] through VarUtil.toInt.
			int spaceNum = VarUtil.toInt(paras[0]);
			return StringUtil.string(spaceNum, " ");
		}
		
	}
	
	/**
	 * Unlike the other handlers, this one extends UIFunctionImpl and its eval returns nothing. It
	 * only resets the viewer's bill document.
	 */
	private class NewBillImpl extends UIFunctionImpl
	{

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			
			ui.getBillDoc().reset();
		}
		
	}
	
	private class  ExistAbsFileImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			final String str = (paras)[0].toString();
			// Checks the path as an absolute file through BKMSysBase; the fileexist name uses the
			// separate isExistFile call instead.
			return BKMSysBase.isExistAbsFile(str, App.getEnv(ui));
		}
		
	}
	
	private class ExistFileImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			final String str = (paras)[0].toString();
			return BKMSysBase.isExistFile(str, App.getEnv(ui));
		}
		
	}
	
	private class GetTimeDifferenceImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Date d = VarUtil.toDate(paras[0]);
			long n = d.getTime();
			d = VarUtil.toDate(paras[1]);
			n -= d.getTime();
			// Returns paras[0] minus paras[1] in whole seconds. Long division drops the fraction
			// toward zero, so 2500 ms gives 2 and -2500 ms gives -2.
			return new BigDecimal(n / 1000L);
		}
		
	}
	
	private class ReMigrateImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String tableKey = paras[0].toString();
			// Uses the viewer's own environment, not App.getEnv(ui), and returns true once all
			// statements have been tried.
			pReMigrate(tableKey, ui.getEnv());
			return true;
		}
		
	}
	private static void pReMigrate(String tableKey, Env env) {
		String[] astrSQL = null;

		try {
			// Any failure while getting the statement list is rethrown as BKError, keeping only
			// the original message.
			astrSQL = BillMidLib.MBillMigrate_ReMigrate(tableKey, env);
		} catch (Throwable e) {
			throw new BKError(12345, "", e.getMessage());
		}

		// The statements run one at a time. A failing one is printed to stderr and the loop goes
		// on, so the later statements still run.
		for (int j = 0; j < astrSQL.length; j++) {
			try {
				BillMidLib.MBillContext_DBQuery(astrSQL[j], env);
			} catch (Throwable e) {
				System.err.print(e.getMessage());
			}
		}

	}
	private class FileKillImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			final String str = (paras)[0].toString();
			// Deletes the path given in paras[0] as an absolute file through BKMSysBase.
			BKMSysBase.deleteAbsFile(str, App.getEnv(ui));
			return true;
		}
		
	}
	
	private class FileUploadImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// In web mode this always throws; only the desktop client runs the upload.
			if (App.isWebMid()) {
				throw new BKException("Web版不支持SysFileBank_FileUploadMulti断点续传");
			} else {
				final Env env = App.getEnv(ui);
				final File file = new File(VarUtil.toString(paras[0]));
				final String sPath = VarUtil.toString(paras[1]);
				// Arguments: 0 is the local file, 1 is the target path and 2 is an optional
				// expression handed to the upload.
				final String exp  = paras.length > 2 ? VarUtil.toString(paras[2]) : null;
				// The upload runs on a new thread and the handler returns true at once. Errors are
				// shown in an error box from that thread, not passed back to the caller.
				new Thread() {
					@Override
					public void run() {
						try {
							BKMSysBase.SysFileBank_FileUploadMulti("", sPath, file, ui, exp, null, env);
						} catch (Throwable ex) {
							App.showErrorBox(ex);
						}
					}
				}.start();
			}
			return true;
		}
		
	}
	
	private class FileDownloadImpl  implements IUIFunctionImpl
	{
		
		/**
		 * Created once, when the handler is registered, and reused on every call. When it is null,
		 * the web branch falls back to AttachmentUtil.
		 */
		private IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			final Env env = App.getEnv(ui);
			// The argument order is the reverse of FileUpload: paras[0] is the stored path and
			// paras[1] is the local file.
			final String sPath = VarUtil.toString(paras[0]);
			final File file = new File(VarUtil.toString(paras[1]));
			final String exp = paras.length > 2 ? VarUtil.toString(paras[2]) : null;
			// In web mode no download thread is started. A web command for the path is written
			// instead, and without a manager that path is resolved under the server config folder.
			if (App.isWebMid()) {
				if (attachmentMgr != null) {
					attachmentMgr.writeWebCommand(env, sPath);
				} else {
					String sFilePath = SharedBundle.getServerConfigPath() + File.separator + sPath;
					AttachmentUtil.writeWebCommand(new File(sFilePath));
				}
			} else {
				// The desktop download runs on its own thread; failures show an error box and the
				// handler has already returned true.
				new Thread() {
					@Override
					public void run() {
						try {
							BKMSysBase.SysFileBank_FileDownloadMulti("", sPath, file, ui, exp, null, env);
						} catch (Throwable ex) {
							App.showErrorBox(ex);
						}
					}
				}.start();

			}
			return true;
		}
		
	}
	
	private class FileCopyImpl  implements IUIFunctionImpl
	{
		private IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			final Env env = App.getEnv(ui);
			String filePath = VarUtil.toString(paras[0]);
			// The path is matched against the file system without regard to case before use. Both
			// the web command and the local existence check use this normalized path.
			filePath = FilePathIngoreCase.getPath(filePath);
			if (App.isWebMid()) {
				if (attachmentMgr != null) {
					attachmentMgr.writeWebCommand(env, filePath);
					
				} else {
					AttachmentUtil.writeWebCommand(new File(filePath));
				}
				return true;

			} else {
				File file = new File(filePath);	
				// On the desktop the direction depends on what exists locally. An existing local
				// file is uploaded to paras[1]; otherwise paras[0] is downloaded from the server
				// and written to the local path paras[1].
				if (file.exists()) {
					int maxWidth = -1;
					int maxHeight = -1;
					// Arguments 2 and 3 are the maximum width and height and are read together, so
					// passing a width means passing a height as well.
					if (paras.length > 2) {
						maxWidth = VarUtil.toInt(paras[2]);
						maxHeight = VarUtil.toInt(paras[3]);	
					}
					// Optional size limit in bytes from paras[4]; -1 means no limit.
					int limitedSize = -1;
					if (paras.length > 4) {
						limitedSize = VarUtil.toInt(paras[4]);	
					}
					
					
					String extName = FileUtil.getPostFix(file.getName());
					boolean isImage = false;
					// Only jpg, gif, bmp, png and tif, compared without case, count as images that
					// may be compressed.
					if (extName == null) {
						isImage = false;
					} else if (extName.equalsIgnoreCase("jpg")) {
						isImage = true;
					} else if (extName.equalsIgnoreCase("gif")) {
						isImage = true;
					} else if (extName.equalsIgnoreCase("bmp")) {
						isImage = true;
					} else if (extName.equalsIgnoreCase("png")) {
						isImage = true;
					} else if (extName.equalsIgnoreCase("tif")) {
						isImage = true;
					}
					byte[] bytes = null;
					
					// Compression is tried only for images with a positive maximum width and
					// height. With a limit of 200000, a 150000-byte file is sent as is and a
					// 300000-byte file is compressed.
					if (isImage && maxWidth > 0 && maxHeight > 0) {
						long length = file.length();
						if (limitedSize != -1 && length <= limitedSize) {
							bytes = FileUtil.readFile(file);	
						} else {
							try {
								ImageCompress compress = new ImageCompress(filePath, maxWidth, maxHeight);
								bytes = compress.doCompress();
							} catch (Throwable e) {
								bytes = FileUtil.readFile(file);
							}
							
						}
						
					} else {
						bytes = FileUtil.readFile(file);
						
					}
					String tgtPath =  VarUtil.toString(paras[1]);
					// Bytes go through the attachment manager when one exists; otherwise they are
					// stored through the file bank call.
					if (attachmentMgr != null) {
						attachmentMgr.uploadFile(env, bytes, tgtPath);
						
					} else {
						BKMSysBase.SysFileBank_UploadAttachMent(bytes, tgtPath, env);
					}
				} else {
					 byte[] bytes = BKMSysBase.downLoadAbsFile("" + paras[0], env);
					 FileUtil.writeFile(bytes, new File("" + paras[1]));
				
				}
	
			}
			return true;
		}
		
	}
	private class MaintainDictionaryImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String itemKey = VarUtil.toString(paras[0]);
			// Only the item key is passed on; the handler always returns true.
			BKMItemDBProcess.maintainDictionary(itemKey);
			return true;
		}
		
	}
	private class GetRoleListImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments: server, DSN and operator ID. Roles are read from the database named by
			// the DSN on that server.
			String server=VarUtil.toString(paras[0]);
			String dsn=VarUtil.toString(paras[1]);
			int operator=VarUtil.toInt(paras[2]);
			String result = "";
			
			String metaKey = ui.getMetaKey();
			// On the Login bill the session environment itself is changed. Any other bill works on
			// a deep clone, so the session's server, DSN and role list stay as they were.
			boolean isMergeRole = "Login".equalsIgnoreCase(metaKey);
			

			// An empty DSN returns an empty string and nothing is queried.
			if (dsn.length() > 0) {
				Env devEnv;
				
				if (!isMergeRole) {
					devEnv = new DevEnv();
					devEnv.deepClone(App.getEnv(ui));
				} else {
					devEnv = App.getEnv(ui);
				}
				
				devEnv.setServer(server);
				devEnv.setDSN(dsn);
				// The database type comes from the server's DSN list, so the query below runs
				// against the chosen DSN's database.
				devEnv.setDBType(DSNList.getInstance(server).getDBType(dsn));
				
				// Reads the operator's distinct roles whose status is 0 or 1. The operator ID is
				// an int formatted with %d, so only digits reach the SQL.
				String sSQL = String.format("select distinct n.id as id,n.name as name from GP_OPTRole m left join GP_Roles n on m.roleid=n.id where m.optid=%d and n.status in(0,1)", operator);

				BKRowSet rst = BKMSysBase.SysLoginV8_Query(sSQL, devEnv);
				// The array has one slot per returned row and is filled in the same order as the
				// text list.
				Integer[] vRole = new Integer[rst.bkSize()];
				
				int roleID = -1;
				int index = 0;
				rst.bkBeforeFirst();
				while(rst.bkNext()) {
					roleID=rst.bkGetInt("ID");
					// Builds ";name,id" items. The roles (3, Sales) and (5, Admin) become
					// "Sales,3;Admin,5" once the leading semicolon is removed below.
					result = result + ";" + rst.bkGetString("Name") + "," + roleID;
					vRole[index] = roleID;
					index++;
				}
				
				// The role list is stored on whichever environment was chosen above; only on the
				// Login bill does it reach the session.
				devEnv.setRoleList(vRole);
				if (result.length() > 0) {
					result = result.substring(1);
				}
			}

			return result;
		}
		
	}
	private class GetLastLoginImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lRef = VarUtil.toInt(paras[0]);
			Env env =  App.getEnv(ui);
			// The code picks the value: 1 server, 2 database type, 3 DSN without prefix, 4 company
			// ID, 5 the fixed text "administrator", 6 role ID. Any other code throws a
			// RuntimeException.
			switch (lRef) {
			case 1:
				return env.getServer();
			case 2:
				return env.getDBType();
			case 3:
				return env.getDSNWithNoPrefix();
			case 4:
				return env.getCorpID();	
			case 5:
				return ("administrator");	
			case 6:
				return env.getRoleID();
			default:
				throw new RuntimeException("不应该出现的错误");
			}	
		}
		
	}

	private class SwitchRoleImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			int corpID =VarUtil.toInt(paras[2]);
			String userCode = VarUtil.toString(paras[3]);
			String userPWD = VarUtil.toString(paras[4]);
			int dbType = VarUtil.toInt(paras[5]);
			int lUserRoleID = VarUtil.toInt(paras[6]);
			String sCorpName = VarUtil.toString(paras[7]);
			String sRoleName = "";
			// paras[8] is not read here. The role name comes from paras[9], and paras[10] forces a
			// full login.
			if (paras.length > 9) {
				sRoleName = VarUtil.toString(paras[9]);
			}
			boolean isUserChanged = paras.length > 10 ? VarUtil.toBool(paras[10]) : false;
			boolean bRet = false;
			// A full login happens when a user change is flagged or when the user code differs,
			// ignoring case, from the session user. The cleanup for the server runs first.
			// Otherwise only the role is switched for the same user.
			if (isUserChanged || (!userCode.equalsIgnoreCase(App.getEnv(ui).getUserCode()))) {
				clearup(server);
				bRet = Login.doLogin(server, dsn,corpID, sCorpName, userCode, userPWD, 1, true, dbType, lUserRoleID, sRoleName);
			}else{
				bRet = Login.switchRole(ui, server, dsn, corpID, sCorpName, userCode, 1, dbType, lUserRoleID, sRoleName);
			}
			return bRet;
		}
		
		private void clearup(String server) {
			BillCommonTools.cleanup(server);
		}
	}
	// server -- dsn -- corpID -- user -- pwd -- dbType -- userRoleID --
	// corpName -- CurDsnDescription -- userRoleName -- KillOld
	private class LoginImpl  implements IUIFunctionImpl
	{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			int corpID =VarUtil.toInt(paras[2]);
			String userCode = VarUtil.toString(paras[3]);
			String userPWD = VarUtil.toString(paras[4]);
			int dbType = VarUtil.toInt(paras[5]);
			int lUserRoleID = VarUtil.toInt(paras[6]);
			String sCorpName = VarUtil.toString(paras[7]);
			// The DSN description is optional and is applied only after a successful login.
			String sDSNDescription = paras.length> 8 ? VarUtil.toString(paras[8]) : null;
			String sRoleName = "";
			if (paras.length > 9) {
				sRoleName = VarUtil.toString(paras[9]);
			}
			boolean bKillOld = false;
			if (paras.length > 10) {
				bKillOld = VarUtil.toBoolean(paras[10]);
			}
			
			// When notVipPass rejects the password, the handler returns false and no login is
			// tried.
			if (!Login.notVipPass(userPWD)) {
				return false;
			} else {
				boolean bResult = false;
				// With KillOld set, doLoginKillOld is used. This branch has no catch, so its
				// exceptions reach the caller.
				if (bKillOld) {
					// A web-mode login whose user code matches the configured guest code, ignoring
					// case, passes -999 in place of 1 as the login argument.
					if(App.isWebMid() && !StringUtil.isBlankOrNull(EnvUtil.GUEST_USERCODE) && userCode.equalsIgnoreCase(EnvUtil.GUEST_USERCODE)) { // 访客登录
						bResult = Login.doLoginKillOld(server, dsn,corpID, sCorpName, userCode, userPWD, -999, true, dbType, lUserRoleID, sRoleName);
					} else {
						bResult = Login.doLoginKillOld(server, dsn,corpID, sCorpName, userCode, userPWD, 1, true, dbType, lUserRoleID, sRoleName);
					}
				} else {
					try {
						if(App.isWebMid() && !StringUtil.isBlankOrNull(EnvUtil.GUEST_USERCODE) && userCode.equalsIgnoreCase(EnvUtil.GUEST_USERCODE)) { // 访客登录
							bResult = Login.doLogin(server, dsn, corpID, sCorpName, userCode, userPWD, -999, true, dbType, lUserRoleID, sRoleName);
						} else {
							bResult = Login.doLogin(server, dsn, corpID, sCorpName, userCode, userPWD, 1, true, dbType, lUserRoleID, sRoleName);
						}
					} catch (Throwable e) {
							// With Login_Type 2 in the login ini and a BKError of code 10000001,
							// the handler returns the Integer -999, not a boolean, so callers must
							// accept both types. Other errors show an error box and leave the
							// result false.
							if (VarUtil.toInt(App.getLoginUIIni("Login", "Login_Type")) == 2 && (e instanceof BKError) && ( ((BKError)e).getErrCode() == 10000001 )) {
								return -999;
							}
						App.showErrorBox(e);
					}
				}
				if (bResult) {
					// The description is set on the viewer's environment, and only when a
					// description was passed.
					if (sDSNDescription != null)
						ui.getEnv()
								.setDSNDescription(sDSNDescription);
				}
				return bResult;
			}
		}
		
	}
	private class LoginCheckImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Returns 0 whatever arguments are passed.
			return 0;
		}
		
	}
	
	 
	private class GetOperatorListImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			String result = "";
			// An empty DSN gives an empty list without creating the operator instance.
			if (dsn.length() > 0) {
				result = Operator.getInstance(server, dsn, App.getEnv(ui)).getComboBoxString();
			}
			return result;
		}
		
	}
	private class RefreshOptListImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			// Returns the operator instance itself when a DSN is given, and false otherwise, so
			// the result type depends on the input.
			if (dsn.length() > 0) {
				return Operator.getInstance(server, dsn,  App.getEnv(ui));
			}
			return false;
		}
		
	}
	private class GetOperatorCodeByIDImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			int id = VarUtil.toInt(paras[2]);
			return Operator.getInstance(server, dsn,  App.getEnv(ui)).getCodeById(id);
		}
		
	}
	private class GetOperatorIDByCodeImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			String code = VarUtil.toString(paras[2]);
			// A blank code is replaced with ADMINISTRATOR before the lookup.
			if (StringUtil.isBlankOrNull(code)) {
				code = "ADMINISTRATOR";
			}
			return Operator.getInstance(server, dsn,  App.getEnv(ui)).getIdByCode(code);
		}
		
	}
	private class GetDescriptionByDsnImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String dsn = VarUtil.toString(paras[1]);
			DSNList dsnList = DSNList.getInstance(server);
			return dsnList.getDescription(dsn);
		}
		
	}
	private class GetDsnByDescriptionImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String description = VarUtil.toString(paras[1]);
			DSNList dsnList = DSNList.getInstance(server);
			// Turns the description into a list index and then into the DSN at that index.
			return dsnList.getDSN(dsnList.getIndexByDescription(description));
		}
		
	}
	private class GetDBTypeByDescriptionImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String server = VarUtil.toString(paras[0]);
			String description = VarUtil.toString(paras[1]);
			DSNList dsnList = DSNList.getInstance(server);
			return dsnList.getDBType(dsnList.getIndexByDescription(description));
		}
		
	}
	private class GetDsnListImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Uses the session's server, not a passed one; this handler reads no arguments.
				DSNList dsnList = DSNList.getInstance(App.getEnv(ui).getServer());
				int count = dsnList.getCount();
				// The default DSN's description comes first, as a "text,value" item where both
				// halves are the description.
				String ret = dsnList.getDefaultDescription() + ","
						+ dsnList.getDefaultDescription();
				for (int i = 0; i < count; i++) {
					// The default entry is skipped in the loop so it does not appear twice. The
					// other descriptions follow in list order, separated by semicolons.
					if (!dsnList.isDefault(i)) {
						ret += ";" + dsnList.getDescription(i) + "," + dsnList.getDescription(i);
					}
				}
				return ret;
		}
		
	}
	
	private class DicCacheAllImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				String itemKey = VarUtil.toString(paras[0]);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), itemKey);
				// Only a dictionary not yet caching everything is switched over and fully
				// reloaded; one already in that mode is left untouched.
				if(!dic.isCacheAll()) {
					dic.setCacheAll(true);
					dic.refresh(0, true);//当调用后，立刻刷新，加载所有记录
				}
				return true;
		}
		
	}
	private class GetDropItemsBySQLPreImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			  String sSQL = VarUtil.toString(paras[0]);
	           
	           // Builds the argument list for the prepared query: fixed leading flags, the SQL,
	           // the separator ";", a null slot, and then every argument from index 3 on. paras[1]
	           // and paras[2] are not passed on.
	           ArrayList<Object> ps = new ArrayList<Object>(); 
	           ps.add(true);
	           ps.add(sSQL);
	           ps.add(true);
	           ps.add(true);
	           ps.add(true);
	           ps.add(";");
	           ps.add(null);
	           for(int i=3;i<paras.length;i++){
	           	ps.add(paras[i]);
	           }
	       BKRowSet rstSQL =  BillMidLib.MBillContext_DBQueryPre( ps.toArray(),App.getEnv(ui));
	       // With exactly two columns, column 1 is the value and column 2 is the shown text. With
	       // any other count only column 1 is used, as both text and value.
	       boolean bCmbInt=rstSQL.getMetaData().getColumnCount() == 2;
	       rstSQL.bkFirst();
			String sDropItems = "";
			Object oOneColumn = null;
			while (!rstSQL.bkIsAfterLast()) {
				if (bCmbInt) {
					String str = rstSQL.bkGetString(2);
					// Commas and semicolons in the shown text are escaped with a backslash, so
					// "a,b" becomes "a\,b". The value half is not escaped.
					str = str.replaceAll(",", "\\\\,").replaceAll(";", "\\\\;");
					oOneColumn = rstSQL.bkGetObject(1);
					// A null value gives an item with an empty value half, for example "Name,".
					if (oOneColumn != null) {
						sDropItems = sDropItems + ";" + str + "," + oOneColumn.toString();
					} else {
						sDropItems = sDropItems + ";" + str + "," + "";
					}
				} else {
					String str = rstSQL.bkGetString(1);
					str = str.replaceAll(",", "\\\\,").replaceAll(";", "\\\\;");
					sDropItems = sDropItems + ";" + str + "," + str;
				}
				rstSQL.bkNext();
			}
			if (sDropItems.length() > 0) {
				// Removes the leading semicolon; an empty result set returns an empty string.
				sDropItems = sDropItems.substring(1);
			}
			return sDropItems;
	           
	           
		}
		
	}
	
	private class GetDropItemsBySQLImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			   String sSQL = VarUtil.toString(paras[0]);
	           BKRowSet rstSQL =  BillMidLib.MBillContext_DBQuery(sSQL,App.getEnv(ui));
	           boolean bCmbInt=rstSQL.getMetaData().getColumnCount() == 2;
	           rstSQL.bkFirst();
	           String sDropItems = "";
	           Object oOneColumn = null;
	           while(!rstSQL.bkIsAfterLast()){
	           	if( bCmbInt ){
	           	 String str = rstSQL.bkGetString(2);
	           	 // Backslashes are doubled before the separators are escaped. Doing it the other
	           	 // way round would also double the escapes just added. "x\y;z" becomes "x\\y\;z".
	           	 str = StringUtil.replaceAll(str, "\\","\\\\");
	           	 str = str.replaceAll(",", "\\\\,").replaceAll(";", "\\\\;");
	           	 // Column 1 supplies the value; a null value gives an empty value half.
	           	 oOneColumn=rstSQL.bkGetObject(1);
	     			
	     			if(oOneColumn != null){
	     			sDropItems += ";" + str + "," + oOneColumn.toString() ;
	     			}else{
	     			sDropItems += ";" + str + "," +"" ;	
	     			}
	       		}else {
		       		 String str = rstSQL.bkGetString(1);
	     			str = StringUtil.replaceAll(str, "\\","\\\\");
	     			str = str.replaceAll(",", "\\\\,").replaceAll(";", "\\\\;");
	     			
	     			sDropItems += ";" + str + "," + str;
	       		}
	           	 rstSQL.bkNext();
	           }
	           // Removes the leading separator, as the prepared-query version does.
	           if(sDropItems.length()>0){
	           	sDropItems=sDropItems.substring(1);
	           }
	           return sDropItems;
		}
		
	}
	
	private class EdgeEnableImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 String edgeKey = VarUtil.toString(paras[0]);
			    boolean result = false;
				result = BillUIHelp.getBillMetaData().MetaEdgeCollection.exists(edgeKey);
				// An edge key missing from the metadata logs an error and returns false.
				if(!result){
					DebugUtil.error("下推边界配置 #"+edgeKey+"# 丢失，请检查配置。");
					return result;
				}
				BillMetaEdge edge=BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(edgeKey);
				// The result is true only when the edge is enabled and both its source and target
				// bill keys exist in the metadata tables.
				result = edge.Enable;
				String srcBillKey = edge.SrcBillKey;
				result = result && BillUIHelp.getBillMetaData().MetaTables.exists(srcBillKey);
				String tgtBillKey = edge.TgtBillKey;
				result = result && BillUIHelp.getBillMetaData().MetaTables.exists(tgtBillKey);
			   return result;
		}
		
	}

	
	private class DateSQLStrImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Date date = VarUtil.toDate(paras[0]);
			// Exactly two arguments give a date-time SQL literal; any other count gives a
			// date-only literal. The value of paras[1] is never read.
			if (paras.length == 2) {
				return UtilSQL.DateTime2SQLstr(App.getEnv(ui).getDBType(), date);
			} 
			return UtilSQL.Date2SQLstr(App.getEnv(ui).getDBType(), date);
		}
		
	}
	
	private class  GetCurRoleIDImpl implements IUIFunctionImpl
	{
 
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return App.getEnv(ui).getRoleID();
		}

	}
	
	private class  GetCurLanguageIDImpl implements IUIFunctionImpl
	{
 
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// Reads the language from the viewer's environment, not from App.getEnv(ui).
			return ui.getEnv().getLangID();
		}

	}

	private class GetCorpListImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String result = "";
			// Only paras[2], the role ID, is read. It is set on a deep-cloned environment, so the
			// company list reflects that role without changing the session.
			int roleID = VarUtil.toInt(paras[2]);
			Env devEnv = new DevEnv();
			devEnv.deepClone(App.getEnv(ui));
			devEnv.setRoleID(roleID);
			CorpList corpList = new CorpList(devEnv);
			for (int i = 0; i < corpList.getCount(); i++) {
				// Items are "name,id;" with a trailing semicolon kept, unlike most lists here,
				// which drop the extra separator.
				result += corpList.getName(i) + "," + corpList.getID(i) + ";";
			}
			return result;
		}
		
	}
	
	private class CorpIDImpl  implements IUIFunctionImpl
	{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Registered twice in init, under corpid and getcorpid, as two separate instances.
			return App.getEnv(ui).getCorpID();
		}
	}
	 
	// 根据公司ID取得公司名
	private class GetCorpNameImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pGetCorpName(App.getEnv(ui), paras);
		}
		
		private String pGetCorpName(Env env,Object[] paras) {
			Integer id = VarUtil.toInt(paras[0]);
			// ID 0 is changed to -1 before the lookup. paras[1] names the dictionary and paras[2]
			// the field whose value is returned as text.
			if (id == 0) {
				id = -1;
			}
			IDictionary dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(env,paras[1].toString());
			String corpName=dictionary.getFieldValue(id.intValue(), paras[2].toString()).toString();
			return corpName;
		}
	}

	private class GetCaptionImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillMetaLinkedTable oMetaBill = ui.getBillDoc().getMetaTable();
			// With an argument, returns the caption of that field; without one, the caption of the
			// bill's table.
			if(paras.length>0){
				return oMetaBill.MetaFields.Item(paras[0].toString()).Caption;
			}
			return oMetaBill.Caption;
		}
		
	}
	
	private class GetOperatorImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return App.getEnv(ui).getUserCode();
		}
		
	}
	
	private class GetOperatorIDImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// One instance serves curoperatorid, getoperatorid and getcuroperator.
			return App.getEnv(ui).getOperatorID();
		}
		
	}

	
	private class GetCurDSNImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return App.getEnv(ui).getDSNWithNoPrefix();
		}
		
	}
	
	private class GetUsedStatusImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] must be a String bill key; any other type fails at this cast.
			return pGetUsedStatus((String) paras[0]);
		}
		
		private String pGetUsedStatus(String sBillKey) {
			BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			BillMetaStatusCollection oStatusCol = linkTbl.getUsedStatuses();
			String sRet = "";
			// 将合法状态值循环到下接拉单列表
			for (BillMetaStatus oStatus : oStatusCol.values()) {
				// Null statuses are skipped. Each status becomes "Caption,Value;", and the final
				// semicolon is removed below.
				if (oStatus != null) {					
					sRet += oStatus.Caption + "," + oStatus.Value + ";";				
				}
			}
			sRet = sRet.length() > 0? sRet.substring(0, sRet.length() - 1) : sRet;
			return sRet;
		}
		
	}

	private class GetCurrentKjqImpl implements IUIFunctionImpl
	{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pGetCurrentKjq(ui, paras);
		}
		
		/**
		 * Arguments are ignored. The current date is taken from the period manager for this
		 * environment and then used to ask for the current Kjq.
		 */
		private Object pGetCurrentKjq(BillViewer oViewer,Object[] paras) {
			PeriodManager instance = PeriodManager.getInstance();
			Env env = App.getEnv(oViewer);
			BKDate currentDate = instance.getM_sCurrentDate(env);
			return instance.getCurrentKjq(env, currentDate);
		}
	}
	/*
	 * 描述：计算指定日币别的汇率。
	 * 传入参数：1.币别字段Key 2.日期字段Key
	 * 返回参数：汇率（Decimal）
	 */
	private class GetChangeRateImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			// Both arguments are field keys. Their values are read from the viewer, not used
			// directly.
			int lCurrencyID = VarUtil.toInt(ui.getValue(paras[0].toString()));
			Date BillDate = VarUtil.toDate(ui.getValue(paras[1].toString()));
			// Picks rates dated on or before the bill date, newest first, each divided by the
			// currency's exchange unit. A rate of 680 with a unit of 100 gives 6.8.
			String sSQL = "select d.CurrencyRate/h.ExchangeUnit as Value from gp_currency h join gp_ExchrDatat d on h.id=d.id where h.id="+lCurrencyID+" and d.ExchrDate<="+UtilSQL.Date2SQLstr(env.getDBType(), BillDate)+" order by ExchrDate desc";
			BKRowSet rst=BillMidLib.MBillContext_DBQuery(sSQL, env);
			BigDecimal dRate= BigDecimal.ONE;
			// Only the first, most recent row is read. With no rows the rate defaults to 1.
			if (rst.bkSize()>0){rst.bkFirst();dRate= rst.bkGetBigDecimal(1);}
			return dRate;
		}
		
	}
	
	// 表身多级列拉叠计算
	// 参数说明：
	// 参数1 明细表列Key
	// 参数2 明细表列显示值，作为分级显示依据
	private class GetTotalGroupDataRowValueImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pGetTotalGroupDataRowValue(ui, paras);
		}
		
		private Object pGetTotalGroupDataRowValue(BillViewer oViewer,Object[] paras) throws Throwable {
			BigDecimal vResult = BigDecimal.ZERO;
			Object vTemp = null;
			Boolean bTemp = false;
			int lDataRow = 0;
			String[] levelOfTotalRow = { "level" };
			// With fewer than two arguments, only a debug message is logged and null is returned.
			if (paras.length < 2) {
				DebugUtil.debug(">缺少参数paras，无法执行pGetTotalGroupDataRowValue");
				return null;
			}
			String sFldKey = paras[0].toString();
			String sSubTotalKey = paras[1].toString();
			BillMetaField oFld = oViewer.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);

			// 找到目标[行、列、表格空间]
			int lOldGrid = oViewer.getActiveGrid();
			int lOldActiveRow = oViewer.getActiveRow();
			int lNewGrid = oFld.GridIndex;
			oViewer.setActiveGrid(lNewGrid);
			// The subtotal level of the field's grid; the scan stops at a subtotal row of this
			// same level.
			int lLevel = VarUtil.toInt(oViewer.getBillDoc().getSubtotalLevel(lNewGrid));
			BKRowSet rTempRst =oViewer.getBillDoc().getSubRst(lNewGrid);
			BKBookmark vOldBmk = rTempRst.getBookMark();
			Object[][] vArray = (Object[][]) null;

			// Scans upward from the row above the active row down to row 2, so rows 0 and 1 are
			// never read.
			for (int rowIndex = lOldActiveRow - 1; rowIndex >= 2; rowIndex--) {
				oViewer.setActiveRow(rowIndex);
				BKBookmark bkmk = oViewer.getBookMark(lNewGrid,rowIndex);
				// A row with no bookmark ends the scan and makes the result null.
				if (bkmk == null) {
					DebugUtil.debug(">BillUILib.BillUIDocument.pGetTotalGroupDataRowValue()第" + rowIndex + "行的sBkmk书签为空,为汇总行");
					vResult = null;
					break;
				}
				// 遇到小计行或固定行时，比较小计级别，级别相同则停止扫描
				if (bkmk.isSubTotal() || bkmk.isFixRow()) {
					if (Math.abs(bkmk.getI()) != 0) {
						lDataRow = Math.abs(bkmk.getI()) - 1;
					}
					rTempRst.bkFirst();
					if (rTempRst.bkSize() > lDataRow) {
						vArray = rTempRst.getRows(Integer.valueOf(rTempRst.bkSize()), BKBookmark.valueOf(1), levelOfTotalRow);
						// The stored level plus one is compared with the grid's subtotal level. An
						// equal level stops the scan; any other subtotal or fixed row is stepped
						// over.
						int lCrrentLevel = VarUtil.toInt(vArray[0][lDataRow]) + 1;
						if (lLevel == lCrrentLevel) {
							break;// 跳出循环
						}

					}

				} else {
					// The first detail row reached sets the group value that the following rows
					// must match.
					if (!bTemp) {
						vTemp = oViewer.getValue(sSubTotalKey);
						bTemp = true;
					}
						
						try {
							// The row is expanded so its values can be read. A failure here is
							// printed and the row is still compared.
							oViewer.getBillUIForm().showDtlLineByRow(lNewGrid, null, rowIndex);
						} catch (Throwable e) {
							e.printStackTrace();
						}// 展开行
							
						// Amounts add up while the group value stays the same. For active row 10
						// with rows 9, 8 and 7 in group A holding 5, 3 and 2, and row 6 in group
						// B, the result is 10.
						if (oViewer.getValue(sSubTotalKey).equals(vTemp)) {
								vResult = vResult.add(VarUtil.toBigDecimal(oViewer.getValue(sFldKey)));
						} else {
							break;
						}

					}
			}
			// 恢复原活动表格、行及书签
			oViewer.setActiveGrid(lOldGrid);
			oViewer.setActiveRow(lOldActiveRow);
			rTempRst.setBookMark(vOldBmk);

			return vResult;
		}
		
	}
	private class GetDiscountTypeImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// Argument positions: material, dealer, amount, unit, discount type and current date.
			int	LNG_MATERIALID = 0,LNG_DEALERID = 1,LNG_AMOUNT = 2,
				LNG_UNITID = 3,LNG_DISCOUNTTYPE = 4,LNG_CURRENT = 5;
			RefParameter<BigDecimal> disCountRate = new RefParameter<BigDecimal>();
			RefParameter<BigDecimal> disCount = new RefParameter<BigDecimal>();
			
			// If any of these arguments is exactly the empty string, the result is -1 and nothing
			// is looked up. The discount-type argument is not checked.
			if(paras[LNG_MATERIALID].equals("")||paras[LNG_DEALERID].equals("")||paras[LNG_CURRENT].equals("")||paras[LNG_AMOUNT].equals("")||paras[LNG_UNITID].equals(""))
			{
				return -1;
			}
			
			int nMtlID = Integer.parseInt(paras[LNG_MATERIALID].toString());
			int	 nDlrID = Integer.parseInt(paras[LNG_DEALERID].toString());
			// paras[5] must already be a java.util.Date; any other type fails at this cast.
			Date dCurrentDate = (Date) paras[LNG_CURRENT];
			BigDecimal dCurrentAmount = VarUtil.toBigDecimal(paras[LNG_AMOUNT]);
			int	nUnitID = Integer.parseInt(paras[LNG_UNITID].toString());
			
			int nDisCountType ;
			int type = VarUtil.toInt(paras[LNG_DISCOUNTTYPE]);
			// Type 1 asks for the customer discount; any other value asks for the supplier
			// discount. Only the type code is returned, and the rate and amount outputs are
			// dropped.
			if(type == 1){
				nDisCountType = DiscountUtil.getCustomerDisCount(App.getEnv(ui), nMtlID, nDlrID, dCurrentDate, dCurrentAmount, nUnitID, disCountRate, disCount);
			}else{
				nDisCountType = DiscountUtil.getSuppliterDicCount(App.getEnv(ui), nMtlID, nDlrID, dCurrentDate, dCurrentAmount, nUnitID, disCountRate, disCount);
			}
			
			return nDisCountType;
		}
		
	}
	
	private class GetDefaultPasswordImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Returns the encrypted form of the empty password for this environment.
			return PwdEncryptor.encryptPWD("", App.getEnv(ui));
		}
		
	}
	
	private class MtlIsQcCheckImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			String sSQL = "";
			int type = env.getDBType();
			// The database type picks a catalog query for the QC_QCBILLKEY table. For any other
			// type the SQL stays empty.
			if(type==EnumDBType.edbtDB2_V){
			    sSQL = "select TabName from SysCat.Tables where TabName like 'QC_QCBILLKEY'";
			}else if(type==EnumDBType.edbtSQLServer_V||type==EnumDBType.edbtSybase_V){
				sSQL = "SELECT NAME from sysobjects where  UPPER(NAME)='QC_QCBILLKEY' AND TYPE='U'";
			}else if(type==EnumDBType.edbtOracle_V){
				sSQL = "SELECT  TNAME FROM TAB WHERE UPPER(TNAME)='QC_QCBILLKEY' AND TABTYPE='TABLE'";
			}
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
			// No rows means the table is missing, so the result is false. The rowset is closed on
			// every return path.
			if (rst.bkSize() == 0){
				rst.close();
				return false;
			}
			
			if(rst.bkGetInt("NEEDQC")!=1){
				rst.close();
				return false;
			}
			rst.close();
			// paras[2] must be an Integer; only the value 1 gives true.
			if(((Integer) paras[2]).intValue()==1){
				return true;
			}else{
				return false;
			}
			
		}
		
	}
	private class DictHasRightImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			String itemKey=(String) paras[0];
			int id=VarUtil.toInt(paras[1]);
			IDictionary dic=BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), itemKey);
			// A missing dictionary gives false; otherwise the result says whether the item ID
			// exists in it.
			if(dic!=null){
			return dic.existsItem(id);
			}else{
				return false;
			}
		}
		
	}
	
	
	private class DateToPeriodImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			PeriodManager instance = PeriodManager.getInstance();
			// Walks through all accounting periods returned for this viewer.
			BKRowSet bKRowSet = instance.getAllPeriod(ui);
			bKRowSet.bkFirst();
			int id = 0;
			BKDate date = null;
			// A Date argument is reduced to its yyyy-MM-dd day. Any other value is read as text
			// through java.sql.Date.valueOf, which throws IllegalArgumentException unless the text
			// has that form.
			if(paras[0] instanceof Date){
				date = new BKDate(DateUtil.format(paras[0], "yyyy-MM-dd"));
			}else{
				date = new BKDate(java.sql.Date.valueOf(paras[0]+""));
			}
			while(!bKRowSet.bkIsAfterLast()){
				// Each bound is widened by one day and compared strictly, so both the start and
				// end days count as inside the period.
				BKDate startDate = new BKDate(DateUtil.dateAdd(bKRowSet.bkGetDate("STARTDATE"), -1));
				BKDate endDate = new BKDate(DateUtil.dateAdd(bKRowSet.bkGetDate("ENDDATE"), 1));
				if (date.before(endDate) && date.after(startDate)) {
					// The loop does not stop at a match, so the last matching period wins. With no
					// match the result is 0.
					id=bKRowSet.bkGetInt("ID");
				}
				bKRowSet.bkNext();
			}
			
			return id;
		}
		
	}
	// 参数：0 字典Key 1 ID 2 取值字段 3 默认值
		public static class GetDicValueByIDImpl implements
				IUIFunctionImpl {

			@Override
			public Object eval(BillViewer ui, String f, Object[] paras)
					throws Throwable {
				String dictKey= VarUtil.toString(paras[0]);
				int ID = VarUtil.toInt(paras[1]);
				String propKey = VarUtil.toString(paras[2]);
				// The default is an empty string when paras[3] is missing.
				Object defaultV = paras.length > 3 ? paras[3] : "";
				IDictionary dic = BKDictionarys.getDictInstance(App.getEnv(ui),
						dictKey);
				Object rtn = dic.getFieldValue(ID, propKey);

				// Enum values are unwrapped to their plain value. instanceof is already false for
				// null, so the null check adds nothing.
				if (rtn != null && rtn instanceof AbstractEnum) {
					rtn = ((AbstractEnum) rtn).get();
				}

				// A missing field value returns the default instead of null.
				if (rtn == null) {
					rtn = defaultV;
				}
				return rtn;
			}
		}

	// 执行SQL语句，增删改及建表语句按更新方式执行
	private class DBSQLImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			int lSize = paras.length;
			// With no arguments the result is null and nothing runs.
			if (lSize < 1) {
				return null;
			}
			String sSQL = paras[0].toString();
			if( lSize > 1 ){
				// A second argument is appended after a space, so the SQL can arrive in two
				// pieces.
				sSQL += " " + paras[1];
			} else if( lSize > 2) {
				sSQL += " " + paras[2]; // 不应该出现
			}
			// The prefix test is case-sensitive. Only lower-case insert, update, delete or create
			// statements take the update-style call; "INSERT" runs through the plain query path.
			if( sSQL.startsWith("insert") || sSQL.startsWith("update") || sSQL.startsWith("delete") || sSQL.startsWith("create") ){
				BillMidLib.MBillContext_DBQuery(sSQL, true, true, App.getEnv(ui));
			} else {
				BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(ui));
			}
			
			return true;
		}
		
	}
	private class GetCondValueImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Reads the value stored under the key in the document's parameter map, such as the
			// list GetSelectedValue writes.
			Object ibllf_runFormula = ui.getBillDoc().paraDictionary.get(paras[0]);
			// A blank stored value is replaced with the default from paras[1], when one is passed.
			if (StringUtil.isBlankOrNull(ibllf_runFormula) && paras.length>1) {
				ibllf_runFormula = paras[1];// 使用传入的默认值
			}
			// With no value and no default, the result is a typed empty value from the field's
			// metadata: item IDs give -1, numeric types give 0, booleans give false and anything
			// else gives "". The key must name a field of the bill.
			if (StringUtil.isBlankOrNull(ibllf_runFormula)) {
				EBillFieldType fieldType = ui.getBillDoc().getMetaTable().MetaFields.Item("" + paras[0]).FieldType;
				if (fieldType == EBillFieldType.ebftItemID) {
					ibllf_runFormula = -1;
				} else if (fieldType == EBillFieldType.ebftPrice
						|| fieldType == EBillFieldType.ebftAmount
						|| fieldType == EBillFieldType.ebftMoney
						|| fieldType == EBillFieldType.ebftInt
						|| fieldType == EBillFieldType.ebftDecimal) {
					ibllf_runFormula = 0;
				} else if (fieldType == EBillFieldType.ebftBool) {
					ibllf_runFormula = false;
				} else
					ibllf_runFormula = "";
			}
			return ibllf_runFormula;

		}
		
	}
	
	private class HasRightImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pHasRight(App.getEnv(ui), paras);
		}
		
		public boolean pHasRight(Env env,Object[] paras) {
			int nUserRoleID = env.getRoleID();
			boolean hasRight = false;
			// A null argument array grants the right. An empty array denies it, because no
			// argument can match.
			if (paras != null) {
				int count = paras.length;
				
				for (int i = 0; i < count; i++) {
					// Any argument equal to the session role ID grants the right: role 3 with
					// arguments (1, 3) gives true.
					if (nUserRoleID == VarUtil.toInt(paras[i])) {
						hasRight = true;
						break;
					}
				}
				
			} else {
				hasRight = true;
			}
			return hasRight;
		}
	}
	/*
	 * 功能描述（执行Query语句，直接获取其中的第一个字段的值） 参数说明：0.需要获取的字段,1-5.各数据库类型对应的查询语句
	 */
	private class SDBQueryImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sSQL = "";
			int nSize = paras.length;
			
			int dbType = App.getEnv(ui).getDBType();

			// The database type chooses the argument that holds the SQL: DB2 uses 1, SQL Server 2,
			// Oracle 3, MySQL 4 and Sybase 5.
			int m = 0;
			if( dbType == EnumDBType.edbtDB2_V){
				m = 1;
			} else if (dbType == EnumDBType.edbtSQLServer_V ){
				m = 2;
			} else if (dbType == EnumDBType.edbtOracle_V){
				m = 3;
			} else if (dbType == EnumDBType.edbtMySQL_V) {
				m = 4;
			} else if( dbType == EnumDBType.edbtSybase_V ){
				m=5;
			}
			// Too few arguments for the chosen position return "". On Oracle, three arguments give
			// a size of 3, less than 4, so nothing runs.
			if (nSize < m + 1)
				return "";
			sSQL = paras[m].toString();// 取数据库类型所对应的参数
			// An empty SQL text for this database returns "" without a query. Otherwise the value
			// of the field named by paras[0] is returned.
			if (sSQL.length() > 0) {
				return BillMidLib.MBillContext_DBQueryFieldValue(paras[0].toString(), sSQL,App.getEnv(ui));
			} else
				return "";

		}
		
	}
	

	private class GetMonthFirstDayImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Without an argument the current date is used. Calendar months start at 0, so one is
			// added before asking for the first date of that month.
			Date date = paras.length>0 ? DateUtil.getDate(paras[0].toString()) : DateUtil.getCurrDate();
			Calendar cale = Calendar.getInstance();
			cale.setTime(date);
			return DateUtil.getFirstDateInMonth(cale.get(Calendar.YEAR),
					cale.get(Calendar.MONTH) + 1);
		}
		
	}
	private class GetMonthLastDayImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Date date = null;		
			// A missing or blank argument falls back to the current date, then the same month
			// arithmetic finds the last day.
			if (paras.length == 0 || StringUtil.isBlankOrNull(paras[0]))
				date = DateUtil.getCurrDate();
			else
				date = DateUtil.getDate(paras[0].toString());
			Calendar cale = Calendar.getInstance();
			cale.setTime(date);
			return DateUtil.getLastDateInMonth(cale.get(Calendar.YEAR),
					cale.get(Calendar.MONTH) + 1);
		}
		
	}
	
	private class  GetMAPDLLSQLImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return BillMidBiz.MGetDLLSQL_getMAPDLLSQL(ui.getEnv());
		}
		
	}
	
	private class GetMonthAllDayImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Year and month default to the current ones; a blank argument also keeps the default.
			int nYear = VarUtil.toInt(DateUtil.getCurrTimeStr("yyyy"));
			if ((paras.length > 0) && (!StringUtil.isBlankOrNull(paras[0])))
			{
				nYear = VarUtil.toInt(paras[0]);
			}
			int nMonth = VarUtil.toInt(DateUtil.getCurrTimeStr("MM"));
			if ((paras.length > 1) && (!StringUtil.isBlankOrNull(paras[1])))
			{
				nMonth = VarUtil.toInt(paras[1]);
			}
			Date dStart = DateUtil.getFirstDateInMonth(nYear, nMonth);
			Date dEnd = DateUtil.getLastDateInMonth(nYear, nMonth);
			// Days are counted from the first to the last date of the month, plus one. A 30-day
			// month gives 29 whole days between them, plus 1, so 30.
			long nDays = (dEnd.getTime() - dStart.getTime()) / 86400000L + 1L;
			String sDropItems = "";
			for (int i = 1; i <= nDays; i++)
			{
				// Builds items "1,1;2,2;..." up to the day count, and the leading semicolon is
				// removed below.
				sDropItems = sDropItems + ";" + i + "," + i;
			}
			if (sDropItems.length() > 0)
			{
				sDropItems = sDropItems.substring(1);
			}
			return sDropItems;
		}
	}
	
	
	// 打开页面, 第一个参数是菜单Key, 第二个参数是打开方式
	private class OpenItemImpl implements IUIFunctionImpl
	{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] is the menu key and paras[1], as an int, is the open mode.
			ModAscend.openItem(ui, paras[0].toString(), VarUtil.toInt(paras[1]));
			return true;
		}
		
	}
	private class GetSubTotalRowGrpFldKeyImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 取表身小计行
			int lGridIndex = ui.getActiveGrid();
			// With no bookmark on the active row, or a row that is not a subtotal row, the result
			// is "".
			BKBookmark lBkmk = ui.getBookMark();
			if(lBkmk==null){
				return "";
			}
			if (lBkmk.isSubTotal()) {
				// 每次光标行的bookmark变化时，更新小计级别信息
				ui.getBillDoc().setSubtotalBkmk(lGridIndex, lBkmk);
			} else {
				return "";
			}
			// 取BookMark中对应的小计级别
			Integer lLevel = ui.getBillDoc().getSubtotalLevel(lGridIndex);
			// Levels start at 1 and the subtotal list starts at 0, so level 2 reads the second
			// subtotal definition.
			BillMetaSubtotal oSubTotal = ui.GetSubTotals(lGridIndex).GetSubTotalByIndex(lLevel - 1);

			return oSubTotal.GroupFieldKeys;
		}
		
	}
	
	private class WeekDayImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			DateUtil date = new DateUtil(DateUtil.format(paras[0], null));
			// With one argument the result is the numeric weekday from getWeekDay(1).
			if (paras.length == 1) {
				return date.getWeekDay(1);
			}
			if (paras.length == 2) {
				// With two arguments a blank second one is treated as 1.
				if(!"".equals(paras[1].toString())){
					return date.getWeekDay(VarUtil.toInt(paras[1]));
				}else{
					return date.getWeekDay(1);
				}
			}
			// With three or more arguments a blank second one is replaced by 1 in the caller's own
			// array, so the change stays visible to the caller.
			if ("".equals(paras[1].toString())) {
				paras[1] = 1;
			}
			int lWeekDay = date.getWeekDay(VarUtil.toInt(paras[1]));
			// The third argument picks the output: 1 gives the number, 2 gives the Chinese name,
			// and any other value gives the English name.
			if (VarUtil.toInt(paras[2]) == 1) {
				return date.getWeekDay(VarUtil.toInt(paras[1]));
			}
			if (VarUtil.toInt(paras[2]) == 2) {
				String sChineseWeek = "";
				// Numbers 1 to 7 map from Sunday to Saturday; any other number gives an empty
				// string.
				switch (lWeekDay) {
				case 1:
					sChineseWeek = "星期日";
					break;
				case 2:
					sChineseWeek = "星期一";
					break;
				case 3:
					sChineseWeek = "星期二";
					break;
				case 4:
					sChineseWeek = "星期三";
					break;
				case 5:
					sChineseWeek = "星期四";
					break;
				case 6:
					sChineseWeek = "星期五";
					break;
				case 7:
					sChineseWeek = "星期六";
					break;
				}
				return sChineseWeek;
			}
			String sEnglishWeek = "";
			switch (lWeekDay) {
			case 1:
				sEnglishWeek = "Sunday";
				break;
			case 2:
				sEnglishWeek = "Monday";
				break;
			case 3:
				sEnglishWeek = "Tuesday";
				break;
			case 4:
				sEnglishWeek = "Wednesday";
				break;
			case 5:
				sEnglishWeek = "Thursday";
				break;
			case 6:
				sEnglishWeek = "Friday";
				break;
			case 7:
				sEnglishWeek = "Saturday";
				break;
			}
			return sEnglishWeek;
		}
		
	}
	
	
	private class RptSetGridImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Makes the given grid active and moves to that grid's focus row, so later field reads
			// use that row.
			ui.setActiveGrid(VarUtil.toInt(paras[0]));
			ui.setActiveRow(ui.BFUI().getFocusRow(VarUtil.toInt(paras[0])));

			return true;
		}
		
	}
	
	
	private class RfcQueryImpl   implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(paras[0].toString(), App.getEnv(ui));
			// A null rowset gives "". Otherwise the rows are turned into XML by the RFC data
			// helper.
			if(rst!=null) {
				return RfcDataUtil.rfcDataToXML(rst);
			} 
			return "";
			
		}
		
	}
	
	private class ClearSessionIDImpl    implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Clears the session ID of this viewer's environment.
			App.clearSessionID(App.getEnv(ui));
			return true;
		}
		
	}
	
	private class GetSpellImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String word = VarUtil.toString(paras[0]);
			// The second argument chooses full pinyin when true and only the initial letters
			// otherwise; it defaults to initials.
			boolean bFullSpell = paras.length>1 ? VarUtil.toBoolean(paras[1]) : false;
			String piny = "";
			if(bFullSpell){
				piny = PinyinHelper.getPinYin(word);
			}else {
				piny = PinyinHelper.getPinYinHeadChar(word);
			}
			return piny;
		}
		
	}

	private class CheckServerTimeImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The unit defaults to "H". Unknown units leave the result at 0.
			String type = paras.length>0 ? VarUtil.toString(paras[0]) : "H";
			
			String sFormat = "yyyy-MM-dd HH:mm:ss";
			Date serverDate = BKMSysBase.getDBDate(sFormat, App.getEnv(ui));
			Date ClientDate = new Date();
			double time=0;
			if (type.equalsIgnoreCase("H")) {
				// Server time minus client time in milliseconds, divided in whole units before the
				// conversion to double, so the fraction is dropped: a server 90 minutes ahead
				// gives 1.0 for H and 90.0 for M.
				time = (serverDate.getTime() - ClientDate.getTime())/(1000*60*60)*1.0;
				
			}else if (type.equalsIgnoreCase("M")) {
				time = (serverDate.getTime() - ClientDate.getTime())/(1000*60)*1.0;
			}else if (type.equalsIgnoreCase("S")) {
				time = (serverDate.getTime() - ClientDate.getTime())/(1000)*1.0;
			}
			return time;
		}
		
	}
	
	private class SwitchOffPushImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			
			HashMapKeyIgnoreCase<Object> oSwitchObj = null;
			BillDocument oDoc = ui.getBillDoc();
			// The stash map is created the first time and reused after that. Its keys ignore case.
			if(oDoc.getSwitchObject()==null){
				oDoc.setSwitchObject(new HashMapKeyIgnoreCase<Object>());	
			}
			oSwitchObj = oDoc.getSwitchObject();
			if (oDoc != null) {
				// Marks the document as switched off, then stores each table rowset as rst1 to
				// rstN, numbered from 1, and each grid rowset as rstSub0 onward, numbered from 0.
				// SwitchOffPop expects these exact keys.
				oDoc.SwitchOff = true;
				for (int m = 1; m <= oDoc.getMetaTable().GetTableCount(); m++) {
					oSwitchObj.put("rst" + m, oDoc.getRst(m));
				}
				for (int m = 0; m < oDoc.getMetaTable().GetGridCount(); m++) {
					oSwitchObj.put("rstSub" + m, oDoc.getSubRst(m));
				}
			}
			return true;
		}
		
	}

	private class SwitchOffPopImpl  implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			BillDocument oDoc = ui.getBillDoc();
			// Reads the map filled by SwitchOffPush, so a push must come before this call.
			HashMapKeyIgnoreCase<Object> oSwitchObj = oDoc.getSwitchObject();
            
			if (oDoc != null) {
				for (int m = 1; m <= oDoc.getMetaTable().GetTableCount(); m++) {
					// Only slots that are now null are restored, so a rowset set after the push is
					// kept and not overwritten.
					if (oDoc.getRst(m) == null) {
						oDoc.setRst(m, (BKRowSet) oSwitchObj.get("rst" + m));

					}
				}
				for (int m = 0; m < oDoc.getMetaTable().GetGridCount(); m++) {
					if (oDoc.getSubRst(m) == null) {
						oDoc.setSubRst(m,(BKRowSet)oSwitchObj.get("rstSub" + m));
					}
				}
				oSwitchObj = null;
				// Clears the switch-off flag after the rowsets have been put back.
				oDoc.SwitchOff = false;
			}
			return true;
		}
		
	}
	
	
	
	
	private class GetRowSetMetaDataImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sTableName = paras[0].toString();
			boolean bSelect = true;
			String sSQL = "";
			// With bSelect true, the default, paras[0] is wrapped as a subquery with a condition
			// that is never true. No rows come back, but the columns are known. With false the
			// text runs as given.
			if(paras.length>=2) {
				bSelect = VarUtil.toBool(paras[1]);
			}
			if(bSelect) {
				sSQL = "select * from ("+sTableName+") a where 1=2";
			} else {
				sSQL = sTableName;
			}

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(ui));
			// Only the column names are returned.
			String sDBColumns = rst.getAllColumnName();
			return sDBColumns;
		}
		
	}

	private class GetSelectedValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fldKey = VarUtil.toString(paras[0]);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			// The field's grid is searched for its first column of select type, the check box that
			// marks rows.
			BillMetaField fld = metaTable.MetaFields.Item(fldKey);
			int gridIndex = fld.GridIndex;
			BillMetaField selectFld = null;
			for (BillMetaField t : metaTable.getUIGrid(gridIndex).getColFields()) {
				if (t.FieldType == EBillFieldType.ebftSelect) {
					selectFld = t;
					break;
				}
			}
			// A grid without a select column returns false and leaves the parameter map unchanged.
			if (selectFld == null) {
				return false;
			}
			// The active grid and row are saved and restored after the loop, which moves the
			// active row.
			int oldActiveGrid = ui.getActiveGrid();
			int oldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(gridIndex);
			String datas = "";
			int lastDataRow = ui.getLastDataRow();
			for (int row = ui.getFirstDataRow(); row <= lastDataRow; row ++) {
				ui.setActiveRow(row);
				// For each checked row the field's value text is added once; values already in the
				// list are skipped, and items are joined with ";".
				if (VarUtil.toBool(ui.getValue(selectFld))) {
					String data = ui.getValue(fld).toString();
					if (!StringUtil.instr(datas, data, ";")) {
						datas = StringUtil.join(datas, data, ";");
					}
						
				}
			}
			// The list is stored in the document's parameter map under the field key, where
			// GetCondValue with that key can read it.
			ui.getBillDoc().paraDictionary.put(fldKey, datas);
			ui.setActiveGrid(oldActiveGrid);
			ui.setActiveRow(oldActiveRow);
			return true;
		}

	}
	
	private  class URLEncoderImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
		throws Throwable {
			// One argument encodes as UTF-8 and two use paras[1] as the charset name. Any other
			// count throws BKError. URLEncoder turns spaces into "+".
			if (paras.length == 1) {
				return URLEncoder.encode(VarUtil.toString(paras[0]), "UTF-8");
			} else if(paras.length ==2) {
				return URLEncoder.encode(VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
			}
			throw new BKError("URLEncoder参数错误");
		}
		
	} 
	
	private  class URLDecoderImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// Same argument rules as the encoder: UTF-8 by default, or the charset named in
			// paras[1].
			if (paras.length == 1) {
				return URLDecoder.decode(VarUtil.toString(paras[0]), "UTF-8");
			} else if(paras.length ==2) {
				return URLDecoder.decode(VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
			}
			throw new BKError("URLDecoder参数错误");
		}
		
	} 

	public void init() {
		// One ServerDateImpl instance is stored under two names, so serverdate and dbdate share
		// its cached server time.
		IUIFunctionImpl impl = new ServerDateImpl();
		mapFuncImpl.put("serverdate", impl);
		mapFuncImpl.put("dbdate", impl);          
		mapFuncImpl.put("dicthasright", new DictHasRightImpl());        
		mapFuncImpl.put("detailcategory", new  DetailCategoryImpl());         
		mapFuncImpl.put("dynamiccatetorylabel",new DynamicCategoryLabelImpl());        
		mapFuncImpl.put("dynamicserieslabel",new  DynamicSeriesLabelImpl());
		mapFuncImpl.put("dynamiccatetory",new DynamicCategoryImpl());		
		mapFuncImpl.put("dynamicseries",new DynamicSeriesImpl());                    
		// Mixed-case names are lower-cased here to match the lower-case lookup in eval. Keys such
		// as dynamiccatetorylabel are stored with exactly that spelling, and callers must use it.
		mapFuncImpl.put("GetAutoID".toLowerCase(),new GetAutoIDImpl());         
		mapFuncImpl.put("getdefaultbankid",new GetDefaultBankIDImpl());        
		mapFuncImpl.put("getmonthsource",new GetMonthSourceImpl());        
		mapFuncImpl.put("midevalexp",new MidEvalExpImpl());         
		mapFuncImpl.put("getdicsvalue",new GetDicsValueImpl());
		
		mapFuncImpl.put("getcurdealer",new GetCurDealerImpl());
		mapFuncImpl.put("enumcombfieldvalues",new EnumCombFieldValuesImpl());
	    
	    mapFuncImpl.put("SaveToDic".toLowerCase(),new SaveToDicImpl());         
		mapFuncImpl.put("StartForeCommond".toLowerCase(),new StartForeCommondImpl()); 
		mapFuncImpl.put("GetTableName".toLowerCase(),new GetTableNameImpl());     
		mapFuncImpl.put("space",new SpaceImpl());   
		mapFuncImpl.put("NewBill".toLowerCase(),new NewBillImpl());   
		mapFuncImpl.put("GetExpandFldKey".toLowerCase(),new GetExpandFldKeyImpl());  
		mapFuncImpl.put("getTimeDifference".toLowerCase(),new GetTimeDifferenceImpl());  
		mapFuncImpl.put("ReMigrate".toLowerCase(), new ReMigrateImpl());          
		mapFuncImpl.put("FileCopy".toLowerCase(),new FileCopyImpl()); 
		mapFuncImpl.put("FileUpload".toLowerCase(),new FileUploadImpl());
		mapFuncImpl.put("FileDownload".toLowerCase(),new FileDownloadImpl());
		mapFuncImpl.put("MaintainDictionary".toLowerCase(),new MaintainDictionaryImpl());
		mapFuncImpl.put("GetRoleList".toLowerCase(),new GetRoleListImpl());
		mapFuncImpl.put("GetLastLogin".toLowerCase(),new GetLastLoginImpl());
		
		mapFuncImpl.put("Login".toLowerCase(),new LoginImpl());
		mapFuncImpl.put("LoginCheck".toLowerCase(),new LoginCheckImpl());
		mapFuncImpl.put("GetOperatorList".toLowerCase(),new GetOperatorListImpl());
		mapFuncImpl.put("RefreshOptList".toLowerCase(),new RefreshOptListImpl());
		mapFuncImpl.put("GetOperatorCodeByID".toLowerCase(),new GetOperatorCodeByIDImpl());
		mapFuncImpl.put("GetOperatorIDByCode".toLowerCase(),new GetOperatorIDByCodeImpl());
		mapFuncImpl.put("GetDescriptionByDsn".toLowerCase(),new GetDescriptionByDsnImpl());
		mapFuncImpl.put("GetDsnByDescription".toLowerCase(),new GetDsnByDescriptionImpl());
		mapFuncImpl.put("GetDBTypeByDescription".toLowerCase(),new GetDBTypeByDescriptionImpl());
		mapFuncImpl.put("GetDsnList".toLowerCase(),new GetDsnListImpl());
		mapFuncImpl.put("DicCacheAll".toLowerCase(),new DicCacheAllImpl());
		
		mapFuncImpl.put("getdropitemsbysqlpre",new GetDropItemsBySQLPreImpl());        
		mapFuncImpl.put("getdropitemsbysql",new GetDropItemsBySQLImpl());       
		mapFuncImpl.put("edgeenable",new EdgeEnableImpl());     
		mapFuncImpl.put("datesqlstr",new DateSQLStrImpl());     
		mapFuncImpl.put("getcurroleid",new GetCurRoleIDImpl());     
		mapFuncImpl.put("getcurdsn",new GetCurDSNImpl());     
		
		mapFuncImpl.put("GetCorpList".toLowerCase(),new GetCorpListImpl());     
		mapFuncImpl.put("getcorpname",new GetCorpNameImpl());     
		mapFuncImpl.put("getcaption",new GetCaptionImpl());     
		mapFuncImpl.put("corpid",new CorpIDImpl());     
		mapFuncImpl.put("getcorpid",new CorpIDImpl());
		mapFuncImpl.put("getoperator",new GetOperatorImpl());     
		// One instance is stored under three operator-ID names; corpid and getcorpid instead get
		// separate instances.
		impl = new GetOperatorIDImpl();
		mapFuncImpl.put("curoperatorid",impl);   
		mapFuncImpl.put("getoperatorid",impl);   
		mapFuncImpl.put("getcuroperator",impl);   
		mapFuncImpl.put("getusedstatus",new GetUsedStatusImpl());   
		
		mapFuncImpl.put("getcurrentkjq", new GetCurrentKjqImpl());   
		mapFuncImpl.put("getchangerate", new GetChangeRateImpl());   
		mapFuncImpl.put("gettotalgroupdatarowvalue", new GetTotalGroupDataRowValueImpl());   
		mapFuncImpl.put("getdiscounttype", new GetDiscountTypeImpl());   
		mapFuncImpl.put("getdefaultpassword", new GetDefaultPasswordImpl());   
		mapFuncImpl.put("mtlisqccheck", new MtlIsQcCheckImpl());   
		mapFuncImpl.put("datetoperiod", new DateToPeriodImpl());   
		mapFuncImpl.put("getdicvaluebyid", new GetDicValueByIDImpl());
		mapFuncImpl.put("filekill", new FileKillImpl());
		mapFuncImpl.put("FileExistAbs".toLowerCase(), new ExistAbsFileImpl());
		mapFuncImpl.put("FileExist".toLowerCase(), new ExistFileImpl());
		mapFuncImpl.put("dbsql", new DBSQLImpl());   
		mapFuncImpl.put("getcondvalue", new GetCondValueImpl());
		mapFuncImpl.put("hasright", new HasRightImpl());
		mapFuncImpl.put("sdbquery", new SDBQueryImpl());
		mapFuncImpl.put("GetMonthFirstDay".toLowerCase(), new GetMonthFirstDayImpl());
		mapFuncImpl.put("GetMonthLastDay".toLowerCase(), new GetMonthLastDayImpl());
		mapFuncImpl.put("GetMonthAllDay".toLowerCase(), new GetMonthAllDayImpl());
		mapFuncImpl.put("WeekDay".toLowerCase(), new WeekDayImpl());
		mapFuncImpl.put("OpenItem".toLowerCase(), new OpenItemImpl());
		mapFuncImpl.put("GetSubTotalRowGrpFldKey".toLowerCase(), new GetSubTotalRowGrpFldKeyImpl());
		mapFuncImpl.put("RptSetGrid".toLowerCase(), new RptSetGridImpl());
		mapFuncImpl.put("rfc_query".toLowerCase(), new RfcQueryImpl());
		mapFuncImpl.put("CheckServerTime".toLowerCase(), new CheckServerTimeImpl());
		mapFuncImpl.put("ClearSessionID".toLowerCase(), new ClearSessionIDImpl());
		mapFuncImpl.put("GetSpell".toLowerCase(), new GetSpellImpl());
		mapFuncImpl.put("GetSelectedValue".toLowerCase(), new GetSelectedValueImpl());
		mapFuncImpl.put("getRowSetMetaData".toLowerCase(), new GetRowSetMetaDataImpl());
		mapFuncImpl.put("SwitchOffPush".toLowerCase(), new SwitchOffPushImpl());
		mapFuncImpl.put("SwitchOffPop".toLowerCase(), new SwitchOffPopImpl());		
		mapFuncImpl.put("ChangeStr".toLowerCase(), new pChangeStr());	
		mapFuncImpl.put("GetCurLanguageID".toLowerCase(),new GetCurLanguageIDImpl());     
		mapFuncImpl.put("SwitchRole".toLowerCase(),new SwitchRoleImpl());     	
		mapFuncImpl.put("GetMAPDLLSQL".toLowerCase(),new GetMAPDLLSQLImpl());
		mapFuncImpl.put("URLDecoder".toLowerCase(),new URLDecoderImpl());     	
		mapFuncImpl.put("URLEncoder".toLowerCase(),new URLEncoderImpl());     	
	}

	

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras)
			throws Throwable {

		// Lowering the name makes calls ignore case, so "GetAutoID" and "getautoid" reach the same
		// handler.
		f = f.toLowerCase();
		IUIFunctionImpl impl= mapFuncImpl.get(f);
		if(impl == null) {
			// Unknown names throw a RuntimeException carrying the lower-cased name.
			throw new RuntimeException("unkown function:"+f);
		}
		return impl.eval(ui, f, paras);
	}

	@Override
	public String[] getNames() {

		// Returns the registered names, lower-case and in sorted order, aliases included.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

}
