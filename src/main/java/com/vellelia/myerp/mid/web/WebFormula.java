package com.vellelia.myerp.mid.web;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.camera.CameraImpl;
import com.vellelia.myerp.common.camera.ICamera;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.io.File;
import java.util.Properties;
import java.util.TreeMap;

import lombok.SneakyThrows;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.velocity.app.VelocityEngine;

import unnamed.SaveRoleFunction;
import unnamed.AttachmentDownloadFunction;
import unnamed.DicValueFunction;
import unnamed.ExeMoreExpFunction;
import unnamed.GetAttachSizeFunction;
import unnamed.ViewerFinderFunction;
import unnamed.GetDsnPathFunction;
import unnamed.GetEnvValueFunction;
import unnamed.IsMobileFunction;
import unnamed.IsNewWebUIFunction;
import unnamed.IsWebMidFunction2;
import unnamed.IsWebLoginFunction;
import unnamed.MidIsWxFunction;
import unnamed.JsonArrayFunction;
import unnamed.RowUIValueFunction;
import unnamed.RowValueFunction;
import unnamed.SaveFileToDbFunction;
import unnamed.SetValueFunction;
import unnamed.UpdateFileToDbFunction;
import unnamed.VelocityBillFunction;
import unnamed.VelocityFunction;
import unnamed.WebAllMenuFunction;
import unnamed.WebAllMenuJson2Function;
import unnamed.WebAllMenuJsonFunction;
import unnamed.WebAutoComFunction;
import unnamed.WebBillImportFunction;
import unnamed.WebBv2HtmlFunction;
import unnamed.WebCalendarFunction;
import unnamed.WebCalendarListFunction;
import unnamed.WebCheckLoginFunction;
import unnamed.WebCheckTreeItemFunction;
import unnamed.WebCloseBillFunction;
import unnamed.WebCommandFunction;
import unnamed.WebContextAllCloseFunction;
import unnamed.WebContextCloseFunction;
import unnamed.WebCopyFileFunction;
import unnamed.WebCreateContextIdFunction;
import unnamed.WebCreateIdFunction;
import unnamed.WebDecodeFunction;
import unnamed.WebDeletePageFunction;
import unnamed.WebDoEntryFunction;
import unnamed.WebDoEntryNewFunction;
import unnamed.WebDoUICommandFunction;
import unnamed.WebDoUIOptFunction;
import unnamed.WebDownloadFunction;
import unnamed.WebEncodeFunction;
import unnamed.WebGanttAutoIdFunction;
import unnamed.WebGetAboutInfoFunction;
import unnamed.WebGetAttachPathFunction;
import unnamed.WebGetAttributeFunction;
import unnamed.WebGetCalSharedOperatorsFunction;
import unnamed.WebGetCurrPageFunction;
import unnamed.WebGetDictPermissionFunction;
import unnamed.WebGetDsnFunction;
import unnamed.WebGetGanttDependencyFunction;
import unnamed.WebGetGanttInfosFunction;
import unnamed.WebGetGanttPanelColumnsFunction;
import unnamed.WebGetGanttRecordFunction;
import unnamed.WebGetGanttTasksFunction;
import unnamed.WebGetLoginInfoFunction;
import unnamed.WebGetLoginStatusFunction;
import unnamed.WebGetPageCountFunction;
import unnamed.WebGetPageRowCountFunction;
import unnamed.WebGetParaFunction;
import unnamed.WebGetParaObjectFunction;
import unnamed.WebGetParasFunction;
import unnamed.WebGetPicPathFunction;
import unnamed.WebGetPropFunction;
import unnamed.WebGetTempContentFunction;
import unnamed.WebGetTemplateListFunction;
import unnamed.WebHasEntryRightFunction;
import unnamed.WebHasRightFunction;
import unnamed.WebIsShowSliderFunction;
import unnamed.WebJsFunction;
import unnamed.WebLoadDicDataFunction;
import unnamed.WebLoadDicHierarchyDataFunction;
import unnamed.WebLoadDicHierarchyFunction;
import unnamed.WebUICommandFunction;
import unnamed.WebLoadItemDataFunction;
import unnamed.WebLoadMetaFunction;
import unnamed.WebLoadObjectFunction;
import unnamed.WebLoadPageFunction;
import unnamed.UploadFunction;
import unnamed.WebLoginFunction;
import unnamed.WebLogoutFunction;
import unnamed.WebMeetingFunction;
import unnamed.WebMeetingTypeListFunction;
import unnamed.WebMessageCountFunction;
import unnamed.WebModifyGanttTasksFunction;
import unnamed.WebNewBillIdFunction;
import unnamed.WebNewObjectFunction;
import unnamed.WebNewViewerFunction;
import unnamed.WebOpenBillFunction;
import unnamed.WebOpenInnerBillFunction;
import unnamed.WebOpenWfBillFunction;
import unnamed.WebPrePrintDefaultFunction;
import unnamed.WebPrePrintTempletFunction;
import unnamed.WebPrintTempletFunction;
import unnamed.WebQueryDicDataFunction;
import unnamed.WebReloginFunction;
import unnamed.WebReplaceHtmlFunction;
import unnamed.WebRequestHtmlFunction;
import unnamed.WebResetConfigFunction;
import unnamed.WebRichEditorUploadPicFunction;
import unnamed.WebSavePageFunction;
import unnamed.WebSearch2Function;
import unnamed.WebSearchAttachFunction;
import unnamed.WebSetFilterFunction;
import unnamed.WebSetPageRowCountFunction;
import unnamed.WebSetParaFunction;
import unnamed.WebSetTableFilterFunction;
import unnamed.WebShareCalendarsFunction;
import unnamed.WebShellFunction;
import unnamed.WebShowBillFunction;
import unnamed.WebShowContextFunction;
import unnamed.WebShowPictureFunction;
import unnamed.WebShowView4CadFunction;
import unnamed.WebUIExpCallFunction;
import unnamed.WebUpdateCacheFunction;
import unnamed.WebUploadProgressFunction;
import unnamed.WebUploadTempFileFunction;
import unnamed.WebWaitJobFunction;

