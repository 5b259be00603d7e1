/*
 * Binds the rows of a Cursor over the notifications table to cards, one card per row in cursor
 * order. Each card stores its row id as a tag, which the fragment's swipe handler reads back. A
 * tap marks an unread row as viewed, then either opens the fragment's detail panel, when
 * targetActivity is set, or shows a dialog. The fragment supplies every cursor, and swapCursor
 * closes the current one before taking the next.
 */
package com.draranor.mamabunz.SQLDB;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.R;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

    private Context mContext;
    /**
     * Owned by this adapter from construction until swapCursor closes it. getItemCount and binding
     * both assume it is non-null.
     */
    private Cursor mCursor;
    private NotifciationsFragment mfragment;

    public NotificationsAdapter(Context context,NotifciationsFragment fragment, Cursor cursor){
        this.mContext = context;
        this.mfragment = fragment;
        this.mCursor = cursor;
    }

    @Override
    public NotificationsAdapter.NotificationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notification_item,parent,false);
        return new NotificationsAdapter.NotificationsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationsAdapter.NotificationsViewHolder holder, final int position) {
        // moveToPosition returns false for an out-of-range position, leaving the holder showing
        // whatever it held before.
        if (!mCursor.moveToPosition(position)){
            return;
        }
        // These are one-element arrays so the click lambda can replace null values with "" even
        // though the locals are final.
        final String [] title = {mCursor.getString(mCursor.getColumnIndex("title"))};
        final String [] body = {mCursor.getString(mCursor.getColumnIndex("body"))};
        final String timeAgo = mCursor.getString(mCursor.getColumnIndex("timeAgo"));
        final String time = mCursor.getString(mCursor.getColumnIndex("time"));
        String transactionId = mCursor.getString(mCursor.getColumnIndex("transactionID"));
        String questions = mCursor.getString(mCursor.getColumnIndex("questions"));
        final String targetActivity = mCursor.getString(mCursor.getColumnIndex("targetActivity"));
        final String [] promoUrl = {mCursor.getString(mCursor.getColumnIndex("promoURL"))};
        final int viewed = mCursor.getInt(mCursor.getColumnIndex("viewed"));
        final int id = mCursor.getInt(mCursor.getColumnIndex("id"));
        holder.itemView.setTag(id);

        holder.nLogo.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_logo_primary));
        // "timeAgo" must hold epoch milliseconds as digits, or parseLong throws. For example, a
        // value 60,000 ms before now is rendered as "1 minute ago", with one second as the
        // smallest unit.
        CharSequence timeFormatted = DateUtils.getRelativeTimeSpanString(
                Long.parseLong(timeAgo),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS);

        holder.title.setText(title[0]);
        holder.body.setText(body[0]);
        holder.timeAgo.setText(timeFormatted);
        holder.time.setText(time);


        holder.cardView.setOnClickListener((v) -> {

            DBHelper myDB = new DBHelper(mContext);
            // Uses the viewed value captured at bind time, so until the row is rebound, a second
            // tap repeats the update.
            if (viewed == 0){
                boolean update = myDB.updateTableValue(1,id);
                if (update){
                    Log.e("updated","TRUE");
                }else{
                    Log.e("updated","FALSE");

                }
            }
            // The background is changed directly because the cursor is not re-queried after the
            // update.
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.offwhite));
            if(targetActivity != null) {
                // OpenNotification calls length() on the URL and sets the texts, so null fields
                // are replaced with "" first.
                if (promoUrl[0] == null){promoUrl[0] = "";}
                if (title[0] == null){title[0] = "";}
                if (body[0] == null){body[0] = "";}
                mfragment.OpenNotification(title[0],body[0],promoUrl[0]);
            }else{
                ShowPopUp("",title[0], body[0],id);
            }


        });

    }
    private void ShowPopUp(String action,String title, String message, final int id){

        if (mContext  != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setIcon(R.drawable.ic_logo_primary);
            builder.setMessage(message);



            if (action.equalsIgnoreCase("appupdate")) {
                builder.setPositiveButton(mContext.getText(R.string.updatebtn_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        new DBHelper(mContext).deleteNotification(id);
                        String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
                        Log.e("market://", "market://details?id=" + appPackageName);
                        Log.e("play.google.com", "https://play.google.com/store/apps/details?id=" + appPackageName);
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
                builder.setNeutralButton(mContext.getText(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            } else {

                builder.setNeutralButton(mContext.getText(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
            builder.show();


        }

    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    /**
     * Closes the current cursor even when newCursor is null. With null there is no notify, so the
     * fragment passes null only to an adapter it has already detached.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor .close();
        }

        mCursor = newCursor;

        if (newCursor != null) {
            notifyDataSetChanged();
        }
    }

    public class NotificationsViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView body;
        public TextView title;
        public TextView time;
        public TextView timeAgo;
        public ImageView nLogo;

        public NotificationsViewHolder(View itemView) {
            super(itemView);
            nLogo = itemView.findViewById(R.id.nLogo);
            title = itemView.findViewById(R.id.notificationTitle);
            body = itemView.findViewById(R.id.notifciationBody);
            time = itemView.findViewById(R.id.notificiationTime);
            timeAgo = itemView.findViewById(R.id.notificationTimeAgo);
            cardView = itemView.findViewById(R.id.notification_card);
        }
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, not row ids; the row id is carried in the item view's tag instead.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }



}
