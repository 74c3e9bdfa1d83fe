/*
 * Stores app settings and cached objects in the default SharedPreferences, shared through one
 * instance returned by get. Flags, timestamps and plain strings go through typed wrappers such as
 * getBoolean and setLong, which write with commit and return whether it succeeded. Objects such as
 * wallet accounts, the user, merchant drafts, an address, search history and ExpData are turned
 * into JSON with Gson, encrypted by Crypto and stored as strings, then read back by decrypting and
 * parsing. Every object writer keeps only fields marked with Gson's @Expose, while readers parse
 * with a plain Gson. Most readers swallow failures and return an empty default instead of
 * throwing.
 */
package cn.cyvevo.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.model.merchant.MerchantInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 存储配置信息
 */
public class PrefUtil {
    private static final String TAG = PrefUtil.class.getSimpleName();
    /**
     * Default preferences file for the package; every key in this class is stored there.
     */
    private SharedPreferences mPref;
    /**
     * Used only by setStringEncrypt and getStringDecrypt; the typed wrappers store values without
     * it.
     */
    private Crypto mCrypto;
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private static final String KEY_WELCOME_SHOWN = "welcome_shown";
    private static final String KEY_LAST_CHECK_UPDATE_TIME = "key_last_check_update_time";

    private static final String KEY_PROMPT = "key_prompt";
    private static final String KEY_UPDATE_RED_DOT = "key_update_red_dot";
    private static final String KEY_UPDATE_SECOND_CHECKED = "key_update_second_checked";
    /**
     * Prefix for per-user wallet keys: uid 42 gives the key was_42.
     */
    public static final String KEY_WAS = "was";
    public static final String KEY_USER = "user";
    public static final String KEY_SHARE_TIMESTAMP = "share_timestamp";
    public static final String KEY_SEARCH_HISTORY = "key_search_history";
    public static final String KEY_EXPDATA = "expdata";
    public static final String KEY_MERCHANT_GOODS_TEMP = "key_merchant_goods_temp";
    public static final String KEY_MERCHANT_TICKET_TEMP = "key_merchant_ticket_temp";
    public static final String KEY_MERCHAT_AUDITING_ADDRESS_INFO = "key_merchat_auditing_address_info";
    private static final String KEY_BRAND_LAST_PAGE = "key_brand_last_page";

    private static PrefUtil mInstance = null;

    /**
     * Not synchronized; the first context passed is the one used. The constructor is also public,
     * so separate instances can exist, all reading the same preferences file.
     */
    public static PrefUtil get(Context context) {
        if (mInstance == null) {
            mInstance = new PrefUtil(context);
        }
        return mInstance;
    }

