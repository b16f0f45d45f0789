/*
 * Reads and writes a print template's table offsets, which are stored as integer attributes
 * tableleft and tabletop on the root of the template XML. The stored numbers are ten times the
 * offsets the callers pass and receive. The template file is located through
 * BillPrintModelLocalResolver from a configuration name and a print key, and it is parsed with
 * external entities turned off. The setter saves the changed document back to the same path.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ModPrint {
	/**
	 * Returns tableleft times 0.1, so an attribute of 25 gives 2.5.
	 */
	public static Double GetPrintOffSetX(String ConfigName, String sPrintKey) throws JDOMException, IOException{
		String sFilePath = BillPrintModelLocalResolver.getInstance(ConfigName).ensureLocalAbsTemplateFileName(sPrintKey);
		SAXBuilder builder = null;
		Document xmlDomDefine = null;
		String Value = "0.0";
		try {
			builder = new SAXBuilder(false);
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDomDefine = builder.build(new File(sFilePath));
			Element xmlDefineRoot  = xmlDomDefine.getRootElement();
			Value = xmlDefineRoot.getAttributeValue("tableleft");
		} catch (Exception e) {}
		return VariantConvertor.toDouble(Value) * 0.1;
	}
	
	/**
	 * Same as GetPrintOffSetX, but it reads tabletop, the vertical offset.
	 */
	public static Double GetPrintOffSetY(String ConfigName, String sPrintKey) throws JDOMException, IOException{
		String sFilePath = BillPrintModelLocalResolver.getInstance(ConfigName).ensureLocalAbsTemplateFileName(sPrintKey);
		SAXBuilder builder = null;
		Document xmlDomDefine = null;
		String Value = "0.0";
		try {
			builder = new SAXBuilder(false);
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDomDefine = builder.build(new File(sFilePath));
			Element xmlDefineRoot  = xmlDomDefine.getRootElement();
			Value = xmlDefineRoot.getAttributeValue("tabletop");
		} catch (Exception e) {}
		return VariantConvertor.toDouble(Value) * 0.1;
	}
	
	
	/**
	 * A null or empty print key raises BKError before any file is touched.
	 */
	public static void SetPrintOffSet(String ConfigName, String sPrintKey, Double OffSetX, Double OffSetY) throws JDOMException, IOException  {
		if (sPrintKey != null && !sPrintKey.equals(""))
		{
			String sFilePath = BillPrintModelLocalResolver.getInstance(ConfigName).ensureLocalAbsTemplateFileName(sPrintKey) ;
			
			SAXBuilder builder = new SAXBuilder(false);
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document xmlDomDefine = builder.build(new File(sFilePath));
			Element xmlDefineRoot  = xmlDomDefine.getRootElement();
			
			// Both offsets are stored as integers in tenths to match the 0.1 factor the getters
			// apply; for example, 2.5 and 1.5 become tableleft 25 and tabletop 15.
			int X = VariantConvertor.toInt(OffSetX * 10.0);
			int Y = VariantConvertor.toInt(OffSetY * 10.0);
			
			xmlDefineRoot.setAttribute("tableleft", VariantConvertor.toString(Integer.valueOf(X)));
			xmlDefineRoot.setAttribute("tabletop", VariantConvertor.toString(Integer.valueOf(Y)));
			XMLOutputter xmlOut = new XMLOutputter();  
			// The document is written back to the path it was read from, replacing the template
			// file.
			xmlOut.output(xmlDomDefine,new FileOutputStream(sFilePath));
		}else{
			throw new BKError(12345, "SetPrintOffSet","打印模板没有选择 ");
		}

	}
}
