package com.tms.android.imaging;

import java.io.Serializable;

/**
 * One captured or picked page image: where it is stored, its size, whether the flash was on, and
 * for the sectioned capture screen the UUID of the doctype section it belongs to. Lists of these
 * travel between the imaging screens as Serializable extras.
 */
public class ImageMetadata implements Serializable {

    private String uri;
    private String doctypeSectionUUID;
    private boolean flash;
    private int width;
    private int height;

    public ImageMetadata() {
    }

    /**
     * The image file as a URI string, or a plain path; ImageUtilK.metadataToFile takes its path.
     */
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDoctypeSectionUUID() {
        return doctypeSectionUUID;
    }

    public void setDoctypeSectionUUID(String doctypeSectionUUID) {
        this.doctypeSectionUUID = doctypeSectionUUID;
    }

    public boolean getFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
