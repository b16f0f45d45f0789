/*
 * Holds the shared data of a workflow chart node and moves it between XML and objects.
 * readProperties first fills the scalar fields from attributes through readProfile, then hands
 * each child element to readCollection, which picks the target list by tag name, and finally
 * rebuilds the custom-info lookup map. writeProperties emits the same attributes, then one wrapper
 * element per non-empty list. doGenerateUI turns the stored "x,y" position text into a NodeUI, and
 * doModifyBeforeSave copies the UI position back. The UI must therefore be generated before a
 * moved position can be saved.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.workflow.model.PropertyUpdate;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.CustomInfo;
import com.vellelia.myerp.workflow.model.attribute.CustomInfoUtil;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Node implements  PropertyUpdate,WFElement, Serializable
{
	private static final long serialVersionUID = 1L;
	// id
	protected Integer id;
	// key
	protected String key = "";
	// Caption
	protected String caption = "";
	// LayerIndex
	protected int layerIndex = 2;
	// Description
	protected String description = "";
	// ClientIcon
	protected String clientIcon = "";
	// CustomData
	protected String customData = "";
	protected String buttonIcon = "";
	protected boolean dataSense = false;
	protected String nodePostTrigger = "";
	protected String visableWhen = "";
	
	/**
	 * Raw lists: readCollection appends Transition, Attribute and ExceptionEntry objects to these
	 * three. writeProperties casts every item back to WFElement, so anything added through the
	 * getters must implement it.
	 */
	protected List transitionCollection = new ArrayList();
	protected List attributeCollection = new ArrayList();
	protected List exceptionEntries = new ArrayList();
	
	/**
	 * Position is kept as the text "x,y", for example "120,45"; doGenerateUI parses it and
	 * doModifyBeforeSave rebuilds it from the UI.
	 */
	protected String position = "";
	protected int width = 0;
	protected int height = 0;
	protected String facadeInfo = "";
	
	/**
	 * Set by doGenerateUI; while it is null, doModifyBeforeSave does nothing.
	 */
	private NodeUI ui;
	/**
	 * customInfoCollection keeps the entries in order for writing, and mapCustomInfo is the lookup
	 * used by getCustomData(String) and existCustomData. readProperties and setCustomData(String,
	 * String) update both, while setCustomInfoCollection replaces only the list.
	 */
	private List customInfoCollection = new ArrayList();
	private HashMapKeyIgnoreCase mapCustomInfo = new HashMapKeyIgnoreCase();
	private String commitCondition = "";
	private String activeCondition = "";
	private String swimlineKey = "";
	
	/**
	 * Filled from the AssistanceCollection element; unlike the other lists, its items are whole
	 * Node objects whose class comes from each child's tag name.
	 */
	private List assistanceCollection = new ArrayList();

	public void readProperties(Document document, Element element)
	{
		// Attributes are read before child elements. readProfile is overridable, so a subclass
		// such as State reads its extra attributes in the same pass.
		this.readProfile(document, element);
		NodeDomUtil.readChildElements(document, element, this);

		// The map is built only after the child elements have filled customInfoCollection; built
		// earlier, it would miss every entry. The null check covers a list set to null through
		// setCustomInfoCollection.
		if (this.customInfoCollection != null)
		{
			CustomInfoUtil.buildMap(this.customInfoCollection, this.mapCustomInfo);
		}
	}

	public void readProfile(Document document, Element element)
	{
		// Each third argument here reappears as the fourth argument of the matching call in
		// writeProperties (-1, "", 2, 0, false), so a new attribute needs an entry in both methods
		// with the same value.
		id = DomHelper.readAttribute(element, "ID", -1);
		key = DomHelper.readAttribute(element, "Key", "");
		caption = DomHelper.readAttribute(element, "Caption", "");
		layerIndex = DomHelper.readAttribute(element, "LayerIndex", 2);
		description = DomHelper.readAttribute(element, "Description", "");
		clientIcon = DomHelper.readAttribute(element, "ClientIcon", "");
		customData = DomHelper.readAttribute(element, "CustomData", "");
		position = DomHelper.readAttribute(element, "Position", "");
		facadeInfo = DomHelper.readAttribute(element, "FacadeInfo", "");
		width = DomHelper.readAttribute(element, "Width", 0);
		height = DomHelper.readAttribute(element, "Height", 0);
		commitCondition = DomHelper.readAttribute(element, "CommitCondition", "");
		activeCondition = DomHelper.readAttribute(element, "ActiveCondition", "");
		swimlineKey = DomHelper.readAttribute(element, "SwimlineKey", "");
		dataSense = DomHelper.readAttribute(element, "DataSense", false);
		nodePostTrigger = DomHelper.readAttribute(element, "NodePostTrigger", "");
	}

	public void readCollection(Document document, Element element)
	{
		// Child tags other than the five below are ignored. Items are appended to the existing
		// lists, so reading the same element into one node twice leaves duplicates.
		String aTag = element.getTagName();
		if ("TransitionCollection".equals(aTag) )
		{
			NodeDomUtil.readCollection(document, element, this.transitionCollection, Transition.class);
		} 
		else if ("AttributeCollection".equals(aTag) )
		{
			NodeDomUtil.readCollection(document, element, this.attributeCollection, Attribute.class);
		} 
		else if ("ExceptionEntries".equals(aTag) )
		{
			NodeDomUtil.readCollection(document, element, this.exceptionEntries, ExceptionEntry.class);
		} 
		else if ("CustomInfoCollection".equals(aTag))
		{
			NodeDomUtil.readCollection(document, element, this.customInfoCollection, CustomInfo.class);
		}
		else if ("AssistanceCollection".equals(aTag))
		{
			// Assistance children are built through the node factory by tag name rather than as
			// one fixed item class.
			NodeDomUtil.readNodeCollection(document, element, this.assistanceCollection);
		} 
	}

	public void writeProperties(Document document, Element element)
	{
		// Attributes are written in the order readProfile reads them, and the collections follow
		// as child elements. An empty or null list writes no wrapper element at all.
		DomHelper.writeAttribute(element, "ID", id, -1, true);
		DomHelper.writeAttribute(element, "Key", key, "", true);
		DomHelper.writeAttribute(element, "Caption", caption, "", true);
		DomHelper.writeAttribute(element, "LayerIndex", layerIndex, 2, false);
		DomHelper.writeAttribute(element, "Description", description, "", true);
		DomHelper.writeAttribute(element, "ClientIcon", clientIcon, "", true);
		DomHelper.writeAttribute(element, "CustomData", customData, "", true);
		DomHelper.writeAttribute(element, "Position", position, "", true);
		DomHelper.writeAttribute(element, "FacadeInfo", facadeInfo, "", true);
		DomHelper.writeAttribute(element, "Width", width, 0, true);
		DomHelper.writeAttribute(element, "Height", height, 0, true);
		DomHelper.writeAttribute(element, "CommitCondition", commitCondition, "", true);
		DomHelper.writeAttribute(element, "ActiveCondition", activeCondition, "", true);
		DomHelper.writeAttribute(element, "SwimlineKey", swimlineKey, "", true);
		DomHelper.writeAttribute(element, "DataSense", dataSense, false, true);
		DomHelper.writeAttribute(element, "NodePostTrigger", nodePostTrigger, "", true);
		NodeDomUtil.writeCollection(document, element, "TransitionCollection", transitionCollection);
		NodeDomUtil.writeCollection(document, element, "AttributeCollection", attributeCollection);
		NodeDomUtil.writeCollection(document, element, "ExceptionEntries", exceptionEntries);
		NodeDomUtil.writeCollection(document, element, "CustomInfoCollection", customInfoCollection);
		// Uses the overload that wraps the nodes in an AssistanceCollection element, because
		// readCollection only recognises the nodes under that tag.
		NodeDomUtil.writeNodeCollection(document, element, "AssistanceCollection", assistanceCollection);
		
	}
	
	/**
	 * Used by toString; State returns NodeType.State.
	 */
	public abstract NodeType getNodeType();

	public Node() {  }

	// get/set
	public Integer getId()
	{
		return this.id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getCaption()
	{
		return this.caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public int getLayerIndex()
	{
		return this.layerIndex;
	}

	public void setLayerIndex(int layerIndex)
	{
		this.layerIndex = layerIndex;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public List getTransitionCollection()
	{
		return this.transitionCollection;
	}

	public void setTransitionCollection(List transitionCollection)
	{
		this.transitionCollection = transitionCollection;
	}

	public List getAttributeCollection()
	{
		return this.attributeCollection;
	}

	public void setAttributeCollection(List attributeCollection)
	{
		this.attributeCollection = attributeCollection;
	}

	public List getExceptionEntries()
	{
		return this.exceptionEntries;
	}

	public void setExceptionEntries(List exceptionEntries)
	{
		this.exceptionEntries = exceptionEntries;
	}

	public NodeUI getUi()
	{
		return this.ui;
	}

	public void setUi(NodeUI aUi)
	{
		this.ui = aUi;
	}

	public String getClientIcon()
	{
		return clientIcon;
	}

	public void setClientIcon(String clientIcon)
	{
		this.clientIcon = clientIcon;
	}
	
	public void setCustomData(String customData)
	{
		this.customData = customData;
	}
	
	public String getCustomData() 
	{
		return this.customData;
	}
	
	public String toString()
	{
		return "Node: type=" + this.getNodeType() + ", id=" + this.getId();
	}
	
	public void setPosition(String position) 
	{
		this.position = position;
	}
	
	public String getPosition() 
	{
		return this.position;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getWidth() 
	{
		return this.width;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public int getHeight() 
	{
		return this.height;
	}
	
	public boolean getDataSense()
	{
		return this.dataSense;
	}
	
	public void setDataSense(boolean dataSense)
	{
		this.dataSense = dataSense;
	}
	
	public void setNodePostTrigger(String nodePostTrigger)
	{
		this.nodePostTrigger = nodePostTrigger;
	}
	
	public String getNodePostTrigger()
	{
		return this.nodePostTrigger;
	}
	
	public void doGenerateUI(INodeUIFacade facade)
	{
		// Each call replaces any earlier NodeUI. With a null or empty position, setPosition is not
		// called on the new UI.
		this.ui = new NodeUI(facade,this);
		if(this.position != null && !this.position.isEmpty()) {
			// For "120,45" the split gives {"120","45"} and the point (120,45). A non-numeric part
			// such as "a,45" fails parsing, and the point falls back to (100,100) even if x was
			// already parsed.
			String[] xy = this.position.split(",");
			Point p = new Point();
			try {
				p.x =Integer.parseInt(xy[0]);
				p.y =Integer.parseInt(xy[1]);
			}
			catch (NumberFormatException e)
			{
				p.x=100;
				p.y=100;
				e.printStackTrace();
			}
			this.ui.setPosition(p);
		}
	}

	public void doModifyBeforeSave()
	{
		// Without a generated UI there is no newer position to copy, so the position and
		// transitions stay as read.
		if (this.ui == null)
		{
			return;
		}
		// Inverse of the parsing in doGenerateUI: a UI point (120,45) becomes "120,45".
		this.position = ui.getPosition().x + "," + ui.getPosition().y; 
		Iterator iter = this.transitionCollection.iterator();
		while(iter.hasNext()) {
			Transition t = (Transition) iter.next();
			// Identity check: only transitions whose source is this exact node object are passed
			// on; the rest of the list is skipped.
			if(t.getSourceNode() == this) {
				t.doModifyBeforeSave();
			}
		}
	}
	
	public void setButtonIcon(String buttonIcon)
	{
		this.buttonIcon = buttonIcon;
	}
	
	public String getButtonIcon()
	{
		return this.buttonIcon;
	}
	
	public void updateProperty(String aKey, Object aValue) {
		// Property names match case-insensitively, and keys other than these three are ignored.
		// aValue must be non-null for a matched key, because toString is called on it.
		if(aKey.equalsIgnoreCase("Key")) {
			this.setKey(aValue.toString());
		}
		else if(aKey.equalsIgnoreCase("Caption")) {
			this.setCaption(aValue.toString());
		}
		else if(aKey.equalsIgnoreCase("Description")) {
			this.setDescription(aValue.toString());
		}
	}
	
	public void setCustomData(String key,String value) 
	{
		// Overwrites the first entry whose key matches case-insensitively, keeping that entry's
		// original key spelling. A new entry is appended only when none matches. Example: with an
		// entry "Color", setCustomData("color", "red") changes that entry's value and adds
		// nothing.
		boolean bUpdated = false;
		Iterator iter = this.customInfoCollection.iterator();
		while(iter.hasNext()) 
		{
			CustomInfo ci = (CustomInfo)iter.next();
			if(ci.key.equalsIgnoreCase(key))
			{
				bUpdated = true;
				ci.value = value;
				break;
			}
		}
		if(!bUpdated)
		{
			CustomInfo ci = new CustomInfo();
			ci.key = key;
			ci.value = value;
			this.customInfoCollection.add(ci);
		}
		
		// The map is updated in both cases, so getCustomData sees the new value without a rebuild.
		this.mapCustomInfo.put(key, value);
	}
	
	public String getCustomData(String key) 
	{
		// Lookup goes through mapCustomInfo only, never the list.
		return (String)this.mapCustomInfo.get(key);
	}
	
	public boolean existCustomData(String key) {
		return this.mapCustomInfo.containsKey(key);
	}

	public List getCustomInfoCollection() {
		return customInfoCollection;
	}

	public void setCustomInfoCollection(List customInfoCollection) {
		this.customInfoCollection = customInfoCollection;
	}
	
	public String getFacadeInfo() {
		return this.facadeInfo;
	}
	
	public void setFacadeInfo(String facadeInfo) {
		this.facadeInfo = facadeInfo;
	}
	
	public void setCommitCondition(String commitCondition) {
		this.commitCondition = commitCondition;
	}
	
	public String getCommitCondition() {
		return this.commitCondition;
	}
	
	public void setActiveCondition(String activeCondition) {
		this.activeCondition = activeCondition;
	}
	
	public String getActiveCondition() {
		return this.activeCondition;
	}
	
	/**
	 * This pair reads and writes swimlineKey, which is saved as the SwimlineKey attribute.
	 */
	public void setSwimlineID(String aSwimlineKey) {
		this.swimlineKey = aSwimlineKey;
	}
	
	public String getSwimlineID() {
		return this.swimlineKey;
	}
	
	public void setAssistanceCollection(List aAssistanceCollection){
		this.assistanceCollection = aAssistanceCollection;
	}
	
	public List getAssistanceCollection(){
		return this.assistanceCollection;
	}

	public String getVisableWhen() 
	{
		return visableWhen;
	}

	public void setVisableWhen(String aVisableWhen) 
	{
		visableWhen = aVisableWhen;
	}

}
