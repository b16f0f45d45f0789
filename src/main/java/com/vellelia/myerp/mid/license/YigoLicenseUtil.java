/*
 * Checks bill metadata against the dog license and builds the map from tables to products.
 * checkTableLicense and both enabled flags read the dog configuration and stop when the dog file
 * or its config is absent. When either flag holds, buildProductTableKeys fills
 * MetaDataHelper2.cache once under a lock on the bill metadata, writes it to tableKeyProduct.ini,
 * and may then refresh all role rights.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.mid.BKMRight.BKMRight;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

import unnamed.DogLicense;
import unnamed.HardwareLicense;
import unnamed.LicenseChecker18;
import unnamed.MapContextLoader;
import unnamed.MetaDataHelper2;
import unnamed.NamedValueList;
import unnamed.ProductKeyLoader;
import unnamed.SectionTextWriter;
import unnamed.SerializedFormState;

public class YigoLicenseUtil
{
  /**
   * Counts dictionary and bill tables whose Key is missing from keyModuleMap, and throws once that
   * count exceeds the dog count. With a dog count of 2, missing A, B and C throws with "A,B,C,",
   * while missing only A and B passes. A dog count of -1 skips the check.
   */
  public static void checkTableLicense(BillMetaTableCollection tables)
  {
    if (!DogLicense.isDogFilePresent())
      return;
    SerializedFormState dogInfo = DogLicense.getConfigSafe();
    if ((dogInfo == null) || (DogLicense.getDogCount() == -1))
      return;
    ProductKeyLoader cache = DogLicense.getDogCache();
    int excludeTableCount = 0;
    String excludeTables = "";
    for (BillMetaTable table : tables.values()) {
      if ((table.TableType != EBillTableType.ebttDictionary) && 
        (table.TableType != EBillTableType.ebttBill)) {
        continue;
      }
      String productKey = table.Key;
      // The map is tested only when a dictionary or bill table is reached, so a collection without
      // such tables returns without error.
      if (cache.keyModuleMap == null) {
        throw new RuntimeException("文件未载入");
      }
      if (!cache.keyModuleMap.containsKey(productKey)) {
        excludeTableCount++;
        excludeTables = excludeTables + table.Key + ",";
      }
    }
    if (excludeTableCount > DogLicense.getDogCount())
      throw HardwareLicense.encryptError(excludeTables);
  }

  public static void checkModuleUserCountInLic(MBillContext context, String key)
    throws Throwable
  {
    LicenseChecker18.checkOnTimeMillis(context);
    DogLicense.checkModuleLogin(context, key);
  }

  public static String[] getProductKeysOfTable(BillMetaTable billMetaTable) {
    return MetaDataHelper2.getFieldNames(billMetaTable.getParentMetaData().configName);
  }

  public static void buildProductTableKeys()
  {
    try {
      if ((!isSoftInfoEnabled()) && (!isRoleCalcEnabled())) {
        return;
      }
      BillMetaData metaData = MBillMetaData.getBillMetaData();
      synchronized (metaData)
      {
        // The null test inside the lock builds the map once; later callers find it set and skip
        // the work.
        if (MetaDataHelper2.cache == null)
        {
          SectionTextWriter cache = new SectionTextWriter();
          for (Iterator it = ConfigManager.getInstance().iterator(); it.hasNext(); ) {
            Config config = (Config)it.next();
            String sectionName = config.name;
            NamedValueList section = new NamedValueList();
            cache.sections.put(sectionName, section);

            StringBuilder description = new StringBuilder(4096);
            BillMetaData meta = metaData.getMetaDataByConfigName(sectionName);
            Set products = MetaDataHelper2.collectProductNames(meta, description);
            int dataLevel = MetaDataHelper2.getDataLevel(meta);
            String[] productArr = null;
            // Products per config follow these rules: level 1 with none gives OA, and level 3 or
            // any ERP gives ERP. Otherwise MYSCM2012 is dropped beside LRP; a lone OA off level 1,
            // or an empty level 2, gives MYERP; and OA is dropped when others remain, so level 2
            // with OA and LRP gives LRP.
            if ((dataLevel == 1) && (products.size() == 0)) {
              productArr = new String[] { "OA" };
            } else if ((dataLevel == 3) || (products.contains("ERP"))) {
              productArr = new String[] { "ERP" };
            } else {
              if ((products.contains("MYSCM2012")) && (products.contains("LRP")))
              {
                products.remove("MYSCM2012");
              }
              if ((products.contains("OA")) && 
                (dataLevel != 1) && (products.size() == 1)) {
                productArr = new String[] { "MYERP" };
              }
              else if ((dataLevel == 2) && (products.size() == 0)) {
                productArr = new String[] { "MYERP" };
              }
              else {
                if ((products.contains("OA")) && (products.size() > 1)) {
                  products.remove("OA");
                }
                productArr = (String[])products.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
              }
            }

            section.values = productArr;
            // The description that collectProductNames appended to the builder becomes the section
            // name.
            section.name = description.toString();

            String[] names = (String[])metaData.getPrivateMetaTables().Elements.getKeys().toArray(ArrayUtils.EMPTY_STRING_ARRAY);
            section.options = names;
          }
          // The cache is set before the file is written, so a failed write still leaves it set and
          // later calls skip the rebuild.
          MetaDataHelper2.cache = cache;
          File f = new File(ConfigManager.getInstance().getConfig("").bmcDir + File.separator + "tableKeyProduct.ini");
          FileUtils.writeStringToFile(f, MetaDataHelper2.cache.toText(), "UTF-8");
          if (isRoleCalcEnabled()) {
            DebugUtil.info("start calcAllRoleProduct");
            MBillContext context = null;
            try {
              // The role refresh uses a fresh context; setComplete and close run in finally even
              // if the refresh throws.
              context = (MBillContext)MapContextLoader.createContext();
              BKMRight.refreshAllRoleRights(context);
            } finally {
              if (context != null) {
                context.setComplete();
                context.close();
              }
            }
            DebugUtil.info("end calcAllRoleProduct");
          }
        }
      }
    } catch (Throwable t) {
      // Any failure, checked ones included, leaves the method unwrapped.
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns true only when a dog file is present and its config has a fieldMap; isRoleCalcEnabled
   * tests fieldMapUpper the same way.
   */
  public static boolean isSoftInfoEnabled() {
    if (DogLicense.isDogFilePresent()) {
      SerializedFormState dogInfo = DogLicense.getConfigSafe();
      if (dogInfo == null) {
        return false;
      }
      return dogInfo.fieldMap != null;
    }
    return false;
  }

  public static boolean isRoleCalcEnabled() {
    if (DogLicense.isDogFilePresent()) {
      SerializedFormState dogInfo = DogLicense.getConfigSafe();
      if (dogInfo == null) {
        return false;
      }
      return dogInfo.fieldMapUpper != null;
    }
    return false;
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
