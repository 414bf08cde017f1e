/*
 * Builds one scrolling list for a book, of a kind chosen by a fragment argument: the book's index
 * tree, its marks, or its highlights. Once the views are bound, initList picks an empty-view
 * layout and loads the data for that kind. It then fills the shared mDailogContents list with
 * FragmentContent rows and hands that list to the list view. Every row's page number comes from
 * scanning the static page map held by ReaderOnePageActivity, so the rows reflect whatever pages
 * that map held when the list was built.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import my.smart.reader.models.DataSource;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.view_list_view)
public class BookTextListFragment extends Fragment
{
	/**
	 * Selects which data the list loads; each built row also carries the kind it came from.
	 */
	public enum FragmentType
	{
		MARKS, NOTES, INDEX_PAGE
	}

	/**
	 * Read from the fragment arguments before initList runs; only MARKS, NOTES and INDEX_PAGE load
	 * data.
	 */
	@FragmentArg
	public FragmentType mTYpe;

	/**
	 * Unboxed when passed to getData, so the INDEX_PAGE kind needs this argument set.
	 */
	@FragmentArg
	public Integer mBookID;

	/**
	 * Defaults to false, so the header is hidden unless the argument sets it to true.
	 */
	@FragmentArg
	public boolean isHeaderShown = false;

	@ViewById(R.id.list)
	ReadyListView mList;
	@ViewById(R.id.toolbar)
	View mHeader;

	/**
	 * Row list shared by all three builders; each builder clears it before adding, so rows never
	 * pile up across kinds.
	 */
	List<FragmentContent> mDailogContents = new LinkedList<FragmentContent>();

	/**
	 * Filled only by getData, which runs only for the INDEX_PAGE kind.
	 */
	List<Index> mBookIndexes;
	List<Chapter> mBookChapters;
	List<Subject> mBookSubjects;

	@AfterViews
	protected void initList()
	{
		if (!isHeaderShown)
		{
			mHeader.setVisibility(View.GONE);
		}
		if (mTYpe == FragmentType.MARKS)
		{
			mList.setEmptyViewRes(R.layout.empty_mark_view);
		}
		else if (mTYpe == FragmentType.NOTES)
		{
			mList.setEmptyViewRes(R.layout.empty_note_view);
		}
		else
		{
			mList.setEmptyViewRes(R.layout.empty_view);
		}
		mList.setRowItemResId(R.layout.view_text_3_row);
		mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
		// For the index kind, getData links the tree and createIndexDialgod flattens it into rows.
		if (mTYpe == FragmentType.INDEX_PAGE)
		{
			getData(mBookID);
			createIndexDialgod();
			mList.setRowItemResId(R.layout.view_text_3_row);
			mList.setData(mDailogContents);
			mList.create();
		}
		else if (mTYpe == FragmentType.MARKS)
		{
			List<Mark> mMarks = Mark.getAll(mBookID);
			createMarks(mMarks);
			mList.setData(mDailogContents);
			mList.create();
		}
		else if (mTYpe == FragmentType.NOTES)
		{
			List<Highlight> mHiglights = Highlight.getAll(mBookID);
			createHighLight(mHiglights);
			mList.setData(mDailogContents);
			mList.create();
		}

	}

	/**
	 * Loads indexes, chapters and subjects, then gives each chapter its subjects and each index
	 * its chapters, matching a child's parent id to the parent's web id. Every child is compared
	 * with every parent, so the work grows with the product of the two counts. With no indexes it
	 * returns before linking anything.
	 */
	private void getData(int bookId)
	{
		this.mBookIndexes = IndexPersistor.getIndexesOfBook(bookId);
		this.mBookChapters = ChaptersPersistor.getChaptersOfBook(bookId);
		this.mBookSubjects = SubjectsPersistor.getSubjectsOfBook(bookId);
		if (this.mBookIndexes == null || this.mBookIndexes.isEmpty()) { return; }
		for (Chapter currentChapter : mBookChapters)
		{
			List<Subject> relatedSubjects = new LinkedList<Subject>();
			for (Subject currentSubject : mBookSubjects)
			{
				// equals is called on the subject's parent id, so each subject needs a non-null
				// one here.
				if (currentSubject.getParentId().equals(currentChapter.getWebId()))
				{
					relatedSubjects.add(currentSubject);
				}
			}
			// A fresh list is set on every run, so earlier links are replaced rather than added
			// to.
			currentChapter.setSubjects(relatedSubjects);
		}
		for (Index currentIndex : mBookIndexes)
		{

			List<Chapter> relatedChapters = new LinkedList<Chapter>();
			for (Chapter currentChapter : mBookChapters)
			{
				if (currentChapter.getParentId().equals(currentIndex.getWebId()))
				{
					relatedChapters.add(currentChapter);
				}
			}
			currentIndex.setChapters(relatedChapters);
		}

	}

	private void createIndexDialgod()
	{
		mDailogContents.clear();
		processData(mBookIndexes);
	}

	/**
	 * Returns the key of the first page, in the map's iteration order, whose start offset is 0,
	 * whose content id equals the second argument and whose content type matches ignoring case. It
	 * returns -1 when there is no map and 0 when no page matches. Example: map {5: page of type
	 * "chapter", content id 12, start offset 0} and call ("CHAPTER", 12) gives 5.
	 */
	int getgetPageNumber(String contentType, int startOffset)
	{
		int pageNumber = 0;
		if (ReaderOnePageActivity.mPagesMap == null) { return -1; }
		for (Map.Entry<Integer, Page> page : ReaderOnePageActivity.mPagesMap.entrySet())
		{
			if (page.getValue().getStartOffset() == 0 && (startOffset == page.getValue().getContentId()) && (page.getValue().getContentType().equalsIgnoreCase(contentType)))
			{
				pageNumber = page.getKey();
				break;
			}
		}
		return pageNumber;
	}

	/**
	 * Flattens the tree depth first, adding each node's row before its children's rows, so the
	 * list reads like a table of contents. Example: a level-1 "Part" holding a level-2 "Intro"
	 * gives the titles " Part" then "  Intro".
	 */
	private void processData(List<? extends DataSource> source)
	{
		for (DataSource currentSource : source)
		{
			FragmentContent currentContent = new FragmentContent();
			String offset = "";
			// indent the title according to its depth in the index tree
			if (currentSource.getDataSourceLevel() == 3)
			{
				offset = "   ";
			}
			else if (currentSource.getDataSourceLevel() == 2)
			{
				offset = "  ";
			}
			else
			{
				offset = " ";
			}
			currentContent.mTitle = offset + currentSource.getDataSourceTitle();
			currentContent.mType = FragmentType.INDEX_PAGE;
			int pageNumber = getgetPageNumber(currentSource.getDataSourceContentType(), currentSource.getDataSourceContentId());
			// The shown value is the page number as text, so it is "-1" when the page map is
			// missing and "0" when no page matched.
			currentContent.mValue = pageNumber + "";
			currentContent.pageNum = pageNumber;
			currentContent.level = currentSource.getDataSourceLevel();
			mDailogContents.add(currentContent);

			if (currentSource.getDataSourceChilds() != null && !currentSource.getDataSourceChilds().isEmpty())
			{
				processData(currentSource.getDataSourceChilds());
			}
		}
	}

	/**
	 * Each mark becomes a row titled with the localized page word and its page number, with the
	 * mark's creation date as the value. Example: a mark on page 14 gets the title "<page word>
	 * 14".
	 */
	private void createMarks(List<Mark> marks)
	{
		mDailogContents.clear();
		int pageNumber = 0;
		String pageWord = getString(R.string.page);
		for (Mark mark : marks)
		{
			FragmentContent mContent = new FragmentContent();
			mContent.mType = FragmentType.MARKS;
			mContent.mValue = mark.getCreationDate(true);
			pageNumber = getPageFromMark(mark);
			mContent.pageNum = pageNumber;
			mContent.mTitle = pageWord + " " + pageNumber;
			mDailogContents.add(mContent);

		}
	}

	/**
	 * Finds a page whose content id and type match and whose offset range holds the mark's start
	 * offset, both ends inclusive. There is no break, so when several pages match, the last one in
	 * iteration order wins; 0 when none match. Example: pages 3 [0,499] and 4 [500,999] of one
	 * content, mark start 500 gives 4.
	 */
	private int getPageFromMark(Mark currentMark)
	{
		int pageNumber = 0;
		for (Map.Entry<Integer, Page> currentPage : ReaderOnePageActivity.mPagesMap.entrySet())
		{
			Page page = currentPage.getValue();
			if (page.getContentId().equals(currentMark.getContentId()) && page.getContentType().equalsIgnoreCase(currentMark.getContentType())
					&& page.getStartOffset() <= currentMark.getStartOffset()
					&& page.getEndOffset() >= currentMark.getStartOffset())
			{
				pageNumber = currentPage.getKey();
			}
		}
		return pageNumber;
	}

	/**
	 * Each highlight becomes a row whose title is the highlighted text and whose value is its
	 * creation date.
	 */
	private void createHighLight(List<Highlight> heighlights)
	{
		mDailogContents.clear();
		for (Highlight heighlight : heighlights)
		{
			FragmentContent fContent = new FragmentContent();
			fContent.mType = FragmentType.NOTES;
			fContent.mValue = heighlight.getCreationDate(true);
			fContent.mTitle = heighlight.getHighlightedContent();
			int pageNumber = getPageFromHiglight(heighlight);
			fContent.pageNum = pageNumber;
			mDailogContents.add(fContent);
		}
	}

	/**
	 * The whole highlight must fit inside one page: its start is at or after the page start and
	 * its end at or before the page end. The first match ends the scan. Example: page [0,499] and
	 * a highlight from 480 to 520 match nothing, so the result is 0.
	 */
	private int getPageFromHiglight(Highlight currentHighLigth)
	{
		int pageNumber = 0;
		for (Map.Entry<Integer, Page> currentPage : ReaderOnePageActivity.mPagesMap.entrySet())
		{
			Page page = currentPage.getValue();
			if (page.getContentId().equals(currentHighLigth.getContentId()) && page.getContentType().equalsIgnoreCase(currentHighLigth.getContentType())
					&& page.getStartOffset() <= currentHighLigth.getStartOffset()
					&& page.getEndOffset() >= currentHighLigth.getEndOffset())
			{
				pageNumber = currentPage.getKey();
				break;
			}
		}
		return pageNumber;
	}

	/**
	 * One list row; level stays at its default 1 for mark and note rows, and only index rows set
	 * it.
	 */
	public static class FragmentContent
	{
		public int level = 1;
		public String mTitle;
		public String mValue;
		public FragmentType mType;
		public int pageNum;
	}
}
