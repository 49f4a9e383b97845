package ch.abacus.android.lib.util.android;

import android.webkit.MimeTypeMap;

import com.google.common.net.MediaType;

import java.io.File;

public class MimeUtils
{
	public static String getMimeTypeFromUrl(String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// An unknown extension leaves the type null, because the lookup can return null; no
		// extension at all ("" or null) gives the fallback.
		if (extension != null && !extension.isEmpty())
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		else
		{
			type = "application/octet-stream"; // fallback
		}
		return type;
	}

	public static MediaType getMimeType(File file)
	{
		// Without a known extension the result is the wildcard type.
		MediaType type = MediaType.ANY_TYPE;
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		if (mime.hasExtension(extension))
		{
			String mimeType = mime.getMimeTypeFromExtension(extension);
			type = MediaType.parse(mimeType);
		}
		return type;
	}

	public static boolean is(String mimeType, MediaType expected)
	{
		if (mimeType != null)
		{
			MediaType test = MediaType.parse(mimeType);
			return test.is(expected);
		}
		return false;
	}
}
