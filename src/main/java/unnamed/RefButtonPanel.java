/*
 * Panel that places an AutoSearchCombo beside a "..." button and enables or disables both together
 * through setButtonsEnabled.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

public final class RefButtonPanel extends JYIGOPanel{
	protected AutoSearchCombo valueField = null;
	protected JYIGOButton browseButton = null;

	public RefButtonPanel() {
		super();
		// 初始化布局管理器。
        String coldef = "fill:pref:grow,fill:20px:none";
        String rowdef = "fill:0px:grow";
        // The combo column grows to fill the width while the button column stays at 20px; the
        // single row has no minimum height and grows to fill the panel.
        FormLayout layout = new FormLayout(coldef, rowdef);
        this.setLayout(layout);
        // 新建组件。
        this.valueField = new AutoSearchCombo(null, false);
        this.valueField.setPreferredSize(new Dimension(25, 25));
        this.valueField.setVisible(true);

        
        this.browseButton = new JYIGOButton("...", null);
        this.browseButton.setPreferredSize(new Dimension(25, 25));
        // Not focusable, so keyboard focus stays on the combo and tabbing skips the button.
        this.browseButton.setFocusable(false);
        // 添加组件到容器。
        this.add(this.valueField, new CellConstraints(1, 1, 1, 1));
        this.add(this.browseButton, new CellConstraints(2, 1, 1, 1));
        
		// With the panel, combo and button borders all removed, the pair shows no border of its
		// own.
		this.setBorder(null);
		this.valueField.setBorder(null);
		this.browseButton.setBorder(null);
		
	}

	public final void setButtonsEnabled(boolean enabled) {
		this.valueField.setSearchEnabled(enabled);
		this.browseButton.setEnabled(enabled);
	}



}
