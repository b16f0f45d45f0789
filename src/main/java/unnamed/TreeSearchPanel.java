/*
 * Provides a text box and a button that search the nodes of a GraphTreePanel by title and select
 * one matching node per button press. A press scans every node from treeView.getAllNodes(),
 * compares its toString() text with the typed text, and collects the indexes of nodes that contain
 * it. It then expands and selects the match at matchIndex and advances that counter, wrapping to
 * the first match after the last one. Gaining focus resets the counter to 0, so the next search
 * starts again from the first match. treeView and focusTarget are public and must be assigned
 * before the button is used.
 */
package unnamed;

import com.vellelia.myerp.core.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens to its own button for searches and to the text field for focus changes.
 */
public final class TreeSearchPanel extends JPanel
        implements ActionListener, FocusListener {

    //搜索文本框
    private JTextField searchField = new JTextField();

    //搜索按钮
    private JButton searchButton = new JButton("", ImageLoader.getResourceImage("search.png"));

    //树面板
    public GraphTreePanel treeView = null;

    /**
     * Position, within the current list of matching nodes, of the node the next button press
     * selects.
     */
    private int matchIndex = 0;

    /**
     * 搜索后接收焦点的按钮
     */
    public JToggleButton focusTarget;

    /**
     * 构造方法
     */
    public TreeSearchPanel() {
        //初始化界面
        this.setLayout(new BorderLayout());

        String bundleKey = "";

        this.setBorder(new TitledBorder(bundleKey));

        this.add(this.searchButton, BorderLayout.EAST);
        this.add(this.searchField, BorderLayout.CENTER);

        // Initial hint text, drawn in a colour given as a base-16 RGB string.
        this.searchField.setText("请输入图表名称");
        this.searchField.setForeground(new Color(Integer.parseInt("b4b4b4", 16)));
        this.searchField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));

        // Focus changes recolour the field and reset the match counter.
        this.searchField.addFocusListener(this);
        this.searchButton.addActionListener(this);
    }//end()

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Only presses of the search button start a search.
        if (evt.getSource() == this.searchButton) {

            Vector postions = new Vector();
            Vector treePannels = this.treeView.getAllNodes();//当前树上的所有节点;
            for (int i = 0; i < treePannels.size(); i++) {
                Vector itempos = new Vector();
                // The typed text is read again for each node, so all nodes are compared with the
                // same field contents.
                char[] searhtitle = this.searchField.getText().toCharArray();
                char[] currtitle = ((DefaultMutableTreeNode) treePannels.get(i)).toString().toCharArray();

                for (int j = 0; j < currtitle.length; j++) {
                    // Records every position where the title holds the first search character;
                    // with empty search text every position is recorded.
                    if (searhtitle.length == 0 || searhtitle[0] == currtitle[j]) {
                        itempos.add(j);
                    }//end if
                }//end for

                int trueItem = 0;
                for (int k = 0; k < itempos.size(); k++) {
                    // A candidate start is checked only if the whole search text fits before the
                    // title ends.
                    if (Integer.parseInt(itempos.get(k).toString()) <= currtitle.length
                            - searhtitle.length) {
                        for (int l = 0; l < searhtitle.length; l++) {
                            if (searhtitle[l] == currtitle[Integer
                                    .parseInt(itempos.get(k).toString()) + l]) {
                                trueItem++;
                            }//end if
                        }//end for
                        // A candidate with any mismatched character resets the count, while a full
                        // match leaves it at or above the search length. For example, with "ab"
                        // and title "cab", only position 1 is a candidate, both characters match,
                        // and the count reaches 2.
                        if (trueItem < searhtitle.length) {
                            trueItem = 0;
                        }//end if
                    }//end if
                }//end for

                // With empty search text the count stays at 0, which is not less than 0, so every
                // node counts as a match.
                if (trueItem >= searhtitle.length) {
                    postions.add(i);
                }//end if
            }//end for

            if (postions.size() != 0) {
                // Presses cycle through the matches. With 3 matches, presses select matches 0, 1
                // and 2, and the fourth press wraps back to 0.
                if (this.matchIndex < postions.size()) {
                    int selectInt = Integer.parseInt(postions.get(this.matchIndex).toString());
                    TreeNode[] path = ((DefaultMutableTreeNode)treePannels.get(selectInt)).getPath();
                    this.treeView.getTree().expandPath(new TreePath(path));
                    // The match list is rebuilt on each press, so if the tree changes between
                    // presses, matchIndex may point to a different node.
                    this.treeView.getTree().setSelectionPath(new TreePath(path));

                    this.matchIndex++;
                } else {
                    this.matchIndex = 0;
                    int selectInt = Integer.parseInt(postions.get(this.matchIndex).toString());
                    TreeNode[] path = ((DefaultMutableTreeNode)treePannels.get(selectInt)).getPath();
                    this.treeView.getTree().expandPath(new TreePath(path));
                    this.treeView.getTree().setSelectionPath(new TreePath(path));

                    this.matchIndex++;
                }//end if
            }//end if

            //将焦点移到该按钮
            this.focusTarget.requestFocus();
        }//end if
    }//end()

    @Override
    public final void focusGained(FocusEvent e) {
        // Each new focus restarts the cycle at the first match and selects the text so that typing
        // replaces it.
        this.matchIndex = 0;
        this.searchField.selectAll();
        this.searchField.setForeground(Color.black);
    }//end

    @Override
    public final void focusLost(FocusEvent e) {
        // Losing focus dims the field text.
        this.searchField.setForeground(Color.gray);
    }//end()
}//end class
