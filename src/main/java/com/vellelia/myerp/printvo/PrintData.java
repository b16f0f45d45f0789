/*
 * Holds the settings of one print-template cell, such as its kind, field or formula keys, images,
 * layout flags and the text to print, and moves them between three forms. A DOM element is written
 * by writeXMLElement and read by readXMLElement, a byte stream by putBytes and toObject, and
 * another instance is copied by clone. Each reader depends on its writer: the XML pair matches on
 * attribute names and the byte pair on position, so a new field needs both sides of a pair. The
 * text to print is absent from the XML form. The page-visibility flag and printStream are in none
 * of the three forms, and getPrintText hides the text while that flag is false.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.Formatter2;

/**
 * 只用于打印模版使用
 *
 */
public class PrintData  implements Serializable{
	/**
	 * Holds one of the cell-type constants eSTATIC to eMULTICOLUMN (0 to 8); the constructor and
	 * reset both set it to eSTATIC.
	 */
	private Integer cellType;//celltype="0" 
	private String cellName = "";//cellname="单元格L181" 

	/**
	 * Boxed, so it can be null; writeXMLElement then omits the OverText attribute, while clone
	 * copies the null and putBytes passes it to ByteUtils as is.
	 */
	private Integer OverText = 0; //是否允许溢出
	
	private String formulaCaption;//formulacaption="" 公式,标签
	private String formulaKey;//formulakey="" 公式,key
	private String fieldkey;//fieldkey="" 字段,key
	private String fieldnumformat;//fieldnumformat="" 字段-按数字格式调整输出[数字间隙，保留位数，0补齐]
	private Integer fieldmergesamevalue = 0;//fieldmergesamevalue="0" 合并具有相同值
	private Integer sysinfotype = 0;//sysinfotype="0" 系统信息类型
	private String srcfieldkey;//srcfieldkey="" 资源,字段
	private String tgtfieldkey;//tgtfieldkey="" 目标,字段
	private String breaklinerule;
	private String BmpFile;//BmpFile="" 位图文件名称
	private String picField;//图片对应的字段key
	private String backimage;//backimage="" 背景图

	/**
	 * Kept as the raw comma-separated text; this class never splits it, and writeXMLElement writes
	 * it only when non-null.
	 */
	private String ColumnAngles;//每列旋转的角度(角度值,用逗号分离,角度值表示一列的,n遍历列中的文本)
	
    /**
     * Not reset, not copied by clone and not written by any writer here, so a stream set on one
     * instance never reaches a copy or a reloaded one.
     */
    private InputStream printStream = null;

    /**
     * Default 0; clone unboxes it and writeXMLElement calls toString on it without a null check,
     * so it must stay non-null for both.
     */
    private Integer PrintQRCode = 0;
    
	/**
	 * Only the byte form carries this text; readXMLElement never assigns it, so it keeps whatever
	 * value it had before the XML was read.
	 */
	private String printText= "";
	private Integer horzlock = 0;//文字在单元格水平锁定 0不锁定 1锁定

	private String visible = "";//可见性
	private Integer linkwidthnext = 0;//如果比不断言后面的宽度,则将上面的宽度跟后面的一致

	/**
	 * When false, getPrintText returns an empty string whatever printText holds; set only through
	 * the boolean overload of setVisible, which is separate from the String field visible.
	 */
	private boolean visiblepage = true;
	
	/** 填补打印标记 */	
	private Integer fillprint = 0;
	
	/**
	 * Expected to hold a MERGE_SAME_* value; like PrintQRCode it must be non-null for clone and
	 * writeXMLElement, which unbox or stringify it unchecked.
	 */
	private Integer mergesame = 0;//此单元格内容与相邻单元格相同时不重复打印，独立的真正意义合并单元格的内容

    /**
     * Cell-type codes held in cellType.
     */
    public static final int	eSTATIC			 = 0;
    public static final int eSYSTEMINFO		 = 1;//celltype="1" 系统信息
	public static final int	eFIELD			 = 2;//celltype="2" 字段
	public static final int	eFORMULA		 = 3;//celltype="3" 公式
	public static final int	eBITMAP			 = 4;//celltype="4" 位图
	public static final int	ePICFIELD		 = 5;//celltype="5" 图片字段
	public static final int	eEXPANDFIELD	 = 6;
	public static final int eWYSIWIG		 = 7; // 富文本
	public static final int	eMULTICOLUMN		 = 8; // 竖向文字

