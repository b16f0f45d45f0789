/*
 * Imports a bill table definition from a chosen XML configuration file into the design registry.
 * importTable drives the flow: it checks fileName, reads configPath through readTableFile and asks
 * before overwriting an existing key. It then queues any condition and view files found under
 * pathPrefix in pendingTables and passes each one to registerTable, which saves it, updates the
 * registry and reloads dataProvider, so dataProvider must be set first. Only when the key was new
 * does addTableCmdItem add a command to sysdef.xml and a menu entry to AllMenus.xml, and
 * addMenuItem also refreshes menuComplete from that file.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//导入单据的窗体对话框
public final class BillTableImportDialog extends JDialog {
	//数据提供者，当新数据表对象根据规则配置完毕后，需要通知此列表进行加载刷新
	public BillFormListPanel dataProvider = null;
	
	//注册表信息
	public BillMetaData metaData = BillDesignSetting.getMetaData();
	
	//配置文件的路径
	public String configPath = null;
	//配置文件的路径前缀
	public String pathPrefix = null;
	
	//所选的配置文件名
	public String fileName = null;
	
	//导入的目标数据表对象
	public BillMetaLinkedTable linkedTable = null;
	
	//存储要从xml中读取的表数据
	public ArrayList pendingTables = new ArrayList();
	
	//系统中是否已存在同名数据表
	public boolean tableExists = false;
	
	//菜单是否完整
	private boolean menuComplete =  false;

	public final void importTable() {
		//对选择的配置文件进行验证
		if (!this.fileName.contains("_")) {
			JOptionPane.showMessageDialog(this,
					"请选择正确的配置文件！", "提示信息",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		//是否继续导入
		boolean doImport = false;
		// Reset on each call, so a match found by an earlier import does not stop menu creation
		// this time.
		this.tableExists = false;
		
		//从配置文件所在的路径读取
		this.linkedTable = readTableFile(this.configPath);

		//如果导入的不是数据表而是查询面板操作，则退出函数
		if (this.linkedTable.TableType == EBillTableType.ebttMultiBill && this.linkedTable.Key.toLowerCase().startsWith("cond_")) {
			JOptionPane.showMessageDialog(this,
					"不能单独引入查询界面！", "提示信息",
					JOptionPane.ERROR_MESSAGE);

		//如果注册表中已经存在相同名称的数据表，是否替换
		} else if (this.metaData.MetaTables.exists(this.linkedTable.Key)) {
			this.tableExists = true;
			
			Object obj[] = { "确定", "取消" };
			// Option index 0 is the confirm button; Cancel gives 1 and closing the window gives
			// -1, and both leave doImport false.
			int index = JOptionPane.showOptionDialog(this, "系统中已经存在" + this.linkedTable.Key + ",是否导入！", "提示信息",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, obj, obj[0]);
			doImport = index == 0;

		} else {
			doImport = true;
		}
		// Also reached with doImport still false after a refused query panel, so nothing is
		// registered in that case.
		if (doImport == false) {
			return;
		} else {
			//导入数据表所对应的相关文件
			//（MultiBill_Cond_{单据名}.xml 等）
			BillMetaLinkedTable bmlt = this.linkedTable;
			// The main table is queued first, so it is registered before its companion files.
			this.pendingTables.clear();
			this.pendingTables.add(bmlt);
			if (bmlt.TableType == EBillTableType.ebttDictionary) {
				//字典没有其它相关文件
			} else if (bmlt.TableType == EBillTableType.ebttBill) {//表单
				// Property item 1 present with ForUpdateDB false selects the single condition file
				// keyed by the plain key; otherwise, for key Order, MultiBill_Cond_OrderView.xml
				// and View_OrderView.xml are queued.
				boolean isWrokflow = bmlt.getTablePropItem(1) != null
						&& bmlt.getTablePropItem(1).ForUpdateDB == false;
				if (!isWrokflow) {
					addTableFile(this.pathPrefix + "MultiBill_Cond_" + bmlt.Key + "View.xml");
					addTableFile(this.pathPrefix + "View_" + bmlt.Key + "View.xml");
				} else {
					addTableFile(this.pathPrefix + "MultiBill_Cond_" + bmlt.Key
							+ ".xml");
				}
			} else {//报表
				if (bmlt.TableType == EBillTableType.ebttReport
						|| bmlt.TableType == EBillTableType.ebttMultiBill) {
					addTableFile(this.pathPrefix + "MultiBill_Cond_" + bmlt.Key
							+ ".xml");
				}
			}
		}
		
		//注册导入的数据表
		for (Iterator iter = pendingTables.iterator(); iter.hasNext();) {
			BillMetaLinkedTable table = (BillMetaLinkedTable) iter.next();
			if (!registerTable(table)) {
				JOptionPane.showMessageDialog(this, "导入失败！", "提示信息",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		//若系统中原先不存在该数据表，则修改sysdef和菜单项
		if (!this.tableExists) {
			addTableCmdItem();
		}

		JOptionPane.showMessageDialog(this, "导入成功！", "提示信息",
				JOptionPane.INFORMATION_MESSAGE);
	}

	//文件存在时读取并加入待导入列表
	private void addTableFile(String readPath) {
		File fillFile = new File(readPath);
		// Companion files are optional, and a missing one is skipped without a message.
		if (fillFile.exists()) {
			this.pendingTables.add(readTableFile(readPath));
		}
	}

	//读取文件信息
	private static BillMetaLinkedTable readTableFile(String path) {
		BillMetaLinkedTable retTable = new BillMetaLinkedTable();
		Document doc = null;
		doc = UtilXml.xmlFile2Document(path);
		// Only the first BillMetaTable element in the document is read.
		Element body = (Element) doc.getElementsByTagName("BillMetaTable")
				.item(0);
		retTable.ReadProperties(doc, body, 1);
		// Key2ID is forced to 0 for every imported table and is copied onto its registry entry in
		// registerTable.
		retTable.Key2ID = 0;
		return retTable;
	}

	// 注册数据表
	// pMetaTable需要注册的数据表对象
	private boolean registerTable(BillMetaLinkedTable pMetaTable) {
		IMetaResourceResolver r = BillDesignSetting.getResourceResolver();
		
		// 写入文件
		try {
			pMetaTable.MetaFeedbacks = null;
			// A failed save is printed, and the table is not added to the registry.
			pMetaTable.save(r, true);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		// 创建注册表项并关联导入的数据表
		BillMetaTable metaTable = new BillMetaTable();
		// The registry entry copies the imported table's key, caption, type and Key2ID and links
		// back to it. The registry file is then saved and dataProvider reloaded once per table, so
		// a bill with two companion files does this three times.
		metaTable.setLinkedTable(pMetaTable);
		metaTable.Key = pMetaTable.Key;
		metaTable.Caption = pMetaTable.Caption;
		metaTable.TableType = pMetaTable.TableType;
		metaTable.Key2ID = pMetaTable.Key2ID;
		
		// 加入注册表
		this.metaData.addMetaTable(metaTable);

		// 保存文件
		this.metaData.save(r);
		// 添加到列表树结构
		this.dataProvider.loadMetaData(this.metaData);
		
		return true;
	}

	//在sysdef.xml中增加数据表命令
	private static void addCommand(String sText, String text) {
		Document doc = null;
		// This file is read and written with resolver mode 2, while AllMenus.xml uses mode 1; any
		// read or parse failure prints the error and abandons the change.
		String filePath = "/Public/Headline/sysdef.xml";
		Element root = null;
		IMetaResourceResolver r;
		try {
			r = BillDesignSetting.getResourceResolver();
			byte[] xml = ByteUtil.getBytes(r.getInputStream(filePath, 2));
			doc = UtilXml.XmlByte2Document(xml);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		//取得根节点信息
		root = doc.getDocumentElement();
		NodeList elements = root.getElementsByTagName("commands");
		// Without a commands element the document is written back unchanged.
		if (elements.getLength() > 0) {
			Element newSubNode = doc.createElement("command");
			newSubNode.setAttribute("name", sText);
			newSubNode.setAttribute("progid", "BillUILib.CBillStock");
			// The progid is fixed, and commandstring carries the table key, or the key plus View.
			newSubNode.setAttribute("commandstring", text);
			elements.item(0).appendChild(newSubNode);
		}
		try {
			//取得byte数据
			byte[] xml = UtilXml.Document2XmlBtye(doc);
			r.write(filePath, xml, 2);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	//在AllMenus.xml中增加数据表菜单项
	private void addMenuItem(String sCaption, String sCommandName,
			String sPopuText, String sCommandString) {
		Document doc = null;
		String filePath = "AllMenus.xml";
		Element root = null;
		try {
			IMetaResourceResolver r = BillDesignSetting.getResourceResolver();
			byte[] xml = ByteUtil.getBytes(r.getInputStream(filePath, 1));
			doc = UtilXml.XmlByte2Document(xml);
			//取得根节点信息
			root = doc.getDocumentElement();
			
			// The complete attribute defaults to false. It decides whether the new menu entry
			// carries its own commandstring and, on later imports, whether sysdef.xml is updated.
			menuComplete = XMLPropertyBag.readAttribute(root, "complete", Boolean.valueOf(false));
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression = "//menu[@text='" + sCaption + "']";
			NodeList nodes = (NodeList) xpath.evaluate(expression, doc,
					XPathConstants.NODESET);
			if (nodes.getLength() == 0) {//如果没有相应menu,则在第一个menu下新建一个
				NodeList root_child = root.getElementsByTagName("menu");
				Element newMenuItem = doc.createElement("menu");
				newMenuItem.setAttribute("text", sCaption);
				// This requires at least one menu element; otherwise item(0) is null and the
				// exception is caught and printed, leaving the file unwritten.
				root_child.item(0).appendChild(newMenuItem);
				// Evaluated again so that the newly appended caption group is found and receives
				// the item.
				nodes = (NodeList) xpath.evaluate(expression, doc,
						XPathConstants.NODESET);
			}
			if (nodes.getLength() > 0) {
				Element newMenuItem = doc.createElement("menu");
				newMenuItem.setAttribute("text", sPopuText);
				newMenuItem.setAttribute("command", sCommandName);
				if (this.menuComplete) {
					newMenuItem.setAttribute("commandstring", sCommandString);
				}
				nodes.item(0).appendChild(newMenuItem);
			}
			//取得byte数据
			xml = UtilXml.Document2XmlBtye(doc);
			r.write(filePath, xml, 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//在sysdef.xml和AllMenus.xml中增加数据表的命令和菜单项
	private void addTableCmdItem() {
		BillMetaLinkedTable bt = this.linkedTable;
		
		// 1.更改SysDef
		String sCmdName = "subsys_SCM_" + bt.Key;
		String sCmdString = bt.Key;

		boolean isBillTable = bt.TableType == EBillTableType.ebttBill;
		if (isBillTable && bt.getTablePropItem(1) != null
				&& bt.getTablePropItem(1).ForUpdateDB) {
			sCmdName = "subsys_SCM_" + bt.Key + "View";
			sCmdString = bt.Key + "View";
		}
		// addMenuItem runs after this check, so menuComplete still holds the value from the last
		// import, or false on first use.
		if (!menuComplete) {
			addCommand(sCmdName, sCmdString);
		}

		// 2. 更改menu
		if (isBillTable) {// 单据
			this.addMenuItem("新增单据", sCmdName, bt.Caption, sCmdString);
		} else {
			if (bt.TableType == EBillTableType.ebttReport) {//报表
				this.addMenuItem("新增报表", sCmdName, bt.Caption, sCmdString);
			} else if (bt.TableType == EBillTableType.ebttMultiBill) {//多样式表单
				this.addMenuItem("新增多样式表单", sCmdName, bt.Caption, sCmdString);
			} else if (bt.TableType == EBillTableType.ebttDictionary) {//字典
				this.addMenuItem("新增字典", sCmdName, bt.Caption, sCmdString);
			} else if (bt.TableType == EBillTableType.ebttView) {//视图
				this.addMenuItem("新增单据", sCmdName, bt.Caption, sCmdString);
			}
		}
	}
}
