/*
 * Runs bill viewers in the designer by docking their dialogs as panes, as a single shared manager.
 * showChildForm docks a viewer's dialog and, for a modal form, blocks the calling thread until
 * closeChildForm marks that form closed and wakes it. The two methods share waitingThreads, which
 * maps a form to its blocked thread, and closedForms, the set of forms whose waiter may return.
 * closeChildForm asks whether to save design changes, refreshes a view-type parent, then releases
 * and undocks the dialog before waking any waiter. The waiter is woken directly on the event
 * dispatch thread or the thread named "main"; otherwise a ViewerWaitTask on a new thread takes
 * over.
 */
package com.vellelia.myerp.uicontroldesign.editorpane;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import unnamed.BillDialogBase;
import unnamed.BillViewerRegistry;
import unnamed.PerspectiveManager;
import unnamed.PropPaneManager;
import unnamed.ViewerWaitTask;

public class RunBillViewerMgr implements IBillViewerMgr
{
    /**
     * Created eagerly; the constructor is private, so this is the only instance and getInstance
     * always returns it.
     */
    private static RunBillViewerMgr instance = new RunBillViewerMgr();

    /**
     * Maps each modal IChildForm to the thread blocked in showChildForm; a form being a key here
     * is how closeChildForm decides the form was shown modally.
     */
    private HashMap waitingThreads = new HashMap();

    // 已关闭、其等待线程可以返回的模态界面
    private Set closedForms = Collections.synchronizedSet(new HashSet());

    /**
     * Private so that no instance other than the static one can exist.
     */
    private RunBillViewerMgr()
    {

    }

    public static RunBillViewerMgr getInstance()
    {
        return instance;
    }

    /**
     * Docks the form's viewer dialog and returns the form's panel; when showModal is true it does
     * not return until closeChildForm has put this form into closedForms. A form that already has
     * a waiting thread is docked again but does not block a second time.
     */
    public Component showChildForm(IChildForm childForm, boolean showModal)
    {
        if (showModal)
        {
            // The parent is hidden before its modal child is docked.
            IChildForm parentForm = childForm.getParentForm(this);
            if (parentForm != null)
            {
                this.hideChildForm(parentForm);
            }
        }

        BillViewer billViewer = (BillViewer) childForm.getBillViewer();

        // The modal flag goes to the registry together with the viewer when the dialog is fetched.
        BillDialogBase form = BillViewerRegistry.instance.getOrCreateViewer(billViewer, showModal);

        PerspectiveManager.instance.dockPane(form);

        if (showModal)
        {
            if (!waitingThreads.containsKey(childForm))
            {
                // The thread is registered before waiting so that closeChildForm can find it and
                // treat the form as modal.
                Thread thread = Thread.currentThread();
                waitingThreads.put(childForm, thread);

                // The Thread object itself is the monitor; closeChildForm locks the same object to
                // add to closedForms and to notify, so the check below and the wait cannot
                // interleave with that add.
                synchronized (thread)
                {
                    try
                    {
                        // The loop checks again after each wake-up, and if the form was closed
                        // before this point the wait is skipped entirely.
                        while (!closedForms.contains(childForm))
                        {
                            thread.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // Clears the closed marker so a later modal show of the same form will block
                    // again.
                    closedForms.remove(childForm);
                }
            }
        }

        return childForm.getPanel();
    }

    public void showTabForm(IChildForm childForm)
    {

    }

    public void activeChildForm(IChildForm childForm)
    {

    }

    /**
     * Returns true on every path shown: for a null form, for a form with no registered dialog, and
     * after a normal close; anything thrown by save2 or the other calls propagates through throws
     * Throwable.
     */
    public boolean closeChildForm(IChildForm childForm) throws Throwable
    {
        if (childForm == null) return true;

        BillViewer billViewer = (BillViewer) childForm.getBillViewer();
        BillDialogBase billDialog = BillViewerRegistry.instance.findViewer(billViewer);
        if (billDialog == null)
        {
            return true;
        }

        // A YES answer saves the design with save2; NO, or closing the confirm box, cancels
        // editing on the design panel when there is one.
        if (billDialog.isModified())
        {
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, new JPanel());
            String msg = "当前界面设计已修改,运行界面即将关闭,是否保存设计?";
            int result = JOptionPaneEx.showConfirmDialog(frame, msg, "界面设计", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION)
            {
                billDialog.save2();
            }
            else if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION)
            {
                if (billDialog.getDesignPanel() != null) billDialog.getDesignPanel().cancelEdit();
            }
        }

        PropPaneManager.clearAll();

        // Modality is read from waitingThreads before the dialog is torn down; the entry stays in
        // place until the waiter is woken.
        boolean isModal = waitingThreads.containsKey(childForm);
        IChildForm parentForm = childForm.getParentForm(this);
        if (parentForm != null)
        {
            BillViewer parentViewer = (BillViewer) parentForm.getBillViewer();
            // Only a parent whose meta table type is ebttView has its dialog refreshed after the
            // child closes.
            if (parentViewer.getMetaTable().TableType == EBillTableType.ebttView)
            {
                BillDialogBase parentForm1 = BillViewerRegistry.instance.findViewer((BillViewer) parentForm.getBillViewer());
                parentForm1.refresh();
            }
        }

        billDialog.releaseResources();
        PerspectiveManager.instance.dockPaneLater(billDialog);
        BillViewerRegistry.instance.removeViewer(billDialog);

        if (isModal)
        {
            // 唤醒等待该模态界面关闭的线程
            Thread waiter = (Thread) waitingThreads.get(childForm);
            // Adding under the waiter's monitor means the add happens either before the waiter
            // checks closedForms or while it is waiting, never in between.
            synchronized (waiter)
            {
                closedForms.add(childForm);
            }
            // The closing thread is handed to ViewerWaitTask in the non-UI branch.
            Thread elementThread = Thread.currentThread();
            // On the event dispatch thread or the thread named "main", the waiter is notified here
            // and its entry is removed from waitingThreads.
            if (EventQueue.isDispatchThread() || Thread.currentThread().getName().equals("main"))
            {
                // 在ＵＩ中关闭界面
                synchronized (waiter)
                {
                    waiter.notify();
                }
                waitingThreads.remove(childForm);
            }
            else
            {
                // 在非UI线程中关闭界面
                Thread thread = new Thread(new ViewerWaitTask(this, elementThread, childForm));
                thread.start();
            }
        }

        return true;
    }

