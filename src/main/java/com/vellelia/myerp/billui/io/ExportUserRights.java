/*
 * Exports a matrix of role operation rights to one or more .xls workbooks: rows list bills and
 * their operations, columns list roles, and a dot marks each granted right. exportData builds an
 * indexed list of bill tables from the menu command metadata, loads the active roles and each
 * role's granted operation keys from the database, then writes one workbook per chunk of bills.
 * Inside a workbook every sheet repeats the same bill chunk for a different block of up to 100
 * roles. Per sheet, setRoleCell, setBillOptCell and setMetaRightCell must run in that order,
 * because the right cells are placed on the row layout the bill rows created. The counters
 * billNum, rowNum, CURR_ROLE_COL, CURR_ROLE_PAGE, oldNum and newNum carry position between these
 * calls.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.rights.RightSetConfig;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds all export progress in mutable instance fields, so one instance runs one export at a time;
 * the constructor only keeps the output path and the environment passed to database queries.
 */
public class ExportUserRights {

	/**
	 * Written into a role's cell when that role holds the right; cells without the right stay
	 * empty.
	 */
	private static final HSSFRichTextString DOT_HSSFVALUE = new HSSFRichTextString("●");
	private static final HSSFRichTextString BILL_HEADER = new HSSFRichTextString("单据");
	private static final HSSFRichTextString OPERATION_HEADER = new HSSFRichTextString("操作");

	/**
	 * 每个Sheet页显示100个角色的权限，超过100个则另起一页
	 */
	private static final int ROLE_PAGE_COUNT = 100;
	
	/**
	 * 每个Sheet页显示50条 单据
	 */
    private static int BILL_NUM_PER_PAGE = 50;
	
	// 表明个数
	private int metaTableCount = 0;
	
	// 当前单元格行数
	private int rowNum = 1;
	
	// 导出Sheet页中的单据个数，用于控制分Sheet页
	private int billNum = 0;
	
	// 导出文件名的后缀
	private int wbIndex = 0;
	
	// 当前输出角色起始值
	private int CURR_ROLE_COL = 0;
	
	// 当前输出属于第几页 第1页表示前100个角色，第2页表示101到200个角色
	private int CURR_ROLE_PAGE = 0;
	
	/**
	 * Recreated by initWorkbook for each output file; its styles are created with it because a
	 * cell style belongs to the workbook that made it.
	 */
	private HSSFWorkbook wb;
	/**
	 * Replaced for every role block; all cell-writing methods write into this sheet.
	 */
	private HSSFSheet sheet;
	private HSSFCellStyle titleStyle;
	private HSSFCellStyle dataStyle;
	
	/**
	 * Active roles in ID order; position i lands on sheet i / 100 at column 2 + i % 100, e.g.
	 * index 130 goes to column 32 of the second sheet.
	 */
	private ArrayList<Role> roleList;
	private ArrayList<String> menuList;
	/**
	 * billKeys and billOptMap are filled by initBillKey on the first sheet of each workbook and
	 * emptied by clear after that workbook is written.
	 */
	private ArrayList<String> billKeys;
	private HashMap<String, ArrayList<String>> billOptMap;
	/**
	 * Dense index 0..metaTableCount-1 to menu key + STR_SEPARATOR3 + command string, built by
	 * pMetaTableCount; billNum and setMetaRightCell read entries by position.
	 */
	private HashMap<Integer, String> _metaTables;
	/**
	 * Role ID to the upper-cased meta_key values of its OperationRight rows; each role gets an
	 * entry from initHasOptByRole before hasOperationRight reads it.
	 */
	private HashMap<Integer, HashSet<String>> optListByRole = new HashMap<Integer, HashSet<String>>();

	/**
	 * Base output path; writeExcel appends the file index and ".xls".
	 */
	protected String fileOutURL;
	private Env env = null;
	/**
	 * oldNum holds billNum as it was after the last role column, newNum the first bill of the
	 * current chunk, so every role column on every sheet of a workbook replays the same bill
	 * range.
	 */
	private int oldNum = 0;
	private int newNum = 0;
		
