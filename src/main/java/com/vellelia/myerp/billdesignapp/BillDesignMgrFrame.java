/*
 * Hosts the bill designer as a maximized top-level window. The constructor installs the applet UI
 * and form factories, registers the client bill-meta manager, and then builds a BillDesignMgrPane
 * that starts on the remote login screen. The application directory, found from where the class
 * was loaded, locates the attribute-sort file, the local config resolver and the history
 * properties file. The frame serves the pane as both root listener and history store. Closing
 * through the window or through fireClose saves the history last given to setHistoryInfo, cleans
 * up for the current server and exits the JVM. Most other listener methods are empty or return
 * null, false, zero or an empty string.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.factory.AppletBillFormUIElementFactory;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billui.factory.AppletBillUIElementFactory;
import com.vellelia.myerp.billui.factory.BillUIFactory;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;
import com.vellelia.myerp.designer.HistoryInfo;
import com.vellelia.myerp.designer.IHistory;
import com.vellelia.myerp.exception.BKException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import javax.swing.JFrame;

public class BillDesignMgrFrame extends JFrame implements IRootListener , IStartup , IHistory {

	private static final long serialVersionUID = 1L;
	private String _appPath = null;
	private BillDesignerLocalConfigResolver _appConfigResolver = null;

	public BillDesignMgrFrame(String title) {
		super(title);

		// Compares the version strings character by character, ignoring case, against 1.6.0_14. A
		// smaller result only shows a warning, and startup continues.
		if (System.getProperty("java.version").compareToIgnoreCase("1.6.0_14") < 0) {
			JOptionPaneEx.showMessageDialog(this, "您的JRE版本过低,建议更新至1.6.0_14以上版本");
		}
		
		// Both factories are installed before __init builds the panes.
		AppletBillUIElementFactory uiFactory = new AppletBillUIElementFactory();
		BillUIFactory.setInstance(uiFactory);

		AppletBillFormUIElementFactory formFactory = new AppletBillFormUIElementFactory();
		BillFormFactory.setInstance(formFactory);
		// Bills are read as the desktop client reads them.
		BillMetaUtil.register(MDIMainObject.clientBillMetaMgr());

		// Closing is handled by the window listener added in __init, which asks the pane first and
		// exits only if it agrees.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setSize(500, 400);
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.__init();
		this.setVisible(true);
	}

	/**
	 * Order matters here. The app path is resolved first because the sort config, the config
	 * resolver and the pane's path all come from it. The pane must be the content pane before the
	 * window listener or getServer casts it.
	 */
	private void __init() {
		_appPath = this.getAppPath(BillDesignMgrPane.class);

		// 读取属性排序配置
		AttrSortConfig config = new AttrSortConfig();
		try {
			// A missing attrsort.txt is only printed. The config stays as newly constructed and
			// startup continues.
			config.read(new FileInputStream(_appPath + File.separatorChar + "attrsort.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		_appConfigResolver = new BillDesignerLocalConfigResolver(_appPath);
		DomAttributeSortPersist persist = new DomAttributeSortPersist(config);
		BillDesignMgrPane pane = new BillDesignMgrPane(persist, this, this);
		pane.setAppConfigResolver(_appConfigResolver);
		pane.setAppPath(_appPath);
		
		// Pushes the login pane, so the first screen the user sees is the remote login.
		pane.startRemote();

		this.setContentPane(pane);
		
		this.addWindowListener(new WindowListener(){

			@Override
			public void windowActivated(WindowEvent e) {}

			@Override
			public void windowClosed(WindowEvent e) {}

			@Override
			public void windowClosing(WindowEvent e) {
				// The cast relies on the content pane still being the BillDesignMgrPane set in
				// __init.
				BillDesignMgrPane pane = (BillDesignMgrPane)BillDesignMgrFrame.this.getContentPane();
				// If an open bill designer refuses to close, onClose returns false and the window
				// stays open.
				if (pane.onClose()) {
					BillCommonTools.cleanup(pane.getServer());
					// Saves whatever HistoryInfo was last passed to setHistoryInfo; a null value
					// writes nothing.
					saveHistory(_historyInfo);
					System.exit(0);
				}
			}

			@Override
			public void windowDeactivated(WindowEvent e) {}

			@Override
			public void windowDeiconified(WindowEvent e) {}

			@Override
			public void windowIconified(WindowEvent e) {}

			@Override
			public void windowOpened(WindowEvent e) {}
			
		});
		
		App.init(this, false);
	}
	
	/**
	 * Finds the directory that holds this class, or that holds its jar. It asks the class loader
	 * for the class file's URL and trims the resource path off the end.
	 */
	public String getAppPath(Class cls) {
		ClassLoader loader = cls.getClassLoader();
		String clsName = cls.getName() + ".class";
		Package pack = cls.getPackage();
		String path = "";

		// With no package, path stays empty and clsName keeps the full class name.
		if (pack != null) {
			String packName = pack.getName();
			// Strips the package prefix and its dot, so a.b.C.class becomes C.class.
			clsName = clsName.substring(packName.length() + 1);

			// Turns the dotted package into a slash path with a trailing slash; for example, a.b
			// becomes a/b/.
			if (packName.indexOf(".") < 0) path = packName + "/";

			else {
				int start = 0, end = 0;
				end = packName.indexOf(".");
				while (end != -1) {
					path = (path + packName.substring(start, end) + "/");
					start = end + 1;
					end = packName.indexOf(".", start);
				}
				path = path + packName.substring(start) + "/";
			}
		}

		URL url = loader.getResource(path + clsName);
		String realPath = url.getPath();

		// For a jar URL the path itself starts with file:. Example:
		// file:/opt/app/x.jar!/a/b/C.class becomes /opt/app/x.jar!/a/b/C.class.
		int pos = realPath.indexOf("file:");

		if (pos > -1) realPath = realPath.substring(pos + 5);

		pos = realPath.indexOf(path + clsName);
		// Cuts off the resource path and the slash before it, so the example becomes
		// /opt/app/x.jar!. A class directory such as /opt/app/classes/a/b/C.class becomes
		// /opt/app/classes.
		realPath = realPath.substring(0, pos - 1);

		// A trailing ! marks a jar, and dropping the last segment leaves the jar's folder. The
		// example becomes /opt/app.
		if (realPath.endsWith("!")) realPath = realPath.substring(0, realPath.lastIndexOf("/"));

		try {
			// Decodes URL escapes such as %20 so the result works as a file path.
			realPath = URLDecoder.decode(realPath, "utf-8");
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}

		return realPath;
	}

	public static void main(String[] args) {
		new BillDesignMgrFrame("单据设计");
	}
	
	// Listener实现相关
	
	public void fireChangeClose(boolean close) {
	}

	public Component toComponent() {		
		return null;
	}

	public Object eval(String exp, String des) {	
		return null;
	}

	public Object evalJS(String js) {		
		return null;
	}

	public boolean existBillUIForm(String tableKey) {
		return false;
	}

	public void exit() {
	}

	public Object getBillUIForm(String tableKey) {
		return null;
	}

	public Container getContainer() {
		return null;
	}

	public boolean getDividerAutoscrolls() {
		return false;
	}

	public boolean getDividerReSize() {
		return false;
	}

	public int getDividerSize() {
		return 0;
	}

	public Image getImage(URL url) {
		return null;
	}

	public String getLoginUIIni(String section, String name) {
		return "";
	}

	public IBillViewer getSelectedBillViewer() {
		return null;
	}

	/**
	 * Both methods delegate to the pane, which returns null until its login pane exists.
	 */
	public String getServer() {
		BillDesignMgrPane pane = (BillDesignMgrPane)this.getContentPane();
		return pane.getServer();
	}

	public String getService() {
		BillDesignMgrPane pane = (BillDesignMgrPane)this.getContentPane();
		return pane.getService();
	}

	public void handleSubsysEntry(String sText, String sEntryName) throws Throwable {		
	}

	public void refreshAllMenu() throws Throwable {
	}

	public void repaintAllMenu() throws Throwable {
	}

	public void showMessage(String message) {
	}

	public void showProgress(int progress) {
	}

	public void start() {	
	}

	public void destroy() {
	}

	public void setDocumentTitle(String title) {
		this.setTitle(title);
	}

	@Override
	public void setStatusBarText(String text) {
	}

	@Override
	public void fireClose() {
		// Performs the same shutdown as the window listener, but does not ask the pane's onClose
		// first.
		saveHistory(_historyInfo);
		BillCommonTools.cleanup(this.getServer());
		this.dispose();
		System.exit(0);
	}
	
	/**
	 * Base name of the properties file in the app directory that holds the saved login values.
	 */
	private static final String HISTORY_CONFIG = "RemoteHistory";

	@Override
	public HistoryInfo loadHistory() {
		Properties ps = new Properties();
		String fp = _appPath;
		String fileName = fp + "/" + HISTORY_CONFIG + ".properties";
		try {
		   ps.load(new FileInputStream(fileName));
		   String server = ps.getProperty("server");
		   String service = ps.getProperty("service");
		   String userID = ps.getProperty("userid");
		   String dsn = ps.getProperty("dsn");
		   HistoryInfo info = new HistoryInfo();
		   info.server = server;
		   info.service = service;
		   info.userID = userID;
		   info.dsn = dsn;
		   
		   String initStatus = ps.getProperty("InitStatus");
		   String auditedStatus = ps.getProperty("AuditedStatus");
		   
		   BillDesignSetting.setInitStatus((StringUtil.isBlankOrStrNull(initStatus)) ? "Init":initStatus);
		   BillDesignSetting.setAuditedStatus((StringUtil.isBlankOrStrNull(auditedStatus)) ? "Audited":auditedStatus);
		   
		   return info;
		} catch (FileNotFoundException e) {
		   e.printStackTrace();
		} catch (IOException e) {
		   e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void saveHistory(HistoryInfo info) {
		String fp = _appPath;
		String fileName = fp + "/" + HISTORY_CONFIG + ".properties";
		Properties ps = new Properties();
		
		// A null info leaves the existing file untouched. The two status names are read back from
		// BillDesignSetting, so they round-trip with loadHistory.
		if (info != null) {
			ps.put("server", info.server);
			ps.put("service", info.service);
			ps.put("userid", info.userID);
			ps.put("dsn", info.dsn);
			ps.put("InitStatus", BillDesignSetting.getInitStatus());
			ps.put("AuditedStatus", BillDesignSetting.getAuditedStatus());
			
			try {
				   ps.store(new FileOutputStream(fileName), "History");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null until setHistoryInfo is called; written out when the application closes.
	 */
	private HistoryInfo _historyInfo;
	@Override
	public void setHistoryInfo(HistoryInfo info) {
		_historyInfo = info;
	}
}
