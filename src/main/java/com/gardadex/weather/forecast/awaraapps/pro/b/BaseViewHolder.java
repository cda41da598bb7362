/*
 * RecyclerView holder base whose bindPosition stores the position and then calls onBindData, so a
 * subclass binds after the position is set.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindPosition(int position) {
        this.position = position;
        onBindData();
    }

    protected abstract void onBindData();
}
