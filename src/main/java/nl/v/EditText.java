package nl.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import nl.privoro.PercentViewHelper;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context) {
        super(context);
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Percent values are converted before super stores the params, so the first layout pass
        // already uses the scaled sizes.
        PercentViewHelper.updatePercentParams(params);
        super.setLayoutParams(params);
    }

    /**
     * Empties the box; the text watchers see the change as they do for typing.
     */
    public void clearText() {
        setText("");
    }
}
