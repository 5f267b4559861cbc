/*
 * fastjson type token for BaseResp<T>; the constructor passes actualArgs to fill T and ignores
 * bizClass.
 */
package app.net.api;

import com.alibaba.fastjson.TypeReference;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import java.lang.reflect.Type;

public class ResponseTypeReference<T> extends TypeReference<BaseResp<T>> {

    public ResponseTypeReference(Object bizClass, Type... actualArgs) {
        super(actualArgs);
    }

}
