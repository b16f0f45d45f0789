package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 单据导入公式函数：从附件文件导入单据数据
 */
public final class WebBillImportFunction implements IMidFunctionImpl {

    private WebFormula formula;

    private WebBillImportFunction(WebFormula webFormula) {
        formula = webFormula;
    }

    @Override
    public final Object eval(MBillContext mBillContext, String funcName, Object[] argArray) {
        try {
            if (argArray.length != 5) {
                throw new BKError("单据导入， 参数错误。");
            } else {
                if (ContextUtil.isOverSession(mBillContext)) {
                    UICommand.overSession(0);
                }
                Env env = mBillContext.getEnv();
                String contextId = (String) argArray[0];
                env.setContextID(contextId);
                boolean notForced = !VarUtil.toBool(argArray[2]);
                boolean runTrigger = VarUtil.toBool(argArray[3]);
                String clientID = env.getClientID();
                String viewId = VarUtil.toString(argArray[1]);
                String[] filePaths = new String[0];
                if (argArray[4] != null) {
                    filePaths = VarUtil.toString(argArray[4]).split(",");
                }
                for (int i = 0; i < filePaths.length; i++) {
                    if (filePaths[i].indexOf("\\") != -1) {
                        String arr[] = filePaths[i].split("\\\\");
                        filePaths[i] = arr[arr.length - 1];
                    }
                    filePaths[i] = PathUtil
                            .createAttFile(env, WebFormula.getServerConfigPath(formula), "AttachMent", filePaths[i])
                            .getAbsolutePath();
                }

                if (WebBillViewerContainer.existViewer(clientID, viewId)) {
                    BillViewer viewer = (BillViewer) WebBillViewerContainer.findViewer(clientID, viewId);
                    boolean isView = viewer.getMetaTable().TableType == EBillTableType.ebttView;
                    JSONObject jsonObj = new BillExcelImporter().importExcel(viewer, filePaths, isView, notForced,
                            runTrigger);

                    Boolean resultMsg = VarUtil.toBool(jsonObj.get("resultMsg"));
                    String failFiles = VarUtil.toString(jsonObj.get("failFiles"));
                    String unSuccessFilePath = VarUtil.toString(jsonObj.get("unSuccessFilePath"));

                    BillViewer oldViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(clientID,
                            contextId);
                    if (resultMsg) {
                        if (filePaths.length == 0) {
                            AttachmentUtil.webShellCommand("javascript:alert('请先添加至少一个文件!');");
                        } else if (!"".equals(unSuccessFilePath)) {
                            AttachmentUtil.writeWebCommand(new File(unSuccessFilePath));
                        } else {
                            AttachmentUtil.webShellCommand("javascript:alert('文件全部导入成功');");
                        }
                    } else {
                        AttachmentUtil.webShellCommand(
                                "javascript:alert('文件：【" + escapeJavaScript(failFiles) + "】没有导入成功，请按指定模板格式重新填写。');");
                    }

                    JSONArray results = WebFormula.buildRefreshResults(mBillContext, clientID, contextId, oldViewer,
                            viewer, false, false);
                    return results;
                } else {
                    throw new BKError("单据导入时，viewID Lost");
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public WebBillImportFunction(WebFormula webFormula, byte unused) {
        this(webFormula);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJavaScript(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
