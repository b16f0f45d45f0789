package unnamed;

import com.vellelia.myerp.uicontroldesign.explorer.node.PopupMenuActionListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Node of the designer menu tree. The user object is the node's NamedItem2; the icon getters fall
 * back on one another, and a click reaches whichever mouse handler the subclass overrides.
 */
public class TreeNodeBase extends BreakPointTreeNode implements PopupMenuActionListener {
	protected MenuTree2 tree;
	private Set expandedPaths = null;

	public TreeNodeBase(MenuTree2 tree, NamedItem2 item) {
		setUserObject(item);
		this.tree = tree;
	}

	@Override
	public NamedItem2 getDescriptor() {
		return (NamedItem2) getUserObject();
	}

	@Override
	public Icon getIcon() {
		return getOpenIcon();
	}

	@Override
	public Icon getSelectedIcon() {
		return getClosedIcon();
	}

	public Icon getOpenIcon() {
		return getFormIcon();
	}

	public Icon getFormIcon() {
		return null;
	}

	public Icon getClosedIcon() {
		return getLeafIcon();
	}

	public Icon getLeafIcon() {
		return getIcon();
	}

	@Override
	public void visit(MouseEventTarget target) {
		handleMouse(target);
	}

	public void handleMouse(MouseEventTarget target) {
		onEvent(target);
	}

	public void onEvent(MouseEventTarget target) {
		onMouseEvent(target);
	}

	public void onMouseEvent(MouseEventTarget target) {
		handleMouseEvent(target);
	}

	public void handleMouseEvent(MouseEventTarget target) {
		onTreeMouseEvent(target);
	}

	public void onTreeMouseEvent(MouseEventTarget target) {
		dispatchEvent(target);
	}

	public void dispatchEvent(MouseEventTarget target) {
		handleEvent(target);
	}

	public void handleEvent(MouseEventTarget target) {
		showPopupMenu(target);
	}

	public void showPopupMenu(MouseEventTarget target) {
	}

	public void popupMenuItemAction(int id) {
	}

	public void loadChildren() {
	}

	public void reloadChildren() {
	}

	public void reloadNodes() {
	}

	public void rebuildTree() {
	}

	public void reload2() {
	}

	public void reload3() {
	}

	/**
	 * Records which nodes below this one are expanded, by their key path, before the children are
	 * rebuilt.
	 */
	protected void saveExpansion() {
		this.expandedPaths = new HashSet();
		Enumeration nodes = this.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node != this && this.tree.isExpanded(new TreePath(node.getPath()))) {
				this.expandedPaths.add(keyPath(node));
			}
		}
	}

	/**
	 * Expands again the rebuilt nodes whose key path was expanded when saveExpansion ran.
	 */
	protected void restoreExpansion() {
		if (this.expandedPaths == null) {
			return;
		}
		List nodes = new ArrayList();
		Enumeration all = this.breadthFirstEnumeration();
		while (all.hasMoreElements()) {
			nodes.add(all.nextElement());
		}
		for (int i = 0; i < nodes.size(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
			if (node != this && this.expandedPaths.contains(keyPath(node))) {
				this.tree.expandPath(new TreePath(node.getPath()));
			}
		}
		this.expandedPaths = null;
	}

	protected void beginTreeUpdate() {
		this.saveExpansion();
	}

	protected void endTreeUpdate() {
		this.restoreExpansion();
	}

	protected void prepareReload() {
		this.saveExpansion();
	}

	protected void finishReload() {
		this.restoreExpansion();
	}

	protected void beforeReload() {
		this.saveExpansion();
	}

	protected void afterReload() {
		this.restoreExpansion();
	}

	/**
	 * The first node below parent, depth first, whose item has the key (ignoring case), or null.
	 */
	protected BreakPointTreeNode findNodeByKey(BreakPointTreeNode parent, String key) {
		Enumeration nodes = parent.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			Object node = nodes.nextElement();
			if (node != parent && node instanceof BreakPointTreeNode) {
				NamedItem2 item = ((BreakPointTreeNode) node).getDescriptor();
				if (item != null && item.getKey() != null && item.getKey().equalsIgnoreCase(key)) {
					return (BreakPointTreeNode) node;
				}
			}
		}
		return null;
	}

	/**
	 * The first node below parent, depth first, whose item value equals value, or null.
	 */
	protected BreakPointTreeNode findChild(BreakPointTreeNode parent, String value) {
		Enumeration nodes = parent.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			Object node = nodes.nextElement();
			if (node != parent && node instanceof BreakPointTreeNode) {
				NamedItem2 item = ((BreakPointTreeNode) node).getDescriptor();
				if (item != null && item.getValue() != null && item.getValue().toString().equals(value)) {
					return (BreakPointTreeNode) node;
				}
			}
		}
		return null;
	}

	private static String keyPath(DefaultMutableTreeNode node) {
		StringBuilder path = new StringBuilder();
		Object[] userObjects = node.getUserObjectPath();
		for (int i = 0; i < userObjects.length; i++) {
			Object item = userObjects[i];
			path.append('/').append(item instanceof NamedItem2 ? ((NamedItem2) item).getKey() : String.valueOf(item));
		}
		return path.toString();
	}
}
