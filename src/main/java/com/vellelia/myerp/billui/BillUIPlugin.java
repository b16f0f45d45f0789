/*
 * Opens one bill for this plugin: it builds a BillDocument for a bill table, wraps it in a
 * BillViewer, and keeps that viewer so that getPanel and runUIOpt can pass work to it. openBill
 * sets up the viewer in a fixed order: entry expression, bill type, table filter, then context
 * parameters such as the init formula, workflow settings, bill parameter and modal flag. After
 * that it either runs the entry operation or evaluates the table's custom entry formula. init
 * looks up the table by caption and opens it with every optional argument left null.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.util.ArrayList;

import unnamed.ViewerHolder;

public class BillUIPlugin implements IPlugin {
    /**
     * Stays null until an openBill call finishes, and runUIOpt does nothing while it is null.
     */
    private BillViewer billViewer = null;

    public void init(Env env, IBillViewerManager viewManager, String caption) {
        BillMetaLinkedTable billMetaTable = BillUIHelp.getMetaTable(caption);
        // Passing null keys and a null context means no key parameter is set and all context steps
        // are skipped, so bExecEntry stays true and the standard entry operation runs with null
        // keys.
        this.openBill(env, (IBillViewerMgr) viewManager, billMetaTable, null, null, null, null, null, null);
    }

    public BillViewer getBillViewer() {
        return this.billViewer;
    }

    public String getCaption() {
        return null;
    }

    public IChildForm getPanel() {
        // Needs openBill to have finished first, because billViewer is null before then.
        return this.billViewer.getBillUIForm();
    }

    public int getPluginType() {
        return 0;
    }

    public void runUIOpt(String optType) throws Throwable {
        if (this.billViewer != null) {
            this.billViewer.runUIOpt(optType);
        }

    }

    public boolean isShowNow() {
        return false;
    }

    public final void openBill(Env cEnv, IBillViewerMgr viewerMgr, BillMetaLinkedTable billMetaTable, ArrayList billPKEYs, BillViewer billParent, String uiExp, String billType, String astString, PluginContext context) {
        try {
            BillDocument doc = new BillDocument(cEnv, billMetaTable);
            boolean bExecEntry = true;
            // Only the first key is used, and dictionary tables skip this step; for example, keys
            // [1001, 1002] put "1001" under Term_AscendString.
            if (billPKEYs != null && billPKEYs.size() > 0 && billMetaTable.TableType != EBillTableType.ebttDictionary) {
                doc.paraDictionary.put("Term_AscendString", billPKEYs.get(0).toString());
            }

            BillViewer viewer = new BillViewer(viewerMgr, billPKEYs, doc, false);
            if (billParent != null) {
                viewer.setBillParent(billParent);
            }

            // Once IsFormula accepts uiExp, its first character is dropped before the rest is
            // evaluated.
            if (BillNormal.IsFormula(uiExp)) {
                viewer.getUIExp().evaluate(uiExp.substring(1), "入口表达式");
            }

            if (!StringUtil.isBlankOrNull(billType)) {
                // The bill type is wrapped in a call expression, so "PO" is evaluated as
                // SetBillTypeString({PO}).
                viewer.getUIExp().evaluate("SetBillTypeString({" + billType + "})", "入口单据类型");
            }

            if (astString != null) {
                // The filter is applied only to the table at index 0.
                doc.setTableFilter(0, astString);
            }

            if (context != null) {
                // The init formula runs before the workflow settings are applied and before any
                // entry operation.
                Object formulaObj = context.getParameter("InitFormula");
                String formula;
                if (formulaObj != null) {
                    formula = (String) formulaObj;
                    viewer.getUIExp().evaluate(formula, "");
                }

                // With a context, the context decides whether the entry operation runs; without
                // one it always runs.
                bExecEntry = context.isExecEntry();
                ViewerHolder vHolder = new ViewerHolder(viewer);
                // Each parameter below is applied only when present, and it must have the type it
                // is cast to, or the ClassCastException leaves through rethrow.
                Object workItemObj = context.getParameter("WorkItem");
                if (workItemObj != null) {
                    vHolder.viewer.addWorkItem((WorkItem) workItemObj);
                }

                workItemObj = context.getParameter("WorkItemLock");
                if (workItemObj != null) {
                    vHolder.viewer.setWorkItemLock((Boolean) workItemObj);
                }

                workItemObj = context.getParameter("SubWorkFlowKey");
                if (workItemObj != null) {
                    vHolder.viewer.setSubWorkFlowKey((String) workItemObj);
                }

                workItemObj = context.getParameter("SubWorkFlowBillKey");
                if (workItemObj != null) {
                    vHolder.viewer.setSubWorkFlowBillKey((String) workItemObj);
                }

                workItemObj = context.getParameter("ParentInstanceID");
                if (workItemObj != null) {
                    vHolder.viewer.setParentInstanceID((Integer) workItemObj);
                }

                workItemObj = context.getParameter("ReturnEnable");
                if (workItemObj != null) {
                    vHolder.viewer.setReturnEnable((Boolean) workItemObj);
                }

                workItemObj = context.getParameter("BillPara");
                if (workItemObj != null) {
                    // The bill parameter becomes the UI variable "P" of the new viewer.
                    viewer.getUIVariable().put("P", workItemObj);
                }

                workItemObj = context.getParameter("ShowModal");
                if (workItemObj != null) {
                    viewer.setMbModal((Boolean) workItemObj);
                }
            }

            if (bExecEntry) {
                String optstring = null;
                if (context != null) {
                    Object optstringObj = context.getParameter("CustomEntryOpt");
                    if (optstringObj != null) {
                        optstring = (String) optstringObj;
                    }
                }

                // A non-empty CustomEntryOpt replaces the standard entry operation with a built-in
                // UI operation keyed "CustomEntry", whose runAsExp is the given string.
                if (optstring != null && !optstring.isEmpty()) {
                    BillMetaUIOpt uiOpt = new BillMetaUIOpt();
                    uiOpt.Key = "CustomEntry";
                    uiOpt.runAsExp = optstring;
                    IUIOperationCenter opCenter = viewer.getUIOperationCenter();
                    opCenter.getUIOperation(uiOpt.Key);
                    viewer.doInternalUIOpt(uiOpt);
                } else {
                    viewer.execEntryuiOperation(billPKEYs, doc);
                }

                if (context != null) {
                    // NodeNewBillOpt runs only after an entry operation has run, never when entry
                    // is skipped.
                    Object nodeNewBillOpt = context.getParameter("NodeNewBillOpt");
                    if (nodeNewBillOpt != null) {
                        viewer.doUIOpteration((String) nodeNewBillOpt);
                    }
                }
            } else if (billMetaTable.CustomEntryFormula != null && !billMetaTable.CustomEntryFormula.isEmpty()) {
                viewer.getUIExp().evaluate(billMetaTable.CustomEntryFormula, "执行定制的入口操作公式" + billMetaTable.CustomEntryFormula);
            }

            // The viewer is stored only after every step succeeds, so a failure leaves the earlier
            // billViewer in place.
            this.billViewer = viewer;
        } catch (Throwable thrown) {
            // rethrow never returns, and the throw keyword here lets the compiler see that the
            // method ends at this point.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked so the signature needs no throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, and generic casts are not checked
        // at runtime, so the original throwable, even a checked one, propagates unchanged.
        throw (T) thrown;
    }
}
