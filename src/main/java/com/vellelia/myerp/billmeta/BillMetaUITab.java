package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One page of a tab panel, known by its Caption, with the panel it shows and the conditions and
 * triggers of the page.
 */
public class BillMetaUITab extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaUITab() {
	}

	public BillMetaUITab(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public String Caption = "";
	public String EnabledWhen = "True";
	public BillMetaUIPanel Panel;
	public TBillFieldTrigger[] Triggers;
	public String VisibleWhen = "True";

	@Override
	public String getKey() {
		return Caption;
	}

	@Override
	public String getMetaName() {
		return "BillMetaUITab";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.Key = this.Caption;
		this.EnabledWhen = XMLPropertyBag.readAttribute(element, "EnabledWhen", "True");
		this.VisibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", "True");
		String triggers = XMLPropertyBag.readAttribute(element, "Triggers", "");
		this.Triggers = StringUtil.isBlankOrNull(triggers) ? null : BillHelper.GetTBillFieldtriggerArrayFromStr(triggers);
		this.Panel = (BillMetaUIPanel) XMLPropertyBag.readProperties(doc, "BillMetaUIPanel", element, BillMetaUIPanel.class, this, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
		XMLPropertyBag.writeAttribute(element, "EnabledWhen", this.EnabledWhen, "True");
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", this.VisibleWhen, "True");
		XMLPropertyBag.writeAttribute(element, "Triggers", BillHelper.GetTBillFieldtriggerArrayStr(this.Triggers), "");
		XMLPropertyBag.writeProperties(doc, "BillMetaUIPanel", element, this.Panel, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Caption = StringUtil.readUTF(in);
		this.Key = this.Caption;
		this.EnabledWhen = StringUtil.readUTF(in);
		this.VisibleWhen = StringUtil.readUTF(in);
		String triggers = StringUtil.readUTF(in);
		this.Triggers = StringUtil.isBlankOrNull(triggers) ? null : BillHelper.GetTBillFieldtriggerArrayFromStr(triggers);
		if (in.readBoolean()) {
			this.Panel = new BillMetaUIPanel(this);
			this.Panel.readExternal(in);
		} else {
			this.Panel = null;
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.EnabledWhen);
		StringUtil.writeUTF(out, this.VisibleWhen);
		StringUtil.writeUTF(out, BillHelper.GetTBillFieldtriggerArrayStr(this.Triggers));
		SerializeUtil.writeObject(out, this.Panel);
	}
}