	/**
	 * Codes for sysinfotype; the comments give the text each one prints.
	 */
	public static final int eSYS_INFOTIME    = 0; // 系统时间
	public static final int eSYS_INFODATE    = 1; // 系统日期
	public static final int eSYS_INFOPAGE1	 = 2; // 第 N 页,/总 M 页
	public static final int eSYS_INFOPAGE2	 = 3; // 第 N 页,共 M 页
	public static final int eSYS_INFOPAGE1_E = 4; // Page N of M
	public static final int eSYS_INFOPAGE2_E = 5; // Page N
	
	/**
	 * Values for mergesame.
	 */
	public static final int MERGE_SAME_NONE = 0;
	public static final int MERGE_SAME_INDEPENDENT = 1;//合并单元格
	public static final int MERGE_SAME_DEPENDENT = 2;//合并相同数据区域

	public static final int eSYS_INFOPAGE3_E = 6;
	
	/**
	 * Only cellType is set here; other fields keep their declared defaults, so keys such as
	 * fieldkey start null while cellName, visible and printText start empty and the Integer flags
	 * start at 0.
	 */
	public PrintData(){
		this.cellType = eSTATIC;
	}

	/**
	 * Machine id read by the native print.dll, which the caller loads first.
	 */
	public static native String h();
	
	/**
	 * Returns the template settings to the constructor state: numeric flags back to 0, cellName to
	 * empty and the other string keys to null. printText, horzlock, visible, linkwidthnext,
	 * fillprint, mergesame, the page flag and printStream are left as they are.
	 */
	public void reset() {
		this.cellType = eSTATIC;
		this.cellName = "";
		OverText = 0;
		this.formulaCaption = null;
		this.formulaKey = null;
		this.fieldkey = null;
		this.fieldnumformat = null;
		this.fieldmergesamevalue = 0;
		this.sysinfotype = 0;
		this.srcfieldkey = null;
		this.tgtfieldkey = null;
		this.breaklinerule =null;
		this.BmpFile = null;
		this.picField = null;
		this.backimage = null;
		this.ColumnAngles = null;
		this.PrintQRCode = 0;
	}

	/** 单元格Code */	
	public String getCellname() {
		return cellName;
	}
	/** 单元格Code */	
	public void setCellname(String cellname) {
		this.cellName = cellname;
	}

	/** 单元格类型 - 系统信息、字段、公式、位图、图片、扩展字段、富文本、多列文字*/
	public Integer getCelltype() {
		return cellType;
	}

	/** 单元格类型 - 系统信息、字段、公式、位图、图片、扩展字段、富文本、多列文字*/	
	public void setCelltype(Integer celltype) {
		this.cellType = celltype;
	}

	/** 合并具有相同值 */	
	public Integer getFieldmergesamevalue() {
		return fieldmergesamevalue;
	}

	/** 合并具有相同值 */	
	public void setFieldmergesamevalue(Integer fieldmergesamevalue) {
		this.fieldmergesamevalue = fieldmergesamevalue;
	}
	/** 字段-按数字格式调整输出[数字间隙，保留位数，0补齐] */	
	public String getFieldnumformat() {
		return fieldnumformat;
	}

