package com.telvitor.cmn.img;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按访问顺序排列的Map，超过最大数量时移除最久未用的一项
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {

	private int max;

	public LRUMap(int max) {
		// true selects access order, so get moves a key to the end and the eldest entry is the
		// least recently used.
		super(16, 0.75f, true);
		this.max = max;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > max;
	}
}
