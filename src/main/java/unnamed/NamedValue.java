package unnamed;

/**
 * 带显示名称的值.
 * 
 */
final class NamedValue {

    /**
     * Instantiates a new named value.
     *
     * @param dialog
     *            the dialog
     * @param name
     *            the name
     * @param value
     *            the value
     */
    public NamedValue(final FieldSelectDialog3 dialog, final String name, final String value) {
        // The dialog argument is not kept.
        this.name = name;
        this.value = value;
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
