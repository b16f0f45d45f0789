/*
 * Exports bills to an XML file shaped by a model definition file, and imports such a file back
 * into bills one at a time. On export, pExportXml reads the definition, copies it into a Define
 * element and builds a column list for each table. It then queries the header table for bill ids
 * and each detail table for all rows, and writes one element per bill with one child per row. Item
 * IDs become dictionary codes and dates become yyyy-MM-dd. On import, pImportXml rebuilds the
 * field maps from Define, fills a reused document per bill through pConvertXmlToRst and saves it.
 * Both directions key field metadata as lower-case column name, "@", then table position.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 功能:使用JDOM实现XML导入导出,支持只有一层数据的导入
 * 
 */
@SuppressWarnings("deprecation")
public class ModUseJDom {

	private static ModUseJDom instance = null;

	/**
	 * Returns one shared instance created on first call; the second null check inside the lock
	 * keeps two threads that both passed the first check from each creating one.
	 */
	public static ModUseJDom getInstance() {
		if (instance == null) {
			synchronized (ModUseJDom.class) {
				if (instance == null) {
					instance = new ModUseJDom();
				}
			}
		}
		return instance;
	}

	/**
	 * pExportXml:按定义模型导出单据数据到XML文件 --pExportXml('定义模型编号','导出文件路径','导出记录条件','进度条关键字,默认:ProgressBar')
	 * 
	 * @param ui
	 *            BillViewer
	 * @param paras
	 *            Object[] {"定义模型编号","导出文件路径","导出记录条件","进度条关键字"}
	 * @return
	 * @throws Throwable
	 */
	public boolean pExportXml(BillViewer ui, Object[] paras) throws Throwable {
		Env env = App.getEnv(ui);
		String sDefineFile = paras[0].toString();
		String strPath = paras[1].toString();
		String sWhere = paras[2].toString();
		String sProgressBarKey = "ProgressBar";
		// The fourth parameter is optional; with only three, the bar keyed "ProgressBar" is used.
		if (paras.length>3){
			sProgressBarKey = paras[3].toString();
		}
		
		// progress is null when the form has no bar under that key, and each later use checks for
		// that.
		IUnitTypeProgressBar progress = ui.getBillForm().getProgressBarType(sProgressBarKey);
		if (progress != null) {
			progress.setStringPainted(true); // 设置进度条上显示描述信息
			progress.setMinPos(0);
			progress.setMaxPos(100);
			progress.setPos(0);
		}
		// For definition number "X" this reads <config>/Module/SCM/InOutModal/X.xml.
		String sModelPath = App.getConfigPath(env) + File.separator + "Module" + File.separator + "SCM" + File.separator
				+ "InOutModal" + File.separator + sDefineFile + ".xml";

		byte[] xmlBytes = BKMSysBase.downLoadAbsFile(sModelPath, env);

		InputStream in = new ByteArrayInputStream(xmlBytes);
		SAXBuilder builder = new SAXBuilder(false);
		// 禁止加载外部实体和外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document xmlDomDefine = builder.build(in);
		Element xmlDefineRoot = xmlDomDefine.getRootElement();

		// TableName is the header table that sWhere filters to pick the bills; TableCount says how
		// many leading children of the definition root are table definitions.
		String sTableName = xmlDefineRoot.getAttributeValue("TableName"); // 获取配置的业级数据表名称
		int lTableCount = VariantConvertor.toInt(
				xmlDefineRoot.getAttributeValue("TableCount")); // 获取配置的导出表数

		String sTmp = xmlDefineRoot.getAttributeValue("MultName"); // 获取配置的 Root 节点名称
		Element xmlERoot = null;
		// Output root name is the MultName attribute if present, else the definition root's name
		// plus "s", e.g. "Bill" gives "Bills".
		if (sTmp == null) {
			xmlERoot = new Element(xmlDefineRoot.getName() + "s");
		} else {
			xmlERoot = new Element(sTmp);
		}
		Document doc = new Document(xmlERoot);

		// Define holds TableCount and a deep copy of every definition child, so import can rebuild
		// its field lists from the exported file alone.
		Element define = new Element("Define");
		define.setAttribute("TableCount", xmlDefineRoot
				.getAttributeValue("TableCount"));
		xmlERoot.addContent(define);

		for (int i = 0; i < xmlDefineRoot.getChildren().size(); i++) {
			define.addContent((Element) ((Element) xmlDefineRoot.getChildren()
					.get(i)).clone());
		}

		// These arrays are indexed by definition child position i, the same number used as the
		// "@i" suffix in mapFields keys.
		String[] asCol = new String[lTableCount];
		String[] asTableName = new String[lTableCount];
		Element[] xmlDefineRst = new Element[lTableCount];
		HashMap<String, BillMetaField> mapFields = new HashMap<String, BillMetaField>();
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(xmlDefineRoot
				.getName());
		for (int i = 0; i < lTableCount; i++) {
			xmlDefineRst[i] = (Element) xmlDefineRoot.getChildren().get(i);
			int lTableIndex = VariantConvertor.toInt(
					xmlDefineRst[i].getAttributeValue("TableIndex"));
			asTableName[i] = oTable.getTablePropItem(lTableIndex).TableName;
			asCol[i] = "";
			// The first child of each table definition lists fields as attributes: the name is a
			// meta field key, and a non-empty value names another field whose column is selected
			// under this field's column name.
			Element xmlField = (Element) xmlDefineRst[i].getChildren().get(0);
			for (Object obj : xmlField.getAttributes().toArray()) {
				Attribute sFieldAttr = (Attribute) obj;
				BillMetaField oFld = oTable.MetaFields.Item(sFieldAttr
						.getName());
				// E.g. a field with column "AccountID" in table 0 is stored under "accountid@0",
				// the form later looked up from result column names.
				mapFields.put(
						oFld.DBColumnName.toLowerCase() + "@" + Integer.toString(i),
						oFld);
				// Attributes A="" and B="C" build ",colA,colC AS colB"; the leading comma is then
				// cut and BillID put first.
				asCol[i] += ","
						+ (sFieldAttr.getValue().length() > 0 ? oTable.MetaFields
								.Item(sFieldAttr.getValue())
								.DBColumnName
								+ " AS " + oFld.DBColumnName
								: oFld.DBColumnName);
			}
			asCol[i] = "BillID" + "," + asCol[i].substring(1, asCol[i].length());
		}

		// 导出业级数据
		String sql = "select billid from " + sTableName + " where " + sWhere
				+ " order by billid";
		// Bills come out in billid order; each detail query fetches rows for all matching bills at
		// once, and the loop below filters them per bill.
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		BKRowSet[] rstData = new BKRowSet[lTableCount];
		for (int i = 0; i < lTableCount; i++) {
			sql = "select " + asCol[i] + " from " + asTableName[i]
					+ " where billid in (select billid from " + sTableName
					+ " where " + sWhere + ")";
			rstData[i] = BillMidLib.MBillContext_DBQuery(sql, env);
		}

		int index = 1;
		int lBillCount = rst.bkSize();
		for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
			Element xmlBill = new Element(xmlDefineRoot.getName());
			xmlERoot.addContent(xmlBill);

			for (int i = 0; i < lTableCount; i++) {
				// The filter limits the detail rowset to the current bill, and bkFirst moves onto
				// its first matching row.
				rstData[i].setFilter("billid=" + rst.bkGetInt("billid"));
				rstData[i].bkFirst();
				Element xmlECur = null;
				sTmp = xmlDefineRst[i].getAttributeValue("Mult");
				// With Mult="Y" the rows go into a container named by the table's MultName or its
				// name plus "s"; otherwise rows sit directly under the bill element.
				if (sTmp != null && sTmp.equalsIgnoreCase("Y")) {
					sTmp = xmlDefineRst[i].getAttributeValue("MultName");
					if (sTmp == null) {
						sTmp = xmlDefineRst[i].getName() + "s";
					}
					xmlECur = new Element(sTmp);
					xmlBill.addContent(xmlECur);
				} else {
					xmlECur = xmlBill;
				}
				while (!rstData[i].bkIsAfterLast()) {
					Element xmlDtl = new Element(xmlDefineRst[i].getName());
					xmlECur.addContent(xmlDtl);
					// Column 1 is BillID, which is not written as an attribute.
					for (int col = 2; col <= rstData[i].getColumnCount(); col++) {
						String sValue = "";
						// 直接从map中取字段属性
						BillMetaField oFld = mapFields.get(rstData[i]
								.getColumnName(col).toLowerCase()+ "@" + Integer.toString(i));
						// Item ID columns are written as dictionary codes, with -1 giving an empty
						// string; a null date is written as the literal "null", which import turns
						// back into a null update.
						if (oFld.FieldType == EBillFieldType.ebftItemID) {
							sValue = pGetCodeByID(App.getEnv(ui), oFld
									.getItemKey(), rstData[i]
									.bkGetInt(col));
						} else if (oFld.FieldType == EBillFieldType.ebftDate) {
							if (rstData[i].bkGetDate(col) == null) {
								sValue = "null";
							} else {
								sValue = DateUtil.format(rstData[i]
										.bkGetDate(col), "yyyy-MM-dd");
							}
						} else {
							sValue = rstData[i].bkGetString(col);
						}

						// Attribute names are lower-cased column names, the same form
						// pConvertXmlToRst reads them by.
						xmlDtl.setAttribute(rstData[i].getColumnName(col)
								.toLowerCase(), sValue);
					}
					rstData[i].bkNext();
				}
			}

			if (progress != null) {
				// Integer percent of bills done, e.g. bill 3 of 8 gives 3*100/8 = 37.
				progress.setPos(index * 100 / lBillCount);
			}
			index++;
		}