	/** 字段-按数字格式调整输出[数字间隙，保留位数，0补齐] */	
	public void setFieldnumformat(String fieldnumformat) {
		this.fieldnumformat = fieldnumformat;
	}
	/** 公式,标签 */	
	public String getFormulacaption() {
		return formulaCaption;
	}
	/** 公式,标签 */	
	public void setFormulacaption(String formulacaption) {
		this.formulaCaption = formulacaption;
	}
	/** 公式，key */
	public String getFormulakey() {
		return formulaKey;
	}
	/** 公式，key */
	public void setFormulakey(String formulakey) {
		this.formulaKey = formulakey;
	}
	/** 是否允许溢出打印 */
	public Integer getOverText() {
		return OverText;
	}
	/** 是否允许溢出打印 */
	public void setOverText(Integer overText) {
		this.OverText = overText;
	}
	public String getColumnAngles() {
		return ColumnAngles;
	}
	public void setColumnAngles(String ColumnAngles) {
		this.ColumnAngles = ColumnAngles;
	}
	/** 系统信息类型 - 当前时间、当前日期、第 N 页,/总 M 页、 第 N 页,共 M 页、Page N of M、Page N*/		
	public Integer getSysinfotype() {
		return sysinfotype;
	}
	/** 系统信息类型 - 当前时间、当前日期、第 N 页,/总 M 页、 第 N 页,共 M 页、Page N of M、Page N*/		
	public void setSysinfotype(Integer sysinfotype) {
		this.sysinfotype = sysinfotype;
	}
	/** 字段 */
	public String getFieldkey() {
		return fieldkey;
	}
	/** 字段 */
	public void setFieldkey(String fieldkey) {
		this.fieldkey= fieldkey;
	}
	/** 资源，字段 */
	public String getSrcfieldkey() {
		return srcfieldkey;
	}
	/** 资源，字段 */
	public void setSrcfieldkey(String srcfieldkey) {
		this.srcfieldkey = srcfieldkey;
	}
	/** 目标，字段 */
	public String getTgtfieldkey() {
		return tgtfieldkey;
	}
	public void setTgtfieldkey(String tgtfieldkey) {
		this.tgtfieldkey = tgtfieldkey;
	}
	public String getBmpFile() {
		return BmpFile;
	}
	public void setBmpFile(String bmpFile) {
		this.BmpFile = bmpFile;
	}
	public String getPicField() {
		return picField;
	}
	public void setPicField(String picField) {
		this.picField = picField;
	}
	public String getBackimage() {
		return backimage;
	}
	public void setBackimage(String backimage) {
		this.backimage = backimage;
	}
	
	public void setPrintText(String printText) {
		this.printText = printText;
	}
	/**
	 * clone copies text through this getter, so copying a source whose page flag is false gives
	 * the copy an empty printText rather than the stored one.
	 */
	public String getPrintText() {
		if(false == visiblepage)
		{
			return "";
		}
		else
			return printText;
	}  
	
	public void setHorzlock(Integer horzlock) {
		this.horzlock = horzlock;
	}
	public Integer getHorzlock() {
		return this.horzlock;
	}
	/**
	 * @param visible  可见性
	 */
	public void setVisible(String visible) {
		this.visible = visible;
	}
	public String getVisible() {
		return this.visible;
	}
	/**
	 * 如果比不断言后面的宽度,则将上面的宽度跟后面的一致
	 */
	public void setLinkwidthnext(Integer isAssertWidth) {
		this.linkwidthnext = isAssertWidth;
	}
	public Integer getLinkwidthnext() {
		return this.linkwidthnext;
	}
	
	
	/** 打印流 */
	public InputStream getPrintStream() {
		return printStream;
	}
	/** 打印流 */
	public void setPrintStream(InputStream printText){
		this.printStream = printText;
	}

