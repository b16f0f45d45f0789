package com.vellelia.myerp.applite;

import com.vellelia.myerp.Favorite.FavoriteUserProTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.common.IToolGroupListener;
import com.vellelia.myerp.billform.common.ToolGroup;
import com.vellelia.myerp.billform.common.ToolPane;
import com.vellelia.myerp.billform.factory.AppletBillFormUIElementFactory;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillFormArchiveFactory;
import com.vellelia.myerp.billui.BillFormCache;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIGlobalInit;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.HookEventQueue;
import com.vellelia.myerp.billui.IBillFormArchive;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IHookEventListener;
import com.vellelia.myerp.billui.JBillDialog;
import com.vellelia.myerp.billui.ModalWinMgr;
import com.vellelia.myerp.billui.PrintDesigner;
import com.vellelia.myerp.billui.PrintDesignerCreator;
import com.vellelia.myerp.billui.RootFocusTraversalPolicy;
import com.vellelia.myerp.billui.common.BillUIProfile;
import com.vellelia.myerp.billui.common.SliderFrame;
import com.vellelia.myerp.billui.common.ThreadLocalCache;
import com.vellelia.myerp.billui.factory.AppletBillUIElementFactory;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.billui.function.ModUIFormula;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.common.time.TimerMgr;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.core.Login;
import com.vellelia.myerp.core.UIErrorCenter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;
import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.skin.SkinProfile;
import com.vellelia.myerp.tools.CreateIndex.BillIndexForm;
import com.vellelia.myerp.ui.BillUIBiz.MsgMenuManager;
import com.vellelia.myerp.ui.ReMigrate.ReMigrateFrame;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientConfig;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientSetting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.commons.lang.ArrayUtils;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as the viewer manager that init registers with App, the startup object, the focus manager
 * handed to tab forms, an Observer whose update binds a new applet, the hook-event listener given
 * to HookEventQueue, and the target that supplies components to the layout.
 */
