package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

public final class Base34Codec8 {

    /**
     * Digit strings indexed by digit value; toBase34 reads digits[r] with r from 0 to 33, so the
     * split must yield at least 34 entries.
     */
    private static final String[] digits;
    static{
        String digitsString = "10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802";
        // The decoded text is split on single spaces, and each piece becomes one digit entry.
        digits = decodeText(digitsString).split(" ");
    }
    
    static{
        String encodedText = "427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578";
        decodeText(encodedText).split(" ");
    }
    
	private static int radix = 34;
	
	private static BigInteger radixValue = new BigInteger(String.valueOf(radix));
    
    public static int secondRadix = 58;
    
    private static BigInteger secondRadixValue = new BigInteger(String.valueOf(secondRadix));

    Base34Codec8() {
    }
	
	/**
	 * Uses repeated remainder, prepending the digit for each remainder; for example, 35 gives
	 * remainder 1 and then 1, so the result is digits[1]+digits[1]. Zero or negative input returns
	 * an empty string.
	 */
	private static String toBase34(int n) {
		String dataString = "";
		int cur = n;
		int r;
		while (cur > 0) {
			r = cur % radix;
			dataString = digits[r] + dataString;
			// Subtracting r first makes the division exact, so this is the same as integer
			// division of cur by 34.
			cur = (cur - r) / radix;
		}
		return dataString;
	}
	
	public static int parseBase34(String string){
		int len = string.length();
		int n = 0;
		int rr = 0;
		char c;
		for(int i=0;i<len;i++){
			c = string.charAt(i);
			if(c>='0' && c<='9'){
				rr = (c - '0');
			}else if(c>='A' && c<='H'){
				rr = (c - 'A' + 10);
			}else if(c>='J' && c<='N'){
				rr = (c - 'J' + 18);
			}else if(c>='P' && c<='Z'){
				rr = (c - 'P' + 23);
			}
			n = (n*radix) + rr;
		}
		return n;
	}
    
    /**
     * Uses the same character mapping as parseBase34, but accumulates in BigInteger, so long
     * strings do not overflow.
     */
    public static BigInteger parseBase34Big(String string){
    	int len = string.length();
    	BigInteger n = BigInteger.ZERO;
    	int rr = 0;
    	char c;
    	for(int i=0;i<len;i++){
    		c = string.charAt(i);
    		if(c>='0' && c<='9'){
    			rr = (c - '0');
    		}else if(c>='A' && c<='H'){
    			rr = (c - 'A' + 10);
    		}else if(c>='J' && c<='N'){
    			rr = (c - 'J' + 18);
    		}else if(c>='P' && c<='Z'){
    			rr = (c - 'P' + 23);
    		}
    		n = (n.multiply(radixValue)).add(BigInteger.valueOf(rr));
    	}
    	return n;
    }
    
    /**
     * Extends the radix-34 mapping with a-k to 34-44, m-n to 45-46 and p-z to 47-57, skipping l
     * and o; for example, "a1" gives 34*58+1=1973.
     */
    public static BigInteger parseBase58(String string){
    	int len = string.length();
    	BigInteger n = BigInteger.ZERO;
    	int rr = 0;
    	char c;
    	for(int i=0;i<len;i++){
    		c = string.charAt(i);
    		if(c>='0' && c<='9'){
    			rr = (c - '0');
    		}else if(c>='A' && c<='H'){
    			rr = (c - 'A' + 10);
    		}else if(c>='J' && c<='N'){
    			rr = (c - 'J' + 18);
    		}else if(c>='P' && c<='Z'){
    			rr = (c - 'P' + 23);
    		}else if(c>='a' && c<='k'){
    			rr = (c - 'a' + 34);
    		}else if(c>='m' && c<='n'){
    			rr = (c - 'm' + 45);
    		}else if(c>='p' && c<='z'){
    			rr = (c - 'p' + 47);
    		}
    		n = (n.multiply(secondRadixValue)).add(BigInteger.valueOf(rr));
    	}
    	return n;
    }
	
	/**
	 * Keeps only the last five characters, or left-pads with "0" characters to length five; for
	 * example, "AB" becomes "000AB".
	 */
	private static String padToFive(String dataString,int length){
		int dl = dataString.length();
		if(dl>5){
			dataString = dataString.substring(dl-5);
		}else if(dl<5){
			dataString = StringUtil.repeat("0", 5-dl)+dataString;
		}
		return dataString;
	}
	
	/**
	 * Reads four groups of six hex digits at offsets 0, 7, 14 and 21, skipping the characters at
	 * 6, 13 and 20. Input shorter than 27 characters makes substring throw. A group is at most
	 * 0xFFFFFF = 16777215, which is below 34^5 = 45435424, so each group needs at most five
	 * base-34 digits and padToFive never cuts off a significant digit.
	 */
	public static String hexToBase34(String hexString) {
		String t = hexString.substring(0, 6);
		String dataString = padToFive(toBase34(Integer.parseInt(t, 16)), 5);
		t = hexString.substring(7, 13);
		dataString += padToFive(toBase34(Integer.parseInt(t, 16)), 5);
		t = hexString.substring(14, 20);
		dataString += padToFive(toBase34(Integer.parseInt(t, 16)), 5);
		t = hexString.substring(21, 27);
		dataString += padToFive(toBase34(Integer.parseInt(t, 16)), 5);
		return dataString;
	}
	
	public static BigInteger parseHex(String hexString){
		return new BigInteger(hexString, 16);
	}
	
	/**
	 * Wraps both checked exceptions from ByteUtil into the exception that BKException.dealEx
	 * returns, so callers see no checked exception.
	 */
	public static String toSecureHex(String string){
		String hexString = null;
		try {
			hexString = ByteUtil.security2HexString(string);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
		return hexString;
	}

    /**
     * The prepended "0" becomes leading byte 0x30, which is below 0x80, so the BigInteger is
     * positive and any leading bytes of the text survive the conversion.
     */
    public static BigInteger encodeText(String srcText) throws UnsupportedEncodingException {  
        BigInteger bi = new BigInteger(("0" + srcText).getBytes("UTF-8"));  
        return bi;  
    }  
  
    @SneakyThrows
    public static String bigIntegerToText(BigInteger bigInt) {  
        // For a value built by encodeText, toByteArray returns the original bytes with 0x30 first,
        // and substring(1) drops that "0"; the first character is dropped whatever it is.
        // @SneakyThrows lets UnsupportedEncodingException pass without a throws clause.
        byte[] bytes = bigInt.toByteArray();  
        String str = new String(bytes, "UTF-8");  
        return str.substring(1);  
    }  
  
    /**
     * Parses the text as a decimal number; non-numeric text throws NumberFormatException, which is
     * caught as Throwable below and passed through BKException.dealEx like any decoding failure.
     */
    public static String decodeText(String cdText) {  
        BigInteger value = new BigInteger(cdText);  
        try {
			return bigIntegerToText(value);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}  
    }
}
