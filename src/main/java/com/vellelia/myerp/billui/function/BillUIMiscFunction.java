/*
 * Maps script function names to small implementation objects and runs them on behalf of a bill
 * viewer. The constructor fills a static TreeMap keyed by lowercase name, and eval lowercases the
 * requested name, finds the matching IUIFunctionImpl and passes it the viewer, the name and the
 * raw argument array. Most implementations read their arguments by position from paras, convert
 * them with VariantConvertor, VarUtil or string concatenation, and hand off to the viewer, App,
 * BKMSysBase, UtilSQL, the export and print helpers, or a middle-tier request. Several of them
 * build SQL text: filters, select conditions, date and number literals, and rights inserts. The
 * two rights generators query first and return early when matching rows already exist.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ModTxtFile;
import com.vellelia.myerp.billui.mod.ModPrintHelper;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.rights.RightTreeNode;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.subopt.EvalJS;
import com.vellelia.myerp.billui.subopt.ExportFromBill;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JasperPrintUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BKRequest;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as an IUIFunction. All name lookup goes through the static mapFuncImpl rather than
 * through per-instance fields.
 */
public class BillUIMiscFunction implements IUIFunction {
	private static final long serialVersionUID = 1L;

	// --------------------- inner class ---------------------------------

	/**
	 * 创建过滤条件
	 */
	private class CreateFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] is the table index. An optional second argument whose string form is true,
			// in any letter case as Boolean.valueOf allows, reads the filter from the parent
			// bill's document instead. For example, createfilter(1, true) returns the parent's
			// filter for table 1.
			int tableIndex = VariantConvertor.toInt(paras[0]);
			String sql = null;
			// The value is stringified first, so a null second argument becomes the text null,
			// which counts as false.
			if (paras.length > 1 && Boolean.valueOf("" + paras[1])) {
				sql = ui.getBillParent().getBillDoc().getTableFilter(tableIndex);
			} else {
				sql = ui.getBillDoc().getTableFilter(tableIndex);
			}
			return sql;
		}
	}

	/**
	 * 将字符串或者Date类型转换为数据库日期类型
	 */
	private class Date2SQLStrImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Object date = paras[0];
			int dbType = App.getEnv(ui).getDBType();
			if (date instanceof Date) {
				// Only the presence of a second argument matters, not its value. Exactly two
				// arguments selects the date-time form, so a call with three or more arguments
				// falls back to the date-only form.
				if (paras.length == 2) {
					return UtilSQL.DateTime2SQLstr(dbType, (Date) date);
				}
				return UtilSQL.Date2SQLstr(dbType, (Date) date);
			} else if (date instanceof String) {
				if (paras.length == 2) {
					return UtilSQL.DateTime2SQLstr(dbType, (String) date);
				}
				return UtilSQL.Date2SQLstr(dbType, (String) date);
			}
			// An argument that is neither a Date nor a String, including null, yields null instead
			// of an error.
			return null;
		}
	}

	/**
	 * 将字符串或者Date类型转换为数据库日期类型
	 */
	private class DateTime2SQLStrImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Object date = paras[0];
			Env env = App.getEnv(ui);
			int dbType = env.getDBType();
			// Always uses the date-time form, the same result date2sqlstr gives when called with
			// two arguments.
			if (date instanceof Date) {
				return UtilSQL.DateTime2SQLstr(dbType, (Date) date);
			} else if (date instanceof String) {
				return UtilSQL.DateTime2SQLstr(dbType, (String) date);
			}
			return null;
		}
	}
	
	/**
	 * 将字符串转换为SQL数值
	 */
	private class String2SQLnumberImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String str = VariantConvertor.toString(paras[0]);
			Env env = App.getEnv(ui);
			int dbType = env.getDBType();
			// The number text is formatted according to the database type read from the viewer's
			// Env.
			return UtilSQL.String2SQLnumber(dbType, str);
		}
	}

	private class RunJSImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The argument is stringified before evaluation, so a null argument is evaluated as
			// the text null.
			return EvalJS.eval("" + paras[0]);
		}
	}

	/**
	 * getservice and getserver return App's values unchanged, and geturl joins the same two
	 * values.
	 */
	private class GetServiceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return App.getService();
		}
	}

	private class GetServerImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return App.getServer();
		}
	}

	private class MidFileCopyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Both paths are stringified and passed to BKMSysBase.copyAbsFile with the viewer's
			// Env, and its result is returned unchanged.
			return BKMSysBase.copyAbsFile("" + paras[0], "" + paras[1], App.getEnv(ui));
		}
	}

	private class MidRuntimeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Runs the command through BKMSysBase with the viewer's Env, whereas runtime calls
			// App.runtime directly.
			return BKMSysBase.runtime("" + paras[0], App.getEnv(ui));
		}
	}

	private class RuntimeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String exp = "" + paras[0];
			// A leading = marks the rest of the text as a UI expression. For example, =cmdVar
			// evaluates cmdVar in the viewer and runs the resulting string, while text without =
			// is run exactly as given.
			if (exp.startsWith("=")) {
				String cmd = ui.getUIExp().evaluateString(exp.substring(1));
				return App.runtime(cmd);
			}
			return App.runtime(exp);
		}
	}

	private class GetSysEnvImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Reads an environment variable of the running process. A missing variable, or a key
			// that is not a String, yields null from the map.
			return System.getenv().get(paras[0]);
		}
	}

	private class GetURLImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return "http://" + App.getServer() + "/" + App.getService();
		}
	}

	private class GetINIImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Both arguments are stringified, so null ones become the text null, and forwarded in
			// order to App.getLoginUIIni.
			return App.getLoginUIIni("" + paras[0], "" + paras[1]);
		}
	}

	private class ImportFileByTxtImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// All five positional arguments are required, and a shorter array throws
			// ArrayIndexOutOfBoundsException. After stringifying, they go to ModTxtFile.importFile
			// together with the viewer's instance manager. true is returned whenever the import
			// does not throw.
			String tableKey = "" + paras[0];
			String sFilePath = "" + paras[1];
			String sRule = "" + paras[2];
			String sLineExp = "" + paras[3];
			String sExp = "" + paras[4];
			ModTxtFile.importFile(App.getEnv(ui), ui.getInstanceViewerMgr(), tableKey, sFilePath, sRule, sLineExp, sExp);
			return true;
		}
	}

	private class RightBillKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Expects a head control named RightModules whose type is a UnitRightModules; any
			// other type makes the cast throw ClassCastException.
			UnitRightModules rm = (UnitRightModules) ui.getBillForm().getHeadCtrl("RightModules").getType();
			return rm.getRightBillKey();
		}
	}

	private class FlushDataRightImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			UnitRightModules rm = (UnitRightModules) ui.getBillForm().getHeadCtrl("RightModules").getType();
			// When the right bill key is blank nothing is flushed, and true is returned either
			// way.
			if (!StringUtil.isBlankOrNull(rm.getRightBillKey())) {
				rm.flushDataRight();
			}
			return true;
		}
	}

	private class SetRightDicFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			UnitRightModules rm = (UnitRightModules) ui.getBillForm().getHeadCtrl("RightModules").getType();
			if (!StringUtil.isBlankOrNull(rm.getRightBillKey())) {
				// The filter is in effect only for this one refreshDicTree call and is then reset
				// to the empty string. Later refreshes therefore see no filter unless this
				// function is called again.
				rm.setRightDicFilter("" + paras[0]);
				rm.refreshDicTree();
				rm.setRightDicFilter("");
			}
			return true;
		}
	}

	private class MO_ResetDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int activeIndex = 0;
			if (paras.length > 0) {
				// The index is parsed through Double and then truncated, so 2.0 and 2.7 both
				// select grid 2. With no argument, grid 0 is reset.
				activeIndex = Double.valueOf("" + paras[0]).intValue();
			}
			BillFormGrid2 grid2 = ui.getBillForm().getGrid(activeIndex);
			grid2.getModel().resetData();
			return true;
		}
	}

	private class MO_ExportExcelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The function name and raw arguments pass straight through, and ExportFromBill
			// interprets them. multiexportexcelnotemplate does the same with the multi-page
			// export.
			return ExportFromBill.export2Excel(ui, f, paras);
		}
	}

	private class MultiExportExcelNoTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return ExportFromBill.export2ExcelAllGridForMultiPages(ui, f, paras);
		}
	}

	private class MO_ExportUserRightsImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Unlike the two static export calls above, this one creates a new ExportFromBill
			// instance for each call.
			return new ExportFromBill().exportRight2Excel(ui, f, paras);
		}
	}

	private class MO_SetColVisibleImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int grid = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid2 = ui.getBillForm().getGrid(grid);
			// The grid index comes from paras[0]. Column 0 of that grid is passed to
			// setColumnVisible with visibility false, and the remaining false flag is passed as
			// given.
			grid2.setColumnVisible(0, false, false);
			return true;
		}
	}

	private class ShowProgressImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Any failure, whether from parsing the value or showing progress, is swallowed, and
			// true is still returned.
			try {
				// The value is truncated after parsing, so 99.9 becomes 99 and does not trigger
				// the completion script.
				int progress = Double.valueOf("" + paras[0]).intValue();
				App.showProgress(progress);
				if (progress >= 100) {
					App.evalJS("winStart();");
				}
			} catch (Throwable th) {
			}
			return true;
		}
	}

	private class PrintJasperImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The report name and filter are required. The parameter string, output file name and
			// config name are optional and default to empty.
			String jrxml = "" + paras[0];
			String filter = "" + paras[1];
			String sPara = "";
			if (paras.length > 2) {
				sPara = "" + paras[2];
			}
			String fileName = "";
			if (paras.length > 3) {
				fileName = "" + paras[3];
			}
			
			String configName = "";
			if (paras.length > 4) {
				configName = VariantConvertor.toString(paras[4]);
			}

			Env env = App.getEnv(ui);
			Print print = ui.newPrintObj();
			PrintInfo printInfo = print.getPrintInfo();
			printInfo.setFillEmptyPrint(true);
			printInfo.setInvisibleAsEmpty(true);
			// The report is filled once and then either written out as a PDF on the server or
			// previewed locally, depending on App.isWebMid.
			JasperPrint jp = JasperReportManager.getJasperPrint(env, jrxml, filter, sPara,configName);
			if (App.isWebMid()) {
			    // web environment, export the report as pdf on the server
				String sPdfName = fileName + DateUtil.getCurrTimeStr("yyyyMMddHHmmss");
				String url = "temp" + File.separator + sPdfName + ".pdf";
				sPdfName = SharedBundle.getServerPath() + File.separator + url;// 服务器的绝对路径
				File file = new File(sPdfName);
				// Creates the temp directory when it is absent, so that printToPDF has a folder to
				// write into.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				JasperPrintUtil.printToPDF(jp, sPdfName);
				// The PDF just written at the absolute server path is passed to
				// AttachmentUtil.writePDFReport2.
				AttachmentUtil.writePDFReport2(sPdfName);
			} else {
			    // desktop environment, preview and print locally
				print.prePrint(fileName, jp, App.getStartUp().toComponent());
			}
			return true;
		}
	}

	private class PrintCmdCrystalImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first two arguments are cast directly to String, so a non-String value throws
			// ClassCastException. replaceWhere defaults to false and format defaults to PDF.
			String reportName = (String) paras[0];
			String queries = (String) paras[1];
			Boolean replaceWhere = false;
			if (paras.length > 2) {
				replaceWhere = VariantConvertor.toBoolean(paras[2]);
			}
			String format = "PDF";
			if (paras.length > 3) {
				format = (String) paras[3];
			}

			// Several queries travel in one string separated by three pipe characters. For
			// example, q1|||q2 splits into two entries; each pipe is escaped because a bare |
			// means alternation in a regex.
			String[] vQuery = queries.split("\\|\\|\\|");
			CrystalReportManager.GetCrystalCmdReportByName(App.getEnv(ui), ui.getBillUIForm().toHostComponent(),
					reportName, vQuery, replaceWhere, format);
			return null;
		}
	}

	private class PrintTableCrystalImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Takes the same name and format arguments as printcmdcrystal, without a query list,
			// and also defaults the format to PDF.
			String reportName = (String) paras[0];
			String format = "PDF";
			if (paras.length > 1) {
				format = (String) paras[1];
			}
			CrystalReportManager.GetCrystalTableReportByName(App.getEnv(ui), ui.getBillUIForm().toHostComponent(),
					reportName, format);
			return null;
		}
	}

	private class ParentUICloseImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Closes the parent viewer rather than this one, and needs the viewer to have a bill
			// parent.
			ui.getBillParent().UIClose();
			return true;
		}
	}

	private class CreateSelectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Builds a condition fragment, without the word WHERE, from the values stored in the
			// bill document's paraDictionary for the fields listed in paras[1]. paras[0] names the
			// meta table, and an optional paras[2] switches from field keys to database column
			// names.
			boolean useDBColumn = false;
			if (paras.length > 2) {
				useDBColumn = Boolean.valueOf("" + paras[2]);
			}
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(paras[0].toString());
			// Meta fields are visited in index order, so the conditions follow meta order rather
			// than the order of the names in paras[1].
			int count = metaTable.MetaFields.Count();
			String sql = "";
			BillMetaField oFld = null;
			String lastKey = "";
			int number = 0;
			String fields = "";
			for (int i = 0; i < count; i++) {
				// A key of the form name@suffix is cut to the part before the @. An @ in the first
				// position is left alone because indexOf must be greater than 0.
				String key = metaTable.MetaFields.Item(i).getKey();
				if (key.indexOf("@") > 0) {
					String keys[] = StringUtil.split(key, "@");
					key = keys[0];
				}
				// paras[1] is a colon-separated field list such as CODE:QTY. An empty list stops
				// the loop at once and yields an empty string.
				fields = (String) paras[1];
				if (fields.equals("")) {
					break;
				}
				String[] field = StringUtil.split(fields, ":");
				for (int j = 0; j < field.length; j++) {
					// lastKey stops a key from being written twice when neighbouring meta fields
					// cut down to the same key, such as A@1 followed by A@2.
					if (key.equals(field[j]) && !key.equals(lastKey)) {
						lastKey = key;
						oFld = metaTable.MetaFields.Item(i);
						String content = ui.getBillDoc().paraDictionary.get(key);
						// A field with no stored value is skipped without increasing number, so it
						// adds no stray and.
						if (content == null || content.equals("")) {
							continue;
						}
						String contents[] = null;
						// A comma after the first character splits the value into alternatives; a
						// comma in the first position is not treated as a separator.
						if (content.indexOf(",") > 0)
							contents = StringUtil.split(content, ",");
						// number counts the conditions already written, so every condition after
						// the first is joined to the previous one with and.
						if (number > 0)
							sql += " and ";
						String dbColumnName = useDBColumn ? oFld.DBColumnName : key;
						// Text values are quoted. Several values form an OR group: for example,
						// a,b on CODE gives (CODE='a' or CODE='b').
						if (oFld.FieldType == EBillFieldType.ebftVarchar) {
							if (contents == null)
								sql += dbColumnName + "=" + quoteLiteral(content);
							else {
								sql += "(";
								for (int c = 0; c < contents.length; c++) {
									if (c > 0)
										sql += " or ";
									sql += dbColumnName + "=" + quoteLiteral(contents[c]);
								}
								sql += ")";
							}

							number++;
						} else if (oFld.FieldType == EBillFieldType.ebftInt || oFld.FieldType == EBillFieldType.ebftMultiItemID) {// int
							// Integer and multi-item ID values go through numberLiteral, which
							// trims each part. For example, 3, 5 on ID gives (ID=3 or ID=5).
							if (contents == null)
								sql += dbColumnName + "=" + numberLiteral(content);
							else {
								sql += "(";
								for (int c = 0; c < contents.length; c++) {
									if (c > 0)
										sql += " or ";
									sql += dbColumnName + "=" + numberLiteral(contents[c]);
								}
								sql += ")";
							}
							number++;
						} else if (oFld.FieldType == EBillFieldType.ebftDate) {
							// A date is treated as a range. A single value serves as both ends,
							// while a comma-separated value supplies from and to. Each end goes
							// into a to_date call with a yyyy-MM-dd mask, and a blank end turns
							// the range into a one-sided comparison.
							String dateFrom = contents == null ? content : contents[0];
							String dateTo = contents == null ? content : contents[1];
							if (!StringUtil.isBlankOrNull(dateFrom) && !StringUtil.isBlankOrNull(dateTo))
								sql += "(" + dbColumnName + " between to_date(" + quoteLiteral(dateFrom) + ",'yyyy-MM-dd') and to_date(" + quoteLiteral(dateTo) + ",'yyyy-MM-dd'))";
							else if (StringUtil.isBlankOrNull(dateFrom) && !StringUtil.isBlankOrNull(dateTo))
								sql += "(" + dbColumnName + "<= to_date(" + quoteLiteral(dateTo) + ",'yyyy-MM-dd'))";
							else if (!StringUtil.isBlankOrNull(dateFrom) && StringUtil.isBlankOrNull(dateTo))
								sql += "(" + dbColumnName + ">= to_date(" + quoteLiteral(dateFrom) + ",'yyyy-MM-dd'))";
							number++;
						}
					}
				}
			}
			return sql;
		}

		/**
		 * Wraps the value in single quotes and doubles any embedded quote, so a'b becomes 'a''b'.
		 */
		private String quoteLiteral(String value) {
			return "'" + value.replace("'", "''") + "'";
		}

		private String numberLiteral(String value) {
			// The value is trimmed, parsed as a long and printed back, so " 007" becomes 7. A
			// value with a decimal point or beyond long range throws NumberFormatException.
			return String.valueOf(Long.parseLong(value.trim()));
		}
	}

	private class HandleSubsysEntryImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The first argument to handleSubsysEntry is always the empty string; only paras[0]
			// comes from the caller.
			App.getStartUp().handleSubsysEntry("", "" + paras[0]);
			return true;
		}
	}

	private class BatchStartImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Sets the viewer variable __batch to the string True, and batchend sets it back to
			// False. This is a single flag, so calls do not nest.
			ui.getUIVariable().set("__batch", "True");
			return true;
		}
	}

	private class BatchEndImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getUIVariable().set("__batch", "False");
			return true;
		}
	}

	private class NewMenuRightsImpl implements IUIFunctionImpl {
		/**
		 * Rebuilt on each eval. pCreateMenuSQL adds a node to it for each visited element so that
		 * tree nodes can supply the path captions.
		 */
		private DefaultTreeModel treeModel;

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Kept in a field because pCreateMenuSQL puts it into every insert statement.
			roleID = "" + paras[0];
			// If any AllMenuRight row already exists for the role, the role is treated as already
			// generated and nothing is inserted.
			BKRowSet rst = BKMSysBase.SysDBQuery_DBQuery("select META_NR_ROLE from SCM_METARIGHTS where META_TYPE like 'AllMenuRight' and META_NR_ROLE=" + roleID, false, App.getEnv(ui));
			int count = rst.bkSize();
			if (count > 0) { // 已经生成过，直接返回
				return true;
			}
			// sqls and msSubKey belong to the single registered instance, so they are reset at the
			// start of each run.
			sqls.clear();
			msSubKey = "";
			treeModel = new DefaultTreeModel(new MenuNode("ROOT"));
			// The walk starts at the menu XML root with a null tree node, so the root element
			// itself produces no insert.
			pCreateMenuSQL(BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot, null, 0, "");// 生成权限SQL
			// All queued inserts are sent in one batch after the walk finishes.
			BKMSysBase.SysDBQuery_DBBatchQuery(sqls.toArray(new String[0]), true, false, App.getEnv(ui));
			return true;
		}

		/**
		 * Tree node used only to rebuild menu paths. Its toString returns the inherited caption
		 * field, which is what the string concatenation of nodes in pCreateMenuSQL picks up.
		 */
		private class MenuNode extends RightTreeNode {
			private static final long serialVersionUID = 1L;
			/**
			 * Set only for nodes that have a command and whose element is not a direct child of
			 * the document element.
			 */
			public String sCommand = null;

			public MenuNode(String text) {
				super(text);
			}

			@Override
			public String toString() {
				return caption;
			}
		}

		/**
		 * Current subsystem code, carried across recursive calls and siblings. Once an element
		 * sets a non-blank subsyscode, the elements after it in document order keep that code
		 * until another non-blank code replaces it.
		 */
		private String msSubKey = "";
		private String roleID = "";
		private ArrayList<String> sqls = new ArrayList<String>();

		/**
		 * Visits one menu element depth-first. It reads the element's attributes, drops the
		 * element and its subtree when the subsystem is not listed, queues one insert when a
		 * parent tree node exists, adds a matching tree node, and recurses into child elements.
		 */
		private void pCreateMenuSQL(Element menuNode, DefaultMutableTreeNode treeNode, int lIndex, String sSubParentCaption) throws Throwable {
			// in xml document
			String sText = "";// 节点的文本
			String sCommand = "";// 节点的命令
			String sCondition = "";// 显示的条件
			// end in xml
			boolean changeSubSystem = false;
			boolean changeSubMod = false;
			NamedNodeMap attributes = menuNode.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				String name = attribute.getNodeName();
				String value = attribute.getNodeValue();
				if (value == null) {
					value = "";
				}
				if ("text".equals(name)) {
					// The caption is translated by App.t, so menu keys are built from the
					// translated text.
					sText = App.t(value);
				} else if ("command".equals(name)) {
					sCommand = value;
				} else if ("condition".equals(name)) {
					// The condition attribute is kept only when the serialized element, children
					// included, contains no _condition text anywhere.
					if (UtilXml.node2str(menuNode).indexOf("_condition") == -1) {
						sCondition = value;
					}
				} else if ("subsyscode".equals(name)) {
					// changeSubSystem is set whenever the attribute differs from the current code,
					// even when it is blank. A non-blank value also sets changeSubMod and becomes
					// the current code.
					if (!value.equalsIgnoreCase(msSubKey)) {
						changeSubSystem = true;
					}
					if (!StringUtil.isBlankOrNull(value)) {
						changeSubMod = true;
						msSubKey = value;
					}
				}
			}
			// Returning here skips the element and every descendant, so none of them gets an
			// insert.
			if (!StringUtil.isBlankOrNull(msSubKey)) {
				if (!BillUIHelp.getBillMetaData().MetaAllMenuData.moSubSystem.contains(msSubKey)) {
					return;// 跳过不在子系统列表中的菜单
				}
			}
			if (treeNode != null) {
				String menuPath = "";
				if (treeNode.getParent() != null && treeNode.getParent().isLeaf()) {
					menuPath += "," + treeNode.getParent();
				}
				// menuPath begins with a comma. For example, a parent tree node captioned Sales
				// gives ,Sales, which is then appended to msSubKey.
				if (!treeNode.isRoot()) {
					menuPath += "," + treeNode;
				}
				String sMenuKey = "";
				// An element carrying a subsyscode gets a short key of the code, two commas and
				// the caption, such as SC,,Orders. Other elements get a key built by
				// CRights.getRightPathStr from the path, caption and command.
				if (changeSubSystem || changeSubMod) {
					sMenuKey = msSubKey + ",," + sText;
				} else {
					sMenuKey = CRights.getRightPathStr(msSubKey + menuPath, sText, sCommand);
				}
				// Single quotes in the key are doubled before it goes into the literal, and roleID
				// is inserted as given.
				String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE)  values('AllMenuRight','" + sMenuKey.replace("'", "''") + "'," + roleID + ")";
				sqls.add(sql);
			}

			DefaultMutableTreeNode currMenuNode = null;
			// For the root call the tree root becomes the parent of the top-level menus.
			if (treeNode == null) {
				currMenuNode = (RightTreeNode) treeModel.getRoot();
			} else {
				MenuNode newMenuNode = new MenuNode(sText);
				treeModel.insertNodeInto(newMenuNode, treeNode, treeNode.getChildCount());
				currMenuNode = newMenuNode;
				// Commands are recorded only below the top menu level, so children of the document
				// element keep a null sCommand.
				if (!menuNode.getParentNode().equals(menuNode.getOwnerDocument().getDocumentElement()) && sCommand.length() > 0) {
					newMenuNode.sCommand = sCommand;
				}
			}
			// 添加本节点子节点(递归)
			NodeList children = menuNode.getChildNodes();
			// Only element children are followed; text and comment nodes between tags are ignored.
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node instanceof Element) {
					Element elm = (Element) node;
					pCreateMenuSQL(elm, currMenuNode, lIndex + 1, sText);
				}
			}
		}
	}
	
	private class NewDBRightsImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] is the item ID and paras[1] a colon-separated list of item keys; for
			// example, A:B gives two keys.
			String itemID = "" + paras[0];
			String[] itemKeys = StringUtil.split("" + paras[1], ":");
			// Any existing row with RIGHTSVALUE 0 for this item means the rights were already
			// generated, and the function returns without inserting.
			BKRowSet rst = BKMSysBase.SysDBQuery_DBQuery("select USERID from SCM_DBRIGHTS where RIGHTSVALUE=0 and ITEMID=" + itemID, false, App.getEnv(ui));
			int count = rst.bkSize();
			if (count > 0) { // 已经生成过，直接返回
				return true;
			}
			// Each role with ID greater than 1 gets one insert per item key, so three such roles
			// with keys A:B give six statements.
			rst = BKMSysBase.SysDBQuery_DBQuery("select ID from GP_ROLES where ID>1", false, App.getEnv(ui));
			ArrayList<String> sqls = new ArrayList<String>();
			String sql = "";
			int roleID = -1;
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				roleID = rst.bkGetInt(1);
				for (String itemKey : itemKeys) {
					sql = "insert into SCM_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) " + " values(" + itemID + "," + roleID + ",0,'" + itemKey + "')";
					sqls.add(sql);
				}
			}
			// The statements and the key list go as parameters 0 and 1 of a Request built from
			// BKMRIGHT_DBRIGHT and EXECUTESQL, rather than through a direct batch query.
			Request r = new Request(MidClassName.BKMRIGHT_DBRIGHT, MidMethodName.EXECUTESQL, App.getEnv(ui), false);
			r.addPara(0, sqls.toArray(new String[0]));
			r.addPara(1, itemKeys);
			r.request();
			return true;
		}
	}

	private class StartTimerTaskImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The integer argument is passed to the form's startTimeTask; stoptimertask passes its
			// integer to stopTimerTask in the same way.
			ui.getBillUIForm().startTimeTask(VariantConvertor.toInt(paras[0]));
			return true;
		}
	}

	private class StopTimerTaskImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getBillUIForm().stopTimerTask(VariantConvertor.toInt(paras[0]));
			return true;
		}
	}

	private class CreateDefaultPrintTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Optional arguments set whether to create a title (default true), which grids to use
			// (default empty) and whether to upload the result (default false).
			String templateName = VariantConvertor.toString(paras[0]);
			boolean createTitle = true;
			String usedGrid = "";
			boolean updateToServer = false;
			int length = paras.length;
			if (length > 1) {
				createTitle = VariantConvertor.toBoolean(paras[1]);
			}
			if (length > 2) {
				usedGrid = VariantConvertor.toString(paras[2]);
			}
			if (length > 3) {
				updateToServer = VariantConvertor.toBoolean(paras[3]);
			}
			// The local absolute path for the template is resolved using the viewer's config name
			// before the template is created there.
			String filePath = BillPrintModelLocalResolver.getInstance(ui.getConfigName()).ensureLocalAbsTemplateFileName(templateName);
			PrintTable printTable = new PrintTable();
			ModPrintHelper.createDefaultTemplate(ui, filePath, createTitle, usedGrid, printTable);
			if(updateToServer){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The upload happens only when writeXML reports success. It sends the XML of the
				// PrintTable passed to createDefaultTemplate, with -1 passed as given.
				if (printTable.writeXML(out)){
					byte[] data = out.toByteArray();
					BillPrintModelRemoteResolver.getInstance(ui.getConfigName()).write(templateName, data,-1);
				}
			}
			// Returns null, whereas most functions here return true.
			return null;
		}
	}

	private class CondClearImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Visits every field of the viewer's meta table. Fields whose DB location is 0 or
			// below are skipped; the rest are passed to setValue with false, false and null.
			for (BillMetaField fld : ui.getMetaTable().MetaFields.values()) {
				if(fld.getDBLocation()<=0)continue;
				ui.setValue(fld.Key, false, false, null);
			}
			return true;
		}
	}
	
	class SetActiveTabPanelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// paras[0] is a panel key. An unknown key, or a panel without a parent, is ignored and
			// true is still returned.
			IBillFormPanel panel = ui.BFUI().getPanelContainer().getPanel(paras[0].toString());
			if (panel != null) {
				IBillFormPanel parentPanel = panel.getParentPanel();
				if (parentPanel != null) {
					parentPanel.setActivePanel(panel);
				}
			}
			return true;
		}
	}
	
	class MapDictValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String structKey = VariantConvertor.toString(paras[0]);	
			Integer refValue = VariantConvertor.toInt(paras[1]);	
			
			// Builds a general command document with command 1 and sub-command 0, holding the
			// struct key and then the integer value. It sends the document through BKRequest with
			// the viewer's Env and returns the first value of the reply.
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument ();
			doc.setCmdID(1);
			doc.setSubCmdID(0);
			doc.addData(3,structKey);
			doc.addData(1,refValue);
			MidGeneralCmdDocument ret = BKRequest.invokeService(doc,App.getEnv(ui));
			Object  result = ret.getValue(0);
			return result;
		}
	}
	
	class MapID2PropImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String dictKey = VariantConvertor.toString(paras[0]);	
			String propKey = VariantConvertor.toString(paras[1]);	
			Integer id = VariantConvertor.toInt(paras[2]);	
			
			// Uses the same command with sub-command 1. The payload order is dictionary key,
			// property key, then the integer ID, and the first reply value is returned.
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument ();
			doc.setCmdID(1);
			doc.setSubCmdID(1);
			doc.addData(3,dictKey);
			doc.addData(3,propKey);
			doc.addData(1,id);
			MidGeneralCmdDocument ret = BKRequest.invokeService(doc,App.getEnv(ui));
			Object  result = ret.getValue(0);
			return result;
		}
	}
	
	class MapProp2IDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String dictKey = VariantConvertor.toString(paras[0]);	
			String propKey = VariantConvertor.toString(paras[1]);	
			String value = VariantConvertor.toString(paras[2]);	
			
			// Uses sub-command 2 with a payload of dictionary key, property key and value, all
			// passed as strings.
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument ();
			doc.setCmdID(1);
			doc.setSubCmdID(2);
			doc.addData(3,dictKey);
			doc.addData(3,propKey);
			doc.addData(3,value);
			MidGeneralCmdDocument ret = BKRequest.invokeService(doc,App.getEnv(ui));
			Object  result = ret.getValue(0);
			return result;
		}
	}
	
	
	// ---------------------- static -------------------------------------
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	/**
	 * Each function is registered under a lowercase name, since eval lowercases the name before
	 * the lookup; mixed-case literals such as SetRightDicFilter are lowered here for the same
	 * reason. Because the map is static, each new instance overwrites the same keys with fresh
	 * implementation objects.
	 */
	private void init() {
		mapFuncImpl.put("mapdictvalue", new MapDictValueImpl());
		mapFuncImpl.put("mapid2prop",new MapID2PropImpl());
		mapFuncImpl.put("mapprop2id",new MapProp2IDImpl());
		mapFuncImpl.put("condclear", new CondClearImpl());
		mapFuncImpl.put("createdefaultprinttemplate", new CreateDefaultPrintTemplateImpl());
		mapFuncImpl.put("starttimertask", new StartTimerTaskImpl());
		mapFuncImpl.put("stoptimertask", new StopTimerTaskImpl());
		mapFuncImpl.put("printtablecrystal", new PrintTableCrystalImpl());
		mapFuncImpl.put("printcmdcrystal", new PrintCmdCrystalImpl());
		mapFuncImpl.put("createselect", new CreateSelectImpl());
		mapFuncImpl.put("createfilter", new CreateFilterImpl());
		mapFuncImpl.put("printjasper", new PrintJasperImpl());
		mapFuncImpl.put("showprogress", new ShowProgressImpl());
		mapFuncImpl.put("date2sqlstr", new Date2SQLStrImpl());
		mapFuncImpl.put("datetime2sqlstr", new DateTime2SQLStrImpl());
		mapFuncImpl.put("getservice", new GetServiceImpl());
		mapFuncImpl.put("getserver", new GetServerImpl());
		mapFuncImpl.put("getini", new GetINIImpl());
		mapFuncImpl.put("geturl", new GetURLImpl());
		mapFuncImpl.put("getenv", new GetSysEnvImpl());
		mapFuncImpl.put("runjs", new RunJSImpl());
		mapFuncImpl.put("runtime", new RuntimeImpl());
		mapFuncImpl.put("midruntime", new MidRuntimeImpl());
		mapFuncImpl.put("midfilecopy", new MidFileCopyImpl());
		mapFuncImpl.put("mo_exportexcel", new MO_ExportExcelImpl());
		mapFuncImpl.put("MultiExportExcelNoTemplate".toLowerCase(), new MultiExportExcelNoTemplateImpl());
		mapFuncImpl.put("mo_resetdata", new MO_ResetDataImpl());
		mapFuncImpl.put("mo_setcolvisible", new MO_SetColVisibleImpl());
		mapFuncImpl.put("mo_exportuserrights", new MO_ExportUserRightsImpl());
		mapFuncImpl.put("importfilebytxt", new ImportFileByTxtImpl());
		mapFuncImpl.put("rightbillkey", new RightBillKeyImpl());
		mapFuncImpl.put("SetRightDicFilter".toLowerCase(), new SetRightDicFilterImpl());
		mapFuncImpl.put("FlushDataRight".toLowerCase(), new FlushDataRightImpl());
		mapFuncImpl.put("parentuiclose", new ParentUICloseImpl());
		mapFuncImpl.put("handlesubsysentry", new HandleSubsysEntryImpl());
		mapFuncImpl.put("BatchStart".toLowerCase(), new BatchStartImpl());
		mapFuncImpl.put("BatchEnd".toLowerCase(), new BatchEndImpl());
		mapFuncImpl.put("NewMenuRights".toLowerCase(), new NewMenuRightsImpl());
		mapFuncImpl.put("NewDBRights".toLowerCase(), new NewDBRightsImpl());
		mapFuncImpl.put("setactivetabpanel", new SetActiveTabPanelImpl());
		mapFuncImpl.put("String2SQLnumber".toLowerCase(),new String2SQLnumberImpl());
	}

	/**
	 * Every construction calls init, refilling the shared map.
	 */
	public BillUIMiscFunction() {
		init();
	}

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		// Lowercasing makes the lookup case-insensitive, so RunJS and runjs reach the same entry.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			// An unknown name fails with a RuntimeException that carries the lowercased name.
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	@Override
	public String[] getNames() {
		// TreeMap keys come out in ascending string order, and all of them are lowercase.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}
}