	public ExportUserRights(String fileOutURL,Env _env) {
		this.fileOutURL = fileOutURL;
		this.env=_env;
	}
	
	/**
	 * Header style: 12-point wrapped text centered both ways on a solid fill of palette index 22,
	 * with a medium bottom border and thin right border.
	 */
	private static final HSSFCellStyle getTitleStyle(HSSFWorkbook wb) {
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontName("宋体");
		font.setFontHeightInPoints((short) 12);
		style.setFont(font);
		style.setWrapText(true);	//自动换行
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//设置单元格的垂直对齐方式
		style.setFillForegroundColor((short) 22);
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		return style;
	}

	/**
	 * Body style: 10-point wrapped centered text with no fill or border, used for bill captions
	 * and right dots.
	 */
	private static final HSSFCellStyle getDataStyle(HSSFWorkbook wb) {
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontName("宋体");
		font.setFontHeightInPoints((short) 10);
		style.setFont(font);
		style.setWrapText(true);	//自动换行
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//设置单元格的垂直对齐方式
		return style;
	}
	
	public void exportData() {
		try {
			// The prompt only appears while no roles are held, as on a new instance or after
			// finalize; any answer other than Yes (0) cancels.
			if (roleList == null || roleList.isEmpty()) {
				int r = JOptionPane.showConfirmDialog(null, App.t("导出所有权限配置的计算需要花费几分钟时间") + " " + App.t("确定导出") + "?", "提示",
						JOptionPane.YES_NO_OPTION);
				if (r != 0) {
					return;
				}
				App.sliderShow("权限导出中,请稍等！");
			}
			metaTableCount = pMetaTableCount();
			// The lists are recreated, so initRoleInfo always reloads roles and rights from the
			// database.
			roleList = new ArrayList<Role>();
			menuList = new ArrayList<String>();
			initRoleInfo();
			// Keeps bills times roles near 10000 per file, e.g. 250 roles gives 40 bills per
			// workbook; the field is static, so this value is shared by all instances. With no
			// roles this divides by zero and surfaces as the RuntimeException below.
			BILL_NUM_PER_PAGE =10000/roleList.size();
			billOptMap = new HashMap<String, ArrayList<String>>();
			billKeys = new ArrayList<String>();
			// e.g. 250 roles gives 3 sheets: roles 0-99, 100-199 and 200-249.
			int totalSheetPage = roleList.size() / ROLE_PAGE_COUNT + 1;
			int finalBillNum=0;int tmpBillNum=0;
			// Each pass writes one file covering the next chunk of bills.
			do{ // 分页导出Document
				CURR_ROLE_COL =0;
				// tmpBillNum keeps the chunk start so each sheet restarts from the same bill.
				finalBillNum=tmpBillNum=billNum;
				initWorkbook(); 
				CURR_ROLE_PAGE = 0;
				while(CURR_ROLE_PAGE < totalSheetPage){ // 每页显示100角色权限
					rowNum=1;
					billNum=tmpBillNum;
					sheet = wb.createSheet("第" + (CURR_ROLE_PAGE + 1) +"页");
					setRoleCell();
					setBillOptCell();
					setMetaRightCell();
					// After each sheet billNum points past the chunk, and the loop resets it for
					// the next sheet.
					finalBillNum=billNum;
					CURR_ROLE_COL += ROLE_PAGE_COUNT;
					CURR_ROLE_PAGE++ ;
				}
				// Moves on to the next chunk once all role blocks of this one are written.
				billNum=finalBillNum;
				writeExcel();
				clear();
			}while(billNum < metaTableCount);
			finalize();
			App.sliderClose();
			JOptionPane.showConfirmDialog(null, App.t("导出成功!"), "提示", JOptionPane.DEFAULT_OPTION);
		} catch (Throwable e) {
			throw new RuntimeException("导出数据失败", e);
		}
	}
	
