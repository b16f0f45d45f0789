/*
 * Computes target^exponent mod modulus, with exponent and modulus decoded once in the static
 * initializer.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillOperation$IntStringConvertor;

import java.math.BigInteger;

public final class RsaCipher4 {
	// RSA 指数和模数
    private static BigInteger exponent, modulus;
    
    static {
        // Both constants are encoded numeric strings. They are turned into text first, then read
        // as base-58 (exponent) and base-34 (modulus) numbers.
        final String exponentStr = MBillOperation$IntStringConvertor.decodeNumericString("302707082804650606244935990823152064350814243760546101220464");
        final String modulusStr = MBillOperation$IntStringConvertor.decodeNumericString("1299482654607807565050922530651276908125240636747792792039910210680627");

        exponent = MBillOperation$IntStringConvertor.parseBase58Big(exponentStr);
        modulus = MBillOperation$IntStringConvertor.parseBase34Big(modulusStr);
    }

    RsaCipher4() {
    }

    public static BigInteger transform(BigInteger target) {
        // The result lies in the range 0 to modulus minus 1.
        return target.modPow(exponent, modulus);
    }
}
