/*
 * Shows the smash items in a list, one row per position, with each row's image taken from the
 * drawable named "smash_<position>" and its lock state read from a per-position flag in a
 * preferences file. Tapping a locked row opens a dialog that sells the item for a fixed token
 * price taken from resources. Buying writes the unlock flag and the reduced balance to two
 * separate preference files, then calls the hosting ItemsActivity and rebinds the row so the lock
 * disappears. The context must therefore be an ItemsActivity.
 */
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

public class ItemsSmashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Editors are created anew inside the buy click each time, so these fields only hold the most
     * recent one.
     */
    private SharedPreferences.Editor tokensE, sharedPrefE;
    private SharedPreferences tokens, sharedPreferences;
    /**
     * One price from an integer resource applies to every item.
     */
    private int priceItem;


    public ItemsSmashAdapter(Context context){
        this.context = context;
        // Lock flags and the token balance live in two different preference files, both private to
        // the app.
        sharedPreferences = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_items_smash), Context.MODE_PRIVATE);
        tokens = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_tokens), Context.MODE_PRIVATE);
        priceItem = this.context.getResources().getInteger(R.integer.item_price_in_tokens);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyViewHolder myHolder = (MyViewHolder)holder;
        // Lookups can return null if the layout lacks an id, hence the null checks below.
        final ConstraintLayout itemHolder = myHolder.constraintLy.findViewById(R.id.item_drag);
        ImageView itemImage = myHolder.constraintLy.findViewById(R.id.item_recycler);
        final ImageView lock = myHolder.constraintLy.findViewById(R.id.lock);

        // getIdentifier returns 0 when no drawable of that name exists, e.g. "smash_7" with no
        // matching resource.
        int resId = context.getResources().getIdentifier("smash_" + String.valueOf(position), "drawable", context.getPackageName());

        // Load failures and OutOfMemoryError are swallowed so binding continues without an image.
        try{
            GlideApp.with(context).load(resId).into(itemImage);
        }catch (Exception | OutOfMemoryError e){
        }

        // A missing key defaults to true, so every item is locked until a purchase writes false
        // for its position.
        boolean isLocked = sharedPreferences.getBoolean(context.getResources().getString(R.string.key_smash_) + String.valueOf(position), true);
        // Both branches set the listener and the lock visibility because recycled rows keep the
        // state of the row they last showed.
        if(isLocked){
            if(itemHolder != null){
                itemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLockDialog(position);
                    }
                });
            }
            if(lock != null){
                lock.setVisibility(View.VISIBLE);
            }
        }else{
            if(lock != null){
                lock.setVisibility(View.GONE);
            }
            if(itemHolder != null){
                itemHolder.setOnClickListener(null);
            }
        }

    }

    private void showLockDialog(final int position){
        final Dialog dialogLock = new Dialog(context, R.style.CustomDialogTheme);
        dialogLock.setContentView(R.layout.lock_dialog);
        ImageView backBtn = dialogLock.findViewById(R.id.backBtn);
        final ImageView buyBtn = dialogLock.findViewById(R.id.buyBtn);
        ImageView moneyImg = dialogLock.findViewById(R.id.startGame_status);
        TextView tokensTxt = dialogLock.findViewById(R.id.tokens_txt);
        // The balance is read once to pick the coin colour and whether buying is enabled; if
        // nothing is stored, 100 is assumed.
        final int currentTokens = tokens.getInt(context.getResources().getString(R.string.key_tokens), 100);

        try {
            tokensTxt.setText(String.valueOf(priceItem));
            // With a price of 50, a balance of 100 gives a green coin and an active buy button,
            // while a balance of 30 gives a red coin and no action.
            if (currentTokens >= priceItem) {
                GlideApp.with(context).load(R.drawable.coin_holder_green).into(moneyImg);
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // apply updates the in-memory preferences at once, so the rebind at
                        // notifyItemChanged already reads the flag as false.
                        sharedPrefE = sharedPreferences.edit();
                        sharedPrefE.putBoolean(context.getResources().getString(R.string.key_smash_) + String.valueOf(position), false);
                        sharedPrefE.apply();

                        // re-read the balance at purchase time
                        int oldTokens = tokens.getInt(context.getResources().getString(R.string.key_tokens), 100);
                        // With a balance of 100 and a price of 50, 50 is stored.
                        int newTokens = oldTokens - priceItem;
                        tokensE = tokens.edit();
                        tokensE.putInt(context.getResources().getString(R.string.key_tokens), newTokens);
                        tokensE.apply();

                        ((ItemsActivity) context).tokensCountDownTimer(priceItem, oldTokens - 1, newTokens);

                        // Rebinding this position hides the lock and clears its click listener.
                        notifyItemChanged(position);
                        if (dialogLock != null && dialogLock.isShowing()) {
                            dialogLock.dismiss();
                        }
                    }
                });
            } else {
                GlideApp.with(context).load(R.drawable.coin_holder_red).into(moneyImg);
                buyBtn.setOnClickListener(null);
            }
        }catch (Exception | OutOfMemoryError e){
        }

        // Back only closes the dialog and writes nothing.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLock != null && dialogLock.isShowing()) {
                    dialogLock.dismiss();
                }
            }
        });

        dialogLock.show(); //show dialog
    }

    /**
     * The holder keeps only the inflated root, and children are looked up again on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        View constraintLy;

        MyViewHolder(View view) {
            super(view);
            constraintLy = view;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the shapes list in the ResourcesHelper singleton, and
        // each position is used both as the drawable suffix and as the lock key suffix.
        return ResourcesHelper.getInstance().shapes.size();
    }
}
