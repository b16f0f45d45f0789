/*
 * Models one directed link between two workflow nodes, with its routing data (condition,
 * precondition, target node key, business-operation trigger) and its drawn line geometry. Loading
 * runs through readProperties: readProfile pulls the flat attributes, then child elements reach
 * readCollection, which picks the line subclass, the custom-info list or WorkflowProperties by tag
 * name. writeProperties always stores the line and WorkflowProperties as child elements and sets
 * two SaveAsNode flags. readProfile still rebuilds both from attributes when those flags are
 * absent. Node references and the TransitionUI are not written to XML; doModifyBeforeSave copies
 * the destination key into trgNode before saving.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.workflow.model.PropertyUpdate;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.attribute.line.WFLine;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape1;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape2;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape3;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape4;
import com.vellelia.myerp.workflow.model.enums.LineShape;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.enums.TransitionType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.NodeDomUtil;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.TransitionUI;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 迁移线
 */
public class Transition implements PropertyUpdate, WFElement, Serializable{
	
	private static final long serialVersionUID = 8660907637867600984L;
	
	/**
	 * Not written to XML; getFrom, getTo and doModifyBeforeSave read these references.
	 */
	private Node sourceNode; // 源结点
	private Node destNode; // 目标结点

	/**
	 * Caches for the labels built by getFrom and getTo; they stay null until a node is attached
	 * and the getter runs.
	 */
	private String from; // 起点结点语义名
	private String to; // 目标结点语义名

	private TransitionUI ui; // Transition绑定的外形元素

	private String trgNode = ""; // 目的结点
	private String preCondition = ""; // 前提条件
	private String condition = "true"; // 迁移条件
	private String facadeInfo = ""; // 外形动画
	private String description = ""; // 说明
	private String state = "";
	private boolean optTrigger = true; // 是否业务操作
	public String optKey = ""; // 当此前进箭头为业务操作的触发时，业务操作的key
	private String position = "";
	/**
	 * Must stay non-null, because writeProperties unboxes it.
	 */
	private Boolean brokenLine = false;
	private WFLine line = null;
	
	private WorkflowProperties workflowProperties = null;
	
	private TransitionType transitionType = TransitionType.Normal;
	private TransitionFunctionType transitionFunctionType = TransitionFunctionType.NormalRoute;
	
	private Integer id = -1;
	
	protected int layerIndex = 2;// 连接线的层次索引
	
	//用户自定义属性
	private List customInfoCollection = new ArrayList();
	
	/**
	 * Lookup index for getCustomData and existCustomData, filled by setCustomData and
	 * setCustomInfoCollection alongside customInfoCollection.
	 */
	private HashMapKeyIgnoreCase mapCustomInfo = new HashMapKeyIgnoreCase();

	public Transition() {
		
	}

