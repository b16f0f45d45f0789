package unnamed;

import com.vellelia.myerp.billform.intf.BillFormUnitListener;

import java.awt.Component;

/**
 * <p>Description: 页导航器</p>
 * 
 */
public class PageNavigator {

	/**
	 * 当前页(0开始)
	 */
	protected int page = 0;
	/** 
	 * 页数
	 */
	protected int pageCount = 0;
	
	/**
	 * 转页监听器
	 */
	public BillFormUnitListener listener = null;
	
	/**
	 * 构造方法
	 */
	public PageNavigator() {
		
	}
	
	
	
	/**
	 * @return 面板视图
	 */
	public Component getView() {
		return null;
	}
	
	/**
	 * @param index 当前页(0开始) 
	 */
	public final void setPage(int index) {
		// Clamps into 0..pageCount-1. The lower bound is checked second, so with pageCount 0 the
		// -1 from the first step becomes 0.
		if (index >= pageCount) {
			index = pageCount - 1;
		}
		if (index <= 0) {
			index = 0;
		}
		
		if (index != page) {
			page = index;
			// Without a listener the page still changes, but no gotoPage call or refresh happens.
			if (listener != null) {
				listener.gotoPage(-1, index, pageCount);
				this.refresh();
			}
		}
	}

	/**
	 * @return 页数
	 */
	public final int getPageCount() {
		return pageCount;
	}
	
	/**
	 * 返回当前页(0开始)
	 * @return 当前页(0开始)
	 */
	public final int getPage() {
		return page;
	}
	
	/**
	 * 设置页数并刷新(当前页参数在此未使用)
	 * @param pageCount 页数
	 * @param pageIndex 当前页(0开始) 
	 */
	public void setPageInfo(int pageCount, int pageIndex) {
		this.pageCount = pageCount;
		refresh();
	}
	
	/**
	 * 刷新导航器
	 */
	public void refresh() {
		
	}
	
	/**
	 * 重置导航器
	 */
	public final void reset() {
		this.page = 0;
		this.pageCount = 0;
		this.refresh();
	}

}
