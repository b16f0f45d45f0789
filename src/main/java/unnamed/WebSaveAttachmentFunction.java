/*
 * UI function that records a local file as an attachment by inserting one row into SCM_AttachMent.
 * It resolves the source path from the AttachSrcPath UI variable. It then takes the table name and
 * PBILLID from environment variables, and a new ID from the auto-number service. It returns false
 * when the path is empty and true once the insert is marked complete.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.ui.web.WebFormula;

public final class WebSaveAttachmentFunction implements IUIFunctionImpl {
    public WebSaveAttachmentFunction(final WebFormula webFormula) {
    }

    @Override
    public final Object eval(
            final BillViewer billViewer,
            final String fun,
            final Object[] args)
            throws Throwable {
        String path;
        // An empty resolved path is logged and ends the function before any database context is
        // opened.
        if (StringUtil.isEmpty(
                path = FilePathIngoreCase.getPath(
                        billViewer.getUIVariable().get("AttachSrcPath")))) {
            DebugUtil.error("WebSaveAttachment.\u672c\u5730\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + path);
            return false;
        }
        IContext context = null;
        try {
            context = new MBillContext(billViewer.getEnv());
            // Auto-commit is turned off before any work. If the ID request or the insert throws,
            // setComplete is never reached, and the exception propagates after the finally block
            // runs.
            context.setAutoCommit(false);
            final String table = VarUtil.toString(VarFacade.getVariable(billViewer.getEnv(), "TBLNAME"));
            final int pbillid = VarUtil.toInt(VarFacade.getVariable(billViewer.getEnv(), "PBILLID"));
            // One new ID is requested under SCM_ATTACHMENT and written as BILLDTLID, next to the
            // operator ID and the current time.
            final int oid = SysAutoNumber.requestID(context,
                    "SCM_ATTACHMENT", 1);
            context.getDBM().executePrepareUpdate(
                    "insert into SCM_AttachMent(TBLNAME,BILLDTLID,PBILLID,Path,CREATER,CREATETIME) values (?,?,?,?,?,?)",
                    new Object[] { table, oid, pbillid, path,
                                   billViewer.getEnv().getOperatorID(),
                                   DateUtil.getCurrTime() });
            context.setComplete();
            return Boolean.valueOf(true);
        }
        finally {
            // Runs on every exit after the path check, success or failure.
            CloseUtil.close(context);
        }
    }
}
