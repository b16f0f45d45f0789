/*
 * Hosts the client inside a JApplet as the IStartup startup object. Both constructors register a
 * repeating refresh timer and install the applet UI element factories. initialize then sets focus
 * handling, bill metadata, profile flags read from the login INI, and the look and feel, runs the
 * login check, and calls buildLayout. buildLayout stacks the main menu panel, navigator, work
 * panel and tool bar in the content pane. The tool bar shows two static labels that showMessage
 * and setStatusBarText update. exit logs the session out and ends the process.
 */
package unnamed;

import com.vellelia.myerp.Favorite.FavoriteUserProTool;
import com.vellelia.myerp.applite.About;
import com.vellelia.myerp.applite.GUIProperties;
import com.vellelia.myerp.applite.InternalMenuBar;
import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.applite.SkinLoader;
import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.factory.AppletBillFormUIElementFactory;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billui.BillFormCache;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIGlobalInit;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.RootFocusTraversalPolicy;
import com.vellelia.myerp.billui.common.BillUIProfile;
import com.vellelia.myerp.billui.factory.AppletBillUIElementFactory;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.DSNList;
import com.vellelia.myerp.core.Login;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientConfig;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientSetting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import org.mortbay.jetty.Server;

public final class MainApplet
        implements IStartup {
    private InternalMenuBar menuBar = null;
    MainMenuPanel mainPanel = null;
    About about = null;
    /**
     * These labels are static, so every instance shares them. buildLayout creates them once and
     * reuses them on later rebuilds, and the setters below do nothing until then.
     */
    private static JLabel messageLabel = null;
    private static JLabel statusLabel = null;
    /**
     * These are fallbacks only: getService and getServer first prefer the applet's SERVICE and
     * SERVER parameters.
     */
    private String service = "map";
    private String server = "localhost:8089";
    JApplet applet = null;
    private RootFocusTraversalPolicy focusPolicy = null;
    JToolBar toolBar = null;
    PerspectiveManager workPanel = null;
    private Env env = null;
    ActionToolBar navigator = null;
    /**
     * The cache is keyed by the file name with its extension added. It also stores null for images
     * that failed to load, so a missing file is looked up only once.
     */
    private static Map iconCache = new HashMap();
    Server jettyServer;
    private Thread serverThread;
    /**
     * Both constructors register this task with interval 300 and the repeat flag set.
     */
    private NoopTimerAction refreshTask = new NoopTimerAction(0);

    /**
     * This applet is the one that initialize, buildLayout and the delegating getters later
     * dereference. The no-argument constructor leaves the field null.
     */
    public MainApplet(JApplet applet) {
        super();
        TimerMgr.INSTANCE.addTimerTask(300, this.refreshTask, true);
        this.applet = applet;

        initFactories();
    }

    public final void setService(String service) {
        this.service = service;

        // The value is also pushed into the global Env, so code that reads Env sees the same
        // service.
        Env.setGService(this.service);
    }

    public final void setServer(String server) {
        this.server = server;

        Env.setGServer(this.server);
    }

    /**
     * Runs from both constructors, so the factories are in place before initialize builds any bill
     * UI.
     */
    private static void initFactories() {
        BillUIGlobalInit.init();
        BillUIFactory.setInstance(new AppletBillUIElementFactory());
        BillFormFactory.setInstance(new AppletBillFormUIElementFactory());
    }

    public MainApplet() {
        TimerMgr.INSTANCE.addTimerTask(300, this.refreshTask, true);

        initFactories();
    }

    /**
     * Precedence is the SERVER applet parameter, then the field, then Login.getHostName(8089). Any
     * throwable from reading the parameter, such as a null applet, is swallowed and falls through.
     * For example, with a blank parameter and the default field, it returns "localhost:8089".
     */
    public final String getServer() {
        try {
            String networkServer = this.applet.getParameter("SERVER");
            if (!StringUtil.isBlankOrNull(networkServer)) {
                return networkServer;
            }
        } catch (Throwable e) {
        }
        if (!StringUtil.isBlankOrNull(this.server)) {
            return this.server;
        }
        return Login.getHostName(8089);
    }

    /**
     * Same precedence as getServer, but there is no host fallback: if both the parameter and the
     * field are blank, it throws a RuntimeException.
     */
    public final String getService() {
        try {
            String netServer = this.applet.getParameter("SERVICE");
            if (!StringUtil.isBlankOrNull(netServer)) {
                return netServer;
            }
        } catch (Throwable e) {
        }
        if (!StringUtil.isBlankOrNull(this.service)) {
            return this.service;
        }
        throw new RuntimeException("service not config in main");
    }

    public final void destroy() {
        DebugUtil.debug("#applet.destroy");
    }

    /**
     * A failed logout is only printed. The finally block still runs exitApp, which clears the
     * session and calls System.exit.
     */
    public final void exit() {
        DebugUtil.debug("#applet.exit");
        try {
            logout();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            exitApp();
            App.clearEnv();
        }
    }

    public final void initialize() {
        // This local env comes from App.getLocalGlobalEnv and is used only for checkLogin. The env
        // field is filled later in buildLayout.
        Env env = App.getLocalGlobalEnv();
        try {
            // Wraps the applet's current focus policy and installs the wrapper only when it
            // reports that its hook is in use.
            this.focusPolicy = new RootFocusTraversalPolicy(this.applet.getFocusTraversalPolicy());
            if (this.focusPolicy.isUseHook()) {
                this.applet.setFocusTraversalPolicy(this.focusPolicy);
            }
            BillStock.configGlobal();
            BillMetaData meta = BillMetaUtil.getBillMetaData();
            App.init(this, false);
            BillUIExp.init(meta);
            BillUIHelp.initClientGlobalSetting(meta.getFileResolver());
            MBillFormula.initContext(meta);
            BillUIGlobalInit.init();
            // Each Action key is applied only when present and non-empty. A non-numeric scroll
            // offset makes parseInt throw, the outer catch shows an error box, and the rest of
            // setup, including buildLayout, is skipped.
            String panelScrollOffset = getLoginUIIni("Action", "PanelScrollOffset");
            if ((panelScrollOffset != null) && (!panelScrollOffset.isEmpty())) {
                BillFormSkin.panelScrollOffset = Integer.parseInt(panelScrollOffset);
            }
            String openEdit = getLoginUIIni("Action", "EditWhenSort");
            if ((openEdit != null) && (!openEdit.isEmpty())) {
                BillUIProfile.setEditWhenSort(Boolean.parseBoolean(openEdit));
            }
            String disEdit = getLoginUIIni("Action", "DisableEditWhenSort");
            if ((disEdit != null) && (!disEdit.isEmpty())) {
                BillUIProfile.disableEditWhenSort = Boolean.parseBoolean(disEdit);
            }
            String hideItem = getLoginUIIni("Action", "HideSubMenuItem");
            if ((hideItem != null) && (!hideItem.isEmpty())) {
                BillUIProfile.hideSubMenuItem = Boolean.parseBoolean(hideItem);
            }
            try {
                // If LoadLookAndFeel is true, a read skin profile is used, otherwise the
                // UIProperties class. If it is false, a read profile is used, otherwise the
                // Windows look and feel. Failures are printed and setup continues.
                SkinLoader skinLoader = new SkinLoader();
                boolean isRead = skinLoader.preLoad(LoginUIIni.getLoginUIIni());
                if (VariantConvertor.toBoolean(getLoginUIIni("LookAndFeel", "LoadLookAndFeel"))) {
                    if (isRead) {
                        SkinManagerFacade.initWithProfile();
                    } else {
                        UIManager.setLookAndFeel(GUIProperties.parse(getLoginUIIni("LookAndFeel", "UIProperties")));
                    }
                } else if (isRead) {
                    SkinManagerFacade.initWithProfile();
                } else {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // UIManager.put writes developer defaults, which take precedence over look-and-feel
            // defaults. Disabled and inactive text therefore stays black under any skin.
            UIManager.put("TextField.inactiveForeground", Color.BLACK);
            UIManager.put("TextArea.inactiveForeground", Color.BLACK);

            UIManager.put("Label.disabledForeground", Color.BLACK);
            UIManager.put("ComboBox.disabledForeground", Color.BLACK);

            UIManager.put("TextArea.font", UIManager.get("TextField.font"));
            // The login result is stored as the designer-run flag. Setup continues either way.
            DataConstant.isDesignerRun = checkLogin(env);
            DesignerUtil.resetBillUIExp();
            DesignerUtil.init();
            DesignerUtil.loadStartEndValues();
            DesignerConfigUtil.loadAdditionalMetaData();

            buildLayout();

            DebugUtil.debug("#MDIMain.loaded");
        } catch (Throwable e) {
            App.showErrorBox(e);
        }
    }

    /**
     * Each call releases the cached bill forms, rereads workflow and skin settings, and creates
     * new panels. The content pane must be empty, as after clearMenus, before calling it again, or
     * the children are added twice.
     */
    public final void buildLayout()
            throws Throwable {
        // If the server query throws for any reason, including a null env field before it is
        // filled below, result stays 0 and TrialMode is false.
        int result = 0;
        try {
            result = BKMSysBase.SysLoginV8_GetTrialFlag(this.env.getServer());
        } catch (Throwable e) {
        }
        BillUIAppConfig.TrialMode = result == 1;
        BillFormCache cache = BillFormCache.getInstance();
        if (cache != null) {
            cache.releaseAll();
        }
        String workflowMode = getLoginUIIni("Workflow", "Mode");
        // All-in-one mode is off only when Mode is set, non-empty and not "True" in any case. For
        // example, "false" turns it off, while "TRUE" or a missing key leaves it on.
        if ((workflowMode != null) && (!workflowMode.isEmpty()) && (!workflowMode.equalsIgnoreCase("True"))) {
            WorkflowClientSetting.allInOneMode = false;
        } else {
            WorkflowClientSetting.allInOneMode = true;
        }
        WorkflowClientConfig.read();
        if (BillFormSkin.useSkin) {
            SkinLoader skinLoader = new SkinLoader();
            skinLoader.postLoad(LoginUIIni.getLoginUIIni());
        }
        String isTest = getLoginUIIni("Test", "AutomationTest");
        if ((isTest != null) && (!isTest.isEmpty())) {
            BillFormSkin.enableAutomationTest = Boolean.parseBoolean(isTest);
        }
        // The global env is taken once and kept for later rebuilds and the trial query.
        if (this.env == null) {
            this.env = App.getGlobalEnv();
        }
        this.mainPanel = new MainMenuPanel(this);
        this.menuBar = this.mainPanel.menuBar;
        Env dactEnv = this.env;
        Font toolBarFont = FavoriteUserProTool.INSTANCE.getFavoriteFont(dactEnv, "ToolBar");
        if (toolBarFont == null) {
            BillMetaUIFont font = (BillMetaUIFont) BillUIHelp.getUserProp(dactEnv, 0, "ToolBar");
            if (font != null) {
                toolBarFont = font.getFont();
            }
        }
        MainApplet self = this;
        Env dactEnv1 = App.getGlobalEnv();
        self.toolBar = new JToolBar();
        self.toolBar.setFloatable(false);
        self.toolBar.setFocusable(false);
        JPanel toolBarPanel = new JPanel();
        toolBarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        self.toolBar.add(toolBarPanel);

        // An empty label leads the right-aligned flow, ahead of the message label, a 10-pixel
        // strut and the status label.
        toolBarPanel.add(new JLabel());

        self.toolBar.setVisible(true);

        if (messageLabel == null) {
            messageLabel = new JLabel();
        }
        toolBarPanel.add(messageLabel);
        toolBarPanel.add(Box.createHorizontalStrut(10));

        String statusBarValue = self.getLoginUIIni("StatusBar", "StatusBar");
        String status = "";
        if (statusLabel == null) {
            statusLabel = new JLabel();
        }
        // A StatusBar INI value is treated as an expression and evaluated with an empty form key.
        // Otherwise the text is built from company, data source, user, role and login time, each
        // joined by "   |   ". The company part is included only when it is non-blank.
        if (!StringUtil.isBlankOrNull(statusBarValue)) {
            String statusText = self.eval(statusBarValue, "").toString();
            statusLabel.setText(statusText);
            toolBarPanel.add(statusLabel);
        } else {
            if (!StringUtil.isBlankOrNull(dactEnv1.getCorpName())) {
                status = status + App.translate("帐套") + ":" + dactEnv1.getCorpName() + "   |   ";
            }
            String dbsName = VariantConvertor.toString(Env.getGServer());
            String iniName = VariantConvertor.toString(dactEnv1.getDSNWithNoPrefix());
            // The data-source description is looked up in the list for the global server, using
            // the DSN name with its prefix removed.
            DSNList sysDSL = DSNList.getInstance(dbsName);
            String stringDSName = sysDSL.getDescription(iniName);
            status = status + App.translate("数据源") + ":" + stringDSName + "   |   ";
            status = status + App.translate("用户名") + ":" + dactEnv1.getUserName() + "   |   ";
            status = status + App.translate("角色") + ":" + App.getGlobalEnv().getRoleName() + "   |   ";
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date;
            // The last active time is parsed with the pattern yyyy-MM-dd.HH:mm:ss. When it is
            // blank, the current time is used. Either way the result is shown as yyyy/MM/dd HH:mm.
            if (!StringUtil.isBlankOrNull(dactEnv1.getActiveLastTime())) {
                date = DateUtil.getDate(dactEnv1.getActiveLastTime(), "yyyy-MM-dd.HH:mm:ss");
            } else {
                date = new Date();
            }
            status = status + App.translate("登录时间") + ":" + sdf.format(date) + "";
            statusLabel.setText(status);
            toolBarPanel.add(statusLabel);
        }
        Env dactEnv2 = dactEnv1;
        Font statusBarFont = FavoriteUserProTool.INSTANCE.getFavoriteFont(dactEnv2, "StatusBar");
        if (statusBarFont == null) {
            BillMetaUIFont font = (BillMetaUIFont) BillUIHelp.getUserProp(dactEnv2, 0, "StatusBar");
            if (font != null) {
                statusBarFont = font.getFont();
            }
        }
        // initNavigation creates the navigator, so it must run before setMode is called on it.
        self.initNavigation();

        self.workPanel = PerspectiveManager.instance;

        DesignerUtil.getDesignHelper().select(1);
        self.navigator.setMode(1);

        // The four children are added in a fixed order. StackLayout receives this instance to
        // arrange them.
        Container container = this.applet.getContentPane();
        container.setLayout(new StackLayout(this));
        container.add(this.mainPanel);
        container.add(this.navigator);
        container.add(this.workPanel);
        container.add(this.toolBar);
        container.validate();
    }

    public final String getLoginUIIni(String head, String value) {
        return LoginUIIni.getValue(head, value);
    }

    /**
     * A positive session ID counts as logged in at once. Otherwise the DSN is switched to the
     * login DSN and the Login command is run through a BillStock. The result is true only if the
     * Login variable evaluates to true; any throwable gives false.
     */
    protected static boolean checkLogin(Env env) {
        int sid = env.getSessionID();
        if (sid <= 0) {
            env.setDSN("--LoginDSN");
            try {
                AbstractFormHost formHost = AbstractFormHost.getInstance();
                BillStock stockLib = new BillStock(env, formHost);
                BillUIPlugin ui = (BillUIPlugin) stockLib.onCommand("Login", null);
                BillViewer viewer = ui.getBillViewer();
                boolean rs = viewer.getUIExp().evaluateBoolean("GetVariable(Login)", "");
                if (rs) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * The session ID is passed as a one-element array. Processes are destroyed and designs saved
     * only after the logout call succeeds. A failure at any step prints and returns false, and the
     * later steps are skipped.
     */
    public final boolean logout() {
        try {
            String serverAddr = getServer();
            Integer[] st = new Integer[1];
            st[0] = App.getGlobalEnv().getSessionID();
            Login.doLogout(serverAddr, st);
            ProcessRegistry.instance.destroyAll();
            DesignerUtil.getDesignHelper().saveAll();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final Object eval(String script, String formKey) {
        return evaluate2(script, formKey);
    }

    /**
     * Returns "" instead of throwing, so callers such as buildLayout can call toString on the
     * result even when evaluation fails.
     */
    static Object evaluate2(String script, String formKey) {
        try {
            return DesignerUtil.getBillUIExp().evaluate(script, formKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public final void refreshAllMenu() {
    }

    /**
     * The server address comes from App.getEnv(null). clearMenus then needs menuBar, which exists
     * only after buildLayout.
     */
    public final void cleanup() {
        String serverAddr = App.getEnv(null).getServer();
        BillCommonTools.cleanup(serverAddr);
        clearMenus();
    }

    /**
     * Empties the content pane first. Then, for each index i below the menu count, it clears the
     * submenu at i + 1 when that menu is non-null, and finally removes all menus from the bar.
     */
    public final void clearMenus() {
        this.applet.getContentPane().removeAll();
        for (int i = 0; i < this.menuBar.getMenuCount(); i++) {
            if (this.menuBar.getMenu(i + 1) != null) {
                this.menuBar.getMenu(i + 1).removeAll();
            }
        }
        this.menuBar.removeAll();
    }

    static boolean releaseDesigner() {
        DesignerUtil.closeAll();
        return true;
    }

    /**
     * The navigator is assigned before the listener registration, so a failure there is only
     * printed and the navigator is still usable.
     */
    private void initNavigation() {
        this.navigator = new DesignerMainToolbar(new ToolHandler(this));
        try {
            DesignerUtil.getDesignHelper().addListener(new FilterRefresher(this));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Names without a dot get the tool bar image extension appended. For example, "save" is cached
     * and loaded as "save" plus BillFormSkin.toolBarButtonimageType.
     */
    public static ImageIcon loadIcon(String fileName) {
        if (fileName.indexOf('.') < 0) {
            fileName = fileName + BillFormSkin.toolBarButtonimageType;
        }
        if (!iconCache.containsKey(fileName)) {
            ImageIcon imageIcon = null;
            try {
                imageIcon = DesignerImageBroker.loadImage(fileName);
            } catch (IOException e) {
                DebugUtil.error("图标" + fileName + "文件不存在.", e);
            }
            iconCache.put(fileName, imageIcon);
        }
        return (ImageIcon) iconCache.get(fileName);
    }

    /**
     * The thread object is created once and reused. Calling run executes ServerToggleTask on the
     * calling thread, so start returns only after the task does.
     */
    public final void start() {
        try {
            if (this.serverThread == null) {
                this.serverThread = new Thread(new ServerToggleTask(this), "jettyServerStarter");
            }
            this.serverThread.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DebugUtil.debug("#applet.start");
        try {
            evalJS("winStart();");
        } catch (Throwable e) {
        }
    }

    /**
     * Clears the global session ID before System.exit(0) ends the process.
     */
    private static void exitApp() {
        Env env = App.getGlobalEnv();
        App.clearSessionID(env);
        DebugUtil.debug("#applet.close");
        try {
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress is formatted into a script call, but evalJS here evaluates nothing and returns
     * null.
     */
    public final void showProgress(int progress) {
        DebugUtil.debug("#applet.showProgress");
        try {
            evalJS("showProgress(" + progress + ");");
        } catch (Throwable e) {
        }
    }

    public final Container getContainer() {
        return this.applet.getContentPane();
    }

    public final Object evalJS(String script) {
        return null;
    }

    public final boolean existBillUIForm(String formKey) {
        return false;
    }

    public final Component toComponent() {
        return this.applet;
    }

    /**
     * Appends a "   |" separator. The text is dropped if buildLayout has not yet created the
     * label.
     */
    public final void showMessage(String message) {
        if (messageLabel != null) {
            messageLabel.setText(message + "   |");
        }
    }

    public final void setStatusBarText(String statusText) {
        if (statusLabel != null) {
            statusLabel.setText(statusText + "   |");
        }
    }

    public final void handleSubsysEntry(String key, String parameter) {
    }

    public final IBillViewer getSelectedBillViewer() {
        return null;
    }

    public final Image getImage(URL url) {
        return this.applet.getImage(url);
    }

    public final boolean isActive() {
        return this.applet.isActive();
    }

    public final void resize(int width, int height) {
        this.applet.resize(width, height);
    }

    public final MainMenuPanel getMainPanel() {
        return this.mainPanel;
    }

    public final Object getBillUIForm(String formKey) {
        return null;
    }

    /**
     * These three divider getters return fixed values: size 0, not resizable, and no autoscroll.
     */
    public final int getDividerSize() {
        return 0;
    }

    public final boolean getDividerReSize() {
        return false;
    }

    public final boolean getDividerAutoscrolls() {
        return false;
    }

    /**
     * Starts a trace through JavaDebugBridge. Any failure is printed and not rethrown.
     */
    public static void shutdown() {
        try {
            JavaDebugBridge.startTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
