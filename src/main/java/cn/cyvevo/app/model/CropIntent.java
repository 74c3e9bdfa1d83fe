/*
 * An Intent subclass with typed setters for the extras an image-crop activity reads. Each setter
 * only stores data or an extra on the intent. The constructor sets no action, so the caller must
 * still set CROP_ACTION before starting it. DATA, RETURN_DATA and SCALE have no setter here and
 * are put directly by callers.
 */
package cn.cyvevo.app.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CropIntent extends Intent {
	public static final String CROP_ACTION = "com.android.camera.action.CROP";
	public static final String DATA = "data";
	public static final String OUTPUT_FORMAT = "outputFormat";
	public static final String ASPECT_X = "aspectX", ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX", OUTPUT_Y = "outputY";
	public static final String MAX_OUTPUT_X = "maxOutputX", MAX_OUTPUT_Y = "maxOutputY";
	public static final String RETURN_DATA = "return-data";
	public static final String SCALE = "scale";

	public void setOutputFormat(Bitmap.CompressFormat format) {
		// Stores the enum constant's name, for example "JPEG", not the enum itself.
		putExtra(OUTPUT_FORMAT, format.name());
	}

	public void setImagePath(String path) {
		// Turns a file-system path into a file Uri and sets it as the intent's data.
		setInputPath(Uri.fromFile(new File(path)));
	}

	public void setInputPath(Uri uri) {
		setData(uri);
	}

	public void setOutputPath(String path) {
		setOutputPath(Uri.fromFile(new File(path)));
	}

	public void setOutputPath(Uri uri) {
		// The destination Uri goes under MediaStore.EXTRA_OUTPUT.
		putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	public void setAspect(int x, int y) {
		putExtra(ASPECT_X, x);
		putExtra(ASPECT_Y, y);
	}

	public void setOutputSize(int x, int y) {
		putExtra(OUTPUT_X, x);
		putExtra(OUTPUT_Y, y);
	}

	public void setMaxOutputSize(int x, int y) {
		putExtra(MAX_OUTPUT_X, x);
		putExtra(MAX_OUTPUT_Y, y);
	}
}
