/*
 * Feeds a tree of training parents and their stage-action children into BaseNodeAdapter. A parent
 * provider draws full-width rows, and a shared child provider draws the actions. Besides returning
 * the row type, getItemType writes layout hints onto each node. A parent records its list
 * position, and an action records whether it is first or last under its parent. setData passes the
 * training id and status to the child provider only.
 */
package com.zalmevik.hiclass.adapter;

import androidx.annotation.IntDef;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.adapter.provider.ProfSeqChildProvider;
import com.zalmevik.hiclass.adapter.provider.TrainingParentProvider;
import com.zalmevik.hiclass.model.TrainingDetailListResult;

import java.util.List;

public class ProfSeqDetailAdapter extends BaseNodeAdapter {
    private final ProfSeqChildProvider childProvider = new ProfSeqChildProvider();

    public ProfSeqDetailAdapter() {
        addFullSpanNodeProvider(new TrainingParentProvider(false));
        addNodeProvider(childProvider);
    }

    /**
     * The values are forwarded to the single child provider instance created with this adapter.
     */
    public void setData(long trainId, int status) {
        childProvider.setData(trainId, status);
    }

    @Override
    protected int getItemType(List<? extends BaseNode> list, int position) {
        final BaseNode node = list.get(position);
        // Example: for the list [Data, A, B, Data, C], A gets uiStart true and uiEnd false, and B
        // gets uiStart false and uiEnd true. C gets both true, because it follows a Data and is
        // the last item.
        if(node instanceof TrainingDetailListResult.Data) {
            ((TrainingDetailListResult.Data) node).uiPos = position;
            return ViewType.Parent;
        }else if(node instanceof TrainingDetailListResult.StageAction) {
            ((TrainingDetailListResult.StageAction) node).uiStart = (position > 0 && list.get(position - 1) instanceof TrainingDetailListResult.Data);
            ((TrainingDetailListResult.StageAction) node).uiEnd = (position >= list.size() - 1 || list.get(position + 1) instanceof TrainingDetailListResult.Data);
            return ViewType.Child;
        }
        return -1;
    }

    /**
     * These are the values returned by getItemType. Parent is 0 and Child is 1.
     */
    @IntDef({ViewType.Parent, ViewType.Child})
    public @interface ViewType {
        int Parent = 0;
        int Child = 1;
    }
}
