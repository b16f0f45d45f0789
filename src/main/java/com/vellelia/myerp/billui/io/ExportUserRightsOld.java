/*
 * Exports every role's bill permissions to one or more .xls workbooks. Column 0 lists bills that
 * appear as leaf entries of the menu tree, column 1 lists each bill's UI operations, and each role
 * gets one column whose cells end up blank where the role holds the right and "●" where it does
 * not. exportData repeats a page cycle (new workbook, header, bill rows, "N" fill, rights query,
 * file write) until setLeftColumn has moved rowNumEnd up to the meta table count. The role lists
 * and leafNodes survive across pages, and leafNodes shrinks as captions are written. finalize
 * resets the counters and lists so the instance can export again.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * 功能简述：用于导出所有用户的权限列表<br>
 * 功能详述：<br>
 * 使用场景：<br>
 * 涉及界面：<br>
 */
public class ExportUserRightsOld {
	
	/**
	 * Each file stops after 99 bills, not 100: setLeftColumn starts its counter at 1 and returns
	 * when the counter reaches this value.
	 */
	static final int BILL_NUM_PER_PAGE=100;//每个EXCEL中导出的单据权限数
	/**
	 * Role IDs per rights query; the first batch holds one more (indexes 0 through 10) because a
	 * batch is sent when i is a non-zero multiple of this value.
	 */
	static final int ID_NUM_PER_COMMIT=10;// 每次查询权限表时包含的用户数
	
	/**
	 * 用于分次导成EXCEL时，文件名后自动加上的序号
	 */
	private int sheetIndex = 0;
	/**
	 * 总单据数量
	 */
	int metaTableCount = 0;
	/**
	 * 下一页起始的单据序号
	 */
	private int rowNumEnd = 1 ;
	/**
	 * 用户ID列表
	 */
	private ArrayList<String> userId = new ArrayList<String>();
	/**
	 * 用户名列表
	 */
	private ArrayList<String> userName = new ArrayList<String>();
	/**
	 * 用于导出到本地的excel模板的默认路径
	 */
	protected String fileOutURL = "d:\\userRights";
	/**
	 * 创建当前导出文件的工作簿
	 */
	private HSSFWorkbook wb;
	/**
	 * 创建当前导出操作的工作表
	 */
	private HSSFSheet sheet;
	/**
	 * Next free sheet row; row 0 is the header, so bill rows start at 1 and every loop over data
	 * rows runs from 1 to rowNum - 1.
	 */
	private int rowNum = 1;
	/**
	 * Body cell style, rebuilt in init for each workbook because an HSSF style belongs to the
	 * workbook that created it.
	 */
	private HSSFCellStyle style = null;
	/**
	 * 存储有权限设置的一级查询单据在EXCEL中占据合并单元格的高度
	 */
	private HashMap<String, Integer> regionHeightMap;
	/**
	 * 用于存储UIopt中key与Caption的对应关系
	 */
	private  HashMap<String, String> optKeyMap;
	/**
	 * 树形菜单中的哪些菜单项存在实际单据
	 */
	private List<String> leafNodes;
	
	/**
	 * Environment passed to every database query.
	 */
	private Env env;

	/**
	 * 初始化配置数据
	 * @param env
	 */
	public  ExportUserRightsOld(Env env){
		this.env=env;
	}
	/**
	 * Replaces the default output base path; writeExcel appends the page index and .xls to it.
	 */
	public  ExportUserRightsOld(String fileOutURL,Env env){
		this.env=env;
		this.fileOutURL = fileOutURL;
	}
	
