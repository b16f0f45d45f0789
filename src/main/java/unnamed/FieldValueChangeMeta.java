/*
 * Config item naming one field of one meta table; its text form is "ValueChange:" followed by the
 * table key, a comma and the field key, and parse turns such text back into an item.
 */
package unnamed;

import org.w3c.dom.Element;

public final class FieldValueChangeMeta extends AbstractConfigItem {

    public String metaTableKey;

    public String fieldKey;

    private FieldValueChangeMeta(String metaTableKey, String fieldKey) {
        this.metaTableKey = metaTableKey;
        this.fieldKey = fieldKey;
    }

    /**
     * Example: table T1 and field F2 give "ValueChange:T1,F2", which toString also returns.
     */
    public final String getKind() {
        return (new StringBuffer("ValueChange:")).append(this.metaTableKey).append(",").append(this.fieldKey).toString();
    }

    public final String getDisplayName() {
        return "FieldValueChange";
    }

    public final String toString() {
        return this.getKind();
    }

    public final void readXml(Element node) {
        node.setAttribute("MetaTableKey", metaTableKey);
        node.setAttribute("FieldKey", this.fieldKey);
    }

    public final void writeXml(Element node) {
        this.metaTableKey = node.getAttribute("MetaTableKey");
        this.fieldKey = node.getAttribute("FieldKey");
    }

    /**
     * Returns null unless the prefix is present and the rest splits into exactly two parts:
     * "ValueChange:T1,F2,X" yields three parts, and "ValueChange:T1," yields one because split
     * drops trailing empty strings.
     */
    public static FieldValueChangeMeta parse(String text) {
        if (text.startsWith("ValueChange:")) {
            String[] parts;
            if ((parts = text.substring("ValueChange:".length()).split(",")).length == 2) {
                return new FieldValueChangeMeta(parts[0], parts[1]);
            }
        }

        return null;
    }

    public final boolean isSameAs(AbstractConfigItem item) {
        if (item instanceof FieldValueChangeMeta) {
            FieldValueChangeMeta other;
            this.metaTableKey = (other = (FieldValueChangeMeta) item).metaTableKey;
            this.fieldKey = other.fieldKey;
            return true;
        } else {
            return false;
        }
    }

    public FieldValueChangeMeta() {
    }
}
