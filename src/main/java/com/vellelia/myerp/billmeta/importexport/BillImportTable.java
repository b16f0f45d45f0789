/*
 * Holds one bill import definition read from XML: a key, a multi-import flag and a collection of
 * import entries. The stream constructor parses the whole document with a DOM parser and passes
 * the root element to ReadProperties, which fills the three fields. WriteProperties writes them
 * back under the same attribute and child names, so a read followed by a write keeps the same
 * shape. init must run before ReadProperties, because reading fills the existing collection rather
 * than creating one. A main method loads a file and logs every key and value in the nested import
 * data.
 */
package com.vellelia.myerp.billmeta.importexport;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BillImportTable extends XMLPropertyBagObject implements Cloneable {
	
	/**
	 * Returned by getMetaName as the name of this metadata type.
	 */
	private static String METANAME = "BillImportTable";
	
	private static final long serialVersionUID = 1L;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	/**
	 * Starts as the empty string, and ReadProperties resets it to "" when the attribute is absent.
	 */
	private String Key = "";
	
	/**
	 * isMultImport unboxes this field, so it relies on the field never holding null.
	 */
	private Boolean MultImport = false;

	/**
	 * Created by init with this table as owner, and filled in place by ReadProperties.
	 */
	public BillImportDataCollection ImportDataCollection;

	public BillImportTable() {
		init();
	}

	/**
	 * A null stream leaves an empty table, the same as the no-arg constructor. Configuration and
	 * parse failures are rethrown through BKException.dealEx. The stream is not closed here, so
	 * the caller still owns it.
	 */
	public BillImportTable(InputStream in) {
		init();
		if (in != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				// block external entities and DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Entity references then stay in the tree as reference nodes instead of being
				// replaced by their text.
				factory.setExpandEntityReferences(false);
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw BKException.dealEx(e);
			}
			try {
				doc = builder.parse(in);
			} catch (SAXException e) {
				throw BKException.dealEx(e);
			} catch (IOException e) {
				throw BKException.dealEx(e);
			}
			Element root = doc.getDocumentElement();
			// Flag 0 is passed down to the nested collection reader.
			this.ReadProperties(doc, root, 0);
			
		}
	}


	private void init() {
		ImportDataCollection = new BillImportDataCollection(this);
	}

	public String getKey() {
		return Key;
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		Key = XMLPropertyBag.readAttributeNoCache(element, "Key", "");
		MultImport = XMLPropertyBag.readAttribute(element, "MultImport", false);
		// Reads the child element named BillImportDataCollection into the collection that init
		// created.
		XMLPropertyBag.readProperties(doc, "BillImportDataCollection", element, ImportDataCollection, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// The defaults passed match the ones ReadProperties falls back to. Import entries go into the
		// BillImportDataCollection child that ReadProperties reads.
		XMLPropertyBag.writeAttribute(element, "Key", Key, "");
		XMLPropertyBag.writeAttribute(element, "MultImport", MultImport, false);
		XMLPropertyBag.writeProperties(doc, "BillImportDataCollection", element, ImportDataCollection, flag);
	}

	public boolean isMultImport() {
		return MultImport;
	}

	public void setMultImport(boolean multi) {
		this.MultImport = multi;
	}

	public void setKey(String key) {
		Key = key;
	}

		
	/**
	 * Debug entry point: parses a fixed local file, closes the stream in the finally block, then
	 * walks the result and logs it.
	 */
	public static void main (String[] args) {
		File f = new File("e:/aaa.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		InputStream in = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw BKException.dealEx(e);
		}
		try {
			in = new FileInputStream(f);
			if (in == null) {
				DebugUtil.debug(">Cannot resolver resource import.1. " + f);
			}
			doc = builder.parse(in);
		} catch (SAXException e) {
			throw BKException.dealEx(e);
		} catch (IOException e) {
			throw BKException.dealEx(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw BKException.dealEx(e);
				}
			}
		}

		Element root = doc.getDocumentElement();
		// Does the same as the last step of the stream constructor, but on a document that has
		// already been parsed and closed.
		BillImportTable t = new BillImportTable();
		t.ReadProperties(doc, root, 0);
		
		System.out.print("aaa");
		
		BillImportDataCollection importDatac = t.ImportDataCollection;
		// Four nested levels: each import entry's detail collection, each detail item (printed
		// with its table index), each row, and each BillData cell.
		for (BillImportData importData : importDatac.values()) {
			System.out.println("===============================================");
			for (BillDtlDataItem dtlItem : importData.getBillDtlDataCollection().values()) {
				System.out.print("===========" + dtlItem.getTableIndex());
				for (BillDataRow row : dtlItem.values()) {
					for (BillData data: row.values()) {
						DebugUtil.debug("Key : " + data.getKey() + "     value : " + data.getValue());
					}
				}
					
			}
		}
	}
}
