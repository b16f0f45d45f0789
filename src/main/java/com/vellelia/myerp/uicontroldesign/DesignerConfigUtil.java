/*
 * Reads and writes the designer's XML configuration: per-table definition files, each config's
 * BillMeta.xml, and the AllMenus.xml menu tree. A table save turns the in-memory table into a
 * PropertyBag element and merges it into the file's current content. For a vest table, only the
 * differences from its source table are kept. loadBillMetaData caches each config's metadata along
 * with the file's modification time and size. checkConfigUnmodified compares against that snapshot
 * before a save, and saveBillMeta reloads afterwards to refresh it. Menu edits read AllMenus.xml
 * through a resolver, change it with XPath, write it back and reload the menu root from the
 * download path.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.vest.VestXmlNodeCreator4Designer;
import com.vellelia.myerp.billmeta.vest.VestXmlNodeCreator4Save;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.MapRelationHelper;
import unnamed.DesignerConfigApplet;

/**
 * Every member is static, so the maps below are shared by all callers in the JVM and keep their
 * contents until overwritten.
 */
public class DesignerConfigUtil {

	/**
	 * Built on first use by isPresetBill and reused after that; keys match without regard to case.
	 */
	private static HashMapKeyIgnoreCase presetBillKeys = null;
	/**
	 * Same lazy, case-insensitive lookup as presetBillKeys, but filled from the shorter list in
	 * isPresetDesignBill.
	 */
	private static HashMapKeyIgnoreCase presetDesignBillKeys = null;
	/**
	 * Config name to BillMeta.xml length in bytes (Long), recorded by loadBillMetaData and read by
	 * checkConfigUnmodified.
	 */
	private static HashMap billMetaFileSizes = new HashMap();
	/**
	 * Config name to BillMeta.xml modification time (Long); 0 is stored when the file did not
	 * exist at load time.
	 */
	private static HashMap billMetaModifiedTimes = new HashMap();
	/**
	 * Config name to the BillMetaData last loaded for it; getMetaDataForSave hands out these same
	 * instances.
	 */
	private static HashMap billMetaDataCache = new HashMap();

	/**
	 * True when the key is in the built-in list (any case) or its config name is DesignConfig. For
	 * example, "login" matches "Login".
	 */
	public static boolean isPresetBill(String bill) {
		final String presetStrs[] = {
				"DicTreeBrowse", "DicChainDataBlur", "Cond_ReportModule", "BillModuleWithoutViewView",
				"MultiBillModule", "BillModuleView", "DicModule", "Cond_MultiBillModule",
				"Cond_BillModuleViewDicTreeBlurConfig", "MsgOperate", "MsgManage", "SetPassWord",
				"DicTreeFind", "Cond_HookModule", "Login", "HookModule", "ReportModule", "SortView",
				"Cond_BillModuleWithoutView", "Cond_BillModuleWithoutViewView", "BillModuleWithoutView",
				"BillModule", "AttachMent", "DicTreeBlur", "Message", "LoginInfo", "SysLog", "SysLogSetup",
				"Cond_SysLog", "PrintManage", "CostingBill", "AuditNotes", "CostingHistory", "DicFilter",
				"DicTreeBlurConfig", "mapview", "MultiOpt", "PrintParamSet", "PrintManage4Business",
				"DicSelect", "Audit", "Dialog", "SCM_MapTree", "CP_BASEINF", "SCM_LockNum", "S_LOGIN",
				"SCM_BusinessLog", "WorkFlowMgt", "S_UseByMobile"
		};
		// The map is filled only once; the array is rebuilt on each call but not read again after
		// the first call.
		if (presetBillKeys == null) {
			presetBillKeys = new HashMapKeyIgnoreCase();
			for (String presetStr: presetStrs) {
				presetBillKeys.put(presetStr, presetStr);
			}
		}
		// The list check runs first, so getConfigNameByBillKey is reached only for keys outside
		// the list.
		return presetBillKeys.exists(bill) || BillUIHelp.getConfigNameByBillKey(bill).equalsIgnoreCase("DesignConfig");
	}

