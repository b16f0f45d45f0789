/*
 * Resolves pluggable service implementations by key: each key is mapped to a class name through
 * SharedBundle's invoke properties and instantiated reflectively through RttiUtil, with failures
 * logged and turned into null. The create* service accessors build on that: each keeps its result
 * in a static field, so the first non-null instance, either configured or the caller's default, is
 * reused by later calls. Bill documents and viewers are built fresh on every call and fall back to
 * fixed built-in classes. Class names that once failed to load are remembered in a shared set so
 * later lookups skip reflection.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IPrintManager;
import com.vellelia.myerp.soa.ICloudProvider;

import java.util.HashSet;
import java.util.Set;

public final class Factories {

	/**
	 * Class names whose loading threw ClassNotFoundException, shared by both create variants so a
	 * missing class is reported with a short log line instead of retrying reflection; entries are
	 * never removed.
	 */
	private static final Set<String> NOCLASS = new HashSet<String>();

	/**
	 * Lazily filled singletons, one per service interface; each stays null until its accessor gets
	 * a non-null instance, after which that instance is returned unchanged.
	 */
	private static IRfcMenuOptFactory rfcMenuOptFactory;
	private static IWebComponentFactory compFactory;
	private static IFavoriteStore favoriteStore;
	private static IBillDocStore billDocStore;
	private static IBillDocIndexerInvoker bdIndexerInvoker;
	private static IBillViewerIndexerInvoker bvIndexerInvoker;
	private static ICloudQueryInvoker cloudQueryInvoker;
	private static IUICommand uiCmd;
	private static IStaticPageStore staticPageStore;
	@Deprecated
	private static IListDataSourceCache listDataSourceCache;

	private static IWebClientCacheHandler clientCacheHandler;
	private static IWebExceptionCallback expCallback;
	private static ILoginCenter loginCenter;
	private static ISQLChecker SQLChecker;
	private static IProperties properties;
	private static IAttachmentMgr attachmentMgr;
	private static IBillMetaMgr billmetaMgr;
	private static IMetaRightCache metaRightCache;
	private static IJMSManager jmsMgr;
	private static IVarCacheManager varMgr;
	private static IDicCacheManager dicMgr;
	private static IMLogMgrImpl mLogMgr;
	private static IMMessageImpl mmessage;
	private static IQREncoder qrEncoder;
	private static IImageCompress imageCompress;

	private static ICloudProvider cloudPrivder;

	private static ISMSSender smsSender;

	private static IBillLockNumber billLockNum;

	private static IDataCache dataCache;

	private static IBillViewerManager viewerMgr;

	private static IPrintManager printMgr;
	
	private static IWebBillViewerProvider wbvProvider;

	private static IWebUIAuthChecker webUIAuthChecker;

	/**
	 * Returns a new instance of the class configured for key, loaded through cl, or null when no
	 * usable mapping exists or construction fails; the accessors below treat null as "use the
	 * default".
	 */
	public static final Object create(final String key, final ClassLoader cl) {
		String className = null;
		try {
			className = SharedBundle.getInvokeProperties(key, false);
			// Checked before the blank test so a previously missing class short-circuits with a
			// log line; a null name is simply absent from the set.
			if (NOCLASS.contains(className)) {
				DebugUtil.error("class not found:" + className);
				return null;
			}

			if (StringUtil.isBlankOrNull(className)) {
				return null;
			}
			// A lookup that yields the key itself, e.g. "intf.IUICommand" resolving to
			// "INTF.IUICommand", is treated as no mapping rather than as a class name.
			if (className.equalsIgnoreCase(key)) {
				return null;
			}

			return RttiUtil.instance(className, cl);
		} catch (final ClassNotFoundException e) {
			// Only ClassNotFoundException is remembered; other failures, such as a throwing
			// constructor, are logged but retried on the next call.
			if (className != null) {
				NOCLASS.add(className);
			}
			DebugUtil.error(e);
			return null;
		} catch (final Throwable ex) {
			DebugUtil.error(ex);
			return null;
		}
	}

	/**
	 * Uses the current thread's context class loader, so the class loader used depends on the
	 * calling thread.
	 */
	public static final Object create(final String key) {
		return create(key, Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Same resolution rules as the two-argument form, but invokes the constructor matching clz
	 * with arguments obj; clz and obj go straight to RttiUtil and must line up by position.
	 */
	public static final Object create(final String key, final ClassLoader cl, final Class<?>[] clz, final Object[] obj) {
		String className = null;
		try {
			className = SharedBundle.getInvokeProperties(key, false);
			if (NOCLASS.contains(className)) {
				DebugUtil.error("class not found:" + className);
				return null;
			}

			if (StringUtil.isBlankOrNull(className)) {
				return null;
			}
			if (className.equalsIgnoreCase(key)) {
				return null;
			}

			// Instantiation uses the current thread's context class loader.
			return RttiUtil.instance(className, clz, obj, Thread.currentThread().getContextClassLoader());
		} catch (final ClassNotFoundException e) {
			if (className != null) {
				NOCLASS.add(className);
			}
			DebugUtil.error(e);
			return null;
		} catch (final Throwable ex) {
			DebugUtil.error(ex);
			return null;
		}
	}

	public static final Object create(final String key, final Class<?>[] clz, final Object[] obj) {
		return create(key, Thread.currentThread().getContextClassLoader(), clz, obj);
	}

	/**
	 * Builds a new bill document on every call; nothing is cached. args[0] must be a Class[] of
	 * constructor parameter types and args[1] the matching Object[]; fewer than two args throws
	 * ArrayIndexOutOfBoundsException. If no configured class yields an instance, the built-in
	 * BillDocument class is constructed with the same arguments, and any failure there propagates
	 * to the caller instead of becoming null.
	 */
	public static IBillDocument createBillDocument(final Object... args) throws Throwable {
		IBillDocument dao = (IBillDocument) create("intf.IBillDocument", (Class[]) args[0], (Object[]) args[1]);

		if (dao == null) {
			dao = (IBillDocument) RttiUtil.instance("com.vellelia.myerp.billmeta.BillDocument", (Class[]) args[0],
					(Object[]) args[1], Thread.currentThread().getContextClassLoader());
		}
		return dao;
	}

	/**
	 * Same pattern as createBillDocument, falling back to the built-in BillViewer class with the
	 * same constructor arguments.
	 */
	public static IBillViewer createBillViewer(final Object... args) throws Throwable {
		IBillViewer vao = (IBillViewer) create("intf.IBillViewer", (Class[]) args[0], (Object[]) args[1]);
		if (vao == null) {
			vao = (IBillViewer) RttiUtil.instance("com.vellelia.myerp.billui.BillViewer", (Class[]) args[0],
					(Object[]) args[1], Thread.currentThread().getContextClassLoader());
		}
		return vao;
	}

	/**
	 * Synchronized, so concurrent first calls cannot both create an instance. The configured class
	 * wins over def; def is stored only when no configured instance is produced, and any def
	 * passed once the field is set is ignored. If both are null the field stays null and the next
	 * call retries the lookup.
	 */
	public static synchronized IRfcMenuOptFactory createRFCMenuOptFactory(final IRfcMenuOptFactory def) {
		if (rfcMenuOptFactory == null) {
			rfcMenuOptFactory = (IRfcMenuOptFactory) create("intf.IRfcMenuOptFactory");
		}
		// Falls back to the caller's default, which is then cached exactly like a configured
		// instance.
		if (rfcMenuOptFactory == null) {
			rfcMenuOptFactory = def;
		}
		return rfcMenuOptFactory;
	}

	public static synchronized IWebComponentFactory createWebComponentFactory(final IWebComponentFactory def) {
		if (compFactory == null) {
			compFactory = (IWebComponentFactory) create("intf.IWebComponentFactory");
		}
		if (compFactory == null) {
			compFactory = def;
		}
		return compFactory;
	}

	public static synchronized IFavoriteStore createFavoriteStore(final IFavoriteStore def) {
		if (favoriteStore == null) {
			favoriteStore = (IFavoriteStore) create("intf.IFavoriteStore");
		}
		if (favoriteStore == null) {
			favoriteStore = def;
		}
		return favoriteStore;
	}

	public static synchronized IBillDocStore createBillDocStore(final IBillDocStore def) {
		if (billDocStore == null) {
			billDocStore = (IBillDocStore) create("intf.IBillDocStore");
		}
		if (billDocStore == null) {
			billDocStore = def;
		}
		return billDocStore;
	}

	public static synchronized IBillDocIndexerInvoker createBillDocIndexerInvoker(final IBillDocIndexerInvoker def) {
		if (bdIndexerInvoker == null) {
			bdIndexerInvoker = (IBillDocIndexerInvoker) create("intf.IBillDocIndexerInvoker");
		}
		if (bdIndexerInvoker == null) {
			bdIndexerInvoker = def;
		}
		return bdIndexerInvoker;
	}

	public static synchronized IBillViewerIndexerInvoker createBillViewerIndexerInvoker(
			final IBillViewerIndexerInvoker def) {
		if (bvIndexerInvoker == null) {
			bvIndexerInvoker = (IBillViewerIndexerInvoker) create("intf.IBillViewerIndexerInvoker");
		}
		if (bvIndexerInvoker == null) {
			bvIndexerInvoker = def;
		}
		return bvIndexerInvoker;
	}

	public static synchronized ICloudQueryInvoker createCloudQueryInvoker(final ICloudQueryInvoker def) {
		if (cloudQueryInvoker == null) {
			cloudQueryInvoker = (ICloudQueryInvoker) create("intf.ICloudQueryInvoker");
		}
		if (cloudQueryInvoker == null) {
			cloudQueryInvoker = def;
		}
		return cloudQueryInvoker;
	}

	public static synchronized IUICommand createUICommand(final IUICommand def) {
		if (uiCmd == null) {
			uiCmd = (IUICommand) create("intf.IUICommand");
		}
		if (uiCmd == null) {
			uiCmd = def;
		}
		return uiCmd;
	}

	public static synchronized IStaticPageStore createStaticPageStore(final IStaticPageStore def) {
		if (staticPageStore == null) {
			staticPageStore = (IStaticPageStore) create("intf.IStaticPageStore");
		}
		if (staticPageStore == null) {
			staticPageStore = def;
		}
		return staticPageStore;
	}

	@Deprecated
	public static synchronized IListDataSourceCache createListDataSourceCache(final IListDataSourceCache def) {
		if (listDataSourceCache == null) {
			listDataSourceCache = (IListDataSourceCache) create("intf.IListDataSourceCache");
		}
		if (listDataSourceCache == null) {
			listDataSourceCache = def;
		}
		return listDataSourceCache;
	}

	public static synchronized IWebClientCacheHandler createWebClientCacheHandler(final IWebClientCacheHandler def) {
		if (clientCacheHandler == null) {
			clientCacheHandler = (IWebClientCacheHandler) create("intf.IWebClientCacheHandler");
		}
		if (clientCacheHandler == null) {
			clientCacheHandler = def;
		}
		return clientCacheHandler;
	}

	public static synchronized IWebExceptionCallback createWebExceptionCallback(final IWebExceptionCallback def) {
		if (expCallback == null) {
			expCallback = (IWebExceptionCallback) create("intf.IWebExceptionCallback");
		}
		if (expCallback == null) {
			expCallback = def;
		}
		return expCallback;
	}

	public static synchronized ILoginCenter createLoginCenter(final ILoginCenter def) {
		if (loginCenter == null) {
			loginCenter = (ILoginCenter) create("intf.ILoginCenter");
		}
		if (loginCenter == null) {
			loginCenter = def;
		}
		return loginCenter;
	}

	/**
	 * This accessor and those after it are not synchronized; otherwise the same
	 * configured-then-default caching rule applies.
	 */
	public static ISQLChecker createSQLChecker(final ISQLChecker def) {
		if (SQLChecker == null) {
			SQLChecker = (ISQLChecker) create("intf.ISQLChecker");
		}
		if (SQLChecker == null) {
			SQLChecker = def;
		}
		return SQLChecker;
	}

	public static IProperties createProperties(final IProperties def) {
		if (properties == null) {
			// Passes the context class loader explicitly, which is the same loader the
			// one-argument create uses.
			properties = (IProperties) create("intf.IProperties", Thread.currentThread().getContextClassLoader());
		}
		if (properties == null) {
			properties = def;
		}
		return properties;
	}

	public static IAttachmentMgr createAttachmentMgr(final IAttachmentMgr def) {
		if (attachmentMgr == null) {
			attachmentMgr = (IAttachmentMgr) create("intf.IAttachmentMgr");
		}
		if (attachmentMgr == null) {
			attachmentMgr = def;
		}
		return attachmentMgr;
	}

	public static IBillMetaMgr createBillMetaMgr(final IBillMetaMgr def) {
		if (billmetaMgr == null) {
			billmetaMgr = (IBillMetaMgr) create("intf.IBillMetaMgr");
		}
		if (billmetaMgr == null) {
			billmetaMgr = def;
		}
		return billmetaMgr;
	}

	public static IMetaRightCache createMetaRightCache(final IMetaRightCache def) {
		if (metaRightCache == null) {
			metaRightCache = (IMetaRightCache) create("intf.IMetaRightCache");
		}
		if (metaRightCache == null) {
			metaRightCache = def;
		}
		return metaRightCache;
	}

	public static IJMSManager createJMSManager(final IJMSManager def) {
		if (jmsMgr == null) {
			jmsMgr = (IJMSManager) create("intf.IJMSManager");
		}
		if (jmsMgr == null) {
			jmsMgr = def;
		}
		return jmsMgr;
	}

	public static IVarCacheManager createVarManager(final IVarCacheManager def) {
		if (varMgr == null) {
			varMgr = (IVarCacheManager) create("intf.IVarCacheManager");
		}
		if (varMgr == null) {
			varMgr = def;
		}
		return varMgr;
	}

	public static IDicCacheManager createDicManager(final IDicCacheManager def) {
		if (dicMgr == null) {
			dicMgr = (IDicCacheManager) create("intf.IDicCacheManager");
		}
		if (dicMgr == null) {
			dicMgr = def;
		}
		return dicMgr;
	}

	public static IMLogMgrImpl createMLogMgr(final IMLogMgrImpl def) {
		if (mLogMgr == null) {
			mLogMgr = (IMLogMgrImpl) create("intf.IMLogMgrImpl");
		}
		if (mLogMgr == null) {
			mLogMgr = def;
		}
		return mLogMgr;
	}

	public static IMMessageImpl createMMessage(final IMMessageImpl def) {
		if (mmessage == null) {
			mmessage = (IMMessageImpl) create("intf.IMMessageImpl");
		}
		if (mmessage == null) {
			mmessage = def;
		}
		return mmessage;
	}

	public static IQREncoder createQREncoder(final IQREncoder def) {
		if (qrEncoder == null) {
			qrEncoder = (IQREncoder) create("intf.IQREncoder");
		}
		if (qrEncoder == null) {
			qrEncoder = def;
		}
		return qrEncoder;
	}

	public static IImageCompress createImageCompress(final IImageCompress def) {
		if (imageCompress == null) {
			imageCompress = (IImageCompress) create("intf.IImageCompress");
		}
		if (imageCompress == null) {
			imageCompress = def;
		}
		return imageCompress;
	}

	/**
	 * args, when given, must hold a Class[] and a matching Object[] for the constructor, as in
	 * createBillDocument; they are only used while no provider is cached. A configured class still
	 * takes priority over def.
	 */
	public static ICloudProvider createCloudProvider(final ICloudProvider def, final Object... args) {
		if (cloudPrivder == null) {
			if (args.length > 0) {
				cloudPrivder = (ICloudProvider) create("intf.ICloudProvider", (Class[]) args[0], (Object[]) args[1]);
			} else {
				cloudPrivder = (ICloudProvider) create("intf.ICloudProvider");
			}
		}
		if (cloudPrivder == null) {
			cloudPrivder = def;
		}
		return cloudPrivder;
	}

	/**
	 * Like createCloudProvider, but when nothing is configured and def is null it tries the
	 * built-in SendSMS class through its no-argument form.
	 */
	public static ISMSSender createSMSSender(ISMSSender def, final Object... args) {
		if (smsSender == null) {
			if (args.length > 0) {
				smsSender = (ISMSSender) create("intf.ISMSSender", (Class[]) args[0], (Object[]) args[1]);
			} else {
				smsSender = (ISMSSender) create("intf.ISMSSender");
			}
		}
		if (smsSender == null) {
			if (def == null) {
				try {
					def = (ISMSSender) RttiUtil.instance("com.vellelia.myerp.common.sms.SendSMS");
				} catch (final Throwable ignore) {
					// A failure here is only printed; def stays null, so the field stays null and
					// a later call repeats both attempts.
					ignore.printStackTrace();
				}
			}
			smsSender = def;
		}
		return smsSender;
	}

	public static IBillLockNumber createBillLockNumber(final IBillLockNumber def) {
		if (billLockNum == null) {
			billLockNum = (IBillLockNumber) create("intf.IBillLockNumber");
		}
		if (billLockNum == null) {
			billLockNum = def;
		}
		return billLockNum;
	}

	/**
	 * Returns the cached IDataCache, following the same configured-then-default rule as the other
	 * accessors.
	 */
	public static IDataCache createDateCache(final IDataCache def) {
		if (dataCache == null) {
			dataCache = (IDataCache) create("intf.IDataCache");
		}
		if (dataCache == null) {
			dataCache = def;
		}
		return dataCache;
	}

	public static IBillViewerManager createBillViewerMgr(final IBillViewerManager def) {
		if (viewerMgr == null) {
			viewerMgr = (IBillViewerManager) create("intf.IBillViewerManager");
		}
		if (viewerMgr == null) {
			viewerMgr = def;
		}
		return viewerMgr;
	}

	public static IPrintManager createPrintMgr(final IPrintManager def) {
		if (printMgr == null) {
			printMgr = (IPrintManager) create("intf.IPrintManager");
		}
		if (printMgr == null) {
			printMgr = def;
		}
		return printMgr;
	}

	public static IWebBillViewerProvider createWebBillViewerProvider(final IWebBillViewerProvider def) {
		if (wbvProvider == null) {
			wbvProvider = (IWebBillViewerProvider) create("intf.IWebBillViewerProvider");
		}
		if (wbvProvider == null) {
			wbvProvider = def;
		}
		return wbvProvider;
	}

	public static IWebUIAuthChecker createWebUIAuthChecker(final IWebUIAuthChecker def) {
		if (webUIAuthChecker == null) {
			webUIAuthChecker = (IWebUIAuthChecker) create("intf.IWebUIAuthChecker");
		}
		if (webUIAuthChecker == null) {
			webUIAuthChecker = def;
		}
		return webUIAuthChecker;
	}
}
