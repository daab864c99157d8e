package com.jaltanex.api.util;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * A sequential stream over the iterable; a null iterable gives an empty stream.
     */
    public static <T> Stream<T> toStream(Iterable<T> iterable) {
        if (iterable == null) {
            return Stream.empty();
        }
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
