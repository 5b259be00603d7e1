/*
 * Holds one gamification entry's id, text, link and image, plus optional type, action and expiry.
 * All values are strings.
 */
package com.draranor.mamabunz.Model;

public class Wheel {

    /**
     * expiryDate is stored as text and never parsed here.
     */
    private String gamificationID,title,description,url,image,type,action,expiryDate;

    public Wheel(String gamificationID,String title,String description,String url,String image,String type,String action,String expiryDate){
        this.gamificationID=gamificationID;
        this.title=title;
        this.description=description;
        this.url=url;
        this.image=image;
        this.type=type;
        this.action=action;
        this.expiryDate=expiryDate;
    }

    /**
     * The shorter constructor leaves type, action and expiryDate null, so their getters return
     * null.
     */
    public Wheel(String gamificationID,String title,String description,String url,String image){
        this.gamificationID=gamificationID;
        this.title=title;
        this.description=description;
        this.url=url;
        this.image=image;

    }

    public String getgamificationID(){
        return gamificationID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl(){return url;}

    public String getImage(){
        return image;
    }

    public String getType(){
        return type;
    }

    public String getAction(){
        return action;
    }

    public String getExpiryDate(){
        return expiryDate;
    }

}