	/**
	 * Differs from isPresetBill only in the key list, which adds entries such as WorkflowClient
	 * and leaves out the module and login keys.
	 */
	public static boolean isPresetDesignBill(String bill) {
		final String presetStrs[] = {
				"DicTreeBrowse", "WorkflowClient", "WarehousePlan", "Cond_BillModuleViewDicTreeBlurConfig", "MsgOperate", "MsgManage",
				"SetPassWord", "DicTreeFind", "Cond_HookModule", "HookModule", "SortView",
				"DicTreeBlur", "Message", "LoginInfo", "SysLog", "SysLogSetup",
				"Cond_SysLog", "CostingBill", "CostingHistory", "DicFilter",
				"DicTreeBlurConfig", "mapview", "MultiOpt", "PrintParamSet", "PrintManage4Business",
				"DicSelect", "Audit", "Dialog", "SCM_MapTree", "CP_BASEINF", "SCM_LockNum", "S_LOGIN",
				"SCM_BusinessLog", "WorkFlowMgt", "S_UseByMobile"
		};
		if (presetDesignBillKeys == null) {
			presetDesignBillKeys = new HashMapKeyIgnoreCase();
			for (String presetStr: presetStrs) {
				presetDesignBillKeys.put(presetStr, presetStr);
			}
		}
		return presetDesignBillKeys.exists(bill) || BillUIHelp.getConfigNameByBillKey(bill).equalsIgnoreCase("DesignConfig");
	}

	/**
	 * Finds the table in the loaded metadata by key and returns the path of its own definition
	 * file under that table's config.
	 */
	public static String getConfigPathByBillKey(String billKey) {
		BillMetaTable linkedTable = BillUIHelp.getBillMetaData().MetaTables.ItemNotNull(billKey);
		return getTableConfigPath(linkedTable);
	}
	
	private static String getTableConfigPath(BillMetaTable linkedTable) {
		// The table's config folder plus Module/Scm/Bill. For key SO with type ebttBill this
		// becomes .../Module/Scm/Bill/Bill_SO.xml.
		String path = BillUIHelp.getConfigPathByBillKey(linkedTable.Key) + File.separator + "Module" + File.separator + "Scm" + File.separator + "Bill";
		return buildTableFilePath(linkedTable.Key, linkedTable.TableType, path);
	}

	/**
	 * Always under the main config (empty config name), never an additional one; for key SO the
	 * result ends in Bill/SO.xml.
	 */
	public static String getBillConfigFilePath(String billKey) {
		String path = BillUIHelp.getConfigPathByConfigName("") + File.separator + "Module" + File.separator + "Scm" + File.separator + "Bill";
		return path + File.separator + billKey + ".xml";
	}

	/**
	 * Same naming as getTableConfigPath, but the caller picks the folder.
	 */
	public static String getTableFilePath(BillMetaLinkedTable linkedTable, String path) {
		return buildTableFilePath(linkedTable.Key, linkedTable.TableType, path);
	}
	
	/**
	 * The file name is the type prefix, an underscore, the key and .xml. A type not listed leaves
	 * the name empty, so the path ends with a separator.
	 */
	private static String buildTableFilePath(String key, EBillTableType tableType, String path) {
		String fileName = "";
    	if (tableType == EBillTableType.ebttBill) {
    		fileName = "Bill_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttDictionary) {
    		fileName = "Dictionary_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttView) {
    		fileName = "View_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttMultiBill) {
    		fileName = "MultiBill_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttReport) {
    		fileName = "Report_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttBalance) {
    		fileName = "Balance_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttDetail) {
    		fileName = "Detail_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttPeriodSum) {
    		fileName = "PeriodSum_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttSum) {
    		fileName = File.separator + "Sum_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttDetailVirtual) {
    		fileName = File.separator + "DetailVirtual_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttMultiDictionary) {
    		fileName = File.separator + "MultiDictionary_" + key + ".xml";
    	} else if (tableType == EBillTableType.ebttMultiReport) {
    		fileName = File.separator + "MultiReport_" + key + ".xml";
    	}
    	// Both the name and the joined path go through FilePathIngoreCase.getPath, so the path
    	// returned is the one that getPath produces.
    	fileName = FilePathIngoreCase.getPath(fileName);
    	path += File.separator + fileName;
    	path = FilePathIngoreCase.getPath(path);
		return path;
	}
	
