package nl.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import nl.R;
import nl.melvono.export.AllCapsTransformationMethod;
import nl.privoro.FontFactory;
import nl.privoro.PercentViewHelper;
import nl.privoro.PixlUIContants;

/**
 * A custom expanded TextView that has additional styling options.
 */
public class TextView extends android.widget.TextView {

	private static String mDefaultCustomFont = "Oxygn-Regular.ttf";
	private static String TEXTVIEW_ATTRIBUTE_FONT_NAME = "typeface";

	// Device.
	private boolean mOldDeviceTextAllCaps;

	// Type Of TextView.
	private boolean mIsVerticalText;
	private boolean mIsAutoResize;
	private boolean mIsEllipseType;

	// Direction of the Vertical Text.
	boolean topDown;

	// Auto Resize var.
	private float defaultTextSize;
	private Paint mTestPaint;

	// Ellipse Type var.
	private static final Pattern TEXTVIEW_ELLIPSIZING_DEFAULT_END_PUNCTUATION = Pattern
			.compile("[\\.,\u2026;:\\s]*$", Pattern.DOTALL); // ellipsis
	private int mMaxLines;
	private boolean isStale;
	private boolean programmaticChange;
	private String fullText;
	private Pattern endPunctuationPattern;

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private boolean isEllipsized;

	/** Ellipsizing only happens when this is enabled. */
	private boolean canBeEllipsized;

	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	/**
	 * Ellipsis mark appended to truncated text.
	 */
	private static final String TEXTVIEW_ELLIPSIZING_ELLIPSIS = "\u2026";

	/**
	 * An interface for getting notified when this TextView gets ellipsized or
	 * when it's gets un-ellipsized.
	 */
	public interface EllipsizeListener {
		/**
		 * This method is called to notify you that the ellipsized state has
		 * changed.
		 * 
		 * @param ellipsized
		 *            current ellipsized state
		 */
		void ellipsizeStateChanged(boolean ellipsized);
	}

	private static final String TEXTVIEW_OS_ATTRIBUTE_TEXT_ALL_CAPS = "textAllCaps";

	private int maxLines;

	/**
	 * Basic Builder.
	 * 
	 */
	public TextView(final Context context) {
		// With null attrs obtainAttributes is skipped, so every mode flag stays false.
		super(context, null);

		// Init the TextView.
		initOn(context, null);
	}

	/**
	 * Base Constructor.
	 * 
	 */
	public TextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Obt. attributes.
		obtainAttributes(context, attrs);

