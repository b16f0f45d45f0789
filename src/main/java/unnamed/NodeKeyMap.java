/*
 * Fixed lookup table from node property names to their property descriptors, filled once in the
 * constructor.
 */
package unnamed;

import java.util.HashMap;

final class NodeKeyMap extends HashMap<Object, Object> {

	/**
	 * 构造函数
	 */
	NodeKeyMap() {
		super();
		// HashMap keys are case sensitive, and these names mix lower and upper camel case, so
		// lookups must use the exact spelling.
		this.put("id", PropertyDescriptors.idDescriptor);
		this.put("nodeTypeString", PropertyDescriptors.nodeTypeDescriptor);
		this.put("key", PropertyDescriptors.keyDescriptor);
		this.put("caption", PropertyDescriptors.captionDescriptor);
		this.put("BillKey", PropertyDescriptors2.billKey);
		this.put("MapRelationKey", PropertyDescriptors2.mapRelationKey);
		this.put("HorzAlign", PropertyDescriptors2.horzAlign);
		this.put("VertAlign", PropertyDescriptors2.vertAlign);
		this.put("PackageSubDiagram", PropertyDescriptors2.packageSubDiagram);
	}

}
