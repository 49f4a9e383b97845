/*
 * Builds intents for sharing one file and for picking documents, and reads the extension of a
 * picked document. createShareIntent takes the subject and MIME type from the given title or the
 * URI's last path segment. createSelectDocument picks the document action by API level.
 * getFileExtension falls back from the URI text to the content resolver's type.
 */
package ch.abacus.android.lib.util.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.io.Files;

import java.util.List;

public class IntentUtils
{
	public static Intent createShareIntent(Uri attachment, String title)
	{
		if (TextUtils.isEmpty(title))
		{
			List<String> segments = attachment.getPathSegments();
			if (!segments.isEmpty())
			{
				title = segments.get(segments.size() - 1);
			}
		}
		if ("".equals(title))
		{
			title = null;
		}

		String subject = null;
		String mimeType = null;
		if (title != null)
		{
			String ext = Files.getFileExtension(attachment.getPath());
			// The subject is the title with the extension and its dot cut off: "report.pdf" with
			// ext "pdf" gives "report". A title without that extension is the subject as it is.
			subject = !ext.isEmpty() && title.endsWith("." + ext) ? title.substring(0, title.length() - ext.length() - 1) : title;
			if (subject.isEmpty())
			{
				subject = null;
			}
			// The extension is lowercased so that "PDF" finds the same MIME type as "pdf"; a
			// wildcard answer is treated as unknown.
			if (!"".equals(ext))
			{
				ext = ext.toLowerCase();
			}

			mimeType = MimeTypeMap.getSingleton()
								  .getMimeTypeFromExtension(ext);
			if ("*/*".equals(mimeType))
			{
				mimeType = null;
			}
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		if (subject != null)
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (mimeType != null)
		{
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "*/*", mimeType });
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	@TargetApi(19)
	public static Intent createSelectDocument(String fileTypes[], String title)
	{
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < 19)
		{
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		else
		{
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		String mimeType = "*/*";
		if (fileTypes != null)
		{
			if (fileTypes.length == 1)
			{
				mimeType = fileTypes[0];
			}
			else if (fileTypes.length > 1)
			{
				intent.putExtra(Intent.EXTRA_MIME_TYPES, fileTypes);
			}
		}
		intent.setType(mimeType);
		return Intent.createChooser(intent, title);
	}

	public static String getFileExtension(Context context, Intent data)
	{
		Uri uri = data.getData();
		String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// When the URI text has no extension, the content resolver's MIME type is mapped back to
		// one; the result is null when that type has no known extension.
		if (ext.isEmpty())
		{
			String mimeType = context.getContentResolver()
									 .getType(uri);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			ext = mime.getExtensionFromMimeType(mimeType);
		}
		return ext;
	}

	public static class FileSizeLimitException
			extends Exception
	{
		public FileSizeLimitException()
		{
			super();
		}

		public FileSizeLimitException(String detailMessage)
		{
			super(detailMessage);
		}

		public FileSizeLimitException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

		public FileSizeLimitException(Throwable throwable)
		{
			super(throwable);
		}
	}
}
