/*
 * Models a person's name and brief in one language: Gson fills it from JSON, ORMLite stores it,
 * and Android passes it between components as a Parcelable. Each row has a locally generated id,
 * while personId plus languageKey form a unique pair. The update methods therefore first look up
 * the stored row for that pair and then either reuse its id or update it in place. Raw SQL queries
 * join this table with BookPerson, Person and Book to list people who hold a given role, and they
 * rebuild objects from result columns by name.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = PersonLanguage.TABLE_PERSON_LANGUAGE)
public class PersonLanguage implements Parcelable {

    public static final String JSON_PERSON_ID = "personId";
    public static final String COLUMN_PERSON_ID = "person_id";
    public static final String JSON_NAME = "name";
    public static final String COLUMN_NAME = "name";
    public static final String JSON_BRIEF = "brief";
    public static final String COLUMN_BRIEF = "brief";
    public static final String JSON_LANGUAGE_KEY = "lang";
    public static final String COLUMN_LANGUAGE_KEY = "language_key";
    public static final String TABLE_PERSON_LANGUAGE = "PersonLanguage";
    private static final String TAG = PersonLanguage.class.getName();

    /**
     * Lazily built Dao shared by all methods; it is volatile for the double-checked locking in
     * getDao.
     */
    private static volatile Dao<PersonLanguage, Integer> sDao;

    /**
     * Local row key that the database assigns on insert. The update methods find it by personId
     * and languageKey instead of using the incoming value.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Together with languageKey this is a uniqueCombo, so the table holds at most one row per
     * person per language.
     */
    @SerializedName(JSON_PERSON_ID)
    @DatabaseField(columnName = COLUMN_PERSON_ID, uniqueCombo = true)
    private Integer personId;

    @SerializedName(JSON_NAME)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @SerializedName(JSON_BRIEF)
    @DatabaseField(columnName = COLUMN_BRIEF)
    private String brief;

    @SerializedName(JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY, uniqueCombo = true)
    private String languageKey;

    public PersonLanguage() {
    }

    /**
     * The first argument becomes personId, not the row id, and title becomes name; the row id is
     * left at 0.
     */
    public PersonLanguage(Integer id, String title, String brief, String languageKey) {
        this.personId = id;
        this.name = title;
        this.brief = brief;
        this.languageKey = languageKey;
    }

    /**
     * Builds an object from one raw result row by finding each wanted column by name, so the
     * SELECT may list its columns in any order. With columnNames [person_id, name, language_key,
     * brief], brief is read from index 3. person_id must parse as an int, otherwise
     * NumberFormatException is thrown. A column absent from columnNames gives index -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    public static PersonLanguage getPersonLanguage(String[] columnNames, String[] resultColumns) {
        return new PersonLanguage(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(
                PersonLanguage.COLUMN_PERSON_ID)]),
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_NAME)],
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_BRIEF)],
                resultColumns[Arrays.asList(columnNames).indexOf(PersonLanguage.COLUMN_LANGUAGE_KEY)]);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer id) {
        this.personId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    /**
     * This is {@link #sDao} getter/initializer.
     * <br/>
     * instead of doing getDefaultInstance() every time, we can create static Dao instance here.
     *
     * @return {@link Dao}
     */
    public static Dao<PersonLanguage, Integer> getDao() throws Exception {
        // Checked again inside the lock so that only the first thread to get here creates the Dao.
        if (sDao == null) {
            synchronized (PersonLanguage.class) {
                if (sDao == null) {
                    DataBaseHelper helper = DataBaseHelper.getDefaultInstance();
                    sDao = helper.getDao(PersonLanguage.class);
                }
            }
        }
        return sDao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only personId, name, brief and languageKey are written, so a rebuilt object has row id
        // 0. The parcel constructor reads them back in this order.
        dest.writeValue(this.personId);
        dest.writeString(this.name);
        dest.writeString(this.brief);
        dest.writeString(this.languageKey);
    }

    protected PersonLanguage(Parcel in) {
        this.personId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.brief = in.readString();
        this.languageKey = in.readString();
    }

    public static final Parcelable.Creator<PersonLanguage> CREATOR = new Parcelable.Creator<PersonLanguage>() {
        public PersonLanguage createFromParcel(Parcel source) {
            return new PersonLanguage(source);
        }

        public PersonLanguage[] newArray(int size) {
            return new PersonLanguage[size];
        }
    };

    /**
     * Copies the id of the stored row with the same personId and languageKey into the argument, so
     * createOrUpdate updates that row instead of inserting a second row for the pair. With no
     * stored row, createOrUpdate decides from the object's own id.
     */
    protected static void update(final PersonLanguage search) {
        try {
            final Dao<PersonLanguage, Integer> dao = PersonLanguage.getDao();

            final PersonLanguage lastPersonLanguage = getPersonLanguage(search.getPersonId(), search.getLanguageKey());
            if (lastPersonLanguage != null) {
                search.setId(lastPersonLanguage.getId());
            }
            dao.createOrUpdate(search);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Runs inside one callBatchTasks call. Any exception ends the loop and is logged, and false is
     * returned.
     */
    protected static boolean update(final List<PersonLanguage> personLanguageList) {
        try {
            final Dao<PersonLanguage, Integer> dao = PersonLanguage.getDao();

            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (PersonLanguage personLanguage : personLanguageList) {
                        final PersonLanguage lastPersonLanguage = getPersonLanguage(
                                personLanguage.getPersonId(), personLanguage.getLanguageKey());
                        if (lastPersonLanguage != null) {
                            // The stored row takes the new name and brief.
                            UpdateBuilder<PersonLanguage, Integer> updatePersonLanguageBuilder = dao.updateBuilder();
                            // SelectArg binds the text as query parameters, so quotes in name or
                            // brief are passed as data. personId and languageKey keep their stored
                            // values.
                            updatePersonLanguageBuilder.updateColumnValue(COLUMN_NAME, new SelectArg(personLanguage.getName()))
                                    .updateColumnValue(COLUMN_BRIEF, new SelectArg(personLanguage.getBrief()));
                            // Matches on the unique pair, not on the row id found above, so the
                            // constraint limits the update to at most one row.
                            updatePersonLanguageBuilder.where()
                                    .eq(COLUMN_PERSON_ID, personLanguage.getPersonId())
                                    .and().eq(COLUMN_LANGUAGE_KEY, personLanguage.languageKey);
                            updatePersonLanguageBuilder.update();
                        } else {
                            // No stored row exists for this pair, so createOrUpdate writes the
                            // item using its own id.
                            dao.createOrUpdate(personLanguage);
                        }
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Returns the row for this personId and languageKey, or null when none exists or the query
     * fails.
     */
    protected static PersonLanguage getPersonLanguage(final int id, final String language) {
        PersonLanguage personLanguage = null;
        try {
            QueryBuilder<PersonLanguage, Integer> queryBuilder = PersonLanguage.getDao().queryBuilder();
            queryBuilder.where().
                    eq(PersonLanguage.COLUMN_PERSON_ID, id).
                    and().
                    eq(PersonLanguage.COLUMN_LANGUAGE_KEY, language);
            personLanguage = queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return personLanguage;
    }

    /**
     * Lists, sorted by name, the people linked to the book with the given role, and returns the
     * first of them. The language is bound as a parameter, while the two ints are placed in the
     * SQL text. An empty result makes get(0) throw; the exception is caught and logged, so the
     * method returns null.
     */
    protected static PersonLanguage getPersonLanguageByBookId(final int bookId, final int personRuleId, final String language) {
        PersonLanguage personLanguage = null;
        try {
            GenericRawResults<PersonLanguage> personLanguages = PersonLanguage.getDao().queryRaw("" +
                            "SELECT DISTINCT PersonLanguage.person_id ,PersonLanguage.name,PersonLanguage.language_key,PersonLanguage.brief FROM PersonLanguage " +
                            "INNER JOIN BookPerson ON PersonLanguage.person_id = BookPerson.person_id " +
                            "WHERE PersonLanguage.language_key = ? AND BookPerson.person_rule_id = " + personRuleId
                            + " AND BookPerson.book_id = " + bookId + " ORDER BY PersonLanguage.name",
                    new RawRowMapper<PersonLanguage>() {
                        @Override
                        public PersonLanguage mapRow(String[] columnNames, String[] resultColumns) {
                            // Objects built from raw columns keep row id 0.
                            return getPersonLanguage(columnNames, resultColumns);
                        }
                    }, language);
            personLanguage = personLanguages.getResults().get(0);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return personLanguage;
    }

    /**
     * Collects, sorted by name, the distinct people who hold the given role on at least one active
     * book whose language_key equals language. Each person's name and brief are taken in that same
     * language, and language is bound to both ? placeholders. Returns null if the query fails.
     */
    protected static List<PersonLanguage> getAllPersons(final String language, final int personRuleId) {
        List<PersonLanguage> persons = null;
        try {
            GenericRawResults<PersonLanguage> personLanguages =
                    PersonLanguage.getDao().queryRaw(
                            "SELECT DISTINCT PersonLanguage.person_id ,PersonLanguage.name," +
                                    "PersonLanguage.language_key,PersonLanguage.brief FROM PersonLanguage " +
                                    "INNER JOIN Person ON PersonLanguage.person_id = Person.id " +
                                    "INNER JOIN BookPerson ON BookPerson.person_id = Person.id " +
                                    "INNER JOIN Book ON BookPerson.book_id = Book.id " +
                                    "WHERE Book.language_key = ? AND PersonLanguage.language_key = ? AND Book.is_active = 1  " +
                                    "AND BookPerson.person_rule_id = " + personRuleId +
                                    " ORDER BY PersonLanguage.name",
                            new RawRowMapper<PersonLanguage>() {
                                @Override
                                public PersonLanguage mapRow(String[] columnNames, String[] resultColumns) {
                                    return getPersonLanguage(columnNames, resultColumns);
                                }
                            }, language, language);
            // getResults reads all rows into a list; an empty list means nothing matched.
            persons = personLanguages.getResults();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return persons;
    }
}
