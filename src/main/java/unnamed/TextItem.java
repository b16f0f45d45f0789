/*
 * Pairs an index with text that toString returns; the dialog argument is not kept.
 */
package unnamed;

final class TextItem {
    public int index;
    private String text;

    public TextItem(AttributeEditDialog attributeEditDialog, final int i, final String text) {
        this.index = -1;
        this.text = null;
        this.index = i;
        this.text = text;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
