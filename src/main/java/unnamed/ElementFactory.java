/*
 * Builds a diagram FlowNode whose subclass is chosen by image_Type, then sets its key and caption.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public final class ElementFactory {
	public static FlowNode createElement(IElementClientSite elementClientSite, int image_Type, String aKey,
			String aCation) {
		FlowNode item = null;
		switch (image_Type) {
		case 16:
			item = new TextElement(elementClientSite);
			break;
		case 36:
			item = new MultiLineTextElement(elementClientSite);
			break;
		case 17:
			item = new PackageSubDiagramElement(elementClientSite);
			break;
		case 15:
			item = new TextBoxElement(elementClientSite);
		}
		
		// Any image_Type outside 15, 16, 17 and 36 leaves item null. Null is then returned without
		// setting a key or caption, so callers must check the result.
		if (item != null) {
			item.setKey(aKey);
			item.setCaption(aCation);
		}
		

		return item;
	}
}
