/*
 * Links a source field key to a target field key within a map and carries a type, a line type, a
 * feed-back type, a condition and two modification flags. It reads and writes itself as XML
 * attributes, where attributes that are absent keep the init and field defaults. Its externalized
 * form is six strings followed by two booleans. Its key is derived from both field keys, so
 * changing either key changes how a collection identifies it.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;
import com.vellelia.myerp.datamap.meta.type.EFieldEdgeType;
import com.vellelia.myerp.datamap.meta.type.ELineType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MapMetaFieldEdge extends KeyPairObject implements Externalizable {
	public String TgtKey;
	public String SrcKey;
	public EFieldEdgeType Type;
	public ELineType lineType;
	public EFeedBackType feedBackType;
	/**
	 * Defaults to "True", the same default that WriteProperties uses.
	 */
	public String Condition = "True";
	public boolean isAllowModify = true;
	/**
	 * A boxed Boolean, unlike isAllowModify. writeExternal unboxes it, so it must be non-null when
	 * the edge is serialized.
	 */
	public Boolean CanBeChange = true;

	public MapMetaFieldEdge() {
		init();
	}
	/**
	 * Condition stays "True" and feedBackType stays Usual, as set by init and the field
	 * initializers.
	 */
	public MapMetaFieldEdge(String srcKey,String tgtKey,boolean canChange){
		init();
		this.SrcKey = srcKey;
		this.TgtKey = tgtKey;
		this.CanBeChange = canChange;
	}
	/**
	 * CanBeChange and isAllowModify keep their initial value of true.
	 */
	public MapMetaFieldEdge(String srcKey,String tgtKey,String conditon ,EFeedBackType backType){
		init();
		this.SrcKey = srcKey;
		this.TgtKey = tgtKey;
		this.Condition = conditon;
		this.feedBackType = backType;
	}
	
	public MapMetaFieldEdge(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);
		init();
	}

	/**
	 * Clears both keys and sets the enum defaults. Condition, isAllowModify and CanBeChange come
	 * from the field initializers instead.
	 */
	private void init() {
		TgtKey = null;
		SrcKey = null;
		this.Type = EFieldEdgeType.FIELD;
		this.lineType = ELineType.USUAL;
		this.feedBackType = EFeedBackType.Usual;

	}
	
	
	
	public boolean isFocusEdge(){
		return lineType==ELineType.FOCUS;
	}
	
	public boolean isRelationEdge(){
		return lineType==ELineType.RELATION;
	}


	@Override
	public String getMetaName() {
		return MapConstDefine.MapMetaFieldEdge;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Fields are read in exactly the order writeExternal writes them. Enums travel as their
		// string form through parse and toString.
		this.TgtKey = StringUtil.readInternUTF(in);
		this.SrcKey = StringUtil.readInternUTF(in);
		this.Type = EFieldEdgeType.parse(StringUtil.readInternUTF(in));
		this.lineType = ELineType.parse(StringUtil.readInternUTF(in));
		this.feedBackType = EFeedBackType.parse(StringUtil.readInternUTF(in));
		this.Condition = StringUtil.readInternUTF(in);
		this.isAllowModify = in.readBoolean();
		this.CanBeChange = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.TgtKey);
		StringUtil.writeUTF(out, this.SrcKey);
		StringUtil.writeUTF(out, EFieldEdgeType.toString(this.Type));
		StringUtil.writeUTF(out, ELineType.toString(this.lineType));
		StringUtil.writeUTF(out, EFeedBackType.toString(this.feedBackType));
		StringUtil.writeUTF(out, this.Condition);
		out.writeBoolean(isAllowModify);
		out.writeBoolean(this.CanBeChange);
	}

	@Override
	public String getKey() {
		// For example, SrcKey "Qty" and TgtKey "Amount" give "Qty_Amount_fieldedge", and a null
		// key appears as the text "null".
		return this.SrcKey + "_" + this.TgtKey + "_fieldedge";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// The loop walks only the attributes that are present, so absent ones keep their defaults.
		// Names are matched case-sensitively, unknown names are ignored, and the XML name
		// IsAllowModify maps to isAllowModify.
		NamedNodeMap atts = element.getAttributes();
		int attCount = atts.getLength();
		for (int i = 0; i < attCount; i++) {
			Node att = atts.item(i);
			String attN = att.getNodeName();
			String attV = att.getNodeValue();
			if (attN.equals("TgtKey")) {
				TgtKey = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("SrcKey")) {
				SrcKey = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("Type")) {
				Type = EFieldEdgeType.parse(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("LineType")) {
				lineType = ELineType.parse(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("FeedBackType")) {
				feedBackType = EFeedBackType.parse(XMLPropertyBag
						.getCachedString(attV));
			} else if (attN.equals("Condition")) {
				Condition = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("CanBeChange")) {
				// Boolean.valueOf gives true only for "true" in any case, so any other text, such
				// as "yes", gives false.
				CanBeChange = Boolean.valueOf(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("IsAllowModify")) {
				isAllowModify = Boolean.valueOf(XMLPropertyBag.getCachedString(attV));
			}
		}
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {

		// Both keys are written with a null default. The other defaults mirror init and the field
		// initializers.
		XMLPropertyBag.writeAttribute(element, "TgtKey", this.TgtKey, null);
		XMLPropertyBag.writeAttribute(element, "SrcKey", this.SrcKey, null);
		XMLPropertyBag.writeAttribute(element, "Type", EFieldEdgeType.toString(this.Type),
				EFieldEdgeType.toString(EFieldEdgeType.FIELD));
		XMLPropertyBag.writeAttribute(element, "LineType", ELineType
				.toString(this.lineType), ELineType.toString(ELineType.USUAL));
		XMLPropertyBag.writeAttribute(element, "FeedBackType",
				EFeedBackType.toString(this.feedBackType),
				EFeedBackType.toString(EFeedBackType.Usual));
		
		XMLPropertyBag.writeAttribute(element, "Condition", this.Condition, "True");
		XMLPropertyBag.writeAttribute(element, "CanBeChange", this.CanBeChange, Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "IsAllowModify", Boolean.valueOf(this.isAllowModify), Boolean.valueOf(true));
	}

}
