package com.draranor.mamabunz.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.draranor.mamabunz.R;

/**
 * Parent row of the promotions list (promotions_parent_row): the group title and the brand logo.
 */
public class TitleParentViewHolder extends ParentViewHolder {

    public TextView textView;
    public ImageView brandlogo;

    public TitleParentViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.promotionTitle);
        brandlogo = itemView.findViewById(R.id.brandlogo);
    }
}
