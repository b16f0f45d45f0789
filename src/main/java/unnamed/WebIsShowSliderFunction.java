package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Polled by the client to report a task's progress. Once the task ends, it returns the pending
 * commands and the refreshed client data.
 */
public final class WebIsShowSliderFunction implements IMidFunctionImpl
{
    private WebIsShowSliderFunction(WebFormula owner)
    {
    }

    public WebIsShowSliderFunction(WebFormula owner, byte unused)
    {
        this(owner);
    }

    public final Object eval(MBillContext context, String formKey, Object[] args)
    {
        // finished stays true unless progress is in 0..99. The context ID is cleared only when
        // finished, so it stays set while the task runs.
        boolean finished = true; // 缺省认为已经完成
        Env env = context.getEnv();
        String clientID = env.getClientID();
        // args[0] is the context ID and args[1] the progress key. Concatenation turns null into
        // "null".
        String contextID = args[0] + "";
        String keyStr = args[1] + "";

        JSONArray array = new JSONArray();
        JSONObject isShowSlider = new JSONObject();
        isShowSlider.put("cmd", "showslider");
        isShowSlider.put("contextID", contextID);

        try
        {
            env.setContextID(contextID);

            int percent = WebBillViewerContainer.getProgress(clientID, keyStr);
            // Any other value, including -1 and 100, is treated as finished.
            if (percent >= 0 && percent < 100)
            {
                finished = false;
                isShowSlider.put("showslider", true);  // 显示进度条

                array = new JSONArray();
                array.add(isShowSlider);
            }
            else
            {
                // Resetting to -1 means the next poll sees no running task.
                WebBillViewerContainer.setProgress(clientID, keyStr, -1);  // 恢复默认值
                isShowSlider.put("showslider", false);

                // 最后的回调命令
                if (WebBillViewerContainer.getProgressExCmds(clientID, keyStr) != null)
                {
                    JSONArray exCmds = WebBillViewerContainer.getProgressExCmds(clientID, keyStr);
                    array.addAll(JSONArray.toCollection(exCmds));
                    // Cleared after being taken, so these commands are sent only once.
                    WebBillViewerContainer.setProgressExCmds(clientID, keyStr, null);
                }

                BillViewer viewer = null;
                try
                {
                    viewer = (BillViewer) WebBillViewerContainer.findViewer(clientID, keyStr);
                }
                catch (Throwable t)
                {
                    DebugUtil.error(t);
                }

                BillViewer currentViewer = null;


                if (viewer != null)
                {
                    // The focus viewer is read while holding the found viewer's lock.
                    synchronized (viewer)
                    {
                        currentViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(clientID, contextID);
                    }
                }
                else
                {
                    currentViewer = (BillViewer) WebBillViewerContainer.getFocusViewer(clientID, contextID);
                }

                JSONArray datas = UICommand.buildClientJSON(context, viewer, currentViewer, false, false);

                array.addAll(JSONArray.toCollection(datas));

                // 将命令放在第一个
                array.add(0, isShowSlider);
            }
        }
        catch (Throwable t)
        {
            // On error only the showslider=false command is returned. Any commands gathered so far
            // are dropped.
            DebugUtil.error("Exception in WebIsShowSliderImpl : " + t);
            isShowSlider.put("showslider", false);

            array = new JSONArray();
            array.add(isShowSlider);
        }
        finally
        {
            if (finished)
                env.clearContextID();
        }

        return array;
    }

}
