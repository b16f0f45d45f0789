/*
 * Wraps a BillMetaUIOpt so that toString gives its Caption, or its ReserveCaption when reserve is
 * set, and an empty string when the option is null.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;

public final class OptionCaptionItem {
	public BillMetaUIOpt option;
	public boolean reserve;
	
	public OptionCaptionItem(BillMetaUIOpt option) {
		this(option, false);
	}
	
	public OptionCaptionItem(BillMetaUIOpt option, boolean reserve) {
		this.option = option;
		this.reserve = reserve;
	}

	@Override
	public final String toString() {
		String caption;
		if (this.option == null) {
			caption = "";
		} else {
			if (reserve) {
				caption = option.ReserveCaption;
			} else {
				caption = option.Caption;
			}
		}
		return caption;
	}
}
