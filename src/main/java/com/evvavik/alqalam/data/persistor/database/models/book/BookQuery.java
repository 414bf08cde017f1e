/*
 * Reads and writes Book rows through the ORMLite DAO from Book.getDao(), mostly by building raw
 * SQL strings and mapping each result row back to a Book with Book.getBook. Every method except
 * the two status updaters catches any exception, logs its message and falls back to an empty list,
 * a new Book, zero or false, so those callers never see a failure. The two status updaters let
 * exceptions reach the caller. filter runs exactly one query, chosen from its arguments in a fixed
 * order of precedence, and getCondition builds the LIKE clause for its word searches. Every
 * listing query keeps only rows with is_active = 1.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.ui.modules.fragments.SearchMenuFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookQuery {

    private static final String TAG = "BookQuery";

    /**
     * Inserts the book if no row has its id, otherwise overwrites that row; a failure is only
     * logged, so the caller cannot tell it happened.
     */
    protected static void update(Book book) {
        try {
            Book.getDao().createOrUpdate(book);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Saves every book inside one ORMLite batch task and returns true only if the whole batch
     * finished; an exception from any book is logged and reported as false.
     */
    protected static boolean update(final List<Book> bookList) {
        boolean success;
        try {
            final Dao<Book, Integer> dao = Book.getDao();
            // The callable's own return value is not used; success depends only on whether
            // callBatchTasks throws.
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Book book:bookList){
                        dao.createOrUpdate(book);
                    }
                    return true;
                }
            });
            success = true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            success = false;
        }
        return success;
    }

    /**
     * Only the first condition that holds picks the query: category_id > 0, then person_id > 0,
     * then collection_id > 0, then non-empty search_text together with non-empty search_type,
     * otherwise all top-level books. For example, category_id 3 with person_id 7 queries by
     * category alone and ignores the person.
     */
    protected static List<Book> filter(int category_id, int person_id, String search_text, String search_type, String book_language_code, int collection_id) {
         /*
            >1- apply filter by category
            >2- apply filter by person
            >3- apply filter by collection
            >4- apply filter by text search
            >5- just get all books
        */

        try {
            // Category branch: DISTINCT collapses repeated rows from the BooksCategories join, and
            // unlike the person and default branches there is no parent_collection_book_id test,
            // so books inside collections are included.
            if (category_id > 0) {
                return Book.getDao()
                        .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                        + "FROM Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE Book.language_key = '" + book_language_code + "' AND Book.is_active = 1 "
                                        + " AND BooksCategories.category_id = " + category_id, new RawRowMapper<Book>() {
                            // Each row's column names and string values go to Book.getBook, which
                            // builds the Book; every raw Book query in this class selects the same
                            // sixteen columns in the same order.
                            @Override
                            public Book mapRow(String[] strings, String[] strings2) {
                                return Book.getBook(strings, strings2);
                            }
                        }
                        ).getResults();
            } else if (person_id > 0) {
                // Person branch: only books linked to this person through BookPerson and whose
                // parent_collection_book_id is 0.
                return Book.getDao()
                        .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                        + "FROM Book INNER JOIN BookPerson ON Book.id = BookPerson.book_id INNER JOIN Person ON BookPerson.person_id = Person.id WHERE Book.language_key = '" + book_language_code + "' AND Book.is_active = 1 "
                                        + " AND BookPerson.person_id = " + person_id + " And Book.parent_collection_book_id = " + 0, new RawRowMapper<Book>() {
                            @Override
                            public Book mapRow(String[] strings, String[] strings2) {
                                return Book.getBook(strings, strings2);
                            }
                        }
                        ).getResults();
            } else if (collection_id > 0) {
                // Collection branch: the active books whose parent_collection_book_id equals
                // collection_id, with no join.
                return Book.getDao()
                        .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                        + "FROM Book WHERE Book.language_key = '" + book_language_code + "' AND Book.is_active = 1 "
                                        + " AND Book.parent_collection_book_id = " + collection_id, new RawRowMapper<Book>() {
                            @Override
                            public Book mapRow(String[] strings, String[] strings2) {
                                return Book.getBook(strings, strings2);
                            }
                        }
                        ).getResults();
            } else if (!TextUtils.isEmpty(search_text) && !TextUtils.isEmpty(search_type)) {

                // apply string search when search_text field is not empty

                if (search_type.equalsIgnoreCase(SearchMenuFragment.Type.EXACT.name())) {
                    // EXACT treats the whole search_text as one substring of the name; single
                    // quotes are doubled for the SQL literal, so it's becomes '%it''s%'. The inner
                    // join to BooksCategories means a book with no category row is never found by
                    // any text search, and DISTINCT drops repeats for books in several categories.
                    return Book.getDao()
                            .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                            + "FROM Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE Book.language_key = '"
                                            + book_language_code + "' AND Book.is_active = 1 "
                                            + " AND Book.name like '%" + search_text.replace("'", "''") + "%'", new RawRowMapper<Book>() {
                                @Override
                                public Book mapRow(String[] strings, String[] strings2) {
                                    return Book.getBook(strings, strings2);
                                }
                            }
                            ).getResults();
                } else if (search_type.equalsIgnoreCase(SearchMenuFragment.Type.ANY_WORD.name())) {
                    // Trims the text and splits on runs of whitespace, so repeated or leading
                    // spaces yield no empty word whose pattern '%%' would match every name.
                    String[] key_words = search_text.trim().split("\\s+");
                    // ANY_WORD joins the word tests with OR, so a name containing any one of the
                    // words matches.
                    final String filter = getCondition(key_words, "Book", "name", " OR ");
                    return Book.getDao()
                            .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                            + "FROM Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE Book.language_key = '"
                                            + book_language_code + "' AND Book.is_active = 1 "
                                            + filter, new RawRowMapper<Book>() {
                                @Override
                                public Book mapRow(String[] strings, String[] strings2) {
                                    return Book.getBook(strings, strings2);
                                }
                            }

                            ).getResults();
                } else if (search_type.equalsIgnoreCase(SearchMenuFragment.Type.ALL_WORD.name())) {
                    String[] key_words = search_text.split("\\s");
                    // ALL_WORD joins the word tests with AND, so the name must contain every word,
                    // in any order.
                    final String filter = getCondition(key_words, "Book", "name", " AND ");
                    return Book.getDao()
                            .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                            + "FROM Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE Book.language_key = '"
                                            + book_language_code + "' AND Book.is_active = 1 "
                                            + filter, new RawRowMapper<Book>() {
                                @Override
                                public Book mapRow(String[] strings, String[] strings2) {
                                    return Book.getBook(strings, strings2);
                                }
                            }
                            ).getResults();
                }

            } else {
               // Default branch: all active books whose parent_collection_book_id is 0, sorted
               // ascending by updated_date. An empty language code drops the language condition
               // rather than matching an empty key. A null code throws here, and the catch below
               // turns that into an empty list.
               return !book_language_code.isEmpty() ?
                        Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                        + "FROM Book WHERE Book.language_key = '" + book_language_code + "' AND Book.is_active = 1 And Book.parent_collection_book_id = " + 0 + " order by updated_date", new RawRowMapper<Book>() {
                                    @Override
                                    public Book mapRow(String[] strings, String[] strings2) {
                                        return Book.getBook(strings, strings2);
                                    }
                                }
                        ).getResults() :
                        Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                        + "FROM Book WHERE Book.is_active = 1 And Book.parent_collection_book_id = " + 0 + " order by updated_date", new RawRowMapper<Book>() {
                                    @Override
                                    public Book mapRow(String[] strings, String[] strings2) {
                                        return Book.getBook(strings, strings2);
                                    }
                                }
                        ).getResults();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        // Reached after any caught exception, and also when search_type names none of the three
        // search types.
        return new ArrayList<>();
    }

    /**
     * Looks the book up by primary key. ORMLite's queryForId gives null when no row has this id,
     * while a database error gives a new empty Book, so callers must handle both.
     */
    protected static Book getBook(int book_id) {
        try {
            return Book.getDao().queryForId(book_id);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new Book();
    }
    /**
     * Returns the first book whose parent_collection_book_id equals book_id, that is one member of
     * that collection. No ORDER BY fixes which member comes first. queryForFirst gives null when
     * there is none, and an error gives a new Book.
     */
    protected static Book getBookFromCollectios(int book_id) {
        try {
            return Book.getDao().queryBuilder().where().eq("parent_collection_book_id", book_id ).queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new Book();
    }

    /**
     * Counts active books with is_collection 0 across all languages. The row mapper parses the
     * single COUNT column, and get(0) takes the only result row. Any error, including a parse
     * failure, yields 0.
     */
    protected static long getAllBooksCount() {
        long count;
        try {
            count = Book.getDao().queryRaw("SELECT COUNT(DISTINCT Book.id ) FROM Book WHERE Book.is_active = 1 "
                            + " And Book.is_collection = " + 0
                    ,
                    new RawRowMapper<Integer>() {
                        public Integer mapRow(String[] columnNames, String[] resultColumns)
                                throws SQLException {
                            // the count is the only column of the result
                            return Integer.valueOf(resultColumns[0]);
                        }
                    }
                    ).getResults().get(0);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            count = 0;
        }

        return (long) count;
    }

    /**
     * With a non-empty language code, returns every active book in that language, including books
     * inside collections. With a null or empty code it instead returns active books in any
     * language that are linked to at least one Person through BookPerson; DISTINCT removes repeats
     * for books with several people. Errors give an empty list.
     */
    protected static List<Book> getAllBooks(String languageCode) {
        try {
            return !TextUtils.isEmpty(languageCode) ? Book.getDao()
                    .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                    + " FROM Book WHERE Book.language_key = '" + languageCode + "' AND Book.is_active = 1 "
                         , new RawRowMapper<Book>() {
                        @Override
                        public Book mapRow(String[] strings, String[] strings2) {
                            return Book.getBook(strings, strings2);
                        }
                    }
                    ).getResults()
                    :
                    Book.getDao()
                    .queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                    + " FROM Book INNER JOIN BookPerson ON Book.id = BookPerson.book_id INNER JOIN Person ON BookPerson.person_id = Person.id "
                                    + "WHERE Book.is_active = 1 "
                                  , new RawRowMapper<Book>() {
                        @Override
                        public Book mapRow(String[] strings, String[] strings2) {
                            return Book.getBook(strings, strings2);
                        }
                    }

                    ).getResults();


        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new ArrayList<>();
    }

    /**
     * Returns false both when the id is absent and when the lookup throws.
     */
    protected static boolean idExists(int id) {
        boolean exist = false;
        try {
            exist = Book.getDao().idExists(id);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return exist;
    }

    /**
     * Sets is_text_downloaded for one book with a single UPDATE on its id. The idExists check
     * makes an unknown id a no-op rather than an error.
     */
    public static void updateDownloadedStatus(int book_id, boolean downloaded) throws SQLException, Exception {
        if (Book.getDao().idExists(book_id)) {
            UpdateBuilder<Book, Integer> updateBuilder = Book.getDao().updateBuilder();
            updateBuilder.where().eq("id", book_id);
            updateBuilder.updateColumnValue("is_text_downloaded", downloaded);
            updateBuilder.update();
        }

    }

    /**
     * Same pattern as updateDownloadedStatus, applied to the is_favorite column.
     */
    public static void updateFavouriteStatus(int book_id, boolean favourite) throws SQLException, Exception {
        if (Book.getDao().idExists(book_id)) {
            UpdateBuilder<Book, Integer> updateBuilder = Book.getDao().updateBuilder();
            updateBuilder.where().eq("id", book_id);
            updateBuilder.updateColumnValue("is_favorite", favourite);
            updateBuilder.update();
        }

    }

    /**
     * Appends one LIKE test on tableName.columnName per word, joined by logical_operator, with
     * single quotes doubled. For example, ["sun","moon"] with " OR " gives " AND ( Book.name like
     * '%sun%'  OR  Book.name like '%moon%'  ) ". Because of the leading AND, the result must
     * follow an existing WHERE condition. An empty array gives "", which adds no name condition.
     */
    private static String getCondition(String[] key_words, String tableName, String columnName, String logical_operator) {
        String filter = "";
        if (key_words.length > 0) {
            filter = " AND ( " + tableName + "." + columnName + " like '%" + key_words[0].replace("'", "''") + "%' ";
            for (int i = 1; i < key_words.length; i++) {
                filter += logical_operator + " " + tableName + "." + columnName + " like '%" + key_words[i].replace("'", "''") + "%' ";
            }
            filter += " ) ";
        }
        return filter;
    }

    /**
     * Returns active favourite books linked to at least one Person through BookPerson, limited to
     * languageCode unless it is empty.
     */
    public static List<Book> getFavouriteBooks(Context context, String languageCode) {
        // The condition carries its own trailing AND, so the empty case leaves the WHERE clause
        // starting directly with Book.is_active.
        String condition = !languageCode.isEmpty() ? "Book.language_key = '" + languageCode + "' AND " : "";
        try {
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url ,Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key ,Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date "
                                    + " FROM Book INNER JOIN BookPerson ON Book.id = BookPerson.book_id INNER JOIN Person ON BookPerson.person_id = Person.id "
                                    + "WHERE " + condition + "Book.is_active = 1 "
                                    + " AND Book.is_favorite = 1 "
                            , new RawRowMapper<Book>() {
                        @Override
                        public Book mapRow(String[] strings, String[] strings2) {
                            return Book.getBook(strings, strings2);
                        }
                    }
                                    ).getResults();

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return new ArrayList<>();

    }

}
