/*
 * Sends a subject and body to a chosen destination. Email goes through a chooser with the user's
 * own address in BCC, WhatsApp is targeted directly, and Facebook or Twitter are reached by
 * matching an installed ACTION_SEND handler; anything else uses a general share chooser. The
 * package-targeted and general paths also copy the body to the clipboard and show a toast. getBody
 * builds the book-sharing text, which PdfFile also passes to its viewer.
 */
package com.evvavik.alqalam.business.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.mellevia.robo.robospice.Utils.UserEmailFetcher;

import java.util.List;

public class ShareContent {

	public static final String TYPE_TEXT_PLAIN = "text/plain";

	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String TYPE_MESSAGE_RFC822 = "message/rfc822";
	public static final String PACKAGE_TWITTER = "com.twitter";
	public static final String PACKAGE_WHATSAPP = "com.whatsapp";

	public enum To {
		WHATS,
		EMAIL,
		FACE,
		TWITTER,
		SMS
	}

	public static void share(Context context, To to, String subject, String body) {

		if (to == To.EMAIL) {
			shareEmail(context, subject, body);
		} else if (to == To.WHATS) {
			shareWhats(context, body);
		} else if (to == To.FACE) {
			shareForPackage(PACKAGE_FACEBOOK, context, subject, body);

		} else if (to == To.TWITTER) {
			shareForPackage(PACKAGE_TWITTER, context, subject, body);

		} else {
			// SMS, and any value not matched above, reaches the general chooser here.
			shareContent(context, subject, body);
		}
	}

	protected static void shareEmail(Context context, String subject, String body) {

		// The user's own address goes in BCC, not To, so the recipient is left for the user to
		// enter.
		String email = UserEmailFetcher.getEmail(context);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{email});
		if (!TextUtils.isEmpty(subject)) emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(body)) emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.setType(TYPE_MESSAGE_RFC822);
		context.startActivity(Intent.createChooser(emailIntent, "Choose an email provider:"));
	}

	protected static void shareWhats(Context context, String body) {
		// If WhatsApp is missing, the user only sees a toast; no fallback share runs.
		if (Utils.isPackageExisted(PACKAGE_WHATSAPP, context)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			if (!TextUtils.isEmpty(body)) sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			sendIntent.setType(TYPE_TEXT_PLAIN);
			sendIntent.setPackage(PACKAGE_WHATSAPP);
			context.startActivity(sendIntent);
		} else {
			Toast.makeText(context, R.string.no_wahts, Toast.LENGTH_LONG).show();
		}
	}

	private static void shareForPackage(String packageName, Context context, String subject, String body) {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType(TYPE_TEXT_PLAIN);
		if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(body)) intent.putExtra(Intent.EXTRA_TEXT, body);


		boolean found = false;
		// Lists activities that accept plain-text ACTION_SEND and picks the first whose package
		// name starts with the given prefix, so com.twitter also matches longer package names that
		// begin with it.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo info : resInfo) {
			if (info.activityInfo.packageName.startsWith(packageName)) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				found = true;
				break;
			}
		}
		if (found) context.startActivity(intent);

		// The clipboard copy and toast happen whether or not a target was found, so when the app
		// is absent the body is only copied.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(context.getString(R.string.face_share), body);
		clipboard.setPrimaryClip(clip);
		String message = context.getString(R.string.copy_clip_message);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void shareContent(Context context, String subject, String body) {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType(TYPE_TEXT_PLAIN);
		if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(body)) intent.putExtra(Intent.EXTRA_TEXT, body);

		String message = context.getString(R.string.share);
		// The chooser starts before the clipboard copy, and both always happen here.
		context.startActivity(Intent.createChooser(intent, message));

		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", body);
		clipboard.setPrimaryClip(clip);
		message = context.getString(R.string.copy_clip_message);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();

	}

  @NonNull
  public static String getBody(Context context, Book book) {
    // Example layout: label, two spaces, name, blank line, brief with HTML removed by fromHtml,
    // blank line, tag; it is formatted in the app's current locale.
    String body =
        String.format(Locale.getCurrentLocale(context), "%s  %s\n\n%s\n\n%s",
            context.getString(R.string.share_book_label),
            book.getName(),
            Html.fromHtml(book.getBrief()),
            context.getString(R.string.share_tag));
    return body;
  }

}
