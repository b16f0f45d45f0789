/*
 * Holds the results of measuring a text for JasperReports filling. Its protected fields are filled
 * in by code in the same package and read through the JRMeasuredText getters. copy returns a
 * shallow clone through Object.clone.
 */
package unnamed;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRMeasuredText;

public final class MeasuredTextImpl implements Cloneable, JRMeasuredText {
	protected int textOffset = 0;
	protected int runCount = 0;
	protected int lineCount = 0;
	protected int leadingLines = 0;
	protected float textHeight = 0;
	protected float baseLeading = 0;
	protected boolean leftToRight = true;

	protected String textSuffix = null;

	protected MeasuredTextImpl() {
	}

	public boolean isLeftToRight() {
		return this.leftToRight;
	}

	public int getTextOffset() {
		return this.textOffset;
	}

	public float getTextHeight() {
		return this.textHeight;
	}

	public float getLineSpacingFactor() {
		float spacingFactor = 0f;
		// Gives the average line height; for example, textHeight 30 over lineCount 3 gives 10.
		// When there are no runs, the factor stays 0.
		if (this.runCount > 0) {
			spacingFactor = getTextHeight() / this.lineCount;
		}
		return spacingFactor;
	}

	public float getLeadingOffset() {
		// Subtracts whole leading lines from the base leading; for example, baseLeading 12 minus
		// two lines of 10 gives -8.
		return this.baseLeading - this.leadingLines * getLineSpacingFactor();
	}

	public String getTextSuffix() {
		return this.textSuffix;
	}

	/**
	 * Line break offsets are not kept, as with the JasperReports measurer when saving them is off.
	 */
	public short[] getLineBreakOffsets() {
		return null;
	}

	public MeasuredTextImpl copy() {
		try {
			return (MeasuredTextImpl) clone();
		} catch (CloneNotSupportedException e) {
			// This is wrapped in the JasperReports unchecked exception. It is not reached in
			// practice, because the class implements Cloneable.
			throw new JRRuntimeException(e);
		}
	}
}
