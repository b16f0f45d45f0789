/*
 * Copies print rows into new objects. copyRow keeps the source row's height and region type and
 * appends a copyCell copy of each cell in index order. copyCell fills a fresh cell's width, format
 * and font from the source. It uses defaults wherever the cell, its format or its font is null.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintRow;

/**
 * 打印表格复制器，提供的相同功能：按行复制
 */
public final class PrintTableCopier 
{
    /**
     * 复制一行
     * 
     * @param srcrow
     *            源行
     */
    public final PrintRow copyRow(PrintRow srcrow)
    { 
    	PrintRow row;
    	PrintRow newRow = null;
    	
    	// 1.处理基本信息
        int srcRowHeight = srcrow.getRowheight();
        int srcRegionType = srcrow.getRegiontype();
        
        row = new PrintRow();
        row.setRowheight(srcRowHeight);
        row.setRegiontype(srcRegionType);
        newRow = row;

        // 2.把cell列表克隆过来
        int cellCount = srcrow.getCellCount();
       
        for (int i = 0; i < cellCount; i++)
        {
        	PrintCell newCell = null;
        	PrintCell cell = null;
        	
        	PrintCell srccell = srcrow.getCell(i);
        	cell = copyCell(srccell);
        	
            newCell = cell;
            newRow.addCellEx(newCell);
        }
        
        return newRow;
    }
    
	/**
	 * 复制printcell，源单元格或其格式、字体为空时使用默认值
	 * 
	 * @param srccell
	 * @return
	 */
	public static PrintCell copyCell(PrintCell srccell)
	{
		PrintCell cell = new PrintCell();
		// A null source cell gives width 240 and every default below.
		cell.setCellwidth(srccell != null ? srccell.getCellwidth().intValue()
				: 240);

		// The setters are called on the new cell's own format and font objects, so a new PrintCell
		// must come with both.
		PrintFormat format = cell.getFormat();
		PrintFormat srcformat = null;
		if (srccell != null)
			srcformat = srccell.getFormat();

		// Where a source format exists, its Integer values are unboxed with intValue, so they must
		// be non-null. Its string values are copied as they are.
		format.setBackcolor(
				(srcformat != null) ? srcformat.getBackcolor()
						: "255,255,255");
		format.setTextcolor(
				(srcformat != null) ? srcformat.getTextcolor()
						: "0,0,0");
		format.setBorder(
				(srcformat != null) ? srcformat.getBorder()
						: "1,1,1,1");
		format.setDiagnoal(
				(srcformat != null) ? srcformat.getDiagnoal()
						.intValue() : 0);
		format.setHalign(
				(srcformat != null) ? srcformat.getHalign().intValue()
						: 0);
		format.setPadding(
				(srcformat != null) ? srcformat.getPadding()
						: "5,5,5,5");
		format.setValign(
				(srcformat != null) ? srcformat.getValign().intValue()
						: 1);

		PrintFont font = cell.getFormat().getFont();
		PrintFont srcfont = null;
		// The source font is read only through the source format, so a missing format also yields
		// the default font values, including size 9.0.
		if (srcformat != null)
			srcfont = srcformat.getFont();

		font.setBold(
				(srcfont != null) ? srcfont.getBold()
						.intValue() : 0);
		font.setItalic(
				(srcfont != null) ? srcfont.getItalic()
						.intValue() : 0);
		font.setSize(
				(srcfont != null) ? srcfont.getSize()
						: 9.0);
		font.setUnderline(
				(srcfont != null) ? srcfont
						.getUnderline().intValue() : 0);
		font.setStrikethrough(
				(srcfont != null) ? srcfont
						.getStrikethrough().intValue() : 0);

		return cell;		
	}   
}
