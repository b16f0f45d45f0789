package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import java.awt.Font;
import java.util.TreeMap;

/**
 * 实现属于单据的界面函数。
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {
	private static final long serialVersionUID = 1L;

	/**
	 * This map is static and shared by every instance, but it is filled from the instance method
	 * init(). Each new BillUIFunction therefore puts every entry again and replaces the previous
	 * impl objects. The impls are inner classes, so the ones left in the map belong to the
	 * instance constructed most recently. Every key is stored in lower case and TreeMap compares
	 * keys case-sensitively, so a name only matches once it has been lowercased.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	private static HashMapKeyIgnoreCase<Integer> moduleSynUserCount;

	/**
	 * Boolean rather than boolean, so the field can start as null, a state distinct from both true
	 * and false.
	 */
	private static Boolean dogExist = null;

	static final String PROPERTYGROUP = "PropertyGroup";

	private class IsWFMappingImpl implements IUIFunctionImpl {
		// 判断当前单据是否已经工作流映射，如果是返回true，否则返回false
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras is ignored; the result depends only on the viewer.
			return ui.isWFMapping();
		}
	}	
	
	private class IsNullImpl implements IUIFunctionImpl {
		/**
		 * 根据参数字段名得到界面上字段，如果为null，则返回true，否则返回false。
		 * 1、参数字段名：
		 * @return 是否为null。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			// paras[0] is read outside the try, so a call with no arguments throws instead of
			// returning false.
			String sKey = VarUtil.toString(paras[0]);
			// Any failure in getValue, such as a key the viewer cannot resolve, is swallowed and
			// gives false. An unreadable field therefore counts as not null.
			try {
				Object o = ui.getValue(sKey);
				return (o == null);
			} catch (Throwable e) {
				DebugUtil.asert(true);
			}
			return false;
		}

	}	
	
    private class CurPrintPageImpl implements IUIFunctionImpl {
        /**
         * 得到当前打印页。
         * 
         * @return 当前打印页。
         */
        public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
            Print print = ui.getPrintObj();
            PrintInfo printInfo = print.getPrintInfo();
            // One is added to getCurPageIndex(), so an index of 0 is reported as page 1.
            return printInfo.getCurPageIndex() + 1;
        }
    }	
	
    private class DirectPrintImpl implements IUIFunctionImpl {

        /**
         * 直接打印。
         * @return 真。
         */
        public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
            // A call with no arguments throws here before any grid is looked up.
            Integer gridIndex = VarUtil.toInt(paras[0]);
            boolean showPrinter = true;
            // The same number selects both the form grid and the entry in MetaGrids, so the two
            // lists are expected to line up index for index.
            BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
            BillMetaLinkedTable metaTable = ui.getMetaTable();
            BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex);
            // This call differs from directprintprev only in the fourth argument: false here, true
            // there. showPrinter is fixed at true, as in the preview. The whole paras array, grid
            // index included, is handed on to printUtil.
            printUtil(ui, grid, paras, false, metaGrid.SpreadVersion, showPrinter);
            return true;
        }
    }	

    private class DirectPrintPrevImpl implements IUIFunctionImpl {

        /**
         * 直接打印预览。
         * @return 真。
         */
        public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
            Integer gridIndex = VarUtil.toInt(paras[0]);
            BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
            BillMetaLinkedTable metaTable = ui.getMetaTable();
            BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex);
            // The literal true in the last position matches the showPrinter value that directprint
            // passes.
            printUtil(ui, grid, paras, true, metaGrid.SpreadVersion, true);
            return true;
        }
    }		
	
	private class getDescriptionByFontImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Exception {
			String reValue = "";
			// Missing arguments, or a first argument that is not a java.awt.Font, give an empty
			// string rather than an error. Arguments after the first are ignored.
			if (paras.length > 0 && paras[0] instanceof Font) {
				reValue = getFontDescription((Font) paras[0]);
			}
			return reValue;
		}

	}
	  
	private class SetViewerHasDataImpl implements IUIFunctionImpl {
		/**
		 * 设置单据界面是否装载数据
		 * 
		 * @param paras
		 *            第一个参数为设置的装载数据状态。
		 * @return 返回0。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] is required, and VarUtil.toBoolean decides how a non-boolean value
			// converts. Whatever the flag, the function returns the number 0, not a boolean.
			boolean b = VarUtil.toBoolean(paras[0]);
			ui.setHasData(b);
			return 0;
		}
	}

	private class CurPrintFieldImpl implements IUIFunctionImpl {
		/**
		 * 得到当前打印域。
		 * 
		 * @return 当前打印域。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// No arguments are read; the key comes straight from the viewer.
			return ui.getPrintFieldKey();
		}
	}
	
	private class SetRowVisibleImpl implements IUIFunctionImpl {

		/**
		 * 设置行的可视属性。
		 * 
		 * @param paras
		 *            网格序号、目标行号、是否可见。
		 * @return 真。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Three arguments are needed, in this order: grid index, row index, visibility. Fewer
			// than three throw ArrayIndexOutOfBoundsException before the form is touched.
			int gridIndex = VarUtil.toInt(paras[0]);
			int rowIndex = VarUtil.toInt(paras[1]);
			boolean visible = VarUtil.toBoolean(paras[2]);
			ui.getBillForm().setRowVisible(gridIndex, rowIndex, visible, true);
			return true;
		}
	}	
	
	private class GetServerPathImpl implements IUIFunctionImpl {
		/**
		 * 得到服务器端相对路径。
		 * 
		 * @return 服务器端相对路径。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// The path is resolved from this viewer's environment, so viewers in different
			// environments can get different paths.
			return App.getServerPath(App.getEnv(ui));
		}
	}	
	
	private class GetClientTmpPathImpl implements IUIFunctionImpl {
		/**
		 * 得到客户端临时文件路径目录。
		 * 
		 * @return 客户端临时文件路径目录。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// ui and paras are both ignored, so every viewer gets the same path.
			return App.getClientTmpPath();
		}
	}	
	
	private class RefreshClientImpl implements IUIFunctionImpl {

		/**
		 * 刷新客户端缓存。
		 * @return 真。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Both cache releases come before the reloads. If they were moved after, the menus and
			// bill metadata would be rebuilt while the old dictionary and cached-query data were
			// still held.
			BKDictionarys.INSTANCE.releaseDictionary();
			ModUIFormula.releaseDBCachedQuery();
			// If the viewer manager is not an MDIMainObject, this cast throws ClassCastException.
			// By then the two caches above have already been released, but nothing has been
			// reloaded.
			BillUIHelp.reLoadAllMenu((MDIMainObject)ui.getInstanceViewerMgr());
			BillUIHelp.refreshBillMeta(false);
			App.getStartUp().refreshAllMenu();
			return true;
		}
	}	
	
	private class GetConfigPathImpl implements IUIFunctionImpl {
		/**
		 * 得到客户端程序相对路径。
		 * 
		 * @return 客户端程序相对路径。
		 */
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Like GetServerPath, this resolves from the viewer's environment rather than a global
			// setting.
			return App.getConfigPath(App.getEnv(ui));
		}
	}	
	
	/**
	 * 构造函数。
	 */
	public BillUIFunction() {
		// init() is protected and is called from the constructor. A subclass override therefore
		// runs before that subclass's own field initializers and must not rely on them yet. It
		// must also call super.init() if the entries registered here are still wanted.
		init();
	}

	/**
	 * A single CachedRowSets is created when the class loads and shared by every instance, unlike
	 * the impls, which are recreated on each construction.
	 */
	private static CachedRowSets cachedRowSets = new CachedRowSets();

	/**
	 * A later put under the same key replaces the earlier one, so the order of statements decides
	 * which impl wins. Several names are registered twice below (getfirstcombvalue,
	 * refreshtoolbar, setuioptenable, getdicmultistringbyvalue), and in each case the last put
	 * stays. TreeMap is not synchronized, so this must not run while another thread builds an
	 * instance or looks a function up.
	 */
	protected void init() {
		// This single instance is shared by every name registered with noImpl, such as
		// setbuttonstyle, enpanelshow, savelogin and sysuser. Those names are accepted but run the
		// empty impl.
		IUIFunctionImpl noImpl = new NoImpl();// 空函数impl,用于不支持该函数的处理。

		// 通用es代码中脚本需要使用的函数begin
		mapFuncImpl.put("existvalue", new ExistValueImpl());
		mapFuncImpl.put("uiwhile", new UIWhileImpl());
		mapFuncImpl.put("uimaxvalue", new UIMaxValueImpl());
		mapFuncImpl.put("uiminvalue", new UIMinValueImpl());
		mapFuncImpl.put("uiavgvalue", new UIAvgValueImpl());

		// 特有函数begin
		mapFuncImpl.put("settag", new SetTagImpl());
		mapFuncImpl.put("gettag", new GetTagImpl());
		mapFuncImpl.put("getbillnewstate", new GetBillNewStateImpl());
		mapFuncImpl.put("RefreshToolbar".toLowerCase(), new RefreshToolbarImpl());
		mapFuncImpl.put("IsServer".toLowerCase(), new IsServerImpl());
		mapFuncImpl.put("RefreshClient".toLowerCase(), new RefreshClientImpl());
		mapFuncImpl.put("RunExe".toLowerCase(), new RunExeImpl());
		mapFuncImpl.put("RegVBDll".toLowerCase(), new RegVBDllImpl());
		mapFuncImpl.put("GetConfigPath".toLowerCase(), new GetConfigPathImpl());
		mapFuncImpl.put("GetServerPath".toLowerCase(), new GetServerPathImpl());
		mapFuncImpl.put("GetClientTmpPath".toLowerCase(), new GetClientTmpPathImpl());
		mapFuncImpl.put("curprintfield", new CurPrintFieldImpl());
		mapFuncImpl.put("curprintpage", new CurPrintPageImpl());
		mapFuncImpl.put("directprintprev", new DirectPrintPrevImpl());
		mapFuncImpl.put("directprint", new DirectPrintImpl());
		mapFuncImpl.put("setrowvisible", new SetRowVisibleImpl());
		mapFuncImpl.put("setviewerhasdata", new SetViewerHasDataImpl());
		mapFuncImpl.put("SetPageParams".toLowerCase(), new SetPageParamsImpl());
		mapFuncImpl.put("isnull", new IsNullImpl());
		mapFuncImpl.put("EvalJS".toLowerCase(), new EvalJSImpl());
		mapFuncImpl.put("unloadmapview", new UnloadMapViewImpl());
		mapFuncImpl.put("refreshmapview", new RefreshMapViewImpl());
		mapFuncImpl.put("hidecol", new HideColImpl());
		mapFuncImpl.put("showmapview", new ShowMapViewImpl());
		mapFuncImpl.put("showdicadvancecodition", new ShowDicAdvanceCoditionImpl());
		mapFuncImpl.put("dealeapcondition", new DealEapConditionImpl());
		mapFuncImpl.put("dealdicadvancecondition", new DealDicAdvanceConditionImpl());
		mapFuncImpl.put("GetMaxPeriodDate".toLowerCase(), new GetMaxPeriodDateImpl());
		mapFuncImpl.put("GetPeriodFirstDate".toLowerCase(), new GetPeriodFirstDateImpl());
		mapFuncImpl.put("getdaterowlevel", new GetDateRowLevelImpl());
		mapFuncImpl.put("openbillbyid", new OpenBillByIDImpl());
		mapFuncImpl.put("insertmapviewrows", new InsertMapViewRowsImpl());
		mapFuncImpl.put("getfirstchecklistboxvalue", new GetFirstCheckListBoxValueImpl());
		
		// UIVariable begin
		mapFuncImpl.put("setuivariable", new SetUIVariableImpl());
		mapFuncImpl.put("existsuivariable", new ExistsUIVariableImpl());
		mapFuncImpl.put("removeuivariable", new RemoveUIVariableImpl());
		mapFuncImpl.put("getuivariable", new GetUIVariableImpl());
		mapFuncImpl.put("getparentuivariable", new GetParentUIVariableImpl());
		mapFuncImpl.put("addvariablesbysql", new AddVariablesBySQLImpl());
		// UIVariable end

		// 以下为Control方法
		mapFuncImpl.put("getprop", new GetPropImpl());
		mapFuncImpl.put("checkuihaserr", new CheckUIHasErrImpl());
		mapFuncImpl.put("runuiopt", new RunUIOptImpl());

		mapFuncImpl.put("hasparent", new HasParentImpl());
		mapFuncImpl.put("readonly", new ReadOnlyImpl());
		mapFuncImpl.put("SetValueByFavorite".toLowerCase(), new SetValueByFavoriteImpl()); 

		// 以下为BillForm方法
		mapFuncImpl.put("value", new ValueImpl());
		mapFuncImpl.put("valuenoerror", new ValueNoErrorImpl());
		mapFuncImpl.put("valuecolrow", new ValueColRowImpl());
		mapFuncImpl.put("maxvalue", new MAXVALUEImpl());
		mapFuncImpl.put("isempty", new IsEmptyImpl());
		mapFuncImpl.put("nodeexist", new NodeExistImpl());
		mapFuncImpl.put("curvalue", new CurValueImpl());
		mapFuncImpl.put("checkhasnextmap", new CheckHasNextMapImpl());
		mapFuncImpl.put("openbill", new OpenBillImpl());
		mapFuncImpl.put("opennewbill", new OpenNewBillImpl());
		mapFuncImpl.put("settreeicon", new SetTreeIconImpl());// 强制刷新树控件图标。
		mapFuncImpl.put("dbsqlpregetvalue", new DBSQLPreGetValueImpl());// DBSQLPreGetValue
		mapFuncImpl.put("dbsqlpre", new DBSQLPreImpl());
		mapFuncImpl.put("dbquerypre", new DBQueryPreImpl());
		mapFuncImpl.put("dbquery", new DBQueryImpl());

		mapFuncImpl.put("dicstatus", new DicStatusImpl());
		mapFuncImpl.put("dichaschild", new DicHasChildImpl());
		mapFuncImpl.put("treedicstatus", new TreeDicStatusImpl());//设置树控件图标
		mapFuncImpl.put("treedicload", new TreeDicLoadImpl());
		mapFuncImpl.put("dicvalue", new DicValueImpl());
		mapFuncImpl.put("checkbilldate", new CheckBillDateImpl());
		mapFuncImpl.put("selectalldtl", new SelectAllDtlImpl());
		
		// 自动选择满足数量的明细行
		mapFuncImpl.put("selectalldtlex", new SelectAllDtlExImpl());
		
		mapFuncImpl.put("getfirstcombvalue", new GetFirstCombValueImpl());
		mapFuncImpl.put("getvalue", new GetValueImpl());

		mapFuncImpl.put("getallcostingmethod", new GetAllCostingMethodImpl());
		mapFuncImpl.put("dicmid", new DicMidImpl());
		mapFuncImpl.put("row", new RowImpl());
		
		/**物料属性控件后台方法**/
		mapFuncImpl.put("getbasicscale", new GetBasicScaleImpl());	//得到基本计量单位精度
		mapFuncImpl.put("mtlpropmodechange", new MtlPropModeChange());	//属性生成方式变更时自动填入相关值
		mapFuncImpl.put("dicpropdefitemset", new DicPropDefItemSet());			//属性自动命名
		mapFuncImpl.put("onecheckedonly", new OneCheckedOnly());		//属性项目修改时
		mapFuncImpl.put("mtlpropdefinit", new MtlPropDefInit());		//属性初始化
		mapFuncImpl.put("setenable", new SetEnable());			//设置是否可编辑
		
		mapFuncImpl.put("cintu", new CIntUImpl());
		// One instance serves four names. Because eval receives funcName, any difference in
		// behaviour between fieldvalue, ctlvalue, cellvalue and getsubtotalfieldvalue has to come
		// from that argument.
		IUIFunctionImpl valueForMultiUseImpl = new ValueForMultiUseImpl();
		mapFuncImpl.put("fieldvalue", valueForMultiUseImpl);// 取界面上的值。
		mapFuncImpl.put("ctlvalue", valueForMultiUseImpl);
		mapFuncImpl.put("cellvalue", valueForMultiUseImpl);
		mapFuncImpl.put("getsubtotalfieldvalue", valueForMultiUseImpl);
		// This is the second registration of getfirstcombvalue. It overwrites the instance put
		// earlier in the BillForm block, so this one is kept.
		mapFuncImpl.put("getfirstcombvalue", new GetFirstCombValueImpl());
		mapFuncImpl.put("getnativecurrency", new GetNativeCurrencyImpl());
		mapFuncImpl.put("getkjqsource", new GetKjqSourceImpl());
		mapFuncImpl.put("setdictreebkmk", new SetDicTreeBkmkImpl());
		mapFuncImpl.put("showbill", new ShowBillImpl());
		mapFuncImpl.put("checkdata", new CheckDataImpl());
		mapFuncImpl.put("getdicsubid", new GetDicSubIDImpl());
		mapFuncImpl.put("newdicsubid", new NewDicSubIDImpl());
		mapFuncImpl.put("getbkmk", new GetBkmkImpl());
		mapFuncImpl.put("ininitdate", new InInitDateImpl());
		mapFuncImpl.put("dicexpand", new DicExpandImpl());
		mapFuncImpl.put("getcaptionbybilltype", new GetCaptionByBillTypeImpl());
		mapFuncImpl.put("getcaptionbybillkey", new GetCaptionByBillKeyImpl());// 取得单据标题。
		mapFuncImpl.put("settabvisible", new SetTabVisibleImpl());
		mapFuncImpl.put("GetMultiUIOpt".toLowerCase(), new GetMultiUIOptImpl()); 
		mapFuncImpl.put("EvalExp".toLowerCase(), new EvalExpImpl());
		mapFuncImpl.put("getchangescale", new GetChangeScaleImpl());
		mapFuncImpl.put("getcuroptkey", new GetCurOptKeyImpl());
		mapFuncImpl.put("getcuruioptkey", new GetCurUIOptKeyImpl());
		// ShowMultiBill and AscendDic share this instance, and the impl can tell them apart only
		// through funcName.
		IUIFunctionImpl ascendDic_ShowMultiBillImpl = new AscendDic_ShowMultiBillImpl();
		mapFuncImpl.put("ShowMultiBill".toLowerCase(), ascendDic_ShowMultiBillImpl);// 年度升级支持 ShowMultiBill,AscendDic
		mapFuncImpl.put("AscendDic".toLowerCase(), ascendDic_ShowMultiBillImpl);
		
		mapFuncImpl.put("filldata", new FillDataImpl());// 用于WebGrid关联表格的模式下对明细赋值
		mapFuncImpl.put("filldata1", new FillData1Impl());// 用于WebGrid关联表格的模式下对多个明细批量赋值
		mapFuncImpl.put("filldata2", new FillData2Impl());// 用于WebGrid关联表格的模式下对多个明细批量赋值，异步运行
		mapFuncImpl.put("filldata3", new FillData3Impl());// 用于WebGrid关联表格的模式下批量对多个明细赋值，异步运行，无需先删除明细。
		
		mapFuncImpl.put("setdata", new SetDataImpl());//该函数已不推荐使用，改用filldata, filldata1, filldata2代替
		mapFuncImpl.put("firstdatarow", new FirstDataRowImpl());
		mapFuncImpl.put("activegrid", new ActiveGridImpl());
		mapFuncImpl.put("getdictreeitemkey", new GetDicTreeItemKeyImpl());
		mapFuncImpl.put("DicFolderSelect".toLowerCase(), new DicFolderSelectImpl());
		mapFuncImpl.put("DicLeafSelect".toLowerCase(), new DicLeafSelectImpl());
		mapFuncImpl.put("activerow", new ActiveRowImpl());
		mapFuncImpl.put("activecol", new ActiveColImpl());
		mapFuncImpl.put("getcolkeybycol", new GetColKeyByColImpl());
		mapFuncImpl.put("runtriggers", new RunTriggersImpl());
		mapFuncImpl.put("runtriggersex", new RunTriggersExImpl());
		mapFuncImpl.put("getdictreebkmk", new GetDicTreeBkmkImpl());
		mapFuncImpl.put("getdictreeid", new GetDicTreeIDImpl());
		// Both key spellings below map to this one instance, so scripts written with either name
		// reach the same code. Removing either key breaks the scripts that use that spelling.
		IUIFunctionImpl dicHasParentIDImpl = new DicHasParentIDImpl();
		mapFuncImpl.put("dichaspanrentid", dicHasParentIDImpl);
		mapFuncImpl.put("dichasparentid", dicHasParentIDImpl);
		mapFuncImpl.put("uirefresh", new UIRefreshImpl());
		mapFuncImpl.put("setvalue", new SetValueImpl());
		mapFuncImpl.put("setvalueex", new SetValueExImpl());//默认批式的setValue， 唯一key值是系统自动生成。
		mapFuncImpl.put("instrr", new InstrRImpl()); 
		mapFuncImpl.put("setformsize", new SetFormSizeImpl());
		mapFuncImpl.put("msgbox", new MsgboxImpl());// 已改称msgboxex
		mapFuncImpl.put("dbbatchsql", new DBBatchSQLImpl());
		mapFuncImpl.put("reset", new ResetImpl());
		mapFuncImpl.put("cleardate", new ClearDateImpl());
		mapFuncImpl.put("resetrowno", new ResetRowNoImpl());
		mapFuncImpl.put("deletedtl", new DeleteDtlImpl());
		mapFuncImpl.put("getlastvalue", new GetLastValueImpl());
		mapFuncImpl.put("showmeobject", new ShowMeObjectImpl());//根据参数返回一个对象
		mapFuncImpl.put("setbuttonstyle", noImpl);

		mapFuncImpl.put("text", new TextImpl());
		mapFuncImpl.put("exportvalue", new ExportValueImpl());
		// 二开函数begin

		mapFuncImpl.put("SetFieldForeColor".toLowerCase(), new SetFieldForeColorImpl());
		mapFuncImpl.put("EnfoldPanel".toLowerCase(), new EnfoldPanelImpl());
		mapFuncImpl.put("resetPanelFold".toLowerCase(), new ResetPanelFoldImpl());
		mapFuncImpl.put("SetEnFoldSubtoalFieldKey".toLowerCase(), new SetEnFoldSubtoalFieldKeyImpl());
		mapFuncImpl.put("SetEnFoldGridTreeRow".toLowerCase(), new SetEnFoldGridTreeRowImpl());
		
		mapFuncImpl.put("SetDropItems".toLowerCase(), new SetDropItemsImpl());
		mapFuncImpl.put("setcolumndropitems", new SetColumnDropItemsImpl());
		mapFuncImpl.put("EnPanelShow".toLowerCase(), noImpl);
		mapFuncImpl.put("gridrefresh", new GridRefreshImpl());
		mapFuncImpl.put("SetGridFilter".toLowerCase(), new SetGridFilterImpl());
		// This noImpl entry only holds until SetUIOptEnable is put again further down with
		// SetUIOptEnableImpl. If that later put moved above this line, the name would stay mapped
		// to noImpl.
		mapFuncImpl.put("SetUIOptEnable".toLowerCase(), noImpl);
		mapFuncImpl.put("checkfield", new CheckFieldImpl());
		mapFuncImpl.put("GetAdvancedSearchDescription".toLowerCase(), new GetAdvancedSearchDescriptionImpl());

		mapFuncImpl.put("GetAdvancedSearchString".toLowerCase(), new GetAdvancedSearchStringImpl());
		mapFuncImpl.put("setfocus", new SetFocusImpl());

		mapFuncImpl.put("GetExpandFilter".toLowerCase(), new GetExpandFilterImpl());

		mapFuncImpl.put("SumDS".toLowerCase(), new SumDSImpl());
		mapFuncImpl.put("GroupValue".toLowerCase(), new GroupValueImpl());
		mapFuncImpl.put("LevelInExpandDicTree".toLowerCase(), new LevelInExpandDicTreeImpl());
		mapFuncImpl.put("IsModified".toLowerCase(), new IsModifiedImpl());
		mapFuncImpl.put("DocValue".toLowerCase(), new DocValueImpl());
		mapFuncImpl.put("DocValueEx".toLowerCase(), new DocValueExImpl());
		
		mapFuncImpl.put("SaveLogin".toLowerCase(), noImpl);
		mapFuncImpl.put("AlterRst".toLowerCase(), new AlterRstImpl());
		
		mapFuncImpl.put("CheckGridField".toLowerCase(), new CheckGridFieldImpl());
		mapFuncImpl.put("SetVisible".toLowerCase(), new SetVisibleImpl());
		mapFuncImpl.put("GetVisible".toLowerCase(), new GetVisibleImpl());
		
		mapFuncImpl.put("SetCtlPostion".toLowerCase(), new SetCtlPostionImpl());
		mapFuncImpl.put("RoleRightLoad".toLowerCase(), new RoleRightLoadImpl());

		// 二开代码
		mapFuncImpl.put("chooseDealer".toLowerCase(), new ChooseDealerImpl());
		
		 mapFuncImpl.put("SysUser".toLowerCase(), noImpl);
		 mapFuncImpl.put("GetstrEnv".toLowerCase(), noImpl);
		 mapFuncImpl.put("GetstrEnvValue".toLowerCase(), noImpl);
		 mapFuncImpl.put("SetEnvValue".toLowerCase(), new SetEnvValueImpl()); 
		 mapFuncImpl.put("GetCorpNameByDSN".toLowerCase(), noImpl);
		 mapFuncImpl.put("ClearRightsObject".toLowerCase(), noImpl);
		 mapFuncImpl.put("BatchDeleteDtl".toLowerCase(), new BatchDeleteDtlImpl());
		 mapFuncImpl.put("Sequence".toLowerCase(), new SequenceImpl());
		 mapFuncImpl.put("GetExpandSrcValue".toLowerCase(), new GetExpandSrcValueImpl());
		 mapFuncImpl.put("CheckUIErrAndShow".toLowerCase(), new CheckUIErrAndShowImpl());
		 mapFuncImpl.put("GetDSNPath".toLowerCase(), new GetDSNPathImpl());
		 mapFuncImpl.put("ShowOpen".toLowerCase(), new ShowOpenImpl());
		 mapFuncImpl.put("ShowOpenList".toLowerCase(), new ShowOpenListImpl());
		 mapFuncImpl.put("ShowSave".toLowerCase(), new ShowSaveImpl());
		 mapFuncImpl.put("Shell".toLowerCase(), new ShellImpl());
		 
		 mapFuncImpl.put("download", new DownLoadImpl());
		 mapFuncImpl.put("sumexpand", new SumExpandImpl());
		 mapFuncImpl.put("setfocustabbyindex", new SetFocusTabByIndexImpl());
		 mapFuncImpl.put("setfocustabbykey", new SetFocusTabByKeyImpl());
		 mapFuncImpl.put("isFocusTabByKey".toLowerCase(), new isFocusTabByKeyImpl());
		
		 mapFuncImpl.put("MsgCondition".toLowerCase(), new MsgConditionImpl());
		 mapFuncImpl.put("GetNextRole".toLowerCase(), new GetNextRoleImpl());
		 mapFuncImpl.put("GetSourceValue".toLowerCase(), new GetSourceValueImpl());
		 mapFuncImpl.put("UIGridUpdateValue".toLowerCase(), new UIGridUpdateValueImpl());
		 mapFuncImpl.put("OLDVALUE".toLowerCase(), new OLDVALUEImpl());
		 mapFuncImpl.put("ParaValue".toLowerCase(), new ParaValueImpl());
		 mapFuncImpl.put("GetValidStatus".toLowerCase(), new GetValidStatusImpl());
		 mapFuncImpl.put("GetNextAuditRoles".toLowerCase(), new GetNextAuditRolesImpl());
		 mapFuncImpl.put("InValidStatus".toLowerCase(), new InValidStatusImpl());
		 mapFuncImpl.put("EncryptPWD".toLowerCase(), new EncryptPWDImpl());
		 mapFuncImpl.put("NotTopValidStatus".toLowerCase(), new NotTopValidStatusImpl());
		 mapFuncImpl.put("NotInValidStatus".toLowerCase(), new NotInValidStatusImpl());
		 mapFuncImpl.put("HasEntryRight".toLowerCase(), new HasEntryRightImpl());
		 mapFuncImpl.put("TransBillType".toLowerCase(), new TransBillTypeImpl());
		 mapFuncImpl.put("TransStatus".toLowerCase(), new TransStatusImpl());
		 mapFuncImpl.put("SetBillDataByKey".toLowerCase(), new SetBillDataByKeyImpl());
		 mapFuncImpl.put("getUICaption".toLowerCase(), new GetUICaptionImpl());
		 mapFuncImpl.put("rptrefreshpanel", new RptRefreshPanelImpl());
		 mapFuncImpl.put("CopyNewDoc".toLowerCase(), new CopyNewDocImpl());
		 
		 mapFuncImpl.put("CalcExpandValue".toLowerCase(), new CalcExpandValueImpl());
		 mapFuncImpl.put("FastCalcExpandValue".toLowerCase(), new FastCalcExpandValueImpl());
		 mapFuncImpl.put("ShowModalFinish".toLowerCase(), new ShowModalFinishImpl());
		 mapFuncImpl.put("setMbNewTab".toLowerCase(), new setMbNewTabImpl());
		 mapFuncImpl.put("DBCachedQuery".toLowerCase(), new DBCachedQuery());
		 mapFuncImpl.put("ClearDBCachedQuery".toLowerCase(), new ClearDBCachedQuery());
		 mapFuncImpl.put("SetBillTypeString".toLowerCase(), new SetBillTypeString());
		 mapFuncImpl.put("GetBillTypeString".toLowerCase(), new GetBillTypeString());
		 mapFuncImpl.put("ExistsParentUIVariable".toLowerCase(), new ExistsParentUIVariable());
		 
		 
		 mapFuncImpl.put("GetMCode".toLowerCase(), new GetMCode());
		 mapFuncImpl.put("GetRegMailInfo".toLowerCase(), new GetRegMailInfo());

		 mapFuncImpl.put("GetFixColForPrint".toLowerCase(), new GetFixColForPrintImpl());
		 // SetUIOptEnable改为对UI的操作，替换上面的空函数
		 mapFuncImpl.put("SetUIOptEnable".toLowerCase(), new SetUIOptEnableImpl());

		 mapFuncImpl.put("DicReplace".toLowerCase(), new DicReplace());
		 
		mapFuncImpl.put("NavOpenBill".toLowerCase(), new NavOpenBill());
		mapFuncImpl.put("DicTreeStatus".toLowerCase(), new DicTreeStatus());
		
		GetEnvValueImp imp = new GetEnvValueImp();
		mapFuncImpl.put("GetEnvValue".toLowerCase(), imp);
		mapFuncImpl.put("SetSourceValue".toLowerCase(), new SetSourceValueImp());
		mapFuncImpl.put("GetDicFilter".toLowerCase(), new GetDicFilterImp());
		
		
		GetCurrencyTypeImpl getCurrencyTypeImpl = new GetCurrencyTypeImpl(); //得到相应物料币别
		mapFuncImpl.put("getcurrencytype", getCurrencyTypeImpl);
		
		ParentKeyIDImpl parentKeyIDImpl = new ParentKeyIDImpl(); //得到相应物料的父级ID
		mapFuncImpl.put("parentkeyid", parentKeyIDImpl);
		
		GetDefunitImpl getDefunitImpl = new GetDefunitImpl(); //得到相应物料的转换率或计量单位
		mapFuncImpl.put("getdefunit", getDefunitImpl);
		
		SetDiscountImpl setDiscountImpl = new SetDiscountImpl(); //得到相应物料的折扣额
		mapFuncImpl.put("setdiscount", setDiscountImpl);
		
		InitAddressCmbImpl initAddressCmbImpl = new InitAddressCmbImpl(); //初始化地址下拉框
		mapFuncImpl.put("initaddresscmb", initAddressCmbImpl);
		
		GetFieldCaptionImpl getFieldCaptionImpl = new GetFieldCaptionImpl(); //获取明细字段caption
		mapFuncImpl.put("getfieldcaption", getFieldCaptionImpl);
		
		SetGridBehaviorImpl setGridBehavior = new SetGridBehaviorImpl(); //设置网格
		mapFuncImpl.put("setgridbehavior", setGridBehavior);
		
		GetDefPropImpl getDefPropImpl = new GetDefPropImpl();
		mapFuncImpl.put("getdefprop", getDefPropImpl);
		
		InitItemPropCmbImpl initItemPropCmbImpl = new InitItemPropCmbImpl(); //表格属性列显示下拉框
		mapFuncImpl.put("inititempropcmb", initItemPropCmbImpl);
		
		GetDicBrowseItemKeyImpl getDicBrowseItemKeyImpl = new GetDicBrowseItemKeyImpl();
		mapFuncImpl.put("getdicbrowseitemkey", getDicBrowseItemKeyImpl);
		
		GetTgtPushStartRowImpl getTgtPushStartRowImpl = new GetTgtPushStartRowImpl(); //得到目标网格的粘贴开始行
		mapFuncImpl.put("gettgtpushstartrow", getTgtPushStartRowImpl);
		
		GetRowHeightByKeyImpl getRowHeightByKeyImpl = new GetRowHeightByKeyImpl(); //根据key获得网格行高
		mapFuncImpl.put("getrowheightbykey", getRowHeightByKeyImpl);
		
		GetConditionListValueImpl getConditionListValueImpl = new GetConditionListValueImpl(); //根据高级查询中的条件框获得对应元素的值
		mapFuncImpl.put("getconditionlistvalue", getConditionListValueImpl);
		
		SetAdvancedSearchConditionImpl setAdvanceConditionImpl = new SetAdvancedSearchConditionImpl(); //设置高级查询框里的值
		mapFuncImpl.put("setadvancedsearchcondition", setAdvanceConditionImpl);
		
		SetRowHeightByKeyImpl setRowHeightByKeyImpl = new SetRowHeightByKeyImpl(); //设置网格行高
		mapFuncImpl.put("setrowheightbykey", setRowHeightByKeyImpl);
		
		SetConditionListValueImpl setConditionListImpl = new SetConditionListValueImpl(); //设置高级查询中的条件框
		mapFuncImpl.put("setconditionlistvalue", setConditionListImpl);
		
		ConvertCellTypeImpl convertCellTypeImpl = new ConvertCellTypeImpl(); //对网格中指定的单元格进行类型转换
		mapFuncImpl.put("convertcelltype", convertCellTypeImpl);
		
		RowCountImpl rowCountImpl = new RowCountImpl(); //当前页的行数
		mapFuncImpl.put("rowcount", rowCountImpl);
		
		RowTotalCountImpl rowTotalCountImpl = new RowTotalCountImpl(); //总行数
		mapFuncImpl.put("rowtotalcount", rowTotalCountImpl);
		
		AddDtlImpl addDtlImpl = new AddDtlImpl(); //添加明细行
		mapFuncImpl.put("adddtl", addDtlImpl);
		
		DataUpdateImpl dataupdateImpl = new DataUpdateImpl(); 
		mapFuncImpl.put("dataupdate", dataupdateImpl);
		
		CheckGridBracketImpl checkgridbracketImpl = new CheckGridBracketImpl();
		mapFuncImpl.put("checkgridbracket", checkgridbracketImpl);
		
		// 下面函数属于控件函数
			
		SetFilterImpl setFilterImpl = new SetFilterImpl(); //设置外接字典过滤语句
		mapFuncImpl.put("setfilter", setFilterImpl);
		
		GetMultItemFldFilterImpl getMultitemfldfilterImpl = new GetMultItemFldFilterImpl(); 
		mapFuncImpl.put("getmultitemfldfilter", getMultitemfldfilterImpl);
		
		GetMultItemFldCaptionImpl getMultitemfldcaptionImpl = new GetMultItemFldCaptionImpl();
		mapFuncImpl.put("GetMultItemFldCaption".toLowerCase(), getMultitemfldcaptionImpl);
		
		getVchModelAccoutFilterImpl getVchModelFilterImpl = new getVchModelAccoutFilterImpl();
		mapFuncImpl.put("getVchModelAccoutFilter".toLowerCase(), getVchModelFilterImpl);
		
		SetGridSortImpl setGridSortImpl = new SetGridSortImpl();
		mapFuncImpl.put("setgridsort", setGridSortImpl);
		
		GetAVSFieldListValueImpl getAVSFieldListValueImpl = new GetAVSFieldListValueImpl();
		mapFuncImpl.put("getavsfieldlistvalue", getAVSFieldListValueImpl);
		
		UIExpEvalImpl uiexpImpl = new UIExpEvalImpl();
		mapFuncImpl.put("uiexpeval", uiexpImpl);
		
		IsEnabledImpl isEnabledImpl = new IsEnabledImpl();
		mapFuncImpl.put("isenabled", isEnabledImpl);
				
		UISumValueImpl uisumvalueImpl = new UISumValueImpl();
		mapFuncImpl.put("uisumvalue", uisumvalueImpl);
		
		ImportStorageByViewImpl importStorageByViewimpl = new ImportStorageByViewImpl();
		mapFuncImpl.put("importstoragebyview", importStorageByViewimpl);
		
		AscendBillImpl ascendBillImpl = new AscendBillImpl();
		mapFuncImpl.put("ascendbill", ascendBillImpl);
		
		UCaseImpl uCaseImpl = new UCaseImpl();
		mapFuncImpl.put("ucase", uCaseImpl);
		
		SetGridSubTotalImpl setGridSubTotalImpl = new SetGridSubTotalImpl();
		mapFuncImpl.put("setgridsubtotal", setGridSubTotalImpl);
		
		SetProgressValueImpl setProgressValueImpl = new SetProgressValueImpl();
		mapFuncImpl.put("setprogressvalue", setProgressValueImpl);
		
		GetSelDtlFldValueImpl getSelDtlFldValueImpl = new GetSelDtlFldValueImpl();
		mapFuncImpl.put("getseldtlfldvalue", getSelDtlFldValueImpl);
		
		MultiOptImpl multiOptImpl = new MultiOptImpl();
		mapFuncImpl.put("multiopt", multiOptImpl);
		
		SetGridDataImpl setGridDataImpl = new SetGridDataImpl();
		mapFuncImpl.put("setgriddata", setGridDataImpl);
		
		SetActiveGridImpl setActiveGridImpl = new SetActiveGridImpl();
		mapFuncImpl.put("setactivegrid", setActiveGridImpl);
		
		SelectAllImpl selectAllImpl = new SelectAllImpl();
		mapFuncImpl.put("selectall", selectAllImpl);
		
		GetSortFieldImpl getsortFiledImpl = new GetSortFieldImpl();//获得网格的排序字段和排序顺序
		mapFuncImpl.put("getsortfield", getsortFiledImpl);
		
		SortImpl sortImpl = new SortImpl();//对网格进行排序
		mapFuncImpl.put("sort", sortImpl);
		
		FillGridAllDataImpl fillgridallDataImpl = new FillGridAllDataImpl();
		mapFuncImpl.put("fillgridalldata", fillgridallDataImpl);
		
		GetFilterByMultiDicValueImpl getfilterByMultiDicvalueImpl = new GetFilterByMultiDicValueImpl();
		mapFuncImpl.put("getfilterbymultidicvalue", getfilterByMultiDicvalueImpl);
		mapFuncImpl.put("SetRowForeColor".toLowerCase(), new SetRowForeColorImpl());
		mapFuncImpl.put("SetRowBackColor".toLowerCase(), new SetRowBackColorImpl());
		AppendGridSortFldImpl AppendGridSortFldImpl = new AppendGridSortFldImpl(); // 网格追加排序字段。
		mapFuncImpl.put("appendgridsortfld", AppendGridSortFldImpl);
		DetailCategoryImpl detailcategoryImpl = new DetailCategoryImpl();
		mapFuncImpl.put("detailcategory", detailcategoryImpl);
		
		ExportExcelTemplateImpl exportexceltemplateimpl = new ExportExcelTemplateImpl();
		mapFuncImpl.put("exportexceltemplate", exportexceltemplateimpl);
		
		DeleteGridDataRowImpl deleteGridDataRowImpl = new DeleteGridDataRowImpl();
		mapFuncImpl.put("deletegriddatarow", deleteGridDataRowImpl);
		
		DicRefreshImpl dicRefreshImpl = new DicRefreshImpl();
		mapFuncImpl.put("dicrefresh", dicRefreshImpl);
		
		GenSumDataImpl genSumDataImpl = new GenSumDataImpl();
		mapFuncImpl.put("gensumdata", genSumDataImpl);
		
		RptGridRefreshImpl rptgridrefreshImpl = new RptGridRefreshImpl();
		mapFuncImpl.put("rptgridrefresh", rptgridrefreshImpl);
		
		pChangeItemKeyImpl changeItemKeyImpl = new pChangeItemKeyImpl();
		mapFuncImpl.put("changeitemkey", changeItemKeyImpl);
		
		GetTotalDataRowValueImpl getTotalDataRowValueImpl = new GetTotalDataRowValueImpl();
		mapFuncImpl.put("gettotaldatarowvalue", getTotalDataRowValueImpl);
		
		DefaultRowNoImpl defaultRowNoImpl = new DefaultRowNoImpl();
		mapFuncImpl.put("defaultrowno", defaultRowNoImpl);
		
		UIFindImpl uiFindImpl = new UIFindImpl();
		mapFuncImpl.put("uifind", uiFindImpl);
		
		ChangeLockNumMapImpl changeLockNumMapImpl = new ChangeLockNumMapImpl();
		mapFuncImpl.put("changelocknummap", changeLockNumMapImpl);
		
		SetCellColorImpl setCellColorImpl = new SetCellColorImpl();
		mapFuncImpl.put("setcellcolor", setCellColorImpl);
		
		SetCellBackColorImpl setCellBackColorImpl = new SetCellBackColorImpl();
		mapFuncImpl.put("setcellbackcolor", setCellBackColorImpl);
		
		SetCellBackColorExImpl setCellBackColorExImpl = new SetCellBackColorExImpl();
		mapFuncImpl.put("setcellbackcolorex", setCellBackColorExImpl);
		
		// 工资表达式输入框方法
		WageExpressionInputImpl wageExpressionInputImpl = new WageExpressionInputImpl();
		mapFuncImpl.put("wageexpressioninput", wageExpressionInputImpl);
		
		// 将工资表数据宏用在表达式输入框中
		AddWageFormula4ExpressionInputImpl addWageFormula4ExperssionInputImpl = new AddWageFormula4ExpressionInputImpl();
		mapFuncImpl.put("addwageformula4expressioninput", addWageFormula4ExperssionInputImpl);
		
		transferExpressionImpl transferexpressionImpl = new transferExpressionImpl();
		mapFuncImpl.put("transferexpression", transferexpressionImpl);
		
		AddParameter4ExpressionInputImpl addparameter4expressioninputimpl = new AddParameter4ExpressionInputImpl();
		mapFuncImpl.put("addparameter4expressioninput", addparameter4expressioninputimpl);
		
		// 光标位置
		getCaretPositionImpl getcaretpositionimpl = new getCaretPositionImpl();
		mapFuncImpl.put("getcaretposition", getcaretpositionimpl);
		
		setCaretPositionImpl setcaretpositionimpl = new setCaretPositionImpl();
		mapFuncImpl.put("setcaretposition", setcaretpositionimpl);
		//从字典中得到相应comboitem
		Dic2ComboBoxImpl dic2comboboximpl = new Dic2ComboBoxImpl();
		mapFuncImpl.put("dic2combobox", dic2comboboximpl);
		
		SumValueUIImpl sumvalueuiimpl = new SumValueUIImpl();
		mapFuncImpl.put("sumvalueui", sumvalueuiimpl);
		
		LoopImpl loopimpl = new LoopImpl();// 进行网格filter循环
		mapFuncImpl.put("loop", loopimpl);
		
		SelectReverse selectreverse = new SelectReverse();
		mapFuncImpl.put("selectreverse", selectreverse);
		
		GetUISumValueByFilterImpl getUISumValueByFilterImpl = new GetUISumValueByFilterImpl();
		mapFuncImpl.put("getuisumvaluebyfilter", getUISumValueByFilterImpl);
		UISumValueSonGridImpl uisumvaluesongridimpl = new UISumValueSonGridImpl();
		mapFuncImpl.put("uisumvaluesongrid", uisumvaluesongridimpl);
		
		ReExpandImpl reExpandImpl = new ReExpandImpl();
		mapFuncImpl.put("reexpand", reExpandImpl);
		ShowSliderImpl showSliderImpl = new ShowSliderImpl();	//显示滚动条
		mapFuncImpl.put("showslider", showSliderImpl);
		
		OpenFileImpl openFileImpl = new OpenFileImpl();	//打开指定文件
		mapFuncImpl.put("openfile", openFileImpl);
		DownLoadFileImpl downloadfileImpl = new DownLoadFileImpl();	//下载指定文件
		mapFuncImpl.put("downloadfile", downloadfileImpl);
		
		HideSliderImpl hideSliderImpl = new HideSliderImpl();	//隐藏滚动条
		mapFuncImpl.put("hideslider", hideSliderImpl);
		
		CreateExcelTemplateImpl createExcelTemplateImpl = new CreateExcelTemplateImpl();	//发布为excel模板
		mapFuncImpl.put("createexceltemplate", createExcelTemplateImpl);
		
		ExportExcelImpl exportExcelImpl = new ExportExcelImpl();	//导出为excel
		mapFuncImpl.put("exportexcel", exportExcelImpl);
		
		DictionaryExportImportImpl dictionaryExportImportImpl = new DictionaryExportImportImpl();	//导出或导入词典
		mapFuncImpl.put("dictionaryexportimport", dictionaryExportImportImpl);
		
		AuditInterfaceImpl auditInterfaceImpl = new AuditInterfaceImpl();	//执行外部接口
		mapFuncImpl.put("auditinterface", auditInterfaceImpl);
		
		MultiExportExcelImpl multiExportExcelImpl = new MultiExportExcelImpl();
		mapFuncImpl.put("multiexportexcel", multiExportExcelImpl);
		
		CheckItemCountImpl checkItemCountImpl = new CheckItemCountImpl();
		// this.mapFuncImpl is the same static map as the unqualified uses above; the qualifier
		// changes nothing.
		this.mapFuncImpl.put("CheckItemCount".toLowerCase(), checkItemCountImpl);
		
		this.mapFuncImpl.put("SplitBill".toLowerCase(), new SplitBillImpl());
		this.mapFuncImpl.put("SplitBillEx".toLowerCase(), new SplitBillExImpl());
		
		this.mapFuncImpl.put("InputBox".toLowerCase(), new InputBoxImpl());
		
		this.mapFuncImpl.put("getCurPage".toLowerCase(), new GetCurPageImpl());
		this.mapFuncImpl.put("gotoPage".toLowerCase(), new GotoPageImpl());
		
		this.mapFuncImpl.put("resetPage".toLowerCase(), new ResetPageImpl());
		this.mapFuncImpl.put("GetStatusCaptionByKey".toLowerCase(), new GetStatusCaptionByKeyImpl());
		
		this.mapFuncImpl.put("AddCacheBySql".toLowerCase(), new AddCacheBySQLImpl());
		this.mapFuncImpl.put("GetDataFromCache".toLowerCase(), new GetDataFromCacheImpl());
		this.mapFuncImpl.put("RemoveCache".toLowerCase(), new RemoveCacheImpl());
		this.mapFuncImpl.put("GetGridFilter".toLowerCase(), new GetGridFilterImpl());
		this.mapFuncImpl.put("PropertyValue".toLowerCase(), new PropertyValueImpl());
		this.mapFuncImpl.put("Update2Rst".toLowerCase(), new Update2RstImpl());
		this.mapFuncImpl.put("GetValueRst".toLowerCase(), new GetValueRstImpl());
		this.mapFuncImpl.put("PropertySet".toLowerCase(), new PropertySetImpl());
		this.mapFuncImpl.put("FindRow".toLowerCase(), new FindRowImpl());
		this.mapFuncImpl.put("GetFormatValueFromSql".toLowerCase(), new GetFormatValueFromSqlImpl());
		this.mapFuncImpl.put("RunMRP".toLowerCase(), new RunMRPImpl());
		this.mapFuncImpl.put("UStr".toLowerCase(), new UStrImpl());
		GetDicMultiStringByValue getDicMultiStringByValue = new GetDicMultiStringByValue();
		this.mapFuncImpl.put("getdicmultistringbyvalue",getDicMultiStringByValue );
		this.mapFuncImpl.put("GetDropItemsByCache".toLowerCase(),new GetDropItemsByCacheImpl());
		this.mapFuncImpl.put("getCtlDtlError".toLowerCase(), new GetCtlDtlErrorImpl());
		this.mapFuncImpl.put("getCtlHeadError".toLowerCase(), new GetCtlHeadErrorImpl());
		this.mapFuncImpl.put("getBIReportCaption".toLowerCase(), new getBIReportCaptionImpl());
		
		this.mapFuncImpl.put("convertBIConfig".toLowerCase(), new ConvertBIConfigImpl());
		
		this.mapFuncImpl.put("SetGridSelectRowMode".toLowerCase(), new pSetGridSelectRowMode());
		
		 ExportToTxtImpl exportToTxtImpl = new ExportToTxtImpl();
		this.mapFuncImpl.put("ExportToTxt".toLowerCase(), exportToTxtImpl);
		
		// This lowercases to the same key as getdicmultistringbyvalue above, so it replaces that
		// instance with a fresh one.
		this.mapFuncImpl.put("GetDicMultiStringByValue".toLowerCase(), new GetDicMultiStringByValue());
		ExtendRightImpl extendRightimpl = new ExtendRightImpl(); //扩展权限产生的二开函数
		this.mapFuncImpl.put("ExtendRight".toLowerCase(), extendRightimpl);
		
		SetDropValueImpl setDropValueImpl = new SetDropValueImpl();
		this.mapFuncImpl.put("setdropvalue", setDropValueImpl);
		
		UpdateUIFieldCaptionImpl updateUIFieldCaptionImpl = new UpdateUIFieldCaptionImpl();
		this.mapFuncImpl.put("updateuifieldcaption".toLowerCase(), updateUIFieldCaptionImpl);
		
		SetBusinessLogImpl setBusinessLogImpl = new SetBusinessLogImpl();
		this.mapFuncImpl.put("setbusinesslog".toLowerCase(), setBusinessLogImpl);
		
		CountImpl countImpl = new CountImpl();
		this.mapFuncImpl.put("count".toLowerCase(), countImpl);
		
		SetTabFieldsEnableImpl setTabFieldsEnableImpl = new SetTabFieldsEnableImpl();
		this.mapFuncImpl.put("SetTabFieldsEnable".toLowerCase(), setTabFieldsEnableImpl);
		
		this.mapFuncImpl.put("GetCmbItemCount".toLowerCase(), new GetCmbItemCountImpl());
		this.mapFuncImpl.put("FillAllPrintMode".toLowerCase(), new FillAllPrintModeImpl());
		this.mapFuncImpl.put("createPrintTemplate".toLowerCase(), new createPrintTemplateImpl());
		this.mapFuncImpl.put("modifyPrintTemplate".toLowerCase(), new modifyPrintTemplateImpl());
		this.mapFuncImpl.put("deletePrintTemplate".toLowerCase(), new deletePrintTemplateImpl());
		this.mapFuncImpl.put("doDeletePrintTemplate".toLowerCase(), new doDeletePrintTemplateImpl());
		this.mapFuncImpl.put("renamePrintTemplate".toLowerCase(), new renamePrintTemplateImpl());
		this.mapFuncImpl.put("doRenamePrintTemplate".toLowerCase(), new doRenamePrintTemplateImpl());
		this.mapFuncImpl.put("setDefaultPrintTemplate".toLowerCase(), new setDefaultPrintTemplateImpl());
		this.mapFuncImpl.put("downloadPrintTemplate".toLowerCase(), new downloadPrintTemplateImpl());
		this.mapFuncImpl.put("uploadPrintTemplate".toLowerCase(), new uploadPrintTemplateImpl());
		this.mapFuncImpl.put("previewPrintTemplate".toLowerCase(), new previewPrintTemplateImpl());
		this.mapFuncImpl.put("printPrintTemplate".toLowerCase(), new printPrintTemplateImpl());
		this.mapFuncImpl.put("MutliPrintTemplate".toLowerCase(), new MutliPrintTemplateImpl());
		
		this.mapFuncImpl.put("GetPrintModeKey".toLowerCase(), new GetPrintModeKeyImpl());
		
		this.mapFuncImpl.put("GetValueRstEX".toLowerCase(), new GetValueRstEXImpl());
		this.mapFuncImpl.put("GetIBarcode".toLowerCase(), new GetIBarcodeImpl());
		
		// 日期相关函数
		this.mapFuncImpl.put("TimeCompare".toLowerCase(), new TimeCompareImpl());
		this.mapFuncImpl.put("GetFirstDateOfPeriod".toLowerCase(), new GetFirstDateOfPeriodImpl());
		this.mapFuncImpl.put("GetLastDateOfPeriod".toLowerCase(), new GetLastDateOfPeriodImpl());
		
		// 背景颜色函数
		this.mapFuncImpl.put("SetFieldBackColor".toLowerCase(), new SetFieldBackColorImpl());
		
		this.mapFuncImpl.put("CMDExec".toLowerCase(), new CmdExecImpl());
		// RefreshToolbar was already registered near the top of init(). This put replaces that
		// instance with a new one.
		this.mapFuncImpl.put("RefreshToolbar".toLowerCase(), new RefreshToolbarImpl());
		
		this.mapFuncImpl.put("CheckModule".toLowerCase(),new CheckModuleImpl());
        this.mapFuncImpl.put("getcurSessionID".toLowerCase(),new GetCurSessionIDImpl());
		
		this.mapFuncImpl.put("URLEncoding".toLowerCase(), new URLEncodingImpl());
		this.mapFuncImpl.put("GridSortByFld".toLowerCase(), new GridSortByFldImpl());
		this.mapFuncImpl.put("ClearGridSort".toLowerCase(), new ClearGridSortImpl());
		this.mapFuncImpl.put("GetActiveCol".toLowerCase(), new GetActiveColImpl());
		this.mapFuncImpl.put("reTranslate".toLowerCase(), new ReTranslateImpl());
		// 翻译函数
		this.mapFuncImpl.put("Translate".toLowerCase(), new TranslateImpl());
		
		// 获取客户端IP及MAC
		this.mapFuncImpl.put("getClientIP".toLowerCase(), new getClientIPImpl());
		this.mapFuncImpl.put("getClientMAC".toLowerCase(), new getClientMACImpl());
		
		this.mapFuncImpl.put("setDicFilter".toLowerCase(), new setDicFilterImpl());
		
		this.mapFuncImpl.put("getMultiDicFldFilter".toLowerCase(), new getMultiDicFldFilterImpl());
		
		this.mapFuncImpl.put("GetDicCondition".toLowerCase(), new getDicConditionImpl());
		
		this.mapFuncImpl.put("GetItemDefultDtlProp".toLowerCase(), new GetItemDefultDtlPropImpl());
		
		this.mapFuncImpl.put("getPasswordStrength".toLowerCase(), new GetPasswordStrengthImpl());
		
		this.mapFuncImpl.put("MAXUIGRIDVALUE".toLowerCase(), new MaxUIGridValueImpl());
			
		this.mapFuncImpl.put("ExpandSQL".toLowerCase(), new ExpandSQLImpl());
		
		this.mapFuncImpl.put("ExpandFld".toLowerCase(), new ExpandFldImpl());
		
		// 根据字段循环赋值，之后循环重置其表达式
		this.mapFuncImpl.put("BatchSetExpandValue".toLowerCase(), new BatchSetExpandValueImpl());
		
		// 单值赋值，之后重置表达式
		this.mapFuncImpl.put("setexpandvalue".toLowerCase(), new SetExpandValueImpl());
		
		// 废弃词典
		this.mapFuncImpl.put("dodicdelete".toLowerCase(), new DoDicDeleteImpl());
		
		//邮件消息队列push方式申请使用服务接口
		this.mapFuncImpl.put("sendemailtoserver".toLowerCase(), new SendEmailToServerImpl());
		
		//打印模板发布到打印服务器
		this.mapFuncImpl.put("batchprinttemplate".toLowerCase(), new BatchPrintTemplateImpl());
		
		this.mapFuncImpl.put("getdescriptionbyfont".toLowerCase(), new getDescriptionByFontImpl());
		
		this.mapFuncImpl.put("getuserproperty".toLowerCase(), new getUserPropertyImpl());
		this.mapFuncImpl.put("getcustomfont".toLowerCase(), new getCustomFontImpl());
		this.mapFuncImpl.put("setuserproperty".toLowerCase(), new setUserPropertyImpl());
		this.mapFuncImpl.put("rowdelete".toLowerCase(), new RowDeleteImpl());
		this.mapFuncImpl.put("getmultitemfldfilterincludebranch".toLowerCase(),new GetMultItemFldFilterIncludeBranchImpl());
		
		this.mapFuncImpl.put("mapbygroup".toLowerCase(), new MapByGroupImpl());
		
		this.mapFuncImpl.put("setdiclistwhereclause".toLowerCase(), new SetDicListWhereClauseImpl());
		this.mapFuncImpl.put("defaultlistwhereclause".toLowerCase(), new DefaultListWhereClauseImpl());
		
		this.mapFuncImpl.put("getchainblurcondition".toLowerCase(), new GetChainBlurConditionImpl());
		
		this.mapFuncImpl.put("settabledefaultfilter".toLowerCase(), new SetTableDefaultFilterImpl());
		
		this.mapFuncImpl.put("hidedictree".toLowerCase(), new HideDicTreeImpl());
		this.mapFuncImpl.put("updateviewex".toLowerCase(), new UpdateViewExImpl());
		this.mapFuncImpl.put("updateparentui".toLowerCase(), new UpdateParentUIImpl());
		this.mapFuncImpl.put("updatelevel".toLowerCase(), new UpdateLevelImpl());
		this.mapFuncImpl.put("getbkrowsetbydic".toLowerCase(), new GetBKRowSetByDicImpl());
		this.mapFuncImpl.put("setstatusbartext".toLowerCase(), new SetStatusBarTextImpl());
		this.mapFuncImpl.put("reloadparent".toLowerCase(), new ReloadParentImpl());
		
		this.mapFuncImpl.put("loaddata4gridnotbl".toLowerCase(), new LoadData4GridNoTblImpl());
		this.mapFuncImpl.put("setgridrowset4notbl".toLowerCase(), new SetGridRowSet4NoTblImpl());
		this.mapFuncImpl.put("refreshgrid4notbl".toLowerCase(), new RefreshGrid4NoTblImpl());
		//设置非表网格的过滤条件
		this.mapFuncImpl.put("setgridfilter4notbl".toLowerCase(), new SetGridFilter4NoTblImpl());
		
		this.mapFuncImpl.put("isdimensionsumcell".toLowerCase(), new IsDimensionSumCellImpl());
		
		 this.mapFuncImpl.put("createbill".toLowerCase(), new CreateBillImpl());
		 
		 this.mapFuncImpl.put("fillgriddata".toLowerCase(), new FillGridDataImpl());
		 
		 this.mapFuncImpl.put("wfmap".toLowerCase(), new WFMapImpl());
		 
		 this.mapFuncImpl.put("wfmapex".toLowerCase(), new WFMapExImpl());
		 
		 this.mapFuncImpl.put("wfmapbill".toLowerCase(), new WFMapBillImpl());
		 
		 this.mapFuncImpl.put("wfmaprst".toLowerCase(),new WFMapRstImpl());
		 
		 this.mapFuncImpl.put("wfmappusheddata".toLowerCase(),new WFMapPushedDataImpl());
		 
		 this.mapFuncImpl.put("wfmapsourcedata".toLowerCase(),new WFMapSourceDataImpl());
		 
		 this.mapFuncImpl.put("wfmapdatahasremain".toLowerCase(),new WFMapDataHasRemainImpl());
		 
		 this.mapFuncImpl.put("wfmapdatahasdtlremain".toLowerCase(),new WFMapDataHasDtlRemainImpl());
		 
		 this.mapFuncImpl.put("wfmapvalue".toLowerCase(),new WFMapValueImpl());
		 
		 this.mapFuncImpl.put("iswfmapping".toLowerCase(),new IsWFMappingImpl());
		 
		 this.mapFuncImpl.put("wfmapbygroup".toLowerCase(),new WFMapByGroupImpl());
		 
		 this.mapFuncImpl.put("timezone".toLowerCase(),new TimeZoneImpl());
		
		SetCurFieldImpl setCurField = new SetCurFieldImpl();
		this.mapFuncImpl.put("setcurfield".toLowerCase(), setCurField);
		
		SaveRichEditorsImpl saverichEditors = new SaveRichEditorsImpl();
		this.mapFuncImpl.put("saverichEditors".toLowerCase(), saverichEditors);
		
		// 多语言函数
		GetMultiLangDorpItemImpl getMultiLangDorpItemImpl = new  GetMultiLangDorpItemImpl();
		this.mapFuncImpl.put("GetMultiLangDorpItem".toLowerCase(), getMultiLangDorpItemImpl);
		GetDefaultLangImpl getDefaultLangImpl = new GetDefaultLangImpl();
		this.mapFuncImpl.put("GetDefaultLang".toLowerCase(), getDefaultLangImpl);
		SetCurLangImpl setCurLangImpl = new SetCurLangImpl();
		this.mapFuncImpl.put("SetCurLang".toLowerCase(), setCurLangImpl);
		InitMultiLangImpl initMultiLangImpl = new InitMultiLangImpl();
		this.mapFuncImpl.put("InitMultiLang".toLowerCase(), initMultiLangImpl);
		ReturnMultiLangValueImpl returnMultiLangValueImpl = new ReturnMultiLangValueImpl();
		this.mapFuncImpl.put("ReturnMultiLangValue".toLowerCase(), returnMultiLangValueImpl);
		RunDefaultFormulaValueImpl runDefaultFormulaValueImpl = new RunDefaultFormulaValueImpl();
		this.mapFuncImpl.put("rundefaultformulavalue".toLowerCase(), runDefaultFormulaValueImpl);
		
		InsertMapViewerRowsImpl insertMapViewerRowsImpl = new InsertMapViewerRowsImpl();
		this.mapFuncImpl.put("insertmapviewerrows".toLowerCase(), insertMapViewerRowsImpl);
		
		getPopupDicBrowseFilterImpl getPopupDicBrowseFilterImpl = new getPopupDicBrowseFilterImpl();
		mapFuncImpl.put("getpopupdicbrowsefilter", getPopupDicBrowseFilterImpl);
	}
}
