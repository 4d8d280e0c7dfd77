/*
 * Builds a share Intent for SMS or mail and hands it to startActivityForResult on the given
 * activity. When a file path is given, the file is exposed through the FileProvider authority with
 * a read grant, and the body travels as an extra beside it.
 */
package com.evrara.apmservices.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evrara.apmservices.compat.SdkCompat;

import java.io.File;

/**
 * Opens the SMS or mail composer with a message and an optional attached file. A requestCode of
 * -1 starts the composer without waiting for a result.
 */
public class ShareUtils {

	/**
	 * The FileProvider of the SDK's manifest: from API 24 a file:// Uri may not leave the app.
	 */
	private static final String AUTHORITY = "com.evrara.apm.fileprovider";

	public static void shareBySms(Activity activity, String body, String attachmentPath, int requestCode) {
		Intent intent;
		// An attachment needs ACTION_SEND with a MIME type; without one, ACTION_SENDTO on a bare
		// smsto: Uri limits the choice to SMS apps.
		if (attachmentPath != null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, new File(attachmentPath)));
			// Grants the receiving app read access to the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_TEXT, body);
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		}
		// Set in both branches: SMS composers read sms_body, while the attachment branch also
		// carries the text in EXTRA_TEXT for other share targets.
		intent.putExtra("sms_body", body);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The body is HTML.
	 */
	public static void shareByEmail(Activity activity, String subject, String body, String attachmentPath, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The HTML body is converted to styled text before it goes into EXTRA_TEXT.
		intent.putExtra(Intent.EXTRA_TEXT, SdkCompat.fromHtmlCompat(body));
		if (attachmentPath != null) {
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, new File(attachmentPath)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
