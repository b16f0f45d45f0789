package com.vellelia.myerp.datamap.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import unnamed.DiagramBox;
import unnamed.MapDataItem;
import unnamed.MapLayerTreeLoader;
import unnamed.MapTreeNodeClickListener;
import unnamed.MapViewCloseListener;
import unnamed.TableIndexName;
import unnamed.ToggleMapPanelsAction;
import unnamed.TreeDoubleClickListener;
import unnamed.TreeViewPanel;

/**
 * 数据地图窗口: the map layers of the current bill, shown either as a list tree (listPane) or as a
 * diagram (mapPane). The diagram is loaded on demand when the view is toggled to it; a double
 * click on a layer in either view opens its data.
 */
public class MapDataViewer extends JDialog implements IMapViewer {

	private static final long serialVersionUID = 1L;

	/** The viewer the map was opened from. */
	public BillViewer billForm;
	/** List view of the layers. */
	public JTree tree;
	/** Diagram view of the layers. */
	public TreeViewPanel treeView;
	public JScrollPane listPane;
	public JScrollPane mapPane;
	/** Set once the diagram has been loaded. */
	public boolean dataLoaded = false;

	private DiagramBox rootNode;

	public MapDataViewer(BillViewer billForm, String sPara) throws Throwable {
		super(SwingUtilities.getWindowAncestor(billForm.getBillUIForm().getPanel()));
		this.billForm = billForm;
		this.billForm.bShowMapView = true;
		setTitle(App.t("数据地图"));

		tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(App.t("数据地图"))));
		tree.setToggleClickCount(10);
		tree.setShowsRootHandles(true);
		tree.addMouseListener(new TreeDoubleClickListener(this));
		listPane = new JScrollPane(tree);

		treeView = new TreeViewPanel();
		treeView.rootNodes.add(new MapTreeNodeClickListener(this));
		mapPane = new JScrollPane(treeView);
		mapPane.setVisible(false);

		// Only one pane is visible at a time, and it takes the whole area.
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new OverlayLayout(centerPanel));
		centerPanel.add(listPane);
		centerPanel.add(mapPane);

		JButton toggleButton = new JButton(App.t("切换视图"));
		toggleButton.addActionListener(new ToggleMapPanelsAction(this));
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolBar.add(toggleButton);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(toolBar, BorderLayout.NORTH);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		setContentPane(contentPanel);

		BillDocument billDoc = billForm.getBillDoc();
		loadList(MapLayerTreeLoader.loadMapLayerTree(billDoc.getMetaKey(), billDoc.getBillID()));

		this.setSize(new Dimension(650, 650));
		this.setLocation(200, 100);
		this.addWindowListener(new MapViewCloseListener(this));
		this.setVisible(true);
	}

	/**
	 * Takes the loaded layer tree and shows it in the list view as well.
	 */
	public void setRootNode(DiagramBox node) {
		this.rootNode = node;
		loadList(node);
	}

	public DiagramBox getRootNode() {
		return rootNode;
	}

	/**
	 * Rebuilds the list tree: each layer becomes a node whose value is "layerIndex/layerKey" and
	 * whose code is the layer's dictionary ID.
	 */
	private void loadList(DiagramBox node) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		root.removeAllChildren();
		if (node != null) {
			root.add(buildListNode(node));
		}
		model.reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	private DefaultMutableTreeNode buildListNode(DiagramBox box) {
		String text = box.text == null ? "" : box.text;
		MapDataItem item = new MapDataItem(this, text, box.zIndex + "/" + box.caption);
		if (box instanceof TableIndexName) {
			item.code = String.valueOf(((TableIndexName) box).index);
		}
		DefaultMutableTreeNode listNode = new DefaultMutableTreeNode(item);
		for (Object child : box.children) {
			listNode.add(buildListNode((DiagramBox) child));
		}
		return listNode;
	}

	/**
	 * Opens the record with the ID in the bill or dictionary of the key, as a modal child of the
	 * viewer. Errors are shown, not thrown.
	 */
	public void openData(String key, int id) {
		try {
			BillDocument billDoc = new BillDocument(App.getEnv(billForm), BillUIHelp.getMetaTable(key));
			BillViewer bv = new BillViewer(billForm.getInstanceViewerMgr(), billDoc);
			bv.setBillParent(billForm);
			bv.setMbModal(true);
			bv.showBillEx(BillKey2ID.getBillIDByKey(key), 0, id, key);
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}

	@Override
	public void unloadMapViewer() {
		this.dispose();
	}
}
