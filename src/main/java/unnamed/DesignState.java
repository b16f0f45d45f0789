package unnamed;

import javax.swing.ImageIcon;

/**
 * Images of the bill design state nodes (initial, audited, operation, status), loaded once by
 * the first bill design pane.
 */
public final class DesignState {
	public static boolean initialized = false;
	public static ImageIcon initImage = null;
	public static ImageIcon auditedImage = null;
	public static ImageIcon operationImage = null;
	public static ImageIcon statusImage = null;

	private DesignState() {
	}
}
