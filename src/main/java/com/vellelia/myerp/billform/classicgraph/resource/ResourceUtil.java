/*
 * Loads bundled images, which the state classes turn into custom mouse cursors.
 */
package com.vellelia.myerp.billform.classicgraph.resource;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ResourceUtil {

    /**
     * Reads an image resource relative to this class.
     */
    public static BufferedImage getImage(String file) throws IOException {
        // Relative names resolve against this class's package on the classpath.
        BufferedImage image = ImageIO.read(ResourceUtil.class.getResource(file));
        return image;
    }

}
