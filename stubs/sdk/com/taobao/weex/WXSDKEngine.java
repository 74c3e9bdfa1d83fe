// Stand-in for the Weex SDK (not served by any registry; renders nothing): keeps the registered modules and components.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, String> sOptions = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();

    /** Lets a page push itself instead of the module's own intent. */
    public interface IActivityNavBarSetter {
        boolean push(String param);
    }

    public static void addCustomOptions(String key, String value) {
        sOptions.put(key, value);
    }

    /**
     * Only stores the application; the config is ignored, and Weex would also start its JS
     * framework here.
     */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        sComponents.put(type, clazz);
        return true;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        sModules.put(name, clazz);
        return true;
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    /** What the JS side does before calling a module: a new module of the registered class, given its instance. */
    public static WXModule createModule(String name, WXSDKInstance instance) throws Exception {
        Class<? extends WXModule> clazz = sModules.get(name);
        if (clazz == null) {
            return null;
        }
        WXModule module = clazz.getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** No page sets one, so the app's modules use their own intents. */
    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return null;
    }
}
