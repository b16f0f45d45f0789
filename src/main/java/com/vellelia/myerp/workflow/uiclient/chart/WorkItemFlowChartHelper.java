/*
 * Turns a list of workflow work items into a chart image, in one of two layouts. GetFlowChartImage
 * copies each item from the flow list into a CellInfo, sorts the cells, and sizes a grid from the
 * same row rule that paint then uses to draw boxes, text and connecting arrows.
 * GetOAFlowChartImage builds a single horizontal strip instead. It drops delivered items, appends
 * the workflow nodes that follow the newest item's node, and hands the cells to drawNodes to draw
 * with the three static node images. The static images are loaded once, when the class
 * initializes.
 */
package com.vellelia.myerp.workflow.uiclient.chart;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.virtualproperty.ChartAttribute;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ArrowConnector;
import unnamed.CellInfo;
import unnamed.ChartIdComparator;
import unnamed.DbNameComparator;
import unnamed.ItemHolder;

public class WorkItemFlowChartHelper {

	/**
	 * Source of every item field read by both image methods, indexed from 0 to getWorkItemCount()
	 * - 1.
	 */
	private IWorkItemFlowList workItemFlowList = null;

	public WorkItemFlowChartHelper(IWorkItemFlowList _workItemFlowList) {
		this.workItemFlowList = _workItemFlowList;
	}

