// Stand-in for expandablerecyclerview's ChildViewHolder (the served versions are built on the old
// support library): the view holder of a child row.

package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
