/*
 * Keeps a BI report view's key, name and string parameters, and reads or writes them as an XML
 * view file through a file resolver. The no-argument constructor resolves files as resources,
 * while the path constructor resolves them as local files under a config folder. load fills the
 * fields from a BIReportData root whose BIReport child carries Key, Name and Parameter children,
 * and save rebuilds the same shape from the current fields.
 */
package com.vellelia.myerp.BI;

import com.vellelia.myerp.common.IFileResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class BIAnalysisView implements Serializable {
		private static final long serialVersionUID = 1L;

		private String 			_key = "";		//BI视图的KEY
		private String 			_name = "";		//BI视图的Name
		/**
		 * Parameter values keyed by name; load replaces them wholesale, and addParameter
		 * overwrites an existing key.
		 */
		private HashMap<String, String>	_parameters;//视图的参数
	
		private static final String	BIREPORTDATAMETANAME = "BIReportData";
		private static final String	BIREPORTMETANAME = "BIReport";
		private static final String	PARAMETERMETANAME = "Parameter";
		private static final String VIEW_POSTFIX = ".view.xml";

		public void setKey(String key) {
			_key = key;
		}

		public void setName(String name) {
			_name = name;
		}

		public String getKey() {
			return _key;
		}

		public String getName() {
			return _name;
		}
		
		private IFileResolver _resolver = null;

		public BIAnalysisView() {
			_parameters = new HashMap<String, String>();
			_resolver = new BIResourceResolver();
		}

		public BIAnalysisView(String configPath) {
			_parameters = new HashMap<String, String>();
			_resolver = new BILocalFileResolver(configPath);
		}

		/**
		 * 从视图文件加载报表的细节信息
		 * @param viewName 视图文件的名称
		 * @return 成功与否
		 */
		public boolean load(String viewName) {
			// Cleared before reading, so a failed read leaves no parameters while key and name
			// keep their old values.
			_parameters.clear();

			XMLFile xmlFile = new XMLFile(_resolver);
			// The view name gets the .view.xml suffix, so sales is read from sales.view.xml.
			if (!xmlFile.readFile(viewName + VIEW_POSTFIX, BIREPORTDATAMETANAME))
				return false;

			Element reportElement = xmlFile.readChild(xmlFile
					.getDocumentElement(), BIREPORTMETANAME);
			_key = reportElement.getAttribute("Key");
			_name = reportElement.getAttribute("Name");
			//load parameter
			ArrayList<Element> parameters = xmlFile.readChildList(reportElement, PARAMETERMETANAME);
			Element parameter = null;
			String paraKey = null;
			String paraValue = null;
			for(int i=0; i < parameters.size(); i++) {
				parameter = parameters.get(i);
				paraKey = parameter.getAttribute("Key");
				paraValue = parameter.getAttribute("Value");
				// A repeated Key keeps the last Value read.
				_parameters.put(paraKey, paraValue);
			}
			return true;
		}
		
		public String getParameter(String key) {
			return _parameters.get(key);
		}
		
		public void addParameter(String key, String value) {
			_parameters.put(key, value);
		}

		/**
		 * 将视图文件保存至视图文档
		 * @param viewName 视图的名称
		 * @return 是否成功
		 */
		public boolean save(String viewName) {
			XMLFile xmlFile = new XMLFile(_resolver);
			if (!xmlFile.createFile(viewName + VIEW_POSTFIX, BIREPORTDATAMETANAME))
				return false;

			Element element = null;
			Element root = xmlFile.getDocumentElement();
			Element report = xmlFile.createElement(BIREPORTMETANAME);
			
			report.setAttribute("Key", _key);
			report.setAttribute("Name", _name);
			
			
			// Parameters are written in the map's key order, which HashMap does not fix, so
			// element order may differ between saves.
			Object[] entrys = _parameters.keySet().toArray();
			String key = null;
			for(int i=0; i < entrys.length; i++) {
				key = (String)entrys[i];
				element = xmlFile.createElement(PARAMETERMETANAME);
				element.setAttribute("Key", key);
				element.setAttribute("Value", _parameters.get(key));
				report.appendChild(element);
			}
			
			// The report is attached only after all its parameters are added, and then the
			// document is written out.
			root.appendChild(report);
			xmlFile.writeXML();
			return true;
		}
		
}
