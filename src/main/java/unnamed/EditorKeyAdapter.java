/*
 * Adapts bill action callbacks to a DateInplaceComponent3: open and close both call its
 * fireChange, and refresh also forwards an Enter key to its unit listener.
 */
package unnamed;

final class EditorKeyAdapter extends BillActionCallbacks
{

    private DateInplaceComponent3 editor;

    EditorKeyAdapter(DateInplaceComponent3 editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void onOpen() {
        this.editor.fireChange();
    }

    @Override
    public void onClose() {
        this.editor.fireChange();
    }

    @Override
    public void onRefresh() {
        // Without a unit listener, refresh does nothing at all, not even fireChange.
        if(this.editor.unitListener != null) {
            this.editor.fireChange();
            this.editor.unitListener.keyEnter();
        }
    }

}
