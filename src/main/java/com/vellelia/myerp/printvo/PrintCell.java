/*
 * Holds one print-table cell's size, format, data and merge description, saves it to XML and to a
 * byte stream, and paints it in the designer. Merges are kept in two forms: mergedlist holds
 * row/cell index pairs, and mergedCellList holds the resolved cell objects, built by
 * extraceExtendedInfo from the owning table or by addMergedCell. The layout and paint methods need
 * row set first and treat the first element of mergedCellList as the merge head. putBytes and
 * toObject must write and read fields in the same order, with resolved merged cells carried as
 * index pairs in tmpMergedList.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.xcache.ByteUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.PrintUtil2;
import unnamed.Formatter2;

public class PrintCell implements Serializable {
	private Integer cellwidth = 0;// 单元格宽度
	private Integer cellheight = 0;// 单元格高度

	
	private PrintFormat format = new PrintFormat();
	private PrintData data = new PrintData();
	private PrintMergedlist mergedlist = new PrintMergedlist();// 合并

	/**
	 * The first element is read as the merge head by isMergedHead and getMergedHead; a one-element
	 * list holding a different cell marks this cell as merged into that cell.
	 */
	private ArrayList mergedCellList = new ArrayList();// 保存合并之后的cell的集合

	private PrintRow row = null;
	/**
	 * 临时的表体技术变量-左边框宽度
	 */
	public int tmpLeftBorderWidth = 0;
	/**
	 * 临时的表体技术变量-上边框宽度
	 */
	public int tmpTopBorderWidth = 0;
	/**
	 * 临时的表体技术变量-右边框宽度
	 */
	public int tmpRightBorderWidth = 0;
	/**
	 * 临时的表体技术变量-下边框宽度
	 */
	public int tmpBottomBorderWidth = 0;

	/**
	 * Set only through setIndex and independent of getCellIndex, which asks the row for the
	 * position.
	 */
	private int index = -1;// cell index
	private boolean selected = false;

	private Integer imagewidth = 0;
	private Integer imageheight = 0;
	/**
	 * Filled by putBytes from mergedCellList and by toObject from the stream, so it reflects the
	 * last serialization, not live state.
	 */
	private PrintMergedlist tmpMergedList = null;

	// 类加载时创建一次
	static {
		new PrintUtil2();
	}

	public PrintRow getRow() {
		return row;
	}

	public void setRow(PrintRow row) {
		this.row = row;
	}

	public int getRowIndex() {
		return this.row.getRowIndex();
	}

	public int getCellIndex() {
		return this.row.getCellIndex(this);
	}

	/**
	 * 计算单元格的绘制区域
	 * 
	 * @param table
	 *            表格
	 */
	public Rectangle getDrawBound(PrintTable table) {
		Rectangle rect = new Rectangle();
		int x = this.row.getDrawCellLeft(this);
		int y = table.getDrawRowTop(this.row);
		int w = 0;

		// The last cell in the row uses its own draw width; any other cell spans to the next
		// cell's draw left, so neighbours share an edge with no rounding gap.
		if (this == this.row.getCell(this.row.getCellCount() - 1)) {
			w = this.getDrawCellwidth();
		} else {
			w = this.row.getDrawCellLeft(this.row.getCell(this.row
					.getCellIndex(this) + 1))
					- this.row.getDrawCellLeft(this);
		}

		int h = 0;
		// A head spanning three rows of draw height 20 gets 60; a cell merged into another falls
		// through both branches and keeps height 0.
		if (this.isNotMerged()) {
			h = this.row.getDrawRowheight();
		} else if (this.isMergedHead(table)) {
			Iterator iter = this.mergedCellList.iterator();
			while (iter.hasNext()) {
				PrintCell cell = (PrintCell) iter.next();
				h += cell.getRow().getDrawRowheight().intValue();
			}
		}

		rect.setBounds(x, y, w, h);
		return rect;
	}

	public PrintMergedlist ensureMergeList(int cellIndex) {
		if (this.mergedlist == null) {
			mergedlist = new PrintMergedlist();
		}

		// Only an empty list is seeded, with one entry for this cell's row and the given cell
		// index; a non-empty list is returned untouched.
		if (this.mergedlist.getSize() == 0) {
			PrintMergedCell tmp = new PrintMergedCell();
			tmp.setRowindex(this.row.getRowIndex());
			tmp.setCellindex(cellIndex);
			this.mergedlist.addCell(tmp);
		}

		return this.mergedlist;
	}

	/**
	 * offset the index
	 * 
	 * @param toOffset
	 */
	public void offsetIndexNoMerge(int toOffset) {
		if (this.mergedlist == null) {
			return;
		}

		// Only cell indexes shift, row indexes stay: entry (row 2, cell 3) with toOffset -1
		// becomes (row 2, cell 2).
		for (Iterator iter = this.mergedlist.getCell().iterator(); iter
				.hasNext();) {
			PrintMergedCell pmc = (PrintMergedCell) iter.next();
			pmc.setCellindex(pmc.getCellindex().intValue() + toOffset);
		}
	}

	// 得到单元格的整体大小
	public Rectangle getBound(PrintTable table) {
		Rectangle rect = new Rectangle();
		int x = this.row.getCellLeft(table, this);
		int y = table.getRowTop(this.row);
		int right = x + this.getCellwidth();
		int bottom = 0;
		// Uses template sizes, not draw sizes; the bottom is taken from the row of the last
		// resolved cell, so a vertical merge reaches through that row, and a cell merged into
		// another takes the head's row bottom.
		if (this.mergedCellList.size() > 0) {
			PrintCell lastCell = (PrintCell) this.mergedCellList
					.get(this.mergedCellList.size() - 1);
			PrintRow lastRow = lastCell.getRow();
			bottom = table.getRowTop(lastRow) + lastRow.getRowheight();
		} else {
			bottom = y + this.row.getRowheight();
		}

		rect.setBounds(x, y, right - x, bottom - y);
		return rect;
	}

	public void extraceExtendedInfo(PrintTable table, PrintRow row,
			boolean reuseMerged) {
		// With reuseMerged false the resolved list is rebuilt from each index pair in mergedlist,
		// looked up in the table; the row is replaced in both cases, after the lookups.
		if (!reuseMerged) {
			this.mergedCellList.clear();

			if (this.mergedlist != null) {
				Iterator iter = this.mergedlist.getCell().iterator();
				while (iter.hasNext()) {
					PrintMergedCell d = (PrintMergedCell) iter.next();
					int rowIndex = d.getRowindex();
					int cellIndex = d.getCellindex();
					PrintRow mergedRow = table.getRow(rowIndex);
					PrintCell cell = mergedRow.getCell(cellIndex);
					this.mergedCellList.add(cell);
				}
			}
		}

		this.row = row;
	}

	public void clearMergedCellList() {
		this.mergedCellList.clear();
	}

	public ArrayList getMergedCellList() {
		return this.mergedCellList;
	}

	/**
	 * 增加合并之后的cell
	 * 
	 * @param cell
	 */
	public void addMergedCell(PrintCell cell) {
		this.mergedCellList.add(cell);
	}

	public int getRealCellLeft(PrintTable table) {
		PrintData data = getData();
		String printText = data.getPrintText();
		if(printText != null && printText.equals("TD")){
			DebugUtil.debug("TD");
		}
		
		// Recurses through each preceding cell, whose right is its own left plus real width, so
		// the cost grows with the cell's position; cell 0 starts at the table's left.
		int index = getCellIndex();
		if (index > 0) {
			PrintCell preCell = row.getCell(index - 1);
			return preCell.getRealCellRight(table);
		}
		return table.getTableleft();

	}

	public int getRealCellRight(PrintTable table) {
		return getRealCellLeft(table) + getRealCellWidth(table);
	}

	public int getRealCellWidth(PrintTable table) {
		int width = 0;

		// A cell merged into another reports the head's real width, so a cell under a 120-wide
		// head counts as 120 whatever its own cellwidth.
		if (isMergedToOther(table)) {
			PrintCell otherCell = null;
			if (!mergedCellList.isEmpty()) {
				otherCell = (PrintCell) this.mergedCellList.get(0);
			}
			if (otherCell != null) {
				width = otherCell.getRealCellWidth(table);
			} else {
				width = getCellwidth();
			}
		} else {
			width = getCellwidth();
		}
		return width;
	}

	public Integer getCellwidth() {
		return cellwidth;
	}

	public void setCellwidth(Integer cellwidth) {
		this.cellwidth = cellwidth;
	}

	public Integer getDrawCellwidth() {
		Integer draw = Integer.valueOf(0);
		Integer sum = Integer.valueOf(0);
		// Converting the running sum and subtracting the converted sum before this cell keeps
		// rounding from piling up, so the draw widths in a row add up to the converted total
		// width.
		if (0 == this.row.getCellIndex(this)) {
			draw = Formatter2.toDrawSize(getCellwidth());
		} else {
			for (int i = 0; i < getCellIndex(); i++) {
				sum = sum.intValue()
						+ ((PrintCell) this.row.getCell().get(i)).getCellwidth()
								.intValue();
			}
			draw = Formatter2.toDrawSize(sum + getCellwidth()) - Formatter2.toDrawSize(sum);
		}
		return draw;
	}

	public PrintFormat getFormat() {
		return format;
	}

	public void setFormat(PrintFormat format) {
		this.format = format;
	}

	public PrintMergedlist getMergedlist() {
		return mergedlist;
	}

	public void setMergedlist(PrintMergedlist mergedlist) {
		this.mergedlist = mergedlist;
	}

	public PrintData getData() {
		return data;
	}

	public void setData(PrintData data) {
		this.data = data;
	}

	/**
	 * 当前 CELL 没有合并
	 * 
	 * @return
	 */
	public boolean isNotMerged() {
		// True for a null or empty list, or one holding only this cell; two or more entries, or a
		// single entry that is another cell, count as merged.
		boolean result = false;
		if (this.mergedCellList == null) {
			result = true;
		} else if (this.mergedCellList.size() == 1) {
			if (this.mergedCellList.get(0) == this) {
				result = true;
			}
		} else if (this.mergedCellList.size() == 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	// 判断是不是合并到其他单元格的Cell
	public boolean isTemplateMergedToOther(PrintTable table) {
		boolean result = false;
		// Reads only the index pairs: true when there is exactly one entry and its row differs
		// from this row; column differences and the table argument play no part.
		if (this.mergedlist != null && this.mergedlist.getSize() == 1) {
			PrintMergedCell d = this.mergedlist.front();
			if (d.getRowindex() != this.row.getRowIndex()) {
				result = true;
			}
		}

		return result;
	}

	// 判断是不是合并到其他单元格的Cell
	public boolean isMergedToOther(PrintTable table) {
		boolean result = false;
		if (this.mergedCellList != null && this.mergedCellList.size() == 1) {
			if (this.mergedCellList.get(0) != this) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 是不是合并到头
	 * 
	 * @param table
	 * @return
	 */
	public boolean isMergedHead(PrintTable table) {
		boolean result = false;
		// An unmerged cell counts as its own head, so null or empty returns true at once.
		if (this.mergedCellList == null || this.mergedCellList.isEmpty()) {
			result = true;
			return result;
		}
		if (this.mergedCellList.size() > 0) {
			if (this.mergedCellList.get(0) == this) {
				result = true;
			}
		}

		return result;
	}

	// 得到合并头单元格 返回null表示没有合并
	public PrintCell getMergedHead() {
		if (this.mergedCellList != null && this.mergedCellList.size() > 0) {
			return (PrintCell) this.mergedCellList.get(0);
		}

		return null;
	}

	// 得到合并头单元格 返回null表示没有合并
	public PrintMergedCell getTemplateMergedHead() {
		// Several entries yield null just like none, since only a single entry is taken as the
		// head.
		if (this.mergedlist != null && this.mergedlist.getSize() == 1) {
			return this.mergedlist.front();
		}

		return null;
	}

	public int getCellHeight() {
		return cellheight;
	}

	public void setCellHeight(int cellHeight) {
		cellheight = cellHeight;
	}

	public void setPrintText(String printText) {
		this.data.setPrintText(printText);
	}

	public String getPrintText() {
		return this.data.getPrintText();
	}

	public void setCellName(String printText) {
		this.data.setCellname(printText);
	}

	public String getCellName() {
		return this.data.getCellname();
	}

	/**
	 * 返回单元格需要的高度(即单元格高度)
	 * 
	 * @param table
	 * @return
	 */
	public int getCellNeedHeight(PrintTable table) {
		// Returns the stored height as is; the table is not consulted.
		int needHeight = this.cellheight;

		return needHeight;
	}

	public boolean writeXMLElement(Document doc, Element parent) {
		// Sizes go on the given element as attributes; format, data and mergedlist each become a
		// child element only when non-null, under the names readXMLElement looks for.
		parent.setAttribute("cellwidth", this.cellwidth.toString());
		parent.setAttribute("cellheight", this.cellheight.toString());
		
		parent.setAttribute("imagewidth", this.imagewidth.toString());
		parent.setAttribute("imageheight", this.imageheight.toString());

		if (this.format != null) {
			Element fmt = doc.createElement("format");
			this.format.writeXMLElement(doc, fmt);
			parent.appendChild(fmt);
		}

		if (this.data != null) {
			Element d = doc.createElement("data");
			this.data.writeXMLElement(doc, d);
			parent.appendChild(d);
		}

		if (this.mergedlist != null) {
			Element mke = doc.createElement("mergedlist");
			this.mergedlist.writeXMLElement(doc, mke);
			parent.appendChild(mke);
		}

		return true;
	}

	public boolean readXMLElement(Document doc, Element element) {
		// Format and mergedlist are read into the existing objects, while data is replaced by a
		// fresh PrintData; children with other names are skipped.
		this.cellwidth = Formatter2.getIntAttribute("cellwidth", element);
		this.cellheight = Formatter2.getIntAttribute("cellheight", element);
		this.imagewidth = Formatter2.getIntAttribute("imagewidth", element);
		this.imageheight = Formatter2.getIntAttribute("imageheight", element);

		NodeList list = element.getChildNodes();
		int n = list.getLength();
		for (int i = 0; i < n; i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				if (child.getNodeName().equals("format")) {
					this.format.readXMLElement(doc, child);
				} else if (child.getNodeName().equals("data")) {
					this.data = new PrintData();
					this.data.readXMLElement(doc, child);
				} else if (child.getNodeName().equals("mergedlist")) {
					this.mergedlist.readXMLElement(doc, child);
				}
			}
		}

		return true;
	}

	public int getCellType() {
		return this.data.getCelltype();
	}

	/**
	 * Copies sizes plus data and format contents only; mergedlist, row, resolved merged cells,
	 * index and selection stay as they were.
	 */
	public void clone(PrintCell src) {
		this.cellwidth = src.cellwidth;
		this.cellheight = src.cellheight;
		
		this.imagewidth = src.imagewidth;
		this.imageheight = src.imageheight;

		this.data.clone(src.getData());
		this.format.clone(src.getFormat());
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isVisible() {
		if (this.data != null) {
			return this.data.isVisible();
		}
		return true;
	}

	public void setVisible(boolean visible, boolean setWidth0) {
		if (this.data != null) {
			this.data.setVisible(visible);
		}
		// A zero width also removes the cell's share from the left and width sums the layout
		// methods compute.
		if (setWidth0) {
			setCellwidth(new Integer(0));
		}
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public boolean isSelected(){
		return this.selected;
	}
	
	/**
	 * 获取在设计器中上要显示的文字。
	 * 数据单元格显示数据名，图片单元格显示图片名，上相单元格显示字段名，公式单元格显示公式名，
	 * 普通单元格显示名字
	 * @return
	 */
	public String getDesignDrawText(){
		String text = null;
		
		switch(this.data.getCelltype()){
		case 2://上相
			text = this.data.getFieldkey();
			break;
		case 3://公式
			text = this.data.getFormulakey();
			break;
		case 4://图片
			text = this.data.getBmpFile();
			break;
		default:
			text = this.data.getCellname();//数据及其他单元格默认为显示名字，可能为空
		}
		
		return text;
	}
	
	public void paint(Graphics g) {
		if(!App.canPaint()){
			return;
		}
		
		Rectangle r = this.getDrawBound(this.row.getTable());

		int cellx = r.x;
		int celly = r.y;
		int cellw = r.width;
		int cellh = r.height;

		
		// Cells merged into another paint nothing, so the head alone fills the full merged area
		// from getDrawBound.
		if (this.isMergedToOther(this.row.getTable())) {
			return;
		}


		String fontface = this.format.getFont().getName();// 字体名称
		int fontsize = new Double(this.format.getFont().getSize()).intValue();// 字体大小
		int dl = this.getFormat().getFont().getBold();// 是否粗体
		int pl = this.getFormat().getFont().getItalic();// 是否斜体
		// Bold and italic are added and passed as the AWT style, where PLAIN is 0, BOLD 1 and
		// ITALIC 2.
		Font font = new Font(fontface, dl + pl, fontsize);

		Color savecolor = null;
		Font savefont = null;
		
		Color backcolor;
		if(this.selected){
			backcolor = Color.blue;
		}else{
			backcolor = this.format.getdrawBackColor();
		}
		
		//cell
		savecolor = g.getColor();
		savefont = g.getFont();
		g.setColor(backcolor);
		// Filling one pixel in from the edges leaves the border lines drawn afterwards in place.
		g.fillRect(cellx + 1, celly + 1, cellw-1, cellh-1);

		//设置字体
		Color fontcolor = this.format.getDrawTextColor(); 

		g.setFont(font);
		g.setColor(fontcolor);
		//写文字
		if (this.data.getCellname() != null) {
			// Text baseline sits 5 pixels above the bottom edge and 5 pixels in from the left.
			g.drawString(this.data.getCellname(), cellx + 5, celly + cellh - 5);
		}

		
		//Border
		String Border = this.format.getBorder();
		// The border string must hold four comma-separated integers, otherwise split or parseInt
		// throws; a positive value draws a red band that wide, zero draws a light gray line, and a
		// negative value draws nothing.
		String border1=Border.split(",")[0];
		String border2=Border.split(",")[1];
		String border3=Border.split(",")[2];
		String border4=Border.split(",")[3];

		int lefthight = Integer.parseInt(border1);
		int tophight = Integer.parseInt(border2);
		int righthight= Integer.parseInt(border3);
		int bottomhight = Integer.parseInt(border4);
		if(lefthight>0){

			g.setColor(Color.red);

			int border1int = Integer.parseInt(Border.split(",")[0]);
			g.fillRect(cellx, celly, border1int, cellh);

		}else if(lefthight==0){
			g.setColor(Color.lightGray);
			g.drawLine(cellx, celly, cellx, celly+cellh);

		}
		
		if(tophight>0){
			g.setColor(Color.red);
			g.fillRect(cellx, celly+cellh, cellw, Integer.parseInt(Border.split(",")[1]));

		}else if(tophight==0){
			g.setColor(Color.lightGray);
			g.drawLine(cellx, celly+cellh, cellx+cellw, celly+cellh);

		}
		if(righthight>0){
			g.setColor(Color.red);
		
			// The row's last cell draws its right band inside the cell; other cells draw it just
			// past their right edge.
			if(this == getRow().getCell(getRow().getCellCount() - 1)){//行中最后一个单元格

				g.fillRect(cellx+cellw-Integer.parseInt(Border.split(",")[2]), celly, Integer.parseInt(Border.split(",")[2]), cellh);
			}else{
				g.fillRect(cellx+cellw, celly, Integer.parseInt(Border.split(",")[2]), cellh);
			}
		}else if(righthight==0){
			g.setColor(Color.lightGray);
			g.drawLine(cellx+cellw, celly+cellh, cellx+cellw,celly);

		}
		if(bottomhight>0){
			g.setColor(Color.red);

			g.fillRect(cellx, celly, cellw, Integer.parseInt(Border.split(",")[3]));
		}else if(bottomhight==0){
			g.setColor(Color.lightGray);
			g.drawLine(cellx, celly, cellx+cellw,celly);

		}
		// Restoring color and font keeps later painting on the shared Graphics unaffected.
		g.setColor(savecolor);
		g.setFont(savefont);
	}

	public boolean isMergeSame(){
		// Any non-zero mergesame value counts as enabled.
		if(!data.getMergesame().equals(0)){
			return true;
		}
		return false;
	}
	
	public boolean hasSamePrintText(PrintCell cell){
		String printText = this.getPrintText();
		String printTextOther = cell.getPrintText();
		
		// A null own text is compared as empty, so it matches an empty other text but never a null
		// one, as equalsIgnoreCase returns false for null.
		if(printText == null) printText = "";
		return printText.equalsIgnoreCase(printTextOther);
	}
	
	public int getMergesame() {
		return data.getMergesame();
	}
	
	
	public PrintMergedlist getTmpMergedList() {
		return tmpMergedList;
	}

	public Integer getImageWidth() {
		return imagewidth;
	}
	
	public Integer getImageHeight(){
		return imageheight;
	}

	public void putBytes(ByteArrayOutputStream stream) throws IOException {
		// The field order here must match toObject exactly, or every later read in the stream is
		// misaligned.
		ByteUtils.writeInteger(stream, this.cellwidth);
		ByteUtils.writeInteger(stream, this.cellheight);
		ByteUtils.writeInteger(stream, this.imagewidth);
		ByteUtils.writeInteger(stream, this.imageheight);

		this.format.putBytes(stream);
		this.data.putBytes(stream);
		this.mergedlist.putBytes(stream);

		// cache mergedCellList
		Iterator iter = this.mergedCellList.iterator();
		this.tmpMergedList = new PrintMergedlist();
		while (iter.hasNext()) {
			PrintCell cell = (PrintCell) iter.next();
			PrintMergedCell mcell = new PrintMergedCell();
			mcell.setRowindex(cell.getRowIndex());
			mcell.setCellindex(cell.getCellIndex());
			this.tmpMergedList.addCell(mcell);
		}
		this.tmpMergedList.putBytes(stream);
	}

	public void toObject(ByteArrayInputStream stream) throws IOException {
		this.cellwidth = ByteUtils.readInteger(stream);
		this.cellheight = ByteUtils.readInteger(stream);
		this.imagewidth = ByteUtils.readInteger(stream);
		this.imageheight = ByteUtils.readInteger(stream);

		this.format.toObject(stream);
		this.data.toObject(stream);
		this.mergedlist.toObject(stream);
		// Resolved merged cells come back only as index pairs in tmpMergedList; mergedCellList is
		// left as it was.
		this.tmpMergedList = new PrintMergedlist();
		this.tmpMergedList.toObject(stream);
	}
}
