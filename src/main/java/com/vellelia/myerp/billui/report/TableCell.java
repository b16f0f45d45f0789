/*
 * Holds one report cell: its type (default "static"), its text value, its group (default "normal")
 * and a lock flag. It also holds a CellFormat with font, colors, border and autosize, plus a
 * renderer built around the cell. The color setters write to both the format and the renderer, so
 * what is saved and what is drawn agree. Alignment is kept only in the renderer. generateXML and
 * creatByXML save these settings to a dom4j element and read them back, writing alignment,
 * autosize and lock only when they differ from their defaults.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.prop.PropertyTools;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.dom4j.Element;

public class TableCell implements Xmlization {
	/**
	 * Both alignments default to CENTER, and generateXML leaves out HAlign and VAlign when they
	 * still equal these.
	 */
	public final static int defaultHorizontalAlignment = SwingConstants.CENTER;
	public final static int defaultVerticalAlignment = SwingConstants.CENTER;

	/** 单元格的绘制对象 */
	private ReportDesignTableCellRenderer renderer = null;
	/** 单元格的类型 */
	private String type = "static";
	/** 单元格的值 */
	private String value;
	
	private String group = "normal";
	
	private boolean landscapeLock = false;

	public boolean isLandscapeLock() {
		return landscapeLock;
	}

	public void setLandscapeLock(boolean lock) {
		this.landscapeLock = lock;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String ge) {
		this.group = ge;
	}

	/**
	 * Set once by the constructor. The getters and setters here use it without null checks.
	 */
	protected CellFormat _format = null;

	public TableCell() {
		// The renderer is given this cell, so each cell owns its own renderer.
		this.renderer = new ReportDesignTableCellRenderer(this);
		this._format = new CellFormat();
	}

	public CellBorder2 getBorderInfo() {
		return (this._format == null ? null : this._format._borderInfo);
	}

	/**
	 * Creates the border on first use, with width 1 on all four sides and the default no-border
	 * color. It is stored in the format, so later calls return the same object. Every border
	 * setter goes through here and never sees a null border.
	 */
	public CellBorder2 ensureBorderInfo() {
		CellFormat format = this._format;
		CellBorder2 borderInfo = this.getBorderInfo();
		if (borderInfo == null) {
			borderInfo = new CellBorder2(1, 1, 1, 1, BillFormBorderInfo.defaultNoBorderColor);
			format._borderInfo = borderInfo;
		}

		return (borderInfo);
	}

	public void setBorderInfo(CellBorder2 border) {
		this._format._borderInfo = border;
	}

	public void setBorderColor(Color color) {
		this.ensureBorderInfo().setBorderColor(color);
	}

	public void setBorderInsets() {
	}

	public void setBorder(int borderWidth) {
		this.ensureBorderInfo().setBorder(borderWidth);
	}

	public void setLeftWidth(int borderWidth) {
		this.ensureBorderInfo().setLeftWidth(borderWidth);
	}

	public void setTopWidth(int borderWidth) {
		this.ensureBorderInfo().setTopWidth(borderWidth);
	}

	public void setRightWidth(int borderWidth) {
		this.ensureBorderInfo().setRightWidth(borderWidth);
	}

	public void setBottomWidth(int borderWidth) {
		this.ensureBorderInfo().setBottomWidth(borderWidth);
	}



	/**
	 * Turns empty strings into null for value and type. For example, "" becomes null, while null
	 * and "abc" stay as they are.
	 */
	public void format() {
		if (this.value != null && this.value.isEmpty()) {
			this.setValue(null);
		}

		if (this.type != null && this.type.isEmpty()) {
			this.setType(null);
		}
	}

	/** 获取字体 */
	public Font getFont() {
		return this._format._font;
	}

	/** 获取背景色 */
	public Color getBackGroundColor() {
		return this._format._backColor;
	}

	/** 获取前景色 */
	public Color getForeGroundColor() {
		return this._format._foreColor;
	}

	/** 以字符串形式返回背景色 */
	public String getBackGroundColorString() {
		// Returns null when no color is set, so an unset color stays distinct from every real
		// color.
		if (this._format._backColor == null) {
			return null;
		} else {
			return PropertyTools.colorToString(this._format._backColor);
		}
	}

	/** 以字符串形式返回前景色 */
	public String getForeGroundColorString() {
		if (this._format._foreColor == null) {
			return null;
		} else {
			return PropertyTools.colorToString(this._format._foreColor);
		}
	}

	/** 获取渲染对象 */
	public DefaultTableCellRenderer getRenderer() {
		return this.renderer;
	}

	/** 获取表格类型 */
	public String getType() {
		return type;
	}

	/** 获取表格值 */
	public String getValue() {
		return value;
	}

	/** 设置背景色 */
	public void setBackGroundColor(String backgroundColor) {
		// A null or empty string clears the color; any other string is parsed by PropertyTools.
		// The renderer gets the same Color so drawing matches the stored format.
		Color backGroundColor = null;
		if (!(backgroundColor == null) && !backgroundColor.isEmpty()) {
			backGroundColor = PropertyTools.stringToColor(backgroundColor);
		}
		
		this._format._backColor = backGroundColor;
		this.renderer.setBackground(backGroundColor);
	}

	/** 设置字体 */
	public void setFont(Font font) {
		this._format._font = font;
	}

	/** 设置前景色 */
	public void setForeGroundColor(String foregroundColor) {
		Color foreGroundColor = null;
		if (!(foregroundColor == null) && !foregroundColor.isEmpty()) {
			foreGroundColor = PropertyTools.stringToColor(foregroundColor);
		}
		
		this._format._foreColor = foreGroundColor;
		this.renderer.setForeground(foreGroundColor);
	}

	/** 设置字号 */
	public void setSize(int size) {
		// The float cast selects the deriveFont overload that changes the size and keeps the
		// style; an int argument would set the style instead. The font must be non-null.
		this._format._font = this._format._font.deriveFont((float)size);
	}

	/** 设置字样 */
	public void setStyle(int style) {
		// The int overload changes only the style, so any size set earlier is kept.
		this._format._font = this._format._font.deriveFont(style);
	}

	/** 设置表格类型 */
	public void setType(String type) {
		this.type = type;
	}

	/** 设置表格值 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	/** 单元格内字体加粗或者减少加粗 */
	public void setBold(JTable table, boolean isBlod) {
		// Without its own font, the cell starts from the table's font.
		if (this._format._font == null) {
			this._format._font = table.getFont();
		}
		// Example: an italic font has style 2. Bold on gives 2|1 = 3; bold off from 3 gives 3&~1 =
		// 2, so italic is kept.
		int style = this._format._font.getStyle();
		/**
		 * isBlod为true,要求单元格字体加粗 style与Font.BOLD运算&得到1 isBlod=false 要求字体不加粗
		 * style消除Font.BOLD的标志,即style&~1，
		 */
		if (isBlod) {
			style = style | Font.BOLD; // 0 0 0 0 + 0 1 = 0 1 加字体加粗标志
		} else {
			style = style & ~Font.BOLD; // 0 1 0 1 & （1 1 1 0 ） = 0 1 0 0消除标志
		}

		this._format._font = this._format._font.deriveFont(style);
	}

	public void setItalic(JTable table, boolean isItalic) {
		if (this._format._font == null) {
			this._format._font = table.getFont();
		}
		int style = this._format._font.getStyle();

		/**
		 * isItalic为true,要求单元格字体为斜体 style加上Font.ITALIC的标志 isItalic=false 要求字体不为斜体
		 * style消除Font.ITALIC的标志,即style&~2，
		 */
		if (isItalic) {
			// 斜体
			style = style | Font.ITALIC; // 0 0 0 0 + 1 0 = 1 0 加斜体标志
		} else {
			// 非斜体
			style = style & ~Font.ITALIC; // 0 1 1 0 & （1 1 0 1 ） = 0 1 0 0消除标志
		}

		this._format._font = this._format._font.deriveFont(style);
	}

	/**
	 * align is a SwingConstants value. It is stored only in the renderer, which is where
	 * generateXML reads it back.
	 */
	public void setAlign(boolean isHorizontalAlign, int align) {
		if (isHorizontalAlign) {
			this.renderer.setHorizontalAlignment(align);
		} else {
			this.renderer.setVerticalAlignment(align);
		}
	}

	@Override
	public void generateXML(Element cellNode) {
		// Text is written only for a non-empty value, so null and "" both give an element with no
		// text.
		if ((this.getValue() != null) && !this.getValue().isEmpty()) {
			cellNode.setText(this.getValue());
		}

		cellNode.addAttribute("Type", this.getType()).addAttribute("BackColor", this.getBackGroundColorString()).addAttribute("ForeColor", this.getForeGroundColorString());

		if (this._format._borderInfo != null) {
			this._format._borderInfo.generateXML(cellNode.addElement("Border"));
		}

		int hAlign = this.renderer.getHorizontalAlignment();
		int vAlign = this.renderer.getVerticalAlignment();
		// Writing these only when they differ from their defaults keeps the XML short. When an
		// attribute is absent, creatByXML leaves the default in place.
		if (hAlign != TableCell.defaultHorizontalAlignment) {
			cellNode.addAttribute("HAlign", String.valueOf(hAlign));
		}
		if (vAlign != TableCell.defaultVerticalAlignment) {
			cellNode.addAttribute("VAlign", String.valueOf(vAlign));
		}
		if(this._format._autoSize != 0){
			cellNode.addAttribute("AutoSize", String.valueOf(this._format._autoSize));
		}
		if(this.group != "normal"){
			cellNode.addAttribute("Group", this.group);
		}
		if(this.group != "normal"){
			cellNode.addAttribute("Group", this.group);
		}
		if(this.landscapeLock){
			cellNode.addAttribute("Lock", String.valueOf(this.landscapeLock));
		}
	}

	@Override
	public void creatByXML(Element cellNode) {
		// Color strings go through the color setters, so the renderer is updated as well as the
		// format.
		this.setType(cellNode.attributeValue("Type"));
		this.setValue(cellNode.getText());
		this.setBackGroundColor(cellNode.attributeValue("BackColor"));
		this.setForeGroundColor(cellNode.attributeValue("ForeColor"));

		String HAlignment = cellNode.attributeValue("HAlign");
		String VAlignment = cellNode.attributeValue("VAlign");

		String isLock = cellNode.attributeValue("Lock");
		
		if (HAlignment != null) {
			// Integer.parseInt throws NumberFormatException if the attribute is not a whole
			// number.
			this.renderer.setHorizontalAlignment(Integer.parseInt(HAlignment));
		}
		if (VAlignment != null) {
			this.renderer.setVerticalAlignment(Integer.parseInt(VAlignment));
		}
		String process = cellNode.attributeValue("AutoSize");
		if (process != null) {
			this._format._autoSize = Integer.parseInt(process);
		}
		
		String sg = cellNode.attributeValue("Group");
		if (sg != null) {
			this.group = sg;
		}
		if (isLock != null) {
			// Boolean.parseBoolean returns true only for "true", ignoring case; any other text
			// unlocks the cell.
			this.landscapeLock = Boolean.parseBoolean(isLock);
		}
	}
}
