/*
 * Shows widget previews in a RecyclerView, one card per WidgetPreviewItem. onCreateViewHolder
 * inflates a card and the ViewHolder binds itself to it. onBindViewHolder passes the position to
 * the holder, which reads its item from the shared previews list, sets the title, loads both
 * images through loadPreviewImage and wires the card to the click listener.
 */
package com.gardadex.weather.forecast.awaraapps.pro.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.gardadex.weather.forecast.awaraapps.pro.R;
import com.gardadex.weather.forecast.awaraapps.pro.b.BaseViewHolder;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnPreviewClickListener clickListener;
    /**
     * This is the caller's list itself, not a copy, so the count and each bound item follow it.
     * This class sends no change notification when the list is edited.
     */
    private List<WidgetPreviewItem> previews;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreviewItem> previews, OnPreviewClickListener clickListener) {
        this.context = context;
        this.previews = previews;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter uses the raw type, so each holder is cast here. The cast holds because
        // inflateViewHolder only ever creates ViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses item_app_widgets. The parent supplies layout
        // params while attachToRoot stays false, because the RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    /**
     * Loads the drawable resource through Glide, using the same id as the placeholder, with no
     * fade and top priority. Any exception, such as one from Glide.with on a destroyed activity,
     * is logged instead of thrown.
     */
    public void loadPreviewImage(Context context, int previewResId, ImageView target) {
        try {
            Glide.with(context)
                    .load(Integer.valueOf(previewResId))
                    .dontAnimate()
                    .placeholder(previewResId)
                    .priority(Priority.IMMEDIATE)
                    .into(target);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public interface OnPreviewClickListener {
        void onPreviewSelected();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onBindData() {

        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            WidgetPreviewItem previewItem = previews.get(position);
            tvWidgetName.setText(previewItem.title);
            loadPreviewImage(context, previewItem.imageResId, ivWidgetPreview);
            loadPreviewImage(context, previewItem.backgroundResId, ivBackgroundPreview);
            // The listener is set again on every bind because holders are recycled across
            // positions. The callback carries no position, so every card triggers the same action.
            cardView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onPreviewSelected();
                }
            });
        }
    }
}
