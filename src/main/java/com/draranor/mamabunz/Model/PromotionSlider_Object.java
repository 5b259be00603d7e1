package com.draranor.mamabunz.Model;

/**
 * One banner page: the image address with a title and a description.
 */
public class PromotionSlider_Object {

    private String imageUrl, title, description;

    public PromotionSlider_Object(String imageUrl, String title, String description) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
