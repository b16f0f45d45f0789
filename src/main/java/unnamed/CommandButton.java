package unnamed;

import com.vellelia.myerp.designercommon.ICmdButton;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * the command button.<br>
 * 命令按钮。
 */
public final class CommandButton extends JButton implements ICmdButton {

	/**
	 * the button id.<br>
	 * 按钮的id值
	 */
	private int cmdId = -1;

	/**
	 * the constructor method.
	 * @param text the text
	 * @param icon the icon
	 * @param id the button id
	 * @param tooltip the tooltip
	 */
	public CommandButton(String text, ImageIcon icon, int id, String tooltip) {
		super(text, icon);

		// A null tooltip leaves the button without one.
		if (tooltip != null) {
			super.setToolTipText(tooltip);
		}

		// Both constructors set the id, so the default of -1 is never seen after construction.
		// getCmdID reports this value.
		cmdId = id;
	}

	/**
	 * the constructor method.
	 * @param icon the icon
	 * @param id the button id
	 * @param tooltip the tooltip
	 */
	public CommandButton(ImageIcon icon, int id, String tooltip) {
		super(icon);

		if (tooltip != null) {
			super.setToolTipText(tooltip);
		}

		cmdId = id;
	}

	/**
	 * the getter method.
	 * @return the button id
	 */
	@Override
	public final int getCmdID() {
		return cmdId;
	}
}