/**
 * Dispatches web formula functions by name through a shared table. Each call is lowercased,
 * reported to the camera entry, then delegated.
 */
public class WebFormula implements IMidFunction {

    /**
     * This map is shared by every instance. Each constructor call replaces all entries with new
     * function objects bound to the newest WebFormula. Keys must be lowercase because eval
     * lowercases the command before lookup. Several keys map to one shared instance and act as
     * aliases.
     */
    private static final TreeMap functionMap = new TreeMap();
    /**
     * Created once when the class loads, with a null argument, and shared by all callers through
     * getAttachmentMgr.
     */
    private static final IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);

    public WebFormula() {
        // Locking keeps two constructors from interleaving their puts; eval and getNames read the
        // map without this lock.
        synchronized (functionMap) {
            IsWebMidFunction2 isWebFunc;

            // The same instance is registered under both names; later paired keys follow the same
            // pattern.
            functionMap.put("iswebmid", isWebFunc = new IsWebMidFunction2(this));
            functionMap.put("isweb", isWebFunc);
            functionMap.put("isnewwebui", new IsNewWebUIFunction(this));
            functionMap.put("ismobile", new IsMobileFunction(this));
            functionMap.put("iswx", new MidIsWxFunction(this));
            functionMap.put("isweblogin", new IsWebLoginFunction(this));
            functionMap.put("webrelogin", new WebReloginFunction(this));
            functionMap.put("webwaitjob", new WebWaitJobFunction(this));
            GetEnvValueFunction envValueFunc;

            functionMap.put("getenvvalue", envValueFunc = new GetEnvValueFunction(this));
            functionMap.put("webgetenvvalue", envValueFunc);
            functionMap.put("getdsnpath", new GetDsnPathFunction(this));
            functionMap.put("websetpara", new WebSetParaFunction(this));
            WebGetParaFunction getParaFunc;

            functionMap.put("webgetpara", getParaFunc = new WebGetParaFunction(this));
            functionMap.put("webgetvalue", getParaFunc);
            WebGetParaObjectFunction getParaObjectFunc;

            functionMap.put("webgetparaobject", getParaObjectFunc = new WebGetParaObjectFunction(this));
            WebGetParasFunction getParasFunc;

            functionMap.put("webgetparas", getParasFunc = new WebGetParasFunction(this));
            functionMap.put("webgetvalues", getParasFunc);
            functionMap.put("webgetattribute", new WebGetAttributeFunction(this));
            functionMap.put("websetfilter", new WebSetFilterFunction(this));
            functionMap.put("websettablefilter", new WebSetTableFilterFunction(this));
            functionMap.put("webnewobject", new WebNewObjectFunction(this, (byte) 0));
            functionMap.put("webloadobject", new WebLoadObjectFunction(this, (byte) 0));
            functionMap.put("webnewviewer", new WebNewViewerFunction(this));
            functionMap.put("webshowbill", new WebShowBillFunction(this));
            functionMap.put("webclosebill", new WebCloseBillFunction(this));
            RowValueFunction rowValueFunc;
            
            functionMap.put("rowvalue", rowValueFunc = new RowValueFunction(this));
            functionMap.put("webrowvalue", rowValueFunc);
            
            RowUIValueFunction rowUIValueFunc;
            functionMap.put("rowuivalue", rowUIValueFunc = new RowUIValueFunction(this));
            functionMap.put("webrowuivalue", rowUIValueFunc);

            
            functionMap.put("webgetprop", new WebGetPropFunction(this));
            functionMap.put("webgetcurrpage", new WebGetCurrPageFunction(this));
            functionMap.put("webgetpagecount", new WebGetPageCountFunction(this));
            functionMap.put("webgetpagerowcount", new WebGetPageRowCountFunction(this));
            functionMap.put("websetpagerowcount", new WebSetPageRowCountFunction(this));
            functionMap.put("webcontextclose", new WebContextCloseFunction(this, (byte) 0));
            functionMap.put("webcontextallclose", new WebContextAllCloseFunction(this, (byte) 0));
            functionMap.put("weballmenu", new WebAllMenuFunction(this, (byte) 0));
            functionMap.put("weballmenujson", new WebAllMenuJsonFunction(this, (byte) 0));
            functionMap.put("weballmenujson2", new WebAllMenuJson2Function(this, (byte) 0));
            functionMap.put("webloadhistory", new WebUICommandFunction(this, (byte) 0));
            functionMap.put("webcommand", new WebCommandFunction(this, (byte) 0));
            WebNewBillIdFunction newBillIdFunc;

            functionMap.put("webnewbillid", newBillIdFunc = new WebNewBillIdFunction(this, (byte) 0));
            functionMap.put("getautoid", newBillIdFunc);
            functionMap.put("webloaditemdata", new WebLoadItemDataFunction(this, (byte) 0));
            functionMap.put("webshowview4cad", new WebShowView4CadFunction(this, (byte) 0));
            functionMap.put("webloadmeta", new WebLoadMetaFunction(this, (byte) 0));
            functionMap.put("webchecklogin", new WebCheckLoginFunction(this, (byte) 0));
            functionMap.put("webshell", new WebShellFunction(this, (byte) 0));
            WebJsFunction shellCommandFunc;

            functionMap.put("webshellcommand", shellCommandFunc = new WebJsFunction(this, (byte) 0));
            functionMap.put("webjs", shellCommandFunc);
            functionMap.put("webcopyfile", new WebCopyFileFunction(this, (byte) 0));
            functionMap.put("webdownload", new WebDownloadFunction(this, (byte) 0));
            functionMap.put("webencode", new WebEncodeFunction(this, (byte) 0));
            functionMap.put("webdecode", new WebDecodeFunction(this, (byte) 0));
            functionMap.put("webuploadtempfile", new WebUploadTempFileFunction(this, (byte) 0));
            functionMap.put("webshowpicture", new WebShowPictureFunction(this, (byte) 0));
            functionMap.put("webgetpicpath", new WebGetPicPathFunction(this, (byte) 0));
            UploadFunction loadPicFunc;
            
            functionMap.put("webloadpic", loadPicFunc = new UploadFunction(this, (byte) 0));
            functionMap.put("webuploadpic", loadPicFunc);
            functionMap.put("loadpic", new JsonArrayFunction(this, (byte) 0));
            functionMap.put("webuploadprogress", new WebUploadProgressFunction(this, (byte) 0));
            functionMap.put("webbillimport", new WebBillImportFunction(this, (byte) 0));
            functionMap.put("webopenbill", new WebOpenBillFunction(this, (byte) 0));
            functionMap.put("webopeninnerbill", new WebOpenInnerBillFunction(this, (byte) 0));
            functionMap.put("webdouicommand", new WebDoUICommandFunction(this, (byte) 0));
            functionMap.put("webuiexpcall", new WebUIExpCallFunction(this, (byte) 0));
            functionMap.put("webopenwfbill", new WebOpenWfBillFunction(this, (byte) 0));
            functionMap.put("webdoentry", new WebDoEntryFunction(this, (byte) 0));
            functionMap.put("webshowcontext", new WebShowContextFunction(this, (byte) 0));
            functionMap.put("webdoentrynew", new WebDoEntryNewFunction(this, (byte) 0));
            functionMap.put("webdouiopt", new WebDoUIOptFunction(this, (byte) 0));
            functionMap.put("webmessagecount", new WebMessageCountFunction(this, (byte) 0));
            functionMap.put("webgetaboutinfo", new WebGetAboutInfoFunction(this, (byte) 0));
            functionMap.put("webhasentryright", new WebHasEntryRightFunction(this, (byte) 0));
            VelocityFunction velocityFunc;
            
            functionMap.put("velocity", velocityFunc = new VelocityFunction(this, (byte) 0));
            functionMap.put("webvelocity", velocityFunc);
            VelocityBillFunction velocityBillFunc;
            functionMap.put("velocitybill", velocityBillFunc = new VelocityBillFunction(this, (byte) 0));
            functionMap.put("webreplacehtml", new WebReplaceHtmlFunction(this, (byte) 0));
            functionMap.put("webrequesthtml", new WebRequestHtmlFunction(this, (byte) 0));
            functionMap.put("webbv2html", new WebBv2HtmlFunction(this, (byte) 0));
            functionMap.put("webquerydicdata", new WebQueryDicDataFunction(this, (byte) 0));
            functionMap.put("webloaddicdata", new WebLoadDicDataFunction(this, (byte) 0));
            functionMap.put("webloaddichierarchydata", new WebLoadDicHierarchyDataFunction(this, (byte) 0));
            functionMap.put("webloaddichierarchy", new WebLoadDicHierarchyFunction(this, (byte) 0));
            functionMap.put("weblogin", new WebLoginFunction(this, (byte) 0));
            functionMap.put("webgetlogininfo", new WebGetLoginInfoFunction(this, (byte) 0));
            functionMap.put("webgetloginstatus", new WebGetLoginStatusFunction(this, (byte) 0));
            functionMap.put("webcreatecontextid", new WebCreateContextIdFunction(this, (byte) 0));
            functionMap.put("websavepage", new WebSavePageFunction(this, (byte) 0));
            functionMap.put("webloadpage", new WebLoadPageFunction(this, (byte) 0));
            functionMap.put("webdeletepage", new WebDeletePageFunction(this, (byte) 0));
            functionMap.put("webgettemplatelist", new WebGetTemplateListFunction(this, (byte) 0));
            functionMap.put("webgetdsn", new WebGetDsnFunction(this, (byte) 0));
            functionMap.put("webisshowslider", new WebIsShowSliderFunction(this, (byte) 0));
            functionMap.put("webpreprintdefault", new WebPrePrintDefaultFunction(this, (byte) 0));
            functionMap.put("webpreprinttemplet", new WebPrePrintTempletFunction(this, (byte) 0));
            functionMap.put("webprinttemplet", new WebPrintTempletFunction(this, (byte) 0));
            functionMap.put("weblogout", new WebLogoutFunction(this, (byte) 0));
            functionMap.put("websearch2", new WebSearch2Function(this, (byte) 0));
            functionMap.put("webautocom", new WebAutoComFunction(this, (byte) 0));
            functionMap.put("websearchattach", new WebSearchAttachFunction(this, (byte) 0));
            functionMap.put("webcalendar", new WebCalendarFunction(this, (byte) 0));
            functionMap.put("webcalendarlist", new WebCalendarListFunction(this, (byte) 0));
            functionMap.put("websharecalendars", new WebShareCalendarsFunction(this, (byte) 0));
            functionMap.put("webgetcalsharedoperators", new WebGetCalSharedOperatorsFunction(this, (byte) 0));
            functionMap.put("webmeeting", new WebMeetingFunction(this, (byte) 0));
            functionMap.put("webmeetingtypelist", new WebMeetingTypeListFunction(this, (byte) 0));
            // The mixed-case name is lowercased so the key matches the lowercased lookup in eval.
            functionMap.put(("WebRichEditorUploadPic").toLowerCase(), new WebRichEditorUploadPicFunction(this, (byte) 0));
            functionMap.put("webcamera", new CameraImpl());
            functionMap.put("setvalue", new SetValueFunction(this));
            DicValueFunction dicValueFunc;
            functionMap.put("dicvalue", dicValueFunc = new DicValueFunction(this));
            functionMap.put("webdicvalue", dicValueFunc);
            functionMap.put("webgettempcontent", new WebGetTempContentFunction(this, (byte) 0));
            functionMap.put("webcreateid", new WebCreateIdFunction(this, (byte) 0));
            functionMap.put("webgetdictpermission", new WebGetDictPermissionFunction(this, (byte) 0));
            functionMap.put("webchecktreeitem", new WebCheckTreeItemFunction(this, (byte) 0));
            functionMap.put(("AutoCreateRole").toLowerCase(), new SaveRoleFunction(this, (byte) 0));
            functionMap.put("webhasright", new WebHasRightFunction(this, (byte) 0));
            functionMap.put("webupdatecache", new WebUpdateCacheFunction(this, (byte) 0));
            functionMap.put("dbtostream", new AttachmentDownloadFunction(this, (byte) 0));
            functionMap.put("savefiletodb", new SaveFileToDbFunction(this, (byte) 0));
            functionMap.put("updatefiletodb", new UpdateFileToDbFunction(this, (byte) 0));
            functionMap.put("exeexpbyviewid", new WebUIExpCallFunction(this, (byte) 0));
            functionMap.put("webgetgantttasks", new WebGetGanttTasksFunction(this, (byte) 0));
            functionMap.put("webgetganttdependency", new WebGetGanttDependencyFunction(this, (byte) 0));
            functionMap.put("webgetganttrecord", new WebGetGanttRecordFunction(this, (byte) 0));
            functionMap.put("webmodifygantttasks", new WebModifyGanttTasksFunction(this, (byte) 0));
            functionMap.put("webgetganttpanelcolumns", new WebGetGanttPanelColumnsFunction(this, (byte) 0));
            functionMap.put("webganttautoid", new WebGanttAutoIdFunction(this, (byte) 0));
            functionMap.put("webgetganttinfos", new WebGetGanttInfosFunction(this, (byte) 0));
            functionMap.put("webgetattachpath", new WebGetAttachPathFunction(this, (byte) 0));
            functionMap.put("getattachsize", new GetAttachSizeFunction(this, (byte) 0));
            functionMap.put("exemoreexp", new ExeMoreExpFunction(this, (byte) 0));
            functionMap.put("getbillviewbyid", new ViewerFinderFunction(this, (byte) 0));
            functionMap.put("webResetConfig".toLowerCase(), new WebResetConfigFunction(this, (byte) 0));
        }
    }
    
    /**
     * Because the keys come from a TreeMap, the names are returned sorted and lowercase, with
     * aliases and "webcamera" included.
     */
    @Override
    public String[] getNames() {
        return (String[]) functionMap.keySet().toArray(new String[0]);
    }

    @Override
    public Object eval(MBillContext context, String cmd, Object[] parameters) {
        // Lookup is case-insensitive through lowercasing. An unknown name throws, and every
        // throwable, including that one, is converted by BKException.dealEx.
        try {
            String funcName = cmd.toLowerCase();
			IMidFunctionImpl func;
			if ((func = (IMidFunctionImpl) functionMap.get(funcName)) == null) {
                throw new RuntimeException("unkown function:" + funcName);
            }
			// Every dispatched call is first passed to the object registered under "webcamera",
			// with the lowercased name and the raw parameters, before the function itself runs. If
			// that entry is absent, every eval fails here.
			ICamera iCamera=(ICamera) functionMap.get("webcamera");
			iCamera.captureFrame(context,funcName, parameters);
			
            return func.eval(context, funcName, parameters);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Each call creates and initialises a new engine. A blank or null path falls back to the
     * web2/vm directory under the server path, then to web/assets/vm. If neither exists, BKError
     * 12345 is thrown. For example, with server path /srv and a '/' separator, the first candidate
     * is /srv/web2/vm/.
     */
    private VelocityEngine createVelocityEngine(String templatePath) {
        VelocityEngine engine = new VelocityEngine();
        Properties p = new Properties();
        String path;
        if (StringUtil.isBlankOrNull(templatePath)) {
            path = (new StringBuffer(SharedBundle.getServerPath())).append(File.separator).append("web2").append(File.separator).append("vm").append(File.separator).toString();
            File f = new File(path);
            if (!f.exists()) {
                path = (new StringBuffer(SharedBundle.getServerPath())).append(File.separator).append("web").append(File.separator).append("assets").append(File.separator).append("vm").append(File.separator).toString();
                f = new File(path);
                if (!f.exists()) {
                    throw new BKError(12345, "pGetVelocityEngine", "模板文件不存在:assets/vm");
                }
            }
        } else {
            // A caller-supplied path is used as given, without an existence check.
            path = templatePath;
        }

        // Templates are loaded from this file-system path and read and written as UTF-8.
        p.setProperty("file.resource.loader.path", path);
        p.setProperty("ISO-8859-1", "UTF-8");
        p.setProperty("input.encoding", "UTF-8");
        p.setProperty("output.encoding", "UTF-8");
        engine.init(p);
        return engine;
    }

    /**
     * Builds the client command array for a failed UI command. It marks the context failed, logs
     * the throwable, clears any progress tracker, then decides which views or contexts to close.
     * SneakyThrows lets checked exceptions escape without a throws clause.
     */
    @SneakyThrows
    private static JSONArray buildErrorResult(Throwable e, MBillContext context_page, String sid, String ctxId, String vid, boolean isRefresh) {
        context_page.setFail();
        DebugUtil.error(e);
        JSONArray cmds = null;
        int progress = -1;

        // The progress value is read before the reset so the final step knows whether a progress
        // tracker was active. Failures in this bookkeeping are swallowed so they never replace the
        // original error.
        try {
            progress = WebBillViewerContainer.getProgress(sid, ctxId);
            if (progress != -1) {
                WebBillViewerContainer.setProgress(sid, ctxId, -1);
            }
        } catch (Throwable ignored) {
        }

        String errMsg;
        // A BKError head message is preferred; any other throwable falls back to its toString.
        // This text drives the session check below.
        if ((errMsg = Utils.getBKErrHeadMessage(e)) == null) {
            errMsg = e.toString();
        }

        cmds = new JSONArray();
        Throwable rootCause = null;
        // An error whose root cause is a BKError with code 99 keeps the focused viewer alive. Its
        // commands are rebuilt, and the failing view is closed only when it is no longer an
        // active, loaded viewer. With no focused viewer, the whole context is closed and flagged
        // as an error.
        if ((rootCause = BKException.getRootCause(e)) instanceof BKError && ((BKError) rootCause).getErrCode() == BKError.SYS_ERR_WEB_DELAYEXP) {
            BillViewer focusViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, ctxId);
            // Checking out the failing view shows whether it is still active; the closeview
            // command is added only when it is missing or unloaded.
            BillViewer tmp = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(sid, ctxId, vid);
            if (focusViewer != null) {
                cmds = UICommand.buildClientJSON(context_page, null, focusViewer, isRefresh, false);
                if (!vid.equalsIgnoreCase(focusViewer.getViewID())) {
                    if (tmp == null || tmp.isUnloaded()) {
                        JSONObject cloesObj = new JSONObject();
                        cloesObj.put("cmd", "closeview");
                        cloesObj.put("contextID", ctxId);
                        cloesObj.put("viewID", vid);
                        cmds.add(cloesObj);
                    }
                }
            } else {
                JSONObject cmdclose = UICommand.closeTabJSON(ctxId, context_page.getEnv().getUserName());
                cmdclose.put("error", true);
                cmds.add(cmdclose);
            }
        } else {
            // These two messages are matched by exact text against errMsg. They are handed to
            // UICommand.handleSessionError, and the method returns null instead of a command
            // array, so callers must accept a null result.
            if ("登录超时,请注销或重新登录.".equals(errMsg) || "页面数据已更新,请重新打开当前页.".equals(errMsg)) {
                UICommand.writeError(context_page, e, "WebDoUICommand");
                return null;
            }

            BillViewer focusViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, ctxId);
            BillViewer tmp = StringUtil.isBlankOrNull(vid) ? null : (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(sid, ctxId, vid);
            // When the focused viewer and the viewer named by vid are parent and child, in either
            // direction, both are kept and their commands are rebuilt without a refresh.
            if (focusViewer != null && tmp != null && focusViewer.getBillParent() == tmp) {
                cmds = UICommand.buildClientJSON(context_page, tmp, focusViewer, false, false);
            } else if (focusViewer != null && tmp != null && tmp.getBillParent() == focusViewer) {
                cmds = UICommand.buildClientJSON(context_page, tmp, focusViewer, false, false);
            } else if (focusViewer != null && (vid == null || !vid.equalsIgnoreCase(focusViewer.getViewID())) || focusViewer == null) {
                JSONObject cmdclose = UICommand.closeTabJSON(ctxId, context_page.getEnv().getUserName());
                cmdclose.put("error", true);
                cmds.add(cmdclose);
            }
        }

        // The error command is always appended last, after any viewer or close commands.
        cmds.add(UICommand.buildErrorJSON(ctxId, e, true));

        // The commands are stored with the progress tracker only when one was active on entry,
        // which is the same tracker reset to -1 above.
        try {
            if (progress != -1) {
                WebBillViewerContainer.setProgressExCmds(sid, ctxId, cmds);
            }
        } catch (Throwable ignored) {
        }

        return cmds;
    }

    /**
     * Public entry to the error builder; it returns null for the two session messages.
     */
    public static JSONArray getErrorResult(Throwable e, MBillContext context, String sid, String ctxId, String vid, boolean isRefresh) {
        return buildErrorResult(e, context, sid, ctxId, vid, isRefresh);
    }

    /**
     * The WebFormula argument is unused; the value comes from SharedBundle alone.
     */
    public static String getServerConfigPath(WebFormula self) {
        return SharedBundle.getServerConfigPath();
    }

    /**
     * Returns the live shared map, so changes made by callers affect dispatch in eval.
     */
    public static TreeMap getFunctionMap() {
        return functionMap;
    }

    /**
     * The WebFormula argument is unused here as well.
     */
    public static String getServerPath(WebFormula self) {
        return SharedBundle.getServerPath();
    }

    /**
     * Delegates to the private instance method so code outside the class can build an engine for a
     * given template path.
     */
    public static VelocityEngine createEngineFor(WebFormula self, String templatePath) {
        return self.createVelocityEngine(templatePath);
    }

    public static VelocityEngine createDefaultEngine(WebFormula self) {
        return self.createVelocityEngine(null);
    }

    /**
     * Drains the tabs and dialogs pending for ctxId in this session, in the order change-tab,
     * new-tab, new-dialog. Each remove call consumes one entry, so each loop stops once an empty
     * id comes back. Entries whose viewer is no longer found are dropped without a command.
     */
    public static JSONArray buildRefreshResults(MBillContext context, String sid, String ctxId, BillViewer focusViewer, BillViewer tmp, boolean isRefresh, boolean isldTransferBills) {
        JSONArray cmds = null;
        // The older UI receives new tabs and dialogs as JavaScript added to the context, and from
        // this branch the method returns an empty array.
        if (!ContextUtil.isNewWebUI(context)) {
            String changeTabCtxId = WebBillViewerContainer.removeChangeTabContext(sid, ctxId);
            while (!StringUtil.isEmpty(changeTabCtxId)) {
                BillViewer viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, changeTabCtxId);
                if (viewer != null) {
                    App.addJavascriptList(context, UICommand.buildAddTabScript(viewer, changeTabCtxId));
                }
                changeTabCtxId = WebBillViewerContainer.removeChangeTabContext(sid, ctxId);
            }

            String newTabCtxId = WebBillViewerContainer.removeNewTabContext(sid, ctxId);
            while (!StringUtil.isEmpty(newTabCtxId)) {
                BillViewer viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, newTabCtxId);
                if (viewer != null) {
                    App.addJavascriptList(context, UICommand.buildAddTabScript(viewer, newTabCtxId));
                }
                newTabCtxId = WebBillViewerContainer.removeNewTabContext(sid, ctxId);
            }

            String newDialogCtxId = WebBillViewerContainer.removeNewDialogContext(sid, ctxId);
            while (!StringUtil.isEmpty(newDialogCtxId)) {
                BillViewer viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, newDialogCtxId);
                if (viewer != null) {
                    App.addJavascriptList(context, UICommand.buildShowDialogScript(viewer, newDialogCtxId));
                }
                newDialogCtxId = WebBillViewerContainer.removeNewDialogContext(sid, ctxId);
            }
        } else {
            // The newer UI starts from the refresh commands and appends one command per pending
            // tab or dialog.
            cmds = UICommand.buildClientJSONInContext(context, tmp, focusViewer, isRefresh, isldTransferBills, ctxId);

            for (String changeTabCtxId = WebBillViewerContainer.removeChangeTabContext(sid, ctxId); !StringUtil.isEmpty(changeTabCtxId); changeTabCtxId = WebBillViewerContainer.removeChangeTabContext(sid, ctxId)) {
                BillViewer viewer;
                if ((viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, changeTabCtxId)) != null) {
                    cmds.add(UICommand.showViewJSON(viewer, changeTabCtxId));
                }
            }

            for (String newTabCtxId = WebBillViewerContainer.removeNewTabContext(sid, ctxId); !StringUtil.isEmpty(newTabCtxId); newTabCtxId = WebBillViewerContainer.removeNewTabContext(sid, ctxId)) {
                BillViewer viewer;
                if ((viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, newTabCtxId)) != null) {
                    cmds.add(UICommand.showViewJSON(viewer, newTabCtxId));
                }
            }

            for (String newDialogCtxId = WebBillViewerContainer.removeNewDialogContext(sid, ctxId); !StringUtil.isEmpty(newDialogCtxId); newDialogCtxId = WebBillViewerContainer.removeNewDialogContext(sid, ctxId)) {
                BillViewer viewer;
                if ((viewer = (BillViewer) WebBillViewerContainer.getFocusViewer(sid, newDialogCtxId)) != null) {
                    cmds.add(UICommand.showDialogJSON(viewer, newDialogCtxId));
                }
            }
        }

        // Callers always get a non-null array, empty when nothing was produced.
        if (cmds == null) {
            cmds = new JSONArray();
        }

        return cmds;
    }

    public static IAttachmentMgr getAttachmentMgr() {
        return attachmentMgr;
    }
}
