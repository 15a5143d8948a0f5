/*
 * Shows one image full screen in a zoomable GestureImageView. The image is decoded from the byte
 * array in the launching Intent's "bitmap" extra. When that extra is missing or empty, a default
 * background is shown instead.
 */
package com.ralnevio.shopapp.view.ecommerce.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ralnevio.shopapp.widget.imagezoomview.GestureImageView;
import com.chanceapp.guangjiewang.R;

/**
 * 放大图像的Activity
 *         
 */
public class ImageViewZommActivity extends Activity {
    private GestureImageView imageZoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewzoom_layout);
        imageZoomView = (GestureImageView)findViewById(R.id.zoomView);
        // 获取图片
        Intent i = getIntent();
        byte[] bis = i.getByteArrayExtra("bitmap");

        // A null or zero-length array skips decoding entirely, so only the fallback background is
        // drawn.
        if (bis != null&&bis.length != 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0,bis.length);
                imageZoomView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageZoomView
                    .setBackgroundResource(R.drawable.info_default);
        }
    }
}
