package app.game.model.userinfo;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import java.util.List;

public class ChannelGameCache {

    public static final ChannelGameCache instance = new ChannelGameCache();

    public List<UserInfo.ChannelGameListBean> channelGameList;

}