		XMLOutputter xmlOut = new XMLOutputter();
		Format format = Format.getPrettyFormat();
		xmlOut.setFormat(format);

		// ".xml" is appended unless the path contains it after the first character: "out" becomes
		// "out.xml", "a.xml" is kept.
		strPath = (strPath.indexOf(".xml") > 0) ? strPath : strPath + ".xml";

		// 检测文件的上级目录结构，不存在则自动创建
		File file = new File(strPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		xmlOut.output(doc, new FileOutputStream(strPath));
		if (progress != null) {
			progress.setPos(100);
			progress.setString("导出完成！");
		}
		// In web middle-tier mode the written file is handed on through
		// AttachmentUtil.writeWebCommand, and a missing file raises a BKError instead.
		if(App.isWebMid()){
			File tmpf = new File(strPath);
			if(tmpf.exists()){
				AttachmentUtil.writeWebCommand(tmpf);
			}else{
				throw new BKError(12345, "GenWageInfo", "服务器凭证导出失败,文件不存在:"+strPath);
			}
		}
		return true;
	}

	/**
	 * pImportXml:从XML文件导入记账凭证 --pImportXml(未使用,'导入文件路径','公式','进度条关键字,默认:ProgressBar')
	 * 
	 * @param ui
	 *            BillViewer
	 * @param paras
	 *            Object[] {未使用,"导入文件路径","公式","进度条关键字"}
	 * @return
	 * @throws Throwable
	 */
	public Object pImportXml(BillViewer ui, Object[] paras) throws Throwable {
		Env env = App.getEnv(ui);
		// paras[0] is never read; only the file path, formula and optional bar key are used.
		String sFile = paras[1].toString();
		String sFormula = paras[2].toString();

		String sProgressBarKey = "ProgressBar";
		if (paras.length>3){
			sProgressBarKey = paras[3].toString();
		}
		// 加载xml文件
		File file = new File(sFile);
		byte[] xmlBytes = FileUtil.readFile(file);

		InputStream in = new ByteArrayInputStream(xmlBytes);
		SAXBuilder builder = new SAXBuilder(false);
		// 禁止加载外部实体和外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document xmlDom = builder.build(in);
		Element xmlRoot = xmlDom.getRootElement();
		// Define is expected as child 0 of the root, as pExportXml writes it; every later child is
		// one bill.
		Element xmlDefine = xmlRoot.getChild("Define");
		int lTableCount = VariantConvertor.toInt(
				xmlDefine.getAttributeValue("TableCount"));

		// The root needs Define plus at least one bill element.
		if (xmlRoot.getChildren().size() <= 1) {
			throw new BKError(12345,
					"ModUseJDom.pImportXml", "导出的xml中只有定义没有数据。");
		}
		// The first bill's element name selects the bill meta table, and the same document
		// structure is then used for every bill in the file.
		String sBillKey = (((Element) xmlRoot.getChildren().get(1))).getName();
		BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(sBillKey);
		BillDocument oDoc = new BillDocument(env, linkedTable);
		oDoc.setFilter("BillID=-1");
		// 创建空的临时结构,便于往单据内部Document新增模板数据无需向数据库新增临时单据
		String sDoc = oDoc.saveToStr();
		// The empty structure goes to the middle tier as "LoadObject" and the result is loaded
		// back into oDoc; oUIDoc wraps that same document, so formulas and saving below act on it.
		sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", env);
		oDoc.loadFromStr(linkedTable.getParentMetaData(), sDoc);
		BillViewer oUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oDoc);

