package org.torvaria.pxmodel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Set of utilities for manipulating SQL result sets.
 */
public class PXSqlUtility {

    private static final Log LOG = LogFactory.getLog(PXSqlUtility.class);


    private PXSqlUtility() {
	// do nothing
    }


    /**
     * Executes the provided query and returns a list of
     * dictionaries, or null if the query or connection is null
     * or the query failed.
     * @param query SQL statement
     * @param connection database connection
     * @return result of the query
     */
    public static List executeQuery(String query, Connection connection) {
        List result = null;

        if ((query != null) && (connection != null)) {
            try {
                // The statement is closed in the finally block, and closing it also closes its
                // result set, so all rows are read into maps first.
                Statement aStatement = connection.createStatement();

                try {
                    ResultSet aResultSet = aStatement.executeQuery(query);

                    if (aResultSet != null) {
                       result = PXSqlUtility.asDictionaries(aResultSet);
                    }
                } finally {
                    aStatement.close();
                }
            } catch (SQLException e) {
                // The error is only logged; callers get null.
                LOG.warn(null, e);
            }
        }

        return result;
    }


    /**
     * Translates the provided result set into a list of dictionaries,
     * one for each row in the result set.  Each dictionary contains all
     * the columns in the result set as keys.  Values are obtained by
     * normally using the getObject method.  In the event of an exception,
     * the rows read so far are returned, or null if reading the metadata failed.
     * @param resultSet ResultSet object
     * @return list containing maps (dictionaries), one for each row in the set
     */
    public static List asDictionaries(ResultSet resultSet) {
        List dictionaries = null;

        if (resultSet != null) {
            try {
                String[] someColumnNames;

                ResultSetMetaData aMetaData = resultSet.getMetaData();

                int aColumnCount = aMetaData.getColumnCount();

                someColumnNames = null;

                // JDBC column indexes start at 1, hence i+1.
                if (aColumnCount > 0) {
                    someColumnNames = new String[aColumnCount];

                    for (int i = 0; i < aColumnCount; i++) {
                        someColumnNames[i] = aMetaData.getColumnLabel(i+1);
                    }
                }

                dictionaries = new ArrayList();

                while (resultSet.next()) {
                    // One map per row, keyed by column name; duplicate column names collapse into
                    // a single key.
                    HashMap aRow = new HashMap(someColumnNames.length);

                    for (int i = 0; i < someColumnNames.length; i++) {
                        aRow.put(someColumnNames[i], resultSet.getObject(i+1));
                    }

                    dictionaries.add(aRow);
                }
            } catch (Exception anException) {
                // The rows read so far are kept in the returned list; it is null only if the
                // failure came before the list was created.
                LOG.warn(null, anException);
            }
        }

        return dictionaries;
    }


    /**
     * Builds a tab-separated text table: column labels, a dashed line, then one line per row.
     */
    private static String printResultSet(ResultSet resultSet) {
        String text = null;

        if (resultSet != null) {
            try {
                StringBuffer aBuffer = new StringBuffer();

                ResultSetMetaData aMetaData = resultSet.getMetaData();

                int aColumnCount = aMetaData.getColumnCount();

                for (int i = 1; i <= aColumnCount; i++) {
                    aBuffer.append(aMetaData.getColumnLabel(i) + "\t");
                }

                aBuffer.append("\n----------------------------------------------------------\n");

                int rowCount = 0;

                while (resultSet.next()) {

                    for (int i = 1; i <= aColumnCount; i++) {
                        aBuffer.append(resultSet.getObject(i) + "\t");
                    }
                    aBuffer.append("\n");
                    rowCount++;
                }

                // The count is known only after the loop, so it is inserted at the front; two rows
                // give "\n2 rows\n" at the start.
                aBuffer.insert(0, ("\n" + rowCount + " rows\n"));

                text = aBuffer.toString();
            } catch (Exception anException) {
                LOG.debug(anException);
            }
        }

        return text;
    }

}
