/*
 * Builds a tree of map layers from JSON draw data fetched for a key and an ID in the global
 * environment. Each array item becomes a node that holds its primary ID, dictionary ID, dictionary
 * name, layer index and layer item key. The node is attached under the already-built node whose
 * primary ID equals its parentId, and the first item becomes the root. An empty array yields null.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class MapLayerTreeLoader {

    public static DiagramBox loadMapLayerTree(String key, int id) {
        String drawData = BKMSysBase.getMapLayerDrawData(key, id, App.getGlobalEnv());
        JSONArray items = JSONArray.fromObject(drawData);
        // Each load builds its tree from its own local root, so concurrent loads share nothing.
        DiagramBox rootNode = null;

        // Order matters: a parent must come before its children. The first item is never attached
        // to a parent because rootNode is still null while it is read, and an item whose parent is
        // not found stays out of the tree.
        for(int i = 0; i < items.size(); ++i) {
            JSONObject item = (JSONObject)items.get(i);
            TableIndexName node;
            (node = new TableIndexName()).state = item.getInt("primaryID");
            node.index = item.getInt("dictId");
            item.getInt("ID");
            item.getString("dictCode");
            node.name2 = item.getString("dictName");
            node.text = node.name2;
            node.zIndex = item.getInt("layerIndex");
            node.caption = item.getString("layerItemKey");
            DiagramBox parent;
            if (rootNode != null && (parent = findNodeById(rootNode, item.getInt("parentId"))) != null) {
                parent.addChild(node);
            }

            if (i == 0) {
                rootNode = node;
            }
        }

        return rootNode;
    }

    private static DiagramBox findNodeById(DiagramBox node, int id) {
        DiagramBox found = null;
        // Depth-first search on state, which holds each item's primary ID. It returns null when
        // nothing in the subtree matches.
        if (node.state == id) {
            found = node;
        } else {
            DiagramBox child;

            for(Iterator iterator = node.children.iterator(); iterator.hasNext(); found = findNodeById(child, id)) {
                child = (DiagramBox)iterator.next();
                if (found != null) {
                    break;
                }
            }
        }

        return found;
    }
}
