/*
 * Lists the languages from a string-array resource, showing each row's flag from the drawable
 * "lang_<position>" and marking the selected row with a check image. Tapping a row passes its
 * position to LanguageActivity.setLanguage, so the context must be that activity. If the selection
 * changed, the adapter then moves the mark and rebinds only the old and new rows. The only mutable
 * state is currentLanguage, an index into the array.
 */
package com.example.colordragsmash.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.LanguageActivity;
import com.example.colordragsmash.helper.GlideApp;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder>{

    private String[] languages;
    /**
     * Index of the selected row, given by the caller and updated on taps.
     */
    private int currentLanguage;
    private Context mContext;


    public LanguageAdapter(Context mContext, int currentLanguage){
        this.mContext = mContext;
        this.currentLanguage = currentLanguage;
        languages = this.mContext.getResources().getStringArray(R.array.languages);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int currentPosition) {

        final ConstraintLayout rl = holder.mConstraintLayout.findViewById(R.id.lng_holder);
        ImageView imgFlag = holder.mConstraintLayout.findViewById(R.id.lgn);
        ImageView imgSelect = holder.mConstraintLayout.findViewById(R.id.img_select);

        // Errors from view lookups or image loading are swallowed so one bad row does not stop the
        // binding.
        try{
            // Both branches set the visibility because recycled rows keep the check mark from
            // their previous position.
            if(currentLanguage == currentPosition){
                if(imgSelect != null) {
                    imgSelect.setVisibility(View.VISIBLE);
                }
            }else{
                if(imgSelect != null) {
                    imgSelect.setVisibility(View.GONE);
                }
            }

            if(imgFlag != null){
                int resId = mContext.getResources().getIdentifier("lang_" + String.valueOf(currentPosition) , "drawable", mContext.getPackageName());
                // Glide first shows a copy at 20% of the size while the full flag loads.
                GlideApp.with(mContext).load(resId).thumbnail(0.2f).into(imgFlag);
            }

            if(rl != null) {
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LanguageActivity)mContext).setLanguage(currentPosition);
                        // setLanguage runs even when the tapped row is already selected; only an
                        // actual change triggers rebinding. Moving from 0 to 2 sets lstLanguage to
                        // 0 and currentLanguage to 2, and then rows 2 and 0 rebind.
                        if(currentLanguage != currentPosition){
                            int lstLanguage = currentLanguage;
                            currentLanguage = currentPosition;
                            notifyItemChanged(currentLanguage);
                            notifyItemChanged(lstLanguage);
                        }
                    }
                });
            }
        }catch (Exception | OutOfMemoryError e){
        }
    }

    @Override
    public int getItemCount() {
        // Flags are looked up for positions 0 to length-1, so each needs a matching lang_
        // drawable.
        return languages.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private ConstraintLayout mConstraintLayout;

        /**
         * The private constructor means only this adapter creates holders.
         */
        private ViewHolder(ConstraintLayout v) {
            super(v);
            mConstraintLayout = v;
        }
    }
}
