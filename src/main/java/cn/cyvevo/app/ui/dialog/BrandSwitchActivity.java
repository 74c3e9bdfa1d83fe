/*
 * A brand picker. It reads a parcelable MenuItem list and an optional title from the launching
 * intent, then shows each item's name and logo in a grid. A tap serialises the chosen item to
 * JSON, opens a Weex page with that JSON, returns the same JSON as the activity result, and
 * finishes. MenuItem.getIconUrl builds the logo URL from container_id and also fills url with the
 * page script to open, so url is set once an item's cell has been drawn.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.activity.BaseActivity;
import cn.cyvevo.app.weex.modules.NavigatorModule;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.taobao.weex.WXEnvironment;

import java.util.ArrayList;

/**
 * 切换品牌界面
 */
public class BrandSwitchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_brand_switch);
        initViews();
    }

    private void initViews() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = getIntent().getExtras();
        // The list and the result extra share one key, the class simple name. The bundle is used
        // without a null check, so the intent must carry extras.
        ArrayList<MenuItem> menuItems = bundle.getParcelableArrayList(BrandSwitchActivity.class.getSimpleName());

        // The window title is cleared, and an optional title is shown in text1 instead.
        setTitle("");

        String title = bundle.getString(Intent.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView)findViewById(android.R.id.text1);
            textView.setText(title);
        }

        // Without a list the grid gets no adapter and no click handler.
        if (menuItems != null) {
            GridView gridview = (GridView)findViewById(android.R.id.list);
            gridview.setAdapter(new ImageAdapter(menuItems));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    // Gson writes all public fields, including url, which getIconUrl filled when
                    // this cell was drawn.
                    String jsonString = new Gson().toJson(adapterView.getItemAtPosition(i));
                    NavigatorModule.startWeexNavActivityJson(BrandSwitchActivity.this, jsonString);
                    setResult(RESULT_OK, new Intent().putExtra(BrandSwitchActivity.class.getSimpleName(), jsonString));
                    finish();
                }
            });
        }
    }

    private void loadImage(String url, ImageView imageView) {
        // Picasso is given the application context from the Weex environment, and no completion
        // callback is passed.
        Picasso.with(WXEnvironment.getApplication()).load(url).into(imageView, null);
    }

    public class ImageAdapter extends BaseAdapter {
        ArrayList<MenuItem> menuItems;

        public ImageAdapter(ArrayList<MenuItem> menuItems) {
            this.menuItems = menuItems;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MenuItem getItem(int i) {
            return menuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            MenuItem menuItem = getItem(position);
            if (contentView == null) {
                // A recycled cell is reused and only inflated when none is supplied.
                contentView = View.inflate(BrandSwitchActivity.this, R.layout.dialog_brand_switch_item, null);
            }
            TextView titleView = (TextView)contentView.findViewById(android.R.id.title);
            ImageView imageView = (ImageView)contentView.findViewById(android.R.id.icon);
            titleView.setText(menuItem.name);
            BrandSwitchActivity.this.loadImage(menuItem.getIconUrl(), imageView);
            return contentView;
        }
    }

    public static class MenuItem implements Parcelable {
        public String name;
        public String score_name;
        public int container_id;

        // compute
        public String url;

        public MenuItem(Context context) {
            container_id = 0;
            score_name = context.getString(R.string.score);
        }

        /**
         * Fields are read in the same order writeToParcel writes them. The first container_id
         * assignment is overwritten by the read.
         */
        protected MenuItem(Parcel in) {
            container_id = 0;
            name = in.readString();
            score_name = in.readString();
            container_id = in.readInt();
            url = in.readString();
        }

        public String getIconUrl() {
            // Container 0 opens main.js, and any other container opens the brandshop page. For
            // example, container_id 7 yields a logo path ending /container/logo/7 and a url ending
            // /pages/brandshop.js.
            url = UrlBuilder.getWeexSourceUrl() + (container_id == 0 ? "/main.js" : "/pages/brandshop.js");
            return UrlBuilder.getOSSUrl() + "/container/logo/" + container_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(score_name);
            dest.writeInt(container_id);
            dest.writeString(url);
        }

        /**
         * Parcelable requires CREATOR, and getParcelableArrayList uses it to rebuild items.
         */
        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
            @Override
            public MenuItem createFromParcel(Parcel in) {
                return new MenuItem(in);
            }

            @Override
            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }
}
