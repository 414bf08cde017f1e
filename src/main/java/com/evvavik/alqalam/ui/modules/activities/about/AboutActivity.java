/*
 * Runs the About screen: it shows or hides rows and social buttons according to boolean resource
 * flags, shows the book count, and turns each tap into an outgoing intent. Social buttons open a
 * URI taken from a string resource, while the contact, sales and mailing-list actions all go
 * through sendEmail with a recipient from string resources. Fields and click handlers are wired
 * from the annotations by the generated subclass AboutActivity_, so views are only usable once the
 * layout has been set. afterInitialize must run after that binding, because it reads the injected
 * fields.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;
import com.mellevia.robo.robospice.Utils.UserEmailFetcher;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import java.util.Iterator;
import java.util.Locale;

import nl.v.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The generated subclass AboutActivity_ sets this layout in its onCreate and then binds the fields
 * and click handlers below.
 */
@EActivity(R.layout.screen_about)
public class AboutActivity extends BaseActivity {

    /**
     * Injected when the content view is set; until then these three fields are null.
     */
    @ViewById(R.id.email_box)
    EditText mBoxMail;

    @ViewById(R.id.en_list)
    TextView mailListButton;

    @ViewById(R.id.book_num)
    TextView mBookNum;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();

        return true;
    }

    @Override
    protected void afterInitialize() {
        // The base class runs first, and then setVisibility.
        super.afterInitialize();

        // Order matters here: setVisibility applies HAS_MAIL_LIST to the mail box and sign-up
        // button, then the HAS_MAILING_LIST check below can still hide both. The box is therefore
        // visible only when both flags are true.
        setVisibility();

        // Builds with a single book hide the count row instead of showing "1".
        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
            mBookNum.setVisibility(View.GONE);

        } else {
            // String.format here uses the default locale, so the count's digits follow the device
            // language. The label string ends in its own separator and is placed directly before
            // the number.
            mBookNum.setText(
                    String.format(
                            "%s%d",
                            getString(R.string.book_counts),
                            BooksPersistor.getAllBooksCount()));
        }

        if (!getResources().getBoolean(R.bool.HAS_MAILING_LIST)) {
            mBoxMail.setVisibility(View.GONE);
            mailListButton.setVisibility(View.GONE);
        }
    }

    // region Handle events

    @Click(R.id.back)
    protected void backClicked() {
        finish();
        // Called straight after finish so that the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Click(R.id.call_us)
    protected void callUsClicked() {
        // The subject is the app name, a space and the Android label, for example "AppName
        // Android". The body is empty and the recipient depends on the selected language (see
        // getContactUsMail).
        sendEmail(
                getString(R.string.app_name) + " " + getString(R.string.android_label),
                "",
                new String[]{getContactUsMail()});
    }

    @Click(R.id.tvAboutSalesMail)
    protected void salesMailClicked() {
        sendEmail(
                getString(R.string.app_name),
                "",
                new String[]{getString(R.string.ABOUT_SALES_MAIL)});
    }

    @Click(R.id.companyOwner)
    protected void CompanyMailClicked() {
        // Uses the same subject and sales address as salesMailClicked, so both taps produce
        // identical emails.
        sendEmail(
                getString(R.string.app_name),
                "",
                new String[]{getString(R.string.ABOUT_SALES_MAIL)});
    }

    @Click(R.id.btnAboutSocialFacebook)
    protected void socialFacebookClicked() {
        // Each social handler follows this pattern: ACTION_VIEW with the URI from a string
        // resource. If no installed app can handle that URI, startActivity throws
        // ActivityNotFoundException, and none of these handlers catches it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_FACEBOOK)));
        startActivity(browserIntent);
    }

    @Click(R.id.btnAboutSocialTwitter)
    protected void socialTwitterClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_TWITTER)));
        startActivity(browserIntent);
    }

    @Click(R.id.btnAboutSocialYoutube)
    protected void socialYoutubeClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_YOUTUBE)));
        startActivity(browserIntent);
    }

    @Click(R.id.btnAboutSocialSoundCloud)
    protected void socialSoundCloudClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_SOUNDCLOUD)));
        startActivity(browserIntent);
    }

    @Click(R.id.btnAboutSocialGooglePlus)
    protected void socialGooglePlusClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_GOOGLE_PLUS)));
        startActivity(browserIntent);
    }

    @Click(R.id.btnAboutSocialInstagram)
    protected void socialInstagramClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.SOCIAL_INSTAGRAM)));
        startActivity(browserIntent);
    }

    @Click(R.id.en_list)
    protected void participateClicked() {
        if (TextUtils.isEmpty(mBoxMail.getText().toString().trim())
                || !Patterns.EMAIL_ADDRESS.matcher(mBoxMail.getText().toString().trim()).matches()) {
            // An empty error string still flags the field, but it shows no message text.
            mBoxMail.setError("");

        } else {
            // The trimmed address is inserted into the email_list_msg template. The result later
            // goes through Html.fromHtml, so the template may contain HTML markup.
            sendEmail(
                    getString(R.string.mail_list),
                    String.format(Locale.ENGLISH, getString(R.string.email_list_msg), mBoxMail.getText().toString().trim()),
                    new String[]{getContactUsMail()});
        }
    }

    // endregion

    private void setVisibility() {
        // Both views are toggled together, so the box is never shown without its button, or the
        // button without its box.
        if (getResources().getBoolean(R.bool.HAS_MAIL_LIST)) {
            mBoxMail.setVisibility(View.VISIBLE);

            findViewById(R.id.en_list).setVisibility(View.VISIBLE);
        } else {
            mBoxMail.setVisibility(View.GONE);

            findViewById(R.id.en_list).setVisibility(View.GONE);
        }

        // The sales row shows the same address it mails to. INVISIBLE, unlike GONE, keeps the
        // row's space in the layout when the flag is off.
        if (getResources().getBoolean(R.bool.HAS_ABOUT_SALES_MAIL)) {
            ((android.widget.TextView) findViewById(R.id.tvAboutSalesMail)).setText(
                    getString(R.string.ABOUT_SALES_MAIL));

            findViewById(R.id.tvAboutSalesMail).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvAboutSalesMail).setVisibility(View.INVISIBLE);
        }

        // The social buttons use GONE, so hidden ones take no space and the remaining buttons
        // close up.
        if (getResources().getBoolean(R.bool.HAS_SOCIAL_FACEBOOK)) {
            findViewById(R.id.btnAboutSocialFacebook).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialFacebook).setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_SOCIAL_TWITTER)) {
            findViewById(R.id.btnAboutSocialTwitter).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialTwitter).setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_SOCIAL_YOUTUBE)) {
            findViewById(R.id.btnAboutSocialYoutube).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialYoutube).setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_SOCIAL_SOUNDCLOUD)) {
            findViewById(R.id.btnAboutSocialSoundCloud).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialSoundCloud).setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_SOCIAL_GOOGLE_PLUS)) {
            findViewById(R.id.btnAboutSocialGooglePlus).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialGooglePlus).setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_SOCIAL_INSTAGRAM)) {
            findViewById(R.id.btnAboutSocialInstagram).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAboutSocialInstagram).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one ACTION_SEND intent. If a preferred mail app is found it is addressed directly,
     * otherwise the system resolves the implicit intent. The body is parsed as HTML and the user's
     * address is added as BCC.
     */
    private void sendEmail(
            String aSubject,
            String aBody,
            String[] aMails) {

        final Intent gmail_intent = new Intent(Intent.ACTION_SEND);
        gmail_intent.setType("text/html");

        ResolveInfo target = null;

        // Lists every activity that accepts an ACTION_SEND intent of type text/html. The first
        // match in this list that passes the test below wins.
        Iterator<ResolveInfo> iterator = getPackageManager().queryIntentActivities(gmail_intent, 0).iterator();

        // Prefer the Gmail app when it is installed
        while (iterator.hasNext()) {
            final ResolveInfo app = iterator.next();

            // An app matches if its package name ends in ".gm", or if its lower-cased activity
            // class name contains "gmail".
            if (app.activityInfo.packageName.endsWith(".gm")
                    || app.activityInfo.name.toLowerCase().contains("gmail")) {

                target = app;

                break;
            }
        }

        if (target != null) {
            // Setting an explicit component skips the app picker. When no match is found, the
            // intent stays implicit.
            gmail_intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }

        gmail_intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
        // Html.fromHtml turns the body into styled text, so an empty body becomes empty text.
        gmail_intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(aBody));
        gmail_intent.putExtra(Intent.EXTRA_EMAIL, aMails);

        // Add the user's own email as BCC:
        gmail_intent.putExtra(Intent.EXTRA_BCC, new String[]{UserEmailFetcher.getEmail(this)});

        // Start the email client:
        startActivity(gmail_intent);
    }

    /**
     * Package-private, and used by both callUsClicked and participateClicked.
     */
    String getContactUsMail() {
        if (getResources().getBoolean(R.bool.HAS_MULTIPLE_CONTACT_US_MAIL)) {

            // The class is fully qualified because java.util.Locale is imported. A null language
            // code would throw a NullPointerException in this String switch.
            switch (com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage()) {
                // For example, with the flag on, "fa" returns the Persian address, while any code
                // not listed, such as "de", falls through to the default.
                case "ar":
                    return getString(R.string.ARABIC_CONTACT_US_MAIL);

                case "fa":
                    return getString(R.string.PERSIAN_CONTACT_US_MAIL);

                case "en":
                    return getString(R.string.ENGLISH_CONTACT_US_MAIL);

                case "fr":
                    return getString(R.string.FRENCH_CONTACT_US_MAIL);

                default:
                    return getString(R.string.CONTACT_US_MAIL);
            }
        } else {
            return getString(R.string.CONTACT_US_MAIL);
        }
    }
}
