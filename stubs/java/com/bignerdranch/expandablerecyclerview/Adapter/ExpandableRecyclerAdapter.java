// Stand-in for expandablerecyclerview's ExpandableRecyclerAdapter (the served versions are built
// on the old support library): a RecyclerView adapter over a list of parents, each followed by its
// children while it is expanded. Parents start collapsed; a tap on a parent row expands or
// collapses it when setParentAndIconExpandOnClick(true) is in force.

package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentItemClickListener {

    public static final long CUSTOM_ANIMATION_DEFAULT_DURATION = 200;

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /** A parent in the flat list, with its expanded state. */
    private static final class ParentWrapper {
        final ParentObject parent;
        boolean expanded;
        /** How many children follow it in the flat list while expanded. */
        int shownChildren;

        ParentWrapper(ParentObject parent) {
            this.parent = parent;
        }

        List<Object> children() {
            List<Object> children = parent.getChildObjectList();
            return children != null ? children : new ArrayList<Object>();
        }
    }

    protected Context mContext;
    protected List<ParentObject> mParentItemList;
    /** Parents (as ParentWrapper) and the children of expanded parents, in display order. */
    private final List<Object> mItemList = new ArrayList<>();
    private boolean mParentAndIconClickable = true;
    private long mAnimationDuration = -1;
    private RecyclerView mRecyclerView;

    public ExpandableRecyclerAdapter(Context context, List<ParentObject> parentItemList) {
        mContext = context;
        mParentItemList = parentItemList;
        for (ParentObject parent : parentItemList) {
            mItemList.add(new ParentWrapper(parent));
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, Object parentObject);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    /** Whether a tap on a parent row expands or collapses it. */
    public void setParentAndIconExpandOnClick(boolean parentAndIconClickable) {
        mParentAndIconClickable = parentAndIconClickable;
        notifyItemRangeChanged(0, mItemList.size());
    }

    /** Expanding and collapsing animate over CUSTOM_ANIMATION_DEFAULT_DURATION ms. */
    public void setParentClickableViewAnimationDefaultDuration() {
        mAnimationDuration = CUSTOM_ANIMATION_DEFAULT_DURATION;
        applyAnimationDuration();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        applyAnimationDuration();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    private void applyAnimationDuration() {
        if (mRecyclerView != null && mAnimationDuration >= 0 && mRecyclerView.getItemAnimator() != null) {
            mRecyclerView.getItemAnimator().setAddDuration(mAnimationDuration);
            mRecyclerView.getItemAnimator().setRemoveDuration(mAnimationDuration);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            return onCreateParentViewHolder(viewGroup);
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        if (item instanceof ParentWrapper) {
            ParentWrapper wrapper = (ParentWrapper) item;
            PVH parentViewHolder = (PVH) holder;
            parentViewHolder.setExpanded(wrapper.expanded);
            parentViewHolder.setParentItemClickListener(mParentAndIconClickable ? this : null);
            onBindParentViewHolder(parentViewHolder, position, wrapper.parent);
        } else {
            onBindChildViewHolder((CVH) holder, position, item);
        }
    }

    /** A tap on the parent at position: expand it when collapsed, collapse it when expanded. */
    @Override
    public void onParentItemClickListener(int position) {
        Object item = mItemList.get(position);
        if (!(item instanceof ParentWrapper)) return;
        ParentWrapper wrapper = (ParentWrapper) item;
        if (wrapper.expanded) {
            int count = wrapper.shownChildren;
            wrapper.expanded = false;
            wrapper.shownChildren = 0;
            mItemList.subList(position + 1, position + 1 + count).clear();
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        } else {
            List<Object> children = wrapper.children();
            wrapper.expanded = true;
            wrapper.shownChildren = children.size();
            mItemList.addAll(position + 1, children);
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }
}
