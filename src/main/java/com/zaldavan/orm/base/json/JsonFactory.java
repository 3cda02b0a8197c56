package com.zaldavan.orm.base.json;

import com.alibaba.fastjson.JSON;

/**
 * Turns value objects into JSON text for the page.
 */
public class JsonFactory {
    private static final JsonFactory instance = new JsonFactory();

    public static JsonFactory getInstance() {
        return instance;
    }

    public String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
