/*
 * Shows one photo inside a rounded grey box, with a title above it and an optional retake button
 * below, for a capture flow driven by an Activity. Callers configure it with the chained setters
 * and pass getCaptureIntent to the camera. After the result they call displayImageOutput, which
 * decodes the file at the stored output URI on a background thread. setImageUrl instead downloads
 * a remote image through the shared Volley queue, sized by the max height set earlier. The default
 * image resource id serves every path as the fallback when there is nothing to show or a download
 * fails.
 */
package cn.cyvevo.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.BitmapUtils;
import cn.cyvevo.app.utils.CameraUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;

public class CaptureView extends LinearLayout {
	private ImageView imgView;
	private Uri mUri;
	private ProgressBar mProgress;
	private TextView tvTitle;
	private int mDefaultImageId;
	/**
	 * This pixel limit applies both to the image view and to the max height of Volley image
	 * requests; it stays 0 until setImageMaxHeight gets a non-zero dimension id.
	 */
	private int mMaxHeight;
	private int mErrorImageId;
	private LHBButton button;

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);

		// The same row_padding dimension serves as the box's padding, its top and bottom margins,
		// and the image's margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(VERTICAL);
		ll.setBackgroundResource(R.drawable.bg_corner_mid_gray);
		ll.setGravity(Gravity.CENTER);
		int imgPadding = getResources().getDimensionPixelSize(
				R.dimen.row_padding);
		ll.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		params.setMargins(0, imgPadding, 0, imgPadding);
		ll.setLayoutParams(params);

		tvTitle = new TextView(context);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tvTitle.setTextColor(getResources().getColor(android.R.color.white));
		tvTitle.setText(R.string.reg_valid_result_hint2);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(imgPadding, imgPadding, imgPadding, imgPadding);
		imgView = new ImageView(context);
		imgView.setLayoutParams(paramsImg);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setAdjustViewBounds(true);

		LinearLayout.LayoutParams pbParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pbParms.gravity = Gravity.CENTER;
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_spinner));
		mProgress.setLayoutParams(pbParms);
		mProgress.setVisibility(View.GONE);

		button = new LHBButton(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		button.setBackgroundResource(R.drawable.bg_corner_dark_orange);
		button.setText(R.string.takephoto_again);
		// The button stays hidden until setCaptureClickListener receives a listener.
		button.setVisibility(View.GONE);

		// Title, image and spinner sit inside the grey box, while the button is added to this view
		// directly, below the box.
		ll.addView(tvTitle);
		ll.addView(imgView);
		ll.addView(mProgress);
		addView(ll);
		addView(button);
	}

	public CaptureView setTitle(int titleResId) {
		tvTitle.setText(titleResId);
		return this;
	}

	public CaptureView setDefaultImageResId(int defaultImageResId) {
		mDefaultImageId = defaultImageResId;
		return setDefaultImageOrNull();
	}

	/**
	 * A zero id means no default is set, so the image is cleared instead.
	 */
	private CaptureView setDefaultImageOrNull() {
		if (mDefaultImageId != 0) {
			imgView.setImageResource(mDefaultImageId);
		} else {
			imgView.setImageBitmap(null);
		}
		return this;
	}

	/**
	 * A zero id is ignored, leaving any earlier max height in place.
	 */
	public CaptureView setImageMaxHeight(int dimenId) {
		if (dimenId != 0) {
			mMaxHeight = getResources().getDimensionPixelSize(dimenId);
			imgView.setMaxHeight(mMaxHeight);
		}
		return this;
	}

	public CaptureView setOutputUri(Uri uri) {
		mUri = uri;
		return this;
	}

	public Uri getOutputUri() {
		return mUri;
	}

	/**
	 * One listener serves both the button and a tap on the image; passing null changes nothing and
	 * does not hide the button.
	 */
	public CaptureView setCaptureClickListener(View.OnClickListener listener) {
		if (listener != null) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
			imgView.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * The intent is built from the stored output URI, so setOutputUri must be called first.
	 */
	public Intent getCaptureIntent() {
		return CameraUtils.getCaptureIntent(getOutputUri());
	}

	/**
	 * This delegates to the inner image view, because this view is a LinearLayout with no image of
	 * its own.
	 */
	public void setImageBitmap(Bitmap bm) {
		imgView.setImageBitmap(bm);
	}

	public void displayImageOutput(Activity context) {
		displayCaptureImage(context, mUri);
	}

	/**
	 * Decoding runs in doInBackground and the result is applied in onPostExecute on the UI thread.
	 * A null bitmap, whether from a failed decode or from an IOException, shows a short toast
	 * instead.
	 */
	public void displayCaptureImage(final Activity context, final Uri uri) {
		// decode the captured image off the UI thread
		new AsyncTask<Void, Void, Bitmap>() {

			private void showProgress(boolean show) {
				mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
				imgView.setVisibility(show ? View.GONE : View.VISIBLE);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					setImageBitmap(result);
				} else {
					AppUtils.shortToast(context, R.string.image_load_fail);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					if (!isCancelled()) {
						bitmap = BitmapUtils.getBitmapInSample(context, uri,
								1024);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

		}.execute();
	}

	public void setImageUrl(String remoteUrl) {
		// With an empty URL, the default image, or nothing, is shown at once without a request.
		if (TextUtils.isEmpty(remoteUrl)) {
			setDefaultImageOrNull();
		} else {
			// The ImageRequest gets max width 0 and max height mMaxHeight, so Volley scales by
			// height only; when both are 0 the image is decoded at full size.
			VolleyManager.getInstance(getContext()).addToRequestQueue(
					new ImageRequest(remoteUrl,
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									if (response != null) {
										imgView.setImageBitmap(response);
									} else if (mDefaultImageId != 0) {
										imgView.setImageResource(mDefaultImageId);
									}
								}
							}, 0, mMaxHeight, imgView.getScaleType(),
							Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On failure, or on a null bitmap after success, the default
									// image replaces the current one only when a default id is
									// set; otherwise the previous image stays.
									if (mDefaultImageId != 0) {
										imgView.setImageResource(mDefaultImageId);
									}
								}
							}));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the bitmap when the view leaves the window drops the image view's reference to
		// it.
		if (imgView != null) {
			imgView.setImageBitmap(null);
		}
		super.onDetachedFromWindow();
	}
}
