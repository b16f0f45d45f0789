package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billform.tool.richtexteditor.Action;
import com.vellelia.myerp.ui.VelleliaERACost.Period;

/**
 * A timer of a bill form: every Period milliseconds it runs Action, started with the form when
 * the AutoStart formula is true.
 */
public class BillMetaTimerTask extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public BillMetaTimerTask() {
	}

	public String Action;
	public String AutoStart;
	public int Period;
	public int TaskKey;

	/**
	 * Tasks are known by their TaskKey.
	 */
	public String getKey() {
		return String.valueOf(TaskKey);
	}

	@Override
	public String getMetaName() {
		return "BillMetaTimerTask";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Action = XMLPropertyBag.readAttribute(element, "Action", (String) null);
		this.AutoStart = XMLPropertyBag.readAttribute(element, "AutoStart", (String) null);
		this.Period = XMLPropertyBag.readAttributeInt(element, "Period", 0);
		this.TaskKey = XMLPropertyBag.readAttributeInt(element, "TaskKey", 0);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Action", this.Action, (String) null);
		XMLPropertyBag.writeAttribute(element, "AutoStart", this.AutoStart, (String) null);
		XMLPropertyBag.writeAttribute(element, "Period", Integer.valueOf(this.Period), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "TaskKey", Integer.valueOf(this.TaskKey), Integer.valueOf(0));
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Action = StringUtil.readUTF(in);
		this.AutoStart = StringUtil.readUTF(in);
		this.Period = in.readInt();
		this.TaskKey = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Action);
		StringUtil.writeUTF(out, this.AutoStart);
		out.writeInt(this.Period);
		out.writeInt(this.TaskKey);
	}
}
