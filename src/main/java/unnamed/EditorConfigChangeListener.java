/*
 * Relays configuration-change notifications to the DesignPaneWrapper given at construction by
 * calling its configChanged method.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

/**
 * 
 * 描述: 编辑器配置改变监视器
 */
final class EditorConfigChangeListener implements IConfigChangedListener {
	private DesignPaneWrapper editor;
	
	EditorConfigChangeListener(DesignPaneWrapper pane) {
		editor = pane;
	}

	@Override
	public void configChanged() {
		editor.configChanged();
	}
	
}
