/*
 * Holds the channel game list in one shared instance and derives the local channel id from it: the
 * channelCode of the first entry with isDefault equal to 1.
 */
package app.game.model.userinfo;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import java.util.List;

public class ChannelGameCache {

    public static final ChannelGameCache instance = new ChannelGameCache();

    /**
     * Null until assigned from outside. getChannelIdLocal treats null like a list without a
     * default entry and returns "".
     */
    public List<UserInfo.ChannelGameListBean> channelGameList;

    /** 本地缓存的渠道 id：默认渠道游戏的 channelCode，没有时为空 */
    public String getChannelIdLocal() {
        if (channelGameList != null) {
            for (UserInfo.ChannelGameListBean bean : channelGameList) {
                if (bean.isDefault == 1) {
                    return bean.channelCode;
                }
            }
        }
        return "";
    }

}
