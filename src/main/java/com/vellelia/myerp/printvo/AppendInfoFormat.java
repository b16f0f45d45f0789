/*
 * Describes the look of an appended block: background and text colours as "r,g,b" strings,
 * vertical and horizontal alignment, a wrap flag and a nested font. The constructor sets only the
 * colours and an empty font. createDefaultFormat fills every field, including the font. The XML
 * form nests the font as a child element, and the byte form appends the font's bytes after the
 * format's own fields.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Formatter2;

public class AppendInfoFormat implements Serializable {
    private String backcolor;
    private String textcolor;
    private Integer valign;
    private Integer halign;
    private Integer wraptext;

    private AppendInfoFont font;

    /**
     * valign, halign and wraptext stay null here, and the font's fields are null too, so
     * writeXMLElement and putBytes fail on an object built only by this constructor.
     */
    public AppendInfoFormat() {
        backcolor = "255,255,255";
        textcolor = "0,0,0";
        font = new AppendInfoFont();
    }

    /**
     * Replaces any existing font with a fresh default one instead of changing it in place.
     */
    public void createDefaultFormat(){
        font = new AppendInfoFont();
        font.createDefaultFont();

        backcolor = "255,255,255";
        textcolor = "0,0,0";
        valign = 1;
        halign = 0;
        wraptext = 0;
    }

    @Override
    public AppendInfoFormat clone() {
        AppendInfoFormat format = new AppendInfoFormat();
        if (backcolor != null) {
            format.setBackcolor(new String(backcolor));
        }
        if (textcolor != null) {
            format.setTextcolor(new String(textcolor));
        }
        if (valign != null) {
            format.setValign(new Integer(valign.intValue()));
        }
        if (halign != null) {
            format.setHalign(new Integer(halign.intValue()));
        }
        if (wraptext != null) {
            format.setWraptext(new Integer(wraptext.intValue()));
        }
        if (font != null) {
            format.setFont(font.clone());
        }
        return format;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(String backcolor) {
        this.backcolor = backcolor;
    }

    public Integer getHalign() {
        return halign;
    }

    public void setHalign(Integer halign) {
        this.halign = halign;
    }

    public String getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(String textcolor) {
        this.textcolor = textcolor;
    }

    public Integer getValign() {
        return valign;
    }

    public void setValign(Integer valign) {
        this.valign = valign;
    }

    public Integer getWraptext() {
        return wraptext;
    }

    public void setWraptext(Integer wraptext) {
        this.wraptext = wraptext;
    }

    public AppendInfoFont getFont() {
        return font;
    }

    public void setFont(AppendInfoFont font) {
        this.font = font;
    }

    /**
     * The alignment and wrap values must be non-null, and so must the font's style flags and size
     * when a font is present.
     */
    public boolean writeXMLElement(Document doc, Element e) {
        e.setAttribute("backcolor", backcolor);
        e.setAttribute("textcolor", textcolor);
        e.setAttribute("valign", valign.toString());
        e.setAttribute("halign", halign.toString());
        e.setAttribute("wraptext", wraptext.toString());
        if (this.font != null) {
            Element cf = doc.createElement("font");
            this.font.writeXMLElement(doc, cf);
            e.appendChild(cf);
        }
        return true;
    }

    /**
     * A font child replaces the current font; without one, the existing font is kept.
     */
    public boolean readXMLElement(Document doc, Element e) {
        backcolor = Formatter2.readStringAttribute("backcolor", e);
        textcolor = Formatter2.readStringAttribute("textcolor", e);
        valign = Formatter2.readIntAttribute("valign", e);
        halign = Formatter2.readIntAttribute("halign", e);
        wraptext = Formatter2.readIntAttribute("wraptext", e);

        NodeList nl = e.getChildNodes();
        int count = nl.getLength();
        for (int i = 0; i < count; i++) {
            Node nd = nl.item(i);
            if (nd instanceof Element) {
                Element ce = (Element) nd;
                if (ce.getNodeName().equals("font")) {
                    this.font = new AppendInfoFont();
                    this.font.readXMLElemnt(doc, ce);
                }
            }
        }
        return true;
    }

    /**
     * The font must be non-null, and its bytes follow the five format fields in the order toObject
     * expects.
     */
    public void putBytes(ByteArrayOutputStream os) throws IOException {
        ByteUtils.writeString(os, this.backcolor);
        ByteUtils.writeString(os, this.textcolor);
        ByteUtils.writeInteger(os, this.valign);
        ByteUtils.writeInteger(os, this.halign);
        ByteUtils.writeInteger(os, this.wraptext);
        this.font.putBytes(os);
    }

    /**
     * Decodes the font into the existing font object, so it must be non-null before the call.
     */
    public void toObject(ByteArrayInputStream is) throws IOException {
        this.backcolor = ByteUtils.readString(is);
        this.textcolor = ByteUtils.readString(is);
        this.valign = ByteUtils.readInteger(is);
        this.halign = ByteUtils.readInteger(is);
        this.wraptext = ByteUtils.readInteger(is);
        this.font.toObject(is);
    }
}