	public void readProfile(Document _doc, Element domSelf) {
		this.id = DomHelper.readAttribute(domSelf, "ID", -1);
		this.layerIndex = DomHelper.readAttribute(domSelf, "LayerIndex", 2);
		this.transitionType = WFEnumDomHelper.readAttribute(domSelf, "TransitionType",
				TransitionType.Normal);
		this.transitionFunctionType = WFEnumDomHelper.readAttribute(domSelf,
				"TransitionFunctionType", TransitionFunctionType.NormalRoute);
		this.trgNode = DomHelper.readAttribute(domSelf, "TrgNode", "");
		this.preCondition = DomHelper.readAttribute(domSelf, "PreCondition", "");
		this.condition = DomHelper.readAttribute(domSelf, "Condition", "True");
		this.description = DomHelper.readAttribute(domSelf, "Description", "");
		this.facadeInfo = DomHelper.readAttribute(domSelf, "FacadeInfo", "");
		this.state = DomHelper.readAttribute(domSelf, "State", "");
		this.optTrigger = DomHelper.readAttribute(domSelf, "OptTrigger", true);
		this.optKey = DomHelper.readAttribute(domSelf, "OptKey", "");
		this.position = DomHelper.readAttribute(domSelf, "Position", "");
		this.brokenLine = DomHelper.readAttribute(domSelf, "BrokenLine", false);
		boolean workflowPropertiesSaveAsNode = DomHelper.readAttribute(domSelf,
				"WorkflowPropertiesSaveAsNode", false);
		// Only a Split transition takes its workflow properties from attributes, and only when the
		// flag is false; otherwise readCollection builds them from a WorkflowProperties child
		// element.
		if (this.transitionType == TransitionType.Split
				&& !workflowPropertiesSaveAsNode) {
			workflowProperties = new WorkflowProperties();
			workflowProperties.setKey(DomHelper.readAttribute(domSelf, "WorkflowKey", ""));
			workflowProperties.setCaption(DomHelper.readAttribute(domSelf,
					"WorkflowCaption", ""));
			workflowProperties.setId(DomHelper.readAttribute(domSelf, "WorkflowID", -1));
		}
		// Without the LineSaveAsNode flag the line is rebuilt from the BrokenLine and Position
		// attributes, so such a transition gets a WFBrokenLine even with no line child; with the
		// flag, the line is left for readCollection to assign from the child element.
		boolean lineSaveAsNode = DomHelper.readAttribute(domSelf, "LineSaveAsNode", false);
		if (!lineSaveAsNode) {
			WFBrokenLine n = new WFBrokenLine();
			this.line = n;
			boolean isBrokenLine = DomHelper.readAttribute(domSelf, "BrokenLine", false);
			String position = DomHelper.readAttribute(domSelf, "Position", "");
			if (isBrokenLine) {
				// Position must hold at least two comma-separated integers, e.g. "120,80" sets
				// x=120 and y=80; any other text makes parseInt or the array index throw.
				String[] parts = position.split(",");
				int x = Integer.parseInt(parts[0]);
				int y = Integer.parseInt(parts[1]);
				n.setX(x);
				n.setY(y);
				// The two child segments are created empty; only the bend point comes from the
				// attributes.
				WFBrokenLine first = new WFBrokenLine();
				WFBrokenLine second = new WFBrokenLine();
				n.setFirst(first);
				n.setSecond(second);
			}
		}
	}

	/**
	 * Called with a child element and matched on its tag; unknown tags are ignored, and each line
	 * tag replaces whatever line was set before, so the last line child wins.
	 */
	public void readCollection(Document _doc, Element domSelf) {
		String tagName = domSelf.getTagName();
		if ("CustomInfoCollection".equals(tagName)) {
			// Entries read here go into customInfoCollection only; this branch does not update
			// mapCustomInfo.
			NodeDomUtil.readCollection(_doc, domSelf, this.customInfoCollection, 
					CustomInfo.class);
		} else if ("BrokenLine".equals(tagName)) {
			this.line = new WFBrokenLine();
			this.line.readProperties(_doc, domSelf);
		} else if ("LineShape1".equals(tagName)) {
			this.line = new WFLineShape1();
			this.line.readProperties(_doc, domSelf);
		} else if ("LineShape2".equals(tagName)) {
			this.line = new WFLineShape2();
			this.line.readProperties(_doc, domSelf);
		} else if ("LineShape3".equals(tagName)) {
			this.line = new WFLineShape3();
			this.line.readProperties(_doc, domSelf);
		} else if ("LineShape4".equals(tagName)) {
			this.line = new WFLineShape4();
			this.line.readProperties(_doc, domSelf);
		} else if ("WorkflowProperties".equals(tagName)) {
			this.workflowProperties = new WorkflowProperties();
			this.workflowProperties.readProperties(_doc, domSelf);
		}
	}

	public void readProperties(Document _doc, Element domSelf) {
		this.readProfile(_doc, domSelf);
		// readProfile must run first, because it may set a default WFBrokenLine and workflow
		// properties that the child elements then replace.
		NodeDomUtil.readChildElements(_doc, domSelf, this);
	}

