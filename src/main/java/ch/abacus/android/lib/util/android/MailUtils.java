/*
 * Builds mail intents and a chooser that lists mail-capable apps. createIntent gathers recipients,
 * subject and body into a Bundle and picks the action by whether attachments exist.
 * createCustomChooserIntent makes one copy of that intent per handling package, sets aside this
 * app's own handler, drops two package names, and wraps the rest in a system chooser.
 */
package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MailUtils
{
	/**
	 * Each kind carries the MIME type set on the intent when attachments are sent. Text and HTML
	 * mails share the same type and differ only in how the body is stored.
	 */
	public static enum MessageType
	{
		// Text only
		TEXT_MAIL("message/rfc822"),
		// plus HTML content
		HTML_MAIL("message/rfc822"),
		ZIP_MAIL("application/zip");

		private final String mimeType;

		private MessageType(String mimeType)
		{
			this.mimeType = mimeType;
		}

		public String getMimeType()
		{
			return mimeType;
		}
	}

	public static Intent createIntent(	MessageType msgType,
										String receipients[],
										String ccReceipients[],
										String bccReceipients[],
										String title,
										CharSequence body,
										ArrayList<Uri> attachments)
	{
		Bundle mailProps = new Bundle();
		if (receipients != null)
		{
			mailProps.putStringArray(Intent.EXTRA_EMAIL, receipients);
		}
		if (ccReceipients != null)
		{
			mailProps.putStringArray(Intent.EXTRA_CC, ccReceipients);
		}
		if (bccReceipients != null)
		{
			mailProps.putStringArray(Intent.EXTRA_BCC, bccReceipients);
		}
		if (title != null)
		{
			mailProps.putString(Intent.EXTRA_SUBJECT, title);
		}
		switch (msgType)
		{
			// Text and zip mails put the body in as given. HTML bodies are parsed into styled
			// text, using the mode argument that the API 24 overload requires.
			case TEXT_MAIL:
			case ZIP_MAIL:
				if (body != null)
				{
					mailProps.putCharSequence(Intent.EXTRA_TEXT, body);
				}
			break;
			case HTML_MAIL:
				if (body != null)
				{
					if (Build.VERSION.SDK_INT >= 24)
					{
						mailProps.putCharSequence(	Intent.EXTRA_TEXT,
													Html.fromHtml(	body.toString(),
																	Html.FROM_HTML_MODE_LEGACY));
					}
					else
					{
						mailProps.putCharSequence(	Intent.EXTRA_TEXT,
													Html.fromHtml(body.toString()));
					}
				}
			break;
		}
		Intent result;
		// With attachments, SEND_MULTIPLE carries them as a URI list under the message type.
		// Without them, SENDTO with a bare mailto: URI targets mailto handlers and sets no type.
		if (attachments != null && !attachments.isEmpty())
		{
			result = new Intent(Intent.ACTION_SEND_MULTIPLE);
			result.setType(msgType.getMimeType());
			mailProps.putParcelableArrayList(Intent.EXTRA_STREAM, attachments);
		}
		else
		{
			result = new Intent(Intent.ACTION_SENDTO);
			result.setData(Uri.parse("mailto:"));
		}
		result.putExtras(mailProps);
		return result;
	}

	public static Intent createCustomChooserIntent(	Context context,
													int msgId,
													MessageType msgType,
													String receipients[],
													String ccReceipients[],
													String bccReceipients[],
													String title,
													CharSequence body,
													ArrayList<Uri> attachments,
													boolean includeApp)
	{
		Intent test = createIntent(	msgType,
									receipients,
									ccReceipients,
									bccReceipients,
									title,
									body,
									attachments);
		return createCustomChooserIntent(context, msgId, test, includeApp);
	}

	private static Intent createCustomChooserIntent(Context context,
													int titleId,
													Intent target,
													boolean includeApp)
	{
		List<ResolveInfo> emailApps = context.getPackageManager()
											 .queryIntentActivities(	target,
																		PackageManager.MATCH_DEFAULT_ONLY);
		// Each handler gets its own clone bound to its package. The result is null when no app
		// handles the target or when every handler is this app or one of the two skipped packages.
		if (emailApps.size() > 0)
		{
			Vector<Intent> chooserIntents = new Vector<Intent>();
			Intent apiIntent = null;
			for (ResolveInfo resInfo : context.getPackageManager()
											  .queryIntentActivities(	target,
																		PackageManager.MATCH_DEFAULT_ONLY))
			{
				String packageName = resInfo.activityInfo.packageName;
				Intent intent = (Intent) target.clone();
				intent.setPackage(packageName);
				if (packageName.equals(context.getPackageName()))
				{
					apiIntent = intent;
				}
				else
				{
					if (!packageName.equals("com.android.bluetooth") &&
							!packageName.equals("com.google.android.apps.docs"))
					{
						chooserIntents.add(intent);
					}
				}
			}

			if (!chooserIntents.isEmpty())
			{
				// This app's intent goes in at index 1, just after the first handler, so once that
				// first one is removed as the chooser target it leads the extra initial intents.
				// Index 1 is valid even with one handler.
				if (apiIntent != null && includeApp)
				{
					chooserIntents.insertElementAt(apiIntent, 1);
				}
				Intent chooserIntent = Intent.createChooser(chooserIntents.remove(0),
															context.getString(titleId));
				chooserIntent.putExtra(	Intent.EXTRA_INITIAL_INTENTS,
										chooserIntents.toArray(new Parcelable[chooserIntents.size()]));
				return chooserIntent;
			}
		}
		return null;
	}
}