	/**
	 * Builds _metaTables and returns its size. For each menu command path key it keeps the text
	 * before the first comma as the menu key, looks up the command string by the path and keeps
	 * its last "€" segment. Only entries whose parsed table key exists in MetaTables are stored,
	 * and a view table adds a second entry, so the count can exceed the number of menu keys.
	 */
	public int pMetaTableCount(){
		int count=0;
		_metaTables =new HashMap<Integer, String>();
		BillMetaAllMenuData metaAllMenuData = BillUIHelp.getBillMetaData().MetaAllMenuData;
		String pathValue = "";
		String strValue="";
		HashMapKeyIgnoreCase<String> moCommandPath=metaAllMenuData.moCommandPath;
		HashMapKeyIgnoreCase<String> moCommandStr=metaAllMenuData.moCommandStr;
		BillMetaTableCollection oMetaTables = BillUIHelp.getBillMetaData().MetaTables;
		for(String key:moCommandPath.getKeys()){
			String commandString="";
			pathValue=moCommandPath.get(key);
			String[] keys = key.split(",");
			key=keys[0];
			if (pathValue!=null) {
				strValue = moCommandStr.get(pathValue);
				if(strValue!=null){
					String[] commands=strValue.split("€");
					// A command without "€" leaves commandString empty, e.g. "a€b€T1|x" yields
					// "T1|x".
					if(commands.length>1){
						commandString=commands[commands.length-1];
					}
				}
			}
			TableKeyItem item=getTableKey(commandString);
			if(oMetaTables.exists(item.tableKey)){
				EBillTableType tblType = oMetaTables.Item(item.tableKey).TableType;
				_metaTables.put(count, key+ DataConstant.STR_SEPARATOR3+commandString);
				count++;
				if (tblType == EBillTableType.ebttView) {
					// The extra view entry uses the table key without its last four characters
					// followed by the item's parameter.
					_metaTables.put(count, key+ DataConstant.STR_SEPARATOR3+item.tableKey.substring(0,item.tableKey.length()-4)+item.getParameter());
					count++;
				}			
			}
		}
		return count;
	}

	/**
	 * Splits on pipes into up to three arguments, filling missing ones with empty strings:
	 * "T1|p|x" gives ("T1","p","x"), "T1|p" gives ("T1","p",""), "T1|" gives ("T1","",""). Text
	 * with no pipe after position 0 goes whole as the first argument; parts after the third are
	 * dropped. Never returns null.
	 */
	public static TableKeyItem getTableKey(String tableKey){
		TableKeyItem item=null;
		int pos = tableKey.indexOf("|");
		if (pos > 0) {
			String[] splits =tableKey.split("\\|");
			if(splits.length>2){
				item=new TableKeyItem(splits[0],splits[1],splits[2]);
			}else if(splits.length==2){
				item=new TableKeyItem(splits[0],splits[1],"");
			}else{
				item=new TableKeyItem(splits[0],"","");
			}
		}else{
			item=new TableKeyItem(tableKey,"","");
		} 
		return item;
	}
	
	/**
	 * Loads roles with ID above 0 and STATUS 0 or 1 in ID order, skipping any named "未指定", and
	 * loads each kept role's rights at once, so every role in roleList has an optListByRole entry.
	 */
	private void initRoleInfo() throws Throwable {
		// 如果已经初始化了数据则不再初始化
		if(!roleList.isEmpty()){return;}
		
		BKRowSet rowSet = null;
		try {
			rowSet = BKMSysBase.SysDBQuery_DBQuery("select ID,NAME " +
					"from GP_ROLES where ID>0 and STATUS in (0,1) order by ID", false, env);
			rowSet.bkBeforeFirst();
			while (rowSet.bkNext()) {
				int id = rowSet.bkGetInt(1);
				String name = rowSet.bkGetString(2);
				if(id != -1 && !name.equals("未指定")){
					roleList.add(new Role(id, name));
					initHasOptByRole(id);
				}
			}
		} finally {
			// Closed in finally so the row set is released even when a rights query throws.
			if(rowSet != null)rowSet.close();
		}
	}
	
