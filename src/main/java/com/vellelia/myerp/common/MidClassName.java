/*
 * Keeps named UniqueString instances that act as fixed class identifiers. Each public constant
 * comes from the no-argument constructor, which passes the running count to the superclass and
 * then increments it, so a constant's place in declaration order is its number. Every instance,
 * including those made by get(String), is stored in a static HashMap keyed by its content, and get
 * returns the stored instance when that content is already known. main prints every declared field
 * together with its value.
 */
package com.vellelia.myerp.common;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MidClassName extends UniqueString
{
  private static final long serialVersionUID = 1L;
  // Must stay above the constants: static initializers run in textual order, so a map declared
  // below them would still be null when the first constant calls map.put.
  private static HashMap<String, MidClassName> map = new HashMap();
  // After class initialization this holds 48, one for each constant below.
  private static int count = 0;
  
  // Used only by get; the content is assigned after the implicit superclass call, and the counter
  // is left untouched.
  private MidClassName(String content) {
    this.content = content;
    map.put(this.content, this);
  }
  
  // Reads count before incrementing it, so BKMSYSBASE_SYSDSN receives 0 and the next constant
  // receives 1.
  private MidClassName() {
    super(count);
    count++;
    map.put(this.content, this);
  }
  
  // The first call with a new content creates and registers an instance; later calls with the same
  // content return that same object.
  public static MidClassName get(String content) {
    if (!map.containsKey(content)) {
      return new MidClassName(content);
    }
    return map.get(content);
  }
  
  public static final MidClassName BKMSYSBASE_SYSDSN = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSLOGINV8 = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_UTILPROPERTIES = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_UTILPEROID = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSDBQUERY = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSUSERRIGHT = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSFILEBANK = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSAUTONUMBER = new MidClassName();
  
  public static final MidClassName BKMSYSBASE_SYSBI = new MidClassName();
  
  // Counter 9: nine constants come before it.
  public static final MidClassName BillMidLib_MBillContext = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillGetMapTree = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillOperator = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillDate2Period = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillSequence = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillMigrate = new MidClassName();
  
  public static final MidClassName BillMidLib_MBillBalanceMigrate = new MidClassName();
  
  public static final MidClassName BillMidLib_License = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_CForItemService = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationOpenByID = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationInitialize = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationSaveByID = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationDeleteByID = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationStartUse = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_OperationRecover = new MidClassName();
  
  public static final MidClassName BKMItemDBProcess_CDBRights = new MidClassName();
  
  // Counter 25.
  public static final MidClassName BKMRIGHT_DBRIGHT = new MidClassName();
  
  public static final MidClassName BKMRIGHT_METARIGHT = new MidClassName();
  
  public static final MidClassName BKMRIGHT_ROLERIGHTS = new MidClassName();
  
  public static final MidClassName BillMidBiz_MMessage = new MidClassName();
  
  public static final MidClassName BillMidBiz_MRailwayoptimize = new MidClassName();
  
  public static final MidClassName BillMidBiz_MLogMng = new MidClassName();
  
  public static final MidClassName ERAMidBiz2Vch_MBillData = new MidClassName();
  
  public static final MidClassName ERAMidBiz2Vch_MVchCost = new MidClassName();
  
  public static final MidClassName ERAMidBiz2Vch_MVchExclusive = new MidClassName();
  
  public static final MidClassName ERAMidBiz2Vch_MVchMonopolize = new MidClassName();
  
  public static final MidClassName VelleliaERADBSource_OdbcActivity = new MidClassName();
  
  public static final MidClassName BKPPMidExt_CMidFormula = new MidClassName();
  
  public static final MidClassName BKGNTPPPlanModel_CPlanInfo = new MidClassName();
  
  public static final MidClassName BKMWorkflow_CmdEntry = new MidClassName();
  
  public static final MidClassName BKMGeneral_CmdEntry = new MidClassName();
  
  public static final MidClassName BusinessLog_MBusinessLog = new MidClassName();
  
  public static final MidClassName BillMidEx_MBillSetPeriodEx = new MidClassName();
  
  public static final MidClassName License_MapDogUtil = new MidClassName();
  
  public static final MidClassName MDimensionData = new MidClassName();
  
  public static final MidClassName MLayerCarver = new MidClassName();
  
  public static final MidClassName MMapData = new MidClassName();
  
  public static final MidClassName MBillCommon = new MidClassName();
  
  // Last constant, counter 47. Adding a constant after it keeps every existing number, while
  // inserting or removing one above shifts the numbers of all later constants.
  public static final MidClassName MBillDoc = new MidClassName();
  
  public static void main(String[] args)
  {
    // getDeclaredFields also returns the private map, count and serialVersionUID, in no guaranteed
    // order.
    Field[] fields = MidClassName.class.getDeclaredFields();
    for (Field field : fields)
    {
      try
      {
        // The fields are static, so the argument to get is ignored; private fields are readable
        // because main is declared in this class.
        System.out.println(field.get(MidClassName.class) + ":" + field.getName()); } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    System.out.println("done");
  }
}
