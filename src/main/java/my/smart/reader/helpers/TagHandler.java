/*
 * Turns custom HTML tags into text styling while Html.fromHtml builds a document, looking each tag
 * name up in the TagParent map given to setTags and ignoring unknown tags. On an opening tag it
 * places a zero-length marker span at the current end of the output. On the closing tag, end or
 * endPr finds the latest marker of that span class, removes it, and lays a real span over the text
 * written in between. Voice-like tag names are also reported to the listener with their output
 * offset. Clickable tags open a dialog that re-parses their message through this same handler.
 */
package my.smart.reader.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import my.smart.reader.R;
import my.smart.reader.models.TagParent;

import org.xml.sax.XMLReader;

public class TagHandler implements Html.TagHandler {
    private static final String TAG = TagHandler.class.getName();
    Context context;
    /**
     * Keyed by the tag name exactly as fromHtml passes it; when null or empty, handleTag does
     * nothing at all, not even voice reporting.
     */
    Map<String, ? extends TagParent> mTags;
    private VoiceTagListener voiceTagListener;
    /**
     * Source of the typeface copied into the clickable-message dialog, so it must be set before
     * such a span is clicked.
     */
    TextView tvContent;

    public TagHandler(Context context) {
        this.context = context;
    }

    public void setTags(Map<String, ? extends TagParent> tags) {
        mTags = tags;
        Log.d("TagHandler", "voice>tag>  voiceListener: " + (voiceTagListener != null) + "<<<");
    }

    public void setContentView(TextView tvContent) {
        this.tvContent = tvContent;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
            final XMLReader xmlReader) {
        if (mTags == null || mTags.isEmpty())
            return;
        final TagParent tagObj = mTags.get(tag);
        if (tagObj == null)
            return;

        // The lowercased name must be 'v', digits, one non-digit, then digits: "V12_3" matches,
        // while "v12" and "v1_2a" do not. The offset passed is the output length at the point
        // where the tag opened or closed.
        if (tag.toLowerCase().matches("v\\d+\\D\\d+")) {
            if (voiceTagListener != null)
                voiceTagListener.onVoiceTag(tagObj, output.length(), opening);
        }

        if (opening) {
            // Markers use SPAN_INCLUSIVE_EXCLUSIVE because getLast recognises open markers by
            // exactly that flag. Finished spans get other flags, so they are never picked up
            // again.
            if (tagObj.getFontFace() != null) {

                if ("symbol".equalsIgnoreCase(tagObj.getTagName())) {
                    output.setSpan(
                            new TypefaceSpan(tagObj.getFontFace()),
                            output.length(), output.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    output.setSpan(
                            new TypefaceSpan(tagObj.getFontFace()),
                            output.length(), output.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // This marker only records the start offset, and its onClick only logs; the closing
            // tag replaces it with the span that shows the dialog.
            if (!TextUtils.isEmpty(tagObj.getClickableMessage())) {

                ClickableSpan clickableSpam = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(View widget) {
                        Log.i(TAG, "clickableSpam: " + tagObj.getClickableMessage());
                    }
                };

                output.setSpan(clickableSpam, output.length(), output.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (tagObj.getTagName().equalsIgnoreCase("center")) {
                output.setSpan(new AlignmentSpan.Standard(
                                Layout.Alignment.ALIGN_CENTER),
                        output.length(), output.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // <size>
            if (tagObj.getTagName().equalsIgnoreCase("size")) {
                // Marker only: the closing tag swaps it for a RelativeSizeSpan of 0.3, which is
                // the size left on the text.
                output.setSpan(new RelativeSizeSpan(0.5f),
                        output.length(), output.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Symbol tags close through end; other font tags close through endPr, which sets the
            // typeface span with SPAN_PRIORITY instead of EXCLUSIVE_EXCLUSIVE.
            if (tagObj.getFontFace() != null) {
                if ("symbol".equalsIgnoreCase(tagObj.getTagName())) {
                    end(output, TypefaceSpan.class, new TypefaceSpan(tagObj
                                    .getFontFace()),
                            false);
                } else {
                    endPr(output, TypefaceSpan.class, new TypefaceSpan(tagObj
                                    .getFontFace()),
                            false);
                }
            }
            if (!TextUtils.isEmpty(tagObj.getClickableMessage())) {

                ClickableSpan clickableSpam = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(View widget) {
                        Log.i(TAG, "clickableSpam: " + tagObj.getClickableMessage());

                        // show the clickable message in a popup dialog
                        View view = View.inflate(context,R.layout.pop_view, null);
                        TextView dialogContent = (TextView) view.findViewById(R.id.content);
                        dialogContent.setTypeface(tvContent.getTypeface());
                        final AlertDialog dialog = new AlertDialog.Builder(
                                widget.getContext()).setView(view)
                                .setCancelable(true).create();
                        // Parsing with this handler lets the message use the same custom tags, and
                        // any voice tags in it are reported with offsets inside the message.
                        dialogContent.setText(Html.fromHtml(
                                tagObj.getClickableMessage(), null, TagHandler.this));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                };

                end(output, ClickableSpan.class,
                        clickableSpam, false);

            }
            if (tagObj.getTagName().equalsIgnoreCase("center")) {
                end(output, AlignmentSpan.Standard.class,
                        new AlignmentSpan.Standard(
                                Layout.Alignment.ALIGN_CENTER), false);
            }
            // <size>
            if (tagObj.getTagName().equalsIgnoreCase("size")) {
                end(output, RelativeSizeSpan.class,
                        new RelativeSizeSpan(0.3f), false);
            }
        }
    }

    /**
     * If text was written since the newest open marker, covers that text with replaceWith.
     * Example: marker at 10, three characters appended, length 13, so the span runs from 10 to 13.
     * If nothing was appended, the start equals the length and only the marker is removed.
     * paragraphStyle would add a trailing newline, but every call here passes false.
     */
    private void end(Editable text, Class<?> kind,
            Object replaceWith, boolean paragraphStyle) {
        Object obj = getLast(text, kind);
        int where = text.getSpanStart(obj);
        int len = text.length();
        text.removeSpan(obj);

        if (where != len) {
            if (paragraphStyle) {
                text.append("\n");
                len++;
            }

            text.setSpan(replaceWith, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same steps as end, but the replacement span is set with the SPAN_PRIORITY flag.
     */
    private void endPr(Editable text, Class<?> kind,
            Object replaceWith, boolean paragraphStyle) {
        Object obj = getLast(text, kind);
        int where = text.getSpanStart(obj);
        int len = text.length();
        text.removeSpan(obj);
        if (where != len) {
            if (paragraphStyle) {
                text.append("\n");
                len++;
            }

            text.setSpan(replaceWith, where, len,
                    Spanned.SPAN_PRIORITY);
        }
    }

    /**
     * Scans from the end of the array that getSpans returns and yields the first span whose flags
     * are exactly SPAN_INCLUSIVE_EXCLUSIVE, meaning an open marker; returns null when there is
     * none.
     */
    private Object getLast(Editable text, Class<?> kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }

    public void setVoiceTagListener(VoiceTagListener voiceTagListener) {
        this.voiceTagListener = voiceTagListener;
    }
}
