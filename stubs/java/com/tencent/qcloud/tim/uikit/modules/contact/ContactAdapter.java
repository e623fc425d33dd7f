/*
 * Stand-in for TUIKit's contact rows (TUIKit is not served): one check box per contact, its
 * check shown only while a selection listener is set; disabled rows ignore taps.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows here are a bare CheckBox with the display name, with no avatar or other row content of
 * TUIKit's contact list.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Row> {
	private List<ContactItemBean> data;
	private boolean singleSelect;
	private ContactListView.OnSelectChangedListener selectListener;
	private ContactListView.OnItemClickListener clickListener;

	public ContactAdapter(List<ContactItemBean> data) {
		this.data = data;
	}

	public void setDataSource(List<ContactItemBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setSingleSelectMode(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public void setOnSelectChangedListener(ContactListView.OnSelectChangedListener listener) {
		selectListener = listener;
	}

	public void setOnItemClickListener(ContactListView.OnItemClickListener listener) {
		clickListener = listener;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@NonNull
	@Override
	public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		CheckBox box = new CheckBox(parent.getContext());
		box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new Row(box);
	}

	@Override
	public void onBindViewHolder(@NonNull final Row row, int position) {
		final ContactItemBean bean = data.get(position);
		CheckBox box = (CheckBox) row.itemView;
		box.setText(bean.getDisplayName());
		box.setChecked(bean.isSelected());
		box.setEnabled(bean.isEnable());
		if (selectListener == null) {
			box.setButtonDrawable(null);
		}
		box.setOnClickListener(v -> onTap(row.getAdapterPosition(), bean));
	}

	private void onTap(int position, ContactItemBean bean) {
		if (selectListener != null) {
			boolean selected = !bean.isSelected();
			if (singleSelect && selected) {
				for (ContactItemBean other : data) {
					if (other != bean && other.isSelected()) {
						other.setSelected(false);
						selectListener.onSelectChanged(other, false);
					}
				}
			}
			bean.setSelected(selected);
			selectListener.onSelectChanged(bean, selected);
			notifyDataSetChanged();
		}
		if (clickListener != null) {
			clickListener.onItemClick(position, bean);
		}
	}

	static class Row extends RecyclerView.ViewHolder {
		Row(CheckBox box) {
			super(box);
		}
	}
}
