/*
 * ORMLite table mapping a ligature string to the list of page indices where it occurs, per book.
 * The list is stored in one serialized column. Static helpers query by book, or by book and
 * ligature text together.
 */
package com.artifex.mupdfdemo.database;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = LigatureIndexModel.TABLE_NAME)
public class LigatureIndexModel extends BaseModel {

	private static final Class CLASS_MODEL = LigatureIndexModel.class;

	public static List<BaseModel> getAll(int bookId) {
		return BaseModel.getAll(CLASS_MODEL, bookId);
	}

	public static void deleteAll(int bookId) {
		BaseModel.deleteAll(CLASS_MODEL, bookId);
	}

	/**
	 * Counts as present only if a row exists and its stored page list is non-empty, so a ligature
	 * saved with an empty list is reported as absent.
	 */
	public static boolean isExist(int bookId, String ligatureText) {
		LigatureIndexModel model = get(bookId, ligatureText);
		return model != null && model.getPagesIndices() != null && model.getPagesIndices().size() > 0;
	}

	/**
	 * Returns the first row for the book and text, or null when there is none or the query fails.
	 * If several rows share the text, no ordering decides which one comes first.
	 */
	public static LigatureIndexModel get(int bookId, String ligatureText) {
		LigatureIndexModel result = null;
		try {
			QueryBuilder<LigatureIndexModel, ?> queryBuilder = getDao(CLASS_MODEL).queryBuilder();
			queryBuilder.where().eq(COLUMN_BOOK_ID, bookId).and().eq(LigatureIndexModel.COLUMN_LIGATURE_TEXT, ligatureText);
			result = queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}

	protected static final String TABLE_NAME = "LigatureIndex";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_LIGATURE_TEXT = "ligature_text";
	private static final String COLUMN_PAGES_INDICES = "pages";

	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	private Integer id;

	@DatabaseField(columnName = COLUMN_LIGATURE_TEXT)
	private String ligatureText;

	/**
	 * SERIALIZABLE writes the whole ArrayList as Java-serialized bytes, so this column cannot be
	 * filtered by page in SQL.
	 */
	@DatabaseField(columnName = COLUMN_PAGES_INDICES, dataType = DataType.SERIALIZABLE)
	private ArrayList<Integer> pagesIndices;

	@DatabaseField(columnName = BaseModel.COLUMN_BOOK_ID)
	private Integer bookId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLigatureText() {
		return ligatureText;
	}

	public void setLigatureText(String ligatureText) {
		this.ligatureText = ligatureText;
	}

	public ArrayList<Integer> getPagesIndices() {
		return pagesIndices;
	}

	public void setPagesIndices(ArrayList<Integer> pagesIndices) {
		this.pagesIndices = pagesIndices;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

}
