/*
 * A thread task that loads a form synchronously from the metadata and linked table it was built
 * with, passing true as the third argument. Any failure, checked or not, leaves doJob unwrapped.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.multithread.IThreadWork;

/**
 * 用于在多线程模式下，预先加载单据表单的任务
 */

public class BillFormPreLoader implements IThreadWork {

    private BillUIForm form = null;
    
    private BillMetaData metaData = null;
    
    private BillMetaLinkedTable linkedTable = null;

    public BillFormPreLoader(BillUIForm form, BillMetaData metaData, BillMetaLinkedTable linkedTable) {
        this.form = form;
        this.metaData = metaData;
        this.linkedTable = linkedTable;
    }
    
    @Override
    public void doJob() {
        try {
            form.syncLoadForm(metaData, linkedTable, true);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        
    }

    // 不经包装地重新抛出异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // The cast to the inferred type parameter is unchecked, so checked exceptions pass through
        // without a throws clause. The method never returns, and its RuntimeException return type
        // only lets callers write throw.
        throw (T) e;
    }

}
