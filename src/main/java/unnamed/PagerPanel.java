/*
 * Swing pager bar for PageNavigator, laid out in one row: a record-count label, a page label,
 * first and previous buttons, a page-number field, a go button, and next and last buttons. Each
 * button gets its own listener object that receives this panel. The inherited page value is
 * zero-based and is always shown one-based.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final public class PagerPanel extends PageNavigator {

	/**
	 * Package-private, unlike the other widgets, so other classes in this package can read it.
	 */
	JTextField pageField = null;

	private JButton firstButton = null;

	private JButton prevButton = null;

	private JButton goButton = null;

	private JButton nextButton = null;

	private JButton lastButton = null;

	private JLabel pageInfoLabel = null;

	private JLabel recordCountLabel = null;

	private JPanel panel = null;

	public PagerPanel() {
		panel = new JPanel();
		// Nine columns: column 1 grows to take the spare width and pushes the fixed-width widgets
		// in columns 2 to 9 to the right. Column 1 holds no widget. The single row is 18 pixels
		// high.
		FormLayout layout = new FormLayout(
				"fill:pref:grow,fill:80px:none,fill:60px:none,fill:45px:none,fill:45px:none,fill:30px:none,fill:45px:none,fill:45px:none,fill:45px:none",
				"fill:18px:none");

		panel.setLayout(layout);

		recordCountLabel = new JLabel("");

		CellConstraints cc = new CellConstraints(2, 1, 1, 1);
		panel.add(recordCountLabel, cc);

		pageInfoLabel = new JLabel("");
		cc = new CellConstraints(3, 1, 1, 1);
		panel.add(pageInfoLabel, cc);

		firstButton = new JButton("<<");
		// Buttons are not focusable, so clicking them leaves keyboard focus where it was, for
		// example in the page field.
		firstButton.setFocusable(false);
		cc = new CellConstraints(4, 1, 1, 1);
		panel.add(firstButton, cc);
		firstButton.addActionListener(new FirstPageListener(this));

		prevButton = new JButton("<");
		prevButton.setFocusable(false);
		cc = new CellConstraints(5, 1, 1, 1);
		panel.add(prevButton, cc);
		prevButton.addActionListener(new PreviousPageListener2(this));

		pageField = new JTextField();
		pageField.setFocusable(true);
		cc = new CellConstraints(6, 1, 1, 1);
		panel.add(pageField, cc);

		goButton = new JButton("go");
		goButton.setFocusable(false);
		cc = new CellConstraints(7, 1, 1, 1);
		panel.add(goButton, cc);
		goButton.addActionListener(new GotoPageListener(this));

		nextButton = new JButton(">");
		nextButton.setFocusable(false);
		cc = new CellConstraints(8, 1, 1, 1);
		panel.add(nextButton, cc);
		nextButton.addActionListener(new NextPageListener2(this));

		lastButton = new JButton(">>");
		lastButton.setFocusable(false);
		cc = new CellConstraints(9, 1, 1, 1);
		panel.add(lastButton, cc);
		lastButton.addActionListener(new LastPageListener(this));
	}

	@Override
	public Component getView() {
		return panel;
	}

	@Override
	public void setPageInfo(int aPage, int aPageCount) {
		// The superclass stores the values first, because the page field text and refresh read the
		// inherited page and pageCount.
		super.setPageInfo(aPage, aPageCount);
		pageField.setText("" + (page + 1));

		recordCountLabel.setText(App.t("共") + aPageCount
				+ App.t("条记录"));
		refresh();
	}

	@Override
	public void refresh() {
		// page + 1 is added as ints before the string joins in, so zero-based page 2 with
		// pageCount 5 reads "3/5".
		pageInfoLabel.setText(page + 1 + "/" + pageCount);
		pageField.setText("" + (page + 1));
	}
}
