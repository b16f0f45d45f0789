/*
 * Keeps named UniqueString instances that act as fixed method identifiers, built the same way as
 * MidClassName. Each public constant comes from the no-argument constructor, which hands the
 * running count to the superclass and then increments it, so its position among the constructed
 * constants is its number. Every instance, including those made by get(String), is stored in a
 * static HashMap keyed by content, and get returns the stored one for known content.
 * GenericRequest is an alias of A rather than a separate instance, so it takes no number. main
 * prints every declared field and its value.
 */
package com.vellelia.myerp.common;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MidMethodName extends UniqueString
{
  private static final long serialVersionUID = 1L;
  // Has to be declared before the constants, because static initializers run top to bottom and the
  // first constant's constructor calls map.put; placed below them, the map would still be null at
  // that point.
  private static HashMap<String, MidMethodName> map = new HashMap();
  // After class initialization this holds 142: there are 143 public constant declarations, and the
  // GenericRequest alias does not construct anything.
  private static int count = 0;
  
  // Reached only through get; it assigns the content after the implicit superclass call and
  // neither reads nor advances count, so instances created on demand never disturb the numbering
  // of the constants.
  private MidMethodName(String content) {
    this.content = content;
    map.put(this.content, this);
  }
  
  // Passes count before incrementing it, so EXECUTESQL, the first construction, receives 0.
  private MidMethodName() {
    super(count);
    count++;
    map.put(this.content, this);
  }
  
  // Looks the content up in the shared map. Passing the content of an existing constant returns
  // that constant itself, so the result can be compared with == against the fields here; an
  // unknown content creates, registers and returns a new instance, and any later call with it
  // returns that same object.
  public static MidMethodName get(String content) {
    if (!map.containsKey(content)) {
      return new MidMethodName(content);
    }
    return map.get(content);
  }
  
  public static final MidMethodName EXECUTESQL = new MidMethodName();
  
  public static final MidMethodName RetrieveDSNList = new MidMethodName();
  
  public static final MidMethodName GetCorpInfoFromDSN = new MidMethodName();
  
  // Counter 3, after EXECUTESQL, RetrieveDSNList and GetCorpInfoFromDSN took 0 to 2.
  public static final MidMethodName Login = new MidMethodName();
  
  public static final MidMethodName Logout = new MidMethodName();
  
  public static final MidMethodName query = new MidMethodName();
  
  public static final MidMethodName DBQuery = new MidMethodName();
  
  public static final MidMethodName UsingFolder = new MidMethodName();
  
  public static final MidMethodName FileDownload = new MidMethodName();
  
  public static final MidMethodName FileUpload = new MidMethodName();
  
  // Counter 10; each constant above consumed exactly one number.
  public static final MidMethodName Property = new MidMethodName();
  
  public static final MidMethodName GetJasperReport = new MidMethodName();
  
  public static final MidMethodName GetJasperReportByName = new MidMethodName();
  
  public static final MidMethodName DeleteFile = new MidMethodName();
  
  public static final MidMethodName DeletePrintTemplate = new MidMethodName();
  
  public static final MidMethodName SetDefaultPrintTemplate = new MidMethodName();
  
  public static final MidMethodName RenamePrintTemplate = new MidMethodName();
  
  public static final MidMethodName GetConfigPath = new MidMethodName();
  
  public static final MidMethodName GetServerPath = new MidMethodName();
  
  // Counter 19.
  public static final MidMethodName IsExistFile = new MidMethodName();
  
  public static final MidMethodName IsExists = new MidMethodName();
  
  public static final MidMethodName IsExistConfigFile = new MidMethodName();
  
  public static final MidMethodName DeleteAbsFile = new MidMethodName();
  
  public static final MidMethodName DownLoadAbsFile = new MidMethodName();
  
  public static final MidMethodName DownLoadFile = new MidMethodName();
  
  public static final MidMethodName GetFileList = new MidMethodName();
  
  public static final MidMethodName GetServerAccessoryType = new MidMethodName();
  
  public static final MidMethodName UploadAttachMent = new MidMethodName();
  
  // Counter 28, the last number handed out before A.
  public static final MidMethodName requestID = new MidMethodName();
  
  // Counter 29; GenericRequest below refers to this same object.
  public static final MidMethodName A = new MidMethodName();

  // Plain reference to A, so no constructor runs: count is not advanced, the map gains no entry,
  // GenericRequest == A holds, and main prints the same value under both names.
  public static final MidMethodName GenericRequest = A;
  
  // Counter 30, not 31, because the alias above consumed no number.
  public static final MidMethodName LoadItemData = new MidMethodName();
  
  public static final MidMethodName GetItemDataCount = new MidMethodName();
  
  public static final MidMethodName LoadSuperItemData = new MidMethodName();
  
  public static final MidMethodName maintainDictionary = new MidMethodName();
  
  public static final MidMethodName MidOperation = new MidMethodName();
  
  public static final MidMethodName MidOperationEx = new MidMethodName();
  
  public static final MidMethodName getAllPeriodKjqByCorpID = new MidMethodName();
  
  public static final MidMethodName getMaxPeriodDateByCorpID = new MidMethodName();
  
  public static final MidMethodName GetJustStartPeriod = new MidMethodName();
  
  public static final MidMethodName getCurrentDate = new MidMethodName();
  
  // Counter 40.
  public static final MidMethodName GetStartPeriod = new MidMethodName();
  
  public static final MidMethodName GetEnableExPeriod = new MidMethodName();
  
  public static final MidMethodName GetEnablePeriod = new MidMethodName();
  
  public static final MidMethodName GetCurPeriod = new MidMethodName();
  
  public static final MidMethodName GetAutoID = new MidMethodName();
  
  public static final MidMethodName MidEvalExp = new MidMethodName();
  
  public static final MidMethodName MidSubOperation = new MidMethodName();
  
  public static final MidMethodName GetMapTreeByBillType = new MidMethodName();
  
  public static final MidMethodName AddNewMapTree = new MidMethodName();
  
  public static final MidMethodName GetBillNoRow = new MidMethodName();
  
  // Counter 50; from LoadItemData onward each counter is one less than the number of constant
  // declarations above it, because of the alias.
  public static final MidMethodName UpdateAttachMent = new MidMethodName();
  
  public static final MidMethodName getNextPeriod = new MidMethodName();
  
  public static final MidMethodName getPreviousPeriod = new MidMethodName();
  
  public static final MidMethodName DBQueryFieldValue = new MidMethodName();
  
  public static final MidMethodName getSequence = new MidMethodName();
  
  public static final MidMethodName DownloadFileIDs = new MidMethodName();
  
  public static final MidMethodName ReloadFileIDByKey = new MidMethodName();
  
  public static final MidMethodName CopyAbsFile = new MidMethodName();
  
  public static final MidMethodName DBQueryTry = new MidMethodName();
  
  public static final MidMethodName RunTime = new MidMethodName();
  
  // Counter 60.
  public static final MidMethodName SendSMS = new MidMethodName();
  
  public static final MidMethodName GetNo = new MidMethodName();
  
  public static final MidMethodName SendMessageAppend = new MidMethodName();
  
  public static final MidMethodName GetSendMessageRela = new MidMethodName();
  
  public static final MidMethodName GetNewMessageNumber = new MidMethodName();
  
  public static final MidMethodName GetMessageID = new MidMethodName();
  
  public static final MidMethodName DeleteMessage = new MidMethodName();
  
  public static final MidMethodName SendMessage = new MidMethodName();
  
  public static final MidMethodName OpenMessage = new MidMethodName();
  
  public static final MidMethodName GetNewMessageList = new MidMethodName();
  
  // Counter 70.
  public static final MidMethodName GetMessageList = new MidMethodName();
  
  public static final MidMethodName GetMessageByID = new MidMethodName();
  
  public static final MidMethodName GetMsgVerion = new MidMethodName();
  
  public static final MidMethodName DBDate = new MidMethodName();
  
  public static final MidMethodName Guixing = new MidMethodName();
  
  public static final MidMethodName InsertRst = new MidMethodName();
  
  public static final MidMethodName GetMachineCode = new MidMethodName();
  
  public static final MidMethodName Invoke = new MidMethodName();
  
  public static final MidMethodName GetJasperPrintByName = new MidMethodName();
  
  public static final MidMethodName DBBatchQuery = new MidMethodName();
  
  // Counter 80.
  public static final MidMethodName Execute = new MidMethodName();
  
  public static final MidMethodName GetVchCountByBillID = new MidMethodName();
  
  public static final MidMethodName GetCrystalCmdReportByName = new MidMethodName();
  
  public static final MidMethodName GetCyrstalTableReportByName = new MidMethodName();
  
  public static final MidMethodName SaveRelation = new MidMethodName();
  
  public static final MidMethodName GetVchType = new MidMethodName();
  
  public static final MidMethodName GetModelHead = new MidMethodName();
  
  public static final MidMethodName GetModelDtl = new MidMethodName();
  
  public static final MidMethodName GetBillTypeHasModel = new MidMethodName();
  
  public static final MidMethodName GetFrameVoucher = new MidMethodName();
  
  // Counter 90.
  public static final MidMethodName GetVchModelByBillTypeID = new MidMethodName();
  
  public static final MidMethodName GetVchInfoByBillID = new MidMethodName();
  
  public static final MidMethodName GetAnaSetting = new MidMethodName();
  
  public static final MidMethodName GetVchModel = new MidMethodName();
  
  public static final MidMethodName Check = new MidMethodName();
  
  public static final MidMethodName GetCheckFailDescription = new MidMethodName();
  
  public static final MidMethodName MRemoveRelation = new MidMethodName();
  
  public static final MidMethodName MSaveRelation = new MidMethodName();
  
  public static final MidMethodName B_CreateStockTakingReserve = new MidMethodName();
  
  // Counter 99, so getServerName below receives 100.
  public static final MidMethodName getServerPort = new MidMethodName();
  
  public static final MidMethodName getServerName = new MidMethodName();
  
  public static final MidMethodName ReMigrate = new MidMethodName();
  
  public static final MidMethodName BalanceMigrate = new MidMethodName();
  
  public static final MidMethodName SelectCheckID = new MidMethodName();
  
  public static final MidMethodName GetAccountAnaByAccountID = new MidMethodName();
  
  public static final MidMethodName RetrievePrintTempList = new MidMethodName();
  
  public static final MidMethodName AppendPrintTempList = new MidMethodName();
  
  public static final MidMethodName ExecuteRightsUpdate = new MidMethodName();
  
  public static final MidMethodName CheckSession = new MidMethodName();
  
  public static final MidMethodName Run = new MidMethodName();
  
  // Counter 110.
  public static final MidMethodName ConvertConfig = new MidMethodName();
  
  public static final MidMethodName Append = new MidMethodName();
  
  public static final MidMethodName DBQueryNoException = new MidMethodName();
  
  public static final MidMethodName DeleteConfigFile = new MidMethodName();
  
  public static final MidMethodName SaveBusinessLog = new MidMethodName();
  
  public static final MidMethodName getModuleSynUserCountStr = new MidMethodName();
  
  public static final MidMethodName GetTrialFlag = new MidMethodName();
  
  public static final MidMethodName getDogExist = new MidMethodName();
  
  public static final MidMethodName WorkflowCommand = new MidMethodName();
  
  public static final MidMethodName ExecuteRightsUpdateEx = new MidMethodName();
  
  // Counter 120.
  public static final MidMethodName DBBatchUpdate = new MidMethodName();
  
  public static final MidMethodName FileDownloadPart = new MidMethodName();
  
  public static final MidMethodName GeneralCmd = new MidMethodName();
  
  public static final MidMethodName CallMidMethod = new MidMethodName();
  
  public static final MidMethodName ConfigDownLoad = new MidMethodName();
  
  public static final MidMethodName getDynamicThirdClientJarNames = new MidMethodName();
  
  public static final MidMethodName loadDimensionDetailData = new MidMethodName();
  
  public static final MidMethodName loadDimensionBranchData = new MidMethodName();
  
  public static final MidMethodName getPrepareResultSet = new MidMethodName();
  
  public static final MidMethodName executePrepareUpdate = new MidMethodName();
  
  // Counter 130.
  public static final MidMethodName getAdditionalConfigPath = new MidMethodName();
  
  public static final MidMethodName getLayerDrawData = new MidMethodName();
  
  public static final MidMethodName readDog = new MidMethodName();
  
  public static final MidMethodName DBQueryPre = new MidMethodName();
  
  public static final MidMethodName getMapDataBytes = new MidMethodName();
  
  public static final MidMethodName getItemBodyPanel = new MidMethodName();
  
  public static final MidMethodName checkOverOperatorNum = new MidMethodName();
  
  public static final MidMethodName MidSubOperationRefDoc = new MidMethodName();
  
  public static final MidMethodName GetItemValidPropKeys = new MidMethodName();
  
  public static final MidMethodName IsAdmin = new MidMethodName();
  
  public static final MidMethodName GetMysqlDSNSchema = new MidMethodName();
  
  // Last constant, counter 141, which leaves count at 142. Appending a constant after it keeps
  // every existing number; inserting, removing or reordering one above shifts the numbers of all
  // later constants.
  public static final MidMethodName LoadOneTableData = new MidMethodName();
  
  public static void main(String[] args)
  {
    // The returned array also includes the private map, count and serialVersionUID, in no
    // guaranteed order.
    Field[] fields = MidMethodName.class
      .getDeclaredFields();
    // The loop has no braces, so its body is only the try statement, and "done" is printed once
    // after the loop ends.
    for (Field field : fields)
      try {
        // The fields are static, so the argument to get is ignored; private fields are readable
        // because main is declared in this class.
        System.out.println(field.get(MidMethodName.class) + ":" + field.getName());
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    System.out.println("done");
  }
}
