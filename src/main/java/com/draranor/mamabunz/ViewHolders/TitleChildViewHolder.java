package com.draranor.mamabunz.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.draranor.mamabunz.R;

/**
 * Child row of the promotions list (promotions_child_row): one promotion image.
 */
public class TitleChildViewHolder extends ChildViewHolder {

    public ImageView imageView;

    public TitleChildViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.promotionImage);
    }
}
