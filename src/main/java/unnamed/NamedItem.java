/*
 * Holds a key and a caption; toString joins them with a space, so key "01" and caption "Sales"
 * give "01 Sales".
 */
package unnamed;

public final class NamedItem {

    private String caption = null;
	public String key = null;

    public NamedItem(NewBiReportDialog dialogref, String key, String caption)
    {
    	this.caption = caption;
    	this.key = key;
    }
    
    @Override
    public final String toString()
    {
    	return this.key + " " + this.caption;
    }
}
