/*
 * Holds one ad's data as received, with its routing module, task and category ids, and links.
 * getModule turns the free-form module string into an ActionRouter.Module and falls back to IMAGE
 * when it cannot. getImageUrl and getClickBackUrl build absolute addresses by putting UrlBuilder's
 * server prefixes before the stored path fields. Unlike most sibling models, the class is not
 * Parcelable.
 */
package cn.cyvevo.app.model;

import android.text.TextUtils;

import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.utils.ActionRouter;

/**
 * 广告信息
 *
 */

public class Ad {
	public static final String TAG = Ad.class.getSimpleName().toLowerCase();
	public static final String M_SPLASH = "getAdSplash";
	
	public static final String EXTRA_POSITION_ID = "position_id";
	public static final String EXTRA_POSITION = "position";

	public String img;
	public int task_id;
	/**
	 * 广告图片，地址拼接规则：OSS服务器 + "/" + 字段值
	 */
	public String image;
	public String module;
	public String sid;
	public String url;
	/**
	 * 点击后回传地址
	 */
	public String click;
	/** 广告二级分类id */
	public int categorylevel2_id;
	/** 广告一级分类id */
	public int categorylevel1_id;
	public int listtag;
	public String taskname;
	public int lid;
	public int container_id;

	public Ad(String module, String url, String taskname, int task_id, int categoryLevel1Id, int listtag, int lid,
	          int categoryLevel2Id, int containerId) {
		this.module = module;
		this.url = url;
		this.taskname = taskname;
		this.task_id = task_id;
		this.categorylevel1_id = categoryLevel1Id;
		this.listtag = listtag;
		this.lid = lid;
		this.categorylevel2_id = categoryLevel2Id;
		this.container_id = containerId;
	}

	/**
	 * Upper-cases the stored string and looks it up by constant name, so "image" resolves to
	 * IMAGE. A null or empty value gives IMAGE. An unknown name makes valueOf throw, the catch
	 * handles it, and the result is also IMAGE.
	 */
	public ActionRouter.Module getModule() {
		ActionRouter.Module module;
		try {
			if (!TextUtils.isEmpty(this.module))
				module = ActionRouter.Module.valueOf(this.module.toUpperCase());
			else
				module = ActionRouter.Module.IMAGE; // 默认图片
		} catch (Exception e) {
			module = ActionRouter.Module.IMAGE;
		}
		return module;
	}

	@Override
	public String toString() {
		return "Ad{" +
				"img='" + img + '\'' +
				", module='" + module + '\'' +
				", image='" + image + '\'' +
				", sid='" + sid + '\'' +
				", task_id=" + task_id +
				", url='" + url + '\'' +
				", click='" + click + '\'' +
				", categorylevel1_id=" + categorylevel1_id +
				", categorylevel2_id=" + categorylevel2_id +
				", listtag=" + listtag +
				", name='" + taskname + '\'' +
				'}';
	}

	public String getImageUrl() {
		// Plain concatenation, so a null image gives an address ending in "/null".
		return UrlBuilder.getOSSUrl() + "/" + image;
	}

	public String getClickBackUrl() {
		// No separator is inserted, so click is joined to the server root exactly as stored.
		return UrlBuilder.getServer() + click;
	}
}
