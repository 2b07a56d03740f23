package com.fr.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the report engine's JSON helpers.
 */
public class JSONUtils {
    public static JSONArray arraySort(JSONArray array, Comparator comparator) {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        Collections.sort(list, comparator);
        JSONArray sorted = JSONArray.create();
        for (Object o : list) {
            sorted.put(o);
        }
        return sorted;
    }
}
