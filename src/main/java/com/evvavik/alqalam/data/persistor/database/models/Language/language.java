/*
 * Stores languages in the ORMLite table Language and reads them back, with each field bound both
 * to a Gson JSON key and to a table column. Every static operation first gets the DAO cached in
 * sDao through getDao, then works inside a try block that logs any failure under TAG and returns
 * null, false or nothing instead of throwing. The list update sets each language's name from
 * Locale.getLanguageName before saving it. getLanguages limits its result to a fixed set of keys
 * when the HAS_BOOK_LANGUAGE_ON_COVER resource flag is true.
 */
package com.evvavik.alqalam.data.persistor.database.models.Language;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "Language")
public class language {

    private static final String TAG = language.class.getName();
    /**
     * One DAO shared by all static methods; volatile so a value set under the lock in getDao is
     * seen by other threads.
     */
    private static volatile Dao<language, Integer> sDao;


    /**
     * JSON keys used by Gson; several differ from the column names below, e.g. "Name" against
     * "name" and "writingDirection" against "writing_direction".
     */
    public static final String JSON_LANGUAGE_WRITING_DIRECTION = "writingDirection";
    public static final String JSON_NAME = "Name";
    public static final String JSON_ID = "id";
    public static final String JSON_LANGUAGE_KEY = "key";

    public static final String TABLE_NAME = "Language";

    /**
     * Column names used both in the field annotations and in the query builders below.
     */
    private static final String LANGUAGE_ID = "id";
    private static final String LANGUAGE_WRITING_DIRECTION = "writing_direction";
    private static final String LANGUAGE_NAME = "name";
    private static final String LANGUAGE_KEY = "key";


    /**
     * Primary key that is not generated, so the id carried by the object decides which row
     * createOrUpdate inserts or overwrites.
     */
    @SerializedName(value = JSON_ID)
    @DatabaseField(columnName = LANGUAGE_ID, id = true)
    int languageId;
    @SerializedName(value = JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = LANGUAGE_KEY)
    String languageKey;
    @SerializedName(value = JSON_NAME)
    @DatabaseField(columnName = LANGUAGE_NAME)
    String languageName;
    @SerializedName(value = JSON_LANGUAGE_WRITING_DIRECTION)
    @DatabaseField(columnName = LANGUAGE_WRITING_DIRECTION)
    String languageWriting_direction;


    public language() {

    }

    public language(int languageId, String languageName, String languageKey, String languageWriting_direction) {
        this.languageId = languageId;
        this.languageName = languageName;
        this.languageKey = languageKey;
        this.languageWriting_direction = languageWriting_direction;
    }


    public String getLanguageWriting_direction() {
        return this.languageWriting_direction;
    }


    public void setLanguageWriting_direction(String languageWriting_direction) {
        this.languageWriting_direction = languageWriting_direction;
    }


    public int getLanguageId() {
        return this.languageId;
    }


    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }


    public String getLanguageName() {
        return this.languageName;
    }


    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }


    public String getLanguageKey() {
        return this.languageKey;
    }


    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }


    /**
     * Double-checked locking: the unlocked test skips the lock once the DAO exists, and the second
     * test inside the lock stops two threads that both saw null from each fetching it.
     */
    private static Dao<language, Integer> getDao(Context mContext) throws Exception {
        if (sDao == null) {
            synchronized (language.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(language.class);
                }
            }
        }
        return sDao;
    }


    /**
     * Inserts the language when no row has its id, otherwise overwrites that row; errors are only
     * logged.
     */
    public static void update(Context mContext, language languageToSave) {
        try {
            Dao dao = getDao(mContext);
            dao.createOrUpdate(languageToSave);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Returns true when the batch finished and false when any step threw; an empty list does
     * nothing and returns true.
     */
    public static boolean update(final Context mContext, final List<language> languageList) {
        try {
            final Dao dao = getDao(mContext);
            // ORMLite runs all the saves as one batch, and an exception thrown inside the Callable
            // propagates out to the catch below.
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    for (language tmpLanguage : languageList) {
                        // The stored name comes from Locale.getLanguageName rather than the name
                        // in the incoming object.
                        tmpLanguage.setLanguageName(Locale.getLanguageName(tmpLanguage));
                        dao.createOrUpdate(tmpLanguage);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }


    public static void delete(Context mContext, language languageToDelete) {
        try {
            Dao dao = getDao(mContext);
            dao.delete(languageToDelete);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Returns null both when no row has this id and when the lookup fails.
     */
    public static language getLanguage(Context mContext, int languageId) {
        language result = null;
        try {
            Dao dao = getDao(mContext);
            result = (language) dao.queryForId(languageId);

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return result;
    }


    /**
     * Returns the first row whose key matches, or null when none does or the query fails.
     */
    public static language getLanguage(Context mContext, String languageKey) {
        language result = null;
        try {
            Dao dao = getDao(mContext);
            QueryBuilder q = dao.queryBuilder();
            Where w = q.where();
            w.eq(language.LANGUAGE_KEY, languageKey);
            // Ascending id order makes duplicate keys resolve to the row with the lowest id.
            q.orderBy(language.LANGUAGE_ID, true);
            result = (language) q.queryForFirst();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            result = null;
        }
        return result;
    }

    /**
     * Returns all languages by ascending id, only those with a key in languageKeys when the flag
     * is set; null on error, an empty list when nothing matches.
     */
    public static List<language> getLanguages(Context mContext) {
        List<language> result = null;
        String[] languageKeys = {"ur", "ar", "fa", "sq", "en" ,"yo", "sw" , "ha" , "ml" , "tg" , "tr" , "pa" , "ru" , "fr" , "id" , "az" , "bn" , "th" , "bs" , "zh" };
        try {
            Dao dao = getDao(mContext);
            QueryBuilder q = dao.queryBuilder();
            // only the listed languages are offered when the book language is shown on the cover
            if (mContext.getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                Where w = q.where();
                w.in(language.LANGUAGE_KEY, languageKeys);
            }
            // JSON_ID holds "id", the same text as the id column name, so this sorts by the
            // primary key.
            q.orderBy(language.JSON_ID, true);
            result = (List<language>) q.query();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return result;
    }
}
