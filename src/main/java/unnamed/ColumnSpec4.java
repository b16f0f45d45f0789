package unnamed;

import com.vellelia.myerp.common.EControlType;

/**
 * Header of one column of the transfer grid: caption, control type, width and whether the
 * caption is drawn vertically.
 */
final class ColumnSpec4 {
	final String name;
	final EControlType controlType;
	final int width;
	final boolean verticalText;

	ColumnSpec4(String name, EControlType controlType, int width, boolean verticalText) {
		this.name = name;
		this.controlType = controlType;
		this.width = width;
		this.verticalText = verticalText;
	}
}
