/*
 * Undoable step that adds or removes one node's operation in the workflow designer. When redoFirst
 * is true, redo removes and undo adds; when it is false, the roles swap. A FormItemCategory target
 * is only switched active or inactive. Any other target is treated as a ConnectorNode: its UI
 * option, keyed by the node's hint, is kept both in the bill's UIOptCollection and in
 * panel.normalUiOpts, and the node itself is kept in panel.operationItems. Every change ends by
 * revalidating the canvas and updating the selection.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

final class BillUIOptUndoOperation implements UIOperation {
    private CanvasNode target;
    private boolean redoFirst;
    private WorkFlowDesigner2 panel;

    BillUIOptUndoOperation(WorkFlowDesigner2 panel, CanvasNode target, boolean redoFirst) {
        this.panel = panel;
        this.target = target;
        this.redoFirst = redoFirst;
    }

    @Override
    public final void redo() {
        if (this.redoFirst) {
            this.detachTarget();
        } else {
            this.attachTarget();
        }
    }

    @Override
    public final void undo() {
        if (this.redoFirst) {
            this.attachTarget();
        } else {
            this.detachTarget();
        }
    }

    private void detachTarget() {
        if (this.target instanceof FormItemCategory) {
            panel.setNodeActive((FormItemCategory) this.target, false);
        } else {
            String key = this.panel.host.getKey();
            String hint = this.target.hint;
            BillMetaUIOptCollection opts = BillUIHelp.getBillMetaData().getMetaDataByBillKey(key)
                    .getUIOptCollection();
            // The option is dropped from both collections only when normalUiOpts holds the hint,
            // but the node leaves operationItems either way.
            if (this.panel.normalUiOpts.exists(hint)) {
                opts.Remove(this.target.hint);
                this.panel.normalUiOpts.Remove(this.target.hint);
            }

            this.panel.operationItems.remove((ConnectorNode) this.target);
        }

        this.panel.designCanvas.revalidate();
        // Removal ends with nothing selected, while attachTarget ends with the target selected.
        this.panel.designCanvas.selectNode(null);
    }

    private void attachTarget() {
        if (this.target instanceof FormItemCategory) {
            this.panel.setNodeActive((FormItemCategory) this.target, true);
        } else {
            String key = this.panel.host.getKey();
            BillMetaUIOptCollection opts = BillUIHelp.getBillMetaData().getMetaDataByBillKey(key)
                    .getUIOptCollection();
            String hint = this.target.hint;
            // A reserved option with the same hint is moved back: it is added to both live
            // collections and then removed from reserveUiOpts.
            if (panel.reserveUiOpts.exists(hint)) {
                opts.Add(panel.reserveUiOpts.Item(hint));
                panel.normalUiOpts.Add(panel.reserveUiOpts.Item(hint));
                panel.reserveUiOpts.Remove(hint);
            } else {
                // Otherwise the bill's "LastAudit" option is deep-cloned as a template. The clone
                // gets the hint as Key, the node text as Caption and the node's enabled flag as
                // CanBeReserve. This path requires the collection to contain "LastAudit".
                BillMetaUIOpt opt = (BillMetaUIOpt) opts.Item("LastAudit").deepClone();
                opt.CanBeReserve = ((ConnectorNode) this.target).enabled;
                opt.Key = this.target.hint;
                opt.Caption = target.text;

                opts.Add(opt);
                panel.normalUiOpts.Add(opt);
            }

            this.panel.operationItems.add((ConnectorNode) this.target);
        }

        this.panel.designCanvas.revalidate();
        this.panel.designCanvas.selectNode(this.target);
    }
}
