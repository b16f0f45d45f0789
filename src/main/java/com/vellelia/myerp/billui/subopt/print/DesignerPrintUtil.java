/*
 * Finds a print template by key in the client's or the server's BillPrintMode.xml settings, and
 * resolves template file paths. Both lookups try the default mode group first, then scan the
 * groups in order and take the first one that has the key. They return null when no group has it.
 * The client side reads once into the BillPrintModes instance kept for the config name, through
 * the local resolver, and adds an empty "Default" group if none exists. The server side reads a
 * new BillPrintModes through the remote resolver on every call.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;

import java.util.Iterator;

public class DesignerPrintUtil {

	
	/**
	 * 获得客户端的打印模板，默认模板组不存在，则新建一个
	 */
	public static PrintMode getClientPrintTemplates(String sConfigName, String sModeKey) {
		PrintMode serverMode = null;
		BillPrintModes clientBillPrintModes = BillPrintModes.getInstance(sConfigName,false);
		if (!clientBillPrintModes.isRead()) {
			// The resolver is set on XMLPropertyBagPrint at class level just before the read, so
			// this read uses the local resolver for this config name.
			XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(sConfigName));
			XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", clientBillPrintModes, 0);
		}

		PrintModes serverModes = clientBillPrintModes.getDefaultModes();
		if(serverModes == null){
			serverModes = new PrintModes();
			serverModes.Key = "Default";
			// Adding the group to the instance's collection means later client lookups for this
			// config name find a default group.
			clientBillPrintModes.PrintModesCollection.Add(serverModes);
		}
		
		serverMode = serverModes.Item(sModeKey);
		if (serverMode == null) {
			Iterator<PrintModes> it = clientBillPrintModes.PrintModesCollection.iterator();
			while (it.hasNext()) {
				PrintModes modes = it.next();
				if (modes.exists(sModeKey)) {
					serverModes = modes;
					serverMode = modes.Item(sModeKey);
					break;
				}
			}
		}
		return serverMode;
	}

	/**
	 * 获得服务器打印模板
	 */
	public static PrintMode getServerPrintTemplates(String sConfigName, String sModeKey) {
		BillPrintModes serverBillPrintModes = getServerBillPrintModes(sConfigName);
		PrintModes serverModes = serverBillPrintModes.getDefaultModes();
		PrintMode serverMode = serverModes.Item(sModeKey);
		if (serverMode == null) {
			Iterator<PrintModes> it = serverBillPrintModes.PrintModesCollection.iterator();
			while (it.hasNext()) {
				PrintModes modes = it.next();
				if (modes.exists(sModeKey)) {
					serverModes = modes;
					serverMode = modes.Item(sModeKey);
					break;
				}
			}
		}
		return serverMode;
	}

	public static BillPrintModes getServerBillPrintModes(String sConfigName) {
		// A new object is filled on each call, so server templates are reread instead of being
		// held between calls.
		BillPrintModes serverBillPrintModes = new BillPrintModes();
		XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelRemoteResolver.getInstance(sConfigName));
		XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", serverBillPrintModes, 0);
		return serverBillPrintModes;
	}
	/**
	 * 获取打印模板路径
	 */
	public static String getFilePath(String sConfigName, boolean isServerTemp, String sFileName){
		String filePath = null;
		// isServerTemp decides whether the remote or the local resolver maps the file name to a
		// local path.
		if (isServerTemp)
			filePath = BillPrintModelRemoteResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
		else
			filePath = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
		return filePath;
	}

}