	/**
	 * Registers one local resolver per additional config, keyed by config name. Each shares the
	 * app path and the given sort persister.
	 */
	public static void setAdditionalResolvers(DomAttributeSortPersist domSortPersist) {
		HashMap configNameToPathMap = App.getAdditionalConfigMap(App.getGlobalEnv());
		// With no additional configs it returns before setResolverMap, so any resolver map set
		// earlier is left as it was.
		if (configNameToPathMap == null || configNameToPathMap.size() == 0) return;
		HashMap resolverMap = new HashMap();
		Iterator it = configNameToPathMap.keySet().iterator();
		String appPath = DesignerUtil.getAppPath();
		while (it.hasNext()) {
			String configName = (String) it.next();
			resolverMap.put(configName, new BillMetaLocalResolver(appPath, BillUIHelp.getConfigPathByConfigName(configName), domSortPersist));
		}
		BillDesignSetting.setResolverMap(resolverMap);
	}
	
	/**
	 * Serialises the table into a new document whose root is PropertyBag. The callers then read
	 * its BillMetaTable child for diffing and saving.
	 */
	public static Element toTablePropertyElement(BillMetaLinkedTable table) {
		Document doc = UtilXml.createDocument();
    	Element rootEle = doc.createElement("PropertyBag");
    	doc.appendChild(rootEle);
    	XMLPropertyBag.writeProperties(doc, "BillMetaTable", rootEle, table, 0);
    	return rootEle;
	}

	/**
	 * Same shape as toTablePropertyElement, written under the LayerMetaRelation name.
	 */
	public static Element toRelationPropertyElement(LayerMetaLinkedRelation relation) {
		Document doc = UtilXml.createDocument();
    	Element rootEle = doc.createElement("PropertyBag");
    	doc.appendChild(rootEle);
    	XMLPropertyBag.writeProperties(doc, "LayerMetaRelation", rootEle, relation, 0);
    	return rootEle;
	}
	
	/**
	 * Writes the given XML text as UTF-8 bytes over the table's file, then refreshes the in-memory
	 * caption from the new content. On failure it shows a dialog and rethrows the same Throwable.
	 */
	public static void saveTableFile(String billKey, String stream) throws Throwable {
		try {
			String path = getConfigPathByBillKey(billKey);
			File tableFile = new File(path);
			InputStream in = new ByteArrayInputStream(stream.getBytes("UTF-8"));
			FileUtil.writeFile(in, tableFile);

			// 更新表Caption
			BillMetaTable billMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
			// The linked table is cleared and the resolver reset before getLinkedTable is read, so
			// the caption is taken from the table as obtained after the write.
			billMetaTable.setLinkedTable(null);
			billMetaTable.setFileResolver(BillUIHelp.getBillMetaData().getFileResolver());
			billMetaTable.Caption = billMetaTable.getLinkedTable().Caption;
			// For a vest table, the source table is also told to rerun doAfterReadConfig with
			// false, since the vest content was just replaced.
			if (billMetaTable.isVest()) {
				BillMetaLinkedTable billMetaSourceTable = BillUIHelp.getMetaTable(billMetaTable.sourceKey);
				billMetaSourceTable.doAfterReadConfig(false);
			}
		} catch(Throwable e ) {
			JOptionPane.showMessageDialog(null, "saveTableFile 出错" + e.getMessage());
			throw e;
		}
	}
		
