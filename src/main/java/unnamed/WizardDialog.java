package unnamed;

import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPaneSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Modal wizard over a set of wizard pane sets. The first card is a tree of the pane sets grouped
 * by group; Next on it shows the pages of the selected set, Finish lets that set do its work and
 * keeps its result.
 */
public class WizardDialog extends JDialog {
	private IWizardPaneSet[] paneSets;
	QueuePane cardPane;
	JTree navTree;
	JTree treeView;
	DefaultMutableTreeNode paneNodes;
	Component startPane;
	boolean hasTree;
	boolean suppressEvents = true;
	JButton previousButton;
	JButton nextButton;
	JButton finishButton;
	JButton cancelButton;
	Object resultValue;

	public WizardDialog(Frame owner, String title, IWizardPaneSet[] paneSets) {
		super(owner, title, true);
		this.paneSets = paneSets;
		this.hasTree = paneSets.length > 1;

		this.paneNodes = new DefaultMutableTreeNode(new NamedIndex(title, -1));
		Hashtable groups = new Hashtable();
		for (int i = 0; i < paneSets.length; i++) {
			Integer groupId = Integer.valueOf(paneSets[i].getGroupID());
			DefaultMutableTreeNode group = (DefaultMutableTreeNode) groups.get(groupId);
			if (group == null) {
				group = new DefaultMutableTreeNode(new NamedIndex(paneSets[i].getGroupTitle(), -1));
				groups.put(groupId, group);
				this.paneNodes.add(group);
			}
			group.add(new DefaultMutableTreeNode(new NamedIndex(paneSets[i].getTitle(), i)));
		}
		this.navTree = new JTree(new DefaultTreeModel(this.paneNodes));
		this.navTree.setRootVisible(false);
		this.navTree.setShowsRootHandles(true);
		this.navTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		for (int row = 0; row < this.navTree.getRowCount(); row++) {
			this.navTree.expandRow(row);
		}
		this.navTree.addTreeSelectionListener(new WizardTreeSelectionListener(this));
		this.treeView = this.navTree;
		this.startPane = new JScrollPane(this.navTree);

		this.cardPane = new QueuePane();
		this.cardPane.pushPane(this.startPane);

		this.previousButton = new JButton("上一步");
		this.previousButton.addActionListener(new WizardPreviousListener(this));
		this.nextButton = new JButton("下一步");
		this.nextButton.addActionListener(new WizardNextListener(this));
		this.finishButton = new JButton("完成");
		this.finishButton.addActionListener(new WizardFinishListener(this));
		this.cancelButton = new JButton("取消");
		this.cancelButton.addActionListener(new CloseDialogListener4(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(this.previousButton);
		buttons.add(this.nextButton);
		buttons.add(this.finishButton);
		buttons.add(this.cancelButton);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.cardPane, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		if (!this.hasTree && paneSets.length == 1) {
			this.navTree.setSelectionRow(1);
			this.showPane(paneSets[0], null);
		}
		this.finishButton.setEnabled(!this.hasTree);
		this.refreshButtons();
	}

	final IWizardPaneSet paneAt(int index) {
		return this.paneSets[index];
	}

	/**
	 * The pane set of the given wizard type, or null.
	 */
	public final IWizardPaneSet getPaneSet(int wizardType) {
		for (int i = 0; i < this.paneSets.length; i++) {
			if (this.paneSets[i].getWizardType() == wizardType) {
				return this.paneSets[i];
			}
		}
		return null;
	}

	/**
	 * Puts the pages of the pane set after the start card and shows the first of them.
	 */
	final void showPane(IWizardPaneSet paneSet, Hashtable context) {
		if (context != null) {
			paneSet.setInitParameter(context);
		}
		int count = paneSet.getWizardPaneCount();
		for (int i = 0; i < count; i++) {
			IWizardPane pane = paneSet.getWizardPaneAt(i);
			this.cardPane.pushPane(pane.toComponent());
		}
		if (count > 0) {
			this.cardPane.setSelectedIndex(this.cardPane.getCount() - count);
		}
		this.refreshButtons();
	}

	/**
	 * Opens the wizard on the pages of the pane set, with the given start parameters.
	 */
	public final void applyPane(IWizardPaneSet paneSet, Hashtable context) {
		this.cardPane.clearPane();
		this.cardPane.pushPane(this.startPane);
		this.showPane(paneSet, context);
	}

	/**
	 * The tree node below node whose pane set index is index, or null.
	 */
	final DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode node, int index) {
		Object userObject = node.getUserObject();
		if (userObject instanceof NamedIndex && ((NamedIndex) userObject).index == index) {
			return node;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode found = this.findTreeNode((DefaultMutableTreeNode) node.getChildAt(i), index);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Previous is enabled past the start card, Next before the last card (on the start card only
	 * while a pane set is selected).
	 */
	final void refreshButtons() {
		int index = this.cardPane.getSelectedIndex();
		int count = this.cardPane.getCount();
		this.previousButton.setEnabled(index > 0);
		if (index == 0) {
			TreePath path = this.navTree.getSelectionPath();
			this.nextButton.setEnabled(path != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).isLeaf());
		} else {
			this.nextButton.setEnabled(index < count - 1);
		}
	}
}