	private void initWorkbook() throws Throwable { // 新建xls文档
		wb = new HSSFWorkbook();
		titleStyle = getTitleStyle(wb);
		dataStyle = getDataStyle(wb);
	}

	/**
	 * Keeps roleList, _metaTables and optListByRole, which later files still need.
	 */
	private void clear() { // 释放部分List空间以节省内存占用
		if(billKeys!=null){billKeys.clear();}
		if(billOptMap!=null){billOptMap.clear();}
	}
	/**
	 * Called directly at the end of exportData to drop the workbook and lists and request garbage
	 * collection; as an override of Object.finalize the JVM may also call it on collection.
	 */
	@Override
	public void finalize() throws Throwable {
		this.wb=null;
		this.sheet=null;
		this.roleList=null;
		this.menuList=null;
		this.billOptMap=null;
		this.billKeys=null;
        billOptMap=null;
        System.gc();
	}
	
	/**
	 * Depth-first walk adding the "text" attribute (name compared case-insensitively) of every
	 * leaf node to menuList; nodes with children are only descended into, and leaves without
	 * attributes, such as text nodes, are skipped.
	 */
	private void initChildNodeName(Node node) {
		if(node.hasChildNodes()) {
			NodeList childNodes = node.getChildNodes();
			for(int i = 0; i < childNodes.getLength(); i++){
				initChildNodeName(childNodes.item(i));
			}
		} else{
			NamedNodeMap attributes = node.getAttributes();
			if(attributes == null){return;}
			for(int i = 0; i < attributes.getLength(); i++){
				Node attribute = attributes.item(i);
				String name = attribute.getNodeName();
				String value = attribute.getNodeValue();
				if(name.equalsIgnoreCase("text")){
					menuList.add(value);
				}
			}	
	   }
	}

	/**
	 * Fills menuList once from the menu tree; a non-empty list is left as is.
	 */
	private void initMenuList() {
		if(!menuList.isEmpty()){return;}
		Element menuRoot = BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot;
		initChildNodeName(menuRoot);
	}
	
