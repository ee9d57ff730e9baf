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
        // The numbers are joined with a separator, so that width 25 and height 664 do not give
        // the same key as 256 and 64.
        return path + "_" + option.getWidth() + "_" + option.getHeight()
                + "_" + option.getLimipidW() + "_" + option.getLimipidH();
    }
}
