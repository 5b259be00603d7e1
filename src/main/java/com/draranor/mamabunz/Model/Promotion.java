/*
 * Holds one promotion banner's partner, text, image and URL, set once in the constructor.
 */
package com.draranor.mamabunz.Model;

public class Promotion{

    private String bannerImage, partnerName, bannerString, bannerURL;

    /**
     * Argument order is partnerName, bannerString, bannerImage, bannerURL, which differs from the
     * field declaration order.
     */
    public Promotion(String partnerName, String bannerString,String bannerImage, String bannerURL) {
        this.partnerName = partnerName;
        this.bannerString = bannerString;
        this.bannerImage = bannerImage;
        this.bannerURL=bannerURL;

    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getPartnerName(){
        return partnerName;
    }

    public String getBannerString(){
        return bannerString;
    }

}
