/*
 * Moves a bill viewer to the first, last, next or previous bill among those in its parent's data
 * row set. The four public methods only pass a key string to pPageChange. pPageChange collects the
 * distinct bill ids in row order, finds where the current head bill sits, and picks the target id.
 * It then gives the viewer a new BillDocument filtered to that id. It serializes that document,
 * sends it through BillMidLib's LoadObject sub-operation, and loads the returned string back into
 * the viewer.
 */
package com.vellelia.myerp.billui.subopt.page;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.ArrayList;

public class PageChange {

    public PageChange() {
        super();
    }
    /*定义跳转规则：
     * 1、首张单据，选择上一张，则不跳转，仍然是首张
     * 2、末张单据，选择下一张，则不跳转，仍然是末张
     */

    public void gotoFirst(BillViewer oViewer) throws Throwable {
        pPageChange("GotoFirst", oViewer);
    }


    public void gotoLast(BillViewer oViewer) throws Throwable {
        pPageChange("GotoLast", oViewer);
    }


    public void gotoNext(BillViewer oViewer) throws Throwable {
        pPageChange("GotoNext", oViewer);
    }

    
    public void gotoPrevious(BillViewer oViewer) throws Throwable {
        pPageChange("GotoPrevious", oViewer);
    }
    
    private void pPageChange(String sOptKey, BillViewer oViewer) throws Throwable{
        Env env = App.getEnv(oViewer);
        // An empty parent row set leaves the viewer and its current bill unchanged.
        if (oViewer.getBillParent().getBillDoc().rstData().bkSize() == 0)
            return;
        BKRowSet rst = oViewer.getBillParent().getBillDoc().rstData();
        rst.bkBeforeFirst();
        // Each id is kept once, in first-seen order, so several rows of one bill count as one
        // position; for example, row ids 5,5,7,9 give the list [5,7,9].
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (rst.bkNext()) {
            int nBillID = rst.bkGetInt("billid");
            if (!list.contains(nBillID))
                list.add(nBillID);
        }
        // Puts the cursor back on the first row after the scan has run it past the end.
        rst.bkFirst();
        int nCurBillID = oViewer.getBillDoc().rstHead().bkGetInt("billid");
        // If the current id is missing from the list, no key is applied and the reload below
        // fetches the current bill again.
        if (list.contains(nCurBillID)) {
            int idx = list.indexOf(nCurBillID);              //未考虑删除单据
            if (sOptKey.equalsIgnoreCase("GotoFirst")) {
                if (idx < 0)
                    return;
                else
                    nCurBillID = list.get(0);
            } else if (sOptKey.equalsIgnoreCase("GotoNext")) {
                // With list [5,7,9], current bill 9 has idx 2, which is size-1, so nothing
                // reloads; from bill 7 the target becomes 9.
                if (idx == list.size() - 1)
                    return;  //末张
                else
                    nCurBillID = list.get(idx+1);
            }else if (sOptKey.equalsIgnoreCase("GotoPrevious")) {
                if (idx <= 0)
                    return;  //首张
                else
                    nCurBillID = list.get(idx-1);
            }else if (sOptKey.equalsIgnoreCase("GotoLast")) {
                nCurBillID = list.get(list.size()-1);
            } else{
                return;
            }           
        }
        // The new document is installed before the filter is set, so the filter, save and load all
        // act on it and not on the previous bill's document.
        BillDocument oNewBillDoc = new BillDocument(env, oViewer.getMetaTable());
        oViewer.setBillDoc(oNewBillDoc);
        //装载新的单据
        oViewer.getBillDoc().setFilter("BillID=" + nCurBillID);
        String sSrcDoc = oViewer.getBillDoc().saveToStr();
        sSrcDoc = BillMidLib.MBillContext_MidSubOperation(sSrcDoc, "LoadObject", env);
        oViewer.getBillDoc().loadFromStr(BillUIHelp.getBillMetaData(), sSrcDoc);
    }

}
