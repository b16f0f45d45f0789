/*
 * Checks a user's menu rights for a command and, if they are granted, opens a bill stock list
 * filtered by the current bill's values. ascendBill reads the current bill's conditions and maps
 * source fields onto destination fields as equality conditions. It then serializes them and hands
 * them to pAscendBill_CastBack, which opens the list. openItem takes the same rights check and
 * opens a single item by ID instead. The pHasRights overloads walk the command's menu paths
 * against role rights and the menu tree's conditions, and report the subsystem code through a
 * RefParameter.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillTerms;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.rights.RightSetConfig;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.ReDimUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ModAscend {
	
	/**
	 * Shared by ascendBill and pHasRights to resize String arrays to a given index range.
	 */
	private static ReDimUtil<String> redimUtil = new ReDimUtil<String>();

	private static BillTerms pAscendBill_GetTerm(BillTerms oTerms,String sKey) {
		BillTerms oT1,oT2;
		for (int i = 1; i < oTerms.getCount(); i++) {
			oT1 = oTerms.getChild(i);
			for (int j = 0; j < oT1.getCount(); j++) {
				oT2 = oT1.getChild(j);
				if (oT2.Key.equals(sKey) || oT2.Key.equals(sKey+"@One")) {
					return oT2;
				}
			}
		}

		return null;
	}

	public static void ascendBill(BillViewer ui,String sCommand, String sSrcFlds, String sDstFlds, String delimiter) throws Throwable {
			
			// A blank or null delimiter falls back to ";" for splitting both field lists.
			if(StringUtil.isBlankOrNull(delimiter)) delimiter = ";";
			
			RefParameter<String> sSubSysCode = new RefParameter<String>();
			String[] asPath = BillUIHelp.getBillMetaData().MetaAllMenuData.path(sCommand);
			String sCommandString = BillUIHelp.getBillMetaData().MetaAllMenuData.sCommandStr(sCommand);
			
			Env env=App.getEnv(ui);
			// sSubSysCode is filled by the rights check; nothing happens when the user lacks the
			// right.
			if (pHasRights(env,ui,sSubSysCode,asPath,sCommandString)) {
				// Term_String carries the current bill's serialized conditions, which are parsed
				// into oSrcTerms as the lookup source.
				String sTermString=ui.getBillDoc().paraDictionary.get("Term_String");
			
				BillTerms oSrcTerms=new BillTerms(App.getEnv(ui));
				BillTerms oDstTerms=new BillTerms(App.getEnv(ui));
				BillTerms oTerm ;
			
				oSrcTerms.setPropertyString(0,sTermString);
				String[] asSrc=StringUtil.splitEx(sSrcFlds,delimiter,false);
				String[] asDst=StringUtil.splitEx(sDstFlds,delimiter, false);
			
				int lCount=asDst.length;
				// The source list is resized to the destination count, so each destination field
				// has a source slot; the null check below covers slots with no source.
				asSrc=redimUtil.reDim(asSrc, 0, lCount-1);
				for (int i = 0; i <= lCount-1; i++) {
					oTerm=pAscendBill_GetTerm(oSrcTerms,asSrc[i]);
					if ((oTerm==null)&&(asSrc[i]!=null)) {
						//源字段不是条件字段时，按常量或字段值生成等值条件
						if(!ModUICommon.checkFldIsCondition(ui.getBillDoc().getMetaTable().Key,asSrc[i])){
							oTerm=new BillTerms(App.getEnv(ui));
							// A value starting with a single quote is treated as a literal and
							// trimmed with StringUtil.mid. A value with a colon after its first
							// character is split on colons into an array.
							if ("'".equals(StringUtil.left(asSrc[i],1))) {
								oTerm.Value=StringUtil.mid(asSrc[i], 1, StringUtil.len(asSrc[i])-2);
							} else if(asSrc[i].indexOf(":") > 0) {
								oTerm.Value=StringUtil.split(asSrc[i],":"); 
							}else {
								oTerm.Value=asSrc[i];
							}
								
							oTerm.setOperator(EConditionOperator.ecoEqual);
							oTerm.setPreviousOperator(EConditionOperator.ecoAnd);
							// Keys take the form destination field plus "@One", e.g. source
							// "CustID" to destination "Cust" gives key "Cust@One".
							oTerm.Key=asDst[i]+"@One";
							oDstTerms.Add(oTerm);
						}
					}else if (oTerm!=null) {
						// The matched source term object itself is re-keyed to the destination
						// field and moved into the destination set.
						oTerm.Key=asDst[i]+"@One";
						oDstTerms.Add(oTerm);
					}
				}
			
				// A fresh root is built so that the destination conditions become its single
				// child, keyed and valued "group" and joined with AND.
				oSrcTerms=new BillTerms(App.getEnv(ui));
					
				oDstTerms.Key="group";
			
				oDstTerms.setPreviousOperator(EConditionOperator.ecoAnd);
				oDstTerms.setOperator(EConditionOperator.ecoEqual);
				oDstTerms.Value="group";
				oSrcTerms.Add(oDstTerms);
			
				// The serialized root is the only filter passed to the opened list.
				sTermString=oSrcTerms.getPropertyString(0);
			
				pAscendBill_CastBack(App.getEnv(ui),ui.getInstanceViewerMgr(),sSubSysCode,sCommand,sTermString);
			}
	}

	/**
	 * Fails with BKError if the command has no menu node, or if transCommand yields fewer than a
	 * program ID and a command string. Only the BILLUILIB.CBILLSTOCK program ID, compared
	 * case-insensitively, is opened; any other throws.
	 */
	private static void pAscendBill_CastBack(Env env,IBillViewerMgr viewerMgr,RefParameter<String> subSysCode,String sCommand,String sTermString) throws Throwable {
	    Element element=BillUIHelp.getBillMetaData().MetaAllMenuData.moCommandNode.get(sCommand);
	    if (element==null) {
			throw new BKError(12345,null,App.t("缺少sysdef配置")+" #"+sCommand+"#");
		}
	    String[] temp=BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sCommand);
	    if (temp.length<2) {
	    	throw new BKError(12345,null,App.t("追溯所要进入的不是平台的序时簿或报表"));
	    }
	    String sProgID=temp[0];
	    String sCommandString=temp[1];
	    
		if ("BILLUILIB.CBILLSTOCK".equalsIgnoreCase(sProgID)) {
			ArrayList<Object> vParameters=new ArrayList<Object>();
			vParameters.add((Object)sTermString);
			
		    new BillStock(env,viewerMgr).onCommand(sCommandString,vParameters);
		}	
		else {
			throw new BKError(12345,null,App.t("追溯所要进入的不是平台的序时簿或报表"));
		}
	}

	/**
	 * Grants access when the user is an admin, when the bill key has no command name, or when
	 * RightSetConfig lists the bill. Otherwise it resolves the command's path and delegates. Any
	 * Throwable from the check is logged and counted as no right.
	 */
	public static boolean pHasRights(Env env,IExpEvaluate expEvaluate,String sBillKey,boolean bShowDescription) {
		if (isAdmin(env)) {
			return true;
		}

		BillMetaAllMenuData omenudata=BillUIHelp.getBillMetaData().MetaAllMenuData;
		String sCommandName = omenudata.getCommandNameByKey(sBillKey);

		if (StringUtil.isBlankOrNull(sCommandName)) {
			return true;
		}

		RightSetConfig rightSetConfig=RightSetConfig.getInstance();
		if (rightSetConfig.existsBill(sBillKey)) {
			return true;
		}

		String[] asPath=omenudata.path(sCommandName);
		String sCommandString=omenudata.sCommandStr(sCommandName);

		boolean bHasRight=false;
		try {
			bHasRight=pHasRights(env, expEvaluate, null, asPath, sCommandString, bShowDescription);
		} catch (Throwable e1) {
			DebugUtil.error(e1);
		}
		return bHasRight;
	}
	
	/**
	 * Shows an error box on denial.
	 */
	public static boolean pHasRights(Env env, IExpEvaluate expEvaluate, RefParameter<String> subSysCode, String[] asPath, String sCommandString) throws Throwable {
		return pHasRights(env, expEvaluate, subSysCode, asPath, sCommandString,true);
	}
	
	/**
	 * Tries each menu path in turn and stops at the first that grants access. An empty path array,
	 * or a missing menu root, grants access without any role check.
	 */
	public static boolean pHasRights(Env env,IExpEvaluate expEvaluate,RefParameter<String> subSysCode,String[] asPath,String sCommandString,boolean bShowDescription) throws Throwable {
		if (isAdmin(env)) {
			return true;
		}

		Element element = BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot;
		if (element == null) {
			return true;
		}

	   String sSubSys = null;
	   boolean hasRight = false;
	   if (asPath.length == 0) {
		   hasRight = true;
	   } else {
		    String sCommandSrc = sCommandString;
		    for (int i = 0; i < asPath.length; i++) {
		    	// Each path entry has the form "subsys:seg\seg\...", and at least two backslash
		    	// segments are needed because the key uses the last two.
		    	String[] asTmp = StringUtil.split(asPath[i], ":");
		    	sSubSys = asTmp[0];
		    	String sPath = asTmp[1];
		    	asTmp = StringUtil.split(sPath, "\\");
		    	int lCount = asTmp.length;
		    	
				// 以“|”分隔的命令串只取第一段，及第三段（如有）组成菜单键
		    	if(!StringUtil.isBlankOrNull(sCommandSrc)) {
		    		 // Keeps the first and, if present, third "|" parts, e.g. "T_SO|x|2" becomes
		    		 // "T_SO|2" and "T_SO" stays "T_SO".
		    		 String[] keys =StringUtil.split(sCommandSrc, "|");
		    		 String tableKey = keys[0];
		    		 String billType = keys.length>2?keys[2]:null;
		    		 sCommandString = tableKey;
		    		 if (billType != null) {
		    			 sCommandString += "|"+billType;
					}
				}
				String sMenuKey = "";

				if (!StringUtil.isBlankOrNull(sCommandString)) {
					// e.g. path "SD:Sales\Orders\List" with command "T_SO" gives key
					// "SD,Orders,List,T_SO".
					sMenuKey = sSubSys + "," + asTmp[(lCount - 2)] + "," + asTmp[(lCount - 1)] + "," + sCommandString;
				} else {
					sMenuKey = sSubSys + "," + asTmp[(lCount - 2)] + "," + asTmp[(lCount - 1)];
				}
				
				DebugUtil.debug("ModAscend.sMenuKey="+sMenuKey);
	
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				MetaRight metaRight = App.getMetaRight(env,metaData.MergeRoleRights);
				hasRight = CRights.hasMenuRight(env,metaRight, sMenuKey, metaData.MergeRoleRights, env.getRoleID());

				if (hasRight) {
					Element oNode = BillUIHelp.getBillMetaData().MetaAllMenuData.moPathNode.get(asPath[i]);
					// If the path node's condition attribute (default "true") evaluates true, the
					// check climbs to its parent element; a false condition leaves the node in
					// place for the loop.
					if ((oNode != null) && (expEvaluate.evaluateBoolean(XMLPropertyBag.readAttribute(oNode,"condition","true"), "check rights"))) {
						if ((oNode.getParentNode() instanceof Element)) {
							oNode = (Element)oNode.getParentNode();
						} else {
							oNode = null;
						}
					}

					if (oNode != null) {
						do
						{
							// Each pass drops the last path segment and checks the right one menu
							// level higher. With "Sales\Orders\List", the first pass builds
							// "SD,Sales,Orders"; a one-segment remainder builds "SD,Sales".
							asTmp = redimUtil.reDim(asTmp, 0, lCount - 2);
							sMenuKey = "";
							lCount = asTmp.length;
							if (lCount > 1)
								sMenuKey = sSubSys + "," + asTmp[(lCount - 2)] + "," + asTmp[(lCount - 1)];
							else if (lCount == 1)
								sMenuKey = sSubSys + "," + asTmp[(lCount - 1)];

			    DebugUtil.debug("ModAscend.sMenuKey="+sMenuKey);

							hasRight = CRights.hasMenuRight(env,metaRight, sMenuKey, metaData.MergeRoleRights, env.getRoleID());
							// A denied ancestor ends the walk with false for this path.
							if (!(hasRight)) {
				if(bShowDescription){
				  App.showErrorBox(new Exception(App.t("Access denied")));
				}
								break;
							}

							if (oNode != null) {
								if (expEvaluate.evaluateBoolean(XMLPropertyBag.readAttribute(oNode,"condition","true"), "check rights")) {
									// Nodes without a subsyscode attribute are climbed past. The
									// first node with one records the subsystem and grants access,
									// and so does reaching a node with no parent element.
									if (StringUtil.isBlankOrNull(XMLPropertyBag.readAttribute(oNode,"subsyscode",""))) {
										if ((oNode.getParentNode() instanceof Element)) {
											oNode = (Element)oNode.getParentNode();
											continue;
										}
										oNode = null;
									}
									else if (subSysCode != null) {
										subSysCode.setValue(sSubSys);
									}
		
									hasRight = true;
								}
								// A node whose condition is false also ends the walk, keeping the
								// true result of the ancestor check just made.
								break;
							}
						}
						while (oNode != null);
					}

					if (hasRight) {
						break;
					}
				}
		    }
	   }

	   // The subsystem is that of the last path examined, which is the granting path on success,
	   // or null when the path array is empty.
	   if (subSysCode != null) {
	   		subSysCode.setValue(sSubSys);
	   }
	   return hasRight;
	}

	//判断是否是管理员角色
	public static boolean isAdmin(Env env) {
		// Role ID 1 counts as admin; with merged role rights, it is enough for any of the user's
		// roles to be 1.
		boolean mergeRoleRights = BillUIHelp.getBillMetaData().MergeRoleRights;
		if(mergeRoleRights) {
			return env.containtsRole(1);
		} else {
			return env.getRoleID() == 1;
		}
	}

	public static void openItem(BillViewer ui,String sCommand,int nItemID) throws Throwable {
			String[] asPath=BillUIHelp.getBillMetaData().MetaAllMenuData.path(sCommand);
			String sCommandString=BillUIHelp.getBillMetaData().MetaAllMenuData.sCommandStr(sCommand);
			RefParameter<String> sSubSysCode = new RefParameter<String>();			
			
			Env env=App.getEnv(ui);
			if (pHasRights(env,ui,sSubSysCode,asPath,sCommandString)) {
				// The menu command string, not the raw command, is passed on as the BillStock
				// command.
				pItemCastBack(ui,sSubSysCode.refValue,sCommandString,nItemID);
			}
	}

	/**
	 * Opens the item through BillStock with the item ID as the only parameter, passing the calling
	 * viewer along with true.
	 */
	private static void pItemCastBack(BillViewer ui, String sSubSysCode, String sCommand, int nItemID) throws Throwable {
		BillStock billStock=new BillStock(App.getEnv(ui), ui.getInstanceViewerMgr());
		ArrayList<Object> vParameters=new ArrayList<Object>();
		vParameters.add((Object)nItemID);
		
		billStock.onCommand(sCommand,vParameters,ui, true);
	}
}
