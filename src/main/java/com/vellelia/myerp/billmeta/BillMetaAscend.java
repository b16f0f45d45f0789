/*
 * Holds one trace or open action of bill metadata: a key, caption, UI location, the fields it
 * traces, enable and visibility conditions, a trigger expression, a default flag and a grid index.
 * The same fields are loaded and saved in two ways. ReadProperties and WriteProperties use XML
 * attributes with matching defaults. readExternal and writeExternal use a binary stream with a
 * matching field order.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaAscend extends KeyPairObject {
    @Override
    public String getMetaName() {
        return METANAME;
    }

    /**
     * Starts the condition and trace strings empty and Default false, so a hand-built entry has no
     * null Default for getDefault to unbox.
     */
    public BillMetaAscend() {
        init();
    }
    
    private void init(){
        TraceFields="";
        Default=false;
        EnableWhen = "";
        VisibleWhen = "";
    }

    /**
     * Unlike the no-argument constructor, this one skips init, so the string fields and Default
     * stay null until readExternal or ReadProperties fills them.
     */
    public BillMetaAscend(XMLPropertyBagBaseObject parent) {
        setParentItem(parent);
    }
    
    public String Key;
    public EBillFieldLocation UILocation;
    public String Caption;
    public String TraceFields;
    public String EnableWhen;
    public String VisibleWhen;
    public String Trigger;
    public Boolean Default;
    /**
     * -99 marks an entry that selectAscends offers for every grid, and ReadProperties uses it when
     * the attribute is absent.
     */
    public int GridIndex;

    @Override
    public String getKey(){
        return Key;
    }

    @Override
    public void ReadProperties(Document doc,
            Element element, int flag) {
        this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
        this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
        this.TraceFields = XMLPropertyBag.readAttribute(element, "TraceFields",
                "");
        String strUILocation = XMLPropertyBag.readAttribute(element, "UILocation",
                "None");
        // A missing attribute yields "None", which is still passed to parseUI.
        if (strUILocation != null)
            this.UILocation = EBillFieldLocation.parseUI(strUILocation);
        this.Default = XMLPropertyBag.readAttribute(element, "Default", Boolean.valueOf(false));
        this.EnableWhen = XMLPropertyBag.readAttribute(element, "EnableWhen",
                "");
        this.VisibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen",
                "");
        this.Trigger = XMLPropertyBag.readAttribute(element, "Trigger",
                "");
        this.GridIndex = XMLPropertyBag.readAttributeInt(element, "GridIndex", -99);
    }

    @Override
    public void WriteProperties(Document doc,
            Element element, int flag) {
        // Each write passes the same default that ReadProperties uses for that attribute, so a
        // round trip restores the same values.
        XMLPropertyBag.writeAttribute(element, "Key", Key, (String) null);
        XMLPropertyBag.writeAttribute(element, "Caption", Caption, "");
        XMLPropertyBag.writeAttribute(element, "TraceFields",
                this.TraceFields, "");
        // With no location set the attribute is not written, so a later ReadProperties falls back
        // to "None".
        if (this.UILocation != null)
            XMLPropertyBag.writeAttribute(element, "UILocation",
                    this.UILocation.toUIString(), "");
        XMLPropertyBag.writeAttribute(element, "Default", this.Default, Boolean.valueOf(false));
        XMLPropertyBag.writeAttribute(element, "EnableWhen",
                this.EnableWhen, "");
        XMLPropertyBag.writeAttribute(element, "VisibleWhen",
                this.VisibleWhen, "");
        XMLPropertyBag.writeAttribute(element, "Trigger",
                this.Trigger, "");
        XMLPropertyBag.writeAttribute(element, "GridIndex",
                Integer.valueOf(this.GridIndex), Integer.valueOf(-99));
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Values are read in exactly the order writeExternal writes them; Key is interned, and the
        // location arrives as the int that EBillFieldLocation.get produced.
        Key = in.readUTF().intern();
        Caption = StringUtil.readUTF(in);
        this.TraceFields = StringUtil.readUTF(in);
        this.UILocation = EBillFieldLocation.getObject(in.readInt());
        this.Default = in.readBoolean();
        this.EnableWhen = StringUtil.readUTF(in);
        this.VisibleWhen = StringUtil.readUTF(in);
        this.Trigger = StringUtil.readUTF(in);
        this.GridIndex=in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Key uses plain writeUTF rather than StringUtil, matching the readUTF in readExternal;
        // changing the order or type of any write here breaks reading of existing streams.
        out.writeUTF(Key);
        StringUtil.writeUTF(out, Caption);
        StringUtil.writeUTF(out, this.TraceFields);
        out.writeInt(UILocation.get());
        out.writeBoolean(this.Default);
        StringUtil.writeUTF(out, this.EnableWhen);
        StringUtil.writeUTF(out, this.VisibleWhen);
        StringUtil.writeUTF(out, this.Trigger);
        out.writeInt(this.GridIndex);
    }

    private static final long serialVersionUID = 1L;
    private static String METANAME = "BillMetaAscend";
}
