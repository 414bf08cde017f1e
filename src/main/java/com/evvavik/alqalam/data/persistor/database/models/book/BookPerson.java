/*
 * Maps one link between a book, a person and that person's role to a row of the BookPerson table,
 * fills it from JSON through the Gson names, and passes it as a Parcelable. The generated id is
 * the key, while book, person and role together form a unique combination. A single DAO, built
 * lazily by getDao, is shared by the query code.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = BookPerson.TABLE_BOOK_PERSON)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookPerson implements Parcelable {

    public static final String TAG = "BookPerson";
    // JSON Strings
    public static final String JSON_BOOK_ID        = "bookId";
    public static final String JSON_PERSON_ID      = "personId";
    public static final String JSON_PERSON_RULE_ID = "personType";

    public static final String TABLE_BOOK_PERSON = "BookPerson";
    public static final String COLUMN_BOOK_ID    = "book_id";
    public static final String COLUMN_PERSON_ID  = "person_id";
    public static final String COLUMN_PERSON_RULE_ID = "person_rule_id";



    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Boxed so that a missing book id stays null; update in the query class skips such entries.
     */
    @DatabaseField(columnName = COLUMN_BOOK_ID, uniqueCombo = true)
    @SerializedName(JSON_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_PERSON_ID, uniqueCombo = true)
    @SerializedName(JSON_PERSON_ID)
    private int personId;

    @DatabaseField(columnName = COLUMN_PERSON_RULE_ID, uniqueCombo = true)
    @SerializedName(JSON_PERSON_RULE_ID)
    private int personRuleId;

    /**
     * Set once under the class lock; volatile lets threads that read it without the lock see the
     * finished DAO.
     */
    private static volatile Dao<BookPerson, Integer> sDao;

    public BookPerson(){}

    /**
     * Arguments come in the order book, role, person, which differs from the field order, so
     * callers must pass the role second.
     */
    public BookPerson(Integer bookId, int personRuleId, int personId) {
        this.bookId = bookId;
        this.personRuleId = personRuleId;
        this.personId = personId;
    }

    /**
     * Only the first callers enter the lock, and the inner check lets just one of them build the
     * DAO; later calls return the cached one. Helper failures pass to the caller.
     */
    public static Dao<BookPerson, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (BookPerson.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(BookPerson.class);
                }
            }
        }
        return sDao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getPersonRuleId() {
        return personRuleId;
    }

    public void setPersonRuleId(int personRuleId) {
        this.personRuleId = personRuleId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is not parcelled, so a copy read back has id 0; writeValue keeps a null book id
        // null.
        dest.writeValue(this.bookId);
        dest.writeInt(this.personId);
        dest.writeInt(this.personRuleId);
    }

    protected BookPerson(Parcel in) {
        // Must read in the write order book, person, role; person and role are both ints, so
        // swapping their reads would silently exchange them.
        this.bookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.personId = in.readInt();
        this.personRuleId = in.readInt();
    }

    public static final Creator<BookPerson> CREATOR = new Creator<BookPerson>() {
        @Override
        public BookPerson createFromParcel(Parcel source) {
            return new BookPerson(source);
        }

        @Override
        public BookPerson[] newArray(int size) {
            return new BookPerson[size];
        }
    };
}
