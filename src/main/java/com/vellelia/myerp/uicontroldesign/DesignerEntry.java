/*
 * Starts the designer, either as an applet or as a desktop application. init installs several
 * process-wide statics once each (request factory, ID generator, context stub, App instance, RFC
 * listener). It then compiles dynamic methods, builds product table keys, and creates tables and
 * imports initial data through one shared context. After that it registers bill meta management,
 * starts the debug thread and initializes the main pane. main sets startup flags, builds an entry
 * and gives it a server and service; runAsApplication then calls init and start itself and hosts
 * the applet in a maximized frame.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.XSDReader;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.initializedata.InitializeData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.DatabaseTableCreator;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.mid.proxy.core.MidSrvRFC;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import unnamed.MapContextLoader;
import unnamed.ShowFrameTask;
import unnamed.DesignerCloseListener;
import unnamed.PrintingExceptionHandler;
import unnamed.BillMetaManager;
import unnamed.MidUiRecorder;
import unnamed.IdGenerator;
import unnamed.LocalRequestFactory;
import unnamed.DebugManagerHolder;
import unnamed.MainApplet;

public class DesignerEntry extends JApplet {
	/**
	 * Main pane behind the applet, created lazily by init or by either setter, so whichever of
	 * them runs first builds the single instance the others reuse.
	 */
	public MainApplet mdiMainObj = null;

	public DesignerEntry() {
	}

	@Override
	public void init() {
		XSDReader._path = DesignerUtil.getAppPath();
		// main and the setters may already have built the pane; creating it only when null means a
		// second init keeps the same instance.
		if (mdiMainObj == null) {
			mdiMainObj = new MainApplet(this);
			DesignerUtil.designPane = mdiMainObj;
		}

		{
			WebContext.setNeedInit(false);
			// Requests made through Request.FACTORY from here on go to a LocalRequestFactory bound
			// to this entry.
			Request.FACTORY = new LocalRequestFactory(this);

			// The statics below are each filled at most once with double-checked locking: the
			// outer test skips the lock on later calls, and the inner test under the class lock
			// stops two threads that both saw null from installing two instances.
			if (BillDocument.getGenNewID() == null) {
				synchronized (BillDocument.class) {
					if (BillDocument.getGenNewID() == null) {
						BillDocument.setGenNewID(new IdGenerator(this));
					}
				}
			}

			if (ContextUtil.stub == null) {
				synchronized (ContextUtil.class) {
					if (ContextUtil.stub == null) {
						ContextUtil.stub = new MidUiRecorder(this);
					}
				}
			}

			if (App.getInstance() == null) {
				synchronized (App.class) {
					if (App.getInstance() == null) {
						// App is initialized in its web form with the main pane, and only when no
						// App instance exists yet.
						App.init4Web(mdiMainObj);
					}
				}
			}

			if (MidSrvRFC.RFC_LISTENER == null) {
				synchronized (MidSrvRFC.class) {
					if (MidSrvRFC.RFC_LISTENER == null) {
						MidSrvRFC.RFC_LISTENER = WebContext.WEB_RFCLISTENER;
					}
				}
			}

			// 编译并生成Class服务
			{
				// Any result other than the exact string "success" is treated as error text and
				// shown on the designer console, and startup carries on.
				String compileResult = MidInvokeDynamicMethod.compiler();
				if (!compileResult.equals("success")) {
					DesignerMessage.instance.showMessage(compileResult);
				}
			}

			{
				// This step and the table and data steps below catch Throwable and show it wrapped
				// in an error box, so one failure does not stop the rest of init.
				try {
					YigoLicenseUtil.buildProductTableKeys();
				} catch (Throwable ex) {
					App.showErrorBox(new RuntimeException("根据配置产品标识失败", ex));
				}
			}

			// One context serves both table creation and data import, and it is completed and
			// closed only after both have run.
			MBillContext context = (MBillContext) MapContextLoader
					.createContext();

			{
				try {
					DatabaseTableCreator tableCreator = new DatabaseTableCreator();
					tableCreator.createTable(context);
				} catch (Throwable ex) {
					App.showErrorBox(new RuntimeException("根据配置初始化建表失败", ex));
				}
			}

			{
				try {
					InitializeData.xml2db(context);
				} catch (Throwable ex) {
					App.showErrorBox(new RuntimeException("初始化数据导入出错", ex));
				} finally {
					// setComplete runs even when the import fails, and its own errors are
					// swallowed so that CloseUtil.close is still reached.
					try {
						context.setComplete();
					} catch (Throwable ignoreExcept) {
					}
					CloseUtil.close(context);
				}
			}

			// Init invokers run only after tables and initial data have been attempted.
			MapContextLoader.invokeInitInvokers();

			// 产品单据运行时注册单据元数据管理
			BillMetaUtil.register(new BillMetaManager(this));

			DebugManagerHolder.instance.startDebugThread();

			// The pane is initialized last, once every global above is in place; outside design
			// mode MainApplet.shutdown is called right after.
			mdiMainObj.initialize();
			// main sets designModeEnabled only when its first argument is NoJavaDebug.
			if (!DesignerUtil.designModeEnabled) {
				MainApplet.shutdown();
			}

			System.out.println("SPM.getServerPath()="
					+ SPM.getServerPath()
					+ java.io.File.separator + "dog");
		}
	}

	@Override
	public void start() {
		// Needs mdiMainObj to exist already, which init or one of the setters guarantees.
		mdiMainObj.start();
	}

	/**
	 * main calls this after setAPP_SERVER; it creates the pane if needed, publishes it as
	 * DesignerUtil.designPane and hands it the service name.
	 */
	public void setAPP_SERVICE(String svr) {
		if (mdiMainObj == null) {
			mdiMainObj = new MainApplet(this);
		}
		DesignerUtil.designPane = mdiMainObj;
		mdiMainObj.setService(svr);
	}

	/**
	 * Unlike setAPP_SERVICE, this does not publish the pane to DesignerUtil.designPane.
	 */
	public void setAPP_SERVER(String svr) {
		if (mdiMainObj == null) {
			mdiMainObj = new MainApplet(this);
		}
		mdiMainObj.setServer(svr);
	}

	public static void main(String[] args) {
		// For example, args {"NoJavaDebug"} turns design mode on, while an empty args array leaves
		// the flag untouched.
		if (args.length > 0 && "NoJavaDebug".equals(args[0])) {
			DesignerUtil.designModeEnabled = true;
		}
		DataConstant.isNewDesigner = true;

		// The handler covers only the launching thread; other threads keep their own handlers.
		Thread.currentThread().setUncaughtExceptionHandler(
				new PrintingExceptionHandler());
		// Input-method composition text is shown in a window below the caret instead of inline.
		System.setProperty("java.awt.im.style", "below-the-spot");

		try {
			// A failure to load core properties is printed and startup goes on regardless.
			try {
				DesignerUtil.initCoreProperties();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			DesignerEntry demo = new DesignerEntry();
			demo.mdiMainObj = new MainApplet(demo);
			DesignerUtil.designPane = demo.mdiMainObj;
			// SharedBundle is given localhost:8089 and yigo, and whatever it returns is passed on
			// to the pane.
			demo.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			demo.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
			demo.runAsApplication();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void runAsApplication() {
		runAsApplication("Yigo管理软件CAD");
	}

	/**
	 * With no browser to drive the applet lifecycle, init and start are called here by hand before
	 * the applet is placed in its own frame.
	 */
	public void runAsApplication(String title) {
		this.init();
		this.start();

		final JFrame mainFrame = new JFrame(title);
		mainFrame.getContentPane().add(this);
		// The window close button does nothing by itself; closing is left to the
		// DesignerCloseListener added below.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		Rectangle maximumWindowBounds = localGraphicsEnvironment
				.getMaximumWindowBounds();
		// getMaximumWindowBounds leaves out taskbars, so the frame already fills the usable screen
		// area before it is asked to maximize.
		mainFrame.setBounds(maximumWindowBounds);
		int extendedState = mainFrame.getExtendedState();
		// ORing the flags keeps any existing state bits and adds maximizing in both directions.
		mainFrame.setExtendedState(extendedState | JFrame.MAXIMIZED_BOTH);

		mainFrame.addWindowListener(new DesignerCloseListener(this, mainFrame));

		// Showing the frame is queued on the event dispatch thread, so this method returns before
		// the window appears.
		SwingUtilities.invokeLater(new ShowFrameTask(this, mainFrame));
		return;
	}
}
