/*
 * Moves the print table's selected append-info boxes to a shared edge, a set size or an even
 * spacing, and can move them back. The constructor builds one PrintPosition per selected item.
 * doCmd reads the target values from the align position, using the mode number 1 to 8. undoCmd
 * writes each snapshot's horizontal or vertical bounds back, choosing them by the same mode. The
 * result depends on the command being built before any item moves.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 游标定位  对齐等功能
 */

public final class AppendInfoAlignCmd implements IPrintCmd {

	private PrintTable table = null;
	
	private int alignMode = 0;
	
	/**
	 * Holds one PrintPosition per item that was selected when the command was built. Both doCmd
	 * and undoCmd work only on these items, never on a later selection.
	 */
	private ArrayList list = new ArrayList();
	
	private PrintPosition align = null;
	
	private Integer nextLeft;
	
	private Integer nextTop;
	
	public AppendInfoAlignCmd(PrintTable table, PrintPosition align, int alignMode) {
		this.table = table;
		this.alignMode = alignMode;
		this.align = align; 
		Iterator itor = this.table.getArrSelectedAppendInfo().iterator();
		while (itor.hasNext()){
			AppendInfo info = (AppendInfo)itor.next();	
			PrintPosition position = new PrintPosition(info);
			list.add(position);
		}
	}

	public boolean doCmd() {
		Iterator iterator = this.list.iterator();
		while (iterator.hasNext()){
			PrintPosition position = (PrintPosition)iterator.next();	
			AppendInfo info = position.appendInfo;
			// Modes 1 to 4 keep each item's snapshot width or height. For example, mode 1 with
			// align.left 100 and a box at 40..90 gives 100..150.
			if(this.alignMode == 1){
				info.setLeft(this.align.left);
				info.setRight(this.align.left + (position.right-position.left));
			}
			else if(this.alignMode == 2){
				info.setRight(this.align.right);
				info.setLeft(this.align.right - (position.right-position.left));
			}
			else if(this.alignMode == 3){
				info.setTop(this.align.top);
				info.setBottom(this.align.top + (position.bottom-position.top));
			}
			else if(this.alignMode == 4){
				info.setBottom(this.align.bottom);
				info.setTop(this.align.bottom - (position.bottom-position.top));
			}
			else if(this.alignMode == 5){
				info.setRight(position.left + this.align.rightOffset);
			}
			else if(this.alignMode == 6){
				info.setBottom(position.top + this.align.bottomOffset);
			}
		}
	   // 对齐方式：间隙均匀分布对齐， 水平或垂直
	   if(this.alignMode == 7 || this.alignMode == 8){
		   ArrayList tempList = new ArrayList();
		   tempList.addAll(this.list);
		   int gap = this.align.gap;
		   // 水平
		   if(this.alignMode == 7){
			   Collections.sort(tempList,FmOrderComparator.instance);
			   nextLeft = this.align.startLeft;
			   // The loop runs from index 1 to before the last index, so the first and last sorted
			   // items stay put. With fewer than three items, nothing changes. Starting at
			   // startLeft 10 with gap 5 and widths 20 and 30, the boxes become 15..35 and 40..70.
			   for(int i=1;i<this.list.size()-1;i++){
				   PrintPosition position = (PrintPosition)tempList.get(i);
				   AppendInfo info = position.appendInfo;				   
				   // 宽度
				   int info_left    = info.getLeft();
				   int info_right   = info.getRight();
				   int info_top	    = info.getTop();
				   int info_bottom	= info.getBottom();
				   // The width is taken from the item's current bounds, not from the snapshot.
				   int info_width   = info_right - info_left;
				   // 设定左边
				   info.setLeft(nextLeft + gap);
				   // 设定右边
				   info.setRight(info.getLeft()+info_width);
				   // 下一个left
				   nextLeft = nextLeft + (info_width+gap);
			   }
		   }
		   // 垂直
		   if(this.alignMode == 8){
			   Collections.sort(tempList, AppendBoundsComparator.instance);
			   nextTop = this.align.startTop;
			   // This is the same scheme, applied vertically. The items between the first and last
			   // sorted ones are stacked from startTop, each with the gap placed before it.
			   for(int i=1;i<this.list.size()-1;i++){
				   PrintPosition position = (PrintPosition)tempList.get(i);
				   AppendInfo info = position.appendInfo;				   
				   // 高度
				   int info_left    = info.getLeft();
				   int info_right   = info.getRight();
				   int info_top	    = info.getTop();
				   int info_bottom	= info.getBottom();
				   int info_height   = info_bottom- info_top;
				   // 设定上边
				   info.setTop(nextTop + gap );
				   // 设定下边
				   info.setBottom(info.getTop()+info_height);
				   // 下一个top
				   nextTop = nextTop + (info_height+gap);
			   }
		   }
	   }
		return true;
	}

	public void undoCmd() {
		Iterator iterator = this.list.iterator();
		while (iterator.hasNext()){
			PrintPosition position = (PrintPosition)iterator.next();	
			AppendInfo info = position.appendInfo;
			// Modes 1, 2, 5 and 7 change only left and right, so only those are restored. Modes 3,
			// 4, 6 and 8 restore top and bottom.
			if(this.alignMode == 1 
			|| this.alignMode == 2
			|| this.alignMode == 5
			|| this.alignMode == 7){
				info.setLeft(position.left);
				info.setRight(position.right);
			}
			else if(this.alignMode == 3 
					|| this.alignMode == 4
					|| this.alignMode == 6
					|| this.alignMode == 8){
				info.setTop(position.top);
				info.setBottom(position.bottom);	
			}
		}
	}

}