	/**
	 * Lays cells out row by row. A cell joins the current row, 442 px to the right, when its
	 * column (parent ID) equals the previous cell's and is not -1; otherwise it starts a new row
	 * 100 px lower at x 40. For example, columns -1, 5, 5, 7 put cell 1 at (40,30), cells 2 and 3
	 * at (40,130) and (482,130), and cell 4 at (40,230).
	 */
	public void paint(Graphics g, Font f, ArrayList arrInfo) {
		Color foregroud = g.getColor();
		g.setColor(Color.black);
		int sx = 40;
		int sy = 30;
		Graphics2D g2 = (Graphics2D) g;
		int count = arrInfo.size();
		int parentID = -1;
		CellInfo info;
		ArrayList arrHolder = new ArrayList();
		ItemHolder holder = null;
		for (int i = 0; i < count; i++) {
			info = (CellInfo) arrInfo.get(i);
			if (i != 0) {
				if (parentID == info.column.intValue() && info.column.intValue() != -1) {
					sx += 442;
				} else {
					sy += 100;
					sx = 40;

					// Each row gets its own holder so the second pass can link consecutive rows.
					holder = new ItemHolder();
					arrHolder.add(holder);
				}
			} else {
				holder = new ItemHolder();
				arrHolder.add(holder);
			}
			holder.items.add(info);
			g.drawRoundRect(sx, sy, 200, 30, 5, 5);
			// position is the box centre just under the text line (sy+60); offset is 40 px lower,
			// at sy+100, which is the top of the next row's box, so arrows run between rows.
			int a = sx + 100;
			int b = sy + 30 + 30;
			int c = sy + 30 + 30 + 40;
			info.position.x = a;
			info.position.y = b;
			info.offset.x = a;
			info.offset.y = c;

			if (info.index.intValue() == 0) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.black);
			}
			TextRendererHelper.drawText(g, f, info.label, sx, sy, 200, 30, 0, 0);
			TextRendererHelper.drawText(g, f, info.text + " " + info.name + " " + info.caption, sx, sy + 30, 400, 30,
					1, 0);
			g.setColor(Color.black);
			parentID = info.column;
		}

		int holderCount = arrHolder.size();
		// Starts at 1 because each row is linked to the row above it.
		for (int i = 1; i < holderCount; i++) {
			ItemHolder sh = (ItemHolder) arrHolder.get(i);
			ItemHolder ph = (ItemHolder) arrHolder.get(i - 1);
			int itemCount = sh.items.size();
			ArrowConnector arrow;
			for (int j = 0; j < itemCount; j++) {
				CellInfo subItem = (CellInfo) sh.items.get(j);
				if (j == 0) {
					info = (CellInfo) ph.items.get(0);
					arrow = new ArrowConnector(info.position.x, info.position.y, info.offset.x, info.offset.y);
					arrow.draw(g2, true, false);
				} else {
					info = (CellInfo) ph.items.get(0);
					// Later cells in a row branch off: a horizontal line at 26 px below the parent
					// row's first cell runs to this cell's x, then an arrow drops to the row.
					arrow = new ArrowConnector(subItem.position.x, info.position.y + 13 + 13, subItem.offset.x, info.offset.y);
					arrow.draw(g2, true, false);

					g2.drawLine(info.position.x, info.position.y + 13 + 13, subItem.position.x, info.position.y
							+ 13 + 13);
				}
			}
			// When the upper row has several cells, each extra cell gets a short arrow down 13 px
			// and a line back to the first cell of the lower row, so the branches merge.
			if (ph.items.size() > 1) {
				int phItemCount = ph.items.size();
				CellInfo subInfo = (CellInfo) sh.items.get(0);
				for (int j = 1; j < phItemCount; j++) {
					info = (CellInfo) ph.items.get(j);
					arrow = new ArrowConnector(info.position.x, info.position.y, info.offset.x, info.position.y + 13);
					arrow.draw(g2, true, false);
					g2.drawLine(subInfo.position.x, info.position.y + 13, info.position.x, info.position.y + 13);
				}
			}
		}
		g.setColor(foregroud);
	}

	/**
	 * f and c fall back to a 12 pt plain font and white when null.
	 */
	public Image GetFlowChartImage(Font f, Color c) {

		if (f == null) {
			f = new Font("Default", Font.PLAIN, 12);
		}

		int count = workItemFlowList.getWorkItemCount();
		ArrayList arr = new ArrayList();
		CellInfo info;
		for (int i = 0; i < count; i++) {
			info = new CellInfo();
			info.text = workItemFlowList.getWorkItemExecutor(i);
			info.label = workItemFlowList.getWorkItemName(i);
			info.caption = workItemFlowList.getWorkItemResultInfo(i);
			info.name = workItemFlowList.getWorkItemFinishTime(i);
			info.row = workItemFlowList.getWorkItemID(i);
			info.column = workItemFlowList.getParentWorkItemID(i);
			info.index = workItemFlowList.getWorkItemState(i);

			arr.add(info);
		}
		Collections.sort(arr, new DbNameComparator());

		// Repeats paint's row rule to size the image. rowCount starts at 1, so it ends one above
		// the number of rows. With columns -1, 5, 5, 7 the result is 3 rows and at most 2 cells in
		// a row, so the image is 884 by 430 px.
		int parentID = -1;
		int maxColumnCount = 0;
		int rowCount = 1;
		int subColumnCount = 0;
		for (int i = 0; i < count; i++) {
			info = (CellInfo) arr.get(i);
			if (parentID == info.column.intValue() && info.column.intValue() != -1) {
				subColumnCount++;
			} else {
				if (maxColumnCount < subColumnCount) {
					maxColumnCount = subColumnCount;
				}
				subColumnCount = 1;
				rowCount++;
			}
			parentID = info.column;
		}

		if (maxColumnCount < subColumnCount) {
			maxColumnCount = subColumnCount;
		}

		int width = maxColumnCount * 442;
		int height = 30 + rowCount * 100;
		// An empty list gives width 0, which becomes 10 so the BufferedImage can be created.
		if (width <= 0) {
			width = 10;
		}
		if (height <= 0) {
			height = 10;
		}
		if (c == null) {
			c = Color.white;
		}
		BufferedImage img = new BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		Color color = g.getColor();
		g.setColor(c);
		g.fillRect(0, 0, width, height);
		g.setColor(color);

		paint(g, f, arr);
		return img;
	}

	/**
	 * Returns a strip image of at least 140 px width and 130 px height, or a plain 100 by 50 image
	 * when no cells remain. The bkRowSet argument may be null; the appended nodes then get no
	 * operator text.
	 */
	public Image GetOAFlowChartImage(BillViewer viewer, Env env, INodeUIFacade oaInfo, Color c, BKRowSet bkRowSet)
			throws Throwable {
		final int START_STEPX = 40;
		final int STEP = 100;
		int maxWorkItemID = -1;
		int count = workItemFlowList.getWorkItemCount();
		ArrayList<CellInfo> arr = new ArrayList<CellInfo>();
		CellInfo info;
		// Stays true only if every item, including delivered ones that are skipped, has state 2 or
		// 3.
		boolean flag = true;
		for (int i = 0; i < count; i++) {
			info = new CellInfo();
			info.text = workItemFlowList.getWorkItemExecutor(i);
			info.label = workItemFlowList.getWorkItemName(i);
			info.caption = workItemFlowList.getWorkItemResultInfo(i); 
			info.name = workItemFlowList.getWorkItemFinishTime(i);
			info.row = workItemFlowList.getWorkItemID(i);
			info.column = workItemFlowList.getParentWorkItemID(i); 
			info.index = workItemFlowList.getWorkItemState(i); 
			if (!(info.index == 2 || info.index == 3)) {
				flag = false;
			}
			// Items with deliver flag 1 are left out of the chart, but they still count toward
			// maxWorkItemID.
			if (workItemFlowList.isDeliverExist()) {
				info.order = workItemFlowList.getIsDeliver(i); 
			}
			if (info.order != 1) {
				arr.add(info);
			}
			if (maxWorkItemID < info.row) {
				maxWorkItemID = info.row;
			}
		}
		Collections.sort(arr, new DbNameComparator());

		// 如果所有工作项都完成，则去掉最后一个工作项
		if (arr.size() > 0 && flag) {
			arr.remove(arr.size() - 1);
		}

		if (arr.size() == 0) {
			BufferedImage img1 = new BufferedImage(100, 50, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			Graphics g1 = img1.getGraphics();
			if (c == null) {
				c = Color.white;
			}
			g1.setColor(c);
			g1.fillRect(0, 0, 100, 50);
			return img1;
		}

		// The item with the highest ID fixes where the chart continues; its key is matched
		// case-insensitively to a node of its workflow.
		WorkItem item = WorkItemAction.downloadWorkItem(env, maxWorkItemID);
		if (item != null) { // 查找当前工作项对应的节点
			WorkFlow workFlow = WorkFlowAction.downloadWorkFlow(env, oaInfo, item.getWorkFlowID(), "");
			Node endNode = null;

			List<Node> nodeList = workFlow.getNodes();
			for (Node node : nodeList) {
				if (node.getKey().equalsIgnoreCase(item.getKey())) {
					endNode = node;
					break;
				}
			}

			// A null chart group matches only nodes whose group is also null.
			if (endNode != null && !(endNode instanceof End)) { // 取chartGroup与当前结束节点相同且Id比结束节点大的结点
				String chartGroup = ((ChartAttribute) endNode).getChartGroup();
				int nodeChartID = ((ChartAttribute) endNode).getChartID();
				List<Node> repeatedNodes = new ArrayList<Node>();
				for (Node node : nodeList) {
					if (node instanceof ChartAttribute) {
						String chartGroup2 = ((ChartAttribute) node).getChartGroup();
						if (chartGroup == null) {
							if (chartGroup2 == null) {
								if (((ChartAttribute) node).getChartID() > nodeChartID) {
									repeatedNodes.add(node);
								}
							}
						} else {
							if ((chartGroup.equals(chartGroup2))) {
								if (((ChartAttribute) node).getChartID() > nodeChartID) {
									repeatedNodes.add(node);
								}
							}
						}
					}
				}
				Collections.sort(repeatedNodes, new ChartIdComparator(this));

				for (Node node : repeatedNodes) {
					CellInfo cell = new CellInfo();
					if (bkRowSet != null) {
						String operator = getOperatorNames(viewer, node.getId(), bkRowSet);
						cell.text = operator;
					}
					// Appended nodes are marked selected and given state 2, so drawNodes draws
					// their arrows light gray and their text black.
					cell.selected = true;

					String caption = node.getCaption();
					cell.label = caption;
					cell.index = 2;
					arr.add(cell);
				}

			}

		}

		// Each cell takes 100 px after a 40 px margin. For example, 3 cells give a width of 340.
		int width = START_STEPX + STEP * arr.size();
		if (width <= 0) {
			width = 10;
		}
		BufferedImage img = new BufferedImage(width, 130, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		Color color = g.getColor();
		if (c == null) {
			c = Color.white;
		}
		g.setColor(c);
		g.fillRect(0, 0, width, 130);
		g.setColor(color);

		Font f = viewer.getBillUIForm().getFont();

		if (f == null) {
			f = new Font("Default", Font.PLAIN, 12);
		}

		drawNodes(g, arr);

		return img;
	}

	/**
	 * Cell 0 is shown only as the start image at x 50. For i of 1 or more, cell i's node image
	 * sits at x 100*i, and an arrow leads from 60+100*i to the next slot. With 3 cells the nodes
	 * are at 100 and 200 and the end image is at 300. The 2 px stroke stays set on g afterwards.
	 */
	private void drawNodes(Graphics g, ArrayList arr) {
		final int Y = 60;
		final int START_STEPX = 40;
		final int END_STEP = 40;
		CellInfo info;
		int start_stepx = 52;
		int step = 100;
		int y = Y;
		
		Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2));
		
		g.setColor(Color.BLACK);
		drawArrow(g, start_stepx + 18, Y, step, Y);
		g.drawImage(START_NODE_IMAGE, start_stepx - 2, Y - 15, null);

		for (int i = 1; i < arr.size(); i++) {
			info = (CellInfo) arr.get(i);
			if (info.selected) {
				g.setColor(Color.LIGHT_GRAY);
			} else {
				g.setColor(Color.BLACK);
			}

			drawArrow(g, START_STEPX + step * i + 20, Y, step * i + step, Y);
			g.drawImage(NODE_IMAGE, i * step, Y - 30, null);
			Color oldColor = g.getColor(); 
			// The label and operator text are black for state 2 and red for any other state. They
			// are centred on the node image's width, at y 65 and y 85.
			if(info.index == 2){
				g.setColor(Color.BLACK);
			}else{
				g.setColor(Color.RED);
			}
			
			int operatorWidth = g.getFontMetrics().stringWidth(info.text);
			int captionWidth = g.getFontMetrics().stringWidth(info.label);
			int nodeWidth = NODE_IMAGE.getWidth(null);
			g.drawString(info.label, step * i + (nodeWidth - captionWidth) / 2 , y + 5);
			g.drawString(info.text, step * i + (nodeWidth - operatorWidth) / 2, y + 25);
			g.setColor(oldColor);
		}
		g.drawImage(END_NODE_IMAGE, START_STEPX + step * arr.size() - END_STEP, Y - 15, null);
	}

	/**
	 * Scans every row of bkRowSet from the first one. For each row whose NodeID matches, it looks
	 * up the Name of the operator given by PPID, unwrapping enum values, and joins the names with
	 * commas. For example, A and B give "A,B", and no match gives "".
	 */
	private static String getOperatorNames(BillViewer viewer, int nodeID, BKRowSet bkRowSet) {
		String operatorNames = "";

		try {
			boolean hasRow = bkRowSet.bkFirst();
			int fakeNodeID;
			while (hasRow) {
				fakeNodeID = bkRowSet.bkGetInt("NodeID");
				if (fakeNodeID == nodeID) {
					int operatorID = bkRowSet.bkGetInt("PPID");
					IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(viewer), "Operator");
					Object operatorName = dic.getFieldValue(operatorID, "Name");
					if (operatorName != null && (operatorName instanceof AbstractEnum)) {
						operatorName = ((AbstractEnum) operatorName).get();
					}
					if (operatorName != null) {
						operatorNames += operatorName + ",";
					}
				}
				hasRow = bkRowSet.bkNext();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Drops the comma left after the last name.
		if (operatorNames.endsWith(",")) {
			operatorNames = operatorNames.substring(0, operatorNames.length() - 1);
		}
		return operatorNames;
	}

	/**
	 * 画箭头
	 */
	private static void drawArrow(Graphics g2, int x1, int y1, int x2, int y2) {
		final int Y = 60;
		int height = 7;
		// The shaft runs from x1 to x2 at height 60, and two 7 px barbs meet at x2.
		g2.drawLine(x1, Y, x2 , Y);
		g2.drawLine(x2 - height, Y - 4, x2, Y);
		g2.drawLine(x2 - height, Y + 4, x2, Y);
	}

	public static Image START_NODE_IMAGE = null;
	public static Image END_NODE_IMAGE = null;
	public static Image NODE_IMAGE = null;
	
	static {
		// The images load in order. An IOException leaves the failing image, and any image after
		// it, null.
		try {
			START_NODE_IMAGE = ResourceUtil.getImage("wf_chart_oa_start.PNG");
			END_NODE_IMAGE = ResourceUtil.getImage("wf_chart_oa_end.PNG");
			NODE_IMAGE = ResourceUtil.getImage("wf_chart_oa_node.PNG");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
