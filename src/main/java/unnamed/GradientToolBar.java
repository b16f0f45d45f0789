/*
 * A vertical tool bar that cannot be dragged out of its container. Its background is either a
 * two-tone fill or one flat light grey used for both colours, and its layout is a GridFlowLayout3
 * built with the arguments 42 and 27.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.ui.JGradientToolBar;

import java.awt.Color;

import javax.swing.JToolBar;

public final class GradientToolBar extends JGradientToolBar {

	private static final Color BACKGROUND_COLOR = new Color(241, 241, 241);

	public GradientToolBar (String title, boolean showGradient) {
		super(title, null);
		if (showGradient) {
			setColor(ColorUtil.parseColor("e7,e7,e7"), null, ColorUtil
					.parseColor("da,da,da"));
		} else {
			setColor(BACKGROUND_COLOR, null, BACKGROUND_COLOR);
		}
		setFloatable(false);
		setOrientation(JToolBar.VERTICAL);
		setLayout(new GridFlowLayout3(42, 27));
	}
}
