/*
 * Search bar view built from an EditText with a hint overlay, a search icon and a close button,
 * which reports text changes and close taps to one ISearchListener. When the box gains focus, the
 * hint is hidden and the icon's align-parent-right rule is dropped; when it loses focus with blank
 * text, both are restored. afterTextChanged shows either the close icon or the search icon,
 * depending on whether the text is empty, and forwards the text. closeClicked clears the text,
 * drops focus and notifies the listener.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class SearchWidget extends RelativeLayout implements View.OnFocusChangeListener, TextWatcher {

    @ViewById(R.id.close_btn)
    ImageView mCloseIcon;
    @ViewById(R.id.back_view)
    RelativeLayout mBackView;
    @ViewById(R.id.search_ic)
    ImageView mSearchIcon;
    @ViewById(R.id.hint)
    TextView mHint;
    @ViewById(R.id.box)
    EditText mSearchBox;
    /**
     * Optional: every callback checks it for null, so events before setSearchListener are dropped.
     */
    ISearchListener mISearchListener;

    public SearchWidget(Context context) {
        super(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterviews() {
        // Starts unfocused so the hint and right-aligned icon are the initial look. The listeners
        // are attached only after this, so this clearFocus does not reach onFocusChange.
        mSearchBox.clearFocus();
        mSearchBox.setSelected(false);
        mSearchIcon.setFocusable(true);
        mSearchBox.setOnFocusChangeListener(this);
        mSearchBox.addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mHint.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mSearchIcon.getLayoutParams();
            try {
                //drop the align-parent-right rule of the search icon
                params.removeRule(ALIGN_PARENT_RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Changed LayoutParams take effect only on a layout pass, so the container is asked to
            // lay out again.
            mBackView.requestLayout();
        } else {
            // Whitespace-only text counts as empty here, so the hint returns. afterTextChanged
            // does not trim, so text of "  " still shows the close icon.
            if (TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
                mHint.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mSearchIcon.getLayoutParams();
                params.addRule(ALIGN_PARENT_RIGHT);
                mBackView.requestLayout();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("textSearch", "beforeTextChanged:" + s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("textSearch", "onTextChanged:" + s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the box's current text rather than the Editable argument.
        final String keyStr = mSearchBox.getText().toString();
        Log.i("textSearch", "afterTextChanged:" + keyStr);
        // Example: typing "a" shows the close icon and hides the search icon; deleting back to ""
        // swaps them again.
        if (!TextUtils.isEmpty(keyStr)) {
            mCloseIcon.setVisibility(VISIBLE);
            mSearchIcon.setVisibility(GONE);
        } else {
            mCloseIcon.setVisibility(GONE);
            mSearchIcon.setVisibility(VISIBLE);
        }
        if (mISearchListener != null)
            mISearchListener.onTextChanged(keyStr);
    }

    @Click(R.id.close_btn)
    protected void closeClicked() {
        // setText("") runs afterTextChanged, so the listener receives onTextChanged("") before
        // onCloseClicked(""). clearFocus can then fire onFocusChange, which restores the hint
        // because the text is now empty.
        mSearchBox.setText("");
        mSearchBox.clearFocus();
        if (mISearchListener != null)
            mISearchListener.onCloseClicked("");
    }

    public void reset() {
        closeClicked();
    }

    public void setHint(String hint) {
        mHint.setText(hint);
    }

    public void setSearchListener(ISearchListener listener) {
        this.mISearchListener = listener;
    }

    public void requestFocusForEdit() {

        Log.i("search", "requestFocusForEdit");
        // Clearing first means that, if the box already had focus, it is lost and gained again, so
        // onFocusChange runs with hasFocus true.
        mSearchBox.clearFocus();
        mSearchBox.requestFocus();
    }

    public boolean isCloseBtnShown() {
        // True exactly when afterTextChanged last saw non-empty text, or when close_btn was left
        // visible in the layout and no text change has happened yet.
        return mCloseIcon.getVisibility() == View.VISIBLE;
    }

    public interface ISearchListener {
        void onTextChanged(CharSequence s);

        void onCloseClicked(CharSequence s);
    }
}
