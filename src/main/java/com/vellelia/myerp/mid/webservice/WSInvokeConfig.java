/*
 * Loads the map from web-service names to invoker class names when the class is first initialised,
 * reading map-wsinvoker-config.xml from the server's WEB-INF/classes directory. Invokers directly
 * under safeinvokers go into one case-insensitive map, and all others go into a second one. An
 * invokerconfig element names another file in the same directory, which is parsed recursively in
 * merge mode so that its entries replace ones already loaded; in the main file, the first entry
 * for a name wins. The single INSTANCE is built in the static initialiser.
 */
package com.vellelia.myerp.mid.webservice;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WSInvokeConfig {
	/**
	 * Element and attribute names below are matched without regard to case.
	 */
	private static String configFileName = "map-wsinvoker-config.xml";
	private static String configDir = "";
	private static String extraConfigsTag = "extraconfigs";
	private static String safeInvokersTag = "safeinvokers";
	private static String unsafeInvokersTag = "unsafeinvokers";
	private static String invokerConfigTag = "invokerconfig";
	private static String configNameAttr = "configname";
	private static String invokerTag = "invoker";
	private static String serviceNameAttr = "servicename";
	private static String classNameAttr = "classname";

	public static WSInvokeConfig INSTANCE;

	static {
		// A load failure is rethrown from the constructor, so class initialisation fails and the
		// class cannot be used.
		INSTANCE = new WSInvokeConfig();
	}

	/**
	 * Service name to class name, with keys compared without regard to case.
	 */
	private HashMapKeyIgnoreCase safeInvokers = new HashMapKeyIgnoreCase();

	private HashMapKeyIgnoreCase unsafeInvokers = new HashMapKeyIgnoreCase();

	public HashMapKeyIgnoreCase getSafeInvokers() {
		return safeInvokers;
	}

	public HashMapKeyIgnoreCase getUnsafeInvokers() {
		return unsafeInvokers;
	}

	private WSInvokeConfig() {
		try {
			// configDir is static and is set here because parseConfig uses it to resolve the names
			// of included files, so it has to be set before any parsing.
			configDir = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator;

			String configFileFullName = configDir + configFileName;

			File configFile = new File(FilePathIngoreCase.getPath(configFileFullName));
			if (configFile.exists()) {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = null;
				try {
					// 不解析外部实体
					docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					docBuilder = docFactory.newDocumentBuilder();
				} catch (ParserConfigurationException ex) {
					throw BKException.dealEx(ex);
				}
				Document doc = docBuilder.parse(new FileInputStream(configFile));
				parseConfig(doc.getDocumentElement(), false);
			} else {
				// 打印错误消息
				DebugUtil.error("加载" + configFileName + "时，" + " 文件：" + configFileFullName + "不存在。");
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	private void parseConfig(Element el, boolean ifMerge) throws IOException, SAXException {
		NodeList nl = el.getChildNodes();
		int nodeCount = nl.getLength();
		for (int i = 0; i < nodeCount; i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				String nodeName = node.getNodeName();
				// Wrapper elements are descended into with the same merge flag, so these three
				// tags can nest in any order.
				if (nodeName.equalsIgnoreCase(extraConfigsTag) || nodeName.equalsIgnoreCase(safeInvokersTag)
						|| nodeName.equalsIgnoreCase(unsafeInvokersTag)) {
					Element child = (Element) node;
					parseConfig(child, ifMerge);
				} else if (nodeName.equalsIgnoreCase(invokerConfigTag)) {
					Element child = (Element) node;
					String configName = XMLPropertyBag.readAttribute(child, configNameAttr, (String) null);
					// A blank configname is skipped silently.
					if (!StringUtil.isBlankOrNull(configName)) {
						String configFileFullName = configDir + configName;

						File configFile = new File(FilePathIngoreCase.getPath(configFileFullName));
						if (configFile.exists() && !configFile.isDirectory()) {
							DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
							DocumentBuilder docBuilder = null;
							try {
								// 不解析外部实体
								docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								docBuilder = docFactory.newDocumentBuilder();
							} catch (ParserConfigurationException ex) {
								throw BKException.dealEx(ex);
							}
							Document doc = docBuilder.parse(new FileInputStream(configFile));
							// The included file is parsed with ifMerge true, so its entries
							// override; any file it includes in turn is also read in merge mode.
							parseConfig(doc.getDocumentElement(), true);
						} else {
							// 打印错误消息
							DebugUtil.error("加载" + configFileName + "时，" + " 文件：" + configFileFullName + "不存在。");
						}
					}
				} else if (nodeName.equalsIgnoreCase(invokerTag)) {
					Element child = (Element) node;
					// The map is chosen by the immediate parent element: an invoker directly under
					// safeinvokers is safe, and one under unsafeinvokers or any other element goes
					// to the unsafe map.
					String parentName = node.getParentNode().getNodeName();
					if (parentName.equalsIgnoreCase(safeInvokersTag)) {
						putInvoker(child, safeInvokers, ifMerge);
					} else { // 放到不安全的配置里
						putInvoker(child, unsafeInvokers, ifMerge);
					}
				}
			}
		}
	}

	private static void putInvoker(Element el, HashMapKeyIgnoreCase invokersMap, boolean ifMerge) {
		String serviceName = XMLPropertyBag.readAttribute(el, serviceNameAttr, (String) null);
		String className = XMLPropertyBag.readAttribute(el, classNameAttr, (String) null);
		// A blank servicename skips the element, while a missing classname is stored as null.
		if (!StringUtil.isBlankOrNull(serviceName)) {
			// 合并额外配置时覆盖已有的配置
			if (!invokersMap.containsKey(serviceName.toUpperCase()) || ifMerge) {
				invokersMap.put(serviceName, className);
			}
		}
	}
}
