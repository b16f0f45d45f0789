package com.vellelia.myerp.datamap.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import unnamed.DiagramBox;
import unnamed.MapDataItem;
import unnamed.MapTreeNodeClickListener;
import unnamed.MapViewCloseListener;
import unnamed.TableIndexName;
import unnamed.ToggleMapPanelsAction;
import unnamed.TreeDoubleClickListener;
import unnamed.TreeViewPanel;

/**
 * 映射数据窗口: 当前单据的映射层次树, 可在图形(mapPane)和列表(listPane)两种方式间切换.
 * 数据在第一次切换时由MapDataLoaderThread加载; 双击节点打开节点对应的单据或字典.
 * sPara is not used by this view.
 */
public class MapDataViewer extends JDialog implements IMapViewer {

	/** 当前打开的工作视窗 */
	public BillViewer billForm;

	/** 图形方式的映射层次树 */
	public TreeViewPanel treeView;

	/** 列表方式的映射层次树 */
	public JTree tree;

	public JScrollPane mapPane;

	public JScrollPane listPane;

	/** 映射数据是否已加载 */
	public boolean dataLoaded = false;

	public MapDataViewer(BillViewer billViewer, String sPara) throws Throwable {
		super(SwingUtilities.getWindowAncestor(billViewer.getBillUIForm().getPanel()));
		this.billForm = billViewer;
		this.billForm.bShowMapView = true;

		this.treeView = new TreeViewPanel();
		this.treeView.rootNodes.add(new MapTreeNodeClickListener(this));
		this.mapPane = new JScrollPane(this.treeView);
		this.mapPane.setVisible(false);

		this.tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(App.t("映射关系"))));
		this.tree.setToggleClickCount(10);
		this.tree.setShowsRootHandles(true);
		this.tree.addMouseListener(new TreeDoubleClickListener(this));
		this.listPane = new JScrollPane(this.tree);

		JPanel panes = new JPanel();
		panes.setLayout(new BoxLayout(panes, BoxLayout.X_AXIS));
		panes.add(this.mapPane);
		panes.add(this.listPane);

		JButton toggleButton = new JButton(App.t("切换"));
		toggleButton.addActionListener(new ToggleMapPanelsAction(this));
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(toggleButton, BorderLayout.WEST);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(buttonPanel, BorderLayout.NORTH);
		contentPanel.add(panes, BorderLayout.CENTER);

		this.setTitle(App.t("映射数据"));
		this.setContentPane(contentPanel);
		this.setSize(new Dimension(650, 650));
		this.setLocation(200, 100);
		this.addWindowListener(new MapViewCloseListener(this));
		// The first switch loads the data and shows the diagram.
		toggleButton.doClick();
		this.setVisible(true);
	}

	/**
	 * Rebuilds the list from the loaded layer tree. Each item shows the node text; its value is
	 * "layer/itemKey" and its code the record ID, which openData receives on a double click.
	 */
	public void setRootNode(DiagramBox rootNode) {
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode(App.t("映射关系"));
		if (rootNode != null) {
			root.add(buildListNode(rootNode));
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tree.setModel(new DefaultTreeModel(root));
				for (int i = 0; i < tree.getRowCount(); i++) {
					tree.expandRow(i);
				}
			}
		});
	}

	private DefaultMutableTreeNode buildListNode(DiagramBox box) {
		MapDataItem item = new MapDataItem(this, box.text, box.zIndex + "/" + box.caption);
		if (box instanceof TableIndexName) {
			item.code = String.valueOf(((TableIndexName) box).index);
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
		if (box.children != null) {
			for (Object child : box.children) {
				node.add(buildListNode((DiagramBox) child));
			}
		}
		return node;
	}

	/**
	 * 打开映射节点对应的单据或字典, 新视窗为模态并以当前视窗为父视窗.
	 * 
	 * @param itemKey
	 *            单据或字典的标识
	 * @param id
	 *            单据ID
	 */
	public void openData(String itemKey, int id) {
		try {
			BillDocument billDoc = new BillDocument(App.getEnv(billForm), BillUIHelp.getMetaTable(itemKey));
			BillViewer bv = new BillViewer(billForm.getInstanceViewerMgr(), billDoc);
			bv.setBillParent(billForm);
			bv.setMbModal(true);
			bv.showBillEx(0, 0, id, itemKey);
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}

	@Override
	public void unloadMapViewer() {
		this.dispose();
	}
}
