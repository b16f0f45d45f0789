/*
 * Scroll pane around a GuardedTextArea that writes content and overlay settings straight into that
 * area; sharedInstance is built when the class loads, so everyone using it shares one text area.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOScrollPane;

/**
 * 一个容器
 *
 */
public final class ConfigScrollPane extends JYIGOScrollPane {

	public static ConfigScrollPane sharedInstance = new ConfigScrollPane();
	private GuardedTextArea sourceModel;

	public ConfigScrollPane() {
		this(new GuardedTextArea());
	}

	//构造此滚动窗格，以显示指定的视图组件。
	private ConfigScrollPane(GuardedTextArea textArea) {
		super(textArea);
		this.sourceModel = null;
		this.sourceModel = textArea;
	}

	public final void setOptions(boolean enabled, int style) {
		sourceModel.overlayEnabled = enabled;
		sourceModel.overlayStyle = style;
	}

	public final void setContent(String text) {
		sourceModel.setText(text);
	}
}
