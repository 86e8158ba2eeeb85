/*
 * Wraps Jackson's ObjectMapper to serialize any object to JSON and to read JSON back into raw Maps
 * and Lists. Each call builds its own mapper, so the methods share no state.
 */
package com.yy.huanjubao.util;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonGenerator
{

    public static String toJson(Object value)
    {
        ObjectMapper mapper = new ObjectMapper();
        String ret = null;
        try
        {
            // Failures are logged and swallowed, so callers receive null instead of an exception.
            ret = mapper.writeValueAsString(value);
        } catch(Exception e)
        {
            Log.i("JsonGenerator error", e.getLocalizedMessage());
        }
        return ret;
    }

    @SuppressWarnings(
        {
            "rawtypes", "unchecked"
        })
    public static Map toMap(String json) throws JsonParseException, JsonMappingException, IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        // Nested JSON objects and arrays come back as nested Maps and Lists.
        Map map = mapper.readValue(json, Map.class);
        return map;
    }

    @SuppressWarnings("rawtypes")
    public static List toList(String json) throws JsonParseException, JsonMappingException, IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        List list = mapper.readValue(json, List.class);
        return list;
    }

    public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException
    {
        // Sample run that reads the nested data object and prints {userId=-1}.
        String json = "{\"result\":\"ok\",\"description\":\"成功\",\"data\":{\"userId\":-1},\"code\":0}";
        @SuppressWarnings("unchecked")
        Map<String, Object> dataMap = (Map<String, Object>) toMap(json).get("data");
        System.out.println(dataMap);
    }
}
