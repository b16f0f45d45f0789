/*
 * Loads bill metadata from BillMeta.xml through a resource resolver, and parses hex color strings.
 */
package com.vellelia.myerp.billdesign.bill;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IMetaResourceResolver;

import java.awt.Color;
import java.math.BigInteger;

public class BillMetaDesignHelper {
    private BillMetaData metaData = null;
    private IMetaResourceResolver resourceResolver = null;

    public BillMetaDesignHelper(IMetaResourceResolver resolver) {
        this.resourceResolver = resolver;
    }

    public boolean load(int mode) {
        // Each load replaces any earlier metaData with a new object. getMetaData is therefore null
        // before the first load and returns the newest read afterwards. The boolean result comes
        // from the XML reader.
        this.metaData = new BillMetaData(this.resourceResolver);
        return XMLPropertyBag.readProperties(this.resourceResolver, "BillMeta.xml", "PropertyBag", "BillMetaData", this.metaData, 1, mode);
    }

    public BillMetaData getMetaData() {
        return this.metaData;
    }

    // Parses a comma-separated hex "R,G,B" string into a color
    public static Color parseColor(String text) {
        // Each part is read as hex, so "FF,80,0" gives Color(255, 128, 0). Fewer than three parts,
        // non-hex text or a part above FF throws.
        String[] parts = text.split(",");
        return new Color((new BigInteger(parts[0], 16)).intValue(), (new BigInteger(parts[1], 16)).intValue(), (new BigInteger(parts[2], 16)).intValue());
    }
}
