/*
 * Renders a bill as a PDF to the context's writer, using either a named template or the default
 * one. doPrintDefault takes the template from the bill's "default" parameter, or else looks it up
 * through findDefaultTemplate, and then hands off to doPrint. doPrint fills a report from the bill
 * context and writes it out with JasperPrintUtil.printToPDF. The print-mode configuration is
 * cached in static fields shared by all callers and guarded by the class lock, and is reloaded
 * only when the current bill's config name differs from the cached one.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JasperPrintUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.BillPrintModelMidResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.print2.util.Print;

import java.io.File;
import java.util.Objects;

import net.sf.jasperreports.engine.JasperPrint;

import unnamed.BillReportDataSource;

public class WebPrintUtil {
	
	/**
	 * The cached print-mode set and the config name it was loaded for; both are read and replaced
	 * only while holding the WebPrintUtil class lock.
	 */
	private static BillPrintModes printModes;
	private static String printModesConfig;
	/**
	 * Parameter names tried in this order when building the lookup key; only the first one present
	 * in the bill's parameters is used.
	 */
	private static String[] paraKeys = {"P", "EntryKey"};

	// 打印默认模板对应的
	public static void doPrintDefault(MBillContext billContext) throws Throwable {
		BillDocument billDoc = billContext.getBillDoc();
		
		// 先获取默认模板
		billContext.setBillDoc(billDoc);
		// An explicit "default" parameter on the bill takes precedence over the configured default
		// template.
		String templateFileName = billContext.getBillDoc().paraDictionary.get("default");
		if (templateFileName == null) {
			templateFileName = findDefaultTemplate(billContext, billDoc);
			// A null here means either that no default is configured or that the lookup failed,
			// and both cases end in this error.
			if (templateFileName == null) {
				throw new BKError("没有默认的模板");
			}
		}
		
		doPrint(billContext, templateFileName);
	}

	// 打印指定模板对应的
	public static void doPrint(MBillContext billContext, String templateName) throws Throwable {
		BillDocument billDoc = billContext.getBillDoc();

		billContext.setBillDoc(billDoc);
		if (templateName == null) {
			throw new BKError("没有指定模板");
		}

		BillReportDataSource dataSource = new BillReportDataSource(billContext);

		File tmpPath = PathUtil.getTmpPath();
		// When the temporary directory is unavailable, the cache path stays an empty string and is
		// passed to prePrint as it is.
		String tmpFileName = "";

		if (tmpPath != null) {
			// Example, with / as separator: temp path /tmp and user code U01 give
			// /tmp/U01/printcache.tmp, so each user gets a separate cache file.
			tmpFileName = tmpPath.getAbsolutePath() + File.separator + billContext.getEnv().getUserCode() + File.separator + "printcache.tmp";
		}

		Print print = new Print();
		JasperPrint jp = print.prePrint(billContext.getEnv(), dataSource, new BillPrintModelMidResolver(SharedBundle.getServerConfigPath()), null, templateName, null, tmpFileName);

		JasperPrintUtil.printToPDF(jp, billContext.getWriter());
	}
	
	// 查找默认模板
	private static String findDefaultTemplate(MBillContext billContext, BillDocument billDoc) {
		String templateFileName = null;
		
		try {
			BillPrintModes modes;
			// The config check, the reload and the read are done under one lock so that a reload
			// cannot interleave with another request's read; the local copy lets the rest of the
			// lookup run outside the lock.
			synchronized (WebPrintUtil.class) {
				String configName = billContext.getBillMetaData().getConfigNameByBillKey(billContext.getBillMetaTable().Key);
				// Reloads when nothing is cached yet or when the bill belongs to another config;
				// Objects.equals also treats two null names as a match.
				if (printModes == null || !Objects.equals(configName, printModesConfig)) {
					printModes = BillPrintModes.getInstance(configName, true);
					printModesConfig = configName;
					// Properties are read only for an instance that has not been read yet, and the
					// resource resolver is installed before the read.
					if (!printModes.isRead()) {
						// 设置打印资源
						XMLPropertyBagPrint.setPrintResourceResolver(new BillPrintModelMidResolver(SharedBundle.getServerConfigPath()));
						XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", printModes, 0);
					}
				}
				modes = printModes;
			}
			PrintModes pms = modes.getDefaultModes();
			BillMetaLinkedTable mt = billDoc.getMetaTable();
			String key = mt.Key;
			// 取第一个存在的参数值，附加到查找键上
			ParaCollection paraDict = billDoc.paraDictionary;
			if (paraDict != null) {
				// Example: table key SaleBill with parameter P = 3.0 gives SaleBill|3; if P is
				// absent EntryKey is tried, and if neither exists the bare table key is used.
				for(int i = 0, len = paraKeys.length; i < len; i++) {
					String curKey = paraKeys[i];
					if (paraDict.exists(curKey)) {
						Object refKey = paraDict.getObject(curKey);
						// Doubles become integers so that a numeric 3.0 contributes |3 rather than
						// |3.0.
						if (refKey instanceof Double) {
							refKey = VariantConvertor.toInt(refKey);
						}
						if (refKey != null) {
							key += "|" + refKey.toString();
						}
						// The loop stops at the first name present even when its value is null,
						// and in that case the key is left unchanged.
						break;
					}
				}
			}
			if (pms != null) {
				PrintMode pm = pms.Item(key);
				if (pm != null) {
					String defaultKey = pm.getDefaultKey();
					// An empty default key leaves the result null.
					if (!defaultKey.isEmpty()) {
						PrintModeItem pi = pm.Item(defaultKey);
						templateFileName = pi.File;
					}
				}
			}
		} catch(Throwable e) {
			// Any failure during loading or lookup is shown in an error box instead of being
			// thrown, and the caller receives null.
			App.showErrorBox(e);
		}
		return templateFileName;
	}
}
