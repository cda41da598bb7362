/*
 * ListView adapter that shows each search-result Address by its formatted text and reports a row
 * tap, with its position, to the click listener. Row views are reused, with a SearchViewHolder
 * kept in each view's tag.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.models.location.Address;
import com.gardadex.weather.forecast.awaraapps.pro.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;

    private ItemClickListener clickListener;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, ItemClickListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // addresses must be non-null; the list given to the constructor is read directly.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SearchViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag.
        if (view == null) {
            holder = new SearchViewHolder();
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout_ attributes from the XML are not
            // applied.
            view = mInflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.item_search_location, null);
            holder.tvInfo = (TextView) view.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_info_location_search);
            holder.llItem = (LinearLayout) view.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.ll_item_search);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }
        Address address = addresses.get(position);
        holder.tvInfo.setText(address.getFormatted_address());
        // Replaced on each call so a recycled row reports its current position; clickListener must
        // be non-null.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position, false);
            }
        });
        return view;
    }


    public class SearchViewHolder {
        TextView tvInfo;
        LinearLayout llItem;
    }

}
