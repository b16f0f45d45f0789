/*
 * Graph node drawn as a rounded rectangle inset 4 pixels inside its x, y, width and height, with
 * its label and, when selected, resize handles around it. It keeps lazily created lists of
 * incoming and outgoing ConnectorEdge objects, and refreshLinks re-routes all of them. inputCount
 * is a separate counter: updateInputCount snapshots the input list size, and decrementCount lowers
 * it here and optionally at each direct downstream node.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 绘制圆角矩形节点
 */
public class RoundedBoxNode extends DrawableItem {

	/**
	 * 边框色
	 */
	private static final Color highlightColor = new Color(3, 104, 154);

	/**
	 * 文字色
	 */
	private static final Color textColor = Color.black;

	/**
	 * 输入
	 */
	private LinkedList inputs = null;

	/**
	 * 输出
	 */
	private LinkedList outputs = null;

	/**
	 * 标签
	 */
	protected String label = null;

	/**
	 * 输入数量
	 */
	private int inputCount = 0;

	/**
	 * 种类码, set by subclasses such as LengthBase and SizedItem
	 */
	protected int kind = 0;

	/**
	 * 绘制圆角边框
	 * 
	 * @param g2d 画布
	 */
	public void drawHighlight(Graphics2D g2d) {
		// The previous color is restored afterwards so the caller's Graphics state is left as it
		// was; corner arcs are 20 pixels.
		Color lColor = g2d.getColor();
		g2d.setColor(highlightColor);
		g2d.drawRoundRect(x + 4, y + 4, width - 4 - 4, height - 4 - 4, 20,
				20);
		g2d.setColor(lColor);
	}

	@Override
	public final void paint(Graphics graphics, boolean selected) {
		Graphics2D g2d = (Graphics2D) graphics;
		drawHighlight(g2d);
		if (this.label != null && !this.label.isEmpty()) {
			Color lColor = g2d.getColor();
			int left = this.x + 4;
			int top = this.y + 4;
			int width = this.width - 4 - 4;
			int height = this.height - 4 - 4;
			if (selected) {
				g2d.setColor(Color.BLUE);
			} else {
				g2d.setColor(RoundedBoxNode.textColor);
			}
			FontRenderContext frc = g2d.getFontRenderContext();
			TextLayout layout = new TextLayout(this.label, g2d.getFont(),
					frc);
			Rectangle2D bounds = layout.getBounds();
			bounds.getX();
			int lHeight = (int) bounds.getY();
			int textWidth = (int) bounds.getWidth();
			// Centers the label horizontally over the inner box: a node 100 pixels wide has an
			// inner width of 92, so 60-pixel text gives lGap -32 and shifts left 16 pixels to the
			// right.
			int lGap = textWidth - width;
			left = left - (lGap >> 1);
			// The baseline is computed from the inner box's bottom edge, minus the layout bounds'
			// y (which is measured from the baseline), plus 4.
			g2d.drawString(this.label, left, top + height - lHeight + 4);
			g2d.setColor(lColor);
		}
		if (selected) {
			// Width and height here are the node's fields, because the locals above are scoped to
			// the label block; the handle frame extends 18 pixels past each side.
			ResizeHandles.instance.paintGhostHandles(graphics, x - 18, y - 18,
					width + 36, height + 36, true);
		}
	}

	/**
	 * 获取种类
	 */
	@Override
	public final int getKind() {
		return 0;
	}

	/**
	 * 添加输入节点
	 * 
	 * @param edge
	 */
	public final void addInput(ConnectorEdge edge) {
		if (inputs == null) {
			inputs = new LinkedList();
		}
		inputs.add(edge);
	}

	/**
	 * 删除输入节点
	 * 
	 * @param edge
	 */
	public final void removeInput(ConnectorEdge edge) {
		if (inputs == null) {
			return;
		}
		inputs.remove(edge);
	}

	/**
	 * 添加输出
	 * 
	 * @param edge
	 */
	public final void addOutput(ConnectorEdge edge) {
		if (outputs == null) {
			outputs = new LinkedList();
		}
		outputs.add(edge);
	}

	/**
	 * 删除输出
	 * 
	 * @param edge
	 */
	public final void removeOutput(ConnectorEdge edge) {
		if (outputs == null) {
			return;
		}
		outputs.remove(edge);
	}

	/**
	 * 获取输入遍历
	 * 
	 * @return 没有输入时为null
	 */
	public final Iterator inputIterator() {
		// Returns null rather than an empty iterator when no input was ever added, so callers must
		// check it, as hasInput does.
		if (inputs != null) {
			return inputs.iterator();
		}
		return null;
	}

	/**
	 * 获取输入
	 * 
	 * @return 输入的副本
	 */
	public final LinkedList getInputs() {
		// Always a new list, empty when there are no inputs, so callers can change it without
		// affecting the node.
		LinkedList ll = new LinkedList();
		if (inputs != null) {
			ll.addAll(inputs);
		}
		return ll;
	}

