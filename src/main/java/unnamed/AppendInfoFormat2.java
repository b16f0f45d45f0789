/*
 * Snapshot of an AppendInfo's cell format. The constructor reads the background and text colour,
 * both alignments, and the font's name, style flags and size once. Later changes to the
 * AppendInfo's format therefore do not show up in these fields.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;

public final class AppendInfoFormat2 extends Object {
    
    /**
     * Leaves every field, including info, null.
     */
    public AppendInfoFormat2() {
    }

    
    /**
     * appendInfo, its format and that format's font must all be non-null; a null anywhere along
     * the chain throws a NullPointerException before every field is set.
     */
    public AppendInfoFormat2(final AppendInfo appendInfo) {
        this.info = appendInfo;
        this.backColor = this.info.getFormat().getBackcolor();
        this.textColor = this.info.getFormat().getTextcolor();
        this.vAlign = this.info.getFormat().getValign();
        this.hAlign = this.info.getFormat().getHalign();
        this.fontName = this.info.getFormat().getFont().getName();
        this.bold = this.info.getFormat().getFont().getBold();
        this.italic = this.info.getFormat().getFont().getItalic();
        this.underline = this.info.getFormat().getFont().getUnderline();
        this.strikeThrough = this.info.getFormat().getFont().getStrikethrough();
        this.fontSize = this.info.getFormat().getFont().getSize();
    }
    
    
    AppendInfo info;
    
    public String backColor;
    public String textColor;
    public Integer vAlign;
    public Integer hAlign;
    public String fontName;
    public Integer bold;
    public Integer italic;
    public Integer underline;
    Integer strikeThrough;
    public Double fontSize;
}
