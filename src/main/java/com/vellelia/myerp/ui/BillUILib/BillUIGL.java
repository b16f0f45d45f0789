/*
 * Bill-screen formula library that routes named calls to small handler objects. The constructor
 * fills a static map from lowercase name to handler. eval lowercases the requested name, looks up
 * its handler and delegates to it, and getNames lists the registered keys. Handlers work on the
 * given viewer, on open forms, on caches or on the database environment.
 */
package com.vellelia.myerp.ui.BillUILib;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.function.ModUIFormula;
import com.vellelia.myerp.billui.function.UIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.TreeMap;

/**
 * 单据界面公用函数
 * 
 */
public class BillUIGL implements IUIFunction {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares one map, and each constructor call re-puts the same keys,
	 * replacing the earlier handlers. Keys are lowercase, and TreeMap keeps them sorted for
	 * getNames.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	/**
	 * 构造函数
	 */
	public BillUIGL() {
		init();
	}

	@Override
	public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
		// Lowercasing makes lookup case-insensitive against the lowercase keys from init; a null
		// name throws NullPointerException here.
		funcName = funcName.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(funcName);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + funcName);
		}
		return impl.eval(ui, funcName, paras);

	}

	@Override
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	/**
	 * 初始化
	 */
	private void init() {
		mapFuncImpl.put("RefreshAllMenu".toLowerCase(), new RefreshAllMenu());
		mapFuncImpl.put("GetNextValue".toLowerCase(), new GetNextValue());
		mapFuncImpl.put("SDBQuery".toLowerCase(), new SDBQueryImpl());
		mapFuncImpl.put("HasShowUIForm".toLowerCase(), new HasShowUIFormImpl());
		mapFuncImpl.put("SetFormWindowState".toLowerCase(), new SetFormWindowState());
		mapFuncImpl.put("RefreshNavigate".toLowerCase(), new RefreshNavigateImpl());
	}

	/**
	 * 刷新全部菜单
	 */
	private class RefreshAllMenu extends UIFunctionImpl {
		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// Both caches are released first so that the menu rebuild below reads fresh dictionary
			// and query data.
			BKDictionarys.INSTANCE.releaseDictionary();
			ModUIFormula.releaseDBCachedQuery();

			App.getStartUp().refreshAllMenu();
		}
	}

	/**
	 * 获取明细单据中下一行记录的值
	 */
	private class GetNextValue implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// FieldKey NextRow
			int oldRow = ui.getActiveRow();
			// Temporarily moves down one row and restores it after the read: with active row 3,
			// paras[0] is read from row 4, then row 3 is active again.
			ui.setActiveRow(oldRow + 1);
			Object ret = ui.getValue(paras[0].toString());
			ui.setActiveRow(oldRow);
			return ret;
		}
	}

	/**
	 * 判断单据界面是否已经显示
	 */
	private class HasShowUIFormImpl implements IUIFunctionImpl {

		/**
		 * 函数执行入口
		 */
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return App.existBillUIForm(VariantConvertor.toString(paras[0]));
		}
	}

	/**
	 * 导航跳转,刷新待办项
	 */
	private class RefreshNavigateImpl implements IUIFunctionImpl {

		/**
		 * 函数执行入口
		 */
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] names the form and paras[1] the field. An optional paras[2] is written as a
			// string; otherwise the field's current value is written back through setValue. True
			// is returned even when no form matches.
			Object form = App.getBillUIForm(VariantConvertor.toString(paras[0]));
			if (form != null) {
				String fieldKey = VariantConvertor.toString(paras[1]);
				BillUIForm billUIForm = (BillUIForm) form;
				if (paras.length > 2) {
					billUIForm.setValue(fieldKey, false, false, false, "" + paras[2]);
				} else {
					Object value = billUIForm.getValue(fieldKey);
					billUIForm.setValue(fieldKey, false, false, false, value);
				}
			}
			return true;
		}
	}

	/**
	 * SDBQuery
	 */
	private class SDBQueryImpl implements IUIFunctionImpl {
		/**
		 * 函数执行入口
		 */
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);

			int paramCount = paras.length;

			// 根据数据库类型选择对应的 SQL 参数位置
			int dbType = env.getDBType();
			// paras[0] is the column name, and the SQL sits at a slot chosen by database type: DB2
			// 1, SQL Server 2, Oracle 3, Sybase 5. Any other type keeps 0, so paras[0] is also
			// read as the SQL.
			int sqlIndex = 0;
			if (dbType == EnumDBType.edbtDB2_V) {
				sqlIndex = 1;
			} else if (dbType == EnumDBType.edbtSQLServer_V) {
				sqlIndex = 2;
			} else if (dbType == EnumDBType.edbtSybase_V) {
				sqlIndex = 5;
			} else if (dbType == EnumDBType.edbtOracle_V) {
				sqlIndex = 3;
			}
			// Too few arguments yields an empty string instead of a query; on Sybase, for example,
			// fewer than six parameters returns "".
			if (paramCount < sqlIndex + 1) {
				return "";
			}

			String sql = VariantConvertor.toString(paras[sqlIndex]);
			String colName = VariantConvertor.toString(paras[0]);
			return BillMidLib.MBillContext_DBQueryFieldValue(colName, sql, env);
		}
	}

	private class SetFormWindowState extends UIFunctionImpl {
		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			int windowstate = VariantConvertor.toInt(paras[0]);
			// Only state 2 is handled, sizing the form to the screen minus 60 pixels of height, so
			// 1920x1080 becomes 1920x1020; any other state does nothing.
			if (windowstate == 2) {
				Dimension maxSize = Toolkit.getDefaultToolkit().getScreenSize();

				maxSize.height -= 60;

				ui.setPrefSize(maxSize);
			} else {
				return;
			}
		}
	}
}