	/**
	 * Writes one bill's rows starting at rowNum: a row per workflow operation, plus a reserve row
	 * when CanBeReserve, then a row per UI operation, skipping missing operations and those listed
	 * in RightSetConfig. Column 0 holds "caption(key)" and column 1 the translated caption.
	 * setMetaRightCell must step through exactly the same rows.
	 */
	private void setBillOptCell(String billKey, String billCaption,
			BillMetaLinkedTable tbl) {
		BillMetaUIOpt uiOpt = null;
		int regionTop = rowNum;
		int regionBottom = rowNum;
		BillMetaUIOpt opt = null;
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		if (tbl != null && tbl.MetaWorkFlow != null) {
			for (BillMetaWorkFlowItem oItem : tbl.MetaWorkFlow.values()) {
				opt = tbl.getUIOpt(oItem.OptKey);
				if (opt == null)
					continue;
				// Operations listed in RightSetConfig get no row here and no right cell in
				// setMetaRightCell.
				if (rightSetConfig.existsOpt(opt.Key))
					continue;
				HSSFRow row = sheet.createRow(rowNum);
				HSSFCell cell0 = row.createCell((short) 0);
				if(!StringUtil.isBlankOrNull(billCaption))
				{
					cell0.setCellValue(new HSSFRichTextString(billCaption+"("+billKey+")"));
					cell0.setCellStyle(dataStyle);
				}
				HSSFCell cell1 = row.createCell((short) 1);
				if (opt != null) {
					String optCaption = opt.Caption;
					cell1.setCellValue(new HSSFRichTextString(App.t(optCaption)) );
					rowNum++;
					regionBottom++;
					// The reserve row has only column 1; its right is checked as the key plus
					// "-R".
					if (opt.CanBeReserve){
						optCaption = opt.ReserveCaption;
						row = sheet.createRow(rowNum);
						cell1 = row.createCell((short) 1);
						cell1.setCellValue(new HSSFRichTextString(App.t(optCaption)) );
						rowNum++;
						regionBottom++;
					}
				}
			}
		}
		List<String> optKeys = tbl.getUIOptKeys();
		// Marks the row count before UI operations to detect whether any of them got a row.
		int optStartRow = regionBottom;
		if (optKeys.size() > 0) {
			for (int i = 0; i < optKeys.size(); i++) {
				String optKey = optKeys.get(i);
				opt = tbl.getUIOpt(optKey);
				if (opt == null)
					continue;
				if (rightSetConfig.existsOpt(opt.Key))
					continue;
				HSSFRow row = sheet.createRow(rowNum);
				HSSFCell cell0 = row.createCell((short) 0);
				if(!"".equalsIgnoreCase(billCaption)){
					cell0.setCellValue(new HSSFRichTextString(billCaption+"("+billKey+")"));
					cell0.setCellStyle(dataStyle);
				}
				HSSFCell cell1 = row.createCell((short) 1);
				uiOpt = tbl.getUIOpt(optKey);
				if (uiOpt != null) {
					String optCaption = uiOpt.Caption;
					cell1.setCellValue(new HSSFRichTextString(App.t(optCaption)) );
				} else {
					cell1.setCellValue(new HSSFRichTextString(optKey));
				}
				rowNum++;
				regionBottom++;
			}
			// When all UI operations were skipped, one blank row keeps the bill listed;
			// setMetaRightCell skips one row in the same case.
			if(optStartRow == regionBottom){
				HSSFRow row = sheet.createRow(rowNum);
				HSSFCell cell0 = row.createCell((short) 0);
				if(!"".equalsIgnoreCase(billCaption)){
					cell0.setCellValue(new HSSFRichTextString(billCaption+"("+billKey+")"));
					cell0.setCellStyle(dataStyle);
				}
				HSSFCell cell1 = row.createCell((short) 1);
				cell1.setCellValue(new HSSFRichTextString(""));
				rowNum++;
				regionBottom++;
			}
			// regionBottom is one past the last written row, e.g. rows 1 to 3 give regionTop 1 and
			// regionBottom 4, stepped back to 3 before merging column 0.
			regionBottom--;
			org.apache.poi.hssf.util.Region region = new org.apache.poi.hssf.util.Region(
					(short) regionTop, (short) 0, (short) regionBottom,
					(short) 0);
			sheet.addMergedRegion(region);
		}	
	}
	
	/**
	 * Records a bill for the current workbook: adds a non-empty key to billKeys once and maps it
	 * to its UI operation keys, dropping "|", "||" and blank keys. Nothing is recorded when the
	 * table has no UI operation keys.
	 */
	private void initBillKey(String billKey, BillMetaLinkedTable tbl) {
		BillMetaUIOpt opt = null;
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		if (tbl != null && tbl.MetaWorkFlow != null) {
			for (BillMetaWorkFlowItem oItem : tbl.MetaWorkFlow.values()) {
				opt = tbl.getUIOpt(oItem.OptKey);
				if (opt == null)
					continue;
				if (rightSetConfig.existsOpt(opt.Key))
					continue;
			}
		}
		List<String> optKeys = tbl.getUIOptKeys();
		if (optKeys.size() > 0) {
			for (int i = 0; i < optKeys.size(); i++) {
				String optKey = optKeys.get(i);
				opt = tbl.getUIOpt(optKey);
				if (opt == null)
					continue;
				if (rightSetConfig.existsOpt(opt.Key))
					continue;
			}
		}
		if (optKeys.size() > 0) {
			if(!"".equalsIgnoreCase(billKey) && !billKeys.contains(billKey)){
				billKeys.add(billKey);
			}
			ArrayList<String> uiOptKeys = new ArrayList<String>();
			for(int i = 0; i < optKeys.size(); i++){
				String optKey = optKeys.get(i);
				if (!optKey.equalsIgnoreCase("|")
						&& !optKey.equalsIgnoreCase("||")
						&& optKey.trim().length()!=0) {
					uiOptKeys.add(optKey);
				}
			}
			// A repeated billKey replaces the list stored earlier.
			billOptMap.put(billKey, uiOptKeys);
		}
	}
		
