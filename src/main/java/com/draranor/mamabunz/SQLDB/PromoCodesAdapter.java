/*
 * Binds each row of a promoCodes cursor to a list item. The cursor is moved to the row's position
 * afresh for each bind, and its count gives the list length. The adapter only reads the cursor and
 * never closes it, so its owner keeps it open while the list shows.
 */
package com.draranor.mamabunz.SQLDB;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.R;

/**
 * Binds promoCodes rows from the cursor it is given: the code, its title and, once used, when it
 * was used.
 */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.PromoCodesViewHolder> {

    private Context mContext;
    private Cursor mCursor;

    public PromoCodesAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.mCursor = cursor;
    }

    @NonNull
    @Override
    public PromoCodesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.promocodes_row, parent, false);
        return new PromoCodesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoCodesViewHolder holder, int position) {
        // A position the cursor cannot reach leaves the recycled row as it was.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        // The row's database id rides on the item view as its tag, for code that holds only the
        // view.
        holder.itemView.setTag(mCursor.getInt(mCursor.getColumnIndex("id")));
        holder.promoCode.setText(mCursor.getString(mCursor.getColumnIndex("promoCode")));
        holder.title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
        String usedOn = mCursor.getString(mCursor.getColumnIndex("usedOn"));
        // Only a row marked used with a stored time shows the line. For example, a usedOn 90,000
        // ms before now renders as "1 minute ago", rounded to whole units. Every other row hides
        // it, which also clears a recycled row.
        if (mCursor.getInt(mCursor.getColumnIndex("used")) == 1 && usedOn != null) {
            holder.usedOn.setText(DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(usedOn),
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS));
            holder.usedOn.setVisibility(View.VISIBLE);
        } else {
            holder.usedOn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public class PromoCodesViewHolder extends RecyclerView.ViewHolder {
        public TextView promoCode;
        public TextView title;
        public TextView usedOn;

        public PromoCodesViewHolder(View itemView) {
            super(itemView);
            promoCode = itemView.findViewById(R.id.promoCodeTV);
            title = itemView.findViewById(R.id.promoTitleTV);
            usedOn = itemView.findViewById(R.id.promoUsedOnTV);
        }
    }
}
