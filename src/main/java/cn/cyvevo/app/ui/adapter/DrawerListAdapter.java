/*
 * Drives a drawer list that mixes one header, a run of Task rows and, once enough tasks are
 * loaded, a footer. Adapter positions map to data indexes by subtracting one for the header.
 * getItemViewType picks a row type from each task's first-level category and reuses the row
 * holders and bind logic of the per-kind list adapters. The header holds four fixed tab views plus
 * two sections filled from the network: activity entries and beginner tasks. Each section is
 * fetched only when its refresh flag is set; the constructor sets both flags, and updateHeaderData
 * sets one again so the next header bind fetches it anew. Requests under three tags are cancelled
 * when the adapter is detached from its RecyclerView.
 */
package cn.cyvevo.app.ui.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.ActivityEntry;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.view.CircleView;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.IntentBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The type ids only need to differ from each other. TYPE_OTHER has no case in
     * onBindViewHolder, so a task of an unmatched kind gets an empty TextView holder that is never
     * bound.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;  //顶部view
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 5;//底部view
    private static final int TYPE_LEARNING = Integer.MIN_VALUE + 1;
    private static final int TYPE_SHARE = Integer.MIN_VALUE + 2;
    private static final int TYPE_TICKET = Integer.MIN_VALUE + 3;
    private static final int TYPE_GOODS = Integer.MIN_VALUE + 4;
    private static final int TYPE_OTHER = Integer.MIN_VALUE + 99;

    private FragmentActivity mContext;

    private List<Task> mData;//data set
    private LHBApplication mApp;
    /**
     * This one static params object is shared by every tab view from createCircleView; weight 1.0
     * lets the tabs share the row.
     */
    private static LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

    /**
     * Each flag asks the next header bind to fetch its section again.
     */
    private boolean mIsActivityEntryRefreshNeeded;
    private boolean mIsBeginnerRefreshNeeded;
    private Api api;

    /**
     * Keeps the given list reference as is and rebinds every row. The header is rebound too, but
     * it only fetches again for sections whose flag is set.
     */
    public void setData(List<Task> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * 标记header中需要在下次bind时更新的view。
     *
     * @param requestCode startActivityForResult's requestCode
     */
    public void updateHeaderData(int requestCode) {
        // 2000 is the request code that createBeginnerTaskView passes to startActivityForResult,
        // so coming back from the beginner-task screen marks that section for a new fetch. Codes
        // other than these two are ignored. Nothing is fetched until the header is bound again.
        if (requestCode == 1000) {
            mIsActivityEntryRefreshNeeded = true;
        } else if (requestCode == 2000) {
            mIsBeginnerRefreshNeeded = true;
        }
    }

    /**
     * The footer is shown only when the loaded task count reaches
     * BaseTaskAdapter.FOOTER_DISPLAYED_ITEMS.
     */
    private boolean hasFooterView() {
        return getRealItemCount() >= BaseTaskAdapter.FOOTER_DISPLAYED_ITEMS;
    }

    private boolean hasHeaderView() {
        return true;
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        // The footer is checked before the header. Example, with 10 tasks and the footer threshold
        // met: there are 12 positions; 0 is the header, 1 to 10 are tasks at data indexes 0 to 9,
        // and 11 is the footer.
        if (hasFooterView() && position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else if (hasHeaderView() && position == 0) {
            type = TYPE_HEADER;
        } else {
            Task news = mData.get(innerPositionToRealItemPosition(position));
            // Rows are typed by comparing categorylevel1_id with the TaskKind values; a kind that
            // matches none becomes TYPE_OTHER.
            if (news.categorylevel1_id == Task.TaskKind.ANSWER.value) {
                type = TYPE_LEARNING;
            } else if (news.categorylevel1_id == Task.TaskKind.SHARE.value) {
                type = TYPE_SHARE;
            } else if(news.categorylevel1_id == Task.TaskKind.TICKET.value) {
                type = TYPE_TICKET;
            } else if (news.categorylevel1_id == Task.TaskKind.GOODS.value) {
                type = TYPE_GOODS;
            } else {
                type = TYPE_OTHER;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new HeaderViewHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(parent);
                break;
            case TYPE_LEARNING:
                holder = new AnswerListAdapter.TaskViewHolder(parent);
                break;
            case TYPE_SHARE:
                holder = new ShareListAdapter.TaskViewHolder(parent);
                break;
            case TYPE_TICKET:
                holder = new TicketListAdapter.TaskViewHolder(parent);
                break;
            case TYPE_GOODS:
                // Goods rows get their holder from a new GoodsListAdapter, not from a static
                // holder class like the other kinds.
                holder = new GoodsListAdapter(mContext).createItemViewHolder(parent);
                break;
            default:
                holder = new DummyViewHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is recomputed from the position, so each case below receives the holder kind
        // that onCreateViewHolder built for that same type.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_FOOTER:
                onBindFooterView(viewHolder);
                break;
            case TYPE_HEADER:
                onBindHeaderView(viewHolder);
                break;
            case TYPE_LEARNING:
                // A new adapter of the matching kind does the binding, and its onBindItemView
                // casts the holder to its own TaskViewHolder. The last argument is the raw adapter
                // position with the header counted, not the data index.
                new AnswerListAdapter(mContext).onBindItemView(mData.get(innerPositionToRealItemPosition(position)), viewHolder, position);
                break;
            case TYPE_SHARE:
                new ShareListAdapter(mContext).onBindItemView(mData.get(innerPositionToRealItemPosition(position)), viewHolder, position);
                break;
            case TYPE_TICKET:
                new TicketListAdapter(mContext).onBindItemView(mData.get(innerPositionToRealItemPosition(position)), viewHolder, position);
                break;
            case TYPE_GOODS:
                new GoodsListAdapter(mContext).onBindItemView(mData.get(innerPositionToRealItemPosition(position)), viewHolder, position);
                break;
        }
    }

    /**
     * 将相对于itemView的position转换成数据集合的position。
     *
     * @param innerPosition
     * @return
     */
    private int innerPositionToRealItemPosition(int innerPosition) {
        // Skips past the header row: adapter position 1 is data index 0. The result has no meaning
        // for the header or footer positions.
        return hasHeaderView() ? (innerPosition - 1) : innerPosition;
    }

    private void onBindFooterView(RecyclerView.ViewHolder viewHolder) {
        FooterViewHolder holder = (FooterViewHolder) viewHolder;
        // The footer text is formatted with the number of loaded tasks.
        holder.footerView.setText(mContext.getString(R.string.recycler_footer_text, getRealItemCount()));
    }

    private void onBindHeaderView(RecyclerView.ViewHolder viewHolder) {
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // The four tabs are added only on the first bind of this holder, so binding the header
        // again never adds them twice.
        if (holder.llTaskKind.getChildCount() <= 0) {//set Ftv views
            holder.llTaskKind.addView(createCircleView(R.drawable.ic_drawer_tab_learning, R.string.tab_answer, R.color.green_99cc66, R.color.task_tab_text));
            holder.llTaskKind.addView(createCircleView(R.drawable.ic_drawer_tab_sharing, R.string.tab_share, R.color.pink_ff6666, R.color.task_tab_text));
            holder.llTaskKind.addView(createCircleView(R.drawable.ic_drawer_tab_tickets, R.string.tab_ticket, R.color.orange_ff6666, R.color.task_tab_text));
            holder.llTaskKind.addView(createCircleView(R.drawable.ic_drawer_tab_goods, R.string.tab_goods, R.color.blue_64c5fa, R.color.task_tab_text));
        }

        if (mIsActivityEntryRefreshNeeded) {//updata activity entrys views
            // The response arrives asynchronously and fills the holder captured by this bind,
            // clearing the entries that holder showed before.
            api.getActivityEntry(new Response.Listener<List<ActivityEntry>>() {
                @Override
                public void onResponse(List<ActivityEntry> response) {
                    if (holder.llFuntions.getChildCount() > 0) {
                        holder.llFuntions.removeAllViews();
                    }
                    if (response != null && !response.isEmpty()) {
                        // Entry views get ids 100, 101 and so on in response order. An entry is
                        // added only if no child with that id is already in the row.
                        int viewId = 100;
                        View view;
                        for (ActivityEntry entry : response) {
                            if (holder.llFuntions.findViewById(viewId) == null) {//防止重复添加
                                view = createFunctionView(entry);
                                view.setId(viewId);
                                holder.llFuntions.addView(view);
                            }
                            viewId++;
                        }
                    }
                }
            });
            // The flag is cleared as soon as the request is sent, not when it succeeds, so this
            // section is fetched again only after the flag is raised once more.
            mIsActivityEntryRefreshNeeded = false;
        }

        if (mIsBeginnerRefreshNeeded) {//update newtask view
            api.getNewbieTask(new Response.Listener<List<Task>>() {
                @Override
                public void onResponse(List<Task> response) {
                    if (holder.newTask.getChildCount() > 0) {
                        holder.newTask.removeAllViews();
                    }
                    if (response != null && !response.isEmpty()) {//有新手任务才显示
                        // The section title is built in code and added ahead of one row per task.
                        // A null or empty response leaves the section with no children.
                        TextView header = (TextView) View.inflate(mContext, R.layout.drawer_list_header, null);
                        header.setText(R.string.task_beginner);
                        header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer_newtask, 0, 0, 0);
                        holder.newTask.addView(header);
                        for (Task task : response) {
                            holder.newTask.addView(createBeginnerTaskView(task));
                        }
                    }
                }
            });
            mIsBeginnerRefreshNeeded = false;
        }

        // The heading text and star icon are set on every header bind.
        holder.headerView.setText(R.string.drawer_recommend_today);
        holder.headerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drawer_star, 0, 0, 0);

    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels pending Api requests under these three tags once this adapter no longer serves
        // the RecyclerView.
        api.cancelAll("getNewbieTask");
        api.cancelAll("activityEntry");
        api.cancelAll("getHomeRecommend");
    }

    /**
     * Header 小项目item视图
     *
     * @param task
     * @return
     */
    private View createBeginnerTaskView(final Task task) {
        // One listener serves both the button and the row. Both open the beginner-task screen with
        // request code 2000, which updateHeaderData turns into a new fetch of this section.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentBuilder.from(mContext).getBeginnerTaskIntent().startActivityForResult(2000);
            }
        };
        // Only status 0 counts as doable. Any other status shows the auditing label and disables
        // the button.
        final boolean canDo = task.status == 0;
        View view = View.inflate(mContext, R.layout.drawer_task_beginner_item, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_newtask_title);
        titleView.setText(task.name);
        TextView newTaskPrice = (TextView) view.findViewById(R.id.tv_newtask_price);
        newTaskPrice.setText(task.getAwardWithTipTypeName(mContext));
        Button button = (Button) view.findViewById(android.R.id.button1);
        button.setText(canDo ? R.string.beginner_status_cando : R.string.beginner_status_auditing);
        button.setEnabled(canDo);
        button.setOnClickListener(onClickListener);
        if (canDo){//已做的新手任务不可点击
            view.setOnClickListener(onClickListener);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 2 px gap separates stacked beginner rows.
        params.topMargin = 2;
        view.setLayoutParams(params);

        return view;
    }


    /**
     * Header 顶部ft视图item
     *
     * @param resId     圆形图片资源id
     * @param textId    文本资源字符串id
     * @param backColor 图片背景色
     * @return
     */
    private View createCircleView(int resId, final int textId, int backColor, int textColorRes) {
        View view = View.inflate(mContext, R.layout.task_tab_indicator, null);
        // The id is the title's string resource id; the click listener below switches on it to
        // choose which main page to open.
        view.setId(textId);
        CircleView circleView = (CircleView) view.findViewById(android.R.id.icon);
        circleView.setBackColor(mContext.getResources().getColor(backColor));
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        circleView.setImageResource(resId);
        titleView.setText(textId);
        titleView.setTextColor(mContext.getResources().getColor(textColorRes));

        view.setLayoutParams(DrawerListAdapter.mParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.string.tab_answer:
                        IntentBuilder.from(mContext).getAnswerMainPage().startActivity();
                        break;
                    case R.string.tab_share:
                        IntentBuilder.from(mContext).getShareMainPage().startActivity();
                        break;
                    case R.string.tab_ticket:
                        IntentBuilder.from(mContext).getTicketMainPage().startActivity();
                        break;
                    case R.string.tab_goods:
                        IntentBuilder.from(mContext).getGoodsMainPage().startActivity();
                        break;
                }
            }
        });
        return view;
    }

    /**
     * 由活动路由实体获取图片并配置视图
     *
     * @param entry
     * @return
     */
    private View createFunctionView(final ActivityEntry entry) {
        // Width 0 with weight 1 lets all entries share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        params.rightMargin = 2;
        final TextView tvResult = new TextView(mContext);
        tvResult.setText(entry.name);
        // Unavailable entries get gray text, no click listener and a greyed icon. Color.parseColor
        // throws IllegalArgumentException on a malformed color string.
        tvResult.setTextColor(entry.isAvailable() ? Color.parseColor(entry.color) : mContext.getResources().getColor(R.color.mid_gray));
        tvResult.setBackgroundResource(R.drawable.selector_list_item);
        tvResult.setLayoutParams(params);
        tvResult.setTextAppearance(mContext, R.style.LHBTextView_Medium);
        tvResult.setGravity(Gravity.CENTER);
        tvResult.setCompoundDrawablePadding(2);
        tvResult.setPadding(0, 0, 0, 8);

        if (entry.isAvailable()) {
            tvResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.from(mContext, entry.module).action();
                }
            });
        }

        // The icon loads asynchronously, and on error the default bitmap decoded in the
        // constructor is used instead. Volley can call onResponse first with a null bitmap while
        // the image is still loading; that call is skipped.
        api.getImageLoader().get(entry.getImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setIcon(defBitmap, tvResult, entry.isAvailable());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setIcon(response.getBitmap(), tvResult, entry.isAvailable());
                }
            }
        });
        return tvResult;
    }


    /**
     * set tv's topDrawable which is a bitmap on Top with size of iconX
     *
     * @param bm
     * @param tv
     * @param available
     */
    private void setIcon(Bitmap bm, TextView tv, boolean available) {
        // Scales the icon to at most iconX pixels tall and keeps its aspect ratio; shorter bitmaps
        // keep their own height. Example: a 200x100 bitmap with iconX 48 gives a ratio of 2.0, a
        // height of 48 and a width of 96.
        Drawable top = new BitmapDrawable(mContext.getResources(), bm);
        int bottom = bm.getHeight();
        int right = bm.getWidth();
        float radio = (float) right / bottom;
        if (bottom > iconX) {
            bottom = iconX;
        }
        right = (int) (bottom * radio);

        if (!available) {//不可用时变为灰色
            // Greying runs before setBounds because grey returns a new drawable, whose bounds must
            // then be set to the scaled size.
            top = grey(mContext.getResources(), top);
        }
        top.setBounds(0, 0, right, bottom);
        // The relative call puts the icon on top and clears the start, end and bottom drawables.
        TextViewCompat.setCompoundDrawablesRelative(tv, null, top, null, null);

    }

    /**
     * 创建一个灰色滤镜后的drawable对象
     *
     * @param res
     * @param drawable
     * @return
     */
    public static final Drawable grey(Resources res, Drawable drawable) {
        // A saturation of 0 turns each colour into a shade of grey.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        // Draws the source into a new ARGB bitmap at its intrinsic size with the filter applied.
        // The filter is set on the source drawable itself, so that drawable stays filtered
        // afterwards. A drawable with no positive intrinsic size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        drawable.draw(canvas);
        Drawable result = new BitmapDrawable(res, bitmap);
        // The result takes the source's intrinsic-size bounds; setIcon replaces them right after.
        result.setBounds(drawable.getBounds());
        return result;
    }

    private int getRealItemCount() {
        // A null list counts as empty, so the counts still work before setData is called.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemCount() {
        int count;
        count = getRealItemCount();
        // Total is tasks plus the footer when shown plus the header. Example: 3 tasks below the
        // footer threshold give 4 rows.
        count = hasFooterView() ? count + 1 : count;
        count = !hasHeaderView() ? count : count + 1;
        return count;
    }

    /**
     * Maximum icon height in pixels for activity entry icons, read from a dimension resource.
     */
    private int iconX;

    /**
     * The Api, default bitmap and iconX are set here because header binding and icon loading use
     * them. Both flags start true so the first header bind fetches both sections.
     */
    public DrawerListAdapter(FragmentActivity context) {
        mContext = context;
        mApp = (LHBApplication) mContext.getApplication();
        api = Api.get(mApp);
        defBitmap = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.ic_default);
        iconX = mContext.getResources().getDimensionPixelSize(R.dimen.drawer_function_icon_edge);
        mIsActivityEntryRefreshNeeded = true;
        mIsBeginnerRefreshNeeded = true;
    }

    /**
     * Fallback icon used when an entry's image fails to load.
     */
    private Bitmap defBitmap;

    /**
     * Holder for tasks of an unmatched kind: an empty TextView that onBindViewHolder never fills.
     */
    private class DummyViewHolder extends RecyclerView.ViewHolder {

        public DummyViewHolder(ViewGroup parent) {
            super(new TextView(mContext));
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView footerView;

        public FooterViewHolder(ViewGroup parent) {
            super(View.inflate(parent.getContext(), R.layout.recycler_footer_view, null));
            // Layout params are set by hand because the view was inflated without a parent.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView = (TextView) itemView.findViewById(android.R.id.title);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llTaskKind, llFuntions, newTask;
        public TextView headerView;

        public HeaderViewHolder(ViewGroup parent) {
            // The header layout is inflated with a null parent, so its params are set by hand
            // below. llTaskKind receives the tabs, llFuntions the activity entries and newTask the
            // beginner tasks.
            super(View.inflate(mContext, R.layout.drawer_fragment, null));
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llTaskKind = (LinearLayout) itemView.findViewById(R.id.ll_task_kind);
            llFuntions = (LinearLayout) itemView.findViewById(R.id.ll_funtions);
            newTask = (LinearLayout) itemView.findViewById(R.id.fl_beginner_task);
            headerView = (TextView) itemView.findViewById(R.id.drawer_list_header);
        }
    }
}
