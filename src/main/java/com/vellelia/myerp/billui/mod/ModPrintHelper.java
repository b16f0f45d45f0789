/*
 * Moves bill print templates between the local print configuration and the server. A template is
 * made by exporting a bill viewer into a PrintTable. Uploads read a local file, send it to the
 * server file bank under /Module/SCM/Print and, in some paths, register it in the server template
 * list for a modes key and bill key. Downloads read that list, fetch each file, write it through
 * the local resolver and add it to the local print modes, which are then saved.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billui.BillPrintExport;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.print2.util.PrintImagesUtil;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModPrintHelper {

	/**
	 * Same as the full overload, with zero-width columns excluded.
	 */
	public static boolean createDefaultTemplate(BillViewer billViewer, String filePath, boolean createTitle,
			String usedGrid, PrintTable printTable) {
		return createDefaultTemplate(billViewer, filePath, createTitle, usedGrid, printTable, true);
	}

	/**
	 * Exports the viewer's layout into printTable, using the title flag and grid choice, and
	 * writes it as XML to filePath; always returns true.
	 */
	public static boolean createDefaultTemplate(BillViewer billViewer, String filePath, boolean createTitle,
			String usedGrid, PrintTable printTable, boolean excludeZeroWidth) {
		BillPrintExport export = new BillPrintExport(billViewer, printTable);
		export.setExcludeZeroWidth(excludeZeroWidth);
		export.export(createTitle, usedGrid);
		printTable.writeXML(filePath);
		return true;
	}

	/**
	 * The server returns entries as "key,file" joined by ';', and each entry must contain a comma.
	 * Returns null for an empty list; a repeated key keeps the later file.
	 */
	public static HashMap<String, String> getServerTempList(String modesKey, String billKey) {
		Env env = App.getGlobalEnv();
		String tempList = BKMSysBase.SysPrint_RetrieveTempList(modesKey, billKey, env);
		if (tempList == null || tempList.isEmpty()) {
			return null;
		} else {
			String[] split = tempList.split(";");
			HashMap<String, String> mapTempList = new HashMap<String, String>();
			for (int i = 0; i < split.length; i++) {
				String s = split[i];
				// 44 is the character code of ','. Only the first comma splits, so a file name may
				// contain further commas.
				int commaPos = s.indexOf(44);
				String tempKey = s.substring(0, commaPos);
				String tempFile = s.substring(commaPos + 1);
				mapTempList.put(tempKey, tempFile);
			}
			return mapTempList;
		}
	}

	public static Boolean appendPrintTempList(Env env, String modesKey, String billKey, String tempKey,
			String tempFile) {
		return BKMSysBase.SysPrint_AppendPrintTempList(modesKey, billKey, tempKey, tempFile, env);
	}

	/**
	 * Uploads the template images first, then the file itself under the "Default" modes key. The
	 * result of that upload is not passed on.
	 */
	public static Boolean uploadPrintTemplate(Env env, String billKey, String tempKey, String tempFile,
			String configName) {
		PrintImagesUtil.uploadImages(env, tempKey, tempFile, configName);
		uploadPrintTemplate(env, "Default", billKey, tempKey, tempFile, configName);
		return true;

	}

	/**
	 * 供WebMid调用的方法，前端调用后端因此无法获取后端的printMode对象 将后端传递过来的服务器模版合并入前端模版中 以Array对象形式传输出后端
	 */
	public static String[] combinePrintNamesForWebMid(BillViewer printManager, BillPrintModes serverPrintModes,
			BillPrintModes clientPrintModes) {
		// Server keys come first, then client keys; a key present in both sets appears twice.
		Set<KeyIngoreCase> serverAllTemplateKeys = serverPrintModes.checkOutAllTemplateKeys();
		Set<KeyIngoreCase> clientAllTemplateKeys = clientPrintModes.checkOutAllTemplateKeys();
		Object[] arrayServer = serverAllTemplateKeys.toArray();
		Object[] arrayClient = clientAllTemplateKeys.toArray();
		Object[] arrayAll = new Object[arrayServer.length + arrayClient.length];
		System.arraycopy(arrayServer, 0, arrayAll, 0, arrayServer.length);
		System.arraycopy(arrayClient, 0, arrayAll, arrayServer.length, arrayClient.length);
		String[] printNames = new String[arrayAll.length];
		for (int i = 0; i < printNames.length; i++) {
			printNames[i] = arrayAll[i].toString();
		}
		return printNames;
	}

	/**
	 * WebMultiPrint下载所有的模版
	 */
	public static Boolean downloadPrintTempList(String sConfigName, String modesKey, String billKey) {
		Env env = App.getGlobalEnv();
		// When the list is null or there are no default modes, all work is skipped and true is
		// still returned.
		HashMap<String, String> mapTempList = getServerTempList(modesKey, billKey);
		BillPrintModes billPrintModes = BillUIHelp.getLocalBillPrintModes(sConfigName);
		PrintModes modes = billPrintModes.getDefaultModes();
		if (modes != null) {
			if (mapTempList != null) {
				Iterator<Map.Entry<String, String>> itEntry = mapTempList.entrySet().iterator();
				PrintMode mode = modes.Item(billKey);
				// Creates the bill's mode when the local modes lack one, so the downloaded items
				// have a parent.
				if (mode == null) {
					mode = new PrintMode();
					mode.Key = billKey;
					modes.Add(mode);
				}
				while (itEntry.hasNext()) {
					Map.Entry<String, String> entry = itEntry.next();
					String key = entry.getKey();
					String file = entry.getValue();
					try {
						String filePath = File.separator + "Module" + File.separator + "SCM" + File.separator + "Print"
								+ File.separator + file;
						App.clearMetaMD5(filePath);
						byte[] bs = BKMSysBase.SysFileBank_FileDownload(filePath, env);
						if (bs != null) {
							BillPrintModelLocalResolver.getInstance(sConfigName).write(file, bs, -1);
							PrintModeItem item = new PrintModeItem();
							item.Key = key;
							item.File = file;
							mode.Add(item);
						} else {
							// A null download ends the method at once with false, and the modes
							// collected so far are not saved.
							return false;
						}
					} catch (Throwable e) {
						// Any other failure is logged, and that template is skipped.
						DebugUtil.error(e);
					}
				}
				BillUIHelp.saveBillPrintModes(sConfigName, billPrintModes);
			}
		}

		return true;
	}

	/**
	 * WebMultiPrint 按文件名更新单个模版文件
	 */
	public static Boolean updateSingleTemplate(String sConfigName, String fileName) {
		Env env = App.getGlobalEnv();
		// Both the local path and the server cache path have their cached MD5 cleared. The local
		// copy is then deleted before the resolver is asked to ensure the file again.
		String loaclFilePath = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(fileName);
		String cachePath = File.separator + "Module" + File.separator + "SCM" + File.separator + "print"
				+ File.separator + fileName;
		// 查询服务端文件是否存在
		String SeverFilePath = getModelSeverPath(fileName);
		// When the server has no such file, the method returns false and leaves the local copy
		// untouched.
		boolean existAbsFile = BKMSysBase.isExistAbsFile(SeverFilePath, env);
		if (!existAbsFile) {
			return false;
		}
		// 更新md5和本地模版
		App.clearMetaMD5(loaclFilePath);
		App.clearMetaMD5(cachePath);
		File loaclFile = new File(loaclFilePath);
		if (loaclFile.exists()) {
			loaclFile.delete();
		}
		BillPrintModelLocalResolver.getInstance(sConfigName).ensureLocalAbsTemplateFileName(fileName);
		return true;

	}

	private static String getModelSeverPath(String fileName) {
		Env env = App.getGlobalEnv();
		return App.getConfigPath(env) + File.separator + "Module" + File.separator + "SCM" + File.separator + "print"
				+ File.separator + fileName;
	}

	/**
	 * 打印模板更新
	 * <p>
	 * 先上传打印模板到服务器端，如果有打印魔板，则更新 SysPrint_PrintTempList 表
	 * <p>
	 * 
	 * @param env
	 *            应用程序的运行环境
	 * @param billKey
	 *            单据Key
	 * @param sKey
	 *            printMode key
	 */
	public static Boolean uploadPrintTemplate(Env env, String modesKey, String billKey, String sKey, String sFilePath,
			String configName) {
		// Reads the whole file in 1024-byte chunks until read returns -1, uploads it to
		// /Module/SCM/Print under its own name, then registers sKey with that name in the template
		// list. Returns false when the file is missing or any step throws.
		File file = new File(sFilePath);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				String sFileName = file.getName();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				for (int count = in.read(bs); count > 0; count = in.read(bs)) {
					out.write(bs, 0, count);
				}
				BKMSysBase.SysFileBank_FileUpload(configName, "/Module/SCM/Print/" + sFileName, out.toByteArray(),
						App.getServer(), env);
				return appendPrintTempList(env, modesKey, billKey, sKey, sFileName);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Works like uploadPrintTemplate but does not register the template in the server list. Images
	 * are uploaded even when the local file is missing, and the method then returns false.
	 */
	public static boolean updatePrintTemplate(Env env, String configName, String tempKey, String sFilePath) {
		PrintImagesUtil.uploadImages(env, tempKey, sFilePath, configName);

		File file = new File(sFilePath);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				String sFileName = file.getName();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				for (int count = in.read(bs); count > 0; count = in.read(bs)) {
					out.write(bs, 0, count);
				}
				BKMSysBase.SysFileBank_FileUpload(configName, "/Module/SCM/Print/" + sFileName, out.toByteArray(),
						App.getServer(), env);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
