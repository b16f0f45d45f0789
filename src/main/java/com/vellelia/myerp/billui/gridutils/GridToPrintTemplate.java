/*
 * Turns a grid's table model into a PrintTable that carries the page size, margins and
 * orientation, one print row per visible grid row and one print cell per column. Each cell gets
 * its width, merge links, caption text, colours, alignment, border and font. Rows and columns
 * before the hide offsets are left out. Embedded pictures and charts are then added as AppendInfo
 * entries, placed relative to the first included cell. When includeData is off, captions are left
 * empty and every border is "0,0,0,0", so only the layout is printed.
 */
package com.vellelia.myerp.billui.gridutils;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;

public class GridToPrintTemplate {
	private BillFormTableModel2 model;
	/**
	 * Index of the first grid row, and of the first column, to print; everything before them is
	 * skipped, and embeddable positions are shifted by their offset.
	 */
	private int hideRow=0;
	private int hideColumn=0;
	private  boolean includeData=true;
	
	/**
	 * Both arguments are auto-unboxed and must not be null.
	 */
	public void setHideRowColumn(Integer hideRow,Integer hideColumn)
	{
		this.hideRow=hideRow;
		this.hideColumn=hideColumn;
	}
	public void setIncludeData(boolean includeData)
	{
		this.includeData=includeData;
	}
	
	
	public GridToPrintTemplate(BillFormGrid2 grid) {
		this.model = grid.getModel();
	}