	public void writeProperties(Document _doc, Element domSelf) {
		DomHelper.writeAttribute(domSelf, "ID", this.id.intValue(), -1, true);
		DomHelper.writeAttribute(domSelf, "LayerIndex", this.layerIndex, 2, false);
		WFEnumDomHelper.writeAttribute(domSelf, "TransitionType", this.transitionType,
				TransitionType.Normal, true);
		WFEnumDomHelper.writeAttribute(domSelf, "TransitionFunctionType",
				this.transitionFunctionType, TransitionFunctionType.NormalRoute, true);
		DomHelper.writeAttribute(domSelf, "TrgNode", this.trgNode, "", true);
		DomHelper.writeAttribute(domSelf, "PreCondition", this.preCondition, "", true);
		DomHelper.writeAttribute(domSelf, "Condition", this.condition, "True", true);
		DomHelper.writeAttribute(domSelf, "Description", this.description, "", true);
		DomHelper.writeAttribute(domSelf, "FacadeInfo", this.facadeInfo, "", false);
		DomHelper.writeAttribute(domSelf, "State", this.state, "", false);
		DomHelper.writeAttribute(domSelf, "OptTrigger", this.optTrigger, true, true);
		DomHelper.writeAttribute(domSelf, "OptKey", this.optKey, "", true);
		DomHelper.writeAttribute(domSelf, "Position", this.position, "", true);
		DomHelper.writeAttribute(domSelf, "BrokenLine", this.brokenLine.booleanValue(), false,
				true);
		// Setting LineSaveAsNode makes the next readProfile skip the attribute-based rebuild and
		// leave the line to readCollection; line must be non-null here, since its tag name and
		// writer are called directly.
		DomHelper.writeAttribute(domSelf, "LineSaveAsNode", true, false, true);
		Element lineElement = _doc.createElement(line.getTagName());
		domSelf.appendChild(lineElement);
		this.line.writeProperties(_doc, lineElement);
		
		NodeDomUtil.writeCollection(_doc, domSelf, "CustomInfoCollection", 
				this.customInfoCollection);
		
		// The WorkflowProperties element is appended even when workflowProperties is null, in
		// which case it is left empty.
		DomHelper.writeAttribute(domSelf, "WorkflowPropertiesSaveAsNode", true, false, true);
		Element propertiesElement = _doc.createElement("WorkflowProperties");
		domSelf.appendChild(propertiesElement);
		if (this.workflowProperties != null) {
			this.workflowProperties.writeProperties(_doc, propertiesElement);
		}
	}

	public WorkflowProperties getWorkflowProperties() {
		return workflowProperties;
	}

	public void setWorkflowProperties(WorkflowProperties workflowProperties) {
		this.workflowProperties = workflowProperties;
	}

	public Node getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(Node sourceNode) {
		this.sourceNode = sourceNode;
	}

	public void setLine(WFLine newNode) {
		this.line = newNode;
	}

	public WFLine getLine() {
		return line;
	}

	public void setFacadeInfo(String facadeInfo) {
		this.facadeInfo = facadeInfo;
	}

	public String getFacadeInfo() {
		return facadeInfo;
	}

	public Node getDestNode() {
		return destNode;
	}

	public void setDestNode(Node destNode) {
		this.destNode = destNode;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	public void setOptTrigger(boolean optTrigger) {
		this.optTrigger = optTrigger;
	}

	public boolean isOptTrigger() {
		return optTrigger;
	}

	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}

