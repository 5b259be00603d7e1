// Stand-in for expandablerecyclerview's ParentViewHolder (the served versions are built on the old
// support library): the view holder of a parent row; it knows whether the row is expanded and
// passes taps on the row to its adapter.

package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Hears taps on a parent row, with the row's adapter position. */
    public interface ParentItemClickListener {
        void onParentItemClickListener(int position);
    }

    private ParentItemClickListener parentItemClickListener;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Taps on the row go to listener; a null listener makes the row not clickable. */
    public void setParentItemClickListener(ParentItemClickListener listener) {
        parentItemClickListener = listener;
        itemView.setOnClickListener(listener != null ? this : null);
        itemView.setClickable(listener != null);
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        if (parentItemClickListener != null && position != RecyclerView.NO_POSITION) {
            parentItemClickListener.onParentItemClickListener(position);
        }
    }
}
