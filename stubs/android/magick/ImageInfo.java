/*
 * Stand-in for JMagick's magick.ImageInfo (ImageMagick for Java), which is not served. It names
 * the file a MagickImage is read from or written to.
 */
package magick;

public class ImageInfo {
    private String fileName;

    public ImageInfo(String fileName) {
        this.fileName = fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }
}