		// These arrays are filled by Define position, but the bill loop indexes them by child
		// position within a bill, so a bill's children must follow the Define order.
		BKRowSet[] rstData = new BKRowSet[lTableCount];
		int alTableIndex[] = new int[lTableCount];
		int alGridIndex[] = new int[lTableCount];
		String sAllErr = "";
		// 字段属性对象集合，键为小写字段名@表序号
		HashMap<String,BillMetaField> mapFields = new HashMap<String,BillMetaField>();
		//条件公式集合
		HashMap<String,String> mapCondition = new HashMap<String,String>();
		String sFieldsCount = null;
		String sKey = null;
		String[] aCondItems = null;
		BillMetaField oFld = null;
		BillMetaFieldCollection oFldCol = oDoc.getMetaTable().MetaFields;
		for (int i = 0; i < lTableCount; i++) {
			// ----------------------获取配置视图
			Element xmlBillDefine = (Element) xmlDefine.getChildren().get(i);
			int lTableIndex = VariantConvertor.toInt(xmlBillDefine
					.getAttributeValue("TableIndex"));
			rstData[i] = oDoc.getRst(lTableIndex);
			alTableIndex[i] = lTableIndex;
			alGridIndex[i] = oDoc.getMetaTable().GetGridIndexByTableIndex(
					alTableIndex[i]);
			Element xmlField = (Element) xmlBillDefine.getChildren().get(0);
			for (Object obj : xmlField.getAttributes().toArray()) {
				Attribute sFieldAttr = (Attribute) obj;
				// 保存指定字段对象，用于生成记录集
				oFld = oFldCol.Item(sFieldAttr.getName());
				mapFields.put(oFld.DBColumnName.toLowerCase() + "@"
						+ Integer.toString(i), oFld);
			}
			//从配置XML获取存入的公式数
			sFieldsCount = xmlBillDefine.getAttributeValue("ConditionFormulaCount");
			// 如果获取有公式数量，获取条件公式与此公式集合
			if (sFieldsCount != null && StringUtil.isNumeric(sFieldsCount)) {
				int iCount = VariantConvertor.toInt(sFieldsCount);
				String sFieldName = "";
				String sFormulaName = "";
				String sFieldKey = null;
				String sExtendFormula = null;
				for (int index = 0; index < iCount; index++) {
					// 获取字段键名
					sFieldName = "ConditionFields" + index;
					// 获取公式键名
					sFormulaName = "ConditionFormula" + index;
					// 根据键名从配置XML中获取字段key
					sFieldKey = xmlBillDefine
							.getAttributeValue(sFieldName);
					// 根据键名从配置XML中获取扩展公式
					sExtendFormula = xmlBillDefine
							.getAttributeValue(sFormulaName);
					// 支持以":"分隔的多个字段，导入单据字段时进行复合判断
					aCondItems = sFieldKey.split(":");
					for (String sItem : aCondItems) {
						sKey = null;
						// 根据字段对象组取字段名
						if (oFldCol.exists(sItem)) {
							oFld = oFldCol.Item(sItem);
							sKey = oFld.DBColumnName.toLowerCase() + "@"
									+ Integer.toString(i);
						}
						// 验证是否导入此单据时的条件类型字段，字段名和公式不为空，并放在更早获取的生成记录集用字段对象组中
						if (!StringUtil.isBlankOrNull(sKey)
								&& !StringUtil.isBlankOrNull(sExtendFormula)
								&& mapFields.containsKey(sKey)) {
							// 记录字段对应的条件公式
							mapCondition.put(sKey, sExtendFormula);
						}
					}
				}
			}
		}
		// sError is an out-parameter that pConvertXmlToRst fills with a check-rule message.
		RefParameter<String> sError = new RefParameter<String>("");
		IUnitTypeProgressBar progress = ui.getBillForm().getProgressBarType(
				sProgressBarKey);
		if (progress != null) {
			progress.setMinPos(0);
			progress.setMaxPos(100);
			progress.setStringPainted(true);
		}
		// The count includes Define, so bills are children 1 to lBillCount-1; with 11 children,
		// bill 3 sets (3-1)*100/11 = 18.
		int lBillCount = xmlRoot.getChildren().size(), iErrorCount = 0;
		for (int i = 1; i < lBillCount; i++) {
			int pos = ((i - 1) * 100) / lBillCount;
			if (progress != null) {
				progress.setPos(pos);
			}
			try {
				// reset clears the previous bill's data, since one document is reused for every
				// bill.
				oDoc.reset();
				if (progress != null) {
					progress.setString("正在导入第"+i+"张凭证，共"+(lBillCount-1)+"张");
				}
				sError.refValue = "";
				Element xmlBillData = (Element) xmlRoot.getChildren().get(i);

				for (int index = 0; index < xmlBillData.getChildren().size(); index++) {
					Element xmlDtls = (Element) xmlBillData.getChildren()
							.get(index);

					oDoc.setTableIndex(alTableIndex[index]);
					// An element with content is a container whose children are rows; an element
					// without content is itself a single row.
					if (xmlDtls.getContentSize() > 0) {
						for (int row = 0; row < xmlDtls.getChildren().size(); row++) {
							// A new detail row is added first because pConvertXmlToRst writes into
							// the rowset's current row.
							oDoc.addNewDtl(alGridIndex[index]);
							oDoc
									.setRst(
											alTableIndex[index],
											this
													.pConvertXmlToRst(
															(Element) xmlDtls
																	.getChildren()
																	.get(row),
															oDoc.getRst(alTableIndex[index]),
															mapFields,index,oUIDoc,sError,mapCondition));
							// A check-rule message aborts this bill by throwing; the catch below
							// records it and moves on to the next bill.
							if (sError.refValue.length() > 0) {
								throw new BKError(sError.refValue);
							}
						}
					} else {
						oDoc.addNewDtl(alGridIndex[index]);
						oDoc
								.setRst(
										alTableIndex[index],
										this.pConvertXmlToRst(xmlDtls, oDoc
												.getRst(alTableIndex[index]),
												mapFields,index,oUIDoc,sError,mapCondition));
						if (sError.refValue.length() > 0) {
							throw new BKError(sError.refValue);
						}
					}
				}
				// The optional formula runs once all rows are filled and before saving.
				if (sFormula.trim().length() > 0) {
					oUIDoc.getUIExp().evaluate(sFormula, "");
				}

				oUIDoc.UIOperation("_SaveVoucher");
			} catch (Throwable e) {
				iErrorCount++;
				String sErr = "";
				// Uses the description of the first BKError in the cause chain, else the outer
				// exception's message.
				for (Throwable oErr = e; oErr != null; oErr = oErr.getCause()) {
					if (oErr instanceof BKError) {
						sErr = ((BKError) oErr).getErrDes();
						break;
					}
				}
				if (sErr.length() == 0)
					sErr = e.getMessage();
				sErr = "No-" + oUIDoc.getValue("VoucherTypeNo") + "导入失败,描述:"
						+ sErr;
				// Only the first failure asks whether to continue, and only outside web mode;
				// answering No stops the loop, and later failures are just collected.
				if (iErrorCount == 1&& !App.isWebMid()) {
					int hOpt = JOptionPane.showConfirmDialog(null, sErr
							+ ",是否继续?", "导入", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if (hOpt == JOptionPane.NO_OPTION) {
						break;
					}
				}
				if (progress != null) {
					progress.setString(sErr);
				}
				sAllErr += sErr + "\r\n";
			}
		}
		// The error summary, log file and web-mode BKError below happen only when a progress bar
		// was found; otherwise errors reach only the debug log.
		if (progress != null) {
			progress.setPos(100);
			File tempFile = null;
			if (sAllErr.length() > 0) {
				// The bar shows the first 30 characters of the collected errors followed by "...".
				String sOut = "存在错误,请检查日志:" + (sAllErr.length() > 30 ? sAllErr.substring(0, 30) + "..." : sAllErr);
				progress.setString(sOut);
				try {
					tempFile = File.createTempFile("ImportLogfile",  App.isWebMid()?".txt":".tmp");
				} catch (IOException ex) {
					DebugUtil.error("There was a problem creating/writing to the temp file");
					ex.printStackTrace();
				}
				// In web mode the full error text is thrown here, before the temp file is written.
				if(App.isWebMid()){
					throw new BKError(12345, "ModUseJDom.pImportXml", sAllErr);
				}
				FileUtil.String2File(sAllErr, tempFile);
				String sfile = tempFile.getAbsolutePath();
				Runtime.getRuntime().exec("notepad "+sfile);
			} else {
				progress.setString("导入成功！");
			}
		}

		DebugUtil.debug(">err:" + sAllErr);
		// Returns true even when some or all bills failed.
		return true;
	}

