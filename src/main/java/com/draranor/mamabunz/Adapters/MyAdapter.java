/*
 * Feeds an expandable list in which each parent row is a TitleParent showing a title and a brand
 * logo, and each child row is a TitleChild showing a promotion image. Both kinds of image are
 * loaded through Glide. The library base class builds the rows from the parent objects given to
 * the constructor and calls the create and bind methods below for each row kind. getLocalBitmapUri
 * is a separate helper that writes a bitmap to a PNG in the app's external pictures folder and
 * returns a file Uri for it, for sharing.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.TitleChild;
import com.draranor.mamabunz.Model.TitleParent;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.ViewHolders.TitleChildViewHolder;
import com.draranor.mamabunz.ViewHolders.TitleParentViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

  /*
*MyAdapter to display a TitleParent item(promotions list in parent row)
*/

public class MyAdapter extends ExpandableRecyclerAdapter<TitleParentViewHolder, TitleChildViewHolder> {
    /**
     * One inflater, built from the constructor's context, serves both row layouts.
     */
    LayoutInflater inflater;
    Context _context;

    public MyAdapter(Context context, @NonNull List<ParentObject> parentItemList) {
        super(context, parentItemList);
        _context =context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TitleParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.promotions_parent_row, viewGroup, false);
        return new TitleParentViewHolder(view);
    }

    @NonNull
    @Override
    public TitleChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.promotions_child_row, viewGroup, false);
        return new TitleChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull TitleParentViewHolder titleParentViewHolder,
                                       int position, @NonNull Object parentListItem) {
        // The cast assumes every parent object in the list is a TitleParent; any other type throws
        // ClassCastException here.
        TitleParent titleParent = (TitleParent) parentListItem;
        titleParentViewHolder.textView.setText(titleParent.getTitle());

        try {

            //set promotion logo
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);

            // Glide shows the progress animation while loading and the primary logo if the logo
            // URL fails.
            Glide.with(_context)
                    .load(titleParent.getBrandlogoUrl())
                    .apply(requestOptions)
                    .into(titleParentViewHolder.brandlogo);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBindChildViewHolder(@NonNull TitleChildViewHolder childViewHolder,
                                      int position, @NonNull Object childListItem) {
        // Children follow the same rule: every child item must be a TitleChild or the cast throws.
        TitleChild titleChild = (TitleChild) childListItem;
        // The primary logo is set directly first. Glide's request on the same view then replaces
        // it with the placeholder, and afterwards with the loaded image, or with the same logo on
        // error.
        childViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(_context,R.drawable.ic_logo_primary));
       Log.d("get_imgURL  " , titleChild.getImgURL() +" ");
        try {

            //set promotion image
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);

            Glide.with(_context)
                    .load(titleChild.getImgURL())
                    .apply(requestOptions)
                    .into(childViewHolder.imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Get the URI for saving in external storage and share
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The name is share_image_ followed by the current time in milliseconds, so calls made
            // at different milliseconds write different files.
            File file =  new File(_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality argument 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The result is a file Uri pointing at the PNG just written.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            // Only IOException is caught. In that case the method returns null, so callers must
            // handle a null Uri.
            e.printStackTrace();
        }
        return bmpUri;
    }
}
