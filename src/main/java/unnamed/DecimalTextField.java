/*
 * A text field for decimal amounts that can act as a host editor component. Its document is a
 * NumericDocument. A BKDecimalFormat turns BigDecimal values into text and back, using exactly
 * four fraction digits, up to sixteen integer digits, grouping by threes and rounding down. The
 * IHostComponent hooks either return this field or do nothing, and release drops the parent
 * reference.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.common.BKDecimalFormat;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class DecimalTextField extends JTextField implements IHostComponent {
	private JComponent parent = null;
	public BKDecimalFormat format = new BKDecimalFormat();
	public boolean forGrid = false;
	private boolean ignoreFocus = false;
	
	public static DecimalTextField create(JComponent parent, FocusListener focusListener, boolean forGrid) {
		DecimalTextField field = new DecimalTextField(parent);
		return field;
	}

	private DecimalTextField(JComponent parent) {
		this.parent = parent;
		setDocument(new NumericDocument(this, this));
		this.format = new BKDecimalFormat();
		this.format.setMinimumFractionDigits(4);
		this.format.setMaximumFractionDigits(4);
		this.format.setMaximumIntegerDigits(16);
		this.format.setMinimumIntegerDigits(1);
		this.format.setGroupingUsed(true);
		this.format.setGroupingSize(3);
		// DOWN truncates toward zero, so 1.23456 shows as 1.2345 and -1.23456 as -1.2345.
		this.format.setRoundingMode(RoundingMode.DOWN);
		addKeyListener(new TabFocusKeyListener2(this));
	}
	
	public final void setValue(BigDecimal value) {
		if (value != null) {
			// Null clears the field, and any other value is shown with four fraction digits and
			// grouped thousands.
			setText(this.format.format(value));
		} else {
			setText("");
		}
	}

	public final BigDecimal getValue() {
		String text = getText();
		// An empty field, or text the format cannot parse, yields null rather than zero.
		if (text.isEmpty()) {
			return null;
		}
		Number number = null;
		try {
			number = this.format.parse(text);
		} catch (ParseException e) {
		}
		if (number != null) {
			// The value goes through a double, and the BigDecimal is built from the double's
			// shortest decimal text, e.g. 0.1 stays 0.1; a negative scale (1.0E+7) is set to 0.
			BigDecimal value = BigDecimal.valueOf(number.doubleValue());
			return value.scale() < 0 ? value.setScale(0) : value;
		}
		return null;
	}	

	public final JComponent getTopParent() {
		return this.parent;
	}   

	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public final boolean isForGrid() {
		return this.forGrid;
	}

	/**
	 * Only stores the flag, which shouldIgnoreFocus reports back to callers.
	 */
	public final void setShouldIgnoreFocus(boolean ignored) {
		this.ignoreFocus = ignored;
	}

	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	public final JComponent toHostComponent() {
		return this;
	}

	public final void setError(String errorText) {
	}

	public final JComponent toFocusComponent() {
		return this;
	}

	public final boolean isContainer() {
		return false;
	}	

	public final void setEditorEnable(boolean enabled) {
	}

	public final void setEditorCaption(String text) {
	}

	public final void selectAllContext() {
		selectAll();
	}
	
	@Override
	public final void release() {
		// After release, getTopParent returns null.
		this.parent = null;
	}
}
