/*
 * Lists saved addresses in one of two modes. In normal mode each row shows a delete icon, and
 * tapping the row goes to itemClickListener. The icon asks for confirmation before removeAt drops
 * that row from the list and from Preference by position. In delete mode the icon is hidden, and
 * tapping a row toggles its formatted address in selectedAddresses and highlights it. A confirmed
 * delete then removes every selected address from Preference by text. Both delete paths finish by
 * calling the OnDataChangedListener.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.database.Preference;
import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    private boolean deleteMode = false;
    /**
     * Holds formatted address strings, not positions, so rows with the same text are selected and
     * deleted together. A list passed to setSelectedAddresses is kept, and later cleared and
     * changed in place.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private OnDataChangedListener callback;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder vh = (LocationViewHolder) holder;
        bindLocation(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Switching mode starts with an empty selection and rebinds every row.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView tvInfo;
        private ImageView ivDelete;
        private LinearLayout llLocation;

        public LocationViewHolder(View itemView) {
            super(itemView);
            tvInfo = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tvInfoLocation);
            ivDelete = (ImageView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.ivDelete);
            llLocation = (LinearLayout) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.ll_my_location);
        }
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean deleteMode, ItemClickListener itemClickListener, OnDataChangedListener callback) {
        this.context = context;
        this.addresses = addresses;
        this.deleteMode = deleteMode;
        this.itemClickListener = itemClickListener;
        this.callback = callback;
    }

    public LocationAdapter.LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.item_location, parent, false);
        return new LocationAdapter.LocationViewHolder(view);
    }

    public void bindLocation(LocationAdapter.LocationViewHolder vh, final int position) {
        // Reset on every bind because views are recycled; without it, a reused row could keep the
        // highlight of a selected address.
        vh.llLocation.setBackgroundColor(Color.parseColor("#00000000"));
        if (deleteMode) {
            // In delete mode the icon is hidden, so rows are picked by tapping them.
            vh.ivDelete.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                vh.llLocation.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            vh.ivDelete.setVisibility(View.VISIBLE);
        }
        vh.tvInfo.setText(addresses.get(position).getFormatted_address());
        vh.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
            }
        });
        vh.llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // itemClickListener must be non-null for taps in normal mode.
                    itemClickListener.onItemClick(view, position, false);
                }
            }
        });
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        // A full rebind redraws the tapped row's highlight.
        notifyDataSetChanged();
    }


    public void confirmDelete(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(com.gardadex.weather.forecast.awaraapps.pro.R.string.dialog_delete_address);
        alert.setMessage(com.gardadex.weather.forecast.awaraapps.pro.R.string.dialog_msg_delete_address);
        alert.setPositiveButton(com.gardadex.weather.forecast.awaraapps.pro.R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // deleteMode is read when the button is pressed, not when the dialog opens, so the
                // mode at that moment picks the path.
                if (deleteMode) {
                    deleteSelected();
                } else {
                    removeAt(position);
                }
            }
        });
        alert.setNegativeButton(com.gardadex.weather.forecast.awaraapps.pro.R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    private void deleteSelected() {
        // Removal is by address text, and the addresses list held here is not changed; the
        // callback, which must be non-null, is what tells the owner.
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        callback.onDataChanged();
    }

    private void removeAt(int position) {
        // The in-memory row goes first, then the stored entry at the same position, so the list
        // and the stored data must share one order.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound because their click handlers captured positions
        // that are now one too high; e.g. removing position 1 of 4 shifts old rows 2 and 3 down to
        // 1 and 2.
        notifyItemRangeChanged(position, addresses.size());
        callback.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
