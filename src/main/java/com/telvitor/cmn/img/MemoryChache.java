package com.telvitor.cmn.img;

import android.graphics.Bitmap;

/**
 * 文件内存缓存<br>
 */
public class MemoryChache {

    /**
     * The static map is shared by all displayers and keeps at most 30 bitmaps.
     */
    private static LRUMap<String, Bitmap> cache = new LRUMap<String, Bitmap>(
            30);

    /**
     * 保存bitmap到缓存中 最多缓存30个
     */
    public static void save(String filePath, ImageOption option, Bitmap bitmap) {
        cache.put(getKey(option, filePath), bitmap);
    }

    /**
     * 从缓存中载入bitmap
     */
    public static Bitmap load(String filePath, ImageOption option) {
        return cache.get(getKey(option, filePath));
    }

    private static String getKey(ImageOption option, String path) {
        // The numbers are joined with no separator, so different sizes can yield the same key.
        // Example: width 25 and height 664 give the same digits as 256 and 64.
        return path + option.getWidth() + option.getHeight()
                + option.getLimipidW() + option.getLimipidH();
    }
}
