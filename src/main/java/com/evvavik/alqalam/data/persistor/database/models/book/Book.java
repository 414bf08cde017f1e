/*
 * Represents a book row in the Book table, which can be filled from Gson JSON, from a raw row of
 * strings through getBook, or from an Android Parcel. ORMLite stores the two dates as millisecond
 * longs, and both getBook and the Parcel code use -1 to carry a missing date, turning it back into
 * null. writeToParcel and the Parcel constructor must keep the same field order, because values
 * are read back in exactly the sequence they were written. equals and hashCode depend on id alone,
 * and getDao hands out one DAO cached in sDao.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellevia.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.Date;

@DatabaseTable(tableName = "Book")
public class Book implements Parcelable {
    public static final String TAG = Book.class.getSimpleName();
    /**
     * Single DAO for all callers, set lazily in getDao; volatile so the value written under the
     * lock is visible to other threads.
     */
    private static volatile Dao<Book, Integer> sDao;

    public static final String TABLE_BOOK = "Book";
    /**
     * Gson keys, which differ from several column names, e.g. "collectionId" maps to the
     * parent_collection_book_id column.
     */
    public static final String JSON_ID = "id";
    public static final String JSON_COLLECTION_ID = "collectionId";
    public static final String JSON_BRIEF = "brief";
    public static final String JSON_HAS_TEXT_CONTENT = "hasTextContent";
    public static final String JSON_IS_COLLECTION = "isCollection";
    public static final String JSON_NAME = "name";
    public static final String JSON_IS_ACTIVE = "isActive";
    public static final String JSON_LANGUAGE_KEY = "languageKey";

    public static final String JSON_MAIN_CATEGORY_ID = "mainCategoryId";
    public static final String JSON_ORIGINAL_RELATED_BOOK_ID = "originalRelatedBookId";
    public static final String JSON_UPDATED_DATE = "updatedDate";
    public static final String JSON_CONTENT_UPDATED_DATE = "contentUpdatedDate";
    public static final String JSON_PDF_FILE = "pdfURL";
    public static final String JSON_IMG_FILE = "imageURL";

    /**
     * Column names, also the names getBook looks up in its columns array.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LANGUAGE_KEY = "language_key";
    public static final String COLUMN_BRIEF = "brief";
    public static final String COLUMN_IS_FAVORITE = "is_favorite";
    public static final String COLUMN_IMG_URL = "image_url";
    public static final String COLUMN_PDF_URL = "pdf_url";
    public static final String COLUMN_UPDATED_DATE = "updated_date";
    public static final String COLUMN_CONTENT_UPDATED_DATE = "content_updated_date";
    public static final String COLUMN_IS_DOWNLOADED = "is_text_downloaded";
    public static final String COLUMN_HAS_TEXT_CONTENT = "has_text_content";
    public static final String COLUMN_IS_COLLECTION = "is_collection";
    public static final String COLUMN_PARENT_COLLECTION_BOOK_ID = "parent_collection_book_id";
    public static final String COLUMN_ORIGINAL_RELATED_BOOK_ID = "original_related_book_id";
    public static final String COLUMN_MAIN_CATEGORY_ID = "main_category_id";
    public static final String COLUMN_IS_ACTIVE = "is_active";

    /**
     * Primary key that is not generated, so the id from the JSON or the caller picks the row.
     */
    @SerializedName(value = JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;
    @SerializedName(value = JSON_NAME)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;
    @SerializedName(value = JSON_IS_ACTIVE)
    @DatabaseField(columnName = COLUMN_IS_ACTIVE)
    private boolean isActive;

    @SerializedName(value = JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY)
    private String languageKey;
    @SerializedName(value = JSON_BRIEF)
    @DatabaseField(columnName = COLUMN_BRIEF)
    private String brief;
    @SerializedName(value = JSON_HAS_TEXT_CONTENT)
    @DatabaseField(columnName = COLUMN_HAS_TEXT_CONTENT)
    private boolean hasTextContent;
    @SerializedName(value = JSON_MAIN_CATEGORY_ID)
    @DatabaseField(columnName = COLUMN_MAIN_CATEGORY_ID)
    private Integer mainCategoryId;
    @SerializedName(value = JSON_IS_COLLECTION)
    @DatabaseField(columnName = COLUMN_IS_COLLECTION)
    private boolean isCollection;
    @SerializedName(value = JSON_COLLECTION_ID)
    @DatabaseField(columnName = COLUMN_PARENT_COLLECTION_BOOK_ID)
    private Integer parentCollectionBookId;
    @SerializedName(value = JSON_ORIGINAL_RELATED_BOOK_ID)
    @DatabaseField(columnName = COLUMN_ORIGINAL_RELATED_BOOK_ID)
    private Integer originalRelatedBookId;
    /**
     * DATE_LONG keeps the date as milliseconds in a long column, which is why getBook parses these
     * columns with Long.parseLong.
     */
    @SerializedName(value = JSON_UPDATED_DATE)
    @DatabaseField(columnName = COLUMN_UPDATED_DATE, dataType = DataType.DATE_LONG)
    private Date updatedDate;
    @SerializedName(value = JSON_CONTENT_UPDATED_DATE)
    @DatabaseField(columnName = COLUMN_CONTENT_UPDATED_DATE, dataType = DataType.DATE_LONG)
    private Date contentUpdatedDate;
    @SerializedName(value = JSON_IMG_FILE)
    @DatabaseField(columnName = COLUMN_IMG_URL)
    private String imageUrl;
    @SerializedName(value = JSON_PDF_FILE)
    @DatabaseField(columnName = COLUMN_PDF_URL)
    private String pdfUrl;
    /**
     * These two have no JSON name, so Gson matches them only by their field names.
     */
    @DatabaseField(columnName = COLUMN_IS_DOWNLOADED)
    private boolean isTextDownloaded;
    @DatabaseField(columnName = COLUMN_IS_FAVORITE)
    private boolean isFavorite;

    public Book() {

    }

    /**
     * Takes every field in the order writeToParcel writes them; getBook passes its values through
     * here.
     */
    public Book(Integer id, String name, boolean isActive, String languageKey, String brief, boolean hasTextContent, Integer mainCategoryId, boolean isCollection, Integer parentCollectionBookId, Integer originalRelatedBookId, Date updatedDate, Date contentUpdatedDate, String imageUrl, String pdfUrl, boolean isTextDownloaded, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.isActive = isActive;
        this.languageKey = languageKey;
        this.brief = brief;
        this.hasTextContent = hasTextContent;
        this.mainCategoryId = mainCategoryId;
        this.isCollection = isCollection;
        this.parentCollectionBookId = parentCollectionBookId;
        this.originalRelatedBookId = originalRelatedBookId;
        this.updatedDate = updatedDate;
        this.contentUpdatedDate = contentUpdatedDate;
        this.imageUrl = imageUrl;
        this.pdfUrl = pdfUrl;
        this.isTextDownloaded = isTextDownloaded;
        this.isFavorite = isFavorite;
    }

    /* Builds a book from a raw row, values matched to column names; -1 dates stand for none */
    public static Book getBook(String[] columns, String[] values) {
        // Each value is found at the position of its column name in columns, so both arrays must
        // be parallel and contain every name used here; a missing name gives index -1 and an
        // out-of-bounds exception.
        long updatedDate = Long.parseLong(values[Arrays.asList(columns).indexOf(Book.COLUMN_UPDATED_DATE)]);
        // This value is parsed without a null check, so the row must carry a number here; -1 maps
        // to null.
        Date updateDate = updatedDate == -1 ? null : new Date(updatedDate);
        // A null cell becomes -1, so a missing content date and a stored -1 both end up as null
        // below.
        long contentUpdatedDateMili = values[Arrays.asList(columns).indexOf(Book.COLUMN_CONTENT_UPDATED_DATE)] != null ? Long.parseLong(values[Arrays.asList(columns).indexOf(Book.COLUMN_CONTENT_UPDATED_DATE)]) : -1;
        // Null ids become 0 rather than null, unlike the JSON and Parcel paths, which can keep
        // them null.
        int mainCatId = values[Arrays.asList(columns).indexOf(Book.COLUMN_MAIN_CATEGORY_ID)] != null ? Integer.parseInt(values[Arrays.asList(columns).indexOf(Book.COLUMN_MAIN_CATEGORY_ID)]) : 0;
        int paretCollBookId = values[Arrays.asList(columns).indexOf(Book.COLUMN_PARENT_COLLECTION_BOOK_ID)] != null ? Integer.parseInt(values[Arrays.asList(columns).indexOf(Book.COLUMN_PARENT_COLLECTION_BOOK_ID)]) : 0;
        int origBookId = values[Arrays.asList(columns).indexOf(Book.COLUMN_ORIGINAL_RELATED_BOOK_ID)] != null ? Integer.parseInt(values[Arrays.asList(columns).indexOf(Book.COLUMN_ORIGINAL_RELATED_BOOK_ID)]) : 0;
        Date contentUpdatedDate = contentUpdatedDateMili != -1 ? new Date(contentUpdatedDateMili) : null;
        return new Book(Integer.parseInt(values[Arrays.asList(columns).indexOf(Book.COLUMN_ID)]),
                values[Arrays.asList(columns).indexOf(Book.COLUMN_NAME)],
                values[Arrays.asList(columns).indexOf(Book.COLUMN_IS_ACTIVE)].equalsIgnoreCase("1"),
                values[Arrays.asList(columns).indexOf(Book.COLUMN_LANGUAGE_KEY)],
                values[Arrays.asList(columns).indexOf(Book.COLUMN_BRIEF)],
                values[Arrays.asList(columns).indexOf(Book.COLUMN_HAS_TEXT_CONTENT)].equalsIgnoreCase("1"),
                mainCatId,
                values[Arrays.asList(columns).indexOf(Book.COLUMN_IS_COLLECTION)].equalsIgnoreCase("1"),
                paretCollBookId,
                origBookId,
                updateDate,
                contentUpdatedDate,
                values[Arrays.asList(columns).indexOf(Book.COLUMN_IMG_URL)],
                values[Arrays.asList(columns).indexOf(Book.COLUMN_PDF_URL)],
                values[Arrays.asList(columns).indexOf(Book.COLUMN_IS_DOWNLOADED)].equalsIgnoreCase("1"),
                values[Arrays.asList(columns).indexOf(Book.COLUMN_IS_FAVORITE)].equalsIgnoreCase("1"));
    }

    public static Dao<Book, Integer> getDao() throws Exception {
        // Double-checked locking: the unlocked test skips synchronization once the DAO is set, the
        // locked test stops a second fetch by a thread that also saw null.
        if (sDao == null) {
            synchronized (Book.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Book.class);
                }
            }
        }
        return sDao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Book book = (Book) o;
        // Two books are equal when their ids are equal; id must be non-null here, or this throws.
        return id.equals(book.id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, so a book with a null id can't be put in a
        // hash-based collection.
        return id.hashCode();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isHasTextContent() {
        return hasTextContent;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }

    public Integer getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(Integer mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public Integer getParentCollectionBookId() {
        return parentCollectionBookId;
    }

    public void setParentCollectionBookId(Integer parentCollectionBookId) {
        this.parentCollectionBookId = parentCollectionBookId;
    }

    public Integer getOriginalRelatedBookId() {
        return originalRelatedBookId;
    }

    public void setOriginalRelatedBookId(Integer originalRelatedBookId) {
        this.originalRelatedBookId = originalRelatedBookId;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Date getContentUpdatedDate() {
        return contentUpdatedDate;
    }

    public void setContentUpdatedDate(Date contentUpdatedDate) {
        this.contentUpdatedDate = contentUpdatedDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public boolean isTextDownloaded() {
        return isTextDownloaded;
    }

    public void setTextDownloaded(boolean textDownloaded) {
        isTextDownloaded = textDownloaded;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue carries a type tag, so a null Integer survives the round trip as null.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        // Each boolean travels as one byte, 1 or 0, read back as non-zero means true.
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.languageKey);
        dest.writeString(this.brief);
        dest.writeByte(this.hasTextContent ? (byte) 1 : (byte) 0);
        dest.writeValue(this.mainCategoryId);
        dest.writeByte(this.isCollection ? (byte) 1 : (byte) 0);
        dest.writeValue(this.parentCollectionBookId);
        dest.writeValue(this.originalRelatedBookId);
        // A missing date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.updatedDate != null ? this.updatedDate.getTime() : -1);
        dest.writeLong(this.contentUpdatedDate != null ? this.contentUpdatedDate.getTime() : -1);
        dest.writeString(this.imageUrl);
        dest.writeString(this.pdfUrl);
        dest.writeByte(this.isTextDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
    }

    protected Book(Parcel in) {
        // Reads follow the exact order of writeToParcel; adding, removing or reordering a field on
        // one side only shifts every later value.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.isActive = in.readByte() != 0;
        this.languageKey = in.readString();
        this.brief = in.readString();
        this.hasTextContent = in.readByte() != 0;
        this.mainCategoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollection = in.readByte() != 0;
        this.parentCollectionBookId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.originalRelatedBookId = (Integer) in.readValue(Integer.class.getClassLoader());
        // For example, a written -1 gives a null date, while any other long becomes a Date of that
        // many milliseconds.
        long tmpUpdatedDate = in.readLong();
        this.updatedDate = tmpUpdatedDate == -1 ? null : new Date(tmpUpdatedDate);
        long tmpContentUpdatedDate = in.readLong();
        this.contentUpdatedDate = tmpContentUpdatedDate == -1 ? null : new Date(tmpContentUpdatedDate);
        this.imageUrl = in.readString();
        this.pdfUrl = in.readString();
        this.isTextDownloaded = in.readByte() != 0;
        this.isFavorite = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild books and arrays of books from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
