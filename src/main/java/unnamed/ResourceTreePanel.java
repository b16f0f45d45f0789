package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The designer's resource browser: a search field over the resource tree (forms, workflows, data
 * maps, data sources, Java sources and data relations).
 */
public final class ResourceTreePanel extends JPanel implements IResourceTreeMgr {
	private static ResourceTreePanel instance;

	JTextField searchField;
	private JButton searchButton;
	private JButton filterButton;
	public MenuTree2 treeView;
	boolean searchFromStart = true;
	public AbstractDesignChildPane treeHolder;

	public static ResourceTreePanel getInstance() {
		if (instance == null) {
			instance = new ResourceTreePanel();
		}
		return instance;
	}

	public ResourceTreePanel() {
		this.setLayout(new FormLayout("100px:G,P,P,", "30px,fill:P:G"));
		this.searchField = new JTextField();
		this.searchField.addKeyListener(new EnterKeyListener3(this));
		this.searchField.getDocument().addDocumentListener(new DocumentDirtyListener(this));
		this.searchButton = new JButton();
		this.searchButton.setIcon(DesignerImageBroker.loadImage("search", true));
		this.searchButton.addActionListener(new SearchActionListener(this));
		this.filterButton = new JButton("过滤");
		this.filterButton.addActionListener(new TreeFilterListener(this));
		this.add(this.searchField, new CellConstraints(1, 1));
		this.add(this.searchButton, new CellConstraints(2, 1));
		this.add(this.filterButton, new CellConstraints(3, 1));
		this.treeView = new MenuTree2();
		this.add(new JScrollPane(this.treeView), new CellConstraints(1, 2, 3, 1));
	}

	/**
	 * Selects the next node after the selected one whose text or key contains the text, ignoring
	 * case. After the search text changes, the search starts again from the top.
	 */
	public final void searchTree(String text) {
		List nodes = this.collectTreeItems();
		TreePath selectedPath = this.treeView.getSelectionPath();
		int start = 0;
		if (!this.searchFromStart && selectedPath != null) {
			start = nodes.indexOf(selectedPath.getLastPathComponent()) + 1;
		}
		String upper = text.toUpperCase();
		for (int i = start; i < nodes.size(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
			if (!(node.getUserObject() instanceof NamedItem2)) {
				continue;
			}
			NamedItem2 item = (NamedItem2) node.getUserObject();
			String nodeText = (item.getText() == null) ? "" : item.getText().toUpperCase();
			String nodeKey = (item.getKey() == null) ? "" : item.getKey().toUpperCase();
			if (nodeText.contains(upper) || nodeKey.contains(upper)) {
				TreePath path = new TreePath(node.getPath());
				this.treeView.setSelectionPath(path);
				this.treeView.scrollPathToVisible(path);
				break;
			}
		}
		this.searchFromStart = false;
	}

	/**
	 * Every node below the root, depth first.
	 */
	public final List collectTreeItems() {
		List nodes = new ArrayList();
		this.collectNodes((DefaultMutableTreeNode) this.treeView.getModel().getRoot(), nodes);
		return nodes;
	}

	private void collectNodes(DefaultMutableTreeNode parent, List nodes) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			nodes.add(child);
			if (child.getChildCount() > 0) {
				this.collectNodes(child, nodes);
			}
		}
	}

	@Override
	public void addMetaTableItem(BillMetaLinkedTable metaLinkedTable) {
		this.treeView.listNode.addTableNode(metaLinkedTable);
	}

	@Override
	public void deleteMetaTableItem(String table) {
		this.treeView.listNode.removeNodeByKey(table);
	}

	@Override
	public void modifiyMetaTableItem(String oldKey, String name) {
		this.treeView.listNode.updateNodeCaption(oldKey, name);
	}

	@Override
	public boolean locateMetaTable(String key) {
		return this.treeView.listNode.selectNodeByKey(key);
	}

	/**
	 * The key of the selected form node, or null when no node under the form catalog is selected.
	 */
	@Override
	public String getCurrentMetaTableKey() {
		TreePath path = this.treeView.getSelectionPath();
		if (path == null || path.getPathCount() < 3 || path.getPathComponent(1) != this.treeView.listNode) {
			return null;
		}
		Object last = path.getLastPathComponent();
		if (!(last instanceof TreeNodeBase)) {
			return null;
		}
		return ((TreeNodeBase) last).getDescriptor().getKey();
	}

	@Override
	public void deleteWorkFlow(String flowKey) {
		this.reloadWorkFlowRootNode();
	}

	@Override
	public void addWorkFlow(String flowKey) {
		this.reloadWorkFlowRootNode();
	}

	@Override
	public JavaSourceTreeNode getJavaSourceRootNode() {
		return this.treeView.reportNode;
	}

	@Override
	public void reloadFormRootNode() {
		this.treeView.listNode.reloadChildren();
	}

	@Override
	public void reloadWorkFlowRootNode() {
		this.treeView.tableNode.loadChildren();
	}

	@Override
	public void reloadDataMapRootNode() {
		this.treeView.formNode.reloadNodes();
	}

	@Override
	public void reloadDataSourceRootNode() {
		this.treeView.chartNode.reload3();
	}

	@Override
	public void reloadJavaSourceRootNode() {
		this.treeView.reportNode.rebuildTree();
	}

	@Override
	public void reloadTree() {
		this.treeView.rebuildNodes();
	}

	/**
	 * Writes a new class file under the package of the named config ("主配置" is the main
	 * config), registers it in the class index and reloads the Java source nodes.
	 */
	@Override
	public void addJavaSource(String path, String packagePath, String javaName, String content, String intro) {
		String configName = "主配置".equals(path) ? "" : path;
		Config config = ConfigManager.getInstance().getConfig(configName);
		File dir = new File(config.getPackagePath(packagePath));
		dir.mkdirs();
		File file = new File(dir, javaName + ".java");
		StringBuilder source = new StringBuilder();
		if (packagePath != null && packagePath.length() > 0) {
			source.append("package ").append(packagePath).append(";\n\n");
		}
		source.append("public class ").append(javaName);
		if (content != null && content.length() > 0) {
			source.append(" extends ").append(content);
		}
		if (intro != null && intro.length() > 0) {
			source.append(" implements ").append(intro);
		}
		source.append(" {\n}\n");
		try {
			Files.write(file.toPath(), source.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
		ClassIndex.instance.addClass(new SourceFileInfo(config, file));
		this.reloadJavaSourceRootNode();
	}
}
