/*
 * A LayoutManager for a JBillSplitPane that places three children along the pane's orientation:
 * the first component, a divider of fixed thickness, and the second component. The constructor
 * captures the pane's children, orientation and split-distance array once. After that,
 * layoutComponents sizes one side from its fixed size or split distance and gives the other side
 * the rest. findFixedIndex decides which side is sized directly and which gets the remainder, in
 * both layout and preferred size. The hidden flags can collapse a side, and updatePanelVisibility
 * passes them on to IBillFormPanel children.
 */
package com.vellelia.myerp.billform.split;

import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JSplitPane;

/**
 * <p>
 * 重载JSplitPane的布局类
 * </p>
 */
public final class BillSplitLayout implements LayoutManager {
	// 父SplitPane
	JBillSplitPane splitPane = null;

	// 布局的方向
	int orientation = -1;

	// 分割线大小
	int dividerSize = 5;

	// Local cache of splitpane components
	Component[] components = new Component[3];

	// Local cache of splitpane component bounds
	Rectangle[] bounds = new Rectangle[3];

	// 构造函数
	public BillSplitLayout(JBillSplitPane sp) {
		// Component references are copied at construction. The distance array is shared by
		// reference, so edits to its elements are seen, but a replaced array is not.
		splitPane = sp;
		orientation = splitPane.getOrientation();
		components[0] = splitPane.firstComponent;
		components[1] = splitPane.divider;
		components[2] = splitPane.secondComponent;
		splitDistances = splitPane.splitDistances;
		// -1 means no fixed size has been set for that side.
		fixedSizes[0] = -1;
		fixedSizes[1] = -1;
		hidden[0] = false;
		hidden[1] = false;
	}

	// 重载的方法
	public final void addLayoutComponent(String name, Component comp) {
	}

	public final void layoutContainer(Container container) {
		synchronized (container.getTreeLock()) {
			int last = -1;

			// Reset the bounds among our children
			Insets insets = container.getInsets();

			// If no components are found, abort
			if ((last = container.getComponentCount()) == 0) {
				return;
			}

			// Layout the components
			this.layoutComponents(container, insets, true);
		}
	}

	// Stores the fixed sizes for the components.
	int[] fixedSizes = new int[2];

	/**
	 * 是否隐藏左/上, 右/下 栏
	 */
	boolean[] hidden = new boolean[2];

	/**
	 * 分割距离
	 */
	private BillSplitDistance[] splitDistances = null;

	/**
	 * Returns 1 when the first distance is absolute, even if the second is too; returns 0 only
	 * when just the second is absolute; returns 1 when neither is.
	 */
	int findFixedIndex() {
		if (this.splitDistances[0].absolute) {
			return 1;
		}
		if (this.splitDistances[1].absolute) {
			return 0;
		}
		return 1;
	}

	/**
	 * fixedSizeDistributing: 为true的时候，检查SplitPane的FixedSize设置，如果有设定，则按照设定的值进行分配；
	 *                        为false的时候，忽略FixedSize的设定，按照Distance的设定进行分配
	 */

