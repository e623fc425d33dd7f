/*
 * Prepares a catalog tree for display by adding an all entry at the front of every non-empty level
 * and stamping each node with its depth. renderChildren changes the given lists in place and
 * recurses into each node's children.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.model.CatalogModel.Children;

import java.util.ArrayList;
import java.util.List;

public class MonitorClearHelper {

  /**
   * Only the first list this instance ever processes gets the title as id and the couse_all label;
   * every later list, nested ones included, gets an empty id and the all label.
   */
  private boolean mFirst = true;
  private Context mContext;
  
  public MonitorClearHelper(Context context) {
    mContext = context;
  }

  public List<Children> renderChildren(List<Children> data, int level, String title) {
    // An empty list, or one whose first node has an empty catalog id, becomes null, so leaves end
    // with null children; the added all entries always end that way too.
    if (data == null || data.size() == 0 || TextUtils.isEmpty(data.get(0).getCatalogId())) {
      return null;
    }

    int childLevel = level + 1;
    if (mFirst) {
      Children all = new Children();
      all.setCatalogId(title);
      all.setCatalogName(mContext.getResources().getString(
          R.string.couse_all));
      all.setChildren(new ArrayList<Children>());
      data.add(0, all);
      mFirst = false;
    } else {
      Children all = new Children();
      all.setCatalogId("");
      all.setCatalogName(mContext.getResources().getString(
          R.string.all));
      all.setChildren(new ArrayList<Children>());
      data.add(0, all);
    }

    for (Children children : data) {
      children.setLevel(level);
      List<CatalogModel.Children> tempChildren = children.getChildren();
      children.setChildren(renderChildren(tempChildren, childLevel, ""));
    }

    return data;
  }
}
