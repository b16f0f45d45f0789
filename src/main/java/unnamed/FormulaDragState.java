/*
 * Grid state used while a formula selection is dragged along a row or column. mousePressed records
 * the press point, the pressed cell and the bounds of the sole selected span. mouseDragged picks
 * the drag axis from the mouse offset, tracks the hovered cell, redraws a dashed outline over the
 * span stretched to that cell and starts a repeating timer task. mouseReleased stops the timer,
 * fires the formula-drag event, replaces the selection and hands the grid back to its normal
 * state. The outline, timer flag and start bounds are shared by these handlers, so a press must
 * come before the drag and release.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridSelectDelegate;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Timer;

/**
 * 公式拖动时的处理
 * 
 */
public final class FormulaDragState implements IGridState
{

	//表格操作上下文
	IGridOptContext optContext = null;

	//定时器
	private Timer dragTimer = null;
	//是否启用定时器
	private boolean timerStarted = false;

	//拖动方向
	private boolean horizontal = false;      // 公式拖动的时候,说明是横向的还是纵向的.

	//当前选中的行
	int currentRow = -1;
	//当前选中的列
	int currentColumn = -1;

	//虚线框的位置,大小等信息
	Rectangle rubberRect = null;

	//当前鼠标点击位置的，横坐标与拖动起始位置的横坐标的差值
	private int deltaX = 0;
	//当前鼠标点击位置的，纵坐标与拖动起始位置的纵坐标的差值
	private int deltaY = 0;

	//拖动开始时选中区域的上下左右边界
	private int startTop = -1;
	private int startLeft = -1;
	private int startBottom = -1;
	private int startRight = -1;

	//鼠标点击位置的Point
	private Point pressPoint = null;   // 记录鼠标按下时的点
	//点击的CellID
	private CellID pressedCell = null;

	/**
	 * 构造函数
	 * 
	 * @param optContext
	 */
	public FormulaDragState(IGridOptContext optContext)
	{
		this.optContext = optContext;
	}

	/**
	 * 不处理
	 */
	@Override
	public final void mouseClicked(GridArea gc, MouseEvent mouseEvent)
	{
	}

	/**
	 * 更新虚线框
	 */
	public final void updateRubberRect()
	{
		//虚线框的位置
		Rectangle rect = null;

		// Ties go vertical: a move of 40 px right and 10 px down gives deltaX 40 > deltaY 10 and a
		// horizontal outline, while 20 px each way is vertical.
		if (deltaX > deltaY)    // 横向拖动
		{
			//横向的话，取拖动起始区域最右的列与当前列中较小的列即横向最靠左的那一列
			//取出两者中较大的列
			//之所以如此 是考虑到有可能向左或右两个方向滑动 取最小的列与最大的列即为矩形与框左右边界的列
			int minColumn = Math.min(this.startRight, this.currentColumn);
			// Taking min and max covers drags to either side; with startRight 3 and currentColumn
			// 1 the outline spans columns 1 to 3 across rows startTop to startBottom.
			int maxColumn = Math.max(this.startRight, this.currentColumn);
			Rectangle mr = this.optContext.getCellRectInModel(this.startTop, minColumn);
			Rectangle mr2 = this.optContext.getCellRectInModel(this.startBottom, maxColumn);
			//虚线框的位置 横坐标与起始点横坐标一样 纵坐标也与起始点纵坐标一样 虚线框的尺寸就是宽和高减去起始坐标点 的坐标 再加上起始坐标点所占的宽度 和高度而已
			rect = new Rectangle(mr.x, mr.y, mr2.x - mr.x + mr2.width, mr2.y - mr.y + mr2.height);
			this.horizontal = true;
		}
		//纵向拖动的
		else
		{
			//纵向的话，取拖动起始区域最下的行与当前行中较小的那个 即纵向最靠上的，取最大的即纵向最靠下的，那么虚线框即在此的之间。
			//横向的就是左右最定的列
			int minRow = Math.min(this.startBottom, this.currentRow);
			int maxRow = Math.max(this.startBottom, this.currentRow);
			//虚线框的左上角即为较小的行与起始区域最左的列所定位置
			Rectangle mr = this.optContext.getCellRectInModel(minRow, this.startLeft);
			//取较大的行与起始区域最右的列定位的
			Rectangle mr2 = this.optContext.getCellRectInModel(maxRow, this.startRight);

			//虚线框则是在之前计算得到的两个横纵坐标向右下扩展宽度与高度形成
			rect = new Rectangle(mr.x, mr.y, mr2.x - mr.x + mr2.width, mr2.y - mr.y + mr2.height);
			this.horizontal = false;
		}

		boolean rubberMounted = this.rubberRect != null;

		// The previous outline and whether one is already drawn are passed with the new rectangle,
		// so the tool gets the old outline as well as the new one.
		RubberTool.drawRubberRectangle(this.optContext.getGraphics(), rubberMounted, this.optContext.getBackground(), this.rubberRect, rect, 2);

		// Stored only after drawing, so the next call receives this rectangle as the previous one.
		this.rubberRect = rect;
	}

