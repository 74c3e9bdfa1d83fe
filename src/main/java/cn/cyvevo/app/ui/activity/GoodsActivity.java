/*
 * Extends the shoot-games goods flow with guidance shown before a photo exists. After the parent's
 * onCreate, if the screen is still open and mTask has no photo, it fetches the task's SummaryCfg.
 * It loads the first example image into the icon view when imgcount is above zero, and shows the
 * numbered photo rules in a tips dialog.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.SummaryCfg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Photo submission for goods tasks other than the shoot-games type: the same flow, plus the
 * task's photo rules and first example image (OSS job/cfg) while no photo has been taken.
 */
public class GoodsActivity extends GoodsDetailShootGamesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when the parent's onCreate has already finished the screen, or when a photo exists
        // and no guidance is needed.
        if (isFinishing() || mTask.photo != null) {
            return;
        }
        api.getGoodsImagesCount(mTask.task_id, new Response.Listener<SummaryCfg>() {
            @Override
            public void onResponse(SummaryCfg cfg) {
                // A photo can be taken while the request is in flight, so this is checked again
                // here and once more for the image; a late example never covers the user's photo.
                if (mTask.photo != null) {
                    return;
                }
                if (cfg.imgcount > 0) {
                    final ImageView imgView = (ImageView) findViewById(android.R.id.icon);
                    api.getImageLoader().get(UrlBuilder.getGoodsExampleImage(mTask.task_id, 0), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null && mTask.photo == null) {
                                imgView.setImageBitmap(response.getBitmap());
                            }
                        }

                        // A failed example load is ignored and the icon keeps its current image.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
                if (cfg.desc != null && cfg.desc.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < cfg.desc.length; i++) {
                        // Rules are numbered from 1, one per line: desc {"A","B"} gives
                        // "1.A\n2.B\n", and trim drops the last newline.
                        sb.append(i + 1).append(".").append(cfg.desc[i]).append("\n");
                    }
                    showTipsDialog(sb.toString().trim());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.cancelAll(SummaryCfg.TAG);
    }
}
