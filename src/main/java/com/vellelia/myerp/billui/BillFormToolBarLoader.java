/*
 * A thread task that adds the form's operations to its toolbar by calling syncAddOperation(true);
 * any failure is shown in an error box rather than thrown.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billui.multithread.IThreadWork;
import com.vellelia.myerp.core.App;

/**
 * 用于初始化form的toolbar的任务
 * 
 * 完成工具栏动作的加载
 */
public class BillFormToolBarLoader implements IThreadWork {
    
    private BillUIForm form = null;
    
    public BillFormToolBarLoader(BillUIForm form) {
        this.form = form;
    }

    @Override
    public void doJob() {
        try {
            this.form.syncAddOperation(true);
        } catch (Throwable e) {
            App.showErrorBox(e);
        }
    }

}
