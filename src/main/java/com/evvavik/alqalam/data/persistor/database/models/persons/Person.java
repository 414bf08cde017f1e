/*
 * Models a person record that Jackson fills from JSON, ORMLite stores in the Person table, and
 * Android passes between components as a Parcelable. The id read from JSON's personId is the
 * table's primary key and is not generated, so createOrUpdate in the static update methods matches
 * rows by that id. These methods share one lazily created Dao and log errors instead of throwing.
 */
package com.evvavik.alqalam.data.persistor.database.models.persons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unknown JSON properties are ignored, so extra fields in the input don't fail deserialisation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Person.TABLE_PERSON)
public class Person implements Parcelable {

    public static final String JSON_ID = "personId";
    public static final String COLUMN_ID = "id";
    public static final String JSON_IMAGE_URL = "imgURL";
    public static final String COLUMN_IMAGE_URL = "image_url";
    private static final String TAG = Person.class.getName();
    public static final String TABLE_PERSON = "Person";

    /**
     * Cached Dao shared by all callers. It is volatile so that the double-checked initialisation
     * in getDao publishes a fully built instance to other threads.
     */
    private static volatile Dao<Person, Integer> sDao;

    @JsonProperty(JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @JsonProperty(JSON_IMAGE_URL)
    @DatabaseField(columnName = COLUMN_IMAGE_URL)
    private String imageURL;

    public Person() {
    }

    public Person(Integer id, String imageURL) {
        this.id = id;
        this.imageURL = imageURL;
    }

    /**
     * This is {@link #sDao} getter/initializer.
     * <br/>
     * instead of doing getDefaultInstance() every time, we can create static Dao instance here.
     *
     * @return {@link Dao}
     */
    public static Dao<Person, Integer> getDao() throws Exception {
        // The second null check inside the lock stops two threads that both saw null from each
        // fetching a Dao.
        if (sDao == null) {
            synchronized (Person.class) {
                if (sDao == null) {
                    DataBaseHelper helper = DataBaseHelper.getDefaultInstance();
                    sDao = helper.getDao(Person.class);
                }
            }
        }
        return sDao;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because id is an Integer that may be null. The parcel constructor
        // must read the fields back in this same order.
        dest.writeValue(this.id);
        dest.writeString(this.imageURL);
    }

    protected Person(Parcel in) {
        // Reads in the order writeToParcel wrote: id first, then imageURL.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageURL = in.readString();
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    protected static void update(final Person person) {
        try {
            final Dao<Person, Integer> dao = Person.getDao();

            dao.createOrUpdate(person);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Writes every person inside one callBatchTasks call. Any exception stops the loop and is
     * logged, and the method returns false.
     */
    protected static boolean update(final List<Person> personList) {
        try {
            final Dao<Person, Integer> dao = Person.getDao();

            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Person person : personList) {
                        dao.createOrUpdate(person);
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
     * Primary-key lookup on the personId from JSON; returns null when the row is absent or on
     * error.
     */
    protected static Person getPerson(final int id) {
        Person person = null;
        try {
            person = Person.getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return person;
    }

    protected static List<Person> getAllPersons(final String language) {
        return null;
    }
}
