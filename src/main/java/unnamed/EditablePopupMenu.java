/*
 * Combo box that ends the owning property-list cell edit: once the superclass has fired
 * popup-invisible, stopCellEditing is called on the stored editor.
 */
package unnamed;

final class EditablePopupMenu extends TextOnlyComboBox {
    private PropListCellEditor cellEditor;

    EditablePopupMenu(PropListCellEditor editor, boolean flag) {
        super(false);
        this.cellEditor = editor;
    }

    @Override
    public final void firePopupMenuWillBecomeInvisible() {
        super.firePopupMenuWillBecomeInvisible();
        this.cellEditor.stopCellEditing();
    }
}
