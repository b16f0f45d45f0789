/*
 * Child form panel that shows a DiagramPanel2 inside a scroll pane and answers the IChildForm
 * contract, mostly with fixed values. The constructor stores the viewer manager and the meta key
 * and takes the caption from BillUIHelp's layer relation for that key. It then places the scrolled
 * diagram in the centre and starts a LayoutThread on this panel. setViewerMgr replaces the stored
 * manager, and closing goes through the manager passed to the two-argument doPostCloseOperation.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 实现了接口{@link IChildForm}
 */
public final class BillViewerChildPanel extends JPanel implements IChildForm {
    private IBillViewerMgr viewerMgr;
    DiagramPanel2 contentPane;
    String metaKey;
    private String caption="";

    public BillViewerChildPanel(Env env, IBillViewerMgr oper, String topVer) {
        this.viewerMgr=oper;
        this.metaKey=topVer;
        // The caption is looked up once here and never refreshed, so the layer relation for topVer
        // must exist when the panel is built.
        this.caption=BillUIHelp.getLayerRelation(topVer).Caption;
        
        this.contentPane=new DiagramPanel2();
        setLayout(new BorderLayout());//边界布局
        // "Center" is the same string as BorderLayout.CENTER.
        add(new JScrollPane(this.contentPane), "Center");//滚动中心
        // The thread is started only after contentPane has been created and added, so it receives
        // a panel that is already fully built.
        LayoutThread thread=new LayoutThread(this);//后台线程
        thread.start();//运行
    }

    @Override
    public final JComponent getPanel() {
        // The panel itself serves as both the form's panel and its host component.
        return this;
    }

    @Override
    public final String getCaption() {
        return this.caption;
    }

    @Override
    public final String getMetaKey() {
        return this.metaKey;
    }

    @Override
    public final boolean hasChild() {
        return false;
    }

    @Override
    public final IChildForm getParentForm(IBillViewerManager billViewerMgr) {
        return null;
    }

    @Override
    public final void setParentForm(IChildForm parentForm) {
        return;
    }

    @Override
    public final void doPostCloseOperation() {
        return;
    }

    @Override
    public final void onClose() {
        return;
    }

    @Override
    public final JDialog getDialog() {
        return null;
    }

    @Override
    public final void setDialog(JDialog dialog) {  
        return;
    }
    

    @Override
    public final void initFocus() {
        return;
    }

    @Override
    public final void onActivate() {
        return;
    }
    

    @Override
    public final FocusTraversalPolicy getFocusTraversalPolicy() {
        return null;
    }
    

    @Override
    public final void setBillFormFocusManager(IBillFormFocusManager manager) {
        return;
    }

    @Override
    public final boolean isOnTaskbar() {
        return false;
    }

    @Override
    public final boolean isFormVisible() {
        // Returns false whatever the panel's actual Swing visibility is.
        return false;
    }

    @Override
    public final void preClose() {
        return;
    }

    @Override
    public final void setShowFlag(boolean show) {
        return;
    }

    @Override
    public final void updateLayout4Dialog() {
        return;
    }

    @Override
    public final void doPostCloseOperation(IBillViewerManager billViewerMgr, boolean canActiveOnTask) throws
            Throwable {
        // Closing always goes through the manager passed in. canActiveOnTask is ignored.
        billViewerMgr.closeChildForm(this);
    }

    @Override
    public final void setViewerMgr(IBillViewerManager oper) {
        // The cast needs an IBillViewerMgr; any other IBillViewerManager implementation throws
        // ClassCastException.
        this.viewerMgr=(IBillViewerMgr)oper;
    }

    @Override
    public final IBillViewer getBillViewer() {
        return null;
    }

    @Override
    public final boolean isOpenOnce() {
        // Reports that this form is opened only once.
        return true;
    } 

    @Override
    public final int getToolGroupIndex() {
        return 0;
    }
    

    @Override
    public final void showToolBar(boolean show) {
        return;
    }

    @Override
    public final boolean isToolBarVisible() {
        return false;
    }

    @Override
    public final boolean isDenyClose() {
        return false;
    }

    @Override
    public final Component toHostComponent() {
        return this;
    }

    @Override
    public final boolean hasToolBar() {
        return false;
    }

    @Override
    public final void addOperation() {
        return;
    }

    @Override
    public final void setToolBarBackColor(Color color) {
        return;
    }

    @Override
    public final IBillViewerManager getViewerMgr() {
        // Returns the manager set by the constructor or by the latest setViewerMgr call.
        return this.viewerMgr;
    }

}
