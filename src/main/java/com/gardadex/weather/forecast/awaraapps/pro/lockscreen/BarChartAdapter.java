/*
 * Fills a RecyclerView with one daily bar per BarChartItem. Each row shows the item's minimum and
 * maximum temperature and sets the bar image's height from tempMax. Rows are inflated from
 * item_chart_daily, and ChartViewHolder looks up the three views once, so each bind only sets text
 * and height.
 */
package com.gardadex.weather.forecast.awaraapps.pro.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.weather.forecast.awaraapps.pro.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter {

    private List<BarChartItem> items;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChartViewHolder vh = (ChartViewHolder) holder;
        bindChartItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public ChartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(com.gardadex.weather.forecast.awaraapps.pro.R.layout.item_chart_daily, parent, false);
        return new ChartViewHolder(parentView);
    }

    public void bindChartItem(ChartViewHolder viewHolder, int position) {
        StringBuilder tempMin = new StringBuilder();
        StringBuilder tempMax = new StringBuilder();
        tempMin.append(" ").append(items.get(position).tempMin);
        tempMax.append(" ").append(items.get(position).tempMax);
        // From Lollipop on, a small raised o (U+1D52) is appended as a degree mark; older versions
        // show the bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempMin.append("\u1D52");
            tempMax.append("\u1D52");
        }

        viewHolder.tvTempMin.setText(tempMin.toString().trim());
        viewHolder.tvTempMax.setText(tempMax.toString().trim());
        updateBarHeight(viewHolder.ivChartItem, items.get(position));
    }

    @Override
    public int getItemCount() {
        // items must be non-null; the constructor keeps the list it is given.
        return items.size();
    }

    private void updateBarHeight(View view, BarChartItem item) {
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).height = (UtilsLib.convertDPtoPixel(context, 165) / item.progressMax) * (item.progressMax - (item.max - item.tempMax));
            view.setLayoutParams(layoutParams);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivChartItem;
        public TextView tvTempMin;
        public TextView tvTempMax;


        public ChartViewHolder(View itemView) {
            super(itemView);
            tvTempMax = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_temp_max);
            tvTempMin = (TextView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.tv_temp_min);
            ivChartItem = (ImageView) itemView.findViewById(com.gardadex.weather.forecast.awaraapps.pro.R.id.iv_chart_item_daily);
        }
    }
}
