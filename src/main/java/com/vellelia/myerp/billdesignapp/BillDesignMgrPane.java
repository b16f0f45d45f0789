/*
 * Runs the designer's screens as a stack of panes. startRemote pushes a login pane; a successful
 * login replaces it with the main bill designer. Closing a designer pops it, clears its field and
 * pushes a fresh login pane. startLocal instead pushes a config list, whose commands open the
 * main, push or management designer for the selected entry through the config enumerator. The pane
 * also answers designer callbacks: image lookups go to DesignerImageBroker, and title and close
 * requests are forwarded to the root listener.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.ControlInitSetting;
import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;
import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.designer.DesignerLoginPane;
import com.vellelia.myerp.designer.IHistory;
import com.vellelia.myerp.designer.IImageBroker;
import com.vellelia.myerp.designer.IPaneActionListener;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

public class BillDesignMgrPane extends QueuePane implements IPaneActionListener, IDesignCallback, IImageBroker {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Only read in this class, by startLocal and firePanelCommand.
	 */
	private IConfigEnumerator _configEnumerator = null;
	
	private IRootListener _rootListener = null;
	private IFileResolver _appConfigResolver = null;
	private IHistory _history = null;
	private DomAttributeSortPersist _persist = null;
	
	public BillDesignMgrPane(DomAttributeSortPersist persist, IRootListener rootListener,
							 IHistory history) {
		_rootListener = rootListener;
		_history = history;
		_persist = persist;
		this.__init();
	}
	
	public void setAppConfigResolver(IFileResolver appConfigResolver) {
		_appConfigResolver = appConfigResolver;
	}
	
	/**
	 * Loads the skin and all three icon sets before any child pane exists. It also builds the
	 * remote resolver, used after login, from the attribute sort persister.
	 */
	private void __init() {
		SkinManagerFacade.init();
		DesignerImageBroker.initForm();
		DesignerImageBroker.initPush();
		DesignerImageBroker.initMgt();
		_resolver = new BillMetaRemoteResolver(_persist);
	}
	
	private DesignerLoginPane loginPane = null;
	private BillDesignConfigListPane configListPane = null;
	
	public void startLocal() {
		configListPane = new BillDesignConfigListPane(_configEnumerator, this);
		pushPane(configListPane);
	}
	
	public void startRemote() {
		// A new login pane is created on each call, so getServer and getService read from the
		// newest one.
		loginPane = new DesignerLoginPane(this, _history, this);
		pushPane(loginPane);
	}

	private BillMetaRemoteResolver _resolver = null;
	
	@Override
	public void firePaneClosed(Component pane, int flag) {
		// Only the login pane closing is handled here. Flag 0 swaps it for the main designer on
		// the remote resolver; any other flag shuts the application down through the root
		// listener.
		if (pane == loginPane) {
			if (flag == 0) {
				this.popPane();
				this.openMainDesigner(_resolver);
			} else this.fireClose();
		}
	}

	@Override
	public void firePanelCommand(int cmdID) {
		ConfigEntry entry;
		IMetaResourceResolver resolver;

		// Command 0 opens the main designer, 3 the push designer and 4 the management designer,
		// each for the entry selected in the config list. With no selection, or any other id,
		// nothing happens.
		switch (cmdID) {
		case 0:
			entry = configListPane.getSelectedEntry();
			if (entry != null) {
				resolver = _configEnumerator.createMetaResolver(entry);
				this.openMainDesigner(resolver);
			}
			break;
		case 3:
			entry = configListPane.getSelectedEntry();
			if (entry != null) {
				resolver = _configEnumerator.createMetaResolver(entry);
				this.openPushDesigner(resolver);
			}
			break;
		case 4:
			entry = configListPane.getSelectedEntry();
			if (entry != null) {
				resolver = _configEnumerator.createMetaResolver(entry);
				this.openMgtDesigner(resolver);
			}
			break;
		}
	}

	private BillDesignMainPane _billDesignPane = null;
	
	private void openMainDesigner(IMetaResourceResolver resolver) {
		// Control settings and bill meta are refreshed every time a main designer is opened,
		// before it is constructed.
		ControlInitSetting.init(_appConfigResolver);
		BillUIHelp.refreshBillMeta(false);
		_billDesignPane = new BillDesignMainPane(this, resolver);
		this.pushPane(_billDesignPane);
	}
	
	private PushDesignMainPane _pushDesignPane = null;
	
	private void openPushDesigner(IMetaResourceResolver resolver) {
		_pushDesignPane = new PushDesignMainPane(this, resolver);
		this.pushPane(_pushDesignPane);		
	}
	
	private MgtDesignMainPane _mgtDesignPane = null;
	
	private void openMgtDesigner(IMetaResourceResolver resolver) {
		_mgtDesignPane = new MgtDesignMainPane(this, resolver);
		this.pushPane(_mgtDesignPane);
	}

	@Override
	public boolean loadConfig() {
		return false;
	}

	@Override
	public ImageIcon loadImage(String key, boolean enabled) {
		// Disabled icons are stored under the key plus _disable, the same way initForm registers
		// them. Unknown keys give null.
		String newKey;
		if (enabled) {
			newKey = key;
		} else {
			newKey = key + "_disable";
		}
		return DesignerImageBroker.getImage(newKey);
	}

	@Override
	public BufferedImage loadBufferedImage(String key) {
		try {
			String fileName = key;
			// A key with no dot gets .png appended, so save loads save.png while logo.gif is used
			// as is. Read errors are printed and return null.
			if (key.indexOf('.') < 0) fileName = key + ".png";
			return DesignerImageBroker.loadBufferedImage(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void close(Component pane) {
		// Pops first, then clears whichever designer field matches, so onClose no longer consults
		// a closed bill designer. Cleanup still reads the server from the old login pane, because
		// startRemote replaces it only afterwards.
		this.popPane();
		if (pane == _billDesignPane) {
			_billDesignPane = null;
		} else if (pane == _pushDesignPane) {
			_pushDesignPane = null;
		} else if (pane == _mgtDesignPane) {
			_mgtDesignPane = null;
		}
		BillCommonTools.cleanup(this.getServer());
		this.startRemote();
	}

	@Override
	public boolean newConfig() {
		return false;
	}

	private String _appPath = null;
	
	@Override
	public String getAppPath() {
		return _appPath;
	}

	@Override
	public void setDocumentTitle(String title) {
		_rootListener.setDocumentTitle("单据设计[" + title + "]");
	}

	@Override
	public boolean isRemoteMode() {
		return true;
	}

	@Override
	public void fireClose() {
		_rootListener.fireClose();
	}

	public String getServer() {
		// Null until startRemote has run.
		if (loginPane != null) {
			return loginPane.getServer();
		}
		return null;
	}
	
	public String getService() {
		if (loginPane != null) {
			return loginPane.getService();
		}
		return null;
	}
	
	public boolean onClose() {
		// Only the main bill designer can veto closing; the push and management designers are not
		// asked.
		if (_billDesignPane != null) {
			return _billDesignPane.onClose();
		}
		return true;
	}

	public void setAppPath(String appPath) {
		_appPath = appPath;
	}
	
}
