/*
 * Finds a dealer's tax rate for a material from the DealerTax dictionary, returning -1 when none
 * applies. It first tries the material itself, then each ancestor in the Material dictionary. If
 * still unmatched, it repeats the whole search for the dealer's parent dealer. A negative dealer
 * ID or a dealer missing from the dictionary ends the search.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.math.BigDecimal;

public class DealerUtil {

    /**
     * Scans the dealer's parallel material, tax and rate arrays and stores the first matching rate
     * in dTaxRate. A tax ID of -1 matches any tax entry for that material.
     */
    private static boolean matchTaxRate(int nMtlID, int nTaxID, Integer[] vMtlID, Integer[] vTaxID,
            BigDecimal[] vRate, RefParameter<BigDecimal> dTaxRate) {
        int count = vMtlID.length;
        BigDecimal dResult = new BigDecimal(-1);

        for (int i = 0; i < count; i++) {
            if (vMtlID[i].equals(nMtlID) && (vTaxID[i].equals(nTaxID) || nTaxID == -1)) {
                dResult = vRate[i];
                dTaxRate.setValue(dResult);
                return true;
            }
        }

        return false;
    }

    public static BigDecimal getDealerTaxRate(Env env, int nMtlID, int nDlrID, int nTaxID) {

        RefParameter<BigDecimal> dDealerTaxRate = new RefParameter<BigDecimal>();
        // -1 is the result whenever no rate is found.
        dDealerTaxRate.setValue(new BigDecimal(-1));

        // Negative dealer IDs end the search, and so does the recursion when a parent ID comes
        // back negative.
        if (nDlrID < 0) {
            return dDealerTaxRate.getValue();
        }

        IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "DealerTax");

        if (!dic.existsItem(nDlrID)) {
            return dDealerTaxRate.getValue();
        }

        boolean bGotTaxRate = false;
        Integer[] vMtlID = (Integer[]) dic.getFieldValue(nDlrID, "CP_DLRTAX.MTLID");
        // A dealer with no material rows skips straight to the parent-dealer lookup.
        if (vMtlID == null || (vMtlID != null && vMtlID.length == 0)) {
            bGotTaxRate = false;
        } else {
            Integer[] vTaxID = (Integer[]) dic.getFieldValue(nDlrID, "CP_DLRTAX.TAXID");
            BigDecimal[] vRate = VarUtil.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_DLRTAX.RATE"));

            bGotTaxRate = matchTaxRate(nMtlID, nTaxID, vMtlID, vTaxID, vRate, dDealerTaxRate);
            if (!bGotTaxRate) {
                // walk up the material hierarchy until a parent matches
                dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Material");
                int nPMtlID = nMtlID;
                // Climbs one parent at a time, e.g. material 12 with parent 5 tries 5, then 5's
                // parent. It stops on a match or once the current ID is not in the Material
                // dictionary.
                while (dic.existsItem(nPMtlID) && !bGotTaxRate) {
                    nPMtlID = Integer.valueOf(dic.getParentID(nPMtlID));
                    bGotTaxRate = matchTaxRate(nPMtlID, nTaxID, vMtlID, vTaxID, vRate, dDealerTaxRate);
                }
            }
        }

        if (!bGotTaxRate) {
            dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "DealerTax");
            if (dic.existsItem(nDlrID)) {
                // Restarts the search with the dealer's parent, using the original material ID
                // again.
                return getDealerTaxRate(env, nMtlID, Integer.valueOf(dic.getParentID(nDlrID)), nTaxID);
            }
        }

        return dDealerTaxRate.getValue();
    }
}
