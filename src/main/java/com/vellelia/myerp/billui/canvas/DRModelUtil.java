package com.vellelia.myerp.billui.canvas;

import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelation;
import com.vellelia.myerp.billui.BillUIHelp;

/**
 * Builds the data relation tree of a relation key from the layer metadata.
 */
public class DRModelUtil {

	/**
	 * The layout of the relation, or null when the key names no relation.
	 */
	static LayerMetaLinkedRelation getRelation(String relationKey) {
		if (relationKey == null || relationKey.isEmpty() || BillUIHelp.getLayerMetaData() == null
				|| BillUIHelp.getLayerMetaData().getLayerRelations() == null) {
			return null;
		}
		LayerMetaRelation relation = BillUIHelp.getLayerMetaData().getLayerRelations().Item(relationKey);
		return relation == null ? null : relation.getLinkedRelation();
	}

	/**
	 * Starts the tree again with a single root node for the relation's root layer item.
	 */
	public static ModelDRTreeNode getRootNode(ModelDRTreeModel model, String relationKey) {
		ModelDRTreeNode root = new ModelDRTreeNode();
		LayerMetaLinkedRelation relation = getRelation(relationKey);
		LayerMetaItem rootItem = relation == null ? null : relation.getRootLayerItem();
		if (rootItem != null) {
			root.setLayerItemKey(rootItem.Key);
			root.setLayerIndex(rootItem.getLevelIndex());
			root.setText(rootItem.Caption);
		} else {
			root.setText(relation != null ? relation.Caption : relationKey);
		}
		model.setRoot(root);
		return root;
	}

	/**
	 * The node of that level item below the current node: an existing child with the same layer
	 * item and id is reused, else one is added. It becomes the current node.
	 */
	public static ModelDRTreeNode getNode(ModelDRTreeModel model, String relationKey, String layerItemKey, int id,
			String code, String name) {
		if (model.getRoot() == null) {
			getRootNode(model, relationKey);
		}
		ModelDRTreeNode parent = model.getCurrent() == null ? model.getRoot() : model.getCurrent();
		ModelDRTreeNode node = findChild(parent, layerItemKey, id);
		if (node == null) {
			node = new ModelDRTreeNode();
			node.setLayerItemKey(layerItemKey);
			node.setDictID(id);
			node.setDictCode(code);
			node.setDictName(name);
			LayerMetaLinkedRelation relation = getRelation(relationKey);
			LayerMetaItem layerItem = relation == null || layerItemKey == null ? null : relation.getLayerItem(layerItemKey);
			if (layerItem != null) {
				node.setLayerIndex(layerItem.getLevelIndex());
			}
			String caption = layerItem == null || layerItem.Caption == null ? "" : layerItem.Caption + "\n";
			node.setText(caption + (code == null ? "" : code + " ") + (name == null ? "" : name));
			node.setParent(parent);
			parent.addChild(node);
		}
		model.setCurrent(node);
		return node;
	}

	private static ModelDRTreeNode findChild(ModelDRTreeNode node, String layerItemKey, int id) {
		for (int i = 0; i < node.getChildSize(); i++) {
			ModelDRTreeNode child = node.getChildAt(i);
			if (child.getDictID() == id && layerItemKey != null && layerItemKey.equalsIgnoreCase(child.getLayerItemKey())) {
				return child;
			}
			ModelDRTreeNode found = findChild(child, layerItemKey, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
