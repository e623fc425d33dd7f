/*
 * Supplies certificate entries to an adapter-backed list view. Each row shows the certificate's
 * name, a center-cropped image with rounded corners, and a tab that marks certificates not yet
 * acquired. getView reuses recycled rows through a ViewHolder stored in the row's tag, so
 * inflation and view lookup happen once per row view.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CertificatesDataModel;

import java.util.List;

public class CertificateListAdapter extends BaseAdapter {

    private List<CertificatesDataModel.Certificates> mList;
    private Context mContext;

    public CertificateListAdapter(List<CertificatesDataModel.Certificates> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View covertView, ViewGroup vGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once, then stored in the tag. Recycled
        // rows skip both steps by reading the holder back from the tag.
        if (covertView == null) {
            viewHolder = new ViewHolder();
            covertView = LayoutInflater.from(mContext).inflate(R.layout.item_certificate_list_layout, null);
            viewHolder.mIvImage = covertView.findViewById(R.id.iv_certificate_list_image);
            viewHolder.mTvText = covertView.findViewById(R.id.tv_certificate_list_text);
            viewHolder.mTvTab = covertView.findViewById(R.id.tv_tab);
            covertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) covertView.getTag();
        }
        CertificatesDataModel.Certificates certificates = mList.get(position);
        // A null entry returns the row without rebinding it, so the row keeps whatever it showed
        // before.
        if (certificates == null) {
            return covertView;
        }
        String name = certificates.getName();
        String url = certificates.getUrl();
        // A null or empty name is shown as blank text.
        viewHolder.mTvText.setText(TextUtils.isEmpty(name) ? "" : name);
        // Center crop runs before rounding, so the corners are cut on the final cropped image. The
        // same placeholder shape is shown while loading and when the load fails.
        Glide.with(viewHolder.mIvImage)
                .load(url)
                .transform(new CenterCrop(),
                        new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                .placeholder(R.drawable.shape_placeholder_bg)
                .error(R.drawable.shape_placeholder_bg)
                .into(viewHolder.mIvImage);
        int acquired = certificates.getAcquired();
        // Only an acquired value of 0 shows the tab. Every other value hides it, which also clears
        // the tab on recycled rows.
        if (acquired == 0) {
            viewHolder.mTvTab.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvTab.setVisibility(View.GONE);
        }
        return covertView;
    }

    static class ViewHolder {
        ImageView mIvImage;
        TextView mTvText;
        TextView mTvTab;
    }
}
