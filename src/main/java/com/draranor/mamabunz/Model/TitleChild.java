package com.draranor.mamabunz.Model;

/**
 * Expandable child row: the address of one promotion image.
 */
public class TitleChild {

    private String imgURL;

    public TitleChild(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }
}
