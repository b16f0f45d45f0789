/*
 * Runs the audit step in one of two ways. On the web middle tier it opens a modal "Audit" bill
 * through ModUIHelper, passing the reverse flag and the current UI operation key as environment
 * variables, and the new viewer replaces the context's viewer. Otherwise it shows a Swing dialog
 * with an optional notes box. The user's choice sets the document's ResultCode and an "Action"
 * entry in its parameter dictionary, and the notes are stored under "AuditNotes".
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Audit implements SubOpt {

    @Override
    public void doOpt(final SubOperationContext context, Opt opt) throws Throwable {
        if (App.isWebMid()) {
            // These are copied into finals because the anonymous callback reads them inside
            // dealBeforeLoad.
            final boolean isReverse = opt.isReverse();
            final Env env = context.getEnv();
            final BillViewer viewer = context.getBillViewer();
            final String curUIOptKey = viewer.getCurUIOptKey();

            BillViewer newUI = ModUIHelper.showModalMulti(env, viewer, viewer, viewer.getInstanceViewerMgr(), new Object[] { "Audit" }, false,
                    new ModUIHelper.ICallback() {
                        @Override
                        public void dealBeforeLoad(BillViewer newUI) throws Throwable {
                            VariableFacade.addVariable(env, "Reverse", isReverse);
                            VariableFacade.addVariable(env, "StartUIOptKey", curUIOptKey);
                            newUI.setNeedNewTab(false);
                            viewer.setWillBeModalWin(true);
                        }

                        @Override
                        public void dealAfterLoad(BillViewer newUI) throws Throwable {
                            newUI.setMbModal(true);
                            newUI.setMbShowInnerParent(true);
                        }
            });
            // Sub-operations that run later in this context act on the modal viewer, and the
            // return skips the desktop dialog path.
            context.setBillViewer(newUI);
            return;
        }
        if (opt.isReverse() == false) {
            this.pAudit(context.getBillViewer());
        } else {
            this.pAudit_R(context.getBillViewer());
        }
    }
    
    /**
     * Notes longer than 200 characters trigger a warning, and the method returns false without
     * setting ResultCode or Action. Otherwise the text is stored under AuditNotes with each single
     * quote doubled, so it's becomes it''s, and the method returns true.
     */
    private boolean checkPushMsg(JTextArea auditMsg, BillViewer oViewer) {

        if (auditMsg.getText().length() > 200) {

            JOptionPaneEx.showMessageDialog(oViewer.BFDIALOG(), App.t("输入的内容过多，请精简至50个汉字，或200个字符之内"));
            return false;
        }

        if (oViewer.getBillDoc().paraDictionary.exists("AuditNotes")) {

            oViewer.getBillDoc().paraDictionary.remove("AuditNotes");
        }

        // 单引号的处理，特别修改

        oViewer.getBillDoc().paraDictionary.put("AuditNotes", auditMsg.getText().replace("'", "''"));

        return true;
    }

    private void setAction(BillViewer oViewer, String sAction) {

        if (oViewer.getBillDoc().paraDictionary.exists("Action")) {
            oViewer.getBillDoc().paraDictionary.remove("Action");
        }
        oViewer.getBillDoc().paraDictionary.put("Action", sAction);
    }

    private void removeAction(BillViewer oViewer) {
        if (oViewer.getBillDoc().paraDictionary.exists("Action")) {
            oViewer.getBillDoc().paraDictionary.remove("Action");
        }
    }

    /**
     * A pass sets ResultCode to 1 and Action to AuditPass, and a refusal sets 2 and AuditRefuse,
     * but each only when the notes pass checkPushMsg. Cancel or closing the dialog sets -1 and
     * removes Action.
     */
    private void pAudit(BillViewer oViewer) {
        JTextArea auditMsg = new JTextArea(3, 20);

        auditMsg.setBorder(BorderFactory.createLoweredBevelBorder());

        JScrollPane jsc = new JScrollPane(auditMsg);
        Object[] msg = { App.t("审批意见(非必填项):"), jsc };

        Object[] options = { App.t("通过"), App.t("不通过"), App.t("取消") };
        Object aa = JOptionPaneEx.showOptionDialogEx(oViewer.BFDIALOG(), msg, App.t("审批...."), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, null);

        // The dialog result is matched against the translated button labels, so the comparison
        // depends on the same App.t text as the options array.
        if (App.t("通过").equals(aa)) {
            if (this.checkPushMsg(auditMsg, oViewer)) {
                oViewer.getBillDoc().ResultCode = 1;
                this.setAction(oViewer, "AuditPass");
            }

        } else if (App.t("不通过").equals(aa)) {
            if (this.checkPushMsg(auditMsg, oViewer)) {
                oViewer.getBillDoc().ResultCode = 2;
                this.setAction(oViewer, "AuditRefuse");
            }

        } else {
            oViewer.getBillDoc().ResultCode = -1;
            this.removeAction(oViewer);
        }
    }

    /**
     * In the reverse path, confirming sets ResultCode to 1 and Action to AuditReserve after the
     * notes check passes. Any other result sets -1 and clears Action.
     */
    private void pAudit_R(BillViewer oViewer) {
        JTextArea auditMsg = new JTextArea(3, 20);

        auditMsg.setBorder(BorderFactory.createLoweredBevelBorder());

        JScrollPane jsc = new JScrollPane(auditMsg);
        Object[] msg = { App.t("取消审批原因(非必填项):"), jsc };

        Object[] options = { App.t("确定"), App.t("取消") };
        Object aa = JOptionPaneEx.showOptionDialogEx(oViewer.BFDIALOG(), msg, App.t("审批...."), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, null);

        if (App.t("确定").equals(aa)) {
            if (this.checkPushMsg(auditMsg, oViewer)) {
                oViewer.getBillDoc().ResultCode = 1;
                this.setAction(oViewer, "AuditReserve");
            }

        } else {

            oViewer.getBillDoc().ResultCode = -1;
            this.removeAction(oViewer);
        }
    }
}
