/*
 * Holds print page sections in insertion order and answers queries about them by pageIndex,
 * treating 4 as a distinct kind of region; hasType5RowInType4 and getType4Regions lock the list
 * while scanning.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintRow;

import java.util.ArrayList;

public final class PrintRegionList {

	/** 打印分页的列表 */
	public ArrayList regions;

	public PrintRegionList() {
		regions = new ArrayList();
	}

	/** 将region放入regions中. */
	public final void addRegion(PrintPageSection region) {
		regions.add(region);
	}

	/**
	 * Returns null rather than throwing for an index at or past the end.
	 */
	public final PrintPageSection getRegion(int index) {
		if (index < regions.size()) {
			return (PrintPageSection) regions.get(index);
		}
		return null;
	}

	// / <summary>
	// / 检查是否有regiontype=5的行被放入type=4的region中了
	// / </summary>
	public final boolean hasType5RowInType4() {
		boolean res = false;
		synchronized (this.regions) {
			for (int i = 0; i < regions.size(); ++i) {
				PrintPageSection r;
				if ((r = (PrintPageSection) regions.get(i)).pageIndex != 4) {
					continue;
				}
				// Stops at the first type-4 section holding a row whose region type is
				// PrintRow.eTABLE_BODY_V2, and gives false when none does.
				if (((ArrayList<PrintRow>) r.rows).stream().anyMatch(row -> row.getRegiontype() == PrintRow.eTABLE_BODY_V2)) {
					return true;
				}
			}
		}
		return res;
	}

	public final ArrayList getType4Regions() {
		ArrayList res = new ArrayList();
		synchronized (this.regions) {
			for (Object _r : regions) {
				PrintPageSection r;
				if ((r = (PrintPageSection) _r).pageIndex == 4) {
					res.add(r);
				}
			}
		}
		return res;
	}

	/**
	 * 找到从尾部开始连续的非 type=4 Region的起始索引
	 * 
	 * @return 起始索引，如果没有这样的区域则返回 -1
	 */
	public final int findTrailingNonType4Start() {
		int startIndex = -1;
		// Scans from the end and stops at the first type-4 section; for example, pageIndex values
		// 4,1,2 give 1, and an empty list or one ending in 4 gives -1.
		for (int i = regions.size() - 1; i >= 0; i--) {
			PrintPageSection r;
			if ((r = (PrintPageSection) regions.get(i)).pageIndex != 4) {
				// 继续向前寻找连续的非 type=4 区域
				startIndex = i;
			} else {
				// 遇到 type=4，连续区域到此结束
				break;
			}
		}
		return startIndex;
	}

	// / <summary>
	// / 根据指定类型获取打印区域。
	// / </summary>
	public final ArrayList getRegionsByType(int pageIndex) {
		ArrayList res = new ArrayList();
		for (Object _r : regions) {
			PrintPageSection r;
			if ((r = (PrintPageSection) _r).pageIndex == pageIndex) {
				res.add(r);
			}
		}
		return res;
	}
}
