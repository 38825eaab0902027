/*
 * Stand-in for org.beyka.tiffbitmapfactory.TiffSaver (Android-TiffBitmapFactory), which is not
 * served. It writes real TIFF files from bitmaps: saveBitmap makes a one-page file, appendBitmap
 * adds a page to it, with the compression, resolution, artist and copyright of the SaveOptions.
 * The encoding is handed on to the TIFF writer of javax.imageio (the JDK's, with CCITT T.6 and LZW),
 * which is there because the app runs on a desktop JVM (Robolectric); the bitmap's pixels are
 * copied into a java.awt.image.BufferedImage for it.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TiffSaver {

    /** How a page is written. Resolutions are in resUnit; 0 leaves them out. */
    public static class SaveOptions {
        public CompressionScheme compressionScheme;
        public ResolutionUnit resUnit;
        public int xResolution;
        public int yResolution;
        public String author;
        public String copyright;
    }

    /**
     * Writes bmp as the only page of the TIFF file at destination, replacing any file there.
     */
    public static boolean saveBitmap(String destination, Bitmap bmp, SaveOptions options) throws IOException {
        File file = new File(destination);
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to replace " + destination);
        }
        writePage(file, bmp, options, false);
        return true;
    }

    /**
     * Adds bmp as a new last page of the TIFF file destination (a new file if there is none).
     */
    public static boolean appendBitmap(File destination, Bitmap bmp, SaveOptions options) throws IOException {
        writePage(destination, bmp, options, destination.length() > 0);
        return true;
    }

    private static void writePage(File file, Bitmap bmp, SaveOptions options, boolean append) throws IOException {
        BufferedImage image = toBufferedImage(bmp, options.compressionScheme);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (options.compressionScheme != null) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(options.compressionScheme == CompressionScheme.CCITTFAX4 ? "CCITT T.6" : "LZW");
            }
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
            IIOImage page = new IIOImage(image, null, withTags(metadata, options));
            if (append) {
                writer.writeInsert(-1, page, param);
            } else {
                writer.write(null, page, param);
            }
        } finally {
            writer.dispose();
        }
    }

    private static IIOMetadata withTags(IIOMetadata metadata, SaveOptions options) throws IOException {
        TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
        BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
        if (options.author != null) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ARTIST),
                    TIFFTag.TIFF_ASCII, 1, new String[] { options.author }));
        }
        if (options.copyright != null) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_COPYRIGHT),
                    TIFFTag.TIFF_ASCII, 1, new String[] { options.copyright }));
        }
        if (options.xResolution > 0) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION),
                    TIFFTag.TIFF_RATIONAL, 1, new long[][] { { options.xResolution, 1 } }));
        }
        if (options.yResolution > 0) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION),
                    TIFFTag.TIFF_RATIONAL, 1, new long[][] { { options.yResolution, 1 } }));
        }
        if (options.resUnit == ResolutionUnit.INCH) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
                    BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
        }
        return directory.getAsMetadata();
    }

    /**
     * CCITT group 4 takes one bit per pixel: a pixel is white when its luminance is at least half.
     * Otherwise the page keeps its colours (8-bit RGB; alpha is dropped).
     */
    private static BufferedImage toBufferedImage(Bitmap bmp, CompressionScheme compressionScheme) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        if (compressionScheme == CompressionScheme.CCITTFAX4) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
            WritableRaster raster = image.getRaster();
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                    row[x] = luminance >= 128 ? 1 : 0;
                }
                raster.setSamples(0, y, width, 1, 0, row);
            }
            return image;
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }
}
