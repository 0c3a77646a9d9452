/*
 * Holds two shared Gson instances, built once at class load, that write characters such as < and &
 * as they are instead of HTML-escaping them.
 */
package cn.rallatra.mforce.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public final class GsonHolder {
    private static final Gson gsonExcludeStatic;
    private static final Gson gsonExcludeStaticTransient;
    
    static {
        // Setting excluded modifiers replaces Gson's default of skipping both static and transient
        // fields. This instance therefore serializes transient fields, and only the second one
        // skips them.
        gsonExcludeStatic = new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.STATIC)
        .disableHtmlEscaping()
        .create();
        
        gsonExcludeStaticTransient = new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
        .disableHtmlEscaping()
        .create();
    }
    
    /**
     * The general instance, the same as getGsonExcludeStatic.
     */
    public static Gson getGson() {
        return gsonExcludeStatic;
    }

    public static Gson getGsonExcludeStatic() {
        return gsonExcludeStatic;
    }

    public static Gson getGsonExcludeStaticTransient() {
        return gsonExcludeStaticTransient;
    }

}
