/*
 * A platform FrameLayout that runs every layout params it gets through
 * PercentViewHelper.updatePercentParams before the base view stores them.
 */
package nl.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import nl.privoro.PercentViewHelper;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context) {
        super(context);
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // This runs first, so super stores params with the helper's changes already made.
        PercentViewHelper.updatePercentParams(params);
        super.setLayoutParams(params);
    }


}
