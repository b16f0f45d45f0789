/*
 * Records called functions and their arguments while the status is RECORDING and writes each one
 * as a JSON log line through log4j, with MDC fields set, on a background thread. captureFrame
 * wraps a call in a CommandItem, and recordFrame queues it under this object's monitor and wakes
 * the thread. The thread loops on persistentFrame, which waits while the queue is empty or else
 * logs one item. eval switches the status from button strings and, in REPLAYING, steps through
 * entries that doLocalLog stores in numbered favorites files.
 */
package com.vellelia.myerp.common.camera;

import com.vellelia.myerp.Favorite.FavoriteGroup;
import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class CameraImpl implements ICamera, IMidFunctionImpl {

    private static final long serialVersionUID = 1L;

    /**
     * One captured call; time is stamped when the item is created, so the log shows capture time
     * rather than write time.
     */
    public class CommandItem {
        MBillContext context;

        String functionName;

        Object[] paras;

        Date time;

        CommandItem(MBillContext context, String functionName, Object[] paras) {
            this.context = context;
            this.functionName = functionName;
            this.paras = paras;
            this.time = new Date();
        }
    }

    /**
     * Field initializers, including the queue and the thread, run before this body even though
     * they appear below it.
     */
    public CameraImpl() {
        // The thread starts with the object. It exits only if logging throws, and nothing restarts
        // it.
        this.persistentFrameThread.start();
    }

    private final Logger log = Logger.getLogger(CameraImpl.class);

    private static final String DORECORD = "click_record_button";

    private static final String DOREPLAY = "click_replay_button";

    private static final String ONESTEP = "click_onestep_button";

    private static final String REPLAY_STOP = "click_replay_stop";

    private static final String RECORD_STOP = "click_RECORD_stop";

    // 单个日志文件包含的条目数，超过就创建新的文件
    private static final int MAX_ITEM_NUM_IN_FILE = 10;

    /**
     * Taken from the first captured context and then kept; the file paths in doLocalLog and
     * replayOneFrame are built from it.
     */
    private Env env = null;

    /**
     * One-based index of the next replay step; REPLAY_STOP sets it back to 1.
     */
    private int step_index = 1;

    /**
     * Starts as RECORDING, so calls are captured from construction on.
     */
    private CameraStatus cameraStatus = CameraStatus.RECORDING;

    /**
     * Guarded by this object's monitor: both recordFrame and persistentFrame are synchronized.
     */
    private LinkedList<CommandItem> commandQuene = new LinkedList<CommandItem>();

    private Thread persistentFrameThread = new Thread() {
        @Override
        public void run() {
            this.setName("camera handle frame thread");
            // The thread keeps draining the queue whatever the recording status is.
            while (true) {
                try {
                    // Each call either logs one item or waits for a notify, so the loop re-checks
                    // the queue after every wake-up.
                    persistentFrame();
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
            }
        };

    };

    @Override
    public void captureFrame(MBillContext context, String functionName, Object[] paras) {
        if (this.env == null) {
            this.env = context.getEnv();
        }
        // Calls named webcamera are never recorded.
        if ("webcamera".equals(functionName)) {
            return;
        }
        if (this.cameraStatus == CameraStatus.RECORDING) {
            this.recordFrame(new CommandItem(context, functionName, paras));
        }
    }

    @Override
    public Object eval(MBillContext context, String functionName, Object[] paras) throws Throwable {
        // The first argument must be non-null; its string picks the action, and other strings
        // change nothing and return the function name.
        String buttonStr = paras[0].toString();
        if (DORECORD.equals(buttonStr)) {
            cameraStatus = CameraStatus.RECORDING;
        } else if (DOREPLAY.equals(buttonStr)) {
            cameraStatus = CameraStatus.REPLAYING;
        } else if (ONESTEP.equals(buttonStr)) {
            // A step is allowed only in REPLAYING and returns the replayed result; step_index
            // moves on after each step, for example 1, 2, 3.
            if (cameraStatus == CameraStatus.REPLAYING) {
                return replayOneFrame(context, step_index++);
            } else {
                throw new BKError(BKError.CAMERASTATUS_ERROR, "cameraImpl", "回放时必须停止录像，并且开启回放模式");
            }
        } else if (REPLAY_STOP.equals(buttonStr)) {
            step_index = 1;
            cameraStatus = CameraStatus.IDLE;
        } else if (RECORD_STOP.endsWith(buttonStr)) {
            cameraStatus = CameraStatus.IDLE;
        }
        return functionName;
    }

    private synchronized void recordFrame(CommandItem item) {
        // Once the thread has stopped, items are dropped, so the queue does not grow with nothing
        // left to drain it.
        if (this.persistentFrameThread.isAlive()) {
            commandQuene.offer(item);
            notify();
        }
    }

    @Override
    public synchronized void persistentFrame() throws Throwable {
        // wait releases the monitor so that recordFrame can add an item and call notify.
        if (commandQuene.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        } else {
            // The item is logged while the monitor is held, so recordFrame blocks until this write
            // finishes.
            CommandItem polled = commandQuene.poll();
            doRemoteLog(polled);
        }

    }

    /**
     * For arguments {"a", null} this gives function_paras {"paras_num":2,"0":"a","1":"null"}, and
     * time is in epoch milliseconds.
     */
    public JSONObject frame2Json(CommandItem item) {
        JSONObject log_item = new JSONObject();
        log_item.put("clientID", item.context.getEnv().getClientID());
        log_item.put("function", item.functionName);
        JSONObject function_paras = new JSONObject();
        function_paras.put("paras_num", item.paras.length);
        for (int i = 0; i < item.paras.length; i++) {
            function_paras.put(String.valueOf(i), item.paras[i] == null ? "null" : item.paras[i].toString());
        }
        log_item.put("function_paras", function_paras);
        log_item.put("time", item.time.getTime());
        return log_item;
    }

    public void doLocalLog(CommandItem polled) throws Throwable {
        String clientID = polled.context.getEnv().getClientID();
        String date = String.valueOf(polled.time.getTime());
        Object[] paras = polled.paras;
        // The head file keeps the running entry count, and the body files keep the entries
        // themselves.
        String headPath = PathUtil.createTmpFileApp(this.env, "camera_log", "camera_log_head").getAbsolutePath();
        String bodyPath = PathUtil.createTmpFileApp(this.env, "camera_log", "camera_log_body").getAbsolutePath();
        FavoriteTool instance = FavoriteTool.getInstance(this.env);
        FavoriteGroup camera_log_head = instance.getRootFavoriteGroup(headPath);
        camera_log_head.Key = "camera_log_head";
        String numOfItem = camera_log_head.getFavorite("NumOfItem"); // 已记录的日志条数
        if (StringUtil.isBlankOrNull(numOfItem)) {
            numOfItem = "1";
        } else {
            // For a stored count of 10 or more, the body file gets the suffix count/10: a stored
            // 10 writes log_item_11 to "_1", and a stored 20 writes log_item_21 to "_2".
            int num = Integer.parseInt(numOfItem);
            if (num >= MAX_ITEM_NUM_IN_FILE) {
                bodyPath += "_" + (num / MAX_ITEM_NUM_IN_FILE);
            }
            num++;
            numOfItem = String.valueOf(num);
        }
        camera_log_head.setFavorite("NumOfItem", numOfItem);
        instance.saveFavoriteGroup(camera_log_head, headPath);
        instance.clear();

        // 把数据项(操作日志)写入bodyPath中
        FavoriteGroup camera_log_body = instance.getRootFavoriteGroup(bodyPath);
        camera_log_body.Key = "camera_log_body";
        // Entries are keyed by their one-based number, which is the index replayOneFrame looks up.
        FavoriteGroup log_item_group = camera_log_body.getFavoriteGroup("log_item_" + numOfItem);
        log_item_group.Key = "log_item_" + numOfItem;
        log_item_group.setFavorite("clientID", clientID);
        log_item_group.setFavorite("function", polled.functionName);
        FavoriteGroup item_paras_group = log_item_group.getFavoriteGroup("paras");
        item_paras_group.Key = "function_paras";
        item_paras_group.setFavorite("paras_num", String.valueOf(paras.length));
        for (int i = 0; i < paras.length; i++) {
            item_paras_group.setFavorite(String.valueOf(i), paras[i] == null ? "null" : paras[i].toString());
        }
        log_item_group.setFavorite("time", date);
        instance.saveFavoriteGroup(camera_log_body, bodyPath);
        instance.clear();
    }

    private void doRemoteLog(CommandItem item) {
        MDC.put("clientID", item.context.getEnv().getClientID());
        MDC.put("function", item.functionName);
        // contextID and viewID come from the third and first arguments when those exist and are
        // non-null, otherwise from empty strings.
        MDC.put("contextID", item.paras.length > 2 && item.paras[2] != null ? item.paras[2] : "");
        MDC.put("viewID", item.paras.length > 0 && item.paras[0] != null ? item.paras[0] : "");
        HashMap<Integer, String> mdc_function_paras = new HashMap<Integer, String>();
        for (int i = 0; i < item.paras.length; i++) {
            mdc_function_paras.put(i, item.paras[i] == null ? "null" : item.paras[i].toString());
        }
        MDC.put("function_paras", mdc_function_paras);
        MDC.put("time", item.time.getTime());
        this.log.info("camera_log:" + frame2Json(item).toString());
        // Clearing afterwards keeps these values off later log events on this thread.
        MDC.clear();
    }

    @Override
    public void replay() {
    }

    @Override
    public Object replayOneFrame(MBillContext context, int stepIndex) throws Throwable {
        // Here the file follows (stepIndex-1)/10. Steps 1–10 read the base file and steps 11–20
        // read "_1".
        int fileIndex = (stepIndex - 1) / MAX_ITEM_NUM_IN_FILE;
        FavoriteTool instance = FavoriteTool.getInstance(this.env);
        String bodyPath = PathUtil.createTmpFileApp(this.env, "camera_log", "camera_log_body").getAbsolutePath();
        if (fileIndex != 0) {
            bodyPath += "_" + fileIndex;
        }
        FavoriteGroup camera_log_body = instance.getRootFavoriteGroup(bodyPath);
        FavoriteGroup log_item_group = camera_log_body.getFavoriteGroup("log_item_" + stepIndex);
        log_item_group.getFavorite("function");
        FavoriteGroup item_paras_group = log_item_group.getFavoriteGroup("paras");
        String paras_num = item_paras_group.getFavorite("paras_num");
        // The argument array is rebuilt from paras_num and the entries indexed 0 to paras_num
        // minus 1.
        Object[] paras = new Object[Integer.parseInt(paras_num)];
        for (int i = 0; i < Integer.parseInt(paras_num); i++) {
            paras[i] = item_paras_group.getFavorite(String.valueOf(i));
        }
        // Returns true once the entry's arguments have been read.
        return true;
    }
}
