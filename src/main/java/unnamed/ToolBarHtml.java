/*
 * Renders a bill form's toolbar as an HTML fragment: one div of class html_toolbar holding a
 * div-wrapped button for each visible, enabled operation. Separators, which the toolbar reports as
 * null entries, are skipped. Each drop-down button is followed directly by its menu items, which
 * are rendered the same way. Each button's onclick calls YIGO.UIOptCenter.doUIOpt with the
 * operation key.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.IBillUIFormMenuItem;
import com.vellelia.myerp.billui.IDropDownButton;
import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.common.ui.IBillFormToolBar;

/**
 * 生成单据浏览器上方工具条部分的html
 */
public final class ToolBarHtml {

	public static String buildToolBar(IBillFormToolBar toolBar, BillMetaLinkedTable billMeta) {

		StringBuilder sb = new StringBuilder();
		sb.append("<div class=\"html_toolbar\">");

		IUIOptComponent optComp = null;
		int itemCount = toolBar.getUIOptButtonCount();

		billMeta.getParentMetaData().getUIOptCollection();
		for (int i = 0; i < itemCount; i++) {
			optComp = toolBar.getUIOptButtonAtIndex(i);
			// 分割线在列表中为null
			if (optComp == null)
				continue;

			String btnHTML = buildButtonHTML(optComp);
			if (btnHTML == null)
				continue;
			// 有含有下拉菜单的按钮，跟着下拉菜单一起输出
			if (optComp.isDropDownButton()) {
				IDropDownButton btn = (IDropDownButton) optComp;
				int menuCount = btn.getItemCount();
				StringBuilder menuHTML = new StringBuilder();
				for (int j = 0; j < menuCount; j++) {
					IBillUIFormMenuItem item = btn.getItemAt(j);
					String itemHTML = buildButtonHTML(item);
					if (itemHTML != null)
						menuHTML.append(itemHTML);
				}

				btnHTML = btnHTML + menuHTML;
			}

			sb.append(btnHTML);
		}

		sb.append("</div>");
		return sb.toString();

	}

	/**
	 * Hidden or disabled items yield an empty string and so add nothing. For key Save with text
	 * Save, the result is <div><button yigoid='uiopt_Save' class="html_uiopt_Save"
	 * onclick="YIGO.UIOptCenter.doUIOpt('Save')">Save</button></div>.
	 */
	private static String buildButtonHTML(IUIOptComponent item) {
		if (!item.isVisible()) {
			return "";
		}
		if (!item.isOptEnabled()) {
			return "";
		}

		String optKey = item.getOptKey();
		StringBuilder sb = new StringBuilder();
		sb.append("<div>");
		sb.append("<button yigoid='uiopt_").append(optKey).append("' class=\"html_uiopt_" + optKey + "\" onclick=\"YIGO.UIOptCenter.doUIOpt('"+ optKey +"')\">");
		sb.append(item.getText());
		sb.append("</button>");
		sb.append("</div>");
		return sb.toString();

	}

}
