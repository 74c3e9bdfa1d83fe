/*
 * Shows a user's avatar as a circular picture with a translucent ring around it. The URL comes
 * from the application's ExpData at construction or from setHeaderUrl. setImageUrl then fetches it
 * through the shared Volley ImageLoader, caps its height and circle-crops it. When the URL is
 * empty or the load fails, it falls back to the circle-cropped launcher icon. getAvatarImage runs
 * the same fetch but hands a square bitmap of a caller-chosen size to an AvatarCallBack instead of
 * showing it. Every bitmap passes through getCircleBitmap, which reads the border colour and
 * stroke width fields at draw time.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.utils.BitmapUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class AvatarView extends ImageView {

	private String mHeaderUrl;
	private float mStrokeWidth;
	private int mBorderColor;
	private Bitmap defIcon;

	public AvatarView(Context context) {
		this(context, null);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor stops here, so defIcon, the stroke width, the
		// border colour and the URL all stay unset.
		if (isInEditMode()) {
			return;
		}
		mStrokeWidth = 4;
		defIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);

		LHBApplication application = (LHBApplication) context
				.getApplicationContext();
		final ExpData expData = application.getExpData();
		// mHeaderUrl is still null at this point, so the outcome depends only on whether the
		// application holds ExpData.
		if (expData != null && TextUtils.isEmpty(mHeaderUrl)) {
			mHeaderUrl = expData.getHeadImageUrl();
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AvatarView);
		// Index 0 of the AvatarView styleable is read as the ring colour, white when the attribute
		// is absent.
		mBorderColor = a.getColor(0, Color.WHITE);
		a.recycle();
	}

	public void setHeaderUrl(String headerUrl) {
		this.mHeaderUrl = headerUrl;
		setImageUrl();
	}

	/**
	 * Only bitmaps built after this call use the new width; the image already shown is not
	 * redrawn.
	 */
	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The image is reloaded every time the window regains focus, so a URL set while the view
		// was hidden is fetched then.
		if (hasWindowFocus) {
			setImageUrl();
		}
	}

	public void setImageUrl() {
		// The fallback icon is cropped at its decoded size before any request starts, so the
		// empty-URL path and the error path show the same bitmap.
		final Bitmap defScaleIcon = getCircleBitmap(defIcon);
		if (TextUtils.isEmpty(mHeaderUrl)) {
			setImageBitmap(defScaleIcon);
			return;
		}
		ImageLoader loader = VolleyManager.getInstance(getContext())
				.getImageLoader();
		loader.get(mHeaderUrl, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				setImageBitmap(defScaleIcon);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bm = response.getBitmap();
				// Volley's loader may first report a null bitmap when nothing is cached; that call
				// is skipped, and the real bitmap arrives in a later onResponse.
				if (bm != null) {
					int width = bm.getWidth();
					int height = bm.getHeight();
					float scale = width / (float) height;
					// limit the height to 120 px, keeping the aspect ratio
					if (height > 120) {
						height = 120;
					}
					// Example: a 300x200 picture has scale 1.5, so height becomes 120 and width
					// 180.
					width = (int) (height * scale);
					if (width > 0 && height > 0) {
						setImageBitmap(getScaledCircleBitmap(bm, width, height));
					}
				}
			}
		});
	}

	public void getAvatarImage(final AvatarCallBack callBack, final int maxEdge) {
		// Unlike setImageUrl, this path forces the result to a maxEdge by maxEdge square, whatever
		// the source's aspect ratio.
		final Bitmap defScaleIcon = getScaledCircleBitmap(defIcon, maxEdge, maxEdge);
		// With an empty URL the callback gets the default icon here and the loader is not
		// called.
		if (TextUtils.isEmpty(mHeaderUrl)) {
			callBack.onResult(defScaleIcon);
			return;
		}
		ImageLoader loader = VolleyManager.getInstance(getContext())
				.getImageLoader();
		loader.get(mHeaderUrl, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.onResult(defScaleIcon);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bm = response.getBitmap();
				// The callback runs once for a loaded bitmap and once on error, but not for a null
				// immediate response.
				if (bm != null) {
					callBack.onResult(getScaledCircleBitmap(response.getBitmap(), maxEdge, maxEdge));
				}
			}
		});
	}

	public interface AvatarCallBack {
		public void onResult(Bitmap bitmap);
	}

	private Bitmap getScaledCircleBitmap(Bitmap bm, int width, int height) {
		// BitmapUtils.scaleBitmap resizes first, so the circle is computed on the target size.
		return getCircleBitmap(BitmapUtils.scaleBitmap(bm, width, height));
	}

	private Bitmap getCircleBitmap(Bitmap bitmap) {
		// The centre is the middle of the bitmap and the radius fits the shorter side.
		float cx = bitmap.getWidth() / 2;
		float cy = bitmap.getHeight() / 2;
		float r = Math.min(cx, cy);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The opaque circle drawn first acts as a mask: with SRC_IN the bitmap is kept only where
		// that circle has pixels, and the rest of output stays transparent.
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(cx, cy, r - 10, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// Example: a 180x120 bitmap gives cx 90, cy 60 and r 60, so the mask radius is 50 and the
		// ring is centred on radius 56. With the default stroke of 4, the ring spans radii 54 to
		// 58.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(mBorderColor);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mStrokeWidth);
		// The border is drawn over the mask edge at radius r - 4, about 40% opaque.
		canvas.drawCircle(cx, cy, r - 4, paint);
		return output;
	}
}