	/**
	 * 导出数据
	 */
	public void exportData() {
		try {
			// One pass writes one file; setLeftColumn moves rowNumEnd forward, and the loop stops
			// once rowNumEnd reaches the meta table count.
			do{
				init();
				setTopRow();
				setLeftColumn();
				creatRightCells();
				setRightCells();
				writeExcel();
				System.gc();
			}while(rowNumEnd < metaTableCount);
			 // Resets the counters and drops the cached lists, so a later exportData call starts
			 // again from rowNumEnd 1 and reloads roles and menu leaves.
			 finalize();
		} catch (Throwable e) {
			// Any failure, including I/O or database errors, is rethrown unchecked with the cause
			// kept.
			throw new RuntimeException("导出数据失败",e);
		}
	}
	/**
	 * Starts a fresh workbook for the page; role and leaf lists are loaded only when empty, so
	 * later pages reuse them and leafNodes keeps the removals made on earlier pages.
	 */
	private void init() throws Throwable
	{
		wb = new HSSFWorkbook();
		sheet = wb.createSheet();
		
		if(userId==null||userId.size()<=0){
			userId = new ArrayList<String>();
			userName = new ArrayList<String>();
			getUserInfo();
		}
		if(leafNodes==null||leafNodes.size()<=0){
			leafNodes = new ArrayList<String>();
			getLeafNodes();
		}
		
		rowNum = 1;
		style = getStyle();
		// Both maps describe only the rows of the current sheet, so they start empty for each
		// page.
		regionHeightMap = new HashMap<String, Integer>();
		optKeyMap = new HashMap<String, String>();
	}
	
	/**
	 * 释放导出过程中使用的数据
	 */
	@Override
	public void finalize() throws Throwable{
		wb = null;
		sheetIndex = 0;
		metaTableCount = 0;
		rowNumEnd = 1 ;
		
		userId = null;
		userName = null;
		leafNodes = null;
		System.gc();
	}
	
