/*
 * Binds the selection toolbar's child views to SelectionTool's fields and handlers once its
 * content exists. Each constructor registers the instance on its own notifier. The first call to
 * onFinishInflate fires that notifier, which runs onViewChanged. onViewChanged looks the views up
 * by id, stores four of them in inherited fields, and attaches click listeners that forward to the
 * parent's handler methods. The build factories cover views created in code rather than inflated:
 * they call onFinishInflate themselves, so binding happens before the instance is returned.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.alqalam.R;

import nl.v.LinearLayout;
import nl.v.RelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectionTool_
    extends SelectionTool
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the lookup and listener wiring run at most once per
     * instance; later calls only reach super.onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier whose only registered listener is this view; calling notifyViewChanged
     * on it is what triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Every constructor runs init_ after super, so the listener is registered before any
     * onFinishInflate call can fire the notifier.
     */
    public SelectionTool_(Context context) {
        super(context);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For code-created views no inflater calls onFinishInflate, so the factory calls it to bind
     * the views before returning the instance typed as SelectionTool.
     */
    public static SelectionTool build(Context context) {
        SelectionTool_ instance_ = new SelectionTool_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // The binding runs before super.onFinishInflate, so the fields are already set when the
        // parent's own finish-inflate logic runs.
        if (!alreadyInflated_ ) {
            alreadyInflated_  = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier the current static one and returns the
        // old one. The registration must happen while the instance's own notifier is current,
        // because that is where the listener is recorded. Restoring the previous notifier
        // afterwards leaves other registrations untouched.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static SelectionTool build(Context context, AttributeSet attrs) {
        SelectionTool_ instance_ = new SelectionTool_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static SelectionTool build(Context context, AttributeSet attrs, int defStyle) {
        SelectionTool_ instance_ = new SelectionTool_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These four lookups go into inherited fields for the parent to use later; an id missing
        // from the layout leaves its field null.
        mShareGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.share_group));
        mHighLightGroup = ((RelativeLayout) hasViews.internalFindViewById(R.id.share_highlight));
        mPlayButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.btn_play));
        highlightIcon = ((ImageView) hasViews.internalFindViewById(R.id.iv_highlight));
        // The remaining views are fetched only to attach click listeners and are not kept after
        // this method.
        View view_back_btn = hasViews.internalFindViewById(R.id.back_btn);
        View view_highlight_btn = hasViews.internalFindViewById(R.id.highlight_btn);
        View view_copy_btn = hasViews.internalFindViewById(R.id.copy_btn);
        View view_btn_email = hasViews.internalFindViewById(R.id.btn_email);
        View view_btn_face = hasViews.internalFindViewById(R.id.btn_face);
        View view_btn_twitter = hasViews.internalFindViewById(R.id.btn_twitter);
        View view_btn_whats = hasViews.internalFindViewById(R.id.btn_whats);
        View view_btn_share = hasViews.internalFindViewById(R.id.btn_share);
        View view_tool_delete = hasViews.internalFindViewById(R.id.tool_delete);
        View view_tool_pen = hasViews.internalFindViewById(R.id.tool_pen);
        View view_color_pink = hasViews.internalFindViewById(R.id.color_pink);
        View view_color_green = hasViews.internalFindViewById(R.id.color_green);
        View view_color_orange = hasViews.internalFindViewById(R.id.color_orange);
        View view_color_blue = hasViews.internalFindViewById(R.id.color_blue);
        View view_color_yellow = hasViews.internalFindViewById(R.id.color_yellow);
        {
            // Every listener is attached only when its view was found, so a layout without one of
            // these buttons simply gets no handler for it instead of failing.
            if (view_back_btn!= null) {
                view_back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.backClicked();
                    }
                });
            }
            if (view_highlight_btn!= null) {
                view_highlight_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.highlight_btnClicked();
                    }
                });
            }
            if (view_copy_btn!= null) {
                view_copy_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.copy_btn();
                    }
                });
            }
            if (view_btn_email!= null) {
                view_btn_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.btn_email();
                    }
                });
            }
            if (view_btn_face!= null) {
                view_btn_face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.btn_face();
                    }
                });
            }
            if (view_btn_twitter!= null) {
                view_btn_twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.btn_twitter();
                    }
                });
            }
            if (view_btn_whats!= null) {
                view_btn_whats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.whats();
                    }
                });
            }
            // The play button is the one listener attached through the stored field rather than a
            // local, behind the same null check.
            if (mPlayButton!= null) {
                mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.playSound();
                    }
                });
            }
            if (view_btn_share!= null) {
                view_btn_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.share();
                    }
                });
            }
            if (view_tool_delete!= null) {
                view_tool_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.delete();
                    }
                });
            }
            if (view_tool_pen!= null) {
                view_tool_pen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.tool_pen();
                    }
                });
            }
            // The five color buttons each forward to their own handler method on the parent.
            if (view_color_pink!= null) {
                view_color_pink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.color_pink();
                    }
                });
            }
            if (view_color_green!= null) {
                view_color_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.color_green();
                    }
                });
            }
            if (view_color_orange!= null) {
                view_color_orange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.color_orange();
                    }
                });
            }
            if (view_color_blue!= null) {
                view_color_blue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.color_blue();
                    }
                });
            }
            if (view_color_yellow!= null) {
                view_color_yellow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectionTool_.this.color_yellow();
                    }
                });
            }
        }
    }

}
