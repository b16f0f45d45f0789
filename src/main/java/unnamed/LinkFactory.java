package unnamed;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;

/**
 * 链接连接线的工厂类
 */
public final class LinkFactory {
	/**
	 * 根据类型，创建连接线
	 * 
	 * @param linkDB
	 *            连接线类型；节点起始点类型
	 * @param from
	 *            起点
	 * @param to
	 *            终点
	 * @return 连接线
	 */
	public static BaseLink createLink(int linkDB, BaseAbstractNode from, BaseAbstractNode to) {
		BaseLink link = null;
		switch (linkDB) {
		case 0:
			link = new PositionedLink(from, to);
			break;
		default:
			link = new PositionedLink(from, to);
			break;
		}
		return link;
	}
}