	/**
	 * Overwrites this object from source field by field, making new Integer and String objects so
	 * the copy shares no instances, and keeping nulls as nulls. The page flag and printStream are
	 * not copied. mergesame and PrintQRCode are unboxed without a null check, so if either is null
	 * on source this throws NullPointerException after the earlier fields have already been
	 * replaced.
	 */
	public void clone(PrintData source) {
		if(source.getCelltype() != null){
			cellType = new Integer(source.getCelltype().intValue());
		}else{
			cellType = null;
		}
		if(source.getCellname() != null){
			cellName = new String(source.getCellname());
		}else{
			cellName = null;
		}
		
		if(source.getOverText()!= null){
			this.OverText = new Integer(source.getOverText().intValue());
		}else{
			this.OverText=null;
		}
		
		if(source.getFormulacaption() != null){
			this.formulaCaption = new String(source.getFormulacaption());
		}else{
			this.formulaCaption = null;
		}
		if(source.getFormulakey() != null){
			this.formulaKey = new String(source.getFormulakey());
		}else{
			this.formulaKey = null;
		}
		if(source.getFieldkey() != null){
			this.fieldkey = new String(source.getFieldkey());
		}else{
			this.fieldkey = null;
		}
		if(source.getFieldnumformat() != null){
			this.fieldnumformat = new String(source.getFieldnumformat());
		}else{
			this.fieldnumformat = null;
		}
		if(source.getFieldmergesamevalue() != null){
			this.fieldmergesamevalue = new Integer(source.getFieldmergesamevalue().intValue());
		}else{
			this.fieldmergesamevalue = null;
		}
		if(source.getSysinfotype() != null){
			this.sysinfotype = new Integer(source.getSysinfotype().intValue());
		}else{
			this.sysinfotype = null;
		}
		if(source.getSrcfieldkey() != null){
			this.srcfieldkey = new String(source.getSrcfieldkey());
		}else{
			this.srcfieldkey = null;
		}
		if(source.getTgtfieldkey() != null){
			this.tgtfieldkey = new String(source.getTgtfieldkey());
		}else{
			this.tgtfieldkey =null;
		}
		if(source.getBreakLineRule() != null){
			this.breaklinerule = new String(source.getBreakLineRule());
		}else{
			this.breaklinerule = null;
		}
		if(source.getBmpFile() != null){
			this.BmpFile = new String(source.getBmpFile());
		}else{
			this.BmpFile = null;
		}
		if(source.getPicField() != null){
			this.picField = new String(source.getPicField());
		}else{
			this.picField = null;
		}
		if(source.getBackimage() != null){
			this.backimage = new String(source.getBackimage());
		}else{
			this.backimage = null;
		}
		if ( source.getHorzlock() != null )
			this.horzlock = new Integer(source.getHorzlock().intValue());
		else
			this.horzlock = null;
		if(source.getVisible() != null){
			this.visible = new String(source.getVisible());
		}else{
			this.visible = null;
		}
		if(source.getLinkwidthnext() != null){
			this.linkwidthnext = new Integer(source.getLinkwidthnext().intValue());
		}else{
			this.linkwidthnext = null;
		}
		if (source.getFillprint() != null)
			this.fillprint = new Integer(source.getFillprint().intValue());
		else
			this.fillprint = null;
		// Reads through getPrintText, not the field, which is why a hidden source yields "" here.
		if (source.getPrintText() != null) {
			this.printText = new String(source.getPrintText());
		}
		else {
			this.printText = null;
		}
		
		if (source.getColumnAngles() != null) {
			this.ColumnAngles = new String(source.getColumnAngles());
		}else {
			this.ColumnAngles = null;
		}
		this.mergesame = new Integer(source.getMergesame().intValue());
		this.PrintQRCode =  new Integer(source.getPrintQRCode().intValue());
	}
	
	/**
	 * @param isVisablePage   是分页打印的第一页时,打印
	 * 分页 并且是 分页打印的第一页，每页显示一次
	 */
	public void setVisible(boolean isVisablePage) {
		// Overloads setVisible(String) but sets the separate page flag that getPrintText checks,
		// not the visible string.
		this.visiblepage = isVisablePage;
	}

	/**
	 * Reports the page flag, not the String visible field.
	 */
	public boolean isVisible() {
		return this.visiblepage;
	}

	/** 填补打印标记 */
	public void setFillprint(Integer val) {
		this.fillprint = val;
	}

	/** 填补打印标记 */
	public Integer getFillprint() {
		return this.fillprint;
	}
	/**
	 * 此单元格内容与相邻单元格相同时不重复打印
	 * @param val
	 */
	public void setMergesame(Integer val) {
		this.mergesame = val;
	}

	public Integer getMergesame() {
		return this.mergesame;
	}
	
	/**
	 * Native; the library that implements it has to be loaded before the first call, otherwise the
	 * JVM throws UnsatisfiedLinkError, and fetchNativeKey below carries the same requirement since
	 * it only returns this value.
	 */
	public native static String r();
	public static String fetchNativeKey() {
		return r();
	}

