/*
 * A thread task that either empties the toolbar and makes it non-floatable, or places the
 * toolbar's component in the form at cell (1,1) and then refreshes both. The operation code
 * chooses the branch, and any code other than the two constants does nothing.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billui.multithread.IThreadWork;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.jgoodies.forms.layout.CellConstraints;

/*
 * 清空工具栏，或者将toolbar的对象添加到form中并刷新界面
 */
public class BillFormToolBarMan implements IThreadWork {
    
    private BillUIForm form = null;
    
    private IBillFormToolBar toolBar = null;
    
    /**
     * Defaults to -1, which matches neither constant.
     */
    private int operation = -1;

    public static final int OP_REMOVE_ALL = 0;
    public static final int OP_ADD_TOOLBAR = 1;
    
    public BillFormToolBarMan(BillUIForm form, IBillFormToolBar toolBar, int operation) {
        this.form = form;
        this.toolBar = toolBar;
        this.operation = operation;
    }
    
    @Override
    public void doJob() {
        switch(operation) {
        case OP_REMOVE_ALL:
            if (this.toolBar != null) {
                this.toolBar.removeAll();
                this.toolBar.setFloatable(false);
            }
            break;
        case OP_ADD_TOOLBAR:
            if (this.toolBar != null) {
                this.form.add(this.toolBar.toComponent(), new CellConstraints(1, 1, 1, 1));
            }
            // The form is revalidated and repainted even without a toolbar, and the toolbar itself
            // is refreshed after the form.
            form.revalidate();
            form.repaint();
            if (this.toolBar != null) {
                this.toolBar.revalidate();
                this.toolBar.repaint();
            }
            break;
        }
        
        
    }    

}
