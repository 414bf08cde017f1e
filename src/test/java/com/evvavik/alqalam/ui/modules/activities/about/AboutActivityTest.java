/*
 * Drives AboutActivity under Robolectric and reads the intents it starts from the activity's
 * shadow. The contact button sends mail to the address in the Arabic contact string, and a social
 * button views the link from its string resource. The mailing-list button starts nothing while the
 * typed address is rejected. A second test checks that AboutOrganizationActivity's web view loads
 * an HTML page from the app assets, and that this asset can be opened.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evvavik.alqalam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Contact mail in the selected language, a social link, and the mailing-list address check. */
    @Test
    public void contactSocialAndMailingList() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity_.class).setup().get();

        activity.findViewById(R.id.call_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The arrays are wrapped in lists so that assertEquals compares their elements rather than
        // the array objects.
        assertEquals(Arrays.asList(activity.getString(R.string.ARABIC_CONTACT_US_MAIL)),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        activity.findViewById(R.id.btnAboutSocialTwitter).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.SOCIAL_TWITTER)), link.getData());

        // Text that is not an address sets an error on the box. The null next intent shows that no
        // join request was started.
        activity.mBoxMail.setText("not-an-address");
        activity.mailListButton.performClick();
        assertNotNull(activity.mBoxMail.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The padded address is accepted, and its unpadded form appears in the text of the started
        // intent.
        activity.mBoxMail.setText(" reader@example.org ");
        activity.mailListButton.performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertTrue(join.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("reader@example.org"));
    }

    /** The organisation page is the bundled HTML asset. */
    @Test
    public void organisationPageFromAssets() throws Exception {
        AboutOrganizationActivity activity = Robolectric.buildActivity(AboutOrganizationActivity.class).setup().get();
        assertEquals("file:///android_asset/aboutElmabarrah.html",
                shadowOf((WebView) activity.findViewById(R.id.web_content)).getLastLoadedUrl());
        // Opening the asset throws if the file the web view loads is not packaged with the app.
        activity.getAssets().open("aboutElmabarrah.html").close();
    }
}