	/**
	 * 获取打印模板的主要方法
	 */
	public PrintTable getPrintTable() {
		// Any failure while building is passed through BKException.dealEx.
		PrintTable table = new PrintTable();

		Dimension paperSize = model.getPageSize();
		table.setPaperwidth(paperSize.width);
		table.setPaperheight(paperSize.height);
		// The printer paper size is set to the same size as the page.
		table.setPrinterpaperwidth(paperSize.width);
		table.setPrinterpaperheight(paperSize.height);

		Insets margin = model.getPageMargin();
		table.setTabletop(margin.top);
		table.setTablebottom(margin.bottom);
		table.setTableleft(margin.left);
		table.setTableright(margin.right);

		table.setHorizontal(model.getPageOrientatioin());

		table.setDynamic(1);			
		// Declared outside both loops, so a span read at one merged cell stays set for later
		// cells.
		int mergedColumns = 0;
		// Maps each visible grid row to its print row. With hideRow 0 and row 1 hidden, grid rows
		// 0, 2 and 3 become print rows 0, 1 and 2. It is filled in a first pass so merge links can
		// point at rows below the current one.
		HashMap<Integer, Integer> cellrowindex = new HashMap<Integer, Integer>();
		int printRowIndex=0;
		try
		{
			for (int rowIndex=hideRow;rowIndex<model.getRowCount();rowIndex++)
			{
				BillFormRow2 row = model.getRowByIndex(rowIndex);
				if(row.isVisible())
				{	
					cellrowindex.put(rowIndex,printRowIndex);
					printRowIndex++;
				}
			}
			for (int rowIndex=hideRow;rowIndex<model.getRowCount();rowIndex++)
			{
				BillFormRow2 row = model.getRowByIndex(rowIndex);
				if(row.isVisible())
				{	
					PrintRow printRow = new PrintRow();
					int rowHeight = row.getDefHeight();
					printRow.setRowheight(toPrintSize(rowHeight));
					printRow.setRegiontype(PrintRow.ePAGE_CONTENT_V2);

					// Counts the print cells in this row. Every column from hideColumn adds one
					// cell, so it equals columnIndex - hideColumn.
					int cellIndex=0;
					for (int columnIndex=hideColumn;columnIndex<model.getColumnCount();columnIndex++)
					{
						PrintCell printCell = new PrintCell();

						BillFormCell2 cell = row.getCell(columnIndex);
						BillFormColumn2 column = model.getColumnByIndex(columnIndex);
						
						// 处理单元格宽度
						int cellwidth = 0;
						BillFormMergeInfo mergeInfo = cell.getMergeInfo();
						boolean isMerge = false;
						if(mergeInfo!=null)
						{
							// For a merge head, the column flag gives how many columns the span
							// covers, and the width below is their summed print widths.
							if(mergeInfo.isMergedHead())
							{
								isMerge=true;
								mergedColumns = mergeInfo.getMergedColumnFlag();
							}
							else
							{
								
								// For a merged cell that is not the head, the row flag is the
								// offset back to the head's row. With a column flag of 0, the span
								// is read from the cell at that offset and the width is summed
								// again. Any other cell in the span gets width 0.
								int fromRow = rowIndex-mergeInfo.getMergedRowFlag();
								if(mergeInfo.getMergedColumnFlag()==0)
								{
									isMerge = true;
									int fromIdx = columnIndex -mergeInfo.getMergedColumnFlag();
									
									BillFormRow2 fromRow2 = model.getRowByIndex(fromRow);
									BillFormCell2 fromCell = fromRow2.getCell(fromIdx);
									BillFormMergeInfo fromMergeInfo = fromCell.getMergeInfo();
									mergedColumns =fromMergeInfo.getMergedColumnFlag();									
								}
							}
							if(isMerge)
							{
								for (int cellCount=0;cellCount<mergedColumns;cellCount++)
								{
									BillFormCell2 cell2 = row.getCell(columnIndex+cellCount);
									BillFormColumn2 mergedColumn = model.getColumnByIndex(columnIndex+cellCount);
									cellwidth+=toPrintSize(mergedColumn.getVisibleWidth());
								}
							}
							else
							{
								cellwidth=0;
							}
							PrintMergedlist mergecells = printCell.getMergedlist();
							// A head lists one link per spanned row, rowIndex through rowIndex +
							// rowFlag - 1, each mapped to its print row. Other cells list one link
							// to the head's print row.
							if(mergeInfo.isMergedHead())
							{
								for (int mergerow=0;mergerow<=mergeInfo.getMergedRowFlag()-1;mergerow++)
								{
									PrintMergedCell cellpos = new PrintMergedCell();
									cellpos.setCellindex(cellIndex);
									cellpos.setRowindex(cellrowindex.get(rowIndex+mergerow));
									mergecells.addCell(cellpos);
								}		
							}
							else
							{
								PrintMergedCell cellpos = new PrintMergedCell();
								cellpos.setCellindex(cellIndex);
								cellpos.setRowindex(cellrowindex.get(rowIndex-mergeInfo.getMergedRowFlag()));
								mergecells.addCell(cellpos);
							}	
							
						}	
						else
						{
							cellwidth=toPrintSize(column.getVisibleWidth());
						}
						printCell.setCellwidth(cellwidth);
						
						// 处理单元格内容
						PrintData printData = new PrintData();
						printData.setOverText(1);
						BillMetaField	meta = (BillMetaField) cell.userData;
						// Multi-column fields get cell type 8 plus their column angles; every
						// other cell gets type 0.
						if(meta != null && meta.FieldType == EBillFieldType.ebftMultiColumn)
						{
							//多列输入
							printData.setCelltype(8);
							BillMetaUIGridCell mgCell = (BillMetaUIGridCell)meta.ControlObj;
							printData.setColumnAngles(mgCell.ColumnAngles);
						}
						else
						{  
							printData.setCelltype(0);
						}
						String celvalue="";
						if(includeData)
						{
				 				celvalue= model.getCaptionAt(rowIndex, columnIndex);

							 meta = (BillMetaField) row.getColumnMetaData(columnIndex);
			
							// 数值为0且设置了零值显示串时，显示该串
							if (meta != null && meta.isDecimal()) {
								String s = meta.getMetaUIGridCell().ZeroShowString;
								if (s != null) {
									Double d = VariantConvertor.toDouble(model.getValueAt(rowIndex, columnIndex));

									if (d == 0) {
										celvalue = s;
									}
								}
							}
						
						
						}
						printData.setCellname(celvalue);
						
						printCell.setData(printData);
						
						// 处理单元格格式
						PrintFormat format = printCell.getFormat();
						format.setBackcolor(colorToString(cell.getBackColor(), Color.WHITE));
						format.setTextcolor(colorToString(cell.getForeColor(), Color.BLACK));
						IUnitType unitType = model.getCellUnitType(cell, column);
						if (unitType == null) {
							format.setHalign(0);
							format.setValign(0);
						} else {
							// Mapping: left/top gives 0, right/bottom gives 2, anything else gives
							// 1. A null horizontal alignment gives 0 and a null vertical one gives
							// 1, while a null unit type gives 0 for both.
							EnumAlignment alignmentH = unitType.getEnumHorizontalAlignment();
							if (alignmentH == null) {
								format.setHalign(0);
							} else if (alignmentH == EnumAlignment.eaLEFTORTOP) {
								format.setHalign(0);
							} else if (alignmentH == EnumAlignment.eaRIGHTORBOTTOM) {
								format.setHalign(2);
							} else {
								format.setHalign(1);
							}
							EnumAlignment alignmentV = unitType.getEnumVerticalAlignment();
							if (alignmentV != null) {
								if (alignmentV == EnumAlignment.eaLEFTORTOP) {
									format.setValign(0);
								} else if (alignmentV == EnumAlignment.eaRIGHTORBOTTOM) {
									format.setValign(2);
								} else {
									format.setValign(1);
								}
							} else {
								format.setValign(1);
							}
						}
						format.setPadding("0,0,0,0");

						if(includeData)
						{
							String border = new String("");
							BillFormBorderInfo bf = cell.getBorderInfo();
							if (bf != null) {
								// Bits 0x1, 0x2, 0x4 and 0x8 each add "1," or "0," in that order,
								// so a border value of 5 gives "1,0,1,0,".
								border = border + (((bf.border & 0x1) != 0) ? "1," : "0,");
								border = border + (((bf.border & 0x2) != 0) ? "1," : "0,");
								border = border + (((bf.border & 0x4) != 0) ? "1," : "0,");
								border = border + (((bf.border & 0x8) != 0) ? "1," : "0,");
							} else {
								border = "0,0,0,0";
							}
							format.setBorder(border);
						}
						else
						{
							format.setBorder("0,0,0,0");
						}

						PrintFont font = format.getFont();
						Font gridCellFont = cell.getFont(column, null);
						if (gridCellFont == null) {
							gridCellFont = new Font("宋体", Font.PLAIN, 12);
						}
						if (gridCellFont != null) {
							font.setName(gridCellFont.getFontName());
							if (gridCellFont.isBold()) {
								font.setBold(1);
							} else {
								font.setBold(0);
							}
							if (gridCellFont.isItalic()) {
								font.setItalic(1);
							} else {
								font.setItalic(0);
							}
							font.setUnderline(0);
							font.setStrikethrough(0);

							// The size is scaled by 0.75 and truncated: 12 gives 9 and 15 gives
							// 11.
							Double size = gridCellFont.getSize() * 0.75;
							font.setSize(size.intValue());
						}
						format.setFont(font);
						printCell.setFormat(format);
						
						printRow.addCell(printCell);
						cellIndex++;
					}
					
					table.addRow(printRow);
				}
			}

			table.extraceExtendedInfo(false);

			appendEmbeddableInfo(table);

			return table;
		}
		catch(Throwable ex)
		{
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 补充嵌入对象信息
	 * 
	 * 图片和图表对象以AppendInfo形式加入打印模板
	 */
	private void appendEmbeddableInfo(PrintTable printTable) {
		int gridEmbedCount = model.getEmbeddableCount();
		// The left of the first printed column and the top of the first printed row are subtracted
		// from each bounds rectangle. The result is converted with toPrintSize and then shifted by
		// the table's left and top margins.
		int cellWidth = model.getColumnLeft(hideColumn);
		int cellHeight = model.getRowTop(hideRow);		
		Dimension topOffSet = new Dimension(cellWidth, cellHeight);

		String formula = new String();
	
		for (int index = 0; index < gridEmbedCount; index++) {

			IGridEmbeddable gridEmbed = model.getEmbeddable(index);

			AppendInfo info = new AppendInfo();
			EControlType ctrlType = gridEmbed.getControlType();

			Rectangle rect = gridEmbed.getBounds();
			Rectangle newRect = new Rectangle(rect);
			newRect.x = newRect.x - topOffSet.width;
			newRect.y = newRect.y - topOffSet.height;
			info.setTop(toPrintSize(newRect.y)+printTable.getTabletop().intValue());
			info.setLeft(toPrintSize(newRect.x)+printTable.getTableleft().intValue());
			info.setBottom(toPrintSize(newRect.y + newRect.height)+ printTable.getTabletop().intValue());
			info.setRight(toPrintSize(newRect.x + newRect.width)+printTable.getTableleft().intValue());

			AppendInfoData infodata = new AppendInfoData();
			// These formulas are the ones GridPrintBindingDataSource.getImageByFormula parses back
			// into an index, for example "GetChart(CHART1)" gives 1.
			if (ctrlType == EControlType.etPICTURE) {
				info.setAppendtype(2);				
				formula = "GetPicture("+"PIC"+index+")";
			} else if (ctrlType == EControlType.etCHART) {
				info.setAppendtype(2);				
				formula = "GetChart("+"CHART"+index+")";
			}
			infodata.setFormula(formula);
			info.setData(infodata);
			printTable.addAppendInfo(info);
		}
	}

	private static String colorToString(Color color, Color defaultColor) {
		String colStr = new String();
		if (color == null) {
			color = defaultColor;
		}
		// Gives "r,g,b" in decimal, so white is "255,255,255". A null colour uses the default.
		colStr = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		return colStr;
	}

	/**
	 * 将UI的高度，宽度转化到打印需要的尺寸
	 */
	private static int toPrintSize(int size) {
		// Multiplies by 2.645 and truncates, so 100 becomes 264.
		Double newSize = size * 2.645;
		return newSize.intValue();
	}
	
}
