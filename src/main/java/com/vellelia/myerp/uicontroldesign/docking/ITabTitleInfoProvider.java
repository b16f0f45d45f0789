/*
 * Supplies what a tab title shows: caption text, an icon and whether the content is modified.
 */
package com.vellelia.myerp.uicontroldesign.docking;

import javax.swing.ImageIcon;

public interface ITabTitleInfoProvider
{
    public boolean isModified();
    public ImageIcon getIcon();
    public String getCaption();
}