	/**
	 * 获取角色ID和名称列表
	 * @throws Throwable
	 */
	private void getUserInfo() throws Throwable{
		BKRowSet rowSet = null;
		try{
			// Fills parallel lists: index i of userId and userName describe the same role, which
			// owns sheet column i + 2.
			rowSet = BKMSysBase.SysDBQuery_DBQuery("select ID, NAME from  gp_roles   order by ID", false, env);
			while (rowSet.bkNext()) {
				String id = rowSet.bkGetString(1);
				String name = rowSet.bkGetString(2);
				// Rows with ID "-1" or the name 未指定 get no column.
				if (id.equals("-1") || name.equals("未指定")) continue;
				userId.add(id);
				userName.add(name);
			}
		}
		finally{
			if(rowSet != null){
				rowSet.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getLeafNodes(){
		// The leaf texts collected here are matched against table captions in setLeftColumn.
		Element menuRoot = BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot;
		getChildNodeName(menuRoot);
	}
	
	/**
	 * 采用递归，获取所有叶子结点的text属性值
	 * @param node
	 */
	@SuppressWarnings("rawtypes")
	private void getChildNodeName(Node node){
		// Only nodes with no child node at all count as leaves, so an element that contains
		// whitespace text is descended into rather than read.
		if(node.hasChildNodes()){
			NodeList childNodes = node.getChildNodes();
			for(int i = 0 ; i < childNodes.getLength(); i++){
				getChildNodeName(childNodes.item(i));
			}
		}
		else{
			// Text and other non-element leaves have no attribute map (DOM returns null for them)
			// and add nothing.
			NamedNodeMap attributes = node.getAttributes();
			if(attributes == null){
				System.out.println("attributes=null");
				return;
			}
			for(int i = 0 ; i < attributes.getLength(); i++){
				Node attribute = attributes.item(i);
				String name = attribute.getNodeName();
				String value = attribute.getNodeValue();
				System.out.print("name="+name);
				System.out.println(",   value="+value);
				// The attribute name is matched case-insensitively; its value is the menu caption
				// compared with BillMetaTable.Caption.
				if(name.equalsIgnoreCase("text")){
					leafNodes.add(value);		
				}
			}
		}
	}
	
	private HSSFCellStyle getStyle()
	{
		// Body style: wrapped text, centred both ways, 10-point 宋体; used for bill-name cells and
		// rights cells.
		HSSFCellStyle style = wb.createCellStyle();
		style.setWrapText(true); 
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		
		HSSFFont f = wb.createFont();
		f.setFontName("宋体");
		f.setFontHeightInPoints((short) 10);
		style.setFont(f);
		return style;
	}
	
	/**
	 * 设置表的第一行:用户名
	 * 
	 * @throws Throwable 
	 */
	private void setTopRow() throws Throwable {
		HSSFCellStyle style = wb.createCellStyle(); // 样式对象
		// 设置字体
		HSSFFont font = wb.createFont();
		font.setFontName("宋体");
		font.setFontHeightInPoints((short) 12);
		style.setFont(font);
		// 单元格样式
		style.setWrapText(true);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFillForegroundColor((short) 22); // 25%灰色
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
		// Freezes the first two columns and the header row, so bill and operation labels stay
		// visible while scrolling.
		sheet.createFreezePane(2, 1);
		HSSFRow row = sheet.createRow((short) 0); // 在索引0的位置创建第一行
		row.setHeightInPoints(60);
		HSSFCell c0 = row.createCell((short) 0);
		c0.setCellValue(new HSSFRichTextString("单据"));
		c0.setCellStyle(style);	
		// Widths are in 1/256ths of a character, so 3000 is about 11.7 characters.
		sheet.setColumnWidth((short) 0, (short) 3000);
		
		HSSFCell c1 = row.createCell((short) 1);
		c1.setCellValue(new HSSFRichTextString("操作"));
		c1.setCellStyle(style);
		sheet.setColumnWidth((short) 1, (short) 4000);
		
		if(userName.size() <= 0){
			getUserInfo();
		}
		// Role columns start at index 2 and stop before 255, so at most 253 roles get a header;
		// creatRightCells uses the same limit.
		for (int i = 0; i < userName.size()&&(i + 2)<255; i++) {
			HSSFCell cell = row.createCell((short) (i + 2));
			cell.setCellValue(new HSSFRichTextString(userName.get(i)));
			cell.setCellStyle(style);
			sheet.setColumnWidth((short) (i + 2), (short) 3000);
		}
	}
	
	/**
	 * 设置左侧列:单据-操作(合并单据相同的），只导出一级查询有树形菜单的单据
	 */
	private void setLeftColumn() throws Exception {
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		// Recorded on each page; exportData compares rowNumEnd with it to decide whether another
		// file is needed.
		metaTableCount = metaTables.Count();
		
		// Holds the number of bills written plus one, so the return below fires after the 99th
		// bill.
		int i = 1;
		for (int tmp = rowNumEnd; tmp < metaTableCount; tmp++) {
			BillMetaTable table = metaTables.Item(tmp);
			String caption = table.Caption;
			// Only tables whose caption is a menu leaf are exported; the caption is removed so a
			// later table with the same caption is not matched while the list still holds other
			// entries.
			if(caption != null && leafNodes.contains(caption)){
				leafNodes.remove(caption);
				setBillOpt(caption,table);	
				i=i+1;
				if(i==BILL_NUM_PER_PAGE){
					// The next page resumes at the table after this one.
					rowNumEnd = tmp + 1;
					return;
				}
			}
			// Reaching the last table without filling the page sets rowNumEnd to the count, which
			// ends the export loop.
			if(tmp== metaTableCount-1){
				rowNumEnd = metaTableCount;
			}
		}
	}

	/**
	 * Writes one row per usable UI operation key of the bill, starting at rowNum, then merges
	 * column 0 over those rows and records the block height used by setRightCells. Example: three
	 * usable keys starting at rowNum 5 fill rows 5 to 7, leave rowNum at 8, merge rows 5 to 7 and
	 * store height 2 (rows minus one).
	 */
	private void setBillOpt(String billName, BillMetaTable table) {
		BillMetaUIOpt uiOpt = null;
		int regionTop = rowNum;
		int regionBottom = rowNum;
		BillMetaLinkedTable tbl = table.getLinkedTable();
		List keys = tbl.getUIOptKeys();
		if (keys.size() > 0){	
			for (int j = 0; j < keys.size(); j++) {
				String key = keys.get(j).toString();
				// Separator keys "|" and "||" and blank keys produce no row.
				if (key.equalsIgnoreCase("|") || key.equalsIgnoreCase("||") || (key.trim().length() == 0))
					continue;

				HSSFRow row = sheet.createRow((short) rowNum);

				HSSFCell cell0 = row.createCell((short) 0);
				if (!billName.equalsIgnoreCase("")) {
					cell0.setCellValue(new HSSFRichTextString(billName));
					cell0.setCellStyle(style);
				}

				HSSFCell cell1 = row.createCell((short) 1);
				uiOpt = tbl.getUIOpt(key);
				if (uiOpt != null) {
					String optCaption = uiOpt.Caption;
					// The translated caption is shown and mapped back to its key, because
					// setRightCells recovers the key from the displayed text of column 1.
					cell1.setCellValue(new HSSFRichTextString(App.t(optCaption)));
					optKeyMap.put(App.t(optCaption), key);
				} 
				else {
					// Without a UI option the raw key is both shown and stored, so the lookup
					// still returns the key.
					cell1.setCellValue(new HSSFRichTextString(key));
					optKeyMap.put(key, key);
				}
				rowNum += 1;
				regionBottom += 1;
			}

			// regionBottom was advanced past the last written row, so step back to make the merge
			// range inclusive.
			regionBottom -= 1;
			Region region = new Region((short) regionTop, (short) 0, (short) regionBottom, (short) 0);
			sheet.addMergedRegion(region);
			regionHeightMap.put(billName,regionBottom - regionTop);
			//此处保存了每个一级查询有几条权限
		}	
	}
	
	/*
	 * 初始化权限表：全为N
	 */
	private void creatRightCells() {
		// Fills every rights cell of the data rows with "N"; setRightCells later blanks granted
		// cells and turns the remaining "N" into "●".
		for (int r = 1; r < rowNum; r++) {
			for (int c = 0; c < userId.size(); c++) {
				HSSFRow row = sheet.getRow(r);
				if(row == null){
					row = sheet.createRow(r);
				}
				// Same column limit as the header row.
				if(c+2>=255){
					break;
				}
				HSSFCell rightCell = row.createCell((short) (c + 2));
				rightCell.setCellStyle(style);
				rightCell.setCellValue(new HSSFRichTextString("N"));
			}
		}
	}

	/**
	 * 设置每个人在每条权限上的权限值，有权限的清空，没有权限的为"●"
	 */
	private void setRightCells() throws Throwable{
		/*
		 * 权限表按用户分多次查询取出
		 */
		String sql = "select * from scm_metarights where ";
		// Role IDs are appended as OR terms; with 25 roles the queries cover indexes 0-10, 11-20
		// and 21-24, the last one sent because i reaches size - 1.
		int size = userId.size();
		for (int i = 0; i < size; i++) {
			if(userId.size() <=0){
				getUserInfo();
			}
			String id = userId.get(i);
			sql = sql +" meta_nr_role='"+id+" ' or";
			
			if(i!=0&&(i%ID_NUM_PER_COMMIT==0||i==size-1)){
				// Drops the trailing "or" left by the last term before the ordering is added.
				sql =sql.substring(0,sql.length()-2);
				sql =  sql+" order by meta_nr_role";
				System.out.println(">>>>>>>sql="+sql);
				BKRowSet rs = BKMSysBase.SysDBQuery_DBQuery(sql, false, env);
				//查询完毕一步恢复
				sql = "select * from scm_metarights where ";
				try {
					while (rs.bkNext()) {
						// Columns 1 to 3 are read as right type, right key and role ID; col is
						// that role's sheet column, in the same order as setTopRow.
						String meta_type = rs.bkGetString(1);
						String meta_key = rs.bkGetString(2);
						String uid = rs.bkGetString(3);
						int col = userId.indexOf(uid) + 2;						
						// Walks the data rows bill by bill: each bill's first row is matched, then
						// r jumps past the rest of its block.
						for (int r = 1; r < rowNum; r++) {
							HSSFRow row = sheet.getRow(r);
							if(row == null){
								continue;
							}
							HSSFCell billCell = row.getCell((short) 0);
							if (billCell ==null)
							{
								continue;
							}
							String billName = billCell.getRichStringCellValue().toString();
							
							//如果是一级查询菜单权限
							if (meta_type.equalsIgnoreCase("AllMenuRight") && meta_key.contains(billName)) {
								
								// A menu right whose key contains the bill name blanks this role's
								// cells in every row of the bill's block.
								if(regionHeightMap.get(billName)==null){
									continue;
								}
								
								int height = regionHeightMap.get(billName);
								
								// The block covers rows r to r + height inclusive, since height is
								// the stored row count minus one.
								for(int tmp = r; tmp<=r+height; tmp++){
									HSSFCell cell = sheet.getRow(tmp).getCell((short)col);
									if(cell != null){
										cell.setCellValue(new HSSFRichTextString(""));
									}
								}
								
								// Together with the loop's r++, this moves r to the next bill's
								// first row.
								r+=height;
							}
							// 操作权限或字段可见权限
							if ((meta_type.equalsIgnoreCase("OperationRight") || meta_type.equalsIgnoreCase("FieldRight_Visible"))
									&&regionHeightMap.get(billName)!=null) {
								// Operation and field-visibility rights blank only the rows whose
								// operation key occurs in the right's key; the key is looked up in
								// optKeyMap from the caption shown in column 1.
								int height = regionHeightMap.get(billName);
								for(int tmp =r; tmp<=r+height; tmp++){
									HSSFRow tmpRow = sheet.getRow(tmp);
									if(tmpRow == null){
										continue;
									}
									HSSFCell optCell = tmpRow.getCell((short) 1);
									String optCaption = optCell.getRichStringCellValue().toString();
									String optKey = optKeyMap.get(optCaption);
									if(meta_key.contains(optKey)){
										HSSFCell rightCell = tmpRow.getCell((short) col);
										if(rightCell == null){
											rightCell = tmpRow.createCell((short)col);
											System.out.println("rightCell==null");
										}
										rightCell.setCellValue(new HSSFRichTextString(""));
									}
								}
								r+=height;
							}
						}
					}
					// After each batch, cells still holding "N" in any role column become "●";
					// later batches only blank cells, so the final sheet shows "" for granted and
					// "●" for not granted.
					for (int rowIndex = 1; rowIndex < rowNum; rowIndex++) {
						for (int colIndex = 0; colIndex < size; colIndex++) {
							HSSFCell rightCell = sheet.getRow(rowIndex).getCell((short) (colIndex + 2));
							// Cells past the column limit were never created and are null here.
							if (rightCell !=null && rightCell.getRichStringCellValue().toString().equalsIgnoreCase("N")) {
								rightCell.setCellValue(new HSSFRichTextString("●"));
							}
						}
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
			}
		}
		// Clears the per-sheet maps; init creates new ones for the next page.
		if (regionHeightMap != null) {
			regionHeightMap.clear();
		}
		if(optKeyMap != null){
			optKeyMap.clear();
		}
	}
	
	/**
	 * 设置导出文件的地址（导出模板路径或者人工指定地址）
	 * 
	 * @param fileOutURL
	 */
	public void setFileOutURL(String fileOutURL) {
		this.fileOutURL = fileOutURL;
	}

	/**
	 * 把当前工作簿写成Excel格式文件(.xls)，web端时打开
	 * 
	 * @throws Throwable
	 */
	private void writeExcel() throws Throwable {
		FileOutputStream out = null;
		String fileName;
		if (fileOutURL.trim().endsWith(".xls") == false) {
			fileName = fileOutURL + sheetIndex + ".xls";
		} 
		else {
			fileName = fileOutURL.substring(0, fileOutURL.trim().length() - 4);
			fileName += sheetIndex + ".xls";
		}		
		try {
			// Incremented before the stream is opened, so the next page gets a new name even if
			// this write fails.
			sheetIndex ++;
			out = new FileOutputStream(fileName);
			wb.write(out);// 把要写的所有内容写到该文档结束

			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}	
		}
		if(App.isWebMid()){
			 AttachmentUtil.writeWebCommand(new File(fileName));   //生成一个web端的命令 打开刚刚导出的文件
		}
	}
}
