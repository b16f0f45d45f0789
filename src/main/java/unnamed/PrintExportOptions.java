package unnamed;

import com.vellelia.myerp.billui.BillPrintExport;

/**
 * 图片导出选项.
 */
public final class PrintExportOptions {

	/**
	 * Instantiates new print export options.
	 *
	 * @param outer1 the outer
	 * @param i the scale size
	 * @param b the jpg flag
	 */
	public PrintExportOptions(final BillPrintExport outer1, final int i,
			final boolean b) {
		// The outer argument is accepted but not kept.
		scaleSize = i;
		jpg = b;
	}

	/** The jpg. */
	public boolean jpg = false;

	/** The scale size. */
	public int scaleSize = 0;
}
