/*
 * Keeps a process-wide cache of Android system properties for the gallery, keyed by property name.
 * The constructor registers each known key with a default in a per-type map, then reads one string
 * property to fill a feature set. Callers get the single instance through getInstance and read
 * values through the typed getters. These getters fetch a property from the system only on its
 * first request and return the cached value afterwards. Only keys registered in the constructor
 * can be read.
 */
package com.hihonor.medialibrary.common.utils;

import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统属性管理类
 */
public final class SystemPropertiesManager {
    /**
     * Created lazily by getInstance; because it is public and not final, any code that assigns it
     * changes the instance every later caller gets.
     */
    public static SystemPropertiesManager sSystemPropertiesManager;

    // 存放布尔属性
    public final ConcurrentHashMap<String, PropertiesData> mBooleanPropertiesMap = new ConcurrentHashMap<>();

    // 存放String属性
    public final ConcurrentHashMap<String, PropertiesData> mStringPropertiesMap = new ConcurrentHashMap<>();

    // 存放feature属性
    public final ConcurrentHashMap<String, Boolean> mGalleryFeature = new ConcurrentHashMap<>();

    /**
     * Only registers keys with defaults and reads the special feature property; every other
     * property is fetched later, on its first getter call. Any new key must be added here, because
     * the getters look only in these maps and fail on a key missing from them.
     */
    public SystemPropertiesManager() {
        // 存放int属性
        ConcurrentHashMap<String, PropertiesData> intPropertiesMap = new ConcurrentHashMap<>();

        // bool 类型的系统属性
        mBooleanPropertiesMap.put("msc.gallery.photo_scale_max_optimization", new PropertiesData(Boolean.FALSE));
        // Each default here is passed to the system lookup as its fallback, and the boolean getter
        // also returns it when the cached content is null; keys in this group default to false.
        mBooleanPropertiesMap.put("ro.config.isDmProduct", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.ai_producer_enable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.ai_producer2_enable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("debug_hn_gallery_hprof", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.build.magic_lite.enable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.lite_animation_disable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.config.lite_story_enable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.config.gallery_story_disable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.config.lite_discover_enable", new PropertiesData(Boolean.FALSE));

        mBooleanPropertiesMap.put("ro.feature.gallery.recent_delete_reserve_10", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.time.bucket.log", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.cloud_log", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.cloud_face_log", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.config.multiwindow_optimization", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.features_preserved_6.0", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.config.not_merge_time_location", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.slide_show_enable", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.config.hide_scroll_btn", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("mscw.swing.face_rotate_disabled", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.config.delete_msg", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.config.novaThemeSupport", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.feature.gallery.cooper_invisible", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.config.navbar_force_bottom", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("ro.config.navbar_support_slide", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("gallery.cloudVideo.player", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.multiscreen", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("mscw.gallery.disable_single_photo_hidden", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.lite_with_full_thumb", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.switch_log_output", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.code_risk_check", new PropertiesData(Boolean.FALSE));
        mBooleanPropertiesMap.put("msc.gallery.ai_editing_enable", new PropertiesData(Boolean.FALSE));

        // Keys from here down default to true, so they read as enabled unless the device sets them
        // otherwise.
        mBooleanPropertiesMap.put("ro.feature.gallery.search_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.search_AI_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.photomore_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.selected_photos_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.videoaistory", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.photo_extended_menu_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.edit_illusion_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.change_month_view", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.classify_album_enable", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.preload_all_tab", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.display_engine", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.feature.gallery.make_movie", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.config.enable_fixedwallpaper", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("ro.config.support_rotation_set", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("msc.gallery.preload.thumb", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("msc.gallery.video_template", new PropertiesData(Boolean.TRUE));
        mBooleanPropertiesMap.put("msc.gallery.spotlight_highlight_reel_ui_hide", new PropertiesData(Boolean.TRUE));

        // int 类型的系统属性
        intPropertiesMap.put("ro.feature.gallery.thread_pool_num", new PropertiesData(10));
        intPropertiesMap.put("ro.feature.gallery.thread_pool_max_num", new PropertiesData(16));
        intPropertiesMap.put("msc.gallery.see_to_view_solution", new PropertiesData(0));
        intPropertiesMap.put("ro.logsystem.usertype", new PropertiesData(0));
        intPropertiesMap.put("ro.config.swing_enabled", new PropertiesData(0));
        intPropertiesMap.put("msc.gallery.vibrator_optimize_enable", new PropertiesData(0));
        intPropertiesMap.put("msc.panel.orientation", new PropertiesData(0));
        intPropertiesMap.put("msc.gallery.wideFOV", new PropertiesData(0));

        // String 类型的系统属性
        mStringPropertiesMap.put("hbc.country", new PropertiesData(""));
        // String defaults are passed to the system lookup as its fallback, so most of these keys
        // fall back to an empty string and the rest to the literal given.
        mStringPropertiesMap.put("ro.product.locale.region", new PropertiesData(""));
        mStringPropertiesMap.put("msc.sys.vendor", new PropertiesData(""));
        mStringPropertiesMap.put("msc.sys.country", new PropertiesData(""));
        mStringPropertiesMap.put("ro.product.name", new PropertiesData("unknown"));
        mStringPropertiesMap.put("ro.product.custom", new PropertiesData("NULL"));
        mStringPropertiesMap.put("msc.config.notch_size", new PropertiesData(""));
        mStringPropertiesMap.put("ro.com.google.gmsversion", new PropertiesData(""));
        mStringPropertiesMap.put("ro.build.characteristics", new PropertiesData(""));
        mStringPropertiesMap.put("ro.board.chiptype", new PropertiesData(""));
        mStringPropertiesMap.put("ro.hardware", new PropertiesData(""));
        mStringPropertiesMap.put("msc.config.fold_disp", new PropertiesData(""));
        mStringPropertiesMap.put("persist.sys.fold.disp.size", new PropertiesData(""));
        mStringPropertiesMap.put("ro.feature.animation.style", new PropertiesData("default"));
        mStringPropertiesMap.put("ro.board.platform", new PropertiesData(""));
        mStringPropertiesMap.put("mscw.system.folderPrefix", new PropertiesData("Honor"));

        // Must be registered before the read just below, since getStringProperties looks the key
        // up in this map and fails on a missing entry.
        mStringPropertiesMap.put("msc.gallery.special_feature", new PropertiesData(""));

        // 初始化 static feature
        String specialFeature = getStringProperties("msc.gallery.special_feature");
        // A value such as "a;;b" splits into "a", "" and "b"; the empty piece is skipped, so only
        // "a" and "b" become features. An empty or unset value leaves the feature map empty.
        if (!TextUtils.isEmpty(specialFeature)) {
            String[] features = specialFeature.split(";");
            if (features != null && features.length != 0) {
                for (String feature : features) {
                    if (!TextUtils.isEmpty(feature)) {
                        // Only TRUE is ever stored, so the presence of a key in the map is what
                        // marks a feature as on.
                        mGalleryFeature.put(feature, Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * 获得单例对象
     *
     * @return 单例对象
     */
    public static synchronized SystemPropertiesManager getInstance() {
        // Because the method is synchronized, concurrent first calls still build only one
        // instance.
        if (sSystemPropertiesManager == null) {
            sSystemPropertiesManager = new SystemPropertiesManager();
        }
        return sSystemPropertiesManager;
    }

    /**
     * Reads a registered boolean property, fetching it from the system on the first call and
     * caching it in its entry. The key must be in mBooleanPropertiesMap; for an unknown key the
     * lookup gives null, and the flag check below throws NullPointerException.
     */
    public final boolean getBooleanProperties(String key) {
        PropertiesData propertiesData = mBooleanPropertiesMap.get(key);
        Boolean content = null;
        // Once this flag is cleared it is never set again, so later changes to the system property
        // are not seen by this process.
        if (propertiesData.isNeedInit) {
            // 当前数据没有初始化
            propertiesData.content = SystemPropertiesEx.getBoolean(key, (Boolean) propertiesData.defaultValue);
            propertiesData.isNeedInit = false;
            content = (Boolean) propertiesData.content;
        } else {
            content = (Boolean) propertiesData.content;
        }
        // Falls back to the registered default when the cached content is null.
        return content == null ? (Boolean) propertiesData.defaultValue : content;
    }

    /**
     * Uses the same lazy read and cache as the boolean getter, but for string keys; an
     * unregistered key throws NullPointerException at the flag check. Unlike the boolean getter,
     * it returns a null cached content as null and does not replace it with the default.
     */
    public final String getStringProperties(String key) {
        PropertiesData propertiesData = mStringPropertiesMap.get(key);
        if (propertiesData.isNeedInit) {
            // 当前数据没有初始化
            propertiesData.content = SystemPropertiesEx.get(key, (String) propertiesData.defaultValue);
            propertiesData.isNeedInit = false;
        }
        return (String) propertiesData.content;
    }

    /**
     * Holds one cache entry per key. defaultValue fixes the fallback, content holds the value read
     * from the system, and isNeedInit tells the getters whether that read has happened yet. The
     * getters cast both values to the type of their map, so an entry in the boolean map must hold
     * a Boolean and one in the string map a String.
     */
    public static final class PropertiesData {
        /**
         * Starts true so that the first getter call triggers the system read.
         */
        public boolean isNeedInit = true;
        public final Object defaultValue;
        public Object content;

        public PropertiesData(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
