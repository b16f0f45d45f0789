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
	 * Width and height are kept in width2 and height2; getWidth and getHeight read only those
	 * fields.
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

	@Override
	public final void setLeft(int newLeft) {
		this.x = newLeft;
	}


	/**
	 * Every field is overwritten. A missing attribute gives an empty string for Key and Caption
	 * and 0 for the numbers.
	 */
	@Override
	public final void readXml(IMetaObjectFactory paramMetaObjectFactory, Document paramDocument, org.w3c.dom.Element paramElement) {
		key = DomHelper.readAttribute(paramElement, "Key", "");
		caption = DomHelper.readAttribute(paramElement, "Caption", "");
		x = DomHelper.readAttribute(paramElement, "X", 0);
		y = DomHelper.readAttribute(paramElement, "Y", 0);
		width2 = DomHelper.readAttribute(paramElement, "Width", 0);
		height2 = DomHelper.readAttribute(paramElement, "Height", 0);
		direction = DomHelper.readAttribute(paramElement, "Direction", 0);
	}

	/**
	 * Uses the same attribute names and defaults as readXml; keep the two lists in step when a
	 * field is added.
	 */
	@Override
	public final void writeXml(Document paramDocument, org.w3c.dom.Element paramElement) {
		DomHelper.writeAttribute(paramElement, "Key", key, "", false);
		DomHelper.writeAttribute(paramElement, "Caption", caption, "", false);
		DomHelper.writeAttribute(paramElement, "X", x, 0, false);
		DomHelper.writeAttribute(paramElement, "Y", y, 0, false);
		DomHelper.writeAttribute(paramElement, "Width", width2, 0, false);
		DomHelper.writeAttribute(paramElement, "Height", height2, 0, false);
		DomHelper.writeAttribute(paramElement, "Direction", direction, 0, false);
	}

	@Override
	public final String getTypeKey() {
		return "HSwimline";
	}


	/**
	 * Returns a fresh node with default values; key, caption, position, size and direction are not
	 * copied.
	 */
	@Override
	public final MetaControl copy() {
		return new SwimlineNode();
	}


}