	public void setBreakLineRule(String breakLineRule) {
		this.breaklinerule = breakLineRule;
	}
	
	public String getBreakLineRule() {
		return breaklinerule;
	}
	
	public void setPrintQRCode(Integer printQRCode) {
		this.PrintQRCode = printQRCode;
	}
	
	public Integer getPrintQRCode() {
		return PrintQRCode;
	}

	/**
	 * Writes each setting as an attribute of element under the names readXMLElement looks up; doc
	 * is not used and the result is always true. Only celltype, OverText, sysinfotype, fillprint,
	 * horzlock, linkwidthnext and ColumnAngles are skipped when null. printText is not written at
	 * all.
	 */
	public boolean writeXMLElement(Document doc, Element element) {

		if (this.cellType != null)
			element.setAttribute("celltype", cellType.toString());

		element.setAttribute("cellname", cellName);

		if (this.OverText != null) {
			element.setAttribute("OverText", OverText.toString());
		}
		element.setAttribute("formulacaption", formulaCaption);
		element.setAttribute("formulakey", formulaKey);
		element.setAttribute("fieldkey", fieldkey);
		element.setAttribute("fieldnumformat", fieldnumformat);
		// fieldmergesamevalue, mergesame and PrintQRCode are stringified unchecked, so a null in
		// any of them throws NullPointerException partway through, leaving the earlier attributes
		// already set.
		element.setAttribute("fieldmergesamevalue", fieldmergesamevalue.toString());
		element.setAttribute("mergesame", mergesame.toString());
		
		if (this.sysinfotype != null)
			element.setAttribute("sysinfotype", sysinfotype.toString());

		element.setAttribute("srcfieldkey", srcfieldkey);
		element.setAttribute("tgtfieldkey", tgtfieldkey);
		element.setAttribute("breaklinerule", breaklinerule);
		element.setAttribute("BmpFile", BmpFile);
		element.setAttribute("picField", picField);
		element.setAttribute("backimage", backimage);

		if (this.fillprint != null)
			element.setAttribute("fillprint", fillprint.toString());

		if (this.horzlock != null)
			element.setAttribute("horzlock", horzlock.toString());

		element.setAttribute("visible", visible);

		if (this.linkwidthnext != null)
			element.setAttribute("linkwidthnext", linkwidthnext.toString());
		if (this.ColumnAngles != null) 
			element.setAttribute("ColumnAngles", ColumnAngles);
		element.setAttribute("PrintQRCode",this.PrintQRCode.toString());
		return true;
	}

	/**
	 * Appends 23 values through ByteUtils in a fixed order with no names or count. toObject relies
	 * purely on that order, so adding, removing or swapping a write without the matching read
	 * shifts every later value into the wrong field.
	 */
	public void putBytes(ByteArrayOutputStream stream) throws IOException {
		ByteUtils.writeInteger(stream, cellType);
		ByteUtils.writeString(stream, cellName);
		ByteUtils.writeInteger(stream, OverText);
		ByteUtils.writeString(stream, formulaCaption);
		ByteUtils.writeString(stream, formulaKey);
		ByteUtils.writeString(stream, fieldkey);
		ByteUtils.writeString(stream, fieldnumformat);
		ByteUtils.writeInteger(stream, fieldmergesamevalue);
		ByteUtils.writeInteger(stream, sysinfotype);
		ByteUtils.writeString(stream, srcfieldkey);
		ByteUtils.writeString(stream, tgtfieldkey);
		ByteUtils.writeString(stream, breaklinerule);
		ByteUtils.writeString(stream, BmpFile);
		ByteUtils.writeString(stream, picField);
		ByteUtils.writeString(stream, backimage);
		ByteUtils.writeString(stream, ColumnAngles);
		ByteUtils.writeInteger(stream, horzlock);
		ByteUtils.writeString(stream, visible);
		ByteUtils.writeInteger(stream, linkwidthnext);
		ByteUtils.writeInteger(stream, fillprint);
		// The stored field, not getPrintText, so a cell hidden by the page flag still keeps its
		// text in the byte form.
		ByteUtils.writeString(stream, printText);
		ByteUtils.writeInteger(stream, mergesame);
		ByteUtils.writeInteger(stream, PrintQRCode);
	}

