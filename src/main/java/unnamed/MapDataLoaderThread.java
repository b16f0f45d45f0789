/*
 * Loads the map layer tree for a viewer's bill off the calling thread. It reads the bill's meta
 * key and ID, builds the tree through MapLayerTreeLoader, hands the root to the viewer, and seeds
 * the tree view's navigation stack and node list before marking the viewer as loaded.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.datamap.ui.MapDataViewer;

/**
 * <p>
 * Title: 用来加载数据
 * </p>
 * 
 * <p>
 * Description:使用单独的线程来加载
 * </p>
 * 
 */
final public class MapDataLoaderThread extends Thread {
	/** 数据加载者 */
	private MapDataViewer viewer;

	MapDataLoaderThread(MapDataViewer v) {
		super();
		viewer = v;
	}

	@Override
	final public void run() {
		try {
			// 加载地图数据
			BillDocument billDoc = viewer.billForm.getBillDoc(); // 取得表单基本信息
			DiagramBox rootNode = MapLayerTreeLoader.loadMapLayerTree(billDoc.getMetaKey(),
					billDoc.getBillID()); // 取得数据节点
			viewer.setRootNode(rootNode);
			TreeViewPanel treeView = viewer.treeView;
			if (rootNode != null) {
				// The push happens before the size check below, so on a fresh stack the size is 1
				// and the up button stays hidden.
				treeView.navStack.push(rootNode);
				treeView.relayout();
				treeView.nodes.clear();
				treeView.nodes.add(rootNode);
				treeView.collectNodes(rootNode);
				if (treeView.navStack.size() > 1) {
					treeView.upButton.setVisible(true);
				} else {
					treeView.upButton.setVisible(false);
				}
			}
			// Set only when nothing threw; after a failure the flag stays false, so the next
			// toggle starts another load.
			viewer.dataLoaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		viewer.treeView.repaint();
	}
}
