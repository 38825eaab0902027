/*
 * Stand-in for JMagick's magick.MagickImage (ImageMagick for Java), which is not served. It does
 * the work the app asks of it on android.graphics.Bitmap frames: reading an image file, joining
 * images into one multi-frame image, scaling, gamma correction, and writing the frames as a real
 * multi-page TIFF file or blob with the resolution, depth and compression set. The TIFF encoding
 * is handed on to the TIFF writer stand-in (org.beyka.tiffbitmapfactory.TiffSaver).
 * Numbers follow ImageMagick: units 1 = pixels per inch; compression 7 = CCITT group 4, 11 = LZW,
 * any other = none; depth 1 = bilevel.
 */
package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.ResolutionUnit;
import org.beyka.tiffbitmapfactory.TiffSaver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MagickImage {
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private String magick;
    private int units;
    private double xResolution;
    private double yResolution;
    private int depth = 8;
    private int compression;
    private int blobSize;

    /** Reads the image file named by info. */
    public MagickImage(ImageInfo info) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(info.getFileName());
        if (bitmap == null) {
            throw new IOException("Unable to read image " + info.getFileName());
        }
        frames.add(bitmap);
        String name = info.getFileName();
        magick = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
    }

    /** One image whose frames are the frames of images, in order. */
    public MagickImage(MagickImage[] images) {
        for (MagickImage image : images) {
            frames.addAll(image.frames);
        }
        copySettings(images[0], this);
    }

    private MagickImage() {
    }

    /** Sets the format the image is written in, e.g. "TIFF". */
    public void setMagick(String magick) {
        this.magick = magick;
    }

    /** A copy of this image with every frame scaled to cols x rows pixels. */
    public MagickImage scaleImage(int cols, int rows) {
        MagickImage scaled = new MagickImage();
        for (Bitmap frame : frames) {
            scaled.frames.add(Bitmap.createScaledBitmap(frame, cols, rows, true));
        }
        copySettings(this, scaled);
        return scaled;
    }

    /** Gamma-corrects every frame: each colour value v (0..1) becomes v^(1/gamma). */
    public boolean gammaImage(String gamma) {
        int[] map = new int[256];
        double exponent = 1.0 / Double.parseDouble(gamma.trim());
        for (int v = 0; v < 256; v++) {
            map[v] = (int) Math.round(255.0 * Math.pow(v / 255.0, exponent));
        }

        for (int f = 0; f < frames.size(); f++) {
            Bitmap frame = frames.get(f);
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                pixels[i] = Color.argb(Color.alpha(pixel), map[Color.red(pixel)],
                        map[Color.green(pixel)], map[Color.blue(pixel)]);
            }
            Bitmap corrected = frame.copy(Bitmap.Config.ARGB_8888, true);
            corrected.setPixels(pixels, 0, width, 0, 0, width, height);
            frames.set(f, corrected);
        }
        return true;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setXResolution(double xResolution) {
        this.xResolution = xResolution;
    }

    public void setYResolution(double yResolution) {
        this.yResolution = yResolution;
    }

    /** Bits per colour value; 1 makes every frame bilevel when written. */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    /** Writes all frames to the file named by info, in this image's format (TIFF). */
    public boolean writeImage(ImageInfo info) throws IOException {
        File file = new File(info.getFileName());
        writeTiff(file);
        blobSize = (int) file.length();
        return true;
    }

    /** The size in bytes of the image as last written or turned into a blob. */
    public int sizeBlob() {
        return blobSize;
    }

    /** The image encoded in this image's format (TIFF), as bytes. */
    public byte[] imageToBlob(ImageInfo info) throws IOException {
        File file = File.createTempFile("magick", ".tiff", new File(info.getFileName()).getAbsoluteFile().getParentFile());
        try {
            writeTiff(file);
            byte[] blob = Files.readAllBytes(file.toPath());
            blobSize = blob.length;
            return blob;
        } finally {
            file.delete();
        }
    }

    private void writeTiff(File file) throws IOException {
        if (!"TIFF".equalsIgnoreCase(magick) && !"TIF".equalsIgnoreCase(magick)) {
            throw new IOException("No encoder for format " + magick + "; only TIFF is written");
        }
        TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
        options.xResolution = (int) Math.round(xResolution);
        options.yResolution = (int) Math.round(yResolution);
        if (units == 1) {
            options.resUnit = ResolutionUnit.INCH;
        }
        if (compression == 7) {
            options.compressionScheme = CompressionScheme.CCITTFAX4;
        } else if (compression == 11) {
            options.compressionScheme = CompressionScheme.LZW;
        }
        for (int f = 0; f < frames.size(); f++) {
            Bitmap frame = depth == 1 ? bilevel(frames.get(f)) : frames.get(f);
            if (f == 0) {
                TiffSaver.saveBitmap(file.getPath(), frame, options);
            } else {
                TiffSaver.appendBitmap(file, frame, options);
            }
        }
    }

    /** Black where the luminance is below half, white elsewhere. */
    private static Bitmap bilevel(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            pixels[i] = luminance >= 128 ? Color.WHITE : Color.BLACK;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void copySettings(MagickImage from, MagickImage to) {
        to.magick = from.magick;
        to.units = from.units;
        to.xResolution = from.xResolution;
        to.yResolution = from.yResolution;
        to.depth = from.depth;
        to.compression = from.compression;
    }
}
