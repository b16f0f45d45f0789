/*
 * Asks the user to confirm cancelling the running operation. On the web middle tier, any
 * sub-operations queued after the current one are saved in the UI variables under
 * BCANCEL_OPTSTACK. It then evaluates a UI expression that shows a message box and calls
 * DealCancelStackOpt or ResetCancelStackOpt. On the desktop, a Yes/No dialog sets ResultCode to -1
 * on No or close.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.CommonOperation;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import javax.swing.JOptionPane;

public class BCancel implements SubOpt {
    public static final String BCANCEL_OPTSTACK = "BCANCEL_OPTSTACK";
    
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        this.show(context, context.getBillViewer());
    }

    

    
    protected void show(SubOperationContext context,BillViewer ui) throws Throwable{
    	
        if (App.isWebMid()) {
            try {
                int curSubOptIndex = context.getCurSubOptIndex();
                CommonOperation unHandledOpt = context.getCommonOpt();
                // With 5 sub-operations and current index 2, 5 > 3, so the operation is stored
                // with start index 3 and resumes at the next sub-operation.
                if (unHandledOpt.getSubOptCount() > (curSubOptIndex + 1)){
                	//还有未处理的子操作,存起来
                	unHandledOpt.setStartSubOptIndex(curSubOptIndex + 1);
                	ui.getUIVariable().put(BCANCEL_OPTSTACK,unHandledOpt);
                }
                ui.evaluateUIExp("if(MsgBox({确认取消操作?},1)=1,DealCancelStackOpt(),ResetCancelStackOpt())");
                // ResultCode is set to -1 here whatever the user answers in the message box.
                ui.getBillDoc().ResultCode = -1;
                return;
            } catch (Throwable e) {
                //若未被成功捕获，直接执行取消
                try {
					ui.evaluateUIExp("DealCancelStackOpt()");
					ui.getBillDoc().ResultCode = -1;
				} catch (Throwable ex) {
					throw new BKException("系统异常",ex);
				}
                throw new BKException("弹出客户端BCancel确认窗口失败", e);
            }
        }       
        
    	//PC端
        Object[] options = { App.t("Yes"), App.t("No") };
        int chooseResult = JOptionPaneEx.showOptionDialog(context.getBillViewer().BFDIALOG(), App.t("请确认取消操作?"), App.t("取消操作"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, null);
        // Choosing Yes leaves ResultCode as it was.
        if (chooseResult == JOptionPane.NO_OPTION || chooseResult == JOptionPane.CLOSED_OPTION)
        	context.getBillViewer().getBillDoc().ResultCode = -1;
    }

}
