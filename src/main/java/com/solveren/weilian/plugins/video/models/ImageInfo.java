/*
 * Mutable holder for three image strings (new name, display path and type), exposed both as public
 * fields and through getters and setters, with a toString that prints all three.
 */
package com.solveren.weilian.plugins.video.models;

public class ImageInfo {

    /**
     * The fields are public, so code can bypass the accessors; both routes read and write the same
     * values.
     */
    public String imageNewName;
    public String showImagePath;
    public String imageType;

    public String getImageNewName() {
        return imageNewName;
    }

    public void setImageNewName(String imageNewName) {
        this.imageNewName = imageNewName;
    }

    public String getShowImagePath() {
        return showImagePath;
    }

    public void setShowImagePath(String showImagePath) {
        this.showImagePath = showImagePath;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Override
    public String toString() {
        return "ImageInfo [imageNewName=" + imageNewName + ", showImagePath="
                + showImagePath + ", imageType=" + imageType + "]";
    }

}
