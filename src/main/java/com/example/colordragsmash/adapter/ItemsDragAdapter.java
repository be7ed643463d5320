package com.example.colordragsmash.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.ItemsActivity;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.ResourcesHelper;

/**
 * This adapter checks for locked items in the shared preferences and shows or hides the locks.
 */
public class ItemsDragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same price, read from resources, applies to every drag item.
     */
    private int priceItem;
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPrefE;
    private SharedPreferences tokens;
    private SharedPreferences.Editor tokensE;

    public ItemsDragAdapter(Context context) {
        this.context = context;
        //shared preferences holding the lock state of the drag items
        sharedPreferences = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_items_drag), Context.MODE_PRIVATE);
        //tokens
        tokens = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_tokens), Context.MODE_PRIVATE);
        //getting the item price from the resources
        priceItem = this.context.getResources().getInteger(R.integer.item_price_in_tokens);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.game_items, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Views are looked up on each bind rather than held in the holder.
        ConstraintLayout itemHolder = viewHolder.constraintLy.findViewById(R.id.item_drag);
        ImageView itemImage = viewHolder.constraintLy.findViewById(R.id.item_recycler);
        ImageView lock = viewHolder.constraintLy.findViewById(R.id.lock);
        // The drawable is named drag_ with the position appended, so there must be one for each
        // row counted by getItemCount.
        final int adapterPosition = viewHolder.getAdapterPosition();
        //getting the drawable id of the item
        final int resId = context.getResources().getIdentifier("drag_" + String.valueOf(adapterPosition), "drawable", context.getPackageName());

        // If the drawable cannot be loaded, the row keeps whatever image it had before.
        try {
            GlideApp.with(context).load(resId).into(itemImage);
        } catch (Exception | OutOfMemoryError ignore) {
        }

        //if the item is still locked, show the lock and open the buy dialog on click, else hide the lock
        if (sharedPreferences.getBoolean(context.getResources().getString(R.string.key_drag_) + String.valueOf(position), true)) {
            // A missing key counts as locked, so every item starts locked until it is bought.
            if (itemHolder != null)
                itemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLockDialog(adapterPosition);
                    }
                });
            if (lock != null) lock.setVisibility(View.VISIBLE);
        } else {
            if (lock != null) lock.setVisibility(View.GONE);
            // The listener is cleared on unlocked rows so a recycled holder cannot open the buy
            // dialog.
            if (itemHolder != null) itemHolder.setOnClickListener(null);
        }
    }

    /**
     * Shows the dialog for the lock.
     *
     * @param position: int. The position of the item that gets unlocked if the conditions are met.
     */
    private void showLockDialog(final int position) {
        //the lock
        final Dialog dialogLock = new Dialog(context, R.style.CustomDialogTheme);
        dialogLock.setContentView(R.layout.lock_dialog);
        //all the views
        ImageView backBtn = dialogLock.findViewById(R.id.backBtn);
        ImageView buyBtn = dialogLock.findViewById(R.id.buyBtn);
        ImageView moneyImg = dialogLock.findViewById(R.id.startGame_status);
        TextView tokensTxt = dialogLock.findViewById(R.id.tokens_txt);

        // Read when the dialog opens only to pick the colour and whether buying is allowed; the
        // purchase reads the balance again.
        int tokensCurrent = tokens.getInt(context.getResources().getString(R.string.key_tokens), 100);

        try {
            //setting the tokens price in the specific textView to say to the gamer how much tokens cost.
            tokensTxt.setText(String.valueOf(priceItem));

            // Exactly the price is enough to buy.
            if (tokensCurrent >= priceItem) {
                //setting up Glide and the image source
                GlideApp.with(context).load(R.drawable.coin_holder_green).into(moneyImg);
                //if the gamer has enough money then we set up the onClickListener
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //unlock the item
                        sharedPrefE = sharedPreferences.edit();
                        // Unlocked means the flag is false, the opposite of the locked default.
                        sharedPrefE.putBoolean(context.getResources().getString(R.string.key_drag_) + String.valueOf(position), false);
                        sharedPrefE.apply();

                        //updating the tokens
                        int tokensCurrent = tokens.getInt(context.getResources().getString(R.string.key_tokens), 100);
                        int tokensInDrag = tokensCurrent - priceItem;

                        tokensE = tokens.edit();
                        //subtracting the price from the tokens
                        tokensE.putInt((context.getResources().getString(R.string.key_tokens)), tokensInDrag);
                        tokensE.apply();
                        //calling the method from ItemsActivity that animates the tokens reduction in the title
                        ((ItemsActivity) context).tokensCountDownTimer(priceItem, tokensCurrent - 1, tokensInDrag);

                        // Rebinding takes the unlocked branch, which hides the lock and removes
                        // the click listener.
                        notifyItemChanged(position);

                        if (dialogLock != null && dialogLock.isShowing()) dialogLock.dismiss();
                    }
                });
            } else {
                //setting up Glide and the image source
                GlideApp.with(context).load(R.drawable.coin_holder_red).into(moneyImg);
                //if the gamer has not enough tokens then we remove the onClickListener
                buyBtn.setOnClickListener(null);
            }
        } catch (Exception | OutOfMemoryError ignore) {
        }

        //setting the onClickListener for the dialog views
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogLock != null && dialogLock.isShowing()) dialogLock.dismiss();
            }
        });

        //showing the dialog
        dialogLock.show();
    }

    @Override
    public int getItemCount() {
        // The item count follows the colour list size, not the number of drag drawables.
        return ResourcesHelper.getInstance().colors.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        View constraintLy;

        MyViewHolder(View constraintLy) {
            super(constraintLy);
            this.constraintLy = constraintLy;
        }
    }
}
