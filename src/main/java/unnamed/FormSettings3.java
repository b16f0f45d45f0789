/*
 * Holds a set of form and connection settings decoded from a byte array. load reads every field
 * from an ObjectInputStream in one fixed order and fills defaults for a zero port or a
 * non-positive thread count. It also parses two "KEY:value" strings into maps with upper-cased
 * keys. equals compares the decoded fields, using those strings rather than the parsed maps. The
 * read order in load is the binary layout, so a field inserted anywhere but the end would shift
 * every later read.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

public final class FormSettings3 {
  String productName = null;
  private String serverName = null;
  private String userCode = null;
  private String companyCode = null;
  private Date createDate;
  private String versionNo = null; // 版本号

  private String description = null; // 备注

  int maxRows;
  int maxCols;

  private boolean hasSkin = false;

  private String skinName = null;
  private int timeout;

  private boolean hasLookup = false;
  private HashMapKeyIgnoreCase forwardMap = null;
  private HashMapKeyIgnoreCase reverseMap = null;

  boolean flagOne = false;
  boolean flagTwo = false;
  boolean flagThree = false;
  boolean flagFour = false;
  boolean debug = false;

  private String host = null;
  int retryCount;
  private int port;

  private int threadCount;

  String language = "";
  String theme = "";

  private int mode = 0;
  private boolean enabled = false;

  /**
   * pageIndex and tabIndex are built by load from pageIndexText and tabIndexText, and they are
   * null when that text is blank.
   */
  HashMap pageIndex = null;
  private String pageIndexText = "";
  HashMap tabIndex = null;
  private String tabIndexText = "";

  FormSettings3() {

  }

  /**
   * Returns true both when the whole layout is read and when the buffer ends early. EOFException
   * is caught: fields read before it keep their new values and later fields keep whatever they
   * held before. Any other IOException, such as a bad stream header rejected by the
   * ObjectInputStream constructor, leaves unchecked through sneakyThrow.
   */
  public final boolean load(byte[] buf) {
    try {
      ByteArrayInputStream baInput;
      ObjectInputStream objInput;

      boolean success = true;

      baInput = new ByteArrayInputStream(buf);
      objInput = new ObjectInputStream(baInput);
      try {
        this.productName = objInput.readUTF();
        this.serverName = objInput.readUTF();
        this.userCode = objInput.readUTF();
        this.companyCode = objInput.readUTF();
        this.createDate = SerializeUtil.readJavaUtilDate(objInput);
        this.versionNo = objInput.readUTF();

        this.description = objInput.readUTF();

        this.maxRows = objInput.readInt();
        this.maxCols = objInput.readInt();

        // 皮肤
        if ((this.hasSkin = objInput.readBoolean())) {
          this.skinName = objInput.readUTF();
        }

        this.timeout = objInput.readInt(); // 超时时间

        // 查找重定向
        if ((this.hasLookup = objInput.readBoolean())) {

          this.forwardMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objInput);

          this.reverseMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objInput);

        }

        this.flagOne = objInput.readBoolean();
        this.flagTwo = objInput.readBoolean();
        this.flagThree = objInput.readBoolean();
        this.flagFour = objInput.readBoolean();

        this.host = objInput.readUTF();
        this.retryCount = objInput.readInt();

        this.port = objInput.readInt();

        // A stored port of 0 is replaced by 38888, so port is non-zero from here on.
        if (this.port == 0) {
          this.port = 38888;
        }

        this.threadCount = objInput.readInt();

        // A thread count of zero or less becomes 2, e.g. -1 becomes 2 while 4 stays 4.
        if (this.threadCount <= 0) {
          this.threadCount = 2;
        }

        this.language = objInput.readUTF();
        this.theme = objInput.readUTF();

        this.mode = objInput.readInt();
        this.debug = objInput.readBoolean();

        // The raw text is kept alongside the parsed map because equals compares the text, not the
        // map.
        this.pageIndexText = objInput.readUTF();
        this.pageIndex = parseIntMap(this.pageIndexText);

        this.tabIndexText = objInput.readUTF();
        this.tabIndex = parseIntMap(this.tabIndexText);

        this.enabled = objInput.readBoolean();

        int openMethod = objInput.readInt();
        boolean createTable = objInput.readBoolean();

      } catch (EOFException e) {
        success = true;
      } finally {
        // close runs after a full read, after an EOF and before any other IOException propagates.
        objInput.close();
      }

      return success;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Splits the text on ';' into entries and each entry on ':' into key and value. The key is
   * upper-cased and the value converted with VariantConvertor.toInt, e.g. "page1:3;Tab:5" gives
   * {PAGE1=3, TAB=5}. A repeated key keeps its last value. Blank or null text returns null, not an
   * empty map, and an entry without ':' throws ArrayIndexOutOfBoundsException.
   */
  private static HashMap parseIntMap(String paramString) {

    HashMap hashMap = null;

    if (StringUtil.isBlankOrNull(paramString)) {
    } else {

      hashMap = new HashMap();

      // "KEY:value;KEY:value" 形式
      String[] arrayOfString1 = paramString.split(";");
      for (String string : arrayOfString1) {
        String[] arrayOfString2 = string.split(":");
        hashMap.put(arrayOfString2[0].toUpperCase(),
            VariantConvertor.toInt(arrayOfString2[1]));
      }
    }

    return hashMap;
  }

  @Override
  public final boolean equals(Object paramObject) {

    if (paramObject == null || !(paramObject instanceof FormSettings3)) {
      return false;
    }
    FormSettings3 formSettings = (FormSettings3) paramObject;
    // skinName is compared only when both sides have a skin, and the lookup maps only when both
    // have lookups, matching what load reads. pageIndex and tabIndex are compared through their
    // source text, and createDate through Date.equals, i.e. to the millisecond.
    if (!(this.productName.equals(formSettings.productName)
        && this.serverName.equals(formSettings.serverName)
        && this.userCode.equals(formSettings.userCode)
        && this.companyCode.equals(formSettings.companyCode)
        && this.createDate.equals(formSettings.createDate)
        && this.versionNo.equals(formSettings.versionNo)
        && this.description.equals(formSettings.description)
        && this.maxRows == formSettings.maxRows && this.maxCols == formSettings.maxCols
        && this.hasSkin == formSettings.hasSkin
        && (!this.hasSkin || this.skinName.equals(formSettings.skinName))
        && this.timeout == formSettings.timeout && this.hasLookup == formSettings.hasLookup
        && (!this.hasLookup
            || (ObjectUtils.equals(this.forwardMap, formSettings.forwardMap)
                && ObjectUtils.equals(this.reverseMap, formSettings.reverseMap)))
        && this.flagOne == formSettings.flagOne && this.flagTwo == formSettings.flagTwo
        && this.flagThree == formSettings.flagThree && this.flagFour == formSettings.flagFour
        && this.host.equals(formSettings.host) && this.retryCount == formSettings.retryCount
        && this.port == formSettings.port && this.threadCount == formSettings.threadCount
        && this.language.equals(formSettings.language) && this.theme.equals(formSettings.theme)
        && this.mode == formSettings.mode && this.debug == formSettings.debug
        && this.pageIndexText.equals(formSettings.pageIndexText)
        && this.tabIndexText.equals(formSettings.tabIndexText)
        && this.enabled == formSettings.enabled)) {
      return false;
    }
    return true;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so at run time the original exception is thrown
    // unchanged. T is inferred as RuntimeException at the call site, which is why load needs no
    // throws clause, and the return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
