/*
 * Builds the menu navigator: a search bar with a text field, a find-next button and a link button
 * sits above a scrolling JTree whose root is a translated "MAP" node. Pressing Enter in the field
 * and clicking find-next run the same search. The search collects every node whose text contains
 * the criterion, in depth-first order, and selects the first hit; repeating the same criterion
 * steps through the cached hits and wraps around. The link button searches for a name cut from the
 * selected tab's tooltip. Double-clicking a leaf hands the node to the MDIMainObject.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class MainMenuTreePanel extends JPanel
{

	private static final long serialVersionUID = 1L;

	private JTextField text;

	private JTree tree;

	private JButton nextNodeBtn;

	private JButton linkSelectedBtn;

	private JTabbedPane tbPane;

	private JPanel searchPanel = null;

	/**
	 * Holds at most one criterion, mapped to the same object as the list field; a new criterion
	 * clears both before rescanning.
	 */
	private HashMap<String, ArrayList<TreePath>> map = new HashMap<String, ArrayList<TreePath>>();

	private ArrayList<TreePath> list = new ArrayList<TreePath>();

	private MDIMainObject _mdiMainObject = null;

	public MainMenuTreePanel(MDIMainObject mdiMainObject, JTabbedPane tabbedPane) {
		tbPane = tabbedPane;
		_mdiMainObject = mdiMainObject;

		initTreePanel();

	}

	public void initTreePanel() {
		tree = createTree();
		text = createSearchText();
		nextNodeBtn = createNextNodeBtn();
		linkSelectedBtn = createLinkSelectedBtn();

		JScrollPane scrollPane = new JScrollPane(tree);

		searchPanel = new JPanel();
		// Columns: growing field, 5px gap, two 25px buttons split by a 2px gap, then a 5px right
		// margin; rows place the 25px controls between 5px margins, 35px in total.
		searchPanel.setLayout(new FormLayout("fill:pref:grow,fill:5px:none,fill:25px:none,fill:2px:none,fill:25px:none,fill:5px:none",
				"fill:5px:none,fill:25px:none,fill:5px:none"));

		searchPanel.add(text, new CellConstraints(1, 2, 1, 1));
		searchPanel.add(nextNodeBtn, new CellConstraints(3, 2, 1, 1));
		searchPanel.add(linkSelectedBtn, new CellConstraints(5, 2, 1, 1));

		// The 35px first row matches the search panel's 5+25+5 height; the 5px first column is a
		// left margin, and the tree row takes the remaining height.
		this.setLayout(new FormLayout("fill:5px:none,fill:default:grow", "fill:35px:none,fill:pref:grow"));
		this.setBorder(null);
		this.add(searchPanel, new CellConstraints(2, 1, 1, 1));
		this.add(scrollPane, new CellConstraints(2, 2, 1, 1));

	}

	public JPanel getSearchPanel() {
		return searchPanel;

	}

	private JTextField createSearchText() {
		text = new SearchTextField(App.t("查找模块"));
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					String nodetext = text.getText().trim();
					searchInTree(nodetext);
				}

			}
		});

		text.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on focus lets typing replace the previous criterion.
				text.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {

			}
		});
		return text;
	}

	public JTree getTree() {
		return tree;
	}

	public void repaintAllMenu() {
		try {
			if (tree != null) {
				tree.revalidate();
				// updateUI reinstalls the tree's look-and-feel delegate, which recomputes its
				// cached row sizes; failures are only logged.
				tree.updateUI();
			}
		}
		catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	private JButton createNextNodeBtn() {
		Icon nextNodeImage = ImageLoader.SEARCHNODE();
		Icon nextNodeRolloverImage = ImageLoader.SEARCHNODE_ROLLOVER();

		JButton btn = new JButton(nextNodeImage);
		btn.setToolTipText(App.t("Find Next"));
		btn.setRolloverIcon(nextNodeRolloverImage);

		btn.setRolloverEnabled(true);

		btn.setFocusable(true);
		btn.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				String nodetext = text.getText().trim();
				searchInTree(nodetext);
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		return btn;
	}

	private void searchInTree(String criteria) {
		if (tree == null) {
			return;
		}
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		TreePath rootPath = new TreePath(root);

		// For the same criterion as last time, the search advances past the current selection.
		// indexOf returns -1 when the selection is not a hit, so i + 1 picks the first hit. With
		// three hits and the third selected, i + 1 = 3 fails the bound and the search wraps to
		// index 0.
		if (map.containsKey(criteria)) {
			TreePath newSelectedPath = null;
			TreePath path = tree.getSelectionPath();
			if (list.size() > 0) {
				int i = list.indexOf(path);
				if (i + 1 < list.size()) {
					newSelectedPath = list.get(i + 1);
					tree.setSelectionPath(newSelectedPath);
					tree.scrollPathToVisible(newSelectedPath);
				} else {
					newSelectedPath = list.get(0);
					tree.setSelectionPath(newSelectedPath);
					tree.scrollPathToVisible(newSelectedPath);
				}
			}
		} else {
			// A new criterion rebuilds the hit list from the root; with no hits the selection is
			// left unchanged. An empty criterion matches every node, because contains("") is true
			// for any string.
			map.clear();
			list.clear();
			visitAllNodes(rootPath, criteria);
			map.put(criteria, list);
			if (list.size() > 0) {
				TreePath	newSelectedPath = list.get(0);
				tree.setSelectionPath(newSelectedPath);
				tree.scrollPathToVisible(newSelectedPath);
			}

		}
	}

	/**
	 * Without this, repeating an earlier criterion after the tree is rebuilt would step through
	 * paths gathered from the old nodes.
	 */
	public void clearSearchMap() {
		text.setText("");
		map.clear();
		list.clear();
	}

	/**
	 * Pre-order walk, so hits follow the top-to-bottom row order of a fully expanded tree.
	 * Matching is case-sensitive on the node's toString, which for MenuNodeData is the translated
	 * caption.
	 */
	private void visitAllNodes(TreePath treePath, String searchText) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		if (node == null) {
			return;
		}
		String value = node.toString();
		if (value.contains(searchText)) {
			list.add(treePath);
		}
		if (node.getChildCount() >= 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				visitAllNodes(treePath.pathByAddingChild(node.getChildAt(i)), searchText);
			}
		}

	}

	private JButton createLinkSelectedBtn() {
		Icon collapseAllImage = ImageLoader.LINKSELECTED();

		JButton btn = new JButton(collapseAllImage);
		btn.setToolTipText(App.t("Link with Selected"));
		btn.setRolloverEnabled(true);
		btn.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				if (tbPane.getSelectedIndex() >= 0) {
					// The name is the text after the last comma, minus the final character: for
					// "x,Orders)" post is 1 and the result is "Orders". With no comma, post is -1,
					// so the whole tooltip minus its last character is used.
					String s = tbPane.getToolTipTextAt(tbPane.getSelectedIndex());
					if (s != null) {
						int post = s.lastIndexOf(",");
						String sNodeName = s.substring(post + 1, s.length() - 1);
						DebugUtil.debug(">sNodename " + sNodeName);
						searchInTree(sNodeName.trim());
					}

				}

			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		return btn;
	}

	private JTree createTree() {
		final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(App.t("MAP"))));
		tree.setShowsRootHandles(true);

		tree.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
						return;
					}

					int n = tree.getRowForLocation(e.getX(), e.getY());

					if (n < 0) {
						return;
					}

					// The selection path, not the row under the pointer, decides the node; a click
					// on empty space was already rejected by the n < 0 check.
					TreePath treepath = tree.getSelectionPath();
					if (treepath == null) {
						return;
					}

					DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
					if (treenode.isLeaf()) {
						_mdiMainObject.treeleafdoubleclick(treenode);
					}

				}
				catch (Throwable ex) {
					App.showErrorBox(ex);
				}
			}
		});

		return tree;
	}

}
