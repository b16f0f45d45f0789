/*
 * Supplies workflow chart node images and sizes for the client. An image comes from the node's own
 * client icon, else from the icon configured for its node type. If neither yields an image, the
 * default facade supplies one. Every node type gets the same size.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billui.BillUIIconHelper;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.uiclient.WorkflowClientConfig;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.awt.Dimension;
import java.awt.Image;

/**
 * Client端节点显示信息
 */
public class ClientNodeUIFacade implements INodeUIFacade {
    private DefaultNodeUIFacade facade = null;

    public ClientNodeUIFacade() {
        facade = new DefaultNodeUIFacade();
    }

    public Image getNodeImage(Node node) throws Throwable {
        BillUIIconHelper helper = BillUIIconHelper.getInstance();
        String iconName = node.getClientIcon();
        // A null or empty client icon falls back to the icon configured for the node's type, keyed
        // by the type's string form.
        if (iconName == null || iconName.isEmpty()) {
            String nodeType = node.getNodeType().toString();
            iconName = WorkflowClientConfig.getNodeTypeIcon(nodeType);
        }
        Image image = null;
        if (iconName != null && !iconName.isEmpty()) {
            image = helper.getImage(iconName + BillFormSkin.toolBarButtonimageType);
        }
        // Covers both no icon name and an icon name the helper could not load.
        if (image == null) {
            image = facade.getNodeImage(node);
        }
        return image;
    }

    /**
     * One shared 36 by 36 size object is returned for every node type.
     */
    private Dimension size = new Dimension(36, 36);

    public Dimension getNodeSize(NodeType nodeType) {
        return size;
    }
}
