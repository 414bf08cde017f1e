/*
 * ORMLite table of page bookmarks: one row per book and page, with a generated id and a creation
 * time stored as a long. Static helpers bind the base-class queries to this table.
 * getAllPageNumbers reads back only the page column for a book.
 */
package com.artifex.mupdfdemo.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = BookmarkAnnotationModel.TABLE_NAME)
public class BookmarkAnnotationModel extends BaseAnnotationModel {

	private static final Class CLASS_MODEL = BookmarkAnnotationModel.class;

	public static BaseAnnotationModel get(int bookId, int pageNumber) {
		return BaseAnnotationModel.get(CLASS_MODEL, bookId, pageNumber);
	}

	public static boolean isExist(int bookId, int pageNumber) {
		return BaseAnnotationModel.isExist(CLASS_MODEL, bookId, pageNumber);
	}

	public static List<BaseModel> getAll(int bookId) {
		return BaseModel.getAll(CLASS_MODEL, bookId);
	}

	/**
	 * Selects only the page_number column, so the loaded objects carry just pageNumber. No
	 * ordering is applied. The result is empty, not null, when nothing is found or the query
	 * fails.
	 */
	public static List<Integer> getAllPageNumbers(int bookId) {
		List<Integer> result = new ArrayList<>();
		try {
			Dao<BookmarkAnnotationModel, ?> dao = getDao(CLASS_MODEL);
			QueryBuilder<BookmarkAnnotationModel, ?> queryBuilder = dao.queryBuilder();
			queryBuilder.selectColumns(COLUMN_PAGE_NUMBER).where().eq(COLUMN_BOOK_ID, bookId);

			List<BookmarkAnnotationModel> queriedPages = queryBuilder.query();
			for (BookmarkAnnotationModel page : queriedPages) {
				result.add(page.pageNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void deleteAll(int bookId) {
		BaseModel.deleteAll(CLASS_MODEL, bookId);
	}

	protected static final String TABLE_NAME = "Bookmark";

	private static final String COLUMN_ID = "id";

	private static final String COLUMN_CREATION_DATE = "creation_date";

	/**
	 * generatedId lets the database assign the id on insert.
	 */
	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	private Integer id;

	@DatabaseField(columnName = COLUMN_BOOK_ID)
	private Integer bookId;

	@DatabaseField(columnName = COLUMN_PAGE_NUMBER)
	private Integer pageNumber;

	/**
	 * DATE_LONG stores the date as milliseconds since the epoch in a numeric column.
	 */
	@DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
	private Date creationDate;

	// empty constructor
	public BookmarkAnnotationModel() {
	}

	/**
	 * Stamps the creation time now; the id stays null until the first save assigns it.
	 */
	public BookmarkAnnotationModel(int aBookId, int aPageNumber) {
		bookId = aBookId;
		pageNumber = aPageNumber;
		creationDate = new Date();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

}
