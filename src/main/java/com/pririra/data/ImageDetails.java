/*
 * Groups one image's URL, thumbnail URL and caption with the fetched image and thumbnail, held as
 * untyped Objects. The fetched values start null and are filled by setFetchedImage or by writing
 * the public thumbnail field, and a flag records whether a thumbnail download was asked for.
 */
package com.pririra.data;

/**
 * Helper class to group together URLs, captions, and fetched images for individual images.
 */
public class ImageDetails
{
    private Object fetchedImage;

    private String url;

    private String caption;

    private String thumbnailurl;

    public Object fetchedThumbnail;

    /**
     * Starts false; as a public field, callers set it directly, since no method here changes it.
     */
    public boolean thumbnailDownloadRequested = false;

    public ImageDetails() { }

    public ImageDetails(String url, String thumbnailurl) {

        this.url = url;
        this.thumbnailurl = thumbnailurl;
    }

    public void setFetchedImage(Object fetchedImage)
    {
        this.fetchedImage = fetchedImage;
    }

    public Object getFetchedImage()
    {
        return this.fetchedImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getThumbnailurl() {
        return thumbnailurl;
    }

    public void setThumbnailurl(String thumbnailurl) {
        this.thumbnailurl = thumbnailurl;
    }
}
