/*
 * A thread task with two modes fixed at construction. It either adds one component to the toolbar
 * as a button, or it revalidates and repaints the form, first running the toolbar's validate and
 * handleChevron unless skipValidation is set. A null toolbar skips the toolbar steps, while the
 * form is still refreshed in refresh mode.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billui.multithread.IThreadWork;
import com.vellelia.myerp.common.ui.IBillFormToolBar;

/*
 * 向工具栏添加按钮，或者刷新工具栏及form的界面
 */
public class BillFormToolBarAddItemWork implements IThreadWork {
    
    /**
     * Read only when refreshOnly is true; ignored when adding a button.
     */
    private boolean skipValidation = false;
    
    private BillUIForm form = null;
    
    private IBillFormToolBar toolBar = null;
    
    private IUIOptComponent component = null;
    
    private boolean refreshOnly = false;

    /**
     * @param form
     * @param toolBar
     * @param component
     * @param refreshOnly 是否只重画form的UI控件，否则向工具栏添加按钮
     * @param skipValidation 重画时是否跳过工具栏的validate
     */
    public BillFormToolBarAddItemWork(BillUIForm form, IBillFormToolBar toolBar, IUIOptComponent component
            , boolean refreshOnly, boolean skipValidation) {
        this.form = form;
        this.toolBar = toolBar;
        this.component = component;
        this.refreshOnly = refreshOnly;
        this.skipValidation = skipValidation;
    }
    
    @Override
    public void doJob() {
        if (this.refreshOnly) {
            if (this.toolBar != null && !this.skipValidation) {
                this.toolBar.validate();
                this.toolBar.handleChevron();
            }
            form.revalidate();
            form.repaint();
        } else {
            // Without a toolbar the job does nothing in this mode.
            if (this.toolBar != null) {
                this.toolBar.addButton(this.component);
            }
        }
    }    

}