	/**
	 * Writes one XML row element into the current row of rst for the fields configured for table
	 * position index, and returns rst, or null with sError set when a check rule fails.
	 */
	private BKRowSet pConvertXmlToRst(Element xml, BKRowSet rst,
			HashMap<String,BillMetaField> map, int index, BillViewer ui, RefParameter<String> sError,HashMap<String,String> mconditions) throws Throwable {
		String sCheckRule = null;
		String sTemp = null;
		//条件公式验证字符串
		String sFldFormula = null;
		String sColName = "";
		for (int i = 1;i <= rst.getColumnCount();i++){
			sFldFormula = null;
			sColName = rst.getColumnName(i);
			// 只处理配置中指定的字段
				if(map.containsKey(sColName.toLowerCase()+ "@" + Integer.toString(index))){
					BillMetaField oFld = map.get(sColName.toLowerCase()+ "@" + Integer.toString(index));
					// 从条件公式集合取该字段的条件字符串
					if(mconditions != null && mconditions.containsKey(sColName.toLowerCase()+ "@" + Integer.toString(index))){
						sFldFormula = mconditions.get(sColName.toLowerCase()+ "@" + Integer.toString(index));
					}
					// 验证字段复合条件公式的值,当条件公式为空时此值默认为“true”
					if (StringUtil.isBlankOrNull(sFldFormula)
							|| ui.getUIExp().evaluateBoolean(sFldFormula, "")) {
						// Codes are turned back into IDs, an empty code giving -1, and CashItemID
						// values then go through pGet4CashItem.
						if (oFld.FieldType == EBillFieldType.ebftItemID) {
							int id = this.pGetIDByCode(App.getEnv(ui), oFld
									.getItemKey(), xml
									.getAttributeValue(oFld.DBColumnName.toLowerCase()));
							id = this.pGet4CashItem(ui, oFld, id);
							rst.bkUpdateInt(i, id);
						} else if (oFld.FieldType == EBillFieldType.ebftDate) {
							SimpleDateFormat df = DateUtil.getDateFormat("yyyy-MM-dd");
							// The literal "null" written by export stands for an empty date.
							if (xml.getAttributeValue(oFld.DBColumnName.toLowerCase()).equals("null")) {
								rst.bkUpdateObject(i, "null");
							} else {
								Date date = df.parse(xml.getAttributeValue(oFld.DBColumnName.toLowerCase()));
								java.sql.Date sqlDate = new java.sql.Date(date.getTime());
								rst.bkUpdateDate(i, sqlDate);
							}
						} else {
							rst.bkUpdateString(i, xml.getAttributeValue(oFld.DBColumnName.toLowerCase()));
						}
						// 验证数据

						sCheckRule = oFld.CheckRule;
						// BillDate and PeriodID are written but skip check rules; for other fields
						// the first failing rule stops the row.
						if (!oFld.Key.equalsIgnoreCase("BillDate")
								&& !oFld.Key.equalsIgnoreCase("PeriodID")) {
							if (sCheckRule != null && sCheckRule.length() != 0) {
								sTemp = ui.getUIExp().evalCheckRule(sCheckRule);
								if (sTemp.length() > 0) {
									sError.refValue = sTemp;
									return null;
								}
							}
						}
					}
				}
			}

		return rst;
	}

