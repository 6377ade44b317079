/*
 * Reads and writes key/value rows of the app_setting table and keeps found settings in a static
 * map shared by every instance. getSetting checks the map first and queries only when the key is
 * absent. saveSetting uses getSetting to choose between update and insert. updateSetting keeps a
 * cached entry's value and update time in step with the row.
 */
package com.zentetec.musicplayer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zentetec.musicplayer.utils.DatabaseHelper;
import com.zentetec.musicplayer.models.RemoteSetting;

import java.util.Date;
import java.util.HashMap;

/**
 *
 * Data access object for  Setting table
 */
public class AppSettingDao {

    /**
     * Keyed by setting_key and never cleared here; only keys found in the table are stored, so a
     * missing key is queried again on every call.
     */
    public static HashMap<String, RemoteSetting> cache = new HashMap<>();
    Context context = null;

    public AppSettingDao(Context context){
        this.context = context;
    }



    /**
     * Get  setting by key from local database/cache
     */
    public RemoteSetting getSetting(DatabaseHelper db, final String settingKey) {

        RemoteSetting result;

        if (cache.containsKey(settingKey)) {

            result = cache.get(settingKey);
        } else {

            String sql = "SELECT * FROM app_setting  WHERE app_setting.setting_key=@setting_key";
            sql = sql.replace("@setting_key", DatabaseUtils.sqlEscapeString(settingKey));


            Cursor c = db.query(sql);

            // A new RemoteSetting stands in for a key with no row; saveSetting relies on its
            // isMissing result to choose insert over update.
            result = new RemoteSetting();

            if (c != null && c.getCount() > 0) {

                c.moveToFirst();

                result = new RemoteSetting();

                result.settingId = c.getInt(c.getColumnIndex("setting_id"));
                result.key = c.getString(c.getColumnIndex("setting_key"));
                result.value = c.getString(c.getColumnIndex("setting_value"));
                result.insertDate = c.getLong(c.getColumnIndex("insert_date"));
                result.updateTime = c.getLong(c.getColumnIndex("update_date"));

                // The map key comes from the row's setting_key, which equals settingKey because
                // the query matches it exactly.
                cache.put(result.key, result);
            }

            if (c != null) {
                c.close();
            }
        }


        return result;

    }


    /**
     * Updates the setting if it is already stored, otherwise inserts it
     */
    public int saveSetting(DatabaseHelper db, String settingKey, String settingValue) {

        int result = 0;

        RemoteSetting s = getSetting(db, settingKey);

        if (!s.isMissing()) {

            updateSetting(db, settingKey, settingValue);

            // On update the result is the existing row's setting_id, held in settingId. On
            // insert it is whatever executeInsert returns.
            result = s.settingId;
        } else {

            String sql = "INSERT INTO app_setting(setting_key,setting_value,insert_date,update_date) VALUES(@setting_key,@setting_value,@insert_date,@update_date)";

            // Both dates get the same millisecond value from Date.getTime.
            Long now = new Date().getTime();
            sql = sql.replace("@setting_key", DatabaseUtils.sqlEscapeString(settingKey));
            sql = sql.replace("@setting_value", DatabaseUtils.sqlEscapeString(settingValue));
            sql = sql.replace("@insert_date", String.valueOf(now));
            sql = sql.replace("@update_date", String.valueOf(now));


            result = db.executeInsert(sql);


        }


        return result;
    }

    /**
     * Update setting in app database/cache
     */
    public void updateSetting(DatabaseHelper db, String settingKey, String settingValue) {

        String sql = "UPDATE app_setting SET setting_value=@setting_value,update_date=@update_date WHERE setting_key=@setting_key";

        Long now = new Date().getTime();

        sql = sql.replace("@setting_key", DatabaseUtils.sqlEscapeString(settingKey));
        sql = sql.replace("@setting_value", DatabaseUtils.sqlEscapeString(settingValue));
        sql = sql.replace("@update_date", String.valueOf(now));

        db.execute(sql);


        // Only an entry already in the cache is refreshed; an uncached key is read from the table
        // on its next getSetting. The UPDATE still runs when no row has the key, and then changes
        // nothing.
        if (cache.containsKey(settingKey)) {


            RemoteSetting s = cache.get(settingKey);
            s.value = settingValue;
            s.updateTime = now;
            cache.put(settingKey, s);
        }

    }

}