public class MDIMainObject implements IBillViewerMgr, IStartup, IBillFormFocusManager, Observer, IHookEventListener,
	IMDIMainLayoutTarget {

	public GUIProperties guiProps = new GUIProperties();

	public String STR_PROJECT_NAME = "MAP2App";

	/**
	 * Chosen from the [Layout] Style value in initLayout and null until then, so
	 * setLeftMenuVisible and setLeftMenuDisable need loadForm to have run first.
	 */
	private IMDIMainLayout _mainLayout = null;

	private InternalMenuBar menuBar = null;

	/**
	 * Wraps menuBar together with the trial flag and customer text; getMainMenuBar hands it out.
	 */
	private MainMenuBar mainMenuBar = null; //供功能扩展人员扩展菜单项

	/**
	 * The top menus are static and are rebuilt by every createMenuBar call, so the static font
	 * helpers and getUserPropValue always see the menus from the latest build, or null before the
	 * first one.
	 */
	private static JMenu windowMenu = null;

	private static JMenu systemMenu = null;

	private static JMenu toolsMenu = null;

	private static JMenu viewMenu = null;

	private static JMenu helpMenu = null;

	private static JMenu msgMenu = null;

	/**
	 * Created lazily by showChildForm. It maps each open modal child to its dialog, and a runExp
	 * call with a table key iterates it without a null check, so that call needs a prior
	 * showChildForm.
	 */
	private HashMap<IChildForm, JDialog> modalContainer = null;

	/**
	 * Tab forms that are open or hidden but kept, created lazily by showChildForm;
	 * activeChildForm(String) iterates it without a null check.
	 */
	private Vector<IChildForm> modelessPanels = null;

	/**
	 * Both status labels are created once and reused across rebuilds of the status bar, so text
	 * set before a rebuild carries over.
	 */
	private static JLabel messageLabel = null;

	private static JLabel statusBarLabel = null;

	/**
	 * Static and replaced by each createMainPanel call; getSelectedBillViewer returns null while
	 * it is still null.
	 */
	private static JBillTabbedPane tabbedPane;

	/**
	 * Holds either the plain tree panel or the ToolGroup wrapping it, depending on [Workflow]
	 * EmbeddedTabNav, and getMenuTree returns it to the layout.
	 */
	private JComponent navPanel = null;

	private MainMenuTreePanel treePanel;

	protected static JTree menuTree;

	/**
	 * Login-UI ini reader, filled by loadEnv. Some paths check it for null, but initLayout,
	 * loadForm, createStatusBar and createMenuBar read it directly.
	 */
	protected IniReader loginUI;

	/**
	 * The CURR_* and flag fields are defaults that each deprecated getter returns when its applet
	 * parameter is blank or the lookup throws, for example when no applet is bound.
	 */
	public boolean CURR_TMPISNEW = false;

	public String CURR_TMPKEY = "";

	public String CURR_TBLKEY = null;

	public String CURR_OPT = null;

	public String CURR_USER = null;

	public String CURR_PASS = null;

	public String CURR_DSN = null;

	public int CURR_DBTYPE = 0;

	public int CURR_ROLEID = 0;

	public int CURR_CORPID = 0;

	public boolean LOADLOGINUI = true;

	public boolean SHOWLOGINUI = true;
	
	public String SSOURL = null;
	
	public boolean NEED_PWD = true;

	/**
	 * The two deprecated fields are also the middle fallbacks of getService and getServer, and
	 * their setters push the same value into Env.
	 */
	@Deprecated
	public String APP_SERVICE = "trunk_1_4";

	@Deprecated
	public String APP_SERVER = "localhost:8089";
	
	/**
	 * Fallback evaluator that runExp builds on first use when no tab is selected. cleanupForClient
	 * clears it, and pLoadMainMenu passes its current value, possibly null, to the condition
	 * check.
	 */
	private BillUIExp uiExp = null;

	/**
	 * Stays null with the no-argument constructor until update binds one; the parameter getters
	 * catch the resulting exception and fall back.
	 */
	protected JApplet applet = null;

	/**
	 * Created in initBeforeLogin; becomes the applet content pane there only when a background
	 * image is configured, otherwise later in init.
	 */
	private MDIDesktopPane desktopPane = null;

	public String getAPP_SERVICE() {
		return APP_SERVICE;
	}

	/**
	 * Keeps the field and the global Env in step; getService still prefers the SERVICE applet
	 * parameter over this value.
	 */
	public void setAPP_SERVICE(String service) {
		APP_SERVICE = service;
		Env.setGService(service);
	}

	public String getAPP_SERVER() {
		return APP_SERVER;
	}

	public void setAPP_SERVER(String server) {
		APP_SERVER = server;
		Env.setGServer(server);
	}
	
	/**
	 * Runs from both constructors, so every instance repeats it; field initializers such as the
	 * timer registration run before it.
	 */
	private void initGlobal() {
		// With the no-argument constructor the applet is still null here, so getProtocol prints
		// the exception and returns "http".
		RequestFactory.setProtocol(getProtocol());
		
		BillMetaUtil.register(clientBillMetaMgr());
		
		BillUIGlobalInit.init();//全局初始化
		
		BillUIFactory.setInstance(new AppletBillUIElementFactory());
		BillFormFactory.setInstance(new AppletBillFormUIElementFactory());
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		EventQueue sysQueue = tk.getSystemEventQueue();
		// EventQueue.push replaces the current system queue, so every later AWT event is
		// dispatched through a HookEventQueue built around this object; a second instance pushes
		// another one on top.
		sysQueue.push(new HookEventQueue(this));
	}

	/**
	 * The client's bill-metadata manager: metadata from the middle tier, linked tables through the
	 * local cache files. The desktop client registers it, and so do the bill designers.
	 */
	public static IBillMetaMgr clientBillMetaMgr() {
		return new IBillMetaMgr(){

			// Saving and deploying are no-ops on the client; this manager only reads metadata and
			// cached linked tables.
			@Override
            public void saveSourceBefore(String billKey) throws Throwable {
	            
            }

			@Override
            public void saveSourceAfter(String billKey) throws Throwable {
	            
            }

			@Override
            public void deployConfig() throws Throwable {
	            
            }

			@Override
			public BillMetaData getBillMetaData() throws Throwable {
				return BillUIHelp.getBillMetaData();
			}

			@Override
			public BillMetaLinkedTable getMetaTable(String metaKey) throws Throwable {
				return BillUIHelp.getMetaTable(metaKey);
			}

			// Looks first for a downloaded BMC file for the key's config and deserializes it into
			// the linked table already held by r. Only when that file is absent does it use the
			// cache-file path, which is the only place the traversal flag matters. ItemNotNull is
			// used for the key lookup, unlike the fallback's Item.
			private void checkLoadLinkedTable(Ref<BillMetaLinkedTable> r, String sKey, boolean traversal) throws Throwable{
				BillMetaLinkedTable linkedTable = r.getValue();
				
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				BillMetaTable metaTable = metaData.MetaTables.ItemNotNull(sKey);
				
				String configName = metaData.getConfigNameByBillKey(sKey);
				File file = BKMSysBase.getFileDownloadPath(configName, ConfigXMLtoBMC.getBMCFile(configName, metaTable), App.getEnv(null), null, true);
				
				if(file.exists()){
					SerializeUtil.readObjectNotNull(linkedTable, file);
					r.setValue(linkedTable);
				}else{
					checkLoadLinkedTableNoFromBMC(r, sKey, traversal);
				}
				
			}
			
			// Cache files are named type_key_fileID_208, where fileID is the server's current ID
			// for the module path; with table type T, key K and ID 7 the name is T_K_7_208. A
			// changed server ID therefore yields a new name and a cache miss, which forces a
			// download.
			private void checkLoadLinkedTableNoFromBMC(Ref<BillMetaLinkedTable> r, String sKey, boolean traversal) throws Throwable{
				BillMetaLinkedTable linkedTable = r.getValue();
				
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				String prefix = metaData.MetaTables.Item(sKey).TableType.toString();
				
				//获取远端ID
				String configName = metaData.getConfigNameByBillKey(sKey);
				String fileID = App.getServerFileID(BillMetaRemoteResolver.getModulePath_S(prefix + "_" + sKey), configName);
				String filePath = prefix + "_" + sKey + "_" + fileID + "_" + "208";
				
				File file = BillMetaUtil.getBMCacheFile(filePath);
				
				boolean flag = file.exists();
				// Cache hit: the table is filled in place through readExternal, and the stream is
				// closed in finally even if reading fails.
				if(flag){
					ObjectInputStream ois = null;
					try{
						ois = new ObjectInputStream(new FileInputStream(file));
						linkedTable.readExternal(ois);
					}finally{
						CloseUtil.close(ois);
						ois = null;
					}
					// With traversal on, each embedded config's own cache file is checked the same
					// way; the first missing one sets embedUpdated and ends the scan, since one
					// miss is enough to reload.
					if(traversal && linkedTable.hasEmbedConfig()){
						Iterator<String> itEmbedConfig = linkedTable.iteratorEmbedConfig();
						
						String embedConfig = null;
						boolean embedUpdated = false;
						while(itEmbedConfig.hasNext()){
							embedConfig = itEmbedConfig.next();
							
							String embedPrefix = metaData.MetaTables.Item(embedConfig).TableType.toString();
							
							String embedConfigName = metaData.getConfigNameByBillKey(embedConfig);
							String embedFileID = App.getServerFileID(BillMetaRemoteResolver.getModulePath_S(embedPrefix + "_" + embedConfig), embedConfigName);
							String embedFilePath = embedPrefix + "_" + embedConfig + "_" + embedFileID + "_" + "208";
							
							File embedFile = BillMetaUtil.getBMCacheFile(embedFilePath);
							if(!embedFile.exists()){
								embedUpdated = true; //最新配置
								break;
							}
						}
						
						// A fresh table with the same parent item replaces the cached one. r is
						// updated before the download, so if the download throws, r already points
						// at the empty replacement.
						if(embedUpdated){
							BillMetaLinkedTable newLinkedTable = new BillMetaLinkedTable(linkedTable.getParentItem());
							r.setValue(newLinkedTable);
							
							byte[] bytes = BKMSysBase.SysFileBank_ConfigDownLoad(App.getLocalGlobalEnv(), sKey);//下载时根据远端配置同步Linkedtable的关联关系
							SerializeUtil.readObjectNotNull(newLinkedTable, bytes);
							
							//获取远端ID
							String newFileID = App.getServerFileID(BillMetaRemoteResolver.getModulePath_S(prefix + "_" + sKey), configName);
							String newFilePath = prefix + "_" + sKey + "_" + newFileID + "_" + "208";
							File newFile = BillMetaUtil.getBMCacheFile(newFilePath);
							
							ObjectOutputStream os = null;
							try{
								os = new ObjectOutputStream(new FileOutputStream(newFile));
								newLinkedTable.writeExternal(os);
							}finally{
								CloseUtil.close(os);
								os = null;
							}
							
							linkedTable = newLinkedTable;
						}
					}
				}else{
					// Cache miss: download the config, fill the existing table and write it to the
					// file name computed above, so the next call with the same server ID hits the
					// cache.
					byte[] bytes = BKMSysBase.SysFileBank_ConfigDownLoad(App.getLocalGlobalEnv(), sKey);
					SerializeUtil.readObjectNotNull(linkedTable, bytes);
					
					ObjectOutputStream os = null;
					try{
						os = new ObjectOutputStream(new FileOutputStream(file));
						linkedTable.writeExternal(os);
					}finally{
						CloseUtil.close(os);
						os = null;
					}
				}
				
				// r ends up holding either the original object filled in place or the replacement
				// built for updated embedded configs.
				r.setValue(linkedTable);
			}
			
			@Override
            public void loadLinkedTable(Ref<BillMetaLinkedTable> r, String sKey, IFileResolver resolver) throws Throwable {
	            // The resolver argument is not used; linked tables always come through the client
	            // cache with embedded-config checking on.
	            checkLoadLinkedTable(r, sKey, true);
            }

			@Override
            public String getCacheMD5(String linkedTableFile) throws Throwable {
	            // Both overloads ask App for the cached file ID of the module path under the local
	            // global Env; the second also passes the config name.
	            return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaRemoteResolver.getModulePath_S(linkedTableFile));
            }

			@Override
            public String getCacheMD5(String configName, String linkedTableFile) throws Throwable {
	            return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaRemoteResolver.getModulePath_S(linkedTableFile), configName);
            }

			@Override
            public File getBMCacheFile(String filePath) throws Throwable {
	            return App.getBMCacheFile(filePath);
            }};
	}
	
	/**
	 * The applet is stored before initGlobal, so getProtocol can read the PROTOCOL parameter.
	 */
	public MDIMainObject (JApplet applet) {
		this.applet = applet;
		
		initGlobal();
	}
	
	/**
	 * Leaves applet null; update(Observable, Object) can bind one later and then runs init and
	 * start.
	 */
	public MDIMainObject() {
		
		initGlobal();
	}
	
	/**
	 * Returns null when no applet is bound or the parameter lookup throws.
	 */
	public String getAppletPara(String key){
		String val = null;
		try{
			val = applet.getParameter(key);
		}catch(Throwable ex){
			
		}
		return val;
	}
	
	/**
	 * The deprecated getters share one rule: a non-blank applet parameter wins, otherwise the
	 * matching field is returned, and any exception falls through to the field.
	 */
	@Deprecated
	public String getDSN() {
		String val = null;
		try {
			val = applet.getParameter("DSN");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}
		return CURR_DSN;
	}
	
	/**
	 * Numeric parameters are parsed as Double and truncated, so "3.9" gives 3; a non-numeric value
	 * throws inside the try and the field value is returned.
	 */
	@Deprecated
	public int getDBType() {
		String val = null;

		try {
			val = applet.getParameter("DBTYPE");
			if (!StringUtil.isBlankOrNull(val)) {
				return (Double.valueOf(val).intValue());
			}
		} catch (Throwable ex) {
		}
		return CURR_DBTYPE;
	}
	
	@Deprecated
	public int getCorpID() {
		String val = null;
		try {
			val = applet.getParameter("CORPID");
			if (!StringUtil.isBlankOrNull(val)) {
				return (Double.valueOf(val).intValue());
			}
		} catch (Throwable ex) {
		}
		return CURR_CORPID;
	}
	
	@Deprecated
	public int getRoleID() {
		String val = null;
		try {
			val = applet.getParameter("ROLEID");
			if (!StringUtil.isBlankOrNull(val)) {
				return (Double.valueOf(val).intValue());
			}
		} catch (Throwable ex) {
		}
		return CURR_ROLEID;
	}
	
	@Deprecated
	public String getUser(){
		String val = null;
		try{
			val = applet.getParameter("USER");
			if(!StringUtil.isBlankOrNull(val)){
				return val;
			}
		}catch(Throwable ex){
		}
		return CURR_USER;
	}
	
	/**
	 * Unlike the other getters, a missing PASS parameter becomes "" and a blank one is returned as
	 * is; CURR_PASS is used only when the lookup itself throws.
	 */
	@Deprecated
	public String getPass(){
		String val = null;
		try{
			val = applet.getParameter("PASS");
			val = val == null ? "" : val;
			
		}catch(Throwable ex){
			return CURR_PASS;
		}
		return val;
	}
	
	@Deprecated
	public String getOpt(){
		String val = null;
		try{
			val = applet.getParameter("OPT");
			if(!StringUtil.isBlankOrNull(val)){
				return val;
			}
		}catch(Throwable ex){
		}
		return CURR_OPT;
	}
	
	@Deprecated
	public String getTblKey() {
		String val = null;
		try {
			val = applet.getParameter("TBLKEY");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}
		return CURR_TBLKEY;
	}
	
	@Deprecated
	public String getTemplateKey() {
		String val = null;
		try {
			val = applet.getParameter("TEMPLATEKEY");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}

		return CURR_TMPKEY;

	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" ignoring case, so "yes" or "1" gives false
	 * rather than the field default.
	 */
	@Deprecated
	public Boolean getIsNew() {
		String val = null;
		try {
			val = applet.getParameter("ISNEW");
			if (!StringUtil.isBlankOrNull(val)) {
				return Boolean.parseBoolean(val);
			}
		} catch (Throwable ex) {
		}

		return CURR_TMPISNEW;
	}
	
	/**
	 * new Boolean(String) follows the same rule: only "true" in any case gives true.
	 */
	@Deprecated
	public boolean getLoadLoginUI() {
		String val = null;

		try {
			val = applet.getParameter("LOADLOGINUI");
			if (!StringUtil.isBlankOrNull(val)) {
				return (new Boolean(val)).booleanValue();
			}
		} catch (Throwable ex) {
		}
		return LOADLOGINUI;
	}
	
	@Deprecated
	public boolean getShowLoginUI() {
		String val = null;
		try {
			val = applet.getParameter("SHOWLOGINUI");
			if (!StringUtil.isBlankOrNull(val)) {
				return (new Boolean(val)).booleanValue();
			}
		} catch (Throwable ex) {
		}

		return SHOWLOGINUI;
	}
	
	@Deprecated
	public String getSsoUrl() {
		String val = null;
		try {
			val = applet.getParameter("SSOURL");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}

		return SSOURL;
	}
	
	@Deprecated
	public boolean getNeedPWD() {
		String val = null;
		try {
			val = applet.getParameter("NEEDPWD");
			if (!StringUtil.isBlankOrNull(val)) {
				return (new Boolean(val)).booleanValue();
			}
		} catch (Throwable ex) {
		}
		
		return NEED_PWD;
	}
	
	/**
	 * Never returns null: a blank parameter or a failed lookup gives "".
	 */
	@Deprecated
	public String getIniScript() {
		String val = null;
		try {
			val = applet.getParameter("INISCRIPT");
			if (StringUtil.isBlankOrNull(val)) {
				val = "";
			}
			return val;
		} catch (Throwable ex) {
		}
		return "";
	}
	
	/**
	 * Defaults to "http" for a blank parameter; a failed lookup prints the stack trace before
	 * returning the same default.
	 */
	public String getProtocol(){
		String val = null;
		try{
			val = applet.getParameter("PROTOCOL");
			if(StringUtil.isBlankOrNull(val)){
				val = "http";
			}
			return val;
			
		}catch(Throwable ex){
			ex.printStackTrace();
			return "http";
		}
	}
	
	/**
	 * The three divider settings default to false, 1 and true in turn when the parameter is blank
	 * or cannot be read or parsed.
	 */
	public boolean getDividerAutoscrolls() {
		String val = null;
		try {
			val = applet.getParameter("DIVIDER_AUTOSCROLLS");
			if (StringUtil.isBlankOrNull(val)) {
				return false;
			}
			return new Boolean(val);
		} catch (Throwable ex) {
			return false;
		}
	}

	public int getDividerSize() {
		String val = null;
		try {
			val = applet.getParameter("DIVIDER_SIZE");
			if (StringUtil.isBlankOrNull(val)) {
				return 1;
			}
			return (Double.valueOf(val).intValue());
		} catch (Throwable ex) {
			return 1;
		}
	}

	public boolean getDividerReSize() {
		String val = null;
		try {
			val = applet.getParameter("DIVIDER_RESIZE");
			if (StringUtil.isBlankOrNull(val)) {
				return true;
			}
			return new Boolean(val);
		} catch (Throwable ex) {
			return true;
		}
	}

	
	/**
	 * Three-level fallback: SERVER parameter, then APP_SERVER, then the local host name with port
	 * 8089. APP_SERVER starts non-blank, so the last step runs only after it has been set blank.
	 */
	public String getServer() {
		String val = null;
		try {
			val = applet.getParameter("SERVER");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}
		if(!StringUtil.isBlankOrNull(APP_SERVER)){
			return APP_SERVER;
		}
		return Login.getHostName(8089);
	}

	/**
	 * Unlike getServer, there is no built-in default: when both parameter and field are blank it
	 * throws.
	 */
	public String getService() {
		String val = null;
		try {
			val = applet.getParameter("SERVICE");
			if (!StringUtil.isBlankOrNull(val)) {
				return val;
			}
		} catch (Throwable ex) {
		}
		if(!StringUtil.isBlankOrNull(APP_SERVICE)){
			return APP_SERVICE;
		}
		throw new RuntimeException("service not config in main");
	}

	/**
	 * Order matters: the focus policy wraps the applet's current one, loadEnv fills loginUI before
	 * the background setting is read, and the desktop pane must exist before init and loadForm use
	 * it.
	 */
	public void initBeforeLogin() {
		loadPolicy();// 加载一些策略，比如：Focus traverse;
		showProgress(10);
		loadEnv();
		//根据skin改变desktop显示
		BufferedImage desktopBackground = null;
		if(loginUI != null){
			String background = loginUI.getValue("Layout", "DesktopBackground");
			if(background != null && !background.isEmpty()){
				desktopBackground = ImageLoader.getConfigImage(background);
			}
		}
		desktopPane = new MDIDesktopPane(desktopBackground); // 初始化GUI元素
		// Only a configured background makes the desktop the content pane now; otherwise init
		// installs it after login.
		if(desktopBackground != null){
			applet.setContentPane(desktopPane);
			desktopPane.validate();
			applet.validate();
		}
		showProgress(20);
		showProgress(50);
	}
	
	public void destroy() {
		DebugUtil.debug("#applet.destroy");
	}

	/**
	 * Logout failures are logged rather than raised, and the finally block closes the page and
	 * clears the App Env whatever happened.
	 */
	public void exit() {
		DebugUtil.debug("#applet.exit");
		try {
			doLogout();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		} finally {
			closeSelf();
			App.clearEnv();
		}
	}
	
	/**
	 * Copies every [Layout] key into the profile, sets the automation-test flag when given, and
	 * picks a layout by Style ignoring case, with "MapTitled" as the default. An unrecognised
	 * Style keeps whatever layout the field already held, which on the first call is null.
	 */
	private void initLayout(){
		
		MDILayoutProfile profile = new MDILayoutProfile();
		String autoTest = loginUI.getValue("Test", "AutomationTest");
		if(autoTest != null && !autoTest.isEmpty()){
			BillFormSkin.enableAutomationTest = Boolean.parseBoolean(autoTest);
		}
		// getKeys may return null when the section is absent, in which case the profile stays
		// empty and Style defaults.
		ArrayList<String> arrKeys = loginUI.getKeys("Layout");
		if (arrKeys != null) {
			String key = null;
			Iterator<String> it = arrKeys.iterator();
			while(it.hasNext()){
				key = it.next();
				String value = loginUI.getValue("Layout", key);
				profile.addProfile(key, value);
			}
		}
		
		String style = profile.getProfile("Style");
		if(style == null || style.isEmpty()){
			style = "MapTitled";
		}
		if(style.equalsIgnoreCase("Default")){
			_mainLayout = new DefaultMDIMainLayout();
		}else if(style.equalsIgnoreCase("MapTitled")){
			_mainLayout = new MapTitledMDIMainLayout(this);
			
		}else if(style.equalsIgnoreCase("Titled")){
			_mainLayout = new TitledMDIMainLayout();
		}
		
		// preCreateLayout runs now, before loadApplet calls createLayout, so the layout can make
		// controls before the panels exist.
		_mainLayout.setDesktop(desktopPane);
		_mainLayout.setTarget(this);
		_mainLayout.setProfile(profile); 
		_mainLayout.preCreateLayout();//显示前创建一些控件
		
	}
	
	/**
	 * Main entry point, also re-run after logout from the logout menu item. It registers this
	 * object, detects print-manager mode, prepares environment and skin, logs in, checks the DSN
	 * and runs the post-init event, and ends in loadForm. Any Throwable clears the menu tree and
	 * is shown in an error box instead of propagating.
	 */
	public void init() {
		RequestFactory.setProtocol(getProtocol());
		DebugUtil.debug("#applet.init");
		try {
			// Registering this object as the viewer manager, also in the thread-local cache, comes
			// before anything that opens forms or evaluates expressions.
			App.setViewerMgr(this);
			ThreadLocalCache.mgrCache.set(this);
			
			String templateKey = getTemplateKey();
			
			// A TEMPLATEKEY parameter switches on print-manager mode before login, so loadLogin
			// takes the session from applet parameters and doLogout skips the server logout.
			if(templateKey != null && !templateKey.isEmpty()){
				setPrintManagerPage(true);
			}
			initBeforeLogin();
			
			showProgress(50);
			/**
			 * 其他的一些配置项，不缓存
			 */
			if(loginUI != null){
				// These [Action] settings are read on every init. Integer.parseInt throws on a
				// non-numeric offset, which aborts init through the outer catch.
				String offset = loginUI.getValue("Action", "PanelScrollOffset");
				if(offset != null && !offset.isEmpty()){
					BillFormSkin.panelScrollOffset = Integer.parseInt(offset);
				}
				
				String editWhenSort = loginUI.getValue("Action", "EditWhenSort");
				if(editWhenSort != null && !editWhenSort.isEmpty()){
					BillUIProfile.setEditWhenSort(Boolean.parseBoolean(editWhenSort));
				}
				
				String disableEditWhenSort = loginUI.getValue("Action", "DisableEditWhenSort");
				if(disableEditWhenSort != null && !disableEditWhenSort.isEmpty()){
					BillUIProfile.disableEditWhenSort = Boolean.parseBoolean(disableEditWhenSort);
				}
				
				String hideSubMenuItem = loginUI.getValue("Action", "HideSubMenuItem");
				if(hideSubMenuItem != null && !hideSubMenuItem.isEmpty()){
					BillUIProfile.hideSubMenuItem = Boolean.parseBoolean(hideSubMenuItem);
				}
			}
			
			// Installs the temp-directory resolver before login so later uploads can find the
			// client path.
			preLoadCoreProperties();//提前获取客户端的上传路径
			
			preLoadSkin();
			
			Env env = App.getLocalGlobalEnv();
			boolean login = loadLogin(env);
			
			// Runs even when login returned false, so the desktop is the content pane however
			// initBeforeLogin ended.
			if(applet.getContentPane() != desktopPane){
				applet.setContentPane(desktopPane);
			}
			
			if(!login){
				return;
			}
			
			// A login that left the Env without a DSN stops here; the BKError reaches the outer
			// catch and is shown.
			if (StringUtil.isBlankOrNull(env.getDSNWithNoPrefix())) {
				throw new BKError(12345, "MDIMainObject.init()",
				        "DSN为空");
			}

			// runPostInitEvent
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			// The metadata's PostInitEvent is evaluated before loadForm. On a first init no tabbed
			// pane exists yet, so it runs on the fallback evaluator that runExp builds.
			String postInitEvent = metaData.PostInitEvent;
			if (postInitEvent != null && !postInitEvent.isEmpty()) {
				eval(postInitEvent, "");
			}
			loadForm();
			DebugUtil.debug("#MDIMain.loaded");
		} catch (Throwable e) {
			if (menuTree != null) {
				menuTree.removeAll();
			}
			App.showErrorBox(e);
		}
	}

	/**
	 * Installs a resolver whose getTmpDir downloads core.properties from the server's
	 * WEB-INF/classes on every call and returns server.client.tmpPath, or null when the key is
	 * absent or any step fails.
	 */
	private void preLoadCoreProperties() {
		PathUtil.PATHUTIL = new PathUtil.IPathUtil() {

			public String getTmpDir(){
				String tmpdir = null;

				try{
					Env env = App.getGlobalEnv();

					String server = App.getServerPath(env);
					String file = server + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "core.properties"; 

					byte[] bytes = BKMSysBase.downLoadAbsFile(file, false, env);

					InputStream stream = new ByteArrayInputStream(bytes);
					ResourceBundle bundle = new PropertyResourceBundle(stream);


					if(bundle.containsKey("server.client.tmpPath")){
						tmpdir = bundle.getString("server.client.tmpPath");
					}

				}catch(Throwable e){
					DebugUtil.error(e);
				}

				return tmpdir;
			}
		};
	}


	/**
	 * Builds the whole UI after login and is also re-run by the switch-role item. Layout, panels
	 * and menu bar come first, then the message menu, the rights and menu tree, and the embedded
	 * server, and finally the entry form or print designer for the embedded and no-login-UI modes.
	 */
	public void loadForm() throws Throwable {
		// If the trial-flag call fails, the value stays 0 and TrialMode ends up false.
		int trialFlag = 0;
		try {
			trialFlag = BKMSysBase.SysLoginV8_GetTrialFlag(App.getGlobalEnv().getServer());
		} catch (Throwable e) {
		}
		//记住是否试用模式
		BillUIAppConfig.TrialMode = trialFlag == 1;
		
		// Cached forms are released so a rebuild after logout or role switch does not reuse forms
		// from the previous session.
		BillFormCache cache = BillFormCache.getInstance();
		if(cache != null){
			cache.releaseAll();
		}
		
		// load workflow client config
			String workflowMode = loginUI.getValue("Workflow", "Mode");
			
			//默认以all-in-one模式运行
			if ((workflowMode == null) || workflowMode.isEmpty() || (workflowMode.equalsIgnoreCase("True"))) {
				// A missing, blank or "True" [Workflow] Mode selects all-in-one mode; any other
				// value, including "False", turns it off.
				WorkflowClientSetting.allInOneMode = true;
			} else {
				WorkflowClientSetting.allInOneMode = false;
			}
			
			WorkflowClientConfig.read();
		
		
		// Post-skin settings are applied before any panel is built, so new components pick them
		// up.
		postLoadSkin();
				
		// initLayout must precede loadApplet, which calls createLayout on the layout chosen here.
		initLayout();
		loadApplet();// 生成布局

		// Needs msgMenu from createMenuBar; in embedded mode createMenuBar returns early, so the
		// manager gets whatever the static field held, null on a first run.
		loadMsgManager();

		// Needs menuTree from createNavPanel, so it must come after loadApplet.
		loadRight();//加载快捷菜单
		
		//加载扩展jar, 特别如查找，添加菜单必须在loadRight之后执行
		loadExtJars();
		
		// Embedded mode: the top menu is hidden, the left menu follows [Layout] LeftMenuVisible
		// (false when unset), and the form named by TBLKEY and OPT is opened with INISCRIPT run on
		// its viewer.
		if (!getLoadLoginUI()) {
			DebugUtil.debug("#key:" + getTblKey() + ",opt:" + getOpt());

			setTopMenuVisible(false);

			String strLeftMenuVisible = loginUI.getValue("Layout", "LeftMenuVisible");
			boolean leftMenuVisible = false;
			if (strLeftMenuVisible != null && !strLeftMenuVisible.isEmpty()) {
				leftMenuVisible = Boolean.parseBoolean(strLeftMenuVisible);
			}
			setLeftMenuVisible(leftMenuVisible, true);

			String script = getIniScript();
			BillUIPlugin plugin = (BillUIPlugin) handleModelEntry(getTblKey(), getOpt());
			if (!StringUtil.isBlankOrNull(script)) {
				BillViewer ui = plugin.getBillViewer();
				ui.getUIExp().evaluate(script, "执行入口脚本");
			}
		} else {
			// With the login UI loaded but not shown, or in print-manager mode, an entry is opened
			// directly: the print designer when a template key is present, otherwise the form
			// given by TBLKEY.
			if(getShowLoginUI() == false || this.isPrintManagerPage() == true){
				String tableKey = getTblKey();
				String templateKey = getTemplateKey();
				if (templateKey != null && !templateKey.isEmpty()) {
					
					setTopMenuVisible(false);
					setLeftMenuDisable(false);

					// getIsNew is unboxed in the if below; it is never null, because a blank
					// parameter falls back to the primitive field.
					Boolean isNew = getIsNew();
					Env env = App.getGlobalEnv();
					BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(tableKey);

					BillDocument document = new BillDocument(env, metaTable);

					BillViewer newUI = new BillViewer(this, document);

					PrintDesigner designer = null;
					// A new template is created when ISNEW is true, otherwise the existing
					// template is opened for editing; either way the designer is shown as a tab.
					if (isNew) {
						designer = PrintDesignerCreator.createPrintTemplate(newUI, tableKey, true, templateKey);
					} else {
						designer = PrintDesignerCreator.modifyPrintTemplate(newUI, tableKey, templateKey, true);
					}

					//显示模版设计视图
					showChildForm(designer, false);
				} else {

					String script = getIniScript();

					BillUIPlugin plugin = (BillUIPlugin) handleModelEntry(tableKey, getOpt());
					if (!StringUtil.isBlankOrNull(script)) {
						BillViewer ui = plugin.getBillViewer();
						ui.getUIExp().evaluate(script, "执行入口脚本");
					}
				}
			}

			//目录菜单收缩（文档显示角度）
			String collapse = "";
			// A true [Collapse] Value hides the left menu without changing the divider span.
			if(loginUI != null){
				collapse	= App.getLoginUIIni("Collapse", "Value");
	
				if(VarUtil.toBoolean(collapse)){
					setLeftMenuVisible(false, false);
				}
			}
			
			if (loginUI != null && (VarUtil.toBoolean(loginUI.getValue("Login", "LoadDBSY")))) {
			}
			
		}
	}
	/**
	 * Set from init when TEMPLATEKEY is present. It makes loadLogin take the session from applet
	 * parameters, and makes doLogout and closeSelf leave the passed-in session alone.
	 */
	private boolean isPrintManagerPage = false;
	/**
	 * 说明当前是打印模板管理页面
	 * @param b
	 */
	public void setPrintManagerPage(boolean b) {
		
		this.isPrintManagerPage = b;
	    
    }
	/**
	 * 返回当前页面是不是pm的页面
	 * @return 如果是返回true 否则返回false
	 */
	public boolean isPrintManagerPage() {
		
	    return this.isPrintManagerPage;
    }
	
	/**
	 * The favourite font wins; otherwise user property 0 for "MenuTree" is used. A null font
	 * leaves the tree font unchanged.
	 */
	private void initMenuFont(Env env) {
		Font font = FavoriteUserProTool.INSTANCE.getFavoriteFont(env, "MenuTree");

		if (font == null) {
			BillMetaUIFont UIFont = (BillMetaUIFont) BillUIHelp.getUserProp(env, 0, "MenuTree");
			if (UIFont != null) {
				font = UIFont.getFont();
			}
		}
		setMenuFont(font);
	}

	private void initToolBarFont(Env env) {
		Font font = FavoriteUserProTool.INSTANCE.getFavoriteFont(env, "ToolBar");

		if (font == null) {
			BillMetaUIFont UIFont = (BillMetaUIFont) BillUIHelp.getUserProp(env, 0, "ToolBar");
			if (UIFont != null) {
				font = UIFont.getFont();
			}
		}
		setToolBarFont(font);
	}

	private void initStatusBarFont(Env env) {
		Font font = FavoriteUserProTool.INSTANCE.getFavoriteFont(env, "StatusBar");

		if (font == null) {
			BillMetaUIFont UIFont = (BillMetaUIFont) BillUIHelp.getUserProp(env, 0, "StatusBar");
			if (UIFont != null) {
				font = UIFont.getFont();
			}
		}
	}

	/**
	 * Static so setUserPropValue can apply a font without an instance; it does nothing before
	 * createNavPanel has set menuTree.
	 */
	private static void setMenuFont(Font font) {
		if ((font != null) && (menuTree != null)) {
			menuTree.setFont(font);
		}
	}

	/**
	 * A negative role ID is reported as a session timeout. The menu root and subsystem menus load
	 * in every mode, but the tree is built only when the login UI is loaded.
	 */
	private void loadRight() throws Throwable {
		Env env = App.getGlobalEnv();
		if (env.getRoleID() < 0) {
			throw new BKError(12345, App.t("登录超时,请重新登录"),
			        App.t("Session Overtime"));
		}

		BillMetaData metaData = BillUIHelp.getBillMetaData();
		// Rights must be initialised before pLoadMainMenu, which asks for them again on every
		// node.
		App.getMetaRight(env, metaData.MergeRoleRights); // 该步会完成MetaRight初始化
		loadMenuRoot(); // 加载菜单
		loadSubsysMenu();// 加载实体自定义菜单
		// Embedded mode stops here: the menu data is loaded but no tree is built.
		if (!getLoadLoginUI()) {
			return;
		}
		
		//获取对象级权限，决定是否影藏所有系统下对象
		complete = metaData.MetaAllMenuData.complete;
		
		// complete must be set before this call, because pLoadMainMenu reads it to hide nodes of
		// subsystems not configured.
		pLoadMainMenu(BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot,
		        null, 0, "");
		initMenuFont(env);

		checkMetaRight();
	}
	
	/**
	 * The menu XML is downloaded only while menuRoot is null, so later rebuilds reuse the parsed
	 * element.
	 */
	public void loadMenuRoot() {
		try{
			if (BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot == null) {

				String sMenuFile = "/System/flash/AllMenus.xml";
				byte[] bytes = BKMSysBase.SysFileBank_FileDownload("", sMenuFile, App
						.getGlobalEnv(), true);
				BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot = UtilXml
				.XmlByte2Element(bytes);
			}
			
		}catch(Throwable e){
			// Any download or parse failure becomes a RuntimeException with a fixed message.
			throw new RuntimeException("AllMenus.xml配置错误或未找到配置。");
		}
	}

	/**
	 * The resolver only supports reading: each name is downloaded through FileDownload and wrapped
	 * as a stream, while write and delete report false and path lookups return null.
	 */
	public void loadSubsysMenu() throws Throwable {
		BillUIHelp.getBillMetaData().MetaAllMenuData.load(new IFileResolver() {
			// Download failures are converted by BKException.dealEx and thrown out of the load.
			public InputStream getInputStream(String strFileName, int fileType) {
				DebugUtil.debug(">downloadFile:" + strFileName);			
				try {
						byte[] bytes = FileDownload.instance.downloadFile(strFileName, true);
						return new ByteArrayInputStream(bytes);
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}								
			} 
			
			public boolean delete(String strFileName, int fileType) {
				return false;
			}

			public boolean write(String strFileName, byte[] data, int fileType) throws Throwable {
				return false;
			}

			public void setIgnoreException(boolean b) {
			}

			public String getMapPath(String fileName) {
				return null;
			}
			public String getModulePath(String fileName) {
				return null;
			}
		});
	}

	/**
	 * Returns "" rather than null when no login ini was loaded; a loaded ini may still return null
	 * for a missing key.
	 */
	public String getLoginUIIni(String section, String name){
		if(loginUI != null){
			return loginUI.getValue(section, name);
		}
		return "";
	}
	
	private RootFocusTraversalPolicy _mdiFocusTraversalPolicy = null;

	/**
	 * Wraps the applet's current policy and installs the wrapper only when it reports hooking;
	 * installFocusTraversalPolicy(FocusTraversalPolicy) and its uninstall counterpart need this to
	 * have run first.
	 */
	private void installFocusTraversalPolicy() {
		_mdiFocusTraversalPolicy = new RootFocusTraversalPolicy(applet.getFocusTraversalPolicy());
		if(_mdiFocusTraversalPolicy.isUseHook()){
			//必须MDI进行hook
			applet.setFocusTraversalPolicy(_mdiFocusTraversalPolicy);
		}
	}

	protected void loadPolicy(){
		//加载FocusTraverse策略
		installFocusTraversalPolicy();
		BillStock.configGlobal();
	}
	
	/**
	 * The result decides below whether a skin or a plain look and feel is installed.
	 */
	private boolean preLoadSkinProfile(){
		SkinLoader loader = new SkinLoader();
		return loader.preLoad(loginUI);
	}
	
	/**
	 * Four cases: LoadLookAndFeel with a skin, or without it, uses the skin profile;
	 * LoadLookAndFeel without a skin uses the UIProperties class; neither uses a fixed
	 * look-and-feel class name. Failures are only logged, so the client continues with the default
	 * look and feel.
	 */
	private void preLoadSkin(){
		try{
			/**
			 * 为兼容性做处理，同时提前处理可能影响UI显示的配置
			 */
			boolean useSkin = this.preLoadSkinProfile();
			if(loginUI != null && (VarUtil.toBoolean(loginUI.getValue("LookAndFeel", "LoadLookAndFeel")))){
				if(useSkin){
					SkinManagerFacade.initWithProfile();
					SkinManager.getSkin().initWithProfile(SkinProfile.getInstance());
				}else{
					UIManager.setLookAndFeel(GUIProperties.parse(loginUI.getValue("LookAndFeel", "UIProperties")));
				}
			}
			else{
				if(useSkin){
					SkinManagerFacade.initWithProfile();
					SkinManager.getSkin().initWithProfile(SkinProfile.getInstance());
				}else{
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				}
			}
		}
		catch(Throwable e){
			DebugUtil.error(e);
		}
		
		// These overrides run whatever happened above, so disabled and inactive text stays black
		// and TextArea shares the TextField font.
		UIManager.put("TextField.inactiveForeground",Color.BLACK);
		UIManager.put("TextArea.inactiveForeground",Color.BLACK);
		UIManager.put("Label.disabledForeground", Color.BLACK);
		UIManager.put("ComboBox.disabledForeground",Color.BLACK);
		UIManager.put("TextArea.font", UIManager.get("TextField.font")); //TextArea与TextField字体统一设置
		
	}
	
	/**
	 * Only applies when BillFormSkin.useSkin is set, which is after a skin profile was loaded.
	 */
	private void postLoadSkin(){
		if(BillFormSkin.useSkin){
			SkinLoader loader = new SkinLoader();
			loader.postLoad(loginUI);
		}
	}
	
	private void loadMsgManager(){
		MsgMenuManager.getInstance().setContainer(App.getGlobalEnv(), this, msgMenu);
	}

	//===================================================== heavy
	//内嵌专用Server
	private Server server;

	/**
	 * val is set to null just before the check, so the method returns 9999 on every call.
	 */
	public int getLocalPort() {
		String val = null;
		try {
			val = null;
			if (StringUtil.isBlankOrNull(val)) {
				return 9999;
			}
			return (Double.valueOf(val).intValue());
		} catch (Throwable ex) {
		}
		return 9999;
	}

	protected void loadExtJars() {
		//外挂 jar包
		initEmbededService();
	}

	/**
	 * server is assigned inside the thread, so a call made before that thread runs finds it still
	 * null and starts the thread again.
	 */
	public void initEmbededService() {
		if (server != null) {
			return;
		}
		try {
			// getThread returns the same Thread object each time, and starting it twice throws
			// IllegalThreadStateException, which the catch logs.
			getThread().start();
			
		} catch (Throwable t) {
			DebugUtil.error(t);
		}
	}
	
	private Thread thd;
	
	private Thread getThread(){
		if(thd == null){
			thd =  new Thread() {
				public void run() {
					// Every request is marked handled with status 200 and a UTF-8 HTML content
					// type before any work, so errors afterwards are only logged.
					Handler handler = new AbstractHandler() {
						public void handle(String target,
								   HttpServletRequest request,
								   HttpServletResponse response,
								   int dispatch) throws IOException, ServletException	{

							try {
								System.out.println("target>>>>>>>" + target);
								System.out.println("dispatch>>>>>>>" + dispatch);

								response.setContentType("text/html;charset=UTF-8");
								response.setStatus(HttpServletResponse.SC_OK);
								((Request) request).setHandled(true);

								// __opt "exp" evaluates the URL-decoded request body with runExp
								// and writes String.valueOf of the result; otherwise a non-blank
								// __tblkey opens that form, runs the optional URL-decoded
								// __iniscript on its viewer and asks the page to focus.
								String tblKey = request.getParameter("__tblkey");
								String opt = request.getParameter("__opt");

								opt = opt == null ? ""
										: opt;

								// A missing __opt has been turned into "" above, so this
								// comparison cannot see null.
								if (opt.equalsIgnoreCase("exp")) {
									byte[] bytes = ByteUtil.getBytes(request.getInputStream());
									String sExp = new String(bytes);
									sExp = URLDecoder.decode(sExp, "UTF-8");
									Object o = runExp(sExp, "");
									write(o, response);
									return;
								}

								if(!StringUtil.isBlankOrNull(tblKey)){//表单打开
									BillUIPlugin plugin = (BillUIPlugin) handleModelEntry(tblKey, opt);
									BillViewer ui = plugin.getBillViewer();

									String script = request.getParameter("__iniscript");
									if (!StringUtil.isBlankOrNull(script)) {
										script = URLDecoder.decode(script, "UTF-8");
										ui.getUIExp().evaluate(script, "执行入口脚本");
									}

									evalJS("this.focus();");

								}

							} catch (Throwable ex) {
								DebugUtil.error(ex);
							}

						}

						// The writer is closed in finally even when writing fails.
						public void write(Object obj,HttpServletResponse response){
							Writer out = null;
							try{
								out = response.getWriter();
								out.write(String.valueOf(obj));
								out.flush();
							}catch(Throwable ex){
								DebugUtil.error(ex);
								return;
							}finally{
								CloseUtil.close(out);
							}
						}
					};

					// The connector binds to the loopback address only, at the port from
					// getLocalPort.
					server = new Server();
					SelectChannelConnector connector = new SelectChannelConnector();
					connector.setHost("127.0.0.1");
					connector.setPort(getLocalPort());
					server.addConnector(connector);
					server.setHandler(handler);

					try{
						server.start();
					}catch(Throwable ex){
						DebugUtil.error(ex);
					}
				}

			};
		}
		return thd;
	}

	/**
	 * App.init must run before getLoginUI, because the ini reader comes from the App state it sets
	 * up.
	 */
	protected void loadEnv() {
		App.init(this, true);
		loginUI = App.getLoginUI();
	}

	/**
	 * Three paths. Embedded mode logs in from applet parameters; a loaded but hidden login UI uses
	 * the print-manager session, SSO or the same parameter login; a shown login UI runs the login
	 * form or dialog. Returns false only when the config-driven login form reports failure, after
	 * which exit has already run.
	 */
	protected boolean loadLogin(Env env) throws Throwable {
		showProgress(70);
		// Embedded path: Env is set from parameters and an existing session (ID above 0) is reused
		// rather than logging in again.
		if (!getLoadLoginUI()) {
			// 多独立客户端多数据源支持
			env.setCorpID(getCorpID());
			env.setDSN(getDSN());
			env.setDBType(getDBType());

			// 申明内部session，登录后才变成外部
			if (env.getSessionID() <= 0)
				if (!doCloneLogin(getDSN(), getDBType(), getUser(), getPass(), getRoleID(), getCorpID(),this.getNeedPWD())) {
					throw new BKError(12345, null, App.t("login failure"));
				}
			DebugUtil.debug("#MDIMain.login.success 1");
		        } else {
			// The login UI is loaded but not shown: the corp, DSN and DB type parameters go into
			// the Env before any login attempt.
			if (getShowLoginUI() == false) {

				// 多独立客户端多数据源支持
				env.setCorpID(getCorpID());
				env.setDSN(getDSN());
				env.setDBType(getDBType());

				// Print-manager mode never logs in itself; it adopts the session, operator, role
				// and DSN session passed as applet parameters and fails when SESSIONID is 0 or
				// less.
				if (this.isPrintManagerPage() == true) {// pm模式使用
					int sessionID = VarUtil.toInt(this.getAppletPara("SESSIONID"));
					if (sessionID <= 0) {
						throw new BKError(12345, null, App.t("printmanager login failure"));
					} else {
						int operatorID = VarUtil.toInt(this.getAppletPara("OPERATORID"));
						int roleID = VarUtil.toInt(this.getAppletPara("ROLEID"));
						String DSNSessionID = VarUtil.toString(this.getAppletPara("DSNSESSIONID"));

						env.setRoleID(roleID);
						env.setOperatorID(operatorID);
						env.setSessionID(sessionID);
						env.setDSNSessionID(DSNSessionID);
					}

				} else {
					// SSO: the user code comes from a server-side expression on the SSO URL. When
					// ROLEID is below 1 the user's role list is fetched and its first entry used;
					// for example a list of 5 and 7 gives role 5. The login is then made with an
					// empty password.
					if (!StringUtil.isBlankOrNull(getSsoUrl()))
					{
						//单点登录
						String sUserCode = "" + runExp("MidEvalExp({getUserNameFromSSO({" + getSsoUrl()+"})})","获取单点登录用户名。");
						int nRoleID = getRoleID();
						String sRoleName = "";
						// Either way the Env gets a role list: the fetched one, or a single-entry
						// list holding ROLEID.
						if (nRoleID<1)
						{
							//获取用户所有角色列表
							Integer[] vRole = (Integer[])runExp("MidEvalExp({GetRoleListByUserCode({" + sUserCode + "})})","获取" + sUserCode +"的角色。");
							if (vRole!=null && vRole.length>0)
								nRoleID = vRole[0];
							env.setRoleList(vRole);
						}else
						{
							env.setRoleList(new Integer[]{nRoleID});
						}
						
						if (nRoleID>0)
						{
							// The do-while(false) with break means a failed name lookup just
							// leaves the role name "" instead of aborting login.
							do
							{
								try
								{
									//根据用户权限列表获取用户属于的第一个角色名
									sRoleName = "" + runExp("MidEvalExp({GetDicValueByID(jiaose," + nRoleID+ ",Name)})","获取" + sUserCode +"的角色名。");
								}catch(Throwable e)
								{
									break;
								}
							}while(false);
						}
						env.setRoleName(sRoleName);
						DebugUtil.debug("roleID:" + nRoleID);
						// The SSO login passes the role found above and its name, which may still
						// be "".
						if (!Login.doLogin(getServer(), getDSN(), getCorpID(), "", sUserCode, "", 1, true,getDBType(), nRoleID, sRoleName, getNeedPWD()))
							throw new BKError(12345, null, App.t("login failure"));
					} else {
						// 申明内部session，登录后才变成外部
						if (env.getSessionID() <= 0){
							if (!doCloneLogin(getDSN(), getDBType(), getUser(), getPass(), getRoleID(), getCorpID(),this.getNeedPWD())) {
								throw new BKError(12345, null, App.t("login failure"));
							}
						}
					}

				}

				DebugUtil.debug("#MDIMain.login.success 2");
			} else {

				// Shown login UI: with a live session nothing is done; otherwise the progress
				// display is closed before a dialog appears.
				int sessionID = env.getSessionID();
				if (sessionID <= 0) {
					// [Login] LoginFromConfig opens the configured "Login" form under a
					// placeholder DSN and reads its Login variable to learn whether the user
					// logged in.
					if (loginUI != null && (VarUtil.toBoolean(loginUI.getValue("Login", "LoginFromConfig")))) {
						env.setDSN("--LoginDSN");
						BillUIPlugin plugin = (BillUIPlugin) new BillStock(env, this).onCommand("Login", null);
						BillViewer newViewer = plugin.getBillViewer();

						boolean login = newViewer.getUIExp().evaluateBoolean("GetVariable(Login)", "");
						
						try {
							showProgress(100); //消失掉进度条
							evalJS("winStart();"); // 隐藏div progress
						} catch (Throwable ex) {
						}
						// A failed or cancelled form login runs exit and returns false, which
						// makes init stop after setting the content pane.
						if (!login) {
							exit();
							return false;
						}
					} else {
						try {
							showProgress(100); //消失掉进度条
							evalJS("winStart();"); // 隐藏div progress
						} catch (Throwable ex) {
						}
						// The built-in login dialog path returns true without checking the
						// session, so init's DSN check decides whether loading goes on.
						Login login = new Login(this, false);
						login.runAsApplication();
						return true;
					}
					DebugUtil.debug("#MDIMain.login.success 3");
				}
			}
		}
		return true;
	}

	/**
	 * Does nothing before createMenuBar, and in embedded mode, where no menu bar is built.
	 */
	public void setTopMenuVisible(boolean b) {
		if (menuBar != null) {
			menuBar.setVisible(b);
		}
	}

	/**
	 * Delegates to the layout, so it needs initLayout to have run.
	 */
	public void setLeftMenuVisible(boolean b, boolean setDividerSpan) {
		_mainLayout.setLeftMenuVisible(b, setDividerSpan);
	}

	public void setLeftMenuDisable(boolean b) {
		_mainLayout.setLeftMenuDisable(b);
	}

	/**
	 * Returns false only when the server logout throws; in print-manager mode the passed-in
	 * session is left open and true is returned.
	 */
	public boolean doLogout() {
		try {
			if (this.isPrintManagerPage == true) {// 此时sessionid是传递过来的,不要注销提供的sessionid
				return true;
			}
			Login.doLogout(getServer(),
				new Integer[] { App.getGlobalEnv()
				.getSessionID() });
			return true;
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			return false;
		}
	}

	/**
	 * Keeps the older signature by requiring a password.
	 */
	public boolean doCloneLogin(String dsn, int dbType, String UserCode,
	        String UserPWD, int lUserRoleID, int CorpID) throws Throwable {
		return doCloneLogin(dsn, dbType, UserCode, UserPWD, lUserRoleID, CorpID, true);
	}
	
	/**
	 * App is re-initialised before each login so the login runs on a fresh App state with this
	 * object as its startup.
	 */
	public boolean doCloneLogin(String dsn, int dbType, String UserCode,
	        String UserPWD, int lUserRoleID, int CorpID, boolean needPwd) throws Throwable {
		App.init(this, true);
		if (Login.doLogin(getServer(), dsn, CorpID, "", UserCode, UserPWD,
		        1, true, dbType, lUserRoleID, "", needPwd)) {
			return true;
		} else {
			return false;
		}
	}

	public Object eval(String exp, String des) throws BKException
	{
		return runExp(exp, des);
	}
	
	public Object runExp(String exp, String des) throws BKException {
		return runExp(exp, des, null);
	}
	
	/**
	 * Resolution order: with a table key, an open modal dialog whose form has that meta key
	 * (ignoring case) is used if it is a BillUIForm; otherwise the innermost viewer of the
	 * selected tab; otherwise the fallback evaluator. Any Throwable is logged and "" is returned,
	 * so callers cannot tell a failure from an empty result.
	 */
	public Object runExp(String exp, String des, String sMetaTableKey) throws BKException {
		try {
			// Only modal dialogs are searched for the key; tab forms are not considered on this
			// path.
			if(!StringUtil.isBlankOrNull(sMetaTableKey)){
				IChildForm activeForm = null;
				for (IChildForm form : modalContainer.keySet()) {
					if (form.getMetaKey().equalsIgnoreCase(sMetaTableKey)) {
						activeForm = form;
						break;
					}
				}
				if(activeForm instanceof BillUIForm) 
					return ((BillUIForm) activeForm).getBillViewer().getUIExp().evaluate(exp, des);
			}
			if (getSelectedBillViewer() != null)
				return getSelectedBillViewer().getUIExp().evaluate(exp, des);

			else {
				// Built once over the first meta table and reused until cleanupForClient clears
				// it.
				if(uiExp == null){
					BillDocument oDoc = new BillDocument(App.getGlobalEnv(), BillUIHelp.getBillMetaData().MetaTables.Item(0).getLinkedTable());
					BillViewer oView = new BillViewer(this, oDoc);
					uiExp = new BillUIExp(oView);
				}
				return uiExp.evaluate(exp, des);
			}
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			return "";
		}
	}

	/**
	 * Both arguments are ignored; the selected viewer reruns its entry operation, and with no
	 * selected tab the exception is only logged.
	 */
	public void refreshUI(Object func, Object paras) throws BKException {
		try {
			getSelectedBillViewer().doEntryUIOperation();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	/**
	 * Does nothing before createNavPanel has created the tree panel.
	 */
	public void repaintAllMenu() throws Throwable {

		if(treePanel != null){
			treePanel.repaintAllMenu();
		}

	}
	private String msSubKey = "";
	
	/**
	 * Replaces the model with an empty root and resets the subsystem key before rebuilding, so
	 * nodes from the previous build and its last subsystem code do not carry over.
	 */
	public void refreshAllMenu() throws Throwable{
		//清空树
		DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(App.t("Yigo")));
		menuTree.setModel(model);
		//清空Map
		msSubKey = "";
		pLoadMainMenu(BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot, null, 0, "");
		checkMetaRight();
	}

	/**
	 * Empty hook for subclasses; it is called after each full menu build.
	 */
	protected void checkMetaRight() throws Throwable {

	}

	/**
	 * Set to false each time a menu node is skipped for rights, subsystem or condition, and never
	 * set back to true here.
	 */
	protected boolean loginFailure = true;
	
	//是否为全映射，从而控制所有系统下对象的影藏
	private boolean complete;
	
	
	/**
	 * Recursively copies the menu XML into the tree. A null treenode marks the root element, which
	 * is mapped onto the model's root and has no rights check. Each other element is checked
	 * against subsystem visibility, menu rights and its condition; a failure drops that element
	 * together with its whole subtree.
	 */
	private void pLoadMainMenu(Element menuNode,
	        DefaultMutableTreeNode treenode, int lIndex,
	        String sSubParentCaption) throws Throwable {
		// 加载权限
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		Env env = App.getGlobalEnv();
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);

		String sText = "";
		String sCommand = "";
		String sCondition = "";
		String sIcon = "";
		boolean changeSubSystem = false;
		boolean changeSubMod = false;
		
		NamedNodeMap attributes = menuNode.getAttributes();

		// read all the attribute field
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			Node attribute = attributes.item(i);
			String name = attribute.getNodeName();
			String value = attribute.getNodeValue();
			if (value == null) {
				value = "";
			}

			if ("text".equals(name)) {
				sText = value;
			} else if ("icon".equals(name)) {
				sIcon = value;
			} else if ("command".equals(name)) {
				sCommand = value;
			} else if ("condition".equals(name)) {
				sCondition = value;
			}else if("subsyscode".equals(name)){
				if(!value.equalsIgnoreCase(msSubKey)){
					changeSubSystem = true;
				}
				
				if(!StringUtil.isBlankOrNull(value)){
					changeSubMod = true;
					msSubKey = value;
				}
			}
		}
		
		//对象级权限不全的情况下，只影藏已配置的对象
		if(!complete && !StringUtil.isBlankOrNull(msSubKey) && !BillUIHelp.getBillMetaData().MetaAllMenuData.moSubSystem.contains(msSubKey)){
			// Reached when object rights are incomplete and the current subsystem code is not in
			// moSubSystem; the node and all its children are left out.
			loginFailure = false;
			return;
		}
		// Nodes without a subsystem code are checked by a path built from the current key and the
		// tree node they attach to: under key S1 and node Sales, Orders is checked via
		// getRightPathStr("S1,Sales", "Orders", command). A node that brings its own code is
		// checked as "code,text" instead.
		if (treenode != null) {
			// 有模块的情况下，即权限以模块下的菜单为起点
			// 配置起始菜单为目录, 从根开始
			String menuPath = "";
			// The second assignment below overrides this one whenever treenode is not the root, so
			// the parent's text is used only under a root node.
			if (treenode.getParent() != null && treenode.getParent().isLeaf())
				menuPath = "" + ((MenuNodeData) ((DefaultMutableTreeNode) treenode.getParent()).getUserObject()).sText;
			if (!treenode.isRoot())
				menuPath = "" + ((MenuNodeData) treenode.getUserObject()).sText;

			// 目录权限关系到子菜单权限，采用菜单路径权限计算
			// 目录依然检查菜单路径权限，采用父子关系模块构造长路径
			String sMenuKey = "";
			if(!changeSubSystem && !changeSubMod)
				sMenuKey = CRights.getRightPathStr(msSubKey + "," + menuPath, sText, sCommand);
			else
				sMenuKey = msSubKey + "," + sText;
			
			boolean hasUserRights = CRights.hasMenuRight(env, metaRight, sMenuKey, metaData.MergeRoleRights, env.getRoleID());

			if (!hasUserRights){
				loginFailure = false;
				return;
			}
		}
		

		// The condition is checked with the fallback evaluator field, which stays null until
		// runExp has built it.
		if (!CRights.checkCondition(sCondition, true, this.uiExp)) {
			loginFailure = false;
			return;
		}

		// The command is registered with App before the node is added, so every visible menu entry
		// is recorded, directories included.
		String commandStr = BillUIHelp.getBillMetaData().MetaAllMenuData.sCommandStr(sCommand);

		App.setEntryRight(commandStr, true);
		
		DefaultMutableTreeNode  currTreeNode = null;
		// The root element reuses the model's root and hides it, so top-level menus appear as the
		// first visible level.
		if (treenode == null) {
			currTreeNode = (DefaultMutableTreeNode) menuTree.getModel().getRoot();
			menuTree.setRootVisible(false);
		} else {
			DefaultTreeModel model = (DefaultTreeModel) menuTree.getModel();
			DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(new MenuNodeData(sText, sIcon));

			model.insertNodeInto(newTreeNode, treenode, treenode.getChildCount());
			currTreeNode = newTreeNode;
			// Commands are kept only on nodes whose XML parent is not the document element, so the
			// top-level menus carry no command.
			if (!menuNode.getParentNode().equals(menuNode.getOwnerDocument().getDocumentElement())) {
				// 只将叶节点的权限定义加入树
				if (sCommand.length() > 0) {
					((MenuNodeData) newTreeNode.getUserObject()).sCommand = sCommand;
				}
			}
		}
		
		NodeList children = menuNode.getChildNodes();
		// Only element children recurse; text and comment nodes between elements are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element elm = (Element) node;
				pLoadMainMenu(elm, currTreeNode, lIndex + 1,sText);
			}
		}
		//展开
		if(treenode == null){//根
			// Only the root path is expanded, after all of its children have been inserted.
			TreePath treepath = new TreePath(currTreeNode);
			menuTree.expandPath(treepath);
		}
	}
	
	/**
	 * A null entry name returns quietly. The name is split into a program ID and a command; fewer
	 * than two parts raises an error listing the parts found.
	 */
	public void handleSubsysEntry(String sText, String sEntryName)
			throws Throwable {
		DebugUtil.asert(sEntryName == null);

		if (sEntryName == null) {
			return;
		}

		String[] arrStr = BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sEntryName);

		if (arrStr.length < 2) {
			String sParas = "";

			for (String s : arrStr) {
				sParas += s + " ";
			}

			throw new BKError(12345, null,
					"菜单配置错误或者菜单权限配置错误,sEntryName=" + sEntryName
							+ ",sCommands=" + sParas);
		}
		
		// Program ID "exe" runs the command as an expression; any other ID opens it through a new
		// BillStock.
		String sProgID = arrStr[0];
		String sCommand = arrStr[1];

		// 特殊的命令（pcs_opt）,直接执行公式
		if (sProgID.equalsIgnoreCase("exe")) {
			runExp(sCommand, "");
		} else {
			BillStock billStock = new BillStock(App.getGlobalEnv(), this);

			billStock.onCommand(sCommand, null);
		}
	}

	/**
	 * Returns null for a blank command; otherwise it opens the command through BillStock, runs the
	 * UI option when one is given, and rethrows any failure through BKException.dealEx.
	 */
	public IPlugin handleModelEntry(String sCommand, String sUIOpt) {
		if (StringUtil.isBlankOrNull(sCommand)) {
			return null;
		}
		try {
			BillStock billStock = new BillStock(App.getGlobalEnv(), this);
			IPlugin plugin = billStock.onCommand(sCommand, null);
			if (!StringUtil.isBlankOrNull(sUIOpt)) {
				plugin.runUIOpt(sUIOpt);
			}
			return plugin;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Errors are shown in an error box, not thrown, despite the throws clause.
	 */
	protected void treeleafdoubleclick(DefaultMutableTreeNode treenode)
			throws Throwable {
		
		try {
			
			MenuNodeData data = (MenuNodeData) treenode.getUserObject();
			
			DebugUtil.debug(">MDIMain.treeleafdoubleclick.data=" + data);
			
			handleSubsysEntry(data.sText, data.sCommand);
			
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * Assumes the selected tab's component is a CloseableTabComponent holding a BillUIForm. It
	 * then walks down the child viewers: if form A's viewer has child B and B has child C, C is
	 * returned.
	 */
	public BillViewer getSelectedBillViewer() {

		if (tabbedPane == null) {
			return null;
		}
		int nIndex = tabbedPane.getSelectedIndex();

		if (nIndex != -1) {

			CloseableTabComponent comp = (CloseableTabComponent) tabbedPane
					.getTabComponentAt(nIndex);
			BillUIForm uiForm = (BillUIForm) comp.getChildForm();

			BillViewer oViewer = uiForm.getBillViewer();
			while (oViewer.getBillChild() != null) {
				oViewer = oViewer.getBillChild();
			}
			return oViewer;
		}
		return null;
	}

	private JToolBar statusBar = null;

	/**
	 * Builds a right-aligned status bar with the message label and the status label, whose text is
	 * the [StatusBar] expression or App's default content. It returns a View menu check item that
	 * shows or hides the bar, and is called from createMenuBar.
	 */
	private JCheckBoxMenuItem createStatusBar() throws Throwable {

		Env env = App.getGlobalEnv();

		statusBar = new JToolBar();
		statusBar.setFloatable(false);
		statusBar.setFocusable(false);

		JPanel statusBox = new JPanel();
		statusBox.setLayout(new FlowLayout(FlowLayout.RIGHT));

		statusBar.add(statusBox);
		JLabel blankLabel = new JLabel();
		statusBox.add(blankLabel);

		statusBar.setVisible(true);

		// The labels survive rebuilds because they are static; each rebuild adds the same label
		// objects to a new box.
		if (messageLabel == null) {
			messageLabel = new JLabel();
		}

		statusBox.add(messageLabel);
		statusBox.add(Box.createHorizontalStrut(10));

		// Read without a null check, so a login ini is required by this point.
		String sStatus = loginUI.getValue("StatusBar", "StatusBar");

		String sStatusMessgers = "";

		if (statusBarLabel == null) {
			statusBarLabel = new JLabel();
		}

		// The expression result goes through toString; eval returns "" on failure.
		if (!StringUtil.isBlankOrNull(sStatus)) {

			sStatusMessgers = (eval(sStatus, "")).toString();

			statusBarLabel.setText(sStatusMessgers);
			statusBox.add(statusBarLabel);
		} else {

			sStatusMessgers = App.getDefaultStatusBarContent(env);

			statusBarLabel.setText(sStatusMessgers);
			statusBox.add(statusBarLabel);
		}

		JCheckBoxMenuItem statusBarMenuItem = new JCheckBoxMenuItem();

		statusBarMenuItem.setText(StringUtil.replace(
				App.t("&Status Bar"), "&", ""));
		statusBarMenuItem.setSelected(true);
		statusBarMenuItem.setMnemonic('S');

		// The item starts selected to match the bar being visible.
		statusBarMenuItem.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent evt) {

				if (evt.getStateChange() == ItemEvent.SELECTED) {
					statusBar.setVisible(true);
				} else {
					statusBar.setVisible(false);
				}
			}

		});

		initStatusBarFont(env);

		// The bar is placed at the bottom of the desktop content pane, which initContentPane
		// prepared in loadApplet.
		desktopPane.getContentPane().add(statusBar, BorderLayout.SOUTH);
		
		if(loginUI != null){
			// Color.decode accepts forms such as "#F0F0F0" or "0xF0F0F0"; an unparsable value
			// throws NumberFormatException out of createMenuBar.
			String value = loginUI.getValue("UserSkin", "StatusBarBackColor");
			if(value != null && !value.isEmpty()){
				if(statusBar != null){
					statusBar.setBorderPainted(false);
					statusBar.setBackground(Color.decode(value));
				}
				if(statusBox != null){
					statusBox.setBackground(Color.decode(value));
				}
			}
		}

		return statusBarMenuItem;
	}

	/**
	 * Static counterpart used by setUserPropValue; a null font changes nothing.
	 */
	private static void setStatusBarFont(Font font) {
		if (font != null) {
			if (statusBarLabel != null) {
				statusBarLabel.setFont(font);
			}
			if (messageLabel != null) {
				messageLabel.setFont(font);
			}
		}
	}

	/**
	 * Each call replaces the static tabbed pane, so forms from a previous build stay on the old
	 * pane.
	 */
	private void createMainPanel() {

		// Selection changes and removed tabs both rebuild the window menu's tab list.
		tabbedPane = new JBillTabbedPane();

		ChangeListener changeListener = new ChangeListener() {
			public synchronized void stateChanged(ChangeEvent changeEvent) {
				MDIMainObject.this.checkWindowMenu(changeEvent);
			}
		};

		ContainerListener containerListener = new ContainerListener() {
			public synchronized void componentAdded(ContainerEvent e) {
			}

			public synchronized void componentRemoved(ContainerEvent e) {

				MDIMainObject.this.checkWindowMenu(e);
			}
		};

		tabbedPane.addChangeListener(changeListener);
		tabbedPane.addContainerListener(containerListener);
		tabbedPane.setAutoscrolls(true);
	}

	private ToolGroup groupTool = null;

	/**
	 * Skipped in embedded mode. The tree panel is created once and reused across logouts, while
	 * the cell renderer and nav wrapper are set on every build.
	 */
	private void createNavPanel() {
		if (!getLoadLoginUI()) {
			return;
		}
		// Read before treePanel is built; a "True" value, ignoring case, selects the ToolGroup
		// wrapper below.
		String embeddedNav = loginUI.getValue("Workflow", "EmbeddedTabNav");
		if(treePanel == null){
			treePanel = new MainMenuTreePanel(this, tabbedPane);	
		}
		treePanel.setAutoscrolls(true);

		// 检测是否使用embeded
		WorkflowClientSetting.embeddedTabNav = false;

		menuTree = treePanel.getTree();
		menuTree.setCellRenderer(new MainMenuCellRenderer(false, menuTree));

		// In tab-nav mode the menu tree becomes the first pane of a ToolGroup, and switching to
		// the pane at index 1 activates the form keyed "WorkflowClient".
		if (embeddedNav != null && embeddedNav.equalsIgnoreCase("True")) {
			WorkflowClientSetting.embeddedTabNav = true;

			groupTool = new ToolGroup();

			groupTool.setOrientation(1);

			groupTool.setStyle(1);

			ToolPane functionPane = new ToolPane("系统功能", menuTree);
			functionPane.ownerScrollPane = true;

			// 添加系统功能

			groupTool.addToolPane(functionPane);

			groupTool.setListener(new IToolGroupListener(){
				public void fireItemChanged(int oldIndex, int newIndex) {
					if (newIndex == 1) {
						// 我的任务前端缓存处理
						MDIMainObject.this.activeChildForm("WorkflowClient");
					}
				}
			});
			this.navPanel = groupTool;
		} else {
			// Without embedded tab nav the tree panel itself is the nav component and groupTool
			// stays as it was.
			WorkflowClientSetting.embeddedTabNav = false;
			this.navPanel = treePanel;
		}
		
		if(loginUI != null){
			String value = loginUI.getValue("UserSkin", "LeftTreePanelBackColor");
			if(value != null && !value.isEmpty()){
				if(treePanel != null){
					treePanel.setBackground(Color.decode(value));
				}
			}
			
			value = loginUI.getValue("UserSkin", "SearchPanelBackColor");
			if(value != null && !value.isEmpty()){
				if(treePanel != null){
					treePanel.getSearchPanel().setBackground(Color.decode(value));
				}
			}
		}
		
	}

	/**
	 * Server-side cleanup for this server first, then the client-side UI reset.
	 */
	public void cleanup() {
		//深度清理
		BillCommonTools.cleanup(this.getServer());
		cleanupForClient();
	}
	
	/**
	 * Empties the menu tree, the search map, the desktop and every top menu, so loadForm or init
	 * can rebuild the UI from scratch.
	 */
	public void cleanupForClient() {
		// 清空所有菜单
		DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode(App.t("MAP")));
		menuTree.setModel(model);
		treePanel.clearSearchMap();
		// 清空所有Form
		desktopPane.removeAll();
		// getMenu returns null for an out-of-range index or a non-menu item such as the logo
		// label. With 6 components the loop touches indices 1 to 6, and 6 is skipped; removeAll
		// then clears the bar anyway.
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if (menuBar.getMenu(i + 1) != null) {
				menuBar.getMenu(i + 1).removeAll();
			}
		}
		menuBar.removeAll();

		desktopPane.validate();
		desktopPane.repaint();

		// Clearing the evaluator makes the next runExp build a fresh fallback evaluator against
		// the current metadata.
		uiExp = null;//不重置，登录时会执行登录框上的操作
	}
	
	/** 
	 * 关闭所有的Tab
	 */
	private boolean closeAllTab() throws Throwable{

		boolean bClose;
		
		// Tabs are closed from last to first, so removals do not shift the indexes still to visit.
		// Any refusal returns false at once, and the outer loop repeats while closing leaves tabs
		// behind.
		do{
			int nCount = tabbedPane.getTabCount();
			
			for (int i = nCount -1 ; i >= 0; i--) {
				
				if((CloseableTabComponent) tabbedPane.getTabComponentAt(i) != null){
					bClose = ((CloseableTabComponent) tabbedPane.getTabComponentAt(i)).doCloseTab();
					if(!bClose) return false;
				}else{
					continue;
				}
				
			}
		}while(tabbedPane.getTabCount() > 0);
		
		return true;
	}

	/**
	 * Set by createMenuBar and read later by the CreateIndex and FontSetting items.
	 */
	private Env env = null;
	
	/**
	 * Skipped in embedded mode. The top menus are built anew on each call and stored in the static
	 * fields. Items from [ShowTest] appear as follows: change password, Logout and Exit are hidden
	 * when their flag is true, while ReBuild, MobileDownloadTask, CreateIndex, ReportDesign and
	 * ReMigrate are shown only when their flag is true.
	 */
	private void createMenuBar() throws Throwable {
		if(!getLoadLoginUI()){
			return;
		}

		env = App.getGlobalEnv();

		menuBar = new InternalMenuBar();
		
		String sInfo = "";
		
		try{
			// Customer text comes from a server-side expression; any failure leaves it "".
			sInfo = "" + runExp("midevalexp({if(IsDogStyle(),GetMapDogRegisterCustomerName(),\"liccustomer\")})", "");
		}catch(Throwable t){
			DebugUtil.error(t);
		}
		mainMenuBar = new MainMenuBar(menuBar, BillUIAppConfig.TrialMode, sInfo);
		
		menuBar.setAutoscrolls(true);
		windowMenu = new JHeavyMenu();
		systemMenu = new JHeavyMenu();
		toolsMenu = new JHeavyMenu();
		viewMenu = new JHeavyMenu();
		helpMenu = new JHeavyMenu();
		msgMenu = new JHeavyMenu();

		systemMenu.setText(StringUtil.replace(App.t("&System"), "&", ""));
		systemMenu.setMnemonic('S');

		menuBar.add(systemMenu);
		
		JMenuItem changepasswordMenuItem = new JMenuItem();

		changepasswordMenuItem.setText(App.t("change password") + "(C)");
		changepasswordMenuItem.setMnemonic('C');

		changepasswordMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				runExp("ShowMulti(SetPassWord)", "修改密码");
			}
		});
		
		// Without a login ini the item is shown, since only an explicit flag hides it.
		if(loginUI == null ||  (!VarUtil.toBoolean(loginUI.getValue("ShowTest", "HideChangePassWord")))){
			systemMenu.add(changepasswordMenuItem);
		}
		
		JMenuItem switchRoleMenuItem = new JMenuItem();

		switchRoleMenuItem.setText(App.t("切换角色") + "(S)");
		switchRoleMenuItem.setMnemonic('S');

		// The client UI is cleared first. The UI is rebuilt only if the switch expression left a
		// live session (ID above 0); otherwise the cleared UI stays empty.
		switchRoleMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					cleanupForClient();
					runExp("_SwitchRoleExp()", "切换角色");
					boolean bLogin = App.getGlobalEnv().getSessionID() > 0;  
					if(bLogin){
						loadForm();
						_mainLayout.revalidate();
					}
				} catch (Throwable e1) {
					DebugUtil.error(e1);
				}
			}
		});
		
		
		
		// The switch-role item appears only when metadata defines the _SwitchRoleExp formula,
		// looked up in lower case.
		if(BillUIHelp.getBillMetaData().getExpFormulaCollection() != null
		        && BillUIHelp.getBillMetaData().getExpFormulaCollection().exists("_SwitchRoleExp".toLowerCase())){
			systemMenu.add(switchRoleMenuItem);
		}

		JMenuItem changeUserNameMenuItem = new JMenuItem();

		changeUserNameMenuItem.setText(App.t("注销") + "(L)");
		changeUserNameMenuItem.setMnemonic('L');

		// Index 0 of the option array is Yes. A [System] Logoff script replaces the built-in flow
		// entirely; otherwise all tabs must close before cleanup and a fresh init, which shows the
		// login again.
		changeUserNameMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					int r = -1;

					Object[] options = {App.t("Yes"), App.t("No")};

					r = JOptionPaneEx.showOptionDialog(
					        null,
					        App.t("确定要注销吗?"),
					        App.t("提示"),
					        JOptionPane.YES_NO_OPTION,
					        JOptionPane.QUESTION_MESSAGE,
					        null,
					        options, null);

					if (r == 0) {
						MsgMenuManager.getInstance().resetMenu();
						String sLogoff = MDIMainObject.this.loginUI.getValue("System", "Logoff");
						
						if(!StringUtil.isBlankOrNull(sLogoff)){
							//执行注销脚本
							MDIMainObject.this.runExp(sLogoff, "注销时发生错误");
							return;
						}
						
						if(closeAllTab()){
							MDIMainObject.this.cleanup();
							MDIMainObject.this.init();
							applet.revalidate();//登录框把applet缩成了400x300
							_mainLayout.revalidate();//此句重要，使ToolGroup正常显示
						}
						
					}

				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}

			}
		});
		// Shown when there is no ini or the Logout flag is not true.
		if(loginUI == null){
			systemMenu.add(changeUserNameMenuItem);
		}else if(loginUI != null && !VarUtil.toBoolean(loginUI.getValue(
		                    "ShowTest", "Logout"))){
			systemMenu.add(changeUserNameMenuItem);
		}

		JMenuItem ChangeSessionModeMenuItem = new JMenuItem();

		ChangeSessionModeMenuItem.setText(App.t("Change Session Mode"));

		JMenuItem LogoffMenuItem = new JMenuItem();

		LogoffMenuItem.setText(App.t("Logoff..."));
		LogoffMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
			}
		});

		JMenuItem exitMenuItem = new JMenuItem();

		exitMenuItem.setText(App.t("Exit") + "(E)");
		exitMenuItem.setMnemonic('E');

		// exit runs from the finally block only while r is still 0. With a [System] Exit script, r
		// is 0 when the script returns, so exit runs after it too. A refused tab close sets r to
		// CANCEL_OPTION, and an exception after a Yes also leaves r at 0 and still exits.
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				int r = -1;
				try {

					Object[] options = {App.t("Yes"), App.t("No")};

					r = JOptionPaneEx.showOptionDialog(
					        null,
					        App.t("Confirm Exit"),
					        App.t("提示"),
					        JOptionPane.YES_NO_OPTION,
					        JOptionPane.QUESTION_MESSAGE,
					        null,
					        options, null);

					if (r == 0) {
						
						String sExit = MDIMainObject.this.loginUI.getValue("System", "Exit");
						if(!StringUtil.isBlankOrNull(sExit)){
							//执行退出脚本
							MDIMainObject.this.runExp(sExit, "退出时发生错误");
							return;
						}
						
						if(closeAllTab()){
							return;
						} else {
							r = JOptionPane.CANCEL_OPTION;
						}
					}

				} catch (Throwable ex) {
					App.showErrorBox(ex);
					return;
				} finally {
					if (r == 0) {
						exit();
					}
				}
			}
		});

		if(loginUI == null){
			systemMenu.add(exitMenuItem);
		}else if(loginUI != null && !VarUtil.toBoolean(loginUI.getValue(
		                    "ShowTest", "Exit"))){
			systemMenu.add(exitMenuItem);
		}

		viewMenu.setText(StringUtil.replace(App.t("&View"), "&", ""));
		viewMenu.setMnemonic('V');
		menuBar.add(viewMenu);

		JCheckBoxMenuItem statusBarMenuItem = createStatusBar();

		viewMenu.add(statusBarMenuItem);

		JMenu HeadLineMenu = new JMenu();

		HeadLineMenu.setText(App.t("HeadLine"));

		JMenuItem navigationMenuItem = new JMenuItem();

		navigationMenuItem.setText(App.t("Navigation"));
		HeadLineMenu.add(navigationMenuItem);

		JMenuItem explorerMenuItem = new JMenuItem();

		explorerMenuItem.setText(App.t("Explorer"));
		HeadLineMenu.add(explorerMenuItem);

		JMenuItem professionalMenuItem = new JMenuItem();

		professionalMenuItem.setText(App.t("Professional"));
		HeadLineMenu.add(professionalMenuItem);

		toolsMenu.setText(StringUtil.replace(App.t("&Tools"), "&", ""));
		toolsMenu.setMnemonic('T');
		menuBar.add(toolsMenu);

		JMenuItem calculatorMenuItem = new JMenuItem();
		calculatorMenuItem.setText(App.t("Calculator") + "(U)");
		calculatorMenuItem.setMnemonic('U');
		calculatorMenuItem.addActionListener(new ActionListener() {
			
			// Starts a calculator through the system command shell; an IOException is only
			// printed.
			public void actionPerformed(ActionEvent e) {
				try {
					//调用Windows系统自带的应用程序--计算器
					String cmd = "cmd.exe /c start calc"; 
					Runtime.getRuntime().exec(cmd);
					
				} catch (IOException e1) {
					
					e1.printStackTrace();
				} 
				
			}
		});
		
		toolsMenu.add(calculatorMenuItem);

		//Options面板
		JMenu optionsMenu = new JMenu();

		optionsMenu.setText(App.t("Options"));

		JCheckBoxMenuItem catchExceptionMenuItem = new JCheckBoxMenuItem();

		catchExceptionMenuItem.setText(App.t("Catch Exception"));
		catchExceptionMenuItem.setSelected(false);
		optionsMenu.add(catchExceptionMenuItem);

		windowMenu.setText(StringUtil.replace(App.t("&Window"), "&", ""));
		windowMenu.setMnemonic('W');

		JMenuItem closeMenuItem = new JMenuItem();

		closeMenuItem.setText(StringUtil.replace(App.t("&Close"), "&", ""));
		closeMenuItem.setMnemonic('C');
		closeMenuItem.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			// Only mouse release is handled and no ActionListener is attached; after a Yes the
			// selected tab is closed through its tab component.
			public void mouseReleased(MouseEvent e) {
				int option = JOptionPane.showConfirmDialog(tabbedPane,
						App.t("是否确认关闭此窗口?"), App
								.t("提示"),
						JOptionPane.YES_NO_OPTION);
				if(option == JOptionPane.YES_OPTION ){
					if (tabbedPane.getSelectedIndex() != -1) {
						
						int index = tabbedPane.getSelectedIndex();
						((CloseableTabComponent) tabbedPane.getTabComponentAt(index)).doCloseTab();

						
					}
				}
			}
		});
		windowMenu.add(closeMenuItem);

		JMenuItem closeAllMenuItem = new JMenuItem();

		closeAllMenuItem.setText(StringUtil.replace(App.t("Close &All"), "&", ""));
		closeAllMenuItem.setMnemonic('A');

		closeAllMenuItem.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			// Cancelling the confirmation leaves every tab open; errors during closing are shown,
			// not thrown.
			public void mouseReleased(MouseEvent e) {
				int option = JOptionPane.showConfirmDialog(tabbedPane, App
						.t("是否确认关闭所有窗口?"),
						App.t("提示"), JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {

					return;
				}
				try {
					closeAllTab();
				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}

			}
		});
		windowMenu.add(closeAllMenuItem);
		menuBar.add(windowMenu);

		helpMenu.setText(StringUtil.replace(App.t("&Help"), "&", ""));
		helpMenu.setMnemonic('H');
		menuBar.add(helpMenu);
		
		// The logo is used only when UseTopLogo is "True", ignoring case, and an image is
		// available.
		String useLogo = loginUI.getValue("Layout", "UseTopLogo");
		
		if(useLogo != null && useLogo.equalsIgnoreCase("True") && ImageLoader.TOPLOGO() != null){
			// 修改因为图片原因,对齐和透视效果
			JLabel logo = new JLabel(ImageLoader.TOPLOGO());
			logo.setBorder(new EmptyBorder(0, 0, 0, 0));
			logo.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Inserted at index 0, ahead of the System menu.
			menuBar.add(logo, 0);
		}

		JMenuItem aboutMenuItem = new JMenuItem();

		aboutMenuItem.setText(App.t("About"));
		aboutMenuItem.setMnemonic('A');

		// The dialog is created once and kept in the listener; each later open refreshes it, and
		// the register info is fetched again every time.
		aboutMenuItem.addActionListener(new ActionListener() {
			About about = null;
			public void actionPerformed(ActionEvent e) {
				if (about == null) {
					about = new About(new Frame());
					
					String sInfo = "";
					
					try{
						sInfo = "" + runExp("midevalexp({GetMapDogRegisterInfo()})", "");
					}catch(Throwable t){
						DebugUtil.error(t);
					}
					
					about.setDogInfo(sInfo);
					about.setVisible(true);
				} else {
					about.RefreshInfo();
					
					String sInfo = "";
					
					try{
						sInfo = "" + runExp("midevalexp({GetMapDogRegisterInfo()})", "");
					}catch(Throwable t){
						DebugUtil.error(t);
					}
					
					about.setDogInfo(sInfo);
					about.setVisible(true);
				}
			}
		});

		helpMenu.add(aboutMenuItem);

		JMenuItem reloadMenuItem = new JMenuItem();

		reloadMenuItem.setText(App.t("ReBuild All"));

		reloadMenuItem.addActionListener(new ActionListener() {

			// OK_OPTION and YES_OPTION share the value 0, so the Yes button passes this check.
			public void actionPerformed(ActionEvent e) {
				int r = -1;
				r = JOptionPane.showConfirmDialog(null, App
						.t("Confirm")
						+ " " + App.t("ReBuild All"), "",
						JOptionPane.YES_NO_OPTION);
				if (r != JOptionPane.OK_OPTION) {
					return;
				}

				// 界面上重新加载
				runExp("MidEvalExp({resetConfig()})", "");//重新销毁缓存，二次开发需要
				// After the server reset, metadata, dictionaries and cached queries are dropped
				// before the menus are reloaded, so the rebuilt tree uses fresh data.
				BillUIHelp.refreshBillMeta(false);
				BKDictionarys.INSTANCE.releaseDictionary();
				ModUIFormula.releaseDBCachedQuery();
				BillUIHelp.reLoadAllMenu(MDIMainObject.this);
				MDIMainObject.this.treePanel.clearSearchMap();

				try {
					App.getStartUp().refreshAllMenu();

				} catch (Throwable e1) {
					DebugUtil.error(e1);
				} 
			}
		});
		
		// This item and the ones below stay out of the Help menu unless their [ShowTest] flag is
		// true.
		if (loginUI != null && (VarUtil.toBoolean(loginUI.getValue("ShowTest", "ReBuild")))) {
			helpMenu.add(reloadMenuItem);
		}

		JMenuItem mobileDownloadTask = new JMenuItem(App.t("Mobile download task"));
		mobileDownloadTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, applet);
				MobileDownloadTaskListDialog dlg = new MobileDownloadTaskListDialog(frame);
				dlg.setVisible(true);
				
							
			}
		});
		if (loginUI != null && (VarUtil.toBool(
				loginUI.getValue("ShowTest", "MobileDownloadTask")))){

			helpMenu.add(mobileDownloadTask);

			
		}

		JMenuItem createMenuItem = new JMenuItem();
		createMenuItem.setText(StringUtil.replace(App
				.t("&CreateIndex"), "&", ""));
		createMenuItem.setMnemonic('C');
		createMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				new BillIndexForm(env);
			}
		});
		if (loginUI != null
				&& VarUtil.toBoolean(loginUI.getValue("ShowTest", "CreateIndex"))) {
			helpMenu.add(createMenuItem);
		}

		JMenuItem reportDesignMenuItem = new JMenuItem();

		reportDesignMenuItem.setText(StringUtil.replace(App
				.t("Report &design"), "&", ""));
		reportDesignMenuItem.setMnemonic('D');

		reportDesignMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				new ReportDesigner(BillUIHelp.RESOLVER_INSTANCE, "报表设计", true);
			}
		});
		if (loginUI != null && VarUtil.toBoolean(loginUI.getValue("ShowTest", "ReportDesign"))) {
			helpMenu.add(reportDesignMenuItem);
		}

		JMenuItem ReMigrateMenuItem = new JMenuItem();

		ReMigrateMenuItem.setText(StringUtil.replace(
				App.t("ReMigrate"), "&", ""));
		ReMigrateMenuItem.setMnemonic('R');

		ReMigrateMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ReMigrateFrame(App.getGlobalEnv());
				
			}
		});
		if (loginUI != null && VarUtil.toBoolean(loginUI.getValue("ShowTest", "ReMigrate"))) {
			helpMenu.add(ReMigrateMenuItem);
		}

		
		// 添加系统字体设置功能
		JMenuItem FontSettingMenuItem = new JMenuItem();

		FontSettingMenuItem.setText(StringUtil.replace(
				App.t("系统字体设置"), "&", ""));

		FontSettingMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eval("ShowMulti({FontSetting})", "");
			}
		});

		// The font item needs both the font-setting config file on the server and the FontSetting
		// table in metadata.
		if (BKMSysBase.isExistConfigFile("\\Module\\SCM\\Bill\\MultiBill_FontSetting.xml", env)
				&& BillUIHelp.getBillMetaData().MetaTables.exists("FontSetting")) {
			helpMenu.add(FontSettingMenuItem);
		}

		// Added hidden; MsgMenuManager, set up in loadMsgManager, controls it from then on.
		menuBar.add(msgMenu);

		initToolBarFont(env);
		
		msgMenu.setVisible(false);
	}

	/**
	 * Applies the font to each built menu and its direct items; items inside submenus keep their
	 * font.
	 */
	private static void setToolBarFont(Font font) {
		if (font != null) {
			if (systemMenu != null) {
				setMenuItemFont(systemMenu, font);
			}
			if (viewMenu != null) {
				setMenuItemFont(viewMenu, font);
			}
			if (toolsMenu != null) {
				setMenuItemFont(toolsMenu, font);
			}
			if (windowMenu != null) {
				setMenuItemFont(windowMenu, font);
			}
			if (helpMenu != null) {
				setMenuItemFont(helpMenu, font);
			}
			if (msgMenu != null) {
				setMenuItemFont(msgMenu, font);
			}

		}
	}

	/**
	 * JMenu.getItem returns null for separators and other components that are not menu items,
	 * hence the null check.
	 */
	private static void setMenuItemFont(JMenu menu, Font font) {
		int count = menu.getItemCount();
		for (int i = 0; i < count; i++) {
			if (menu.getItem(i) != null) {
				menu.getItem(i).setFont(font);
			}
		}
		menu.setFont(font);
	}

	/**
	 * Order matters: the tabbed pane must exist before the nav panel uses it, the nav panel sets
	 * menuTree, the menu bar adds the status bar to the desktop, and createLayout then arranges
	 * everything.
	 */
	private void loadApplet() throws Throwable {// 每次注销后，需要重新构造

		desktopPane.initContentPane();

		createMainPanel();

		createNavPanel();

		createMenuBar();

		_mainLayout.createLayout();
	}

	/**
	 * Synchronised on the static tabbed pane while it inserts and selects the tab, so concurrent
	 * calls do not interleave.
	 */
	private Component addTabScrollPane(IChildForm uiForm) {
		synchronized (tabbedPane) {
			// The new tab goes at the selected index, or 0 when there are no tabs. With A, B, C
			// and B selected, the result is A, N, B, C, with N selected.
			int index = tabbedPane.getTabCount() > 0 ? tabbedPane
			        .getSelectedIndex() : 0;

			tabbedPane.insertTab(App.t(uiForm.getCaption()), null,
			        uiForm.getPanel(), null, index);

			CloseableTabComponent tabItem = new CloseableTabComponent(uiForm,
			        modelessPanels, tabbedPane, this);
			tabbedPane.setTabComponentAt(index, tabItem);
			if (uiForm.isDenyClose()) {
				tabItem.hideClose();
			}
			
			tabbedPane.setSelectedComponent(uiForm.getPanel());
			
			// The tooltip is the bracketed menu path of the current tree selection, when there is
			// one.
			if (menuTree != null && menuTree.getSelectionPath() != null) {
				tabbedPane.setToolTipTextAt(tabbedPane.getSelectedIndex(), 
						getMenuTreeShowText(menuTree));
			}
			
			//设置打开的表单下面的工具栏颜色
			if(loginUI != null){
				String value = loginUI.getValue("UserSkin", "FormToolBarBackColor");
				if(value != null && !value.isEmpty()){
					uiForm.setToolBarBackColor(Color.decode(value));
				}
			}
		}

		// Read outside the lock; it is the panel selected above unless another thread changed the
		// selection in between.
		return tabbedPane.getSelectedComponent();
	}

	/**
	 * 获得当前选择的treenode的相对路径
	 * 
	 * @return 当前选择的treenode的相对路径
	 */
	private String getMenuTreeShowText(JTree menuTree) {
		// Skips the root and joins the remaining node names: a path of root, Sales, Orders gives
		// "[Sales, Orders]", and the root alone gives "". The caller checks that a selection
		// exists.
		TreePath path = menuTree.getSelectionPath();
		Object[] vItem = path.getPath();
		String sText = "";
		for (int l = 1; l < vItem.length; l++) {
			if (sText.isEmpty()) {
				sText = ((DefaultMutableTreeNode) vItem[l]).toString();
			} else {
				sText += ", " + ((DefaultMutableTreeNode) vItem[l]).toString();
			}
		}

		if (sText.length() > 0) {
			sText = "[" + sText + "]";
		}
		return sText;
	}

	/**
	 * Number of open forms per meta key, stored in lower case.
	 */
	private HashMap<String, Integer> mapChildForm = new HashMap<String, Integer>();

	/**
	 * Keys are lower-cased, so "SO" and "so" share a count; two additions give 2.
	 */
	public void addForm(String key) {
		key = key.toLowerCase();
		Integer insCount = mapChildForm.get(key);
		if (insCount == null) {// 第一次插入
			insCount = 1;
		} else {
			insCount = insCount + 1;
		}

		mapChildForm.put(key, insCount);
	}

	/**
	 * An unknown key is ignored.
	 */
	public void removeForm(String key) {
		key = key.toLowerCase();
		Integer insCount = mapChildForm.get(key);
		if (insCount != null) {

			insCount = insCount - 1;
			// At zero the key is removed, so getFormCount then returns null rather than 0.
			if (insCount <= 0) {
				mapChildForm.remove(key);// 需要清空
			} else {
				mapChildForm.put(key, insCount);// 插回去
			}
		}
	}

	public Integer getFormCount(String key) {
		key = key.toLowerCase();
		Integer insCount = mapChildForm.get(key);
		return insCount;
	}

	/**
	 * Returns the lower-cased keys of forms that currently have a count.
	 */
	public String[] getShowMetaTableKeys() {
		return mapChildForm.keySet().toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	/**
	 * Activates the first registered tab form whose meta key matches, ignoring case; nothing
	 * happens when none matches.
	 */
	public void activeChildForm(String key) {
		Iterator<IChildForm> it = modelessPanels.iterator();
		IChildForm childForm = null;
		while (it.hasNext()) {
			childForm = it.next();
			if (key.equalsIgnoreCase(childForm.getMetaKey().toLowerCase())) {
				activeChildForm(childForm);
				break;
			}
		}
	}

	/**
	 * Creates both registries on first use and gives the child this manager. A child already in a
	 * modal dialog just has its dialog shown again; otherwise it opens as a modal dialog or as a
	 * tab.
	 */
	public Component showChildForm(IChildForm child, boolean modal) {

		if (modalContainer == null) {
			modalContainer = new HashMap<IChildForm, JDialog>();
		}

		if (modelessPanels == null) {
			modelessPanels = new Vector<IChildForm>();
		}

		if (child != null) {
			child.setViewerMgr(this);
		}

		// Checked after setViewerMgr, so a re-shown modal child also gets this manager again.
		if (modalContainer.containsKey(child)) {

			JDialog popup = modalContainer.get(child);

			popup.setVisible(true);
			return popup;
		}

		Component comp = null;
		if (modal) {
			comp = showModalChildForm(child);
		} else {
			child.setBillFormFocusManager(this);

			comp = addTabScrollPane(child);

			// A tab form is counted and registered only once, so showing a hidden open-once form
			// again does not raise its count.
			if (!modelessPanels.contains(child)) {
				addForm(child.getMetaKey());
				modelessPanels.add(child);
			}
		}
		return comp;
	}

	/**
	 * Keeps the first two Window items (Close and Close All), removes everything after them, then
	 * lists one radio item per tab. With three tabs and the second selected, the menu reads Close,
	 * Close All, a separator and three items with the second checked.
	 */
	private void checkWindowMenu(EventObject event) {
		// Removing from the end down to index 2 leaves indices 0 and 1 in place.
		for (int i = windowMenu.getItemCount() - 1; i > 1; i--) {
			windowMenu.remove(i);
		}

		if (tabbedPane.getTabCount() == 0) {
			return;
		}
		windowMenu.addSeparator();
		int nSelectIndex = tabbedPane.getSelectedIndex();
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			JRadioButtonMenuItem radioMenuItem = new JRadioButtonMenuItem(
			        tabbedPane.getTitleAt(i));
			radioMenuItem.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {

				}

				public void mouseReleased(MouseEvent e) {
					int index = Integer.parseInt(((JRadioButtonMenuItem) e
					        .getSource()).getName());

					tabbedPane.setSelectedIndex(index);// 激活某个已经打开的Form
				}
			});
			// The tab index is stored as the item name and parsed back on mouse release to select
			// that tab.
			radioMenuItem.setName(i + "");
			if (i == nSelectIndex) {
				radioMenuItem.setSelected(true);
			} else {
				radioMenuItem.setSelected(false);
			}
			windowMenu.add(radioMenuItem);

		}
	}

	/**
	 * 打开模式对话框
	 * 
	 * @param child
	 *            form
	 */
	protected Component showModalChildForm(IChildForm child) {

		// The dialog's owner is the parent form's dialog while that parent is visible, otherwise
		// the applet's window ancestor.
		IChildForm parent = child.getParentForm(this);
		JDialog ownerDialog = null;

		// A hidden parent is not used as owner; the comment beside notes that closing could
		// destroy it.
		if (parent != null && parent.isFormVisible()) {// 可能是hide状态,docClose会将其close销毁。
			ownerDialog = parent.getDialog();
		}

		Window frame = (Window) SwingUtilities.getAncestorOfClass(
				Window.class, applet);
		JBillDialog popup = null;

		if (ownerDialog == null)
			popup = JBillDialog.allocDialog(frame, child);
		else
			popup = JBillDialog.allocDialog(ownerDialog, child);
		
		if(child.isOnTaskbar()){
			popup.setUndecorated(true);
		}else{
			popup.setUndecorated(false);
		}
		
		popup.setTitle(App.t(child.getCaption()));
		child.setDialog(popup);
		popup.setModal(true);

		popup.setLayout(new BorderLayout());

		child.updateLayout4Dialog();
		popup.add(child.getPanel(), BorderLayout.CENTER);
		popup.pack();
		int width = popup.getWidth();
		int height = popup.getHeight();

		// Size order: the packed size, replaced by the viewer's form size when it has one, else by
		// the table panel's pop size when the viewer has no preferred size.
		if (child instanceof BillUIForm) {
			BillViewer billViewer = ((BillUIForm) child).getBillViewer();
			Dimension size = null;
			if (billViewer != null && billViewer.getFormSize() != null) {
				size = billViewer.getFormSize();
			} else if (billViewer != null && billViewer.getPerfSize() == null) {
				size = billViewer.getBillDoc().getMetaTable().Panel
						.getPopSize();
			}
			if (size != null) {
				width = size.width;
				height = size.height;
			}
		}

		// Centred on the screen: a 800x600 dialog on a 1920x1080 screen is placed at 560, 240.
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		popup.setBounds(screensize.width / 2 - width / 2, screensize.height / 2
				- height / 2, width, height);

		// Registered before init and showing, so showChildForm and closeChildForm can find the
		// dialog while it is open.
		modalContainer.put(child, popup);
		
		popup.init();
		
		// The automation-test offset is added after the bounds are set, so only the final size
		// grows and the centring uses the height without it.
		if (BillFormSkin.enableAutomationTest) {
			height += BillFormSkin.AutomationTestOffset;
		}
		popup.setSize(new Dimension(width, height));
        popup.setVisible(ModalWinMgr.getInstance(), true);
        
        return popup;
	}

	public boolean closeChildForm(IChildForm child) {
		boolean bClose = false;
		try {
			if (child != null) {
				if (modalContainer != null
				        && modalContainer.containsKey(child)) {

					// Modal children: preClose, hide, dispose, unregister, then onClose. bClose
					// stays false if any step throws, and the error is shown.
					child.preClose();

					JDialog d = modalContainer.get(child);

					// The dialog is hidden before dispose, as the comment beside demands.
					d.setVisible(false); // 此处不能删除
					d.dispose();
					
					modalContainer.remove(child);

					child.onClose();

					bClose = true;
				} else {
				
					// Open-once tab forms keep their count and their registration when closed, so
					// they can be shown again later.
					if (!child.isOpenOnce()) {
						removeForm(child.getMetaKey());
					}

					child.preClose();

					tabbedPane.remove(child.getPanel());

					if (modelessPanels != null && !child.isOpenOnce()) {
						modelessPanels.removeElement(child);
					}

					child.onClose();

					bClose = true;
				}
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
		return bClose;
	}

	/**
	 * True for a child held either as a modal dialog or in the tab list; false for null.
	 */
	public boolean hasChildForm(IChildForm child) {
		if (child != null) {
			if (modalContainer != null && modalContainer.containsKey(child)) {
				return true;
			}

			if (modelessPanels != null && modelessPanels.contains(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A hidden open-once form is put back as a tab first. The tab is selected only if it is
	 * present, and the nav ToolGroup follows the form's group index.
	 */
	public void activeChildForm(IChildForm child) {

		if (child == null) {
			return;
		}
		
		// Only open-once forms are re-shown here; other hidden forms are just looked up.
		if(child.isOpenOnce() && !child.isFormVisible()){//忽略隐藏表单
			showChildForm(child, false);
		}
		if (tabbedPane.indexOfComponent(child.getPanel()) != -1) {
			tabbedPane.setSelectedComponent(child.getPanel());
		}

		if (groupTool != null) {
			groupTool.setSelectedIndex(child.getToolGroupIndex());
		}
	}

	public void hideChildForm(IChildForm child) {
		try {
			// The assert runs only when assertions are enabled.
			assert modelessPanels != null && modelessPanels.contains(child);

			child.setShowFlag(false);

			tabbedPane.remove(child.getPanel());

			// A form with children stays registered after its tab is removed; otherwise it is
			// removed and closed.
			if (!child.hasChild()) {
				modelessPanels.remove(child);
				child.onClose();
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * Needs groupTool, which exists only with EmbeddedTabNav; the new pane is selected at once.
	 */
	public void appendNavItem(String name, JComponent comp, boolean ownerScroll) {
		ToolPane pane = new ToolPane(name, comp);
		pane.ownerScrollPane = ownerScroll;

		groupTool.addToolPane(pane);

		groupTool.setSelectedIndex(groupTool.getPaneCount() - 1);

	}

	// ================================================
	public void closeSelf() {
		// The session ID is cleared except in print-manager mode. The JavaScript call then closes
		// the page; when it throws JSException the JVM exits, but only in debug or
		// application-start mode.
		try {
			Env env = App.getGlobalEnv();
			if(!this.isPrintManagerPage()) App.clearSessionID(env);
			DebugUtil.debug("#applet.close");
			evalJS("winClose();");
		} catch (JSException e) {
			// neighter for heavy client nor for web client
			if (DataConstant.ISDEBUG || DataConstant.STARTWITHAPP) {
				System.exit(0);
			}
			
			DebugUtil.error(e);
			
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	/**
	 * Hides the page's progress display; any failure is ignored.
	 */
	public void start() {
		DebugUtil.debug("#applet.start");
		try {
			evalJS("winStart();"); // 隐藏div progress
		} catch (Throwable ex) {
		}
	}

	public void showProgress(int i) {
		DebugUtil.debug("#applet.showProgress");
		try {
			evalJS("showProgress(" + i + ");");
		} catch (Throwable ex) {
		}
	}

	/**
	 * Both methods need installFocusTraversalPolicy() to have run first, and do nothing unless
	 * hooking is active.
	 */
	public void installFocusTraversalPolicy(FocusTraversalPolicy policy) {
		if(_mdiFocusTraversalPolicy.isUseHook()){
			_mdiFocusTraversalPolicy.hookFocusTraversalPolicy(policy);
		}
	}

	public void uninstallFocusTraversalPolicy(FocusTraversalPolicy policy) {
		if(_mdiFocusTraversalPolicy.isUseHook()){
			_mdiFocusTraversalPolicy.unhookFocusTraversalPolicy(policy);
		}
	}

	public boolean isModal() {
		return false;
	}

	public Container getContainer() {
		return applet.getContentPane();
	}

	
	/**
	 * Returns null when no applet is bound.
	 */
	public Object evalJS(String js){
		if(applet != null){
			// jso is left null, so with an applet bound every call ends in the JSException below;
			// start, showProgress and the login path ignore it, and closeSelf reacts to it.
			JSObject jso = null;//JSObject.getWindow(applet)已随浏览器插件从JDK中去掉,没有网页承载applet
			if (jso != null) {
            	return jso.eval(js);
            }
			throw new JSException("no browser page hosts the applet");
		}
		
		return null;
    }
	
	public Component toComponent() {
		return applet;
	}

	public boolean needClearUIForm() {
		return false;
	}

	public void fireEvent(int eventID) {

	}

	public BillViewer getBillParent(IBillViewer billViewer) {
		return null;
	}

	public BillViewer getBillChild(IBillViewer billViewer) {
		return null;
	}

	public void showTabForm(IChildForm child) {

	}

	public IChildForm getSelectedChildForm() {
		return null;
	}

	public IChildForm getViewerByMetaKey(String metaTableKey) {
		return null;
	}

	/**
	 * Searches only the tab forms, matching each BillUIForm's viewer table key ignoring case;
	 * getBillUIForm below returns the first match.
	 */
	public boolean existBillUIForm(String tableKey) {
		IChildForm form = null;
		if(modelessPanels != null){
			for(int i = 0; i < modelessPanels.size(); i++){
				form = modelessPanels.get(i);
				if(form instanceof BillUIForm 
						&& ((BillUIForm) form).getBillViewer().getMetaTable().Key.equalsIgnoreCase(tableKey)){
					return true;
				}
			}
		}
		
		return false;
	}

	public Object getBillUIForm(String tableKey) {
		IChildForm form = null;
		if(modelessPanels != null){
			for(int i = 0; i < modelessPanels.size(); i++){
				form = modelessPanels.get(i);
				if(form instanceof BillUIForm 
						&& ((BillUIForm) form).getBillViewer().getMetaTable().Key.equalsIgnoreCase(tableKey)){
					return form;
				}
			}
		}
		
		return null;
	}

	/**
	 * A "   |" separator is appended to the text, so repeated messages stay visually divided.
	 */
	public void showMessage(String s) {
		if (messageLabel != null) {
			messageLabel.setText(s + "   |");
		}
	}

	public void setStatusBarText(String s) {
		if (statusBarLabel != null) {
			statusBarLabel.setText(s + "   |");
		}
	}

	//自定义测试代码 start test 
	protected TestUIForm createDemoPanel(){
		// Demo code: a toolbar over a bill form built for one fixed metadata table.
		return new TestUIForm();
	}

	/**
	 * Inner class so the button can reach the static tabbed pane and build new work panels through
	 * the outer instance.
	 */
	private class TestUIForm extends JPanel {
		private static final long serialVersionUID = 1L;

		private BillForm _billForm = null;

		public TestUIForm() {

			LayoutManager layout = new FormLayout("fill:pref:grow",
			        "fill:pref:none,fill:pref:grow");
			setLayout(layout);
			JToolBar toolBar = new JToolBar("toolbar");
			JButton btnTest = new JButton("Test");
			
			btnTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Test clears every tab, shows a prompt, then adds a new demo panel and
					// selects the last component.
					MDIMainObject.tabbedPane.removeAll();
					JOptionPane.showMessageDialog(App.getContentPane(),
					        App.t("请选择一个key"));

					MDIMainObject.tabbedPane.add("Demo",
					        MDIMainObject.this.createWorkPanel());
					int count = MDIMainObject.tabbedPane.getComponentCount();
					MDIMainObject.tabbedPane.setSelectedIndex(count - 1);

				}
			});
			toolBar.add(btnTest);
			toolBar.add(new JButton("Delete"));

			toolBar.add(new JButton("Exit"));

			add(toolBar, new CellConstraints(1, 1, 1, 1));

			_billForm = MDIMainObject.this.createDemoBillForm();
			add(_billForm.toComponent(), new CellConstraints(1, 2, 1, 1));
			
			addComponentListener(new ComponentListener(){
				public void componentHidden(ComponentEvent e) {
					
				}
				public void componentMoved(ComponentEvent e) {
					
				}
				public void componentResized(ComponentEvent e) {
					
				}
				public void componentShown(ComponentEvent e) {
					
				}
				
			});
		}
	}

	private JPanel createWorkPanel() {
		return new TestUIForm();
	}

	/**
	 * Errors building the viewer or loading the archive are only logged, so the form may come back
	 * empty.
	 */
	private BillForm createDemoBillForm() {
		BillForm billForm = BillFormFactory.getInstance().newBillForm();

		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		BillMetaLinkedTable metaTable = billMetaData.MetaTables.Item("changeofficeBill").getLinkedTable();

		DebugUtil.debug("createDemoBillForm.flds.count="
		        + metaTable.MetaFields.Count());

		
		BillViewer billViewer = null;
		try {
			billViewer = new BillViewer(this, null, new BillDocument(App.getGlobalEnv(), metaTable), false);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
		
		// Archive type 0 with language translation off; the local reference is cleared in finally.
		IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
		archive.setTransLang(false);
		
		try {
			archive.load(billForm, metaTable, billViewer);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}finally{
			archive = null;
		}

		return billForm;
	}

	public Image getImage(URL url) {
		return applet.getImage(url);
	}

	public boolean isActive() {
		return applet.isActive();
	}
	
	public void resize(int i, int j){
		applet.resize(i, j);
	}

	/**
	 * The argument must be the JApplet to bind; init and start are then run against it.
	 */
	public void update(Observable o, Object arg) {
		applet = (JApplet) arg;
		init();
		start();
	}
	
	public void hideSliderForm(){
		App.getSlider().dispose();
	}

	public void showSliderForm(String value) {
		SliderFrame slider = App.getSlider();
		slider.setValue(value);
		slider.setVisible(true);
		slider.update(slider.getGraphics());
	}

	//控件绑定
	public Component getMainFrame() {
		return applet;
    }
	
	/**
	 * Field initializers run before either constructor body, so the timer is registered with
	 * TimerMgr before initGlobal.
	 */
	TimerOutTask timer = new TimerOutTask(this,0);
	
	/**
	 * The ID returned by TimerMgr is kept in timerID.
	 */
	int timerID = TimerMgr.INSTANCE.addTimerTask(180, timer, true);
	
	/**
	 * The hook event queue calls this; it only marks the timer active.
	 */
	public void fireHookEvent() {
		this.timer.setActive(true);
	}

	public MainMenuBar getMainMenuBar() {
		return this.mainMenuBar;
    }

	public Component getMainTitle() {
	    return null;
    }

	public Component getMenuTree() {
	    return this.navPanel;
    }

	public Component getMenuTreeTitle() {
	    return null;
    }

	public Component getWorkspace() {
	    return tabbedPane;
    }

	/**
	 * Only property 0 is defined: the tree, Help menu or message label font. Other keys or
	 * properties give null, and the static widgets are read without null checks, so the UI must be
	 * built first.
	 */
	public static Object getUserPropValue(String key, int prop) {//与BillUIHelp.getUserProp对应
		
		Object reValue = null;
		// Keys are matched ignoring case, mirroring setUserPropValue below.
		if("MenuTree".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				reValue = menuTree.getFont();
					break;
			default:
					break;
			}
		}else if("ToolBar".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				reValue = helpMenu.getFont();
					break;
			default: 
					break;
			}
		}else if("StatusBar".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				reValue = messageLabel.getFont();
				break;
			default: 
				break;
			}
		}
		
	    return reValue;
    }

	/**
	 * Values that are not a Font are ignored, as are unknown keys and properties.
	 */
	public static void setUserPropValue(String key, int prop, Object value) {//与BillUIHelp.setUserProp对应
		
		if("MenuTree".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				if(value instanceof Font) setMenuFont((Font)value);
				break;
			default:
					break;
			}
		}else if("ToolBar".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				if(value instanceof Font) setToolBarFont((Font)value);
					break;
			default: 
					break;
			}
		}else if("StatusBar".equalsIgnoreCase(key)){
			switch(prop){
			case 0:
				if(value instanceof Font) setStatusBarFont((Font)value);
				break;
			default: 
				break;
			}
		}
    }

	//以下未实现方法
	public void createViewID(IBillViewer billViewer) throws Throwable {
				
	}

	public void removeViewer(String clientID, String viewID) {
	    
    }

	public boolean isWebMid() {
	    return false;
    }

	public void showDialog(JDialog dialog) {
	    
    }

	public void showErrorBox(Throwable ex) {
	    UIErrorCenter.report(null, ex);
	    
    }

	/**
	 * Ignored when no ToolGroup exists, that is without EmbeddedTabNav.
	 */
	public void activeNavItem(int index) {
		if(groupTool != null){
			groupTool.setSelectedIndex(index);
		}
	}

   public void fireReturn(IChildForm child) {

	}
   
   public void clearAllChild() {
   }
}
