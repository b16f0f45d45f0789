/*
 * Loads a table from node type to icon name out of an XML file fetched through FileDownload, and
 * can rebuild the same XML shape from that table. read() downloads the file and parses it with a
 * builder that has external entity and DTD loading turned off. It then puts each Icon element's
 * NodeType and Icon attributes into the static iconMap, where getNodeTypeIcon() looks names up.
 * write() goes the other way, emitting a Setting root with one Icon element per map entry and
 * transforming it into an in-memory byte stream. All of this state is static, so lookups return
 * nothing until read() has run.
 */
package com.vellelia.myerp.workflow.uiclient;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkflowClientConfig {
	public boolean chainProcess = true;
	
	/**
	 * Stays null until read() finds at least one Icon element; keys are held as KeyIngoreCase
	 * objects, which write() unwraps with getKey().
	 */
	private static HashMapKeyIgnoreCase iconMap = null;
	/**
	 * Built with the platform separator, so on Windows it is \Module\SCM\WorkflowClient.xml and
	 * elsewhere /Module/SCM/WorkflowClient.xml.
	 */
	private static String configPath = File.separator + "Module" + File.separator + "SCM"
			+ File.separator + "WorkflowClient.xml";

	/**
	 * Returns null both before any successful read() and when the node type has no entry.
	 */
	public static String getNodeTypeIcon(String nodeType) {
		if (iconMap != null) {
			return (String) iconMap.get(nodeType);
		} else {
			return null;
		}
	}

	public static void read() throws Throwable {
		byte[] cfgData = FileDownload.instance.downloadFile(configPath);
		// A missing download leaves any previously loaded iconMap untouched.
		if (cfgData == null) {
			return;
		}
		ByteArrayInputStream inStm = new ByteArrayInputStream(cfgData);
		Document doc = null;
		DocumentBuilderFactory docBFac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docB = null;
		try {
			// keep the parser from resolving external entities
			docBFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBFac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBFac.setExpandEntityReferences(false);
			docB = docBFac.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			throw BKException.dealEx(ex);
		} finally {
			// Closing a ByteArrayInputStream has no effect, so the parse below can still read
			// inStm.
			inStm.close();
		}
		doc = docB.parse(inStm);
		Element root = doc.getDocumentElement();
		// getElementsByTagName matches Icon elements at any depth below the root, not only its
		// direct children.
		NodeList iconList = root.getElementsByTagName("Icon");
		if (iconList != null) {
			Node node = null;
			int len = -1;
			Element ele = null;
			String nodeType = null;
			String icon = null;
			
			// With no Icon elements the previous map, or null, is kept rather than cleared.
			if ((len = iconList.getLength()) > 0) {
				iconMap = new HashMapKeyIgnoreCase();
			}
			for (int i = 0; i < len; ++i) {
				node = iconList.item(i);
				if (node instanceof Element) {
					ele = (Element) node;
					nodeType = ele.getAttribute("NodeType");
					icon = ele.getAttribute("Icon");					
					// A repeated NodeType overwrites the earlier entry, so the last Icon element
					// for it wins.
					iconMap.put(nodeType, icon);
				}
			}
		}
	}

	public static void write()  {
		try {
			ByteArrayOutputStream cfgData = new ByteArrayOutputStream();
			Document doc = null;
			DocumentBuilderFactory docBFac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docB = null;
			try {
				docB = docBFac.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				throw BKException.dealEx(ex);
			} 
			doc = docB.newDocument();
			Element root = doc.createElement("Setting");
			doc.appendChild(root);
			// A null map still yields a well-formed document holding only an empty Setting root.
			if (iconMap != null) {
				Element iconEle = null;
				for (Object o : iconMap.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					iconEle = doc.createElement("Icon");
					
					iconEle.setAttribute("NodeType",
							((KeyIngoreCase) entry.getKey()).getKey());
					iconEle.setAttribute("Icon", (String) entry.getValue());
					root.appendChild(iconEle);
				}
			}
			Transformer tf = null;
			try {
				tf = TransformerFactory.newInstance().newTransformer();
			} catch (TransformerConfigurationException ex) {
				throw BKException.dealEx(ex);
			} catch (TransformerFactoryConfigurationError ex) {
				throw BKException.dealEx(ex);
			}
			try {
				tf.transform(new DOMSource(doc), new StreamResult(cfgData));
				cfgData.toByteArray();				
			} catch (TransformerException ex) {
				throw BKException.dealEx(ex);
			} finally {
				cfgData.close();
			}
		} catch (Throwable t) {
			// Lets checked exceptions escape write(), whose signature declares none.
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable unchecked, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
