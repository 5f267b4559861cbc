/*
 * Resolves a channel ID by returning the first non-empty value from three lookups, tried in order:
 * the meta value CP_CHANNEL_ID, a second read of that same meta key, then the value cached in
 * ChannelGameCache. Before returning, each path reports event 4003 with a source tag of 1, 2 or 3.
 */
package app.cloud.model;

import android.util.Log;

import app.cloud.core.base.BaseModel;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.ChannelGameCache;
import app.util.AppUtils;
import app.util.LogUtil;

public class ChannelIdProvider implements BaseModel {

    private static final String TAG = "--CpModel";

    // 1. 取sdk->2.取meta->3.取本地

    public String getChannelId() {
        // sdk
        String channelIdFromSdk = AppUtils.getMetaValue("CP_CHANNEL_ID");
        if (!AppUtils.isEmpty(channelIdFromSdk)) {
            LogUtil.log(Log.DEBUG, TAG, "getChannelIdFromSdk=" + channelIdFromSdk);
            ErrorReporter.reportEvent(4003, "1", channelIdFromSdk); // sdk
            return channelIdFromSdk;
        } else {
            // meta
            String channelIdMeta = AppUtils.getMetaValue("CP_CHANNEL_ID");
            if (!AppUtils.isEmpty(AppUtils.getMetaValue("CP_CHANNEL_ID"))) {
                LogUtil.log(Log.DEBUG, TAG, "getChannelIdFromMeta=" + channelIdFromSdk);
                ErrorReporter.reportEvent(4003, "2", channelIdMeta); // meta
                return channelIdMeta;
            } else {
                // 本地
                String channelIdLocal = ChannelGameCache.instance.getChannelIdLocal();
                LogUtil.log(Log.DEBUG, TAG, "getChannelIdFromLocal=" + channelIdLocal);
                ErrorReporter.reportEvent(4003, "3", channelIdLocal); // 本地
                return channelIdLocal;
            }
        }

    }
}
