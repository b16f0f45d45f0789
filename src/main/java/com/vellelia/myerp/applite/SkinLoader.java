/*
 * Reads skin settings from an INI reader in two phases and pushes them into shared skin state.
 * preLoad runs unless the LookAndFeel section's UseSkin is "False". It initialises the SkinProfile
 * singleton, then fills the "panel", "tab_panel" and "grid" skin items and static BillFormSkin
 * fields with colours, numbers and fonts, and it returns whether skinning is on. postLoad sets the
 * menu-tree icon, the toolbar texture and the toolbar button options, and it does not check
 * UseSkin. Any key that is missing or empty leaves the existing value untouched.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.skin.SkinItem;
import com.vellelia.myerp.skin.SkinProfile;
import com.vellelia.myerp.ui.override.JYIGOTextureToolBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class SkinLoader {
	/**
	 * Expects "name;style;size". For example, "Arial;Bold;12" gives new Font("Arial", 1, 12). An
	 * empty name such as ";Bold;12" falls back to the fixed default name. Any style other than
	 * Bold, in any case, gives plain style 0; the values 0 and 1 match Font.PLAIN and Font.BOLD.
	 * String.split drops trailing empty fields, so "Arial;;" or fewer than three parts throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric size throws NumberFormatException.
	 */
	private Font parseFont(String sfont) {
		String[] vs = sfont.split(";");
		String fontName = vs[0];
		String fontStyle = vs[1];
		String fontSize = vs[2];
		if (fontName == null || fontName.isEmpty()) {
			fontName = "宋体";
		}
		int nstyle = 0; // 正常
		if (fontStyle.equalsIgnoreCase("Bold")) {
			nstyle = 1; // 粗体
		}
		int nsize = Integer.parseInt(fontSize);

		return new Font(fontName, nstyle, nsize);
	}

	/**
	 * A missing UseSkin, or any value other than "False", keeps skinning on. Every colour goes
	 * through Color.decode, which accepts decimal, "#RRGGBB", "0x" hex or octal integers. A
	 * malformed value throws NumberFormatException, and no setting after it is applied.
	 */
	public boolean preLoad(IniReader loginUI) {
		String strUseSkin = loginUI.getValue("LookAndFeel", "UseSkin");
		boolean useSkin = true;
		if (strUseSkin != null && strUseSkin.equalsIgnoreCase("False")) {
			useSkin = false;
		}
		if (useSkin) {
			// The shared profile is initialised before it is fetched and filled. ensureSkin is
			// called only inside each branch, so a skin item is requested only when its key has a
			// value.
			SkinProfile.init();
			SkinProfile profile = SkinProfile.getInstance();
			String value = null;
			SkinItem item = null;

			// PanelSkin Background=
			value = loginUI.getValue("PanelSkin", "Background");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("panel");
				item.addItem("PanelBackground", Color.decode(value));
			}
			// PanelSkin MainBarBackground=
			value = loginUI.getValue("PanelSkin", "MainBarBackground");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("panel");
				item.addItem("MainBarBackColor", Color.decode(value));
			}
			// PanelSkin PanelBorderColor=
			value = loginUI.getValue("PanelSkin", "PanelBorderColor");
			if (value != null && !value.isEmpty()) {
				// Written straight to a static BillFormSkin field rather than to a profile item,
				// so the value is global.
				BillFormSkin.panelBorderColor = Color.decode(value);
			}
			// PanelSkin PanelBorderThickness=
			value = loginUI.getValue("PanelSkin", "PanelBorderThickness");
			if (value != null && !value.isEmpty()) {
				// A non-integer thickness throws NumberFormatException.
				BillFormSkin.panelBorderThickness = Integer.parseInt(value);
			}
			// PanelSkin ShowSplitBorder=
			value = loginUI.getValue("PanelSkin", "ShowSplitBorder");
			// Only "False" changes the flag, so this key can turn the split border off but never
			// on.
			if (value != null && !value.isEmpty()) {
				if (value.equalsIgnoreCase("False")) {
					BillFormSkin.showSplitBorder = false;
				}
			}

			// TabPanelSkin TabStyle=
			value = loginUI.getValue("TabPanelSkin", "TabStyle");
			// Mapping is case-insensitive: MainTool gives 1, PaintColor gives 2, and any other
			// value gives 0.
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				if (value.equalsIgnoreCase("MainTool")) {
					item.addItem("TabStyle", 1);
				} else if (value.equalsIgnoreCase("PaintColor")) {
					item.addItem("TabStyle", 2);
				} else {
					item.addItem("TabStyle", 0);
				}
			}
			// TabPanelSkin SelectedForeColor=
			value = loginUI.getValue("TabPanelSkin", "SelectedForeColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				// The tab foreground colours are wrapped in ColorUIResource, the Swing marker for
				// look-and-feel-supplied values. The other colours are stored as plain Color.
				item.addItem("TabSelectedItemForeColor", new ColorUIResource(Color.decode(value)));
			}
			// TabPanelSkin ForeColor=
			value = loginUI.getValue("TabPanelSkin", "ForeColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TabItemForeColor", new ColorUIResource(Color.decode(value)));
			}
			// TabPanelSkin Font=
			value = loginUI.getValue("TabPanelSkin", "Font");
			// Uses the "name;style;size" format of parseFont, for example "Arial;Bold;12".
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TabItemFont", parseFont(value));
			}
			// TabPanelSkin MainTabBackColor=
			value = loginUI.getValue("TabPanelSkin", "MainTabBackColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("NormalTabAreaBackColor", Color.decode(value));
			}
			// TabPanelSkin SelectedHorizontalBorderColor1=
			value = loginUI.getValue("TabPanelSkin", "SelectedHorizontalBorderColor1");
			// The numbered border colours go to differently named profile keys: SelectedHorizontal
			// 1 to 4 map to TAB_CH_COLOR1 to 4, SelectedVertical 1 to 3 map to TAB_CV_COLOR1 to 3,
			// UnSelected 1 to 3 map to TAB_OT_COLOR1 to 3, and UnSelectedBackColor maps to
			// TAB_OTM_COLOR.
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CH_COLOR1", Color.decode(value));
			}
			// TabPanelSkin SelectedHorizontalBorderColor2=
			value = loginUI.getValue("TabPanelSkin", "SelectedHorizontalBorderColor2");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CH_COLOR2", Color.decode(value));
			}
			// TabPanelSkin SelectedHorizontalBorderColor3=
			value = loginUI.getValue("TabPanelSkin", "SelectedHorizontalBorderColor3");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CH_COLOR3", Color.decode(value));
			}
			// TabPanelSkin SelectedHorizontalBorderColor4=
			value = loginUI.getValue("TabPanelSkin", "SelectedHorizontalBorderColor4");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CH_COLOR4", Color.decode(value));
			}
			// TabPanelSkin SelectedVerticalBorderColor1=
			value = loginUI.getValue("TabPanelSkin", "SelectedVerticalBorderColor1");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CV_COLOR1", Color.decode(value));
			}
			// TabPanelSkin SelectedVerticalBorderColor2=
			value = loginUI.getValue("TabPanelSkin", "SelectedVerticalBorderColor2");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CV_COLOR2", Color.decode(value));
			}
			// TabPanelSkin SelectedVerticalBorderColor3=
			value = loginUI.getValue("TabPanelSkin", "SelectedVerticalBorderColor3");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_CV_COLOR3", Color.decode(value));
			}
			// TabPanelSkin UnSelectedBorderColor1=
			value = loginUI.getValue("TabPanelSkin", "UnSelectedBorderColor1");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_OT_COLOR1", Color.decode(value));
			}
			// TabPanelSkin UnSelectedBorderColor2=
			value = loginUI.getValue("TabPanelSkin", "UnSelectedBorderColor2");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_OT_COLOR2", Color.decode(value));
			}
			// TabPanelSkin UnSelectedBorderColor3=
			value = loginUI.getValue("TabPanelSkin", "UnSelectedBorderColor3");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_OT_COLOR3", Color.decode(value));
			}
			// TabPanelSkin UnSelectedBackColor=
			value = loginUI.getValue("TabPanelSkin", "UnSelectedBackColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("tab_panel");
				item.addItem("TAB_OTM_COLOR", Color.decode(value));
			}
			// GridSkin HeadBackColor
			value = loginUI.getValue("GridSkin", "HeadBackColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("grid");
				item.addItem("GridHeadBackColor", Color.decode(value));
			}
			// GridSkin HeadForeColor
			value = loginUI.getValue("GridSkin", "HeadForeColor");
			if (value != null && !value.isEmpty()) {
				item = profile.ensureSkin("grid");
				item.addItem("GridHeadForeColor", Color.decode(value));
			}

			// Button UseSkinButton
			value = loginUI.getValue("Button", "UseSkinButton");
			if (value != null && !value.isEmpty()) {
				// Boolean.parseBoolean makes only "true", in any case, true. Any other non-empty
				// value sets the field to false, so unlike ShowSplitBorder this key can switch the
				// field either way.
				BillFormSkin.useSkinButton = Boolean.parseBoolean(value);
			}

			// Sets the global UIManager tab-area background to blue whenever skinning is on. No
			// config value affects it.
			UIManager.put("TabbedPane.tabAreaBackground", java.awt.Color.blue);

			// useSkin is always true at this point, so BillFormSkin.useSkin is set only here. When
			// skinning is off, the field keeps whatever value it already had.
			BillFormSkin.useSkin = useSkin;
		}

		return useSkin;
	}

	/**
	 * Runs the same whether or not preLoad enabled skinning. Image values are names resolved
	 * through the ImageLoader config methods.
	 */
	public void postLoad(IniReader loginUI) {
		String value = null;
		// MenuTree MenuTreeIcon=
		value = loginUI.getValue("MenuTree", "MenuTreeIcon");
		if (value != null && !value.isEmpty()) {
			ImageIcon image = ImageLoader.getConfigImageIcon(value);
			// Replaces a static default icon on MainMenuCellRenderer, so the change applies to
			// every user of that field.
			MainMenuCellRenderer.DefaultTreeIcon = image;
		}
		// ToolBar Texture=
		value = loginUI.getValue("ToolBar", "Texture");
		if (value != null && !value.isEmpty()) {
			BufferedImage image = ImageLoader.getConfigImage(value);
			JYIGOTextureToolBar.setTextureImage(image);
		}
		// ToolBar ButtonTransparent=
		value = loginUI.getValue("ToolBar", "ButtonTransparent");
		if (value != null && !value.isEmpty()) {
			// Only "True" sets the flag, so this key can switch transparency on but never off.
			if (value.equalsIgnoreCase("True")) {
				BillFormSkin.toolBarButtonTransparent = true;
			}
		}
		// ToolBar ButtonImage=
		value = loginUI.getValue("ToolBar", "ButtonImage");
		if (value != null && !value.isEmpty()) {
			// Stored with a leading dot, so "png" becomes ".png".
			BillFormSkin.toolBarButtonimageType = "." + value;
		}
	}
}
