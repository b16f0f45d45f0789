/*
 * Bill menu item whose toString returns the inherited Text field, so Swing lists and renderers
 * display that text.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillMenuItem;

/**
 * 已命名的单据菜单项
 * 
 */
public final class NamedBillMenuItem extends BillMenuItem {
	@Override
	public final String toString() {
		return this.Text;
	}
}
