package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A data process (数据处理) run on the bills of the management table MgtTableKey: its steps, in
 * order, each a BillMetaDataProcessDtl.
 */
public class BillMetaDataProcess extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaDataProcess() {
		dtls = new BillMetaDataProcessDtls(this);
	}

	public BillMetaDataProcess(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public String Caption = "";
	public String MgtTableKey = "";
	private BillMetaDataProcessDtls dtls;

	/**
	 * The steps in order.
	 */
	public Collection<BillMetaDataProcessDtl> values() {
		return dtls.values();
	}

	@Override
	public String getMetaName() {
		return "BillMetaDataProcess";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.MgtTableKey = XMLPropertyBag.readAttribute(element, "MgtTableKey", "");
		dtls.Clear();
		dtls.ReadProperties(doc, element, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
		XMLPropertyBag.writeAttribute(element, "MgtTableKey", this.MgtTableKey, "");
		dtls.WriteProperties(doc, element, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.MgtTableKey = StringUtil.readUTF(in);
		dtls.Clear();
		dtls.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.MgtTableKey);
		dtls.writeExternal(out);
	}

	/**
	 * The steps, stored as BillMetaDataProcessDtl children of the process element.
	 */
	private static class BillMetaDataProcessDtls extends com.vellelia.myerp.billmeta.dom.GenericKeyCollection<BillMetaDataProcessDtl> {

		private static final long serialVersionUID = 1L;

		BillMetaDataProcessDtls(XMLPropertyBagBaseObject parent) {
			super(BillMetaDataProcessDtl.class, "BillMetaDataProcessDtl");
			setParentItem(parent);
		}
	}
}
