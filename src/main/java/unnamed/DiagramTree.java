/*
 * Builds the designer's navigation tree of diagram nodes and loads the designer settings. The
 * constructor reads DesignerSetting.xml from the application path into a dom4j document, or starts
 * an empty document with a DesignerSetting root when the file is absent. It then sets up a tree
 * with a hidden ROOT node, single-interval selection, a selection listener and a deferred
 * first-row selection. Finally it registers the default Diagram node, backed by
 * DefaultFlowChartPanel. findNode locates nodes by their DiagramNode name.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class DiagramTree extends JTree {
	SettingsDialog owner;
	DefaultMutableTreeNode rootNode;
	List diagramNodes;
	/**
	 * Stays null when the settings file exists but can't be read or parsed, because both
	 * exceptions are only printed.
	 */
	Document settingsDocument;

	public DiagramTree(SettingsDialog owner) {
		this.owner = owner;
		String appPath = DesignerUtil.getAppPath();
		File settingsFile;
		if ((settingsFile = new File(appPath + File.separator + "DesignerSetting.xml")).exists()) {
			try {
				String content = FileUtils.readFileToString(settingsFile, "utf-8");
				this.settingsDocument = DocumentHelper.parseText(content);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		} else {
			this.settingsDocument = DocumentHelper.createDocument();
			Element rootElement = DocumentHelper.createElement("DesignerSetting");
			this.settingsDocument.setRootElement(rootElement);
		}

		this.diagramNodes = new ArrayList();
		this.setShowsRootHandles(false);
		this.setRootVisible(false);
		this.rootNode = new DefaultMutableTreeNode(new DiagramNode("ROOT", (String) null, (String) null, (Class) null));
		this.setModel(new DefaultTreeModel(this.rootNode));
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.addTreeSelectionListener(new TreeNodeSelectionListener(this));
		SwingUtilities.invokeLater(new SelectFirstRowTask(this));

		// register the default diagram node under the root
		Class panelClass = DefaultFlowChartPanel.class;
		String title = "业务蓝图";
		String parentName = "ROOT";
		String nodeName = "Diagram";
		// The check keeps the default node from being added twice. If ROOT were not found, the
		// node would still go into diagramNodes but not into the tree.
		if (this.findNode(nodeName, this.rootNode) == null) {
			DiagramNode diagramNode = new DiagramNode(nodeName, parentName, title, panelClass);
			DefaultMutableTreeNode parentNode;
			if ((parentNode = this.findNode(parentName, this.rootNode)) != null) {
				// The model is reloaded after the add so the tree displays the new child.
				parentNode.add(new DefaultMutableTreeNode(diagramNode));
				((DefaultTreeModel) this.getModel()).reload();
			}

			this.diagramNodes.add(diagramNode);
		}
	}

	/**
	 * Depth-first, pre-order search comparing DiagramNode names; it returns the first match, or
	 * null. Every visited node must hold a DiagramNode with a non-null name.
	 */
	DefaultMutableTreeNode findNode(String name, DefaultMutableTreeNode node) {
		DiagramNode userObject = (DiagramNode) node.getUserObject();
		if (!userObject.name.equals(name)) {
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode found;
				if ((found = this.findNode(name, (DefaultMutableTreeNode) node.getChildAt(i))) != null) {
					return found;
				}
			}
			return null;
		}

		return node;
	}
}
