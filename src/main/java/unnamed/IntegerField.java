package unnamed;

import javax.swing.JTextField;

/**
 * Text field that accepts only whole numbers within the given bounds (inclusive).
 */
public class IntegerField extends JTextField {

	public IntegerField(int value, int minValue, int maxValue) {
		super();
		this.setDocument(new NumericInputDocument(this, Integer.valueOf(minValue), Integer.valueOf(maxValue)));
		this.setText(String.valueOf(value));
	}

}