	/**
	 * Writes bill rows from index billNum onward, advancing billNum past each, until
	 * BILL_NUM_PER_PAGE bills are on this sheet or the index runs out. Entries whose linked table
	 * throws are logged, skipped and not counted.
	 */
	private void setBillOptCell() throws Throwable {
		int sheetBillCount = 0;
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		while(billNum < metaTableCount){
			String tableKey = _metaTables.get(billNum);
			String[] keys = tableKey.split(DataConstant.STR_SEPARATOR3);
			String  commandString=keys[keys.length - 1];
			TableKeyItem item=getTableKey(commandString);
			EBillTableType tblType = metaTables.Item(item.tableKey).TableType;
			tableKey = keys[0];
			String[] tables = tableKey.split("\\\\");
			// The caption is the last backslash-separated part of the menu key, e.g. "A\B\Orders"
			// gives "Orders"; views get "序时簿" appended.
			String tableName = tables[tables.length - 1];
			if (tblType == EBillTableType.ebttView) {
				tableName += "序时簿";
			}
			BillMetaTable table = metaTables.Item(item.tableKey);
			String billKey=table.Key;
			System.out.println("导出第"+billNum+"表权限,key="+billKey+",caption="+tableName); 
			try {
				table.getLinkedTable();
			} catch (Throwable e) {
				System.out.println("key="+billKey+",caption="+tableName+"  配置错误,请检查!");
				billNum++;
				continue; 
			}
			setBillOptCell(table.Key,tableName, table.getLinkedTable());
			// Only the first sheet records bills, so each bill is recorded once per workbook.
			if (CURR_ROLE_PAGE == 0) {
				initBillKey(billKey,table.getLinkedTable());
			}
			// billNum is advanced before returning, e.g. start 0 with 40 per sheet returns with
			// billNum 40.
			if (++sheetBillCount == BILL_NUM_PER_PAGE) {
				billNum++;
				return;
			}
			billNum++;
		}
	}
	
  /**
   * Keys are stored upper-cased so hasOperationRight can compare case-insensitively; a role with
   * no rows gets an empty set.
   */
  private void initHasOptByRole(int roleID) throws Throwable { // 初始化当前角色的操作权限
		BKRowSet rowSet = null;
		try {
			rowSet = BKMSysBase.SysDBQuery_DBQuery(
							"select meta_key from scm_metarights where meta_type='OperationRight' and meta_nr_role ="
									+ roleID, false, env);
			rowSet.bkBeforeFirst();
			HashSet<String> mapOpt = new HashSet<String>();
			while (rowSet.bkNext()) {
				String metaKey = rowSet.bkGetString("meta_key");
				mapOpt.add(metaKey.toUpperCase());
			}
			optListByRole.put(roleID, mapOpt);
		} finally {
			if (rowSet != null)
				rowSet.close();
		}
	}
	
