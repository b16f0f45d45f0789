package unnamed;

import com.vellelia.myerp.billui.BillPrintExport;

/**
 * 图片导出选项.
 */
public final class PrintExportOptions {

	/**
	 * Instantiates new print export options.
	 *
	 * @param outer the outer
	 * @param scale the scale size
	 * @param isJpg the jpg flag
	 */
	public PrintExportOptions(final BillPrintExport outer, final int scale,
			final boolean isJpg) {
		// The outer argument is accepted but not kept.
		scaleSize = scale;
		jpg = isJpg;
	}

	/** The jpg. */
	public boolean jpg = false;

	/** The scale size. */
	public int scaleSize = 0;
}
