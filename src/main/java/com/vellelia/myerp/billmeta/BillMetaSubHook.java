package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * One kind of hook of a BillMetaHook: the bills on the left and on the right (keys separated by
 * ","), and the fields whose values must be equal on both sides (separated by ";"). Key2ID is
 * stored as the TypeID of each hook made.
 */
public class BillMetaSubHook extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaSubHook() {
	}

	public BillMetaSubHook(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public int Key2ID;
	public String Caption = "";
	public String LeftBillKeys = "";
	public String RightBillKeys = "";
	public String EqualFieldKeys = "";
	public transient BillMetaHook ParentHook;
	public boolean leftCanAgainHook;
	public boolean rightCanAgainHook;

	/**
	 * Fills keys with the keys of the fields that must be equal and returns their count.
	 */
	public Integer GetEqualFieldKeys(ArrayList<String> keys) {
		keys.clear();
		for (String key : StringUtil.split(EqualFieldKeys, ";")) {
			if (key.trim().length() > 0) {
				keys.add(key.trim());
			}
		}
		return Integer.valueOf(keys.size());
	}

	public String GetLeftBillKeys() {
		return LeftBillKeys;
	}

	public String GetRightBillKeys() {
		return RightBillKeys;
	}

	@Override
	public String getMetaName() {
		return "BillMetaSubHook";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Key2ID = XMLPropertyBag.readAttributeInt(element, "Key2ID", 0);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.LeftBillKeys = XMLPropertyBag.readAttribute(element, "LeftBillKeys", "");
		this.RightBillKeys = XMLPropertyBag.readAttribute(element, "RightBillKeys", "");
		this.EqualFieldKeys = XMLPropertyBag.readAttribute(element, "EqualFieldKeys", "");
		this.leftCanAgainHook = XMLPropertyBag.readAttribute(element, "leftCanAgainHook", false);
		this.rightCanAgainHook = XMLPropertyBag.readAttribute(element, "rightCanAgainHook", false);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Key2ID", Integer.valueOf(this.Key2ID), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
		XMLPropertyBag.writeAttribute(element, "LeftBillKeys", this.LeftBillKeys, "");
		XMLPropertyBag.writeAttribute(element, "RightBillKeys", this.RightBillKeys, "");
		XMLPropertyBag.writeAttribute(element, "EqualFieldKeys", this.EqualFieldKeys, "");
		XMLPropertyBag.writeAttribute(element, "leftCanAgainHook", Boolean.valueOf(this.leftCanAgainHook), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "rightCanAgainHook", Boolean.valueOf(this.rightCanAgainHook), Boolean.FALSE);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Key2ID = in.readInt();
		this.Caption = StringUtil.readUTF(in);
		this.LeftBillKeys = StringUtil.readUTF(in);
		this.RightBillKeys = StringUtil.readUTF(in);
		this.EqualFieldKeys = StringUtil.readUTF(in);
		this.leftCanAgainHook = in.readBoolean();
		this.rightCanAgainHook = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.Key2ID);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.LeftBillKeys);
		StringUtil.writeUTF(out, this.RightBillKeys);
		StringUtil.writeUTF(out, this.EqualFieldKeys);
		out.writeBoolean(this.leftCanAgainHook);
		out.writeBoolean(this.rightCanAgainHook);
	}
}
