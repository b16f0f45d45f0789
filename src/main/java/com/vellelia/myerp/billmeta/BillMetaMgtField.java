package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

/**
 * The role of one field (Key) of a management table: data, group, period, direction or bill type
 * field and so on.
 */
public class BillMetaMgtField extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaMgtField() {
	}

	public BillMetaMgtField(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	public boolean IsBalanceField;
	public boolean IsBillTypeField;
	public boolean IsDataField;
	public boolean IsDirectionAffect;
	public boolean IsDirectionApart;
	public boolean IsDirectionField;
	public boolean IsGroupField;
	public boolean IsPeriodField;
	public boolean IsPeriodGroupField;
	public EBillTransDirection NegativeDirectionValue;

	@Override
	public String getMetaName() {
		return "BillMetaMgtField";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.IsBalanceField = XMLPropertyBag.readAttribute(element, "IsBalanceField", false);
		this.IsBillTypeField = XMLPropertyBag.readAttribute(element, "IsBillTypeField", false);
		this.IsDataField = XMLPropertyBag.readAttribute(element, "IsDataField", false);
		this.IsDirectionAffect = XMLPropertyBag.readAttribute(element, "IsDirectionAffect", false);
		this.IsDirectionApart = XMLPropertyBag.readAttribute(element, "IsDirectionApart", false);
		this.IsDirectionField = XMLPropertyBag.readAttribute(element, "IsDirectionField", false);
		this.IsGroupField = XMLPropertyBag.readAttribute(element, "IsGroupField", false);
		this.IsPeriodField = XMLPropertyBag.readAttribute(element, "IsPeriodField", false);
		this.IsPeriodGroupField = XMLPropertyBag.readAttribute(element, "IsPeriodGroupField", false);
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		String sNegativeDirectionValue = XMLPropertyBag.readAttribute(element, "NegativeDirectionValue", (String) null);
		this.NegativeDirectionValue = sNegativeDirectionValue == null ? null : EBillTransDirection.parse(sNegativeDirectionValue);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "IsBalanceField", Boolean.valueOf(this.IsBalanceField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsBillTypeField", Boolean.valueOf(this.IsBillTypeField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsDataField", Boolean.valueOf(this.IsDataField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsDirectionAffect", Boolean.valueOf(this.IsDirectionAffect), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsDirectionApart", Boolean.valueOf(this.IsDirectionApart), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsDirectionField", Boolean.valueOf(this.IsDirectionField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsGroupField", Boolean.valueOf(this.IsGroupField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsPeriodField", Boolean.valueOf(this.IsPeriodField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsPeriodGroupField", Boolean.valueOf(this.IsPeriodGroupField), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		if (this.NegativeDirectionValue != null) {
			XMLPropertyBag.writeAttribute(element, "NegativeDirectionValue", this.NegativeDirectionValue.toString());
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.IsBalanceField = in.readBoolean();
		this.IsBillTypeField = in.readBoolean();
		this.IsDataField = in.readBoolean();
		this.IsDirectionAffect = in.readBoolean();
		this.IsDirectionApart = in.readBoolean();
		this.IsDirectionField = in.readBoolean();
		this.IsGroupField = in.readBoolean();
		this.IsPeriodField = in.readBoolean();
		this.IsPeriodGroupField = in.readBoolean();
		this.Key = StringUtil.readUTF(in);
		int iNegativeDirectionValue = in.readInt();
		this.NegativeDirectionValue = iNegativeDirectionValue == Integer.MIN_VALUE ? null : EBillTransDirection.getObject(iNegativeDirectionValue);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(this.IsBalanceField);
		out.writeBoolean(this.IsBillTypeField);
		out.writeBoolean(this.IsDataField);
		out.writeBoolean(this.IsDirectionAffect);
		out.writeBoolean(this.IsDirectionApart);
		out.writeBoolean(this.IsDirectionField);
		out.writeBoolean(this.IsGroupField);
		out.writeBoolean(this.IsPeriodField);
		out.writeBoolean(this.IsPeriodGroupField);
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.NegativeDirectionValue == null ? Integer.MIN_VALUE : this.NegativeDirectionValue.get());
	}
}
