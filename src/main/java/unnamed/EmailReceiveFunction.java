/*
 * Receives mail from the configured POP3 inbox and stores each message not yet stored as a bill in
 * the shoujianxiang table, with one detail row per attachment. eval reads host, port, account and
 * password from EMailFormula's config and connects through MailUtil. For each inbox message it
 * looks up SCM_shoujianxiangHead by message id and account. For a new message it fills a
 * BillDocument, saves it through MBillContext_MidSubOperation, then writes the body and attachment
 * streams with separate updates. Finally it closes the store and filters the current bill document
 * to that account's rows not marked deleted.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

public final class EmailReceiveFunction implements IMidFunctionImpl {
   /**
    * The formula argument is ignored; the public constructor with a byte marker delegates here.
    */
   private EmailReceiveFunction(EMailFormula formula) {
   }

   @Override
   public final Object eval(MBillContext context, String name, Object[] args) {
      try {
         EmailDTO config = EMailFormula.getEmailConfig(context);
         String receiverHost = config.getReceiverHost();
         int receiverPort = config.getReceiverPort();
         String mailName = config.getMailName();
         String mailPwd = config.getMailPwd();
         Store store = null;
         new MailUtil();

         try {
            store = MailUtil.connectPop3(receiverHost, mailName, mailPwd, receiverPort);
         } catch (MessagingException e) {
            // A MessagingException on connect is the only case that returns false; other failures
            // are rethrown through sneakyThrow.
            return false;
         }

         Folder folder;
         (folder = store.getFolder("INBOX")).open(1);
         Message[] messages = folder.getMessages();

         for(int index = 0; index < messages.length; ++index) {
            MailMessageWrapper wrapper = new MailMessageWrapper((MimeMessage)messages[index]);
            String messageId = wrapper.getMessageId();
            if(index == 0) {
               wrapper.initialize();
            }

            int existingCount = 0;
            new BKRowSet();
            // The lookup matches both message id and account, so the same id under another account
            // is still stored; the loop keeps the count from the last row.
            if(messageId != null && !"".equals(messageId)) {
               String countSql = "select count(*) from SCM_shoujianxiangHead where youjianId=? and mailname=?";
               BKRowSet rowSet = context.getDBM().getPrepareResultSet(countSql, new Object[]{messageId, mailName});

               while(rowSet.bkNext()) {
                  existingCount = rowSet.bkGetInt(1);
               }
            } else {
               // messages without an id are treated as already stored
               existingCount = 1;
            }

            if(existingCount == 0) {
               String subject = wrapper.getSubject();
               Date sentDate = wrapper.getSentDate();
               String from = wrapper.getFrom();
               boolean hasAttachments = wrapper.hasAttachments(messages[index]);
               String to = wrapper.getAddresses("to");
               String cc = wrapper.getAddresses("cc");
               // The id is added to processedIds, a static collection on MailMessageWrapper.
               MailMessageWrapper.processedIds.add(wrapper.getMessageId());
               wrapper.parseContent(messages[index]);
               String body = wrapper.getBodyText();
               // getBytes uses the platform default charset; the same stream is set on the
               // document and used again in the update after the save.
               InputStream bodyStream = new ByteArrayInputStream(body.getBytes());
               // One Bill id per message serves both as the bill id and as the key of the body
               // update.
               int billId = SysAutoNumber.requestID(context.getEnv(), "Bill", 1);
               List attachments = null;
               BillMetaLinkedTable linkedTable = context.getBillMetaData().MetaTables.Item("shoujianxiang").getLinkedTable();
               BillDocument document = new BillDocument(context.getEnv(), linkedTable);
               document.reset();
               document.setBillID(billId);
               document.SetFieldValueByKey("youjianId", messageId);
               document.SetFieldValueByKey("fajianren", from);
               document.SetFieldValueByKey("shoujianren", to);
               document.SetFieldValueByKey("chaosong", cc);
               document.SetFieldValueByKey("zhuti", subject);
               document.SetFieldValueByKey("shijian", sentDate);
               document.SetFieldValueByKey("zhengwen", bodyStream);
               document.SetFieldValueByKey("youjianzhuangtai", "未读");
               document.SetFieldValueByKey("mailName", mailName);
               document.SetFieldValueByKey("isdelete", "false");
               int[] attachmentIds = null;
               if(hasAttachments) {
                  String attachmentNames = wrapper.getAttachmentNames(messages[index]);
                  String[] names = StringUtil.split(attachmentNames, ",");
                  attachments = wrapper.getAttachmentStreams(messages[index]);
                  // The loop stops at the shorter of the stream list and the name list; for
                  // example 3 streams and 2 names leave attachmentIds[2] at 0.
                  attachmentIds = new int[attachments.size()];
                  int i = 0;

                  while(i < attachments.size() && i < names.length) {
                     // Detail ids come from the BillDtlID sequence and are later used as fujianId
                     // to match each attachment stream to its row.
                     int attachmentId = SysAutoNumber.requestID(context.getEnv(), "BillDtlID", 1);
                     String attachmentName = names[i];
                     document.addNewDtl(0);
                     document.SetFieldValueByKey("fujianming", attachmentName);
                     document.SetFieldValueByKey("fujianId", attachmentId);
                     attachmentIds[i] = attachmentId;
                     ++i;
                  }
               }

               // The save runs before the stream updates, so the head and attachment rows exist
               // when those updates target them.
               BillMidLib.MBillContext_MidSubOperation(document.saveToStr(), "SaveObject", context.getEnv());
               String bodySql = "update scm_shoujianxianghead set zhengwen=? where billid=?";
               context.getDBM().executePrepareUpdate(bodySql, new Object[]{bodyStream, billId});
               bodyStream.close();
               if(hasAttachments) {
                  for(int i = 0; i < attachments.size(); ++i) {
                     InputStream attachmentStream = (InputStream)attachments.get(i);
                     // The fujianliu is null condition writes only rows whose stream is still
                     // empty.
                     String attachmentSql = "update SCM_fujianHead set fujianliu=? where fujianId=? and fujianliu is null";
                     context.getDBM().executePrepareUpdate(attachmentSql, new Object[]{attachmentStream, Integer.valueOf(attachmentIds[i])});
                     attachmentStream.close();
                  }
               }
            }
         }

         // The store is closed only after all messages are done; an exception before this skips
         // the close.
         MailUtil.closeStore(folder, store);
         // Single quotes in the account name are doubled before it is put into the filter text.
         context.getBillDoc().setTableFilter(0, "isdelete<>'true' and isDust<>'true' and mailName='" + mailName.replace("'", "''") + "'");

         return true;
      } catch (Throwable thrown) {
         // Any Throwable, checked ones included, is rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The marker byte is not used; construction delegates to the private constructor.
    */
   public EmailReceiveFunction(EMailFormula formula, byte marker) {
      this(formula);
   }

   // rethrows checked exceptions unchanged, as eval declares none
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
