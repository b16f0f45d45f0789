package unnamed;

import com.vellelia.myerp.billui.common.WebDicIEDialog;

/**
 * One row of the dictionary import/export tree: its value, its caption and its tree level.
 */
public final class TreeRowItem {
	public Object value;
	public String caption;
	public int level;

	public TreeRowItem(WebDicIEDialog owner, Object value, String caption, int level) {
		this.value = value;
		this.caption = caption;
		this.level = level;
	}
}