    public PrefUtil(Context ctx) {
        mCrypto = new Crypto(ctx.getPackageName());
        mPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public boolean setObtainMoneyPrompt(boolean prompt) {
        return setBoolean(KEY_PROMPT, prompt);
    }

    public boolean getObtainMoneyPrompt() {
        // Defaults to true, so the prompt counts as on until it is explicitly turned off.
        return getBoolean(KEY_PROMPT, true);
    }

    // key_update_red_dot
    public boolean setUpdateRedDotVisible(boolean visible) {
        return setBoolean(KEY_UPDATE_RED_DOT, visible);
    }

    public boolean getUpdateRedDotVisible() {
        return getBoolean(KEY_UPDATE_RED_DOT, false);
    }

    public boolean setLastCheckUpdateTime(long lasttime) {
        return setLong(KEY_LAST_CHECK_UPDATE_TIME, lasttime);
    }

    public long getLastCheckUpdateTime() {
        // Returns 0 when no time has ever been saved.
        return getLong(KEY_LAST_CHECK_UPDATE_TIME, 0);
    }

    public boolean setSecondCheckedUpdate(boolean secondChecked) {
        return setBoolean(KEY_UPDATE_SECOND_CHECKED, secondChecked);
    }

    public boolean getSecondCheckedUpdate() {
        return getBoolean(KEY_UPDATE_SECOND_CHECKED, false);
    }

    /**
     * Each uid has its own encrypted entry; any exception from serializing or encrypting is
     * printed and reported as false.
     */
    public boolean setWallectAccounts(int uid, ArrayList<WalletAccount> data) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            String key = KEY_WAS + "_" + uid;
            // A null list stores an empty string rather than removing the key.
            return setStringEncrypt(key, data != null ? gson.toJson(data) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public ArrayList<WalletAccount> getWallectAccounts(int uid) {
        try {
            Gson gson = new Gson();

            // 针对ArrayList<WalletAccount> 的处理方式
            Type type = new TypeToken<ArrayList<WalletAccount>>() {
            }.getType();
            String was = getStringDecrypt(KEY_WAS + "_" + uid);
            MyLog.d(TAG, "was:" + was);
            // The parsed value is returned as is; the empty list below is returned only when
            // decrypting or parsing throws.
            ArrayList<WalletAccount> was_save = gson.fromJson(was, type);
            return was_save;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<WalletAccount>();
    }
    /**
     * Unlike the other object readers, this one returns null when nothing can be read, and drops
     * both kinds of exception without printing.
     */
    public MerchantInfo getMerchantTempInfo(String key) {
        MerchantInfo data = null;
        try {
            Gson gson = new Gson();
            String merchantInfo = getStringDecrypt(key);
            MyLog.d(this,"getMerchantTempInfo:"+merchantInfo);
            data = gson.fromJson(merchantInfo, MerchantInfo.class);
        } catch (JsonSyntaxException e) {
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * The caller chooses the key, for example KEY_MERCHANT_GOODS_TEMP or KEY_MERCHANT_TICKET_TEMP,
     * so each draft type gets its own entry.
     */
    public boolean setMerchantTempInfo(String key,MerchantInfo info) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            return setStringEncrypt(key, info != null ? gson.toJson(info) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setMerchantAuditingAddressInfo(DeliveryAddress info) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            return setStringEncrypt(KEY_MERCHAT_AUDITING_ADDRESS_INFO, info != null ? gson.toJson(info) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public DeliveryAddress getMerchantAuditingAddressInfo() {
        DeliveryAddress data = null;
        try {
            Gson gson = new Gson();
            String temp = getStringDecrypt(KEY_MERCHAT_AUDITING_ADDRESS_INFO);
            MyLog.d(this,"getMerchantAuditingAddressInfo:"+temp);
            data = gson.fromJson(temp, DeliveryAddress.class);
        } catch (JsonSyntaxException e) {
        } catch (Exception e) {
        }
        // Fallback address with empty text and province, city and zone ids of 0, so callers never
        // receive null.
        if (data == null){
            data = new DeliveryAddress("");
            data.province_id = 0;
            data.city_id = 0;
            data.zone_id = 0;
        }
        return data;
    }

    private boolean setStringEncrypt(String key, String value) throws Exception {
        // A null or empty value is written as an empty string without encryption; anything else is
        // stored as the Crypto output.
        value = !TextUtils.isEmpty(value) ? mCrypto.encrypt(value) : "";
        return setString(key, value);
    }

    private String getStringDecrypt(String key) throws Exception {
        // A missing key sends an empty string to decrypt; exceptions are passed up to the public
        // readers, which catch them.
        return mCrypto.decrypt(getString(key, ""));
    }

    public boolean setRegisterData(User data) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            return setStringEncrypt(KEY_USER, data != null ? gson.toJson(data)
                    : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public User getRegisterData() {
        User data = null;
        try {
            Gson gson = new Gson();
            // Decrypt and parse failures both fall through to the default below.
            data = gson.fromJson(getStringDecrypt(KEY_USER), User.class);
        } catch (JsonSyntaxException e) {
        } catch (Exception e) {
        }
        // A missing or unreadable user gives a new User, so callers cannot use null to tell a
        // missing record from an empty one.
        if (data == null) {
            data = new User();
        }
        return data;
    }

    public boolean setExpData(ExpData data) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            return setStringEncrypt(KEY_EXPDATA, data != null ? gson.toJson(data) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ExpData getExpData() {
        ExpData data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(getStringDecrypt(KEY_EXPDATA), ExpData.class);
        } catch (JsonSyntaxException e) {
        } catch (Exception e) {
        }
        // As with the user, a fresh ExpData stands in for a missing or unreadable entry.
        if (data == null) {
            data = new ExpData();
        }
        return data;
    }

    public List<String> getSearchHistory() {
        try {
            Gson gson = new Gson();

            // 针对ArrayList<String> 的处理方式
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            String was = getStringDecrypt(KEY_SEARCH_HISTORY);
            // Same path as the wallet reader: decrypt, then parse a list of strings.
            List<String> was_save = gson.fromJson(was, type);
            return was_save;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    public boolean setSearchHistory(List<String> items) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        try {
            // The whole list is stored as it is; nothing here limits its length or removes
            // duplicates.
            return setStringEncrypt(KEY_SEARCH_HISTORY, items != null ? gson.toJson(items) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 是否已经显示欢迎页面
    public boolean setWelcomeShown(boolean value) {
        return setBoolean(KEY_WELCOME_SHOWN, value);
    }

    public boolean getWelcomeShown() {
        return getBoolean(KEY_WELCOME_SHOWN, false);
    }

    // 页面引导
    public boolean setGuideShown(String activityClassName) {
        // One flag per screen: the activity class name MainActivity gives the key
        // guide_shown_MainActivity.
        return setBoolean(KEY_GUIDE_SHOWN + '_' + activityClassName, true);
    }

    public boolean getGuideShown(String activityClassName) {
        return getBoolean(KEY_GUIDE_SHOWN + '_' + activityClassName,false);
    }


    public boolean setBrandLastPageInfo(String param) {
        // Stored as plain text, unlike the object values above.
        return setString(KEY_BRAND_LAST_PAGE, param);
    }

    public String getBrandLastPageInfo() {
        return getString(KEY_BRAND_LAST_PAGE,"");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean defaultValue) {
        // Despite the parameter name, the argument is the value that gets stored; commit writes
        // synchronously and returns whether it succeeded.
        return mPref.edit().putBoolean(key, defaultValue).commit();
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        return mPref.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        // Like the other setters, this blocks until the write finishes and returns false if it
        // failed.
        return mPref.edit().putLong(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public boolean setInt(String key, int defaultValue) {
        // Again the argument named defaultValue is the value written, not a fallback.
        return mPref.edit().putInt(key, defaultValue).commit();
    }
}
