/*
 * Panel with a two-button toolbar above a scroll pane that shows one of the owner's two property
 * tables, headTable or bodyTable. The options button flips the show-hide property setting on both
 * tables; the design button swaps which table is shown, and update picks the view from whether a
 * body exists.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

final class ToggleViewPanel extends JPanel implements ActionListener {

	JToolBar toolBar = null;
	private JButton optionsButton = null;
	JButton designButton = null;
	boolean showingFlow = true;
	JScrollPane scrollPane = null;
	final PropertyPanelManager owner;

	public ToggleViewPanel(final PropertyPanelManager manager) {
		super();
		this.owner = manager;

		toolBar = new JToolBar();
		toolBar.setFloatable(false);

		this.optionsButton = new JButton(MainApplet.loadIcon("optConfigDesign"));
		this.optionsButton.addActionListener(this);
		this.optionsButton.setOpaque(false);
		this.optionsButton.setToolTipText("更多属性");
		toolBar.add(this.optionsButton);

		this.designButton = new JButton(MainApplet.loadIcon("AllMenuDesign"));
		this.designButton.addActionListener(this);
		this.designButton.setOpaque(false);
		this.designButton.setToolTipText("流程属性");
		toolBar.add(this.designButton);

		scrollPane = new JScrollPane(this.owner.headTable);
		// One column and two rows: a fixed 25-pixel toolbar row and a row that takes the remaining
		// height.
		setLayout(new FormLayout("fill:0px:grow", "25px,fill:0px:grow"));

		// The same constraints object is repositioned by xywh to place the scroll pane in row 2.
		CellConstraints cc = new CellConstraints(1, 1, 1, 1);
		add(toolBar, cc);
		add(scrollPane, cc.xywh(1, 2, 1, 1));
	}

	/**
	 * Shows the body table when there is a body holder, otherwise the head (flow) table. The
	 * switch button is usable only while there is a body to switch to.
	 */
	public final void update(boolean hasBody) {
		this.showingFlow = !hasBody;
		this.designButton.setEnabled(hasBody);
		if (hasBody) {
			// Editing on the table being hidden is stopped before it leaves the viewport.
			owner.headTable.stopEditing();
			scrollPane.setViewportView(owner.bodyTable);
		} else {
			owner.bodyTable.stopEditing();
			scrollPane.setViewportView(owner.headTable);
		}
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.optionsButton) {
			// Each table flips its own flag, so if the two flags differ they stay different after
			// a click.
			owner.headTable.setShowHideProperty(!owner.headTable.isShowHideProperty());
			owner.bodyTable.setShowHideProperty(!owner.bodyTable.isShowHideProperty());
		} else if (e.getSource() == this.designButton) {
			// Toggles by checking which table is in the viewport now, not by showingFlow.
			if (scrollPane.getViewport().getView() == owner.headTable) {
				owner.headTable.stopEditing();
				scrollPane.setViewportView(owner.bodyTable);
			} else {
				owner.bodyTable.stopEditing();
				scrollPane.setViewportView(owner.headTable);
			}
		}
	}
}
