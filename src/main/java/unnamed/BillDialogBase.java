package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;

/**
 * Design pane of one bill: run mode shows the bill in a viewer, design mode the form designer and
 * description mode the bill's XML. Opened either by bill key or for an existing viewer.
 */
public class BillDialogBase extends AbstractDesignPane {

	String metaKey;
	String metaSource;
	long lastModified;
	long fileSize;
	int dialogMode;
	BillBlurLayer layer;
	DesignPaneWrapper designWrapper;
	LayerEditorBase xmlEditor;
	private int loadState = 0;

	protected BillDialogBase() {
	}

	public BillDialogBase(String key, int openMode) {
		this.metaKey = key;
		this.metaSource = key;
		this.lastModified = DesignerConfigUtil.getTableLastModified(key);
		this.fileSize = DesignerConfigUtil.getTableFileSize(key);
		this.dialogMode = openMode;
		this.mode = openMode;
		this.init();
	}

	public BillDialogBase(BillViewer billViewer) {
		this.metaKey = billViewer.getMetaTable().Key;
		this.metaSource = this.metaKey;
		this.lastModified = DesignerConfigUtil.getTableLastModified(this.metaKey);
		this.fileSize = DesignerConfigUtil.getTableFileSize(this.metaKey);
		this.dialogMode = 0;
		this.layer = new TableRefreshTask(this, billViewer);
		this.init();
	}

	protected final void init() {
		this.initPanel();
	}

	public final String getBillKey() {
		return this.metaKey;
	}

	public final BillBlurLayer getBlurLayer() {
		return this.layer;
	}

	@Override
	public String getCaption() {
		BillMetaLinkedTable table = BillUIHelp.getMetaTable(this.metaKey);
		return table == null ? this.metaKey : table.Caption;
	}

	@Override
	public BillBlurLayer createRunPanel() {
		if (this.layer == null) {
			try {
				BillMetaLinkedTable table = BillUIHelp.getMetaTable(this.metaSource);
				BillDocument doc = new BillDocument(App.getLocalGlobalEnv(), table);
				this.layer = new TableRefreshTask(this, new BillViewer(RunBillViewerMgr.getInstance(), doc));
			} catch (Throwable e) {
				e.printStackTrace();
				App.showErrorBox(e);
				this.setLoadState(1);
			}
		}
		return this.layer;
	}

	@Override
	public DesignPaneWrapper createDesignPanel() {
		BillMetaLinkedTable table = BillUIHelp.getMetaTable(this.metaSource);
		if (table == null) {
			return null;
		}
		FormDesignerPanel pane = new FormDesignerPanel();
		pane.loadTableDesign(table, false);
		this.designWrapper = new DesignPaneTask(this, pane);
		return this.designWrapper;
	}

	@Override
	public BaseValueItem createDescPanel() {
		this.xmlEditor = new MetaTableEditTask(this);
		return this.xmlEditor;
	}

	@Override
	public boolean canSave() {
		if (this.designWrapper == null) {
			return true;
		}
		FormDesignerPanel pane = (FormDesignerPanel) this.designWrapper.getDesignPane();
		DesignerConfigUtil.saveTableConfig(pane.buildTable(), false);
		pane.resetPropertyState();
		this.lastModified = DesignerConfigUtil.getTableLastModified(this.metaKey);
		this.fileSize = DesignerConfigUtil.getTableFileSize(this.metaKey);
		return true;
	}

	@Override
	protected void resetState() {
	}

	/** The bill's table: re-read from its configuration when changed, else the loaded one. */
	final BillMetaLinkedTable findLinkedTable(boolean changed) {
		if (!changed && this.layer != null && this.layer.billViewer != null) {
			return this.layer.billViewer.getMetaTable();
		}
		return BillUIHelp.getMetaTable(this.metaSource);
	}

	final BillMetaLinkedTable loadMetaTable(boolean changed) {
		return this.findLinkedTable(changed);
	}

	/** Reloads the run view on the table in the debug thread; errors propagate to the debugger. */
	final void showLinkedTable(BillMetaLinkedTable table) {
		try {
			DebugThreadManager.instance.runInDebugThread(
					new TableLoadTask(this, "load " + this.metaKey, this.layer.billViewer, table));
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}

	/** Reloads the run view on the table; a failure drops the run view. */
	final void applyMetaTable(BillMetaLinkedTable table) {
		DebugThreadManager.instance.runInDebugThread(
				new TableLoadFallbackTask(this, "load " + this.metaKey, this.layer.billViewer, table));
	}

	final void loadTable(BillMetaLinkedTable table) throws Throwable {
		BillDocument doc = new BillDocument(App.getLocalGlobalEnv(), table);
		BillViewer viewer = new BillViewer(RunBillViewerMgr.getInstance(), doc);
		BillViewer old = this.layer.billViewer;
		this.layer.billViewer = viewer;
		if (old != null) {
			old.clear();
		}
		this.setLoadState(0);
	}

	final void setLoadState(int state) {
		this.loadState = state;
	}

	public final int getLoadState() {
		return this.loadState;
	}

	/** Marks the run view changed and refreshes it. */
	public final void refresh() {
		if (this.layer != null) {
			this.layer.configChanged();
			this.layer.refreshIfChanged();
		}
	}

	/** Re-reads the bill's file data and refreshes the run view. */
	public final void reload() {
		this.lastModified = DesignerConfigUtil.getTableLastModified(this.metaKey);
		this.fileSize = DesignerConfigUtil.getTableFileSize(this.metaKey);
		this.refresh();
	}

	public final void releaseResources() {
		this.stopRunTimer();
		if (this.layer != null) {
			this.layer.release();
		}
	}
}
