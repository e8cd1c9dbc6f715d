package cn.com.ralvazo.sso.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that drops its least recently used entry once it holds more than maxSize.
 */
public class LruLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private final int maxSize;

	public LruLinkedHashMap(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
