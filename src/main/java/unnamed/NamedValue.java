package unnamed;

/**
 * 带显示名称的值.
 * 
 */
final class NamedValue {

    /**
     * Instantiates a new named value.
     *
     * @param arg0
     *            the arg0
     * @param arg1
     *            the name
     * @param arg2
     *            the value
     */
    public NamedValue(final FieldSelectDialog3 arg0, final String arg1, final String arg2) {
        // The dialog argument is not kept.
        this.name = arg1;
        this.value = arg2;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Lists and combo boxes display the name, while value stays hidden.
        return this.name;
    }

    /** The name. */
    private String name;
    /** The value. */
    String value;
}
