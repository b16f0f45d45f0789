/*
 * Adapts an embedded browser so it can serve as a host component in a form. The EditorBrowserImpl
 * is created only when App.canPaint() is true; without it, setHtml and setUrl just keep their
 * values in fields and getUrl returns the stored value. Visibility and enabled state are forwarded
 * to the browser when present, while the remaining host callbacks do nothing or return fixed
 * answers.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.impl.EditorBrowserImpl;

import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class EditorBrowser implements IHostComponent, IYIGOContainer {

    /**
     * Null when painting was not possible at construction; toHostComponent and toFocusComponent
     * then return null.
     */
    public EditorBrowserImpl browserImpl;

    public String htmlJs;

    public String html;

    private String url;

    public EditorBrowser(JComponent parentComponent) {
        if (App.canPaint()) {
            this.browserImpl = new EditorBrowserImpl(parentComponent, this);
        }
    }

    public String getHtmlJs() {
        return this.htmlJs;
    }

    /**
     * Forwards to the browser when present, and keeps a copy in html either way.
     */
    public final void setHtml(String value) {
        if (this.browserImpl != null) {
            this.browserImpl.setHtml(value);
        }
        this.html = value;
    }

    /**
     * If the browser's setURL throws IOException, url is left unchanged.
     */
    public final void setUrl(String value) throws IOException {
        if (this.browserImpl != null) {
            this.browserImpl.setURL(value);
        }
        this.url = value;
    }

    /**
     * Prefers the browser's answer; without a browser the last value passed to setUrl is returned.
     */
    public final String getUrl() {
        if (this.browserImpl != null) {
            return this.browserImpl.getURL();
        }
        return this.url;
    }

    @Override
    public JComponent getTopParent() {
        return null;
    }

    @Override
    public boolean isForGrid() {
        return false;
    }

    @Override
    public boolean processKeyBindingHost(KeyStroke stroke, KeyEvent e, int condition, boolean pressed) {
        return false;
    }

    @Override
    public void selectAllContext() {

    }

    @Override
    public void setError(String errorText) {
    }

    @Override
    public void setShouldIgnoreFocus(boolean ignoreFocus) {

    }

    @Override
    public boolean shouldIgnoreFocus() {
        return false;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public JComponent toHostComponent() {
        return this.browserImpl;
    }

    @Override
    public JComponent toFocusComponent() {
        return this.browserImpl;
    }

    /**
     * 释放编辑器
     */
    @Override
    public void release() {
    }

    @Override
    public void setEditorEnable(boolean enabled) {

    }

    @Override
    public void setVisible(boolean visible) {
        if (this.browserImpl != null) {
            this.browserImpl.setVisible(visible);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.browserImpl != null) {
            this.browserImpl.setEnabled(enabled);
        }
    }

    @Override
    public void setEditorCaption(String title) {

    }

}
