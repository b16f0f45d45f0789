/*
 * Blur layer placed over the owner frame's desktop pane. The JXLayer with the lock UI is created
 * only on the first request and reused afterwards. An update looks up a linked table using
 * needsRefresh and asks the owner to show it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;

import java.awt.Component;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Blur layer for the linked table component.
 */
final class LinkedTableLayer extends BillBlurLayer {
    private BillFormFrame owner;

    LinkedTableLayer(BillFormFrame owner, BillViewer billPanel) {
        super(billPanel);
        this.owner = owner;
    }

    @Override
    public final Component getLayerComponent() {
        if (this.layer == null) {
            this.layer = new JXLayer(this.owner.desktopPane);
            this.layer.setUI(this.lockUI);
        }
        return this.layer;
    }

    @Override
    protected final void updateContent() {
        BillMetaLinkedTable linkedTable = this.owner.findLinkedTable(this.needsRefresh);
        this.owner.showLinkedTable(linkedTable);
    }
}
