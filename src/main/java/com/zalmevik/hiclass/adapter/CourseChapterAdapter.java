/*
 * Shows a course's chapter sections as parent rows with their courses as child rows on a
 * BaseNodeAdapter tree; the section provider is registered full-span and the course provider
 * normally.
 */
package com.zalmevik.hiclass.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.adapter.provider.CourseChildProvider;
import com.zalmevik.hiclass.adapter.provider.CourseParentProvider;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;

import java.util.List;

public class CourseChapterAdapter extends BaseNodeAdapter {
    private CourseChildProvider mChildProvider = new CourseChildProvider();
    private CourseParentProvider mParentProvider = new CourseParentProvider();

    public CourseChapterAdapter() {
        addFullSpanNodeProvider(mParentProvider);
        addNodeProvider(mChildProvider);
    }

    /**
     * Only the child provider receives the learning record helper and course data.
     */
    public void setRecordUtil(LearningRecordUtil learningRecordUtil, CourseDetailModel.Data data) {
        mChildProvider.setRecordUtil(learningRecordUtil, data);
    }

    @Override
    protected int getItemType(List<? extends BaseNode> list, int position) {
        BaseNode node = list.get(position);
        if (node instanceof CourseDetailModel.KLDSection) {
            return 0;
        } else if (node instanceof CourseDetailModel.Course) {
            return 1;
        }
        return -1;
    }
}
