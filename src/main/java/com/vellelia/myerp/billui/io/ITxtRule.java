/*
 * Contract for a text rule: it handles the current line and cell of a TxtStock, reports a size,
 * iterates TxtLine entries, builds bill viewers and exposes the current BillDocument.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.Iterator;

public interface ITxtRule
{
    //处理单行(头部依然是序号)
    public void dealCurrLine (TxtStock tStock) throws Throwable;

    //处理行部分的单格, <>中也可以定义[公式]
    public void dealCurrCell (TxtStock tStock) throws Throwable;

    public int size () throws Throwable;

    /**
     * Builds a single viewer from an environment and a viewer manager; instanceIOs returns an
     * array of them.
     */
    public IBillViewer instanceIO (Env env, IBillViewerMgr billViewerMgr) throws Throwable;

    public Iterator<TxtLine> iterator () throws Throwable;

    public IBillViewer[] instanceIOs () throws Throwable;
    
    public BillDocument getCurrDoc () throws Throwable;
}