	/**
	 * Parses XML text and returns the Caption attribute of its BillMetaTable child, converted with
	 * VariantConvertor. Parse errors are rethrown unchanged.
	 */
	public static String readTableCaption(String tableStream) {
		try {
			InputStream in = new ByteArrayInputStream(tableStream.getBytes("UTF-8"));
			XmlSaxReader saxReader = new XmlSaxReader();
			XmlNode rootNode = saxReader.getRootXmlNode(in);
			XmlNode tableNode = rootNode.getSubNode("BillMetaTable");
			return VariantConvertor.toString(tableNode.getAttributeValue("Caption"));
		} catch(Throwable e ) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Saves a table's definition by merging into the existing file. The inner catches show a
	 * dialog and rethrow; the outer catch passes the Throwable on unchecked through sneakyThrow.
	 */
	public static void saveTableConfig(BillMetaLinkedTable linkedTable, boolean newTable) {
		try		{
			// A vest table is stored as differences against its source table, not as a full copy.
			if (linkedTable.isVest()) {
			    BillMetaLinkedTable vestTable = linkedTable;
			    try{
				    Element vestTableRootEle = toTablePropertyElement(vestTable);
					XmlNode vestTableNode = XmlUtil.genXmlNodeByElement(vestTableRootEle);
					String path = DesignerConfigUtil.getConfigPathByBillKey(vestTable.Key);
					File file = new File(path);
					XmlNode tableNode = null;
					// The file's current content is the base when it exists. Otherwise an empty
					// node with the same name as the generated root is used.
					if (file.exists()) {
						XmlSaxReader saxReader = new XmlSaxReader();
						tableNode = saxReader.getRootXmlNode(path);
					} else {
						tableNode = new XmlNode(vestTableNode.getNodeName());
					}

					BillMetaLinkedTable sourceTable = DesignerMetaData.getMetaTable4Designer(vestTable.getSourceKey());
					Element sourceElement = toTablePropertyElement(sourceTable);
					XmlNode sourceNode = XmlUtil.genXmlNodeByElement(sourceElement);
					
					VestXmlNodeCreator4Save creator = new VestXmlNodeCreator4Save();
					// Compares the source and vest serialisations and fills tableNode with the
					// result, which is then written in place of the file.
					creator.fillDiff2VestNode(sourceNode, vestTableNode, tableNode);
					saveTableFile(vestTable.Key, tableNode.getStream());
			    }catch(Throwable e ) {
					JOptionPane.showMessageDialog(null, "saveTableFile 出错" + e.getMessage());
					throw e;
				}
			}
			else {
			    try{
				    Element linkedTableRootEle = toTablePropertyElement(linkedTable);
					XmlNode xmlNode = XmlUtil.genXmlNodeByElement(linkedTableRootEle);
					
					String key = linkedTable.Key;
					String config = "";
					// An existing table keeps its file as the base: the new BillMetaTable node is
					// merged into it with compareDiff, and the whole root, including siblings of
					// BillMetaTable, is written back.
					if (!newTable) {
						String path = DesignerConfigUtil.getConfigPathByBillKey(key);
						XmlSaxReader reader = new XmlSaxReader();
						XmlNode rootNode = reader.getRootXmlNode(path);
						XmlNode node = rootNode.getSubNode("BillMetaTable"); 				
						XmlUtil.compareDiff(node, xmlNode.getSubNode("BillMetaTable"));	
						config = rootNode.getStream();						
					} else {
						// A new table has no file to read, so the freshly generated node is
						// prepared by genNewXmlNodeAtt and written as is.
						XmlUtil.genNewXmlNodeAtt(xmlNode);
						config = xmlNode.getStream();
					}
					saveTableFile(key, config);
			    }catch(Throwable e ) {
					JOptionPane.showMessageDialog(null, "saveTableFile 出错" + e.getMessage());
					throw e;
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Plain alias that passes both arguments to saveTableConfig.
	 */
	public static void saveLinkedTable(BillMetaLinkedTable linkedTable, boolean newTable) {
		saveTableConfig(linkedTable, newTable);
	}

	/**
	 * Adds a menu item under the first menu whose text equals parentCaption, creating that parent
	 * when no match exists. Any failure is only printed, and then nothing is written or reloaded.
	 */
	public static void addMenuItem(String parentCaption, String command, String caption, String cmdstring) {
		String file = "AllMenus.xml";
		try {
			final IMetaResourceResolver resolver = BillDesignSetting.getAllmenuResourceResolver();
			InputStream in = resolver.getInputStream(file, 1);
			Document doc = UtilXml.XmlByte2Document(ByteUtil.getBytes(in));
			Element menuRoot = doc.getDocumentElement();

			XPathFactory factory = XPathFactory.newInstance();
			XPath path = factory.newXPath();
			// 菜单标题作为变量传入，避免拼接表达式
			path.setXPathVariableResolver(variable -> String.valueOf(parentCaption));
			String name = "//menu[@text=$text]";

			NodeList parentNodes = (NodeList)path.evaluate(name, doc, XPathConstants.NODESET);
			if (parentNodes.getLength() == 0) {
				Element newParentElement = doc.createElement("menu");
				newParentElement.setAttribute("text", parentCaption);
				// A new parent goes under the first menu element in document order, then the query
				// is run again so that the new element is found.
				NodeList menus = menuRoot.getElementsByTagName("menu");
				menus.item(0).appendChild(newParentElement);
				parentNodes = (NodeList)path.evaluate(name, doc, XPathConstants.NODESET);
			}

			if (parentNodes.getLength() > 0) {
				Element newElement = doc.createElement("menu");
				newElement.setAttribute("text", caption);
				newElement.setAttribute("command", command);
				// The command string is set through writeAttribute with "" as its default, not
				// with setAttribute like the other two attributes.
				XMLPropertyBag.writeAttribute(newElement, "commandstring", cmdstring, "");
				parentNodes.item(0).appendChild(newElement);
			}

			// The edited document is written back through the same resolver it was read from, then
			// the in-memory menu root is refreshed.
			byte[] bAllMenu = UtilXml.Document2XmlBtye(doc);
			resolver.write(file, bAllMenu, 1);
			reloadAllMenus();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every menu element with a matching command attribute, at any depth. With no match,
	 * the file is still rewritten and the menus reloaded.
	 */
	public static void removeMenuItem(String command) {
		try {
			String file = "AllMenus.xml";
			final IMetaResourceResolver resolver = BillDesignSetting.getAllmenuResourceResolver();
			InputStream in = resolver.getInputStream(file, 1);
			Document doc = UtilXml.XmlByte2Document(ByteUtil.getBytes(in));
			Element menuRoot = doc.getDocumentElement();
			XPathFactory factory = XPathFactory.newInstance();
			XPath path = factory.newXPath();
			// As in addMenuItem, the command is bound as an XPath variable instead of being joined
			// into the expression.
			path.setXPathVariableResolver(variable -> String.valueOf(command));
			String name = "//menu[@command=$command]";
			NodeList nodes = (NodeList) path.evaluate(name, doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node menu = nodes.item(i);
				menu.getParentNode().removeChild(menu);
			}
			byte[] bAllMenu = UtilXml.Document2XmlBtye(doc);
			resolver.write(file, bAllMenu, 1);
			reloadAllMenus();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames only those items with a matching command whose current text equals oldName exactly.
	 * A null oldName matches nothing.
	 */
	public static boolean renameMenuItem(String command, String newName, String oldName) {
		boolean changed = false;
		String file = "AllMenus.xml";
		try {
			final IMetaResourceResolver resolver = BillDesignSetting.getAllmenuResourceResolver();
			InputStream in = resolver.getInputStream(file, 1);
			Document doc = UtilXml.XmlByte2Document(ByteUtil.getBytes(in));
			XPathFactory factory = XPathFactory.newInstance();
			XPath path = factory.newXPath();
			path.setXPathVariableResolver(variable -> String.valueOf(command));
			String name = "//menu[@command=$command]";
			NodeList nodes = (NodeList)path.evaluate(name, doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Element menu = (Element)nodes.item(i);
				String oldTitle = menu.getAttribute("text");
				if (oldName != null && StringUtils.equals(oldTitle, oldName)) {
					changed = true;
					menu.setAttribute("text", newName);
				}
			}
			
			// Returns false without writing or reloading when no item had the old name. For
			// example, an item titled Orders is left alone when oldName is Order.
			if (!changed) {
				return false;
			}
			byte[] bAllMenu = UtilXml.Document2XmlBtye(doc);
			resolver.write(file, bAllMenu, 1);
			reloadAllMenus();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Replaces the menu root in the global metadata with a copy downloaded through FileDownload,
	 * not the resolver copy just written. Failures are rethrown unchanged.
	 */
	private static void reloadAllMenus() {
		try {
			byte[] bytes = FileDownload.instance.downloadFile("/System/flash/AllMenus.xml");
			BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot = UtilXml.XmlByte2Element(bytes);
		} catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	// 检测全部配置文件有没有被修改过
	public static boolean checkAllConfigsUnmodified() {
		// The main config, keyed by the empty name, is checked first. The loop stops at the first
		// changed config, so at most one warning dialog appears.
		if (!checkConfigUnmodified("")) return false;
		HashMap configNameToPathMap = App.getAdditionalConfigMap(App.getGlobalEnv());
		if (configNameToPathMap != null) {
			Iterator it = configNameToPathMap.keySet().iterator();
			while (it.hasNext()) {
				String configName = (String) it.next();
				if (!checkConfigUnmodified(configName)) return false;
			}
		}
		return true;
	}
	
	// 检测配置文件有没有被修改过，如被修改，不能保存
	public static boolean checkConfigUnmodified(String configName) {
		// Requires an earlier loadBillMetaData for this name. Otherwise the map lookups return
		// null, and unboxing them throws NullPointerException.
		long billMetaModifiedTime = (Long) billMetaModifiedTimes.get(configName);
		long billMetaFileSize = (Long) billMetaFileSizes.get(configName);
		long modifiedTime = getBillMetaLastModified(configName);
		long fileSize = getBillMetaFileSize(configName);
		// Either value differing counts as a change. For example, a file loaded at 2048 bytes that
		// now has 2100 bytes fails, even with the same time.
		if (billMetaModifiedTime != modifiedTime || billMetaFileSize != fileSize) {
			JOptionPane.showConfirmDialog(null, "BillMeta.XML 已在其他地方修改！请重新载入后在编辑", "", JOptionPane.DEFAULT_OPTION);
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the current BillMeta.xml, merges the in-memory metadata into its BillMetaData node,
	 * writes it back, and reloads. The reload updates the cache and the time and size snapshot, so
	 * the next check against this file passes.
	 */
	public static void saveBillMeta(String configName, BillMetaData billMeta) {
		try	{
			try {
				String path = BillUIHelp.getConfigPathByConfigName(configName) + File.separator + "Module" + File.separator + "Scm" + File.separator + "Bill" + File.separator + "BillMeta.xml";
				path = FilePathIngoreCase.getPath(path);
				XmlSaxReader reader = new XmlSaxReader();
				XmlNode rootNode = reader.getRootXmlNode(path);
		
				Document doc = UtilXml.createDocument();
				Element rootEle = doc.createElement("PropertyBag");
				doc.appendChild(rootEle);
				XMLPropertyBag.writeProperties(doc, "BillMetaData", rootEle, billMeta, 0);
				XmlNode xmlNode = XmlUtil.genXmlNodeByElement(rootEle);

				// Only the BillMetaData child is merged. The rest of the file's root is written
				// back as it was read.
				XmlUtil.compareBillMetaDiff(rootNode.getSubNode("BillMetaData"), xmlNode.getSubNode("BillMetaData"));
				String stream = rootNode.getStream();
				File tableFile = new File(path);
				InputStream in = new ByteArrayInputStream(stream.getBytes("UTF-8"));
				FileUtil.writeFile(in, tableFile);
				// A null or empty name is the main config and reloads with additional set to
				// false; any other name reloads as additional metadata.
				if (configName == null || configName.length() == 0) {
					loadBillMetaData(configName, false);
				} else {
					loadBillMetaData(configName, true);
				}
			} catch(Throwable e ) {
				JOptionPane.showMessageDialog(null, "saveBillMetaData 出错" + e.getMessage());
				throw e;
			}
		}
		catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Deletes the table's _ds.xml resource through the resolver of the given config, not the
	 * resolver found from the table key.
	 */
	public static void deleteDsFile(String configName, BillMetaTable table) {
		final IMetaResourceResolver resolver = BillDesignSetting.getResolverByConfigName(configName);
		resolver.delete(table.Key + "_ds.xml", 5);
	}

	/**
	 * Returns 0 when the table file is missing, which the caller cannot tell apart from a file
	 * with that time.
	 */
	public static long getTableLastModified(String billKey) {
		String path = getConfigPathByBillKey(billKey);
		File file = new File(path);
		if (file.exists()) {
			return file.lastModified();
		}
		return 0;
	}

	/**
	 * Returns the table file's length in bytes, or 0 when it is missing, so an empty file and a
	 * missing one look the same.
	 */
	public static long getTableFileSize(String billKey) {
		String path = getConfigPathByBillKey(billKey);
		File file = new File(path);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}
	
	/**
	 * Same as getTableLastModified but for the bill's file under the main config, as given by
	 * getBillConfigFilePath.
	 */
	public static long getConfigLastModified(String billKey) {
		String path = getBillConfigFilePath(billKey);
		File file = new File(path);
		if (file.exists()) {
			return file.lastModified();
		}
		return 0;
	}

	/**
	 * Length of the bill's main-config file in bytes, or 0 when it is missing.
	 */
	public static long getConfigFileSize(String billKey) {
		String path = getBillConfigFilePath(billKey);
		File file = new File(path);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}
	
	/**
	 * Builds the same BillMeta.xml path as saveBillMeta, so the snapshot and the check look at the
	 * file that a save writes.
	 */
	private static long getBillMetaLastModified(String configName) {
		String path = BillUIHelp.getConfigPathByConfigName(configName) + File.separator + "Module" + File.separator + "Scm" + File.separator + "Bill" + File.separator + "BillMeta.xml";
		path = FilePathIngoreCase.getPath(path);
		File file = new File(path);
		if (file.exists()) {
			return file.lastModified();
		}
		return 0;
	}

	/**
	 * Returns the length of the same BillMeta.xml file, or 0 when it is absent.
	 */
	private static long getBillMetaFileSize(String configName) {
		String path = BillUIHelp.getConfigPathByConfigName(configName) + File.separator + "Module" + File.separator + "Scm" + File.separator + "Bill" + File.separator + "BillMeta.xml";
		path = FilePathIngoreCase.getPath(path);
		File file = new File(path);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}

	/**
	 * True when any edge has this key as its source or target, ignoring case; false when there are
	 * no edges.
	 */
	public static boolean hasEdgeForBill(String billKey) {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		if (billMetaData.MetaEdgeCollection == null || billMetaData.MetaEdgeCollection.Elements == null) return false;
		Set set = billMetaData.MetaEdgeCollection.Elements.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (billKey.equalsIgnoreCase(((BillMetaEdge) entry.getValue()).SrcBillKey)) return true;
			if (billKey.equalsIgnoreCase(((BillMetaEdge) entry.getValue()).TgtBillKey)) return true;
		}
		return false;
	}
	
	/**
	 * Adds a map relation for every edge whose key is not yet among the map relations; edges that
	 * convert to null are skipped. Returns false only when there is no edge collection.
	 */
	public static boolean syncEdgesToMapRelations() {
		try {
			BillMetaData billMetaData = BillUIHelp.getBillMetaData();
			if (billMetaData.MetaEdgeCollection == null || billMetaData.MetaEdgeCollection.Elements == null) return false;
			MapMetaData mapMetaData = MapRelationHelper.loadMapMetaData();
			IMetaResourceResolver resolver = MapRelationHelper.metaResolver;
	        java.util.Iterator<BillMetaEdge> iterator = billMetaData.MetaEdgeCollection.values().iterator();
	        while (iterator.hasNext()) {
	        	BillMetaEdge billMetaEdge = iterator.next();
	            if (!mapMetaData.getMapRelations().exists(billMetaEdge.Key)) {
	            	MapMetaRelation mapRelation = billMetaEdge.toMapRelation();
	            	if (mapRelation != null) {
	                	// For each added edge the relation file is saved first, then the map
	                	// metadata is saved and the resource tree reloaded. This means one save
	                	// and one reload per new edge, not one per call.
	                	mapRelation.getLinkedRelation().save(resolver, true);
	            		mapMetaData.addMapMetaRelation(mapRelation);
	            		mapMetaData.save(resolver);
	                	DesignerUtil.getResourceTreeMgr().reloadTree();
	            	}
	            }
	        }
	        return true;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * True when some bill-management entry in any management table names this key as its source,
	 * ignoring case.
	 */
	public static boolean hasBillMgtSource(String billKey) {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		if (billMetaData.MetaMgts == null) return false;
		// A key that names a vest table returns false before any management table is opened.
		if (billMetaData.MetaTables.exists(billKey) && billMetaData.MetaTables.Item(billKey).isVest()) return false;
		for (int i = 0; i < billMetaData.MetaMgts.Count(); i++) {
			BillMetaTable billMgt = billMetaData.MetaMgts.Item(i);
			// Each management table is read through the resolver for its own key, so tables from
			// additional configs use their own config.
			final IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(billMgt.Key);
			BillMetaLinkedTable linkedTable = billMgt.getLinkedTableEx(resolver);
			// A management table without bill-management entries is skipped, and the later
			// management tables are still checked.
			if (linkedTable.MetaBillMgts == null || linkedTable.MetaBillMgts.Elements == null) continue;
			Set set = linkedTable.MetaBillMgts.Elements.entrySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (billKey.equalsIgnoreCase(((BillMetaBillMgt) entry.getValue()).SrcBillKey)) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the instance cached by the last load for this name, or null if it was never loaded.
	 * Callers receive the shared object, not a copy.
	 */
	public static BillMetaData getMetaDataForSave(String configName) {
		
		return (BillMetaData) billMetaDataCache.get(configName);
	}
	
	/**
	 * Loads the main config and then each additional config in key order, storing the additional
	 * ones by name. After that they are merged into the main metadata and its inner config is
	 * read.
	 */
	public static void loadAdditionalMetaData() {
		BillMetaData billMetaData = loadBillMetaData("", false);
		HashMap configNameToPathMap = App.getAdditionalConfigMap(App.getGlobalEnv());
		// With no additional config map, additionalMetaMap is not assigned and neither the union
		// nor readInnerConfig runs.
		if (configNameToPathMap != null) {
			// LinkedHashMap keeps the configs in the order they were loaded for
			// unionAdditionalMetaData.
			billMetaData.additionalMetaMap = new LinkedHashMap();
			Iterator it = configNameToPathMap.keySet().iterator();
			while (it.hasNext()) {
				String configName = (String) it.next();
				BillMetaData additionalMetaData = loadBillMetaData(configName, true);
				billMetaData.additionalMetaMap.put(configName, additionalMetaData);
			}
			//merge additional meta data
			billMetaData.unionAdditionalMetaData();
			// 读入辅助配置和扩展项
			billMetaData.readInnerConfig();
		}
	}

	/**
	 * Creates and loads fresh metadata for one config, replaces the cached instance, and records
	 * the time and size that checkConfigUnmodified later compares against.
	 */
	private static BillMetaData loadBillMetaData(String configName, boolean additional) {
		IMetaResourceResolver resolver = BillDesignSetting.getResolverByConfigName(configName);
		BillMetaData billMetaData = new BillMetaData(resolver);
		billMetaData.isAdditionalMetaData = additional;
		billMetaData.configName = configName;
		final IMetaResourceResolver BillMetaResolver = BillDesignSetting.getResolverByConfigName(configName);
		billMetaData.load(BillMetaResolver);
		billMetaDataCache.put(configName, billMetaData);

		// The snapshot is taken after load returns, so it reflects the file as it is after
		// reading.
		billMetaModifiedTimes.put(configName, getBillMetaLastModified(configName));
		billMetaFileSizes.put(configName, getBillMetaFileSize(configName));
		return billMetaData;
	}
	
	/**
	 * The mode string "new" is the same value that validateConfigPath tests in panelName.
	 */
	public static void showNewConfigDialog() {
		DesignerConfigApplet target = new DesignerConfigApplet();
		target.setMode("new");
		target.show();
	}
	
	/**
	 * Uses the mode "change", the other panelName value that validateConfigPath tests.
	 */
	public static void showChangeConfigDialog() {
		DesignerConfigApplet target = new DesignerConfigApplet();
		target.setMode("change");
		target.show();
	}
	
	/**
	 * Fails on non-ASCII characters, on "new" where Module/SCM already exists, or on "change"
	 * where it does not. Any other panelName passes both folder checks.
	 */
	public static boolean validateConfigPath(String configPath, String panelName) {
		// More bytes than chars means some character encodes to several bytes in the default
		// charset, for example a path with one non-ASCII letter.
		if (configPath.length() < configPath.getBytes().length) {
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "配置路径中不能带有中文!");
			return false;
		}
		// configPath must not be empty, because its last character is read. A missing trailing
		// separator is added, so C:\cfg becomes C:\cfg\ before Module/SCM/ is appended.
		if (configPath.charAt(configPath.length()-1) != File.separatorChar) 
			configPath = configPath + File.separatorChar;
		String modulePath = configPath + "Module/SCM/";
		File mdPath = new File(FilePathIngoreCase.getPath(modulePath));
		if(mdPath.exists() && panelName.equalsIgnoreCase("new")){
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, modulePath+"已经存在配置,不能此位置新建!");
			return false;
		}
		if((!mdPath.exists()) && panelName.equalsIgnoreCase("change")){
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, modulePath+ "不是一个有效的配置路径!");
			return false;
		}
		return true;
	}
	
	// 根据源图表文档内容生成定制文件内容
	public static String createVestDesignXml(String key, String stream) {
		try {
			InputStream in = new ByteArrayInputStream(stream.getBytes("UTF-8"));
			XmlSaxReader saxReader = new XmlSaxReader();
			// vest table node
			XmlNode vestNode = saxReader.getRootXmlNode(in);
			XmlNode sourceNode = null;
			BillMetaLinkedTable sourceTable = DesignerMetaData.getMetaTable4Designer(key);
			Element sourceElement = toTablePropertyElement(sourceTable);
			sourceNode = XmlUtil.genXmlNodeByElement(sourceElement);
			VestXmlNodeCreator4Designer xmlCreator = new VestXmlNodeCreator4Designer();
			return xmlCreator.createVestXml4Design(sourceNode, vestNode).getStream();

		} catch(Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	// 此表是否有定制文件
	public static boolean hasTableConfigFile(BillMetaTable table) {
		String path = getTableConfigPath(table);
		File file = new File(path);
		return file.exists();
	}

	// 原样抛出受检异常，无需包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