	/**
	 * Returns the dictionary's Code value for ID in the sItemKey dictionary, or "" for -1, the ID
	 * export uses for an empty item.
	 */
	private String pGetCodeByID(Env env, String sItemKey, int ID)
			throws Throwable {
		if (ID == -1) {
			return "";
		}
		IDictionary data = BKDictionarys.INSTANCE.getDictionaryInstance(env,
				sItemKey);
		return data.getFieldValue(ID, "Code").toString();
	}

	/**
	 * Inverse of pGetCodeByID: an empty code gives -1, otherwise the dictionary is searched by its
	 * Code field.
	 */
	private int pGetIDByCode(Env env, String sItemKey, String Code)
			throws Throwable {
		if (Code.length() == 0) {
			return -1;
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,
				sItemKey);
		return dic.locateBy(Code, "Code", "", null);
	}

	/**
	 * For CashItemID with a positive ID, looks up cash account rows for the current corp and
	 * returns the id of the first whose account code prefixes the bill's AccountId code, e.g.
	 * "1001" matches "100101"; other fields pass through unchanged.
	 */
	private int pGet4CashItem(BillViewer billViewer, BillMetaField oFld, int lID)
			throws Throwable {
		Env env = App.getEnv(billViewer);
		if (lID > 0 && oFld.Key.equals("CashItemID")) {
			String sSQL = "select t2.code,t1.id from ERA_CashAccount t1 left join era_account t2 on t1.AccountID=t2.id where t1.id="
					+ lID + " and t2.corpid=" + env.getCorpID();
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(billViewer));
			// No matching row for this ID and corp maps the item to -1.
			if (rst.bkSize() == 0) {
				return -1;
			} else {
				String sAccountCode = billViewer.getUIExp().evaluateString(
						"getprop(AccountId,code)");
				for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
					if (sAccountCode.startsWith(rst.bkGetString("code"), 0)) {
						return rst.bkGetInt("id");
					}
				}
				return -1;
			}
		}
		return lID;
	}
}