		// Init the TextView.
		initOn(context, attrs);
	}

	/**
	 * Constructor with new defstyle.
	 * 
	 */
	public TextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		// Obt. attributes.
		obtainAttributes(context, attrs);

		// Init the TextView.
		initOn(context, attrs);
	}

	/**
	 * Init TextView properties.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initOn(final Context context, final AttributeSet attrs) {

		// Set current TextView.
		editTextVersion();

		// Set Font properties.
		if (attrs != null) {
			setCustomFont(context, attrs);
		}

		// Set Vertical Text Handler.
		if (mIsVerticalText) {
			setVerticalTextView();
		}

		// Set Ellipsize Type Handler.
		initEllipsed();

		// Set Auto Resize Text Handler.
		initAutoResize();
	}

	/**
	 * Set TextView values for OS before 4.0
	 */
	private void editTextVersion() {
		// Check if SDK is prior then 4
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setOldDeviceTextAllCaps(true);
		else
			setOldDeviceTextAllCaps(false);

		// % [rule].
		PercentViewHelper.updatePercentTextSize(this);
	}

	/**
	 * Obt. TextView Properties.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void obtainAttributes(final Context context, final AttributeSet attrs) {
		// Attrs.
		if (null == attrs) {
			return;
		}

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
		if (null != a) {
			mIsVerticalText = a.getBoolean(R.styleable.TextView_verticalTextView, false);
			mIsAutoResize = a.getBoolean(R.styleable.TextView_autoResize, false);
			mIsEllipseType = a.getBoolean(R.styleable.TextView_ellipsizingTextView, false);
			// MAX_VALUE means no explicit limit, and then the ellipsizing keeps as many lines as
			// fit the height.
			mMaxLines = a.getInt(R.styleable.TextView_maxLines, Integer.MAX_VALUE);
			// This field is static, so a font name read here becomes the default for every
			// TextView created afterwards. When the attribute is absent, the previous default is
			// kept.
			final String fontName = a.getString(R.styleable.TextView_fontName);
			if (fontName != null) {
				mDefaultCustomFont = fontName;
			}
		}
	}

	/**
	 * Set Custom Font
	 * 
	 * @param context
	 * @param attrs
	 */
	private void setCustomFont(final Context context, AttributeSet attrs) {
		// Check if attr: 'typeface' exists.
		String customFont = attrs.getAttributeValue(PixlUIContants.SCHEMA_URL,
				TEXTVIEW_ATTRIBUTE_FONT_NAME);

		// Set default font, if 'typeface' is not set or not exists.
		if (customFont == null) {
			// When both the attribute and the static default are null, no font is applied and the
			// paint flags stay as they were.
			customFont = mDefaultCustomFont;
		}

		// Subpixel + linear text.
		if (customFont != null) {
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
					| Paint.LINEAR_TEXT_FLAG);
			setCustomFont(context, customFont);
		}

		// Old devices handle allCaps through a transformation method.
		if (isOldDeviceTextAllCaps()) {
			setAllCaps(context, attrs);
		}
	}

	/**
	 * OS before 4.0 fix.
	 * 
	 * @param context
	 * @param attrs
	 *            object to set.
	 */
	@SuppressLint("NewApi")
	private void setAllCaps(final Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			boolean customTextAllCaps = false;

			// Matches only the attribute name, so textAllCaps is found in any namespace.
			for (int x = 0, count = attrs.getAttributeCount(); x < count; ++x) {
				// Look up 'textAllCaps' among the raw attributes.
				if (attrs.getAttributeName(x).equals(
						TEXTVIEW_OS_ATTRIBUTE_TEXT_ALL_CAPS)) {
					customTextAllCaps = attrs.getAttributeBooleanValue(x,
							false);
					break;
				}
			}

			// Make it uppercase.
			if (customTextAllCaps) {
				setAllCaps(true);
			}
		}
	}

	/**
	 * Old Device AllCaps fix.
	 * 
	 * @param allCaps
	 */
	@Override
	public void setAllCaps(boolean allCaps) {
		if (isOldDeviceTextAllCaps()) {
			if (allCaps) {
				setTransformationMethod(new AllCapsTransformationMethod(
						getContext()));
			} else {
				setTransformationMethod(null);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				super.setAllCaps(allCaps);
			}
		}
	}

	public boolean setCustomFont(Context context, String asset) {
		Typeface typeface = FontFactory.getInstance(context).getFont(asset);
		if (typeface != null) {
			setTypeface(typeface);
			return true;
		}

		return false;
	}

	public boolean setCustomFont(String asset) {
		// Looks under "fonts/" first, then at the asset root.
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(getResources().getAssets(),
					"fonts/" + asset);
		} catch (RuntimeException e) {
			// Not found under "fonts/"; the asset root is tried next.
		}

		if (tf == null)
			tf = Typeface.createFromAsset(getResources().getAssets(), asset);

		if (tf != null) {
			setTypeface(tf);
			return true;
		}

		return false;
	}

	public boolean isOldDeviceTextAllCaps() {
		return mOldDeviceTextAllCaps;
	}

	/**
	 * Sets TextView for OS version < 4.0
	 * 
	 * @param oldDeviceTextAllCaps
	 */
	public void setOldDeviceTextAllCaps(boolean oldDeviceTextAllCaps) {
		this.mOldDeviceTextAllCaps = oldDeviceTextAllCaps;
	}

	/**
	 * Overrides original method to update it for screen compability.
	 * 
	 * @see android.widget.TextView#setLayoutParams(android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// %[rule].
		PercentViewHelper.updatePercentParams(params);
		// END %[rule].
		super.setLayoutParams(params);
	}

	//
	// VERTICAL TEXT VIEW ----------------------------------------------------
	// //
	//

	/**
	 * Measure View.
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mIsVerticalText) {
			// If vertical text needs to turn 90 degrees, width > height
			// so exchange width and height
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else if (mIsAutoResize) {
			int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightLimit = getMeasuredHeight();
			refitText(getText().toString(), parentWidth);
			// Width comes from the parent's spec and height from super's measurement taken before
			// the refit.
			setMeasuredDimension(parentWidth, heightLimit);
		}
	}

	/**
	 * OnDraw init.
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsVerticalText) {
			// Handler vertical text.
			verticalOnDraw(canvas);
		} else if (mIsEllipseType) {
			// Re-ellipsize stale text.
			if (isStale) {
				if (canBeEllipsized) {
					resetText();
				}
			}
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * Refits and records the text when it changes.
	 *
	 * @param text
	 * @param start
	 * @param before
	 * @param after
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		if (mIsAutoResize) {
			// Before the first layout getWidth() is 0, and refitText then does nothing.
			refitText(text.toString(), getWidth());
		}

		if (mIsEllipseType) {
			if (programmaticChange) {
				// Returns before super.onTextChanged and before fullText is touched, so the text
				// set by resetText is not taken for new user text.
				return;
			}

			if (canBeEllipsized) {
				fullText = text.toString();
				isStale = true;
			}
		} else {
			super.onTextChanged(text, start, before, after);
		}

	}

	/**
	 * Auto Resize Text TextView.
	 * 
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mIsAutoResize) {
			// Refits only when the size actually changed.
			if (w != oldw || h != oldh) {
				refitText(getText().toString(), w);
			}
		}
		if (mIsEllipseType) {
			if (ellipsizingLastFullyVisibleLine()) {
				if (canBeEllipsized) {
					isStale = true;
				}
			}
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		// Kept in a field because getMaxLines returns this value. Staleness forces a re-ellipsize
		// on the next draw.
		isStale = true;
	}

	/**
	 * Override method before call super to support EllipsizeType
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		if (mIsEllipseType) {
			// Stored so createWorkingLayout measures with the same spacing the view draws with.
			this.lineAdditionalVerticalPadding = add;
			this.lineSpacingMultiplier = mult;
		}
		super.setLineSpacing(add, mult);		
	}

	/**
	 * Marks the ellipsized text as stale when the padding changes.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		if (mIsEllipseType) {
			if (ellipsizingLastFullyVisibleLine()) {
				if (canBeEllipsized) {
					isStale = true;
				}
			}
		}
	}

	/**
	 * Set Properties for Vertical Text.
	 */
	private void setVerticalTextView() {

		final int gravity = getGravity();

		if (Gravity.isVertical(gravity)
				&& (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			// Bottom gravity is replaced by top and recorded as bottom-up reading, because the
			// drawing is rotated by hand.
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					| Gravity.TOP);
			topDown = false;
		} else {
			topDown = true;
		}
	}

	/**
	 * Draw Vertical Text.
	 * 
	 * @param canvas
	 */
	private void verticalOnDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();

		if (topDown) {
			// Shifts the origin to the right edge before a 90 degree turn, so lines run downward
			// inside the view.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			// Shifts the origin to the bottom edge before a -90 degree turn, so text reads
			// bottom-up.
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		// Padding is applied after rotation, so it is measured in the rotated frame.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(canvas);
		canvas.restore();
	}

	//
	// AUTO-RESIZE TEXT
	// VIEW--------------------------------------------------------
	//

	/**
	 * Initi. properties.
	 */
	@SuppressWarnings("deprecation")
	private void initAutoResize() {
		// Set on start-up params
		mTestPaint = new Paint();
		mTestPaint.set(getPaint());
		// Captured once at init, so refitting never grows text beyond the size it started with.
		defaultTextSize = getTextSize();
	}

	/**
	 * Re-size the font so the specified text fits in the text box assuming the
	 * text box is the specified width.
	 */
	@SuppressWarnings("deprecation")
	private void refitText(final String text, final int textWidth) {
		if (textWidth > 0) {
			final int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();

			if (text.length() == 0) {
				return;
			}

			// With two pixels or less of content width there is nothing useful to fit, so the
			// current size stays.
			if (availableWidth <= 2) {
				return;
			}

			// Measure...
			mTestPaint.set(this.getPaint());
			mTestPaint.setTextSize(defaultTextSize);

			float trySize = defaultTextSize;

			// When the text fits at the default size, the default is restored, which undoes any
			// earlier shrink.
			if (mTestPaint.measureText(text) <= availableWidth) {
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
				return;
			}

			float low = 2;
			float high = trySize;

			while (true) {
				// Bisection keeps low as a size whose text measured narrower than availableWidth,
				// or the floor of 2. With default 40 px the gap goes 38, 19, 9.5 and so on, so
				// seven passes reach 0.5 px or less.
				if (high - low <= 0.5f) {
					break;
				}

				// binary search - fast.
				trySize = (high + low) / 2;
				mTestPaint.setTextSize(trySize);

				if (mTestPaint.measureText(text) >= availableWidth) {
					high = trySize; // text is too large, lower the boundary
				} else {
					low = trySize; // text fits, increase the lower boundary
				}
			}

			// Finally set the calculated text size.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
		}
	}

	//
	// ELIPSIZE-TYPE
	// TEXT VIEW --------------------------------------------------------
	//

	/**
	 * Start up method to run parent setEllipsize() once to avoid {@code null}
	 * (never truncated).
	 */
	private void initEllipsed() {
		if (mIsEllipseType) {

			// Clears the platform ellipsize so truncation is done only by resetText.
			super.setEllipsize(null);
			// Routed through the override so the maxLines field and the stale flag are updated
			// too.
			setMaxLines(mMaxLines);

			setEndPunctuationPattern(TEXTVIEW_ELLIPSIZING_DEFAULT_END_PUNCTUATION);
		}
	}

	/**
	 * Set the pattern used to exclude end punctuation.
	 * 
	 * @param endPunctuationPattern
	 *            the pattern
	 */
	public void setEndPunctuationPattern(Pattern endPunctuationPattern) {
		this.endPunctuationPattern = endPunctuationPattern;
	}

	/**
	 * Register an EllipsizeListener
	 * 
	 * @param listener
	 */
	public void addEllipsizeListener(EllipsizeListener listener) {
		if (listener == null) {
			// Null is rejected here, so the notification loop needs no check.
			throw new NullPointerException();
		}

		ellipsizeListeners.add(listener);
	}

	/**
	 * Unregister an EllipsizeListener
	 * 
	 * @param listener
	 */
	public void removeEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	/**
	 * @return <code>true</code> when is ellipsized.
	 */
	public boolean isEllipsized() {
		return isEllipsized;
	}

	/**
	 * @return maxLines, the maximum number of lines to display.
	 * @see #setMaxLines(int)
	 */
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Ellipsize the last fully visible line if the maxLines is
	 * {@link Integer#MAX_VALUE}.
	 * 
	 * @return
	 */
	public boolean ellipsizingLastFullyVisibleLine() {
		// Without an explicit maxLines, the kept line count depends on view height and padding.
		// That is why size and padding changes mark the text stale only in this case.
		return maxLines == Integer.MAX_VALUE;
	}

	/**
	 * Resets the text to the original before adding the ellipsis and
	 * calculate the current ellipsize status.
	 **/
	private void resetText() {
		String workingText = fullText;
		boolean ellipsized;
		final Layout layout = createWorkingLayout(workingText);
		final int linesCount = getLinesCount();

		if (layout.getLineCount() > linesCount) {
			// getLineEnd(linesCount - 1) is the offset just past the last kept line, so the cut
			// keeps exactly linesCount lines before the ellipsis is added.
			String trimmed = fullText.substring(0, layout.getLineEnd(linesCount - 1))
					.trim();

			// Drop words from the end until the text and ellipsis fit.
			while (createWorkingLayout(trimmed + TEXTVIEW_ELLIPSIZING_ELLIPSIS)
					.getLineCount() > linesCount) {
				final int lastSpace = trimmed.lastIndexOf(' ');
				// A last word with no space ends the loop even when it still does not fit together
				// with the ellipsis.
				if (lastSpace == -1) {
					break;
				}
				trimmed = trimmed.substring(0, lastSpace);
			}

			// Strips trailing dots, commas, colons, semicolons, ellipses and whitespace first, so
			// "end,. " becomes "end…" and not "end,. …".
			workingText = endPunctuationPattern.matcher(trimmed).replaceFirst("")
					+ TEXTVIEW_ELLIPSIZING_ELLIPSIS;
			ellipsized = true;
		} else {
			ellipsized = false;
		}

		if (!workingText.equals(this.getText())) {
			// The flag makes onTextChanged return early, so fullText keeps the untruncated text.
			// The finally block clears it even if setText throws.
			programmaticChange = true;

			try {
				setText(workingText);
			} finally {
				programmaticChange = false;
			}
		}

		isStale = false;

		// Update the listener after EllipsizeStateChanged
		if (ellipsized != isEllipsized) {
			this.isEllipsized = ellipsized;

			// Call public listeners
			for (EllipsizeListener listener : ellipsizeListeners) {
				// Adding or removing a listener from inside this callback changes the list during
				// iteration and throws ConcurrentModificationException.
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}

	/**
	 * Number of lines to keep before ellipsizing.
	 * 
	 * @return
	 */
	private int getLinesCount() {
		if (ellipsizingLastFullyVisibleLine()) {
			final int fullyVisibleLinesCount = getFullyVisibleLinesCount();

			if (fullyVisibleLinesCount == -1) {
				return 1;
			} else {
				return fullyVisibleLinesCount;
			}
		} else {
			return maxLines;
		}
	}

	/**
	 * @return how many lines are fully visible.
	 */
	private int getFullyVisibleLinesCount() {
		final Layout layout = createWorkingLayout("");
		int height = getHeight() - this.getPaddingTop()
				- this.getPaddingBottom();
		int lineHeight = layout.getLineBottom(0);

		// Integer division counts only whole lines. For example, 100 px of content height with 30
		// px lines gives 3.
		return (int) height / lineHeight;
	}

	/**
	 * Return new Instance of StaticLayout for measure
	 * 
	 * @param workingText
	 *            text to measure
	 * @return Working Layout
	 */
	@SuppressWarnings("deprecation")
	private Layout createWorkingLayout(String workingText) {
		// The width is the content width, so the line breaks measured here match the ones the view
		// draws.
		return new StaticLayout(workingText, getPaint(), getWidth()
				- this.getPaddingLeft() - this.getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
				lineAdditionalVerticalPadding, false);
	}

	public boolean isCanBeEllipsized() {
		return canBeEllipsized;
	}

	/**
	 * @param canBeEllipsized
	 *            whether the text may be ellipsized.
	 */
	public void setCanBeEllipsized(boolean canBeEllipsized) {
		this.canBeEllipsized = canBeEllipsized;
	}

	/**
	 * Intentionally ignored.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt at) {
	}


	/**
	 * Notifies the selection listener.
	 * 
	 * @see android.widget.TextView#onSelectionChanged(int, int)
	 */
	@Override
	protected void onSelectionChanged(final int selStart, final int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		// Holds at most one listener, and each set replaces the previous one.
		if (mISelectionChanged != null) {
			mISelectionChanged.onSelectionChanged(selStart, selEnd);
		}
	}

	public interface ISelectionChanged {
		/**
		 * Called when the current selection changes.
		 */
		 public void onSelectionChanged(final int selStart, final int selEnd);
	}

	ISelectionChanged mISelectionChanged;

	public void setOnSelectionChanged(final ISelectionChanged iSelectionChanged){
		this.mISelectionChanged = iSelectionChanged;
	}
}
