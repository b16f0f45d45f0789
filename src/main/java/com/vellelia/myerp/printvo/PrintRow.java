/*
 * One row of a print table, holding its PrintCell objects in order together with row height,
 * region type, an inonepage flag and a reference to its PrintTable. Each cell is told its position
 * through setIndex and its owner through setRow, and the add, insert and remove methods keep those
 * numbers in step in different ways. getDrawRowheight converts the height to draw units using the
 * heights of the rows above it in the table. autoCalcHeight can raise the height to fit measured
 * text while keeping the earlier value for getPrintHeight. The row goes to XML and bytes like the
 * other print objects, and each cell handles its own part.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.xcache.ByteUtils;

import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.design.JRDesignStyle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Formatter2;
import unnamed.ItemTotals;
import unnamed.PrintUtil2;

public class PrintRow implements Serializable {

	private Integer rowheight = 0;
	private Integer regiontype = 0;
	private Integer inonepage = 0;
	private List cells = new ArrayList();
	private PrintTable table = null;
	/**
	 * Stays -1 until setRowIndex is called; getDrawRowheight and the merge entries made by
	 * addCellEx and insertCell read it.
	 */
	private int rowIndex = -1;
	public static int LINK_DATA_ROW_INDEX = -1000; 
	
	/**
	 * Set by autoCalcHeight; once true, getPrintHeight returns originalRowheight instead of the
	 * current rowheight.
	 */
	private boolean heightCalculated = false; 
	private int originalRowheight = 0;
	
	/**
	 * Both data-row indexes stay -1 until setDataRowIndex sets them together.
	 */
	private int dataRowIndex = -1;
	private int trueDataRowIndex = -1;
	
	public PrintTable getTable() {
		return table;
	}

	public void setTable(PrintTable table) {
		this.table = table;
	}

	public int getCellCount() {
		return cells.size();
	}

	public void clear() {
		cells.clear();
	}

	public void addCell(PrintCell aCell) {
		// The new index is the size before adding, so indexes match list positions only while
		// cells are appended.
		int cellIndex = cells.size();
		cells.add(aCell);
		aCell.setIndex(cellIndex);
		aCell.setRow(this);		
	}

	public void addCellEx(PrintCell aCell) {
		int cellIndex = cells.size();
		cells.add(aCell);
		aCell.setIndex(cellIndex);
		aCell.setRow(this);
		PrintMergedlist aMergedList = aCell.getMergedlist();
		// A cell with an empty merge list gets one entry for its own position; for example, the
		// third cell added to row 4 gets rowindex 4 and cellindex 2, because getCellCount()-1 is
		// the new cell's index.
		int size = aMergedList.getSize();
		if (size == 0)
		{
			PrintMergedCell aMergedCell = new PrintMergedCell();
			aMergedCell.setRowindex(getRowIndex());
			aMergedCell.setCellindex(getCellCount()-1);
			aCell.getMergedlist().addCell(aMergedCell);
		}
	}

	// 插入单元格,并自动生成合并项
	public void insertCell(int index, PrintCell aCell) {
		// Every cell from index onward shifts right by one, so all of them are renumbered; the
		// merge entry uses index as its cell index.
		cells.add(index, aCell);
		for (int i = index; i < cells.size(); i++) {
			((PrintCell) cells.get(i)).setIndex(i);
		}
		aCell.setRow(this);		
		PrintMergedlist aMergedList = aCell.getMergedlist();
		int size = aMergedList.getSize();
		if (size == 0)
		{
			PrintMergedCell aMergedCell = new PrintMergedCell();
			aMergedCell.setRowindex(getRowIndex());
			aMergedCell.setCellindex(index);
			aCell.getMergedlist().addCell(aMergedCell);
		}
	}

	// 以下两个接口无合并操作
	public void insertCellNoMerge(PrintCell aCell, int index)
	{
        // Unlike insertCell, only the inserted cell's index is set here; cells after it keep their
        // previous index values, and merge data is left to PrintCell.ensureMergeList.
        cells.add(index, aCell);
        aCell.setIndex(index);
        aCell.setRow(this);
        aCell.ensureMergeList(index);
	}
	
	public void removeCellAtNoMerge(int index)
	{
		// Each cell that moved left is shifted by -1 through offsetIndexNoMerge, which does not
		// touch merge lists.
		cells.remove(index);
		
		int size = cells.size();
		for (int jj=index; jj<size;jj++){
			PrintCell aCell = (PrintCell) cells.get(jj);
			aCell.offsetIndexNoMerge(-1);
		}		
	}
	
	public List getCell() {
		return cells;
	}
	
	public PrintCell getCell(int n){		
		return (PrintCell) cells.get(n);
	}

	/**
	 * Cells are always renumbered 0 to n-1, but the per-cell extraction runs only when load4mobile
	 * is false.
	 */
	public void extraceExtendedInfo(PrintTable table,boolean load4mobile) 
	{
		PrintCell aCell;
		int index = 0;
		
		for (Object var : cells)
		{
			aCell = (PrintCell)var;
			aCell.setIndex(index);
			index++;
			
			if (!load4mobile)// 移动端走另外的方法
				aCell.extraceExtendedInfo(table,this,load4mobile);
		}
	}

	public int getCellIndex(PrintCell aCell) {
		return cells.indexOf(aCell);
	}

	/**
	 * Adds the widths of the cells before aCell to the table's left edge; for example, a left edge
	 * of 10 and widths 30 and 40 give 80 for the third cell. A cell not in the row gets the left
	 * edge plus the width of the whole row.
	 */
	public int getCellLeft(PrintTable aTable,PrintCell aCell) 
	{
		PrintCell c;
		int left = aTable.getTableleft();
		Iterator iter = cells.iterator();
		while (iter.hasNext()) 
		{
			c = (PrintCell) iter.next();
			if (c == aCell)
				break;

			left += c.getCellwidth();
		}
		return left;
	}
	
	/**
	 * Same walk as getCellLeft but in draw units, and it uses this row's own table field, so
	 * setTable must have been called.
	 */
	public int getDrawCellLeft(PrintCell aCell) 
	{
		PrintCell c;
		int left = Formatter2.toDrawUnits(table.getTableleft());
		Iterator iter = cells.iterator();
		while (iter.hasNext()) 
		{
			c = (PrintCell) iter.next();
			if (c == aCell)
				break;

			left += c.getDrawCellwidth();
		}
		return left;
	}

	public void setCells(List cells) 
	{
		// The given list is adopted as is: each cell gets this row as owner, but no cell indexes
		// are changed.
		this.cells = cells;
		for (Object var : this.cells)
		{
			PrintCell aCell = (PrintCell)var;
			aCell.setRow(this);
		}
	}

	public int getRegiontype() 
	{
		return regiontype;
	}

	public void setRegiontype(int regiontype) 
	{
		this.regiontype = regiontype;
	}

	
	public Integer getRowheight() 
	{
		return rowheight;
	}

	public void setRowheight(Integer rowheight) 
	{
		this.rowheight = rowheight;
	}

	public int getInonepage() 
	{
		return inonepage;
	}

	public void setInonepage(Integer inonepage) {
		this.inonepage = inonepage;
	}

	
	/** 获取打印机格式的绘制行高,由于存在取整操作 必须考虑四舍五入的影响*/
	
	public Integer getDrawRowheight() 
	{
		// Row i's draw height is draw(sum of heights of rows 0..i) minus draw(sum of rows 0..i-1).
		// This way the rounded draw heights of rows 0..i always add up to exactly the rounded
		// total, so rounding errors never pile up down the page.
		Integer sumheight = 0;
		Integer drawheight;
		int rindex = getRowIndex();

		if (0 == rindex) 
		{		
			drawheight = Formatter2.toDrawUnits(rowheight);
		}
		else 
		{
			// Needs table to be set and getRow() order to match row indexes, because the heights
			// of rows 0..rowIndex-1 are read by position.
			for (int i = 0; i < getRowIndex(); i++) 
			{
				sumheight += ((PrintRow) table.getRow().get(i)).getRowheight();
			}
			
			drawheight = Formatter2.toDrawUnits(sumheight + getRowheight())
					- Formatter2.toDrawUnits(sumheight);
		}
		return drawheight;
	}

	public void setRowIndex(int index) {
		rowIndex = index;
	}

	public int getRowIndex() {
		return rowIndex;
	}
	
	/**
	 * 自动计算高度
	 * @param defaultStyleProvider
	 * @param totalDic 如果totalDic不为空,则同时累计额外高度
	 */
	public int autoCalcHeight(JRDefaultStyleProvider defaultStyleProvider,ItemTotals totalDic)
	{
		int overText = 0;
		PrintCell aCell;
		PrintData aData;
		Iterator iter = cells.iterator();
        PrintUtil2 util = PrintUtil2.instance;
        JRPrintText text = null;
        JRDesignStyle sty;
        int height = 0;
        int width = 0;
        int eheight = 0;
        int pHeight = 0;
        int minYPadding = 2;//为印刷文字额外留出2个像素点

        while (iter.hasNext())
        {
        	aCell = (PrintCell) iter.next();
        	aData = aCell.getData();
        	Integer ot = aData.getOverText();
        	int padding[] = null;
            // Only cells whose overText is 2 or 3 are measured; a 3 is recorded for the return
            // value even when the cell has no text.
            if (ot != null && (ot == 2 || ot == 3))
            {            	
        		String printText = aData.getPrintText();                         
                if (ot == 3)
                	overText = 3;
                // width is assigned inside the condition, so cells with no text or a width of zero
                // or less are skipped before any measuring.
                if (printText != null && !printText.isEmpty() && (width = aCell.getCellwidth()) > 0)
                {
                	height = aCell.getCellHeight();                        	
                	// Text is measured in logical units and the result is converted back with
                	// fromLogicalUnits below.
                	width = PrintUtil2.toLogicalUnits(width);
                	height = PrintUtil2.toLogicalUnits(height);  
                	sty = null;                        	
                	// If style creation fails, the stack trace is printed and the text is measured
                	// with a null style.
                	try 
                	{
                	    sty = util.createCellStyle(aCell, false);
                	} 
                	catch (Throwable ex) 
                	{
                		ex.printStackTrace();
                	}

                	text = util.createText(defaultStyleProvider, 0, 0, width,
							height, sty, printText);
                	eheight = PrintUtil2.measureTextHeight(text, printText, totalDic);
                	padding = PrintUtil2.getCellPadding(aCell);
                	// Padding elements 1 and 3 are added to the measured height, and also to
                	// totalDic.extra when a totals object is given.
                	eheight += padding[1] + padding[3];
                    if(totalDic!=null)
                   	 totalDic.extra += (float)padding[1] + (float)padding[3];                 	
                	eheight = PrintUtil2.fromLogicalUnits(eheight);
                	// The 2 units of minYPadding are added after converting back, so they are in
                	// the row-height unit and are not scaled.
                	eheight += minYPadding;
                	pHeight = Math.max(pHeight, eheight);
                }
            }
        }  
        
        // 单元格的高度取自身和行高中的最大的值，例如，行高36，最高的单元格高度72，则打印行高为72
        int maxheight = Math.max(getRowheight(), pHeight);
        // The height before raising is saved for getPrintHeight; a second call saves the height
        // the first call produced.
        originalRowheight = getRowheight();
        this.setRowheight(maxheight);
        heightCalculated = true;
        return overText;
	}
	
	/**
	 * 适应字体，先计算字号再赋值
	 * @param defaultStyleProvider
	 * @param table
	 */
	public void adaptFont(JRDefaultStyleProvider defaultStyleProvider,PrintTable table)
	{
		PrintCell aCell;
		PrintData aData;
		Iterator iter = cells.iterator();
        PrintUtil2 util = PrintUtil2.instance;
        int fontSize = 0;
        
        while (iter.hasNext())
        {
        	aCell = (PrintCell) iter.next();
        	aData = aCell.getData();
        	Integer ot = aData.getOverText();
            // Only cells with overText 1 that are the head of a merge in this table get a fitted
            // size, and it is applied only when it is positive.
            if (ot != null && ot == 1 && aCell.isMergedHead(table))
            {
            	try 
            	{
            		fontSize = util.fitFontSize(defaultStyleProvider,table,aCell);
            	} 
            	catch (Throwable ex) 
            	{
            		ex.printStackTrace();
            	}
                
                if (fontSize > 0)
                {
                	PrintFont font = aCell.getFormat().getFont();
                	font.setSize(fontSize);
                }
            }
        }
	}
	
	public int getPrintHeight()
	{
		// After autoCalcHeight, this returns the height from before the automatic raise.
		if (heightCalculated)
			return originalRowheight;
		
		return getRowheight();
	}

	public boolean writeXMLElement(Document doc, Element root) 
	{
		// The three Integer fields are written with toString, so they must be non-null.
		root.setAttribute("rowheight", rowheight.toString());
		root.setAttribute("regiontype", regiontype.toString());
		root.setAttribute("inonepage", inonepage.toString());
		Iterator iter = cells.iterator();
		while (iter.hasNext()) 
		{
			Element ele = doc.createElement("cell");
			PrintCell aCell = (PrintCell) iter.next();
			if (aCell != null) 
			{
				aCell.writeXMLElement(doc, ele);
				root.appendChild(ele);
			}
		}
		return true;
	}

	/**
	 * Cells are appended to whatever the row already holds; each is added before it is read, so
	 * its row and index are already set while PrintCell.readXMLElement runs.
	 */
	public boolean readXMLElement(Document doc, Element root) 
	{
		rowheight = Formatter2.getIntegerAttribute("rowheight", root);
		regiontype = Formatter2.getIntegerAttribute("regiontype", root);
		inonepage = Formatter2.getIntegerAttribute("inonepage", root);

		NodeList childs = root.getChildNodes();
		Node child;
		int ll = childs.getLength();
		
		for (int jj=0; jj<ll; jj++)
		{
			child = childs.item(jj);
			if (!(child instanceof Element)) 
				continue;
			
			Element ele = (Element)child;
			if (ele.getNodeName().equals("cell"))
			{
				PrintCell aCell = new PrintCell();
				addCell(aCell);
				aCell.readXMLElement(doc, ele);
			}
		}
       
		return true;
	}
	
	/***
	 * 查找WYSIWYG列
	 */
	public int getWYSIWYGColIndex()
	{
		// Returns the position of the first cell whose type is 7, or -1 when no cell has that
		// type.
		int colIndex = -1;
		
		for(int i = 0, n = this.getCellCount(); i < n; i++){
			PrintCell cell = this.getCell(i);
			if(cell.getCellType() == 7){
				colIndex = i;
				break;
			}			
		}
		return colIndex;
	}
	
	public void setDataRowIndex(int i, int j) {
		dataRowIndex = i;
		trueDataRowIndex = j;
	}
	
	public int getDataRowIndex() {
		return dataRowIndex;
	}
	
	public int getTrueDataRowIndex() {
		return trueDataRowIndex;
	}
	
	/*
	 * 替换元素item 位置index，同时更新后续单元格的index值，格式数组不进行更新，需后续主动刷新
	 */
	public void replaceCell(int index,ArrayList cellItem)
	{    	
    	// For cells [A,B,C], index 1 and items [X,Y]: inserting in reverse gives [A,X,Y,B,C],
    	// new_index is 2, and removing position 3 drops B, giving [A,X,Y,C]. Renumbering starts
    	// after the inserted items, so only C becomes index 3. With an empty list, the cell at
    	// index is simply removed.
    	int new_index = index + cellItem.size() -1;
    	for(int i = cellItem.size() - 1;i >= 0;i--){
			cells.add(index,cellItem.get(i));
    	}
		cells.remove(new_index + 1);
    	for(int i = new_index + 1;i < cells.size(); i++){    	
    		PrintCell cell = (PrintCell) cells.get(i);
    		cell.setIndex(i);
    	}

	}
	
	public void deleteFromIndex(int i) {
		int n = this.cells.size();
		// Removes from the end down to i, so positions already visited do not shift; an i past the
		// end removes nothing, and the cells before i keep valid indexes.
		for (int j = n-1; j >= i; j--) {
			this.cells.remove(j);
		}
	}
	
	public boolean isNoMerge() {
		// true when every cell reports isNotMerged, and also for a row with no cells.
		boolean result = true;
		for (Object var : cells) {
			PrintCell cell = (PrintCell)var;
			if (! cell.isNotMerged()) {
				result = false;
			}
		}
		return result;
	}
	
	public void paint(Graphics g){       		
  	  // Nothing is painted unless App.canPaint allows it; otherwise cells paint in list order.
  	  if(App.canPaint()){
  		Integer i = 0; 
  		while(i < getCellCount()){
  			getCell(i).paint(g);
  			i++;
  		}
  	  }
	}
	
	@Override
	public PrintRow clone() 
	{		
		// Cells are deep-copied through PrintCell.clone and renumbered by addCell. The table
		// reference, row index, data-row indexes, split flag and height-calculation state are not
		// copied.
		PrintCell destobj = null;		
		PrintRow obj = new PrintRow();		
	    obj.setRegiontype(getRegiontype());
		obj.setRowheight(getRowheight());
		obj.setInonepage(getInonepage());
		int size = cells.size();

		for (int jj=0; jj<size; jj++)
		{
			destobj = new PrintCell();
			destobj.clone((PrintCell)cells.get(jj));
			obj.addCell(destobj);			
		}

		return obj;
	}

	public void putBytes(ByteArrayOutputStream baos) throws IOException 
	{
		// Order: rowheight, regiontype, inonepage, cell count, then each cell; toObject reads in
		// the same order.
		ByteUtils.writeInteger(baos, rowheight);
		ByteUtils.writeInteger(baos, regiontype);
		ByteUtils.writeInteger(baos, inonepage);
		int jj;
		PrintCell aCell;

		int size = cells.size();
		ByteUtils.writeInteger(baos, size);
		
		for (jj=0; jj<size; jj++)
		{
			aCell = (PrintCell)cells.get(jj);
			aCell.putBytes(baos);
		}
	}

	public void toObject(ByteArrayInputStream bais) throws IOException 
	{
		rowheight = ByteUtils.readInteger(bais);
		regiontype = ByteUtils.readInteger(bais);
		inonepage = ByteUtils.readInteger(bais);
		PrintCell aCell;
		int jj;
		
		// Cells are appended through addCell, so any cells already in the row remain ahead of the
		// ones read.
		int size = ByteUtils.readInteger(bais);
		for (jj=0; jj<size; jj++)
		{
			aCell = new PrintCell();
			aCell.toObject(bais);
			addCell(aCell);
			
		}
	}

	public static final int ePAGE_HEAD_V2 = 0;
	public static final int eTITLE_HEAD_V2 = 1;
	public static final int eBILL_HEAD_V2 = 2;
	public static final int eLINK_PREV_V2 = 3; // link prev virtual point

	public static final int eTABLE_HEAD_V2 = 4;
	public static final int eTABLE_BODY_V2 = 5;
	public static final int eTABLE_TAIL_V2 = 6;
	public static final int eTABLE_SEPERATOR_V2 = 7;

	public static final int eLINK_NEXT_V2 = 8; // link next virtual point
	public static final int eBILL_TAIL_V2 = 9;
	public static final int eTITLE_TAIL_V2 = 10;
	public static final int ePAGE_FOOT_V2 = 11;
	public static final int ePAGE_CONTENT_V2 = 12;

	public static final int eLAST_V2 = -100;
	public static final int eBLANK_V2 = -5;

	private boolean splitRow = false;


	public void setSplitRow(boolean splitRow) {
		this.splitRow = splitRow;
	}

	public boolean getSplitRow()
	{
		return splitRow;
	}

}
