/*
 * Describes a merchant task: task text, reward, category and targeting lists, plus audit data
 * returned by the server. The fields marked @Expose form the set that Gson writes or reads when it
 * is configured to honor that annotation. roleIds and all fields after telTags are left out of
 * that set. getParams turns the task into a multipart request, optionally with a photo, and
 * getExampleUrl resolves the stored example image path.
 */
package cn.cyvevo.app.model.merchant;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import cn.cyvevo.app.api.MultipartRequestParams;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.utils.BitmapUtils;

import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MerchantInfo extends Result {
	public static final String TAG = MerchantInfo.class.getSimpleName();
	/**
	 * These keys hold two positional placeholders, {0} and {1}, which must be filled in before the
	 * keys are used as indexed array parameter names.
	 */
	public static final String EXTRA_AREA = "area_ids[{0}][{1}]";
	public static final String EXTRA_SHOPBRAND = "shopbrand_ids[{0}][{1}]";
	public static final String EXTRA_USERROLE = "userrole_ids[{0}][{1}]";
	public static final String EXTRA_STORE = "store_ids[{0}][{1}]";
	public static final String EXTRA_TELBAG = "teltag_ids";
	public static final String EXTRA_QUERY = "query";
	public static final String EXTRA_QUANTITY = "quantity";
	public static final String EXTRA_FACTORY = "desc_factory";
	public static final String EXTRA_SPEC = "desc_spec";
	public static final String EXTRA_EXAMPLE_PATH = "example_path";
	public static final String EXTRA_THUMB_PATH = "thumb_path";
	public static final String EXTRA_MIN_NUMBER = "min_number";
	public static final String EXTRA_TIP = "tip";
	public static final String EXTRA_COMBINE_NAME = "combine_name";
	public static final String EXTRA_NAME = "name";
	
	@Expose
	public String title; // 任务名
	@Expose
	public int quantity;
	@Expose
	public String factory;
	@Expose
	public String spec;
	@Expose
	public String example_path;
	@Expose
	public String thumb_path;
	@Expose
	public int tip;
	@Expose
	public int categorylevel1_id;
	@Expose
	public int categorylevel2_id;
	@Expose
	public ArrayList<KeyValue> shopBrands = new ArrayList<KeyValue>();
	@Expose
	public ArrayList<KeyValue> stores = new ArrayList<KeyValue>();
	@Expose
	public ArrayList<KeyValue> areas = new ArrayList<KeyValue>();
	public SparseArray<CharSequence> roleIds = new SparseArray<CharSequence>();
	@Expose
	public ArrayList<KeyValue> telTags = new ArrayList<KeyValue>();
	
	public int task_id;
	public int recharge;
	public KeyValue pass;
	public KeyValue[] unpass;
	public int examining;
	public int examined;
	public List<Task> list;
	public int betimes;
	public KeyValue[] call_complain_reason_ticket;
	public Uri uri;
	public String combine_name;
	public int min_number;
	
	@Override
	public String toString() {
		return "MerchantInfo [ name=" + title + ", taskType=" + categorylevel2_id
				+ ", factory=" + factory + ", spec=" + spec + ", tip=" + tip
				+ ", quantity=" + quantity + ", roleIds=" + roleIds
				+  ", task_id=" + task_id +  ", shopBrands=" + shopBrands.toString() +
				", areas=" + areas + "]";
	}

	/**
	 * Starts from the parameters of expData and then always sets media_id to "0". When uri is set,
	 * the image is decoded through BitmapUtils.getBitmapInSample with 341, converted to bytes and
	 * attached as photo under a .jpg file name made from the current milliseconds. Reading the
	 * image can throw IOException.
	 */
	public MultipartRequestParams getParams(Context context, ExpData expData)
			throws IOException {

		MultipartRequestParams params = new MultipartRequestParams();
		params.putAll(expData.getParams(context));
		params.put("media_id", "0");
		if (uri != null) {
			String filename = System.currentTimeMillis() + ".jpg";
			byte[] bs = BitmapUtils.bmpToByteArray(BitmapUtils.getBitmapInSample(context, uri, 341));
	    	params.put("photo", bs, filename, "image/jpeg");
	    }
		return params;
	}

	/**
	 * Joins the OSS base URL and example_path with a slash, so path a/b.jpg gives base +
	 * "/a/b.jpg".
	 */
	public String getExampleUrl() {
		return UrlBuilder.getOSSUrl() + "/" + example_path;
	}
	
	public static class SearchAgencyContainer {
		public List<KeyValue> list;
	}
}
