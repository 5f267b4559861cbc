package app.net.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.QueueInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseTypeReferenceTest {

    @Test
    public void parsesTheEnvelopeWithItsPayloadType() {
        String response = "{\"code\":10000,\"msg\":\"ok\",\"result\":{\"message\":\"wait\","
                + "\"queues\":[{\"rank\":3,\"index\":1,\"timeStr\":\"2 min\"}]}}";

        BaseResp<QueueInfo> resp = JSON.parseObject(response, new ResponseTypeReference<QueueInfo>(this, QueueInfo.class));

        assertEquals(10000, resp.getCode());
        assertEquals("wait", resp.getResult().getMessage());
        assertEquals(3, resp.getResult().getQueues().get(0).getRank());
    }
}
