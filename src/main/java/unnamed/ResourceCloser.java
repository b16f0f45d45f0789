/*
 * Closes tracked resources in a fixed order: input streams through CloseUtil, then result sets,
 * then statements, clearing each list afterward. If a result set's or statement's connection is
 * open and not in auto-commit mode, it is rolled back and auto-commit is restored before the
 * close. extraHolders is never touched by closeAll.
 */
package unnamed;

import com.vellelia.myerp.common.io.CloseUtil;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public final class ResourceCloser
{
   private ArrayList inputStreams = new ArrayList();
   ArrayList extraHolders         = new ArrayList();
   private ArrayList statements   = new ArrayList();
   private ArrayList resultSets   = new ArrayList();
   
   /** 关闭所有打开的资源 **/
   public final void closeAll()
   {
      for (int i = 0; i < this.inputStreams.size(); i++)
      {
         InputStream stream = (InputStream) this.inputStreams.get(i);
         CloseUtil.close(stream);
      }
      this.inputStreams.clear();
      for (int i = 0; i < this.resultSets.size(); i++)
      {
         ResultSet resultSet = (ResultSet) this.resultSets.get(i);
         // Any failure, including one from rollback, is swallowed so the remaining result sets are
         // still processed. A failed rollback skips that result set's close.
         try
         {
            if (resultSet != null)
            {
               Statement st = resultSet.getStatement();
               if (st != null)
               {
                  if (!st.getConnection().isClosed())
                  {
                     // Uncommitted work on the connection is discarded, not committed, before the
                     // close.
                     if (!st.getConnection().getAutoCommit())
                     {
                        st.getConnection().rollback();
                        st.getConnection().setAutoCommit(true);
                     }
                     // A result set is closed only when it has a statement and its connection is
                     // still open; otherwise it is simply dropped when the list is cleared.
                     resultSet.close();
                  }
               }
            }
         }
         catch (Throwable e)
         {
         }
      }
      this.resultSets.clear();
      for (int i = 0; i < this.statements.size(); i++)
      {
         Statement statement = (Statement) this.statements.get(i);
         try
         {
            // Statements on an already closed connection are not closed, only forgotten.
            // Exceptions are swallowed per statement, as for result sets.
            if (statement != null && !statement.getConnection().isClosed())
            {
               if (!statement.getConnection().getAutoCommit())
               {
                  statement.getConnection().rollback();
                  statement.getConnection().setAutoCommit(true);
               }
               statement.close();
            }
         }
         catch (Throwable e)
         {
         }
      }
      this.statements.clear();
   }
}
