/*
 * Shows collage templates as horizontal thumbnails and tracks a single selected position. setData
 * copies the caller's list into the adapter's own list, along with the ratio that every bound view
 * is drawn with. Each bound view is tagged with its position. A tap, or a rebind of the selected
 * position, un-highlights the previous view, takes the position from the tag, highlights the new
 * view and passes its template to the listener. The activity reads getSelectedPosition for its
 * leave event.
 */
package com.ss.android.eyeu.collage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.view.CollageTemplateView;
import com.ss.android.eyeu.model.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

public class CollageTemplateAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final String TAG = CollageTemplateAdapter.class.getSimpleName();
    private Context context;
    private List<CollageTemplate> templates;
    private OnTemplateSelectedListener listener;
    /**
     * Starts at 0, so the first template is selected automatically when it is bound.
     */
    private int selectedPosition = 0;
    /**
     * The last highlighted view; a recycled view may now show another position, which is why bind
     * clears the highlight first.
     */
    private CollageTemplateView selectedView;
    private CollageConstant.RatioType ratioType = CollageConstant.RatioType.oneToOne;

    public CollageTemplateAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param ratioType 由于需要一次性加载所有图片类型的模版，需要手动设置类型
     */
    public void setData(List<CollageTemplate> templates, CollageConstant.RatioType ratioType) {
        if (this.templates != null) {
            this.templates.clear();
        }

        if (this.templates == null) {
            this.templates = new ArrayList<>();
        }
        if (templates != null) {
            this.templates.addAll(templates);
        }
        this.ratioType = ratioType;

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnTemplateSelectedListener(OnTemplateSelectedListener callback) {
        this.listener = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (templates != null && templates.size() > position) {
            CollageTemplate collageTemplate = templates.get(position);

            TemplateViewHolder myHolder = (TemplateViewHolder) holder;
            if (myHolder != null && myHolder.templateView != null) {
                myHolder.templateView.setRatio(ratioType);
                myHolder.templateView.setOnClickListener(this);
                myHolder.templateView.setTemplate(collageTemplate);

                // The tag must be set before onClick below, because onClick reads the position
                // from it as an Integer.
                myHolder.setPosition(position);
                // A recycled view may still show the highlight of the position it was bound to.
                myHolder.templateView.setSelected(false);
                // Rebinding the selected position sends its template to the listener again, for
                // example after the activity switches ratio.
                if (selectedPosition == position) {
                    onClick(myHolder.templateView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (templates == null || templates.size() <= 0) ? 0 : templates.size();
    }

    @Override
    public void onClick(View v) {
        // Until a listener is set, taps and binds change neither the highlight nor
        // selectedPosition.
        if (listener != null && v != null && v instanceof CollageTemplateView) {

            Logger.e(TAG, "onclick  mSelectedTemplateView = " + selectedView + ", templateView");

            CollageTemplateView templateView = (CollageTemplateView) v;
            if (selectedView == null) {
                Logger.e(TAG, "onclick  mSelectedTemplateView is null ");
            } else {
                // Tapping the view that is already selected leaves it highlighted.
                if (!selectedView.equals(templateView)) {
                    selectedView.setSelected(false);
                }
            }

            selectedPosition = (Integer) templateView.getTag();

            templateView.setSelected(true);
            listener.onTemplateSelected(templateView.getBindTemplate());

            selectedView = templateView;
        }
    }

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(CollageTemplate template);
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        CollageTemplateView templateView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.templateView);
        }

        public void setPosition(int position) {
            templateView.setTag(position);
        }
    }
}
