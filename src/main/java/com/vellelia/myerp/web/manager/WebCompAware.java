/*
 * Creates web components from an integer type code. On first class initialisation it reads
 * webcomp.xml through the context class loader into a static registry of descriptors, each holding
 * an id, a class name and an xtype. createWebComponent looks the code up there, instantiates the
 * class by reflection and stamps the id and xtype on the result. The registry is written only
 * during that load and is only read afterwards.
 */
package com.vellelia.myerp.web.manager;

import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.web.unitdata.WebComponent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import unnamed.ControlDescriptor;

public class WebCompAware {
	
	private static Map componentRegistry = new HashMap();
	
	public static final int BILLFORM_TYPE = 1;
	public static final int BUTTON_TYPE = 2;

	public static final int CHART_TYPE = 3;
	public static final int CHECKBOX_TYPE = 4;

	public static final int CHECKLISTCOMBOBOX_TYPE = 5;

	public static final int COMBOBOX_TYPE = 6;

	public static final int DATE_TYPE = 7;
	
	public static final int DICCOMBOBOX_TYPE = 8;
	
	public static final int GRID_TYPE = 9;
	
	public static final int GROUPGRID_TYPE = 10;
	
	public static final int HTMLPAGE_TYPE = 11;
	
	public static final int LABEL_TYPE = 12;
	
	public static final int MENU_TYPE = 13;
	
	public static final int MENUITEM_TYPE = 14;
	
	public static final int NUMTEXT_TYPE = 15;
	
	public static final int PANEL_TYPE = 16;
	
	public static final int PASSWORD_TYPE = 17;
	
	public static final int PICTURE_TYPE = 18;
	
	public static final int PROGRESSBAR_TYPE = 19;
	
	
	public static final int RADIO_TYPE = 20;
	
	public static final int SPLITBUTTON_TYPE = 21;
	
	public static final int TABPANEL_TYPE = 22;
	
	public static final int TEXT_TYPE = 23;
	
	public static final int TEXTAREA_TYPE = 24;
	
	public static final int TOOLBAR_TYPE = 25;
	
	public static final int TREE_TYPE = 26;
	
	public static final int TREEGRID_TYPE = 27;
	
	public static final int UPLOAD_TYPE = 28;
	
	public static final int WINDOW_TYPE = 29;
	
	
	static {
		// Any failure while loading is printed and swallowed. The class still initialises with
		// whatever entries were read, possibly none, and the problem only surfaces later as an
		// unregistered type in createWebComponent.
		try {
			loadWebComponents();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	public final static WebComponent createWebComponent(int type) {
		// The code is converted to text to match the XML keys. Type 9 looks up "9", so an entry
		// written as type="09" is never found.
		String key = String.valueOf(type);
		ControlDescriptor desc = (ControlDescriptor)componentRegistry.get(key);
		if (desc == null) {
			throw new BKException("类型为："+ type + "这种组件在webcomp.xml配置文件中还没有注册类型");
		}
		String className = desc.className;
		WebComponent webComp;
		try {
			// The class needs a public no-argument constructor. Any reflection failure, including
			// a class that is not a WebComponent, is rethrown as BKException carrying the cause.
			webComp = (WebComponent)Class.forName(className).newInstance(); 
		} catch (Exception e) {
			throw new BKException(e.getMessage(),e);
		}
		// Each call returns a new object, but every object of one type starts with the same id
		// from the descriptor.
		webComp.setId(desc.id);
		webComp.setXtype(desc.xType);
		return webComp;
	}
	
	
	private static void loadWebComponents() throws Exception {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("webcomp.xml");
		SAXReader xmlReader = new SAXReader();
		Document doc = xmlReader.read(is);
		String xpath = "/webComponents/webComponent";
		Element root = doc.getRootElement();
		String packageName= root.attributeValue("package");
		List list = doc.selectNodes(xpath);
		for(Iterator it = list.iterator();it.hasNext();){
			Element e =(Element)it.next();
			String type = e.attributeValue("type");
			String className = e.attributeValue("class");
			// The full class name is the root's package attribute, a dot, then the element's class
			// attribute.
			className = packageName + "." + className;
			String xType = e.attributeValue("xtype");
			String id = e.attributeValue("id");
			ControlDescriptor webCompDesc = new ControlDescriptor(id,className,type,xType);
			// A later element with the same type replaces an earlier one.
			componentRegistry.put(type, webCompDesc);
		}
	}
}
