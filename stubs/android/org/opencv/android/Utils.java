/*
 * Stand-in for org.opencv.android.Utils of OpenCV's Android package, which is not served (the
 * served org.openpnp:opencv jar has the core and imgproc classes with JVM natives, but not this
 * class). It copies pixels between an android.graphics.Bitmap and an OpenCV Mat for real: a
 * bitmap becomes an RGBA CV_8UC4 Mat of the same size, and a CV_8UC1 (gray), CV_8UC3 (RGB) or
 * CV_8UC4 (RGBA) Mat is written back into a bitmap of the same size; the pixels are written with
 * Bitmap.setPixels, so that bitmap must be mutable. The natives come from the served jar
 * (nu.pattern.OpenCV.loadLocally()), loaded when this class is first used; a Mat made before that
 * needs them loaded already.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    /**
     * Fills mat with the bitmap's pixels as 8-bit RGBA (CV_8UC4), resizing mat to the bitmap.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            rgba[j++] = (byte) (argb >> 16);
            rgba[j++] = (byte) (argb >> 8);
            rgba[j++] = (byte) argb;
            rgba[j++] = (byte) (argb >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes mat (8-bit gray, RGB or RGBA) into bmp, which must have the same size as mat.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols();
        int height = mat.rows();
        if (width != bmp.getWidth() || height != bmp.getHeight())
            throw new IllegalArgumentException("Mat and Bitmap sizes differ: " + width + "x" + height
                    + " and " + bmp.getWidth() + "x" + bmp.getHeight());
        int type = mat.type();
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4)
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4: " + CvType.typeToString(type));

        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        Mat source = mat.isContinuous() ? mat : mat.clone();
        source.get(0, 0, data);

        int[] pixels = new int[width * height];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int r, g, b, a = 0xff;
            if (channels == 1) {
                r = g = b = data[j++] & 0xff;
            } else {
                r = data[j++] & 0xff;
                g = data[j++] & 0xff;
                b = data[j++] & 0xff;
                if (channels == 4)
                    a = data[j++] & 0xff;
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
