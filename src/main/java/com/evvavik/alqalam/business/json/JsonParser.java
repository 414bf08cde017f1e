/*
 * A lazily created singleton around one static ObjectMapper that is shared by all JSON reads,
 * writes and conversions.
 */
package com.evvavik.alqalam.business.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

public class JsonParser {
    private static JsonParser jackson;
    private static ObjectMapper mapper;

    private JsonParser() {
    }

    public static JsonParser getInstance() {

        if (jackson == null) {
            jackson = new JsonParser();
        }

        // The mapper is built and configured only here. Dates keep the zone found in the input
        // instead of being shifted, and objects with no serializable properties write as "{}"
        // instead of throwing.
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }

        return jackson;
    }

    public ObjectMapper getObjectMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }

    /**
     * Uses the static mapper, which getInstance sets before any instance exists.
     */
    public String writeJson(Object o) throws JsonProcessingException {
        return mapper.writeValueAsString(o);
    }

    public <T> T readJson(String json, Class<T> zClass) throws IOException {
        return mapper.readValue(json, zClass);
    }

    /**
     * The String is treated as a value to convert, not parsed as JSON text. For JSON text, use
     * readJson.
     */
    public <T> T convertValue(String value, Class<T> classType) throws IOException {
        return mapper.convertValue(value, classType);
    }
}
