/*
 * Floating toolbar shown over a text selection in the reader. Its buttons copy, share, highlight,
 * annotate, delete highlights on, or play audio for the range selected in an external TextView.
 * Before any button is pressed, the host must supply that TextView with setContentView and a
 * HighlightHandler with setHighlightHandler; most actions end by calling the handler's
 * finishActionMode. Zero-width-joiner glyph sequences in the selection are expanded into phrases
 * through three ordered regex maps, then NFKD-normalized. setVisibility switches between a share
 * group and a highlight-colour group, and updatePosition moves the bar vertically.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.ReaderHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nl.v.FrameLayout;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class SelectionTool extends FrameLayout {


    /**
     * Colour-palette group, shown by showHighLight and hidden whenever the share group is shown.
     */
    @ViewById(R.id.share_highlight)
    RelativeLayout mHighLightGroup;

    /**
     * Share and copy group; it is the default group whenever the view is made visible.
     */
    @ViewById(R.id.share_group)
    LinearLayout mShareGroup;


    /**
     * Not injected: the reader's TextView, assigned through setContentView, whose selection
     * offsets and text drive every action here.
     */
    TextView mContent;

    /**
     * Inserted into the share title and label format strings; it stays null until setBookName is
     * called.
     */
    private String bookName;
    /**
     * Receives highlight, delete and note requests and closes the selection action mode; it must
     * be set before any click that uses it.
     */
    HighlightHandler mHighlightHandler;
    /**
     * Hidden or shown by hasPlayButton.
     */
    @ViewById(R.id.btn_play)
    RelativeLayout mPlayButton;

    /**
     * Its image is replaced only when hasPlayButton(true) runs.
     */
    @ViewById(R.id.iv_highlight)
    ImageView highlightIcon;
    /**
     * Optional; when it is null, playSound shows a loading toast instead of starting playback.
     */
    private SoundPlayerActions mPlayerListener;

    /**
     * All three constructors only delegate, because child views are bound later by the annotation
     * processor.
     */
    public SelectionTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public SelectionTool(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionTool(Context context) {
        super(context);
    }


    /**
     * Returns from the colour palette to the share group.
     */
    @Click(R.id.back_btn)
    protected void backClicked() {
        showShare();
    }

    /**
     * Opens the palette only if the expanded selection has non-whitespace text, so an empty
     * selection or one that is only spaces or newlines leaves the share group in place.
     */
    @Click(R.id.highlight_btn)
    protected void highlight_btnClicked() {
        if (!getTextSelection().trim().isEmpty())
            showHighLight();
    }


    /**
     * On API 10 and below nothing happens, and the action mode is left open.
     */
    @Click(R.id.copy_btn)
    protected void copy_btn() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard receives the Arabic-expanded, NFKD-normalized text, not the raw
            // glyphs, and its label is an empty string.
            ClipData clip = ClipData.newPlainText("", getTextSelection());
            clipboard.setPrimaryClip(clip);
            mHighlightHandler.finishActionMode();
        }
    }

    /**
     * Builds a subject and a body from localized templates. The body is the label, a blank line,
     * the selection, a blank line and the share tag, and the whole is sent to the email target.
     */
    @Click(R.id.btn_email)
    protected void btn_email() {


        // Locale.ENGLISH fixes the formatting rules so they do not depend on the device locale.
        String subject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        String content = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName)+"\n\n";
        // The selection is appended as plain text. The direct-share buttons always use the Arabic
        // expansions, unlike share(), which follows the app language.
        content = content + getTextSelection() + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.EMAIL, subject, content);
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.btn_face)
    protected void btn_face() {
        // Same subject and body layout as the email button, but sent to the Facebook target.
        String subject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        String content = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName);
        content = content +"\n\n"+ getTextSelection() + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.FACE, subject, content);
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.btn_twitter)
    protected void btn_twitter() {
        // Same subject and body layout, sent to the Twitter target.
        String subject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        String content = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName);
        content = content +"\n\n"+ getTextSelection() + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.TWITTER, subject, content);
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.btn_whats)
    protected void whats() {
        // Same subject and body layout, sent to the WhatsApp target.
        String subject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        String content = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName);
        content = content +"\n\n"+ getTextSelection() + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.WHATS, subject, content);
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.btn_play)
    protected void playSound() {
        // Playback needs both a listener and a loaded page; a missing page usually means content
        // is still loading, hence the toast.
        if (mPlayerListener != null && mHighlightHandler.getPage() != null) {
            // The audio position comes from the page together with the selection's start offset in
            // the TextView, not from the selected text itself.
            mPlayerListener.startPlayer(mHighlightHandler.getPage
                    (), ReaderHelper.getVoiceReference(mHighlightHandler.getPage(), mContent.getSelectionStart
                    ()));
            // Hiding also runs hideAll through the override below, and unlike the other actions
            // this one does not call finishActionMode.
            setVisibility(GONE);
        } else {
            Toast.makeText(getContext(), R.string.message_loading_content, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The only share path whose glyph expansion follows the app language. It hands the result to
     * ShareContent.shareContent rather than to a fixed target.
     */
    @Click(R.id.btn_share)
    protected void share() {
        String subject = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        String content = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName);
        content = content+"\n\n"+ getTextSelectionforShare(getContext()) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.shareContent(getContext(), subject, content);
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.tool_delete)
    protected void delete() {
        // Raw start and end are passed unordered, so a selection dragged backwards arrives with
        // start greater than end.
        mHighlightHandler.deleteHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd
                ());
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.tool_pen)
    protected void tool_pen() {
        // The note variant always uses pink and also passes the Context. Unlike the colour
        // buttons, it leaves the action mode open.
        mHighlightHandler.setHighLightWithNote(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.pink), "" +
                getTextSelection(), getContext());
    }

    @Click(R.id.color_pink)
    protected void color_pink() {
        // Offsets refer to the TextView's text, while the stored string is the expanded and
        // normalized selection, so its length can differ from end minus start.
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.pink), "" +
                getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.color_green)
    protected void color_green() {
        // Same as pink but with the green resource colour; the empty-string prefix leaves the text
        // unchanged.
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.green), "" +
                getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.color_orange)
    protected void color_orange() {
        // Same pattern with the orange colour; the action mode is closed afterwards.
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.orange), "" +
                getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.color_blue)
    protected void color_blue() {
        // Logs both raw offsets before the highlight is stored; only the blue button does this.
        Log.i("selection", "start:" + mContent.getSelectionStart() + " ,end:" + mContent
                .getSelectionEnd());
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.blue), "" +
                getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    @Click(R.id.color_yellow)
    protected void color_yellow() {
        // Same pattern with the yellow colour resource.
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent
                .getSelectionEnd(), getResources().getColor(R.color.yellow), "" +
                getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    /**
     * The two groups are mutually exclusive; this and showHighLight each set both, so neither
     * state leaks.
     */
    public void showShare() {
        mShareGroup.setVisibility(VISIBLE);
        mHighLightGroup.setVisibility(GONE);
    }

    public void showHighLight() {
        mShareGroup.setVisibility(GONE);
        mHighLightGroup.setVisibility(VISIBLE);
    }


    /**
     * The x argument is ignored: only the top margin changes, to y minus Utils.getDp(context, 8),
     * and the other margins are kept. The cast requires the parent to be a RelativeLayout, or it
     * throws ClassCastException.
     */
    public void updatePosition(int x, int y) {
        android.widget.RelativeLayout.LayoutParams o = (android.widget.RelativeLayout.LayoutParams) this.getLayoutParams();
        o.setMargins(o.leftMargin, y - Utils.getDp(getContext(), 8.0F), o.rightMargin, o.bottomMargin);
        this.setLayoutParams(o);

    }

    /**
     * Hides both groups while leaving this view's own visibility unchanged; setVisibility(GONE)
     * calls it.
     */
    public void hideAll() {
        mShareGroup.setVisibility(GONE);
        mHighLightGroup.setVisibility(GONE);
    }


    // Keys are regular expressions: a zero-width joiner followed by the font glyph that stands for a phrase
    Map<String, String> mSymbols = new LinkedHashMap<String, String>() {{
        // Entries are applied in insertion order, one replaceAll each. Each match consumes its
        // joiner, and no value contains one, so a later key cannot match text that an earlier
        // entry already replaced.
        put("\u200Dص", " صلى الله عليه و آله و سلم ");
        put("\u200D\"", " رضي الله عنه ");
        put("\u200D,", " حمدا لله على السلامة ");
        put("\u200D\\.", " تحية طيبة و بعد ");
        put("\u200D/", " رحمه الله ");
        put("\u200D:", " رحمه الله ");
        put("\u200D<", " صلى الله عليه و سلم ");
        put("\u200D>", " صلى الله عليه و سلم ");
        put("\u200D\\[", " تمت ");
        put("\u200D\\\\", " محمد رسول الله ");
        put("\u200D]", " تم بحمد الله ");
        put("\u200D\\{", " مع خالص الشكر ");
        put("\u200D\\}", " بارك الله فيكم ");
        put("\u200D~", " مع أطيب التمنيات ");
        put("\u200D¢", " بالتوفيق ");
        put("\u200D£", " مع تحياتي ");
        put("\u200D¥", " ولكم جزيل الشكر ");
        put("\u200D§", " مع أرق التحيات ");
        put("\u200D©", " مرحبا بكم ");
        put("\u200D×", " عليه السلام ");
        put("\u200D÷", " عليه السلام ");
        put("\u200D\u060C", " الله ");
        put("\u200D؛", " عليه السلام ");
        put("\u200D؟", " السلام عليكم و رحمة الله ");
        put("\u200Dء", " بسم الله الرحمن الرحيم ");
        put("\u200Dآ", " سدد الله خطاكم ");
        put("\u200Dأ", " جل جلاله ");
        put("\u200Dؤ", " بسم الله الرحمن الرحيم ");
        put("\u200Dإ", " عليهما السلام ");
        put("\u200Dئ", " قرآن كريم ");
        put("\u200Dا", " رضي الله عنه ");
        put("\u200Dب", " رضي الله عنهما ");
        put("\u200Dة", " فهرس ");
        put("\u200Dت", "رضي الله عنه ");
        put("\u200Dث", " صلى الله عليه و سلم ");
        put("\u200Dج", " صلى الله عليه و سلم ");
        put("\u200Dح", " صلى الله عليه و سلم ");
        put("\u200Dخ", " صلى الله عليه و سلم ");
        put("\u200Dد", " صلى الله عليه وسلم ");
        put("\u200Dر", " بسم الله الرحمن الرحيم ");
        put("\u200Dز", " تمهيد ");
        put("\u200Dس", " رضي الله عنه ");
        put("\u200Dش", " رضي الله عنهم ");
        // Repeats the key from the first entry; a LinkedHashMap put on an existing key replaces
        // the value but keeps the first position in iteration order.
        put("\u200Dص", " صلى الله عليه و آله و سلم ");
        put("\u200Dض", " صلى الله عليه و آله و سلم ");
        put("\u200Dط", " رضي الله عنه ");
        put("\u200Dظ", " مقدمة ");
        put("\u200Dع", " صلى الله عليه و سلم ");
        put("\u200Dغ", " صلى الله عليه و سلم ");
        put("\u200Dـ", " سبحانه و تعالى ");
        put("\u200Dف", " صلى الله عليه و سلم ");
        put("\u200Dق", " صلى الله عليه و سلم ");
        put("\u200Dك", " رضي الله عنها ");
        put("\u200Dل", " رضي الله عنها ");
        put("\u200Dم", " رضي الله عنهما ");
        put("\u200Dن", " رضي الله عنهم ");
        put("\u200Dه", " صلى الله عليه و سلم ");
        put("\u200Dو", " تمهيد ");
        put("\u200Dى", " المحتويات ");
        put("\u200Dي", " رضي الله عنهم ");
        put("\u200D\u2018", " عليها السلام ");
        put("\u200D†", " عليهم السلام ");
        put("\u200D‡", " عليهم السلام ");
        put("\u200Dﷲ", " لله ");
        put("\u200Dﻵ", " و الله يحفظكم و يرعاكم ");
        put("\u200Dﻷ", " عز و جل ");
        put("\u200Dﻹ", " عليهم السلام ");
        put("\u200Dﻻ", " بسم الله الرحمن الرحيم ");
    }};

    /**
     * English expansions with the same keys as the Arabic map, used by getTextSelectionforShare
     * when the selected language is "en".
     */
    Map<String, String> mSymbolsEn = new LinkedHashMap<String, String>() {{
        put("\u200Dص", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200D\"", " May Allah be pleased with him ");
        put("\u200D,", " All Praises of Allah for safety ");
        put("\u200D\\.", " Good greetings, then either after ");
        put("\u200D/", " May Allah have mercy on him ");
        put("\u200D:", " May Allah have mercy on him ");
        put("\u200D<", " All Prayers and Blessings of Allah be upon him ");
        put("\u200D>", " All Prayers and Blessings of Allah be upon him ");
        put("\u200D\\[", " Done");
        put("\u200D\\\\", " Muhammad, The messenger of Allah ");
        put("\u200D]", " It is finished, praise be to God ");
        put("\u200D\\{", " Sincerely ");
        put("\u200D\\}", " May Allah bless you ");
        put("\u200D~", " Best wishes ");
        put("\u200D¢", " Good luck ");
        put("\u200D£", " With my regards ");
        put("\u200D¥", " Thank you very much ");
        put("\u200D§", " With Kind Regards ");
        put("\u200D©", " Welcome ");
        put("\u200D×", " Peace be upon him ");
        put("\u200D÷", " Peace be upon him ");
        put("\u200D\u060C", " Allah ");
        put("\u200D؛", " Peace be upon him ");
        put("\u200D؟", " Peace and mercy from Allah be upon you ");
        put("\u200Dء", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200Dآ", " May Allah lead your steps on the right path ");
        put("\u200Dأ", " Allah, his majesty was glorified!");
        put("\u200Dؤ", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200Dإ", " Peace be upon them ");
        put("\u200Dئ", "The Holy Quran ");
        put("\u200Dا", " May Allah be pleased with him ");
        put("\u200Dب", "Allah, be pleased with both of them ");
        put("\u200Dة", " Index");
        put("\u200Dت", " May Allah be pleased with him");
        put("\u200Dث", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dج", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dح", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dخ", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dد", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dر", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200Dز", " Preface");
        put("\u200Dس", " May Allah be pleased with him ");
        put("\u200Dش", " Allah, be pleased with them ");
        put("\u200Dص", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200Dض", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200Dط", " May Allah be pleased with him ");
        put("\u200Dظ", " Introduction ");
        put("\u200Dع", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dغ", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dـ", " Almighty ");
        put("\u200Dف", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dق", " All Prayers and Blessings of Allah be upon him ");
        put("\u200Dك", "May Allah be pleased with her ");
        put("\u200Dل", " May Allah be pleased with her ");
        put("\u200Dم", " Allah, be pleased with both of them");
        put("\u200Dن", " Allah, be pleased with them ");
        put("\u200Dه", "All Prayers and Blessings of Allah be upon him ");
        put("\u200Dو", " Preface ");
        put("\u200Dى", " Contents ");
        put("\u200Dي", " Allah, be pleased with them ");
        put("\u200D\u2018", " Peace be upon her ");
        put("\u200D†", " Peace be upon them ");
        put("\u200D‡", " Peace be upon them ");
        put("\u200Dﷲ", " for Allah's sake");
        put("\u200Dﻵ", " May Allah preserve and take care of you ");
        put("\u200Dﻷ", " Allah, the Almighty ");
        put("\u200Dﻹ", " Peace be upon them ");
        put("\u200Dﻻ", " In the name of of Allah, the most beneficent, the most merciful ");
    }};
    /**
     * French expansions with the same keys, used when the selected language is "fr".
     */
    Map<String, String> mSymbolsFr = new LinkedHashMap<String, String>() {{
        put("\u200Dص", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille ");
        put("\u200D\"", " Qu'Allah soit satisfait de lui ");
        put("\u200D,", " Toutes les louanges d'Allah pour la sécurité ");
        put("\u200D\\.", " Bonnes salutations, alors après ");
        put("\u200D/", " Puisse Allah lui accorder Sa miséricorde ");
        put("\u200D:", " Puisse Allah lui accorder Sa miséricorde ");
        put("\u200D<", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200D>", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200D\\[", " Terminé");
        put("\u200D\\\\", " Muhammad, le messager d'Allah ");
        put("\u200D]", " C’est fini, louange soit à Allah ");
        put("\u200D\\{", " remerciements sincères ");
        put("\u200D\\}", " Qu'Allah te bénisse ");
        put("\u200D~", " Avec mes meilleurs vœux ");
        put("\u200D¢", " Bonne chance ");
        put("\u200D£", " Avec mes salutations ");
        put("\u200D¥", " Merci beaucoup ");
        put("\u200D§", " Cordialement ");
        put("\u200D©", " Bienvenu/Bienvenue ");
        put("\u200D×", " La paix soit sur lui ");
        put("\u200D÷", " La paix soit sur lui ");
        put("\u200D\u060C", " Allah");
        put("\u200D؛", " La paix soit sur lui ");
        put("\u200D؟", " La paix et la miséricorde d'Allah soient sur vous ");
        put("\u200Dء", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200Dآ", " Qu'Allah dirige vos pas sur le droit chemin ");
        put("\u200Dأ", " Allah, sa majesté a été glorifiée! ");
        put("\u200Dؤ", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200Dإ", " La paix soit sur eux ");
        put("\u200Dئ", " Le Coran ");
        put("\u200Dا", " Qu'Allah soit satisfait de lui ");
        put("\u200Dب", " Allah, sois satisfait des deux ");
        put("\u200Dة", " Indice");
        put("\u200Dت", "Qu'Allah soit satisfait de lui ");
        put("\u200Dث", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dج", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dح", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dخ", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dد", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dر", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200Dز", " Préface");
        put("\u200Dس", " Qu'Allah soit satisfait de lui ");
        put("\u200Dش", " Allah, sois satisfait d'eux ");
        // Repeats the key from the first French entry. Iteration still visits it first, but with
        // this value, which ends in a period.
        put("\u200Dص", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille. ");
        put("\u200Dض", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille. ");
        put("\u200Dط", " Qu'Allah soit satisfait de lui ");
        put("\u200Dظ", " introduction");
        put("\u200Dع", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dغ", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dـ", " Tout-puissant ");
        put("\u200Dف", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dق", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dك", " Qu'Allah soit satisfait d'elle ");
        put("\u200Dل", " Qu'Allah soit satisfait d'elle ");
        put("\u200Dم", " Allah, sois satisfait des deux ");
        put("\u200Dن", " Allah, sois satisfait d'eux ");
        put("\u200Dه", " Que les prières et les bénédictions d’Allah soient sur lui ");
        put("\u200Dو", " Préface");
        put("\u200Dى", " Contenu");
        put("\u200Dي", " Allah, sois satisfait d'eux ");
        put("\u200D\u2018", " La paix soit sur elle ");
        put("\u200D†", " La paix soit sur eux ");
        put("\u200D‡", " La paix soit sur eux ");
        put("\u200Dﷲ", " À Dieu");
        put("\u200Dﻵ", " Puisse Allah préserver et prendre soin de vous ");
        put("\u200Dﻷ", " Allah le Tout-Puissant ");
        put("\u200Dﻹ", " La paix soit sur eux ");
        put("\u200Dﻻ", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
    }};


    /**
     * Returns the selected text with glyph sequences expanded to the Arabic phrases. The result is
     * empty when the selection is collapsed or is the two characters "/n".
     */
    private String getTextSelection() {
        int start = mContent.getSelectionStart();
        int end = mContent.getSelectionEnd();
        if (start == end) return "";
        // min and max put the offsets in order. For example, start 12 and end 5 give
        // subSequence(5, 12), seven characters.
        String found = mContent.getText().subSequence(Math.min(start, end), Math.max(start, end)).toString();
        if (found.equals("/n")) return "";
        Log.i("found", found);
        // The whole replacement pass is skipped unless a zero-width joiner is present, because
        // every key begins with one.
        if (found.contains("\u200D")) {
            for (Map.Entry<String, String> ev : mSymbols.entrySet())
                try {
                    // replaceAll compiles the key as a regex, which is why metacharacters such as
                    // dot and brackets are escaped in the keys. Any exception only skips that one
                    // entry, and the loop goes on.
                    found = found.replaceAll(ev.getKey(), ev.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            Log.i("found", "true");
        }
        // NFKD runs after expansion, so compatibility glyphs like the ligature keys are matched
        // before they are decomposed. Accented letters split into base plus combining mark, so "é"
        // becomes "e" followed by U+0301.
        return Normalizer.normalize(found, Normalizer.Form.NFKD);
    }

    /**
     * Same extraction and normalization as getTextSelection, but the map is picked from the app's
     * selected language: "en" and "fr" get their own maps, and every other value falls back to the
     * Arabic map.
     */
    private String getTextSelectionforShare(Context context) {
        int start = mContent.getSelectionStart();
        int end = mContent.getSelectionEnd();
        if (start == end) return "";
        String found = mContent.getText().subSequence(Math.min(start, end), Math.max(start, end)).toString();
        if (found.equals("/n")) return "";
        Log.i("found", found);
        if (found.contains("\u200D")) {
            // The language is read separately for each branch test, so each comparison uses the
            // value current at that moment.
            if (com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage().equals("en")) {
                for (Map.Entry<String, String> ev : mSymbolsEn.entrySet())
                    try {
                        found = found.replaceAll(ev.getKey(), ev.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if (com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage().equals("fr")) {
                for (Map.Entry<String, String> ev : mSymbolsFr.entrySet())
                    try {
                        found = found.replaceAll(ev.getKey(), ev.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else {
                for (Map.Entry<String, String> ev : mSymbols.entrySet())
                    try {
                        found = found.replaceAll(ev.getKey(), ev.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            Log.i("found", "true");
        }
        return Normalizer.normalize(found, Normalizer.Form.NFKD);
    }


    /**
     * Exposes the TextView this toolbar reads its selection from.
     */
    public TextView getmContent() {
        return mContent;
    }

    /**
     * Must be called before any selection-based button is pressed; only the reference is stored.
     */
    public void setContentView(TextView mContent) {
        this.mContent = mContent;
    }

    public void setHighlightHandler(HighlightHandler highlightHandler) {
        this.mHighlightHandler = highlightHandler;
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, resets to the share group. This uses
     * the injected groups, so it must not run before view binding.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            hideAll();
        } else {
            showShare();
        }
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * With a play button, the highlight icon is swapped and the label texts are hidden; without
     * one, the labels are shown. The icon is never restored in the false branch.
     */
    public void hasPlayButton(boolean has) {
        if (has) {
            mPlayButton.setVisibility(VISIBLE);
            highlightIcon.setImageResource(R.drawable.ic_color);
        } else mPlayButton.setVisibility(GONE);
        hasToolText(!has);
    }

    /**
     * Looks the two labels up by id on each call, so both must exist in this view's layout.
     */
    public void hasToolText(boolean has) {
        if (has) {
            findViewById(R.id.tv_tool_highlight).setVisibility(VISIBLE);
            findViewById(R.id.tv_tool_share).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tv_tool_highlight).setVisibility(GONE);
            findViewById(R.id.tv_tool_share).setVisibility(GONE);
        }
    }

    /**
     * Passing null makes playSound fall back to the loading toast.
     */
    public void setPlayerListener(SoundPlayerActions playerListener) {
        this.mPlayerListener = playerListener;
    }
}
