/*
 * A panel that stacks tool panes, each shown as a title button plus an optional content component,
 * with one pane marked by selectedIndex. Each pane is stored as a ToolItemHolder in panes, and its
 * button carries an index that add and remove keep equal to the holder's list position. The layout
 * and mouse listeners are given the group itself. setSelectedIndex triggers a relayout and reports
 * real changes to the registered IToolGroupListener.
 */
package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.billdesign.bill.IMouseEvent;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JScrollPane;

import unnamed.ToolGroupButton;
import unnamed.ToolGroupLayout;
import unnamed.ToolGroupMouseAdapter;
import unnamed.ToolGroupMouseListener;
import unnamed.ToolGroupSelectListener;
import unnamed.ToolItemHolder;

/**
 * 说明:工具选项组
 */
public class ToolGroup extends JYIGOPanel {

	/**
	 * Raw list of ToolItemHolder entries in display order.
	 */
	public ArrayList panes = null; // 面板集
	public int selectedIndex = 0; // 选中面板索引
	public int style = 0; // 显示风格

	public final Color whiteColor = Color.white;
	public final Color borderColor = new Color(0xCC, 0xCC, 0xCC);// 边缘色彩
	public final Color paneColor = new Color(0xCB, 0xE1, 0xFC);
	public final Color fillColor = new Color(0x7D, 0xA5, 0xE0);

	public final Color titleColor = new Color(0x00, 0x2D, 0x96);// 标题字体色彩

	// 事件触发
	private IToolGroupListener listener = null;

	public int orientation = 0;

	public ToolGroup() {

		panes = new ArrayList();

		this.setLayout(new ToolGroupLayout(this, this));
		this.addMouseListener(new ToolGroupMouseListener(this));
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public void paint(Graphics g) {

		// Painting is skipped entirely while App.canPaint() is false.
		if (App.canPaint() == false) {
			return;
		}

		// Paints the component, floods the whole area with fillColor, then restores the caller's
		// colour before drawing the children on top.
		super.paintComponent(g);

		int x = 0;
		int y = 0;
		int w = getWidth();
		int h = getHeight();

		Color color = g.getColor();

		g.setColor(fillColor);
		g.fillRect(x, y, w, h);

		g.setColor(color);
		super.paintChildren(g);
	}

	public void setListener(IToolGroupListener listener) {
		this.listener = listener;
	}

	public void setSelectedIndex(int index) {

		int last = selectedIndex;// 记录上次位置

		selectedIndex = index;

		revalidate();
		repaint();

		// The layout refreshes on every call, but the listener hears only real changes, with the
		// old and new indices.
		if (last != index && listener != null) {
			// 确实有变化资料
			listener.fireItemChanged(last, selectedIndex);
		}
	}

	public int getPaneCount() {
		return panes.size();
	}

	public void addToolPane(ToolPane toolPane) {
		this.addToolPaneAt(toolPane, -1, null);
	}

	public final void addToolPaneAt(ToolPane toolPane, final int index, IMouseEvent event) {

		// An index of -1 means append, so the button's index becomes the current pane count.
		final int sindex = (index == -1) ? panes.size() : index;

		ToolItemHolder holder = null;

		// A content component is wrapped in a new JScrollPane unless the pane scrolls itself;
		// without a component, only the button is added to the panel.
		if (toolPane.component != null) {
			if (toolPane.ownerScrollPane) {
				holder = new ToolItemHolder(this, toolPane, toolPane.component);
			} else {
				holder = new ToolItemHolder(this, toolPane, new JScrollPane(toolPane.component));
			}

			add(holder.component);
		} else {
			holder = new ToolItemHolder(this, toolPane, null);
		}

		holder.item = new ToolGroupButton(this, this, toolPane.title, sindex, event);

		holder.item.addActionListener(new ToolGroupSelectListener(this));
		holder.item.addMouseListener(new ToolGroupMouseAdapter(this));

		add(holder.item);

		// Inserting mid-list shifts later holders, so their button indices are renumbered. With
		// three panes, inserting at 1 moves the old 1 and 2 to 2 and 3.
		if (index == -1) {
			panes.add(holder);
		} else {
			panes.add(index, holder);
			for (int i = index + 1; i < panes.size(); i++) {
				((ToolItemHolder) panes.get(i)).item.index = i;
			}
		}
	}

	/**
	 * Removes the button and any content from the container, then drops the holder and renumbers
	 * the ones after it. An out-of-range index throws from panes.get.
	 */
	public final void removeToolPaneAt(final int index) {

		ToolItemHolder holder = (ToolItemHolder) panes.get(index);

		remove(holder.item);
		if (holder.component != null) {
			remove(holder.component);
		}

		panes.remove(index);
		int size = panes.size();

		// 重设后续面板的索引
		for (int i = index; i < size; i++) {

			ToolItemHolder laterHolder = (ToolItemHolder) panes.get(i);
			laterHolder.item.index = i;
		}

		revalidate();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}
