package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses the key-mapping text of the game (meta info "key_map_content_tv").
 * <p>
 * Without "version" the text is a {@link ButtonMappings} object ({"buttonA": {...}, ...}).
 * With "version" every other key is an Android key code (Fn combinations as fnKeyCode * 1000 +
 * keyCode, trackballs 999/998, direction 993) whose value is the {@link PointCoord} it maps to.
 */
public class ButtonMappingUtil {
    private static final String TAG = "ButtonMappingUtil";

    private String version;
    private ButtonMappings buttonMappings;
    private final ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();

    public void initButtonMappings(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            version = object.getString("version");
            // Without a version the whole text is one ButtonMappings object, and the key-code map
            // stays empty.
            if (TextUtils.isEmpty(version)) {
                buttonMappings = object.toJavaObject(ButtonMappings.class);
                return;
            }
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // Only all-digit keys are key codes, so "version" and other named fields are
                // skipped.
                if (TextUtils.isDigitsOnly(entry.getKey())) {
                    // The map is never cleared, so a second call adds to and overwrites the
                    // entries of the first.
                    mappingEventMap.put(Integer.valueOf(entry.getKey()), object.getObject(entry.getKey(), PointCoord.class));
                }
            }
        } catch (JSONException e) {
            // Text that is not valid JSON is only logged, and version and mappings keep their
            // earlier values.
            LogUtils.e(TAG, "initButtonMappings: " + e.getMessage());
        }
    }

    public String getVersion() {
        return version;
    }

    public ButtonMappings getButtonMapping() {
        return buttonMappings;
    }

    public ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        return mappingEventMap;
    }
}
