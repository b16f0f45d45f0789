package unnamed;

import com.vellelia.myerp.billform.graph.IGraphListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Base of the bill graph design panes: a bar with the "show all tables" toggle and a table locator
 * above the graph scroll pane. The subclasses keep the command history and rebuild the graph when
 * the toggle changes.
 * <p>
 * The scroll pane and the toggle are reached under several names by the subclasses and their
 * owners; each of those fields holds the same object.
 */
public abstract class BillFormContext extends JPanel {

	public GraphScrollPane2 canvas = null;
	public GraphScrollPane2 graphPanel = null;
	public GraphScrollPane2 graphView = null;
	public GraphScrollPane2 model = null;
	public GraphScrollPane2 billFormModel = null;
	public GraphScrollPane2 formContext = null;
	public GraphScrollPane2 context = null;

	/** The canvas inside the scroll pane. */
	public GraphCanvas graph = null;

	public JToggleButton toggleButton = null;
	public JToggleButton showAllCheckBox = null;
	public JToggleButton showAllToggle = null;

	private JComboBox tableCombo = null;

	/** The text field of the table locator. */
	public JTextField inputField = null;

	public BillFormContext(ImageIcon searchIcon) {
		setLayout(new BorderLayout());

		GraphScrollPane2 pane = new GraphScrollPane2();
		this.canvas = pane;
		this.graphPanel = pane;
		this.graphView = pane;
		this.model = pane;
		this.billFormModel = pane;
		this.formContext = pane;
		this.context = pane;
		this.graph = pane.getGraphPanel();

		JToggleButton toggle = new JToggleButton("显示所有表");
		this.toggleButton = toggle;
		this.showAllCheckBox = toggle;
		this.showAllToggle = toggle;
		toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload(toggleButton.isSelected());
			}
		});

		this.tableCombo = new JComboBox();
		this.tableCombo.setEditable(true);
		this.inputField = (JTextField) this.tableCombo.getEditor().getEditorComponent();
		this.tableCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ("comboBoxChanged".equals(e.getActionCommand())) {
					locateTable();
				}
			}
		});
		JButton searchButton = new JButton(searchIcon);
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				locateTable();
			}
		});

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(toggle);
		bar.addSeparator();
		bar.add(this.tableCombo);
		bar.add(searchButton);

		add(bar, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
	}

	public final void setGraphListener(IGraphListener listener) {
		this.canvas.setListener(listener);
	}

	public final void registerListener(IGraphListener listener) {
		setGraphListener(listener);
	}

	/** Fills the table locator with the captions of the tables shown. */
	public final void setTableCaptions(Vector captions) {
		Object current = this.tableCombo.getSelectedItem();
		this.tableCombo.setModel(new DefaultComboBoxModel(captions == null ? new Vector() : new Vector(captions)));
		this.tableCombo.setSelectedItem(current);
	}

	public final void setTableList(Vector captions) {
		setTableCaptions(captions);
	}

	public final void updateTableList(Vector captions) {
		setTableCaptions(captions);
	}

	/** Selects the first node whose label or key contains the locator text and scrolls to it. */
	private void locateTable() {
		Object item = this.tableCombo.getSelectedItem();
		applyText(item == null ? "" : item.toString());
	}

	/** Selects the first node whose label or key contains the text and scrolls to it. */
	public final void applyText(String name) {
		if (name.length() == 0) {
			return;
		}
		GraphManager manager = this.canvas.getGraphModel();
		for (Iterator it = manager.nodeIterator(); it.hasNext();) {
			RoundedBoxNode node = (RoundedBoxNode) it.next();
			if (node.matchesName(name)) {
				manager.setSelected(node);
				this.canvas.scrollToElement(node);
				this.canvas.repaint();
				return;
			}
		}
	}

	/** Whether all tables are shown, not only the linked ones. */
	public final boolean isShowTables() {
		return this.toggleButton.isSelected();
	}

	public final boolean needsReload() {
		return isShowTables();
	}

	public final boolean getLayoutContext() {
		return isShowTables();
	}

	public final boolean getGraphData() {
		return isShowTables();
	}

	/**
	 * Sets the mouse mode of the graph: 0 pointer, 1 new node, 2 new link.
	 */
	public final void setMode(int mode) {
		this.canvas.setZoom(mode);
	}

	public final void setEditMode(int mode) {
		setMode(mode);
	}

	public final void setViewMode(int mode) {
		setMode(mode);
	}

	public final void setToolMode(int mode) {
		setMode(mode);
	}

	public final void setNodeType(int mode) {
		setMode(mode);
	}

	/**
	 * Rebuilds the graph after the toggle changed. The subclasses override this one or one of the
	 * two below, which it reaches in turn.
	 */
	public void reload(boolean showAll) {
		reloadForm(showAll);
	}

	public void reloadForm(boolean showAll) {
		refresh(showAll);
	}

	public void refresh(boolean showAll) {
	}

	public abstract void undo();

	public abstract void redo();

	public final void runAction() {
		undo();
	}

	public final void search() {
		undo();
	}

	public final void preview() {
		undo();
	}

	public final void refresh() {
		redo();
	}

	public final void execute() {
		redo();
	}

	/** True when edits have not been saved yet; none by default. */
	public boolean isModified() {
		return false;
	}

	public final boolean checkChangesSaved() {
		return isModified();
	}
}
