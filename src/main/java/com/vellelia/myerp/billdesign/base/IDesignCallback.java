/*
 * Services the designer asks of its host: icons and images by name, closing a component, loading
 * or creating configuration, app path, title and remote mode.
 */
package com.vellelia.myerp.billdesign.base;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public interface IDesignCallback {
  ImageIcon loadImage(String name, boolean enabled);
  
  BufferedImage loadBufferedImage(String name);
  
  void close(Component component);
  
  boolean loadConfig();
  
  boolean newConfig();
  
  String getAppPath();
  
  void setDocumentTitle(String title);
  
  boolean isRemoteMode();
  
  void fireClose();
}
