package unnamed;

import java.util.ArrayList;

/**
 * 控件的坐标信息
 */
public final class PositionInfo {
	/**
	 * 指定的控件所在行位置
	 */
	public int row = -1;
	/**
	 * 指定的控件所在列位置
	 */
	public int column = -1;

	/**
	 * 控件的名称信息
	 */
	public String text = null;

	/**
	 * 列表项
	 */
	public ArrayList items = null;

}
