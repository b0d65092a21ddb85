/*
 * Stand-in for the Weex SDK's WXSDKEngine, which is not available here. It keeps the registered module and
 * component classes by name; with no JS engine nothing instantiates them, but they can be looked up.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    /**
     * These return void and never throw here, where Weex's registerModule and registerComponent
     * return a boolean and declare WXException.
     */
    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }
}