	/**
	 * 获取输出遍历
	 * 
	 * @return 没有输出时为null
	 */
	public final Iterator outputIterator() {
		if (outputs != null) {
			return outputs.iterator();
		}
		return null;
	}

	/**
	 * 获取输出
	 * 
	 * @return 输出的副本
	 */
	public final LinkedList getOutputs() {
		LinkedList ll = new LinkedList();
		if (outputs != null) {
			ll.addAll(outputs);
		}
		return ll;
	}

	/**
	 * 获取中心的X位置
	 */
	public final int getCenterX() {
		// width >> 1 halves the width, rounding down for non-negative widths: x 10 and width 31
		// give 25.
		return this.x + (width >> 1);
	}

	/**
	 * 获取中心的Y位置
	 */
	public final int getCenterY() {
		return this.y + (height >> 1);
	}

	/**
	 * 刷新所有连接线的路径
	 */
	public final void refreshLinks() {
		// Each attached edge recomputes its path via updateRoute, incoming edges first and
		// outgoing edges after.
		if (this.inputs != null) {
			for (Iterator inputIterator = this.inputs.iterator(); inputIterator
					.hasNext();) {
				ConnectorEdge inputEdge = (ConnectorEdge) inputIterator
						.next();
				inputEdge.updateRoute();
			}

		}

		if (this.outputs != null) {
			 for (Iterator outputIterator = this.outputs.iterator();
					 outputIterator.hasNext();) {
			   ConnectorEdge outputEdge = (ConnectorEdge)outputIterator.next();
				outputEdge.updateRoute();
			}
			
		  }
	}

	/**
	 * 设置标签
	 * 
	 * @param label
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 获取标签
	 */
	public final String getLabel() {
		return this.label;
	}

	/**
	 * 获取包含手柄区域的边界
	 */
	public final Rectangle getBounds2() {
		// Grows the node by 9 pixels on every side, which is half the 18-pixel margin paint uses
		// for the selection handles.
		return new Rectangle(x - 9, y - 9, width + 18, height + 18);
	}

	/**
	 * 查找指向指定节点且文字匹配的输出连接
	 * 
	 * @param target
	 *            节点
	 * @param text
	 *            连接文字
	 * @return 找不到时为null
	 */
	public final ConnectorEdge findInput(RoundedBoxNode target, String text) {
		// Despite the name, only outgoing edges are searched; a match needs the same target object
		// by identity and a case-insensitive text match, and text must not be null.
		if (this.outputs == null) {
			return null;
		}
		Iterator iterator = this.outputs.iterator();
		ConnectorEdge lEdge;
		while (iterator.hasNext()) {
			if ((lEdge = (ConnectorEdge) iterator.next())
					.getTarget() == target
					&& text.equalsIgnoreCase(lEdge.getText())) {
				return lEdge;
			}
		}
		return null;
	}

	@Override
	public final int getPreferredWidth() {
		return y + height;
	}

	@Override
	public final int getPreferredHeight() {
		return x + width;
	}

	/**
	 * 更新输入数量
	 */
	public final void updateInputCount() {
		// The count is a snapshot: adding or removing edges later does not change it until this
		// method runs again.
		inputCount = 0;
		if (inputs != null) {
			inputCount = inputs.size();
		}
	}

	/**
	 * 获取输入数量
	 * 
	 * @return the inputCount
	 */
	public final int getInputCount() {
		return inputCount;
	}

	/**
	 * 减少输入数量，可选地同时减少下游节点的输入数量
	 * 
	 * @param propagate 是否传递到下游节点
	 */
	public final void decrementCount(boolean propagate) {
		if (inputCount > 0)
			inputCount--;
		if (outputs != null && propagate) {
			RoundedBoxNode boxNode;
			ConnectorEdge lEdge;
			Iterator iterator = outputs.iterator();
			while (iterator.hasNext()) {
				boxNode = (lEdge = (ConnectorEdge) iterator
						.next()).getTarget();
				// Propagation passes false, so it reaches only direct targets; a target linked by
				// two edges is decremented twice.
				boxNode.decrementCount(false);
			}
		}
	}

	/**
	 * 是否有文字匹配的输入
	 * 
	 * @param text
	 */
	public final boolean hasInput(String text) {
		Iterator iterator = null;
		boolean ret = false;
		iterator = inputIterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				if (((ConnectorEdge) iterator.next()).getText()
						.equalsIgnoreCase(text)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * 标签或文字是否包含指定字符串
	 * 
	 * @param name
	 *            字符串
	 */
	@Override
	public final boolean matchesName(String name) {
		// Case-sensitive substring test on the label, then on the inherited text; an empty name
		// matches any non-null value.
		boolean ret = (label != null) && (label.indexOf(name) >= 0);
		if (!ret) {
			ret = (text != null) && (text.indexOf(name) >= 0);
		}
		return ret;
	}

	@Override
	public String getTitle() {
		return "";
	}
}