	void layoutComponents(Container container, Insets insets,
			boolean fixedSizeDistributing) {
		// New rectangles are built on each call, so the cached bounds never alias those from an
		// earlier layout.
		final Rectangle firstBounds = new Rectangle();
		final Rectangle secondBounds = new Rectangle();
		final Rectangle dividerBounds = new Rectangle();

		// A missing component marks its side hidden. Nothing here clears the flag again.
		if (components[0] == null) {
			hidden[0] = true;
		}
		if (components[2] == null) {
			hidden[1] = true;
		}

		int fixedIndex = this.findFixedIndex();
		// The side at proportionIndex is sized directly; the other side gets what remains.
		int proportionIndex = fixedIndex == 0 ? 1 : 0;
			
		int availableSize;
		int size1;
		int size2;
		
		if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
			Dimension size = container.getSize();

			// The divider's thickness is taken from the width first, and the result is clamped at
			// zero for very narrow containers.
			if ((availableSize = size.width - this.dividerSize) < 0) {
				availableSize = 0;
			}

			size1 = 0;
			size2 = 0;

			// If the first side is hidden it gets 0; if the second is hidden the first gets
			// everything. Otherwise a fixed size, clamped to the available width, overrides the
			// distance. A fixed size on the second side leaves the first the remainder.
			if (proportionIndex == 0) {
				// 0是浮动的
				if (this.hidden[0]) {
					size1 = 0;
				} else if (this.hidden[1]) {
					size1 = availableSize;
				} else {
					if (this.fixedSizes[0] == -1 && this.fixedSizes[1] == -1
							|| fixedSizeDistributing == false) {
						if (splitDistances[0].absolute) {
							size1 = splitDistances[0].pixels;
						} else {
							// The cast truncates: a proportion of 0.333 with 400 available gives
							// 133.
							size1 = new Double(
									splitDistances[0].proportion
											* availableSize).intValue();
						}
					} else {
							if (this.fixedSizes[0] != -1) {
								size1 = this.fixedSizes[0];
								if (size1 > availableSize) {
									size1 = availableSize;
								}
							} else {
								size1 = this.fixedSizes[1];
								if (size1 > availableSize) {
									size1 = availableSize;
								}
								size1 = availableSize - size1;
							}
					}
				}
				// Example: width 405 leaves 400 available; a proportion of 0.25 gives size1 100
				// and size2 300. The divider is then at left+100 and the second pane at left+105.
				size2 = availableSize - size1;
			} else {
				// 1 是浮动的
				if (this.hidden[1]) {
					size2 = 0;
				} else if (this.hidden[0]) {
					size2 = availableSize;
				} else {
					if (this.fixedSizes[0] == -1 && this.fixedSizes[1] == -1
							|| fixedSizeDistributing == false) {
						if (splitDistances[1].absolute) {
							size2 = splitDistances[1].pixels;
						} else {
							size2 = new Double(
									splitDistances[1].proportion
											* availableSize).intValue();
						}
					} else {
						// Here the first side's fixed size wins even though the second side is the
						// one sized directly. size2 becomes the remainder, and size1 is recomputed
						// to the same value below.
						if (this.fixedSizes[0] != -1) {
							size1 = this.fixedSizes[0];
							if (size1 > availableSize) {
								size1 = availableSize;
							}
							size2 = availableSize - size1;

						} else {
							size2 = this.fixedSizes[1];
							if (size2 > availableSize) {
								size2 = availableSize;
							}
						}
					}
				}
				size1 = availableSize - size2;
			}

			// Every part spans the container's full height from the top inset; only the x
			// positions and widths differ.
			firstBounds.y = insets.top;
			firstBounds.height = size.height;
			firstBounds.x = insets.left;
			firstBounds.width = size1;

			dividerBounds.y = insets.top;
			dividerBounds.height = size.height;
			dividerBounds.x = firstBounds.x + firstBounds.width;
			dividerBounds.width = this.dividerSize;

			secondBounds.y = insets.top;
			secondBounds.height = size.height;
			secondBounds.x = dividerBounds.x + dividerBounds.width;
			secondBounds.width = size2;

		} else {
			// The vertical case mirrors the horizontal one, using heights and y positions.
			Dimension size = container.getSize();

			if ((availableSize = size.height - this.dividerSize) < 0) {
				availableSize = 0;
			}

			if (proportionIndex == 0) {
				if (this.hidden[0]) {
					size1 = 0;
				} else if (this.hidden[1]) {
					size1 = availableSize;
				} else {
					if (this.fixedSizes[0] == -1 && this.fixedSizes[1] == -1
							|| fixedSizeDistributing == false) {
						if (splitDistances[0].absolute) {
							size1 = splitDistances[0].pixels;
						} else {
							size1 = new Double(
									splitDistances[0].proportion
											* availableSize).intValue();
						}
					} else {
						if (this.fixedSizes[0] != -1) {
							size1 = this.fixedSizes[0];
							if (size1 > availableSize) {
								size1 = availableSize;
							}

						} else {
							size2 = this.fixedSizes[1];
							if (size2 > availableSize) {
								size2 = availableSize;
							}
							size1 = availableSize - size2;
						}
						size2 = availableSize - size1;
					}
				}
				size2 = availableSize - size1;
			} else {
				// 1 是浮动的
				if (this.hidden[1]) {
					size2 = 0;
				} else if (this.hidden[0]) {
					size2 = availableSize;
				} else {
					if (this.fixedSizes[0] == -1 && this.fixedSizes[1] == -1
							|| fixedSizeDistributing == false) {
						if (splitDistances[1].absolute) {
							size2 = splitDistances[1].pixels;
						} else {
							size2 = new Double(
									splitDistances[1].proportion
											* availableSize).intValue();
						}
					} else {
						if (this.fixedSizes[0] != -1) {
							size1 = this.fixedSizes[0];
							if (size1 > availableSize) {
								size1 = availableSize;
							}
							size2 = availableSize - size1;

						} else {
							size2 = this.fixedSizes[1];
							if (size2 > availableSize) {
								size2 = availableSize;
							}
						}
					}
				}
				size1 = availableSize - size2;
			}

			// Every part spans the container's full width from the left inset; only the y
			// positions and heights differ.
			firstBounds.x = insets.left;
			firstBounds.width = size.width;
			firstBounds.y = insets.top;
			firstBounds.height = size1;

			dividerBounds.x = insets.left;
			dividerBounds.width = size.width;
			dividerBounds.y = firstBounds.y + firstBounds.height;
			dividerBounds.height = this.dividerSize;

			secondBounds.x = insets.left;
			secondBounds.width = size.width;
			secondBounds.y = dividerBounds.y + dividerBounds.height;
			secondBounds.height = size2;
		}

