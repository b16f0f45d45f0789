/*
 * Renders each menu tree row as one shared caption label. A MenuNodeData node shows its translated
 * text and its named icon; any other user object shows its plain text with a branch or leaf icon
 * chosen by child count. Icons are fetched as bytes through FileDownload from one fixed folder and
 * cached per renderer by name, and the branch and leaf defaults are loaded once in the
 * constructor.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.AbstractTreeCellRenderer;
import com.vellelia.myerp.billform.TreeLabel;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.FileDownload;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

class MainMenuCellRenderer extends AbstractTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every renderer instance returns and reconfigures this same label; each call must
	 * set every property it shows, since nothing from the previous row is cleared.
	 */
	private final static TreeLabel menuCaption = new TreeLabel();

	/* 已装入的图片资源MAP */
	private HashMap<String, Icon> iconMap = new HashMap<String, Icon>();

	/**
	 * Selected-row background (RGB 49, 106, 196), paired with white text.
	 */
	private static final Color BACKCOLOR = new Color(49, 106, 196);

	private Icon RootIcon = null;

	private Icon LeafIcon = null;

	/**
	 * Fallback branch icon, used by the constructor only when MenuTreeNode.gif cannot be loaded;
	 * if this is also null, the look-and-feel's Tree.openIcon is used.
	 */
	public static Icon DefaultTreeIcon = null;

	/**
	 * Folder prefix for every icon request; with '/' as separator, MenuTreeLeaf.gif is requested
	 * as /Module/SCM/Icon/MenuTreeLeaf.gif.
	 */
	private static final String INAGE_PATH = File.separator + "Module" + File.separator + "SCM" + File.separator + "Icon";

	/** 分支节点图片 */
	private static final String ROOT_IMAGE = "MenuTreeNode.gif";

	/** 叶子节点图片 */
	private static final String LEAF_IMAGE = "MenuTreeLeaf.gif";

	MainMenuCellRenderer(boolean singleSelectionMode, JTree tree)
	{
		super(singleSelectionMode);

		InitNodeImage();
		if (RootIcon == null) {
			if (DefaultTreeIcon == null) {
				Object openIcon = UIManager.get("Tree.openIcon");
				if (openIcon != null)
					RootIcon = (Icon) openIcon;
			}
			else {
				RootIcon = DefaultTreeIcon;
			}
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		return label.getPreferredSize();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{

		// Row height follows the inherited label's preferred height and is reapplied on every
		// paint call.
		jtree.setRowHeight(this.getPreferredSize().height);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object userObject = node.getUserObject();
		String sCaption = "", sIcon = "";
		// 当用户节点需要使用图片时,node的userObject为MenuNodeData
		if (userObject instanceof MenuNodeData) {
			MenuNodeData nodeData = (MenuNodeData) node.getUserObject();
			sCaption = "" + nodeData;
			sIcon = nodeData.getIcon();
		} else {
			// A user object that is not MenuNodeData has no icon name, so sIcon stays empty and
			// the child-count fallback below applies.
			sCaption = userObject.toString();
		}

		menuCaption.setEnabled(true);
		check.setOpaque(false);

		Icon icon = null;
		if (!StringUtil.isBlankOrNull(sIcon)) {
			icon = iconMap.get(sIcon);
			if (icon == null) {
				// A failed download yields null; storing that null still reads back as a miss, so
				// later paints retry the load.
				icon = loadImage(sIcon);
				iconMap.put(sIcon, icon);
			}
		}
		if (icon != null)
			menuCaption.setIcon(icon);
		else
			// 无自定义图标时按是否有子节点选择Icon
			if (node.getChildCount() > 0)
				menuCaption.setIcon(RootIcon);
			else
				menuCaption.setIcon(LeafIcon);

		menuCaption.setFont(jtree.getFont());
		menuCaption.setFocus(hasFocus);
		menuCaption.setText(sCaption);
		menuCaption.setSelected(selected);

		menuCaption.setOpaque(true);
		menuCaption.setOnwnerDraw(false);
		if (selected) {
			menuCaption.setForeground(Color.white);
			menuCaption.setBackground(BACKCOLOR);
		}
		else {
			menuCaption.setForeground(Color.black);
			menuCaption.setBackground(Color.white);
		}

		return menuCaption;
	}

	private void InitNodeImage()
	{
		RootIcon = loadImage(ROOT_IMAGE);
		LeafIcon = loadImage(LEAF_IMAGE);
	}

	private Icon loadImage(String sIcon)
	{
		if (StringUtil.isBlankOrNull(sIcon))
			return null;
		String sIconPath = INAGE_PATH + File.separator + sIcon;
		byte[] ImageData = null;
		Icon icon = null;

		try {
			ImageData = FileDownload.instance.downloadFile(sIconPath, true);
			if (ImageData != null)
				icon = new ImageIcon(ImageData);
		}
		catch (Throwable e) {
			// Any Throwable from the download is printed and swallowed, leaving icon null so
			// callers fall back to the branch, leaf or look-and-feel icon.
			e.printStackTrace();
		}

		return icon;
	}
}
