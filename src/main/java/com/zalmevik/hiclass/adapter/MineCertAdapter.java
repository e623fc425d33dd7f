/*
 * Binds each certificate record into a list row. It loads the certificate picture with rounded
 * corners and fills in the name, issue date and issuing authority. The status code then decides
 * the tag, the revoke-reason line and whether the row can be clicked. Clicking an enabled row
 * opens the detail screen with the certificate id. Rows are bound only while the context is an
 * Activity that is not finishing.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CertDetailActivity;
import com.zalmevik.hiclass.model.CertListModel;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.List;

/**
 * The four status constants are matched against getStatus() in convert. Any other code shows no
 * tag, the same as STATUS_VALID, but its row is shown disabled.
 */
public class MineCertAdapter extends BaseQuickAdapter<CertListModel.DataBean.CertBean, BaseViewHolder> {
    //生效中
    public static final int STATUS_VALID = 1;
    //失效
    public static final int STATUS_INVALID = 2;
    //颁发者收回
    public static final int STATUS_REVOKED = 3;
    //即将到期
    public static final int STATUS_EXPIRING = 4;
    //上下文
    private Context mContext;

    /**
     * The context serves Glide, string resources and starting the detail screen. It must be an
     * Activity, or convert binds nothing.
     */
    public MineCertAdapter(Context context, int layoutResId, List<CertListModel.DataBean.CertBean> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    /**
     * Each bind builds fresh Glide options. These round the corners with a radius of 4, skip the
     * memory cache, and use the default certificate drawable both as placeholder and on error.
     */
    @Override
    protected void convert(BaseViewHolder helper, CertListModel.DataBean.CertBean certBean) {
        //画图圆角
        FilletTransformation filletTransformation = new FilletTransformation(4);
        //Glide 配置类
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_cert_default)
                .skipMemoryCache(true).transform(filletTransformation).error(R.drawable.ic_cert_default);
        // The check runs before any Glide request or listener is set. When binding stops here, a
        // recycled row keeps whatever it showed for its previous certificate.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }

        //logo
        ImageView imageView = helper.getView(R.id.iv_cert_icon);
        Glide.with(mContext)
                .load(certBean.getPicUrl())
                .apply(options)
                .into(imageView);
        //cert详情入口
        helper.getView(R.id.rl_cert).setOnClickListener(v -> {
            //跳转详情页
            Intent intentDetail = new Intent(mContext, CertDetailActivity.class);
            // Appending "" sends the id as a String, so an id of 123 arrives as "123". The detail
            // screen has to read it as a string extra.
            intentDetail.putExtra("EMPLOYEE_CERTID", certBean.getEmployeeCertId() + "");
            mContext.startActivity(intentDetail);
        });
        //cert 名称
        helper.setText(R.id.tv_title, certBean.getName());
        //cert 获得时间
        helper.setText(R.id.tv_date, mContext.getResources().getString(R.string.cert_creat_time, TimeUtil.getDayDate(certBean.getCreatedTime())));
        //cert 发证机构
        if (!TextUtils.isEmpty(certBean.getAuthority())) {
            helper.setText(R.id.tv_company, mContext.getResources().getString(R.string.cert_authrity, certBean.getAuthority()));
        } else {
            // A null or empty authority still goes through the same format string, with the
            // empty-text resource in place of the name.
            helper.setText(R.id.tv_company, mContext.getResources().getString(R.string.cert_authrity, mContext.getString(R.string.cert_empty_text)));
        }
        //cert 到期
        if (certBean.getStatus() == STATUS_EXPIRING) {
            // Each tagged status sets text, background and visibility together. Rows are recycled,
            // so a row that last showed another status is fully overwritten.
            helper.setText(R.id.tv_cert_tag, R.string.cert_expire_date);
            helper.setBackgroundResource(R.id.tv_cert_tag, R.drawable.bg_cert_red_tag);
            helper.getView(R.id.tv_cert_tag).setVisibility(View.VISIBLE);
        } else if (certBean.getStatus() == STATUS_INVALID) {
            helper.setText(R.id.tv_cert_tag, R.string.cert_invailid);
            helper.setBackgroundResource(R.id.tv_cert_tag, R.drawable.bg_cert_gray_tag);
            helper.getView(R.id.tv_cert_tag).setVisibility(View.VISIBLE);
        } else if (certBean.getStatus() == STATUS_REVOKED) {
            helper.setText(R.id.tv_cert_tag, R.string.cert_run_out);
            helper.setBackgroundResource(R.id.tv_cert_tag, R.drawable.bg_cert_gray_tag);
            helper.getView(R.id.tv_cert_tag).setVisibility(View.VISIBLE);
        } else {
            // STATUS_VALID and any status code not listed here show no tag.
            helper.getView(R.id.tv_cert_tag).setVisibility(View.GONE);
        }
        //證書原因
        TextView textView = (TextView) helper.getView(R.id.tv_reason);
        // The reason line appears only for revoked certificates that carry a non-empty reason.
        // Every other case hides it, so a recycled row never keeps an old reason.
        if (certBean.getStatus() == STATUS_REVOKED && !TextUtils.isEmpty(certBean.getRevokeReason())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(mContext.getResources().getString(R.string.cert_reason, certBean.getRevokeReason()));
        } else {
            textView.setVisibility(View.GONE);
        }

        // Valid and expiring rows hide v_top and enable rl_cert. Invalid, revoked and unknown
        // codes show v_top and disable rl_cert, so its click listener does not open the detail
        // screen.
        if (certBean.getStatus() == STATUS_VALID || certBean.getStatus() == STATUS_EXPIRING) {
            helper.getView(R.id.v_top).setVisibility(View.GONE);
            helper.getView(R.id.rl_cert).setEnabled(true);
        } else {
            helper.getView(R.id.v_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.rl_cert).setEnabled(false);
        }
    }
}
