/*
 * Parent row for the expandable RecyclerView library. It holds a title, a brand logo URL, a
 * promotions URL and a UUID, plus the child list that the library reads through ParentObject.
 */
package com.draranor.mamabunz.Model;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.util.List;
import java.util.UUID;

public class TitleParent implements ParentObject {

    /**
     * Null until setChildObjectList is called, because the constructor does not create it.
     */
    private List<Object> mChildrenList;

    private String title,brandlogoUrl,promotionsUrl;

    private UUID id;
    public String getPromotionsUrl() {
        return promotionsUrl;
    }

    public void setPromotionsUrl(String promotionsUrl) {
        this.promotionsUrl = promotionsUrl;
    }

    public String getBrandlogoUrl() {
        return brandlogoUrl;
    }

    public void setBrandlogoUrl(String brandlogoUrl) {
        this.brandlogoUrl = brandlogoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String titile) {
        this.title = titile;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public TitleParent(String title,String brandlogoUrl,String promotionsUrl) {
        this.title = title;
        this.brandlogoUrl=brandlogoUrl;
        this.promotionsUrl=promotionsUrl;
        // Each instance gets a new random UUID, so two parents with the same text still have
        // different ids. setId can overwrite it.
        id = UUID.randomUUID();
    }


    public UUID getId() {
        return id;
    }



    @Override
    public List<Object> getChildObjectList() {
        return mChildrenList;
    }

    @Override
    public void setChildObjectList(List<Object> list) {
        mChildrenList = list;
    }


}
