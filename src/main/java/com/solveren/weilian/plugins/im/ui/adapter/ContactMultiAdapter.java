/*
 * Joins several child adapters, registered with addSection, into one list. Positions are mapped by
 * walking the sections in order and subtracting each child's count until the position falls inside
 * one. Several methods cast section 0 to ContactFixedAdapter and section 1 to
 * ContactFriendAdapter. Both sections must therefore be added in that order before setDataSource,
 * setContactFriendAdapterListener or getPositionForSection is called.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.solveren.weilian.plugins.im.models.FixedVO;
import com.solveren.weilian.plugins.im.models.FriendVO;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactMultiAdapter extends BaseAdapter {

    private static int TYPE_SECTION_HEADER = 0;
    private boolean isCheckShow;

    /**
     * Insertion order sets the display order and the indexes that the fixed casts below rely on.
     */
    private List<Section> sections = new ArrayList<ContactMultiAdapter.Section>();

    class Section {
        String caption;
        Adapter adapter;

        Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }

    @SuppressWarnings("rawtypes")
    public void setContactFriendAdapterListener(String caption, ContactFriendAdapter.AdapterItemClickListener listener) {
        // Only the caption "friend" is handled; any other caption does nothing. sections.get(1)
        // throws if fewer than two sections have been added.
        if (caption.equals("friend")) {
            ContactFriendAdapter sadapter = (ContactFriendAdapter) sections.get(1).adapter;
            if (sadapter != null)
                sadapter.setAdapterItemClickListener(listener);
        }
    }

    @SuppressWarnings("rawtypes")
    public boolean isCheckShow() {
        return isCheckShow;
    }

    public void setCheckShow(boolean isCheckShow) {
        this.isCheckShow = isCheckShow;
    }

    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }

    public Object getItem(int position) {
        // For example, with section sizes 3 and 10, position 5 skips the first section (5 - 3 = 2)
        // and returns item 2 of the friend adapter. A position past the total count returns null.
        for (Section section : this.sections) {
            int size = section.adapter.getCount();
            if (position < size){
                return section.adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    public int getCount() {
        int total = 0;
        for (Section section : this.sections) {
            total += section.adapter.getCount();
        }
        return total;
    }

    @SuppressWarnings("rawtypes")
    public void setDataSource(String caption, Object data) {

        // The data object is cast unchecked to the list type that matches the caption. This outer
        // adapter is refreshed afterwards in every case, even for an unknown caption or null data.
        if (caption.equals("fixed")) {
            List<FixedVO> firstDS = (List<FixedVO>) data;
            if (firstDS != null) {
                ContactFixedAdapter fadapter = (ContactFixedAdapter) sections.get(0).adapter;
                if (fadapter != null)
                    fadapter.setDataSource(firstDS);
            }
        } else if (caption.equals("friend")) {
            List<FriendVO> secondDS = (List<FriendVO>) data;
            if (secondDS != null) {
                ContactFriendAdapter sadapter = (ContactFriendAdapter) sections.get(1).adapter;
                if (sadapter != null)
                    sadapter.setDataSource(secondDS);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The total is one more than the sum of the children's view type counts. The extra slot is
     * type 0 (TYPE_SECTION_HEADER), and child types are shifted past it.
     */
    public int getViewTypeCount() {
        int total = 1; // 添加了简单的内部头
        for (Section section : this.sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    public int getItemViewType(int position) {
        // Each section's types are shifted by 1 plus the type counts of the earlier sections. For
        // example, if both children report one type, a friend row gets 1 + 1 + 0 = 2. A position
        // past the end returns -1.
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : this.sections) {
            int size = section.adapter.getCount();
            if (position < size) {
                return typeOffset + section.adapter.getItemViewType(position);
            }
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Adds the fixed section's count, the friend adapter's matching index and 1. For example, 4
     * fixed rows and friend index 2 give 7. If no friend matches, the result is -1.
     */
    public int getPositionForSection(int section) {
        int firstcount = sections.get(0).adapter.getCount();
        ContactFriendAdapter tpadapter = (ContactFriendAdapter) sections.get(1).adapter;
        int secondcount = 0;
        if (tpadapter != null) {
            secondcount = tpadapter.getPositionForSection(section);
        }

        int res = -1;
        if (secondcount >= 0)
            res = firstcount + secondcount + 1;
        return res;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Child types are shifted by at least 1, so as long as the children report non-negative types,
     * no row reports TYPE_SECTION_HEADER and every row counts as enabled.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * The recycled view is handed straight to the child adapter that owns the position. The
     * shifted view types keep ListView from offering one section a view from another.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        int sectionIndex = 0;
        for (Section section : this.sections) {
            int size = section.adapter.getCount();
            if (position < size) {
                return section.adapter.getView(position, convertView, parent);
            }
            position -= size;
            ++sectionIndex;
        }
        return null;

    }

    public long getItemId(int position) {
        return position;
    }
}
