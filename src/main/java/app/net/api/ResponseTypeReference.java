package app.net.api;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;

public class ResponseTypeReference extends TypeReference {

    public ResponseTypeReference(Object bizClass, Type... actualArgs) {
        // bizClass is ignored; only actualArgs reach the fastjson TypeReference.
        super(actualArgs);
    }

}
