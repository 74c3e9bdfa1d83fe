/*
 * A banner widget that pages through a list of views in a ViewPager, with a row of indicator dots,
 * and can advance on a timer. loadAd asks Api for mobile banners. setData turns each Ad into a
 * NetworkImageView carrying the Ad as its tag, and setViews installs those pages and one dot per
 * page. Each image URL is loaded only when its page is selected. Auto-play is a Handler message:
 * startPlay schedules a tick, each tick advances a page and schedules the next, and detaching
 * removes the pending tick while reattaching restarts it if playing. onLayout forces the banner to
 * the display width and 40% of that as height unless noLimitLayout(true) was called.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.VolleyManager;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class AutoViewPagerBanner extends LinearLayout {

    /**
     * The only message code the handler reacts to.
     */
    private static final int START_PLAY_BANNER = 1;

    /**
     * Also set by onPageSelected, so after the user swipes to a page the next auto-advance
     * continues from there.
     */
    private int currentItemPosition;
    private List<View> viewList;
    private ViewPager viewPager;
    private LinearLayout dotLayoutDot = null;
    private Api mApi;
    private long mDelayTimeInMills;
    private boolean mAdShown;
    private int mFocusedColor;
    private int mDefColor;
    private boolean mNoLimitLayout;
    private boolean mPlaying;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Each tick moves one page forward, wrapping past the last page to 0, and schedules the next
     * tick with the last delay. The loop keeps running until stopPlay, and pauses while the view is
     * detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_BANNER:
                    // With 3 pages the position goes 0, 1, 2 and then 3 > 2, which resets it to 0.
                    // An empty list also resolves to 0, because 1 > -1.
                    currentItemPosition ++;
                    if(currentItemPosition > viewList.size() - 1){
                        currentItemPosition = 0;
                    }
                    viewPager.setCurrentItem(currentItemPosition);
                    startPlay(mDelayTimeInMills);
                    break;
            }
        }
    };

    public AutoViewPagerBanner(Context context){
        this(context, null);
    }

    public AutoViewPagerBanner(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    /**
     * Default indicator colors are orange for the focused dot and white for the others;
     * initIndicatorColors can replace them. The layout is inflated without attaching and then
     * added as the first child.
     */
    private void initView(Context context) {
        mFocusedColor = context.getResources().getColor(R.color.orange);
        mDefColor = context.getResources().getColor(android.R.color.white);
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_banner, this, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPagerBanner);
        dotLayoutDot = (LinearLayout) rootView.findViewById(R.id.layoutDot);
        viewList = new ArrayList<>();
        addView(rootView, 0);
    }

    /**
     * Replaces all pages and dots. Each dot is a square of banner_dot_radius with a right margin
     * and is tagged with its index. The dot row is hidden for 0 or 1 page.
     */
    public void setViews(List<View> views){
        viewList.clear();
        dotLayoutDot.removeAllViews();
        viewList.addAll(views);
        int count = viewList.size();
        for(int i = 0; i < count; i ++){
            View v = new View(getContext());
            dotLayoutDot.addView(v);
            v.setTag(i);
            v.setBackgroundResource(R.drawable.dot_normal);
            // The dot is added before its LayoutParams are read, so that dotLayoutDot has already
            // given it LinearLayout.LayoutParams to resize.
            android.widget.LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) v.getLayoutParams();
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.banner_dot_radius);
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.banner_dot_radius);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    getContext().getResources().getDimensionPixelSize(R.dimen.banner_dot_to_each_margin), layoutParams.bottomMargin);
            v.setLayoutParams(layoutParams);
        }
        dotLayoutDot.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);

        ViewPagerChanger viewPagerChanger = new ViewPagerChanger();
        viewPager.addOnPageChangeListener(viewPagerChanger);
        // The adapter keeps the list passed in here, while viewList holds a separate copy.
        viewPager.setAdapter(new ViewPagerAdapter(views));

        if(count > 0){
            // Invoked directly so the first dot is tinted and the first image loads as soon as
            // pages are set.
            viewPagerChanger.onPageSelected(0);
        }
    }

    /**
     * New colors take effect at the next page selection; dots that are already tinted keep their
     * old colors until then.
     */
    public void initIndicatorColors(int defColor, int focusColor){
        this.mDefColor = defColor;
        this.mFocusedColor = focusColor;
    }

    public int getCount(){
        if(viewList != null){
            return viewList.size();
        }
        return 0;
    }

    /**
     * A null list is ignored and leaves the current pages in place. Each Ad becomes a full-size
     * FIT_XY image with a default placeholder, and the Ad is stored as the tag that onPageSelected
     * reads back. A click routes the Ad through ActionRouter with the given activity.
     */
    public void setData(final FragmentActivity context, final List<Ad> data){
        if(data != null){
            List<View> views = new ArrayList<>();
            for(final Ad ad : data){
                NetworkImageView bannerView = new NetworkImageView(getContext());
                bannerView.setDefaultImageResId(R.drawable.bg_default_250);
                bannerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerView.setTag(ad);
                bannerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyLog.d(this, " class name: " + getContext().getClass().getName());
                        ActionRouter.from(context, ad).action();
                        MyLog.d(this, "广告: " + ad.toString());
                    }
                });
                views.add(bannerView);
            }
            setViews(views);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-play with the last delay only if stopPlay has not been called since the
        // last startPlay.
        if(mPlaying){
            startPlay(mDelayTimeInMills);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick while off screen and cancels banner requests started by loadAd.
        handler.removeMessages(START_PLAY_BANNER);
        if(mApi != null){
            mApi.cancelAll(Ad.TAG);
        }
    }

    /**
     * Removing any pending tick before scheduling keeps exactly one tick in the queue, even when
     * called repeatedly or from the handler itself.
     */
    public void startPlay(long delay) {
        mDelayTimeInMills = delay;
        mPlaying = true;
        handler.removeMessages(START_PLAY_BANNER);
        handler.sendEmptyMessageDelayed(START_PLAY_BANNER, delay);
    }

    /**
     * Default auto-advance interval: 6000 ms, that is 6 seconds per page.
     */
    private static final int SLIDE_SHOW_DELAY = 6000;
    public void startPlay() {
        startPlay(SLIDE_SHOW_DELAY);
    }

    /**
     * Clears the flag so that reattaching to a window does not restart playback.
     */
    public void stopPlay(){
        mPlaying = false;
        handler.removeMessages(START_PLAY_BANNER);
    }

    /**
     * Acts only on a change of state. mAdShown starts false, so a first showAds(false) leaves the
     * view at whatever visibility it already has.
     */
    public void showAds(boolean show){
        if(mAdShown != show){
            if(!show){
                setVisibility(GONE);
                mAdShown = false;
            } else {
                setVisibility(VISIBLE);
                mAdShown = true;
            }
        }
    }

    /**
     * A null or empty response hides the banner; otherwise the ads replace the pages and the
     * banner is shown. The Api is kept so that detaching can cancel this request.
     */
    public void loadAd(final FragmentActivity context, Api api, ActionRouter.Module module){
        mApi = api;
        api.getMobileBanner(module, new Response.Listener<List<Ad>>() {
            @Override
            public void onResponse(List<Ad> response) {
                if(response != null && !response.isEmpty()){
                    setData(context, response);
                    showAds(true);
                } else {
                    showAds(false);
                }
            }
        });
    }

    /**
     * Wraps the drawable with DrawableCompat and applies a single tint color to it.
     */
    public static Drawable tintDrawable(Drawable drawable, int colors){
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    private class ViewPagerChanger implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Re-tints every dot using a freshly loaded dot_normal drawable, applying the focus color
         * to the dot for this position. It then records the position, loads the page's image and
         * forwards the event to any external listener.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < viewList.size(); i++) {
                View v = dotLayoutDot.getChildAt(i);
                if (dotLayoutDot != null && v != null) {
                    Drawable dr = tintDrawable(getResources().getDrawable(R.drawable.dot_normal), mDefColor);
                    if (position == i) {
                        dr = tintDrawable(dr, mFocusedColor);
                    }
                    v.setBackgroundDrawable(dr);
                }
            }

            currentItemPosition = position;

            // Banner images are loaded lazily when their page is selected
            View view = viewList.get(position);
            Ad ad;
            if(view instanceof NetworkImageView){
                ad = (Ad) view.getTag();
                // An Ad without an image URL keeps the default placeholder.
                if(!TextUtils.isEmpty(ad.getImageUrl())){
                    NetworkImageView imageView = (NetworkImageView) view;
                    imageView.setImageUrl(ad.getImageUrl(), VolleyManager.getInstance(getContext()).getImageLoader());
                }
            }

            if(mOnPageChangeListener != null){
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the supplied views themselves as pages. Each view is added to the pager when it is
     * instantiated and removed when it is destroyed, and the view object doubles as the page key,
     * hence the identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        private List<View> viewList;

        public ViewPagerAdapter(List<View> viewList){
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View textView = viewList.get(position);
            view.addView(textView);
            return textView;
        }
    }

    /**
     * Receives only onPageSelected calls, forwarded from the internal listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
        mOnPageChangeListener = onPageChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: on a display 1080 pixels wide the banner becomes 1080 by 432. The params are
        // rewritten on every layout pass.
        if(!mNoLimitLayout){
            // Full screen width, height fixed at 40% of the width
            ViewGroup.LayoutParams p = getLayoutParams();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            p.width = width;
            p.height = (int) (p.width * 0.4);
            setLayoutParams(p);
            invalidate();
        }
    }

    /**
     * Passing true stops onLayout from overriding the size given by the parent layout.
     */
    public void noLimitLayout(boolean b){
        mNoLimitLayout = b;
    }
}
