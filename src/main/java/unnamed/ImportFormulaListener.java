/*
 * Reads formula rows from the SQL Server database named in the dialog's database name field, and
 * refills the dialog's result combo with them as id/name items. Each step (loading the driver,
 * connecting, creating the statement, running the query) returns on failure after printing the
 * stack trace and closing whatever was already opened. The combo is cleared only after the query
 * succeeds, so a failed connection or query leaves the previous entries in place.
 */
package unnamed;

import com.vellelia.myerp.common.io.CloseUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class ImportFormulaListener implements ActionListener {

    private OwcTemplateImportDialog dialog;

    ImportFormulaListener(OwcTemplateImportDialog d) {
        this.dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String dirverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        String databaseName = dialog.databaseNameField.getText();
        String url = "jdbc:sqlserver://localhost:1433; DatabaseName=" + databaseName;
        String userName = "sa";
        String password = "";

        try {
            Class.forName(dirverName);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();

            return;
        }

        Connection connection;
        try {
            connection = DriverManager.getConnection(url, userName, password);
        } catch (SQLException e1) {
            e1.printStackTrace();

            return;
        }

        Statement statement;
        String query = null;
        try {
            statement = connection.createStatement();
            // Selects rows with nodetype 0 and excludes id -1; column 1 is read as the int id and
            // column 2 as the name.
            query = "select id,name from era_formula where nodetype=0 and id<>-1";
        } catch (SQLException e1) {
            e1.printStackTrace();
            close(null, null, connection);

            return;
        }

        ResultSet resultSet;

        try {
            resultSet = statement.executeQuery(query);
        } catch (SQLException e1) {
            e1.printStackTrace();
            close(null, statement, connection);

            return;
        }

        dialog.resultCombo.removeAllItems();

        try {
            while (resultSet.next()) {
                int id = resultSet.getInt(1);
                String formulaName = resultSet.getString(2);

                // Rows with a null or empty name are skipped, so the combo holds only named
                // formulas.
                if (formulaName != null && !formulaName.isEmpty()) {
                    dialog.resultCombo.addItem(new ComboItem(id, formulaName));
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();

            return;
        } finally {
            // Runs whether the loop finishes or an SQLException returns early, so all three
            // resources are closed on both paths.
            close(resultSet, statement, connection);
        }
    }

    /**
     * Closes in reverse order of creation: result set, then statement, then connection.
     */
    private static void close(ResultSet resultSet, Statement statement, Connection connection) {
        CloseUtil.close(resultSet);
        CloseUtil.close(statement);
        CloseUtil.close(connection);
    }
}
