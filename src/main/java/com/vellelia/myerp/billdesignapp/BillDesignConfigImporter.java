/*
 * Imports bill table definitions from XML files into the bill metadata, and can then register the
 * imported bill in AllMenus.xml and sysdef.xml. The constructor resolves the application path,
 * builds a local resolver and loads the metadata. importCongfigs reads the main file into the
 * shared _trgLinkedTable and saves it. It then imports the sibling view and condition files whose
 * names follow from the main file's name and table type. loadAllMenu depends on _trgLinkedTable
 * having been filled by importCongfigs, and it writes AllMenus.xml before sysdef.xml because the
 * first write reads the complete flag that gates the second. main runs this sequence from
 * command-line arguments.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.billdesign.bill.BillMetaDesignHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.core.BillMetaLocalResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BillDesignConfigImporter {

	private String _appPath = null;
	private String _configPath = null;
	
	private BillMetaData _metaData = null;
	/**
	 * Filled in place by the main import, then read by loadAllMenu for the key, caption and table
	 * type.
	 */
	private BillMetaLinkedTable _trgLinkedTable = null;
	private BillMetaLocalResolver _resolver = null;
	
	private static String SYS_PATH = "/Public/Headline/sysdef.xml";
	private static String ALLMENU_PATH = "AllMenus.xml" ;
	/**
	 * Set from the root of AllMenus.xml in addAllmenuXmlFile; it stays false if that file was
	 * never read.
	 */
	private boolean complete;
	
	/**
	 * @param configPath
	 */
	public BillDesignConfigImporter(String configPath) {
		this._configPath = configPath;
		this.__init();;
	}

	private void __init() {
		
		this._appPath = BillDesignFrame.getAppPath(BillDesignFrame.class);
		
		AttrSortConfig config = new AttrSortConfig();
		try {
			config.read(new FileInputStream(FilePathIngoreCase
					.getPath(this._appPath + File.separatorChar + "attrsort.txt")));
		} catch (FileNotFoundException e1) {
			// A missing attrsort.txt is only printed; the resolver is still built with the config
			// as it stands.
			e1.printStackTrace();
		}
		DomAttributeSortPersist persist = new DomAttributeSortPersist(config);
		// The resolver must exist before loadMetaData runs, because loadMetaData builds its helper
		// from this._resolver.
		this._resolver = new BillMetaLocalResolver(this._appPath, this._configPath, persist);
		
		this._metaData = this.loadMetaData();
		
		this._trgLinkedTable = new BillMetaLinkedTable();
	}

	/**
	 * @param billCondItemFile
	 * @param trgItem
	 * @return
	 */
	public boolean importConfig(String billCondItemFile, BillMetaLinkedTable trgItem) {
		boolean bRet = true;
		
		BillMetaTable billItem = null;
		// Sibling imports pass null, so each gets its own table object; the main import fills the
		// shared _trgLinkedTable in place.
		if(trgItem == null) {
			trgItem = new BillMetaLinkedTable();
		}
			
		Document doc = null;
		Element element = null;
		
		doc = UtilXml.xmlFile2Document(billCondItemFile);
		// Only the first BillMetaTable element in the file is read.
		element = (Element) doc.getElementsByTagName("BillMetaTable").item(0);
		trgItem.ReadProperties(doc, element, 1);
		// Key2ID is reset to 0 before save. A failed save is printed and false is returned
		// without adding the table to the meta.
		trgItem.Key2ID = 0;
		// The file has already been read by this point, so with no metadata loaded the table
		// object is still filled, but nothing is saved.
		if (this._metaData == null) {
			return false;
		}
		try {
			trgItem.save(this._resolver, true);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		// The metadata gets a new BillMetaTable that wraps the linked table and copies its key,
		// caption and type. The whole metadata is saved after every import.
		billItem = new BillMetaTable();
		billItem.setLinkedTable(trgItem);
		billItem.Key = trgItem.Key;
		billItem.Caption = trgItem.Caption;
		billItem.TableType = trgItem.TableType;
		billItem.Key2ID = 0;

		this._metaData.addMetaTable(billItem);
		this._metaData.save(this._resolver);
		
		return bRet;
	}
	
	private String getDirectory(String sFilePath) {
		//路径
		return sFilePath.substring(0,sFilePath.lastIndexOf(File.separator)+1);
	}

	private String getkey(String sFilePath) {
		//文件名(不包含路径)
		String sName = sFilePath.substring(sFilePath.lastIndexOf(File.separator)+1);
		//单据名称(不包含下划线和扩展名) BillName_xx.xml
		return sName.substring(sName.indexOf("_")+1,sName.lastIndexOf("."));
	}
	
	
	/**
	 * @param sFilePath
	 */
	public boolean importCongfigs(String sFilePath) {
		
		//路径
		String directory = this.getDirectory(sFilePath);
		//key
		String key = this.getkey(sFilePath);
		
		// A failed main file stops the whole import; results of the sibling imports below are
		// ignored, and true is still returned.
		if (!this.importConfig(sFilePath, this._trgLinkedTable)) {
			return false;
		}
		
		//需要导入的格式 
		ArrayList<String> filenames = new ArrayList<String>();		
		String filename = null;
		// Sibling files are chosen by the table type just read, and each is imported only if it
		// exists on disk.
		switch (this._trgLinkedTable.TableType.get()) {
		case EBillTableType.ebttConstBill:
			//单据
			
			//MultiBill_Cond_XXView.xml
			filename = directory + "MultiBill_Cond_" + key + "View.xml";
			if(new File(filename).exists()) {
				filenames.add(filename);
			}

			//View_XXView.xml
			filename = directory + "View_" + key + "View.xml";
			if(new File(filename).exists()) {
				filenames.add(filename);
			}
			
			break;
		case EBillTableType.ebttConstReport:
			//报表

			//MultiBill_Cond_XX.xml
			filename = directory + "MultiBill_Cond_" + key + ".xml";
			if(new File(filename).exists()) {
				filenames.add(filename);
			}
			
			break;
		case EBillTableType.ebttConstMultiBill:
			//多样式表单
			
			if(key.toLowerCase().startsWith("cond_".toLowerCase())) {

				//View_XXView.xml
				String xx = key.substring(key.indexOf("_") + 1);
				if (key.toLowerCase().endsWith("view")) {
					xx = xx.substring(0, xx.length() - 4);
					filename = directory + "View_" + xx + "View.xml";
					if(new File(filename).exists()) {
						filenames.add(filename);
					}
				}
				
				//Bill_XX.xml
				filename = directory + "Bill_" + xx + ".xml";
				if(new File(filename).exists()) {
					filenames.add(filename);
				}
				
			}
			else {
				// A key without an underscore keeps its full text, because indexOf returns -1 and
				// the substring then starts at 0.
				String xx = key.substring(key.indexOf("_") + 1);
				
				//MultiBill_Cond_XX.xml
				filename = directory + "MultiBill_Cond_" + xx + ".xml";
				if(new File(filename).exists()) {
					filenames.add(filename);
				}
				
			}
			
			break;
		default:
			//其他的不用配置
			
			break;
		}
		
		for (String file: filenames) {
			this.importConfig(file, null);
		}
				
		return true;
	}
	
	/**
	 * 「首页分类树」添加连接项
	 */
	public void loadAllMenu()  {
		
		//单据Key
		String sBillKey = this._trgLinkedTable.Key;
		
		//新增单据、新增报表、新增字典
		String sMenuNode = null;
		String sCommand = "subsys_SCM_" + sBillKey;
		String sCommandString = sBillKey;
		
		switch (this._trgLinkedTable.TableType.get()) {
		case EBillTableType.ebttConstBill:
			//单据:xx
			if(this._trgLinkedTable.getTablePropItem(1)!=null && this._trgLinkedTable.getTablePropItem(1).ForUpdateDB == true)
			{
				sCommand = "subsys_SCM_" + sBillKey + "View";
				sCommandString = sBillKey + "View";
			}
			sMenuNode = "新增单据";
			break;
		case EBillTableType.ebttConstReport:
			//报表:xx
			sMenuNode = "新增报表";
			break;
		case EBillTableType.ebttConstMultiBill:
			//多样式表单:
			if(!sBillKey.toLowerCase().startsWith("cond_".toLowerCase())) {
				sMenuNode = "新增多样式表单";
			}
			break;
		case EBillTableType.ebttConstDictionary:
			//字典:xx
			sMenuNode = "新增字典";
			break;
		default:
			//其他的不用配置
			break;
		}
		
		if (!StringUtil.isBlankOrNull(sMenuNode)) {
			//AllMenu.xml
			this.addAllmenuXmlFile(sMenuNode,sCommand , this._trgLinkedTable.Caption , sCommandString, this._resolver);
			
			//sysdef.xml(仅在complete属性不为true时添加)
			if(!complete) {
				this.addSysdefXmlFile(sCommand , sCommandString, this._resolver);
			}
		}
	}

	/**
	 * 添加sysdef.xml文件
	 * @param sCommand
	 * @param sCommandString
	 * @param resolver
	 */
	@SuppressWarnings("rawtypes")
	private void addSysdefXmlFile(String sCommand , String sCommandString, IMetaResourceResolver resolver) 
	{
		Document doc = null;
		try {
			//读取文件
			InputStream is  = resolver.getInputStream(SYS_PATH, 2);
			//转换为doc树形
			doc = UtilXml.XmlByte2Document(ByteUtil.getBytes(is));
		} catch (Throwable e2) {
			e2.printStackTrace();
			return;
		}	
		
		Element root = doc.getDocumentElement();
			
		NodeList nodes = root.getElementsByTagName("commands");

		String sElem = "command";
		// The command is appended only to the first commands element; when there is none, the
		// document is written back unchanged.
		if (nodes.getLength() > 0) {
			Element newElem = doc.createElement(sElem);
			newElem.setAttribute("name", sCommand);
			newElem.setAttribute("progid", "BillUILib.CBillStock");
			newElem.setAttribute("commandstring", sCommandString);
			Node node = nodes.item(0);
			node.appendChild(newElem);
		}	
		
		//保存文件
		try {
			resolver.write(SYS_PATH, UtilXml.Document2XmlBtye(doc), 2);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 添加(首页分类树)allmenus.xml内容
	 * 在“新增**”下添加menu子节点
	 * @param sNodeName       <menu text="新增**"/>
	 * @param sCommand        <menu text="" command=""/>
	 * @param sCaption
	 * @param commandstring
	 * @param resolver
	 */
	@SuppressWarnings("rawtypes")
	private void addAllmenuXmlFile(String sNodeName , String sCommand , String sCaption , String commandstring, IMetaResourceResolver resolver) {
		Document doc = null;
		try {
			//读取文件
			InputStream is  = resolver.getInputStream(ALLMENU_PATH, 1);
			//转换为doc树形
			doc = UtilXml.XmlByte2Document(ByteUtil.getBytes(is));
			
			NodeList find = null;
			
			//取根节点(menus)
			Element root = doc.getDocumentElement();
			
			// Defaults to false when the root has no complete attribute. It decides both whether
			// commandstring is written here and whether sysdef.xml is updated afterwards.
			complete = XMLPropertyBag.readAttribute(root, "complete", false);
			
			//解析查询
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//在root树(doc)中查询menu子节点(sNodeName)
			//<menu text="新增**"/>
            String sXPath = "//menu[@text='" + sNodeName + "']";
            //NodeSet 所有节点
            find = (NodeList) xpath.evaluate(sXPath, doc, XPathConstants.NODESET);
            
            // If no menu with this text exists, one is created under the first menu element in
            // document order and the query is run again to find it. If the document has no menu
            // element at all, the resulting exception is printed by the handler below and nothing
            // is written.
            if (find.getLength() == 0) {
				NodeList nodes = root.getElementsByTagName("menu");
				Node node;

				String sElem = "menu";
				Element newElem = doc.createElement(sElem);
				newElem.setAttribute("text", sNodeName);
				node = nodes.item(0);
				node.appendChild(newElem);
				
				find = (NodeList) xpath.evaluate(sXPath,doc, XPathConstants.NODESET);
            }
            
            if (find.getLength() > 0) {
				// add node
				String sElem = "menu";
				//生产xml子节点
				Element newElem = doc.createElement(sElem);
				//子节点命名<menu text=""/>
				newElem.setAttribute("text", sCaption);
				//<menu text="" command=""/>
				newElem.setAttribute("command", sCommand);
				if (complete) {
					//设置config属性(complete)
					//<menu text="" command="" commandstring=""/>
					XMLPropertyBag.writeAttribute(newElem, "commandstring", commandstring, "");
				}
				
				// The entry goes under the first matching menu node; existing commands are not
				// checked, so running the import twice adds the entry twice.
				find.item(0).appendChild(newElem);
			}
            
    		//保存文件
            resolver.write(ALLMENU_PATH, UtilXml.Document2XmlBtye(doc), 1);
           
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
	}
	
	private BillMetaData loadMetaData() {
		BillMetaData metaData = null;
		BillMetaDesignHelper helper = new BillMetaDesignHelper(this._resolver);
		// On success, the loaded metadata also becomes the global BillMetaData instance. On
		// failure, null is returned, which makes every importConfig call return false.
		if(helper.load(0)) {
			metaData = helper.getMetaData();
			BillMetaData.setInstance(metaData);
		}
		return metaData;
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// args[0] is the config path and args[1] the main file; with fewer than two arguments the
		// program ends silently.
		if(args.length < 2) {
			return;
		}

		boolean bAdd2AllMenu = true;
		if(args.length > 2) {
			// An optional third argument turns off menu registration when it converts to false;
			// without it, menus are updated.
			bAdd2AllMenu = VariantConvertor.toBool(args[2]);
		} 
		
		BillDesignConfigImporter importer = new BillDesignConfigImporter(args[0]);
		// Menus are touched only after a successful main import, which is also what fills the
		// table that loadAllMenu reads.
		if(importer.importCongfigs(args[1]) && bAdd2AllMenu) {
			importer.loadAllMenu();
		}
	}

}
