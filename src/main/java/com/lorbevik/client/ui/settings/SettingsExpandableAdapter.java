/*
 * Supplies rows to an expandable list. The groupTitles list fixes the order of groups, and each
 * title is the key for its list of child strings in childItems. Child lookups go from position to
 * title, then from title to list, then from list to index. Group rows inflate list_group with a
 * bold title and child rows inflate list_item. A recycled convertView is reused instead of being
 * inflated again. Ids are plain positions.
 */
package com.lorbevik.client.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorbevik.client.R;

import java.util.HashMap;
import java.util.List;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    private HashMap<String, List<String>> childItems;

    public SettingsExpandableAdapter(Context context, List<String> listDataHeader,
                                     HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.groupTitles = listDataHeader;
        this.childItems = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group title must be a key in childItems; a missing key makes get return null and
        // this call throws. Titles that appear twice share one child list.
        return this.childItems.get(this.groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the root layout parameters in list_item; the
            // same applies to list_group below.
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childItems.get(this.groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int i) {
        return this.groupTitles.get(i);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(i);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // If the group layout has no lblListHeader, the row is returned without text instead of
        // failing; child rows have no such check.
        if(lblListHeader != null) {
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
        }

        return convertView;
    }

    /**
     * Ids are positions, so they are reported as unstable and change whenever the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
