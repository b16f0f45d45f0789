package unnamed;

/**
 * <p>Title: NodeRecord</p>
 * <p>Description: 带父节点引用的节点记录</p>
 */
public final class NodeRecord {
	public String code;
	String label;
	/**
	 * Null until assigned; this class has no constructor that sets it.
	 */
	NodeRecord parent;
}