	/**
	 * Role ID 1 holds every right. Otherwise "BILLKEY,-1" grants all operations of the bill, else
	 * the exact pair is needed, e.g. bill "so" and operation "save" look for "SO,-1" then
	 * "SO,SAVE".
	 */
	private boolean hasOperationRight(int roleID,String sBillKey, String sOptKey) {
		if(roleID == 1) { return true;}
		// 说明ROleId有命令的权限，则ROLEID对单据下的任何操作都有权限
		HashSet<String> mapOpt=optListByRole.get(roleID);
		if(mapOpt.contains(sBillKey.toUpperCase()+",-1")){ return true;}
		return mapOpt.contains(sBillKey.toUpperCase() + "," + sOptKey.toUpperCase());
	}
	
	/**
	 * For each role of the current block, walks the bills of the current chunk and replays
	 * setBillOptCell's row layout with a local counter from row 1, so each dot lands on its
	 * operation's row in that role's column. Cells already created by the bill pass are reused,
	 * and bills whose linked table throws are skipped as they were there.
	 */
	private void setMetaRightCell() throws Throwable {
		short colNum = 2;
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		for(int i = CURR_ROLE_COL; i < (CURR_ROLE_PAGE + 1) * ROLE_PAGE_COUNT; i++){
			// The last block may hold fewer than 100 roles.
			if(i >= roleList.size()){ return;}
			int roleID = roleList.get(i).getId();
			// Shadows the field so each role column restarts at row 1 without moving the sheet's
			// write position.
			int rowNum = 1;
			BillMetaUIOpt opt = null;
			RightSetConfig rightSetConfig = RightSetConfig.getInstance();
			// After a new chunk, oldNum still holds the previous end (e.g. 40) while billNum is
			// 80, so start is 40 and newNum keeps it; later roles and sheets find oldNum equal to
			// billNum and reuse newNum.
			int start = (oldNum == billNum ? newNum : oldNum);
			newNum = start;
			for (int j = start; j < billNum; j++) {
				String tableKey = _metaTables.get(j);
				String[] keys = tableKey.split(DataConstant.STR_SEPARATOR3);
				String  commandString=keys[keys.length - 1];
				TableKeyItem item=getTableKey(commandString);
				BillMetaTable table = metaTables.Item(item.tableKey);
				BillMetaLinkedTable tbl;
				try {
					tbl = table.getLinkedTable();
				} catch (Throwable e) {
					continue;
				}
				if (tbl != null && tbl.MetaWorkFlow != null) {
					for (BillMetaWorkFlowItem oItem : tbl.MetaWorkFlow.values()) {
						opt = tbl.getUIOpt(oItem.OptKey);
						if (opt == null)
							continue;
						if (rightSetConfig.existsOpt(opt.Key))
							continue;
						boolean hasOpt = hasOperationRight(roleID, item.getMetaKey(), opt.Key);
						HSSFRow row = sheet.getRow(rowNum);
						if (row == null)
							row = sheet.createRow(rowNum);
						HSSFCell rightCell = row.getCell(colNum);
						if (rightCell == null)
							rightCell = row.createCell(colNum);
						if (hasOpt) {
							rightCell.setCellValue(DOT_HSSFVALUE);
							rightCell.setCellStyle(dataStyle);
						}
						rowNum++;
						if (opt.CanBeReserve){
							// Reserve rights are stored under the operation key plus "-R".
							hasOpt = hasOperationRight(roleID, item.getMetaKey(), opt.Key + "-R");
							HSSFRow rowReserve = sheet.getRow(rowNum);
							if (rowReserve == null)
								rowReserve = sheet.createRow(rowNum);
							HSSFCell rightCellReserve= rowReserve.getCell(colNum);
							if (rightCellReserve == null)
								rightCellReserve = rowReserve.createCell(colNum);
							if (hasOpt) {
								rightCellReserve.setCellValue(DOT_HSSFVALUE);
								rightCellReserve.setCellStyle(dataStyle);
							}
							rowNum++;
						}						
					}
				}
				List<String> optKeys=tbl.getUIOptKeys();
				int optStartRow=rowNum;
				if (optKeys.size() > 0) {
					for (int m = 0; m < optKeys.size(); m++) {
						String optKey = optKeys.get(m);
						opt = tbl.getUIOpt(optKey);
						if (opt == null)
							continue;
						if (rightSetConfig.existsOpt(opt.Key))
							continue;
						boolean hasOpt = hasOperationRight(roleID,item.getMetaKey(), opt.Key);
						HSSFRow row = sheet.getRow(rowNum);
						if (row == null)
							row = sheet.createRow(rowNum);
						HSSFCell rightCell= row.getCell(colNum);
						if (rightCell == null)
							rightCell = row.createCell(colNum);
						if (hasOpt) {
							rightCell.setCellValue(DOT_HSSFVALUE);
							rightCell.setCellStyle(dataStyle);
						}
						rowNum++;
					}					
					// Matches the blank row setBillOptCell writes when no UI operation got a row.
					if(optStartRow == rowNum) rowNum++;
				}
			}
			oldNum = billNum;
			colNum++;
		}
	}

