package com.vellelia.myerp.billui.canvas;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The tree of a data relation control: the relation root, the chosen level items below it and
 * the navigation stack of the items left behind. doTreeLayout places the nodes level by level,
 * each parent centred over its children.
 */
public class ModelDRTreeModel {

	public static final int NodeWidth = 140;

	public static final int NodeHeight = 50;

	public static final int LevelGap = 30;

	private ModelDRTreeNode root = null;

	/** the node of the current level item, the root until a level item is chosen */
	private ModelDRTreeNode current = null;

	private final ArrayList<DRLevelItem> stack = new ArrayList<>();

	private String curLayerItemKey = null;

	private int curID = -1;

	private String curCode = null;

	private String curName = null;

	public ModelDRTreeNode getRoot() {
		return root;
	}

	public void setRoot(ModelDRTreeNode root) {
		this.root = root;
		this.current = root;
		this.curLayerItemKey = root == null ? null : root.getLayerItemKey();
		this.curID = -1;
		this.curCode = null;
		this.curName = null;
	}

	public ModelDRTreeNode getCurrent() {
		return current;
	}

	/**
	 * Makes the node the current one, with the level item it shows.
	 */
	public void setCurrent(ModelDRTreeNode node) {
		this.current = node;
		this.curLayerItemKey = node.getLayerItemKey();
		this.curID = node.getDictID();
		this.curCode = node.getDictCode();
		this.curName = node.getDictName();
	}

	public String getCurLayerItemKey() {
		return curLayerItemKey;
	}

	public int getCurID() {
		return curID;
	}

	public String getCurCode() {
		return curCode;
	}

	public String getCurName() {
		return curName;
	}

	public void push(DRLevelItem item) {
		stack.add(item);
	}

	/**
	 * The level item last pushed, or null when the stack is empty.
	 */
	public DRLevelItem pop() {
		if (stack.isEmpty()) {
			return null;
		}
		return stack.remove(stack.size() - 1);
	}

	public void clearStack() {
		stack.clear();
	}

	/**
	 * Lays the nodes out top-down: each level one row lower, leaves side by side and each parent
	 * centred over its children.
	 */
	public void doTreeLayout() {
		if (root == null) {
			return;
		}
		measure(root, 0);
		place(root, 0);
	}

	private int measure(ModelDRTreeNode node, int level) {
		node.setLevel(level);
		int width = 0;
		for (int i = 0; i < node.getChildSize(); i++) {
			width += measure(node.getChildAt(i), level + 1);
		}
		width = Math.max(width, NodeWidth);
		node.setWidthIncludeChild(width);
		return width;
	}

	private void place(ModelDRTreeNode node, int left) {
		node.setLeft(left);
		node.setWidth(NodeWidth);
		node.setHeight(NodeHeight);
		node.setX(left + (node.getWidthIncludeChild() - NodeWidth) / 2);
		node.setY(node.getLevel() * (NodeHeight + LevelGap));
		int childLeft = left;
		int childrenWidth = 0;
		for (int i = 0; i < node.getChildSize(); i++) {
			childrenWidth += node.getChildAt(i).getWidthIncludeChild();
		}
		childLeft += (node.getWidthIncludeChild() - childrenWidth) / 2;
		for (int i = 0; i < node.getChildSize(); i++) {
			ModelDRTreeNode child = node.getChildAt(i);
			place(child, childLeft);
			childLeft += child.getWidthIncludeChild();
		}
	}

	/**
	 * The laid out nodes, parents before children; a node names its parent by its index.
	 */
	public String toJson() {
		JSONArray array = new JSONArray();
		if (root != null) {
			addJson(array, root, -1);
		}
		return array.toString();
	}

	private void addJson(JSONArray array, ModelDRTreeNode node, int parentIndex) {
		JSONObject json = new JSONObject();
		int index = array.size();
		json.put("index", index);
		json.put("parent", parentIndex);
		json.put("x", node.getX());
		json.put("y", node.getY());
		json.put("width", node.getWidth());
		json.put("height", node.getHeight());
		json.put("text", node.getText() == null ? "" : node.getText());
		json.put("layerItemKey", node.getLayerItemKey() == null ? "" : node.getLayerItemKey());
		json.put("id", node.getDictID());
		json.put("code", node.getDictCode() == null ? "" : node.getDictCode());
		json.put("name", node.getDictName() == null ? "" : node.getDictName());
		json.put("current", node == current);
		array.add(json);
		for (int i = 0; i < node.getChildSize(); i++) {
			addJson(array, node.getChildAt(i), index);
		}
	}

	/**
	 * The node at that point, searched from the root; null if none.
	 */
	public ModelDRTreeNode findNode(int x, int y) {
		return root == null ? null : findNode(root, x, y);
	}

	private ModelDRTreeNode findNode(ModelDRTreeNode node, int x, int y) {
		if (node.ptInRect(x, y)) {
			return node;
		}
		for (int i = 0; i < node.getChildSize(); i++) {
			ModelDRTreeNode found = findNode(node.getChildAt(i), x, y);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
