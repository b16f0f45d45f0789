/*
 * Runs a short stress loop against a test table through its own pooled MySQL connection wrapper.
 * Each pass borrows a connection holder and starts a transaction when the holder carries a second
 * connection. It makes sure a row for callId exists, increments and then decrements that row's ind
 * column with random pauses, commits, and always closes the holder. Errors are printed and the
 * loop moves on, and the thread stops itself after five passes.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.db.database.DatabaseWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public final class ConcurrencyTestThread extends Thread
{
    /**
     * Row id used by every statement; it is set to 0 in the constructor and nothing in this class
     * changes it later.
     */
    private int             callId;
    /**
     * Only run sets this, once the pass limit is reached.
     */
    private boolean         stopped;

    public ConcurrencyTestThread( DatabaseWrapper wrapper, int id )
    {
        this.stopped = false;
        this.callId  = 0;
    }

    @Override
    public final void run()
    {
        // Each thread builds its own pool and wrapper when run starts.
        DbcpDatabase    database = new DbcpDatabase( "com.mysql.jdbc.Driver", "jdbc:mysql://localhost:3306/test?useUnicode=true&characterEncoding=UTF-8", "root", "your_password", "ext" );
        DatabaseWrapper db = new DatabaseWrapper(database);
        int i = 0;
        while (!this.stopped)
        {
            XAConnectionHolder xaConnection = null;
            try
            {
                xaConnection  = db.getXAConnection();
                Connection connection = xaConnection.getConnection();
                DebugUtil.debug(">conn:" + connection.hashCode() + ",执行第" + (i + 1) + "次.callid=" + this.callId);
                int j = 0;
                // A non-null inner connection marks a two-database transaction; autocommit is
                // turned off so the inserts and updates below commit together at the end.
                if ( xaConnection.xaConnection != null )//如果双库事务
                {
                    xaConnection.xaConnection.setAutoCommit(false);//开启事务
                    DebugUtil.debug(">数据库事务开启:" + xaConnection.xaConnection.hashCode());
                }
                Statement queryStatement = xaConnection.getConnection().createStatement();
                ResultSet resultSet = queryStatement.executeQuery("select ind from test where id=" + this.callId);
                // A missing row is inserted with ind 0 so the updates below have a row to change.
                if (!resultSet.next())
                {
                    queryStatement.executeUpdate("insert into test(id,ind) values(" + this.callId + ",0)");
                    resultSet.close();
                }
                // Random pauses of up to 1.5 seconds between steps widen the window in which
                // concurrent threads hold overlapping transactions.
                Thread.sleep(new Double(Math.random() * 1500.0D).longValue());
                queryStatement.close();

                Statement incrementStatement = connection.createStatement();
                incrementStatement.executeUpdate("update test set ind=ind+1 where id=" + this.callId);
                Thread.sleep(new Double(Math.random() * 1500.0D).longValue());
                incrementStatement.close();

                Statement decrementStatement = connection.createStatement();
                // The decrement undoes the increment, so after a successful pass ind is back to
                // its starting value.
                decrementStatement.executeUpdate("update test set ind=ind-1 where id=" + this.callId);
                decrementStatement.close();

                if ( xaConnection.xaConnection != null )//如果双库事务
                {
                    xaConnection.xaConnection.commit(); //提交事务
                    // Autocommit is restored so the connection is left in its default mode when
                    // the holder is closed.
                    xaConnection.xaConnection.setAutoCommit(true);//恢复自动提交模式
                    DebugUtil.debug(">数据库事务提交:" + xaConnection.xaConnection.hashCode());
                }
            }
            catch (Throwable throwable)
            {
                // The holder is still null if getXAConnection failed, so the message prints null
                // instead of a hash code.
                if ( xaConnection != null )
                {
                    System.err.println(">conn:" + xaConnection.getConnection().hashCode());
                }
                else
                {
                    System.err.println(">conn:" + null);
                }
                throwable.printStackTrace();
            }
            finally
            {
                try
                {
                    if ( xaConnection != null )
                    {
                        // Closing in finally runs after success or failure, and close errors are
                        // only printed so the loop keeps going.
                        xaConnection.close();
                    }
                }
                catch (Throwable closeError)
                {
                    closeError.printStackTrace();
                }
            }
            try
            {
                Thread.sleep(new Double(Math.random() * 1000.0D).longValue());
            }
            catch (InterruptedException interrupted)
            {
                interrupted.printStackTrace();
            }
            // i is compared before it is incremented, so passes run with i = 0 through 4 and the
            // thread stops after the fifth, when 4 > 3.
            if (i++ > 3)
            {
                this.stopped = true;
            }
        }
    }
}
