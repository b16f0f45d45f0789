package com.vellelia.myerp.billui.bpm.element.node.property;

/**
 * Enables or disables one UI operation, identified by optKey. It starts disabled with an empty
 * key.
 */
public class TUIOptPermission {
    private String optKey = "";
    private boolean enable = false;

    public String getOptKey() {
        return optKey;
    }

    public void setOptKey(String optKey) {
        this.optKey = optKey;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Both fields are a String and a primitive, so copying them gives a fully independent object.
     */
    public TUIOptPermission getDeepClone() {
        TUIOptPermission optPermission = new TUIOptPermission();
        optPermission.setEnable(this.enable);
        optPermission.setOptKey(this.optKey);

        return optPermission;
    }
}
