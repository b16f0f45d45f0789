/*
 * Turns a command string into an opened bill UI plugin. onCommand splits the command at "|" into a
 * table key, a ct part and an ext part. A key found among the bill metadata tables goes to a
 * plugin creator chosen by the table's type-extension name, a key found among the layer relations
 * opens a composite viewer directly, and anything else raises an error. Creators sit in a static
 * map shared by all instances: configGlobal registers one, and the rest are loaded from the
 * type-extension configuration the first time a table with an extension is opened.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

import lombok.SneakyThrows;
import unnamed.BillUIPluginCreator;
import unnamed.BillViewerPlugin2;
import unnamed.KeyPairItem;
import unnamed.TableTypeExtendCollection;
import unnamed.WorkFlowPluginCreator;

/**
 * 单据界面仓库
 */
public class BillStock {

    /**
     * Used when no invoking form is passed; otherwise the invoking form's own env is taken
     * instead.
     */
    private Env env = null;
    /**
     * When this is null, the instance-limit check in onCommand is skipped.
     */
    private IBillViewerMgr viewerMgr = null;

    public BillStock(Env env, IBillViewerMgr viewerMgr) {
        this.env = env;
        this.viewerMgr = viewerMgr;
    }

    /**
     * 对单据UI全局变量的配置
     */
    public static void configGlobal() {
        // Goes into the same map that the configuration entries fill later, under the key
        // "WorkflowClient".
        IPluginCreator pluginCreator = new WorkFlowPluginCreator();
        BillStock.registerPluginCreator("WorkflowClient", pluginCreator);

    }

    /**
     * Set even when reading the configuration failed, so a failed load is not retried by later
     * commands.
     */
    private static boolean pluginsLoaded = false;

    // 按表类型扩展配置加载插件创建者，加载失败时忽略
    private static void loadPluginCreators() {
        try {
            // A failure while reading the configuration itself is swallowed, leaving creators that
            // are already registered in place.
            TableTypeExtendCollection datas = BillUIHelp.getTableTypeExtend();
            int cnt = datas.Count();
            for (int i = 0; i < cnt; i++) {
                KeyPairItem extend = datas.Item(i);
                // A null instance is skipped. A failed creation or cast skips only this entry.
                try {
                    Object obj = RttiUtil.instance(extend.className);
                    if (obj != null) {
                        // A class that does not implement IPluginCreator fails this cast and is
                        // only logged.
                        IPluginCreator creator = (IPluginCreator) obj;
                        BillStock.registerPluginCreator(extend.key, creator);
                    }
                } catch (Throwable e) {
                    DebugUtil.debug("BillStock.loadPluginCreators: " + extend.key + " -> " + extend.className + ": " + e);
                }
            }
        } catch (Throwable e) {
        }
        pluginsLoaded = true;
    }

    /**
     * Used for tables whose TableTypeExtend is null or empty.
     */
    private static IPluginCreator defaultCreator = new BillUIPluginCreator();
    /**
     * Stays null until the first registration creates it.
     */
    private static HashMapKeyIgnoreCase<IPluginCreator> pluginCreators = null;

    public IPlugin onCommand(String cmd, ArrayList initParas, String optionKey, PluginContext ctx) throws Throwable {
        return onCommand(cmd, initParas, null, true, optionKey, ctx);
    }

    public IPlugin onCommand(String cmd, ArrayList initParas) throws Throwable {
        return onCommand(cmd, initParas, null, true, null, null);
    }

    public IPlugin onCommand(String cmd, ArrayList initParas, BillViewer invokeForm, boolean bShow) throws Throwable {
        return onCommand(cmd, initParas, invokeForm, bShow, null, null);
    }

