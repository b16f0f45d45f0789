/*
 * Builds a tree of TreeNode2 objects from the layer data fetched for a form key and sets its root
 * on the given TreeLayouter2. Each JSON row becomes a node, stored in a map under its primaryID; a
 * row whose parentId is already in the map is attached as that node's child. Parents must
 * therefore come before their children in the array, and the first row becomes the root.
 */
package unnamed;

import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class LayerTreeBuilder {
	public static void loadLayerTree(TreeLayouter2 treeLayouter, String formKey) {
		int levelCount = 3;
		String layerData = "";
		TreeNode2 rootNode = null;
		HashMap treeNodes = new HashMap();

		LayerMetaLinkedRelation layerRelation = BillUIHelp.getLayerRelation(formKey);
		layerData = BKMSysBase.getLayerDrawData(formKey, layerRelation.getRootLayerItem().DataSource, 0, "", "", 3,
				App.getGlobalEnv());
		JSONArray jsonArray = JSONArray.fromObject(layerData);

		for (int i = 0; i < jsonArray.size(); ++i) {
			JSONObject json = (JSONObject) jsonArray.get(i);
			TreeNode2 node = new TreeNode2();
			int id = json.getInt("primaryID");
			node.line = id;
			json.getInt("dictId");
			json.getInt("ID");
			json.getString("dictCode");
			String name = json.getString("dictName");
			node.text = name;
			node.label = node.text;
			int column = json.getInt("layerIndex");
			node.column = column;
			String itemKey = json.getString("layerItemKey");
			treeNodes.put(Integer.valueOf(node.line), node);
			// getInt's int is boxed to Integer, matching the keys put above. A row whose parent
			// has not been seen stays unattached and gets no depth here.
			TreeNode2 parentNode = (TreeNode2) treeNodes.get(json.getInt("parentId"));
			if (parentNode != null) {
				node.parent = parentNode;
				if (parentNode.children == null) {
					parentNode.children = new ArrayList();
				}

				parentNode.children.add(node);
				// Same column adds one level, otherwise the column gap is added: a parent at depth
				// 2 in column 1 with a child in column 3 gives depth 4.
				if (node.column == parentNode.column) {
					node.depth = parentNode.depth + 1;
				} else {
					node.depth = parentNode.depth + (node.column - parentNode.column);
				}
			}

			// The first row is the root whatever its parentId.
			if (rootNode == null) {
				rootNode = node;
			}
		}
		
		treeLayouter.root = rootNode;
	}

}
