/*
 * Pairs a display label with a value. toString returns the label, so list components show the
 * label while callers read value.
 */
package unnamed;

final class NamedValue2
{

    private String label;
    String value;

    public NamedValue2(DictionarySelectDialog dialog, String label, String value) {
        super();
        this.label = label;
        this.value = value;
    }
    
    @Override
    public final String toString()
    {
        return this.label;
    }
}