    // 执行命令
    @SneakyThrows
    public IPlugin onCommand(String cmd, ArrayList initParas, BillViewer invokeForm, boolean bShow, String optionKey, PluginContext ctx) {
        DebugUtil.debug(">BillStock.onCommand.");
        // 命令格式：{mtableKey}|ct|ext

        BillMetaData billMetaData = BillUIHelp.getBillMetaData();
        // "K1|c|x" gives cmd1 "K1", ct "c" and ext "x"; plain "K1" leaves ct and ext null.
        String[] cmdtmp = StringUtil.split(cmd, "|");
        String cmd1 = cmdtmp[0];
        String ct = cmdtmp.length > 1 ? cmdtmp[1] : null;
        String ext = cmdtmp.length > 2 ? cmdtmp[2] : null;

        // Metadata tables are checked before layer relations, so a key present in both opens as a
        // single bill.
        if (billMetaData.MetaTables.exists(cmd1)) {
            // 如果单据类型为单子单据
            BillMetaLinkedTable mLinkedTable = BillUIHelp.getMetaTable(cmd1);

            if (bShow && (viewerMgr != null)) // 已打开的窗体数达到实例上限时，激活已有窗体
            {
                // The count key is the table key plus "|ext" when ext is present, so "K1|c|x" is
                // counted as "K1|x"; ct is not part of it.
                String ct1 = cmd1;
                if (ext != null)
                    ct1 += "|" + ext;
                Integer activeCount = viewerMgr.getFormCount(ct1);
                // An InsCount of zero or less means no limit. Once the limit is reached, the
                // existing form is activated and null is returned, so callers must accept a null
                // plugin.
                if ((mLinkedTable.InsCount > 0) && (activeCount != null) && (activeCount >= mLinkedTable.InsCount)) {
                    viewerMgr.activeChildForm(ct1);
                    return null;
                }
            }


            IPluginCreator creator;

            String tableExtend = mLinkedTable.TableTypeExtend;
            if (tableExtend == null || tableExtend.isEmpty()) {
                creator = defaultCreator;
            } else {
                if (!pluginsLoaded) {
                    loadPluginCreators();
                }
                // Null here means nothing was registered at all, neither by configGlobal nor from
                // the configuration.
                if (pluginCreators == null) {
                    throw new BKError("没有可用的插件:" + tableExtend);
                } else {
                    // An extension name with no registered creator ends in the "creator not found"
                    // error below when get yields null.
                    creator = pluginCreators.get(tableExtend);
                }
            }


            if (creator == null) {
                throw new RuntimeException("无法找到单据扩展的创建者!");
            } else {
                Env env = this.env;
                if (invokeForm != null) {
                    env = App.getEnv(invokeForm);
                }
                return creator.createPuluin(env, viewerMgr, mLinkedTable, initParas, invokeForm, ct, ext, optionKey, ctx);
            }
        } else if (BillUIHelp.getLayerMetaData().getLayerRelations() != null && BillUIHelp.getLayerMetaData().getLayerRelations().exists(cmd1)) {
            //如果单据类型为单例复合单据

            Env env = this.env;
            if (invokeForm != null) {
                env = App.getEnv(invokeForm);
            }
            BillViewerPlugin2 viewer = new BillViewerPlugin2();
            // The viewer is initialised before its panel is handed to the manager; bShow is not
            // consulted in this branch.
            viewer.init(env, this.viewerMgr, cmd1);
            this.viewerMgr.showChildForm(((IPlugin) viewer).getPanel(), false);
            return (IPlugin) viewer;

        } else if ("PeriodSet".equalsIgnoreCase(cmd)) {
            //会计期间设置
            throw new BKError("此功能未实现，数据库中已存在默认的会计期设置");

        } else {
            // PeriodSet is matched against the whole command, so "PeriodSet|x" ends here with this
            // error.
            throw new RuntimeException(String.format("meta table '%s' not exist", cmd));
        }
    }


    /**
     * Only the map's creation is synchronized; the put runs outside the lock.
     */
    public static void registerPluginCreator(String key, IPluginCreator pluginCreator) {
        if (pluginCreators == null) {
            synchronized (BillStock.class) {
                if (pluginCreators == null) {
                    pluginCreators = new HashMapKeyIgnoreCase<>();
                }
            }
        }
        pluginCreators.put(key, pluginCreator);
    }
}
