/*
 * Shows one stored note as a tinted icon button along the right edge of a page, at the note's
 * selection top scaled by zoom. A click hands the view to its parent page view.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.artifex.mupdfdemo.database.NoteAnnotationModel;

class NoteView extends ImageButton implements View.OnClickListener {

    /**
     * Icon size in dp; it is converted to pixels through DPConverter each time it is used.
     */
    private static int WIDTH = 20;
    private static int HEIGHT = 20;

    public NoteAnnotationModel noteModel;

    public NoteView(Context context, NoteAnnotationModel noteModel) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        this.noteModel = noteModel;
        this.setOnClickListener(this);
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_annot_note);
        this.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public Rect getLayoutRectWithScale(int layoutWidth, float zoomSizeScale) {
        // The icon sits flush right with a 5 dp margin: with layoutWidth 1000 and a density of 2,
        // left = 1000 - 50 = 950 and right = 950 + 40 = 990.
        int left = (int) (layoutWidth - DPConverter.toPX(getContext(), (WIDTH + 5)));
        int right = (int) (left + DPConverter.toPX(getContext(), WIDTH));
        // Only the vertical position follows the note. The selection top is in unscaled page units
        // and is multiplied by the zoom scale, while the icon size itself is not scaled.
        int top = (int) (noteModel.getSelectedTop() * zoomSizeScale);
        int bottom = (int) (top + DPConverter.toPX(getContext(), HEIGHT));
        return new Rect(left, top, right, bottom);
    }

    public PointF getCenterHighlightPoint() {
        PointF point = new PointF();
        // Midpoint of the stored selection rectangle, in the same unscaled units as the model.
        point.x = noteModel.getSelectedLeft() + ((noteModel.getSelectedRight() - noteModel.getSelectedLeft()) / 2);
        point.y = noteModel.getSelectedTop() + ((noteModel.getSelectedBottom() - noteModel.getSelectedTop()) / 2);
        return point;
    }

    /**
     * Assumes the parent is a PageView; any other parent makes the cast throw ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((PageView) getParent()).onNoteViewClicked(this);
    }
}
