package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Element;

public final class BillImporter extends FileAcceptor {
  private java.lang.String filePath = null; // 文件路径
  private java.lang.String fileName = null; // 文件名
  /**
   * Always ends with a separator, so companion file names can be appended directly.
   */
  private java.lang.String fileDir = null;   // 目录

  private com.vellelia.myerp.billmeta.BillMetaLinkedTable mainTable = null;  
  /**
   * The main table comes first, followed by any companion tables that were found on disk.
   */
  private java.util.ArrayList tables = new java.util.ArrayList(); // 存放文件中的表

  /**
   * Both maps are keyed by table Key and filled by readMetaTable; saveMetaTable looks up the
   * source and target paths here.
   */
  private java.util.HashMap keyToSourcePath = new java.util.HashMap(); // Key -> 源文件路径
  private java.util.HashMap keyToTargetPath = new java.util.HashMap(); // Key -> 目标文件路径
  /**
   * Target root is the config path followed by Module, Scm and Bill subdirectories.
   */
  private static java.lang.String configDir = App.getConfigPath() + java.io.File.separator + "Module" + 
                                              java.io.File.separator + "Scm" + java.io.File.separator + "Bill";

  /**
   * True when the main key already existed in the loaded meta; the new table is then located in
   * the tree instead of being added to the resource tree.
   */
  private boolean overwriteExisting = false;
  private java.awt.Window ownerWindow;
  /**
   * Uses the first JFrame among all open windows as the owner of the message dialogs; ownerWindow
   * stays null when none is open.
   */
  public BillImporter( ) {
    java.awt.Window ws[] = java.awt.Window.getWindows();
    int windowCount = ws.length;
    for (int i = 0; i < windowCount; ++i){
       java.awt.Window w = ws[i];
       if (w instanceof javax.swing.JFrame) {
    	 ownerWindow = w;
    	 break;
       }
    }
  }
  @Override
  public final boolean accept(java.io.File file) {
	// Reads the main table from filePath, which acceptDirectory set, not from the file argument.
	this.mainTable = readMetaTable(filePath);
	  
	boolean bOverWrite = false;
	// A multi-bill whose key starts with "cond_" only shows an error; bOverWrite stays false, so
	// the method returns false below.
	if (mainTable.TableType == com.vellelia.myerp.billmeta.EBillTableType.ebttMultiBill && mainTable.Key.toLowerCase().startsWith("cond_")) {
	    javax.swing.JOptionPane.showMessageDialog(this.ownerWindow, "不能单独引入查询界面！","提示信息",javax.swing.JOptionPane.ERROR_MESSAGE);
	}else{
	    com.vellelia.myerp.billmeta.BillMetaData meta = com.vellelia.myerp.billui.BillUIHelp.getBillMetaData();
		// overwriteExisting is set as soon as the key exists, even if the user then cancels.
		if(meta.MetaTables.exists(mainTable.Key)) {
		  this.overwriteExisting = true;
		  int   result;            	                   
		  Object options[] = { "确定", "取消" }; 
		  result = javax.swing.JOptionPane.showOptionDialog(this.ownerWindow, "系统中已经存在" + mainTable.Key + ",是否导入！", "提示信息", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	      if(result != javax.swing.JOptionPane.YES_OPTION) {
	        bOverWrite = false;
	      }else{
	    	bOverWrite = true;
	      }
		}else{
		  bOverWrite = true;
		}		
	}
	
	if(!bOverWrite) {
	  return false;
	}
	
	// 检测是否有修改
	if(!com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.checkConfigUnmodified("") ){
	  return false;
	}  
	
    com.vellelia.myerp.billmeta.BillMetaLinkedTable linkedTable = mainTable;
	
	this.tables.clear();
	this.tables.add(linkedTable);
     
    // 加入关联的表文件
    if (linkedTable.TableType == EBillTableType.ebttDictionary) {
    	
    } else if(linkedTable.TableType == EBillTableType.ebttBill){
      boolean needMulConRep = false;
      // needMulConRep is true only when property item 1 exists and is not ForUpdateDB. For key
      // "SO" that adds MultiBill_Cond_SO.xml; otherwise it adds MultiBill_Cond_SOView.xml and
      // View_SOView.xml from the same directory.
      if(linkedTable.getTablePropItem(1) != null && !linkedTable.getTablePropItem(1).ForUpdateDB){
        needMulConRep = true;
      }
      if(!needMulConRep) {
      	String tabName = "MultiBill_Cond_" + linkedTable.Key + "View.xml";
    	this.addTableFile(fileDir + tabName);
    	tabName = "View_" + linkedTable.Key + "View.xml";
    	this.addTableFile(fileDir + tabName);
      }else{
      	String tabName = "MultiBill_Cond_" + linkedTable.Key + ".xml";
      	this.addTableFile(fileDir + tabName);
      }  
    } else if(linkedTable.TableType == EBillTableType.ebttReport || linkedTable.TableType == EBillTableType.ebttMultiBill) {
      String tabName = "MultiBill_Cond_" + linkedTable.Key + ".xml";
      this.addTableFile(this.fileDir + tabName);
    } else {
    }	  
	Iterator iter = tables.iterator();
	BillMetaLinkedTable tab = null;
	// Every saved table is also added to this meta, which is written once after the loop.
	com.vellelia.myerp.billmeta.BillMetaData meta = com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.getMetaDataForSave("");
	while(iter.hasNext()) {
      tab = (BillMetaLinkedTable)iter.next();
      // The first failed save aborts the import, and any tables already written stay written.
      if(!this.saveMetaTable(tab, meta)) {
        return false;
      }
  	  if(!this.overwriteExisting) {
   	    com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr mgr =  com.vellelia.myerp.uicontroldesign.DesignerUtil.getResourceTreeMgr();
        if(mgr != null) {
          mgr.addMetaTableItem(tab);
        }
      }
	}	
	if(this.overwriteExisting) {
      // 定位表单	
      com.vellelia.myerp.uicontroldesign.DesignerUtil.locateMetaTable(this.mainTable.Key);
	}
		
    // tab is the last table the loop saved, so the config name comes from that table's key.
    String configName = com.vellelia.myerp.billui.BillUIHelp.getConfigNameByBillKey(tab.Key);
    com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.saveBillMeta(configName, meta);
    
    com.vellelia.myerp.uicontroldesign.DesignerUtil.addAllMenuItemFor(this.mainTable);
	String key = mainTable.Key;
	String title = mainTable.Caption;
	com.vellelia.myerp.billmeta.EBillTableType tableType = mainTable.TableType;
	if (tableType == com.vellelia.myerp.billmeta.EBillTableType.ebttBill) {
      boolean isViewTable = false;
      // isViewTable takes the ForUpdateDB flag of property item 1; for key "SO" with the flag set,
      // resid becomes subsys_SCM_SOView and key becomes SOView.
      BillMetaTablePropItem tabPropItem = mainTable.getTablePropItem(1); // ID = 1
      if (tabPropItem != null) {
        isViewTable = tabPropItem.ForUpdateDB; 
      }
      String resid;
      if(isViewTable){
        resid = "subsys_SCM_" + key + "View";
        key += "View";
      }else{
        resid = "subsys_SCM_" + key;
      }
      com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.addMenuItem("新增单据", resid, title, key);
	}else if (tableType == com.vellelia.myerp.billmeta.EBillTableType.ebttReport) {
	  String resid = "subsys_SCM_" + key;		
	  com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.addMenuItem("新增报表", resid, title, key);
	}else if(tableType == com.vellelia.myerp.billmeta.EBillTableType.ebttMultiBill){
   	  // A "cond_" multi-bill gets no menu item, although that case already returned false earlier.
   	  if(!mainTable.Key.toLowerCase().startsWith("cond_")){
        String resid = "subsys_SCM_" + key;		
        com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.addMenuItem("新增多样式表单", resid, title, key);
      }
   	}else if(tableType == com.vellelia.myerp.billmeta.EBillTableType.ebttDictionary){ 
   	  String resid = "subsys_NewDic_" + key;
   	  com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.addMenuItem("新增字典", resid, title, key);	
  	}
    MenuSearchPanel instance = MenuSearchPanel.getInstance();
    instance.menuTree.reloadMenu();
    javax.swing.JOptionPane.showMessageDialog(this.ownerWindow, "导入成功！", "提示信息", javax.swing.JOptionPane.INFORMATION_MESSAGE);
  	return true;
  }
  @Override
  public final boolean acceptDirectory(java.io.File file) {
	// Clears everything left over from a previous file before examining the new one.
	filePath = null;
	fileName = null;
	mainTable = null;
    this.overwriteExisting = false;
    this.tables.clear();
    
	filePath = file.getAbsolutePath();
	// For /dir/Bill_SO.xml, fileName becomes Bill_SO.xml and fileDir becomes /dir/ with its
	// trailing separator.
	fileName = filePath.substring(filePath.lastIndexOf(java.io.File.separator) + 1);
	fileDir = file.getParent() + java.io.File.separator;  // 精确到“/”
    // File names without an underscore are rejected before the XML is parsed.
    if (!fileName.contains("_")) {
      return false;
    }
    org.w3c.dom.Document doc = com.vellelia.myerp.billmeta.dom.DomHelper.readDocumentFromFile(filePath);
    if(doc != null) {
      org.w3c.dom.NodeList lst = doc.getElementsByTagName("BillMetaTable");
      int len = lst.getLength();
      // Accepted only if at least one BillMetaTable element exists.
      if (len > 0) {
    	return true;
      }else{
       	return false;
      }
    }    
 	return false;
  }
  
  /**
   * Companion files that do not exist are skipped silently.
   */
  private void addTableFile(String file){
	File f = new File(file);
	if(f != null && f.exists()) {
	  BillMetaLinkedTable bt = this.readMetaTable(file);
      this.tables.add(bt);
	}  
  }
  /**
   * The parameter shadows the field; reassigning it below changes only the local variable.
   */
  private BillMetaLinkedTable readMetaTable(java.lang.String filePath) {
	com.vellelia.myerp.billmeta.BillMetaLinkedTable linkTable = new BillMetaLinkedTable();

	org.w3c.dom.Document doc = com.vellelia.myerp.common.UtilXml.xmlFile2Document(filePath);

	org.w3c.dom.Element ele = (Element)doc.getElementsByTagName("BillMetaTable").item(0);
	linkTable.ReadProperties(doc, ele, 1);
	// Reset here; the real ID is assigned in saveMetaTable.
	linkTable.Key2ID = 0;
	String key = linkTable.Key;
    keyToSourcePath.put(key, filePath); 
    // The target path is derived from the table and configDir, so the source and target paths can
    // differ.
    filePath = com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.getTableFilePath(linkTable, configDir);
    keyToTargetPath.put(linkTable.Key, filePath); 
    return linkTable;
  }
  
  private boolean saveMetaTable(BillMetaLinkedTable tab, com.vellelia.myerp.billmeta.BillMetaData meta) {
    try {
      try {
        // A failed ID lookup only shows its message; the save continues with Key2ID still 0.
        tab.Key2ID = com.vellelia.myerp.billmeta.BillKey2ID.getBillIDByKey(tab.Key);
      }catch(Throwable e) {
        javax.swing.JOptionPane.showMessageDialog(this.ownerWindow, e.getMessage(), "提示信息", javax.swing.JOptionPane.INFORMATION_MESSAGE);
      }
      tab.MetaFeedbacks = null;	
      String oriFilePath, targetFilePath;
      oriFilePath = (String)keyToSourcePath.get(tab.Key);
      targetFilePath = (String)keyToTargetPath.get(tab.Key);
      
      // Generates XML from the in-memory table and passes its BillMetaTable node with the source
      // file's node to compareDiff. The source tree's text is then written as UTF-8 to the target
      // file.
      com.vellelia.myerp.common.XmlNode node = com.vellelia.myerp.common.XmlUtil.genXmlNodeByElement(com.vellelia.myerp.uicontroldesign.DesignerConfigUtil.toTablePropertyElement(tab));
      com.vellelia.myerp.common.XmlSaxReader reader = new com.vellelia.myerp.common.XmlSaxReader();
      com.vellelia.myerp.common.XmlNode oriNode = reader.getRootXmlNode(oriFilePath);
      com.vellelia.myerp.common.XmlUtil.compareDiff(oriNode.getSubNode("BillMetaTable"), node.getSubNode("BillMetaTable"));
      String xmlText = oriNode.getStream();
      File targetFile = new File(targetFilePath);
      FileUtil.writeFile(new java.io.ByteArrayInputStream(xmlText.getBytes("UTF-8")), targetFile);
    }catch (final Throwable e) {
      e.printStackTrace();
      javax.swing.JOptionPane.showMessageDialog(this.ownerWindow, "导入失败！", "提示信息", javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // 更新内存相对应的表
    BillMetaTable newTable = new BillMetaTable();
    newTable.Key = tab.Key;
    newTable.Caption = tab.Caption;
    newTable.TableType = tab.TableType;
    newTable.Key2ID = tab.Key2ID;
      
    com.vellelia.myerp.billmeta.BillMetaData targetMeta = com.vellelia.myerp.billui.BillUIHelp.getBillMetaData();
    targetMeta.addMetaTable(newTable);
    meta.addMetaTable(newTable);
    
    newTable.reLinkedTableEx(BillDesignSetting.getResolverByConfigName(com.vellelia.myerp.billui.BillUIHelp.getConfigNameByBillKey(newTable.Key)));
    newTable.getLinkedTable().doAfterReadConfig(true);
    return true;
  }
}
