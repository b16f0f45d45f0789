/*
 * Converts a factory's node tree to XML bytes. The root element is named after the factory, and
 * its single NodeCollection child is filled by the factory's node container.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlSerializer {
    public static byte[] serializeToBytes(AbstractMetaFactory factory) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] bytes = null;
        Document document = DomHelper.createDocument();
        Element root = document.createElement(factory.getFactoryName());
        document.appendChild(root);
        Element collection = document.createElement("NodeCollection");
        root.appendChild(collection);
        factory.nodeContainer.saveChildren(document, collection);
        boolean done;
        // Bytes are taken only when the write reports success. Otherwise the method returns null,
        // and the stream is closed in both cases.
        if (done = DomHelper.writeDocumentToStream(document, stream)) {
            bytes = stream.toByteArray();
        }
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }
}