    /**
     * Called by showChildForm to hide the parent before a modal child is shown; it looks up the
     * form's dialog and passes it to showPaneLater.
     */
    public void hideChildForm(IChildForm childForm)
    {
        BillViewer billViewer = (BillViewer) childForm.getBillViewer();
        BillDialogBase billDialog = BillViewerRegistry.instance.findViewer(billViewer);
        PerspectiveManager.instance.showPaneLater(billDialog);
        // 把showFlag置为false
        childForm.setShowFlag(false);
    }

    public void hideSliderForm()
    {

    }

    public void showSliderForm(String metaKey)
    {

    }

    public Component getMainFrame()
    {
        return null;
    }

    public Integer getFormCount(String argFormKey)
    {
        return null;
    }

    public void activeChildForm(String argUIKey)
    {

    }

    public boolean hasChildForm(IChildForm currentChildForm)
    {
        return false;
    }

    public boolean needClearUIForm()
    {
        return false;
    }

    public void showDialog(JDialog dialog)
    {

    }

    public void showProgress(int value)
    {

    }

    public void showErrorBox(Throwable ex)
    {

    }

    public void appendNavItem(String elemenetName, JComponent curComponent, boolean isActive)
    {

    }

    public void activeNavItem(int index)
    {

    }

    public void fireReturn(IChildForm currentChildForm)
    {

    }

    public void fireEvent(int eventId)
    {

    }

    public void clearAllChild()
    {
    }

    public IChildForm getSelectedChildForm()
    {
        return null;
    }

    public void createViewID(IBillViewer argBillViewer)
    {
    }

    public void removeViewer(String argBillKey, String argMetaDataKey)
    {
    }

	public IChildForm getViewerByMetaKey(String strMetaKey) {
		return null;
	}

	public boolean isWebMid() {
		return false;
	}

	public String[] getShowMetaTableKeys() {
		return null;
	}

	public IBillViewer getBillChild(IBillViewer billViewer) {
		return null;
	}

	public IBillViewer getBillParent(IBillViewer billViewer) {
		return null;
	}

	// 供等待任务访问模态界面的等待线程表
	public static HashMap getWaitingThreads(RunBillViewerMgr mgr) {
		// Returns the live field, not a copy, so changes made through it alter which forms
		// closeChildForm treats as modal.
		return mgr.waitingThreads;
	}
}
