/*
 * Menu strip in a two-column FormLayout: the given menu bar sits in the first cell and a licence
 * label in the second. The label's text and colour depend on trialMode and sInfo.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.StringUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainMenuBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private InternalMenuBar _menuBar = null;

	public MainMenuBar(InternalMenuBar menuBar, boolean trialMode, String sInfo) {
		_menuBar = menuBar;
		FormLayout layout = new FormLayout("fill:pref:none,fill:pref:none", "fill:pref:none");
		setLayout(layout);
		add(_menuBar, new CellConstraints(1, 1, 1, 1));
		// "liccustomer", in any letter case, leaves the bar with the menu only and no label.
		if (sInfo.equalsIgnoreCase("liccustomer"))
			return;
		JLabel label = null;
		// Blank info in trial mode gives fixed red text; trial mode with info gives red text that
		// includes it; any non-trial case, blank info included, gives black text with the info.
		if (StringUtil.isBlankOrNull(sInfo) && trialMode) {
			label = new JLabel("本软件未经商业授权");
			label.setForeground(Color.red);
		} else if (trialMode) {
			label = new JLabel("授权" + sInfo + "试用");
			label.setForeground(Color.red);
		} else {
			label = new JLabel("授权" + sInfo + "使用");
			label.setForeground(Color.black);
		}
		add(label, new CellConstraints(2, 1, 1, 1));
	}

	public InternalMenuBar getMenuBar() {
		return _menuBar;
	}

}