	public String getOptKey() {
		return optKey;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	public Boolean getBrokenLine() {
		return brokenLine;
	}

	public void setBrokenLine(Boolean brokenLine) {
		this.brokenLine = brokenLine;
	}

	public TransitionUI getUi() {
		return ui;
	}

	public void setUi(TransitionUI ui) {
		this.ui = ui;
	}

	/**
	 * Rebuilds the label from the current node on each call, e.g. caption Approve and key N1 give
	 * Approve(N1); with no source node it returns the last cached label, or null if none was
	 * built.
	 */
	public String getFrom() {
		if (sourceNode != null)
			from = sourceNode.getCaption() + "(" + sourceNode.getKey() + ")";
		return from;
	}

	/**
	 * Same as getFrom, for the destination node.
	 */
	public String getTo() {
		if (destNode != null)
			to = destNode.getCaption() + "(" + destNode.getKey() + ")";
		return to;
	}

	public void setTrgNode(String trgNode) {
		this.trgNode = trgNode;
	}

	public String getTrgNode() {
		return trgNode;
	}

	/**
	 * Requires a non-null line.
	 */
	public LineShape getLineShape() {
		return line.getLineShape();
	}

	/**
	 * Creates a fresh TransitionUI on each call; Position "200,90" puts its P2 point at (200,90),
	 * and an empty or null Position falls back to (150,150). createAdjustedLines runs after the
	 * broken-line flag and P2 are set.
	 */
	public void doGenerateUI(INodeUIFacade facade) {
		ui = new TransitionUI(this);
		ui.setBrokenLine(this.brokenLine);
		Point p = new Point();
		if (position != null && !position.isEmpty()) {
			String[] parts = position.split(",");
			p.x = Integer.parseInt(parts[0]);
			p.y = Integer.parseInt(parts[1]);
		} else {
			p.x = 150;
			p.y = 150;
		}
		ui.setP2(p);
		ui.createAdjustedLines();
	}

	/**
	 * Only transitions that have a UI are updated, and those need a non-null destNode; trgNode
	 * then holds the destination key that writeProperties stores as TrgNode.
	 */
	public void doModifyBeforeSave() {
		if (ui != null)
			trgNode = destNode.getKey();
	}

	public String getTagName() {
		return "Transition";
	}

	/**
	 * Property names match case-insensitively and other names are ignored; newValue must be
	 * non-null because toString is called on it.
	 */
	public void updateProperty(String propertyName, Object newValue) {
		if (propertyName.equalsIgnoreCase("Condition")) {
			this.setCondition(newValue.toString());
		} else if (propertyName.equalsIgnoreCase("PreCondition")) {
			this.setPreCondition(newValue.toString());
		}
	}
	public void setTransitionType(TransitionType transitionType) {
		this.transitionType = transitionType;
	}
	public TransitionType getTransitionType() {
		return transitionType;
	}
	public void setTransitonFunctionType(TransitionFunctionType transitionFunctionType) {
		this.transitionFunctionType = transitionFunctionType;
	}
	public TransitionFunctionType getTransitionFunctionType() {
		return transitionFunctionType;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getLayerIndex() {
		return layerIndex;
	}
	public void setLayerIndex(int layerIndex) {
		this.layerIndex = layerIndex;
	}

	/**
	 * key must be non-null. The first list entry whose key matches case-insensitively gets the new
	 * value; otherwise a new CustomInfo is appended, so when only this method adds entries the
	 * list holds at most one per key. The map is updated in either case.
	 */
	public void setCustomData(String key, String value) {
		boolean bFind = false;
		for (Iterator i = this.customInfoCollection.iterator();i.hasNext();) {
			CustomInfo ci = (CustomInfo)i.next();
			if (key.equalsIgnoreCase(ci.key)) {
				bFind = true;
				ci.value = value;
				break;
			}
		}
		if (!bFind) {
			CustomInfo ci = new CustomInfo();
			ci.key = key;
			ci.value = value;
			this.customInfoCollection.add(ci);
		}
		this.mapCustomInfo.put(key, value);
	}
	
	/**
	 * Reads only the map, so entries in the list that never passed through setCustomData or
	 * setCustomInfoCollection are not found.
	 */
	public String getCustomData(String key) {
		return (String)this.mapCustomInfo.get(key);
	}

	public boolean existCustomData(String key) {
		return this.mapCustomInfo.containsKey(key);
	}
	
	public List getCustomInfoCollection() {
		return customInfoCollection;
	}
	
	/**
	 * Replaces the list by reference and copies its entries into the map, keeping entries already
	 * there; a null list leaves the map unchanged.
	 */
	public void setCustomInfoCollection(List customInfoCollection) {
		this.customInfoCollection = customInfoCollection;
		if (customInfoCollection != null) {
			for (Iterator i = customInfoCollection.iterator(); i.hasNext();) {
				CustomInfo ci = (CustomInfo)i.next();
				this.mapCustomInfo.put(ci.key, ci.value);
			}
		}
	}

}
