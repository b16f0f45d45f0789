/*
 * Menu action that deletes the selected element from the canvas model. If the element is a
 * ConnectorNode whose hint names an existing UI option, that option is removed first from the
 * model's collection and then from the form metadata found by the host's key.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveUIOptionListener implements ActionListener {
    private DesignCanvas2 canvas;
    
    RemoveUIOptionListener(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.canvas.selectedItem instanceof ConnectorNode) {
            final String key = ((ConnectorNode)this.canvas.selectedItem).hint;
            if (this.canvas.model.normalUiOpts.exists(key)) {
                this.canvas.model.normalUiOpts.Remove(key); 

		final String formKey = this.canvas.model.host.getKey();
		BillUIHelp.getBillMetaData().getMetaDataByBillKey(formKey).getUIOptCollection().Remove(key);
            }
        }
        // Any other selection, including null, goes straight to deleteElement.
        this.canvas.model.deleteElement(this.canvas.selectedItem);
    }
}
