package com.cynodor.bluetipz;

import java.util.Collections;
import java.util.List;

/**
 * App-wide constants.
 */
public final class Constants {

    /**
     * Facebook permissions needed to post to the feed and to photos; unmodifiable.
     */
    public static final List<String> FB_PUBLISH_PERMISSOINS = Collections.singletonList("publish_actions");

    private Constants() {
    }
}
