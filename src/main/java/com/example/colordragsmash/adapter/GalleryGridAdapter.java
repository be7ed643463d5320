/*
 * Fills a grid with gallery entries from a static list of PhotosModel, each cell showing a
 * Glide-loaded image and, in directory mode, a title. The shared PhotosData.dir flag decides both
 * whether the title shows and where a tap leads: to ImagesGridActivity with the tapped position,
 * or to CropActivity with the image path. Because the list is static, every instance and any class
 * reading GalleryGridAdapter.data see the same list, and constructing an adapter or calling
 * setData replaces it.
 */
package com.example.colordragsmash.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.CropActivity;
import com.example.colordragsmash.activity.ImagesGridActivity;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.model.PhotosData;
import com.example.colordragsmash.model.PhotosModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so creating a new adapter resets the list seen by all other users of this field.
     */
    public static List<PhotosModel> data;
    private Context context;

    //adapter constructor
    public GalleryGridAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    /**
     * ->Set/restart data
     * @param data: List<PhotosModel>. The data to display.
     */
    public void setData(List<PhotosModel> data) {
        // Empties the old list object before dropping it, so anyone still holding that list sees
        // it empty.
        GalleryGridAdapter.data.clear();
        GalleryGridAdapter.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new GalleryGridAdapter.MyViewHolder(inflater.inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GalleryGridAdapter.MyViewHolder viewHolder = (GalleryGridAdapter.MyViewHolder) holder;
        // Captured as final so the click listener below uses the path bound to this cell.
        final String imagePath = data.get(position).getImagePath();
        if (viewHolder.iv_grid != null)
            try {
                //loading the images with the help of Glide library
                GlideApp.with(context).load(imagePath).thumbnail(0.2f).into(viewHolder.iv_grid);
            } catch (Exception | OutOfMemoryError ignore) {
            }
        // A null image name falls back to the bucket name.
        if (viewHolder.tv_grid != null)
            if (PhotosData.dir)//if we are in directory depending on this we are getting the name of the file that we want to be shown.
                viewHolder.tv_grid.setText(data.get(position).getImageName() == null ? data.get(position).getImageBucket() : data.get(position).getImageName());
            else viewHolder.tv_grid.setVisibility(View.GONE);
        //setting an onClickListener for the images of the gallery.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhotosData.dir) {//making sure that if we are in a directory.
                    Intent intent = new Intent(context, ImagesGridActivity.class);
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires a new task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("POS", position);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tells CropActivity that the image came from the gallery, with its path in
                    // imagePath.
                    intent.putExtra("CamOrGallery", true);
                    intent.putExtra("imagePath", imagePath);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {//if it is null create a new list and then return 0
        if (data != null) return data.size();
        else {
            // Replaces a null list so later onBindViewHolder calls do not hit a null reference.
            data = new ArrayList<>();
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View row;
        ImageView iv_grid;
        TextView tv_grid;

        public MyViewHolder(View row) {
            super(row);
            this.row = row;
            iv_grid = this.row.findViewById(R.id.gv_image);
            tv_grid = this.row.findViewById(R.id.gv_title);
        }
    }
}
