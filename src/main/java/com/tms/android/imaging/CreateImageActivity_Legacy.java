package com.tms.android.imaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The legacy document capture, chosen with the imaging technology preference: images come from the
 * camera or the gallery, are cropped, filtered and previewed, and are sent as a bilevel TIFF (the
 * capture flow of CreateImageActivity_DPHE). CreateImageActivity and CreateImageActivity_NewUI hand
 * over with the extras "type", "order_id" and "movement_id".
 */
public class CreateImageActivity_Legacy extends CreateImageActivity_DPHE {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The capture flow reads the parent row id as "id".
        Intent intent = getIntent();
        if (!intent.hasExtra("id")) {
            intent.putExtra("id", intent.getStringExtra(CreateImageActivity.ARG_ORDER_ID));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Stretches the image's brightness range to the full 0..255 scale: the darkest channel value
     * becomes 0 and the brightest 255, with every channel of every pixel mapped by the same linear
     * scale, so colours keep their hue. An image with a single level is returned as a copy.
     *
     * @param image the bitmap to normalize; it is not changed.
     * @return a new ARGB_8888 bitmap.
     */
    public static Bitmap applyHistogramNormalization(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        int min = 255;
        int max = 0;
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            min = Math.min(min, Math.min(r, Math.min(g, b)));
            max = Math.max(max, Math.max(r, Math.max(g, b)));
        }

        if (max > min) {
            int[] levels = new int[256];
            for (int level = 0; level < 256; level++) {
                levels[level] = Math.max(0, Math.min(255, Math.round((level - min) * 255f / (max - min))));
            }
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                pixels[i] = (pixel & 0xFF000000)
                        | (levels[(pixel >> 16) & 0xFF] << 16)
                        | (levels[(pixel >> 8) & 0xFF] << 8)
                        | levels[pixel & 0xFF];
            }
        }

        Bitmap normalized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        normalized.setPixels(pixels, 0, width, 0, 0, width, height);
        return normalized;
    }
}
