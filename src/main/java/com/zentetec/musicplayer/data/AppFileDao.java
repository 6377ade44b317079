/*
 * Reads and deletes rows of the app_file table through a DatabaseHelper passed into each call,
 * mapping each row to a DownloadRecord field by field. Queries are built as SQL text with @-named
 * placeholders, which are then replaced by string substitution; text values go through
 * DatabaseUtils.sqlEscapeString. searchFiles returns a list, which is empty when no row matches or
 * the query fails before reading any row; the two lookups return null when no row matches.
 */
package com.zentetec.musicplayer.data;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.models.DownloadRecord;
import com.zentetec.musicplayer.models.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Data access object for App File table
 */
public class AppFileDao {



    /**
     * Lists MP3 records with the given download status, filtered by keyword against file_name or
     * file_extra_data when a keyword is given, then sorted and paged. sortField and sortDirection
     * go into the text as given, so they must be a column name and ASC or DESC, and both must be
     * set for a custom order; otherwise the highest file_id comes first. offset is used only when
     * limit is given.
     */
    public List<DownloadRecord> searchFiles(DatabaseHelper db,Integer downloadStatus, Integer limit, Integer offset,
                                            String sortField, String sortDirection, String keyWord) {

        List<DownloadRecord> result = new ArrayList<>();

        try {

            String sql = "SELECT * FROM app_file WHERE file_download_status_id=@file_download_status_id AND file_type_id=@file_type_id";

            if (keyWord != null) {

                sql = sql + " AND (file_name LIKE @q or file_extra_data LIKE @q)";
            }

            if (sortField != null && sortDirection != null) {

                sql = sql + " ORDER BY " + sortField + " " + sortDirection;

            } else {

                sql = sql + " ORDER BY file_id DESC";
            }

            if (limit != null) {

                sql = sql + " LIMIT " + limit;

                if (offset != null) {

                    sql = sql + " OFFSET " + offset;
                }
            }


            // Placeholders are replaced after the whole text is built; String.replace changes both
            // occurrences of @q. For example, keyword rock becomes '%rock%', giving file_name LIKE
            // '%rock%' or file_extra_data LIKE '%rock%'. @q is replaced last, so a keyword that
            // itself contains another placeholder name is not substituted again. A null
            // downloadStatus becomes the text null, which no row matches under =.
            sql = sql.replace("@file_download_status_id", String.valueOf(downloadStatus));
            sql = sql.replace("@file_type_id", String.valueOf(MediaType.MediaTypeKind.MP3.getType().code));
            sql = sql.replace("@q", (keyWord == null ? "''" : DatabaseUtils.sqlEscapeString("%" + keyWord + "%")));

            Cursor c = db.query(sql);

            // moveToFirst followed by getCount steps of moveToNext visits each row once;
            // getColumnIndex finds each column by name, so the column order of app_file does not
            // matter.
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();

                for (int i = 0; i < c.getCount(); i++) {

                    DownloadRecord item = new DownloadRecord();

                    item.recordId = c.getInt(c.getColumnIndex("file_id"));
                    item.fileTypeId = c.getInt(c.getColumnIndex("file_type_id"));
                    item.statusCode = c.getInt(c.getColumnIndex("file_download_status_id"));
                    item.fileSize = c.getInt(c.getColumnIndex("file_size"));
                    item.downloadedSize = c.getInt(c.getColumnIndex("file_downloaded_size"));
                    item.fileGuid = c.getString(c.getColumnIndex("file_guid"));
                    item.filePath = c.getString(c.getColumnIndex("file_path"));
                    item.fileName = c.getString(c.getColumnIndex("file_name"));
                    item.description = c.getString(c.getColumnIndex("file_description"));
                    item.insertDate = c.getInt(c.getColumnIndex("insert_date"));
                    item.metadataJson = c.getString(c.getColumnIndex("file_extra_data"));

                    result.add(item);

                    c.moveToNext();

                }

            }

            if (c != null) {
                c.close();
            }


        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the row whose file_id equals id, or null when none matches; id is an int, so it goes
     * into the text as bare digits without quotes.
     */
    public DownloadRecord getFileById(DatabaseHelper dbHelper, int id) {

        String sql = "SELECT * FROM app_file WHERE file_id=@file_id";
        sql = sql.replace("@file_id", String.valueOf(id));

        Cursor c = dbHelper.query(sql);

        DownloadRecord file = null;

        if (c != null && c.getCount() > 0) {

            c.moveToFirst();

            file = new DownloadRecord();
            file.recordId = c.getInt(c.getColumnIndex("file_id"));
            file.fileTypeId = c.getInt(c.getColumnIndex("file_type_id"));
            file.statusCode = c.getInt(c.getColumnIndex("file_download_status_id"));
            file.fileSize = c.getInt(c.getColumnIndex("file_size"));
            file.downloadedSize = c.getInt(c.getColumnIndex("file_downloaded_size"));
            file.fileGuid = c.getString(c.getColumnIndex("file_guid"));
            file.filePath = c.getString(c.getColumnIndex("file_path"));
            file.fileName = c.getString(c.getColumnIndex("file_name"));
            file.description = c.getString(c.getColumnIndex("file_description"));
            file.insertDate = c.getInt(c.getColumnIndex("insert_date"));
            file.metadataJson = c.getString(c.getColumnIndex("file_extra_data"));
        }

        if (c != null) {
            c.close();
        }

        return file;

    }

    /**
     * Returns a row whose file_name equals name exactly, or null when none matches;
     * sqlEscapeString quotes the name and doubles any single quote, so O'Brien becomes 'O''Brien'.
     */
    public DownloadRecord getFileByName(DatabaseHelper dbHelper, String name) {

        String sql = "SELECT * FROM app_file WHERE file_name=@file_name";

        sql = sql.replace("@file_name", DatabaseUtils.sqlEscapeString(name));


        Cursor c = dbHelper.query(sql);

        DownloadRecord file = null;

        if (c != null && c.getCount() > 0) {

            c.moveToFirst();

            file = new DownloadRecord();
            file.recordId = c.getInt(c.getColumnIndex("file_id"));
            file.fileTypeId = c.getInt(c.getColumnIndex("file_type_id"));
            file.statusCode = c.getInt(c.getColumnIndex("file_download_status_id"));
            file.fileSize = c.getInt(c.getColumnIndex("file_size"));
            file.downloadedSize = c.getInt(c.getColumnIndex("file_downloaded_size"));
            file.fileGuid = c.getString(c.getColumnIndex("file_guid"));
            file.filePath = c.getString(c.getColumnIndex("file_path"));
            file.fileName = c.getString(c.getColumnIndex("file_name"));
            file.description = c.getString(c.getColumnIndex("file_description"));
            file.insertDate = c.getInt(c.getColumnIndex("insert_date"));
            file.metadataJson = c.getString(c.getColumnIndex("file_extra_data"));
        }

        if (c != null) {
            c.close();
        }

        return file;

    }


    /**
     * Removes the row with this file_id; when no row matches, the table is left unchanged.
     */
    public void deleteFile(DatabaseHelper dbHelper, int fileId) {

        String sql = "DELETE FROM app_file WHERE file_id=" + String.valueOf(fileId);

        dbHelper.execute(sql);

    }
}
