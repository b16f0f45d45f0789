/*
 * Looks up diagram icons by element type. Two static tables map numeric node and link types to
 * base names. Each lookup builds "<name>_<imageType>.png" and reads it with ImageIO relative to
 * ResourceUtil's class. On any failure the stack trace is printed and null is returned. The single
 * instance is created on first getInstance call.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.element.IElementFacade;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * 缺省的图元实现
 */
public class DefaultElementFacade implements IElementFacade {
    private static DefaultElementFacade instance;
    private static Hashtable nodeIconNames;
    private static Hashtable linkIconNames;

    static {
        nodeIconNames = new Hashtable();
        // Several codes share a name (13 and 34, 14 and 31, 21 and 32), so they load the same icon
        // files.
        nodeIconNames.put(1, "begin");
        nodeIconNames.put(9, "end");
        nodeIconNames.put(8, "branch_end");
        nodeIconNames.put(3, "decision");
        nodeIconNames.put(5, "fork");
        nodeIconNames.put(6, "join");

        nodeIconNames.put(2, "task");
        nodeIconNames.put(4, "decision_task");
        nodeIconNames.put(10, "vote_task");
        nodeIconNames.put(7, "state");
        nodeIconNames.put(11, "audit");
        nodeIconNames.put(12, "embbed");
        nodeIconNames.put(13, "sub");
        nodeIconNames.put(34, "sub");
        nodeIconNames.put(30, "variant");
        nodeIconNames.put(14, "data_map");
        nodeIconNames.put(31, "data_map");

        nodeIconNames.put(15, "swimline");
        nodeIconNames.put(16, "package");
        nodeIconNames.put(28, "levelline");
        nodeIconNames.put(29, "layeritem");

        nodeIconNames.put(17, "bpbegin");
        nodeIconNames.put(18, "bpend");
        nodeIconNames.put(19, "bpmanualinput");
        nodeIconNames.put(20, "bpmanualtask");
        nodeIconNames.put(21, "bpautotask");
        nodeIconNames.put(32, "bpautotask");
        nodeIconNames.put(22, "bpsubprocess");
        nodeIconNames.put(23, "bpchoice");
        nodeIconNames.put(24, "bpevent");
        nodeIconNames.put(25, "bpjoin");
        nodeIconNames.put(26, "bpfork");

        nodeIconNames.put(27, "memo");
        nodeIconNames.put(33, "billentity");

        linkIconNames = new Hashtable();
        linkIconNames.put(0, "association");
        linkIconNames.put(1, "transition");
        linkIconNames.put(2, "transition");
        linkIconNames.put(3, "mapdata");
    }

    private DefaultElementFacade() {

    }

    public static DefaultElementFacade getInstance() {
        if (instance == null) {
            instance = new DefaultElementFacade();
        }

        return instance;
    }

    @Override
    public Image getElementIcon(int elementType, int imageType) {
        // For example, elementType 2 and imageType 1 give "task_1.png". An unknown type
        // concatenates to "null_1.png"; getResource then yields null, ImageIO.read rejects it, and
        // the catch returns null.
        String fileName = (String) nodeIconNames.get(Integer.valueOf(elementType)) + "_" + imageType + ".png";

        BufferedImage image = null;
        try {
            // A relative name resolves against ResourceUtil's package.
            image = ImageIO.read(ResourceUtil.class.getResource(fileName));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return image;
    }

    @Override
    public Image getLinkIcon(int elementType, int imageType) {
        // Types 1 and 2 both use "transition", so they share images.
        String fileName = (String) linkIconNames.get(Integer.valueOf(elementType)) + "_" + imageType + ".png";
        BufferedImage image = null;
        try {
            image = ImageIO.read(ResourceUtil.class.getResource(fileName));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return image;
    }
}
