/*
 * Callback with no arguments, raised when a configuration changes.
 */
package com.vellelia.myerp.uicontroldesign.editorpane;

public interface IConfigChangedListener
{
    public void configChanged();
}
