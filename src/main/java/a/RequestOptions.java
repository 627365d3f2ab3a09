package a;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestOptions {
    /** A request's path and query parameters. */
    public static final class Builder {
        public String path = "";
        public final Map<String, String> params = new LinkedHashMap<>();
    }
}