	//按下鼠标后拖动的要处理的事件	
	@Override
	public final void mouseDragged(GridArea gc, MouseEvent mouseEvent)
	{
		Point p = mouseEvent.getPoint();

		//相对于可视化组件的坐标位置
		CellID vci = this.optContext.hitTestCell(p, false);

		// Points that hit no cell, or a negative row or column, leave the drag state untouched.
		if (vci != null)
		{
			int modelRow = vci.rowIndex;
			int modelColumn = vci.columnIndex;

			if (modelRow >= 0 && modelColumn >= 0)
			{//当前点击位置的row和column进行判断

				// The old axis is kept so that switching between horizontal and vertical redraws
				// the outline even when the hovered cell stays the same.
				boolean horizontal0 = this.horizontal;
				boolean changed = false;

				//取得当前鼠标位置
				Point np = mouseEvent.getPoint();

				//当前鼠标点击位置的，横坐标与拖动起始位置的横坐标的误差位置
				this.deltaX = Math.abs(np.x - this.pressPoint.x);
				//当前鼠标点击位置的，纵坐标与拖动起始位置的纵坐标的误差位置
				this.deltaY = Math.abs(np.y - this.pressPoint.y);

				if (deltaX > deltaY)   // 横向拖动
				{
					//横向拖动,列变化时changed为真
					if (modelColumn != this.currentColumn)
					{
						changed = true;
					}
					this.horizontal = true;
				}
				else
				{
					//纵向拖动,行变化时changed为真
					if (modelRow != this.currentRow)
					{
						changed = true;
					}
					this.horizontal = false;
				}

				//当前拖动的位置行,列属性
				this.currentRow = modelRow;
				this.currentColumn = modelColumn;

				//移动了
				if (horizontal0 != this.horizontal || changed)
				{
					updateRubberRect();

					// One timer per drag: the flag stops a new timer being made on every move, and
					// mouseReleased cancels it and clears the flag.
					if (!this.timerStarted)
					{
						this.timerStarted = true;
						this.dragTimer = new Timer();
						// java.util.Timer runs the task first after 100 ms and then every 300 ms
						// on its own background thread until cancelled.
						this.dragTimer.schedule(new DelayedScrollTask(this, this), 100, 300);
					}
				}
			}
		}
	}

	/**
	 * 移入,都不处理
	 */
	@Override
	public final void mouseEntered(GridArea gc, MouseEvent mouseEvent)
	{
	}

	/**
	 * 移出,都不处理
	 */
	@Override
	public final void mouseExited(GridArea gc, MouseEvent mouseEvent)
	{
	}

	/**
	 * 移动时,都不处理
	 */
	@Override
	public final void mouseMoved(GridArea gc, MouseEvent mouseEvent)
	{
	}

	/**
	 * 鼠标按下时要处理的事情
	 */
	@Override
	public final void mousePressed(GridArea gc, MouseEvent mouseEvent)
	{
		//鼠标点击的cell位置
		this.pressedCell = this.optContext.getPressedCell();
		//虚线框的位置
		this.rubberRect = null;
		//记录鼠标点击位置
		this.pressPoint = mouseEvent.getPoint();

		//当前选中的CellSpan
		CellSpan2 currentSpan = this.optContext.getSelectDelegate().getSoleCellSpan();

		//最上
		this.startTop = currentSpan.top;
		//最左
		this.startLeft = currentSpan.left;
		//最下
		this.startBottom = currentSpan.bottom;
		//最右
		this.startRight = currentSpan.right;
	}

	/**
	 * 松开鼠标时的处理
	 */
	@Override
	public final void mouseReleased(GridArea gc, MouseEvent mouseEvent)
	{

		if (this.timerStarted)
		{
			//如果开启了定时器,关闭之
			this.dragTimer.cancel();
			this.timerStarted = false;
		}

		// With no outline the drag never changed cell or axis, so no event is fired and the
		// selection stays as it was; only the state is reset.
		if (this.rubberRect != null)
		{
			//如果有虚线框存在,则

			//将拖动的信息作为参数,通过事件的方式触发公式
			this.optContext.fireFormulaCellDraged(this.startTop, this.startLeft, this.currentRow, this.currentColumn, horizontal);

			//清空虚线框
			this.rubberRect = null;

			//取得选择代理,重新设置选中区域
			GridSelectDelegate gsd = this.optContext.getSelectDelegate();
			int right = 0, left = 0, top = 0, bottom = 0;
			// A horizontal drop with startLeft 2 and currentColumn 5 selects columns 2 to 5 over
			// the original rows; a vertical one keeps the columns and spans rows from startTop to
			// currentRow.
			if (this.deltaX > this.deltaY)
			{
				left = Math.min(this.startLeft, this.currentColumn);
				right = Math.max(this.startLeft, this.currentColumn);
				top = this.startTop;
				bottom = this.startBottom;
			}
			else
			{
				left = this.startLeft;
				right = this.startRight;
				top = Math.min(this.startTop, this.currentRow);
				bottom = Math.max(this.startTop, this.currentRow);
			}
			gsd.addCellSpan(left, top, right, bottom, this.pressedCell.rowIndex, this.pressedCell.columnIndex);
			this.optContext.redraw();
		}
		//设置之前的状态
		this.optContext.setState(this.optContext.getNormalState());
	}

	@Override
	public final void init()
	{

	}

}
