package com.draranor.mamabunz.Model;

import java.util.List;

/**
 * Holds a brand's display data. The three constructors fill different subsets of fields, and the
 * getters return whatever was set. A getter for a field its constructor skipped returns null.
 */
public class OurBrand {

    /**
     * BranchesJSON is kept as an unparsed string; nothing in this class reads its contents.
     */
    private String BrandName,NoOfBranches,AboutBrand,BrandImage,about,email,fbID,twID,instID,scID,hotline,content,BranchesJSON;

    private List<PromotionSlider_Object> promotionList;


    /**
     * The full profile constructor sets everything except promotionList, which stays null.
     */
    public OurBrand(String BrandImage,String BranchesJSON,String BrandName, String NoOfBranches, String AboutBrand, String about, String email, String fbID, String twID, String instID, String scID, String hotline, String content) {
        super();

        this.BrandImage = BrandImage;
        this.BranchesJSON = BranchesJSON;
        this.BrandName = BrandName;
        this.NoOfBranches = NoOfBranches;
        this.AboutBrand = AboutBrand;
        this.about=about;
        this.email=email;
        this.fbID=fbID;
        this.twID=twID;
        this.instID=instID;
        this.scID=scID;
        this.hotline=hotline;
        this.content=content;
    }

    /**
     * Sets only image, branches text, name and promotions. The counts, about text and contact
     * fields stay null.
     */
    public OurBrand(String BrandImage,String BranchesJSON,String BrandName,List<PromotionSlider_Object> promotionList){
        super();

        this.BrandImage = BrandImage;
        this.BranchesJSON=BranchesJSON;
        this.BrandName=BrandName;
        this.promotionList=promotionList;

    }

    /**
     * Sets only image and name, so every other getter returns null.
     */
    public OurBrand(String BrandImage, String BrandName) {
        super();

        this.BrandImage = BrandImage;

        this.BrandName = BrandName;
    }

    public String getBranchesJSON() {return BranchesJSON;}

    public String getBrandImage() {
        return BrandImage;
    }

    public String getNoOfBranches() {
        return NoOfBranches;
    }

    public String getBrandName() {
        return BrandName;
    }

    /**
     * Returns the list passed in, not a copy. It is null unless the four-argument constructor was
     * used.
     */
    public List<PromotionSlider_Object> getPromotionList() {
        return promotionList;
    }

    public String getAbout() {
        return about;
    }

    public String getEmail() {
        return email;
    }

    public String getFbID() {
        return fbID;
    }

    public String getTwID() {
        return twID;
    }

    public String getInstID() {
        return instID;
    }

    public String getScID() {
        return scID;
    }

    public String getHotline() {
        return hotline;
    }

    public String getAboutBrand() {
        return AboutBrand;
    }

    public String getContent() {
        return content;
    }
}
