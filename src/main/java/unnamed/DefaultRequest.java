/*
 * Bill command whose record is a new BillIconItem; the count argument is ignored and -1 is always
 * passed to the superclass.
 */
package unnamed;

public final class DefaultRequest extends AbstractBillCmd
{
    public DefaultRequest(final GraphScrollPane2 editDiagramPanel, final String requestClass, final String cmdName, final int x, final int y, final int count) {
        super(editDiagramPanel, requestClass, cmdName, x, y, -1);
    }

    @Override
    public final RoundedBoxNode createRecord() {
        return new BillIconItem();
    }
}