	/**
	 * Writes header row 0: the bill and operation labels in columns 0 and 1, then one role name
	 * per column from 2 until the block or the role list ends. Freezing at column 2, row 1 keeps
	 * both label columns and the header visible while scrolling.
	 */
	private void setRoleCell() throws Throwable {
		sheet.createFreezePane(2, 1); //冻结表头
		HSSFRow row = sheet.createRow((short) 0);
		row.setHeightInPoints((short)60);
		HSSFCell billHeaderCell = row.createCell((short) 0);
		billHeaderCell.setCellValue(BILL_HEADER);
		billHeaderCell.setCellStyle(titleStyle);
		sheet.setColumnWidth((short)0, (short)3000);
		HSSFCell operationHeaderCell = row.createCell((short) 1);
		operationHeaderCell.setCellValue(OPERATION_HEADER);
		operationHeaderCell.setCellStyle(titleStyle);
		sheet.setColumnWidth((short)1, (short)4000);
		short colIndex = 2;
		for (int i = CURR_ROLE_COL; i < (CURR_ROLE_PAGE + 1) * ROLE_PAGE_COUNT; i++) {
			if(i >= roleList.size()){ return;}
			String roleName = roleList.get(i).getName();
			HSSFCell cell = row.createCell(colIndex);
			cell.setCellValue(new HSSFRichTextString(roleName));
			cell.setCellStyle(titleStyle);
			sheet.setColumnWidth(colIndex, (short)3000);
			colIndex++;
		}
	}
	
	/**
	 * Names files from fileOutURL with wbIndex as suffix, none for the first: "out" or "out.xls"
	 * gives "out.xls", then "out1.xls", "out2.xls". Any exception while opening or writing is
	 * replaced by a BKError saying the file is open; the stream is closed in finally. In
	 * web-middleware mode the file is then passed to AttachmentUtil.writeWebCommand.
	 */
	private void writeExcel() throws Throwable {
		String fileName;
		if (!fileOutURL.trim().endsWith(".xls")) {
			fileName = fileOutURL + (wbIndex == 0 ? "" : wbIndex) + ".xls";
		} else {
			fileName = fileOutURL.substring(0, fileOutURL.trim().length() - 4);
			fileName += (wbIndex == 0 ? "" : wbIndex) + ".xls";
		}
		FileOutputStream out = null;
		try {
			wbIndex ++;
			out = new FileOutputStream(fileName);
			wb.write(out);
			out.flush();
		} catch (Throwable e) {
			throw new BKError(12345, null, "当前文件已被打开，请先关闭!");
		}finally{
			if (out != null) {
				out.close();
			}
		}
		if (App.isWebMid()) {
			AttachmentUtil.writeWebCommand(new File(fileName));
		}
	}
	
	/**
	 * Role ID and name from GP_ROLES; the ID keys optListByRole and the name becomes a column
	 * header.
	 */
	class Role {
		int id;
		String name;
		
		public Role(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
