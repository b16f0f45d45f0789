/*
 * Meta control for a swimline, typed HSwimline, holding a key, caption, position, size and
 * direction. readXml fills the fields from element attributes, and writeXml writes them back under
 * the same names. copy returns a new node with default values rather than this node's fields.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>标题: SwimlineNode</p>
 * <p>描述: 泳道节点, 类型键为HSwimline</p>
 */

public final class SwimlineNode extends MetaControl {

	// ****************成员********************
	/**键*/
	private String key = null;
	/**标题*/
	private String caption = null;
	/**X轴*/
	private int x = 0;
	/**Y轴*/
	private int y = 0;
	/**宽度*/
	private int width2 = 0;
	/**高度*/
	private int height2 = 0;
	/**方向*/
	private int direction = 0;




	@Override
	public final void setKey(String newKey) {
		this.key = newKey;
	}

	@Override
	public final String getKey() {
		return this.key;
	}

	@Override
	public final void setCaption(String newCaption) {
		this.caption = newCaption;
	}

	@Override
	public final String getCaption() {
		return this.caption;
	}

	/**
	 * Width and height are stored in width2 and height2, which readXml and writeXml map to the
	 * Width and Height attributes.
	 */
	@Override
	public final void setWidth(int newWidth) {
		this.width2 = newWidth;
	}

	@Override
	public final int getWidth() {
		return this.width2;
	}

	@Override
	public final void setHeight(int newHeight) {
		this.height2 = newHeight;
	}

	@Override
	public final int getHeight() {
		return this.height2;
	}

	/**
	 * The left edge is stored as x and written as the X attribute.
	 */
	@Override
	public final void setLeft(int newLeft) {
		this.x = newLeft;
	}


	@Override
	public final void readXml(IMetaObjectFactory factory, Document document, org.w3c.dom.Element element) {
		// A missing attribute falls back to the given default: an empty string for text and 0 for
		// numbers.
		key = DomHelper.readAttribute(element, "Key", "");
		caption = DomHelper.readAttribute(element, "Caption", "");
		x = DomHelper.readAttribute(element, "X", 0);
		y = DomHelper.readAttribute(element, "Y", 0);
		width2 = DomHelper.readAttribute(element, "Width", 0);
		height2 = DomHelper.readAttribute(element, "Height", 0);
		direction = DomHelper.readAttribute(element, "Direction", 0);
	}

	@Override
	public final void writeXml(Document document, org.w3c.dom.Element element) {
		// The names and defaults match readXml, so both must change together or saved values will
		// not load back.
		DomHelper.writeAttribute(element, "Key", key, "", false);
		DomHelper.writeAttribute(element, "Caption", caption, "", false);
		DomHelper.writeAttribute(element, "X", x, 0, false);
		DomHelper.writeAttribute(element, "Y", y, 0, false);
		DomHelper.writeAttribute(element, "Width", width2, 0, false);
		DomHelper.writeAttribute(element, "Height", height2, 0, false);
		DomHelper.writeAttribute(element, "Direction", direction, 0, false);
	}

	@Override
	public final String getTypeKey() {
		return "HSwimline";
	}


	@Override
	public final MetaControl copy() {
		return new SwimlineNode();
	}


}
