package unnamed;

import java.nio.charset.Charset;

public final class IoUtils {

    /**
     * The only charset LineReader reads: US-ASCII.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");

    private IoUtils() {
    }
}
