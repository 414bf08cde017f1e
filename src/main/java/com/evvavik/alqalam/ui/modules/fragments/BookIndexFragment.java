/*
 * Builds the table of contents for one book and shows it as a flat, indented list. onCreate loads
 * the book with its indexes, chapters, subjects, H4 and H5 rows, and links each level to its
 * parent by matching parent ids to web ids. It then walks the tree depth-first into TitleBuilder
 * rows, each holding a title, a level and a page number looked up in the host's page map. The host
 * activity must implement IHolderActivity, since onAttach casts it and onCreate reads its pages.
 * Both the back button and any ShowPage event close the host.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.ui.modules.activities.IHolderActivity;
import com.mellevia.recycleview.LinearDividerItemDecoration;
import com.mellevia.recycleview.ReadyListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import my.smart.reader.models.DataSource;
import my.smart.reader.models.Page;

import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_book_index)
public class BookIndexFragment extends Fragment {

    @ViewById(R.id.back)
    TextView mBack;
    @ViewById(R.id.book_title)
    TextView mTitle;
    @ViewById(R.id.list)
    ReadyListView mList;
    @ViewById(R.id.header)
    View mHeader;

    @FragmentArg
    protected Integer mBookId;
    @FragmentArg
    HashMap<Integer, Page> mPages;
    @FragmentArg
    boolean mShowHeader = true;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private IHolderActivity mIHolderActivity;
    Book mBook;
    List<Index> mBookData;
    /**
     * Flattened rows in display order, filled in onCreate and handed to the list in
     * afterInitialize.
     */
    List<TitleBuilder> mTitleBuilderList = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any mPages argument, because arguments are injected before this method runs.
        mPages = mIHolderActivity.getPages();
        Long getDataStart = System.currentTimeMillis();
        getData();
        Log.i("testgetData" , "getData:"+(System.currentTimeMillis() - getDataStart));
        Long processStart = System.currentTimeMillis();
        // Cleared so that a second onCreate on the same instance does not append duplicate rows.
        mTitleBuilderList.clear();
        // The raw cast lets the index list be walked as DataSource items. Each Index must
        // therefore be a DataSource, or the loop throws ClassCastException.
        processTitles((List) mBookData , mTitleBuilderList);
        Log.i("testgetData" , "processTitles:"+(System.currentTimeMillis() - processStart));
    }

    @AfterViews
    protected void afterInitialize(){
        // The default is true, so the header is hidden only when the argument sets it to false.
        if (!mShowHeader)
            mHeader.setVisibility(View.GONE);

        // Relies on getData having loaded mBook in onCreate, which runs before the views are
        // bound.
        mTitle.setText(mBook.getName());
        mList.setRowItemResId(R.layout.row_book_index);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        mList.setData(mTitleBuilderList);
        mList.create();
    }

    /**
     * Pre-order walk: each node's row is added before its children's rows, so a child sits
     * directly under its parent. Example: an index whose children are A and B, where A has child
     * S, gives the rows index, A, S, B.
     */
    private void processTitles(List<DataSource> dataSourceList , List<TitleBuilder> titleBuilderList) {
        for (DataSource dataSource: dataSourceList){

            titleBuilderList.add(
                    new TitleBuilder(
                            dataSource.getDataSourceTitle(),
                            dataSource.getDataSourceLevel(),
                            getgetPageNumber(dataSource.getDataSourceContentType() ,
                                    dataSource.getDataSourceContentId())));

            // A null child list and an empty one both end the recursion for this branch.
            if (dataSource.getDataSourceChilds() != null
                    && ! dataSource.getDataSourceChilds().isEmpty()){
                processTitles(dataSource.getDataSourceChilds() , titleBuilderList);
            }
        }
    }

    /**
     * One list row. identation is the DataSource level, and pageNum is -1 when there is no page
     * map and 0 when no page matches.
     */
    public class TitleBuilder{
        public String mTitle;
        public int identation;
        public int pageNum;
        public TitleBuilder(String title , int i , int pgNum){
            mTitle = title;
            identation = i;
            pageNum = pgNum;
        }
    }

    @Click(R.id.back)
    protected void backClick(){
        if (mIHolderActivity != null){
            mIHolderActivity.finishActivity();
        }
    }

    /**
     * Loads every level for the book, then links them bottom-up by comparing each child's parent
     * id with each candidate parent's web id. This nested scan costs parents times children
     * comparisons. A child whose parent id matches no row in the level above is left out of the
     * tree, and a child that matches several parents is added to each of them.
     */
    private void getData(){
        mBook = BooksPersistor.getBook(mBookId);
        mBookData = IndexPersistor.getIndexesOfBook(mBookId);
        List<Chapter> chapters = ChaptersPersistor.getChaptersOfBook(mBookId);
        List<Subject> subjects = SubjectsPersistor.getSubjectsOfBook(mBookId);
        List<H4> h4s = H4Persistor.getH4sOfBook(mBookId);
        List<H5> h5s = H5Persistor.getH5sOfBook(mBookId);

        // With no index rows there is nothing to hang the other levels from, so the linking is
        // skipped.
        if (mBookData == null || mBookData.isEmpty())
            return;

        for (H4 h4: h4s){
            List<H5> subH4s = new LinkedList<>();
            for (H5 h5: h5s){
                if (h5.getParentId().equals(h4.getWebId())){
                    subH4s.add(h5);
                }
            }
            h4.setH5(subH4s);
        }

        for (Subject subject: subjects){
            List<H4> subSubjects = new LinkedList<>();
            for (H4 h4: h4s){
                if (h4.getParentId().equals(subject.getWebId())){
                    subSubjects.add(h4);
                }
            }
            subject.setH4(subSubjects);
        }

        for (Chapter chapter: chapters){
            List<Subject> subChapters = new LinkedList<>();
            for (Subject subject: subjects){
                if (subject.getParentId().equals(chapter.getWebId())){
                    subChapters.add(subject);
                }
            }
            chapter.setSubjects(subChapters);
        }

        for (Index index: mBookData){
            List<Chapter> subIndexes = new LinkedList<>();
            for (Chapter chapter: chapters){
                if (chapter.getParentId().equals(index.getWebId())){
                    subIndexes.add(chapter);
                }
            }
            index.setChapters(subIndexes);
        }
    }

    /**
     * Returns the key of a page that begins exactly at the start of the given content, meaning
     * start offset 0, with the same content id and a content type equal ignoring case. Example:
     * with mPages {12: page(type chapter, id 7, offset 0)}, ("Chapter", 7) returns 12 and
     * ("Chapter", 8) returns 0. HashMap order is not fixed, so if several pages match, which key
     * is returned is not defined.
     */
    int getgetPageNumber(String dataSourceContentType, int dataSourceContentId){
        if (mPages == null)
            return -1;

        int pgNum = 0;
        for (Map.Entry<Integer, Page> entry: mPages.entrySet()){
            if (entry.getValue().getStartOffset() == 0 &&
                    dataSourceContentId == entry.getValue().getContentId()
                    && entry.getValue().getContentType().equalsIgnoreCase(dataSourceContentType)){
                pgNum =  entry.getKey();
                break;
            }
        }
        return pgNum;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement IHolderActivity.
        mIHolderActivity = (IHolderActivity) activity;
        // Paired with the unregister in onDetach, so events reach the fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIHolderActivity = null;
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.ShowPage showPage) {
        if (mIHolderActivity != null) {
            mIHolderActivity.finishActivity();
        }
    }
}