		// Null components are skipped, but their side still takes its computed space.
		if (components[0] != null) {
			components[0].setBounds(firstBounds);
		}

		if (components[1] != null) {
			components[1].setBounds(dividerBounds);
		}

		if (components[2] != null) {
			components[2].setBounds(secondBounds);
		}

		// 缓存计算后的 分割位置
		bounds[0] = firstBounds;
		bounds[1] = dividerBounds;
		bounds[2] = secondBounds;
	}

	/**
	 * Adds the minimum sizes of the first component and the divider on both axes, plus dividerSize
	 * along the split axis. The second component is not consulted.
	 */
	public final Dimension minimumLayoutSize(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			final int width;
			final int height;

			width = height = 0;
			int firstWidth = 0;
			int firstHeight = 0;
			int divWidth = 0;
			int divHeight = 0;

			Component first = components[0];
			Component divider = components[1];

			if (first != null) {
				Dimension min = first.getMinimumSize();
				firstWidth = min.width;
				firstHeight = min.height;
			}
			if (divider != null) {
				Dimension min = divider.getMinimumSize();
				divWidth = min.width;
				divHeight = min.height;
			}

			int splitWidth = 0;
			int splitHeight = 0;

			if (this.orientation == JSplitPane.HORIZONTAL_SPLIT) {
				splitWidth = this.dividerSize;
			} else {
				splitHeight = this.dividerSize;
			}

			Dimension minDim = new Dimension(
					insets.left + insets.right + firstWidth + divWidth
							+ splitWidth,
					insets.top + insets.bottom + firstHeight + divHeight
							+ splitHeight);

			return minDim;
		}
	}

	public final Dimension preferredLayoutSize(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			int nComponents = container.getComponentCount();
			int firstWidth = 0;
			int firstHeight = 0;
			int index;
			int size1 = 0;
			int size2 = 0;
			final int availableSize;

			// Picks the directly sized side the same way layoutComponents does.
			int proportionIndex = (index = this.findFixedIndex()) == 0 ? 1 : 0;

			// size1 and size2 are still 0 here, so the length is that side's fixed size or,
			// failing that, its pixels field. A proportional distance is not scaled, so its pixels
			// value (often 0) is used as is.
			if (proportionIndex == 0) {
				if (this.fixedSizes[0] != -1) {
					availableSize = size1 + this.fixedSizes[0];
				} else {
					availableSize = size1 + this.splitDistances[0].pixels;
				}
			} else {
				if (this.fixedSizes[1] != -1) {
					availableSize = size2 + this.fixedSizes[1];
				} else {
					availableSize = size2 + this.splitDistances[1].pixels;
				}
			}

			// Children's preferred sizes are summed along the split axis and maximized across it.
			// The summed length is then replaced by availableSize below, so only the cross-axis
			// maximum survives.
			for (int i = 0; i < nComponents; i++) {
				Component comp = container.getComponent(i);
				Dimension size = comp.getPreferredSize();

				if (this.orientation == JSplitPane.HORIZONTAL_SPLIT) {
					firstWidth += size.width;
					firstHeight = Math.max(firstHeight, size.height);
				} else {
					firstHeight += size.height;
					firstWidth = Math.max(firstWidth, size.width);
				}
			}

			int splitWidth = 0;
			int splitHeight = 0;

			if (this.orientation == JSplitPane.HORIZONTAL_SPLIT) {
				splitWidth = this.dividerSize;
				// Example: horizontal, no fixed sizes, second side absolute at 200 px, children 40
				// and 60 px tall. The preferred size is 205 wide and 60 tall, plus insets.
				firstWidth = availableSize;
			} else {
				splitHeight = this.dividerSize;
				firstHeight = availableSize;
			}

			Dimension prefDim = new Dimension(
					insets.left + insets.right + firstWidth + splitWidth,
					insets.top + insets.bottom + firstHeight + splitHeight);

			return prefDim;
		}
	}

	/**
	 * There are no components added with this Layout, so removeLayoutComponent
	 * does nothing.
	 * 
	 * @param comp
	 *            Component to be removed.
	 */
	public final void removeLayoutComponent(Component comp) {
	}

	/**
	 * 更新可见性
	 */
	void updatePanelVisibility() {
		// The flags are pushed only to children that are IBillFormPanel; other component types are
		// left as they are.
		Component first = this.components[0];
		Component second = this.components[2];

		if (first != null && first instanceof IBillFormPanel) {
			// Hidden sides are told to hide and the others to show, so every call refreshes both
			// panels.
			if (this.hidden[0]) {
				((IBillFormPanel) first).setPanelVisible(false);
			} else {
				((IBillFormPanel) first).setPanelVisible(true);
			}

		}

		if (second != null && second instanceof IBillFormPanel) {
			if (this.hidden[1]) {
				((IBillFormPanel) second).setPanelVisible(false);
			} else {
				((IBillFormPanel) second).setPanelVisible(true);
			}

		}
	}
}
