/*
 * Holds a key, display text, integer type, arbitrary value and tooltip text. toString returns the
 * text, so Swing lists and combo boxes that render by toString show it.
 */
package unnamed;

public class NamedItem2 {

    /**
     * Protected with no setter, so only constructors and subclasses assign it.
     */
    protected String key;
    private String text;
    private int type;
    private Object value;
    /**
     * Empty rather than null until setTip is called.
     */
    private String tip = "";

    public final String getKey() {
        return this.key;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    public final int getType() {
        return this.type;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(final Object value) {
        this.value = value;
    }

    public final void setTip(final String tip) {
        this.tip = tip;
    }

    public final String getTip() {
        return this.tip;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public NamedItem2(final String key, final String text, final int type) {
        this.key = key;
        this.text = text;
        this.type = type;
    }

    /**
     * Leaves type at 0 and value null.
     */
    public NamedItem2(final String key, final String text) {
        this.key = key;
        this.text = text;
    }
}
