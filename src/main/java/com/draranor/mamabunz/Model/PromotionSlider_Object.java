package com.draranor.mamabunz.Model;

/**
 * One banner page: the image address with a title and a description.
 */
public class PromotionSlider_Object {

    private String image_drawable, title, description;

    public PromotionSlider_Object(String image_drawable, String title, String description) {
        this.image_drawable = image_drawable;
        this.title = title;
        this.description = description;
    }

    public String getImage_drawable() {
        return image_drawable;
    }
}
