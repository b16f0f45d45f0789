/*
 * Turns XML fragments into BKForm records and writes them through a bill context into the tables
 * that the bill metadata describes. parseMasterData and parseSubData wrap a fragment in a root
 * element and parse it with parseDocument. They then group each record element's children as
 * field-name/text pairs. After openSession creates the context and initMetaTable loads the
 * metadata, write or saveMasterDetail look up each header row by CODE, fill it through updateField
 * and save it via OperationSaveByID. commit and closeSession then finish the context. A static
 * cache shared by every instance maps item-key/code pairs to dictionary IDs.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.io.BKForm;
import com.vellelia.myerp.io.BKSession;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationOpenByID;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationSaveByID;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class BillDataImporter implements BKSession {
   private String metaKey;
   private MBillContext billContext= null;
   private BillMetaLinkedTable metaTable = null;
   /**
    * Shared by all parses; parseDocument asks it for a new DocumentBuilder on each call.
    */
   private final static DocumentBuilderFactory documentBuilderFactory =DocumentBuilderFactory.newInstance();
   /**
    * Keys are the field's item key plus "_" plus the code value, for example "DEPT_A01". Values
    * are the looked-up ID, or -1 when no row matched. Nothing in this class removes entries, so a
    * code first looked up before its dictionary row exists stays cached as -1.
    */
   private static HashMapKeyIgnoreCase<Object> idCache = new HashMapKeyIgnoreCase<Object>();
   public BillDataImporter(final String metaKey) {

   }

   @Override
   public void openSession(Env productEnv) {
      // Must run before initMetaTable, write or saveMasterDetail, since they all dereference
      // billContext.
      billContext = new MBillContext(productEnv);
   }

   @Override
   public void commit() {
      try {

         // Errors from setComplete are printed and swallowed, so the caller gets no signal that
         // the commit failed.
         this.billContext.setComplete();

         DebugUtil.debug(">sany>commited");

      } catch (Throwable e1) {
         e1.printStackTrace();
      }
   }

   @Override
   public void closeSession() {

      try {
         // Close failures are likewise printed and not rethrown.
         this.billContext.close();
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }


   /**
    * Each second-level element becomes one BKForm, grouped by element name. For example,
    * "<Item><CODE>A</CODE></Item><Item><CODE>B</CODE></Item>" yields {Item: [form{CODE=A},
    * form{CODE=B}]}, and the debug count is 2.
    */
   public static HashMap parseMasterData(String  xmlStr){
      try {
         // Wrapping lets a fragment with several top-level elements parse as a single document.
         xmlStr = "<root>"+xmlStr+"</root>";

         HashMap data = new HashMap();

         Document document = parseDocument(xmlStr);


         int nCount = 0;

         // The document's only child is the added root, so the inner loop walks the record
         // elements.
         for(int i=0;i<document.getChildNodes().getLength();i++){

            Node node = document.getChildNodes().item(i);
            for(int j=0;j<node.getChildNodes().getLength();j++){
               Node nodeItem = node.getChildNodes().item(j);

               // Whitespace between records parses as text nodes named "#text"; they are not
               // records.
               if("#text".equalsIgnoreCase(nodeItem.getNodeName())){
                  continue;
               }

               if(data.get(nodeItem.getNodeName())==null){
                  data.put(nodeItem.getNodeName(),new ArrayList());
               }
               ArrayList detailData = (ArrayList) data.get(nodeItem.getNodeName());

               BKForm item = new BKForm();
               for(int k=0;k<nodeItem.getChildNodes().getLength();k++){
                  try{
                     Node childeNode = nodeItem.getChildNodes().item(k);
                     // Every child is stored, including whitespace text nodes under the key
                     // "#text"; updateField and saveMasterDetail skip that key later. A failure on
                     // one child is printed, and the rest of the record is still kept.
                     item.set(childeNode.getNodeName(), childeNode.getTextContent());
                  }catch(Throwable e1){
                     e1.printStackTrace();
                  }
               }
               detailData.add(item);
               nCount++;
            }
         }

         DebugUtil.debug(">rfc共导入data: "+nCount+" 条主数据");

         return data;

      } catch (Throwable e) {
         // Any failure, including malformed XML, surfaces as a BKError carrying the cause's
         // message.
         throw new BKError(12345 ,e.getMessage(), "xml2Data error");
      }

   }
   /**
    * Builds three levels: header element name, then table element name, then a list of forms. For
    * example, "<H1><T1><A>x</A></T1><T1><A>y</A></T1></H1>" gives {H1: {T1: [{A=x}, {A=y}]}}.
    * Repeated header names merge into the same inner map.
    */
   public static HashMap parseSubData(String  xmlStr){
      try {
         xmlStr = "<root>"+xmlStr+"</root>";

         HashMap subData = new HashMap();
         Document document = parseDocument(xmlStr);


         int nCount = 0;

         for(int i=0;i<document.getChildNodes().getLength();i++){
            Node node = document.getChildNodes().item(i);
            for(int j=0;j<node.getChildNodes().getLength();j++){
               Node headerNode = node.getChildNodes().item(j);
               if("#text".equalsIgnoreCase(headerNode.getNodeName())){
                  continue;
               }

               if(subData.get(headerNode.getNodeName())==null){
                  subData.put(headerNode.getNodeName(),new HashMap());
               }
               HashMap headerMap = (HashMap) subData.get(headerNode.getNodeName());
               for(int k=0;k<headerNode.getChildNodes().getLength();k++){
                  Node tableNode = headerNode.getChildNodes().item(k);
                  if("#text".equalsIgnoreCase(tableNode.getNodeName())){
                     continue;
                  }

                  if(headerMap.get(tableNode.getNodeName())==null){
                     headerMap.put(tableNode.getNodeName(), new ArrayList());
                  }
                  ArrayList detailData = (ArrayList) headerMap.get(tableNode.getNodeName());

                  BKForm item = new BKForm();
                  for(int kk=0;kk<tableNode.getChildNodes().getLength();kk++){
                     try{
                        Node subNode = tableNode.getChildNodes().item(kk);
                        item.set(subNode.getNodeName(), subNode.getTextContent());
                     }catch(Throwable e1){
                        e1.printStackTrace();
                     }
                  }
                  detailData.add(item);
                  nCount++;
               }
            }
         }
         DebugUtil.debug(">rfc共导入subdata: "+nCount+" 条明细数据");
         return subData;

      } catch (Throwable e) {
         // Unlike parseMasterData, a failure here is wrapped in a RuntimeException that keeps the
         // original cause.
         throw new RuntimeException("xml2SubData error",e);
      }

   }


   private static Document parseDocument(String xmlStr) throws IOException, ParserConfigurationException, SAXException{
      InputStream input  = null;
      Document document  = null;
      try {


         // The declaration names UTF-8, and the string is encoded with UTF-8 on the next line, so
         // the declared and actual encodings agree.
         xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xmlStr;
         DebugUtil.debug(">rfc>xmlData=" + xmlStr);

         input = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));

         DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         InputSource inputSource = new InputSource(input);
         inputSource.setEncoding("UTF-8");
         document = documentBuilder.parse(inputSource);

      } finally {
         // The finally block closes the stream even when parsing throws.
         if (input != null) {
            input.close();
         }
      }

      return document;
   }


   /**
    * Must follow openSession. The metaKey set here gates write and saveMasterDetail, which return
    * without doing anything while it is blank.
    */
   public final void initMetaTable(String metaKey) throws Throwable {
      this.metaKey = metaKey;
      this.metaTable = billContext.getMetaTable(metaKey);
   }


   /**
    * Skips parentcode and text-node keys. For a non-blank item-ID field other than CORPID, the
    * value is treated as a code and replaced by the matching ID from the dictionary's primary
    * table, or by -1 when no row matches. A field whose name starts with ROWNO takes the counter
    * value and then increments it: with the counter at 3, the first ROWNO field gets 3 and the
    * next gets 4. Any other non-null value is copied as is, except CHECK_FIELD.
    */
   private void updateField(BKRowSet rst, BKForm item, String fldName, RefParameter rowno) throws Throwable{
      BillMetaField field = null;
      if ("parentcode".equalsIgnoreCase(fldName)) {
         return;
      }
      if ("#text".equalsIgnoreCase(fldName)) {
         return;
      }

      field = this.metaTable.MetaFields.Item(fldName);
      if (StringUtil.isBlankOrNull(item.get(fldName)) == false && field != null && field.FieldType == EBillFieldType.ebftItemID&& !"CORPID".equalsIgnoreCase(fldName)) {
         DebugUtil.debug(">updateObject.fldName="+fldName);
         DebugUtil.debug(">>updateObject.fldType="+field.FieldType);
         String value =VariantConvertor.toString(item.get(fldName));
         int id = -1;
         String key = field.getItemKey() +"_"+value;
         // The outer check avoids taking the lock on cache hits; the inner check keeps two threads
         // from both querying the same key.
         if(idCache.exists(key)==false){
            synchronized(idCache){
               if(idCache.exists(key)==false){
                  String tablename = billContext.getMetaTable(field.getItemKey()).getDictPrimaryTable().TableName;
                  String sql = "select ID from " + tablename + " where CODE='"
                        + value.toUpperCase().replace("'", "''") + "'";
                  BKRowSet rstid = null;
                  rstid = billContext.getDBM().getResultSet(sql);
                  if (rstid.bkFirst()) {
                     id = rstid.bkGetInt("ID");
                     idCache.put(key, id);
                  } else {
                     idCache.put(key, -1);
                  }
                  rstid.close();
               }
            }
         }
         id =(int) idCache.get(key);
         // Written even when the ID is -1, so an unknown code stores -1 rather than leaving the
         // field untouched.
         rst.bkUpdateInt(fldName, id);

      } else {
         DebugUtil.debug(">updateObject.colName="+fldName);
         if (fldName.toUpperCase().startsWith("ROWNO")) {
            Object current = rowno.refValue;
            rowno.refValue = (Integer) rowno.refValue + 1;
            rst.bkUpdateObject(fldName, current);
         } else {
            if(item.get(fldName)!=null && "CHECK_FIELD".equalsIgnoreCase(fldName)==false){
               rst.bkUpdateObject(fldName, item.get(fldName));
            }
         }
      }
   }

   /**
    * Selects the rows whose CODE matches the item's CODE with LIKE, appends a blank row when none
    * match, then fills the first row from the item. A missing CODE is concatenated as the text
    * "null".
    */
   private BKRowSet loadOrInsertRow(BillMetaTablePropItem tableProp,BKForm item) throws Throwable{

      final String tableName = tableProp.getTableName();
      final String cond =" like '"+("" + item.get("CODE")).replace("'", "''")+"' ";
      final BKRowSet rst = billContext.getDBM().getResultSet("select * from " +tableName + " where CODE"+cond);
      if(rst.bkSize()==0){
         rst.bkInsertRow();
      }

      // The row counter starts one past the row count taken after any insert; updateField uses it
      // for ROWNO fields.
      RefParameter rowno = new RefParameter(rst.bkSize()+1);

      Iterator it  = item.keySet().iterator();
      rst.bkFirst();
      it = item.keySet().iterator();
      while(it.hasNext()){
         String fldName = it.next()+"";
         updateField(rst,item,fldName,rowno);
      }

      return rst;
   }



   /**
    * For each form, the header row is loaded or inserted and filled, and every other table gets an
    * empty rowset. The env's corp ID is set from the header's CORPID, the whole array is saved,
    * and then every rowset is closed. Any error is printed and rethrown through
    * BKException.dealEx.
    */
   @Override
   public void write(IBillViewer billViewer, int recordNo, Collection billForms) {
      try{
         if (StringUtil.isBlankOrNull(this.metaKey)){
            return;
         }

         final BillMetaTablePropItem headerTable = metaTable.getTablePropItem(1);
         int totalTable = this.metaTable.GetTableCount();



         Iterator it = billForms.iterator();
         while(it.hasNext()){

            // Index 0 holds the header table and indexes 1 to totalTable-1 the remaining tables,
            // matching the order saveByID receives.
            BKRowSet[] saveRst = new BKRowSet[totalTable];
            BKRowSet rst = loadOrInsertRow(headerTable,(BKForm) it.next());
            DebugUtil.debug(">sany>rst="+rst);
            saveRst[0] = rst;
            for(int i=1;i<totalTable;i++){
               saveRst[i] = new BKRowSet();
            }
            if(saveRst[0].bkFirst()){
               this.billContext.getEnv().setCorpID(saveRst[0].bkGetInt("CORPID"));
            }
            OperationSaveByID.saveByID(this.billContext, this.metaKey, new RefParameter(saveRst));

            for (BKRowSet r : saveRst) {
               r.close();
            }
         }
         BKRowSet rst = null;
         rst.close();
      }catch(Throwable e){
         e.printStackTrace();
         throw BKException.dealEx(e);
      }
   }

   /**
    * For each master form, PARENTCODE is resolved to parentID and CODE to id, where -3 means no
    * existing row. The bill is opened by that id into saveRst, a header row is inserted when the
    * bill is new, and the header is filled. The matching details are applied, the corp ID is set,
    * and the bill is saved. detailDataList is keyed "CODE_" plus the master's code.
    */
   public final void saveMasterDetail(ArrayList rowList,HashMap detailDataList) {
      try{
         if (StringUtil.isBlankOrNull(this.metaKey)) {
            return;
         }
         final BillMetaTablePropItem headerTable = this.metaTable.getTablePropItem(1);
         int totalTable = this.metaTable.GetTableCount();
         final RefParameter<BKRowSet[]> saveRst = new RefParameter<BKRowSet[]>();

         final String code_col = "CODE";
         final String pcode_col = "PARENTCODE";

         BKRowSet rs = null;
         Iterator it = rowList.iterator();
         while(it.hasNext()){
            BKForm master = (BKForm) it.next();

            String code = "" + master.get(code_col);
            String pcode = "" + master.get(pcode_col);

            // 父节点ID
            int parentID = 0;
            // 当前节点对应的ID，-3表示节点不存在，其他大于0的数据代表ID
            int id = -3;
            // A missing field reads as the string "null", which this check is expected to treat as
            // absent.
            if (!StringUtil.isBlankOrStrNull(pcode)) {
               try{
                  rs = this.billContext.getDBM().getResultSet(
                        "select ID from " + headerTable.getTableName() + " where "+ code_col + "='" + pcode.replace("'", "''") + "'");
                  if (rs.bkFirst()) {
                     parentID = rs.bkGetInt("ID");
                  }

               }finally{
                  rs.close();
               }
            }
            if (!StringUtil.isBlankOrStrNull(code)) {
               try{
                  rs = this.billContext.getDBM().getResultSet(
                        "select ID from " + headerTable.getTableName() + " where "+ code_col + "='" + code.replace("'", "''") + "'");
                  if (rs.bkFirst()) {
                     id = rs.bkGetInt("ID");
                  }
               }finally{
                  rs.close();
               }
            }


            // This call is also made with id -3; it fills saveRst.refValue with one rowset per
            // table, with the header at index 0.
            OperationOpenByID.openDocument(billContext, metaKey, id, saveRst);
            if(id<0){
               saveRst.refValue[0].bkInsertRow();
            }
            // Each rowset is moved to its first row so that fillRow and the detail updates target
            // that row.
            for(int d=0;d<totalTable;d++){
               saveRst.refValue[d].bkFirst();
            }
            fillRow(saveRst.refValue[0], master, parentID);
            if(totalTable>1){
               if (detailDataList != null && detailDataList.get("CODE_" + code) != null) {
                  ArrayList detailList = (ArrayList) detailDataList.get("CODE_" + code);
                  Iterator detailIterator = detailList.iterator();
                  while (detailIterator.hasNext()) {
                     BKForm detailItem = (BKForm) detailIterator.next();
                     Iterator detailKey = detailItem.keySet().iterator();
                     // Each detail form carries PROPITEMINDEX, the rowset index of its table, and
                     // PROPITEMCODE, the name of its key field. A non-numeric index makes parseInt
                     // throw, which aborts the whole call.
                     int tbIndex = Integer.parseInt(detailItem.get("PROPITEMINDEX").toString());
                     // For an existing bill, the detail rowset is filtered on its key field. For
                     // example, PROPITEMCODE "LINENO" with LINENO=2 filters to LINENO='2'; that
                     // row is updated, or a new row is inserted when none matches. For a new bill,
                     // every detail becomes a new row.
                     if(id>0){
                        String primaryKey = detailItem.get("PROPITEMCODE").toString();

                        saveRst.refValue[tbIndex].setFilter(primaryKey+"='"+detailItem.get(primaryKey)+"'");
                        saveRst.refValue[tbIndex].bkFirst();
                        if(saveRst.refValue[tbIndex].bkSize()<=0){
                           saveRst.refValue[tbIndex].bkInsertRow();
                        }
                     }else{
                        saveRst.refValue[tbIndex].bkInsertRow();
                     }
                     while (detailKey.hasNext()) {
                        String key = "" + detailKey.next();
                        if (key.equalsIgnoreCase("PROPITEMINDEX")) {
                           continue;
                        }
                        if (key.equalsIgnoreCase("PROPITEMCODE")) {
                           continue;
                        }
                        if ("#text".equalsIgnoreCase(key)) {
                           continue;
                        }
                        saveRst.refValue[tbIndex].bkUpdateObject(key, detailItem.get(key));
                     }
                     // The filter is cleared so that the next detail and the save see all rows of
                     // the table.
                     saveRst.refValue[tbIndex].setFilter("");

                  }
               }
            }

            if(saveRst.refValue[0].bkFirst()){
               this.billContext.getEnv().setCorpID(saveRst.refValue[0].bkGetInt("CORPID"));
            }


            OperationSaveByID.saveByID(billContext, metaKey, saveRst);
         }
      }catch(Throwable e){
         e.printStackTrace();
         throw BKException.dealEx(e);
      }

   }

   /**
    * Each field is written through updateField, and a failing field is printed and skipped so that
    * the rest of the row is still filled. PARENTID is set only when the parent code resolved to a
    * positive ID.
    */
   private void fillRow(BKRowSet rst, BKForm item, int parentID) throws SQLException {
      RefParameter rowno = new RefParameter(rst.bkSize()+1);
      Iterator it  = item.keySet().iterator();
      while(it.hasNext()){
         String fldName = it.next()+"";
         try{
            updateField(rst,item,fldName,rowno);
         }catch(Throwable e){
            e.printStackTrace();
         }
      }
      if(parentID>0){
         rst.bkUpdateObject("PARENTID", parentID);
      }
   }

}
