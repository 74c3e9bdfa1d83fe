package cn.cyvevo.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera capture, content URIs for the app's own files and files for picked images.
 */
public class CameraUtils {

	/** Photo categories; each is a folder of its own under the app's pictures folder. */
	public static final String GOODS = "goods";
	public static final String TICKET = "ticket";

	/** Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml). */
	private static final String AUTHORITY_SUFFIX = ".fileprovider";

	/**
	 * A fresh file per capture, named by the current time.
	 */
	public static File getOutputFile(Context context, String type) {
		File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files folder is used instead.
		File dir = new File(root != null ? root : context.getFilesDir(), type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond time keeps names apart between captures.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	public static Uri getOutputUri(Context context, File file) {
		// The file must lie under a path declared for this authority, or getUriForFile throws
		// IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
	}

	/**
	 * The camera writes the photo to the given file; its result carries no path.
	 */
	public static Intent getCaptureIntent(Context context, File file) {
		return getCaptureIntent(getOutputUri(context, file));
	}

	public static Intent getCaptureIntent(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The grants let the camera app write the photo to this content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * A file URI gives its file. A content URI is copied into the cache folder, since its data
	 * need not be a readable path. Returns null if it cannot be read.
	 */
	public static File getFileFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			// A file URI is used as is, with no copy.
			return new File(uri.getPath());
		}
		// The copy goes to the cache folder under a time-based name.
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// openInputStream may return null, and that is treated as unreadable.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file;
		} catch (IOException | SecurityException e) {
			MyLog.e("getFileFromUri " + uri, e);
			return null;
		} finally {
			// Both streams are closed on every path, including the early null return.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
