/*
 * Supplies the table definition for DB_Circulation and caches it in static fields for the life of
 * the class. InitCheck first resolves the definition file path, once, under the server config
 * directory. If the file is missing, it builds the six-column definition in code and writes it out
 * as indented XML. If the file is found and nothing is cached yet, it parses the file instead.
 * Later calls return the cached BillMetaDataTable, which CCInitHelper hands to DecodeHelper to get
 * the SQL it runs when the table is absent.
 */
package com.vellelia.myerp.workflow.circulation;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.workflow.db.config.BillMetaDataCoulmn;
import com.vellelia.myerp.workflow.db.config.BillMetaDataTable;

import com.vellelia.myerp.workflow.db.config.DataType;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CCCHelper {

	/**
	 * Cached definition, set by either branch of InitCheck and returned by every call.
	 */
	private static BillMetaDataTable metaTable = null;
	/**
	 * Full path of the definition file, computed on the first InitCheck and reused afterwards.
	 */
	private static String configPath = null;
	
	public static String getServerConfigPath()
	{
		return SPM.getServerConfigPath();
	}
	
	/**
	 * Because the path is cached, a later change to the server config path is not picked up. If
	 * the file is missing on a call, the definition is rebuilt and the file rewritten even when a
	 * cached table already exists.
	 */
	public final static BillMetaDataTable InitCheck(MBillContext _context) throws IOException, ParserConfigurationException, TransformerException, SAXException
	{		
		if(CCCHelper.configPath == null){
			// Resolves to <serverConfigPath>/Module/SCM/DBDefinition/Circulate.xml, using the
			// platform separator.
			CCCHelper.configPath = CCCHelper.getServerConfigPath() + File.separator + "Module" + File.separator + "SCM"
					+ File.separator + "DBDefinition" + File.separator + "Circulate.xml";
		}
		

		
		File configFile = new File(configPath);

		if (!configFile.exists()) {
	
			// Creates any missing parent directories so that createNewFile and the
			// FileOutputStream below can write the file.
			configFile.getParentFile().mkdirs();
			
			
			metaTable = new BillMetaDataTable();
			metaTable.setKey("DB_Circulation");
			
			// BillID and OptID both get setPK(true), so the key is the pair: at most one row per
			// BillID and OptID. CCInitHelper relies on this when it checks before inserting.
			BillMetaDataCoulmn column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.INTEGER);
			column.setKey("BillID");
			column.setPK(true);
			
			metaTable.Add(column);
			
			column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.VARCHAR);
			column.setDataTypePara("100");
			column.setKey("MetaKey");			
			metaTable.Add(column);
			
			column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.INTEGER);
			column.setKey("OptID");
			column.setPK(true);
			
			metaTable.Add(column);
			
			
			column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.INTEGER);
			column.setKey("State");
			
			metaTable.Add(column);

			column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.DATETIME);
			column.setKey("CreateTime");
			
			metaTable.Add(column);
			
			column = new BillMetaDataCoulmn(metaTable);
			
			column.setDataType(DataType.VARCHAR);
			column.setDataTypePara("100");
			column.setKey("CCTip");			
			metaTable.Add(column);
			
			
			configFile.createNewFile();

			// Serialises the definition as follows: a root element named by getMetaName is filled
			// by WriteProperties at level 1. It is transformed to XML indented by two spaces into
			// a byte buffer, and that buffer is written to the file in one write.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Element ele = doc.createElement(metaTable.getMetaName());
			doc.appendChild(ele);
			metaTable.WriteProperties(doc, ele, 1);
			transformer.transform(new DOMSource(doc), new StreamResult(bos));
			byte[] dt = bos.toByteArray();
			bos.close();
			FileOutputStream fos = new FileOutputStream(configFile);
			fos.write(dt);
			fos.flush();
			fos.close();
			
			
		}else if(metaTable == null){
		
			// Reached only when the file exists and no table is cached yet. It parses the file and
			// fills a fresh table with ReadProperties from the document root, using the same level
			// 1 as the write path.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(configFile);
			
			metaTable = new BillMetaDataTable(); 
			
			metaTable.ReadProperties(doc, doc.getDocumentElement(), 1);
			
		}
		
		// Returns the shared static instance, so a caller that changes it changes what later calls
		// return.
		return metaTable;
	}
}
