/*
 * Holds one piece of clipboard text together with the object that set it; contents start as an
 * empty string and the owner as null.
 */
package com.vellelia.myerp.mid.web.util;

public class WebClipBoard {
    private Object owner;
    private String contents = "";

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
