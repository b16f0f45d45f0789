package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EComboBoxConstants;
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
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.PageInfo;
import com.vellelia.myerp.common.ui.PageSetupDialog;
import com.vellelia.myerp.exception.BKError;
import java.awt.Frame;
import java.io.File;
import java.io.FileFilter;
import java.util.Properties;
import javax.swing.SwingUtilities;
import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.RefBillDocumentInBillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.datamap.DataMap;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.MapTransfer;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.trans.viewer.source.MapSourceBillViewerProvider;
import com.vellelia.myerp.datamap.trans.viewer.target.MapTargetBillViewerReceiver;
import com.vellelia.myerp.datamap.ui.BillViewerMapDataProvider;
import com.vellelia.myerp.datamap.ui.MapUIHelper;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.sql.RowSetMetaData;
import net.sf.json.JSONObject;
import com.vellelia.myerp.Favorite.FavoriteUserProTool;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.itemservice.DictionaryMulti;
import com.vellelia.myerp.itemservice.DictionaryRelation;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.JFontChooser;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.MultiPrintDialog;
import com.vellelia.myerp.billui.subopt.print.ManagePrintDialog;
import com.vellelia.myerp.common.codebar.BarcodeUtil;
import com.vellelia.myerp.common.codebar.IBarcode;
import com.vellelia.myerp.common.datatype.ColorUtil;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.URLEncoder;
import javax.swing.JOptionPane;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.ExportToTxt;
import com.vellelia.myerp.billui.subopt.print.DesignerPrintUtil;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import java.util.Vector;
import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billui.common.JDictionaryIEDialog;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.subopt.ExportExcelByTemplate;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.tools.FinanceInterface.frmOutput;
import com.vellelia.myerp.tools.FinanceInterface.modFunction;
import com.vellelia.myerp.tools.FinanceInterface.modOutput;
import com.vellelia.myerp.ui.SplitBill.SplitBillEx;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.swing.JFileChooser;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billui.common.JExportTypeDialog;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expression.ExpressionTranslater;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import java.math.BigDecimal;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billui.BillUIBiz.BillOptEntry;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Parameter;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.TransferInterface;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WrapperExpressionInputUI;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.om.BillOmLib.CSort;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;
import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIProgress;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.billui.mod.ModStorageFormula;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.itemservice.Dictionary;
import java.math.MathContext;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.billui.subopt.SetGridBehavior;
import com.vellelia.myerp.common.datatype.BooleanUtil;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import java.util.Collections;
import java.util.List;
import javax.swing.JPanel;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billui.subopt.EvalJS;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.core.PwdEncryptor;
import com.vellelia.myerp.om.BillOmLib.BillDocFunction;
import java.awt.FileDialog;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billui.BillTerms;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import java.sql.SQLException;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billui.subopt.Condition;
import com.vellelia.myerp.billui.subopt.HideCol;
import com.vellelia.myerp.billui.subopt.right.RightLoad;
import net.sf.json.JSONArray;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.common.ThreadLocalCache;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.billform.CtrlItem;
import com.vellelia.myerp.billmeta.BMCostingMethod;
import com.vellelia.myerp.billmeta.BMCostingMethods;
import com.vellelia.myerp.billui.BillUISetting;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.ui.PeriodManager;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.common.ChainDictTools;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.ui.BKPPEx.BKPPEx;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billui.subopt.row.ResetRowNo;
import com.vellelia.myerp.common.ui.KeyboardFocusManageTool;
import java.awt.Dimension;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import java.util.Collection;
import com.vellelia.myerp.BI.BIReportGroup;
import com.vellelia.myerp.BI.BIResourceResolver;
import com.vellelia.myerp.billmeta.ETreeIcon;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.gridutils.GridPrintBindingDataSource;
import com.vellelia.myerp.billui.gridutils.GridToPrintTemplate;
import com.vellelia.myerp.billui.subopt.row.RowDelete;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.expand.DimensionDataLoader;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.printvo.PrintTable;
import com.vellelia.myerp.report.ReportDoPrintImpl;
import java.math.RoundingMode;
import java.security.Provider;
import java.security.Security;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import com.vellelia.myerp.billform.intf.IUnitEditorPane;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;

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
            BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue());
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
            BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue());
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
		AppendGridSortFldImpl appendGridSortFldImpl = new AppendGridSortFldImpl(); // 网格追加排序字段。
		mapFuncImpl.put("appendgridsortfld", appendGridSortFldImpl);
		DetailCategoryImpl detailcategoryImpl = new DetailCategoryImpl();
		mapFuncImpl.put("detailcategory", detailcategoryImpl);
		
		ExportExcelTemplateImpl exportExcelTemplateImpl = new ExportExcelTemplateImpl();
		mapFuncImpl.put("exportexceltemplate", exportExcelTemplateImpl);
		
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
		
		AddParameter4ExpressionInputImpl addParameter4ExpressionInputImpl = new AddParameter4ExpressionInputImpl();
		mapFuncImpl.put("addparameter4expressioninput", addParameter4ExpressionInputImpl);
		
		// 光标位置
		getCaretPositionImpl getCaretImpl = new getCaretPositionImpl();
		mapFuncImpl.put("getcaretposition", getCaretImpl);
		
		setCaretPositionImpl setCaretImpl = new setCaretPositionImpl();
		mapFuncImpl.put("setcaretposition", setCaretImpl);
		//从字典中得到相应comboitem
		Dic2ComboBoxImpl dic2ComboBoxImpl = new Dic2ComboBoxImpl();
		mapFuncImpl.put("dic2combobox", dic2ComboBoxImpl);
		
		SumValueUIImpl sumValueUIImpl = new SumValueUIImpl();
		mapFuncImpl.put("sumvalueui", sumValueUIImpl);
		
		LoopImpl loopImpl = new LoopImpl();// 进行网格filter循环
		mapFuncImpl.put("loop", loopImpl);
		
		SelectReverse selectReverse = new SelectReverse();
		mapFuncImpl.put("selectreverse", selectReverse);
		
		GetUISumValueByFilterImpl getUISumValueByFilterImpl = new GetUISumValueByFilterImpl();
		mapFuncImpl.put("getuisumvaluebyfilter", getUISumValueByFilterImpl);
		UISumValueSonGridImpl uiSumValueSonGridImpl = new UISumValueSonGridImpl();
		mapFuncImpl.put("uisumvaluesongrid", uiSumValueSonGridImpl);
		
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
	
	private String getFontDescription(Font font){
		String reValue = null;
		if(font != null){
			String strStyle = null;
			if(font.isBold()){
				strStyle = font.isItalic() ? "粗斜体" : "粗体";
			}else{
				strStyle = font.isItalic() ? "斜体" : "无格式";
			}
			reValue = "字体名称=" + font.getName() + ",字体格式=" + strStyle + ",字体大小=" + font.getSize();
		}
		return reValue;
	}
	
	
	private class SetPageParamsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Integer pageWidth = null;
			Integer pageHeight = null;
			Integer leftMargin = null;
			Integer topMargin = null;
			Integer rightMargin = null;
			Integer bottomMargin = null;
			Boolean horizontal = null;
			if(paras.length >= 2){
				pageWidth = VarUtil.toInt(paras[0]);
				pageHeight = VarUtil.toInt(paras[1]);
			}
			if(paras.length >= 3){
				horizontal = VarUtil.toInt(paras[2]) == 1 ? true : false;
			}
			if(paras.length >= 5){
				leftMargin = VarUtil.toInt(paras[3]);
				topMargin = VarUtil.toInt(paras[4]);
			}
			if(paras.length >= 7){
				rightMargin = VarUtil.toInt(paras[5]);
				bottomMargin = VarUtil.toInt(paras[6]);			
			}
			
			Object oPageWidth = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","PageWidth"));
			if(StringUtil.isNumeric(oPageWidth)){
				pageWidth = VarUtil.toInt(oPageWidth);
			}		
			Object oPageHeight = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","PageHeight"));
			if(StringUtil.isNumeric(oPageHeight)){
				pageHeight = VarUtil.toInt(oPageHeight);
			}
			Object oHorizontal = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","Horizontal"));
			if(StringUtil.isNumeric(oHorizontal)){
				horizontal = VarUtil.toInt(oHorizontal) == 1 ? true : false;
			}
			Object oLeftMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","LeftMargin"));
			if(StringUtil.isNumeric(oLeftMargin)){
				leftMargin = VarUtil.toInt(oLeftMargin);
			}
			Object oTopMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","TopMargin"));
			if(StringUtil.isNumeric(oTopMargin)){
				topMargin = VarUtil.toInt(oTopMargin);
			}
			Object oRightMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","RightMargin"));
			if(StringUtil.isNumeric(oRightMargin)){
				rightMargin = VarUtil.toInt(oRightMargin);
			}
			Object oBottomMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})","BottomMargin"));
			if(StringUtil.isNumeric(oBottomMargin)){
				bottomMargin = VarUtil.toInt(oBottomMargin);
			}
									
			if (App.isWebMid()) {
				ui.getUIExp().evaluate("AddVariable({},pageWidth)", "open...");
				ui.getUIExp().evaluate("AddVariable(PageWidth," + pageWidth + ")", "pageWidth");
				ui.getUIExp().evaluate("AddVariable(PageHeight," + pageHeight + ")", "pageHeight");
				ui.getUIExp().evaluate("AddVariable(Horizontal," + horizontal + ")", "horizontal");
				ui.getUIExp().evaluate("AddVariable(LeftMargin," + leftMargin + ")", "leftMargin");
				ui.getUIExp().evaluate("AddVariable(RightMargin," + rightMargin + ")", "rightMargin");
				ui.getUIExp().evaluate("AddVariable(TopMargin," + topMargin + ")", "topMargin");
				ui.getUIExp().evaluate("AddVariable(BottomMargin," + bottomMargin + ")", "bottomMargin");
				ui.getUIExp().evaluate("ShowMulti({PrintParamSet})", "open...");
				return true;
			}
						
			Frame frame = null;
			frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,ui.getBillForm().toComponent());			
			PageSetupDialog oPageSet = new PageSetupDialog(frame);
			PageInfo o = oPageSet.getDefaultPageInfo();
			if(pageWidth != null)
				o.setPageWidth(pageWidth);
			if(pageHeight != null)
				o.setPageHeight(pageHeight);
			if(leftMargin != null)
				o.setLeftMargin(leftMargin);
			if(topMargin != null)
				o.setTopMargin(topMargin);
			if(rightMargin != null)
				o.setRightMargin(rightMargin);
			if(bottomMargin != null)
				o.setBottomMargin(bottomMargin);
			if(horizontal != null)
				o.setLandscape(horizontal);
			oPageSet.setPageInfo(o);						
			oPageSet.setVisible(true);
			
			o = oPageSet.getPageInfo();
			if(o == null)
				return true;
			
		    pageWidth = o.getPageWidth();
		    pageHeight = o.getPageHeight();
			leftMargin = o.getLeftMargin();
			topMargin = o.getTopMargin();
			rightMargin = o.getRightMargin();
			bottomMargin = o.getBottomMargin();
			horizontal = o.isLandscape();
			
			try{				
				ui.evaluateUIExp(String.format("ERAF_PropertySet({PageWidth},{%s})",pageWidth));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({PageHeight},{%s})",pageHeight));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({Horizontal},{%s})",horizontal ? 1 : 0));		
				ui.evaluateUIExp(String.format("ERAF_PropertySet({LeftMargin},{%s})",leftMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({TopMargin},{%s})",topMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({RightMargin},{%s})",rightMargin));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({BottomMargin},{%s})",bottomMargin));				
			}catch(Throwable e){
				DebugUtil.error(e);
			}			
			return true;
		}
	}	
	private class RunExeImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			String sExeName = VarUtil.toString(paras[0]);
			String[] cmds = StringUtil.split(sExeName, ",");
			if(cmds != null && cmds.length > 0){
				String cmd = cmds[0];
				if(App.isWebMid() && cmd.toLowerCase().endsWith(".exe")){
					throw new BKError(12345,"BillUIFunction.RunExe","Web版不支持调用服务器中exe程序:" + cmd);
				}
			}
			Runtime.getRuntime().exec(cmds);
			return true;
		}
	}
	
	private class RegVBDllImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			if(App.isWebMid()){
				throw new BKError(12345,"请手工注册\\Bin\\Design\\RegVBDll.bat 文件","RegVBDll");
			}
			try{
				String sServerPath = App.getServerPath(App.getEnv(ui));				
				Properties props=System.getProperties();
				String path = props.getProperty ("java.library.path");
				System.out.print(" path= "+path);
				String[] paths = path.split(";");
				String windowspath = "";
				// pick the plain system directory entry such as C:\WINDOWS\system32
				for(int i=0;i<paths.length;i++)
				{					
					if(StringUtil.instr(paths[i],"\\WINDOWS\\system32") > 0 && paths[i].length() == 19)
					{
						windowspath = paths[i];
					}
				}				
				
				String fileName = windowspath + File.separator + "msvbvm60.dll";
				File VBRun60sp5 = new File(fileName);
				System.out.print(fileName);
				if (VBRun60sp5.exists())
					return true;
				if(ui == null){
					BillDocument oDoc = new BillDocument(App.getEnv(ui),BillUIHelp.getBillMetaData().MetaTables.Item(1).getLinkedTable());
					ui = new BillViewer(App.getGlobalViewerMgr(),oDoc);
				}				
				ui.getUIExp().evaluate("ShowSlider({正在准备运行环境,请等待})", "");
				String[] cmds = new String[] { sServerPath + File.separator + "Bin\\Design\\VBRun60sp5.exe", "/Q" };
			    Runtime.getRuntime().exec(cmds);
			    
			    cmds = new String[] { sServerPath + File.separator + "Bin\\Design\\vcredist_x86.exe", "/Q" };
			    Runtime.getRuntime().exec(cmds);
				
			    System.out.print(sServerPath + File.separator+ "Bin\\Design\\SysDll");
			    File dir = new File(sServerPath + File.separator+ "Bin\\Design\\SysDll" );
			    if(!dir.exists()) {
			    	System.out.print(" not exitst");
			    }
			    File[] files = dir.listFiles();
			    for(File file : files){
			    	File newfile= new File(windowspath + File.separator + file.getName());
			    	FileUtil.CopyFile(file, newfile);
			    }
			   
			    dir = new File(sServerPath + File.separator+ "Bin\\Design");
				files = dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(java.io.File pathname) {
								return pathname.getName().endsWith(".dll");
							}
						});
				for(File file : files){
			    	   cmds= new String[] { "regsvr32","/s", file.getAbsolutePath()};
			    	   System.out.print(file.getAbsolutePath());
			    	   Runtime.getRuntime().exec(cmds);			    	   
			    	}
				
				files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(java.io.File pathname) {
						return pathname.getName().endsWith(".ocx");
					}
				});
				for(File file : files){
	    	   cmds= new String[] { "regsvr32","/s", file.getAbsolutePath()};
	    	   System.out.print(file.getAbsolutePath());
	    	   Runtime.getRuntime().exec(cmds);			    	   
	    	}				
							
			files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(java.io.File pathname) {
						return pathname.getName().endsWith(".tlb");
					}
				});
			for(File file : files){
	    	   cmds= new String[] {"regtlib",file.getAbsolutePath()};
	    	   System.out.print(file.getAbsolutePath());
	    	   Runtime.getRuntime().exec(cmds);			    	   
	    	}					    
			System.out.print("regetvb ok");
			ui.getUIExp().evaluate("HideSlider()", "");
			return true;
			}catch(Throwable e){
				ui.getUIExp().evaluate("HideSlider()", "");
				if(App.isWebMid()){
					throw new BKError(12345,"请 手工注册\\Bin\\Design\\RegVBDll.bat 文件","RegVBDll");
				}
				Object[] options = null;
				JOptionPaneEx.showOptionDialog(ui.BFDIALOG(),
						"请 手工注册\\Bin\\Design\\RegVBDll.bat 文件",
								App.t("提示"),JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options == null ? null : options[1]);
				return false;
			}
		}
	}
	
	
	
	private class IsServerImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			File dir = new File(App.getConfigPath(App.getEnv(ui)));
			return dir.exists();
		}
	}
	
	private class RefreshToolbarImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			ui.getBillUIForm().addOperation();
			return true;
		}
	}
	
	private class SetTagImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			Object tag = paras[0];
			ui.setTag(tag);
			return true;
		}
	}
	
	private class GetTagImpl implements IUIFunctionImpl{
			@Override
			public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
				return ui.getTag();
			}
	}
	

	private class GetBillNewStateImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			return ui.getBillDoc().getIsNewBill();
		}
	}
	
	
	
	public class UIWhileImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String funcName,Object[] paras) throws Throwable{
			String whileCond = VarUtil.toString(paras[0]);
			String whileDo = VarUtil.toString(paras[1]);
			while(ui.evaluate(whileCond, "whileCond") == Boolean.TRUE ){
				ui.evaluate(whileDo, "whileDo");
			}
			return true;
		}
	}	
	private class WFMapRstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			String filter = "";
			if (paras.length > 1) {
				filter = "" + paras[1];
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}
			Env env = App.getEnv(ui);
			MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(relationKey);
			if (relation == null) {
				throw new BKError("映射边:" + relationKey + "不存在,请检查配置!");
			}

			BillViewer tgtViewer = ui;
			String sIDs = "";
			BKRowSet primaryRst = null;
			DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
			if (primaryInfo != null && primaryInfo.isPrimarySqlSource()) {
				primaryRst = getRstBySql(tgtViewer, filter, relation, env);
				sIDs = MapUIHelper.getMultiPushInfo(primaryRst, relation);
			} else if (primaryInfo != null && primaryInfo.isPrimaryServiceSource()) {
				primaryRst = getRstByService(tgtViewer, primaryInfo.getDataSource(), relation);
				sIDs = getIDsByRst(ui, relation, primaryRst);
			}

			MapData mapRelationData = BKMSysBase.getMapData(relation.SrcBillKey, sIDs, false, env);
			DataMap datamap = new DataMap(null, new BillViewerMapDataProvider(ui), relationKey);
			Iterator<DataMapPipeLine> iter = datamap.iterator();
			while (iter.hasNext()) {
				DataMapPipeLine pipeLine = iter.next();
				pipeLine.setPrimarySeviceRst(primaryRst);
				tgtViewer = (BillViewer) pipeLine.doMap(mapRelationData, env).getDataProvider();
			}

			tgtViewer.getBillDoc().WFSplitVar = wv;

			MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelationData, relation);

			tgtViewer.show(false, false);
			tgtViewer.activate();
			return true;
		}

		private BKRowSet getRstBySql(BillViewer ui, String filterFormula, MapMetaLinkedRelation relation, Env env)
				throws Throwable {
			DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
			String filter = VarUtil.toString(ui.evaluate(filterFormula, ""));
			BKRowSet rst = null;
			String sqlSource = primaryInfo.getDataSource();
			if (BillNormal.IsFormula(sqlSource)) {
				sqlSource = VarUtil.toString(ui.evaluate(sqlSource, ""));
			}
			if (StringUtil.isBlankOrNull(filter)) {
				filter = "1=1";
			}

			String filterEx = relation.PrimaryFilter;
			if (!StringUtil.isBlankOrNull(filterEx)) {
				if (!BillNormal.IsFormula(filterEx)) {
					filterEx = VarUtil.toString(ui.evaluate(filterEx, ""));
					if (!StringUtil.isBlankOrNull(filterEx)) {
						filter = filter + " and " + filterEx;
					}
				} else {
					if (!StringUtil.isBlankOrNull(filterEx)) {
						filter = filter + " and " + filterEx;
					}
				}
			}

			if (sqlSource.trim().toLowerCase().startsWith("select ")) {
				sqlSource = "(" + sqlSource + ") TS ";
			}
			sqlSource = "select " + primaryInfo.getSrcPrimaryColumnName() + " from " + sqlSource + " where " + filter;
			rst = BKMSysBase.SysDBQuery_DBQuery(sqlSource, false, env);
			return rst;
		}

		private BKRowSet getRstByService(BillViewer ui, String sService, MapMetaLinkedRelation relation)
				throws Throwable {
			Object v = ui.evaluate(sService, "");
			if (v == null) {
				return null;
			}
			return (BKRowSet) v;
		}

		private String getIDsByRst(BillViewer ui, MapMetaLinkedRelation relation, BKRowSet rst) throws Throwable {
			String sstatus = rst.getRowSetStatus();
			String filterEx = relation.PrimaryFilter;
			if (!StringUtil.isBlankOrNull(filterEx)) {
				if (!BillNormal.IsFormula(filterEx)) {
					filterEx = VarUtil.toString(ui.evaluate(filterEx, ""));
					rst.setFilter(filterEx);
				}
			}
			String ids = MapUIHelper.getMultiPushInfo(rst, relation);
			rst.setRowSetStatus(sstatus);
			return ids;
		}
	}

	private class WFMapBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			boolean isOneBill = true;
			if (paras.length > 4) {
				if (!StringUtil.isBlankOrNull(paras[4])) {
					isOneBill = VarUtil.toBoolean(paras[4]);
				}
			}
			int billid = ui.getBillDoc().getBillID();
			String sBillFilter = "BillID=" + billid;
			if (paras.length > 1) {
				if (!StringUtil.isBlankOrNull(paras[1])) {
					if (isOneBill) {
						sBillFilter = "BillID=" + paras[1];
					} else {
						sBillFilter = VarUtil.toString(paras[1]);
					}
				}
			}
			String primaryFilter = null;
			if (paras.length > 2) {
				if (!StringUtil.isBlankOrNull(paras[2])) {
					primaryFilter = VarUtil.toString(paras[2]);
				}
			}
			String formula = null;
			if (paras.length > 5) {
				if (!StringUtil.isBlankOrNull(paras[5])) {
					formula = VarUtil.toString(paras[5]);
				}
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}

			Env env = App.getEnv(ui);
			MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
			String mainRelationKey = multiMapInfo.getMainRelationKey();
			MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(mainRelationKey);
			if (relation == null) {
				throw new BKError("映射边:" + mainRelationKey + "不存在,请检查配置!");
			}
			BillMetaLinkedTable srcMetaTable = BillUIHelp.getMetaTable(relation.SrcBillKey);
			BillDocument oDoc = new BillDocument(env, srcMetaTable);

			oDoc.setTableFilter(0, sBillFilter);
			if (primaryFilter != null && primaryFilter.length() > 0) {
				int primaryIndex = 0;
				if (relation.getPushPrimaryInfo() != null) {
					primaryIndex = relation.getPushPrimaryInfo().getPrimarySrcTableIndex();
				}
				oDoc.setTableFilter(primaryIndex, primaryFilter);
			}
			String sFilterEx = null;
			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					sFilterEx = VarUtil.toString(paras[3]);
					String[] asTmp = StringUtil.split(sFilterEx, "|");
					for (int n = 0; n < asTmp.length; n++) {
						String[] asTmpEx = StringUtil.split(asTmp[n], ":");
						if (asTmpEx.length == 2) {
							oDoc.setTableFilter(VarUtil.toInt(asTmpEx[0]), asTmpEx[1]);
						}
					}
				}
			}

			String sDoc = oDoc.saveToStr();
			sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", env);

			BillViewer srcViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			srcViewer.setBillParent(ui);
			oDoc.loadFromStr(srcMetaTable.getParentMetaData(), sDoc);
			srcViewer.showBill(true, false);

			MapSourceBillViewerProvider srcProvider = new MapSourceBillViewerProvider(srcViewer);
			BillViewer tgtViewer = findTgtViewer(ui, relation.TgtBillKey);
			boolean isQuo = (tgtViewer != null);
			MapTransfer transfer = isQuo
					? new MapTransfer(srcProvider, new MapTargetBillViewerReceiver(tgtViewer), multiMapInfo)
					: new MapTransfer(srcProvider, null, multiMapInfo);
			IMapTargetTableReceiver receiver = transfer.trans();
			tgtViewer = (BillViewer) receiver.getDataSupportor();

			srcViewer.setBillParent(null);
			srcViewer.close();
			if (ui != tgtViewer) {
				tgtViewer.setBillParent(ui);
			}
			tgtViewer.getBillDoc().WFSplitVar = wv;

			MapUIHelper.resetTgtViewStatus(tgtViewer, relation);

			tgtViewer.show(false, false);
			if (formula != null) {
				tgtViewer.evaluate(formula, "");
			}
			tgtViewer.activate();
			return true;
		}

		private BillViewer findTgtViewer(BillViewer curViwer, String tgtKey) {
			if (tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) {
				return curViwer;
			}
			BillViewer ui = curViwer.getBillParent();
			while (ui != null) {
				if (ui.getBillForm() != null && !ui.getBillUIForm().isReadOnly()) {
					if (tgtKey.equalsIgnoreCase(ui.getMetaKey())) {
						return ui;
					}
				}
				ui = ui.getBillParent();
			}
			return null;
		}
	}

	/**
	 * Parameters: relation key, bill ID, filter, split flag, formula evaluated on the
	 * target viewer after it is shown.
	 */
	private class WFMapExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			int billid = ui.getBillDoc().getBillID();
			if (paras.length > 1) {
				if (!StringUtil.isBlankOrNull(paras[1])) {
					billid = VarUtil.toInt(paras[1]);
				}
			}
			String sFilter = "1=1";
			if (paras.length > 2) {
				if (!StringUtil.isBlankOrNull(paras[2])) {
					sFilter = VarUtil.toString(paras[2]);
				}
			}
			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					splitData = VarUtil.toBoolean(paras[3]);
				}
			}
			String sFormula = null;
			if (paras.length > 4) {
				if (!StringUtil.isBlankOrNull(paras[4])) {
					sFormula = VarUtil.toString(paras[4]);
				}
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}

			String sMidExp = "WFMidMap({" + relationKey + "},true," + billid + ",{" + sFilter + "})";
			RefBillDocumentInBillViewer refBillDoc = new RefBillDocumentInBillViewer(ui);
			Env env = App.getEnv(ui);
			BillMidLib.MBillContext_MidEvalExp(refBillDoc, sMidExp, env);
			BillDocument tgtDoc = refBillDoc.getBillDocument(env);

			BillViewer tgtViewer = new BillViewer(ui.getInstanceViewerMgr(), tgtDoc);
			tgtViewer.execEntryuiOperation(null, tgtDoc);

			tgtViewer.showBill(false, false);

			tgtViewer.getBillUIForm().setReadOnly(false);

			BillMetaLinkedTable metaTable = tgtDoc.getMetaTable();
			for (int lGridIndex = 0; lGridIndex < metaTable.GetGridCount(); lGridIndex++) {
				int nTblIndex = metaTable.getUIGrid(lGridIndex).TableIndex;
				boolean bUpdateDB;
				if (1 <= nTblIndex && nTblIndex <= metaTable.GetTableCount()) {
					bUpdateDB = metaTable.getTablePropItem(nTblIndex).ForUpdateDB;
				} else {
					bUpdateDB = true;
				}
				if (!bUpdateDB) { // grids of tables not saved to the database get no new rows
					tgtViewer.getGridBehavior().setDenyGridAddnew(lGridIndex, true);
				}
			}

			tgtViewer.getBillUIForm().doWillAddNewRow();
			tgtViewer.getBillUIForm().setWillSetUIStatus();

			tgtViewer.setBillParent(ui);

			tgtViewer.getBillDoc().WFSplitVar = wv;

			tgtViewer.show(false, false);
			if (sFormula != null) {
				tgtViewer.evaluate(sFormula, "");
			}
			tgtViewer.activate();
			return true;
		}
	}

	private class FillGridDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Keys are separated by ':', rows by ';' and the values of a row by ':'
			int lOldGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			int gridIndex = VarUtil.toInt(paras[0]);
			ui.setActiveGrid(gridIndex);

			String[] asKey = paras[1].toString().split(":");
			String[] asValues = StringUtil.split(paras[2].toString(), ";");
			int startRow = ui.getFirstDataRow();
			if (paras.length > 3) {
				startRow = VarUtil.toInt(paras[3]);
			}
			boolean runTrg = true;
			if (paras.length > 4) {
				runTrg = VarUtil.toBoolean(paras[4]);
			}

			int rowCount = asValues.length;
			int rowIndex = 0;
			String[] atmp = null;
			for (int n = 0; n < rowCount; n++) {
				rowIndex = startRow + n;
				if (rowIndex >= ui.getGridRows(gridIndex)) {
					ui.addNewRow();
				}
				ui.setActiveRow(rowIndex);
				atmp = StringUtil.split(asValues[n], ":");
				for (int i = 0; i <= asKey.length - 1; i++) {
					ui.setValue(asKey[i], runTrg, true, atmp[i]);
				}
			}
			ui.getBillForm().repaintGrid(gridIndex);
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}

	private class TimeZoneImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			DebugUtil.debug("timezone 1 " + new Date() + " " + TimeZone.getDefault().getID());
			String ID = VarUtil.toString(paras[0]);
			TimeZone.setDefault(TimeZone.getTimeZone(ID));
			DebugUtil.debug("timezone 2 " + new Date() + " " + TimeZone.getDefault().getID());
			return true;
		}

	}

	private class CreateBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String billKey = ui.getMetaKey();
			BillMetaLinkedTable metaTable = ui.getBillDoc().getMetaTable();
			if (paras.length > 0) {
				billKey = VarUtil.toString(paras[0]);
				if (!billKey.equalsIgnoreCase(ui.getMetaKey())) {
					metaTable = BillUIHelp.getMetaTable(billKey);
				}
			}
			boolean showModel = true;
			if (paras.length > 1) {
				showModel = VarUtil.toBoolean(paras[1]);
			}
			if (!billKey.equalsIgnoreCase(ui.getMetaKey())) {
				BillDocument oNewDoc = new BillDocument(App.getEnv(ui), metaTable);
				oNewDoc.reset();

				BillViewer oNewViewer = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewViewer.setBillParent(ui);

				oNewViewer.showBill(false, false);

				oNewViewer.getBillUIForm().setReadOnly(false);

				oNewViewer.getBillUIForm().doWillAddNewRow();
				oNewViewer.getBillUIForm().setWillSetUIStatus();

				oNewViewer.show(showModel, false);
				oNewViewer.activate();
			} else {
				ui.getBillDoc().reset();
			}
			return true;
		}
	}

	/**
	 * Pushes the selected detail rows one group at a time, grouped by a field's value. Each
	 * group's rows are swapped into the bill document, mapped along the edge into a new bill, and
	 * saved.
	 */
	private class MapByGroupImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
					
			// paras[0] is the map edge and paras[1] the group field key. The optional paras[2] is
			// a UI operation run to save; when it is absent or empty, the target is saved through
			// the "SaveObject" sub-operation.
			String	sEdge 			= VarUtil.toString(paras[0]) ;
			String	groupFld      = VarUtil.toString(paras[1]);		
			String sSaveUIOpt = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

			BillMetaField oGroupField = ui.getMetaTable().MetaFields.ItemNotNull(groupFld);
					
			BKRowSet rst = ui.getBillDoc().getRst(oGroupField.getDBLocation());
			// The status is saved so that the finally block can restore it after sorting and
			// cursor moves.
			String sRowStatus = rst.getRowSetStatus();
			rst.bkSort(oGroupField.DBColumnName);
	 		rst.bkFirst();

	 		// The column layout is captured from the original rowset so that every per-group
	 		// rowset gets the same columns.
	 		RowSetMetaData mdSrc = (RowSetMetaData) rst.getMetaData();
	 		String sGroupKey = "";
			HashMap<String,ArrayList<BKBookmark>> groupmap = new HashMap<String,ArrayList<BKBookmark>>();
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			// Only selected rows are grouped. With no selection the group map is empty, nothing is
			// pushed, and the original rowset is still reinstalled and the bill redisplayed.
			int lCount = ui.getSelectedDtl(avBkmk, oGroupField.GridIndex, "", true, aSelRow);
			// Rows go under the string value of the group column. Groups are later visited in hash
			// order, not in sort order, while rows within a group keep their selection order.
			for(int lRow = 0 ; lRow < lCount ;lRow++){
				rst.setBookMark(avBkmk.get(lRow));
				sGroupKey = rst.bkGetString(oGroupField.DBColumnName);
				if(groupmap.containsKey(sGroupKey))
				{
					groupmap.get(sGroupKey).add(rst.getBookMark());
				}
				else
				{
					ArrayList<BKBookmark> list = new ArrayList<BKBookmark>();
					list.add(rst.getBookMark());
					groupmap.put(sGroupKey, list);
				}
			}
			try{
				Iterator<String> iter = groupmap.keySet().iterator();
				while (iter.hasNext()) {   
					String sKey = iter.next();
					// A failure in one group is logged and the loop moves to the next group, and
					// eval still returns true.
					try{
						ArrayList<BKBookmark> list = groupmap.get(sKey);
						BKRowSet newRowSet = new BKRowSet();
		                newRowSet.setMetaData(mdSrc);    
						Iterator<BKBookmark> itbm = list.iterator();
						while(itbm.hasNext()){
							newRowSet.bkInsertRow();
							BKBookmark bkmk = itbm.next();
							rst.setBookMark(bkmk);	
							// Columns are 1-based.
							for(int nCol = 1 ; nCol <= mdSrc.getColumnCount() ; nCol++)
								newRowSet.bkUpdateObject(nCol, rst.bkGetObject(nCol));
						}
						newRowSet.bkFirst();
						// While this group is pushed, the bill document holds only this group's
						// rows, so the Map action sees nothing else.
						ui.getBillDoc().setRst(oGroupField.getDBLocation(), newRowSet);
						ui.showBill(true, true);	
							
						Opt mapOpt = new Opt("Map(" + sEdge + ")");
						BillDocumentArray oDocArray = new BillDocumentArray(ui.getEnv());
						oDocArray.Add(ui.getBillDoc());
						BillViewer oUIDoc = new BillUIMap().action(ui,mapOpt,oDocArray,0);						
						if(sSaveUIOpt.length() > 0){
							oUIDoc.doUIOpteration(sSaveUIOpt);
						}
						else{
							String sBillDoc = oUIDoc.getBillDoc().saveToStr();
							BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject",oUIDoc.getEnv());
						}

						// Each group's target form is unloaded before the next group is mapped.
						oUIDoc.UnloadForm();
					}					
					catch(Throwable e){
						e.printStackTrace();
						DebugUtil.error("分组条件为:" + sKey + "的数据，分组下推失败。");
					}
				} 
			}
			finally{
				// The original status and rowset are restored even if a group throws.
				rst.setRowSetStatus(sRowStatus);
				ui.getBillDoc().setRst(oGroupField.getDBLocation(), rst);
				try {
					ui.showBill(true, true);
				} 
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Pushes through a data map relation once per distinct group value by narrowing the source
	 * pipe section's filter to that value.
	 */
	private class WFMapByGroupImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sMapKey = VarUtil.toString(paras[0]);
			String groupFld = VarUtil.toString(paras[1]);
			String sSaveUIOpt = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

			BillMetaField oGroupField = ui.getMetaTable().MetaFields.ItemNotNull(groupFld);
			int gridIndex = oGroupField.GridIndex;
			int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(gridIndex);

			String sGroupValue = "";
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			int lCount = ui.getSelectedDtl(avBkmk, gridIndex, "", true, aSelRow);

			// 按分组值收集过滤条件
			int oldActiveGrid = ui.getActiveGrid();
			int oldActiveRow = ui.getActiveRow();
			// Switching the active grid and row lets getValue read each selected row. Both are
			// restored right after the loop.
			ui.setActiveGrid(gridIndex);
			HashMap<String,String> groupMapFilter = new HashMap<String,String>();
			for(int lRow = 0 ; lRow < lCount ;lRow++){
				ui.setActiveRow(aSelRow.get(lRow).intValue());
				sGroupValue = VarUtil.toString(ui.getValue(groupFld));
				// Keying by group value collapses duplicates. For example, selected values A, B, A
				// give two filters: Value(key)={A} and Value(key)={B}.
				groupMapFilter.put(sGroupValue, "Value(" + oGroupField.getKey() + ")={" + sGroupValue + "}");
			}
			ui.setActiveGrid(oldActiveGrid);
			ui.setActiveRow(oldActiveRow);

			MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(sMapKey);
			String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
			// A null or empty ID list means nothing can be mapped, and the call ends in the
			// BKError below.
			if (sIDs != null && sIDs.length() != 0) {
				MapData mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
				BillViewerMapDataProvider srcProvider = new BillViewerMapDataProvider(ui);
				BillViewer tgtViewer = null;
				MapMetaPipeSection section = mapRelation.getMapPipeSectionBySrcTableIndex(tableIndex);
				// The section filter is shared metadata. It is changed for each group and put back
				// in the finally block.
				String bakFilter = section.getFilter();
				try{
					// 每个分组单独下推并保存
					for (Map.Entry<String,String> entry : groupMapFilter.entrySet()) {
						String groupFilter = entry.getValue();
						section.setFilter(groupFilter);
						// The DataMap is built after the filter is set, so each group is mapped
						// through its own filter.
						DataMap datamap = new DataMap(srcProvider, null, sMapKey);
						Iterator<DataMapPipeLine> iter = datamap.iterator();
						Env env = App.getEnv(ui);
						while(iter.hasNext()){
							DataMapPipeLine pipeLine = iter.next();
							tgtViewer = (BillViewer)pipeLine.doMap(mapRelationData, env).getDataProvider();
							// Every pipeline target is saved. There is no per-group catch, so a
							// failure stops the remaining groups, though the filter is still
							// restored.
							doSave(tgtViewer, sSaveUIOpt);
						}
					}
				}
				finally{
					section.setFilter(bakFilter);
				}
				return true;
			}
			throw new BKError(12345, "", App.t("无可以做映射的数据"));
		}

		/**
		 * The save rule matches MapByGroup: run the given UI operation, or fall back to
		 * "SaveObject".
		 */
		private void doSave(BillViewer ui, String sSaveUIOpt) throws Throwable {
			if(sSaveUIOpt.length() > 0){
				ui.doUIOpteration(sSaveUIOpt);
			}
			else{
				String sBillDoc = ui.getBillDoc().saveToStr();
				BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject", ui.getEnv());
			}
		}
	}
	
	/**
	 * WFMapValue(field key, bill list), where the list is split on "|". Walks back along the map
	 * chain from a bill ID and returns the field from the first bill in the list that has the
	 * field.
	 */
	private class WFMapValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
            //表达式定义：WFMapValue(“字段Key”，“单据列表”)
            //单据列表：多个单据用|分割
			String fieldKey = (String)paras[0];
			String sMetaKeyList = (String)paras[1];
            // With two parameters the walk starts at the current bill ID. A third parameter gives
            // the starting ID instead.
            if (paras.length == 2) {
            	BillDocument doc = ui.getBillDoc();
            	return getMapBillFiledValue(ui, fieldKey, sMetaKeyList, doc.getBillID());
            } else if (paras.length > 2) {
                int curID = VarUtil.toInt(paras[2]);
                return getMapBillFiledValue(ui, fieldKey, sMetaKeyList, curID);
            }
            return null;
		}
        
        private Object getMapBillFiledValue(BillViewer ui, String fieldKey, String sMetaTableList, int contextID) throws Throwable {
            BillDocument doc = ui.getBillDoc();
            MapData mapData = MapDataLoader.getMapData(ui.getBillDoc(), true, false);
            // When the current bill itself is in the list, its own field value is returned and the
            // map data is not consulted.
            if (StringUtil.instr(sMetaTableList, doc.getMetaKey(), "|")) {
                return doc.GetFieldValueByKey(fieldKey);
            }

            MapMetaData mapMetaData = doc.getParentMetaData().mapMetaData;
            if (mapData == null) {
                return null;
            }
           return this.findValue(mapMetaData, mapData, contextID, fieldKey, sMetaTableList, App.getEnv(ui));
        }
        
        /**
         * Recurses through source IDs, one level per mapped hop, and returns null once an ID has
         * no map item.
         */
        private Object findValue(MapMetaData mapMetaData, MapData mapData, int contextID, String fieldKey, String sMetaTableList, Env env) throws Throwable {
            MapItem mapItem = mapData.getMapItem(contextID);
            if (mapItem == null) {
                return null;
            }
            
            String relationKey = mapItem.getRelationKey();
            MapMetaRelation metaRelation = mapMetaData.getMapRelations().Item(relationKey);
            String srcBillKey = metaRelation.srcBillKey;
            if (StringUtil.instr(sMetaTableList, srcBillKey, "|")) {
                BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(srcBillKey);
                if (metaTable.MetaFields.exists(fieldKey)) {
                    BillMetaField metaField = metaTable.MetaFields.Item(fieldKey);
                    String tableName = metaTable.getTableName(metaField.getDBLocation());
                    String sql = "select " + metaField.getDBColumnName() + " from " + tableName + " where ";
                    // A field in a table without a bill detail ID column is looked up by the
                    // source bill ID. Otherwise it is looked up by the source detail ID.
                    if (!metaTable.hasBillDtlIDField(metaField.getDBLocation())) {
                        sql = sql + " billid=" + mapItem.getSrcBillID();
                    } else {
                        sql = sql + " billdtlid=" + mapItem.getSrcID();
                    }
                    
                    BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
                    return rst.bkGetObject(1);
                } else {
                    // The bill matched the list but lacks the field, so the walk continues to its
                    // source.
                    int preID = mapItem.getSrcID();
                    return this.findValue(mapMetaData, mapData, preID, fieldKey, sMetaTableList, env);
                }
            } else {
                int preID = mapItem.getSrcID();
                return this.findValue(mapMetaData, mapData, preID, fieldKey, sMetaTableList, env);
            }
        }
	}

    private class WFMapPushedDataImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // A missing or empty relation key falls back to the key of the active work item's
            // first data map.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.getPushedFocusValue(ui, sRelationKey);
        }
    }
    
    private class WFMapSourceDataImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.getSourceFocusValue(ui, sRelationKey);
        }
    }

    private class WFMapDataHasRemainImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.hasMapBillRemain(ui, sRelationKey);
        }
    }
    
    private class WFMapDataHasDtlRemainImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.hasFocusValueRemain(ui, sRelationKey);
        }
    }
    
    /**
     * Sets the level field to the parent row's level plus one. Parameters are the level key,
     * parent key, child key and rowset index.
     */
    private class UpdateLevelImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
        	
        	String sLevelKey = VarUtil.toString(paras[0]);
        	String sParentKey = VarUtil.toString(paras[1]);
        	String sChildKey = VarUtil.toString(paras[2]);
        	Object parentValue = ui.getValue(sParentKey);
        	int idx = VarUtil.toInt(paras[3]);
        	BKRowSet rst = ui.getBillDoc().getRst(idx);
    		String sBackStatus = rst.getRowSetStatus();
        	
        	BillMetaFieldCollection fieldCollection = ui.getMetaTable().MetaFields;
        	BillMetaField fld1 = fieldCollection.Item(sLevelKey);
        	BillMetaField fld2 = fieldCollection.Item(sChildKey);
        	
        	// A level of 1 is kept when no row's child value equals the parent value.
        	int value = 1; 
        	rst.bkBeforeFirst();
        	while(rst.bkNext()){
        		// The first match wins. For example, a parent row at level 2 gives level 3.
        		if(0 == CommonUtils.compare(rst.bkGetObject(fld2.DBColumnName),parentValue)){
        			value = rst.bkGetInt(fld1.DBColumnName) + 1;
        			break;
        		}
        	}
			// The scan moved the cursor, so the saved status is put back.
			rst.setRowSetStatus(sBackStatus);
        	ui.setValue(sLevelKey,Integer.valueOf(value));
        	return true;
        }
    }

    
    private class SetStatusBarTextImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
        	// With no parameters nothing is shown. Under the web middle tier the text is queued as
        	// a "statusbar" command for the client; otherwise the startup status bar is set
        	// directly.
        	if (paras.length > 0) {
                if (App.isWebMid()) {

                    IContext context = ContextUtil.get();

            		JSONObject cmd = new JSONObject();
            		cmd.put("cmd", "statusbar");
            		cmd.put("text", VarUtil.toString(paras[0]));
            		App.addCommands(context, cmd);
                } else {

                    App.getStartUp().setStatusBarText(VarUtil.toString(paras[0]));
                }
            }
            return true;
        }
    }
	
	private class WFMapImpl implements IUIFunctionImpl {
	                
	         @Override
	         public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	        	 //默认启用新版UI下推实现
	        	 boolean useNewUIMap = true; 
	        	 // The new implementation is used unless paras[3] is false, and it receives all
	        	 // parameters unchanged.
	        	 if(paras.length > 3){
	        		 useNewUIMap = VarUtil.toBoolean(paras[3]);
	        	 }
	        	 WFUIMapImpl impl = new WFUIMapImpl();
	        	 if(useNewUIMap){
	        		 return impl.eval(ui, f, paras);
	        	 }
	        	 
				String relationKey = null;
				boolean model = true;
				boolean splitData = true;
				BillMetaWFSplitVar wv = null;
				
				// With no parameters the relation key comes from the viewer's temporary data map
				// info.
				if (paras.length == 0) {
					DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
					relationKey = info.getKey();
				}
				if (paras.length > 0) {
					// String concatenation turns a null parameter into the text "null".
					relationKey = "" + paras[0];
				}
				
				// 支持多页签下推
				MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
				String mainRelationKey = multiMapInfo.getMainRelationKey();
				
				if (paras.length > 1) {
					model = VarUtil.toBoolean(paras[1]);
				}
				if (paras.length > 2) {
					splitData = VarUtil.toBoolean(paras[2]);
				}
				
                WorkItem wi = ui.getActiveWorkItem();
                // The split variable is built only when splitting is on and both a work item and
                // temporary map info exist. Otherwise the target's WFSplitVar is set to null.
                if (splitData && wi != null && ui.tempDataMapInfo != null) {
                	DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
                	wv = new BillMetaWFSplitVar();
                	wv.setRelationKey(mainRelationKey);
                	wv.setInstanceID(wi.getInstanceID());
                	wv.setNodeID(wi.getNodeID());
                	wv.setWorkflowKey(info.getWorkflowKey());
                	wv.setWorkitemID(wi.getID());
                	wv.setStartInstanceImmediately(false);
                	wv.setCustomdata("");
                }
				
                // 源单视图数据读取器
		        BillViewerMapDataProvider srcProvider = new BillViewerMapDataProvider(ui);
		        // 映射关系
				MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mainRelationKey);
				// 看目标单是否已经存在了Tab
				BillViewer tgtViewer = findTgtViewer(ui, mapRelation.TgtBillKey);
				// 目标单页签是否已存在
				boolean isQuo = tgtViewer != null;
				
                // This is null when the relation has no primary.
                MapData mapRelationData = getMapData(ui, mapRelation, isQuo);
                
		    	DataMap datamap = isQuo ? new DataMap(srcProvider, new BillViewerMapDataProvider(tgtViewer), multiMapInfo)
		    			: new DataMap(srcProvider, null, multiMapInfo);
		    	Iterator<DataMapPipeLine> iter = datamap.iterator();
		        Env env = App.getEnv(ui);
		    	// With several pipelines, the viewer kept is the last pipeline's target.
		    	while(iter.hasNext()){
		    		DataMapPipeLine pipeLine = iter.next();
		            tgtViewer = (BillViewer)pipeLine.doMap(mapRelationData, env).getDataProvider();
		    	}
		    	tgtViewer.getBillDoc().WFSplitVar = wv;
	   	        // 设置目标单状态
		    	MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelationData, mapRelation);
				// 关闭原单据Tab
				if (isQuo) {
					// Tabs from the current one up to the existing target are closed, including
					// the current tab.
					tgtViewer = closeQuoViewer(ui, mapRelation.TgtBillKey);
				}
				// 显示目标单据并激活
				tgtViewer.show(model, false);
				tgtViewer.activate();
				
                return true;
	         }

            public MapData getMapData(BillViewer ui, MapMetaLinkedRelation mapRelation, boolean isQuo) throws Throwable {
                boolean isMutliMap = false;
                // Multi-page mode applies only to multi-bill tables whose relation has push
                // primary info.
                if (ui.getMetaTable().TableType == EBillTableType.ebttMultiBill && mapRelation.getPushPrimaryInfo() != null) {
                    isMutliMap = true;
                }
                if (!mapRelation.hasPrimary()) {
                    return null;
                }
                
                MapData mapRelationData = null;
                if (!isQuo) { // 无单据页签
                    if (isMutliMap) { // 多页签
                        String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
                        if (sIDs == null || sIDs.length() == 0) {
                            throw new BKError(12345, "", App.t("无可以做映射的数据"));
                        } else {
                            mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
                        }
                    } else {
                        // The single-page branches differ only in the second argument: true for a
                        // fresh target, false when merging into an existing tab.
                        mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), true, false);
                    }
                } else { //有单据页签
                    if (isMutliMap) { //多页签
                        String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
                        if (sIDs == null || sIDs.length() == 0) {
                            throw new BKError(12345, "", App.t("无可以做映射的数据"));
                        } else {
                            mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
                        }
                    } else {// 非多页签
                        mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), false, false);
                    }
                }
                return mapRelationData;
            }

            // 查找目标页签
			private BillViewer findTgtViewer(BillViewer ui, String tgtKey) {
				BillViewer targetTab = null;
				BillViewer curViwer = ui.getBillParent();
				while (curViwer != null) {
					// Only ancestors are searched, not ui itself. The tab must have a form, must
					// not be read-only, and its key must match ignoring case.
					if (curViwer.getBillForm() != null && !curViwer.getBillUIForm().isReadOnly() && tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) { // 同一目标单据且非只读
						targetTab = curViwer;
						break;
					}
					curViwer = curViwer.getBillParent();
				}
				return targetTab;
			}

			// 逐个关闭页签直到目标页签，返回目标页签
			private BillViewer closeQuoViewer(BillViewer ui, String tgtKey) throws Throwable {
				BillViewer targetTab = null;
				BillViewer curViwer = ui;
				while (curViwer != null) {
					if (curViwer.getBillForm() != null && !curViwer.getBillUIForm().isReadOnly()
							&& tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) { // 同一目标单据且非只读
						targetTab = curViwer;
						break;
					}
					// UIClose yields the next viewer to check. If no tab matches, every tab in the
					// chain is closed and null is returned.
					curViwer = curViwer.UIClose();
				}
				return targetTab;
			}

	}

	private class getCustomFontImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			Font reValue = null;
			if (paras.length > 0 && paras[0] instanceof Font) {
				reValue = (Font) paras[0];
			}
			JFontChooser jfc = new JFontChooser(reValue);
			// If the chooser is cancelled, the font passed in is returned, or null when none was
			// given.
			if (jfc.isConfirm()) {
				reValue = jfc.getValueFont();
			}
			return reValue;
		}
	}

	private class getUserPropertyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			Object reValue = null;
			String key = VarUtil.toString(paras[0]);
			int prop = VarUtil.toInt(paras[1]);
			Object o;
			o = MDIMainObject.getUserPropValue(key, prop);
			// Only Font values are returned, and any other stored value yields null.
			if (o != null && o instanceof Font) {
				reValue = o;
			}
			return reValue;
		}
	}

	private class setUserPropertyImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Exception {
			String key = VarUtil.toString(paras[0]);
			int prop = VarUtil.toInt(paras[1]);
			Object value = paras[2];
			// The value is written both to the in-memory user properties and to the favourites
			// store.
			MDIMainObject.setUserPropValue(key, prop, value);
			FavoriteUserProTool.INSTANCE.setFavoriteValue(ui.getEnv(), key, value, prop);
			return null;
		}
	}

	/**
	 * Copies expand-column values from the source field to the target field. paras[0] is the
	 * target key and paras[1] the source key. Optional paras[2] is a row filter, paras[3] a
	 * multiplier, and paras[4] chooses whether the column sum is used when no row matches (default
	 * true).
	 */
	private class SetExpandValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			String sSrcKey = VarUtil.toString(paras[1]);
			String sTgtKey = VarUtil.toString(paras[0]);
			BillMetaField tgtFld = ui.getMetaTable().MetaFields.Item(sTgtKey);
			BillMetaField srcFld = ui.getMetaTable().MetaFields.Item(sSrcKey);
			ArrayList<BillMetaField> srclist = new ArrayList<BillMetaField>();
			ArrayList<BillMetaField> tgtlist = new ArrayList<BillMetaField>();
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(srcFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(srcFld.Key)
						&&  (!oFld.IsExpandSumField)) {
					srclist.add(oFld);
				}
			}
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(tgtFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(tgtFld.Key)
						&&  (!oFld.IsExpandSumField)) {
					tgtlist.add(oFld);
				}
			}
			String sSrcFilter = "";
			String sTgtFilter = "";
			Object value = null;
			for (int nSrcCount = 0; nSrcCount < srclist.size(); nSrcCount++) {
				sSrcFilter = ui.expandBill.getExpandColFilter(srclist.get(nSrcCount));
				// Only the text after the first "=" of each column filter is compared, so source
				// and target columns pair up by filter value even when their column names differ.
				// For example, "a.col=5" and "b.col=5" both give "5".
				sSrcFilter = sSrcFilter.substring(sSrcFilter.indexOf("=") + 1);
				for (int nTgtCount = 0; nTgtCount < tgtlist.size(); nTgtCount++) {
					sTgtFilter = ui.expandBill.getExpandColFilter(tgtlist.get(nTgtCount));
					sTgtFilter = sTgtFilter.substring(sTgtFilter.indexOf("=") + 1);
					value = 0;
					if (sSrcFilter.equalsIgnoreCase(sTgtFilter)) {
						// getValue, evaluate and setValue act on the active grid, so the grid is
						// switched to the source before reading and to the target before writing.
						ui.setActiveGrid(srcFld.GridIndex);
						if (paras.length > 2) {
							if (!StringUtil.isBlankOrNull(paras[2])) {// 存在指定行时；
								BKRowSet rst = ui.getBillDoc().getRst(
										ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid()).TableIndex);
								String sOldFilter = rst.getStrFilter();
								// The row filter is combined with the column's own filter and
								// restored right after, so the record set is left with its
								// previous filter.
								rst.setFilter(paras[2] + " and " + ui.expandBill.getExpandColFilter(srclist.get(nSrcCount)));
								if (rst.bkSize() > 0){
									value = rst.bkGetObject(srcFld.DBColumnName);
								} else {
									boolean bEmpty = paras.length > 4 ? VarUtil
											.toBoolean(paras[4]) : true;
									if (bEmpty) {
										value = ui.evaluate("uisumvalue(" + srclist.get(nSrcCount).Key + ")", "");
									} else {
										value = 0;
									}
								}
								rst.setFilter(sOldFilter);

							} else {
								// 指定行参数为空时；
								value = ui.evaluate("uisumvalue(" + srclist.get(nSrcCount).Key + ")", "");
							}
						} else {
							// 不指定行时；
							value = ui.getValue(srclist.get(nSrcCount));
						}
						if (paras.length > 3) {
							// The multiplier is spliced in as expression text. A value of 3 with
							// paras[3] "2" evaluates "3 * 2".
							value = ui.evaluate(value + " * " + paras[3], "");
						}
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setValue(tgtlist.get(nTgtCount).Key, value);
					}
				}
			}
			// Restores the grid and row that were active before the call.
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}
	}

	private class ExpandSQLImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			if (paras.length < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			String sTgtField = VarUtil.toString(paras[0]);
			boolean bSum = paras.length > 2 ? VarUtil.toBoolean(paras[2]) : true;
			String sRet = "";
			for (BillMetaField oFld : ui.getMetaTable().MetaFields.values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(sTgtField)) {
					if (bSum) {
						// Builds one select column per expand field, for example ",sum(case when
						// <filter> then qty else 0 end ) qty_1". The leading comma is dropped
						// below, and an empty string is returned when no field matches.
						sRet += ",sum(case when "
								+ ui.expandBill.getExpandColFilter(oFld)
								+ " then " + oFld.getLinkDataFldKey()
								+ " else 0 end ) " + oFld.Key;
					} else {
						sRet += ",case when "
								+ ui.expandBill.getExpandColFilter(oFld)
								+ " then " + oFld.getLinkDataFldKey()
								+ " else 0 end " + oFld.Key;
					}
				}
			}
			if (sRet.length() > 0) {
				sRet = sRet.substring(1);
			}
			return sRet;
		}
	}
	
	private class ExpandFldImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (paras.length < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			String sTgtField = VarUtil.toString(paras[0]);
			// Keys are joined with the separator, for example ":k1:k2" becomes "k1:k2" after the
			// first character is removed.
			String sSplit = paras.length > 2 ? VarUtil.toString(paras[2]) : ":";
			String sRet = "";
			for (BillMetaField oFld : ui.getMetaTable().MetaFields.values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(sTgtField) && 
						oFld.getUILocation() == EBillFieldLocation.ebflDtl) {
					sRet += sSplit + oFld.Key;
				}
			}
			if (sRet.length() > 0) {
				sRet = sRet.substring(1);
			}
			return sRet;
		}
	}
	
	private class BatchSetExpandValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			String sSrcKey = VarUtil.toString(paras[1]);
			String sTgtKey = VarUtil.toString(paras[0]);
			BillMetaField tgtFld = ui.getMetaTable().MetaFields.Item(sTgtKey);
			BillMetaField srcFld = ui.getMetaTable().MetaFields.Item(sSrcKey);
			ArrayList<BillMetaField> srclist = new ArrayList<BillMetaField>();
			ArrayList<BillMetaField> tgtlist = new ArrayList<BillMetaField>();
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(srcFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(srcFld.Key) 
						&& (!oFld.IsExpandSumField)) {
					srclist.add(oFld);
				}
			}
			for (BillMetaField oFld : ui.getMetaTable().getDtlFields(tgtFld.GridIndex).values()) {
				if (oFld.Expand && oFld.getLinkDataFldKey().equalsIgnoreCase(tgtFld.Key)
						&& (!oFld.IsExpandSumField)) {
					tgtlist.add(oFld);
				}
			}
			// The filter value is read once from the source grid's current row, and that row is
			// saved so every copy below reads from it.
			ui.setActiveGrid(srcFld.GridIndex);
			String sSrcFilter = VarUtil.toString(ui.getValue(VarUtil.toString((paras[3]))));
			int nSrcActiveRow = ui.getActiveRow();
			ui.setActiveGrid(tgtFld.GridIndex);
			Object oValue = null;
			// Target rows whose paras[2] column equals the source value receive the source row's
			// values. Rows holding -1 receive the column sums instead, and all other rows are left
			// untouched.
			for (int nTgtRow = ui.getFirstDataRow(tgtFld.GridIndex); nTgtRow <= ui.getLastDataRow(tgtFld.GridIndex); nTgtRow++) {
				ui.setActiveRow(nTgtRow);
				if (VarUtil.toString(ui.getValue(VarUtil.toString((paras[2])))).equalsIgnoreCase(sSrcFilter)) {
					// Source and target expand columns are paired by position, so srclist must
					// hold at least as many fields as tgtlist.
					for (int i = 0; i < tgtlist.size(); i++) {
						ui.setActiveGrid(srcFld.GridIndex);
						ui.setActiveRow(nSrcActiveRow);
						oValue = ui.getValue(srclist.get(i));
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setActiveRow(nTgtRow);
						if (paras.length > 4) {
							// Unlike SetExpandValue, this wraps the multiplier in parentheses, so
							// "2+1" scales by 3 rather than being added after the product.
							oValue = ui.evaluate(oValue + " * (" + paras[4] + ")", "");
						}
						ui.setValue(tgtlist.get(i).Key, true, true, oValue);
					}
				} else if (VarUtil.toInt(ui.getValue(VarUtil.toString((paras[2])))) == -1) {
					for (int i = 0; i < tgtlist.size(); i++) {
						ui.setActiveGrid(srcFld.GridIndex);
						ui.setActiveRow(nSrcActiveRow);
						oValue = ui.evaluate("uisumvalue(" + srclist.get(i).Key + ")", "");
						ui.setActiveGrid(tgtFld.GridIndex);
						ui.setActiveRow(nTgtRow);
						if (paras.length > 4) {
							oValue = ui.evaluate(oValue + " * (" + paras[4] + ")", "");
						}
						ui.setValue(tgtlist.get(i).Key, true, true, oValue);
					}
				}
			}
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}
	}

	private class MaxUIGridValueImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sFldKey = VarUtil.toString(paras[0]);
			int nOldActiveGrid = ui.getActiveGrid();
			int nActiveGrid = paras.length > 1 ? VarUtil.toInt(paras[1])
					: nOldActiveGrid;
			int nOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(nActiveGrid);
			int nFirstRow = ui.getFirstDataRow();
			int nLastRow = ui.getLastDataRow();
			Object maxValue = null;
			Object value = null;
			BillFormTableModel2 model = ui.getBillForm().getGrid(nActiveGrid)
					.getModel();
			BillFormRow2 row = null;
			for (int i = nFirstRow; i <= nLastRow; i++) {
				ui.setActiveRow(i);
				row = model.getRowByIndex(i);
				BKBookmark bkmk = row.bookmark;
				// Rows not yet loaded into the grid model are loaded first so that getValue sees
				// their data.
				if (row.isNeedLoadData()) {
					ui.setRowNoShownEtc(nActiveGrid, i, bkmk);
				}

				value = ui.getValue(sFldKey);
				// Returns null when the grid has no data rows, because maxValue starts as null.
				if (CommonUtils.compare(value, maxValue) > 0) {
					maxValue = value;
				}
			}
			ui.setActiveGrid(nOldActiveGrid);
			ui.setActiveRow(nOldActiveRow);
			return maxValue;
		}

	}

	private class GetPasswordStrengthImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sPassword = VarUtil.toString(paras[0]);
			Pattern p;
			Matcher m;
			// One point each for a lowercase letter, a digit, an uppercase letter, a character
			// matched by re4, and a length over 8, giving 0 to 5. For example, "abc12345X" scores
			// 4.
			int nLevel = 0;
			String re1 = "([a-z]+)";
			String re2 = "(\\d+)";
			String re3 = "([A-Z]+)";
			String re4 = "[^\u4e00-\u94a5\\w]|\\_";
			p = Pattern.compile(re1, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re2, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re3, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			p = Pattern.compile(re4, Pattern.DOTALL);
			m = p.matcher(sPassword);
			if (m.find()) {
				nLevel++;
			}
			if (sPassword.length() > 8) {
				nLevel++;
			}
			return nLevel;
		}

	}

	private class setDicFilterImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String fieldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields
					.ItemNotNull(fieldKey);
			String itemKey = ui.getItemKey(oItemFld);
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
			ControlUnit unit = ui.BFUI().getHeadCtrl(oItemFld.Key);
			// Returns false when the field has no head control, so detail fields are not handled.
			if (unit == null) {
				return false;
			}
			String sFilter = VarUtil.toString(paras[1]);
			IUnitMultiDict unitDict = (IUnitMultiDict) unit.getType();
			IDictionary newDic = null;
			if (metaTable.TableType == EBillTableType.ebttMultiDictionary) {
				newDic = BKDictionarys.getDictInstance(App.getEnv(ui), ui.getItemKey(oItemFld),
						sFilter, "", false);// 多重字典的过滤条件放在第一个过滤参数；
			} else {
				newDic = BKDictionarys.getDictInstance(App.getEnv(ui),
						ui.getItemKey(oItemFld), "", sFilter, false);
			}
			// A new dictionary instance replaces the control's dictionary, and its cached tree is
			// then marked for clearing.
			unitDict.setDictionary(newDic);
			newDic.setNeedClearDicTree(true);
			return true;
		}
	}

	private class getMultiDicFldFilterImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			IDictionary multiDict;
			String fieldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(fieldKey);
			IDictionary dic = ui.getDictionary(oItemFld);
			// Non-multi dictionaries yield "", while an empty field value yields null.
			if (dic.isMultiDict() == false) {
				return "";
			}
			// The map is an instance field shared across calls, so it is cleared before each use.
			_IDsMap.clear();
			Object item = ui.getValue(oItemFld);
			if (item == null) {
				return null;
			}
			if (dic instanceof DictionaryMulti) {
				multiDict = (DictionaryMulti) dic;
				if (item instanceof Integer) {
					calcSingleID((DictionaryMulti) multiDict,
							VarUtil.toInt(item));
				} else if (item instanceof Integer[]) {
					Integer[] aIDs = VarUtil.toIntArray(item);
					for (int newID : aIDs) {
						calcSingleID((DictionaryMulti) multiDict, newID);
					}
				}
				String sFilter = "";
				// Produces "layer;id in (ids)" segments joined by ";", for example "2;id in
				// (7,9);3;id in (12)". HashMap iteration leaves the order of layers unspecified.
				for (Map.Entry<Integer, String> entry : _IDsMap.entrySet()) {
					sFilter += ";" + entry.getKey() + ";"
							+ "id in (" + entry.getValue() + ")";
				}
				if (sFilter.length() > 0) {
					sFilter = StringUtil.mid(sFilter, 1);
				}
				return sFilter;
			} else if (dic instanceof DictionaryRelation) {
				multiDict = (DictionaryRelation) dic;
			} else {
				return "";
			}
			if (item instanceof Integer) {
				String sWhere = ((DictionaryRelation) multiDict)
						.getDictWhereClauseByID(VarUtil.toInt(item));
				return sWhere;
			} else if (item instanceof Integer[]) {
				Integer[] aIDs = VarUtil.toIntArray(item);
				String sWhere = ((DictionaryRelation) multiDict)
						.getDictWhereClauseByIDs(aIDs);
				return sWhere;
			}
			return "";
		}

		/**
		 * Adds the node itself and every child returned by getAllChildren, each under its own
		 * layer.
		 */
		private void calcSingleID(DictionaryMulti multiDict, int newID) {
			calcIDsMap(multiDict, multiDict.getPathByNewID(newID));
			Integer[] aPaths = multiDict.getAllChildren(newID);
			for (int i = 0; i < aPaths.length; i++) {
				calcIDsMap(multiDict, multiDict.getPathByNewID(aPaths[i]));
			}
		}

		private HashMap<Integer, String> _IDsMap = new HashMap<Integer, String>();

		/**
		 * infos[0] is taken as the id and infos[1] as the layer. Ids of the same layer are
		 * appended comma-separated, so id 7 and then 9 on layer 2 give "7,9". Paths with no item
		 * infos are skipped.
		 */
		private void calcIDsMap(IDictionary dic, String path) {
			String[] infos = BillUIHelp.getItemInfos(path);
			if (infos == null) {
				return;
			}
			int layerIndex = VarUtil.toInt(infos[1]);
			if (StringUtil.isBlankOrStrNull(_IDsMap.get(layerIndex))) {
				_IDsMap.put(layerIndex, "" + VarUtil.toInt(infos[0]));
			} else {
				_IDsMap.put(layerIndex, _IDsMap.get(layerIndex) + ","
						+ VarUtil.toInt(infos[0]));
			}
		}
	}

	private class getDicConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String ItemKey = VarUtil.toString(paras[0]);
			long lLeftID = VarUtil.toLong(paras[1]);
			long lRightID = VarUtil.toLong(paras[2]);	
			
			BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
			BillMetaTable oTbl = metaTables.Item(ItemKey);
			BillMetaLinkedTable oTable = oTbl.getLinkedTable();
			String sTableName = oTable.TableName(1);
			String sCorp = "";
			boolean bPCorp = oTable.DicHasCorpID(1);
			String sCorpTable = "";
			if (bPCorp == true){
				sCorp = " and corpid= " + (bPCorp ? 1000 : ui.getEnv().getOperatorID());
			}else {
				for (int lTblIdx=2; lTblIdx < oTable.GetGridCount(); lTblIdx++){
					if (oTable.IsSingleTable(lTblIdx) == true && oTable.DicHasCorpID(lTblIdx) == true){
						sCorpTable = oTable.TableName(lTblIdx);
						sCorp = " and d1.corpid= " + (bPCorp ? 1000 : ui.getEnv().getOperatorID()) + " and h1.id=d1.id";
					}
				}
			}
			
			if(lRightID >=0 && lLeftID <=0){
				if(bPCorp == true){
					return "select id from " + sTableName + " where tleft<=(select tright from " + sTableName + " where id=" + lRightID + sCorp + ")";
				}else {
					if (sCorp == ""){
						return "select id from " + sTableName + " where tleft<=(select tright from "+ sTableName + " where id = " + lRightID + ")";	
					}else {
						return "select id from " + sTableName + " where tleft <= (select tright from " + sTableName + " h1," + sCorpTable + " d1 where h1.id = " + lRightID + sCorp +")";	
					}
				}
			}else if(lRightID<=0){
					return lbl_Equal(bPCorp,sCorp, sTableName, sCorpTable, lLeftID);									
			}else {
				if(lLeftID==lRightID){
					return lbl_Equal(bPCorp,sCorp, sTableName, sCorpTable, lLeftID);	
				}else {
					if(bPCorp == true){
						return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id ="+ lLeftID + sCorp + ") and tleft<(select tright from "+sTableName+" where id ="+ lRightID + sCorp +")";
					}else {
						if (sCorp == ""){
							return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id ="+ lLeftID + ") and tleft<(select tright from "+sTableName+" where id="+ lRightID +")";
						}else {
							return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " h1," + sCorpTable + " d1 where h1.id=" + lLeftID + sCorp + ") and tleft<(select tright from "+sTableName+" h1," + sCorpTable + " d1 where h1.id ="+ lRightID + sCorp +")";		
						}					
					}
				}
			}
		}

		private String lbl_Equal(boolean bPCorp, String sCorp, String sTableName, String sCorpTable, long lLeftID) {
			if(bPCorp == true){
				return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id="+ lLeftID + sCorp + ")and tleft<(select tright from "+sTableName+" where id="+ lLeftID + sCorp +")";
			}else {
				if (sCorp == ""){
					return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " where id="+ lLeftID + ")" + " and tleft<(select tright from "+sTableName+" where id ="+ lLeftID +")";
				}else {
					return "select id from " + sTableName +" where tleft>=(select tleft from "+ sTableName + " h1," + sCorpTable + " d1 where h1.id = " + lLeftID + sCorp + ")and tleft<(select tright from "+sTableName+" h1," + sCorpTable + " d1 where h1.id =" + lLeftID + sCorp +")";
				}
			}
		}
	}
	
	private class GetItemDefultDtlPropImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]); 
			String itemKey = VarUtil.toString(paras[1]); 
			int ID = VarUtil.toInt(paras[2]); 
			boolean useDefault = VarUtil.toBoolean(paras[3]);
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui),itemKey);
			if (useDefault == true) {
				Object vDef = oDic.getCtlDefValue(ID, fldKey, false);
				if (vDef != null) {					
					if (!(vDef instanceof Array)){
						return vDef;						
					}else {
						if (VarUtil.toObjectArray(vDef).length>0){
							return VarUtil.toObjectArray(vDef)[0];
						}
					}				
				}			
			}			
			return "";
		}
	}
	
	private class getClientMACImpl implements IUIFunctionImpl {

		private String regex = new String("([0-9A-Z]{2,2}-){3,}?.*[0-9A-Z]{2,2}");
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String mac = new String();
			mac = getHostMAC().trim();
			return mac;
		}
		
		private String getHostMAC() {
			
			ArrayList<String> macAddress = new ArrayList<String>();
			String mac = new String();
			String os = System.getProperty("os.name");
			
			if (os != null && os.startsWith("Windows")) {
				macAddress = getWindowsMACAddress();
			} else {
				macAddress = getLinuxMACAddress();
			}
			 
			mac = macAddress.toString();
			mac = mac.substring(1, mac.length()-1);
			mac = mac.replaceAll("-", ":");
			return mac;
		}

		private ArrayList<String> getWindowsMACAddress() {
			ArrayList<String> macAddress = new ArrayList<String>();
			try {
				ProcessBuilder pd = new ProcessBuilder("ipconfig", "/all");
				Process p = pd.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				String line = null;
				Pattern pattern = Pattern.compile(regex);
				while((line=br.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if(matcher.find()) {
						macAddress.add(line.substring(matcher.start(), matcher.end()));
						break;
					}
				}
				br.close();
			} catch (IOException e) {
				throw new BKError(12345, "", "获取MAC失败");
			}
			return macAddress;
		}

		private ArrayList<String> getLinuxMACAddress() {
			ArrayList<String> macAddress = new ArrayList<String>();
			try {
				ProcessBuilder pb = new ProcessBuilder("ifconfig", "-a");
				Process p =  pb.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				String line = null;
				Pattern pattern = Pattern.compile(regex);
				while((line=br.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if(matcher.find()) {
						macAddress.add(line.substring(matcher.start(), matcher.end()));
						break;
					}
				}
				br.close();
			} catch (IOException e) {
				throw new BKError(12345, "", "获取MAC失败");
			}
			return macAddress;
		}
	}
	
	private class getClientIPImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			InetAddress inet;
			inet = InetAddress.getLocalHost();		
			String ip = inet.getHostAddress();
			return ip;
		}
	}

	private class TranslateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			return App.t(VarUtil.toString(paras[0]));
		}
	}

	private class ReTranslateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			BillMetaLinkedTable oLinkTbl = ui.getMetaTable();
			BillForm billForm = ui.getBillUIForm().getBillForm();
			for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
				BillMetaUICommon uiCommon = oFld.getUICommon();
				if (uiCommon == null) {
					continue;
				}
				ControlUnit ctr = billForm.getControl(oFld.Key);
				if (ctr != null) {
					String s = App.t(oLinkTbl.Key,
							oFld.Caption);
					billForm.getControl(oFld.Key).setCaption(s);
				}
			}
			return true;
		}
	}

	private class GetActiveColImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			return pGetActiveCol(ui);
		}
		
	}
	
	private class URLEncodingImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sText = paras[0].toString();
			String enc = paras.length>1 ? paras[1].toString():"UTF-8";
			sText = URLEncoder.encode(sText , enc);
			return sText;
		}
		
	}
	
	private class GetCurSessionIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return App.getEnv(ui).getSessionID();
		}
		
	}
	
	private class CmdExecImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			String sCMD = VarUtil.toString(paras[0]);
			boolean fullCmd = sCMD.toUpperCase().startsWith("cmd".toUpperCase());
			if (!fullCmd) {
				sCMD = "cmd /c start " + sCMD;
			}
			Runtime.getRuntime().exec(sCMD);
			return true;
		}
		
	}
	
	private class SetFieldBackColorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName,
				Object[] paras) throws Throwable {
			if(paras.length<2){
				throw new RuntimeException("SetFieldBackColor参数不足， 需要2个参数。");
			}		
			String sFieldKey = VarUtil.toString(paras[0]);
			String sColor = VarUtil.toString(paras[1]);
			ControlUnit cu = ui.BFUI().getHeadCtrl(sFieldKey);
			if (cu != null){
				sColor = "#" + sColor.replaceAll(",", "");
				Color backColor = ColorUtil.toColor(sColor);
				cu.setBackColor(backColor);
			}
			return true;
		}
		
	}
	
	private class CheckModuleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (dogExist == null) {
				dogExist = BillMidLib.MBillContext_getDogExist();
			}
			if (!dogExist) {
				return true;
			}
			if (BillUIAppConfig.TrialMode) {
				return true;
			}
			
			if(paras.length==0){
				return false;
			}
			if(moduleSynUserCount == null){
				moduleSynUserCount = new HashMapKeyIgnoreCase<Integer>();
				String sModeluSynUserCount = BillMidLib.MBillContext_getModuleSynUserCountStr();
				if(sModeluSynUserCount.length()>0){
					String[] moduleParts = sModeluSynUserCount.split(";|,");
					int len = moduleParts.length;
					for(int i=0; i<len; i+=2){
						moduleSynUserCount.put(moduleParts[i], Integer.valueOf(moduleParts[i+1]));
					}
					
				}
			}
			
			String sModuleKey = VarUtil.toString(paras[0]);
			if(moduleSynUserCount.containsKey(sModuleKey)){
				int userCount = moduleSynUserCount.get(sModuleKey);
				return userCount > 0;
			}
			return false;
		}
		
	}
	
	private class GridSortByFldImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]); 
			int gridIndex = ui.getMetaTable().MetaFields.Item(fldKey).GridIndex;
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			int colIndex = ui.BFUI().getColumnIndexByKey(gridIndex, fldKey);
			grid.getModel().sortByColumn(colIndex, false);
			return true;
		}
		
	}
	
	private class ClearGridSortImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			grid.getModel().clearSort();
			return true;
		}
		
	}
	
	private class GetFirstDateOfPeriodImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			ModPeriod ins = ModPeriod.getInstance(env);
			int periodID = ins.GetFirstPeriodIDByYear(VarUtil.toInt(paras[0]));
			return ins.GetDateByPeriodId(periodID, true);
		}
		
	}
	
	private class GetLastDateOfPeriodImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			ModPeriod ins = ModPeriod.getInstance(env);
			int periodID = ins.GetLastPeriodIDByYear(VarUtil.toInt(paras[0]));
			return ins.GetDateByPeriodId(periodID, false);
		}
		
	}
	
	private class GetIBarcodeImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String barcode = paras[0].toString();
			String codeType = paras[1].toString();
			boolean bValidate = true;
			if (paras.length==3 && paras[2].toString().toLowerCase().equals("false")) {
				bValidate = false;
			}
			
			BarcodeUtil util = new BarcodeUtil();
			IBarcode barcodeValue = util.getIBarcode(barcode, codeType);
			return barcodeValue.getNativeString(bValidate);
		}
		
	}

	private class BatchPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String billKey = VarUtil.toString(paras[0]);
			String modeItemKey = VarUtil.toString(paras[1]);
			boolean isServerTemp = VarUtil.toBoolean(paras[2]);
			String sFilters = VarUtil.toString(paras[3]);
			String[] filters = sFilters.split(":");
			String strategy = "default"; 
			if(paras.length>4){
				strategy = VarUtil.toString(paras[4]);
			}
			MultiPrintDialog mpd = new MultiPrintDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class,ui.getBillUIForm().toHostComponent()), ui, "批量打印", billKey, modeItemKey, isServerTemp, strategy, filters);
			mpd.setVisible(true);
			return true;
		}
		
	}
	
	private class MutliPrintTemplateImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sBillKey = VarUtil.toString(paras[0]);
			String sItemKey = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBool(paras[4]);
			}
			String sBillID = VarUtil.toString(paras[3]);
			if (StringUtil.isBlankOrNull(sBillID)) {
				JOptionPane.showMessageDialog(ui.getBillForm().toComponent(), "必须要选择一条可打印条目!");
				return false;
			}
			String[] sIDs = sBillID.split(",");
			Env env = App.getEnv(ui);
			BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(sBillKey);
			BillDocument oDoc = new BillDocument(env, linkedTable);
			BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			BillUIExp exp = oViewer.getUIExp();
			if (StringUtil.isBlankOrNull(sItemKey)) {
				exp.evaluate("ShowMulti({PrintManage})", "");
				sItemKey = exp.evaluateString("GetVariable(_ModelName)");
				if (StringUtil.isBlankOrNull(sItemKey)) {
					oViewer.close();
					return true;
				}
				isServer = exp.evaluateBoolean("GetVariable(_SelectisServer)=1", "");
			}
			String sFilter = null;
			if (sIDs.length > 0) {
				synchronized (this) {
					for (int i = 0; i < sIDs.length; i++) {
						sFilter = "BillID=" + sIDs[i];
						oDoc.setTableFilter(0, sFilter);
						String sDoc = oDoc.saveToStr();
						sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject",env);
						oDoc.loadFromStr(linkedTable.getParentMetaData(), sDoc);
						oViewer.setBillDoc(oDoc);
						oViewer.showBill(true, true);
						boolean isLast = (1 == (sIDs.length - i));
						ManagePrintDialog.printPrintTemplate(oViewer, sBillKey, sItemKey, isServer, bNoCellPrint, false,
								isLast);
					}
				}
			}
			exp.evaluate("AddVariable(_ModelName, {})", "");
			return true;
		}
	}
	
	private class printPrintTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			BillViewer oBillViewer = isParent&&ui.getBillParent()!=null?ui.getBillParent():ui;
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBool(paras[4]);
			}
			boolean bShowDlg = true;
			if(paras.length > 5){
				bShowDlg =  VarUtil.toBool(paras[5]);
			}
			ManagePrintDialog.printPrintTemplate(oBillViewer, sPrintModeKey, sPrintModeName, isServer, bNoCellPrint, bShowDlg);
			return true;
		}
	}
	
	private class previewPrintTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			BillViewer oBillViewer = isParent&&ui.getBillParent()!=null?ui.getBillParent():ui;
			boolean bNoCellPrint = false;
			if (paras.length > 4) {
				bNoCellPrint = VarUtil.toBoolean(paras[4]);
			}
			ManagePrintDialog.previewPrintTemplate(oBillViewer, sPrintModeKey, sPrintModeName, isServer, bNoCellPrint, null);
			return true;
		}
	}

	private class uploadPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			// Upload, download and set-default each need the key, name and server flag. All three
			// find the config name from the print mode key.
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			Env env = App.getEnv(ui);
			ManagePrintDialog.uploadPrintTemplate(env, configName, sPrintModeKey,
					sPrintModeName, isServer);
			return true;
		}
	}

	private class downloadPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			ManagePrintDialog.downloadPrintTemplate(ui.getDialog(), configName,
					sPrintModeKey, sPrintModeName, isServer);
			return true;
		}
	}

	private class setDefaultPrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			ManagePrintDialog.setDefaultPrintTemplate(configName, sPrintModeKey,
					sPrintModeName, isServer, App.getEnv(ui));
			return true;
		}
	}

	private class renamePrintTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key; 1:ModelName; 2:IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String configName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			if (App.isWebMid()) {
				// Prompts for the new name and passes the entered text to doRenamePrintTemplate.
				// It then clears the grid and refills it from _ParentPrintModeKey. Key, name and
				// flag are pasted into the formula as they are.
				ui.evaluate(
						"if(MsgBox({请输入模板名：},5)=1,doRenamePrintTemplate("
								+ sPrintModeKey
								+ ","
								+ sPrintModeName
								+ ","
								+ isServer
								+ ",getVariable({MsgContext})),false)"
								+ "+DeleteGridDataRow(0,FirstDataRow())+FillAllPrintMode(0,GetVariable(_ParentPrintModeKey))",
						"renamePrintTemplate");
			} else {
				ManagePrintDialog.renamePrintTemplate(ui.getDialog(), configName,
						sPrintModeKey, sPrintModeName, isServer, App.getEnv(ui));
			}
			return true;
		}

	}

	private class doRenamePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: key; 1:原ModeName; 2:IsServer 3:信息框输入结果

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sKey = VarUtil.toString(paras[1]);
			boolean isServerTemp = VarUtil.toBool(paras[2]);
			String sNewKey = VarUtil.toString(paras[3]);

			// The config name comes from the viewer here, not from the print mode key as in the
			// other template functions.
			String sConfigName = ui.getConfigName();

			if (StringUtil.isBlankOrNull(sNewKey))
				return true;

			// For example, new key "A" gives file "A.xml".
			String sNewFileName = sNewKey + ".xml";
			if (StringUtil.isBlankOrNull(sNewKey))
				return true;

			// Rejections show a message and still return true, so the chained formula continues
			// and refills the list.
			if (ManagePrintDialog.checkKeyInValid(sNewKey)) {
				ui.evaluate("MsgBox({模板名中包含非法字符，请重命名。})", "提示");
				return true;
			}

			if (ManagePrintDialog.checkPrintTemplateKeyRepeat(sConfigName,
					sPrintModeKey, sNewKey)) {
				ui.evaluate("MsgBox({模板名已存在，请重命名。})", "提示");
				return true;
			}

			if (isServerTemp) // 服务器
			{
				// On a name clash on the server, only a message is shown and nothing is renamed.
				if (BillPrintModelRemoteResolver.getInstance(sConfigName)
						.isExistPrintTemplate(sNewFileName)) {
					ui.evaluate("MsgBox({服务器打印模板命名重复。})", "提示");
				} else {
					BillPrintModelRemoteResolver.getInstance(sConfigName)
							.renamePrintTemplate(sPrintModeKey, sKey, sNewKey);
				}
			} else    // 本地
			{
				PrintMode printMode = DesignerPrintUtil
						.getClientPrintTemplates(sConfigName, sPrintModeKey);
				String sFileName = printMode.Item(sKey).File;
				String sOldFilePath = BillPrintModelLocalResolver.getInstance(
						sConfigName).getPrintModelLocalPath(sFileName);
				File file = new File(sOldFilePath);

				// Read before the item is removed, so the default can move to the new key.
				boolean isDefault = sKey.equalsIgnoreCase(printMode
						.getDefaultKey());

				// The old entry is removed even when its file is gone. In that case no new entry
				// is added, and the list is still saved below.
				printMode.Remove(sKey);
				if (file.exists()) {
					PrintModeItem newItem = new PrintModeItem();
					newItem.Key = sNewKey;
					newItem.File = sNewFileName;
					printMode.Add(newItem);

					if (isDefault) {
						printMode.setDefaultKey(sNewKey);
					}

					file.renameTo(new File(BillPrintModelLocalResolver.getInstance(sConfigName)
							.getPrintModelLocalPath(sNewFileName)));

				} else {
					ui.evaluate("MsgBox({本地打印模板已丢失，请重新添加。})", "提示");
				}

				BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes
						.getInstance(sConfigName, false));
			}

			return true;
		}
	}

	private class deletePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: key, 1: ModelName, 2: IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			String sConfigName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);

			if (App.isWebMid()) {
				// Deletes only after the user confirms. It then clears the grid and refills it
				// like rename does.
				ui
						.evaluate(
								"if(MsgBox({确定要删除当前模板?},1)=1,doDeletePrintTemplate("
										+ sPrintModeKey + ","
										+ sPrintModeName + "," + isServer + "),false)"
										+ "+DeleteGridDataRow(0,FirstDataRow())+FillAllPrintMode(0,GetVariable(_ParentPrintModeKey))",
								"deletePrintTemplate");
			} else {
				ManagePrintDialog.deletePrintTemplate(sConfigName,
						sPrintModeKey, sPrintModeName, isServer);
			}
			return true;

		}

	}

	private class doDeletePrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras) {
			// 0:key value,1:Modename value,2:IsServer

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);

			ManagePrintDialog.doDeletePrintTemplate(ui.getConfigName(),
					sPrintModeKey, sPrintModeName, isServer);
			return true;
		}
	}

	private class modifyPrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0: key;1: ModelName;2: IsServer;3: IsParent

			String sPrintModeKey = VarUtil.toString(paras[0]);
			String sPrintModeName = VarUtil.toString(paras[1]);
			boolean isServer = VarUtil.toBool(paras[2]);
			boolean isParent = VarUtil.toBool(paras[3]);
			// Falls back to this viewer when asked for the parent but there is none.
			BillViewer oBillViewer = ((isParent) && (ui.getBillParent() != null)) ? ui
					.getBillParent()
					: ui;
			ManagePrintDialog.modifyPrintTemplate(oBillViewer, null, sPrintModeKey, sPrintModeName,
					isServer);
			return true;
		}

	}

	private class createPrintTemplateImpl implements IUIFunctionImpl {

		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			// 0: MetaKey; 1:IsServer ; 2:IsParent ; 3:ModeKey (optional)

			String sPrintModeKey = VarUtil.toString(paras[0]);
			boolean isServer = VarUtil.toBool(paras[1]);
			boolean isParent = VarUtil.toBool(paras[2]);
			BillViewer oBillViewer = ((isParent) && (ui.getBillParent() != null)) ? ui
					.getBillParent()
					: ui;
			String sModeKey = null;
			// The fourth parameter is optional and stays null when absent.
			if (paras.length > 3)
				sModeKey = VarUtil.toString(paras[3]);
			return ManagePrintDialog.createPrintTemplate(oBillViewer, null, sPrintModeKey, isServer,
					sModeKey);
		}
	}

	private class GetPrintModeKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// With no parameters this returns the viewer's own key. With any parameter it returns
			// the parent's key, or null when there is no parent.
			String sPrintModeKey = null;
			if ((ui != null) && (paras.length == 0))
				sPrintModeKey = ui.GetPrintModeKey();
			if ((paras.length > 0) && (ui != null)
					&& (ui.getBillParent() != null))
				sPrintModeKey = ui.getBillParent().GetPrintModeKey();
			return sPrintModeKey;
		}

	}

	private class FillAllPrintModeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// 0:grid; 1:printMetaKey

			int nGrid = VarUtil.toInt(paras[0]);
			// The grid is activated first, and each new row is activated before its values are
			// set.
			ui.setActiveGrid(nGrid);
			String sPrintModeKey = VarUtil.toString(paras[1]);
			String sConfigName = BillUIHelp.getBillMetaData()
					.getConfigNameByBillKey(sPrintModeKey);
			// The default key is read before the template list is refreshed. It marks rows in both
			// the server list and the client list.
			String sDefaultKey = ManagePrintDialog.getDefaultPrintTemplate(
					sConfigName, sPrintModeKey);
			ManagePrintDialog.updatePrintTemplates(sConfigName, sPrintModeKey);
			String sPrintKeys = ManagePrintDialog.loadPrintTemplates(sConfigName,
					sPrintModeKey, true);

			// Keys arrive as one string separated by "€".
			String PKeys[] = StringUtil.split(sPrintKeys, "€");
			int nRow = -1;
			BillUIForm uiForm = ui.getBillUIForm();
			for (int i = 0; i < PKeys.length; i++) {
				nRow = uiForm.insertNewRowAfter(nGrid, -1);
				ui.setActiveRow(nRow);
				ui.setValue("ModelName_", true, false, PKeys[i]);
				ui.setValue("isServer_", true, false, 1);
				if (PKeys[i].equalsIgnoreCase(sDefaultKey))
					ui.setValue("Modelproperty_", "服务器(默认)");
				else
					ui.setValue("Modelproperty_", "服务器");
			}
			// Client templates are listed only outside web mode, after all server rows.
			if (!App.isWebMid()) {
				sPrintKeys = ManagePrintDialog.loadPrintTemplates(sConfigName,
						sPrintModeKey, false);
				PKeys = StringUtil.split(sPrintKeys, "€");
				for (int i = 0; i < PKeys.length; i++) {
					nRow = uiForm.insertNewRowAfter(nGrid, -1);
					ui.setActiveRow(nRow);
					ui.setValue("ModelName_", PKeys[i]);
					ui.setValue("isServer_", 0);
					if (PKeys[i].equalsIgnoreCase(sDefaultKey))
						ui.setValue("Modelproperty_", "客户端(默认)");
					else
						ui.setValue("Modelproperty_", "客户端");
				}
			}
			return true;
		}

	}

	// 获取下拉Item个数
	private class GetCmbItemCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Without a parameter the field is looked up with "". Any field that is not a combo
			// box yields 0.
			String sFieldKey = (paras.length > 0) ? VarUtil.toString(paras[0])
					: "";
			BillMetaField oField = ui.getMetaTable().MetaFields.Item(sFieldKey);
			IUnitType unitType = ui.getUnitType(oField);
			if (unitType instanceof IUnitCombobox) {
				return ((IUnitCombobox) unitType).getItemCount();
			} else {
				return 0;
			}
		}

	}

	// 设置业务日志信息
	private class SetBusinessLogImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sPrimaryKey = (paras.length > 0) ? VarUtil.toString(paras[0])
					: "";
			String sLogTag = (paras.length > 1) ? VarUtil.toString(paras[1])
					: "";
			String sNotes = (paras.length > 2) ? VarUtil.toString(paras[2])
					: "";
			// Always three entries, in this order: primary key, log tag, notes. Missing parameters
			// become "".
			String[] aInfos = new String[3];
			aInfos[0] = sPrimaryKey;
			aInfos[1] = sLogTag;
			aInfos[2] = sNotes;
			return aInfos;
		}

	}

	private class UpdateUIFieldCaptionImpl extends UIFunctionImpl {
		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]);
			String caption = VarUtil.toString(paras[1]);
			BillMetaField oField = ui.getMetaTable().MetaFields
					.ItemNotNull(fldKey);

			if (oField.getUILocation() == EBillFieldLocation.ebflHead) {
				ui.BFUI().setHeadCaption(fldKey, caption);
			} else {
				// In a grid, the caption sits in the row at index LockRowCount of the field's
				// grid. The grid is redrawn so the change shows.
				int nGridIndex = oField.GridIndex;
				int nCol = ui.getBillForm().getColumnIndexByKey(nGridIndex,
						fldKey);
				int lRow = ui.getMetaTable().getUIGrid(nGridIndex).LockRowCount;
				ui.getBillForm().setCellCaption(nGridIndex, lRow, nCol, caption);
				ui.getBillUIForm().redrawGrid(nGridIndex);
			}
		}
	}

	private class ExtendRightImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// With no extend key, the right is treated as granted.
			if (paras.length < 1)
				return true;

			String ExtendKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			Env env = App.getEnv(ui);
			return (CRights.hasExtendRight(env, App.getMetaRight(env,
					metaData.MergeRoleRights), ExtendKey,
					metaData.MergeRoleRights, env.getRoleID()));
		}
	}

	// 获取多选字典的查询条件
	private class GetDicMultiStringByValue implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Fewer than four parameters, or an empty value list, yields "" rather than an error.
			if (paras.length < 4)
				return "";

			// 参数个数，0 dicKey，1 dicValue，2 filter，3 bChainDataItem

			String dicKey = VarUtil.toString(paras[0]);
			String dicID = "";
			String sFilter = VarUtil.toString(paras[2]);
			boolean bChainDataItem = VarUtil.toBoolean(paras[3]);

			Integer[] ids = null;
			Vector<Integer[]> leftRightValues = new Vector<Integer[]>();
			Integer[] tleftRight = null;
			String reStr;
			String reSQL = "";
			Env env = App.getEnv(ui);
			IDictionary oDic = BKDictionarys.getDictInstance(env, dicKey);

			if (paras[1] == null || VarUtil.toString(paras[1]).length() <= 0) {
				return reSQL;
			} else {
				String[] dicIDs = VarUtil.toString(paras[1]).split(",");
				// leftRightValues keeps growing, so each call receives the ranges of this id and
				// all earlier ids.
				for (int i = 0; i < dicIDs.length; i++) {
					tleftRight = new Integer[] {
							oDic.getTLeft(VarUtil.toInt(dicIDs[i])),
							oDic.getTRight(VarUtil.toInt(dicIDs[i])) };
					leftRightValues.add(tleftRight);
					dicID = dicIDs[i];

					reStr = BillUICondition.getDicMultiStringByValue(dicKey,
							dicID, leftRightValues, ids, sFilter,
							bChainDataItem, env);
					if (i == 0) {
						reSQL = reSQL + reStr + " ";
					} else {
						// Only the first condition keeps its full text. Later ones keep what
						// follows "where" plus one space (5 letters + 1 = 6) and are joined with "
						// or ".
						reSQL = reSQL
								+ " or "
								+ reStr.substring(reStr.indexOf("where") + 6);
					}

				}

			}

			return reSQL;
		}
	}

	private class ExportToTxtImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			ExportToTxt.pExportToTxt(ui, paras);
			return true;
		}
	}

	private class GetCtlHeadErrorImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// The error key is required; an empty parameter list raises an error.
			if (paras.length < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}
			String sKey = VarUtil.toString(paras[0]);

			return BillFormHelp.getCtlHeadError(ui.BFUI(), sKey);
		}
	}

	private class GetCtlDtlErrorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			// Grid, row and column are all required.
			if (paras.length < 3) {
				throw new BKError(12345, "", "参数设置不对");
			}
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			int nCol = VarUtil.toInt(paras[2]);
			return BillFormHelp.getCtlDtlError(ui.BFUI(), nGrid, nRow, nCol);

		}
	}

	/**
	 * Builds a drop-down item string from a cached row set. Returns "" when the key is not cached.
	 * paras[2] is either "display;value" or a single field that is used for both. Example: rows
	 * (A,1) and (B,2) give "A,1;B,2".
	 */
	private class GetDropItemsByCacheImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			BKRowSet rstSQL = null;
			
			// Only the lookup is locked; the filter and row walk below run outside the lock.
			synchronized (cachedRowSets) {
				if (cachedRowSets.containsKey(sKey)) {
					rstSQL = cachedRowSets.get(sKey, App.getEnv(ui));
				}
			}
			
			if (rstSQL == null)
				return "";

			rstSQL.setFilter(VarUtil.toString(paras[1]));

			String field[] = paras[2].toString().split(";");
			boolean bCmbInt = (field.length == 2);
			String sDropItems = "";
			Object oOneColumn = null;
			if (rstSQL.bkSize() > 0) {
				rstSQL.bkFirst();
				// The value column is checked only when at least one row passes the filter. It is
				// checked before any item is built, so a missing column gives an error rather than
				// a partial list.
				if (bCmbInt && !rstSQL.existColumn(field[1])) {
					throw new BKError(12345, "", sKey + "中缺少字段 #"
							+ field[1] + "# ，请检查配置。");
				}
				while (!rstSQL.bkIsAfterLast()) {
					if (bCmbInt) {
						String str = rstSQL.bkGetString(field[0].toString());
						// Commas and semicolons in the display text become "\," and "\;", so "a,b"
						// becomes "a\,b". The value column is not escaped.
						str = str.replaceAll(",", "\\\\,").replaceAll(";",
								"\\\\;");
						oOneColumn = rstSQL.bkGetObject(field[1].toString());
						if (oOneColumn != null)
							sDropItems += ";" + str + "," + oOneColumn.toString();
						else
							sDropItems += ";" + str + ",";
					} else {
						String str = rstSQL.bkGetString(field[0].toString());
						str = str.replaceAll(",", "\\\\,").replaceAll(";",
								"\\\\;");
						sDropItems += ";" + str + "," + str;
					}
					rstSQL.bkNext();
				}
			}
			// Every item is written with a leading ";", so the first one is dropped here. An empty
			// result stays "".
			if (sDropItems.length() > 0)
				sDropItems = sDropItems.substring(1);
			return sDropItems;
		}

	}

	private class GetFormatValueFromSqlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String FormatValue = ""; // 返回值
			String Sql = "";
			String sp = "";
			String Temp = "";
			String sKey = VarUtil.toString(paras[0]);
			Sql = VarUtil.toString(paras[1]);
			sp = VarUtil.toString(paras[2]);

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(Sql, App.getEnv(ui));
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				while (!rst.bkIsAfterLast()) {
					Temp = sp + rst.bkGetString(sKey);
					FormatValue = FormatValue + Temp;
					rst.bkNext();
				}
				// 去掉开头的分隔符
				FormatValue = FormatValue.substring(sp.length());
			}
			return FormatValue;
		}
	}

	private class Update2RstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Exactly six arguments: row set index, insert-if-missing flag, key columns, key
			// values, target columns, target values. The lists are ":"-separated.
			if (paras.length != 6) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			
			String[] filter = StringUtil.split(VarUtil.toString(paras[2]), ":");
			Object[] filterValue = StringUtil.split(VarUtil.toString(paras[3]), ":");
			// Each key column needs one value. Mismatched counts are rejected before the filter is
			// built.
			if (filter.length != filterValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			StringBuffer sFilter = new StringBuffer();
			for (int i = 0; i < filter.length; i++) {
				String stmp = filter[i] + "=" + filterValue[i] + " and ";
				sFilter.append(stmp);
			}
			String sCurFilter = "";
			if (sFilter.length() > 0) {
				// This drops the trailing " and " (5 characters). With keys "a:b" and values
				// "1:2", "a=1 and b=2 and " becomes "a=1 and b=2".
				sCurFilter = sFilter.substring(0, sFilter.length() - 5);
			}
			
			rst.setFilter(sCurFilter);
			// No row matches the keys. The old filter is restored before the early return. When
			// paras[1] is true, a row is inserted and given the key values so that the update
			// below can reach it.
			if (rst.bkSize() == 0) {
				rst.setFilter(sOldFilter); 
				if (!VarUtil.toBool(paras[1])) {
					return true;
				}
				
				rst.bkInsertRow();
				for (int i = 0; i < filter.length; i++) {
					rst.bkUpdateObject(filter[i], filterValue[i]);
				}
			}

			String[] row = StringUtil.split(VarUtil.toString(paras[4]), ":");
			Object[] rowValue = StringUtil.split(VarUtil.toString(paras[5]), ":");
			if (row.length != rowValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			
			// The same key filter is applied again, so every matching row gets the
			// paras[4]/paras[5] column values, including a row just inserted.
			rst.setFilter(sCurFilter);
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				for (int i = 0; i < row.length; i++) {
					rst.bkUpdateObject(row[i], rowValue[i]);
				}
			}
			
			// The caller's filter is put back, so the row set is visible as it was before the
			// call.
			rst.setFilter(sOldFilter); 
			return true;
		}
	}

	private class GetValueRstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length != 5) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			Object ret = paras[4]; // 默认的返回值

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			String[] filter = StringUtil.splitHasNVL(VarUtil.toString(paras[1]), ":");
			String[] filterValue = StringUtil.splitHasNVL(VarUtil.toString(paras[2]), ":");
			if (filter.length != filterValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			StringBuffer sFilter = new StringBuffer();
			for (int i = 0; i < filter.length; i++) {
				// Pairs with an empty key or an empty value are skipped. If every pair is skipped,
				// no filter is set and the first row under the current filter is read.
				if (StringUtil.isEmpty(filter[i]) || StringUtil.isEmpty(filterValue[i])) {
					continue;
				}
				
				String stmp = filter[i] + "=" + filterValue[i] + " and ";
				sFilter.append(stmp);
			}
			if (sFilter.length() > 0) {
				rst.setFilter(sFilter.substring(0, sFilter.length() - 5));
			}

			// If no row matches, paras[4] is returned as the default.
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				ret = rst.bkGetObject(VarUtil.toString(paras[3]));
			}

			rst.setFilter(sOldFilter); 
			return ret;
		}
	}

	/**
	 *  按过滤条件取第一行的指定列值
	 */
	private class GetValueRstEXImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length != 4) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			Object ret = paras[3]; // 默认的返回值

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			String sFilter = paras[1].toString();

			// An empty filter keeps the row set's current filter instead of clearing it.
			if (sFilter.length() > 0) {
				rst.setFilter(sFilter);
			}

			if (rst.bkSize() > 0) {
				rst.bkFirst();
				ret = rst.bkGetObject(VarUtil.toString(paras[2]));
			}

			rst.setFilter(sOldFilter); 
			return ret;
		}
	}

	/**
	 *  查找一个符合条件的行
	 */
	private class FindRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lFindRow = 0;
			int lOldGrid = ui.getActiveGrid();
			int lOldRow = ui.getActiveRow();

			// The formula is evaluated against the active grid and row. The loop moves them, so
			// they are saved before and restored after. It returns 0 when no row matches.
			ui.setActiveGrid(VarUtil.toInt(paras[0]));

			for (int lRow = ui.getFirstDataRow(); lRow <= ui.getActiveGridRows(); lRow++) {
				ui.setActiveRow(lRow);
				if (ui.getUIExp().evaluateBoolean(VarUtil.toString(paras[1]), "FindRow公式解析错误")) {
					lFindRow = lRow;
					break;
				}
			}

			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldRow);

			return lFindRow;
		}
	}
	
	private class GetGridFilterImpl implements IUIFunctionImpl {		
		@Override  
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			return ui.GetGridFilter(gridIndex);
		}
	}
	
	private class PropertyValueImpl implements IUIFunctionImpl {		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sTableKey = "";
			if (paras.length > 2) {
				sTableKey = VarUtil.toString(paras[2]);
			}
			else {
				sTableKey = ui.getMetaTable().Key;
			}
			String sKey = VarUtil.toString(paras[0]);

			// Values are stored under group "PropertyGroup" with the key "table.key". Without a
			// third parameter the current table key is used, so this must match the form used by
			// PropertySet.
			Object ret = FavoriteTool.getGlobalInstance(App.getEnv(ui)).getFavorite("PropertyGroup", sTableKey + "." + sKey);
			if (ret == null) {
				ret = paras[1];
			}
			
			DebugUtil.debug("key=" + sTableKey + "." + sKey + "  ret=" + ret);
			return ret;
		}
	}

	private class PropertySetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sTableKey = "";
			if (paras.length > 2) {
				sTableKey = VarUtil.toString(paras[2]);
			}
			else {
				sTableKey = ui.getMetaTable().Key;
			}
			String sKey = VarUtil.toString(paras[0]);
			String value = VarUtil.toString(paras[1]);
			FavoriteTool.getGlobalInstance(App.getEnv(ui)).setFavorite("PropertyGroup",
					sTableKey + "." + sKey, value);
			return true;
		}
	}

	public class AddCacheBySQLImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			String sSQL = VarUtil.toString(paras[1]);
			synchronized (cachedRowSets) {
				// For a key that is already cached, only a refresh is done and the SQL passed in
				// is not used.
				if (cachedRowSets.containsKey(sKey)) {
					cachedRowSets.refresh(sKey, App.getEnv(ui));
				} else {
					cachedRowSets.add(sKey, sSQL, App.getEnv(ui));
				}
			}

			return true;
		}
	}
	
	public class UStrImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return VarUtil.toString(paras[0]).toUpperCase();
		}
	}

	public class RemoveCacheImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			if (cachedRowSets.containsKey(sKey)) {
				cachedRowSets.remove(sKey);
			}

			return true;
		}
	}

	public class GetDataFromCacheImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			// "" is returned both for an unknown key and for a filter that matches no row.
			BKRowSet rst = cachedRowSets.get(sKey, App.getEnv(ui));
			if (rst == null) {
				return "";
			}

			String sColName = VarUtil.toString(paras[2]);
			// The filter is set on the cached row set itself, and it stays there after the call
			// returns.
			rst.setFilter(VarUtil.toString(paras[1]));
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				return rst.bkGetObject(sColName);
			}

			return "";
		}
	}
	
	public class GetStatusCaptionByKeyImpl implements IUIFunctionImpl {		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillMetaLinkedTable table = ui.getMetaTable();
			BillMetaStatusCollection statusCol = table.getParentMetaData().getStatusCollection();
			
			String scaption = "";
			for (BillMetaStatus oStatus : statusCol.values()) {
				if (oStatus.Key.equalsIgnoreCase(VarUtil.toString(paras[0]))) {
					scaption = oStatus.Caption;
					break;
				}
			}
			return scaption;
		}
	}

	public class ResetPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The grid index defaults to 0. It is mapped to its table index before the page count
			// is reset to 0.
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			int nTableIndex = ui.getMetaTable().GetTableIndexByGridIndex(nGridIndex);
			ui.getBillDoc().setPageCount(nTableIndex, 0);			
			return true;
		}
	}
	
	public class GetCurPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			int nCurPage = 0;
			// Without a form, or on any error, 0 is returned rather than raising.
			try {
				if (ui.getBillUIForm() == null)
					return 0;

				nCurPage = ui.getBillForm().getGrid(nGridIndex).getCurrentPage();
			} catch (Throwable e) {
				DebugUtil.error(e);
				return 0;
			}			
			return nCurPage;
		}
	}
	
	public class GotoPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			//转到第几页，从1开始
			int nPage = VarUtil.toInt(paras[1]) - 1;

			int nPageCount = ui.getBillForm().getGrid(nGridIndex).getPageCount();
			nPage = nPage > nPageCount ? nPageCount : nPage;
			ui.getBillForm().getGrid(nGridIndex).setCurrentPage(nPage);
			
			return true;
		}
	}

	public class InputBoxImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pInputBox(ui, paras);
		}
	}
	
	public class SplitBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 弹出对话框
			pSplitBill(ui, paras);
			return true;
		}
	}
	
	/**
	 * 新拆单窗口
	 */
	public class SplitBillExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			new SplitBillEx(ui, paras);
			return true;
		}
	}
	
	public class CheckItemCountImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// An Integer[] argument counts as its length. Any other value counts as a single item.
			if (paras[0] instanceof Integer[]) {
				Integer[] ID = (Integer[]) paras[0];
				return ID.length;
			}
			return 1;
		}
	}
	
	public class MultiExportExcelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
			String sTempFileName = paras[0].toString();//临时文件名
			boolean bExportAll = false;
			
			byte[] content = FileDownload.instance.downloadFile(sTempFileName);
			
			String sExcelName = ui.getMetaTable().Key;
	        String sDir = "";
	        
	        File file = null; 
			InputStream s = null;
			try {
				s = new ByteArrayInputStream(content);
				// On the web, the file is written to a temp file and handed to the client.
				// Otherwise the user picks a local path.
				if (App.isWebMid() == true) {
					file = PathUtil.createTmpFile(ui.getEnv(),"MultiExportExcel", sExcelName + ".xls");
					excelExportImportTool.exportToExcel(ui, s, file.getAbsolutePath(), bExportAll,true);
					AttachmentUtil.writeWebCommand(file);	
				}
				else{
					JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
					jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					jfc.setDialogTitle("导出到Excel文件");
					jfc.setDialogType(JFileChooser.SAVE_DIALOG);
					
					// sDir is always "" here, so the save dialog always runs.
					if (sDir.length() > 0) {
						sExcelName = sDir + File.separator + sExcelName + ".xls";
						jfc.setSelectedFile(new File(sExcelName));
					} else {
						jfc.setSelectedFile(new File(sExcelName + ".xls"));
						
						int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
						// Cancelling the dialog is not an error, and true is still returned.
						if (ret == JFileChooser.CANCEL_OPTION)
							return true;
					}
					
					file = jfc.getSelectedFile();
					// Missing parent folders are created so that the export can write the file.
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					
					String sExportFileName = file.getPath();
					excelExportImportTool.exportToExcel(ui, s, sExportFileName, bExportAll,true);
				}
			}finally{
				if (s != null) s.close();
			}
				
			return true;
		}
	}
	
	/**
	 * 设置页签下所有附在面板上的字段是否可编辑
	 */
	private class SetTabFieldsEnableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sPanelKey = VarUtil.toString(paras[0]);
			boolean bEnable = VarUtil.toBool(paras[1]);
			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			for (BillMetaField oFld: oTable.MetaFields.values()) {
				String sTempPanel = null;
				BillMetaUICommon oUICommon = oFld.getUICommon();
				// A field's panel comes from its UI settings. If those are absent, a grid field
				// uses its grid's panel. Any other field keeps null, which never matches the key.
				if (oUICommon != null ) {
					sTempPanel = oUICommon.PanelKey;
				} 
				else if (oFld.getUILocation() == EBillFieldLocation.ebflUIGrid) {
					sTempPanel = oTable.getUIGrid(oFld.GridIndex).PanelKey;
				}
				if (sPanelKey.equalsIgnoreCase(sTempPanel)) {
					ui.getBillUIForm().setFieldEnable(oFld, bEnable);
				}
			}
			return true;
		}
	}
	
	private class CountImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int count = 0;
			int gridIndex = VarUtil.toInt(paras[0]);
			String filter = VarUtil.toString(paras[1]);
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			// Same pattern as FindRow: each row is made active so the filter formula can read it,
			// then the previous grid and row are restored.
			ui.setActiveGrid(gridIndex);
			int nFirstRow = ui.getFirstDataRow();
			for (int i = nFirstRow; i <= ui.getActiveGridRows(); i++) {
				ui.setActiveRow(i);
				if (ui.getUIExp().evaluateBoolean(filter, f)) {
					count++;
				}
			}
			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return count;
		}
	}
	
	/**
	 * 按模板导出Excel
	 */
	public class ExportExcelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 第1个参数，否显示选择表单，默认显示；
			// 第2个参数，批量导出时，是否需要后台执行任务（耗时操作）；
			// 第3个参数，关联表关键字，空则使用单据自身作为关联表；
			// 第4个参数，存档UI操作；
			// 第5个参数，导出选项[1-按明细；2-按辅助项；3-按余额]
			boolean showSelectForm = paras.length >0 ? VarUtil.toBoolean(paras[0]) :true;
			boolean bBatch = paras.length >1 ? VarUtil.toBoolean(paras[1]) : true;
			String sRelationalKey	=	paras.length >2 ? VarUtil.toString(paras[2]) : "";
			String sSaveUIOpt = paras.length >3 ? VarUtil.toString(paras[3]) : "";
			int type = paras.length >4 ? VarUtil.toInt(paras[4]) : 1;
			boolean onlyTemplet = paras.length >5 ? VarUtil.toBoolean(paras[5]) : false;
			boolean delBlankRow = paras.length >6 ? VarUtil.toBoolean(paras[6]) : false;
			boolean bSingleShowProgressBar = paras.length > 7 ? VarUtil.toBoolean(paras[7]) :false;
			
			return ExportExcelByTemplate.doExportExcel(ui, showSelectForm, bBatch, sRelationalKey, sSaveUIOpt, type, onlyTemplet, delBlankRow, bSingleShowProgressBar);
		}
	}

	/**
	 * 通用导出导入对话框
	 */
	public class DictionaryExportImportImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    	if (App.isWebMid() == true) {
	    		Env env = App.getEnv(ui);
	    		ModUIHelper.showModalMulti(env, ui, ui, ui.getInstanceViewerMgr(), new String[] { "TM_STD_EX_IM" });
	    		ParaCollection uiVars = ui.getUIVariable();
	    		// The flag left by the modal form is removed so that a later call starts without
	    		// it.
	    		if(uiVars != null && uiVars.containsKey("__Exp_ModelFinish")) {
	    			if (uiVars.getBooleanPara("__Exp_ModelFinish") == true) {
	    				uiVars.remove("__Exp_ModelFinish"); // 清空这个变量
	    			}
	    		}
	    	} else {
	    		new JDictionaryIEDialog(App.getEnv(ui), ui.getInstanceViewerMgr(), null);
	    	}
	    	return true;
		}
	}

	/**
	 * 财务接口总控界面
	 */
	public class AuditInterfaceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// There is no desktop dialog on the web, so this always throws there.
			if (App.isWebMid() == true) {
				throw new BKError(12345, "AuditInterfaceImpl", "请使用配置实现该功能");
			}else{
				Env env = App.getEnv(ui);
				int lCorpID = env.getCorpID();
				
				BillViewer uiT = modOutput.getBillViewer(env , App.getGlobalViewerMgr());
				
				RefParameter<Integer> lCurrentPIDIndex = new RefParameter<Integer>();
				
				try {

					String[] aPeriodID = modFunction.GetAllPeriods(uiT, lCorpID, lCurrentPIDIndex);
					
					frmOutput frm = new frmOutput(new Frame() , env , App.getGlobalViewerMgr());
					frm.SetFromPeriod(aPeriodID, lCurrentPIDIndex.refValue);
					frm.SetToPeriod(aPeriodID, lCurrentPIDIndex.refValue);
					frm.setVisible(true);
					
				} catch (Throwable e) {
					DebugUtil.error(e);
					return false;
				}
			}
			return true;
		}
	}
    /**
     * Copies a server file, addressed relative to the config path, into the local temp directory.
     * paras[1] defaults to true, and when it is false nothing is done. paras[2] defaults to false,
     * and true forces a download even if a temp copy exists. Always returns true, also when the
     * server has no such file.
     */
    public class DownLoadFileImpl implements IUIFunctionImpl
    {

        // 获取附件管理器
        private IAttachmentMgr attachmentMgr;

        public DownLoadFileImpl()
        {
            attachmentMgr = Factories.createAttachmentMgr(null);
        }

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            byte[] bytes;
            Env env = App.getEnv(ui);
            // Concatenating with "" turns a null first parameter into the text "null" instead of
            // throwing.
            String absFileName = "" + paras[0];
            boolean bTmpPath = true;

            if (paras.length > 1)
            {
                bTmpPath = VarUtil.toBoolean(paras[1]);
            }

            boolean keepNew = false;
            if (paras.length > 2)
            {
                keepNew = VarUtil.toBoolean(paras[2]);
            }

            if (bTmpPath)
            {
                String filePath = App.getTmpPath() + File.separator + absFileName;
                File file = new File(filePath);
                if (file.exists() && !keepNew)
                {
                } else
                {
                    bytes = null;
                    try
                    {
                        // A failed download is handled like an empty file: it is logged and the
                        // call still returns true.
                        bytes = BKMSysBase.downLoadAbsFile(App.getConfigPath(env) + absFileName, env);
                    } catch (Throwable e)
                    {
                        bytes = null;
                    }

                    if (bytes == null || bytes.length == 0)
                    {
                        DebugUtil.error(">服务器上没有此文件:" + absFileName);
                        return true;
                    }

                    File newFile = new File(filePath);

                    FileUtil.writeFile(bytes, newFile);

                    // On the web middle tier the written file is pushed to the client, through the
                    // attachment manager when one was created and otherwise through
                    // AttachmentUtil.
                    if (App.isWebMid())
                    {
                        if (attachmentMgr != null)
                        {
                            attachmentMgr.writeWebCommand(env, filePath);
                            return true;
                        } else
                        {
                            AttachmentUtil.writeWebCommand(newFile);
                            return true;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Fetches a file and opens it. The name is tried first as a local path, then under the temp
     * directory. paras[1] forces a fresh download. paras[2] also forces one and saves the copy
     * under a time-stamped name.
     */
    @Deprecated
    public class OpenFileImpl implements IUIFunctionImpl
    {
        // 获取附件管理器
        private IAttachmentMgr attachmentMgr;

        public OpenFileImpl()
        {
            attachmentMgr = Factories.createAttachmentMgr(null);
        }

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            byte[] bytes;
            Env env = App.getEnv(ui);
            String absFileName = "" + paras[0];
            boolean keepNew = false;

            if (paras.length > 1)
            {
                keepNew = VarUtil.toBoolean(paras[1]);
            }

            boolean needTempName = false;
            if (paras.length > 2)
            {
                needTempName = VarUtil.toBoolean(paras[2]);
                // A time-stamped copy implies keepNew, so it is always downloaded fresh and never
                // reuses an existing local file.
                keepNew = needTempName;
            }

            String fileName = absFileName;
            File file = new File(absFileName);
            if (!file.exists())
            {
                fileName = App.getTmpPath() + File.separator + absFileName;
                file = new File(fileName);
            }

            if (file.exists() && !keepNew)
            {
            } else
            {
                bytes = null;
                try
                {
                    bytes = BKMSysBase.downLoadAbsFile(App.getConfigPath(env) + absFileName, env);
                } catch (Throwable e)
                {
                    bytes = null;
                }

                if (bytes == null || bytes.length == 0)
                {
                    // On the web middle tier a missing server file still sends the client a
                    // command for the local path instead of logging an error.
                    if (App.isWebMid() && attachmentMgr != null)
                    {
                        attachmentMgr.writeWebCommand(env, file.getPath());
                        return true;
                    } else
                    {
                        DebugUtil.error(">服务器上没有此文件:" + absFileName);
                        return true;
                    }
                }

                if (needTempName)
                {
                    // Slashes are turned into backslashes so that a single lastIndexOf finds the
                    // last separator of either kind, leaving only the bare file name.
                    absFileName = absFileName.replace("/", "\\");
                    int nLast = absFileName.lastIndexOf("\\");
                    absFileName = absFileName.substring(nLast + 1);
                    nLast = absFileName.lastIndexOf(".");
                    // The name must contain a dot, because a lastIndexOf result of -1 makes
                    // substring(0, -1) throw. "report.xls" becomes "report" plus a 14-digit
                    // timestamp plus ".xls".
                    String tempFile = absFileName.substring(0, nLast) + DateUtil.format(new Date(), "yyyyMMddHHmmss") + absFileName.substring(nLast);
                    fileName = App.getTmpPath() + File.separator + tempFile;
                }
                File filePath = new File(fileName);
                FileUtil.writeFile(bytes, filePath);
                file = filePath;
            }

            if (App.isWebMid())
            {
                if (attachmentMgr != null)
                {
                    attachmentMgr.writeWebCommand(env, file.getPath());
                    return true;
                } else
                {
                    AttachmentUtil.writeWebCommand(file);
                }
            } else
            {
                // On the desktop the file is handed to cmd /c so it opens with its associated
                // program. The quotes keep a path containing spaces as a single argument.
                String str = "cmd /c \"" + file.getPath() + "\"";
                Runtime.getRuntime().exec(str);
            }
            return true;
        }
    }

    /**
     * Sums paras[0] over the rows of the active grid whose fields, listed in paras[1] separated by
     * ";", equal the values at the same positions in paras[2]. The value list needs at least as
     * many entries as the field list. The active row moves while scanning and is restored
     * afterwards.
     */
    public class GetUISumValueByFilterImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int nOldRow = ui.getActiveRow();
            String fldName = VarUtil.toString(paras[0]);
            String[] aFilterFld = StringUtil.split(VarUtil.toString(paras[1]), ";");
            String[] aFilterFldValue = StringUtil.split(VarUtil.toString(paras[2]), ";");
            BigDecimal vSumValue = BigDecimal.ZERO;
            boolean bMeetFilter = false;
            BillMetaField oFld = null;
            // The bound is inclusive, so getActiveGridRows is taken as the last row index.
            for (int i = ui.getFirstDataRow(); i <= ui.getActiveGridRows(); i++)
            {
                ui.setActiveRow(i);
                bMeetFilter = true;
                for (int j = 0; j < aFilterFld.length; j++)
                {
                    oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(aFilterFld[j]);
                    // Both sides go through ConvertValue with the field's type, so the filter text
                    // "1" can match a numeric cell value of 1.
                    if (!BillHelper.ConvertValue(ui.getValue(aFilterFld[j]), oFld).equals(BillHelper.ConvertValue(aFilterFldValue[j], oFld)))
                    {
                        bMeetFilter = false;
                        break;
                    }
                }
                if (bMeetFilter)
                {
                    vSumValue = vSumValue.add(VarUtil.toBigDecimal(ui.getValue(fldName)));
                }
            }
            ui.setActiveRow(nOldRow);
            return vSumValue;

        }

    }

    /**
     * Sums a child-table field over the rows linked to the active row of the parent grid, matched
     * through the parent's primary field and the relation field.
     */
    private class UISumValueSonGridImpl implements IUIFunctionImpl, IUIFunctionImpl2, IFunctionParseDepend
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            return eval(ui, paras, null);
        }

        @Override
        public Object eval(BillViewer ui, Object[] paras, IDependence dependItems) throws Throwable
        {
            BillMetaLinkedTable metaTable = ui.getMetaTable();
            String fldKey = VarUtil.toString(paras[0]);
            BillMetaField fld = metaTable.MetaFields.ItemNotNull(fldKey);
            if (dependItems != null)
            {
                // Recording the summed field as a dependency lets the expression be re-evaluated
                // when that field changes; the plain eval passes null and records nothing.
                dependItems.addDependItem(fld);
            }
            BillMetaTablePropItem propItem = metaTable.getTablePropItem(fld.getDBLocation());
            BillMetaField parentPrimaryField = propItem.parent.GetPrimaryField();
            int parentGridIndex = parentPrimaryField.GridIndex;
            int activeRowIndex = ui.getActiveRow(parentGridIndex);
            // The parent key is appended unquoted, so a relation column "SOID" with parent key 42
            // gives the filter "SOID=42".
            String filter = propItem.parentRelationField.getDBColumnName() + "=" + ui.getUIValue(parentPrimaryField, activeRowIndex);

            return ui.getBillDoc().getSumValue(fldKey, filter);
        }

        @Override
        public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable
        {
            globalExpProcess.setChildIsDepend(node, 0);
        }

    }

    public class LoopImpl implements IUIFunctionImpl
    {
        @Override
        // {WHILE;Expression;UIExpression}
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            // The condition is re-evaluated on each pass, so the loop ends only once the UI
            // expression changes state that makes it false.
            while (ui.evaluateBooleanExp(VarUtil.toString(paras[0]), "", true))
            {
                ui.evaluateUIExp(VarUtil.toString(paras[1]));
            }
            return true;
        }
    }

    /**
     * Dictionaries always export in batch mode keyed by "Code", without asking. Other tables show
     * a dialog, and cancelling it exports nothing.
     */
    public class CreateExcelTemplateImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String saveUIOpt = paras.length > 0 ? paras[0].toString() : "";
            String primaryKey = paras.length > 1 ? paras[1].toString() : "";
            String sFields = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

            boolean bBatch = false;

            BillMetaLinkedTable oTable = ui.getMetaTable();

            if (oTable.TableType != EBillTableType.ebttDictionary)
            {
                JExportTypeDialog dlg = new JExportTypeDialog(null, "导出模板类型选择：");
                dlg.init();
                dlg.setVisible(true);

                if (dlg.isCobfirmed())
                {
                    bBatch = dlg.isBatchExport();
                    // Single export always uses the bill ID field. Batch export prefers an
                    // explicit primaryKey, then "No" if the head has that field, and otherwise
                    // keeps the bill ID field.
                    String relationalKey = oTable.getBillIDField().Key;
                    if (bBatch)
                    {
                        if (!StringUtil.isBlankOrNull(primaryKey))
                        {
                            relationalKey = primaryKey;

                        } else if (ui.getMetaTable().TableType == EBillTableType.ebttDictionary)
                        {
                            relationalKey = "Code";
                        } else if (ui.getMetaTable().HeadFields.exists("No"))
                        {
                            relationalKey = "No";
                        }
                    }
                    ModExcel.exportExcelTemplate(ui, null, bBatch, relationalKey, saveUIOpt, sFields);
                }
            } else
            {
                ModExcel.exportExcelTemplate(ui, null, true, "Code", saveUIOpt, sFields);
            }

            return true;
        }
    }

    public class WageExpressionInputImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            // The modal dialog cannot run on the web middle tier, so the call fails with error
            // 12345.
            if (App.isWebMid())
            {
                throw new BKError(12345, f, "Web版本不支持WageExpressionInput等模态窗口公式或子操作，请修改配置。");
            }

            String expressionFieldKey = VarUtil.toString(paras[0]);
            String expressionDesFieldKey = VarUtil.toString(paras[1]);
            String dicWageType = "WageType";
            String dicWageItem = "WageItem";
            String dicDepartment = "Department";
            // Beyond two parameters, all five must be given, because paras[3] and paras[4] are
            // read without a length check.
            if (paras.length > 2)
            {
                dicWageType = VarUtil.toString(paras[2]);
                dicWageItem = VarUtil.toString(paras[3]);
                dicDepartment = VarUtil.toString(paras[4]);
            }
            // The cast requires the expression field to hold a String or null.
            String expression = (String) ui.getValue(expressionFieldKey);
            int wageItemID = VarUtil.toInt(ui.getValue("ID"));
            int wageTypeID = VarUtil.toInt(ui.getValue("WageTypeID"));
            WageExpressionInputDialog dlg = new WageExpressionInputDialog(ui, expression, dicWageType, dicWageItem, dicDepartment, wageItemID, wageTypeID);
            if (dlg.isAffirm())
            {
                // Both the edited expression and its translated form are written only when the
                // dialog is affirmed.
                expression = dlg.getExpression();
                ui.setValue(expressionFieldKey, expression);
                expression = dlg.getTransferExpression();
                ui.setValue(expressionDesFieldKey, expression);
            }
            return true;
        }
    }

    /**
     * Appends a row to grid paras[3] for each formula in WageFormula.xml whose Type equals
     * paras[4]. Name, caption and result go into the columns named by paras[0] to paras[2]. Only
     * the active grid is restored afterwards.
     */
    public class AddWageFormula4ExpressionInputImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String sName = VarUtil.toString(paras[0]);
            String sCaption = VarUtil.toString(paras[1]);
            String sFormulaResult = VarUtil.toString(paras[2]);
            int lOldGrid = ui.getActiveGrid();
            int lGrid = VarUtil.toInt(paras[3]);
            int lFormulaType = VarUtil.toInt(paras[4]);
            ui.setActiveGrid(lGrid);
            int nRow = -1;
            FormulaCollection formulas = ExpressionTranslater.getFormulaData("WageFormula.xml").getFormulaCollection();
            BillUIForm uiForm = ui.getBillUIForm();
            for (int i = 0; i < formulas.Count(); i++)
            {
                Formula formula = (Formula) formulas.Item(i);

                if (lFormulaType == formula.Type)
                {
                    nRow = uiForm.insertNewRowAfter(lGrid, -1);
                    ui.setActiveRow(nRow);
                    ui.setValue(sName, formula.Name);
                    ui.setValue(sCaption, formula.Caption);
                    ui.setValue(sFormulaResult, formula.Result);
                }
            }
            ui.setActiveGrid(lOldGrid);
            return true;
        }
    }

    /**
     * Builds combo box items as "caption,value" pairs joined by ";", read from the dictionary's
     * children of 0. Two entries give "A,1;B,2", and an empty dictionary gives "". Passing a
     * second parameter requires a third as well.
     */
    public class Dic2ComboBoxImpl implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String sDicKey = VarUtil.toString(paras[0]);
            String sValue = "ID";
            String sCaption = "Name";

            if (paras.length > 1)
            {
                sValue = VarUtil.toString(paras[1]);
                sCaption = VarUtil.toString(paras[2]);
            }

            IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDicKey);
            Integer[] IDs = oDic.getChildren(0, null, EnumItemMatchMask.eimmAll);

            String ret = "";
            for (int i = 0; i < IDs.length; i++)
            {
                String tmp = oDic.getFieldValue(IDs[i].intValue(), sCaption) + "," + oDic.getFieldValue(IDs[i].intValue(), sValue) + ";";
                ret += tmp;
            }
            if (ret.isEmpty())
            {
                return ret;
            }
            // Drops the trailing ";" left by the loop.
            return ret.substring(0, ret.length() - 1);
        }
    }

    public class ShowSliderImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            String value = "" + paras[0];
            if (App.isWebMid())
            {
                // On the web middle tier, progress is reset to 0 and a showslider command is
                // queued on the current context for the client.
                WebBillViewerContainer.setProgress(ui.getClientID(), ui.getContextID(), 0);
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", "showslider");
                cmd.put("contextID", ui.getContextID());
                cmd.put("tip", value);
                cmd.put("showslider", true);
                IContext context = ContextUtil.get();
                CommonApp.addCommands(context, cmd);
            } else
            {
                ui.showSlider(value);
            }
            return true;
        }
    }

    public class HideSliderImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            if (App.isWebMid())
            {
                // On the web middle tier, setting progress to 100 is the only step taken, and no
                // command is queued.
                WebBillViewerContainer.setProgress(ui.getClientID(), ui.getContextID(), 100);
            } else
            {
                ui.hideSlider();
            }
            return true;
        }
    }

    /**
     * Clears the rows behind a grid, rebuilds them with a fresh ExpandBill, then redisplays. Both
     * optional flags default to true.
     */
    public class ReExpandImpl implements IUIFunctionImpl
    {
        // {REEXPAND;GridIndex;ShowWholeBill;DelAll}
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int nGrid = VarUtil.toInt(paras[0]);
            boolean bShowWholeBill = true;
            if (paras.length > 1)
            {
                bShowWholeBill = VarUtil.toBoolean(paras[1]);
            }
            boolean bDeleteRst = true;
            if (paras.length > 2)
            {
                bDeleteRst = VarUtil.toBoolean(paras[2]);
            }

            if (bDeleteRst)
            {
                int lTblIndex = ui.getBillDoc().getMetaTable().MetaGrids.Item(nGrid).TableIndex;
                BKRowSet rst = ui.getBillDoc().getRst(lTblIndex);
                // Each row is marked deleted and then stepped past, and bkUpdateBatch applies all
                // deletions together.
                rst.bkFirst();
                while (!rst.bkIsAfterLast())
                {
                    rst.bkDeleteRow();
                    rst.bkNext();
                }
                rst.bkUpdateBatch();
            }

            int lTblIndex = ui.getBillDoc().getMetaTable().GetTableIndexByGridIndex(nGrid);
            BKRowSet rst = ui.getBillDoc().getRst(lTblIndex);
            // A grid whose table has no row set skips this clearing step.
            if (rst != null)
            {
                rst.bkFirst();
                while (!rst.bkIsAfterLast())
                {
                    rst.bkDeleteRow();
                    rst.bkNext();
                }
                rst.bkUpdateBatch();
            }
            ui.expandBill = new ExpandBill();
            ui.expandBill.expandBill(ui);

            // True reopens the whole bill. False refreshes only this grid, which becomes the
            // active one.
            if (bShowWholeBill)
            {
                ui.getBillUIForm().openBill();
            } else
            {
                ui.setActiveGrid(nGrid);
                ui.getBillUIForm().gridRefresh(true, false);
            }
            return true;
        }
    }

    /**
     * Toggles the selection field between 0 and 1 on every row of the active grid whose cell
     * exists and is enabled. Returns false when there are no bookmarks.
     */
    public class SelectReverse implements IUIFunctionImpl
    {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            int gridIndex = ui.getActiveGrid();
            Vector<BKBookmark> bkmks = ui.getAllBookmark(gridIndex, false, true);
            if (bkmks == null)
            {
                return false;
            }
            String sKey = "Select";
            // The field key comes from paras[1], not paras[0]; with fewer than two parameters the
            // "Select" field is used.
            if (paras.length > 1)
            {
                sKey = paras[1].toString();
            }
            BillForm billForm = ui.BFUI();
            BillUIForm uiForm = ui.getBillUIForm();
            BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
            int colIndex = uiForm.getGridColumnIndexByField(gridIndex, metaField);
            for (BKBookmark bkmk : bkmks)
            {
                int iRow = ui.setActiveRowByBookMark(gridIndex, bkmk);
                if (uiForm.existField(gridIndex, iRow, metaField, bkmk))
                {
                    ui.setRowNoShownEtc(gridIndex, iRow, bkmk);
                    if (billForm.getCellEnable(gridIndex, iRow, colIndex))
                    {
                        // Only an Integer 1 counts as selected, and any other value is set to 1.
                        int value = ui.getValue(metaField).equals(Integer.valueOf(1)) ? 0 : 1;
                        ui.setValue(gridIndex, iRow, metaField, false, false, true, Integer.valueOf(value));
                    }
                }
            }
            return true;
        }
    }

    /**
     * Sums a field over the data rows of its own grid, whichever grid is active, skipping null
     * cells. The active grid and row are put back afterwards.
     */
    public class SumValueUIImpl implements IUIFunctionImpl
    {

        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
        {
            BigDecimal vResult = BigDecimal.ZERO;
            String key = VarUtil.toString(paras[0]);
            BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
            int lNewGrid = oFld.GridIndex;
            int lOldGrid = ui.getActiveGrid();
            int lOldActiveRow = ui.getActiveRow();
            ui.setActiveGrid(lNewGrid);
            int nRow = ui.getFirstDataRow();
            for (int i = nRow; i <= ui.getLastDataRow(); i++)
            {
                ui.setActiveRow(i);
                if (ui.getValue(oFld) != null)
                {
                    Object value = ui.getValue(oFld);
                    BigDecimal v2 = VarUtil.toBigDecimal(value);
                    vResult = vResult.add(v2);
                }
            }
            // The grid is restored before the row, so the saved row index applies to the grid it
            // was taken from.
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldActiveRow);
            return vResult;
        }
    }
 
	
    /**
     * 增加文字表达式工具所需的表体行的公式参数参照
     * 先删除之前目标列表中的所有行，然后再插入xml文件中对应公式的参数及参数说明
     */
    public class AddParameter4ExpressionInputImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

            String sFormulaName = VarUtil.toString(paras[0]); // 公式名称
            int lTgtGrid = VarUtil.toInt(paras[1]); // 公式参数参照表体

            //   没有此表体的数据源，就新建一个
            int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(lTgtGrid);
            // Rows cannot be inserted without a data source, so an empty one is built from the
            // field metadata.
            if (ui.getBillDoc().getRst(tableIndex) == null) {
                 ui.getBillDoc().setRst(tableIndex, ui.getMetaTable().MetaFields.generateADORst(tableIndex));
             }
           
            
            String sTgtKey = VarUtil.toString(paras[2]); // 公式参数参照 列Key

            
            String formulaXmlFileFie = "WageFormula.xml";
            
	        // A fourth parameter names a different formula file; otherwise WageFormula.xml is
	        // used.
	        if (paras.length >= 4) {
	        	formulaXmlFileFie = VarUtil.toString(paras[3]);
	        }
            
            // 获取公式xml文件
            FormulaCollection formulas = ExpressionTranslater.getFormulaData(formulaXmlFileFie).getFormulaCollection(); 

            int lOldGrid = VarUtil.toInt(ui.getActiveGrid());

            ui.setActiveGrid(lTgtGrid); // 转换目标表体

                //   删除全部行
                for (int i = ui.getLastDataRow(); i >= ui.getFirstDataRow(); i--) {
                     ui.setActiveRow(i);
                     ui.deleteRow();
                 }

                int nRow = -1;

                BillUIForm uiForm = ui.getBillUIForm();

                for (int i = 0; i < formulas.Count(); i++) {
                     Formula formula = (Formula) formulas.Item(i);
                     // Names match case-insensitively and only the first matching formula is used.
                     if (formula.Name.equalsIgnoreCase(sFormulaName)) {
                         ParameterCollection Parameters = formula.getParameters();
                        
                         for (int j = 0; j < Parameters.Count(); j++) {
                             nRow = uiForm.insertNewRowAfter(lTgtGrid, -1);
                             ui.setActiveRow(nRow);
                             ui.setValue(sTgtKey, ((Parameter) Parameters.Item(j)).Title);
                         }
                         break;
                     }
                 }
                

            ui.getBillUIForm().redrawGrid(lTgtGrid);

            // Only the active grid is restored; the active row stays on the last inserted row.
            ui.setActiveGrid(lOldGrid);

            return true;
         }
     }

    
    /**
     * Returns 0 unless the head field's ControlType is 0 and its component is a text component.
     */
    public class getCaretPositionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nPosition = 0;
			String sKey = VarUtil.toString(paras[0]);
			BillMetaField oField = ui.getBillDoc().getMetaTable().HeadFields.Item(sKey);
			int constType = oField.ControlType.get();
			// 文本框
			if (constType == EControlType.etConstTEXTBOX) {
				ControlUnit ctrl = ui.BFUI().getHeadCtrl(sKey);
				JComponent c = ctrl.toComponent();
				if (c instanceof JTextComponent) {
					nPosition = ((JTextComponent) c).getCaretPosition();
				}
			}
			return nPosition;
		}
	}
    
    /**
     * Moves the caret only for a ControlType 0 field with a text component; always returns true.
     */
    public class setCaretPositionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			int nPosition= VarUtil.toInt(paras[1]);
			
			BillMetaField oField = ui.getBillDoc().getMetaTable().HeadFields.Item(sKey);
			int constType = oField.ControlType.get();
			// 文本框
			if (constType == EControlType.etConstTEXTBOX) {
				ControlUnit ctrl = ui.BFUI().getHeadCtrl(sKey);
				JComponent c = ctrl.toComponent();
				if (c instanceof JTextComponent) {
					 ((JTextComponent) c).setCaretPosition(nPosition);
				}
			}
			return true;
		}
	}
    
    public class transferExpressionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
            // The expression is parsed into a tree and rewritten through the wage dialog's
            // TransferImp.
            String sExpression = VarUtil.toString(paras[0]);
            ExpressionParser parser = new ExpressionParser(sExpression);
            ExpNode root = parser.start();
            // 目标转换
            TransferInterface _transfer = WageExpressionInputDialog.TransferImp;
            String ret =WrapperExpressionInputUI.transferExpression(root, _transfer);
            return ret;
		}
    	
    }

    public class SetCellColorImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             String key = VarUtil.toString(paras[0]);
            BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
             int gridIndex = oFld.GridIndex;
             int row = VarUtil.toInt(paras[1]);
             int col = ui.BFUI().getColumnIndexByKey(gridIndex, key);
        	 
             // Expects "r,g,b" such as "255,0,0"; fewer than three parts returns false without
             // change, extra parts are ignored. Non-numeric parts throw NumberFormatException, and
             // values outside 0-255 make Color throw IllegalArgumentException.
             String[] asRGB = StringUtil.split(VarUtil.toString(paras[2]),",");
             if(asRGB.length>2){
            	 int r = Integer.parseInt(asRGB[0]);
            	 int g = Integer.parseInt(asRGB[1]);
            	 int b = Integer.parseInt(asRGB[2]);
            	 Color c = new Color(r,g,b);
            	 ui.BFUI().setCellForeColor(gridIndex, row, col,c);
            	 return true;
             }
            
             return false;
         }
     }
    
    public class SetCellBackColorImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String key = VarUtil.toString(paras[0]);
           BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
            int gridIndex = oFld.GridIndex;
            int row = VarUtil.toInt(paras[1]);
            int col = ui.BFUI().getColumnIndexByKey(gridIndex, key);
       	 
            // Same "r,g,b" rule as the foreground version: under three parts returns false.
            String[] asRGB = StringUtil.split(VarUtil.toString(paras[2]),",");

            if(asRGB.length>2){
           	 int r = Integer.parseInt(asRGB[0]);
           	 int g = Integer.parseInt(asRGB[1]);
           	 int b = Integer.parseInt(asRGB[2]);
           	 Color c = new Color(r,g,b);
           	 ui.BFUI().setCellBackColor(gridIndex, row, col,c);
           	 return true;
            }           
            return false;
        }
    }
    
    public class SetCellBackColorExImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            int gridIndex = VarUtil.toInt(paras[0]);

            int row = VarUtil.toInt(paras[1]);

            int col = VarUtil.toInt(paras[2]);

            String sColor = VarUtil.toString(paras[3]);
            // Commas are removed and "#" is prefixed before ColorUtil.toColor, so "FF,80,00"
            // becomes "#FF8000".
            sColor = "#" + sColor.replaceAll(",", "");
            Color c = ColorUtil.toColor(sColor);
            ui.BFUI().setCellBackColor(gridIndex, row, col, c);
            return true;
        }
    }
     
    // 获取默认列行号（行号，根据每个列表的起始行号而定，而不是根据数据库中取得的行号）
    private class DefaultRowNoImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             // 1-based and relative to the first data row: first data row 2 and active row 4 give
             // 3.
             return ui.getActiveRow() - ui.getFirstDataRow() + 1;
         }
     }
    
    /**
     * Sums one field's values across the rows of that field's grid and returns a BigDecimal, zero
     * when nothing is added.
     */
    private class GetTotalDataRowValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 BigDecimal vResult = BigDecimal.ZERO;
			 
	         String sKey =  VarUtil.toString(paras[0]);

	         int lOldGrid = ui.getActiveGrid();

	         int lOldActiveRow = ui.getActiveRow();

	         BillMetaField oFld = ui.getMetaTable().MetaFields.Item(sKey);

	         int lNewGrid = oFld.GridIndex;

	         // 保存原来状态
	         BKRowSet rTempRst = ui.getBillDoc().getSubRst(lNewGrid);
	         BKBookmark vOldBmk = rTempRst.getBookMark();

	         ui.setActiveGrid(lNewGrid);
	         int nRow = ui.getFirstDataRow();
	         for (int i = nRow; i < ui.getLastDataRow(); i++) {
	             ui.setActiveRow(i);
	             // Rows with a null value add nothing to the total.
	             if (ui.getValue(oFld) != null) {
	                 Object value = ui.getValue(oFld);
	                 // ComBoBox型转换成Int整型
	                 BillHelper.ConvertValue(value, oFld);
	                 BigDecimal v2 = VarUtil.toBigDecimal(value);
	                 vResult = vResult.add(v2);
	             }
	         }
	         ui.setActiveGrid(lOldGrid);
	         ui.setActiveRow(lOldActiveRow);

	         // 还原原来指针状态
	         rTempRst.setBookMark(vOldBmk);

	         return vResult;
		}
    }
    
    // 报表明细列表数据刷新
    private class RptGridRefreshImpl implements IUIFunctionImpl {
    	@Override
    	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
    		int lGrid = 0;
    		// With no parameters the active grid is refreshed.
    		if(paras.length==0){
    			lGrid = ui.getActiveGrid();
    		}else{
    			lGrid = VarUtil.toInt(paras[0]);
    		}
            int lOldGrid = ui.getActiveGrid();
            int lOldRow = ui.getActiveRow();
            ui.setActiveGrid(lGrid);
    		
			// The RefreshGrid flag exists only for the duration of gridRefresh and is removed
			// right after it.
			if (ui.getBillDoc().paraDictionary.exists("RefreshGrid")) {
				ui.getBillDoc().paraDictionary.set("RefreshGrid", true);
			} else {
				ui.getBillDoc().paraDictionary.put("RefreshGrid", true);
			}
			ui.getBillUIForm().gridRefresh(true);
			ui.getBillDoc().paraDictionary.remove("RefreshGrid");
			// Only an editable form gets the pending new row set up after the refresh.
			if (!ui.getBillUIForm().isReadOnly()) {
				ui.getBillUIForm().setWillAddNewRow();
				ui.getBillUIForm().doWillAddNewRow();
			}
   		
            // 还原原来状态
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                ui.redrawGrid(lGrid);
    		return null;
    	}
    }
    
    /**
     * Rebuilds a target grid with one row per distinct combination of group fields, holding the
     * summed values of the sum fields. Takes three colon-separated key lists: targets, group
     * fields, sum fields.
     */
    private class GenSumDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			
            int lOldGrid = ui.getActiveGrid(); // 记录原grid

            int lOldRow = ui.getActiveRow(); // 记录原行号
            
            if(paras.length<3){
            	throw new BKError(12345,"","参数设置不对,请重新设置");
            }
            
            String[] asTgtFld = StringUtil.split(paras[0].toString(), ":"); // 目标字段(保存合计后的数据）

            String[] asSrcGrpFld = StringUtil.split(paras[1].toString(), ":");// 合计时的分组字段,或者说已明细的信息

            String[] asSrcSumFld = StringUtil.split(paras[2].toString(), ":");// 合计字段,被合计的字段

            int lCount = asTgtFld.length;

            int lGrpFld = asSrcGrpFld.length;

            int lSumFld = asSrcSumFld.length;

            // 目标字段要与源字段相对应
            if ((lGrpFld + lSumFld) != lCount || lGrpFld < 1 || lSumFld < 1) {
            	throw new BKError(12345,"","参数设置不对,参数2，参数3 数量不匹配。");
            }

            // 取行集
            BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();

            int lGrid = oTbl.GetGridIndexByTableIndex(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation());

            // 指定活动列表
            ui.setActiveGrid(lGrid);

            // 取行集数据
            BKRowSet rstFld = ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation());

            // 保存旧过滤条件
            String sOldFilter = rstFld.getRowSetStatus();

            // With no source rows there is nothing to total; the grid and row are restored and
            // null is returned, unlike the true returned after a rebuild.
            if (rstFld.bkSize() <= 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 合计处理
            // 第一步：取得相同维度的合伙汇总数据
            rstFld.bkFirst();
            HashMap<Integer, String> colGrp = new HashMap<Integer, String>();
            HashMap<String, Integer> colSumRow = new HashMap<String, Integer>();
            BigDecimal[] vSumValue1 = new BigDecimal[lSumFld];
            HashMap<Integer, BigDecimal[]> vSumValue = new HashMap<Integer, BigDecimal[]>();
            Integer lTgtRow = 0;
            BillMetaField srcField = null;
            while (!rstFld.bkIsAfterLast()) {
                String sGrpValue = "";
                // 分组处理
                for (int i = 0; i < lGrpFld; i++) {
                    srcField = oTbl.MetaFields.ItemNotNull(asSrcGrpFld[i]);

                    //日期类型特殊转换
                    Object value = rstFld.bkGetObject(srcField.DBColumnName);
                    // Date cells are formatted with the cell's own format before joining, so rows
                    // with the same displayed date fall into the same group.
                    if (srcField.ControlObj instanceof BillMetaUIGridCell
                        && ((BillMetaUIGridCell) srcField.ControlObj).CellType == EGridColType.eGCT_DATETIME) {
                        String sFormat =
                                         ((BillMetaUIGridCell) srcField.ControlObj).DateTimeFormat;
                        value = DateUtil.format(value, sFormat);
                    }

                    sGrpValue += "," + value;
                }

                // 字段明细
                sGrpValue = StringUtil.mid(sGrpValue, 1);

                // colGrp maps consecutive indices 0,1,2… to keys in first-seen order, so the
                // rebuild loop below can read it by index up to size().
                if (!colGrp.containsValue(sGrpValue)) {
                    colGrp.put(lTgtRow, sGrpValue);

                    // 初始化分组和合计值
                    for (int i = 0; i < lSumFld; i++) {
                        vSumValue1[i] =
                                        rstFld.bkGetBigDecimal(oTbl.MetaFields.ItemNotNull(asSrcSumFld[i]).DBColumnName);
                    }
                    // The clone is required because vSumValue1 is reused for every new group;
                    // storing the array itself would make all groups share one set of totals.
                    vSumValue.put(lTgtRow, vSumValue1.clone());
                    // 加入索引
                    colSumRow.put(sGrpValue, lTgtRow);

                    // 移动行号
                    lTgtRow = lTgtRow + 1;
                }
                // 生成明细
                else {

                    // An existing group only accumulates; its row index comes from colSumRow, the
                    // reverse of colGrp.
                    BigDecimal[] data = vSumValue.get(VarUtil.toInt(colSumRow.get(sGrpValue)));
                    // 累加金额
                    for (int i = 0; i < lSumFld; i++) {

                        data[i] =
                                  data[i].add(rstFld.bkGetBigDecimal(oTbl.MetaFields.ItemNotNull(asSrcSumFld[i]).DBColumnName));
                    }
                    vSumValue.put(colSumRow.get(sGrpValue), data);
                }

                rstFld.bkNext();
            }
            rstFld.bkFirst();
            
            //原来没有行的话数量不对
            if (ui.getActiveGridRows() == 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 取得生成明细的行集表
            ui.setActiveGrid(oTbl.GetGridIndexByTableIndex(oTbl.MetaFields.ItemNotNull(asTgtFld[0]).getDBLocation()));

            int lRows = ui.getActiveGridRows();
            if (lRows <= 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 删除所有行,因为要重新生成合计数据
            for (int lRow = lRows; lRow >= ui.getFirstDataRow(); lRow--) {
                ui.getBillForm().removeRow(ui.getActiveGrid(), lRow);
            }

            // 重新获取
            rstFld = ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asTgtFld[0]).getDBLocation());

            if (rstFld.bkSize() > 0) {
                rstFld.bkFirst();
            }

            // 清空行集
            for (int lRow = rstFld.bkSize() - 1; lRow >= 0; lRow--) {
                rstFld.bkDeleteRow();
                rstFld.bkNext();
            }

            // 第五部：合计明细处理
            // 第六步：按汇总维重写行集

            String[] vValue = null;
            // Adds one row per group in first-seen order, writing group values first and then the
            // totals.
            for (int lRow=0; lRow < colGrp.size(); lRow++) {
                ui.setActiveRow(ui.getLastDataRow());
                ui.addNewRow();
                // 分组明细
                vValue = StringUtil.splitVB(colGrp.get(lRow),",");

                if (vValue.length > 0) {
                    for (int i = 0; i < lGrpFld; i++) {
                        ui.setValue(asTgtFld[i], true,true,BillHelper.ConvertValue(vValue[i],
                                                        oTbl.MetaFields.Item(asTgtFld[i])));
                    }
                }

                // 合计明细
                BigDecimal[] data = vSumValue.get(lRow);
                for (int i = lGrpFld; i < lCount; i++) {
                	   ui.setValue(asTgtFld[i], true,true,BillHelper.ConvertValue(data[i - lGrpFld],
                                                       oTbl.MetaFields.Item(asTgtFld[i])));
                }

            }

            // 还原原来状态
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldRow);
            // 还原原来过滤方式
            ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation()).setRowSetStatus(sOldFilter);

            return true;
		}
    }
    
    /**
     * 表体重新生成后调用，删除数据行
     * 
     * @param [lActiveGrid] 当前所处的grid
     * @param [lFirstDataRow] 第一个数据行
     */
    private class DeleteGridDataRowImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             int lActiveGrid = VarUtil.toInt(paras[0]);
             int lFirstDataRow = VarUtil.toInt(paras[1]);
             
             int lOldActiveGrid = ui.getActiveGrid();
             int lOldActiveRow = ui.getActiveRow();
             ui.setActiveGrid(lActiveGrid);
             // 先从末尾删除行
             int lRowCount = ui.getActiveGridRows(); // 删除前获得行数
             for (int i = lRowCount; i >= lFirstDataRow; i--) {
                 ui.setActiveRow(i);
                 ui.deleteRow();
             }
             ui.setActiveGrid(lOldActiveGrid);
             ui.setActiveRow(lOldActiveRow);
             
             return true;
         }
     }
     
     /**
      * 导出Excel模板
      */
     private class ExportExcelTemplateImpl implements IUIFunctionImpl {
		 @Override
		 public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 ModExcel.exportExcelTemplate(ui, (String)paras[0]);
			 return true;
		 }
	 }
	 private class DetailCategoryImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
		{
			String text = "";
			// Returns the row numbers from first to last data row inclusive, comma-separated; rows
			// 2 to 4 give "2,3,4", and -1 gives "".
			int gridIndex = VarUtil.toInt(paras[0]);
			if(gridIndex != -1)
			{
				int start = ui.getFirstDataRow(gridIndex);
				int end = ui.getLastDataRow(gridIndex);
				for(int i=start;i<=end;i++)
					text += Integer.toString(i)+",";
				if(!text.isEmpty())
					text = text.substring(0,text.length()-1);
			}
			return text;
		}
	 }
     /**
      * 增量保存列表排序字段
      * @params [GridIndex],[FldKey]
      */
     private class AppendGridSortFldImpl implements IUIFunctionImpl {
		 @Override
		 public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 int lGridIndex = VarUtil.toInt(paras[0]);
			 String sFldKeys = VarUtil.toString(paras[1]);
			 BillMetaFieldCollection oFldCol = ui.getBillDoc().getMetaTable().MetaFields;
			
			 String[] asFldKey = StringUtil.split(sFldKeys, ":");
			 BillMetaField[] aoSortFld = new BillMetaField[asFldKey.length]; //待排序字段
			 Boolean[] aIsAsc = new Boolean[asFldKey.length]; //顺序标识
			 
			 for (int i = 0; i < asFldKey.length; i++){
				 aoSortFld[i] = oFldCol.Item(asFldKey[i]);
			 }
			 
			 // With only two parameters every field sorts ascending.
			 if (paras.length == 2){
                 for (int i = 0; i < asFldKey.length; i++)   //默认升序
                     aIsAsc[i] = true;  
			 }else{
				 //按字段来指定顺序
				 String[] aTmp = StringUtil.split(VarUtil.toString(paras[2]), ":");
				 // Flags pair with keys by position; keys without a flag keep a null entry, and
				 // more flags than keys throws ArrayIndexOutOfBoundsException.
				 for (int i = 0; i < aTmp.length; i++)
                     aIsAsc[i] = VarUtil.toBoolean(aTmp[i]);
			 }
			 
			 CSort oCSort = ui.GetGridSort(lGridIndex);
			 oCSort.SetSortByFld(aoSortFld, aIsAsc);
			 
			 return true;
		 }
	 }
     
     private class SetRowForeColorImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			String sColor = paras[2].toString();
			// paras[2] is parsed by ColorUtil.parseColorByDec; the row colour is set whatever the
			// grid's active state.
			Color foreColor = ColorUtil.parseColorByDec(sColor);
			ui.BFUI().setRowForeColor(nGrid,nRow, foreColor);
			return true;
		}
     }
     
private class SetRowBackColorImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			String sColor = paras[2].toString();
			Color backColor = ColorUtil.parseColorByDec(sColor);
			ui.BFUI().setRowBackColor(nGrid,nRow, backColor);
			return true;
		}
}

private class GetFilterByMultiDicValueImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		return BillOptEntry.GetFilterByMultiDicValue(ui, VarUtil.toString(paras[0]));
	}
}

private class FillGridAllDataImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		int lOldGrid = ui.getActiveGrid();
		// The grid is made active only around ShowAllRows and then switched back.
		ui.setActiveGrid(VarUtil.toInt(paras[0]));
		ui.getBillUIForm().ShowAllRows();
		ui.setActiveGrid(lOldGrid);
		return true;
	}
}
	/**
	 * Sorts the parent bill's active grid by up to three drop-down conditions (column key plus
	 * mode), then refreshes the grid and, when editable, adds a row after the old last row.
	 */
	private class SortImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			
			ArrayList<String> keyList = new ArrayList<String>();
			ArrayList<String> tagList = new ArrayList<String>();
			String key1 = ui.getValue("Sort_Condition@one").toString().trim();
			String tag1 = ui.getValue("mode@one").toString();
			// A blank key or the value "true" means no condition was chosen; the third slot also
			// treats "0" as empty.
			if (!key1.isEmpty() && key1 != null &&!"true".equals(key1)) {
				keyList.add(key1);
				tagList.add(tag1);
				System.out.println("key1="+key1+" , tag1="+tag1);
			}
			
			String key2 = ui.getValue("Sort_Condition@two").toString().trim();
			String tag2 = ui.getValue("mode@two").toString();
			if (!key2.isEmpty() && key2 != null&&!"true".equals(key2)) {
				keyList.add(key2);
				tagList.add(tag2);
				System.out.println("key2="+key2+" , tag2="+tag2);
			}
			
			String key3 = ui.getValue("Sort_Condition@three").toString().trim();
			String tag3 = ui.getValue("mode@three").toString();
			if (!key3.isEmpty() && key3 != null&&!"0".equals(key3.trim())&&!"true".equals(key3)) {
				keyList.add(key3);
				tagList.add(tag3);
				System.out.println("key3="+key3+" , tag3="+tag3);
			}			
			
			String sSort = "";
			for(int i=0; i<keyList.size(); i++){
				String DBColumnName = keyList.get(i);
				String tag = tagList.get(i);
				// A column already present in the sort string is skipped, so the first slot that
				// names it wins.
				if( DBColumnName.length() > 0 &&
						sSort.indexOf(DBColumnName) < 0 ){
					// Each entry gets a trailing comma, e.g. "Code ASC,Name DESC,"; the final
					// comma is cut off below.
					sSort += DBColumnName + " " +tag + ",";
				}
			}
			sSort = sSort.trim();
			
			// With no grids there is nothing to sort, so the function stops before touching sort
			// state.
			if(ui.getBillParent().getBillDoc().getMetaTable().MetaGrids.Count() == 0) return true;
			int iParentActiveGrid = ui.getBillParent().getActiveGrid();
			// Row count is read before the refresh so the new row goes after the rows that existed
			// before sorting.
			int iParentRows = ui.getBillParent().getGridRows(iParentActiveGrid);
			if(sSort.length() > 0 ){		
				sSort = sSort.substring(0,sSort.length()-1);// 去掉末尾逗号
				ui.getBillParent().getBillDoc().Sorts = sSort;
				System.out.println("sSort="+sSort);
				// The string is stored on the document and also applied to the active grid's
				// sorter; both must be set.
				ui.getBillParent().GetGridSort(ui.getBillParent().getActiveGrid()).SetSortByStr(sSort);
				
			}
			
			ui.getBillParent().getBillUIForm().gridRefresh(false);
		
			if(!ui.getBillParent().getBillUIForm().isReadOnly()){
				try {					
					ui.getBillParent().getBillUIForm().insertNewRowAfter(iParentActiveGrid, iParentRows);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}			
			
			return true;
		}

	}
	
	/**
	 * Fills the three sort drop-downs with the visible, sortable fields of the active grid's
	 * table.
	 */
	private class GetSortFieldImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int lActiveGrid = ui.getBillParent().getActiveGrid();
			if(lActiveGrid < 0 ) return true;
			BillDocument oBillDoc = ui.getBillParent().getBillDoc();
			BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
			
			if(oTable.MetaGrids.Count() == 0) return true;
			int lTableIndex = oTable.MetaGrids.Item(lActiveGrid).TableIndex;
			// The first grid returns early when its table is not marked for database update.
			if(!oTable.getTablePropItem(lTableIndex).ForUpdateDB && lActiveGrid == 0) return true;
			
			BillMetaFieldCollection oSortFlds = new BillMetaFieldCollection();
			for(int i =0; i< oTable.MetaFields.values().size();i++){
				BillMetaField oField = oTable.MetaFields.Item(i);
				if(oField.CanSort && oField.DBColumnName.length() > 0 && 
						oField.getUILocation() != EBillFieldLocation.ebflNone &&
						ui.evaluateBooleanExp(oField.getVisibleWhen(), "" , true)){
						
					// An item-property field whose key is already listed adds its item field
					// instead, if that is not listed yet.
					if(!oSortFlds.exists(oField.Key)){
						oSortFlds.Add(oField);
					}
					else if(oField.FieldType == EBillFieldType.ebftItemProp && !oSortFlds.exists(oField.getItemKey()))
						oSortFlds.Add(oField.getItemField());
				}
			}
            String sGroupSortFldKeys  =  oBillDoc.GroupSortFldKeys;
            // Group sort keys take priority; subtotal fields are used only when no group keys are
            // set.
            if ( !StringUtil.isBlankOrNull(sGroupSortFldKeys)){
	            oSortFlds = pLoadGroupFlds(oTable,oSortFlds,sGroupSortFldKeys);
	        }
	        else
	         {
	        	if ( oBillDoc.getSubtotalShown(0)){
	        		oSortFlds = pLoadSubTotal(ui,oTable,oSortFlds);
	        	}
	        }
			// The list starts with a blank entry so a condition can be cleared; each field adds
			// "caption,column;", using the column name when the caption is blank.
			String str = " ,;";
			for(int i=0;i<oSortFlds.Count();i++){
				String caption = oSortFlds.Item(i).Caption;
				if(caption == null || oSortFlds.Item(i).Caption.trim().length() <= 0 ){
					caption = oSortFlds.Item(i).DBColumnName;
				}
			str += caption + "," + oSortFlds.Item(i).DBColumnName + ";";						
			}
			
			ui.getBillUIForm().setDropItems(new Object[] { "Sort_Condition@one", str, "false" });
			ui.getBillUIForm().setDropItems(new Object[] { "Sort_Condition@two", str, "false" });
			ui.getBillUIForm().setDropItems(new Object[] { "Sort_Condition@three", str, "false" });


			return true;
		}
	    private BillMetaFieldCollection pLoadGroupFlds(BillMetaLinkedTable oMetaTable,BillMetaFieldCollection oSortFlds,String GroupSortFldKeys){
			BillMetaFieldCollection oFlds = oSortFlds;
	        // String.split takes a regex, so this splits on the two-character sequence ",;" and
	        // not on either character alone.
	        String[]  asKeys   = GroupSortFldKeys.split(",;");
	        BillMetaField oFld  = null;
	        Iterator<BillMetaField> it=null;
	        for (int i = 0; i < asKeys.length; i++) {
	        	oFld = oMetaTable.MetaFields.Item(asKeys[i]);
	        	it = new ArrayList<BillMetaField>(oSortFlds.values()).iterator();
	        	while ( it.hasNext()) {
	        		BillMetaField oField = it.next();
	        		if (oField.getItemFieldKey() ==  oFld.Key ){
	        			oFlds.Add(oField);
	        			oSortFlds.Remove(oField.Key);
	        		}
	        	}
	        }
	        return oFlds;
	    }
	    /**
	     * Adds item-ID fields linked to listed fields when the detail grids have keyed subtotals;
	     * a runtime error is printed and the list gathered so far is returned.
	     */
	    private BillMetaFieldCollection pLoadSubTotal(BillViewer ui,BillMetaLinkedTable oMetaTable,BillMetaFieldCollection oSortFlds){
	    	BillMetaSubtotal oSubTotal  = null;
	        BillMetaLinkedTable table = ui.getBillParent().getBillDoc().getMetaTable();
	        try
	        {
		        for (int i = 0; i < table.getDetailGridCount(); i++)
		        { 
		        	for (int j = 0; j < table.getUIGrid(i).getSubTotals().Count(); j++)
		        	{
		        		if (table.getUIGrid(i).getSubTotals().Item(j) != null )
		        		{
		        				oSubTotal = table.getUIGrid(i).getSubTotals().Item(j);
			        			if (oSubTotal.Key.length()>0)
				        		{
				        				BillMetaFieldCollection oFldClt = oMetaTable.getItemFlds();
				        				BillMetaField oFld              = null;
				        				Iterator<BillMetaField> it      = null;
				        				for (int k = 0; k < oFldClt.Count(); k++) 
				        						{
				        							oFld = oFldClt.Item(k);
				        							if (oFld.FieldType  == EBillFieldType.ebftItemID )
				        							{
				        									it = oSortFlds.iterator();
				        									while (it.hasNext()) 
				        									{
				        											if (it.next().getItemFieldKey() == oFld.Key && !oSortFlds.exists(oFld.Key) ) 
				        											{
				        													oSortFlds.Add(oFld);
				        													break;
				        											}
				        									}
				        							}
				        					}
				        		}
		        		}//end if 
		        	}
		        }
	        }//end try
	        catch(RuntimeException e)
	        {e.printStackTrace();}
	        return oSortFlds;
	    }
	}
	
	/**
	 * Sets the selection field of every row in the active grid to 1 or 0, as the first parameter
	 * says. The optional second parameter names the field; it defaults to "Select".
	 */
	private class SelectAllImpl implements IUIFunctionImpl {
	
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			int lGridIdx = ui.getActiveGrid();
			Vector<BKBookmark> bkmks = ui.getAllBookmark(lGridIdx,false,true);
			if(bkmks == null){
				return false;
			}
			//取字段参数
			String sKey = "Select"; 
			if(aoParas.length > 1) sKey = aoParas[1].toString();
			//全选还是不选
            boolean bSelectAll = VarUtil.toBoolean(aoParas[0]);
            
            BillForm billForm = ui.BFUI();
            BillUIForm uiForm = ui.getBillUIForm();
            BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
            int colIndex = uiForm.getGridColumnIndexByField(lGridIdx, metaField);
            for(BKBookmark bkmk:bkmks){
            	int r = ui.setActiveRowByBookMark(lGridIdx, bkmk);
            	// Rows without the field are skipped, and disabled cells keep their value.
            	if(!uiForm.existField(lGridIdx, r, metaField, bkmk))
            		continue;
            	ui.setRowNoShownEtc(lGridIdx, r, bkmk);
            	
				if(billForm.getCellEnable(lGridIdx, r, colIndex))
					ui.setValue(lGridIdx, r, metaField, false,false,true, bSelectAll?1:0);
			}
            return true;
		}
	}	

	private class SetActiveGridImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			return true;
		}
	}

	
	/**
	 * Parameters: source grid, source row expr, target grid, target row expr, target keys and
	 * source value exprs (both split on ":"), run-triggers flag, optional end-row expr, optional
	 * write-to-active-row flag.
	 */
	private class SetGridDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			if(aoParas.length < 7)
				throw new BKError(12345, "","参数设置不对");
			String sTrg = aoParas[3].toString(); 
			int nOldGrid = ui.getActiveGrid();
			int nOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			int nRow = ui.getUIExp().evaluateInt(aoParas[1].toString(), "SetGridData公式中" + aoParas[1] + "解析错误");
			ui.setActiveRow(nRow);
			String[] asPara = aoParas[5].toString().split(":");
			String[] asKey =     aoParas[4].toString().split(":");
			ArrayList<Object> value = new ArrayList<Object>();
			// Values are evaluated while the source grid and row are active, before switching to
			// the target.
			for(int i=0; i<asPara.length; i++){ 
				Object v = ui.getUIExp().evaluate(asPara[i], "etGridData公式中" + asPara[i] + "解析错误");
				value.add(v);
			}
			ui.setActiveGrid(VarUtil.toInt(aoParas[2]));
			nRow = ui.getUIExp().evaluateInt(sTrg, "SSetGridData公式中Row解析错误");
			int nRow2 = nRow;
			if(aoParas.length > 7 && aoParas[7].toString().length() > 0)
				nRow2 = ui.getUIExp().evaluateInt(aoParas[7].toString(), "SetGridData公式中Row解析错误");
			boolean bSetActiveData = false;
			if(aoParas.length > 8 ) bSetActiveData = VarUtil.toBoolean(aoParas[8]);
			
			boolean bRunTrg = VarUtil.toBoolean(aoParas[6]);
			if(bSetActiveData ){
				ui.setActiveRow(nOldActiveRow);
				// Keys pair with values by index; more keys than values throws an index error.
				for( int i=0; i<asKey.length; i++) {
					ui.setValue(asKey[i], bRunTrg, true, value.get(i));
				}
			}
			else {
				// Rows nRow through nRow2 are written inclusively; an end row before the start
				// writes nothing.
				if( nRow <= nRow2 ){
					for (int r = nRow; r<=nRow2; r++) {
						ui.setActiveRow(r);
						for( int i=0; i<asKey.length; i++) {
							ui.setValue(asKey[i], bRunTrg, true, value.get(i));
						}
					}
				}
			}
			// The caller's grid and row are restored in every branch.
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldActiveRow);
			return true;
		}
	}

	/**
	 * Runs a UI option on each listed bill in a hidden viewer and returns false if any bill failed
	 * the option's enable check.
	 */
	private class MultiOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			String sUIOptKey = aoParas[0].toString();
			String sTableKey = aoParas[1].toString();
			String sBillID = aoParas[2].toString();
			String sBillIDSql = "";
			if(aoParas.length > 3)  sBillIDSql = aoParas[3].toString();		
			
			String sProgressBarKey = "ProgressBar";
			// Parameter 5 is a multi flag when boolean; any other non-blank value names the
			// progress bar and turns the multi flag off.
			if(aoParas.length > 5 && !StringUtil.isBoolean(aoParas[5]))  sProgressBarKey = aoParas[5].toString();
			
			IUnitTypeProgressBar progress = null;
			if(App.canPaint()){
				progress = ui.getBillForm().getProgressBarType(sProgressBarKey);
			}
			if(progress!=null){
				progress.setStringPainted(true);
				progress.setMinPos(0);
				progress.setMaxPos(100);
				progress.setPos(0);
			}
			String[] asID = null;
			// IDs from the query's first column take precedence; the colon-separated list is used
			// only when the query is absent or returns no rows.
			if(sBillIDSql.length() > 0 ){
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sBillIDSql, App.getEnv(ui));
				if(rst.bkSize() > 0 ){
					asID = new String[rst.bkSize()];
					rst.bkFirst();
					for(int i=0; i<rst.bkSize(); i++) {
						asID[i] = rst.bkGetString(1);
						rst.bkNext();
					}
				}
			}
			if(asID == null && sBillID.length() > 0 )
				asID = sBillID.split(":");
			if(asID == null ) return false;
			if(asID.length == 0) return false;
			
			BillMetaUIOpt oUIOpt = null;
			boolean bReserve = false;
			BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(sTableKey); 
			BillMetaData metaData = linkedTable.getParentMetaData();
			// A "-R" suffix, in any case, sets the reserve flag and is stripped before the option
			// is looked up.
			if(sUIOptKey.substring(sUIOptKey.length() - 2).equalsIgnoreCase("-R")){
				bReserve = true;
				oUIOpt = linkedTable.getUIOpt(sUIOptKey.substring(0, sUIOptKey.length() - 2));
			}
			else oUIOpt = linkedTable.getUIOpt(sUIOptKey);
			
			Env env = App.getEnv(ui);
			
			// One document and viewer are reused for every bill; reset clears the previous bill
			// before its load.
			BillDocument oDoc = new BillDocument(env, linkedTable);
			BillViewer billUI = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			billUI.getUIVariable().putAll(ui.getUIVariable());
			
			String sDoc = "";
			boolean bNext = false;
			boolean bAllFinish = true;
			String sOutDesFldKey = "";
			String sOutDes = "";
			for(int i=0; i<asID.length; i++){
				bNext = false;
				// Progress before each bill, e.g. four bills give 0, 25, 50, 75, then 100 at the
				// end.
				if(progress!=null) progress.setPos( i*100/asID.length);
				oDoc.reset();
				oDoc.setTableFilter(0, "BillID=" + asID[i]);
				sDoc = oDoc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,"LoadObject",env);
				oDoc.loadFromStr(metaData,sDoc);
				billUI.setBillDoc(oDoc);
				billUI.showBill(true,true);
				billUI.setMbShowed(true);
                if(!ModUICommon.checkOptEnable(oUIOpt,oDoc,bReserve,ui,billUI,null)) {
                	bAllFinish = false;
                	if(aoParas.length > 4) sOutDesFldKey = aoParas[4].toString();
                	// Failure messages are collected only when parameter 4 names a field to
                	// receive them.
                	if(sOutDesFldKey.length() > 0)
                		sOutDes += "BillID=" + asID[i] + " 单据不符合操作条件\r\n";
                	bNext = true;
				}
				if(!bNext){
					oDoc.ResultCode = 1;
					
		        	if( !StringUtil.isBlankOrNull(oUIOpt.runAsExp) ) {
		        		 billUI.getUIExp().evaluate(oUIOpt, EMetaOptProperty.emopRunAsExp, oUIOpt.runAsExp, "");
	        		}
		        	else {  
		        		boolean bMustMulti = true;
		        		if(aoParas.length > 5){
		        			if(StringUtil.isBoolean(aoParas[5]))
		        				bMustMulti = VarUtil.toBoolean(aoParas[5]);
		        			else if(!StringUtil.isBlankOrNull(aoParas[5]))
		        				bMustMulti = false;
		        		}
                		if(bMustMulti)
                			billUI.doUIOpteration(sUIOptKey);
                		else
                			billUI.doUIOpteration(sUIOptKey,false,true);
		        	}
				}
			}
			billUI.UIClose();
			if(sOutDes.length() > 0){
				ui.setValue(sOutDesFldKey, false, false, sOutDes);
				ui.getBillForm().repaint();
			}
			// On the web middle tier the calling viewer is shown again, and its modal and
			// inner-parent flags are kept across the re-show.
			if(App.isWebMid()){
				ui.setMbShowed(false);
				boolean isMbModal = ui.isMbModal();
				boolean mbShowInnerParent = ui.isMbShowInnerParent();
				ui.show(true, true);
				ui.setMbModal(isMbModal);
				ui.setMbShowInnerParent(mbShowInnerParent);
			}
			if(progress!=null)  progress.setPos( 100);
			return bAllFinish;
		} 
	}

	/**
	 * Joins the distinct values of a field over the selected rows, stores them in the document's
	 * parameter dictionary, and returns the string or its distinct count.
	 */
	private class GetSelDtlFldValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			int lGridIndex = ui.getActiveGrid();
			int lRowIndex = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			
			boolean bSelectAll = false;
			if(aoParas.length >= 4)	bSelectAll = VarUtil.toBoolean(aoParas[3]);
				
			boolean bRetCount = false;
			if(aoParas.length >= 5)	bRetCount = VarUtil.toBoolean(aoParas[4]);
			
			String sParaKey="";
			if(aoParas.length >= 6) sParaKey = VarUtil.toString(aoParas[5]);
						
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			int lCount = ui.getSelectedDtl(avBkmk, ui.getActiveGrid(), "", bSelectAll, aSelRow);
			String sFldValue = "";
			String sp = aoParas[2].toString();
			String sFldKey = aoParas[1].toString();
			String data;
			int lDistinctCount = 0; // 不重复字段值计数
			for(int lRow = 0; lRow < lCount; lRow++){
				ui.setActiveRow(aSelRow.get(lRow));
				data = VarUtil.toString(ui.getValue(sFldKey));
				if(!StringUtil.instr(sFldValue, data, sp)){
					sFldValue += sp +data;
					lDistinctCount ++;
				}
			}
			// Drops the leading separator, e.g. values A, B, A with ";" give "A;B" and count 2.
			if(sFldValue.length() > 0 ) sFldValue = sFldValue.substring(sp.length(), sFldValue.length());
				
			// Without parameter 5 the result is stored under the empty key.
			ui.getBillDoc().paraDictionary.put(sParaKey, sFldValue);
			ui.setActiveGrid(lGridIndex); 
			ui.setActiveRow(lRowIndex);
						
			if(bRetCount) return lDistinctCount;
			return sFldValue;
		}
	}
	private class SetProgressValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			String sFldKey = aoParas[0].toString();
			
			// With three or more parameters the bar is addressed by key: true sets a 0 to 10 range
			// and the position, false only resets a zero value to 0.
			if (aoParas.length > 2) {
				IUnitTypeProgressBar progress =
					ui.getBillForm().getProgressBarType(aoParas[0].toString());
				int pos = VarUtil.toInt(aoParas[1]);
				progress.setStringPainted(true);
				if (VarUtil.toBoolean(aoParas[2])) {
					progress.setMinPos(0);
					progress.setMaxPos(10);
					progress.setPos(pos);
				} else {
					if (VarUtil.toInt(aoParas[1]) == 0)
						progress.setPos(0);
				}
				return true;
			}
			
			BillMetaFieldCollection oMetaFields = ui.getMetaTable().MetaFields;

			if (oMetaFields.exists(sFldKey)) { 
				BillMetaField oFld = oMetaFields.Item(sFldKey); 
				if (oFld.ControlType == EControlType.etPROGRESS) {
					
					BillMetaUIProgress oProgress = oFld.getMetaUIPorgress(); 
					int lMinValue = oProgress.MinPostion; 
					int lMaxValue = oProgress.MaxPostion;
					int lParaValue =  VarUtil.toInt(aoParas[1]) ;
					// The value is clamped to the field's range, e.g. 150 with range 0 to 100
					// gives 100.
					int value = (lParaValue > lMaxValue)?lMaxValue:lParaValue ;
				    value = (value<lMinValue)?lMinValue:value;					
					ui.getBillForm().setProgressBarMinPos(sFldKey,lMinValue);
					ui.getBillForm().setProgressBarMaxPos(sFldKey,lMaxValue);
					ui.getBillForm().setProgressBarPos(sFldKey, value); 
					ui.getBillForm().repaint();
				} 
			} 
			return true;
		}
	}

	private class SetGridSubTotalImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			//gridindex, strGroupFldKey, bHasTotalAll
			int lGridIndex = VarUtil.toInt(paras[0]);
			String[] asGroupFldKey = StringUtil.split(VarUtil.toString(paras[1]), ","); 
			int lGroupFldCount = asGroupFldKey.length;
			boolean bHasTotalAll = VarUtil.toBoolean(paras[2]);
			
			int lCount = lGroupFldCount + (bHasTotalAll ? 1 : 0);
			BillMetaField[] aoGroupFld = new BillMetaField[lCount];
			if (bHasTotalAll) {
				aoGroupFld[0] = null;
			}
			
			BillMetaFieldCollection oFields = ui.getBillDoc().getMetaTable().MetaFields;
			
			for (int i = 0; i < lGroupFldCount; i++) {
				if (lCount <= 0) break;
				aoGroupFld[i + (bHasTotalAll ? 1 : 0)] = oFields.Item(asGroupFldKey[i]);
			}
			
			ui.GetSubTotals(lGridIndex).SetUserDefineSubtotals(aoGroupFld);
			ui.GetGridSort(lGridIndex).SetSubtotalChange();
			
			int lOldActiveGrid = ui.getActiveGrid();
    		int lOldActiveRow = ui.getActiveRow();
    		
			// 需要显示单据体小计
			ui.setActiveGrid(lGridIndex);
			ui.getBillUIForm().gridRefresh(true);
			
			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}
	
	private class UCaseImpl implements IUIFunctionImpl
	{
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable
		{
			BigDecimal d = VarUtil.toBigDecimal(ui.getValue(paras[0].toString()));
			return TypeConvert.rmbdx(d);
		}
	}
	
	private class AscendBillImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
			throws Throwable
		{
			if (paras.length > 3)
			{
				ModAscend.ascendBill(ui, ""+paras[0], ""+paras[1], ""+paras[2], ""+paras[3]);
			}
			else
			{
				ModAscend.ascendBill(ui, ""+paras[0], ""+paras[1], ""+paras[2], null);
			}
			return true;
		}
	}
	
	private class ImportStorageByViewImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
			throws Throwable
		{
			return ModStorageFormula.ImportStorageByView(ui, paras);
		}
	}
	
	private class AddValue4UISumValue implements IStatDataProcess
	{
		private Object _result = "";
		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			if (tgtField == null) {
    			_result = VarUtil.toBigDecimal(_result).add(VarUtil.toBigDecimal(value));
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String sResult = VarUtil.toString(_result);
    			String sValue = VarUtil.toString(value);
    			if (!StringUtil.instrCase(sResult, sValue, ";")) {
    				_result = sResult+sValue+";";
    			}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}

		@Override
		public Object getResult()
		{
			return _result;
		}
	}
	
	private class AvgValue4UIAvgValue implements IStatDataProcess
	{
		private Object _result = "";
		private int _count = 0;
		
		@Override
		public Object getResult()
		{
			BigDecimal value = VarUtil.toBigDecimal(_result);
			// 没有数据时返回整型的0
			if (_count == 0) {
				return 0;
			}
			return value.divide(new BigDecimal(_count), MathContext.DECIMAL128);
		}

		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			_count++;
			
			if (tgtField == null) {
    			_result = VarUtil.toBigDecimal(_result).add(VarUtil.toBigDecimal(value));
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String sResult = VarUtil.toString(_result);
    			String sValue = VarUtil.toString(value);
    			if (!StringUtil.instrCase(sResult, sValue, ";")) {
    				_result = sResult+sValue+";";
    			}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}
	}
	
	private class MaxOrMinValue4UIMaxOrMinValue implements IStatDataProcess
	{
		private Object _result = null;
		private boolean _max = true;
		
		public MaxOrMinValue4UIMaxOrMinValue(boolean max)
		{
			_max = max;
		}

		@Override
		public Object getResult()
		{
			return _result;
		}

		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			// 如果第一条记录
			if (_result == null) {
				_result = value;
				return;
			}
			
			if (tgtField == null) {
        		if(_max) {
        			_result = VarUtil.toBigDecimal(_result).max(VarUtil.toBigDecimal(value));
        		} else {
        			_result = VarUtil.toBigDecimal(_result).min(VarUtil.toBigDecimal(value));
        		}
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String sResult = VarUtil.toString(_result);
    			String sValue = VarUtil.toString(value);
    			if(_max) {
    				_result = sResult.compareToIgnoreCase(sValue) < 0 ? sValue : _result;
	        	} else {
	        		_result = sResult.compareToIgnoreCase(sValue) < 0 ? _result : sValue;
	        	}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}
	
	}
	
	interface IStatDataProcess
	{
		/**
		 * 处理一个值
		 * @param value
		 * @param tgtField
		 */
		public void process(Object value, BillMetaField tgtField);
		
		/**
		 * 取结果
		 */
		public Object getResult();
	}
	
	/**
	 * 统计函数的处理
	 * @param ui
	 * @param f
	 * @param paras 参数
	 * @param processor 统计方式的实现
	 * @return
	 * @throws Throwable
	 */
	private static Object statFunProcess(BillViewer ui, String f,
			Object[] paras, IStatDataProcess processor) throws Throwable
	{
		BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
		int parasCount = paras.length;
		String filter = parasCount > 1 ? VarUtil.toString(paras[1]) : null;
		BillMetaField oTgtFld  = parasCount > 2 ? ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[2])) : null;
		boolean bRstFilter = parasCount > 3 ? VarUtil.toBoolean(paras[3]) : false;
		int nOldGrid = ui.getActiveGrid();
		int nOldRow = ui.getActiveRow();
		
		ui.setActiveGrid(metaFld.GridIndex);
		Object result = "";
		
		// 如果没过滤
		if (filter == null) {
			for (int nRow = ui.getFirstDataRow(); nRow <= ui.getLastDataRow(); nRow++) {
				ui.setActiveRow(nRow);
				Object vTemp = ui.getValue(metaFld);
				processor.process(vTemp, oTgtFld);
			}
		} else {
			BKRowSet rst = ui.getBillDoc().getRst(ui.getMetaTable().MetaGrids.Item(metaFld.GridIndex).TableIndex);
			String sBackRstStatus = rst.getRowSetStatus();
			
			if (!bRstFilter) {
				rst.setFilter(filter);
				if (rst.bkSize() > 0)
				{
					for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext())
					{
						Object vTemp = rst.bkGetObject(metaFld.DBColumnName);
						processor.process(vTemp, oTgtFld);
					}
				}
				rst.setRowSetStatus(sBackRstStatus);
			} else {
				for (int nRow = ui.getFirstDataRow(); nRow <= ui.getLastDataRow(); nRow++) {
					ui.setActiveRow(nRow);
					
					if(ui.getUIExp().evaluateBoolean(filter, f+"公式解析错误")) { 
						Object vTemp = ui.getValue(metaFld);
						processor.process(vTemp, oTgtFld);
					}
				}
			}
		}
		
		ui.setActiveGrid(nOldGrid);
		ui.setActiveRow(nOldRow);
		
		result = processor.getResult();
		if (result instanceof String && !StringUtil.isBlankOrNull(result)) {
			if (((String) result).endsWith(";")) {
				result = ((String) result).substring(0, ((String)result).length()-1);
			}
		}
		return result;
	}
	
	private class UISumValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new AddValue4UISumValue());
		}
    }
	
	private class UIAvgValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new AvgValue4UIAvgValue());
		}
    }
	
	private class UIMaxValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new MaxOrMinValue4UIMaxOrMinValue(true));
		}
    }
	
	private class UIMinValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new MaxOrMinValue4UIMaxOrMinValue(false));
		}
    }
	
	private class IsEnabledImpl implements IUIFunctionImpl
	{
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable 
		{
			ControlUnit oUnit = ui.BFUI().getHeadCtrl(paras[0].toString());
			boolean bEnable = false;
			if (oUnit != null && oUnit.getType() != null)
			{
				bEnable = oUnit.isEnable();
			}    
			return bEnable;
		}
	}
	
    private class UIExpEvalImpl implements IUIFunctionImpl {
    	@Override
        public Object eval(BillViewer ui, final String f, final Object[] paras) throws Throwable {
    		return ModUICommon.uiexpeval(ui, ""+paras[0]);
    	}
    }
    
    private class GetAVSFieldListValueImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable 
		{
			String sBillKey = "";
			if (paras.length>=1) {
				sBillKey = paras[0].toString();
				return ModEapCondition.GetAdvancedFldListValue(ui, sBillKey);
			} else {
				sBillKey = ui.getBillParent().getBillDoc().getMetaTable().Key;
				return ModEapCondition.GetAdvancedFldListValue(ui.getBillParent(), sBillKey);
			}
		}
    }
    

	
    private class SetGridSortImpl extends UIFunctionImpl
	{
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
    		int lOldActiveGrid = ui.getActiveGrid();
    		int lOldActiveRow = ui.getActiveRow();
    		int nGrid = VarUtil.toInt(paras[0]);
    		ui.setActiveGrid(nGrid);
    		ui.GetGridSort(ui.getActiveGrid()).SetSortByStr(VarUtil.toString(paras[1]));
    		ui.getBillUIForm().gridRefresh(true);
    		//刷新界面，
    		ui.BFUI().repaintGrid(nGrid);
    		ui.setActiveGrid(lOldActiveGrid);
    		ui.setActiveRow(lOldActiveRow);

		}
    }
    
    
    /**
     * MultItemFld字段筛选
     *
     */
    private class GetMultItemFldFilterImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable 
		{
			String ret = "";
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
			Vector<Integer[]> sLeft = ui.getMultDicLeftValue(oItemFld);
			IDictionary dic = ui.getDictionary(oItemFld);
			boolean bChainDataItem = dic.isChainDataItem();
			if(dic != null && !dic.haveTLeftTRight()) {
				bChainDataItem = true;
			}
			String sDicID = VarUtil.toString(ui.getValue((oItemFld.Key)));
			ret=BillUICondition.getDicMultValue(oItemFld,sLeft,ui,bChainDataItem,sDicID);
			return ret;
		}

    }
 
    /**
     * MultItemFld字段标题汉字
     *
     */
    private class GetMultItemFldCaptionImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable 
		{ 
			String  sValue = "";
			String 	ret = "";
			String 	sItemKey = VarUtil.toString(paras[0]);
			String 	sItemPropKey = "Name";
			Object vValue = paras[1];
    		if(vValue==null){
    			sValue = "-5";
    		}else if((vValue instanceof Integer[])){
    			for(int k=0;k<((Integer[])vValue).length;k++){
    				sValue += ((Integer[])vValue)[k].toString()+";";
    			}
    			if(sValue.length()>1){
    				sValue=sValue.substring(0,sValue.length()-1);
    			}
    			
    		}else if((vValue instanceof Integer)||(vValue instanceof String)){
    			sValue = vValue.toString();
    		}
			
			if(StringUtil.isBlankOrStrNull(sValue)||sValue.equalsIgnoreCase("-5")||sValue.equalsIgnoreCase("-1"))
			{
				ret = App.t("全部");
			}
			else
			{
					 
			    IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
			     if(oDic.getAllCacheID().equalsIgnoreCase(sValue))
			     {
			    	 ret = App.t("全部");
			    	 return ret;
			     }
			     String[] aIDString = sValue.split(";");
			     for(int itemp=0; itemp<3 && itemp<aIDString.length; itemp++)
			     {
			          int iItemID = Integer.parseInt(aIDString[itemp]);
			          String sTempValue = VarUtil.toString(oDic.getFieldValue(iItemID, sItemPropKey));
			          if(oDic.getNodeType(iItemID)==Dictionary.LEAF)
			          {
			        	  ret = sTempValue + ";" + ret;
			        	  while(Integer.valueOf(oDic.getParentID(iItemID)).intValue()>0)
			        	  {
			        		  iItemID = Integer.valueOf(oDic.getParentID(iItemID)).intValue();
			        		  String sParentValue =  VarUtil.toString(oDic.getFieldValue(iItemID, sItemPropKey));
			        		  ret =  sParentValue + "-" + ret;
			        	  }
			          }
			          else
			          {
			        	  ret =  ret +  sTempValue;
			          }
			     }
			     ret = StringUtil.left(ret, ret.length()-1);
			}
			
			return ret;
		}
    }
    
    /*
     * 根据凭证模板和分录，设置当前分录的科目基础过滤
     */
    private class getVchModelAccoutFilterImpl implements IUIFunctionImpl{

		private String joinIDs(String ids, String sep) {
			String[] parts = StringUtil.split(ids, ";");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					sb.append(sep);
				}
				sb.append(VarUtil.toInt(parts[i]));
			}
			return sb.toString();
		}

		public Object eval(BillViewer ui, String key, Object[] paras) throws Throwable {
			String sDicID = VarUtil.toString(paras[0]);
			if(sDicID.equalsIgnoreCase("-1"))
			{
				sDicID = "";
			}
			boolean bCalc = false;
			BKRowSet rsttmp = null;
			String sSql = "";
			String sRealDicID = "";
			if(sDicID.length()>0)
			{
				sSql = "select count(*) as count from era_account where nodetype=1 and id in("+joinIDs(sDicID, ",")+")";
				rsttmp = BillMidLib.MBillContext_DBQuery(sSql,App.getEnv(ui));
				rsttmp.bkFirst();
				bCalc = (rsttmp.bkGetInt("count")>0);
			}
			if(bCalc)//由上级ID算出下级过滤串
			{
				String aSourceIDs[] = StringUtil.split(sDicID, ";");
				String sFilter="";
				if(paras.length>2) {
					sFilter =  VarUtil.toString(paras[2]);
				}
				Env env = App.getEnv(ui);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
				for(int i=0; i<aSourceIDs.length; i++)
				{
					int iAccountID = VarUtil.toInt(aSourceIDs[i]);
					Object oNodeType = ui.evaluateUIExp("GetItemPropByID(account,"+iAccountID+",nodetype)");
					int iNodeType = VarUtil.toInt(oNodeType);
					if(iNodeType==1)
					{
						sSql = "select id,code from era_account where tleft>(select tleft from era_account where id="+iAccountID+")";
						sSql+=" and tright<(select tright from era_account where id="+iAccountID+") and nodetype=0";
						if(sFilter.length()>0)
						{
							sSql+=" and ("+sFilter+")";
						}
						rsttmp = BillMidLib.MBillContext_DBQuery(sSql,env);
						if(rsttmp != null && rsttmp.bkSize() > 0)
						{
							rsttmp.bkBeforeFirst();
							while(rsttmp.bkNext())
							{
								int itmpID = rsttmp.bkGetInt("id");
								if(dic.checkID(itmpID, null, EnumItemMatchMask.eimmNormalSelect))
								{
									sRealDicID = sRealDicID+";"+itmpID;
								}
							}
							rsttmp = null;
						}
					}
					else
					{
						sRealDicID = sRealDicID+";"+iAccountID;
					}
				}
				if(sRealDicID.length()>1)
				{
					sRealDicID = sRealDicID.substring(1);
				}
			}
			else
			{
				sRealDicID = sDicID.length()>0 ? joinIDs(sDicID, ";") : sDicID;
			}
			//根据分录辅助过滤
			String aAccountIDs[] = StringUtil.split(sRealDicID, ";");
			int lBillID = VarUtil.toInt(paras[1]);
			sSql="Select * From Era_TVoucherDtl where BillID="+lBillID;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql,App.getEnv(ui));
			String aPropDBName[] = StringUtil.split("DepartmentId:DealerId:ItemId:EmployeeId:MaterialId:WareHouseId:SD0Id:SD1Id:SD2Id:SD3Id:SD4Id:SD5Id:SD6Id:SD7Id:SD8Id:SD9Id:SD10Id:SD11Id:SD12Id:SD13Id:SD14Id:SD15Id:SD16Id:SD17Id:SD18Id:SD19Id", ":");
			String sOneAccountFilter="";
			String sFilter="";
			for(int i=0; i<aAccountIDs.length; i++)
			{
				rst.setFilter("AccountID="+aAccountIDs[i]);
				sOneAccountFilter="";
				if(rst.bkSize()>0)
				{
					for(int l=0; l<aPropDBName.length; l++)
					{
						if(rst.bkGetInt(aPropDBName[l])!=-1)
						{
							sOneAccountFilter += " And a."+aPropDBName[l]+"="+rst.bkGetInt(aPropDBName[l]);
						}
					}
				}
				sFilter += " or (b.AccountID="+aAccountIDs[i];
				if(!sOneAccountFilter.isEmpty())
				{
					sFilter += sOneAccountFilter;
				}
				sFilter += ")";
			}
			if(!sFilter.isEmpty())
			{
				sFilter = StringUtil.mid(sFilter, 2+2);
			}
			return  sFilter;
		}
    }

    private class SetTableDefaultFilterImpl extends UIFunctionImpl
    {
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
			BillUIHandle.setTableFilter(ui, null);
		}
    }
 
    
    private class SetFilterImpl extends UIFunctionImpl
    {
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
			String[] asTableIndex =  VarUtil.toString(paras[0]).split(":");
			String[] asTableFilter = VarUtil.toString(paras[1]).split(":");
			
			ui.getBillDoc().setTableFilter(0, "");
			
			if (asTableIndex.length == asTableFilter.length) {
				for (int i = 0; i < asTableIndex.length; i++) {
					int lTblIndex = VarUtil.toInt(asTableIndex[i]);
					ui.getBillDoc().setTableFilter(lTblIndex, asTableFilter[i]);
				}
			} else {
				// 认为参数设置不对
				throw new BKError(12345, "", "参数设置不对");
			}
			
			BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
			for (int l = 1; l <=oTbl.GetTableCount(); l++) {
				if(!ui.getBillDoc().getMetaTable().getTablePropItem(l).ForUpdateDB) {// 当前表是否显示在单据上
					ui.getBillDoc().setRst(l, null);
					ui.getBillDoc().setUnUpdateDBHasSerialed(l, false);
					

					//强制设置当前UI
					ui.setShowUnUpDBGridData(false);
				}
			}
		}
    }

	/**
	 * 校验左右圆括号是否匹配
	 * 
	 */
	private class CheckGridBracketImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 获取调用参数
			boolean bRaiseErr = false; // 是否抛出异常
			boolean bPopInfo = false; // 是否弹出提示框
			if (paras.length > 2) {
				// Only a case-insensitive "TRUE" turns a flag on; a missing or other value leaves
				// it off.
				if (VarUtil.toString(paras[2]).equalsIgnoreCase("TRUE")) {
					bRaiseErr = true;
				}
			}
			if (paras.length > 3) {
				if (VarUtil.toString(paras[3]).equalsIgnoreCase("TRUE")) {
					bPopInfo = true;
				}
			}

			boolean bRight = pCheckGridBracket(ui, VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
			if (!bRight) // 校验失败
			{
				String sInfo = "左右括弧数量不匹配,请修正";
				if (bRaiseErr) {
					// Raising takes precedence, so no dialog is shown when both flags are set.
					throw new BKError(12345, "CheckGridBracket", sInfo);
				}
				if (bPopInfo) {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), sInfo, "MyERP", JOptionPane.INFORMATION_MESSAGE);
				}
			} else // 校验成功
			{
				String sInfo = "左右括弧匹配正确!";

				if (bPopInfo) {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), sInfo, "MyERP", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}

		// p校验左右圆括号是否匹配
		private boolean pCheckGridBracket(BillViewer ui, String sLeftBracket, String sRightBracket)
				throws Throwable {
			// 校验是否通过，true:校验成功
			boolean isChecked = true;

			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			BillMetaField oFld = oTable.MetaFields.Item(sLeftBracket);
			if (null == oFld) {
				throw new BKError("BillMetaField: " + sLeftBracket + " is null!");
			}
			int nGrid = oFld.GridIndex;

			int nGridCount = oTable.GetGridCount();
			// If the field's grid index is not below the grid count, no rows are counted and the
			// check passes.
			if (nGridCount > nGrid) {
				// 保存当前网格
				int nOldActiveGrid = ui.getActiveGrid();
				int nOldActiveRow = ui.getActiveRow();
				// 变量声明
				int nLeftBracket = 0;
				int nRightBracket = 0;

				// 选择指定的网格
				ui.setActiveGrid(nGrid);

				// 获取行数
				int nRows = ui.getActiveGridRows();
				// 获取第一个数据行
				int nFirstDataRow = ui.getFirstDataRow();

				// 遍历数据行
				for (int i = nFirstDataRow; i <= nRows; i++) {
					// 选择数据行
					ui.setActiveRow(i);
					// 数据处理
					int nLeftValue = VarUtil.toInt(ui.getValue(sLeftBracket));
					int nRightValue = VarUtil.toInt(ui.getValue(sRightBracket));
					// 累加
					nLeftBracket += nLeftValue;
					nRightBracket += nRightValue;
				}

				// 恢复当前网格和行
				ui.setActiveGrid(nOldActiveGrid);
				ui.setActiveRow(nOldActiveRow);

				// 判断括弧数量是否相等
				if (nLeftBracket != nRightBracket) {
					// 设置校验结果
					isChecked = false;
				}
			}
			return isChecked;
		}
	}

	/**
	 * 数据行更新时触发(用于明细表格)
	 * 
	 */
	private class DataUpdateImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			int nCount = paras.length;
			// At least the grid index, the condition formula and the trigger formulas are
			// required.
			if (nCount < 3) {
				throw new BKError(12345, "", "参数设置不对");
			}
			String[] sTrg; // DataUpdate触发公式集合
			if (nCount > 3) {
				// The fourth parameter is passed to String.split, so it is read as a regular
				// expression; a separator such as "|" or "." must be escaped to split literally.
				sTrg = paras[2].toString().split(paras[3].toString());
			} else {
				sTrg = paras[2].toString().split(":"); // 用:分隔出所有要触发的公式
			}

			int nGrid = VarUtil.toInt(paras[0]);

			String rowKey = "";
			// 第五个参数为行级tag
			if (nCount > 4) {
				rowKey = paras[4].toString();
			}
			// Grid -1 evaluates the condition and formulas once, without switching grid or
			// visiting rows.
			if (nGrid == -1) {
				if (ui.getUIExp().evaluateBoolean(paras[1].toString(), "GridDataUpdate公式解析错误")) {
					for (int i = 0; i < sTrg.length; i++) {
						ui.getUIExp().evaluate(sTrg[i], "");
					}
				}
			} else {

				int nOldGrid = ui.getActiveGrid();
				int nOldActiveRow = ui.getActiveRow();
				try {
					int rowTotal = 0;
					// 选择指定的网格
					ui.setActiveGrid(nGrid);
					// 获取行数
					if (rowKey.isEmpty()) {
						// Without a row tag, rows up to the last data row are visited.
						rowTotal = ui.getLastDataRow(); // 取最后一数据行
					} else {
						// With a row tag, every grid row except the trailing empty one is visited,
						// not only data rows.
						rowTotal = ui.getBillUIForm().getGridRows(nGrid) - 1; // 去除多余空行
					}

					for (int i = 1; i <= rowTotal; i++) {
						ui.setActiveRow(i);
						boolean rowMatched = false;
						if (!rowKey.isEmpty()) {
							// UI rows are 1-based while the matrix rows are 0-based, so UI row i
							// is read from matrix row i - 1.
							rowMatched = ui.getMatrix(nGrid).getRow(i - 1).getMetaRowKeyBeforeExpand()
									.equalsIgnoreCase(rowKey);
						} else {
							BKBookmark bkmk = ui.getBookMark(nGrid, i);
							// Without a row tag, fixed rows and subtotal rows are skipped; a row
							// with no bookmark still counts as a match.
							if (bkmk == null || (!bkmk.isFixRow() && !bkmk.isSubTotal())) {
								rowMatched = true;
							}
						}

						if (rowMatched) {
							// The condition is evaluated again for each matched row because the
							// active row has changed, so it and the triggered formulas see that
							// row's values.
							if (ui.getUIExp().evaluateBoolean(paras[1].toString(), "GridDataUpdate公式解析错误")) {
								for (int j = 0; j < sTrg.length; j++) {
									ui.getUIExp().evaluate(sTrg[j], "");
								}
							}
						}
					}
				}

				finally {
					// 恢复原来的网格和行
					ui.setActiveRow(nOldActiveRow);
					ui.setActiveGrid(nOldGrid);
				}
			}
		}
	}

	private class AddDtlImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			ui.addNewRow();
		}
	}

	/**
	 * 获取指定网格的行数
	 * 
	 */
	private class RowCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 参数总数
			int lCount = paras.length;

			// 检查参数
			if (lCount < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			// 获取当前网格位置
			int lOldGrid = ui.getActiveGrid();

			// 选择指定的网格
			ui.setActiveGrid(VarUtil.toInt(paras[0]));
			// 获得指定网格的行数
			int pRowCount = ui.getActiveGridRows();
			ui.getActiveGridRows();
			// The previously active grid is restored so that reading the count leaves the
			// selection unchanged.
			ui.setActiveGrid(lOldGrid);

			// 函数返回:指定网格的行数
			return pRowCount;
		}
	}

	/**
	 * 获取指定网格的真实行数(去掉多余行，非数据行)
	 * 
	 */
	private class RowTotalCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 参数总数
			int lCount = paras.length;

			// 检查参数
			if (lCount < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			int gridIndex = VarUtil.toInt(paras[0]);

			// One is subtracted for the trailing empty row, so a grid holding only that row gives
			// 0.
			return ui.getBillUIForm().getGridRows(gridIndex) - 1;
		}
	}

	/**
	 * 设置cell的下拉值
	 * 
	 */
	private class SetConditionListValueImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 设置条件控件的下拉值
			pSetConditionListValue(ui, paras);
		}

		private void pSetConditionListValue(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sSrcFld = VarUtil.toString(paras[0]);
			String sTgtFld = VarUtil.toString(paras[1]);
			String sourceBillKey = "";
			if (paras.length >= 3) {
				sourceBillKey = VarUtil.toString(paras[2]);
			}
			Object defaultValue = null;
			if (paras.length >= 4) {
				defaultValue = paras[3];
			}
			BillMetaLinkedTable sourceTable = null;
			if (sourceBillKey.length() == 0) {
				sourceTable = ui.getBillParent().getMetaTable();
			} else {
				sourceTable = BillUIHelp.getMetaTable(sourceBillKey);
			}

			// 校验参数是否有效
			if (!pCheckParameterIsValid(ui, sSrcFld, sTgtFld) && sourceBillKey.length() <= 0) {
				return;
			}

			// 获取映射后的目标字段
			BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

			// 取父单据的字段值
			String sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
			// The value of the source field is used as a field key in the source table, not as
			// data.
			BillMetaField oSrcFldValueField = sourceTable.MetaFields.Item(sSrcFldValue);

			EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueField);
			String sListValue = ModEapCondition.GetListValueByColType(eCellType);

			// 通过类型为string的Cell中下拉框
			String[] aPara = new String[5];
			aPara[0] = oTgtFld.Key;
			aPara[1] = sListValue;
			aPara[2] = "False";
			aPara[3] = "True";
			// Without a default value, "0" is passed as the fifth drop item parameter.
			if (defaultValue != null) {
				aPara[4] = VarUtil.toString(defaultValue);
			} else {
				aPara[4] = "0";
			}
			ui.getBillUIForm().setDropItems(aPara);
		}
	}

	// p校验传入参数是否有效
	private boolean pCheckParameterIsValid(BillViewer ui, String sSrcFld, String sTgtFld) throws Throwable {
		// 获取父单据的视图
		BillViewer oUIBillParentDoc = ui.getBillParent();

		// 获取源字段
		BillMetaField oSrcFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sSrcFld);
		// 获取映射后的目标字段
		BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

		// 校验字段是不是同一个table下的
		if (null == oSrcFld || null == oTgtFld) {
			return false;
		}

		int nSrcFldGridIndex = oSrcFld.GridIndex;
		int nTgtFldGridIndex = oTgtFld.GridIndex;
		// Fields in different grids are a configuration error and throw, while a missing field
		// only returns false.
		if (nSrcFldGridIndex != nTgtFldGridIndex) {
			throw new BKError(12345, "", "SetConditionListValue传入参数无效:" + sTgtFld + "和源字段" + sSrcFld
					+ "不在同一个表格中.");
		}

		// 表头是不需要设置下拉值的
		if (null == oUIBillParentDoc) {
			return false;
		}

		// 取父单据的字段值
		String sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
		BillMetaField oSrcFldValueField = oUIBillParentDoc.getBillDoc().getMetaTable().MetaFields
				.Item(sSrcFldValue);
		if (null == oSrcFldValueField) {
			// 无效字段值
			return false;
		}
		// 测试通过
		return true;

	}

	/**
	 * 根据条件值转换单元格类型公式
	 * 
	 */
	private class ConvertCellTypeImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 设置单元格类型
			pConvertCellType(ui, paras);
		}

		private void pConvertCellType(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sSrcFld = VarUtil.toString(paras[0]);
			String sTgtFld = VarUtil.toString(paras[1]);
			String sourceBillKey = "";
			if (paras.length >= 3) {
				sourceBillKey = VarUtil.toString(paras[2]);
			}
			boolean bRunTrigger = false;
			if (paras.length >= 4) {
				bRunTrigger = VarUtil.toBoolean(paras[3]);
			}
			Object defaultValue = null;
			if (paras.length >= 5) {
				defaultValue = paras[4];
			}

			// 校验参数是否有效
			if (!pCheckParameterIsValid(ui, sSrcFld, sTgtFld) && sourceBillKey.length() == 0) {
				return;
			}

			String sSrcFldValue = "";
			int iActiveGrid = -1;
			int iCol = 0, iActiveRow = -1;
			BillMetaLinkedTable sourceTable = null;
			if (sourceBillKey.length() == 0) {
				sourceTable = ui.getBillParent().getBillDoc().getMetaTable();
			} else {
				sourceTable = BillUIHelp.getMetaTable(sourceBillKey);
			}
			// 取父单据的字段值
			sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
			// A blank source value leaves the cell type unchanged; a value that is not a field key
			// in the source table also returns silently.
			if (!StringUtil.isBlankOrStrNull(sSrcFldValue)) {
				iActiveGrid = ui.getActiveGrid();
				iActiveRow = ui.getActiveRow();
				BillMetaField oSrcFldValueFld = sourceTable.MetaFields.Item(sSrcFldValue);
				if (oSrcFldValueFld == null)
					return;
				EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueFld);

				// 获取映射后的目标字段
				BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

				// The column is looked up in the active grid, so only the cell in the active row
				// is converted.
				iCol = ui.BFUI().getColumnIndexByKey(iActiveGrid, sTgtFld);

				// 修改cell类型
				ModEapCondition.ChangeCellTypeByColType(ui, oSrcFldValueFld, oTgtFld, eCellType, iActiveGrid,
						iActiveRow, iCol, bRunTrigger, defaultValue);

				ui.BFUI().repaint();
			}

		}
	}

	/**
	 * 根据源字段，设定目标字段的itemKey
	 * 
	 */
	private class pChangeItemKeyImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sTgtFldKey = VarUtil.toString(paras[0]);
			// 通过字段Key获取元数据
			BillMetaField oTgtFld = ui.getMetaTable().MetaFields.Item(sTgtFldKey);
			String sSrcFldKey = VarUtil.toString(paras[1]);
			// 通过字段Key获取元数据
			BillMetaField oSrcFld = ui.getMetaTable().MetaFields.Item(sSrcFldKey);

			// 获取当前的网格
			int lActiveGrid = ui.getActiveGrid();
			// 获取当前行
			int lActiveRow = ui.getActiveRow();
			// 获取当前Col
			int lCol = ui.BFUI().getColumnIndexByKey(lActiveGrid, sTgtFldKey);

			// 把源字段的类型转换为数据类型
			EGridColType eFldType = ModEapCondition.GetFldConvertedCellType(oSrcFld);
			EControlType controlType = EControlType.parse(eFldType);
			IUnitType unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);

			// 对控件进行设定
			ui.BFUI().setCellType(lActiveGrid, lActiveRow, lCol, unitType);

			// 给 Cell 设置额外数据
			ui.BFUI().getGrid(lActiveGrid).setExtendedData(oSrcFld, lActiveRow, lCol);
			// 设置字典控件的ItemKey和匹配掩码
			IUnitDict dictType = (IUnitDict) unitType;
			dictType.setItemKey(oSrcFld.getItemKey());
			dictType.setMask(oSrcFld.getItemMatchMask());

			// 对目标字段的ItemKey进行设定，以便取值时，能对应到options的字符
			oTgtFld.setItemKey(oSrcFld.getItemKey());
			// The target value is reset to -1 after its item key changes.
			ui.setValue(oTgtFld.Key, -1);

			ui.BFUI().repaint();

		}
	}

	/**
	 * 设置控件的行高
	 * 
	 */
	private class SetRowHeightByKeyImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			int iRow = 0;
			int iControlHeight = 0;
			// 指定的单元格高度
			double dHeightValue = VarUtil.toDouble(paras[1]);
			// 控件所在的PanelKey
			String sPanelKey = "";
			// The first parameter is tried as a field key first; otherwise it is matched
			// case-insensitively against grid keys, and the first match wins.
			if (!ui.getBillDoc().getMetaTable().MetaFields.exists(StringUtil.CStr(paras[0]))) {
				for (int i = 0; i < ui.getBillDoc().getMetaTable().GetGridCount(); i++) {
					BillMetaUIGrid oGrid = ui.getBillDoc().getMetaTable().getUIGrid(i);
					if (oGrid.Key.equalsIgnoreCase(StringUtil.CStr(paras[0]))) {
						sPanelKey = oGrid.PanelKey;
						iRow = oGrid.Top;
						iControlHeight = oGrid.Height;
						break;

					}
				}

			} else {
				// 通过fld的key来设定控件的行高
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(StringUtil.CStr(paras[0]));
				BillMetaUICommon oUICommon = oFld.getUICommon();
				if (null != oUICommon) {
					sPanelKey = oUICommon.PanelKey;
					iRow = oUICommon.top;
					iControlHeight = oUICommon.height;
				}
			}

			// An unknown key or a field with no UI common data leaves the panel key empty, so no
			// height is set.
			if (sPanelKey.length() > 0) {
				// 取得Panel
				IBillFormPanel oPanel = ui.getBillForm().getPanelContainer().getPanel(sPanelKey);
				// The control covers iControlHeight rows starting at its top row; with top 3 and
				// height 2, rows 3 and 4 both get the given height.
				for (int i = 0; i < iControlHeight; i++) {
					oPanel.setRowHeight(iRow + i, dHeightValue);
				}

			}
		}

	}

	private class SetAdvancedSearchConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// Only the first two parameters are passed through the zero-level term conversion; the
			// third is used as given and the fourth, an optional bill key, defaults to empty.
			String[] sParas = { VarUtil.toString(paras[0]), VarUtil.toString(paras[1]) };
			sParas = ModEapCondition.UnTransZeroLevelTermsPropertys(sParas);
			String sBillKey = "";
			if (paras.length > 3)
				sBillKey = paras[3].toString();

			ModEapCondition.pSetDefaultConditionValue(ui, sParas[0], sParas[1], VarUtil.toString(paras[2]),
					sBillKey);

			return true;
		}

	}

	private class GetConditionListValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			if (p.length >= 2) {
				return pGetConditionListValue(ui, VarUtil.toString(p[0]), VarUtil.toString(p[1]));
			}
			// With a single parameter the parent bill's table is used as the source.
			return pGetConditionListValue(ui, VarUtil.toString(p[0]), "");
		}

		private String pGetConditionListValue(BillViewer ui, String sSrcFld, String sSourceBillKey)
				throws Throwable {
			// 获取父单据
			BillMetaLinkedTable soureTable = null;
			if (sSourceBillKey.length() > 0) {
				soureTable = BillUIHelp.getMetaTable(sSourceBillKey);
			} else {
				// Without an explicit bill key and without a parent bill there is nothing to look
				// up, so the list is empty.
				if (ui.getBillParent() == null)
					return "";
				soureTable = ui.getBillParent().getMetaTable();
			}

			// 转换后的字段
			String sListValue = "";

			// 校验初始动态下拉框是否存在
			BillMetaField oSrcFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sSrcFld);
			if (null == oSrcFld) {
				return "";
			}

			// 获取源字段的值
			String sSrcFldValue = (String) ui.getValue(sSrcFld);

			if (null != sSrcFldValue && sSrcFldValue.length() > 0) {
				// 源字段所有的值
				BillMetaField oSrcFldValueField = soureTable.MetaFields.Item(sSrcFldValue);
				if (null != oSrcFldValueField) {
					// 把原数据的类型转换为数据类型
					EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueField);
					sListValue = ModEapCondition.GetListValueByColType(eCellType);
				}
			}

			return sListValue;
		}

	}

	/**
	 * 获取控件的行高总和
	 * 
	 */
	private class GetRowHeightByKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			int iCalcRow = 0;
			int iCtrlHeight = 0;
			double dReturnValue = 0;
			String sPanelKey = "";
			if (!ui.getBillDoc().getMetaTable().MetaFields.exists(VarUtil.toString(p[0]))) {
				for (int i = 0; i < ui.getBillDoc().getMetaTable().GetGridCount(); i++) {
					BillMetaUIGrid oGrid = ui.getBillDoc().getMetaTable().getUIGrid(i);
					if (oGrid.Key.equalsIgnoreCase(VarUtil.toString(p[0]))) {
						sPanelKey = oGrid.PanelKey;
						iCalcRow = oGrid.Top;
						iCtrlHeight = oGrid.Height;
						break;
					}
				}
			} else {
				// 通过字段Key获取BillMetaField对象
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(p[0]));
				// 通过BillMetaField获取BillMetaUICommon
				BillMetaUICommon oUICommon = oFld.getUICommon();
				// 获取PanelKey
				if (null != oUICommon) {
					sPanelKey = oUICommon.PanelKey;
					iCalcRow = oUICommon.top;
					iCtrlHeight = oUICommon.height;
				}
			}
			if (sPanelKey.length() > 0) {
				// 获取BillMetaUIPanel
				IBillFormPanel oPanel = ui.getBillForm().getPanelContainer().getPanel(sPanelKey);

				// 计算控件的高度
				for (int i = 0; i < iCtrlHeight; i++) {
					// Row heights are summed over the rows the control covers; with top 3, height
					// 2 and row heights 20 and 25 the result is 45. An unknown key gives 0.
					dReturnValue = dReturnValue + oPanel.getRowHeight(iCalcRow + i);
				}
			}

			return dReturnValue;
		}
	}

	/**
	 * 通过sql在全局变量里面添加组合变量
	 * 
	 */
	private class AddVariablesBySQLImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			boolean bEveryGet = false;
			if (p.length > 4) {
				bEveryGet = VarUtil.toBoolean(p[4]);
			}
			// An existing variable is left as it is unless the fifth parameter asks for a fresh
			// load on every call.
			boolean bExists = ui.getUIExp().evaluateBoolean("ExistsVariable(" + p[0] + ")", "");
			if (bExists && !bEveryGet) {
				return true;
			}

			// The first parameter is placed into the formula text as written.
			ui.getUIExp().evaluate("AddVariable(" + p[0] + ",True)", "");
			// The third parameter lists the column names that build each group key, separated by
			// ":".
			String[] asGroup = p[2].toString().split(":");
			ArrayList<String> vGrp = new ArrayList<String>();
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(p[1].toString(), App.getEnv(ui));
			rst.bkBeforeFirst();
			while (rst.bkNext()) { // 逐个遍历产生组合变量
				String sGrpKey = p[0].toString();
				for (int j = 0; j < asGroup.length; j++) {
					// With p[0] "V", columns "A:B" and row values "x" and "y", the key becomes
					// "V|x|y".
					sGrpKey += "|" + rst.bkGetString(asGroup[j]);
				}
				// When several rows give the same key, only the first row's value is added.
				if (vGrp.contains(sGrpKey)) // 相同的组合变量只添加一次
					continue;
				vGrp.add(sGrpKey);
				// The fourth parameter names the column whose value is placed into the formula
				// text as written.
				ui.getUIExp().evaluate("AddVariable({" + sGrpKey + "}," + rst.bkGetString(p[3].toString()) + ")",
						"");
			}
			return true;
		}

	}

	private class GetTgtPushStartRowImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			if (ui.getBillParent() != null){
				/*
				 * 计算转单下来的目标行起始行：目标表格只有一行时取首个数据行，否则取当前活动行。
				 */
				int nGrid = ui.getBillParent().getActiveGrid();
				// An optional first parameter gives the grid index in place of the parent's active
				// grid.
				if (paras.length != 0)
				{
					nGrid = VarUtil.toInt(paras[0]);
				}
				if ((ui.getBillParent().getBillDoc().getMetaTable().GetGridCount() > 0) && (nGrid > -1))
				{
					// A target grid with one row or fewer starts at its first data row.
					if (ui.getBillParent().getGridRows(nGrid)<=1)
					{
						return ui.getBillParent().getFirstDataRow(nGrid);
					}
					else
					{
						return ui.getBillParent().getActiveRow();
					}
				}
				else
				{
					// -1 means there is no start row: there is no grid, or the grid index is
					// negative.
					return -1;
				}
			}else
			{
				return -1;
			}
		}
	}
	
	private class ParentKeyIDImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			BillViewer o = ui.getBillParent();
			boolean b = false;
			// A single parameter "1" selects the direct parent's Key2ID for multi-bills. Otherwise
			// the grandparent's is used.
			if(paras.length == 1 && paras[0].toString().equals("1"))
				b = true;
			if(ui.getBillDoc().getMetaTable().TableType == EBillTableType.ebttMultiBill){
				if(b)
					return o.getBillDoc().getMetaTable().Key2ID;
				else if(o.getBillParent() != null)
					return o.getBillParent().getBillDoc().getMetaTable().Key2ID;
			}else{
				if(o != null)
					return o.getBillDoc().getMetaTable().Key2ID;
			}
			// Returns 0 when no matching parent exists.
			return 0;
		}
	}
	
	private class GetDicBrowseItemKeyImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			return ui.getDicBrowseItemKey();
		}
	}
	
	private class InitItemPropCmbImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			Object rtn = null;
			
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			String sCmbKey = (String) paras[0];
			String sItemKey = (String) paras[1];
			Integer nID = (Integer) paras[2];
			String sItemProp = (String) paras[3];
			String sItemValue = null;
			int paraLength = paras.length;
			// The value column is read only with exactly five parameters. With six or more,
			// paras[4] is ignored and only the filter is used.
			if(paraLength == 5)
				sItemValue = (String) paras[4];
			String sFilter = null;
			if(paraLength > 5)
				sFilter = (String) paras[5];
			
			BillUIForm uiForm = ui.getBillUIForm();
			BillForm billForm = uiForm.getBillForm();
			// Returns null, not "", when the combo does not exist yet.
			if(!billForm.existsHead(sCmbKey)) //cmb尚未创建，直接返回
				return rtn;
			BillMetaField fld = metaTable.MetaFields.Item(sCmbKey);
			if (fld.ControlType == EControlType.etCOMBOBOX || fld.ControlType == EControlType.etLISTBOX)
			{
				//不是list或者cmb时，不执行 clearCmb
				billForm.clearCmb(sCmbKey);
			}
			IDictionary oDics = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
			// An unknown dictionary ID returns "" after the combo has been cleared.
			if (!oDics.existsItem(nID.intValue())) {
				return "";
			}

			Object v = null;
			Object [] vValue = null;
			
			String sFilterKey = null;
			String sFilterValue = null;
			Object [] vFilterValue = null;
			
			v = oDics.getFieldValue(nID.intValue(), sItemProp);
			if(sItemValue != null && !sItemValue.isEmpty())
			{
				vValue  = (Object[]) oDics.getFieldValue(nID.intValue(), sItemValue);
			}
			if(sFilter!=null && !sFilter.isEmpty())
			{
				// The filter has the form key=value. The part after '=' is compared ignoring case.
				int equalPos = sFilter.indexOf('=');
				sFilterKey = sFilter.substring(0, equalPos-1);
				sFilterValue = sFilter.substring(equalPos+1);
				vFilterValue = (Object[])oDics.getFieldValue(nID.intValue(),sFilterKey);
			}
			
			if (v == null) {
				return "";
			}

			Object[] vv = null;
			// A single value is wrapped into a one-element array so the loop below treats both
			// shapes alike.
			if (v instanceof Object[]) {
				vv = (Object[])v;
			} else {
				vv = new Object[1];
				vv[0] = v;
			}
			if (vv.length == 0) {
				return "";
			}

			int count = vv.length;
			
			Object vKey = null;
			Object vFilterTemp = null;
			Boolean bFilter = false;
			vKey = oDics.getCtlDefValue(nID, sItemProp, false);
			rtn = "";

			for (int n=0; n < count; n++) {
				if (vKey.equals(vv[n]))
				{
					rtn = vv[n];
				}
				if(vFilterValue != null && vFilterValue.length>0)
				{
					// Rows whose filter value differs are skipped and not added to the list. rtn
					// may already have been set from such a row above.
					if(!VarUtil.toString(vFilterValue[n],"").equalsIgnoreCase(sFilterValue))
						continue;
					else
					{
						if(vFilterTemp == null || vFilterTemp.equals(""))
							vFilterTemp = vv[n];
						rtn = vFilterTemp;
						// Once a row has matched the filter, bFilter stays true, so every later
						// item passed to the list is marked selected.
						bFilter = true;
					}
				}
				if (fld.ControlType == EControlType.etCOMBOBOX || fld.ControlType == EControlType.etLISTBOX)
				{
					String sCaption = VarUtil.toString(vv[n], "");
					boolean bSelected = vKey.equals(vv[n])||bFilter;
					String sValue = "";
					// Only style 2 uses the value column. Otherwise every item gets an empty
					// value, and the return value is the caption rather than the value.
					if(metaTable.MetaFields.Item(sCmbKey).getMetaUIComboBox().Style.get() == EComboBoxConstants.vtComboDropdownList)
					{
						if(vValue!=null && vValue.length!=0)
						{
							sValue = VarUtil.toString(vValue[n], "");
							if (vKey.equals(vv[n]))
							{
								rtn = vValue[n];
							}
						}
					}
					billForm.appendCmbItem(sCmbKey, sValue, sCaption, bSelected);
				}
			}
			// The combo is marked as filled only after all items have been added.
			billForm.setCmbInited(sCmbKey, true);
			return rtn;
		}
	}
	
	private class GetDefPropImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras, null);
		}
	}
	private class InitAddressCmbImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {	
			String sCmbkey = ""+paras[0];
			String sItemKey = ""+paras[1];
			// A blank ID returns "" before the ID is converted.
			if(StringUtil.isBlankOrStrNull(""+paras[2]))
				return "";
			int lID = VarUtil.toInt(paras[2]);
			String sItemProp = ""+paras[3];
			ControlUnit ctrl = ui.getBillUIForm().getBillForm().getHeadCtrl(sCmbkey);
			IDictionary oDics = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , sItemKey);
			Object v = oDics.getCtlValue(lID, sItemProp);
			assert v instanceof Object[];
			// vs[0] holds keys and vs[1] captions, in parallel arrays. The loop is bounded by the
			// captions' length.
			Object[] vs = (Object[])v;
			if (vs.length == 0 || StringUtil.isBlankOrNull(vs[0]) || StringUtil.isBlankOrNull(vs[1]))
			{
				return "";
			}
			Object vKey = null;
			String pInitAddressCmb = "";
			vKey = oDics.getCtlDefValue(lID, sItemProp, false);
			
			IUnitCombobox  unitCombobox = (IUnitCombobox)ctrl.getType();
			for (int n=0; n < ((Object[])vs[1]).length; n++) {
				// Returns the caption whose key equals the default value, or "" if none does.
				if (vKey.equals(((Object[])vs[0])[n])) pInitAddressCmb = ""+((Object[])vs[1])[n]; 
				
				unitCombobox.addItem(""+((Object[])vs[0])[n], ""+((Object[])vs[1])[n]);
			}
			return pInitAddressCmb;
		
		}
	}
	private class SetGridBehaviorImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String spara = "";
			for(Object obj: paras){
				// Joins all parameters with commas. For example, (1, "A", true) becomes
				// "1,A,true".
				if(spara.length()>0) spara +=",";
					spara += ""+ obj;
			}
			new SetGridBehavior().pSetGridBehavior(ui, spara);
			return true;
		}
	}
	
	private class GetFieldCaptionImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String caption = null;
			String sFieldKey = ""+paras[0];
			// A second parameter is a bill type ID, and the caption is read from that bill's
			// metadata. A third parameter is returned when that caption is empty.
			if(paras.length > 1)
			{
				//按单据类型取其他单据中字段的标题
				int billType = VarUtil.toInt(paras[1]);
				String billKey = BillKey2ID.getBillKeyByID(billType);
				BillMetaField metaField = BillUIHelp.getMetaTable(billKey).MetaFields.Item(sFieldKey);
				if(metaField == null)
					return "";
				caption = metaField.Caption;
				if((caption == null || caption.length() == 0) && paras.length > 2)
					return ""+paras[2];
			}
			else
			{
				caption = ui.getMetaTable().MetaFields.Item(sFieldKey).Caption;
			}
			return caption;
		}
	}
	
	private class SetUIOptEnableImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			ui.getBillUIForm().SetUIOptEnable(paras[0].toString());
			return true;
		}
	}
	
	private class GetDefunitImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String billtype = (String) paras[0];
			BillMetaField oFld = null;
			BillDocument doc = ui.getBillDoc();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			String sUnitKey = "Mtlunit1";
			// An explicit second parameter overrides the default key. Without it, grid 1 uses
			// "MtlUnit1_Grid1" when that field exists.
			if(paras.length>1)
				sUnitKey = (String) paras[1];
			else if(ui.getActiveGrid() == 1 && metaTable.MetaFields.exists("MtlUnit1_Grid1"))
				sUnitKey = "MtlUnit1_Grid1";
			oFld = metaTable.MetaFields.Item(sUnitKey);
			IDictionary dic = ui.getDictionary(oFld);
			Integer id = (Integer)ui.getValue(oFld.getItemFieldKey());
			// Unit IDs are in the same order as the flag arrays read in setUnitKey.
			Object y = dic.getFieldValue(id.intValue(), "Mtlunit1.UnitID");
			
			if(billtype.equalsIgnoreCase("SALEUNIT"))//销售单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseSale", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("STOCKUNIT"))//库存单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseStock", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("WAREUNIT"))//仓储单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseWare", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("DEFAULTUNIT"))//默认单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.ISDefault", sUnitKey, y);
			}
			// An unrecognised bill type changes nothing. The result is always null.
			return null;
		}
		
		private void setUnitKey(BillViewer ui, int id, IDictionary dic, String sFieldkey, String sUnitKey, Object UnitID) throws Throwable
		{
			Object value = dic.getFieldValue(id, sFieldkey);
			if(value != null)
			{
				Object [] valuedim = VarUtil.toObjectArray(value);
				Object [] unitiddim= VarUtil.toObjectArray(UnitID);
				// The first unit whose flag is true is written, and the method stops. If no flag
				// is true, the field is unchanged.
				for(int i=0; i<valuedim.length; i++)
				{
					Object con = valuedim[i];
					if(BooleanUtil.shallowCheckVariable(con, false))
					{
						ui.setValue(sUnitKey,  false, false, unitiddim[i]);
						return;
					}
				}
			}
		}
	}
	
		
	
	//业务伙伴单据相关公式
    private class GetCurrencyTypeImpl implements IUIFunctionImpl{
        @Override
        public Object eval(BillViewer ui, String functionName, Object[] paras)
                throws Throwable {
        	Integer currency = (Integer)ui.getValue("Currency");
        	// The currency is filled from the dealer only when it is unset or not positive.
        	if(currency != null && currency.intValue()>0)
        		return null;
        	IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , "Dealer");
        	String sDlrID = VarUtil.toString(ui.getValue((String)paras[0]), null);
			Integer id = Integer.parseInt(sDlrID);
			Integer coinID = VarUtil.toInt(dic.getFieldValue(id.intValue(), "CoinID"));
			if(coinID != null && coinID.intValue() >= 0)
        		ui.setValue("Currency", false, false, coinID);
			return null;
		}
	}
	
	
	
	//取客户或供应商的折扣和单价
	
	private class SetDiscountImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {	
			
			// Positions of field keys in paras. For example, paras[4] names the field holding the
			// material ID.
			int LNG_UNITID = 0;
			int LNG_DISCOUNTTYPE = 1;
			int LNG_CURRENCYTYPE = 2;
			int LNG_PRICE = 3;
			int LNG_MATERIALID = 4;
			int LNG_DEALERID = 5;
			int LNG_AMOUNT = 6;
			int LNG_DISCOUNTRATE = 7;
			int LNG_DISCOUNT = 8;

			Integer lDisCountType=null;
			RefParameter<BigDecimal> discountRate = new RefParameter<BigDecimal>();	
			RefParameter<BigDecimal> disCount = new RefParameter<BigDecimal>();		
			Date currentDate = null;
			BigDecimal price=null;
			BigDecimal taxRate=null;
			
			currentDate = (Date)ui.getValue("BillDate");
			Integer intValue=(Integer) ui.getValue((String)paras[LNG_MATERIALID]);
			
			if (intValue==null) return null;
			if (intValue<=0) return null;
			
			if(VarUtil.toInt(paras[LNG_DISCOUNTTYPE])==1)
			{
				lDisCountType = DiscountUtil.getCustomerDisCount(
						App.getEnv(ui)
						,(Integer)ui.getValue((String)paras[LNG_MATERIALID])
						,(Integer)ui.getValue((String)paras[LNG_DEALERID])
						,currentDate
						,VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]))
						,(Integer)ui.getValue((String)paras[LNG_UNITID])
						,discountRate
						,disCount);
				
				price = DiscountUtil.getCustomerPrice(
						(Integer)ui.getValue((String)paras[LNG_MATERIALID])
						,(Integer)ui.getValue((String)paras[LNG_DEALERID])
						,currentDate
						,VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]))
						,(Integer)ui.getValue((String)paras[LNG_UNITID])
						,(Integer)ui.getValue((String)paras[LNG_CURRENCYTYPE]),ui);
				
			}else{
				
				Integer nMaterialID =(Integer)ui.getValue((String)paras[LNG_MATERIALID]);
				// In the supplier branch, missing IDs are passed on as -1.
				int     meterialID  = (nMaterialID==null?-1:nMaterialID);
				Integer nDealerID   =(Integer)ui.getValue((String)paras[LNG_DEALERID]);
				int     dealerID    = (nDealerID==null?-1:nDealerID);
				Integer	nUnitID		=(Integer)ui.getValue((String)paras[LNG_UNITID]);
				int unitID	= (nUnitID==null?-1:nUnitID);
				Integer nCurrencyType = (Integer)ui.getValue((String)paras[LNG_CURRENCYTYPE]);
				int     currencyType = (nCurrencyType==null?-1:nCurrencyType);
				
				BigDecimal dAmount = VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]));
				
				lDisCountType = DiscountUtil.getSuppliterDicCount(
						App.getEnv(ui)
						,meterialID 
						,dealerID 
						,currentDate
						,dAmount
						,unitID
						,discountRate
						,disCount);
				
				price = DiscountUtil.getSupplierPrice(meterialID 
						,dealerID 
						,currentDate
						,dAmount
						,unitID
						,currencyType,ui);
					taxRate = DealerUtil.getDealerTaxRate(
								App.getEnv(ui)
								,meterialID
								,dealerID
								,-1);
					// A rate of -1 means none was found, so TaxRate is left unchanged.
					if(taxRate.compareTo(BigDecimal.valueOf(-1)) != 0)
					{
						ui.setValue("TaxRate", false, false, taxRate);
					}
					

			}

	
			BigDecimal oldPrice = VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_PRICE]));
				// A non-zero looked-up price always overwrites the field. A null or zero price is
				// written only when the old price is empty or zero, so an existing price is kept.
				if (price != null && (price == null || price.signum() != 0)) {
					ui.setValue((String)paras[LNG_PRICE], true, false, price);
				} else if (oldPrice == null || (oldPrice != null && oldPrice.signum() == 0)) {
					ui.setValue((String)paras[LNG_PRICE], true, false, price);
				}
				BigDecimal SDCr = null;
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , "Supplier");
				SDCr =  VarUtil.toBigDecimal(dic.getFieldValue(intValue.intValue(), "SupplierDTL.StockDcRate"));
			
			// Type 1 means rate mode and the amount is cleared. A zero amount falls back to the
			// supplier stock rate when that rate is non-zero. Otherwise amount mode applies and
			// the rate is cleared.
			if(lDisCountType.equals(1))
			{
				ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, discountRate.getValue());
				ui.setValue((String)paras[LNG_DISCOUNT], false, false, 0);
				
				
			}else if(disCount.refValue.signum()==0)
			{
				if (SDCr.signum() != 0) {
					ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, SDCr);
					ui.setValue((String)paras[LNG_DISCOUNT], false, false, 0);
				}
			} 
			else{
					ui.setValue((String)paras[LNG_DISCOUNT], false, false, disCount.getValue());
					ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, BigDecimal.ZERO);
				}

			return null;
		}
	}
	
	
	private class CheckGridFieldImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras) throws Throwable
		{
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			boolean bTempValue = true;
			
			// Only fields on data rows are checked. Head fields always return true.
			if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
			{
				// The loop below moves the active grid and row, so both are saved here and
				// restored after it.
				int lOldActiveGrid = ui.getActiveGrid();
				int lOldActiveRow  = ui.getActiveRow();
				
				ui.setActiveGrid(oFld.GridIndex);
				for(int i=ui.getFirstDataRow(); i<=ui.getActiveGridRows(); i++)
				{
					ui.setActiveRow(i);
					// checkCell is called before the && with the running result, so every row is
					// still checked after a failed row; the result is true only if all rows pass.
					bTempValue = ui.getBillUIForm().checkCell(oFld, ui.getValue(paras[0].toString())) && bTempValue;
				}
				
				ui.setActiveGrid(lOldActiveGrid);
				ui.setActiveRow(lOldActiveRow);
			}
			
			return bTempValue;
		}
	}
	


	private class CalcExpandValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras) throws Throwable
		{
			BillMetaField oCurFld = ui.GetCurFld();
			BillDocument oBillDoc = ui.getBillDoc();
			
			int gridIndex = oCurFld.GridIndex;
			BillMetaUIGrid oUIGrid = oBillDoc.getMetaTable().getUIGrid(gridIndex);
			BKRowSet rst = oBillDoc.getRst(oUIGrid.ExpandTblIndex);
			// Moves the expand row set to the active row so the _RowDataFilter read belongs to
			// that row.
			rst.setBookMark(ui.getBillUIForm().getRowBookMark(gridIndex, ui.getActiveRow()));
			String sDataRowFilter = rst.bkGetString("_RowDataFilter");
			sDataRowFilter = sDataRowFilter == null? "" : sDataRowFilter;
			String sFldFilter = "";
			ExpandBill expandBill = ui.expandBill;
			sFldFilter = expandBill.getExpandColFilter(gridIndex, oCurFld.getColIndexInExpandedGrid());
			sFldFilter = sFldFilter == null? "" : sFldFilter;
			
			int rowIndex = ui.getActiveRow();
			//参数从第二个开始是成对的字段及取值
			for(int i=1; i<paras.length; i+=2)
			{
				// paras[0] is the column to sum. From index 1 the parameters come in key, value
				// pairs, so the count must be odd.
				String key = VarUtil.toString(paras[i]);
				// A pair with an empty key is skipped.
				if(key.length() > 0)
				{
					String sFilter = key + "=" + paras[i+1].toString();
					boolean bReplace = false;
					if(expandBill.existExpandSrcKey(oCurFld, gridIndex, rowIndex, key))
					{
						String sReplacedFilter = key + "=" + expandBill.getExpandSrcValue(oCurFld, gridIndex, rowIndex, key);
						// If the column's expand filter already fixes this key to the source
						// value, that term is swapped in place so the key appears once. For
						// example, "Color=Red and Size=M" with pair Size, L becomes "Color=Red and
						// Size=L".
						if(sFldFilter.indexOf(sReplacedFilter) >= 0)
						{
							bReplace = true;
							
							sFldFilter = StringUtil.replaceAll(sFldFilter, sReplacedFilter, sFilter);
						}
					}
					
					if(!bReplace)
					{
						sFldFilter += (sFldFilter.length() > 0 && sFilter.length() > 0 ? " and " : "") + sFilter;
					}
				}
			}
			// The row filter comes first, joined by " and " only when both parts are non-empty.
			// For example, "A=1" and "B=2" give "A=1 and B=2", and "" with "B=2" gives "B=2".
			sFldFilter = sDataRowFilter + (sDataRowFilter.length() > 0 && sFldFilter.length() > 0 ? " and " : "") + sFldFilter;
			
			// The filter built from the expand table is applied to the grid's data table, where
			// the sum is taken.
			rst = oBillDoc.getRst(oUIGrid.TableIndex);
			String sRstStatus = rst.getRowSetStatus();
			rst.setFilter(sFldFilter);
			// With no matching rows the loop does not run and the result is zero.
			if(rst.bkSize() > 0)
				rst.bkBeforeFirst();
			
			BigDecimal calcExpandValue = BigDecimal.ZERO;
			while(rst.bkNext())
			{
				calcExpandValue = calcExpandValue.add(rst.bkGetBigDecimal(paras[0].toString()));
			}
			
			// Puts back the row set status read before setFilter, so summing does not leave the
			// data table in the filtered status.
			rst.setRowSetStatus(sRstStatus);
			
			return calcExpandValue;
		}
	}

	// 展开值过滤-FastCalcExpandValue
	private class FastCalcExpandValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField oCurFld = ui.GetCurFld();
			BillDocument oBillDoc = ui.getBillDoc();
			
			// 4.1 取本区表格的行过滤条件
			BillMetaUIGrid oUIGrid = oBillDoc.getMetaTable().getUIGrid(oCurFld.GridIndex);
			
			// The row filter is read from the expand table's row set, positioned on the active
			// row's bookmark. The sum is then taken over the grid table's row set below.
			BKRowSet rst = oBillDoc.getRst(oUIGrid.ExpandTblIndex);
			rst.setBookMark(ui.getBillUIForm().getRowBookMark(oCurFld.GridIndex, ui.getActiveRow()));
			String sDataRowFilter = rst.bkGetString("_RowDataFilter");
			
			String sFldFilter = "";
			String s = "";
			// 4.2 当前列的展开值过滤
			ExpandBill expandBill = ui.expandBill;
			sFldFilter = expandBill.getExpandColFilter(oCurFld.GridIndex,
							oCurFld.getColIndexInExpandedGrid());
			// A missing expand filter counts as empty.
			sFldFilter = sFldFilter == null ? "" : sFldFilter;
			
			// 4.3 指定列的汇总条件
			int rowIndex = ui.getActiveRow();
			// paras[0] is the column to sum and paras[1] the index fields for the filter. From
			// index 2 on, arguments come in key/value pairs, and each non-empty key needs a value
			// after it. A pair with an empty key is skipped.
			for (int i = 2; i < paras.length; i += 2) {
				String key = VarUtil.toString(paras[i]);
				if (key.length() > 0) {					
					String sFilter = key + "=" +  paras[i + 1].toString();
					boolean bReplace = false;
					// If the column's expand filter already holds this key with the row's source
					// value, that term is swapped for the given value instead of adding a second
					// condition on the same key. For example, "Dept=3" with key Dept and value 5
					// becomes "Dept=5".
					if(expandBill.existExpandSrcKey(oCurFld, oCurFld.GridIndex, rowIndex, key)) {
						String sReplacedFilter = key + "=" +
							expandBill.getExpandSrcValue(oCurFld, oCurFld.GridIndex, rowIndex, key);
						if (sFldFilter.indexOf(sReplacedFilter) >= 0) {
							bReplace = true;
							sFldFilter = StringUtil.replaceAll(
									sFldFilter, sReplacedFilter, sFilter);
						}						
					}
					if (!bReplace) {
						sFldFilter += (sFldFilter.length() > 0 && sFilter.length() > 0? " and "
								: "") + sFilter;
					}
				}
			}
		
			// Filters are joined with " and ", and the joiner is left out when either side is
			// empty, so two empty parts give an empty filter.
			s = sDataRowFilter + 
				(sDataRowFilter.length() > 0 && sFldFilter.length() > 0 ? " and " : "") +
				sFldFilter;
			
			rst = oBillDoc.getRst(oUIGrid.TableIndex);
			String indexFields = VarUtil.toString(paras[1]);
			BKBookmark[] bkmks = rst.setFilter(s, indexFields);
			BigDecimal calcExpandValue = BigDecimal.ZERO;
			String colName = paras[0].toString();
			// When no rows match, the sum is zero.
			if (bkmks != null && bkmks.length > 0) {
				for (BKBookmark bkmk : bkmks) {
					calcExpandValue = calcExpandValue.add(
							VarUtil.toBigDecimal(rst.bkGetObject(bkmk, colName)));
				}
			}
			return calcExpandValue;
		}		
	}	
	
	private class SetEnFoldSubtoalFieldKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Unknown field keys are ignored, and the function always returns true.
			if (ui.getBillDoc().getMetaTable().MetaFields.exists(paras[0].toString())) {
				ui.EnfoldSubTotalRow(paras[0].toString());
			}
			return true;
		}
	}
	
	private class SetEnFoldGridTreeRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Both arguments must be numeric, otherwise nothing is folded. The result is true
			// either way.
			if (paras.length >= 2 && StringUtil.isNumeric(paras[0]) && StringUtil.isNumeric(paras[1])) {				
				ui.EnfoldGridTreeRow(VarUtil.toInt(paras[0]), VarUtil.toInt(paras[1]));
			}
			return true;
		}
	}
	
	private class EnfoldPanelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			boolean bFirst = false;
			// Only an explicit true second argument folds the first panel. A missing or false one
			// folds the second.
			if (paras.length >= 2 && VarUtil.toBoolean(paras[1])) {
				bFirst = VarUtil.toBoolean(paras[1]);
			}
			if (bFirst) {
				ui.getBillForm().foldFirstPanel(paras[0].toString(), false);
			} else {
				ui.getBillForm().foldSecondPanel(paras[0].toString(), false);
			}
			return true;
		}
	}
	
	private class ResetPanelFoldImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {			
			ui.getBillForm().resetPanelFold(paras[0].toString());
			return true;
		}
	}
	
	private class setMbNewTabImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			ui.setMbNewTab(VarUtil.toBool(paras[0]));
			return true;
		}
	}

	private class ShowModalFinishImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			ui.getBillUIForm().addOperation();
			// Only a viewer that is neither modal nor already shown is shown here.
			if (!ui.isMbModal() && !ui.isMbShowed()) {
				ui.innerShow(ui.isMbModal(), ui.isMbShowInnerParent());				
			}			
			if(App.isWebMid()){				
				BillViewer pUI=ui.getBillParent();				
				if(pUI!=null){					
					// In web mode, the parent viewer gets the __Exp_ModelFinish flag. Without a
					// parent, nothing is set.
					pUI.getUIVariable().put("__Exp_ModelFinish", true);					
				}				
			}			
			return true;
		}
	}
	
	private class CopyNewDocImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// The stream is read before reset and written back afterwards, so the document content
			// survives the reset.
			String sStream = ui.getBillDoc().getStream();
			ui.getBillDoc().reset();
			ui.getBillDoc().setStream(sStream);
			
			// 字段含有“从ERP取值”的公式时才做，否则直接不做。
			if (ui.getMetaTable().getParentMetaData().globalFormulaPropertyAsERP) {
				BillUIForm uiForm = ui.getBillUIForm();
				uiForm.openBill();
				// mbLoading is set only while defaults are recalculated, and the finally block
				// clears it even if a default value throws.
				uiForm.mbLoading = true;
				try {
					calcDefaultValueAfterCopyNew(ui);
				} finally {
					uiForm.mbLoading = false;
				}
			}
			return true;
		}
		/**
		 * 复制新建后重新设置默认值。
		 * 
		 * <p>设置顺序为：单据头字段的默认值，各区每个网格行字段的默认值，
		 * 最后按全局公式的依赖顺序设置由全局公式计算得到的默认值。
		 * 可粘贴的字段不重新设置。
		 */
		private void calcDefaultValueAfterCopyNew(BillViewer ui) throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			
			// 需要由全局公式计算默认值的字段
			List<BillMetaField> globalDefaultFields = new ArrayList<BillMetaField>();
			
			// 单据级设置默认值
			for (BillMetaField field : metaTable.MetaFields.values()) {
				// Pasteable fields keep their copied value and never get a default again.
				if (field.CanPaste) {
					continue;
				}
				int gridIndex = field.GridIndex;
			
				// 1.1 先设置默认值字段的默认值
				if (field.HasDefaultValue && gridIndex < 0) {
					ui.setValue(-1, -1, field, false, false, false, field.DefaultValue);
					continue;
				}
				
				// 1.2 再设置由表达式计算默认值的字段（非全局公式）的默认值
				if (gridIndex < 0 && !field.GlobalFormula && ui.getUIExp().FldHasDefaultValue(field)) {
					Object value = ui.getUIExp().FldDefaultValue(field);
					ui.setValue(-1, -1, field, false, false, false, value);
					continue;
				}
				
				// 1.3 将全局公式默认值的字段过滤出来
				if (field.GlobalFormula && ui.getGlobalFormulaManager().getParsedExp(field) != null) {
					// A grid field that links its table to the parent table is left out of
					// global-formula defaults, so the copied link value stays unchanged.
					if (gridIndex < 0 ||
						// 排除所在区与上级区的关联字段
						field != metaTable.getTablePropItem(metaTable.GetTableIndexByGridIndex(gridIndex)).parentRelationField) {
						globalDefaultFields.add(field);
					}
				}
			}
			
			// 网格级设置默认值
			for (int gridIndex=0; gridIndex<metaTable.GetGridCount(); gridIndex++) {
				List<BillMetaField> defaultValueFields = new ArrayList<BillMetaField>();
				for (BillMetaField field : metaTable.getUIGrid(gridIndex).getColFields()) {
					if (field.CanPaste) {
						continue;
					}
					// 2.1 默认值字段
					// 2.2 由表达式计算默认值的字段（非全局公式）
					if (field.HasDefaultValue || (!field.GlobalFormula && ui.getUIExp().FldHasDefaultValue(field))) {
						defaultValueFields.add(field);
					}
				}
				// Grids with no default-value columns are skipped without walking their rows.
				if (defaultValueFields.size() == 0) {
					continue;
				}
				GridRowIterator gridRowIterator = new GridRowIterator(ui, gridIndex);
				while (true) {
					int rowIndex = gridRowIterator.next();
					if (rowIndex == -1) {
						break;
					}
					for (BillMetaField field : defaultValueFields) {
						if (field.HasDefaultValue) {// 设置默认值字段的默认值
							ui.setValue(gridIndex, rowIndex, field, false, false, false, field.DefaultValue);
						} else {// 在当前行上计算表达式默认值							
							// The expression default is evaluated with this grid and row made
							// active. The previous active grid and rows are restored after each
							// field.
							GridAndRows oldGridAndRows = ui.setActiveGridAndRow(gridIndex, rowIndex);
							Object value = ui.getUIExp().FldDefaultValue(field);
							ui.setValue(gridIndex, rowIndex, field, false, false, false, value);
							ui.restoreActiveGridAndRows(oldGridAndRows);
						}
					}
				}
			}
			
			// 按全局公式的依赖顺序设置全局公式默认值
			GlobalFormulaManager globalFormulaManager = ui.getGlobalFormulaManager();// 全局公式管理器
			// Sorting by formula dependency lets each field's default see the already recalculated
			// defaults it depends on.
			globalDefaultFields = globalFormulaManager.sortFieldsByGlobalFormula(globalDefaultFields);
			for (BillMetaField field : globalDefaultFields) {
				int gridIndex = field.GridIndex;
				// A grid field is recalculated on every row of its grid, under every ancestor row.
				// Head fields use row -1.
				if (gridIndex >= 0) {
					GridRowIterator gridRowIterator = new GridRowIterator(ui, gridIndex);
					while (true) {
						int rowIndex = gridRowIterator.next();
						if (rowIndex == -1) {
							break;
						}
						Object value = globalFormulaManager.calcGlobalFormulaForDefaultValue(rowIndex, field);
						ui.setValue(gridIndex, rowIndex, field, false, false, false, value);
					}
					continue;
				}	
				Object value = globalFormulaManager.calcGlobalFormulaForDefaultValue(-1, field);
				ui.setValue(-1, -1, field, false, false, false, value);
			}
		}

		/** 
		 * 深度遍历所有网格行
		 *  
		 */
		class GridRowIterator {
			BillViewer viewer; // 表单
			BillMetaLinkedTable metaTable; // 元数据
			int gridIndex;

			// 遍历过程中使用的变量
			FirstLastActiveRowIndex curRow; // 当前区域网格行
			FirstLastActiveRowIndex[] parentRows; // 父区域网格行
			List<Integer> parentGridIndexes; // 父区域网格Index

			GridRowIterator(BillViewer viewer, int gridIndex) {
				this.viewer = viewer;
				metaTable = viewer.getMetaTable();
				this.gridIndex = gridIndex;
				parentGridIndexes = getParentGridIndexes(metaTable, gridIndex);
				parentRows = new FirstLastActiveRowIndex[parentGridIndexes.size()];
			}

			public int next() {
				return next(0);
			}

			/**
			 * Depth-first walk. Level i is the i-th ancestor grid, outermost first, and the level
			 * past the last ancestor is the target grid itself. When a deeper level returns -1,
			 * this ancestor moves one row on and everything below it starts over, so target rows
			 * are visited once under each ancestor row, and each ancestor row is selected before
			 * its children.
			 */
			private int next(int i) {
				if (i < parentGridIndexes.size()) {
					if (parentRows[i] == null) {
						parentRows[i] = new FirstLastActiveRowIndex(viewer, parentGridIndexes.get(i));
						if (parentRows[i].next() == -1) {
							return -1;
						}
						// A freshly started ancestor clears the cursors of all deeper ancestors
						// and of the target grid; otherwise they would continue from the previous
						// parent row.
						for (int j = i + 1; j < parentGridIndexes.size(); j++) {
							parentRows[j] = null;
						}
						curRow = null;
					}

					// 递归取下级区域的下一行，取不到时父区域前进一行，下级区域重新开始
					int result = next(i + 1);
					while (result == -1 && parentRows[i].hasNext()) {
						// 父区域找下一行
						if (parentRows[i].next() == -1) {
							return -1;
						}
						// 子区域重新开始找
						for (int j = i + 1; j < parentGridIndexes.size(); j++) {
							parentRows[j] = null;
						}
						curRow = null;
						result = next(i + 1);
					}
					return result;
				}

				if (curRow == null) {
					curRow = new FirstLastActiveRowIndex(viewer, gridIndex);
				}
				return curRow.next();
			}

			/**
			 * @param metaTable
			 *        元数据
			 * @param gridIndex
			 *        网格索引
			 * @return 网格索引对应的父网格的索引，没有父表为空，顺序从上级到下级排列。
			 */
			private List<Integer> getParentGridIndexes(BillMetaLinkedTable metaTable, int gridIndex) {
				List<Integer> result = new ArrayList<Integer>();

				while (true) {
					BillMetaTablePropItem propItem = metaTable.getTablePropItem(
							metaTable.GetTableIndexByGridIndex(gridIndex));
					if (propItem.parent == null) {
						// Ancestors are gathered from the nearest parent upwards. Reversing puts
						// the outermost first, which is the order the iterator selects rows in. A
						// grid whose table has no parent gives an empty list.
						Collections.reverse(result);
						return result;
					}
					gridIndex = metaTable.GetGridIndexByTableIndex(propItem.parent.getTableIndex());
					result.add(gridIndex);
				}
			}
		}

		/** 
		 * 逐行遍历一个区域的数据行，并选中当前行
		 *  
		 */
		class FirstLastActiveRowIndex {
			BillViewer viewer;
			int gridIndex; // 哪个区域
			int firstRowIndex; // 第一个数据行行号
			int lastRowIndex; // 最后一个数据行行号
			int activeRowIndex; // 当前活动网格行行号

			/**
			 * 初始化，默认在第一个网格行的上一行
			 * 
			 * @param viewer
			 *        表单
			 * @param gridIndex
			 *        区域索引
			 */
			FirstLastActiveRowIndex(BillViewer viewer, int gridIndex) {
				this.viewer = viewer;
				this.gridIndex = gridIndex;
				this.firstRowIndex = viewer.getFirstDataRow(gridIndex);
				this.lastRowIndex = viewer.getLastDataRow(gridIndex);
				this.activeRowIndex = -1;
			}

			/**
			 * 看是否还有下一行
			 */
			public boolean hasNext() {
				// A grid whose last data row lies before its first has no rows. An activeRowIndex
				// of -1 means the cursor is before the first data row.
				return lastRowIndex >= firstRowIndex && activeRowIndex < lastRowIndex;
			}

			/**
			 * @return 没有下一行，返回-1，否则返回下一个活动网格行。
			 */
			public int next() {
				if (!hasNext()) {
					return -1;
				}
				if (activeRowIndex == -1) {
					activeRowIndex = firstRowIndex;
				} else {
					++activeRowIndex;
				}
				// Each step selects the row in the grid and scrolls to it, so walking the rows
				// changes the visible selection.
				BillFormGrid2 grid = viewer.getBillForm().getGrid(gridIndex);
				grid.setSelectedRow(activeRowIndex);
				grid.ensureVisibleRow(activeRowIndex);
				return activeRowIndex;
			}
		}
	}
	
	private class RptRefreshPanelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (paras.length > 0) {
				IBillFormPanel ipanel = ui.getBillForm().getPanelContainer().getPanel("" + paras[0]);
				// A named panel is repainted only if it is a JPanel. With no argument, the whole
				// form is repainted.
				if (ipanel instanceof JPanel) {
					((JPanel) ipanel).repaint();
				}
			} else {
				ui.getBillForm().repaint();
			}
			return true;
		}
	}
	
	private class GetUICaptionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length > 1 ? VarUtil.toBoolean(paras[1]) : false;
			
			String result = "";
			// 单据本身的标题
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) {
				return ui.getMetaTable().Caption;
			}

			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);
			EBillFieldLocation lLocation = fld.getUILocation();
			// 单据级
			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					if (fld.FieldType != EBillFieldType.ebftMultiItemID) {
						int lDicComboID = VariantConvertor.toInt(ui.getValue(fld));
						result = (String) ui.getDictionary(fld).getFieldValue(lDicComboID, "NAME");
					} else {
						if (ui.BFUI().existsHead(key)) {
							result = ui.getCaption(key);
						}
					}
				} else if (ui.BFUI() != null && fld.ControlType == EControlType.etCOMBOBOX) {
					result = ui.BFUI().getHeadCaption(fld.Key);
				} else if (ui.BFUI() != null && ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			}
			// 网格级
			else if (ui.BFUI() != null && (lLocation == EBillFieldLocation.ebflUIDataRow
					|| lLocation == EBillFieldLocation.ebflUIFixRow || lLocation == EBillFieldLocation.ebflUIGroupRow)) {
				result = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
			}

			if (keyEnter) {
				// The pattern is CR followed by LF, so only that pair is removed. A lone CR or LF
				// stays.
				result = result.replaceAll(String.valueOf(new char[] { '\r', '\n' }), "");
			}

			return result;
		}
	}

	private class TransStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaLinkedTable table = ui.getMetaTable();
			BillMetaStatusCollection statusCol = table.getParentMetaData().getStatusCollection();
			for (BillMetaStatus sts : statusCol.values()) {
				// A numeric argument equal to a status value gives that status caption. Anything
				// else is returned unchanged.
				if (StringUtil.isNumeric(paras[0]))
					if (VarUtil.toInt(paras[0]) == sts.Value) {
						return sts.Caption;
					}
			}
			return paras[0];
		}
	}

	private class TransBillTypeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			for (BillMetaTable tbl : BillUIHelp.getBillMetaData().MetaTables.values()) {
				// A numeric argument equal to a table's Key2ID gives that table's caption.
				// Anything else is returned unchanged.
				if (StringUtil.isNumeric(paras[0]))
					if (VarUtil.toInt(paras[0]) == tbl.Key2ID) {
						return tbl.Caption;
					}
			}
			return paras[0];
		}
	}

	private class HasEntryRightImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String billKey = VarUtil.toString(paras[0]);
			if (App.hasEntryRight(billKey)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class NotTopValidStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			BillMetaLinkedTable metaTable = metaData.MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			// The result is a filter expression. It is "1=1" when the user has the operation right
			// for any checked workflow item, and "1=2" otherwise, including when the bill has no
			// workflow.
			if (wf == null) {
				return "1=2";
			}
			// Workflow items are checked from startLevel, which defaults to 1, so item 0 is
			// skipped unless 0 is passed.
			int startLevel = 1;
			if (paras.length > 1)
				startLevel = VarUtil.toInt(paras[1]);
			Env env = App.getEnv(ui);
			
			metaData = metaTable.getParentMetaData();
			MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
			for (int i = startLevel; i < wf.Count(); i++) {
				BillMetaWorkFlowItem wfi = wf.Item(i);
				// 当前单据的Key包含传入的Key时，按当前单据的Key判断权限
				String metaKey = ui.getMetaKey();
				// Once tableKey is replaced by the current bill's key, it keeps that value for the
				// remaining items.
				if(metaKey.contains(tableKey))
					tableKey = metaKey;
				boolean hasRight = CRights.hasOperationRight(env, metaRight,
						tableKey, wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
				DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
				if (hasRight) {
					return "1=1";
				}
			}
			return "1=2";
		}
	}

	private class InValidStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			BillMetaLinkedTable metaTable = metaData.MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null) {
				return "1=2";
			}
			String[] ins = null;
			if (paras.length > 1) {
				// The second argument lists workflow item indexes separated by commas. Without it,
				// no item is checked and the result is "1=2".
				ins = StringUtil.split("" + paras[1], ",");
			}
			Env env = App.getEnv(ui);
			for (int i = 0; i < wf.Count(); i++) {
				boolean goon = false;
				if (ins != null) {
					for (String insText : ins) {
						if (VarUtil.toInt(insText) == i) {
							goon = true;
							break;
						}
					}
				}
				if (goon) {
					BillMetaWorkFlowItem wfi = wf.Item(i);
					String metaKey = ui.getMetaKey();
					if(metaKey.contains(tableKey))
						tableKey = metaKey;
					metaData = BillUIHelp.getBillMetaData();
					boolean hasRight = CRights.hasOperationRight(env, App.getMetaRight(env, metaData.MergeRoleRights),
							tableKey, wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
					DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
					if (hasRight) {
						return "1=1";
					}
				}
			}
			return "1=2";
		}
	}

	private class NoImpl implements IUIFunctionImpl {// 无条件满足

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}

	}
	
	private class AlterRstImpl implements IUIFunctionImpl {// 无条件满足

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}

	}

	private class SumExpandImpl implements IUIFunctionImpl {// 求和表达式

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sFixRowKey = "";
			if (paras.length > 1) {
				sFixRowKey = VarUtil.toString(paras[1]);
			}
			return pGetSumExpand(ui, VarUtil.toString(paras[0]), sFixRowKey);
		}

	}

	private class UIGridUpdateValueImpl implements IUIFunctionImpl {// 前台按照连接字段对表体进行批量修改

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nTgtGrid = VarUtil.toInt(paras[0]);
			String sFindFilter = paras[1].toString();
			String[] asTgtFldKey = paras[2].toString().split(":");
			String[] asTgtFldValue = paras[3].toString().split(":");
			if (asTgtFldKey.length != asTgtFldValue.length) {
			}
			int nOldGrid = ui.getActiveGrid();
			int nOldRow = ui.getActiveRow();
			ui.setActiveGrid(nTgtGrid);
			BKRowSet rst = ui.getBillDoc().getRst(ui.getBillDoc().getMetaTable().getUIGrid(nTgtGrid).TableIndex);
			String sOldFilter = rst.getStrFilter();
			rst.setFilter(sFindFilter);
			if (rst.bkSize() > 0) {
				Vector<BKBookmark> bkmks = pGetBkmk(rst);
				int nCount = bkmks.size();
				rst.setFilter(sOldFilter);
				for (int i = 0; i < nCount; i++) {
					int nRow = ui.getBillUIForm().getRowByBookmark(nTgtGrid, bkmks.get(i));
					if (nRow > 0) {
						ui.setActiveRow(nRow);
						for (int j = 0; j < asTgtFldKey.length; j++) {
							ui.setValue(asTgtFldKey[j], true, true, asTgtFldValue[j]);
						}
					}
				}
				if (nCount == 0) {
					ui.setActiveRow(ui.getActiveGridRows() + 1);
					String[] asGroupFldKey = paras[4].toString().split(":");
					String[] asGroupFldValue = paras[5].toString().split(":");
					for (int i = 0; i < asGroupFldKey.length; i++) {
						ui.setValue(asGroupFldKey[i], true, true, asGroupFldValue[i]);
					}
					for (int i = 0; i < asTgtFldKey.length; i++) {
						ui.setValue(asTgtFldKey[i], true, true, asTgtFldValue[i]);
					}
				}
			} else {
				rst.setFilter(sOldFilter);
			}
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldRow);
			return true;
		}

	}

	private class OLDVALUEImpl implements IUIFunctionImpl {// 获得修改前的值，为空时返回空串

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (ui.getOldValue() == null) {
				return "";
			} else {
				return ui.getOldValue();
			}
		}

	}

	private class ParaValueImpl implements IUIFunctionImpl {// 获得参数值

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillUIForm BFUI = ui.getBillUIForm();
			if (BFUI != null) {
				if (paras.length == 2) {
					return BFUI.paraValue((String) paras[0], VarUtil.toInt(paras[1]));
				} else {
					return App.t(BFUI.paraValue((String) paras[0], null));
				}
			} else {
				return BillDocFunction.paraValue(ui.getBillDoc(), paras);
			}
		}

	}

	private class GetValidStatusImpl implements IUIFunctionImpl {// 用户有权限的有效状态条件

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null)
				return "1=2";

			Env env = App.getEnv(ui);
			String statusFldName = metaTable.MetaFields.Item(wf.StatusFieldKey).DBColumnName;
			String result = "";
			BillMetaStatusCollection statuses = metaTable.getParentMetaData().getStatusCollection();
			for (BillMetaWorkFlowItem wfi : wf.values()) {
				String metaKey = ui.getMetaKey();
				if (metaKey.contains(tableKey))
					tableKey = metaKey;
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				boolean hasRight = CRights.hasOperationRight(env,
						App.getMetaRight(env, metaData.MergeRoleRights), tableKey,
						wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
				DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
				if (hasRight) {
					if (!StringUtil.isBlankOrNull(wfi.SQLCondition)) {
						result = StringUtil.join(result,
								"(" + statusFldName + "="
										+ statuses.Item(wfi.StatusKey).Value
										+ " and " + wfi.SQLCondition + ")",
								" or ");
					} else {
						result = StringUtil.join(result,
								statusFldName + "="
										+ statuses.Item(wfi.StatusKey).Value,
								" or ");
					}
				}
			}
			if (StringUtil.isBlankOrNull(result)) {
				result = "1=2";
			} else {
				result = "(" + result + ")";
			}
			return result;
		}

	}

	private class NotInValidStatusImpl implements IUIFunctionImpl {// 用户没权限的状态条件

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null)
				return "1=1";
			String[] notins = null;
			if (paras.length > 1)
				notins = StringUtil.split(paras[1] + "", ",");
			if (null != notins) {
				Env env = App.getEnv(ui);
				for (String notin : notins) {
					int index = VarUtil.toInt(notin);
					if (index < wf.Count()) {
						BillMetaWorkFlowItem wfi = wf.Item(index);
						String metaKey = ui.getMetaKey();
						if (metaKey.contains(tableKey))
							tableKey = metaKey;
						BillMetaData metaData = BillUIHelp.getBillMetaData();
						boolean hasRight = CRights.hasOperationRight(env,
								App.getMetaRight(env, metaData.MergeRoleRights),
								tableKey, wfi.OptKey,
								metaData.MergeRoleRights, env.getRoleID());
						DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
						if (hasRight)
							return "1=2";
					}
				}
			}
			return "1=1";
		}

	}

	private class GetDSNPathImpl implements IUIFunctionImpl {// 获取dsn目录

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String dsn = App.getEnv(ui).getDSNWithNoPrefix();
			return App.getConfigPath(App.getEnv(ui)) + File.separator + "DSN"
					+ File.separator + dsn + File.separator;
		}

	}

	private class GetNextRoleImpl implements IUIFunctionImpl {// 获得下一个动作能操作的角色

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			int statusValue = VarUtil.toInt(ui.getValue(metaTable.MetaFields.Item(wf.StatusFieldKey)));
			String statusKey = metaTable.getUsedStatuses().ItemByValue(statusValue).Key;
			for (BillMetaWorkFlowItem wfi : wf.values()) {
				if (wfi.StatusKey.equalsIgnoreCase(statusKey)) {
					return CRights.getOperationRoles(metaTable.Key,
							wfi.OptKey, ui);
				}
			}
			return "";
		}

	}

	private class SetBillDataByKeyImpl implements IUIFunctionImpl {// 按SQL查询结果向表格追加数据行

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sSQL = VarUtil.toString(paras[1]);
			Env env = App.getEnv(ui);
			ArrayList<String> list = (ArrayList<String>) ui.getUIVariable().getObject("__sqllist");
			if (list == null)
				list = new ArrayList<String>();
			if ("True".equalsIgnoreCase(ui.getUIVariable().get("__batch"))) {
				list.add(sSQL);
				ui.getUIVariable().set("__sqllist", list);
				return true;
			} else if ("False".equalsIgnoreCase(ui.getUIVariable().get("__batch"))) {
				list.add(sSQL);
				BKRowSet[] rstSQLs = BKMSysBase.SysDBQuery_DBBatchQuery(list.toArray(new String[] {}), false, false, env);
				for (BKRowSet rstDB : rstSQLs) {
					if (rstDB.bkSize() > 0) {
						rstDB.bkBeforeFirst();
						BKRowSet rstDoc = ui.getBillDoc().rstData();
						while (rstDB.bkNext()) {
							rstDoc.bkInsertRow();
							rstDoc.clearRowInsertFlag();
							for (int i = 1; i <= rstDoc.getColumnCount(); i++) {
								String colName = rstDB.getColumnName(i);
								Object colValue = rstDB.bkGetObject(i);
								rstDoc.bkUpdateObject(colName, colValue);
							}
							int lastRow = ui.getLastDataRow(nGridIndex);
							ui.setRowNoShown(nGridIndex, ui.addNewRowAfter(nGridIndex, lastRow), rstDoc.getBookMark());
						}
					}
				}
				list.clear();
				return true;
			} else {
				BKRowSet rstDB = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstDB.bkSize() > 0) {
					rstDB.bkBeforeFirst();
					BKRowSet rstDoc = ui.getBillDoc().rstData();
					while (rstDB.bkNext()) {
						rstDoc.bkInsertRow();
						rstDoc.clearRowInsertFlag();
						for (int i = 1; i <= rstDoc.getColumnCount(); i++) {
							rstDoc.bkUpdateObject(rstDB.getColumnName(i), rstDB.bkGetObject(i));
						}
						int lastRow = ui.getLastDataRow(nGridIndex);
						ui.setRowNoShown(nGridIndex, ui.addNewRowAfter(nGridIndex, lastRow), rstDoc.getBookMark());
					}
					return true;
				}
			}
			return true;
		}

	}

	private class CheckUIErrAndShowImpl implements IUIFunctionImpl {// 检查是否存在控件属性错误

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sCheckCtrlKey = "";
			if (paras.length >= 1) {
				sCheckCtrlKey = paras[0].toString();
			}
			boolean bShowErr = true;// 默认检查到错误后弹出警告框
			if (paras.length > 1) {
				bShowErr = VarUtil.toBoolean(paras[1]);
			}
			int errorType = -1;
			if (paras.length > 2) {
				errorType = VarUtil.toInt(paras[2]);
			}

			String err = BillFormHelp.getFirstError(ui.getBillForm(),
					sCheckCtrlKey, errorType);
			if (bShowErr && !StringUtil.isBlankOrNull(err)) {
				if (App.isWebMid()) {
					IContext context = ContextUtil.get();
					App.addJavascriptList(context, "alert('" + JSONUtil.toSafeJson(err) + "');");
				} else {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), err,
							"提示", JOptionPane.WARNING_MESSAGE);
				}
				return true;
			}
			return false;
		}

	}

	private class MsgConditionImpl implements IUIFunctionImpl {// 根据条件是否成立，提示相应的消息

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			boolean condition = VarUtil.toBoolean(paras[0]);
			String msgTrue = VarUtil.toString(paras[1]);
			String msgFalse = VarUtil.toString(paras[2]);
			if (condition) {
				if (!StringUtil.isBlankOrNull(msgTrue)) {
					JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), msgTrue);
				}
			} else {
				if (!StringUtil.isBlankOrNull(msgFalse)) {
					JOptionPaneEx.showConfirmDialog(ui.BFDIALOG(), msgFalse);
				}
			}
			return condition;
		}

	}

	private static class GetNextAuditRolesImpl implements IUIFunctionImpl {// 根据表和下一审核状态，找到能执行到该状态的操作的所有角色

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String ret = "";
			String tableKey = VarUtil.toString(paras[0]);
			int nextStatus = VarUtil.toInt(paras[1]);
			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wfs = metaTable.MetaWorkFlow;
			if (wfs == null)
				return ret;
			BillMetaStatusCollection allStatus = metaTable.getParentMetaData().getStatusCollection();
			String uiOptKey = null;
			String nextStatusKey = "";
			for (BillMetaStatus status : allStatus.values()) {
				if (status.Value == nextStatus) {
					nextStatusKey = status.Key;
					break;
				}
			}
			for (BillMetaWorkFlowItem wf : wfs.values()) {
				ArrayList<BillMetaWFResult> aItems = new ArrayList<BillMetaWFResult>();
				wf.getAllWFResult(aItems);
				for (BillMetaWFResult wfResult : aItems) {
					if (wfResult.NextStatusKey.equalsIgnoreCase(nextStatusKey)) {
						uiOptKey = wf.OptKey;
						break;
					}
				}
				if (!StringUtil.isBlankOrNull(uiOptKey))
					break;
			}
			if (StringUtil.isBlankOrNull(uiOptKey))
				return ret;
			String sSQL = "select distinct META_NR_ROLE from scm_metarights where META_TYPE='OperationRight' and (META_KEY='"
					+ tableKey.toUpperCase() + ",-1' or META_KEY='"
					+ tableKey.toUpperCase() + "," + uiOptKey.toUpperCase()
					+ "')";
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
			if (rst.bkSize() > 0) {
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret += (rst.bkGetString("META_NR_ROLE") + ",");
				}
				ret = ret.substring(0, ret.length() - 1);
			}
			return ret;
		}

	}

	private static final IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);

	private class ShellImpl implements IUIFunctionImpl {// 服务器文件下载并打开

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String absFileName = "" + paras[0];
			byte[] bytes = null;
			if (attachmentMgr != null)
				bytes = attachmentMgr.downloadFile(App.getEnv(ui), absFileName);
			else
				bytes = BKMSysBase.downLoadAbsFile(absFileName, false, App.getEnv(ui));
			if (bytes == null && App.isWebMid()) {
				String directory = PathUtil.createAttFile(ui.getEnv(),
						SharedBundle.getServerConfigPath(),
						File.separator + "AttachMent", "").getAbsolutePath();
				absFileName = directory + File.separator + absFileName;
				if (attachmentMgr != null)
					bytes = attachmentMgr.downloadFile(App.getEnv(ui), absFileName);
				else
					bytes = BKMSysBase.downLoadAbsFile(absFileName, false, App.getEnv(ui));
			}
			if (bytes != null) {
				int last = (absFileName.lastIndexOf("/") > absFileName
						.lastIndexOf("\\")) ? absFileName.lastIndexOf("/")
						: absFileName.lastIndexOf("\\");
				String vFileName = absFileName.length() > last + 1 ? absFileName
						.substring(last + 1) : absFileName;
				String tmpdir = System.getProperty("java.io.tmpdir");
				if (!tmpdir.endsWith(File.separator))
					tmpdir = tmpdir + File.separator;
				int dotIndex = vFileName.lastIndexOf(".");
				int nameLength = vFileName.length();
				String sExt = StringUtil.right(vFileName, nameLength - dotIndex);
				vFileName = "Temp_"
						+ DateUtil.format(new Date(),
								"yyyyMMddHHmmss") + sExt;
				String path = tmpdir + "MyERP" + File.separator + "MapAttachMent"
						+ File.separator + vFileName;
				File filePath = new File(path);
				FileUtil.writeFile(bytes, filePath);
				if (App.isWebMid()) {
					if (paras.length > 1)
						AttachmentUtil.writeWebCommand(filePath, VarUtil.toString(paras[1]));
					else
						AttachmentUtil.writeWebCommand(filePath, "auto");
					return true;
				} else {
					String command = "cmd /c \"" + path + "\"";
					Runtime.getRuntime().exec(command);
					return true;
				}
			} else {
				return false;
			}
		}

	}

	private class DownLoadImpl implements IUIFunctionImpl {// 服务器文件下载到本地

		private FileDialog fDialog = null;

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (App.isWebMid()) {
				return true;
			}
			if (fDialog == null)
				fDialog = new FileDialog((Frame) null);
			String absFileName = ui.getUIExp().evaluateString("Value(path)");
			byte[] bytes = BKMSysBase.downLoadAbsFile(absFileName, App.getEnv(ui));
			if (bytes != null) {
				int last = (absFileName.lastIndexOf("/") > absFileName.lastIndexOf("\\")) ? absFileName
						.lastIndexOf("/")
						: absFileName.lastIndexOf("\\");
				String vFileName = absFileName.length() > last + 1 ? absFileName
						.substring(last + 1) : absFileName;
				fDialog.setFile(vFileName);
				fDialog.setTitle(App.t("另存为..."));
				fDialog.setMode(FileDialog.SAVE);
				fDialog.setModal(true);
				fDialog.setVisible(true);
				if (fDialog.getFile() != null) {
					String fileName = fDialog.getDirectory()
							+ fDialog.getFile();
					File file = new File(fileName);
					FileUtil.writeFile(bytes, file);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

	}

	private class GetSourceValueImpl implements IUIFunctionImpl {// 获取下级参照的上级单据指定字段的值

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (ui.getBillParent() == null)
				return true;
			BillMetaField oFld = ui.getBillParent().getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			if (oFld != null)
				return BillHelper.ConvertValue(ui.getBillParent().getValue(paras[0].toString()), oFld);
			else
				return "";
		}

	}

	private class EvalJSImpl implements IUIFunctionImpl {// 执行一个js

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return EvalJS.eval("" + paras[0]);
		}

	}

	private class EncryptPWDImpl implements IUIFunctionImpl {// 加密

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return PwdEncryptor.encryptPWD(paras[0].toString(), App.getEnv(ui));
		}

	}

	/**
	 * Arguments are filter, title, extension and default name, all optional. On the web tier it
	 * returns a server temp path without a dialog. Otherwise it returns the chosen absolute path,
	 * or "" on cancel.
	 */
	private class ShowSaveImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sFilter;
			if (paras.length > 0) {
				// String concatenation turns a null argument into the text "null", not "".
				sFilter = "" + paras[0];
			} else {
				sFilter = "";
			}

			String sTitle;
			if (paras.length > 1) {
				sTitle = "" + paras[1];
			} else {
				sTitle = App.t("download");
			}

			// file type to save
			String sExt = paras.length > 2 ? "" + paras[2] : "";

			// default file name
			String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
			// The file type is the text after the last dot, so "report.xlsx" gives "xlsx". A name
			// with no dot gives the whole name, because lastIndexOf returns -1.
			String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

			if (App.isWebMid()) {
				if (StringUtil.isBlankOrNull(sDefaultName)) {
					sDefaultName = "temp";
				}
				if (StringUtil.isBlankOrNull(sExt)) {
					sExt = "tmp";
				}
				// fileType is null only when no default name was passed, so only then is the
				// extension appended, e.g. "temp.tmp". A passed name without a dot gets no
				// extension, since fileType is then the whole name.
				if (StringUtil.isBlankOrNull(fileType)) {
					sDefaultName += "." + sExt;
				}
				return PathUtil.createTmpFilePath(App.getEnv(ui), "ShowSave", sDefaultName);

			} else {
				// the extension takes precedence over the filter
				String sFilefilter = "";

				if (StringUtil.isBlankOrNull(sExt)) {
					sFilefilter = sFilter;
				} else {
					sFilefilter = sExt;
				}

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sFilefilter.toLowerCase(), fileType == null ? sFilefilter : fileType, JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.SAVE_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				// A null parent centres the dialog on screen. Any result other than APPROVE_OPTION
				// leaves the empty string.
				int hinput = jfile.showSaveDialog(null);
				String sfile = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					sfile = jfile.getSelectedFile().getAbsolutePath();
				}
				return sfile;
			}
		}
	}
	
	/**
	 * Arguments are filter, title, extension, default name and filter name. On the web tier only
	 * the filter and filter name are used.
	 */
	private class ShowOpenImpl implements IUIFunctionImpl {
		
		private FileDialog fDialog = null;
		/**
		 * 1024 * 1024 = 1048576 bytes. This is the limit when MaxFileLength is not set.
		 */
		private static final long DEFAULT_SIZE = 1024 * 1024;
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// On the web tier the upload happens in the browser, so the result is a DelayExp. It
			// joins the attachment path with the UI variable AttachSrcPath, and the caller gets
			// the path only when it evaluates that expression.
			if (App.isWebMid()) {
				String sFilter = "";
				String sFilterName = "";
				if (paras.length > 0) {
					sFilter = VarUtil.toString(paras[0]);
				}
				if (paras.length > 4) {
					sFilterName = VarUtil.toString(paras[4]);
				}
				String path = PathUtil.createAttFilePath(App.getEnv(ui), SharedBundle.getServerConfigPath(), "AttachMent", "");
				IContext context = ContextUtil.get();
				App.addJavascriptList(context, "MAP_UIOptCenter.addattachment('" + sFilter+"','"+sFilterName+"')");
				Node node = Exp.getParseNode("{" + path + "}&GetUIVariable(AttachSrcPath)");
				DelayExp delayExp = new DelayExp(ui, node);
				return delayExp;
			} else {
				if (fDialog == null) {
					fDialog = new FileDialog((Frame) null);
				}

				String sTitle;
				if (paras.length > 1) {
					sTitle = "" + paras[1];
				} else {
					sTitle = App.t("upload");
				}

				// file type to open
				String sExt = paras.length > 2 ? "" + paras[2] : "All(*.*)|*.*";

				// default file name
				String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
				String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sExt.toLowerCase(), fileType == null ? sExt + "" : fileType,
						JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.OPEN_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				int hinput = jfile.showOpenDialog(null);
				String fileName = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					fileName = jfile.getSelectedFile().getAbsolutePath();
					DebugUtil.debug(">selectedFile=" + fileName);

					File file = new File(fileName);

					// The MaxFileLength suffix is case-sensitive. Plain digits are bytes, "512K"
					// gives 524288, and "2M" gives 2097152. Any value ending in "G" removes the
					// limit, and any other text keeps the 1 MB default.
					long maxFileSize = DEFAULT_SIZE;// 1MB
					String maxFileLength = App.getLoginUIIni("File", "MaxFileLength");

					if (!StringUtil.isBlankOrNull(maxFileLength)) {
						if (StringUtil.isNumeric(maxFileLength)) {
							maxFileSize = VarUtil.toLong(maxFileLength);
						} else if (maxFileLength.endsWith("K")) {
							maxFileSize = 1024 * VarUtil.toLong(maxFileLength.replace("K", ""));
						} else if (maxFileLength.endsWith("M")) {
							maxFileSize = 1024 * 1024 * VarUtil.toLong(maxFileLength.replace("M", ""));
						} else if (maxFileLength.endsWith("G")) {
							maxFileSize = Long.MAX_VALUE;
						}
					}

					System.out.println(file.length());
					// A file exactly at the limit is accepted. Only a strictly larger file raises
					// the error.
					if (file.length() > maxFileSize) {
						throw new BKError(12345, null, App.t("\u6587\u4ef6\u8fc7\u5927")+","+App.t("\u4e0d\u80fd\u8d85\u8fc7"+maxFileSize));
					}

					return fileName;
				}
				return "";
			}
		}
	}
	
	private class ShowOpenListImpl implements IUIFunctionImpl {
		
		private FileDialog fDialog = null;
		private static final long DEFAULT_SIZE = 1024 * 1024;
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// The browser collects several files into the UI variable AttachSrcPaths. The DelayExp
			// reads it when it is evaluated later.
			if (App.isWebMid()) {
				String sFilter = "";
				String sFilterName = "";
				if (paras.length > 0) {
					sFilter = VarUtil.toString(paras[0]);
				}
				if (paras.length > 4) {
					sFilterName = VarUtil.toString(paras[4]);
				}
				PathUtil.createAttFilePath(App.getEnv(ui), SharedBundle.getServerConfigPath(), "AttachMent", "");
				IContext context = ContextUtil.get();
				App.addJavascriptList(context, "MAP_UIOptCenter.batchAddAttachment('" + sFilter+"','"+sFilterName+"')");
				Node node = Exp.getParseNode("GetUIVariable(AttachSrcPaths)");
				DelayExp delayExp = new DelayExp(ui, node);
				return delayExp;
			} else {
				if (fDialog == null) {
					fDialog = new FileDialog((Frame) null);
				}

				String sTitle;
				if (paras.length > 1) {
					sTitle = "" + paras[1];
				} else {
					sTitle = App.t("upload");
				}

				// file type to open
				String sExt = paras.length > 2 ? "" + paras[2] : "All(*.*)|*.*";

				// default file name
				String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
				String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sExt.toLowerCase(), fileType == null ? sExt + "" : fileType,
						JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.OPEN_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				int hinput = jfile.showOpenDialog(null);
				String fileName = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					fileName = jfile.getSelectedFile().getAbsolutePath();
					DebugUtil.debug(">selectedFile=" + fileName);

					File file = new File(fileName);

					long maxFileSize = DEFAULT_SIZE;// 1MB
					String maxFileLength = App.getLoginUIIni("File", "MaxFileLength");

					if (!StringUtil.isBlankOrNull(maxFileLength)) {
						if (StringUtil.isNumeric(maxFileLength)) {
							maxFileSize = VarUtil.toLong(maxFileLength);
						} else if (maxFileLength.endsWith("K")) {
							maxFileSize = 1024 * VarUtil.toLong(maxFileLength.replace("K", ""));
						} else if (maxFileLength.endsWith("M")) {
							maxFileSize = 1024 * 1024 * VarUtil.toLong(maxFileLength.replace("M", ""));
						} else if (maxFileLength.endsWith("G")) {
							maxFileSize = Long.MAX_VALUE;
						}
					}

					System.out.println(file.length());
					if (file.length() > maxFileSize) {
						throw new BKError(12345, null, App.t("\u6587\u4ef6\u8fc7\u5927")+","+App.t("\u4e0d\u80fd\u8d85\u8fc7"+maxFileSize));
					}

					return fileName;
				}
				return "";
			}
		}
	}
	
	private class SetCurFieldImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Missing, null or blank arguments clear the current field.
			String fldKey = paras == null || paras.length == 0 ? null : VariantConvertor.toString(paras[0]);
			if (StringUtil.isBlankOrNull(fldKey)) {
				ui.SetCurFld(null);
			} else {
				BillMetaField fld = ui.getMetaTable().MetaFields.Item(fldKey);
				ui.SetCurFld(fld);
			}
			return true;
		}
	}
	
	private class GetExpandSrcValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String srcDBColumnName = VarUtil.toString(paras[0]);
			BillMetaField oCurFld = ui.GetCurFld();
			int gridIndex = ui.getActiveGrid();
			if (oCurFld != null) {
				// The current field's grid takes priority over the active grid.
				gridIndex = oCurFld.GridIndex;
			}
			// Outside an expansion, the active row is used. During an expansion, the row after the
			// matrix's current expand row is used, e.g. curExpandRowIndex 2 reads row 3.
			if (ui.getBillUIForm() != null && !ui.expandBill.isExpanding) {
				return ui.expandBill.getExpandSrcValue(oCurFld, gridIndex, ui.getActiveRow(), srcDBColumnName);
			} else {
				return ui.expandBill.getExpandSrcValue(oCurFld, gridIndex, ui.expandBill.getMatrix(gridIndex).curExpandRowIndex + 1, srcDBColumnName);
			}
		}
	}
	
	private class SequenceImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return BillMidLib.MBillSequence_getSequence(VarUtil.toString(paras[0]), VarUtil.toInt(paras[1]),
					VarUtil.toInt(paras[2]), App.getEnv(ui));
		}
	}
	
	private class SetEnvValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] is the key and paras[1] the value. Both go through toString, so a null
			// argument throws NullPointerException.
			App.getEnv(ui).setEnvValue(paras[0].toString(), paras[1].toString());
			return true;
		}
	}
	
	private class GetMultiLangDorpItemImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return MultiLanguage.INSTANCE.getActiveLanguageDropItem();
		}
		
	}
	
	private class GetDefaultLangImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return MultiLanguage.INSTANCE.getDefaultLang();
		}
	}
	
	private class SetCurLangImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// The language key is stored lowercased.
			ui.getEnv().setLanguage(VariantConvertor.toString(paras[0]).toLowerCase());
			return true;
		}
	}
	
	private class ReturnMultiLangValueImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VariantConvertor.toInt(paras[0]);
			// collect non-empty values as <lang>value</lang>
			ui.setActiveGrid(nGridIndex);
			String value = "";
			String sLang = null;
			String sLangValue = null;
			for(int i = ui.getFirstDataRow(); i<=ui.getLastDataRow();i++){
				ui.setActiveRow(i);
				sLangValue = ui.getValue("value").toString();
				// Rows with an empty value are skipped, so two filled rows give e.g.
				// "<en>Hello</en><de>Hallo</de>".
				if(sLangValue.length()>0){
					sLang = ui.getValue("LangKey").toString();
					value = value+"<"+sLang+">"+sLangValue+"</"+sLang+">";
				}
			}
			// Stored on the parent's UI variables, where InitMultiLang reads it back.
			ui.getBillParent().getUIVariable().set("MultiLangValue", value);
			return true;
		}
		
	}
	
	private class InitMultiLangImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VariantConvertor.toInt(paras[0]);
			String value = "";
			// With no stored value, every row starts empty.
			Object oValue = ui.getBillParent().getUIVariable().getObject("MultiLangValue");
			if(oValue!=null)
				value = oValue.toString();
			ui.showBill(true, true);
			ui.setActiveGrid(nGridIndex);
			ArrayList<String> list = MultiLanguage.INSTANCE.getActiveLanguageList();
			String defaultLang = MultiLanguage.INSTANCE.getDefaultLang();
			// the default language always takes the first row
			int nRowIndex = ui.addNewRow();
			ui.setActiveRow(nRowIndex);
			ui.setValue("LangKey", defaultLang);
			ui.setValue("LangCaption", MultiLanguage.INSTANCE.getLangCaption(defaultLang));
			ui.setValue("value", getLangValue(value,defaultLang));
			for(String sLang : list){
				// The default language already has the first row. The case-insensitive match keeps
				// it from appearing twice.
				if(sLang.equalsIgnoreCase(defaultLang))
					continue;
				nRowIndex = ui.addNewRow();
				ui.setActiveRow(nRowIndex);
				ui.setValue("LangKey", sLang);
				ui.setValue("LangCaption", MultiLanguage.INSTANCE.getLangCaption(sLang));
				ui.setValue("value", getLangValue(value,sLang));
			}
			return true;
		}

		// extracts the value for sLang from a multi-language string, or "" if none
		private String getLangValue(String value, String sLang) {
			String str = "";
			
			if(StringUtil.isBlankOrNull(value))
				return str;
			String sLangValue = MultiLanguage.INSTANCE.getMultiString(sLang, value);
			if(StringUtil.isBlankOrNull(sLangValue)){
				return str;
			}else{
				str = sLangValue;
			}
			return str;
		}
		
	}
	private class BatchDeleteDtlImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			int gridIndex = VarUtil.toInt(paras[0]);
			//filter can touch datatable columns only
			String filter = VarUtil.toString(paras[1]);
			
			// get old status
			int lOldGrid = ui.getActiveGrid();
			int lOldRow = ui.getActiveRow();
			
			// The active grid and row are switched for deleteRow and restored at the end.
			ui.setActiveGrid(gridIndex);
			//get first and last row in gridIndex -- grid shown index;
			int nFirstRow = ui.getFirstDataRow(gridIndex);
			int nLastRow = ui.getLastDataRow(gridIndex);
			
			// load rows that are not loaded yet before filtering
			BillFormTableModel2 model = ui.getBillForm().getGrid(gridIndex).getModel();
			for (int i = nFirstRow; i <= nLastRow; i++) {
				BillFormRow2 row = model.getRowByIndex(i);
				BKBookmark bkmk = row.bookmark;
				if (row.isNeedLoadData()) {
					ui.setRowNoShownEtc(gridIndex, i, bkmk);
				}
			}
			
			//get tableIndex use gridIndex relative to MetaTable
			// tableIndex is datatable's index
			int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(gridIndex);
			BKRowSet rst = ui.getBillDoc().getRst(tableIndex);
			String vOldFilter = rst.getStrFilter();
			// The filter is applied only for collecting bookmarks. The previous filter is put back
			// after the deletions.
			rst.setFilter(filter);
			
			if(rst.bkSize()>0){
				// All bookmarks are collected before the first delete, so the rowset walk finishes
				// before deleteRow runs.
				Vector<BKBookmark> bkmks = pGetBkmk(rst);
				int len = bkmks.size();
				for(int i=0;i<len;i++){
					int lRow = ui.getBillUIForm().getRowByBookmark(gridIndex, bkmks.get(i));
					// Only bookmarks that map to a positive grid row are deleted. Others are
					// skipped.
					if(lRow>0){
						ui.setActiveRow(lRow);
						ui.deleteRow();
					}
				}
			}
			rst.setFilter(vOldFilter);
			
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldRow);
			return true;
		}
		
	}
	
	/**
	 * Walks the rowset from before the first row and collects each bookmark in order. An empty
	 * rowset gives an empty vector. The rowset cursor is left past the last row.
	 */
	private Vector<BKBookmark> pGetBkmk(BKRowSet rst) throws Throwable {
		Vector<BKBookmark> result = new Vector<BKBookmark>();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			result.add(rst.getBookMark());
		}
		return result;
	}
	
	private class SetCtlPostionImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(fldKey);
			BillMetaUICommon uicommon = fld.getUICommon();

			int len = paras.length;
			// Any position argument not passed keeps the field's current metadata value. For
			// example, passing only key and 10 changes left alone.
			int left = len > 1 ? VarUtil.toInt(paras[1]) : uicommon.left;
			int top = len > 2 ? VarUtil.toInt(paras[2]) : uicommon.top;
			int width = len > 3 ? VarUtil.toInt(paras[3]) : uicommon.width;
			int height = len > 4 ? VarUtil.toInt(paras[4]) : uicommon.height;
			ui.BFUI().setHeadPos(fldKey, uicommon.PanelKey, left, top, width, height);

			ModBillFormFunction.getMetaUIInnerLabel(fld);

			return true;
		}
	}
	
	private class SetVisibleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			
			// paras[1] isvisible
			boolean visible = VarUtil.toBoolean(paras[1]);
			
			BillMetaField fld = ui.getMetaTable().MetaFields.ItemNotNull(fldKey);
			
			BillUIForm billUIForm = ui.getBillUIForm();
			// Field visibility can only be set once the form is loaded.
			if (billUIForm == null) {
				throw new RuntimeException("\u754c\u9762\u8fd8\u6ca1\u6709\u8f7d\u5165,\u65e0\u6cd5\u6267\u884cSetVisible()\u51fd\u6570.");
			}
			billUIForm.setFieldVisible(fld, visible, true);
			
			return true;
		}
	}
	
	private class GetVisibleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			
			BillMetaField fld = ui.getMetaTable().MetaFields.ItemNotNull(fldKey);
			
			return ui.getBillUIForm().getFieldVisible(fld);
		}
	}

	private class IsModifiedImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Returns false instead of failing when no form is loaded.
			if(ui.getBillUIForm() == null){
				return false;
			}
			return ui.getBillUIForm().BillModified;
		}
	}
	
	private class GetExpandFilterImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField oCurFld = ui.GetCurFld();
			// Needs a current field. The filter is for its column within the expanded grid.
			return ui.expandBill.getExpandColFilter(oCurFld.GridIndex, oCurFld.getColIndexInExpandedGrid());
		}
	}
	
	private class SumDSImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField curFld = ui.GetCurFld();
			BillDocument billDoc = ui.getBillDoc();
			int gridIndex = curFld.GridIndex;
			BillMetaUIGrid metaGrid = ui.getMetaTable().getUIGrid(gridIndex);
			BKRowSet virtualRst = billDoc.getRst(metaGrid.ExpandTblIndex);
			// The expand rowset is positioned on the active row's bookmark in the current field's
			// grid before the value is read.
			virtualRst.setBookMark(ui.getBookMark(curFld.GridIndex, ui.getActiveRow()));
			// Without arguments, the current field's own table index and column are used.
			int tableIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : curFld.getDBLocation();
			String dbColName = paras.length > 1 ? VarUtil.toString(paras[1]) : curFld.getDBColumnName();

			return billDoc.getExpandDataFieldValue(gridIndex, curFld.getColIndexInExpandedGrid(), tableIndex, dbColName);
		}
	}

	private class GroupValueImpl implements IUIFunctionImpl {

		/**
		 * 取当前字段在当前展开范围内的所有不重复的值；
		 * 行列转换表则返回该字段所有行的书签
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillMetaField curFld = ui.GetCurFld();
			BillDocument billDoc = ui.getBillDoc();
			int gridIndex = curFld.GridIndex;

			// A field linked to a data field reads from the linked field's table, not its own.
			int fldTableIndex = curFld.getLinkDataFld() != null ? curFld.getLinkDataFld().getDBLocation() : curFld.getDBLocation();
			// A column-row table holds one row per field, so rows are selected by the fieldKey
			// column instead of the current expand filter.
			if(ui.getMetaTable().isColumnRowTable(fldTableIndex)){
				BKRowSet dataRst = billDoc.getRst(fldTableIndex);
				BKBookmark[] bkmks = dataRst.fastFilter(new IndexFilter[]{new IndexFilter("fieldKey", curFld.Key)}, null);
				// No matching rows yields "" rather than an empty array.
				if(bkmks == null || bkmks.length == 0) {
					return "";
				}
				ArrayList<Object> allValue = new ArrayList<Object>();
				for(BKBookmark bkmk : bkmks) {
					// Each bookmark is paired with its table index so the caller can tell which
					// row set it belongs to.
					allValue.add(new TableIndexBookmarks(fldTableIndex, bkmk));
				}
				return allValue.toArray(new Object[0]);

			}else{
				IndexFilter[] filters = ui.expandBill.getCurExpandFieldFilter(gridIndex);
				BKRowSet dataRst = billDoc.getRst(fldTableIndex);
				BKBookmark[] bkmks = dataRst.fastFilter(filters, ui.expandBill.getCurExpandFldIndexString(gridIndex));
				if(bkmks == null || bkmks.length == 0) {
					return "";
				}
				// Moving through the bookmarks changes the row set's cursor, so its status is
				// saved here and restored after the loop.
				String rstStatus = dataRst.getRowSetStatus();
				ArrayList<Object> allValue = new ArrayList<Object>();
				for(BKBookmark bkmk : bkmks) {
					dataRst.setBookMark(bkmk);
					Object value = dataRst.bkGetObject(curFld.DBColumnName);
					// Values are deduplicated by equals and kept in first-seen order; a null value
					// is kept once like any other.
					if(!allValue.contains(value)) {
						allValue.add(value);
					}
				}
				dataRst.setRowSetStatus(rstStatus);
				return allValue.toArray(new Object[0]);
			}
		}

	}

	private class LevelInExpandDicTreeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The argument is inserted into the expression text as it stands, without quoting.
			return ui.evaluate("getProp(" + paras[0] + ",level)", "");
		}

	}

	private class GetAdvancedSearchDescriptionImpl implements IUIFunctionImpl {

		/*
		 * 高级过滤中获得设定描述规则文字
		 * */

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String sReturn = "";
			// A non-numeric grid argument becomes -1.
			int iGrid = StringUtil.isNumeric(paras[0]) ? VarUtil.toInt(paras[0]) : -1;
			// Colons separate column keys in the argument, so "A:B:C" becomes "A,B,C".
			String sColKeys = VarUtil.toString(paras[1]).replaceAll(":", ",");

			sReturn = ModEapCondition.GetAVSDescription(ui, iGrid, sColKeys);

			return sReturn;
		}
	}

	private class GetAdvancedSearchStringImpl implements IUIFunctionImpl {

		/*
		 * 高级过滤中获得生成的Where语句
		 * 参数3：为true时保存查询方案；参数4：方案键前缀；参数5：单据键
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int iGrid = -1;
			String sColKeys = "";
			String sUsgPreKey = "";
			String sReturn = "";
			boolean bSaveUserCfg = false;

			// Saving is on only when a third argument is present and equals "true", ignoring case.
			if (paras.length > 2 && paras[2].toString().equalsIgnoreCase("true"))
				bSaveUserCfg = true;

			if (StringUtil.isNumeric(paras[0]))
				iGrid = VarUtil.toInt(paras[0]);

			sColKeys = paras[1].toString().replaceAll(":", ",");
			if (paras.length > 3)
				sUsgPreKey = paras[3].toString();
			String sBillKey = "";
			if (paras.length > 4) {
				sBillKey = paras[4].toString();
			}
			sReturn = pGetAdvancedSearchWhereClause(ui, iGrid, sColKeys, bSaveUserCfg, sUsgPreKey, sBillKey);

			return sReturn;

		}

		private String pGetAdvancedSearchWhereClause(BillViewer ui, int iGrid, String sColKeys, boolean bSaveUserCfg, String sUsgPreKey, String sBillKey)
				throws Throwable {
			if (sUsgPreKey == null)
				sUsgPreKey = "";

			BillMetaLinkedTable oTable;
			// A non-empty bill key takes the table from metadata; otherwise the parent view's
			// document supplies it, so a parent view is needed in that case.
			if (sBillKey.length() > 0) {
				oTable = BillUIHelp.getMetaTable(sBillKey);
			} else {
				BillViewer oParentUI = ui.getBillParent();
				oTable = oParentUI.getBillDoc().getMetaTable();
			}

			// The terms are passed by reference so AddGridFldTerms can replace them; the WHERE
			// clause is always read from refValue after the call.
			RefParameter<BillTerms> oTerms = new RefParameter<BillTerms>(new BillTerms(App.getEnv(ui)));
			BillTerms oAdTerms = new BillTerms(App.getEnv(ui));
			oTerms.refValue = oAdTerms;

			// A failure while adding terms is printed and swallowed; the WHERE clause is then
			// built from whatever terms exist.
			try {
				ModEapCondition.AddGridFldTerms(oTerms, ui, iGrid, sColKeys); // 添加条件
			} catch (Throwable e) {
				e.printStackTrace();
			}

			String sReturn = "";
			sReturn = oTerms.refValue.getWhereClause(oTable, false, ui, false);

			RefParameter<String> strUserCfgSolution = new RefParameter<String>();
			RefParameter<String> strUserCfgCondition = new RefParameter<String>();
			if (bSaveUserCfg) { // 保存查询方案的内容
				ModEapCondition.TransZeroLevelTermsPropertys(oTerms.refValue, strUserCfgSolution, strUserCfgCondition);
				boolean b = false;
				b = ui.evaluateBoolean("_AdvancedSearch2DB()", "是否需要保存查询方案");
				if (b) {
					// Keys are the prefix plus a fixed suffix, e.g. prefix "PO" gives
					// {POAvsSolution}; ExtraValueSet runs only when _AdvancedSearch2DB() is true,
					// while the two property sets always run.
					ui.evaluateUIExp(String.format("ExtraValueSet({%sAvsSolution},{%s})", sUsgPreKey, strUserCfgSolution.refValue));
					ui.evaluateUIExp(String.format("ExtraValueSet({%sAvsCondition},{%s})", sUsgPreKey, strUserCfgCondition.refValue));
				}
				ui.evaluateUIExp(String.format("ERAF_PropertySet({%sAvsSolution},{%s})", sUsgPreKey, strUserCfgSolution.refValue));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({%sAvsCondition},{%s})", sUsgPreKey, strUserCfgCondition.refValue));
			}
			return sReturn;
		}

	}

	private class DocValueImpl implements IUIFunctionImpl {

		/**
		 * 按界面当前书签取当前表格对应行的指定列的值
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark vBkmk = ui.getBookMark();
			if (vBkmk == null)
				return null;

			BKRowSet rstDtl = ui.getBillDoc().getRst(ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid()).TableIndex);
			// The grid's previous bookmark is restored after the read, so the caller sees its row
			// set cursor unchanged.
			BKBookmark vOldBkmk = rstDtl.getBookMark();
			rstDtl.setBookMark(vBkmk);
			Object oValue = rstDtl.getObject(paras[0].toString());
			rstDtl.setBookMark(vOldBkmk);
			return oValue;
		}

	}

	private class DocValueExImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark vBkmk = ui.getBookMark();
			BKRowSet rstDtl = ui.getBillDoc().getRst(ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid()).TableIndex);
			BKBookmark vOldBkmk = rstDtl.getBookMark();

			Object oValue = null;
			// An empty row set or a fixed-row bookmark yields null without moving the cursor.
			if (rstDtl.bkSize() > 0 && !vBkmk.isFixRow()) {
				rstDtl.setBookMark(vBkmk);
				oValue = rstDtl.getObject(paras[0].toString());
				rstDtl.setBookMark(vOldBkmk);
			}
			return oValue;
		}
	}

	private class SetFocusImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			ui.getBillUIForm().setFieldFocus(paras);
			return true;
		}
	}

	private class CheckFieldImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer billViewer, String f, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]);

			BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(fldKey);
			// An unknown field key counts as a passed check.
			if (metaFld != null) {
				Object v = billViewer.getValue(metaFld);
				return billViewer.getBillUIForm().checkCell(metaFld, v);
			}
			return true;
		}

	}

	private class SetGridFilterImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			int gridIndex = VarUtil.toInt(paras[0]);
			String filter = VarUtil.toString(paras[1]);
			// The active grid and row are saved so refreshing and appending a row on the target
			// grid leave the caller's focus unchanged.
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(gridIndex);

			ui.SetGridFilter(gridIndex, filter);
			ui.getBillUIForm().gridRefresh(true);
			ui.getBillUIForm().addNewRow(gridIndex, -1);

			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);

			return true;
		}

	}

	/**
	 * 用于设置列表控件的下拉列表元素的方法
	 */

	private class SetDropItemsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (ui.getActiveGrid() > 0) {// gridIndex>0用来判断当前焦点是否在表体上
				if (ui.getActiveRow() < 0) {// row<0用来判断表格上是否有数据
					return null;
				}
			}
			ui.getBillUIForm().setDropItems(paras);
			return null;
		}
	}

	private class SetColumnDropItemsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			ui.getBillUIForm().setColumnDropItems(paras);
			return null;
		}

	}

	private class SetFieldForeColorImpl implements IUIFunctionImpl {

		/**
		 * 此函数设置表头字段的前景颜色
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			if (paras.length < 2) {
				throw new RuntimeException("SetFieldForeColor参数不足， 需要2个参数。");
			}

			String sFieldKey = VarUtil.toString(paras[0]);
			String sColor = VarUtil.toString(paras[1]);

			ControlUnit cu = ui.BFUI().getHeadCtrl(sFieldKey);
			if (cu != null) {
				// Commas are stripped before prefixing '#', so "FF,00,00" becomes "#FF0000"; an
				// unknown head field is ignored and true is still returned.
				sColor = "#" + sColor.replaceAll(",", "");
				Color foreColor = ColorUtil.toColor(sColor);
				cu.setForeColor(foreColor);
			}
			return true;
		}
	}

	private class UpdateParentUIImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			BillMetaLinkedTable metaTable = ui.getMetaTable();

			BillViewer parentView = ui.getBillParent();
			if (parentView == null) {
				return true;
			}

			BillMetaField BillID = metaTable.getBillIDField();

			// The parent is reloaded only when the bill has an ID and this table's key differs
			// from the parent's MetaTableKey; the result is true in every case.
			if (ui.getValue(BillID) != null && !ui.getMetaTable().Key.equals(parentView.getMetaTable().MetaTableKey)) {
				parentView.evaluateUIExp("MidEvalExp({LoadObject()})+ShowBill()");
				return true;
			}

			return true;
		}

	}

	private class UpdateViewExImpl implements IUIFunctionImpl {

		/**
		 * 参数 1:父界面的表格索引
		 *
		 * @param ui
		 * @param f
		 * @param paras
		 * @return
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillViewer parentView = ui.getBillParent();
			if (parentView == null) {
				return true;
			}
			BillMetaLinkedTable parentTable = parentView.getMetaTable();
			String sFilter = "";
			BillMetaField relationalFld = metaTable.getBillIDField();

			if (ui.getValue(relationalFld) == null) {
				return true;
			}

			String relationalValue = ui.getValue(relationalFld).toString();
			// The filter compares the bill ID column with the child's current bill ID value,
			// quoted by toSqlLiteral unless it is numeric.
			sFilter = relationalFld.getDBColumnName() + "=" + toSqlLiteral(relationalValue);

			int tableIndex = parentTable.MetaGrids.Item(nGridIndex).TableIndex;
			String tableName = parentTable.PropItems.Item(tableIndex).TableName;

			// A formula table name has its first character dropped and the rest evaluated on the
			// parent view to get the real table name.
			if (BillNormal.IsFormula(tableName)) {
				tableName = tableName.substring(1);
				tableName = parentView.evaluateString("MidEvalExp({" + tableName + "})", "");
			}

			String sSQL = "select * from " + tableName + " where " + sFilter;
			BKRowSet rstRule = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
			updateGridData(parentView, nGridIndex, rstRule, relationalFld.getDBColumnName(), relationalValue);
			parentView.getBillUIForm().gridRefresh(true);
			return true;
		}

		private String toSqlLiteral(String value) {
			// Only an optional minus, digits and an optional fraction pass unquoted, so "-12.5"
			// stays as is while "1e5" or "+3" are quoted; embedded quotes are doubled, so a'b
			// becomes 'a''b'.
			if (value.matches("-?\\d+(\\.\\d+)?")) {
				return value;
			}
			return "'" + value.replace("'", "''") + "'";
		}

		private void updateGridData(BillViewer parentView, int nGridIndex, BKRowSet rstRule, String relationalColName, String relationalValue) throws SQLException {
			int tableIndex = parentView.getMetaTable().MetaGrids.Item(nGridIndex).TableIndex;
			BKRowSet srcRowSet = parentView.getBillDoc().getRst(tableIndex);
			// A non-empty query result means the parent has a matching row to update, or a new row
			// is inserted for it; an empty result means the record is gone, so every parent row
			// whose relation column matches is deleted.
			if (rstRule.bkSize() != 0) {
				boolean bNew = true;
				srcRowSet.bkBeforeFirst();
				while (srcRowSet.bkNext()) {
					// Rows are matched by a case-insensitive string comparison, so "ab" and "AB"
					// count as the same relation value.
					if (srcRowSet.bkGetString(relationalColName).equalsIgnoreCase(relationalValue)) {
						bNew = false;
						break;
					}
				}
				if (bNew) {
					srcRowSet.bkFirst();
					srcRowSet.bkInsertRow();
				}
				// 只复制两边都有的列
				int listFieldCount = srcRowSet.getColumnCount();
				// Column indexes are 1-based; only columns present in both row sets are copied,
				// and the rest of the row is left untouched.
				for (int i = 1; i <= listFieldCount; i++) {
					String sColumnName = srcRowSet.getColumnName(i);
					if (rstRule.existColumn(sColumnName)) {
						srcRowSet.bkUpdateObject(sColumnName, rstRule.bkGetObject(sColumnName));
					}
				}
			} else {
				srcRowSet.bkBeforeFirst();
				while (srcRowSet.bkNext()) {
					if (srcRowSet.bkGetString(relationalColName).equalsIgnoreCase(relationalValue)) {
						srcRowSet.bkDeleteRow();
					}
				}
			}
		}

	}

	private class GridRefreshImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			int gridIndex = 0;
			boolean showAllLine = false;
			if (paras != null) {
				int length = paras.length;
				if (length > 0)
					gridIndex = VarUtil.toInt(paras[0]);
				if (length > 1)
					showAllLine = VarUtil.toBoolean(paras[1]);
			}

			// With no arguments grid 0 is refreshed without showing all lines; the caller's active
			// grid and row are restored afterwards.
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(gridIndex);

			ui.getBillUIForm().gridRefresh(true, showAllLine);
			ui.getBillUIForm().addNewRow(gridIndex, -1);

			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}

	}

	private class TextImpl implements IUIFunctionImpl {

		/**
		 * 参数1: 字段键; 参数2: true表示过滤Enter符号
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length>1 ? VarUtil.toBoolean(paras[1]) : false;
			String result = "";
			// A key equal to the table key, ignoring case, returns the form caption instead of a
			// field text.
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) { // 取表单的标题
				return ui.getMetaTable().Caption;
			}
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);

			EBillFieldLocation lLocation = fld.getUILocation();
			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					int lDicComboID = VarUtil.toInt(ui.getValue(fld));
					result = (String) ui.getDictionary(fld).getFieldValue(lDicComboID, "NAME");
				} else if (fld.ControlType == EControlType.etCOMBOBOX) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						String sStatus = pGetUsedStatus(ui.getBillDoc().getMetaTable().Key);
						result = pGetComboxCaption(ui, fld, sStatus);
					} else {
						result = pGetComboxCaption(ui, fld);
					}
				} else if (ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			} else if (lLocation == EBillFieldLocation.ebflUIDataRow || lLocation == EBillFieldLocation.ebflUIFixRow
					|| lLocation == EBillFieldLocation.ebflUIGroupRow) {
				result = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(), ui.getBillUIForm().pGetGridCol(fld));
			}
			// Only CR LF pairs are removed; a lone LF or CR stays.
			if (keyEnter)
				result = result.replaceAll(String.valueOf(new char[] { 13, 10 }), "");
			return result;

		}

		private String pGetComboxCaption(BillViewer ui, BillMetaField metaFld) throws Throwable {
			return pGetComboxCaption(ui, metaFld, "");
		}

		private String pGetComboxCaption(BillViewer ui, BillMetaField metaFld, String sStatus) throws Throwable {
			BillMetaUIComboBox oCombox = metaFld.getMetaUIComboBox();
			// Style 0 shows the stored value itself, style 2 maps the value to its caption, and
			// any other style gives "".
			if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdown)
				return VarUtil.toString(ui.getValue(metaFld));
			else if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdownList) {
				String[] asCaption = null;
				String[] asValue = null;
				if (metaFld.FieldType == EBillFieldType.ebftStatus) {
					// The status string has the form "Caption,Value;Caption,Value", e.g.
					// "Open,10;Closed,20" gives captions Open, Closed and values 10, 20.
					String[] aStatus = sStatus.split(";");
					asCaption = new String[aStatus.length];
					asValue = new String[aStatus.length];
					String[] sTmp = null;
					for (int i = 0; i < aStatus.length; i++) {
						sTmp = aStatus[i].split(",");
						asCaption[i] = sTmp[0];
						asValue[i] = sTmp[1];
					}
				} else {
					asCaption = oCombox.Caption.split(";");
					asValue = oCombox.Value.split(";");
				}
				for (int l = 0; l < asValue.length; l++) {
					// Both sides go through toInt, so "010" matches a stored 10.
					if (VarUtil.toInt(asValue[l]) == VarUtil.toInt(ui.getValue(metaFld)))
						return asCaption[l];
				}
			}
			return "";
		}

		/**
		 * Collects each workflow item's status and the next status of each of its results, without
		 * duplicates and in first-seen order; keys missing from the status collection are skipped.
		 */
		private String pGetUsedStatus(String sBillKey) {
			BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
			ArrayList<String> statusList = new ArrayList<String>();
			for (int i = 0; i < oWork.Count(); i++) {
				BillMetaWorkFlowItem oItem = oWork.Item(i);
				if (!statusList.contains(oItem.StatusKey)) {
					statusList.add(oItem.StatusKey);
				}
				for (int j = 0; j < oItem.Count(); j++) {
					BillMetaWFResult oWFRet = oItem.Item(j);
					if (!statusList.contains(oWFRet.NextStatusKey)) {
						statusList.add(oWFRet.NextStatusKey);
					}
				}
			}
			BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData().getStatusCollection();
			String sRet = "";
			for (int i = 0; i < statusList.size(); i++) {
				BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));
				if (oStatus != null)
					sRet += oStatus.Caption + "," + oStatus.Value + ";";
			}
			// Drops the trailing ';'; with no statuses the result stays "".
			sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;
			return sRet;
		}
	}

	/**
	 * Exports a field's display text: paras[0] is the field key, optional paras[1] strips CR LF
	 * from string results, optional paras[2] selects batch mode.
	 */
	private class ExportValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length > 1 ? VarUtil.toBoolean(paras[1]) : false;
			boolean bBatch = paras.length > (1 + 1) ? VarUtil.toBoolean(paras[1 + 1]) : false;// 判断是否批量生单
			Object result = "";
			// A key equal to the table's own key exports the table caption instead of a field
			// value.
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) {
				return ui.getMetaTable().Caption;
			}
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);
			EBillFieldLocation lLocation = fld.getUILocation();

			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					String sItemKey = null;
					if (fld.isHasFormulaItemKey()) { // 动态ItemKey
						sItemKey = ui.getUIExp().evaluateString(fld.getItemKey(), "计算动态ItemKey");
					} else {
						sItemKey = fld.getItemKey();
					}
					result = pGetDicCaption(App.getEnv(ui), ui.getValue(fld), sItemKey);
				} else if ((fld.ControlType == EControlType.etCOMBOBOX)) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						String sStatus = pGetUsedStatus(ui.getBillDoc().getMetaTable().Key);
						result = pGetComboxCaption(ui.getValue(fld.Key), ui.getCaption(fld.Key), fld, sStatus);
					} else {
						result = pGetComboxCaption(ui.getValue(fld.Key), ui.getCaption(fld.Key), fld);
					}
				} else if (fld.isDecimal()) { // 数值
					result = ui.getValue(fld);
				} else if (fld.ControlType == EControlType.etCHECKBOX) {
					String text = fld.Caption + ":";
					result = ui.getValue(fld);
					// 批量生单 复选框为真时，写入“是”
					if (bBatch) {
						if (VarUtil.toBool(result)) {
							result = "是";
						} else {
							result = "";
						}
					} else {
						if (VarUtil.toBool(result)) {
							text += "是";
						} else {
							text += "否";
						}
						result = text;
					}
				} else if (fld.ControlType == EControlType.etCHECKLISTBOX) {
					IUnitType unitType = ui.getUnitType(fld);
					if (unitType != null && unitType instanceof IUnitCheckListComboBox) {
						result = pGetCheckListBoxCaption((IUnitCheckListComboBox) unitType, ui.getValue(key));
					}
				} else if (ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			} else if (lLocation == EBillFieldLocation.ebflUIDataRow
					|| lLocation == EBillFieldLocation.ebflUIFixRow
					|| lLocation == EBillFieldLocation.ebflUIGroupRow) {
				// Grid fields are read from the active row only.
				Object value = ui.BFUI().getCellValue(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
				String Caption = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
				if (lLocation == EBillFieldLocation.ebflUIGroupRow) {
				}
				if (fld.isDecimal()) {
					result = value;
				} else if (fld.getGridColType() == EGridColType.eGCT_DICTIONARY) {
					String sItemKey = null;
					if (fld.isHasFormulaItemKey()) { // 动态ItemKey
						sItemKey = ui.getUIExp().evaluateString(fld.getItemKey(), "计算动态ItemKey");
					} else {
						sItemKey = fld.getItemKey();
					}
					result = pGetDicCaption(App.getEnv(ui), value, sItemKey);
				} else if (fld.getGridColType() == EGridColType.eGCT_CHECKBOX) {
					result = ui.BFUI().getCellValue(fld.GridIndex, ui.getActiveRow(), ui.getBillUIForm().pGetGridCol(fld));
					if (VarUtil.toBool(result)) {
						result = "是";
					} else {
						result = "";
					}
				} else if (fld.getGridColType() == EGridColType.eGCT_COMBOLIST) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						result = pGetGridComboxCaption(value, Caption, fld, "");
					} else {
						result = pGetGridComboxCaption(value, Caption, fld);
					}
				} else if (fld.getGridColType() == EGridColType.eGCT_CHECKLISTBOX) {
					IUnitType unitType = ui.getUnitType(fld);
					if (unitType != null && unitType instanceof IUnitCheckListComboBox) {
						result = pGetCheckListBoxCaption((IUnitCheckListComboBox) unitType, ui.getValue(key));
					}
				} else {
					result = Caption;
				}

			} else {
				// 其他位置的字段从billDoc取值
				result = ui.getBillDoc().GetFieldValueByObject(fld);
			}

			if (keyEnter && (result instanceof String)) {
				// The pattern is the two-character sequence CR LF, so only that exact pair is
				// removed; a lone "\n" or "\r" stays in the text.
				result = ((String) result).replaceAll(String.valueOf(new char[] { '\r', '\n' }), "");
			}
			return result;
		}

		/**
		 * Integer values give one caption and Integer[] give several; any other type, null, or an
		 * ID missing from the dictionary gives "".
		 */
		private String pGetDicCaption(Env env, Object value, String sItemKey) throws Throwable {
			String result = "";
			if (value != null) {
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
				if (value instanceof Integer) {
					int ID = (Integer) value;
					if (dic.existsItem(ID)) {
						result = dic.getItemCaption(ID, null);
					}
				} else if (value instanceof Integer[]) {
					Integer[] IDs = (Integer[]) value;
					for (int i = 0; i < IDs.length; i++) {
						Integer ID = IDs[i];
						// -1 表示全部
						if (ID != null && ID == -1) {
							// An ID of -1 adds "-1 全部," and does not stop the dictionary lookup,
							// so a -1 that also exists in the dictionary adds its caption too.
							result += ID + " 全部,";
						}
						if (ID != null && dic.existsItem(ID)) {
							result = result + dic.getItemCaption(ID, null) + ";";
						}
					}
					if (result.length() > 0) {
						// Drops the final separator, whether ',' or ';'; e.g. IDs {3,5} with
						// captions A and B give "A;B".
						result = result.substring(0, result.length() - 1);
					}
				}
			}
			return result;
		}

		private String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld) throws Throwable {
			return pGetComboxCaption(value, Caption, metaFld, "");
		}

		private String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld, String sStatus)
				throws Throwable {
			BillMetaUIComboBox oCombox = metaFld.getMetaUIComboBox();
			// Style 0 exports the value only, style 2 the value and its caption, and any other
			// style exports "".
			if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdown) {
				return VarUtil.toString(value);
			} else if (oCombox.Style.get() == EComboBoxConstants.vtComboDropdownList) {
				return VarUtil.toString(value) + " " + Caption;
			} else {
				return "";
			}
		}

		private String pGetGridComboxCaption(Object value, String Caption, BillMetaField metaFld) throws Throwable {
			return pGetGridComboxCaption(value, Caption, metaFld, "");
		}

		private String pGetGridComboxCaption(Object value, String Caption, BillMetaField metaFld, String sStatus)
				throws Throwable {
			return VarUtil.toString(value) + " " + Caption;
		}

		/**
		 * Collects every status the linked table's workflow starts from or moves to, as
		 * caption,value pairs.
		 */
		private String pGetUsedStatus(String sBillKey) {
			BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
			ArrayList<String> statusList = new ArrayList<String>();
			for (int i = 0; i < oWork.Count(); i++) {
				BillMetaWorkFlowItem oItem = oWork.Item(i);
				// Duplicates are skipped, so each status appears once, in workflow order.
				if (!statusList.contains(oItem.StatusKey)) {
					statusList.add(oItem.StatusKey);
				}
				for (int j = 0; j < oItem.Count(); j++) {
					BillMetaWFResult oWFRet = oItem.Item(j);
					if (!statusList.contains(oWFRet.NextStatusKey)) {
						statusList.add(oWFRet.NextStatusKey);
					}
				}
			}

			// 拼成 "名称,值;名称,值" 的形式
			BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData().getStatusCollection();
			String sRet = "";
			for (int i = 0; i < statusList.size(); i++) {
				BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));
				if (oStatus != null) {
					sRet += oStatus.Caption + "," + oStatus.Value + ";";
				}
			}
			// Drops the trailing ';', e.g. "Draft,10;Done,20"; gives "" when no status is found.
			sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;
			return sRet;
		}

		private String pGetCheckListBoxCaption(IUnitCheckListComboBox listBox, Object value) {
			String Caption = "";
			if (listBox != null && value != null) {
				String values = value.toString();
				if (!StringUtil.isBlankOrStrNull(values)) {
					// The stored value may separate items with ',' or ';'; items match
					// case-insensitively and become "value caption", joined by ';'.
					String[] splits = values.split(",|;");
					for (int i = 0; i < splits.length; i++) {
						for (int k = 0; k < listBox.getItemCount(); k++) {
							if (splits[i].equalsIgnoreCase(listBox.getItemValue(k))) {
								Caption += splits[i] + " " + listBox.getItemCaption(k) + ";";

							}
						}
					}
					if (!StringUtil.isBlankOrNull(Caption)) {
						Caption = Caption.substring(0, Caption.length() - 1);
					}
				}
			}
			return Caption;
		}
	}

	private class ChooseDealerImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			return App.getEnv(ui).getOperatorID();
		}

	}

	private class RoleRightLoadImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			RightLoad subOpt = new RightLoad();
			subOpt.doOpt(ui, "");

			return true;
		}
	}

	private class ShowMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return ui.bShowMapView;
		}
	}

	private class UnloadMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class RefreshMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class HideColImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			HideCol.action(ui);
			return true;
		}
	}

	private class ShowDicAdvanceCoditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.showDicAdvanceCodition(ui, paras);
			return true;
		}
	}

	private class DealEapConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.dealCondition(ui, paras);
			return true;
		}
	}

	private class GetChainBlurConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return Condition.getChainBlurCondition(ui, paras);
		}
	}

	private class DealDicAdvanceConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.dealDicAdvanceCondition(ui, paras);
			return true;
		}
	}

	private class GetMaxPeriodDateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			String sFormat = "yyyy-MM-dd HH:mm:ss";
			Date date = BKMSysBase.getDBDate(sFormat, App.getEnv(ui));
			return VarUtil.toInt(date);
		}
	}

	private class GetPeriodFirstDateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			Date BillDate = VarUtil.toDate(paras[0]);

			Env env = App.getEnv(ui);

			return ModPeriod.getInstance(env).getPeriodMinDate4BillDate(BillDate);
		}
	}

	private class GetDateRowLevelImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			BKBookmark vBkmk = ui.getBookMark();
			// With no current bookmark the level is 0.
			if (vBkmk == null)
				return 0;

			// Fixed rows and subtotal rows give 0; a data row gives the subtotal count plus one,
			// e.g. 2 subtotal levels give 3.
			if (!vBkmk.isFixRow() && !vBkmk.isSubTotal()) {
				Integer GridIndex = VarUtil.toInt(paras[0]);

				int iSubCount = ui.GetSubTotals(GridIndex).GetSubTotalCount();

				if (iSubCount <= 0)
					return 0;
				else
					return iSubCount + 1;
			}
			return 0;
		}
	}

	private class OpenBillByIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			// Exactly two non-blank parameters, bill key and bill ID, are required.
			if (paras.length != 2 || StringUtil.isBlankOrNull(paras[0]) || StringUtil.isBlankOrNull(paras[1])) {
				throw new BKError("公式OpenBillByID()参数错误");
			}

			String billKey = paras[0] + "";
			// A non-numeric ID throws NumberFormatException here, before the try below.
			int billID = Integer.parseInt(paras[1] + "");

			try {
				BillDocument oDoc = new BillDocument(App.getEnv(ui), BillUIHelp.getMetaTable(billKey));

				BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);

				oViewer.setBillParent(ui);
				oViewer.setMbModal(true);
				oViewer.showBillEx(0, 0, billID, billKey);

				ui.unloadMapView();

				ui.getBillUIForm().addOperation();
			} catch (Throwable e) {
				App.showErrorBox(e);
			}

			return true;
		}
	}

	private class InsertMapViewerRowsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = 0;
			String mapBillFilter = null;
			String mapPara = null;

			try {
				gridIndex = VarUtil.toInt(paras[0]);
				mapBillFilter = paras[1] + "";
				mapPara = paras[2] + "";

			} catch (Throwable ex) {
				// Fewer than three parameters end up here as this message; a null parameter
				// becomes the string "null".
				throw new Exception("填充下推图时出错，公式InsertMapViewRows参数设置错误。");
			}

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			pInsertMapViewer(ui, grid, mapBillFilter, mapPara);

			return true;
		}

		private void pInsertMapViewer(BillViewer ui, BillFormGrid2 grid, String mapBillFilter, String msPara)
				throws Throwable {
			BillDocument parentDoc = ui.getBillParent().getBillDoc();
			String mapData = BKMSysBase.getMapLayerDrawData(parentDoc.getMetaKey(), parentDoc.getBillID(),
					App.getGlobalEnv());
			JSONArray array = JSONArray.fromObject(mapData);

			HashMap<Integer, Integer> levels = new HashMap<Integer, Integer>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObj = (JSONObject) array.get(i);
				Integer parentID = jsonObj.getInt("parentId");
				Integer primaryID = jsonObj.getInt("primaryID");
				// 根据父节点计算出层级，维护每个节点的层级;
				Integer level;
				// A parentId of -1 marks a root node at level 1; each child is one level deeper
				// than its parent, e.g. root, then child 2, then grandchild 3.
				if (parentID == -1) {
					level = 1;
					levels.put(primaryID, level);
				} else {
					// Relies on every parent appearing in the array before its children; an unseen
					// parentId makes levels.get return null, and the unboxing then throws a
					// NullPointerException.
					level = levels.get(parentID) + 1;
					levels.put(primaryID, level);
				}
				pInsertSubNode(ui, grid, msPara, jsonObj, level);
			}
		}

		private void pInsertSubNode(BillViewer ui, BillFormGrid2 grid, String msPara, JSONObject jsonObj, int level) {
			int row = grid.getRowCount();
			// The cells below are written at index row, the grid's row count before the insert.
			grid.insertRow(row - 1, true);
			String dictName = jsonObj.getString("dictName").replace("\n", " ");
			grid.setCellValue(row, 0, dictName);
			grid.setCellValue(row, 1, jsonObj.getString("layerItemKey"));
			grid.setCellValue(row, 2, jsonObj.getString("dictId"));
			grid.setRowLevel(row, level);
		}
	}

	private class InsertMapViewRowsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = 0;
			String mapBillFilter = null;
			String mapPara = null;

			try {
				gridIndex = VarUtil.toInt(paras[0]);
				mapBillFilter = paras[1] + "";
				mapPara = paras[2] + "";

			} catch (Throwable ex) {
				throw new Exception("填充下推图时出错，公式InsertMapViewRows参数设置错误。");
			}

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			pInsertMapView(ui, grid, mapBillFilter, mapPara);

			return true;
		}

		private void pInsertMapView(BillViewer ui, BillFormGrid2 grid, String mapBillFilter, String msPara)
				throws Throwable {
			BKRowSet rst = BillMidLib.MBillGetMapTree_GetMapTreeByBillType(mapBillFilter, App.getEnv(ui));

			if (rst == null || rst.bkSize() == 0)
				return;

			// Only roots (ParentID=0) are walked here.
			rst.setFilter("ParentID=0");

			String sFocus = "";
			String sFilter = "";

			// 有参数时只保留带Focus的根节点
			if (msPara.trim().length() > 0 && rst.bkSize() > 0) {
				Object[][] avFocus = rst.getRows(null, null, new String[] { "Focus" });
				for (int i = 0; i < avFocus[0].length; i++) {
					// Both sides are wrapped in commas so that a Focus value like "1" does not
					// match inside "12"; each distinct value is kept once, in first-seen order.
					if ((avFocus[0][i] != null) && !((sFocus + ",").contains(("," + avFocus[0][i] + ",")))) {
						sFocus += ("," + avFocus[0][i].toString());
					}
				}

				if (sFocus.length() > 0)
					sFocus = sFocus.substring(1);

				Object[] vFocus = sFocus.split(",");

				for (int i = 0; i < vFocus.length; i++) {
					rst.setFilter("Focus='" + vFocus[i] + "'");
					// Under each Focus filter, the current row's MapDataID is taken, so only one
					// root per Focus value is kept.
					sFilter += (" or MapDataID=" + rst.bkGetString("MapDataID"));
				}

				// substring(3) drops the leading " or", giving e.g. "(MapDataID=5 or
				// MapDataID=9)".
				sFilter = "(" + sFilter.substring(3) + ")";
				rst.setFilter(sFilter);
			}

			// Root nodes are inserted at level 2.
			int level = 2;
			while (!rst.bkIsAfterLast()) {
				// The filter and bookmark are saved before the node call and restored after it, so
				// the loop resumes on the same root under the root filter before moving on.
				String vParentFilter = rst.getStrFilter();
				BKBookmark vParentBKmark = rst.getBookMark();

				int nParentID = rst.bkGetInt("MapDataID");

				pInsertSubNode(ui, grid, msPara, rst, nParentID, level);

				rst.setFilter(vParentFilter);
				rst.setBookMark(vParentBKmark);

				rst.bkNext();
			}
		}

		private void pInsertSubNode(BillViewer ui,BillFormGrid2 grid,String msPara, BKRowSet rst,
				int nParentID, int level) throws Throwable {
			String sShowCaption = "";
			int row;
			String sBillKey = "";
			RefParameter<String> sKey = new RefParameter<String>();
			
			// sKey starts as "0r" plus the detail ID. The caption helpers append "/" and a bill
			// type, giving for example "0r15/7".
			sKey.refValue = "0r" + rst.bkGetString("BillDtlID");
			if ( msPara.trim().length() == 0 ) {
				sShowCaption = this.pGetShowCaption(ui,rst,sKey);
			}
			else {
				sShowCaption = this.pGetShowHeadCaption(ui,msPara,rst,sKey);
			}
			
			// A bill type is found only when the key holds exactly one "/". When a caption helper
			// returns early because no bill row was found, nothing is appended: "0r15" splits into
			// one part, so the bill key column stays empty.
			String[] asTmp = sKey.getValue().split("/");
			String billTypeId = asTmp.length != 2 ? "" : asTmp[1];
			String billId = rst.bkGetString("BillID");
			if ( ! "".equals(billTypeId)) {
				sBillKey = BillKey2ID.getBillKeyByID( Integer.parseInt(billTypeId) );
			}
			
			// 记录所在行
			row = grid.getRowCount();
			grid.insertRow(row-1,true);
			grid.setCellValue(row,0,sShowCaption);
			grid.setCellValue(row,1,sBillKey);
			grid.setCellValue(row,2,billId);
			grid.setRowLevel(row,level);
			
			// This filter keeps only the children of nParentID. The recursive call replaces the
			// filter, so each child's filter and bookmark are saved before descending and restored
			// after. Without the restore, bkNext would move within the grandchild filter.
			rst.setFilter("ParentID=" + nParentID);
			// When the filter matches nothing, the cursor sits outside the rows and the recursion
			// stops here.
			if( rst.bkIsAfterLast() == false && rst.bkIsBeforeFirst() == false ) {
				while( rst.bkIsAfterLast() == false ) {
					String vParentFilter = rst.getStrFilter();
					BKBookmark vParentBKmark = rst.getBookMark();
					int nSubParentID = rst.bkGetInt("MapDataID");
					
					// Nodes are added depth-first, one level deeper per call, so each subtree
					// follows its parent row.
					this.pInsertSubNode(ui,grid,msPara,rst,nSubParentID,level+1);
					
					rst.setFilter(vParentFilter);
					rst.setBookMark(vParentBKmark);
					rst.bkNext();
				}
			}
		}

		private String pGetShowCaption(BillViewer ui,BKRowSet rstData, RefParameter<String> sKey) throws Throwable {
			String sRet;
			
			// Used when no field list is given. The caption has the form "<bill caption> <No>
			// 行号: <RowNo>  下推 <focus field caption>: <Amount>".
			BKRowSet rst = BillMidLib.MBillOperator_GetBillNoRow(rstData.bkGetInt("BillDtlID"),App.getEnv(ui));
			// If no bill row exists for the detail ID, the caption is empty and sKey gets no bill
			// type.
			if ( rst.bkSize() == 0 ) {
				return "";
			}
			rst.bkFirst();

			int nBillKeyID = rst.bkGetInt("BillType");
			
			String sCaption = "";
			String sFocusCaption = "";

			sCaption = BillUIHelp.getBillMetaData().MetaTables.Item(BillKey2ID.getBillKeyByID(nBillKeyID)).Caption;
			sFocusCaption = BillUIHelp.getBillMetaData().MetaTables.Item(BillKey2ID.getBillKeyByID(nBillKeyID)).getLinkedTable().MetaFields.Item(rstData.bkGetString("Focus")).Caption;
			// The bill type appended here comes from the looked-up bill row.
			sKey.refValue = sKey.getValue() + "/" + rst.bkGetString("BillType");
			sRet = String.format("%s %s   "+App.t("行号")+": %s  "+App.t("下推")+" %s: %s",
					           App.t(sCaption),
					           rst.bkGetString("No"),
					           rst.bkGetString("RowNo"),
					           App.t(sFocusCaption),
					           rstData.bkGetBigDecimal("Amount",4));
			return sRet;
		}

		private String pGetShowHeadCaption(BillViewer ui,String msPara,BKRowSet rstData, RefParameter<String> sKey) throws Throwable {
			String sDataSQL;
			BKRowSet rst = BillMidLib.MBillOperator_GetBillNoRow(rstData.bkGetInt("BillDtlID"),App.getEnv(ui));
			if ( rst.bkSize() == 0 ) {
				return "";
			}
			int nBillKeyID = rst.bkGetInt("BillType");
			BillMetaLinkedTable oMetaTable = BillUIHelp.getMetaTable( BillKey2ID.getBillKeyByID(nBillKeyID));
			
			// This query selects the requested fields from the bill's tables for this BillID only.
			sDataSQL = this.pGenerateLoadDataSQL(oMetaTable,msPara) + " where h.BillID=" + rstData.bkGetString("BillID");
			rst = BillMidLib.MBillContext_DBQuery(sDataSQL,App.getEnv(ui));

			String sCaption = oMetaTable.Caption;
			// msPara is a comma-separated list of field keys. Keys missing from the table, and
			// fields with no DB location, are skipped here exactly as in pGenerateLoadDataSQL, so
			// every column read below was selected.
			String[] asMapFld = msPara.split(",");
			String pGetShowHeadCaption = sCaption;
			BillMetaStatusCollection statusCol = oMetaTable.getParentMetaData().getStatusCollection();
			if ( rst.bkSize() > 0 ) {
				rst.bkFirst();
				for(int i=0; i<asMapFld.length; i++) {
					if ( oMetaTable.MetaFields.exists(asMapFld[i]) ) {
						BillMetaField oSrcFld = oMetaTable.MetaFields.Item(asMapFld[i]);
						if ( oSrcFld.getDBLocation() == EBillFieldLocation.ebflNone.get() ) continue;
						// A status field shows its status caption instead of the stored number.
						// The first pass collects the keys of all statuses whose Value equals the
						// stored value.
						if ( oSrcFld.DBColumnName.equalsIgnoreCase("Status") || asMapFld[i].equalsIgnoreCase("Status") ) {
							HashMap<String,String> colStatusKey = new HashMap<String,String>();
							for( BillMetaStatus oStatus : statusCol.values() ) {
								// 先找出当前的状态key
								if ( colStatusKey.containsKey(oStatus.Key) == false && 
								     oStatus.Value == rst.bkGetInt(oSrcFld.DBColumnName) ) {
									colStatusKey.put(oStatus.Key, oStatus.Key);
								}
							}
							BillMetaWorkFlow oWork = oMetaTable.MetaWorkFlow;
							// When a workflow item's own status matches, its caption is appended
							// once and the item's results are skipped. Otherwise the caption is
							// appended for every result whose next status matches, so one status
							// can appear several times.
							outer: for( BillMetaWorkFlowItem oItem : oWork.values() ) {
								if ( colStatusKey.containsKey(oItem.StatusKey) ) {
									BillMetaStatus oStatus = statusCol.Item(oItem.StatusKey);
									pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + oStatus.Caption;
									continue outer;
								}
								for( BillMetaWFResult oWFRet : oItem.values() ) {
									if ( colStatusKey.containsKey(oWFRet.NextStatusKey) ) {
										BillMetaStatus oStatus = statusCol.Item(oWFRet.NextStatusKey);
										pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + oStatus.Caption;										
									}
								}
							}
						}
						else {
							pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + rst.bkGetString(oSrcFld.DBColumnName);
						}
					}
				} // end for
			}
							
			// In this path the bill type comes from rstData's BillType, not from the looked-up
			// bill row.
			sKey.refValue = sKey.getValue() + "/" + rstData.bkGetString("BillType");
			return pGetShowHeadCaption;
		}

		private String pGenerateLoadDataSQL(BillMetaLinkedTable oMetaTable,
				String msPara) {
			String sTableNameSQL="";
			String sColumns = "";
			
			// Table 0 is aliased h, and table i is aliased d<i> and joined on BillID. With three
			// tables: "T0 h join T1 d1 on h.BillID=d1.BillID join T2 d2 on h.BillID=d2.BillID".
			for(int i = 0; i < oMetaTable.GetTableCount(); i++) {
				if ( i == 0 ) {
					sTableNameSQL = oMetaTable.getTableName(i) + " h";
				}
				else {
					sTableNameSQL = sTableNameSQL + " join " + oMetaTable.getTableName(i) + " d" + i +
							                                   " on h." + "BillID" + "=d" + i + "." + "BillID";
				}
			}
			
			String[] asMapFld = msPara.split(",");
			for(int i = 0; i < asMapFld.length; i++) {
				if ( oMetaTable.MetaFields.exists(asMapFld[i]) ) {
					BillMetaField oSrcFld = oMetaTable.MetaFields.Item(asMapFld[i]);
					if ( oSrcFld.getDBLocation() == EBillFieldLocation.ebflNone.get() ) continue;
					String sPos;
					if( oSrcFld.getDBLocation() == EBillFieldLocation.ebflHead.get() ) {
						sPos = "h.";
					}
					else {
						// A detail field's alias is built from its DB location, so that location
						// must equal the table's index in the join.
						sPos = "d" + oSrcFld.getDBLocation() + ".";
					}
					if ( sColumns.contains("," + sPos + oSrcFld.DBColumnName + ",") == false ) {
						if( sColumns.length() == 0 ) {
							sColumns = sPos + oSrcFld.DBColumnName;
						}
						else {
							sColumns = sColumns + "," + sPos + oSrcFld.DBColumnName;
						}
					}
				}
			}
			
			String sRet = "select " + sColumns + " from " + sTableNameSQL;
			return sRet;
		}

	}
	
	private class GetFirstCheckListBoxValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillUIForm().getValue((String)paras[0]);
		}
		
	}
	
	private class GetUIVariableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object obj = ui.getUIVariable().getObject(paras[0].toString());
			return obj;
		}
		
	}
	
	private class GetParentUIVariableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// Without a parent this returns an empty string, not null.
			if (ui.getBillParent() != null) {
				return ui.getBillParent().getUIVariable().getObject(paras[0].toString());
			}
			return "";
		}
		
	}
	
	
	private class GetPropImpl implements IUIFunctionImpl,IUIFunctionImpl2 {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras,null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras,dependItems);
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			// The first argument is registered as a dependency only when exactly two arguments are
			// given.
			if(node.jjtGetNumChildren() == 2) {
				globalExpProcess.setChildIsDepend(node, 0);
			}
			
		}

	}
	
	private class CheckUIHasErrImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			// The error type is -1 when no argument is passed. Any error found is raised as
			// BKError 12345; otherwise the result is true.
			int errorType = -1;
			if (paras.length > 0) {
				errorType = VarUtil.toInt(paras[0]);
			}
			String sErr = BillFormHelp.getFirstError(ui.getBillForm(),errorType);
			if (StringUtil.isBlankOrNull(sErr) == false) {
				throw new BKError(12345, "", sErr);
			}
			return true;
		}
	}
		
	private class RunUIOptImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			IUIOperationCenter optCenter = ui.getUIOperationCenter();
			optCenter.doOpt((String)paras[0]);
			return true;
		}		
	}
	
	private class HasParentImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			BillViewer o = ui.getBillParent();
			boolean b = false;
			// The flag is set only by a single argument equal to 1. For multi-bill tables, leaving
			// the flag unset requires a grandparent, while setting it accepts any parent. Other
			// table types accept any parent.
			if (paras.length == 1 && 1 == VarUtil.toInt(paras[0])) {
				b = true;
			}
			if (ui.getBillDoc().getMetaTable().TableType == EBillTableType.ebttMultiBill) {
				if (b) {
					return (o != null);
				}
				else {
					return (o != null && o.getBillParent() != null);
				}
			}
			else {
				return (o != null);
			}
		}
	}
	
	private class ReadOnlyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			// A viewer without a UI form counts as read-only.
			if (ui.getBillUIForm() == null) {
				return true;
			}
			else {
				return ui.getBillUIForm().isReadOnly();
			}
		}
		
	}

	private class SetValueByFavoriteImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			String _separator1 = VarUtil.toString(ui.evaluate("_separator1()",
					"\u53d6\u5f97 \u5b57\u6bb5key\u548c\u7528\u6237\u559c\u597d\u503c\u4e4b\u95f4\u7684\u5206\u9694\u7b26"));
			String _separator2 = VarUtil.toString(ui.evaluate("_separator2()",
					"\u53d6\u5f97 \u5b57\u6bb5\u4e4b\u95f4\u7684\u5206\u9694\u7b26"));
			String sFavorite = VarUtil.toString(paras[0]);
			// paras[0] holds entries separated by _separator2, each in the form
			// "key<_separator1>value". A key with no value clears the field, and entries with more
			// than two parts are ignored. Keys of the meta table are set directly; any other key
			// goes through ExtraValueSet with its key and value wrapped in braces.
			String[] fieldFavorites = StringUtil.splitHasNVL(sFavorite,_separator2, true);
			for(String fieldFavorite : fieldFavorites) {
				String[] favorite =  StringUtil.splitHasNVL(fieldFavorite,_separator1, true);
				if (favorite.length > 0) {
					if (ui.getMetaTable().MetaFields.exists(favorite[0])) {
						if (favorite.length == 1) {
							ui.setValue(favorite[0], null);
						}
						else if(favorite.length == 2) {
							ui.setValue(favorite[0], favorite[1]);
						}
					}
					else {
						if (favorite.length == 1) {
							ui.evaluateUIExp("ExtraValueSet({"+favorite[0]+"},{})");
						}
						else if(favorite.length == 2) {
							ui.evaluateUIExp("ExtraValueSet({"+favorite[0]+"},{"+favorite[1]+"})");
						}
					}
				}
			}
			return true;
		}
		
	}
	
	private class ValueImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pGetValue(ui, paras, null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			return pGetValue(ui, paras, dependItems);
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}
		
	}

	private class ValueNoErrorImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return eval(ui,paras,null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			// Any failure, including a bad argument, yields null instead of an error.
			try {
				return pGetValue(ui, paras, dependItems);
			}
			catch(Throwable ex) {
				return null;
			}

		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}
		
	}
	
	private class ExistValueImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, Object[] paras,
				IDependence dependItems) throws Throwable {
			// Failures here are logged and give null. The string-form eval below lets them
			// propagate.
			try {
				return pExistValue(ui, (String)paras[0],paras[1],dependItems);
			}
			catch(Throwable ex) {
				DebugUtil.error(ex);
				return null;
			}
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pExistValue(ui, (String)paras[0],paras[1],null);
		}
		
	}
	
	private boolean pExistValue(BillViewer ui,String fieldKey,Object value, IDependence dependItems) throws Throwable {
		BillMetaField field= ui.getMetaTable().MetaFields.ItemNotNull(fieldKey);
		if (dependItems != null && field != null) {
			dependItems.addDependItem(field);
		}
		// A head field compares its single value. A grid field scans rows from the first data row
		// up to, but not including, getLastDataRow.
		if (field.getUILocation() == EBillFieldLocation.ebflHead) {
			return VariantConvertor.isEquals(ui.getValue(field),value);
		}
		else {
			int gridIndex = field.GridIndex;
			int columnIndex = field.getColIndexInExpandedGrid();
			int rowIndex;
			for (rowIndex=ui.getFirstDataRow(gridIndex);rowIndex<ui.getLastDataRow(gridIndex);rowIndex++) {
			Object fieldValue = ui.getBillForm().getCellValue(gridIndex,rowIndex,columnIndex);
			if (VariantConvertor.isEquals(fieldValue, value)) {
				return true;
			}
			}
			return false;
		}
	}
	
	private class ValueColRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pValueColRow(ui, paras);
		}

	}
	
	private class MAXVALUEImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pGetUIMaxValue(ui, paras);
		}

	}
    
   private class IsEmptyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object v =ui.getValue((String)paras[0]);
			return VarUtil.isEmpty(v);
		}
		
	}
   
   private class NodeExistImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.nodeExist(ui, paras);
		}
		
	}
   
   private class CurValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object v = ui.getCurValue();
			// A null current value is returned as "".
			return v == null ? "" : v;
		}
   }
	
   private class CheckHasNextMapImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pCheckHasNextMap(ui);
		}
   }
   
   private class OpenBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillUIHandle.OpenBill(ui, paras);
			return null;
		}
		
   }
   
	private class OpenNewBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer parentUI, String f, Object[] paras)
				throws Throwable {
			// The thread-cached manager is used only when there is no parent UI.
			IBillViewerMgr parentViewerMgr = ThreadLocalCache.mgrCache.get();
			if (parentUI != null) {
				parentViewerMgr = parentUI.getInstanceViewerMgr();
			}
			return openBill(parentUI, parentViewerMgr, paras, false);
		}
	}


	private static Object openBill(BillViewer parentUI,
			IBillViewerMgr parentViewerMgr, Object[] paras, boolean attachParent)
			throws Throwable {
		// While rights are loading, no bill is opened, but the call still reports true.
		if (BillUIHelp.getIsLoadingRight()) {
			return true;
		}
		String metaKey = VarUtil.toString(paras[0]);
		String initFormula = null;
		if (paras.length > 1) {
			initFormula = VarUtil.toString(paras[1]);
		}
		IBillViewerMgr viewerMgr = null;
		// An optional third argument must be an IBillViewerMgr; anything else fails the cast.
		if (paras.length > 2) {
			viewerMgr = (IBillViewerMgr)paras[2];
		}

		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(metaKey);
		BillDocument doc = new BillDocument(App.getEnv(parentUI), metaTable);		
		BillViewer newUI = new BillViewer(parentViewerMgr,doc);
		if (attachParent) {
			newUI.setBillParent(parentUI);
		}
		if (viewerMgr != null) {
			newUI.setInstanceViewerMgr(viewerMgr);
		}
		newUI.setMbModal(false); //不是模态窗口
		newUI.setMbShowInnerParent(true);
	    
		// An init formula replaces the default entry operation. An empty formula counts as absent.
		if (initFormula != null && initFormula.isEmpty() == false) {
			newUI.evaluateUIExp(initFormula);
		}
		else {
			newUI.doEntryUIOperation();
		}
		return true;
	}
   
   private class SetTreeIconImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillUIHandle.setTreeIcon(ui, paras);
			return true;
		}
   }
   
   private class SetEnable implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			// An unknown field key is ignored and still returns true.
			if ( oFld == null ) return true;
			boolean enable = VarUtil.toBoolean(paras[1]);
			ui.getBillUIForm().setFieldEnable(oFld,enable);
			// The repaint makes the enable change visible.
			ui.getBillForm().repaint();
			return true;
		}
   }
	// 注册函数对应的实现类
	private class DBSQLPreGetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doDBSQLPreGetValue(App.getEnv(ui), paras);
		}
	}

	private class DBSQLPreImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doDBSQLPre(App.getEnv(ui), paras);
		}
	}

	private class DBQueryPreImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doQueryPre(App.getEnv(ui), paras);
		}
	}

	private class DBQueryImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return QueryFunctionHelper.doQuery(App.getEnv(ui), paras);
		}
	}

	private class GetDicTreeBkmkImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The tree's bookmarks are returned as one comma-separated string.
			return StringUtil.join(ui.getDicTreeInfo(VarUtil.toInt(paras[0])).getBkmks(), ",");
		}
	}

	private class OneCheckedOnly implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ModDictionary.dicGridOneRowChecked(ui, paras[0].toString());
			return true;
		}
	}

	private class DicPropDefItemSet implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ModDictionary.dicPropDefItemSet(ui);
			return true;
		}
	}

	private class TreeDicLoadImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.treeDicLoad(ui, paras[0].toString());
		}
	}

	private class DicStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicStatus(ui, paras);
		}
	}

	private class TreeDicStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.treeDicStatus(ui, paras);
		}
	}

	private class DicHasChildImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicHasChild(ui, paras);
		}
	}

	private class DicValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String func, Object[] paras) throws Throwable {
			return ModDictionary.dicValue(App.getEnv(ui), paras);
		}
	}

	private class MtlPropModeChange implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicMtlPropModeChange(ui, paras[0].toString());
		}
	}

	private class MtlPropDefInit implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ModDictionary.dicMtlPropDefInit(ui);
		}
	}

	private class DicExpandImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Two arguments give a row and a second integer, one argument gives a row only, and
			// none uses the default form.
			if (paras.length == 2) {
				ModDictionary.expandNode(ui, VarUtil.toInt(paras[0]), VarUtil.toInt(paras[1]));
			} else if (paras.length > 0) {
				ModDictionary.expandNode(ui, VarUtil.toInt(paras[0]));
			} else {
				ModDictionary.expandNode(ui);
			}
			return null;
		}
	}

	private class GetDicTreeIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Without an argument the active row is used.
			int nRow = (paras.length > 0) ? VarUtil.toInt(paras[0]) : ui.getActiveRow();
			return ModDictionary.getRowID(ui.BFUI(), nRow);
		}
	}

	private class DoDicDeleteImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sFormula = VarUtil.toString(paras[0]);
			String sDesc = VarUtil.toString(paras[1]);
			// The first two arguments are required; the mid-tier flag defaults to false and the ID
			// to 0.
			boolean bRunMid = (paras.length > 2) ? VarUtil.toBoolean(paras[2]) : false;
			int nID = (paras.length > 3) ? VarUtil.toInt(paras[3]) : 0;
			ModDictionary.dicDeleteByID(ui, sFormula, sDesc, bRunMid, nID);
			return true;
		}
	}

	private class GetDicTreeItemKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getDicTreeInfo(VarUtil.toInt(paras[0])).getItemKey();
		}
	}

	private class DicFolderSelectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ("" + paras[0]).indexOf("" + EnumItemMatchMask.eimmBranch) > 0;
		}
	}

	private class DicLeafSelectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ("" + paras[0]).indexOf("" + EnumItemMatchMask.eimmLeaf) > 0;
		}
	}

	private class DicHasParentIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// A missing or blank table key and an unknown table both yield false.
			if (paras.length == 0 || StringUtil.isBlankOrNull(paras[0])) {
				return false;
			}
			BillMetaTable tbl = BillUIHelp.getBillMetaData().MetaTables.Item(VarUtil.toString(paras[0]));
			if (tbl == null) {
				return false;
			}
			BillMetaLinkedTable metaTbl = tbl.getLinkedTable();
			return metaTbl.getDicHasParentID();
		}
	}

	private class GetDicSubIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first argument selects the dictionary tree and the second is the parent ID; the
			// filter and match mask come from that tree.
			DicTreeInfo dicTreeInfo = ui.getDicTreeInfo(VarUtil.toInt(paras[0]));
			String itemKey = dicTreeInfo.getItemKey();
			String sFilter = dicTreeInfo.getDicTreeFilter();
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), dicTreeInfo, false);
			IFilterData filterData = oDic.newFilter(sFilter);
			EnumItemMatchMask eMask = dicTreeInfo.getItemMatchMask();
			int parentID = VarUtil.toInt(paras[1]);
			return ModDictionary.getDicSubID(App.getEnv(ui), itemKey, parentID, filterData, eMask, oDic);
		}
	}

	private class NewDicSubIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments are item key, parent ID and filter; unlike GetDicSubIDImpl, no tree is
			// needed and the normal-select mask is always used.
			String itemKey = VarUtil.toString(paras[0]);
			String sFilter = VarUtil.toString(paras[2]);
			IDictionary oDic = BKDictionarys.getDictInstance(App.getEnv(ui), itemKey, "", sFilter, false);
			IFilterData filterData = oDic.newFilter(sFilter);
			// Fixed mask, independent of any tree setting.
			EnumItemMatchMask eMask = EnumItemMatchMask.eimmNormalSelect;
			int parentID = VarUtil.toInt(paras[1]);
			return ModDictionary.getDicSubID(App.getEnv(ui), itemKey, parentID, filterData, eMask, oDic);
		}

	}

	private class DicRefreshImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getBillForm().updateDict(paras[0].toString());
			return true;
		}
	}

	private class HideDicTreeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Folds the first panel of the main panel, which holds the dictionary tree.
			ui.getBillForm().getPanelContainer().getMainPanel().foldFirstPanel(false);
			return true;
		}
	}

	private class ExistsUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getUIVariable().exists(paras[0].toString());
		}
	}

	private class RemoveUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Removing an absent variable is not an error; the call returns true either way.
			if (ui.getUIVariable().exists(paras[0].toString())) {
				ui.getUIVariable().remove(paras[0].toString());
			}
			return true;
		}

	}

	private class SetUIVariableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = paras[0].toString();
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBoolean(paras[2]);
			}
			BillViewer actionUI = ui;
			// A true third argument writes the variable into the parent viewer instead of this
			// one.
			if (isFromParent) {
				actionUI = ui.getBillParent();
			}
			// An existing variable is updated with set; a new one is added with put.
			if (actionUI.getUIVariable().exists(key)) {
				actionUI.getUIVariable().set(key, paras[1]);
			} else {
				actionUI.getUIVariable().put(key, paras[1]);
			}
			return true;
		}
	}

	private class CheckDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillDocument oDoc = ui.getBillDoc();
			// The result goes into ResultCode, 1 when the data row set has rows and -1 when it is
			// empty; the call itself always returns true.
			oDoc.ResultCode = 1;
			if (oDoc.rstData().bkSize() <= 0) {
				oDoc.ResultCode = -1;
			}
			return true;
		}
	}

	private class CheckBillDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pCheckBillDate(ui, paras);
		}
	}

	private class SelectAllDtlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pSelectAllDtl(ui, paras);
		}
	}

	private class SelectAllDtlExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pSelectAllDtlEx(ui, paras);
		}
	}

	private class CIntUImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BigDecimal d = VarUtil.toBigDecimal(paras[0]);
			int n = 0;
			// Rounds up before truncating: 2.1 gives the int 3, while -2.7 gives -2 and is
			// returned as the double -2.0 from Math.rint.
			d = new BigDecimal(Math.ceil(d.doubleValue()));
			n = d.intValue();
			if (n > 0) {
				return Math.abs(n);
			}
			return Math.rint(n);
		}
	}

	private class GetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return paras[0].toString();
		}
	}

	private class RowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ui.getActiveRow();
		}
	}

	private class GetBasicScaleImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, final Object[] paras) throws Throwable {
			final BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			final BillMetaField oMtlFld = oFld.getItemField();
			// An empty unit field yields a scale of 1 without looking up the material.
			if (ui.getValue(paras[0].toString()) == null) {
				return 1;
			}
			final int iUnitID = VarUtil.toInt(ui.getValue(paras[0].toString()));
			// The material field must hold an integer; a material ID of zero or below yields a
			// scale of 1.
			final int nMtlID = Integer.parseInt(ui.getValue(oMtlFld.Key).toString());
			if (nMtlID <= 0) {
				return 1;
			}
			final IDictionary dic = ui.getDictionary(oMtlFld);
			final Object v = dic.getCtlValue(nMtlID, oFld.getItemPropKey(), "Scale");
			if (v != null) {
				final Object[] vv = (Object[]) v;
				if (vv != null && vv.length != 0) {
					int nIdx = -1;
					final Integer[] vvID = (Integer[]) vv[0];
					final Object[] vvScale = (Object[]) vv[1];
					final int count = vvID.length;
					// vvID and vvScale are parallel arrays: the scale for unit vvID[i] is
					// vvScale[i].
					for (int i = 0; i < count; ++i) {
						if (vvID[i].equals(iUnitID)) {
							nIdx = i;
							break;
						}
					}
					if (nIdx >= 0) {
						if (VarUtil.toBigDecimal(vvScale[nIdx]).signum() != 0) {
							return VarUtil.toBigDecimal(vvScale[nIdx]);
						}
					} else if (vvScale.length > 0) {
						return VarUtil.toBigDecimal(vvScale[0]);
					}
				}
			}
			// Reached when the material has no scale data, when the unit's own scale is zero, or
			// when the unit is absent and the scale list is empty.
			throw new Exception("#当前物料的计量单位为0，请检查数据库");
		}
	}
	
	private class DicMidImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, final Object[] paras) throws Throwable {
			int begin = VarUtil.toInt(paras[1]);
			int len = VarUtil.toInt(paras[2]);
			// The formula's start position is one-based and is passed one lower, so a start of 1
			// means the first character.
			return StringUtil.mid(ui.getValue(paras[0].toString()).toString(), begin - 1, len);	
		}
	}

	private class GetAllCostingMethodImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String fun, Object[] para) throws Throwable {
			// 存储计价方法的字符串--格式如下:
			// 名称,Key2ID;名称,Key2ID;...
			String billKey = ui.getMetaKey();
			// Costing methods are read from the metadata of the bill the viewer shows.
			final BMCostingMethods costingMethods = BillUIHelp.getBillMetaData().getMetaDataByBillKey(billKey)
					.getConstingMethods();
			String sRet = "";
			for (final BMCostingMethod oCosting : costingMethods.values()) { // 遍历所有计价方法
				sRet += oCosting.Caption + "," + oCosting.Key2ID + ";";
			}
			if (sRet.length() > 0) {
				sRet.substring(1);
			}
			return sRet;
		}
	}

	private class ValueForMultiUseImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			DebugUtil.debug(">BillUIExp.eval.FieldValue:func=" + f);
			String sFldKey = paras[0].toString();
			// Only the part before the first dot is used, so "Field.Sub" reads "Field".
			int nPos = sFldKey.indexOf(".");
			if (nPos != -1) {
				sFldKey = sFldKey.substring(0, nPos);
			}
			// "ID" is matched in any case and read from the head row; a null head ID yields 0.
			if (sFldKey.equalsIgnoreCase("ID")) {
				return (ui.getBillDoc().rstHead().bkGetString("ID") == null) ? 0
						: ui.getBillDoc().rstHead().bkGetString("ID");
			} else if (ui.getBillDoc().getMetaTable().MetaFields.exists(sFldKey)) {
				final BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);
				if (f.equalsIgnoreCase("GETSUBTOTALFIELDVALUE")) {
					if (oFld.FieldType == EBillFieldType.ebftDate) {
						String result = ui.getValue(sFldKey).toString();
						return String.format(result, "yyyy-mm-dd");
					} else {
						return null;
					}
				} else {
					return BillHelper.ConvertValue(ui.getValue(sFldKey), oFld);
				}
			} else {
				DebugUtil.debug(">BillUIExp:[" + sFldKey + "] not imp!");
				// Keys that are neither ID nor a field of the bill's table yield false.
				return false;
			}
		}
	}

	private class GetFirstCombValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			Object value = null;
			BillForm uiForm = ui.getBillUIForm().getBillForm();
			Object key = paras[0];
			ArrayList<CtrlItem> list = uiForm.getItemSet(key.toString(), -1);
			CtrlItem item = null;
			int count = list.size();
			if (list != null && count > 0) {
				// Defaults to the first item's value; an item whose value is "-9999" takes
				// precedence wherever it occurs.
				item = list.get(0);
				value = item.value;
				for (int i = 0; i < count; i++) {
					item = list.get(i);
					if (item.value.toString().equals("-9999")) {
						value = item.value;
						return value;
					}
				}
			}
			// Null when the item set is empty.
			return value;
		}
	}

	private class GetNativeCurrencyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final Env env = App.getEnv(ui);
			// The presence of a "SysInfo" bill selects the ERA lookup; otherwise the value is
			// cached in BillUISetting.
			final boolean isERA = BillUIHelp.getBillMetaData().MetaBills.exists("SysInfo");
			final int nativeCurrency;
			if (isERA) {
				nativeCurrency = VarUtil.toInt(ui.evaluateUIExp("ERAF_GetSysInfo({CurrentCurrencyId})"));
			} else {
				final BillUISetting setting = BillUISetting.getInstance();
				final Object o = setting.getValue(BillUISetting.KEY_BASEINF_HOMECURRENCY);
				if (o == null) {
					String rtn = BKMSysBase.SysProperty_GetProperty("HomeCurrencyID", "Public", env);
					if (rtn != null && rtn.length() != 0) {
						nativeCurrency = VarUtil.toInt(rtn);
					} else {
						nativeCurrency = 0;
					}
					// The result is cached even when it is 0, so a missing property is read only
					// once per setting instance.
					setting.setValue(BillUISetting.KEY_BASEINF_HOMECURRENCY, nativeCurrency);
				} else {
					nativeCurrency = VarUtil.toInt(o);
				}
			}
			return nativeCurrency;
		}
	}

	private class GetKjqSourceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final PeriodManager instance = PeriodManager.getInstance();
			final BKRowSet allPeriods = instance.getAllPeriod(ui);
			if (allPeriods != null && allPeriods.bkSize() > 0) {
				String sTemp = "";
				// Each period ID appears twice, as value and caption: IDs 3 and 4 give "3,3;4,4;"
				// before the trailing ';' is cut.
				for (allPeriods.bkBeforeFirst(); allPeriods.bkNext(); sTemp = sTemp + allPeriods.bkGetInt("ID") + ","
						+ allPeriods.bkGetInt("ID") + ";") {
				}
				if (sTemp.length() > 0) {
					return sTemp.substring(0, sTemp.length() - 1);
				}
			}
			// Null when there are no periods.
			return null;
		}
	}

	private class GetCaptionByBillTypeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			// A numeric argument is read as a table ID and mapped to its bill's caption; when no
			// bill is found the ID text itself is returned.
			final boolean value = StringUtil.isNumeric(paras[0]);
			if (value) {
				String lTableID = String.valueOf(paras[0]);
				final String sMetaTableKey;
				final BillMetaData billMetaData = BillUIHelp.getBillMetaData();
				sMetaTableKey = billMetaData.MetaTables.getBillKeyByID(VarUtil.toInt(paras[0]));
				if (sMetaTableKey.length() != 0 && billMetaData.MetaTables.exists(sMetaTableKey)) {
					lTableID = billMetaData.MetaTables.Item(sMetaTableKey).Caption;
				}
				return lTableID;
			} else {
				// Non-numeric arguments are returned unchanged.
				return paras[0];
			}
		}
	}

	private class GetCaptionByBillKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(final BillViewer ui, final String f, final Object[] paras) throws Throwable {
			final String billKey = VarUtil.toString(paras[0]);
			final BillMetaData billMetaData = BillUIHelp.getBillMetaData();
			final BillMetaTable metaTable = billMetaData.MetaTables.Item(billKey);
			if (metaTable != null) {
				return metaTable.Caption;
			}
			// An unknown bill key yields an empty string, not null.
			return "";
		}
	}

	private class SetDicTreeBkmkImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first argument selects the tree and the second is the new bookmark text.
			ui.getDicTreeInfo(VarUtil.toInt(paras[0])).setBkmks(VarUtil.toString(paras[1]));
			return true;
		}

	}

	private class SetDicListWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sWhereClause = VarUtil.toString(paras[1]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			DicTreeInfo treeInfo = ui.getDicTreeInfo(nGridIndex);
			treeInfo.setDicTreeWhereClause(sWhereClause);
			ui.setActiveGrid(nGridIndex);

			String SQL = ChainDictTools.getSQL(ui, treeInfo);
			int nShowRowCount = ui.getMetaTable().MetaGrids.Item(0).getShowRowCount();
			// 执行分页查询
			BKRowSet rst = (BKRowSet) ui.evaluate("MidEvalExp({GetMultiPageData({" + SQL + "}," + 0 + "," + nShowRowCount + ")})", "");

			rst.bkBeforeFirst();
			ChainDictTools.setGridData(ui, nGridIndex, rst);
			ChainDictTools.setPageCount(ui, SQL);
			ui.showBill(false, false);
			grid.redraw();
			grid.clearAllSelection();
			return true;
		}

	}

	// 重新载入上一层单据
	private class ReloadParentImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillViewer parent = ui.getBillParent();
			if (parent == null) {
				return false;
			}
			Env env = parent.getEnv();
			BillDocument oSrcDoc = parent.getBillDoc();
			String sSrcDoc = oSrcDoc.saveToStr();
			sSrcDoc = BillMidLib.MBillContext_MidSubOperation(sSrcDoc, "LoadObject", env);
			oSrcDoc.loadFromStr(oSrcDoc.getMetaTable().getParentMetaData(), sSrcDoc);
			parent.showBill(false, false, true, false, false);
			parent.getBillUIForm().doWillSetUIStatus();
			parent.getBillUIForm().doWillAddNewRow();
			return true;
		}
	}

	private class SetGridFilter4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sFilter = VarUtil.toString(paras[1]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			grid.setGridFilterNoTbl(sFilter);
			return true;
		}
	}

	private class LoadData4GridNoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			BillMetaUIGrid metaGrid = ui.getMetaTable().MetaGrids.Item(nGridIndex);
			if (paras.length > 1 && VarUtil.toBoolean(paras[1])) {
				grid.setCurrentPage(0);
			}
			int curPage = grid.getCurrentPage();
			int nShowRowCount = ui.getMetaTable().MetaGrids.Item(0).getShowRowCount();

			String sSQL = ChainDictTools.getChainSQL(ui, nGridIndex, metaGrid.GridDBSource, grid.getGridFilterNoTbl());

			ChainDictTools.setPageCount4Grid(ui, nGridIndex, sSQL);

			String sOrderBy = metaGrid.OrderBy;
			if (!StringUtil.isBlankOrNull(sOrderBy)) {
				sSQL += " order by " + sOrderBy;
			}

			// 执行分页查询
			BKRowSet rst = (BKRowSet) ui.evaluate("MidEvalExp({LoadMultiPageData4NoTbl({" + sSQL + "}," + curPage + "," + nShowRowCount + ")})", "");
			ui.getBillUIForm().loadGrid4RowSet(nGridIndex, rst);
			grid.clearAllSelection();
			return true;
		}

	}

	private class SetGridRowSet4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);

			if (paras.length > 1 && paras[1] instanceof BKRowSet) {
				ui.getBillUIForm().loadGrid4RowSet(nGridIndex, (BKRowSet) paras[1]);
			}
			return true;
		}
	}

	private class RefreshGrid4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			ui.getBillUIForm().loadGrid4RowSet(nGridIndex, grid.getGridRowSet());
			return true;
		}

	}

	private class DefaultListWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String trgValue = VarUtil.toString(paras[0]);
			return ChainDictTools.getChainDicDefaultWhereClause(ui, trgValue);
		}
	}

	private class FirstDataRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length == 1) {
				return ui.getFirstDataRow(VarUtil.toInt(paras[0]));
			} else {
				return ui.getFirstDataRow();
			}
		}
	}

	private class ShowBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bShowBillModal = false;
			boolean bShowInnerParent = false;
			if (App.isWebMid()) {
				bShowBillModal = ui.isMbModal();
				bShowInnerParent = ui.isMbShowInnerParent();
			}
			boolean bShowMaxMinButton = true;
			boolean bConditionUI = false;
			boolean bOnTaskBar = false;

			if ((paras != null) && (paras.length > 0)) {
				if ((paras.length > 0) && !StringUtil.isBlankOrNull(paras[0])) {
					bShowBillModal = Boolean.parseBoolean(paras[0].toString());
				}
				if ((paras.length > 1) && !StringUtil.isBlankOrNull(paras[1])) {
					bShowInnerParent = Boolean.parseBoolean(paras[1].toString());
				}
				if ((paras.length > 2) && !StringUtil.isBlankOrNull(paras[2])) {
					bShowMaxMinButton = Boolean.parseBoolean(paras[2].toString());
				}
				if ((paras.length > 3) && !StringUtil.isBlankOrNull(paras[3])) {
					bConditionUI = Boolean.parseBoolean(paras[3].toString());
				}
				if ((paras.length > 4) && !StringUtil.isBlankOrNull(paras[4])) {
					bOnTaskBar = Boolean.parseBoolean(paras[4].toString());
				}
			}
			
			ui.showBill(bShowBillModal, bShowInnerParent, bShowMaxMinButton, bConditionUI, bOnTaskBar);
			ui.getBillUIForm().doWillSetUIStatus();
			ui.getBillUIForm().doWillAddNewRow();
			return true;
		}
	}

	private class GetBkmkImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark bkmk = ui.getBookMark();
			if (bkmk == null) {
				return null;
			}
			int bkmkI = bkmk.getI();
			if (bkmk.isSubTotal()) {
				bkmkI = -bkmkI;
			}
			return bkmkI;
		}

	}

	private class SetTabVisibleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillUIForm.doSetTabVisible(ui, ui.BFUI().getPanelContainer(), "" + paras[0], Boolean.parseBoolean(paras[1].toString()));
			return true;
		}
	}

	private class GetMultiUIOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bIsParent = VarUtil.toBoolean(paras[0]);
			boolean bIsIncludeWorkFolw = VarUtil.toBoolean(paras[1]);
			String ret = "";
			BillMetaLinkedTable oTable = null;
			if (bIsParent) {
				oTable = ui.getBillParent().getBillDoc().getMetaTable().getMetaTable();
			} else {
				oTable = ui.getBillDoc().getMetaTable().getMetaTable();
			}
			List<String> oCol = oTable.getUIOptKeys();
			for (int i = 0; i < oCol.size(); i++) {
				BillMetaUIOpt oUIOpt = oTable.getUIOpt(oCol.get(i));
				if ((oUIOpt != null) && (oUIOpt.MultiAllow)) {
					ret += (oUIOpt.Caption + "," + oUIOpt.getKey() + ";");
				}
			}
			if (bIsIncludeWorkFolw) {
				Env env = App.getEnv(ui);
				BillMetaWorkFlow oMetaWorkFlow = oTable.MetaWorkFlow;
				int lRoleID = env.getRoleID();
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				MetaRight oRight = App.getMetaRight(env, metaData.MergeRoleRights);
				for (BillMetaWorkFlowItem oFlowItem : oMetaWorkFlow.values()) {
					BillMetaUIOpt oUIOpt = oTable.getUIOpt(oFlowItem.OptKey);
					if (oUIOpt.MultiAllow) {
						if (CRights.hasOperationRight(env, oRight, oTable.Key, oUIOpt.getKey(), metaData.MergeRoleRights, lRoleID)) {
							ret += (oUIOpt.Caption + "," + oUIOpt.getKey() + ";");
						}
						if (oUIOpt.CanBeReserve && CRights.hasOperationRight(env, oRight, oTable.Key, oUIOpt.getKey() + "-R", metaData.MergeRoleRights, lRoleID)) {
							ret += (oUIOpt.ReserveCaption + "," + oUIOpt.getKey() + "-R" + ";");
						}
					}
				}
			}
			return ret;
		}
	}

	private class SetFocusTabByIndexImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			int index = VarUtil.toInt(paras[1]);
			boolean refVisible = VarUtil.toBoolean(paras[2]);
			BillUIForm.doSetFocusTab(ui, key, index, refVisible);
			return true;
		}
	}

	private class SetFocusTabByKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			BillUIForm.doSetFocusTab(ui, key);
			return true;
		}
	}
	
	private class isFocusTabByKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			return BillUIForm.isFocusTab(ui, key);
		}
	}

	private class EvalExpImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			try {
				return pEvaluateUIExp(ui, paras[0].toString(), null);
			} catch (Throwable e) {
				boolean bThrowError = true;
				if (paras.length > 1 && StringUtil.isBoolean(paras[1])) {
					bThrowError = VarUtil.toBoolean(paras[1]);
				}
				if (!bThrowError) {
					e.printStackTrace();
					return null;
				} else {
					throw e;
				}
			}
		}
	}

	private class InInitDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			PeriodManager instance = PeriodManager.getInstance();
			Env env = App.getEnv(ui);
			BKDate dCurValue = instance.getM_sCurrentDate(env);
			BKDate dDate = dCurValue;
			BKDate dStartDate;
			BKDate m_sJustStartDate = instance.getM_sJustStartDate(env, dCurValue);
			if (m_sJustStartDate == null) {
				if (instance.getStartPeriod(env, dDate)) {
					dStartDate = dDate;
				}else {
					dStartDate = instance.getM_sStartDate();
				}
			}else {
				if (instance.getEnableExPeriod(env, dDate)) {
					dStartDate = dDate;
				}else {
					dStartDate = instance.getM_sEnableDateEx();
				}
			}
			Boolean bInPeriod = false;
			if (dStartDate.getValue() == null || dStartDate.getValue().getTime() == 0) {
				return bInPeriod;
			}
			BKDate date = new BKDate();
			date.setValue((Date)ui.getValue(paras[0].toString()));
			if (date.after(dStartDate) && 
				date.before(dCurValue)) {
					bInPeriod = true;
			}
			return bInPeriod;
		}
	}

	private class GetChangeScaleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lNew = 0;
			int lOld = 0;
			if (ui.getOldValue() == null) {
				return 1;
			}
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			BillMetaField oMtlFld = oFld.getItemField();
	
			Integer lMtlID = (Integer) ui.getValue(oMtlFld.Key);

			if (lMtlID <= 0) {
				return 1;
			}
	
			IDictionary dic = ui.getDictionary(oMtlFld);
			Object[] v = (Object[]) dic.getCtlValue(lMtlID, oFld.getItemPropKey(), "Scale");
			// 没有换算数据，直接返回1
			if (v == null || (v != null && v.length == 0)) {
				return 1;
			}
			BigDecimal dCurScale = BigDecimal.ZERO;
			BigDecimal dOldScale = BigDecimal.ZERO;
			lNew = VarUtil.toInt(ui.getCurValue());
			lOld = VarUtil.toInt(ui.getOldValue());

			int lIdx = -1;
			Object[] v0 = null;
			if (v[0] != null) {
				v0 = (Object[]) v[0];
				for (int i = 0; i < v0.length; i++) {
					if (v0[i] != null && ((Integer) v0[i]).equals(lNew)) {
						lIdx = i;
						break;
					}
				}
			}
			Object[] v1 = null;
			if (v[1] != null) {
				v1 = (Object[]) v[1];
			}
			if (lIdx >= 0) {
				dCurScale = VarUtil.toBigDecimal(v1[lIdx]);
				lIdx = -1;
				for (int i = 0; i < v0.length; i++) {
					if (((Integer) v0[i]).intValue() == lOld) {
						lIdx = i;
					}
				}

				if (lIdx >= 0) {
					dOldScale = VarUtil.toBigDecimal(v1[lIdx]);
					if (dCurScale.signum() == 0) {
						dCurScale = BigDecimal.ONE;
					}
					if (dOldScale.signum() == 0) {
						dOldScale = BigDecimal.ONE;
					}
					return dCurScale.divide(dOldScale, MathContext.DECIMAL128);
				}
				return 1;
			}
			return 1;
		}
	}

	private class GetBKRowSetByDicImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String dicKey = VarUtil.toString(paras[0]);
			Env env = App.getEnv(ui);
			IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, dicKey);
			BillMetaLinkedTable itemMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(dicKey).getLinkedTable();
			String sTableName = itemMetaTable.PropItems.Item(1).TableName;
			ControlUnit headCtl = ui.BFUI().getHeadCtrl(ui.GetCurFld().Key);
			IUnitDict unit = (IUnitDict) headCtl.getType();
			DicProfileWrapper wrapper = unit.getModel().getDicProfile();
			IFilterData oFilter = wrapper.filter;
			EnumItemMatchMask oMask = wrapper.treeMask;
			List<String> idList = new ArrayList<>();
			if (paras[1] != null && VarUtil.toString(paras[1]).length() > 0) {
				String[] dicIDs = VarUtil.toString(paras[1]).split(";");
				for (int i = 0; i < dicIDs.length; i++) {
					int dicID = VarUtil.toInt(dicIDs[i]);
					Integer[] childIds = oDic.getChildren(dicID, oFilter, oMask);
					Integer[] parentIds = oDic.getParentIDPath(dicID);
					// 只放入转换后的数字ID，防止SQL注入
					idList.add(VarUtil.toString(dicID));
					for (int cId : childIds) {
						idList.add(VarUtil.toString(cId));
					}
					for (int pId : parentIds) {
						idList.add(VarUtil.toString(pId));
					}
				}
				String ids = idList.toString().substring(1, idList.toString().length() - 1);
				StringBuffer sSQL = new StringBuffer();
				if (paras[2] != null && VarUtil.toString(paras[2]).length() > 0) {
					String[] vKeys = StringUtil.split((String) paras[2], ":");
					sSQL.append("select");
					for (String vKey : vKeys) {
						sSQL.append(" ").append(vKey).append(",");
					}
					sSQL.delete(sSQL.length() - 1, sSQL.length());
					sSQL.append(" from " + sTableName + " where id in (" + ids + ") order by tleft");
				}
				else {
					sSQL.append("select * from " + sTableName + " where id in (" + ids + ") order by tleft");
				}
				BKRowSet rst = null;
				rst = BillMidLib.MBillContext_DBQuery(sSQL.toString(), env);
				return rst;
			} else {
				return null;
			}
		}
	}


	/**
	 * Fills header fields or grid rows from a query. paras: 0 is the grid index (-1 for header
	 * fields), 1 is the start-row expression, 2 holds colon-separated field keys, 3 is null, a
	 * BKRowSet or SQL text, and 4 is the flag passed to setValue. Field key i takes rowset column
	 * i+1.
	 */
	private class FillDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			String sSQL = null;
			int nIndex = -1;
			BKRowSet rst = null;
			String[] vKeys = null;
			int nKeyCount = 0;

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");

			String sTrg = VarUtil.toString(paras[1]);
			nRow = VarUtil.toInt(ui.evaluateUIExp(sTrg));
			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;

			// A null source does nothing but still reports success.
			if (paras[3] == null)
				return true;
			else {
				if(paras[3] instanceof BKRowSet){
					rst = (BKRowSet)paras[3];
				}else{
					sSQL = (String) paras[3];
					Env env = App.getEnv(ui);
					rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				}				
			}

			count = rst.bkSize();
			int nGridIndex = VarUtil.toInt(paras[0]);
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					// Header fields read the rowset's current row; the cursor is not moved first.
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
				} else {
					// The caller's active grid and row are restored after filling.
					nOldGrid = ui.getActiveGrid();
					nOldActiveRow = ui.getActiveRow();

					ui.setActiveGrid(nGridIndex);
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						// append a row when the target row lies past the grid's end
						int nRows = ui.getGridRows(nGridIndex);
						// Each record appends at most one row, so the rows stay contiguous only if
						// the start row is at most one past the current row count.
						if (nRow > nRows) {
							ui.setActiveRow(nRows);
							ui.addNewRow();
						}
						ui.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++)
							ui
							.setValue(vKeys[nIndex], VarUtil
									.toShallowBoolean(paras[4], false)
									.booleanValue(), false, rst
									.bkGetObject(nIndex + 1));
						// Records go to consecutive rows from the start row.
						nRow++;
					}
					ui.redrawGrid(nGridIndex);
					ui.setActiveGrid(nOldGrid);
					ui.setActiveRow(nOldActiveRow);
				}
			}

			return true;
		}

	}
	
	@Deprecated
	private class FillData1Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			String sSQL = null; 
			int nIndex = -1; 
			String[] vKeys = null; 
			int nKeyCount = 0; 

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;
			sSQL = (String) paras[3]; 
			Env env = App.getEnv(ui);
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
			count = rst.bkSize();
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
				} else {
					nOldGrid = ui.getActiveGrid();
					nOldActiveRow = ui.getActiveRow();
		

					ui.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					// Signalled once before the loop, not once per record.
					ui.getBillUIForm().doWillAddNewRow();
					while (rst.bkNext()) {
						ui.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
							if (vKeys[nIndex].equalsIgnoreCase("REPURCHASE_AMOUNT")) {
								DebugUtil.debug("aa");
							}
							ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
							}
						
						
						
						nRow++;
					}
					ui.redrawGrid(-1);

					ui.setActiveGrid(nOldGrid);
					ui.setActiveRow(nOldActiveRow);
				}
			}

			return b;
		}
	}

	/**
	 * Copies rowset paras[3] of this viewer's document into the parent viewer. The other
	 * parameters are as in FillData, with a literal start row.
	 */
	private class FillData2Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer currUI, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;  
			int nIndex = -1; 
			String[] vKeys = null; 
			int nKeyCount = 0; 

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;
			BKRowSet rst = currUI.getBillDoc().getRst(VarUtil.toInt(paras[3]));
			count = rst.bkSize();
			BillViewer pUI = currUI.getBillParent();
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						pUI.setValue(vKeys[nIndex], VarUtil
								.toShallowBoolean(paras[4], false)
								.booleanValue(), false, rst.bkGetObject(nIndex + 1));
				} else {
					nOldGrid = pUI.getActiveGrid();
					nOldActiveRow = pUI.getActiveRow();
		

					pUI.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						pUI.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++)
							pUI.setValue(vKeys[nIndex],
									VarUtil.toShallowBoolean(paras[4], false)
											.booleanValue(), false, rst
											.bkGetObject(nIndex + 1));
						nRow++;
					}
					pUI.redrawGrid(-1);

					pUI.setActiveGrid(nOldGrid);
					pUI.setActiveRow(nOldActiveRow);

				}
			}

			return b;
		}
	}

	/**
	 * Copies the selected rows of rowset paras[4] into the parent viewer. paras[2] and paras[3]
	 * hold colon-separated target and source groups. In grid mode each group is comma-separated
	 * and targets pair with sources by position, so a target group needs at least as many source
	 * keys. Source columns are read by name.
	 */
	private class FillData3Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer currUI, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			int nIndex = -1;

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			String[] vTgtKeys = StringUtil.split((String) paras[2], ":");
			String[] vSrcKeys = StringUtil.split((String) paras[3], ":");
			int nKeyCount = vTgtKeys.length;
			BKRowSet rst = currUI.getSelectedRowSet(VarUtil.toInt(paras[4]));
			count = rst.bkSize();
			BillViewer pUI = currUI.getBillParent();
			// A negative start row appends after the parent's last data row; a last data row of 7
			// gives row 8.
			if (nRow < 0) {
				nRow = pUI.getLastDataRow() + 1;
			}
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
						// In header mode, every comma-separated target gets the column named by
						// the whole source group.
						String[] rKeys = StringUtil.split(vTgtKeys[nIndex], ",");
						for (String rKey : rKeys) {
							pUI.setValue(rKey, VarUtil.toShallowBoolean(
									paras[4], false).booleanValue(), false,
									rst.bkGetObject(vSrcKeys[nIndex]));
						}

					}
				} else {
					nOldGrid = pUI.getActiveGrid();
					nOldActiveRow = pUI.getActiveRow();

					pUI.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						pUI.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
							String[] rKeys = StringUtil.split(vTgtKeys[nIndex],
									",");
							String[] srcKeys = StringUtil.split(
									vSrcKeys[nIndex], ",");
							for (int i = 0; i < rKeys.length; i++) {
								pUI.setValue(rKeys[i], VarUtil
										.toShallowBoolean(paras[5], false)
										.booleanValue(), false, rst
										.bkGetObject(srcKeys[i]));
							}

						}
						nRow++;
					}
					pUI.redrawGrid(-1);

					pUI.setActiveGrid(nOldGrid);
					pUI.setActiveRow(nOldActiveRow);

				}
			}

			return b;
		}
	}



	/**
	 * Hands the full parameter array to the shared BKPPEx instance and runs the plan. At least one
	 * parameter is required, and the result is null.
	 */
	private class RunMRPImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env = App.getEnv(ui);

			int count = paras.length;
			if (count < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			BKPPEx bkPPEx = BKPPEx.getInstance();

			bkPPEx.setValue(paras);
			bkPPEx.pRunPlan(env);

			return null;
		}
	}

	/**
	 * Writes values into rows Row1..Row2 (inclusive) of grid paras[0]. paras[3] keys and paras[4]
	 * values are colon-separated and paired by position, so there must be at least as many values
	 * as keys. paras[5] is the setValue flag. Optional paras[6] (default true) allows writing
	 * subtotal rows.
	 */
	private class SetDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean bResult = false;
			int lRow;
			int lRow1;
			int lRow2;
			String vValue = "";
			int lOldGrid;
			int lOldActiveRow;
			boolean bSubTotal = false;
			int lCount = paras.length;
			if (lCount < 6)
				throw new BKError(12345, "", "参数设置不对");
			String sTrg = paras[1].toString();
			lRow1 = ui.getUIExp().evaluateInt(sTrg, "SetData公式中Row1解析错误");
			sTrg = paras[2].toString();
			lRow2 = ui.getUIExp().evaluateInt(sTrg, "SetData公式中Row2解析错误");
			if (lCount > 6)
				bSubTotal = (Boolean) paras[6];
			else
				bSubTotal = true;

			lOldGrid = ui.getActiveGrid();
			lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(paras[0]));

			String[] asKey = paras[3].toString().split(":");
			String[] asTrg = StringUtil.splitHasNVL(paras[4].toString(), ":");

			for (lRow = lRow1; lRow <= lRow2; lRow++) {
				ui.setActiveRow(lRow);
				// A row at or below zero stops at once: the active grid and row are restored, the
				// repaint is skipped and true is returned. A full run returns false.
				if (lRow <= 0) {
					ui.setActiveGrid(lOldGrid);
					ui.setActiveRow(lOldActiveRow);
					return true;
				}
				for (int i = 0; i <= asKey.length - 1; i++) {
					// a leading "=" marks an expression to evaluate
					if ((asTrg[i].length() > 1)
							&& asTrg[i].substring(0, 1).equals("=")) {
						// Evaluated after the row becomes active, so the expression sees each row
						// in turn. A lone "=" is written literally.
						vValue = ui.getUIExp().evaluateString(
								asTrg[i].substring(1));
					} else
						vValue = asTrg[i];
					BillUIForm uiForm = ui.getBillUIForm();
					BKBookmark bKBookmark = uiForm.getRowBookMark(ui
							.getActiveGrid(), ui.getActiveRow());
					// Unbookmarked, plain and fixed rows are always written; other subtotal rows
					// are written only when bSubTotal is set.
					if (bKBookmark == null
							|| !bKBookmark.isSubTotal()
							|| bKBookmark.isFixRow()) {
						ui.setValue(asKey[i], (Boolean) paras[5], true, vValue
								.toString());
					} else
					if (bSubTotal) {
						ui.setValue(asKey[i], (Boolean) paras[5], true, vValue
								.toString());
					}
				}
			}
			ui.getBillForm().repaintGrid(VarUtil.toInt(paras[0]));
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return bResult;
		}
	}

	/**
	 * Opens a viewer on table paras[0]. Target field keys paras[1] and values paras[2]
	 * (colon-separated, paired by position) become document parameters and an AND group filter.
	 * Then UI operation paras[4] runs, default "ViewAscendDic". Optional paras[3] links the
	 * parent; optional paras[5] is ANDed into the filter.
	 */
	private class AscendDic_ShowMultiBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean bHasParent = false;
			String sUIOptKey = "ViewAscendDic";

			if (paras.length > 3) {
				bHasParent = Boolean.parseBoolean(paras[3].toString());
			}
			if (paras.length > 4) {
				sUIOptKey = paras[4].toString();
			}
			String sParaFilter = "";
			if (paras.length > 5) {
				sParaFilter = paras[5].toString();
			}

			return showMultibill(ui, paras[0].toString(),
					paras[1].toString(),
					paras[2].toString(),
					bHasParent, sUIOptKey, sParaFilter);

		}

		private Object showMultibill(BillViewer ui, String sTableKey,
				String sTgtFldKeys, String sTgtFldValues, boolean bHasParent,
				String sUIOptKey, String paraFilter) throws Throwable {

			String sTgtTermString = "";
			String sFilter = "";

			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables
					.Item(sTableKey).getLinkedTable();
			BillDocument doc = new BillDocument(App.getEnv(ui), metaTable);
			BillViewer newViewer = new BillViewer(
					ui.getInstanceViewerMgr(), doc);
			if (bHasParent) {
				newViewer.setBillParent(ui);
			}

			if (sTgtFldKeys.length() > 0) {
				// result is "<term string>|<filter>"
				String[] resultValue = genTgtConTermStr(sTgtFldKeys,
						sTgtFldValues, ui, sFilter, metaTable).split("[|]");
				sTgtTermString = resultValue[0];
				if (resultValue.length > 1)
					sFilter = resultValue[1];
			}
			doc.paraDictionary.set("Term_AscendString", sTgtTermString);

			if (paraFilter != null && paraFilter.length() > 0) {
				sFilter = sFilter.length() > 0 ? sFilter + " and " + paraFilter
						: paraFilter;
			}
			doc.setTableFilter(0, sFilter);

			String[] asTgtFld = sTgtFldKeys.split(":");
			String[] asTgtFldValue = sTgtFldValues.split(":");
			for (int i = 0; i < asTgtFld.length; i++) {
				// Empty keys are skipped, and an existing parameter is overwritten rather than
				// added twice.
				if (asTgtFld[i].length() > 0) {
					if (doc.paraDictionary.exists(asTgtFld[i])) {
						doc.paraDictionary.set(asTgtFld[i], asTgtFldValue[i]);
					} else {
						doc.paraDictionary.put(asTgtFld[i], asTgtFldValue[i]);
					}

				}
			}
			newViewer.setBillDoc(doc);
			if (sUIOptKey.length() > 0) {
				try {
					newViewer.doUIOpteration(sUIOptKey);
				} catch (Throwable e) {
					DebugUtil.error(e);
					return false;
				}
			}
			return true;
		}

		private String genTgtConTermStr(String sTgtConFldKey,
				String sTgtConFldValue, BillViewer ui, String sFilter,
				BillMetaLinkedTable oTbl) {
			String[] asFldKey = sTgtConFldKey.split(":");
			String[] asValue = sTgtConFldValue.split(":");

			String sTermString = ui.getBillDoc().paraDictionary
					.get("Term_String");
			
			BillTerms oSrcTerms = new BillTerms(App.getEnv(ui));
			BillTerms oDstTerms = new BillTerms(App.getEnv(ui));			
			oSrcTerms.setPropertyString(0, sTermString);										
			
			for (int i = 0; i < asFldKey.length; i++) {
				BillTerms oTerm = pAscendBill_GetTerm(oSrcTerms, asValue[i]);
				if (oTerm == null) {
					// A value that names a condition field but has no matching term adds nothing.
					if (!ModUICommon.checkFldIsCondition(ui.getBillDoc()
							.getMetaTable().Key, asValue[i])) {
						oTerm = new BillTerms(App.getEnv(ui));
						// Literal values must be non-empty. 'A01' becomes A01. A quote later in
						// the value splits it into an array, so a'b gives {a, b}.
						if (asValue[i].substring(0, 1).equals("'")) {
							oTerm.Value = asValue[i].substring(1,
									asValue[i].length() - 1);
						} else if (asValue[i].indexOf("'") > 0) {
							oTerm.Value = asValue[i].split("'");
						} else {
							oTerm.Value = asValue[i];
						}
						oTerm.setOperator(EConditionOperator.ecoEqual);
						oTerm.setPreviousOperator(EConditionOperator.ecoAnd);
												
						oTerm.Key = asFldKey[i] + "@One";

						oDstTerms.Add(oTerm);
					}
				} else {
					oTerm.Key = asFldKey[i] + "@One";
					oDstTerms.Add(oTerm);
				}
			}
			
			oDstTerms.Key = "group";
			oDstTerms.setPreviousOperator(EConditionOperator.ecoAnd);
			oDstTerms.setOperator(EConditionOperator.ecoEqual);
			oDstTerms.Value = "group";			
			// Only the new group feeds the where clause. It is also appended to the source terms,
			// so it appears in the returned term string.
			oSrcTerms.Add(oDstTerms);
			
			sFilter = oDstTerms.getWhereClause(oTbl, false, ui.getBillDoc(), false);
			if (sFilter == null)
				sFilter = "";

			
			return oSrcTerms.getPropertyString(0) + "|" + sFilter;
		}

		private BillTerms pAscendBill_GetTerm(BillTerms oTerms, String sKey) {
			for (int i = 0; i < oTerms.getCount(); i++) {
				BillTerms oT1 = oTerms.getChild(i);
				if (oT1.hasChild()) {
					Vector<BillTerms> vc = oT1.values();
					for(BillTerms oT2: vc){
						if (oT2.Key.equals(sKey) || oT2.Key.equals(sKey + "@One")) {
							return oT2;
						}
					}
				}
			}
			return null;
		}

	}

	private class ActiveGridImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = ui.getActiveGrid();
			return i;
		}
	}

	private class ActiveRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = ui.getActiveRow();
			return i;
		}
	}

	private class ActiveColImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = pGetActiveCol(ui);
			return i;
		}
	}

	private class GetColKeyByColImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int colIndex = VarUtil.toInt(paras[1]);
			// A negative column yields an empty key.
			if (colIndex >= 0) {
				
				return ui.getBillForm().getGridColumnKey(VarUtil.toInt(paras[0]), colIndex);
			}
			return "";
		}
	}

	private class GetCurOptKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			return ui.getCurOperationKey();
		}
	}

	private class GetCurUIOptKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			return ui.getCurUIOptKey();
		}
	}

	private class RunTriggersImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			BillMetaField oFld;
			// With two parameters, paras[0] is trigger text run for field paras[1], which must
			// exist; empty text does nothing. Otherwise paras[0] is a field key and that field's
			// own triggers run; an unknown field or one without triggers is skipped.
			if (paras.length == 2) {
				oFld = ui.getBillDoc().getMetaTable().MetaFields
						.ItemNotNull("" + paras[1]);
				if (("" + paras[0]).length() > 0) {
					ModUITrigger.processTrigger(ui, ""
							+ paras[0], oFld, EControlProperty.epTriggers);
				}
			} else {
				oFld = ui.getBillDoc().getMetaTable().MetaFields
						.Item("" + paras[0]);
				if (oFld != null && oFld.Triggers != null) {
					ModUITrigger.ProcessUIFldTriggers(ui, oFld);
				}
			}
			return true;
		}
	}


	private class RunDefaultFormulaValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			// The key must name an existing field. A global formula is evaluated at the active row
			// of the field's own grid.
			BillMetaField field = ui.getMetaTable().MetaFields.Item(fldKey);
			int gridIndex = field.GridIndex;
			int activeRowIndex = ui.getActiveRow(gridIndex); 
			Object value;
			if (field.GlobalFormula) {
				value = ui.getGlobalFormulaManager().calcGlobalFormulaForDefaultValue(activeRowIndex, field);
			}
			else {
				value = ui.getUIExp().FldDefaultValue(field);
			}
			ui.setValue(fldKey, false, false, value);
			return true;
		}

	}

	private class getPopupDicBrowseFilterImpl implements IUIFunctionImpl {
		@Override
		public String eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String browseFilter = "";
			String dicFilter = ui.getDicBrowseFilter();

			if (!StringUtil.isBlankOrStrNull(dicFilter)) {
				// Each clause starts with "and ", so the result is meant to be appended to an
				// existing condition. It is empty when neither filter is set.
				browseFilter += "and (" + dicFilter + ") ";
			}
			String whereClause = ui.getDicBrowseWhereClause();
			if (!StringUtil.isBlankOrNull(whereClause)) {
				browseFilter += "and (" + whereClause + ") ";
			}
			return browseFilter;
		}
	}

	private class RunTriggersExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// RunTriggersEx
			BillMetaFieldCollection oMetaFileds = ui.getBillDoc().getMetaTable().MetaFields;

			// Two-parameter form: the first parameter names a trigger that runs on every listed
			// field, and an empty name skips every field. One-parameter form: each listed field
			// runs its own triggers.
			if (paras.length == 2) {
				String sFields = VarUtil.toString(paras[1]);

				String[] Fields = StringUtil.split(sFields, ":");
				for (String key : Fields) {
					BillMetaField oFld = oMetaFileds.Item(key);
					if (("" + paras[0]).length() <= 0) {
						continue;
					}
					ModUITrigger.processTrigger(ui, "" + paras[0], oFld, EControlProperty.epTriggers);
				}
			} else {
				String sFields = VarUtil.toString(paras[0]);

				String[] Fields = StringUtil.split(sFields, ":");
				for (String key : Fields) {
					BillMetaField oFld = oMetaFileds.Item(key);
					if (oFld != null && oFld.Triggers != null) {
						ModUITrigger.ProcessUIFldTriggers(ui, oFld);
					}
				}
			}
			return true;
		}
	}

	private class UIRefreshImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class SetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bRunTrigger;
			// The third parameter decides whether triggers run. It defaults to false when only a
			// key and a value are given.
			if (paras.length == 2) {
				bRunTrigger = false;
			} else {
				bRunTrigger = Boolean.parseBoolean(paras[2].toString());
			}

			ui.setValue("" + paras[0], bRunTrigger, true, paras[1]);
			if (ui.getBillForm() != null)
				ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}

	}

	private class SetDropValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			Integer id = VarUtil.toInt(paras[1]);

			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillUIForm uiForm = ui.getBillUIForm();
			if (uiForm != null) {
				// A non-negative GridIndex means the field is a grid column. Otherwise the drop
				// value goes to the head field with this key.
				if (metaField.GridIndex >= 0) {
					int columnIndex = uiForm.pGetGridCol(metaField);
					uiForm.getBillForm().setColumnDropValue(metaField.GridIndex, columnIndex, id, null);
				} else {
					uiForm.getBillForm().setHeadDropValue(key, id, null);
				}
			}

			return true;
		}

	}

	private class SetValueExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bRunTrigger;
			if (paras.length == 2) {
				bRunTrigger = false;
			} else {
				bRunTrigger = Boolean.parseBoolean(paras[2].toString());
			}

			String sFields = VarUtil.toString(paras[0]);
			// The same value is written to every colon-separated key.
			String[] Fields = StringUtil.splitHasNVL(sFields, ":");
			for (String key : Fields) {
				ui.setValue(key, bRunTrigger, true, paras[1]);
			}

			if (ui.getBillForm() != null)
				ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}
	}

	private class InstrRImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Backslashes are turned into forward slashes on both sides before the search. The
			// result is a 0-based index, or -1 when the text is not found.
			return StringUtil.replaceAll("" + paras[0], "\\", "/").lastIndexOf(StringUtil.replaceAll("" + paras[1], "\\", "/"));
		}

	}

	private class SetFormSizeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 第一个参数为高，第二个参数为宽，均按17换算
			Double width = VarUtil.toDouble(paras[1]) / 17;
			// Both inputs are divided by 17 before becoming pixels, so a height of 3400 gives 200.
			// Height is the first parameter, but Dimension takes width first.
			Double height = VarUtil.toDouble(paras[0]) / 17;
			ui.setPrefSize(new Dimension(width.intValue(), height.intValue()));
			return true;
		}

	}

	private class MsgboxImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Style codes follow the message box convention: 0 OK, 1 or 2 OK/Cancel, 3
			// Yes/No/Cancel, 4 Yes/No. A missing style means 0.
			final String vbSStyle = paras.length > 1 ? "" + paras[1] : "0";
			int vbStyle = VarUtil.toInt(vbSStyle);

			KeyboardFocusManageTool.removeEnterKey();
			int jStyle = -1;
			Object[] options = null;
			if (vbStyle == 4) {
				jStyle = JOptionPane.YES_NO_OPTION;
				options = new Object[2];
				options[0] = App.t("Yes");
				options[1] = App.t("No");
			} else if (vbStyle == 3) {
				jStyle = JOptionPane.YES_NO_CANCEL_OPTION;
				options = new Object[3];
				options[0] = App.t("Yes");
				options[1] = App.t("No");
				options[2] = App.t("Cancel");
			} else if (vbStyle == 1 || vbStyle == 2) {
				jStyle = JOptionPane.OK_CANCEL_OPTION;
				options = new Object[2];
				options[0] = App.t("OK");
				options[1] = App.t("Cancel");
			} else if (vbStyle == 0) {
				options = new Object[1];
				options[0] = App.t("OK");
				jStyle = JOptionPane.DEFAULT_OPTION;
			} else {
				DebugUtil.error("msgBox option style not find!" + vbStyle);
			}
			final String msg = App.t("" + paras[0]);
			final String title = App.t("提示");
			// On the web side the dialog cannot block, so a DelayExp is returned and maps the
			// stored answer to the same codes as the desktop branch.
			if (App.isWebMid()) {
				ModUIHelper.showMsgBox(ui, msg, title, vbStyle);
				// web端按对话框的返回值延迟计算结果
				Node node = Exp.getParseNode("switch(GetVariable(" + "__Exp_DialogRet" + ")=0," + (vbStyle == 0 ? 0 : (vbStyle == 3 || vbStyle == 4 ? 6 : 1 /* Yes */)) + ",GetVariable(" + "__Exp_DialogRet" + ")=2,2,"//
						+ "GetVariable(" + "__Exp_DialogRet" + ")=1,7,"//
						+ "GetVariable(" + "__Exp_DialogRet" + ")=-1,-1)");
				DelayExp exp = new DelayExp(ui, node);
				return exp;
			}

			// With more than one button, the second button (No or Cancel) is the default choice.
			int nRet = JOptionPaneEx.showOptionDialog(ui.BFDIALOG(), msg, title, jStyle, JOptionPane.QUESTION_MESSAGE, null, options, options != null && options.length > 1 ? options[1] : null);

			KeyboardFocusManageTool.addEnterKey();
			// Return codes are 0 for OK on style 0, 6 for Yes on styles 3 and 4, 1 for OK
			// otherwise, 7 for No, and 2 for Cancel or a closed dialog (-1).
			if (nRet == JOptionPane.YES_OPTION) {
				if (vbStyle == 0) {
					return 0;
				} // ok
				if (vbStyle == 3 || vbStyle == 4) {
					return 6;
				} // VbMsgBoxResult.vbYes
				return 1; // button 1 (Yes)
			} else if (nRet == JOptionPane.NO_OPTION) {
				return 7; // button No
			} else if (nRet == JOptionPane.CANCEL_OPTION || nRet == -1) {
				return 2;
			} else {
				DebugUtil.error("VB msgBox result not find!");
				return false;
			}

		}

	}

	private class DeleteDtlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.deleteRow();
			ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}

	}

	private class ResetRowNoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ResetRowNo rrn = new ResetRowNo();
			rrn.resetRowNo(ui);

			return true;
		}
	}

	private class ClearDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getBillDoc().clearData();
			return true;
		}
	}

	private class ResetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lOldGrid = 0; // 活动网格
			int lOldActiveRow = 0; // 活动网格中的行，只记住当前
			int lRow = 0;
			int lCount = 0;

			lCount = paras.length;
			if (lCount < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			// 首先要记住现在的网格活动、行
			lOldGrid = ui.getActiveGrid();
			lOldActiveRow = ui.getActiveRow();

			ui.setActiveGrid(VarUtil.toInt(paras[0]));
			int firstRow = ui.getFirstDataRow();
			int lastRow = ui.getActiveGridRows();
			// Rows are deleted from the last to the first so that each deletion leaves the indexes
			// of the remaining rows unchanged.
			for (lRow = lastRow; lRow >= firstRow; lRow--) {
				ui.setActiveRow(lRow);
				ui.deleteRow();
			}

			// The previous grid and row are restored, so callers keep their position after the
			// grid is emptied.
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}

	private class DBBatchSQLImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lSize = paras.length;
			// With no statements the query is skipped and null is returned.
			if (lSize < 1) {
				return null;
			}

			String[] sSQLs = new String[paras.length];
			for (int i = 0; i < paras.length; i++) {
				sSQLs[i] = "" + paras[i];
			}

			// 做SQL查询
			return BKMSysBase.SysDBQuery_DBBatchQuery(sSQLs, true, true, App.getEnv(ui));
		}
	}

	private class GetLastValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nOldRow = ui.getActiveRow();
			Object o = null;
			// The previous row is read only when it is a data row, so the first data row yields
			// null. The active row is always restored.
			if (nOldRow - 1 >= ui.getFirstDataRow()) {
				ui.setActiveRow(nOldRow - 1);
				o = ui.getValue(paras[0].toString());
				ui.setActiveRow(nOldRow);
			}
			return o;
		}
	}


	private class ShowMeObjectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			/***************************************************************
			 * ShowMeObject函数功能：按当前单据字段的值设置过滤和参数，并执行指定的操作。
			 * 参数说明： sFldCnds:字段Key，可用冒号隔开多个字段，多个字段传入多个字段值，一一对应
			 * sFldCndsVal:字段值，多个字段值用冒号隔开
			 * sUIOpt:要执行的操作，没有使用默认值：ShowBillEx
			 * sFldVals:要传的参数，多个字段值用冒号隔开
			 * sDealWithFilter:是否"FldKey"作为过滤处理，没有传递默认为是true
			 * sFilter:追加的过滤字符串
			 */
			String[] asFldCndKey = ("" + paras[0]).split(":");//字段key
			// The limit caps the value list at the key count, so "a:b" with "1:2:3" gives values
			// "1" and "2:3"; any surplus stays joined in the last value.
			String[] asFldCndValue = ("" + paras[1]).split(":", asFldCndKey.length);//字段值，最多有asFldCndKey.length个元素

			String sUIOptKey = "ShowBillEx";//默认执行ShowBillEx操作
			if (paras.length > 2) {
				sUIOptKey = "" + paras[2];
			}

			String sParaValue = "" + paras[1];
			String[] asParaValue = asFldCndValue;

			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					sParaValue = "" + paras[3];
				}
				// Parameter values are split to the same length as the condition values, so index
				// i always refers to the same field in both arrays.
				asParaValue = sParaValue.split(":", asFldCndValue.length);
			}
			for (int i = 0; i < asParaValue.length; i++) {
				// A blank parameter value falls back to the condition value at the same position,
				// so passing only conditions also fills the parameter dictionary.
				if (StringUtil.isBlankOrNull(asParaValue[i]) && !StringUtil.isBlankOrNull(asFldCndValue[i])) {
					asParaValue[i] = asFldCndValue[i];
				}
			}
			String sFilter = "";

			String[] aDealWithFilter = null;
			if (paras.length > 4) {
				aDealWithFilter = ("" + paras[4]).split(":", asFldCndValue.length);
			}
			for (int i = 0; i < asFldCndKey.length; i++) {
				if (asFldCndKey[i].length() > 0) {
					boolean bDealWithFilter;
					if (aDealWithFilter != null && aDealWithFilter.length > i && !StringUtil.isBlankOrNull(aDealWithFilter[i])) {
						bDealWithFilter = new Boolean("" + aDealWithFilter[i]);
					} else {
						bDealWithFilter = true; // 默认需要处理成过滤
					}

					// 这里只能简单字段，不能是表格，只能单据字段
					BillMetaField oFld = ui.getMetaTable().MetaFields.Item(asFldCndKey[i]);

					// For numeric fields the flag is replaced: zero means no filter and any other
					// value means filter, whatever the fifth parameter said.
					if (oFld.FieldType == EBillFieldType.ebftDecimal || oFld.FieldType == EBillFieldType.ebftInt) {
						bDealWithFilter = VarUtil.toBigDecimal(asFldCndValue[i]).signum() != 0;
					}

					// 对于字符型类型或者值不为0的数值型字段类型进行处理,如果处理不成功，就是""
					if (bDealWithFilter) {
						String sTemp = BillCommon.getFldFilter(ui.getMetaTable(), asFldCndKey[i], asFldCndValue[i], App.getEnv(ui));
						if (!StringUtil.isBlankOrNull(sTemp)) {
							sFilter += sTemp + " and ";
						}
					}
					ui.getBillDoc().paraDictionary.set(asFldCndKey[i], asParaValue[i]);
				}
			}
			String sParaFilter = "";
			if (!StringUtil.isBlankOrNull(sFilter)) {//去掉末尾的 and
				// The filter ends with " and ", so dropping the last four characters removes "and
				// " and leaves a trailing space.
				sFilter = StringUtil.left(sFilter, StringUtil.len(sFilter) - 4);
			}
			if (paras.length > 5) {
				sParaFilter = !StringUtil.isBlankOrNull(paras[5]) ? "" + paras[5] : "";
			}
			if (!StringUtil.isBlankOrNull(sParaFilter)) {
				sFilter = StringUtil.len(sFilter) > 0 ? sFilter + " and " + sParaFilter : sParaFilter;
			}

			// 先清空所有表的过滤，再只给第一个表设置过滤
			for (int i = 0; i <= ui.getBillDoc().getMetaTable().GetTableCount(); i++) {
				ui.getBillDoc().setTableFilter(i, "");
			}
			ui.getBillDoc().setTableFilter(0, sFilter);

			// The filters and parameters must be set before the operation runs, because the
			// operation reads them from the bill document.
			ui.getUIOperationCenter().doOpt(sUIOptKey);
			return true;
		}
	}

	private class GetFixColForPrintImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length < 1) {
				return false;
			}

			return null;
		}
	}

	/**
	 * Lookup is case-insensitive: names are lower-cased first, so every key in the map must be
	 * lower case.
	 */
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	//使用IDependence完成的IUIFunction2
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras, IDependence dependItems) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}

		// Only IUIFunctionImpl2 implementations receive the dependency collector. The others are
		// evaluated as in the plain form.
		if (impl instanceof IUIFunctionImpl2) {
			return ((IUIFunctionImpl2) impl).eval(ui, paras, dependItems);
		} else {
			return impl.eval(ui, f, paras);
		}
	}

	@Override
	public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		String f = functionName.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}

		// Known functions that do not implement IFunctionParseDepend contribute no dependencies.
		// Unknown names throw.
		if (impl instanceof IFunctionParseDepend) {
			((IFunctionParseDepend) impl).parseDepend(functionName, node, globalExpProcess);
		}
	}

	@Override
	public String[] getNames() {
		// The names come back lower case and sorted, because the map is a TreeMap.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	private Object pGetValue(BillViewer oViewer, Object[] paras, IDependence dependItems) throws Throwable {
		Object vRet;
		// 先获取元素
		BillMetaField fld = oViewer.getMetaTable().MetaFields.ItemNotNull(VarUtil.toString(paras[0]));
		// 这里针对指定行的情况特殊处理一下，其他走正常流程就好
		if (paras.length > 1 && paras[1] != null) {
			String sKey = (String) paras[0];
			int newRow = VariantConvertor.toInt(paras[1]);

			if (oViewer.getBillUIForm() == null) {
				// 没有UI时，直接从单据数据取值
				if (dependItems != null && fld != null) {
					dependItems.addDependItem(fld);
				}
				vRet = oViewer.getBillDoc().GetFieldValueByKey(sKey);
			} else {
				if (dependItems != null && fld != null) {
					dependItems.addDependItem(fld, newRow);
				}
				// 临时切换活动行取值，再恢复
				int lTempOldRow = oViewer.getActiveRow();
				oViewer.setActiveRow(newRow);
				vRet = oViewer.getBillUIForm().getValue(sKey);
				oViewer.setActiveRow(lTempOldRow);
			}
		} else {// 走正常流程
			if (dependItems != null && fld != null) {
				dependItems.addDependItem(fld, oViewer.getActiveRow(fld.GridIndex));
			}
			vRet = oViewer.getValue((String) paras[0]);
		}
		// An empty numeric or ID value becomes 0 before conversion.
		if (vRet == null || vRet.equals("")) {
			// 如果返回值为空，根据类型给默认值
			EBillFieldType eFldType = fld.FieldType;
			if (eFldType == EBillFieldType.ebftAmount || eFldType == EBillFieldType.ebftMoney || eFldType == EBillFieldType.ebftPrice || eFldType == EBillFieldType.ebftDecimal || eFldType == EBillFieldType.ebftInt || eFldType == EBillFieldType.ebftBillID || eFldType == EBillFieldType.ebftBillDtlID) {
				vRet = 0;
			}
		}

		// 有第三个参数且值为空时，使用第三个参数作为默认值
		if (paras.length > 2 && StringUtil.isBlankOrNull(vRet)) {
			return BillHelper.ConvertValue(paras[2], fld);
		} else {
			// 转换为目标类型
			return BillHelper.ConvertValue(vRet, fld);
		}
	}

	// 用来获取表格某行某列的值
	private Object pValueColRow(BillViewer oViewer, Object[] paras) throws Throwable {
		Object vRet = null;

		// 第一个参数 grid Index
		int lGridIndex = VarUtil.toInt(paras[0]);
		// 要指定的是行还是列，多个用冒号隔开
		String sColRows = VarUtil.toString(paras[1]);
		// 对应的列号、行号
		String sXYs = VarUtil.toString(paras[2]);

		// 拆开
		String[] ColRow = StringUtil.splitHasNVL(sColRows, ":");
		String[] XY = StringUtil.splitHasNVL(sXYs, ":");

		// Every selector in the second parameter needs one number in the third, at the same
		// position.
		if (ColRow.length != XY.length) {
			// 参数设置出错
			throw new BKError("ValueColRow公式参数设置错误");
		}

		// 切换到指定网格，默认取当前活动的行列
		oViewer.setActiveGrid(lGridIndex);
		int nCol = pGetActiveCol(oViewer);// 当前活动的列
		int nRow = oViewer.getBillUIForm().getCurrentRow(lGridIndex);// 活动行

		if (ColRow.length == 1) {// 只指定行 或者只指定列
			if (ColRow[0].equalsIgnoreCase("Col")) {
				// 指定列
				nCol = VarUtil.toInt(XY[0]);

			} else if (ColRow[0].equalsIgnoreCase("Row")) {
				// 指定行
				nRow = VarUtil.toInt(XY[0]);
			}
		} else if (ColRow.length == 2) {// 行列都指定
			// With two entries the first number is the column and the second is the row. An empty
			// first selector keeps the current cell.
			if (ColRow[0].length() > 0) {
				nCol = VarUtil.toInt(XY[0]);
				nRow = VarUtil.toInt(XY[1]);
			} else if (ColRow[0].length() == 0) {
				// 第一个为空时保持当前行列
			}
		}

		vRet = oViewer.getBillForm().getCellValue(lGridIndex, nRow, nCol);
		return vRet;
	}

	// GetUIMaxValue 取表格的最大值
	private Object pGetUIMaxValue(BillViewer oViewer, Object[] paras) throws Throwable {
		// Without a form, the maximum is taken from the document data.
		if (oViewer.getBillUIForm() == null) {
			// 没有UI时，从单据数据取值
			return oViewer.getBillDoc().getMaxValue((String) paras[0]);
		} else {
			// UI操作
			return oViewer.getBillUIForm().getMaxValue((String) paras[0]);
		}
	}

	private int pGetActiveCol(BillViewer oViewer) throws Throwable {
		BillMetaField oCurFld = oViewer.GetCurFld();

		// Only a current field on a data row or fixed row of a grid has a column. Any other case
		// gives -1.
		if (oCurFld != null && (oCurFld.getUILocation() == EBillFieldLocation.ebflUIDataRow || oCurFld.getUILocation() == EBillFieldLocation.ebflUIFixRow)) {
			return oViewer.getBillUIForm().pGetGridCol(oViewer.GetCurFld());
		}
		return -1;
	}
    /**
     *功能: 判断该单据在映射树中是否存在后续节点.<br>
     *@param oViewer	     BillViewer 单据容器
     *@return				true 如果存在非叶子节点，否则为 false
     */
    private boolean pCheckHasNextMap (BillViewer oViewer) throws Throwable{
        BKRowSet rst;
        BKRowSet rstData;
        String sRetFilter, sStatus;
        int nLeft, nRight, nTableIndex;
        
        rst=BillMidLib.MBillGetMapTree_GetMapTreeByBillType(oViewer.getBillDoc().getFilter(), App.getEnv(oViewer));
        if (rst==null || rst.bkSize()==0) return false;

        // Table indexes are 1-based, so the loop runs up to and including GetTableCount().
        for (nTableIndex=1;nTableIndex<=oViewer.getMetaTable().GetTableCount(); nTableIndex++){
            if (oViewer.getMetaTable().getTablePropItem(nTableIndex).ForUpdateDB){ //遍历数据对应表的所有表格
                rstData = oViewer.getBillDoc().getRst(nTableIndex);
                if (rstData != null && rstData.existColumn("BillDtlID") && rstData.bkSize()>0){
                    // The row-set status is saved so that the cursor and filter of the data table
                    // can be put back after the scan.
                    sStatus = rstData.getRowSetStatus();
                    for (rstData.bkFirst(); !rstData.bkIsAfterLast(); rstData.bkNext()){
                        sRetFilter = "BillDtlID=" + rstData.bkGetString("BillDtlID");
                        // Narrows the map tree to the entries of this detail row. The tree uses
                        // left/right numbering: TreeLeft 4 with TreeRight 5 is a leaf, while 4
                        // with 9 encloses child nodes.
                        rst.setFilter(sRetFilter);
                        for(; !rst.bkIsAfterLast(); rst.bkNext()){
                            //左右编号之差为1，即为叶子节点
                            nLeft = rst.bkGetInt("TreeLeft");
                            nRight = rst.bkGetInt("TreeRight");
                            if ((nLeft+1 != nRight)) return true;
                        }
                    }
                    rstData.setRowSetStatus(sStatus);
                }
            }
        }

        //取得表头ID
        BKRowSet rstHead = oViewer.getBillDoc().rstHead();
        // The header's BillID is matched against the BillDtlID column too, so a mapping made at
        // header level also counts.
        rst.setFilter("BillDtlID=" + rstHead.bkGetInt("BillID"));
        for(; !rst.bkIsAfterLast(); rst.bkNext()){
            nLeft = rst.bkGetInt("TreeLeft");
            nRight = rst.bkGetInt("TreeRight");
            if ((nLeft+1 != nRight)) return true;
        }
        return false;
    }
    
    private Object pCheckBillDate(BillViewer oViewer, Object[] paras) throws Throwable {
        // Returns true when the current value lies inside the allowed period range, otherwise a
        // message string naming the violated bound.
        BKDate dDate = new BKDate(VarUtil.toDate(oViewer.getCurValue()));
        BKDate dCurValue=new BKDate(VarUtil.toDate(oViewer.getCurValue()));
        PeriodManager instance=PeriodManager.getInstance();
        Env env=App.getEnv(oViewer);
        BKDate dStartDate;
        BKDate dMaxDate;
        String sSQL="select configvalue from SCM_BillConfig where CorpID=" + env.getCorpID() + " and ConfigName='JustStartPeriod'";
        BKRowSet oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
        BKDate m_sJustStartDate = null;
        // With no JustStartPeriod row an empty BKDate is used, and its null refValue selects the
        // standard mode below.
        if(oRst.bkSize()>0) m_sJustStartDate = new BKDate(oRst.bkGetString("configvalue"));
        else m_sJustStartDate = new BKDate();
        // A true first parameter forces the standard mode whatever is configured.
        if(paras.length>0 && VarUtil.toBoolean(paras[0])){
            m_sJustStartDate = new BKDate();
        }
        // In standard mode the lower bound is the start period's date, otherwise the extended
        // enable date; if the period lookup fails the bill's own date is used, so the lower check
        // cannot fail.
        if(m_sJustStartDate != null && m_sJustStartDate.refValue == null){//m_sJustStartDate != null and m_sJustStartDate.refValue is null,模式标准
            if(instance.getStartPeriod(env,dDate)) {
                dStartDate=instance.getM_sStartDate();
    	    }else dStartDate=dDate;
    	}else{
    	    if(instance.getEnableExPeriod(env,dDate)){
    	        dStartDate=instance.getM_sEnableDateEx();
    	    }else dStartDate=dDate;
    	}
        dMaxDate=instance.getMaxPeriodDate(env);
        if (dCurValue.before(dStartDate)){
        	if(m_sJustStartDate != null && m_sJustStartDate.refValue != null){
            	return "启用设置后,单据日期：" + (""+dCurValue) + "不能小于启用开始日期:" + (""+dStartDate);
            }else
	           return "单据日期：" + (""+dCurValue) + "不能小于初始化开始日期:" + (""+dStartDate);
        }else if (dCurValue.after(dMaxDate)) {
        	return "单据日期：" + (""+dCurValue) + "不能超出会计期范围:" + (""+dMaxDate);
        }else return true;
    }
    
    /**
     * 功能: 根据paras[0]提供的数据将当前明细中所有的明细选中中设置成当前明细选中的值
     * @param oViewer
     * @param paras
     * @return
     * @throws Throwable
     */
    private Object pSelectAllDtl(BillViewer oViewer, Object[] paras) throws Throwable {
    	//根据指定的字段来选中明细
		if(oViewer.getActiveGrid() == -1)return false;
		int gridIndex = oViewer.getActiveGrid();
		// 获取选中的Key
		String sSelKey = oViewer.getMetaTable().getDtlSelect(gridIndex).Key;
		Object vSelValue = oViewer.getValue(sSelKey);
		Object vPara = oViewer.getValue(paras[0].toString());
		int nOldActiveRow = oViewer.getActiveRow();
		// Walks upward from the active row and copies the selection value to each row whose
		// paras[0] field equals the active row's. It stops at the first differing row, so only the
		// adjacent run is changed, and the active row is left on the last row visited.
		for(int k=nOldActiveRow-1;k>=oViewer.getFirstDataRow();k--){
			oViewer.setActiveRow(k); 
			if(!oViewer.getValue(paras[0].toString()).equals(vPara)){
				break; 
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		// Same walk downward, up to and including the last data row.
		for(int k=nOldActiveRow+1;k<oViewer.getLastDataRow()+1;k++){
			oViewer.setActiveRow(k); 
			if(!oViewer.getValue(paras[0].toString()).equals(vPara)){
				break; 
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		return true;
	}
    /**
     * 功能: 根据paras[0]提供的数据将当前明细中所有的明细选中中设置成当前明细选中的值
     * @param oViewer
     * @param paras
     * @return
     * @throws Throwable
     */
    private Object pSelectAllDtlEx(BillViewer oViewer, Object[] paras) throws Throwable {
		if(oViewer.getActiveGrid() == -1)return false;
		int gridIndex = oViewer.getActiveGrid();
		int nTableIndex = oViewer.getMetaTable().GetTableIndexByGridIndex(gridIndex);
		// 获取选中的Key
		String sSelKey = oViewer.getMetaTable().getDtlSelect(gridIndex).Key;
		BKRowSet rst = oViewer.getBillDoc().getRst(nTableIndex);
		String sOldRowStatus = rst.getRowSetStatus();
		Object vSelValue = oViewer.getValue(sSelKey);
		BillMetaField oSelField = oViewer.getMetaTable().MetaFields.Item(paras[0].toString());
		if(oSelField == null){
			throw new BKError("配置"+oViewer.getMetaTable().Key+"中未找到字段"+paras[0]);
		}
		Object vPara = oViewer.getValue(oSelField);
		// Unlike pSelectAllDtl, this filters the whole row set, so matching rows need not be
		// adjacent in the grid.
		String sFilter = oSelField.DBColumnName+"='"+vPara+"'";
		rst.setFilter(sFilter);
		// The status is restored before throwing so that the narrowing filter does not stay on the
		// row set; at most 500 rows are changed.
		if(rst.bkSize()>500){
			rst.setRowSetStatus(sOldRowStatus);
			throw new BKError("你需要选中的记录超过500条，请重新选择");
		}
		Vector<BKBookmark> vBkmks = rst.getAllBookmark();
		BillFormTableModel2 model = oViewer.getBillForm().getGrid(gridIndex).getModel();
		BillFormRow2 row = null;
		int nRow = -1;
		for (BKBookmark bkmk : vBkmks) {
			oViewer.setActiveRowByBookMark(gridIndex, bkmk);
			nRow = oViewer.getActiveRow();
			row = model.getRowByIndex(nRow);
			// Rows not yet loaded into the grid model are filled first, so setValue has a row to
			// write to.
			if(row.isNeedLoadData()){
				oViewer.setRowNoShownEtc(gridIndex, nRow, bkmk);
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		// Puts back the filter and cursor saved before the loop.
		rst.setRowSetStatus(sOldRowStatus);
		return true;
	}
    /**
     * 供UIFormula调用的，执行表达式的函数。
     * @param ui	   单据容器
     * @param sExp     要执行的表达式字符串
     * @param colCache 未使用
     * @return		   执行结构。是一个对象。
     */
    private Object pEvaluateUIExp(BillViewer ui, String sExp, Object colCache) throws Throwable {
    	boolean bExpand;
    	if(ui.getBillDoc() == null) bExpand = false;
    	else bExpand = ui.getBillDoc().getMetaTable().BeExpanded;
    	return ui.getUIExp().evaluate(ui.getMetaTable(), EBillProperty.ebpExp, sExp, "");
    }
    /**
     * 将所有展开的单据体字段中的内容求和，用于根据固定行列的值求取变动行列的值
     * @param ui
     * @param sExpandKey
     * @param sFixRowKey
     * @return
     */
    private BigDecimal pGetSumExpand(BillViewer ui, String sExpandKey, String sFixRowKey){
    	BigDecimal d = BigDecimal.ZERO;
    	BillMetaLinkedTable metaTable = ui.getMetaTable();
    	BillMetaField oTgtFld = metaTable.MetaFields.Item(sExpandKey);
    	Collection<BillMetaField> fixFlds = metaTable.MetaFields.values();
    	for (BillMetaField oFld : fixFlds) {
    		// Adds only expanded columns linked to the target field that sit in the expanded grid,
    		// and leaves out the expand-sum column itself so the total is not counted twice.
    		boolean canadd = oFld.Expand&&oFld.getLinkDataFld()==oTgtFld&&oFld.getColIndexInExpandedGrid()>0&&!oFld.IsExpandSumField;
        	if(canadd){
        		Object fldValue = null;
                try {
					// A field that cannot be read is logged and skipped; null values are skipped
					// too, so an empty set sums to zero.
					fldValue = ui.getValue(oFld);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
        		if(fldValue!=null){
        			d = d.add(VarUtil.toBigDecimal(fldValue));
        		}
        	}
        }
    	return d;
    }

    private class DBCachedQuery implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			return ModUIFormula.DBCachedQuery(ui,VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
		}
	}
    
    private class ClearDBCachedQuery implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			ModUIFormula.releaseDBCachedQuery();
			return true;
		}
	}
    //设置单据类型字符串
    private class SetBillTypeString implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			ui.setBillTypeString(VarUtil.toString(paras[0]));
			return true;
		}
	}
    //返回单据类型字符串
    private class GetBillTypeString implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			return ui.getBillTypeString();
		}
	}
    
    //判断父界面中是否存在该变量
    private class ExistsParentUIVariable implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
		    return ui.ExistsParentUIVariable(VarUtil.toString(paras[0]));
		}
	}
  //返回机器码
    private class GetMCode implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
		    return BillMidLib.getMachineCode(App.getEnv(ui));
		}
	}    
  //返回登记注册相关信息
    private class GetRegMailInfo implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env=App.getEnv(ui);
			// The first three parameters become the first three lines of the text, separated by
			// CRLF.
			String sRet=VarUtil.toString(paras[0])+"\r\n"+VarUtil.toString(paras[1])+"\r\n"+VarUtil.toString(paras[2]);
			String sNewLine="\r\n";
			String service = BillMidLib.MBillContext_getServerName(env);
			int port = BillMidLib.MBillContext_getServerPort(env);
    		String dbName = env.getDSNWithNoPrefix();
    		// Strips the 4-character "DSN=" prefix, so "DSN=erp" becomes "erp".
    		if(dbName.startsWith("DSN=")){
    			dbName = dbName.substring(4);
    		}
			sRet += sNewLine + "系统信息:" + service + "-" + port + "-" + dbName;
			sRet += sNewLine;
    		String sSQL="select CorpName,TaxPayerName,ComputerCode,TaxPayerType,UnitCode,RegisterFund, e.name as IndustryEnrolType,i.name as IndustrialClass from ERA_SysInfo s,Era_EnrolType e,CP_IndustrialClassification i,CP_CorporationAccountWrap c where s.IndustryEnrolType=e.id and s.IndustrialClass=i.id and s.corpid=c.corpid and s.id<>-1";
    		BKRowSet oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
    		// The cursor is moved to the first row only when rows exist; with no rows
    		// bkIsAfterLast ends the loop at once.
    		if(oRst.bkSize()>0) oRst.bkFirst();
    		while(!oRst.bkIsAfterLast()){
    			sRet += sNewLine + "公司名称:" + oRst.bkGetString("CorpName");
    			sRet += sNewLine + "纳税人名称:" + oRst.bkGetString("TaxPayerName");
    			sRet += sNewLine + "电脑编码:" + oRst.bkGetString("ComputerCode");
    			sRet += sNewLine + "登记注册类型:" + oRst.bkGetString("IndustryEnrolType");
    			sRet += sNewLine + "经济类型:" + oRst.bkGetString("IndustrialClass");
    			sRet += sNewLine + "组织结构代码:" + oRst.bkGetString("UnitCode");
    			//注册资金取bkBigDecimal，有可能小于1
    			BigDecimal d = oRst.bkGetBigDecimal("RegisterFund");
    			// setScale(4) without a rounding mode pads, so 12.5 becomes "12.5000", and throws
    			// ArithmeticException if the amount carries more than four decimals.
    			sRet += sNewLine + "注册资金:" + d.setScale(4) + "万元";
    			sRet += sNewLine + "纳税人类型:";
    			// An unknown type code leaves the label with nothing after it.
    			switch(oRst.bkGetInt("TaxPayerType")){
    			case 1:sRet += "一般纳税人";break;
    			case 2:sRet += "小规模纳税人";break;
    			case 3:sRet += "非增值税纳税人";break;
    			default:break;
    			}
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
    		sSQL="select AddressType,Name,POSTALCODE,TELEPHONE,FAX,IsDefault from CP_CAWAdr";
    		oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
    		if(oRst.bkSize()>0){
    			sRet += sNewLine + "地址信息" + sNewLine;
    			oRst.bkFirst();
    		}
    		// The before-first check also stops the loop when the query returned no rows and the
    		// cursor was never moved.
    		while(!oRst.bkIsAfterLast() && !oRst.bkIsBeforeFirst()){
    			sRet += sNewLine + "地址类型:";
    			switch(oRst.bkGetInt("AddressType")){
    			case 1:sRet += "注册地址";break;
    			case 2:sRet += "营业地址";break;
    			}
    			sRet += sNewLine + "地址:" + oRst.bkGetString("Name");
    			sRet += sNewLine + "邮政编码:" + oRst.bkGetString("POSTALCODE");
    			sRet += sNewLine + "电话:" + oRst.bkGetString("TELEPHONE");
    			sRet += sNewLine + "传真:" + oRst.bkGetString("FAX");
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
    		
    		sSQL="select ManagerType,Managerphone,ManagerTel,ManagerEmail,e.name as ManagerName from CP_CAWManager m,CP_EMPLOYEE e where m.ManagerName=e.id";
    		oRst=BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(ui));
    		if(oRst.bkSize()>0){
    			sRet += sNewLine + "经营者 , 财税负责人信息" + sNewLine;
    			oRst.bkFirst();
    		}
    		while(!oRst.bkIsAfterLast() && !oRst.bkIsAfterLast()){
    			sRet += sNewLine + "人员类型:";
    			switch(oRst.bkGetInt("ManagerType")){
    			case 1:sRet += "法人代表";break;
    			case 2:sRet += "实际经营者";break;
    			case 3:sRet += "财务负责人";break;
    			case 4:sRet += "主要办税人员";break;
    			}
    			sRet += sNewLine + "人员:" + oRst.bkGetString("ManagerName");
    			sRet += sNewLine + "固定电话:" + oRst.bkGetString("Managerphone");
    			sRet += sNewLine + "手机:" + oRst.bkGetString("ManagerTel");
    			sRet += sNewLine + "电子邮箱:" + oRst.bkGetString("ManagerEmail");
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
			return sRet;
		}
	}
    private class DicReplace implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable {
		    String sKey1 = VarUtil.toString(paras[0]);
		    // paras[3] names a field whose current value is passed on; paras[1] and paras[2] are
		    // taken as integers.
		    String sKey2 = VarUtil.toString(paras[3]);;
		    ui.setValue(sKey1, 
		    	    pDicReplace(VarUtil.toString(ui.getValue(sKey1)), VarUtil.toInt(paras[1]), VarUtil.toInt(paras[2]),VarUtil.toString(ui.getValue(sKey2))));
			return 0;
		}
	}
    
    //导航后打开单据
    private class NavOpenBill implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sEntryName=VarUtil.toString(paras[0]);
			// A null entry name does nothing but still reports success.
			if (sEntryName==null) return true;
			String[] arrStr=BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sEntryName);
			BillStock billStock = new BillStock(App.getEnv(ui), ui.getInstanceViewerMgr());
			String sProgID=arrStr[0],sCommand=arrStr.length>1?arrStr[1]:null;
			// An "exe" entry is evaluated as a UI expression; otherwise the command, or the prog
			// id alone when there is no command, is sent to a new BillStock.
			if(sProgID.equalsIgnoreCase("exe")){
				ui.getUIExp().evaluate(sCommand, "");
			}else if(arrStr.length>1){
				billStock.onCommand(sCommand, null);
			} else if (arrStr.length > 0) {
				billStock.onCommand(sProgID, null);
			}
			return true;
		}
	}
    
    //返回环境变量的值
    private class GetEnvValueImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env=App.getEnv(ui);
			String en=env.getEnvValue("ErrNumer");
			// A non-empty ErrNumer other than "0" is returned in place of the requested value.
			if (!StringUtil.isBlankOrNull(en) && !"0".intern().equals(en)) return en;
			if (paras.length>0){
				String key=""+paras[0];
				// "DSN" matches in any case and returns the name without its prefix; with no
				// parameter the result is "".
				if(key.equalsIgnoreCase("DSN")){
					return env.getDSNWithNoPrefix();
				} else{
					return env.getEnvValue(key);
				}
			}
				
			else
				return "";

		}
	}

    //设置父界面中一个字段的值
    private class SetSourceValueImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			boolean bRunTrig=false;
			// Triggers run only when a third parameter is given and is true.
			if (paras.length>=3)
				bRunTrig=VarUtil.toBoolean(paras[2]);				
			
			// Without a parent viewer nothing is set, but true is still returned.
			if(ui.getBillParent()!=null){
				ui.getBillParent().setValue(paras[0].toString(), bRunTrig, false, paras[1]);
			}

			return true;
		}
	}

    //获取字典赛选项
    private class GetDicFilterImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sTemp="";
			IDictionary dic;
			BillMetaField oFld =  ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
			dic = ui.getDictionary(oFld) ;

			// Returns 0 when the item is missing or its field value is null or empty.
			if(!dic.existsItem(VarUtil.toInt(paras[1]))) return 0;
			Object vArray = dic.getFieldValue(VarUtil.toInt(paras[1]),VarUtil.toString(paras[2]));
			if (vArray==null || Array.getLength(vArray)==0) return 0;
			if(vArray.getClass().isArray()){
				int lCount = Array.getLength(vArray);
				for(int i=0;i<lCount;i++) 
					if (Array.get(vArray,i)!=null)
						sTemp += Array.get(vArray,i).toString()+",";
			}
			// Drops the trailing comma, so [3, null, 7] gives "3,7".
			return sTemp.substring(0, sTemp.length()-1); 
		}
	}
	
	private class UIFindImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments by position: search value, optional boolean "search head", field key, grid
			// index. An empty search value does nothing but still returns true.
			int iCount = paras.length;
			String sFindFldKey = "";
			boolean bFindHead = true;
			String sValue = VarUtil.toString(paras[0]);
			int lGrid = 0;
			if((iCount > 0) && (sValue.length() > 0)){
				// A second argument that is not a boolean leaves the head search on.
				if((iCount > 1) && StringUtil.isBoolean(paras[1]))
					bFindHead = VarUtil.toBool(paras[1]);
				if(iCount > 2)
					sFindFldKey = (String)paras[2];
				if(iCount > 3)
					lGrid = VarUtil.toInt(paras[3]);
				ui.getBillUIForm().UIFindValue(ui, sValue, bFindHead, sFindFldKey, lGrid, false);
			}
			return true;
		}
	}

	private class ChangeLockNumMapImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int billID = VarUtil.toInt(paras[0]);
			int lockNum = VarUtil.toInt(paras[1]);
			// This only updates bills already in the map. It never adds a new entry.
			if (ui.getBillDoc().LockNumMap.containsKey(billID)) {
				ui.getBillDoc().LockNumMap.put(billID, lockNum);
			}
			return true;
		}
	}
	
	private class getBIReportCaptionImpl implements IUIFunctionImpl {
		private BIReportGroup _reportGroup = null;
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sReportKey = VarUtil.toString(paras[0]);
			// The report group is read once, on the first call, and reused by this instance
			// afterwards.
			if (_reportGroup == null) {
				_reportGroup = new BIReportGroup();
				if (!XMLPropertyBag.readProperties(new BIResourceResolver(), "BIReports.xml", "PropertyBag", "BIReportGroup", 
						_reportGroup, 1, 0)) {
					throw new BKError(12345, null, "读取配置文件BIReports.xml出错!");
				}
			}
			return _reportGroup.getReportName(sReportKey);
		}
	}
	
	private class pSetGridSelectRowMode implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillFormGrid2 grid = ui.getBillForm().getGrid(VarUtil.toInt(paras[0]));	
			grid.setSelectMode(1);
			return true;
		}
	}
	
	private class ConvertBIConfigImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)throws Throwable {
			return BKMSysBase.SysBI_ConvertConfig(App.getEnv(ui));
		}
		
	}
	
	private class TimeCompareImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)throws Throwable {
			if (paras.length < 2) {
				throw new BKError(12345, "", App.t("TimeCompare函数参数错误,至少有2个参数"));
			}
			Date d1 = pConvertToDate(paras[0]);		
			Date d2 = pConvertToDate(paras[1]);
			// shift by eight hours and compare whole seconds
			int lhs = Long.valueOf((d1.getTime() + 28800000L)/1000L).intValue();
			int rhs = Long.valueOf((d2.getTime() + 28800000L)/1000L).intValue();
			if (lhs > rhs)
				return 1;
			if (lhs == rhs)
				return 0; 
			return -1;
		}

		/**
		 * Every value it cannot read, including -1, an empty string and unparseable text, becomes
		 * epoch 0. Such values therefore compare earlier than any real date. The string "null"
		 * means the current time.
		 */
		private Date pConvertToDate(Object value) {			
			Date d = null;
			if (value instanceof Date)
				d = (Date) value;			
			else if (value instanceof BigDecimal) 
				d = new java.util.Date(((BigDecimal)value).longValue());
			else if (value instanceof Double)
				d = new java.util.Date(((Double) value).longValue());
			else if (value.equals("null")) 
				d = new Date();
			else if (value instanceof java.lang.Integer) {
				// The check for -1 has to come before VarUtil.toDate, which would otherwise turn
				// it into a date.
				if ((Integer)value == -1) 
					d = null;
				else
				    d = VarUtil.toDate(value);
			}
			else if (value.toString().length() == 0) {
				d = null;
			}
			else {
				try {
					d = DateUtil.getDate(value.toString());
				}
				catch(Throwable e) {
					d = null;					
				}
			}
			if (d == null) {
				d = new java.util.Date(0);
			}
			return d;	
		}
	}
	 
	private class SendEmailToServerImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			String fromUser = VarUtil.toString(paras[0]);
			String toUser = VarUtil.toString(paras[1]);
			String toCopyUserNames = VarUtil.toString(paras[2]);
			String mailTitle = VarUtil.toString(paras[3]);
			String mailContent = VarUtil.toString(paras[4]);
			String mailName = VarUtil.toString(paras[5]);
			String passwd = VarUtil.toString(paras[6]);
			String host = VarUtil.toString(paras[7]);
			// The port defaults to "25" when not given. The attachment path is optional.
			String port = paras.length > 8 ? VarUtil.toString(paras[8]) : "25";
			String attachPath = paras.length > 9 ? VarUtil.toString(paras[9]) : null;

			 // These are the JVM-wide system properties, so settings written here persist between
			 // calls.
			 Properties props = System.getProperties();
			 props.put("mail.smtp.host", host);
			 if (host.equals("smtp.gmail.com")) {
				 Security.addProvider(Security.getProvider("SunJSSE"));
				  final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory"; 
				  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				  props.setProperty("mail.smtp.socketFactory.fallback", "false");
				  props.setProperty("mail.smtp.socketFactory.port", VarUtil.toString(port));
			 }
			 else {
				 // A Gmail send leaves SSL socket-factory keys in the shared properties, so they
				 // are cleared for any other host.
				 if (props.containsKey("mail.smtp.socketFactory.class")) {
					 props.remove("mail.smtp.socketFactory.class");
				 }
				 if (props.containsKey("mail.smtp.socketFactory.fallback")) {
					 props.remove("mail.smtp.socketFactory.fallback");
				 }
				 if (props.containsKey("mail.smtp.socketFactory.port")) {
					 props.remove("mail.smtp.socketFactory.port");
				 }
			 }
			 props.put("mail.smtp.port", port);
			 props.put("mail.smtp.auth", "true");

			 Session session = Session.getDefaultInstance(props, null);
			 MimeMessage mimeMsg = new javax.mail.internet.MimeMessage(session);

			 Multipart mp = new javax.mail.internet.MimeMultipart();
			 BodyPart bp1 = new javax.mail.internet.MimeBodyPart();
			 try{
				 
				 mimeMsg.setSubject(mailTitle);
				 bp1.setContent(mailContent,"text/html;charset=GB2312");
				mp.addBodyPart(bp1);
				setAttach(env, attachPath, mp);
				mimeMsg.setContent(mp);
				 
				 mimeMsg.setFrom(new InternetAddress(fromUser));
				 mimeMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toUser));
				 // CC is a raw string here, while TO goes through InternetAddress.parse.
				 mimeMsg.setRecipients(Message.RecipientType.CC, toCopyUserNames);
				 
				 mimeMsg.saveChanges();
				 Transport transport = session.getTransport("smtp");
				 transport.connect((String)props.get("mail.smtp.host"), mailName, passwd);
				 transport.sendMessage(mimeMsg, mimeMsg.getRecipients(Message.RecipientType.TO));
				 // CC recipients are sent in a second, separate send on the same connection.
				 if(toCopyUserNames!=null && !toCopyUserNames.equals("")) {
					  System.out.println("发送给抄送人.......");
					  transport.sendMessage(mimeMsg, mimeMsg.getRecipients(Message.RecipientType.CC));
				 }
				 transport.close();
			 }catch (MessagingException e) {
				 DebugUtil.error(e);
				 return false;
			 }
			return true;
		}

		private final void setAttach(Env env, String sFile, Multipart mp) throws Throwable {
			// A blank path means no attachment.
			if (StringUtil.isBlankOrNull(sFile)) {
				return ;
			}
			// A path that does not exist is silently skipped. A directory adds every file below
			// it, recursively.
			File file = new File(sFile);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] fs = file.listFiles();
					for (File t : fs) {
						setAttach(env, t.getAbsolutePath(), mp);
					}
				}
				else {
					System.out.println("添加附件：" + file);
					BodyPart bp2 = new javax.mail.internet.MimeBodyPart();
					FileDataSource fileds = new FileDataSource(file);
					bp2.setDataHandler(new DataHandler(fileds));
					// The file name is MIME-encoded as gb2312 so that non-ASCII names survive in
					// the header.
					bp2.setFileName(MimeUtility.encodeText(new String((fileds.getName()).getBytes(),"gb2312"),"gb2312",null));
					mp.addBodyPart(bp2);
				}
			}
		}
	}
	
	private class GetMultItemFldFilterIncludeBranchImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The result is either an empty string or a parenthesised "select id" subquery for use
			// inside an IN clause.
			String ret = "";
			BillUIForm uiForm = ui.getBillUIForm();
			if (uiForm == null) {
				return ret;
			}
			String fldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
			String itemKey = ui.getItemKey(oItemFld);
			
			Object value = null;
			if (oItemFld.getUILocation() == EBillFieldLocation.ebflHead) {
				value = ui.getBillForm().getCustomValue(fldKey);
			}
			else {
				int gridIndex = oItemFld.GridIndex;
				int colIndex = ui.getBillForm().getColumnIndexByKey(gridIndex, fldKey);
				value = ui.getBillForm().getCellCustomValue(gridIndex, ui.getActiveRow(), colIndex);
			}
			
			String dicWhere = "";
			if (value != null) {
				// The field value is expected to be an Object[] of dictionary IDs. A lone "-1"
				// counts as no selection.
				String sDicID = StringUtil.join((Object[])value, ",");
				if (sDicID.length() > 0 && !sDicID.equals("-1")) {
					dicWhere = UtilSQL.genWhereClause(ui.getEnv().getDBType(), "ID", sDicID);
				}				
			}
			
			BillMetaLinkedTable itemMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(itemKey).getLinkedTable();
			String sTableName = itemMetaTable.PropItems.Item(1).TableName;
			String sFldFilter = ui.getDictFldFilter(oItemFld);
			String sFilterWhearCase = "";
			if (sFldFilter != null && sFldFilter.length() > 0) {
				sFilterWhearCase = "select id from " + sTableName + " Where " + sFldFilter;
			}
			// With both a selection and a field filter, the two are combined: "(select id from T
			// where <id clause> and ID IN(select id from T Where <filter>))".
			if (dicWhere.length() > 0) {
				ret = String.format("select id from %s where %s", sTableName, dicWhere);
				if (sFldFilter != null && sFldFilter.length() > 0) {
					ret += " and ID IN(" + sFilterWhearCase + ")";
				}
			}
			else {
				ret = sFilterWhearCase;
			}
			
			if (ret.length() > 0) {
				ret = "(" + ret + ")";
			}
			return ret;
		}
	}
	
	/**
	 * The positional arguments start at index 1. Page size needs at least 3 arguments, and margins
	 * come in pairs, so left/top need 6 and right/bottom need 8.
	 */
	private static void printUtil(BillViewer ui, BillFormGrid2 grid, Object[] paras, boolean preview, int version, boolean showPrinter) {
		int pageWidth = 2100, pageHeight = 2970;
		boolean horizontal = false;
		int leftMargin = 10, topMargin = 10;
	    int rightMargin = 10, bottomMargin = 10;
	    JComponent owner = ui.getBillUIForm().toHostComponent();
		if (paras.length >= 3) {
			pageWidth = VarUtil.toInt(paras[1]);
			pageHeight = VarUtil.toInt(paras[2]);
		}
		if (paras.length >= 4) {
			horizontal = VarUtil.toInt(paras[3]) == 1;
		}
		if (paras.length >= 6) {
		    leftMargin = VarUtil.toInt(paras[4]);
		    topMargin  = VarUtil.toInt(paras[5]);
		}
		if (paras.length >= 8) {
		    rightMargin  = VarUtil.toInt(paras[6]);
		    bottomMargin = VarUtil.toInt(paras[7]);
		}
		if (paras.length >= 9) {
			version = VarUtil.toInt(paras[8]);
		}
		boolean includeData = true;
		if (paras.length >= 10) {
			includeData = VarUtil.toBoolean(paras[9]);
		}
		if (paras.length >= 11) {
			showPrinter = VarUtil.toBoolean(paras[10]);
		}
		// Numeric form properties override both the defaults and the arguments. If one evaluation
		// throws, the overrides already applied stay and the rest keep their earlier values.
		try {
			Object oPageWidth = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "PageWidth"));
			if (StringUtil.isNumeric(oPageWidth)) {
				pageWidth = VarUtil.toInt(oPageWidth);
			}
			Object oPageHeight = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "PageHeight"));
			if (StringUtil.isNumeric(oPageHeight)) {
				pageHeight = VarUtil.toInt(oPageHeight);
			}
			
			Object oHorizontal = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "Horizontal"));
			if (StringUtil.isNumeric(oHorizontal)) {
				horizontal = VarUtil.toInt(oHorizontal) == 1;
			}

			// LeftMargin, TopMargin , RightMargin, BottomMargin
			
			Object oLeftMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "LeftMargin"));
			if (StringUtil.isNumeric(oLeftMargin)) {
			    leftMargin = VarUtil.toInt(oLeftMargin);
			}

			Object oTopMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "TopMargin"));
			if (StringUtil.isNumeric(oTopMargin)) {
			    topMargin  = VarUtil.toInt(oTopMargin);
			}

			Object oRightMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "RightMargin"));
			if (StringUtil.isNumeric(oRightMargin)) {
			    rightMargin  = VarUtil.toInt(oRightMargin);
			}

			Object oBottomMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "BottomMargin"));
			if (StringUtil.isNumeric(oBottomMargin)) {
			    bottomMargin  = VarUtil.toInt(oBottomMargin);
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		Env env = App.getEnv(ui);
		directPrint(env, owner, grid, pageWidth, pageHeight, horizontal, leftMargin, topMargin, rightMargin, bottomMargin, preview, version, includeData, showPrinter);		
	}
	
	public static void directPrint(Env env, JComponent owner, BillFormGrid2 grid, int pageWidth, int pageHeight, boolean horizontal,
		int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean preview, int version, boolean includeData, boolean showPrinter) {
		try {
			IDoPrint idoPrint = new ReportDoPrintImpl();
			if (idoPrint != null) {
				GridPrintBindingDataSource dataSource = new GridPrintBindingDataSource(grid.getInnerGrid());
				GridToPrintTemplate printConvert = new GridToPrintTemplate(grid);
				printConvert.setIncludeData(includeData);
				int hideRow = 0, hideCol = 0;
				// Version 2 hides 2 rows and 1 column of the grid in the printout.
				if (version == 2) {
					hideRow = 2; hideCol =1;
				}
				printConvert.setHideRowColumn(hideRow, hideCol);
				PrintTable table = printConvert.getPrintTable();
				table.setPaperwidth(pageWidth);
				// The printer paper size is always set equal to the logical paper size.
				table.setPrinterpaperwidth(pageWidth);
				table.setPaperheight(pageHeight);
				table.setPrinterpaperheight(pageHeight);
				table.setDynamic(1);
				table.setHorizontal(horizontal ? 1 : 0);
				table.setTableleft(leftMargin);
				table.setTabletop(topMargin);
				table.setTableright(rightMargin);
				table.setTablebottom(bottomMargin);
				if (preview) {
				    idoPrint.printPreview(env, dataSource, table, "", owner, null,null);
				}
				else {
				    idoPrint.printImmi(env, dataSource, table, "", owner, null, showPrinter);
				}
			}
		}
		catch(Throwable e) {
			// Every failure, including failures from the print engine, is rethrown through
			// BKException.dealEx.
			throw BKException.dealEx(e);
		}		
	}
	
	private String pDicReplace(String sValue, int lPos, int lLong, String sReplace) {
		// lPos is 1-based: left(lPos - 1) keeps the characters before it.
		return StringUtil.left(sValue, lPos - 1) + sReplace + StringUtil.mid(sValue, lPos + lLong - 1);
	}
	
	private class DicTreeStatus implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			EDictRecStatus eStatus = EDictRecStatus.getE(VarUtil.toInt(paras[0]));
			int nNodeType = paras.length > 1 ? VarUtil.toInt(paras[1]) : 0;			
			// Node type 1 always gives the folder icon, whatever the status.
			return pDicTreeStatus(eStatus, nNodeType).get();
		}
	}	
	private class RowDeleteImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String selRow = VarUtil.toString(paras[0]);
			int lSelCount = VarUtil.toInt(paras[1]);

			// The first and last characters are stripped as brackets, so "[2,5]" gives rows 2 and
			// 5.
			String[] selRows = selRow.substring(1, selRow.length() - 1).split(",");

			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			for (String row : selRows) {
				aSelRow.add(VarUtil.toInt(row));
			}
			RowDelete.pDoDeleteRow(ui, aSelRow, lSelCount);
			return true;
		}
	}
	
	private class IsDimensionSumCellImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			int rowIndex = VarUtil.toInt(paras[1]);
			String sKey = VarUtil.toString(paras[2]);
			BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
			if (metaField == null) {
				return false;
			}
			BillMetaField trgField = metaField;
			// An expanded field is resolved to the current field, and the fixed values and table
			// location are looked up for that field.
			if (!StringUtil.isBlankOrNull(metaField.getExpandSource())) {
				trgField = ui.GetCurFld();
			}
			int tableIndex = trgField.getDBLocation();
			String tableName = ui.getMetaTable().getTableName(tableIndex);
			
			FieldMatrix gridMatrix = ui.expandBill.getMatrix(gridIndex);
			// rowIndex is 1-based, while the matrix is 0-based.
			FixValue fixValue = gridMatrix.getFixValue(rowIndex - 1, trgField);
			String sDimensionKey = null;
			//得到子表固定值，注意null的情况
			if (fixValue != null) {
				// If any single dimension value of the row is a sum dictionary value, the cell is
				// a sum cell.
				Iterator<String> it = fixValue.keyIterator();
				while (it.hasNext()) {
					sDimensionKey = it.next();
					if (DimensionDataLoader.isSumDictValue(ui.getBillDoc(), tableName, sDimensionKey, fixValue.getValue(sDimensionKey))) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	private ETreeIcon pDicTreeStatus(EDictRecStatus eStatus, int nNodeType) {
    	if (nNodeType == 1) return ETreeIcon.eDir;
		if (eStatus == EDictRecStatus.edrsINIT) return ETreeIcon.eBlank;
		if (eStatus == EDictRecStatus.edrsFORUSE) return ETreeIcon.eGreen;
		if (eStatus == EDictRecStatus.edrsINUSE) return ETreeIcon.eRed;
		if (eStatus == EDictRecStatus.edrsDELETED) return ETreeIcon.eError;
		return null;
    }

	/**
	 * Money is split in proportion to amount: money * tgt / src, rounded HALF_UP to lDecScale. For
	 * example, src 3, money 10, tgt 1, scale 2 gives 3.33.
	 */
	private BigDecimal pApportionMoney(BigDecimal dSrcAmount, BigDecimal dSrcMoney, BigDecimal dTgtAmount, Integer lDecScale) {
		BigDecimal dResult = BigDecimal.ZERO;
  	    // A zero source amount or equal amounts return the source money unchanged, which also
  	    // avoids dividing by zero.
  	    if (((dSrcAmount.signum() != 0) && (dSrcAmount.compareTo(dTgtAmount) != 0))) {
	    	dResult = dSrcMoney.multiply(dTgtAmount).divide(dSrcAmount, lDecScale, RoundingMode.HALF_UP);
	    }
	    else {
	    	dResult = dSrcMoney;
	    	dTgtAmount = dSrcAmount;
	    }		
		return dResult;
	}
	private void pRptSplitDtl_Do(BillViewer oUIDoc,String sSplitFlds,String sExcludeFlds,BigDecimal lParts[],BigDecimal lTotal,Integer lPartCount) throws Throwable
	{
		// A single part leaves the row unchanged, so there is nothing to split.
		if(lPartCount<=1)
			return;
		String asSplitFld[]=StringUtil.splitEx(sSplitFlds, ",;", false);
		String asExcludeFld[]=StringUtil.splitEx(sExcludeFlds, ",:", false);
		Integer lSplitCount=asSplitFld.length;
		BillDocument oDoc=oUIDoc.getBillDoc();
		BillMetaLinkedTable oTbl=oDoc.getMetaTable();
		BillMetaFieldCollection oFields=oTbl.MetaFields;
		
		Integer al1[]=new Integer[lSplitCount]; 
		BigDecimal av1[]=new BigDecimal[lSplitCount];
		
		BillMetaField oFld;
		for(int al=0;al<lSplitCount;++al){
			oFld=oFields.Item(asSplitFld[al]);
			al1[al]=oFld.DecScale;
			av1[al]=VarUtil.toBigDecimal(oUIDoc.getValue(asSplitFld[al]));
		}		
		// Keys are upper-cased and wrapped in commas, so the instr test below matches whole keys
		// only and ignores case.
		String sExclude=","+StringUtil.join(asExcludeFld, ",").toUpperCase()+","+StringUtil.join(asSplitFld, ",").toUpperCase()+",";
		ArrayList<BillMetaField> asSameFld=oTbl.getUIGrid(oUIDoc.getActiveGrid()).getColFields();
		Integer lSameCount=asSameFld.size();
		Object av[]=new Object[lSameCount];
		// Only pasteable, non-excluded grid columns of the current row are captured. They are
		// copied unchanged onto every new row.
		for(int al=0;al<lSameCount;++al){
			oFld=asSameFld.get(al);
			if(StringUtil.instr(sExclude,","+oFld.getKey().toUpperCase()+",")==-1){
				if(oFld.CanPaste)
					av[al]=oUIDoc.getValue(oFld);
			}
		}		
		Boolean bHasMap=false;
		BKRowSet rstMap=oDoc.rstMapData;
		ArrayList<String> asMapSrc=new ArrayList<String>();
		ArrayList<String> asMapDst=new ArrayList<String>();
		Integer lMapScale = 0;
		Integer lMapBillDtlID=0;
		Integer lMapBillID=0;
		Integer lMapBillType=0;
		String sMapEdgeKey="";
		BigDecimal vMapData=new BigDecimal(0);
		Integer nTableIndex=0;
		if(rstMap.bkSize()>0){
			// Only the map record whose TgtBillDtlID is the current row's primary ID is used. The
			// filter is cleared when no record matches.
			rstMap.setFilter("TgtBillDtlID="+oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
			if(rstMap.bkSize()>0){
				bHasMap=true;
				BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(rstMap.bkGetString("EdgeKey")).getFieldKeys(asMapSrc,asMapDst);
				oFld=oFields.Item(asMapDst.get(0));
				lMapScale=oFld.DecScale;
				
				lMapBillDtlID=rstMap.bkGetInt("BillDtlID");
				lMapBillID=rstMap.bkGetInt("BillID");
				lMapBillType=rstMap.bkGetInt("BillType");
				
				sMapEdgeKey=rstMap.bkGetString("EdgeKey");
				
				vMapData=rstMap.bkGetBigDecimal("Amount");
				nTableIndex=rstMap.bkGetInt("TableIndex");
			}else{
				rstMap.setFilter("");
			}
		}
		Integer lActRow=oUIDoc.getActiveRow();
		BigDecimal dSet=new BigDecimal(0);
		// Remaining field values and the remaining total both shrink after each part. Each
		// apportion call therefore works on what is still left, not on the original values.
		for(int al=0;al<lSplitCount;++al){
			dSet=pApportionMoney(lTotal, av1[al], lParts[0], al1[al]);
			oUIDoc.setValue(asSplitFld[al], dSet,true,true,true);
			av1[al]=av1[al].subtract(dSet);
		}			
		if(bHasMap){
			dSet=pApportionMoney(lTotal, vMapData, lParts[0], lMapScale);
			// The filter is set again before the amount is updated, then cleared so that rows can
			// be inserted for the new detail lines.
			rstMap.setFilter("TgtBillDtlID="+oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
			rstMap.bkUpdateBigDecimal("Amount", dSet);
			vMapData=vMapData.subtract(dSet);
			rstMap.setFilter("");
		}			
		lTotal=lTotal.subtract(lParts[0]);
		for(int lp=1;lp<lPartCount;++lp){
			// Moving past the last grid row places each further part on a new row.
			oUIDoc.setActiveRow(oUIDoc.getActiveGridRows()+1);
			for(int al=0;al<lSameCount;++al){
				if(av[al]!=null)
					oUIDoc.setValue(asSameFld.get(al).getKey(), av[al],true,true,true);
			}
			if(bHasMap){
				rstMap.bkInsertRow();
				
				rstMap.bkUpdateInt("BillDtlID",lMapBillDtlID);
				rstMap.bkUpdateInt("BillID",lMapBillID);
				rstMap.bkUpdateInt("BillType", lMapBillType);
				
				rstMap.bkUpdateString("EdgeKey",sMapEdgeKey);
				
				dSet=pApportionMoney(lTotal, vMapData, lParts[lp], lMapScale);
				rstMap.bkUpdateBigDecimal("Amount",dSet);
				
				// Each inserted map record copies the source ids and edge of the original record
				// but points at the new row's primary ID.
				rstMap.bkUpdateInt("TgtBillDtlID",oDoc.getPrimaryID(oDoc.getTableIndex(),oUIDoc.getBookMark()));
				
				rstMap.bkUpdateInt("TableIndex", nTableIndex);
				vMapData=vMapData.subtract(dSet);
			}
			for(int al=0;al<lSplitCount;++al){
				dSet=pApportionMoney(lTotal, av1[al], lParts[lp], al1[al]);
				oUIDoc.setValue(asSplitFld[al], dSet,true,false,false);
				av1[al]=av1[al].subtract(dSet);
			}	
			lTotal=lTotal.subtract(lParts[lp]);
		}
		if(bHasMap){
			// This leaves the map rowset on its first record.
			rstMap.bkFirst();
		}
		// The row that was active before the split becomes active again.
		oUIDoc.setActiveRow(lActRow);
		oUIDoc.redrawGrid(oUIDoc.getActiveGrid());		
	}
	/**
	 * This is true unless one value is positive and the other negative, so zero matches either
	 * sign. For example, (0,-5) is true and (3,-1) is false.
	 */
	private Boolean isSameSignWithZero(Object first,Object second) {
		int tempA=VarUtil.toBigDecimal(first).signum();
		int tempB=VarUtil.toBigDecimal(second).signum();
		return (tempA<=0||tempB>=0)&&(tempA>=0||tempB<=0);
	}
	/**
	 * 按拆分方案拆分当前明细行
	 * @param oUIDoc 单据视图
	 * @param paras 拆分字段、排除字段、拆分方案、拆分总量
	 * @throws Throwable
	 */
	private void pSplitBill(BillViewer oUIDoc,Object[] paras) throws Throwable
	{
		// The parameters are, in order: the split field keys, the excluded field keys, the split
		// scheme and the split total. Only the first four are read.
		if(paras.length<4){
			throw new BKError(12345,"",App.t("参数错误,至少有4个参数"));
		}
		BillMetaField oFld=oUIDoc.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
		Integer lScale=oFld.DecScale;
		String sSplit=VarUtil.toString(paras[2]);
		if(sSplit.length()==0){
			throw new BKError(12345,"",App.t("参数错误,必须设置拆分方案"));
		}
		String asPart[]=StringUtil.split(sSplit,":");
		BigDecimal dTotal=VarUtil.toBigDecimal(paras[3]);
		if(dTotal.signum()==0){
			throw new BKError(12345,"",App.t("参数错误,拆分总量不能为0"));
		}
		Integer lCount=0;
		BigDecimal alPart[]=null;
		if(asPart.length==1){
			BigDecimal dPart=VarUtil.toBigDecimal(asPart[0]);
			// For a single value the scheme is an equal split. The count is the quotient at the
			// field's scale, rounded up. For example, total 10 and part 3 at scale 2 give 3.33, so
			// the count is 4 and the parts are 3, 3, 3 and 1. At scale 0 the quotient is 3, so the
			// parts are 3, 3 and 4.
			BigDecimal dAmount=dTotal.divide(dPart, lScale, RoundingMode.HALF_UP);
			if(new BigDecimal(dAmount.intValue()).compareTo(dAmount)!=0)
				lCount=dAmount.intValue()+1;
			else
				lCount=dAmount.intValue();
			if(lCount==0){
				throw new BKError(12345,"",App.t("参数错误,必须要输入等比拆分数"));
			}			
			alPart=new BigDecimal[lCount];
			for(int lNum=0;lNum<lCount;++lNum){
				if(lNum==lCount-1){
					// The last part takes whatever is left after the other count-1 parts.
					alPart[lNum]=dTotal.subtract(dPart.multiply(new BigDecimal(lCount-1)));
					if(alPart[lNum].signum()==0){
						throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
					} 
				}else{
					alPart[lNum]=dPart;
					if(alPart[lNum].signum()==0){
						throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
					}
				}
			}
				
		}else{
			lCount=asPart.length;
			alPart=new BigDecimal[lCount];
			BigDecimal dAmount=new BigDecimal(0);
			for(int lNum=0;lNum<lCount;++lNum){
				alPart[lNum]=VarUtil.toBigDecimal(asPart[lNum]);
				if(alPart[lNum].signum()==0){
					throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
				}
				dAmount=dAmount.add(alPart[lNum]);
			}
			// Explicit parts must all be nonzero. Their sum must not have the opposite sign to the
			// total and must not exceed it in size. For example, total 10 with "3:4" passes, while
			// "6:5" or "-2:1" is rejected.
			if( !isSameSignWithZero(dAmount,dTotal)||
				(dTotal.signum()>0&&dAmount.compareTo(dTotal)>0)||
				(dTotal.signum()<0&&dAmount.compareTo(dTotal)<0)){
				throw new BKError(12345,"",App.t("参数设置错误,拆分值不能为0"));
			}
		}
		pRptSplitDtl_Do(oUIDoc,VarUtil.toString(paras[0]),VarUtil.toString(paras[1]),alPart,dTotal,lCount);
	}
	
	private String pInputBox(BillViewer oUIDoc, Object[] paras) 
	{ 		
		// With no parameters the dialog is not shown. The title and the default value are
		// optional.
		if(paras.length<1)
			return "";
		String sMessage=VarUtil.toString(paras[0]);
		String sTitle="";
		if(paras.length>1){
			sTitle=VarUtil.toString(paras[1]);
		}
		String sDefault="";
		if(paras.length>2){
			sDefault=VarUtil.toString(paras[2]);
		}
		String sReturn=VarUtil.toString(JOptionPaneEx.showInputDialog(oUIDoc.BFDIALOG(), sMessage,sTitle,JOptionPane.QUESTION_MESSAGE,null,null,sDefault));		
		return sReturn;
	}

	/**
	 * 保存富文本
	 *	无参数
	 */
	private class SaveRichEditorsImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env = App.getEnv(ui);
			
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			for(Iterator<BillMetaField> it = metaTable.MetaFields.iterator(); it.hasNext();){
				BillMetaField metaField = it.next();
				ControlUnit unit = ui.getBillForm().getControl(metaField.getKey());
				// 26: 富文本编辑器控件
				if(unit != null && unit.getType().getTypeEnumValue() == 26){
					IUnitEditorPane c = (IUnitEditorPane)unit.getType();
					if(c.isWebBrowser() || App.isWebMid())	// Web端不处理
						continue;
					Date date = new Date();
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
					String relativeUrl = fmt.format(date) + "/" + date.getTime() + ".js";
					String url = "rich/" + relativeUrl;
					App.getServerPath(env);
					
					String jsContent = "var htmlValue='";
					String html = c.getHtml();
					// Single quotes are escaped and CRLF line breaks are turned into string joins,
					// so the HTML stays inside a single-quoted JS literal.
					jsContent += html==null ? "" : URLDecoder.decode(html, "UTF-8").replaceAll("'", "\\\\'").replaceAll("\r\n", "'+'");
					jsContent += "';";
						
					RefParameter<Object> rpErr = new RefParameter<Object>();
					// The field value is replaced by a link to the editor page that carries the
					// URL-encoded dated file path.
					ui.setValue(metaField.getKey(), "rich/RichEditor.html?js=" + URLEncoder.encode(relativeUrl, "UTF-8"));
				}
			}
			return true;
		}
	}
	
	private class WFUIMapImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String relationKey = null;
			boolean model = true;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			// Without parameters the relation key comes from tempDataMapInfo.
			if(paras.length==0){
				DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
				relationKey = info.getKey();
			}
			if(paras.length > 0){
				relationKey = "" + paras[0];
			}
			if(paras.length > 1){
				model = VarUtil.toBoolean(paras[1]);
			}
			if(paras.length > 2){
				splitData = VarUtil.toBoolean(paras[2]);
			}
			
			WorkItem wi = ui.getActiveWorkItem();
			// Split variables are built only when splitting is on and both a work item and map
			// info exist. Otherwise null is stored on the target document.
			if(splitData && wi != null && ui.tempDataMapInfo != null){
				DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
				wv = new BillMetaWFSplitVar();
				wv.setRelationKey(relationKey);
				wv.setInstanceID(wi.getInstanceID());
				wv.setNodeID(wi.getNodeID());
				wv.setWorkflowKey(info.getWorkflowKey());
				wv.setWorkitemID(wi.getID());
				
				wv.setStartInstanceImmediately(false);	// 默认不立即启动
				wv.setCustomdata("");
			}
			
			MapSourceBillViewerProvider srcProvider = new MapSourceBillViewerProvider(ui);
			// 需要考虑多个映射边的情况
			MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
			String mainRelationKey = multiMapInfo.getMainRelationKey();	//多映射边的第一个映射边作为最终的目标来查找
			MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mainRelationKey);
			if(mapRelation==null)
				throw new BKError("映射边:"+mainRelationKey+"不存在,请检查配置!");
			BillViewer tgtViewer = findTgtViewer(ui, mapRelation.TgtBillKey);
			// When an editable target viewer is already open among the parents, the data is mapped
			// into it. Otherwise the receiver supplies the viewer.
			boolean isQuo = tgtViewer != null;
			MapTransfer transfer = isQuo	
					? new MapTransfer(srcProvider,new MapTargetBillViewerReceiver(tgtViewer), multiMapInfo)
					: new MapTransfer(srcProvider,null, multiMapInfo);
			IMapTargetTableReceiver receiver = transfer.trans();
			
			tgtViewer = (BillViewer)receiver.getDataSupportor();
			tgtViewer.getBillDoc().WFSplitVar = wv;
			MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelation);
			if(isQuo){
				tgtViewer = closeQuoViewer(ui,mapRelation.TgtBillKey);
			}
			tgtViewer.show(model,false);
			tgtViewer.activate();
			
			return true;
		}
		private BillViewer findTgtViewer(final BillViewer curViwer, final String tgtKey){
			// The search walks up the parent chain and skips viewers with no form or a read-only
			// one. Bill keys are compared ignoring case.
			for(BillViewer ui = curViwer.getBillParent(); ui != null; ui = ui.getBillParent()){
				if(ui.getBillForm() == null || ui.getBillUIForm().isReadOnly())
					continue;
				if(tgtKey.equalsIgnoreCase(ui.getMetaKey()))
					return ui;
			}
			
			return null;
		}
		private BillViewer closeQuoViewer(final BillViewer curViwer,final String tgtKey) throws Throwable{
			BillViewer result = curViwer;
			// Viewers are closed from the current one upward until an editable viewer of the
			// target bill is reached.
			while(result!=null){
				if(result.getBillForm() == null || result.getBillUIForm().isReadOnly() 
					|| !tgtKey.equalsIgnoreCase(result.getMetaKey())){
					result = result.UIClose();
				}else
					return result;
			}
			return result;
		}
	}
}
