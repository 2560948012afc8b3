/*
 * Array and list helpers that return new containers and leave their inputs unchanged.
 */
package com.quabelix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> T[] addToArray(T[] array, T[] added) {
        // Arrays.copyOf keeps the runtime array type; example: lengths 2 and 3 give a result of 5,
        // with the added elements at indexes 2 to 4.
        T[] result = Arrays.copyOf(array, array.length + added.length);
        System.arraycopy(added, 0, result, array.length, added.length);
        return result;
    }

    /** @return a list that can be changed */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
