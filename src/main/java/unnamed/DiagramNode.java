package unnamed;

import com.vellelia.myerp.uicontroldesign.setting.ISettingPanel;

/**
 * Entry of the designer settings tree: its name, the name of its parent category, its title and
 * the class of its settings panel. The panel is created on first selection and kept in panel.
 */
final class DiagramNode {
	final String name;
	final String category;
	final String title;
	final String caption;
	final Class panelClass;
	ISettingPanel panel;

	DiagramNode(String name, String category, String title, Class panelClass) {
		this.name = name;
		this.category = category;
		this.title = title;
		this.caption = title;
		this.panelClass = panelClass;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