	/**
	 * Reads the values putBytes wrote, in the same order, overwriting every serialized field; the
	 * stream has to be positioned at the start of such a record. The page flag and printStream are
	 * untouched.
	 */
	public void toObject(ByteArrayInputStream stream) throws IOException {
		this.cellType = ByteUtils.readInteger(stream);
		this.cellName = ByteUtils.readString(stream);
		this.OverText = ByteUtils.readInteger(stream);
		this.formulaCaption = ByteUtils.readString(stream);
		this.formulaKey = ByteUtils.readString(stream);
		this.fieldkey = ByteUtils.readString(stream);
		this.fieldnumformat = ByteUtils.readString(stream);
		this.fieldmergesamevalue = ByteUtils.readInteger(stream);
		this.sysinfotype = ByteUtils.readInteger(stream);
		this.srcfieldkey = ByteUtils.readString(stream);
		this.tgtfieldkey = ByteUtils.readString(stream);
		this.breaklinerule = ByteUtils.readString(stream);

		this.BmpFile = ByteUtils.readString(stream);
		this.picField = ByteUtils.readString(stream);
		this.backimage = ByteUtils.readString(stream);
		this.ColumnAngles = ByteUtils.readString(stream);
		this.horzlock = ByteUtils.readInteger(stream);
		this.visible = ByteUtils.readString(stream);
		this.linkwidthnext = ByteUtils.readInteger(stream);
		this.fillprint = ByteUtils.readInteger(stream);
		this.printText = ByteUtils.readString(stream);
		// The last two values; a field appended to putBytes needs its read appended here at the
		// same position to keep both orders aligned.
		this.mergesame = ByteUtils.readInteger(stream);
		this.PrintQRCode = ByteUtils.readInteger(stream);
	}

	/**
	 * Replaces each listed field with what Formatter2 reads for the attribute of the same name, so
	 * the names must match those writeXMLElement uses. printText, the page flag and printStream
	 * are left alone; doc is not used and the result is always true.
	 */
	public boolean readXMLElement(Document doc, Element element) {

		this.cellType = Formatter2.readIntegerAttribute("celltype", element);

		this.cellName = Formatter2.readStringAttribute("cellname", element);

		this.OverText = Formatter2.readIntegerAttribute("OverText", element);

		this.formulaCaption = Formatter2.readStringAttribute("formulacaption", element);

		this.formulaKey = Formatter2.readStringAttribute("formulakey", element);

		this.fieldkey = Formatter2.readStringAttribute("fieldkey", element);

		this.fieldnumformat = Formatter2.readStringAttribute("fieldnumformat", element);

		this.fieldmergesamevalue = Formatter2.readIntegerAttribute("fieldmergesamevalue", element);

		this.mergesame = Formatter2.readIntegerAttribute("mergesame", element);

		this.sysinfotype = Formatter2.readIntegerAttribute("sysinfotype", element);

		this.srcfieldkey = Formatter2.readStringAttribute("srcfieldkey", element);

		this.tgtfieldkey = Formatter2.readStringAttribute("tgtfieldkey", element);

		this.breaklinerule = Formatter2.readStringAttribute("breaklinerule", element);

		this.BmpFile = Formatter2.readStringAttribute("BmpFile", element);

		this.picField = Formatter2.readStringAttribute("picField", element);

		this.backimage = Formatter2.readStringAttribute("backimage", element);

		this.fillprint = Formatter2.readIntegerAttribute("fillprint", element);

		this.horzlock = Formatter2.readIntegerAttribute("horzlock", element);

		this.visible = Formatter2.readStringAttribute("visible", element);

		this.linkwidthnext = Formatter2.readIntegerAttribute("linkwidthnext", element);

		this.ColumnAngles = Formatter2.readStringAttribute("ColumnAngles", element);
		
		this.PrintQRCode = Formatter2.readIntegerAttribute("PrintQRCode", element);

		return true;
	}
}
