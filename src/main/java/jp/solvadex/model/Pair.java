/*
 * Key and value pair built on AbstractMap.SimpleEntry, which supplies equals, hashCode, toString
 * and setValue.
 */
package jp.solvadex.model;

import java.util.AbstractMap;

public class Pair<K,V> extends AbstractMap.SimpleEntry<K,V> {

    public static final String TAG = "Pair";
    private static final long serialVersionUID = -4865975618432347633L;

    public Pair(K key, V value) {
        super(key, value);
    }
}
