/*
 * Holds a single shared Jackson ObjectMapper, created and configured once when the class loads.
 */
package xyz.obneza.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonSupport {
    
    public static final ObjectMapper mapper;
    
    static {
        mapper = new ObjectMapper();
        // Unknown properties and unresolvable subtype ids are tolerated instead of making
        // deserialization throw.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
    }
}
