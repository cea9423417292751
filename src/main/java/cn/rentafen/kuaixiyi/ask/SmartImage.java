/*
 * Declares a single source of images: given an Android Context, return a Bitmap.
 */
package cn.rentafen.kuaixiyi.ask;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 该接口负责从源地址获取Bitmap。
 *
 */
public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
