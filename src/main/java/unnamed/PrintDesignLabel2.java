package unnamed;

import com.vellelia.myerp.printvo.PrintDesignPane;

import javax.swing.JLabel;

/**
 * Label that paints an append cell of the print designer: its data path, formula or plain text.
 */
public final class PrintDesignLabel2 extends JLabel {

	/**
	 * The pane argument is accepted but not stored.
	 */
	public PrintDesignLabel2(PrintDesignPane printDesignPane) {
	}

	/** Shows the data path of the cell. */
	public final void refreshText(String path) {
		super.setText(path);
	}

	/** Shows the formula of the cell. */
	public final void updateText(String formula) {
		super.setText(formula);
	}
}
