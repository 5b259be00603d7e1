/*
 * Shows the rows of the local "Notifications" table newest first, in a RecyclerView fed by a
 * NotificationsAdapter that reads from a Cursor. A swipe in either direction deletes a row.
 * Whether a confirmation dialog appears first depends on the "askAgain" flag in the "prefs_239"
 * preferences, which the options menu can change. The same menu marks every row read or clears
 * them all. Each change rebuilds or re-queries the list through LoadNotifications or
 * getAllNotifications, and the adapter calls OpenNotification to show one notification in the
 * inline detail panel.
 */
package com.draranor.mamabunz.SQLDB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.Utils.GeneralDialogFragment;

/**
 * Of the four dialog callbacks, only onClosedClicked acts, by dismissing the dialog it is given;
 * the other three are empty.
 */
public class NotifciationsFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Stays null until LoadNotifications first finds at least one row, and is replaced by a new
     * instance on each later non-empty load.
     */
    private NotificationsAdapter adapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    AppBarLayout appbar;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sp;
    DBHelper dbHelper;
    SQLiteDatabase sqLiteDatabase;
    LinearLayout noNotificationLayout;
    LinearLayout notification_layout;
    Button btn;
    TextView titleTV,descTV;
    ImageView imgIV;
    /**
     * Mirrors the stored "askAgain" preference. It is read again before each swipe because the
     * menu writes only to preferences, not to this field.
     */
    boolean askAgain = true;
    /**
     * Kept so OpenNotification can find the detail panel views long after onViewCreated has
     * returned.
     */
    View thisView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.listmainforall_layout,viewGroup,false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.display_noti_settings, menu);
        // The icon is wrapped so that DrawableCompat.setTint can apply the faded black on every
        // API level, and the tinted copy is then set back on the item.
        final Drawable clearAll = DrawableCompat.wrap(menu.findItem(R.id.clearAll).getIcon());

        DrawableCompat.setTint(clearAll, ContextCompat.getColor(getActivity(), R.color.black_faded));
        menu.findItem(R.id.clearAll).setIcon(clearAll);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        thisView = v;
        swipeRefreshLayout  = v.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is off. The list reloads on resume, after each change made here, and
        // when a "notifications_broadcast" intent arrives while resumed.
        swipeRefreshLayout.setEnabled(false);
        noNotificationLayout = v.findViewById(R.id.noNotificationLayout);
        notification_layout = v.findViewById(R.id.notification_layout);
        recyclerView = v.findViewById(R.id.recylcerView);
        appbar = v.findViewById(R.id.appbar);
        toolbar  = v.findViewById(R.id.toolbar);


        appbar.setVisibility(View.VISIBLE);
        sp = getActivity().getSharedPreferences("prefs_239",Context.MODE_PRIVATE);
        askAgain = sp.getBoolean("askAgain",true);
        dbHelper = new DBHelper(getActivity());
        // This one writable handle serves every query in getAllNotifications and is closed in
        // onDestroyView. Counts, deletes and updates go through fresh DBHelper instances instead.
        sqLiteDatabase = dbHelper.getWritableDatabase();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(null);
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(),R.color.black_faded));


        // Zero drag directions means rows cannot be reordered; LEFT | RIGHT makes a swipe either
        // way trigger onSwiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                // Re-read here so a change made through the "ask before deleting" menu item takes
                // effect on the very next swipe.
                askAgain = sp.getBoolean("askAgain",true);
                // When asking, "don't ask again" turns the flag off and deletes the row, "yes"
                // only deletes it, and "no" puts the row back.
                if (askAgain){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.deleteNotification));
                    builder.setMessage(getText(R.string.delNotMsg));
                    builder.setPositiveButton(getText(R.string.dontaskagain),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sp.edit().putBoolean("askAgain",false).apply();
                            // The row id comes from the item view's tag, which the adapter sets as
                            // an Integer in onBindViewHolder. The cast unboxes it, so a view
                            // without a tag would fail here.
                            new DBHelper(getActivity()).deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(getText(R.string.yes),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new DBHelper(getActivity()).deleteNotification((int) viewHolder.itemView.getTag());
                            LoadNotifications();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNeutralButton(getText(R.string.no),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The swiped row was never removed from the data, so swapping in a
                            // fresh cursor closes the old one and calls notifyDataSetChanged,
                            // which redraws the row in place.
                            adapter.swapCursor(getAllNotifications());
                            dialogInterface.dismiss();
                        }
                    });
                    // Back or a tap outside keeps the row, as "No" does.
                    builder.setOnCancelListener(dialogInterface -> adapter.swapCursor(getAllNotifications()));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }else{
                    // With the flag off, the row is deleted and the list rebuilt at once, with no
                    // dialog.
                    new DBHelper(getActivity()).deleteNotification((int) viewHolder.itemView.getTag());
                    LoadNotifications();

                }


            }

        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Counts the rows first. At zero it only shows the empty-state layout and leaves any existing
     * adapter as it is; otherwise it attaches a new layout manager and an adapter over a fresh
     * cursor.
     */
    private void LoadNotifications(){
        // Hidden up front so the empty-state layout ends up visible only when the count comes back
        // zero.
        noNotificationLayout.setVisibility(View.GONE);
        // The count opens and closes its own handle; the replaced adapter's cursor is closed once
        // the new adapter is attached.
        if (new DBHelper(getActivity()).numberOfRows(null) == 0){
            noNotificationLayout.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            NotificationsAdapter replaced = adapter;
            adapter = new NotificationsAdapter(getActivity(),this,getAllNotifications());
            recyclerView.setAdapter(adapter);
            if (replaced != null) replaced.swapCursor(null);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored here; the handled cases return true after the switch,
        // and the default case returns the superclass result.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            // "Yes" stores askAgain = true and "no" stores false; nothing is deleted here.
            case R.id.ask_before_deleteing:
            {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.deleteNotification));
                builder.setMessage(getText(R.string.AskEverytimebeforedeleting));
                builder.setNegativeButton(getText(R.string.yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sp.edit().putBoolean("askAgain",true).apply();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNeutralButton(getText(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sp.edit().putBoolean("askAgain",false).apply();
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


                break;
            }
            case R.id.readAll:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getText(R.string.mark_all_as_read));
                builder.setNegativeButton(getText(R.string.yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writes "1" into column "viewed" of "Notifications", with null as the
                        // last argument. On success the list is rebuilt so the cards redraw, and
                        // on failure a toast is shown.
                        boolean updated = new DBHelper(getActivity()).updateTableValue("Notifications","viewed","1",null);
                       if (updated){
                           LoadNotifications();
                       }else{
                           Toast.makeText(getActivity(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
                       }
                        dialogInterface.dismiss();
                    }
                });
                builder.setNeutralButton(getText(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            }
            case R.id.clearAll:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.Clear_All));
                builder.setMessage(getText(R.string.Clear_all_notifications));
                builder.setNegativeButton(getText(R.string.yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After the delete, a fresh cursor that is now empty goes to the existing
                        // adapter. LoadNotifications is not used here because, at zero rows, it
                        // leaves the old adapter and its rows on screen.
                        if (new DBHelper(getActivity()).deleteAllNotification()){
                            adapter.swapCursor(getAllNotifications());
                            noNotificationLayout.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(getActivity(), getText(R.string.unkownError), Toast.LENGTH_SHORT).show();
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.setNeutralButton(getText(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // The confirmation is shown only when at least one row exists; with zero rows a
                // "nothing to clear" toast is shown instead.
                if (new DBHelper(getActivity()).numberOfRows(null) > 0){
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else{
                    Toast.makeText(getActivity(), getText(R.string.nothingtoclear), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns every column of every row, with the highest id first. The caller hands the cursor to
     * an adapter, and the adapter closes it in swapCursor.
     */
    private Cursor getAllNotifications(){
        return sqLiteDatabase.query(
                "Notifications",
                null,
                null,
                null,
                null,
                null,
                "id DESC"
        );
    }

    @Override
    public void onOkClicked(GeneralDialogFragment fragment) {

    }

    @Override
    public void onCancelClicked(GeneralDialogFragment fragment) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment fragment, String transactionId, int position, Button btn) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LoadNotifications();
        // Registered on each resume and unregistered on each pause, so it is held once at most.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("notifications_broadcast"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the fragment is paused.
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dbHelper.close();
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can rebuild the list
     * views directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadNotifications();
        }
    };

    /**
     * Fills the title and text, shows the inline panel and wires its dismiss button to clear and
     * hide it again. The image is shown only for a non-empty URL.
     */
    public void OpenNotification(String title,String message, String imgUrl){
        titleTV = thisView.findViewById(R.id.notifications_heading);
        descTV = thisView.findViewById(R.id.notifications_desc);
        imgIV = thisView.findViewById(R.id.notification_img);
        btn = thisView.findViewById(R.id.notification_dismiss);

        titleTV.setText(title);
        descTV.setText(message);
        notification_layout.setVisibility(View.VISIBLE);

        btn.setOnClickListener(v -> {
            imgIV.setImageDrawable(null);
            titleTV.setText("");
            descTV.setText("");
            notification_layout.setVisibility(View.GONE);

        });

        // imgUrl must not be null; the adapter replaces a null value with "" before calling.
        if (imgUrl.length() == 0){
            imgIV.setVisibility(View.GONE);
        }else {
            String url = imgUrl.replaceAll("http://","https://");
            try {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.progress_animation);
                requestOptions.error(R.drawable.ic_logo_primary);

                // Glide loads the image asynchronously, showing the progress drawable while it
                // loads and the logo if the load fails. The catch only covers exceptions thrown
                // while the request is being set up.
                Glide.with(getActivity())
                        .load(url)
                        .apply(requestOptions)
                        .into(imgIV);
                imgIV.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
                imgIV.setVisibility(View.GONE);
            }
        }
    }

}
