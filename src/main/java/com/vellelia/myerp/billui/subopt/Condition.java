/*
 * Opens the query-condition form for a bill. The form's layout is the metadata table named "Cond_"
 * plus the bill's table key, or a table passed in for dictionary advanced search. operation
 * decides whether a condition is needed and hands the colon-separated parameter string to
 * showCondition. showCondition builds a document and viewer on the condition table, parents the
 * viewer to the caller and fills defaults from a pending ascend string or saved favorites. It then
 * either shows the form modally or runs its OK triggers at once.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.Favorite.FavoriteQueryConditionTool;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

public class Condition
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        operation(context, opt);
    }

    /**
     * Returns the viewer to continue with: the original, or in web-mid mode the condition viewer
     * when the original is marked to become modal.
     */
    public BillViewer operation(SubOperationContext context, Opt opt) throws Throwable {
        BillMetaLinkedTable oCondTable = null;
        BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
        BillDocument billDoc = context.getBillViewer().getBillDoc();
        BillMetaLinkedTable metaTable = billDoc.getMetaTable();
        String tableKey = metaTable.Key;
        if (metaTables.exists("Cond_" + tableKey)) {
            oCondTable = metaTables.Item("Cond_" + tableKey).getLinkedTable();
        }
        // A condition table that exists but has no fields counts as no condition.
        boolean bNotHasCondition = oCondTable == null ? true : oCondTable.MetaFields.Count() == 0;
        // A multi-bill without condition fields skips the form unless Term_AscendString is
        // pending; if it is null or empty, the current viewer comes back unchanged.
        if (metaTable.TableType == EBillTableType.ebttMultiBill && bNotHasCondition) {
            String ascendString = billDoc.paraDictionary.get("Term_AscendString");
            if (ascendString == null || ascendString.length() == 0) {
                return context.getBillViewer();
            }
        }
        assert (opt.getOptKey().equalsIgnoreCase("Condition"));
        BillViewer ui = Condition.showCondition(context.getBillViewer(), opt.getParas(), null, null);
        // showCondition returns null when no condition table exists, so the context keeps its
        // viewer then.
        if (App.isWebMid() && ui != null && context.getBillViewer().isWillBeModalWin()) {
            context.setBillViewer(ui);
        }
        return context.getBillViewer();
    }

    /**
     * Positions after splitting on ':': 0 is FALSE or HIDE to suppress the form, 1 is the
     * save-usage flag (default true), 2 is an explicit hide override, 3 is a formula run before
     * display, 4 holds column keys for defaults, 5 is the max/min button flag (default true), and
     * 6 is a formula run after the new row is prepared. For example, "HIDE:false" hides the form
     * and stores false under EapConditionSaveUsgCond.
     */
    public static BillViewer showCondition(BillViewer oViewer, String sPara, String EapDicAdvancFldKey, BillMetaLinkedTable oDicAdvancTable) throws Throwable {
        boolean bMustShow;
        int ShowCoditionValue;
        BillDocument billDoc = oViewer.getBillDoc();
        String[] asPara = sPara.split(":");
        String sTableKey = null;
        BillMetaLinkedTable metaTable = null;
        if (oDicAdvancTable == null) {
            sTableKey = "Cond_" + billDoc.getMetaTable().Key;
            BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
            if (metaTables.exists(sTableKey)) {
                metaTable = metaTables.Item(sTableKey).getLinkedTable();
            }
        } else {
            metaTable = oDicAdvancTable;
            sTableKey = metaTable.Key;
        }
        if (metaTable == null) {
            return null;
        }
        boolean bNotShowCondition = false;
        if (asPara.length >= 1) {
            if ("FALSE".equalsIgnoreCase(asPara[0])) {
                bNotShowCondition = true;
            }
            if ("HIDE".equalsIgnoreCase(asPara[0])) {
                bNotShowCondition = true;
            }
        }
        boolean bSaveUsgCondition = true;
        if (asPara.length >= 2 && asPara[1] != null && asPara[1].length() > 0) {
            bSaveUsgCondition = Boolean.parseBoolean(asPara[1]);
        }
        // The form must show when the source already holds result data or has no usable table key;
        // this cancels position 0, but position 2 is applied afterwards and still wins.
        bMustShow = (oViewer.getBillDoc().rstData() != null || oViewer.getBillDoc().getMetaTable() == null || StringUtil.isBlankOrNull(oViewer.getBillDoc().getMetaTable().Key));
        String sChkPre = null;
        assert (billDoc.getMetaTable().Key.length() > 0);
        // sChkPre is null for a top-level viewer and "Quote" for one opened from a parent. In
        // dictionary mode it is the bill key plus the field key minus its last four characters, so
        // Order and SupplierCond give Order_Supplier.
        if (oDicAdvancTable == null) {
            if (oViewer.getBillParent() != null) {
                sChkPre = "Quote";
            }
        } else {
            sChkPre = billDoc.getMetaTable().Key + "_" + EapDicAdvancFldKey.substring(0, EapDicAdvancFldKey.length() - 4);
        }
        if (bMustShow) {
            bNotShowCondition = false;
        }
        // Any non-blank text other than true (case ignored) parses to false, forcing the form to
        // show.
        if (asPara.length >= 3 && asPara[2].length() > 0) {
            bNotShowCondition = Boolean.parseBoolean(asPara[2]);
        }
        // The condition form gets its own document and parameter collection, so the flags stored
        // here leave the source document's parameters untouched.
        BillDocument oNewBillDoc = new BillDocument(App.getEnv(oViewer), metaTable);
        ParaCollection paraColNew = new ParaCollection();
        oNewBillDoc.paraDictionary = paraColNew;
        paraColNew.putBooleanPara("EapConditionSaveUsgCond", bSaveUsgCondition);
        paraColNew.put("EapConditionChkPre", sChkPre);
        BillViewer oNewViewer = new BillViewer(oViewer.getInstanceViewerMgr(), oNewBillDoc);
        oNewViewer.setBillParent(oViewer);
        if (asPara.length >= 4) {
            String sFormual = asPara[3];
            if (BillNormal.IsFormula(sFormual)) {
                sFormual = StringUtil.mid(sFormual, 1);
                oNewViewer.evaluateUIExp(sFormual);
            }
        }
        String sColKeys = "";
        if (asPara.length >= 5) {
            sColKeys = asPara[4].toString();
        }
        if (EapDicAdvancFldKey != null) {
            paraColNew.put("EapDicAdvancFldKey", EapDicAdvancFldKey);
        }
        boolean bMaxMinButton = true;
        if (asPara.length >= 6 && asPara[5] != null && asPara[5].length() > 0) {
            bMaxMinButton = Boolean.parseBoolean(asPara[5]);
        }
        // Position 3 runs before these setup calls, position 6 after them.
        oNewViewer.showBill(true, true, bMaxMinButton, true, false);
        IBillViewerMgr mgrWeb = App.getGlobalViewerMgr();
        if (mgrWeb != null && mgrWeb.isWebMid()) {
            mgrWeb.createViewID(oNewViewer);
        }
        oNewViewer.getBillUIForm().doWillSetUIStatus();
        oNewViewer.getBillUIForm().doWillAddNewRow();
        if (asPara.length >= 7 && asPara[6] != null && asPara[6].length() > 0 && BillNormal.IsFormula(asPara[6])) {
            String exp = StringUtil.mid(asPara[6], 1);
            oNewViewer.evaluateUIExp(exp);
        }
        // 1 means show; only a saved favorite can change it, and 0 then skips the form unless
        // bMustShow is set.
        ShowCoditionValue = 1;
        String sCondValue = null;
        String sCondCondition = null;
        ParaCollection paraCol = billDoc.paraDictionary;
        // A pending Term_AscendString in a non-modal viewer becomes the default condition and
        // hides the form; removing it makes it apply only once.
        if (!oViewer.isMbModal() && paraCol.exists("Term_AscendString")) {
            bNotShowCondition = true;
            sCondValue = paraCol.get("Term_AscendString");
            sCondCondition = sCondValue;
            paraCol.remove("Term_AscendString");
            ModEapCondition.pSetDefaultConditionValue(oNewViewer, sCondValue, sCondCondition, sColKeys, "");
        } else if (metaTable.MetaFields.exists("bShowCodition") && !StringUtil.isBlankOrNull(sTableKey)) {
            int value = FavoriteQueryConditionTool.INSTANCE.getFavoriteShowCondition(sTableKey, oNewViewer);
            if (value != -1) {
                oNewViewer.setValue("bShowCodition", ShowCoditionValue = value);
            }
            sCondValue = FavoriteQueryConditionTool.INSTANCE.getFavoriteProperty(sTableKey, oNewViewer);
            sCondCondition = FavoriteQueryConditionTool.INSTANCE.getFavoriteCFGProperty(sTableKey, oNewViewer);
            // The favorite condition is applied only when both its value and its configuration
            // text are non-blank.
            if (!(StringUtil.isBlankOrNull(sCondValue) || StringUtil.isBlankOrNull(sCondCondition))) {
                ModEapCondition.pSetDefaultConditionValue(oNewViewer, sCondValue, sCondCondition, sColKeys, "");
            }
        }
        if (bMustShow || ShowCoditionValue != 0) {
            // Hidden mode keeps the caller non-modal and evaluates each ';'-separated click
            // trigger of the OK field in turn.
            if (bNotShowCondition) {
                oViewer.setWillBeModalWin(false);
                oNewViewer.getBillUIForm().doWillSetUIStatus();
                if (metaTable.MetaFields.exists("OK")) {
                    BillMetaField oOKFld = metaTable.MetaFields.Item("OK");
                    String sTrigger = oOKFld.getMetaUIButton().ButtonClickTrg;
                    if (sTrigger.length() > 0) {
                        String[] asTrg = sTrigger.split(";");
                        for (int i = 0; i < asTrg.length; ++i) {
                            oNewViewer.getUIExp().evaluate(asTrg[i], "");
                        }
                    }
                }
            } else {
                // The modal flag set here is what operation checks in web-mid mode.
                oViewer.setWillBeModalWin(true);
                oNewViewer.getBillUIForm().setReadOnly(false);
                Condition.show(oNewViewer);
            }
        } else {
            // A saved show setting of 0 takes the same silent path as hidden mode.
            oViewer.setWillBeModalWin(false);
            oNewViewer.getBillUIForm().doWillSetUIStatus();
            if (metaTable.MetaFields.exists("OK")) {
                BillMetaField oOKFld = metaTable.MetaFields.Item("OK");
                String sTrigger = oOKFld.getMetaUIButton().ButtonClickTrg;
                if (sTrigger.length() > 0) {
                    String[] asTrg = sTrigger.split(";");
                    for (int i = 0; i < asTrg.length; ++i) {
                        oNewViewer.getUIExp().evaluate(asTrg[i], "");
                    }
                }
            }
        }
        return oNewViewer;
    }

    protected static void show(BillViewer oNewViewer) throws Throwable {
        oNewViewer.show(true, true);
    }

    public static void dealCondition(BillViewer oViewer, Object[] aPara) throws Throwable {
        BillUICondition.dealCondition(oViewer, aPara);
    }

    public static void dealDicAdvanceCondition(BillViewer ui, Object[] paras) throws Throwable {
        BillUICondition.dealDicAdvanceCondition(ui, paras);
    }

    public static void showDicAdvanceCodition(BillViewer ui, Object[] paras) throws Throwable {
        BillUICondition.showDicAdvanceCodition(ui, paras);
    }

    public static String getChainBlurCondition(BillViewer oViewer, Object[] aPara) throws Throwable {
        return BillUICondition.getChainBlurCondition(oViewer, aPara);
    }
}
