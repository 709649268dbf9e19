package com.drararix.dbhandler.enterprisedb;

import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
 * An OfflineData object handles writing data to a file.
 * The data of each table is written to its own file.
 */
public class OfflineData extends MTKData {

    /**
     * Table names, with quotes removed, whose file this object has already opened. A later open of
     * the same name appends instead of truncating.
     */
    private final List fileList = new ArrayList();

    public OfflineData() {
    }

    /* Writes the input stream to the data file of the table.
     *
     * pis - is the inputStream objects. These can be tied to another objects like a
     * file or a programmatic stream.
     *
     * copyDelimiter - not used here; formatting of the input stream has to be
     * carried out and guaranteed by the stream producer.
     *
     */
    @Override
    public void setTableData(String tableName, InputStream pis,
            char copyDelimiter) throws SQLException, IOException {
        OutputStream os = null;
        try {
            // Quotes are removed so that a quoted and an unquoted name map to the same file and
            // the same fileList entry.
            os = openStream(tableName.replaceAll("\"", ""));
            int size;
            byte buffer[] = new byte[512];
            while ((size = pis.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
        } catch (IOException exp) {
            throw exp;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate) {
        throw new UnsupportedOperationException("OfflineData => setTableDataViaDBLinkOra -> Not supported yet.");
    }

    /*
     * This method opens the data file of a table for writing. A file already
     * written by this object is appended to.
     * The filename is generated internally and therefore can't be changed.
     *
     */
    public OutputStream openStream(String tableName)
            throws FileNotFoundException {
        FileOutputStream fos = null;
        boolean append = fileList.contains(tableName);
        // The name is the table's exact target name, so an unquoted table is already in lower case
        // and a case-sensitive one keeps its case: hr.emp gives "mtk_hr_emp_data.cpy" and hr."Emp"
        // "mtk_hr_Emp_data.cpy" in the offline DDL directory, the schema in lower case as in the
        // DDL script's name. The first open of a name truncates any existing file.
        int dot = tableName.indexOf('.') + 1;
        fos = new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath + File.separator + "mtk_" + tableName.substring(0, dot).replace(".", "_").toLowerCase()
                + tableName.substring(dot).replace(".", "_") + "_data.cpy", append);
        if (!append) {
            fileList.add(tableName);
        }
        return fos;
    }
}
