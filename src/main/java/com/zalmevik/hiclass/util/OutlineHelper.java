/*
 * Rounds a View's corners on Lollipop and later by clipping the view to an outline, either on all
 * four corners or only on the two corners of one side. setRadius stores the side and radius in an
 * InnerVOLProvider attached to the view and turns on outline clipping. If the view is shown, it
 * also asks for the outline to be rebuilt. The provider computes the rounded rectangle from the
 * view's measured size each time the framework queries the outline.
 */
package com.zalmevik.hiclass.util;

import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

public class OutlineHelper {

    /**
     * Codes for the side whose corners stay rounded; getOutline treats any value other than 1 to 4
     * the same as ALL.
     */
    public @interface RadiusType {
        int ALL = 0;
        int LEFT = 1;
        int TOP = 2;
        int RIGHT = 3;
        int BOTTOM = 4;
    }

    /**
     * 设置View的圆角
     * @param view 所要设置圆角的View
     * @param radius 圆角
     */
    public static void setRadius(View view, int radius) {
        setRadius(view, RadiusType.ALL, radius, false);
    }

    /**
     * 设置View的圆角
     * @param view 所要设置圆角的View
     * @param type 类型
     * @param radius 圆角
     */
    public static void setRadius(View view, @RadiusType int type, int radius) {
        setRadius(view, type, radius, false);
    }

    /**
     * 设置View的圆角
     * @param view 所要设置圆角的View
     * @param type 类型
     * @param radius 大小
     * @param needIncludePadding 是否需要把内边距考虑进去
     */
    public static void setRadius(View view, @RadiusType int type, int radius, boolean needIncludePadding) {
        // Outline providers and outline clipping exist only from API 21, so older devices keep
        // square corners and nothing is attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        InnerVOLProvider provider = getVOLProvider(view, needIncludePadding);
        provider.setRadius(type, radius);

        // A view not yet shown builds its outline when it is laid out. For a visible view, the
        // rebuild is posted to the view's queue so it runs after the current call returns.
        if (view.isShown()) {
            view.post(view::invalidateOutline);
        }
    }

    /**
     * 获得 {@code InnerVOLProvider}
     */
    private static InnerVOLProvider getVOLProvider(View view, boolean needIncludePadding) {
        InnerVOLProvider provider;
        // An InnerVOLProvider already on the view is reused, so the padding flag from its first
        // creation stays in effect and a later needIncludePadding is ignored. Any other provider
        // is replaced.
        if (view.getOutlineProvider() != null && view.getOutlineProvider() instanceof InnerVOLProvider) {
            provider = (InnerVOLProvider) view.getOutlineProvider();
        } else {
            provider = new InnerVOLProvider(needIncludePadding);
            view.setOutlineProvider(provider);
        }
        view.setClipToOutline(true);
        return provider;
    }

    private static class InnerVOLProvider extends ViewOutlineProvider {

        private boolean needIncludePadding;
        private int radius;
        private @RadiusType int type;

        public InnerVOLProvider(boolean needIncludePadding) {
            this.needIncludePadding = needIncludePadding;
        }

        public void setRadius(int radius) {
            setRadius(RadiusType.ALL, radius);
        }

        public void setRadius(@RadiusType int type, int r) {
            this.radius = r;
            this.type = type;
        }

        /**
         * Goes through the one-argument overload with ALL's value 0 as the radius, leaving type
         * ALL with a zero radius, which gives a plain rectangle.
         */
        public void reset() {
            setRadius(RadiusType.ALL);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            final int left = needIncludePadding ? view.getPaddingLeft() : 0;
            final int top = needIncludePadding ? view.getPaddingTop() : 0;
            final int right = view.getMeasuredWidth() - (needIncludePadding ? view.getPaddingRight() : 0);
            final int bottom = view.getMeasuredHeight() - (needIncludePadding ? view.getPaddingBottom() : 0);

            // One-sided rounding draws a full rounded rectangle and pushes the opposite edge out
            // by radius, so those corners fall outside the view and are clipped. Example: width
            // 100, height 50, radius 8 and TOP give 0,0,100,58, so only the top two corners show.
            if (type == RadiusType.LEFT) {
                //右边向外延伸radius, 这样右边圆角被裁掉, 左边的圆角则正常显示
                outline.setRoundRect(left, top, right+radius, bottom, radius);
            } else if (type == RadiusType.TOP) {
                outline.setRoundRect(left, top, right, bottom + radius, radius);
            } else if (type == RadiusType.RIGHT) {
                outline.setRoundRect(left - radius, top, right, bottom, radius);
            } else if (type == RadiusType.BOTTOM) {
                outline.setRoundRect(left, top - radius, right, bottom, radius);
            } else {
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        }
    }
}
