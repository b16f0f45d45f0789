/*
 * Swing LayoutManager2 that manages a single child: the component last passed with constraints
 * becomes the target, and layoutContainer places it at the origin. The target's size comes from
 * the container unless the BillForm sets maxSceneWidth or maxSceneHeight, in which case those
 * fixed scene sizes win. Minimum and maximum sizes defer to the target's own, while the preferred
 * size replaces either dimension with the form's value whenever that value is not -1.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

public final class BillFormLayout implements LayoutManager2 {
	private Component target;
	private BillForm form;

	BillFormLayout(final BillForm form) {
		this.form = form;
		this.target = null;
	}

	@Override
   public final void addLayoutComponent(Component component, Object constraints) {
		this.target = component;
	}

	@Override
   public final float getLayoutAlignmentX(Container container) {
		return 0.0F;
	}

	@Override
   public final float getLayoutAlignmentY(Container container) {
		return 0.0F;
	}

	@Override
   public final void invalidateLayout(Container container) {
	}

	@Override
   public final Dimension maximumLayoutSize(Container container) {
		return this.target.getMaximumSize();
	}

	@Override
   public final void addLayoutComponent(String name, Component component) {
	}

	@Override
   public final void layoutContainer(Container container) {
		int width;
		int height;
		int layoutWidth = width = container.getWidth();
		int layoutHeight = height = container.getHeight();
		// Both -1 and 0 mean no fixed width here; e.g. a container 800 wide with maxSceneWidth
		// 1024 lays the target out 1024 wide.
		if (this.form.maxSceneWidth != -1 && this.form.maxSceneWidth != 0) {
			layoutWidth = this.form.maxSceneWidth;
		}

		if (this.form.maxSceneHeight != -1 && this.form.maxSceneHeight != 0) {
			layoutHeight = this.form.maxSceneHeight;
		}

		if (this.target != null) {
			this.target.setBounds(0, 0, layoutWidth, layoutHeight);
		}

	}

	@Override
   public final Dimension minimumLayoutSize(Container container) {
		return this.target.getMinimumSize();
	}

	@Override
   public final Dimension preferredLayoutSize(Container container) {
		Dimension size = this.target.getPreferredSize();
		if (this.form.maxSceneWidth != -1) {
			size.width = this.form.maxSceneWidth;
		}

		if (this.form.maxSceneHeight != -1) {
			size.height = this.form.maxSceneHeight;
		}

		return size;
	}

	@Override
   public final void removeLayoutComponent(Component component) {
	}
}
