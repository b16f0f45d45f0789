package unnamed;

/**
 * 控件描述器.
 */
public final class ControlDescriptor {
	public String className = null;	// class名
	public String id = null;	// 控件id值
	private String type = null;
	public String xType = null;

	/**
	 * 构造控件描述器.
	 * 
	 * @param id
	 *            控件id
	 * @param name
	 *            控件class名
	 * @param type
	 *            控件类型
	 * @param xtype
	 *            xtype
	 */
	public ControlDescriptor(String id, String name, String type, String xtype) {
		// Parameter order (id, name, type, xtype) differs from field order; name is stored as
		// className.
		super();
		this.className = name;
		this.id = id;
		this.type = type;
		this.xType = xtype;
	}

	/**
	 * 字符串表示.
	 * 
	 * @return String
	 */
	@Override
	public final String toString() {
		// Order is type, class, xtype, id; null fields print as "null".
		return new StringBuilder().append("type:").append(this.type).append(",class:")
				.append(this.className).append(",xtype:").append(this.xType).append(",id:")
				.append(this.id).toString();
	}
}
