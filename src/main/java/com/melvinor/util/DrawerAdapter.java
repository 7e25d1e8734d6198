/*
 * Adapter for the navigation drawer. Row count and contents come from DialogHelper's static title
 * and icon lists and from PromoteActivity's promoted lists, so a change there shows after
 * notifyDataSetChanged, which loadAdConfig triggers through DialogHelper.drawerAdapter. It also
 * owns a BillingHelper whose purchase callback hides the Buy menu item, once setMenu has been
 * given the menu.
 */
package com.melvinor.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinor.bangla.speaking.clock.R;
import com.melvinor.billing.iab.util.BillingHelper;

/**
 * The drawer's rows: DialogHelper.menuTitles with menuIcons, then the promoted apps while
 * showPromoteMenu is on. A row's position is what the menu listener is told. It also holds the
 * purchase of the app's one product.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.RowHolder> {
    private final Context context;
    private final BillingHelper billingHelper;
    private OnMenuItemSelectedListener menuListener;
    private Menu menu;

    public DrawerAdapter(Context context, String appKey) {
        this.context = context;
        // A counted purchase hides Buy at once.
        this.billingHelper = new BillingHelper(context, appKey, () -> {
            if (menu != null) {
                menu.findItem(R.id.action_buy).setVisible(false);
            }
        });
        // Registers itself as the drawer to refresh; the latest adapter built replaces any earlier
        // one.
        DialogHelper.drawerAdapter = this;
    }

    public void setMenuListener(OnMenuItemSelectedListener menuListener) {
        this.menuListener = menuListener;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void purchase() {
        // The cast requires that this adapter was built with an Activity as its context.
        billingHelper.launchPurchaseFlow((Activity) context);
    }

    @Override
    public int getItemCount() {
        // With 5 titles, 3 promoted apps and showPromoteMenu on, the drawer has 8 rows; with it
        // off, it has 5.
        return DialogHelper.menuTitles.size() + (DialogHelper.showPromoteMenu ? PromoteActivity.promotedIds.size() : 0);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        int own = DialogHelper.menuTitles.size();
        if (position < own) {
            holder.title.setText(String.valueOf(DialogHelper.menuTitles.get(position)));
            holder.icon.setImageResource((Integer) DialogHelper.menuIcons.get(position));
        } else {
            // In that case row 6 shows promoted title 6 - 5 = 1.
            holder.title.setText(PromoteActivity.promotedTitles.get(position - own));
            // Clears any icon left over from a recycled row of the app's own menu.
            holder.icon.setImageDrawable(null);
        }
        // The position is read at click time, so a row that moved since binding reports where it
        // is now; menuListener must be set before any row is clicked.
        holder.itemView.setOnClickListener(view -> menuListener.onMenuItemSelected(holder.getAdapterPosition()));
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        RowHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.row_icon);
            title = (TextView) row.findViewById(R.id.row_text);
        }
    }
}
