package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.BasicSplitPaneUI;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * Divider of a docking split pane. It lays out its one-touch buttons with SplitPaneLayout, draws
 * them as FilledArrowButton/OutlinedArrowButton and is dragged through SplitterDragListener and
 * SplitDragHandler. The public fields mirror the divider state for those helpers; none of them
 * has an initializer, because the superclass constructor already calls back into this class.
 */
public class SplitPaneHost extends BasicSplitPaneDivider {

	private static final long serialVersionUID = 1L;

	/** The docking UI, also reachable as paneOwner. */
	public BasicSplitPaneUI splitPaneUI;
	public BasicSplitPaneUI paneOwner;
	/** The split pane; d and divider refer to it as well (null until the UI is installed). */
	public JSplitPane splitPane;
	public JSplitPane d;
	public JSplitPane divider;
	/** Orientation of the split pane, also kept in e. */
	public int orientation;
	public int e;
	/** Left (up) and right (down) one-touch buttons. */
	public JButton f;
	public JButton g;
	/** Size of a one-touch button, also kept in arrowSize. */
	public int i;
	public int arrowSize;
	/** Offset of the one-touch buttons along the divider. */
	public int j;
	/** Whether the one-touch buttons are centred on the divider. */
	public boolean k;
	/** The drag in progress, or null. */
	public SplitDragHandler dragHandler;
	/** The non-continuous divider the drag listener is attached to. */
	public Component hiddenDivider;
	/** Border painted around the divider; null paints none. */
	public Border dividerBorder;

	private SplitterDragListener dragListener;

	public SplitPaneHost(BasicSplitPaneUI ui) {
		super(ui);
		setLayout(new SplitPaneLayout(this));
		Object size = UIManager.get("SplitPane.oneTouchButtonSize");
		this.i = this.arrowSize = size instanceof Integer ? (Integer) size : ONE_TOUCH_SIZE;
		Object offset = UIManager.get("SplitPane.oneTouchButtonOffset");
		this.j = offset instanceof Integer ? (Integer) offset : ONE_TOUCH_OFFSET;
		Object center = UIManager.get("SplitPane.centerOneTouchButtons");
		this.k = !(center instanceof Boolean) || (Boolean) center;
		sync();
	}

	/**
	 * Copies the superclass state into the mirror fields.
	 */
	private void sync() {
		this.splitPaneUI = this.paneOwner = (BasicSplitPaneUI) super.splitPaneUI;
		this.splitPane = this.d = this.divider = super.splitPane;
		this.orientation = this.e = super.orientation;
		this.f = super.leftButton;
		this.g = super.rightButton;
	}

	/**
	 * Installs the UI and replaces the default mouse handling by SplitterDragListener.
	 */
	@Override
	public void setBasicSplitPaneUI(javax.swing.plaf.basic.BasicSplitPaneUI newUI) {
		if (this.dragListener != null) {
			removeMouseListener(this.dragListener);
			removeMouseMotionListener(this.dragListener);
			if (this.splitPane != null) {
				this.splitPane.removeMouseListener(this.dragListener);
				this.splitPane.removeMouseMotionListener(this.dragListener);
			}
		}
		super.setBasicSplitPaneUI(newUI);
		if (super.mouseHandler != null) {
			removeMouseListener(super.mouseHandler);
			removeMouseMotionListener(super.mouseHandler);
			if (super.splitPane != null) {
				super.splitPane.removeMouseListener(super.mouseHandler);
				super.splitPane.removeMouseMotionListener(super.mouseHandler);
			}
		}
		this.dragHandler = null;
		sync();
		if (this.splitPane != null) {
			this.dragListener = new SplitterDragListener(this);
			addMouseListener(this.dragListener);
			addMouseMotionListener(this.dragListener);
			this.splitPane.addMouseListener(this.dragListener);
			this.splitPane.addMouseMotionListener(this.dragListener);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		sync();
	}

	@Override
	protected void oneTouchExpandableChanged() {
		super.oneTouchExpandableChanged();
		sync();
	}

	@Override
	protected JButton createLeftOneTouchButton() {
		return new OutlinedArrowButton(this);
	}

	@Override
	protected JButton createRightOneTouchButton() {
		return new FilledArrowButton(this);
	}

	@Override
	public void setBorder(Border border) {
		this.dividerBorder = border;
		super.setBorder(border);
	}

	@Override
	public Border getBorder() {
		return this.dividerBorder;
	}

	/**
	 * Divider size, as used for the layout's minimum size.
	 */
	public int dividerSizeForLayout() {
		return getDividerSize();
	}

	public void setDividerWidth(int width) {
		setDividerSize(width);
	}

	@Override
	public void prepareForDragging() {
		super.prepareForDragging();
	}

	/**
	 * Moves the divider (or its non-continuous stand-in) while dragging.
	 */
	public void setDragLocation(int location) {
		dragDividerTo(location);
	}

	/**
	 * Ends the drag with the divider at the location.
	 */
	public void finishDrag(int location) {
		finishDraggingTo(location);
	}
}
