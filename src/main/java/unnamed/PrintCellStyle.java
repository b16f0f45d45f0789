/*
 * Captures selected formatting attributes of one print table cell into public fields, chosen by
 * bit flags. The constructor finds the cell's PrintFormat through PrintTableCellActions and copies
 * only the attributes whose bit is set, leaving the others null. The no-argument constructor
 * attaches no cell and leaves every style field null.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintTable;

public final class PrintCellStyle {
	//0001
	public String fontName;// 字体名称	
	
	//0004
	public Integer bold;// 字体是否加粗
	//0008
	public Integer italic;// 字体是否斜体	
	//0010
	public Integer underline;// 字体是否下划线
	//0002
	public Double fontSize;// 字体大小
	//0020
	public String textColor;// 字体颜色
	//0064
	public String backColor;// 背景颜色
	
	//0256
	public Integer valign;// 垂直对齐方式
	//0512
	public Integer halign;// 水平对齐方式	
	
	
	
	
	private PrintFormat format = null;
	/**
	 * Bit mask from the constructor: 0x1 font name, 0x2 size, 0x4 bold, 0x8 italic, 0x10
	 * underline, 0x20 text color, 0x40 back color, 0x100 vertical and 0x200 horizontal alignment.
	 * For example, 0x5 copies only the font name and bold.
	 */
	private int flags;
	IntPair2 cellData = null;


	public PrintCellStyle(PrintTable table, IntPair2 mydata, int iFlag) {
		this.flags = iFlag;
		this.cellData = mydata;
		PrintTableCellActions helper = new PrintTableCellActions(table);
		// The format is looked up before any flag is tested, so the cell must exist even when
		// iFlag is 0.
		this.format = helper.cellOf(this.cellData).getFormat();

		if ((this.flags & 0x1) != 0)
			this.fontName = new String(this.format.getFont().getName());
		if ((this.flags & 0x4) != 0)
			this.bold = new Integer(this.format.getFont().getBold().intValue());
		if ((this.flags & 0x8) != 0) {
			this.italic = new Integer(this.format.getFont().getItalic().intValue());
		}
		if ((this.flags & 0x10) != 0)
			this.underline = new Integer(this.format.getFont().getUnderline().intValue());
		if ((this.flags & 0x2) != 0)
			this.fontSize = new Double(this.format.getFont().getSize());
		if ((this.flags & 0x20) != 0)
			this.textColor = new String(this.format.getTextcolor());
		if ((this.flags & 0x40) != 0)
			this.backColor = new String(this.format.getBackcolor());
		if ((this.flags & 0x80) != 0) {
			new String(this.format.getBorder());
		}

		if ((this.flags & 0x100) != 0)
			this.valign = new Integer(this.format.getValign().intValue());
		if ((this.flags & 0x200) != 0)
			this.halign = new Integer(this.format.getHalign().intValue());
	}

	
	public PrintCellStyle() {
	}

}
