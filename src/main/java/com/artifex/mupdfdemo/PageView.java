/*
 * A ViewGroup that renders one document page into a bitmap fitted to its size, draws search boxes
 * over it, and places NoteView children on it. Rectangles are kept in page units and multiplied by
 * scale for the screen. Rendering needs both a page and a non-zero size, so it is tried from
 * setPage and again from onSizeChanged. A long press is turned back into page units and reported
 * as a new-note area.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.database.BaseAnnotationModel;
import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.database.NoteAnnotationModel;

/**
 * Shows one page of the document, fitted to the view, with its notes as NoteView children and its
 * search hits as boxes. Rectangles are kept in page coordinates and scaled when drawn.
 */
public class PageView extends ViewGroup {

    public interface OnPageActionListener {
        void onNoteClicked(NoteAnnotationModel note);

        void onPageLongPressed(RectF pageRect);
    }

    /**
     * Side in page coordinates of the area a long press marks for a new note.
     */
    private static final float NOTE_AREA = 20;

    private final MuPDFCore core;
    private final OnPageActionListener listener;
    private final GestureDetector gestureDetector;
    private final Paint hitPaint = new Paint();
    private final Paint chosenHitPaint = new Paint();
    /**
     * -1 until setPage; render does nothing before that.
     */
    private int page = -1;
    private PointF pageSize;
    /**
     * Screen pixels per page unit; it is 0 until the first render, and onLongPress ignores presses
     * until then.
     */
    private float scale;
    private Bitmap bitmap;
    private RectF[] hitBoxes;
    private RectF[] chosenHitBoxes;

    public PageView(Context context, MuPDFCore core, OnPageActionListener listener) {
        super(context);
        this.core = core;
        this.listener = listener;
        // A ViewGroup skips onDraw by default; this turns it on for the bitmap and boxes.
        setWillNotDraw(false);
        setBackgroundColor(Color.GRAY);
        // Both colours are translucent so the page text shows through; the chosen hit's colour is
        // more opaque.
        hitPaint.setColor(0x4400AAFF);
        chosenHitPaint.setColor(0x88FF8800);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event lets the detector receive the rest of the gesture,
                // which long-press detection needs.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (scale <= 0) return;
                // For example, at scale 2 a press at (100, 60) gives the page rectangle (50, 30,
                // 70, 50).
                float x = e.getX() / scale, y = e.getY() / scale;
                PageView.this.listener.onPageLongPressed(new RectF(x, y, x + NOTE_AREA, y + NOTE_AREA));
            }
        });
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
        // The boxes of the old page are dropped; the caller sets the new page's boxes afterwards.
        pageSize = core.getPageSize(page);
        hitBoxes = null;
        chosenHitBoxes = null;
        render();
        loadNotes();
    }

    public void setSearchBoxes(RectF[] hitBoxes, RectF[] chosenHitBoxes) {
        // Arrays are in page units; null draws nothing.
        this.hitBoxes = hitBoxes;
        this.chosenHitBoxes = chosenHitBoxes;
        invalidate();
    }

    public RectF[] getSearchBoxes() {
        return hitBoxes;
    }

    /**
     * Rebuilds the NoteView children from the stored notes of this page.
     */
    public void loadNotes() {
        // All children are dropped and rebuilt, so a saved or deleted note shows up after this
        // call; each note is cast to NoteAnnotationModel.
        removeAllViews();
        for (BaseAnnotationModel model : BookDatabaseManager.instance().getAllNotes(page)) {
            addView(new NoteView(getContext(), (NoteAnnotationModel) model));
        }
        requestLayout();
    }

    void onNoteViewClicked(NoteView noteView) {
        // Passes the clicked note's model on to the listener.
        listener.onNoteClicked(noteView.noteModel);
    }

    private void render() {
        if (page < 0 || getWidth() == 0 || getHeight() == 0) return;
        // The smaller of the two ratios fits the whole page. For example, a 612x792 page in a
        // 1080x1920 view gives min(1.765, 2.424) = 1.765, so the bitmap is 1080x1397.
        scale = Math.min(getWidth() / pageSize.x, getHeight() / pageSize.y);
        // The result is at least 1 pixel, so createBitmap never gets a zero size.
        int width = Math.max(1, (int) (pageSize.x * scale));
        int height = Math.max(1, (int) (pageSize.y * scale));
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Renders the whole page into the whole bitmap, with a new Cookie for each call.
        core.drawPage(bitmap, page, width, height, 0, 0, width, height, core.new Cookie());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured without limits; their real place comes from onLayout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The notes are scaled against the rendered width, or against the view width before the
        // first render.
        int layoutWidth = bitmap == null ? getWidth() : bitmap.getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect rect = ((NoteView) child).getLayoutRectWithScale(layoutWidth, scale);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap sits at the top-left, and the gray background fills the rest.
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        drawBoxes(canvas, hitBoxes, hitPaint);
        // Drawn last, so the chosen hit sits on top of the other hits.
        drawBoxes(canvas, chosenHitBoxes, chosenHitPaint);
    }

    private void drawBoxes(Canvas canvas, RectF[] boxes, Paint paint) {
        if (boxes == null) return;
        for (RectF box : boxes) {
            canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
