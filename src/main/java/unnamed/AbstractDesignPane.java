/*
 * Base for designer panes that plug into the perspective manager and the bill viewer registry.
 * Activation reapplies the current mode while the design helper runs. Closing may prompt to save,
 * then clears property panes, docks the pane and unregisters it. save2 and configChanged both
 * reopen the pane later, with save2 gated by the subclass's canSave.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.IDesignChildPane;

import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractDesignPane extends ModeTabPanel implements IDesignChildPane {
    @Override
    public ImageIcon getIcon() {
        return MainApplet.loadIcon("billNormal.gif");
    }

    @Override
    public void onActivate() {
        try {
            // Failures are printed and shown in an error box rather than thrown, so activation
            // never passes them on to its caller.
            if (DesignerUtil.getDesignHelper().isRunning()) {
                this.onModeChanged(this.mode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }

    }

    @Override
    public void onClose() {
        this.stopRunTimer();
        if (this.isModified()) {
            Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, new JPanel());
            int choice = JOptionPaneEx.showConfirmDialog(frame, "当前界面已修改,是否保存！", "界面设计", JOptionPane.YES_NO_CANCEL_OPTION);
            // 0 = save, 1 = discard, 2 or -1 = cancel the close
            if (0 == choice) {
                // The close carries on after save2 whether or not canSave let the reset and reopen
                // run.
                this.save2();
            } else {
                // Cancel, or a dismissed dialog returning -1, leaves before any cleanup, so the
                // pane stays open and registered.
                if (2 == choice || -1 == choice) {
                    return;
                }

                if (1 == choice && this.designPanel != null) {
                    this.designPanel.cancelEdit();
                }
            }
        }

        PropPaneManager.clearAll();
        PerspectiveManager.instance.dockPaneLater(this);
        BillViewerRegistry.instance.removeComponent(this);
    }

    public abstract boolean canSave();

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void configChanged() {
        PerspectiveManager.instance.openPaneLater(this);
    }

    public final void save2() {
        // A false canSave leaves the description panel and the perspective untouched.
        if (this.canSave()) {
            if (this.descPanel != null) {
                this.descPanel.reset();
            }

            PerspectiveManager.instance.openPaneLater(this);
        }

    }

    public AbstractDesignPane() {
    }

    public AbstractDesignPane(int mode) {
        super(mode);
    }
}
