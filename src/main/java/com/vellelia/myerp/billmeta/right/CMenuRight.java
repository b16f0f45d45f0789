package com.vellelia.myerp.billmeta.right;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;

/**
 * The roles a menu entry (Key: the comma-separated menu path) is denied to, as a Condition
 * "Not(HasRight(r1,r2))"; read from the AllMenuRight elements of MetaRight.
 */
public class CMenuRight extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String key = "";
	private String caption = "";
	private String command = "";
	private String path = "";
	private String condition = "";

	public CMenuRight() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption == null ? "" : caption;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command == null ? "" : command;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition == null ? "" : condition;
	}

	/**
	 * The role IDs of the condition, comma-separated; "" without a condition.
	 */
	public String getCurrRoleID() {
		return condition.length() == 0 ? "" : MetaRight.getRoleIDInCondition(condition);
	}

	@Override
	public CMenuRight deepClone() {
		return (CMenuRight) super.deepClone();
	}

	@Override
	public String getMetaName() {
		return "AllMenuRight";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.command = XMLPropertyBag.readAttribute(element, "Command", "");
		this.path = XMLPropertyBag.readAttribute(element, "Path", "");
		this.condition = XMLPropertyBag.readAttribute(element, "Condition", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(element, "Caption", this.caption, "");
		XMLPropertyBag.writeAttribute(element, "Command", this.command, "");
		XMLPropertyBag.writeAttribute(element, "Path", this.path, "");
		XMLPropertyBag.writeAttribute(element, "Condition", this.condition, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = StringUtil.readUTF(in);
		this.caption = StringUtil.readUTF(in);
		this.command = StringUtil.readUTF(in);
		this.path = StringUtil.readUTF(in);
		this.condition = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.caption);
		StringUtil.writeUTF(out, this.command);
		StringUtil.writeUTF(out, this.path);
		StringUtil.writeUTF(out, this.condition);
	}
}
