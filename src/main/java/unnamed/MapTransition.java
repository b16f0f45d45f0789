/*
 * Target node of type "MapTransition" that carries a relationKey. The key is written and read as
 * the MapRelationKey attribute after the base class handles its own XML. copy returns a new
 * instance whose key is null, so the key is not carried over.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MapTransition extends XmlTargetNode
{
	public String relationKey = null;

	@Override
	public final String getNodeType()
	{ return "MapTransition";
	}

	@Override
	public final XmlTargetNode copy()
	{ return new MapTransition();
	}

	@Override
	public final void writeXml( final Document doc, final Element element )
	{ super.writeXml( doc, element );
		DomHelper.writeAttribute( element, "MapRelationKey", this.relationKey, "", false );
	}

	@Override
	public final void readXml( final IMetaObjectFactory factory, final Document doc, final Element element )
	{ super.readXml( factory, doc, element );
		this.relationKey = DomHelper.readAttribute( element, "MapRelationKey", "" );
	}
}
