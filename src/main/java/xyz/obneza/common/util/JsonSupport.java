package xyz.obneza.common.util;

import com.fasterxml.jackson.b.h_2;
import com.fasterxml.jackson.b.s;

public final class JsonSupport {
    
    public static final s mapper;
    
    static {
        mapper = new s();
        // Both features are switched off once, at class load, for this shared mapper.
        mapper.a(h_2.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.a(h_2.FAIL_ON_INVALID_SUBTYPE, false);
    }
}
