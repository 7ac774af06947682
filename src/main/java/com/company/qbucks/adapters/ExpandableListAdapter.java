/*
 * Feeds an ExpandableListView: groups come from the questions list, and each group's children are
 * found in the answers map by question text. Group and child rows are inflated from two layouts
 * and reused through convertView. Ids are plain positions.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.company.qbucks.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The FAQ accordion: each group is a question, its children the answer.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * This list sets the group order. Each entry must be a key in answers, or the child lookups
     * throw NullPointerException.
     */
    private final List<String> questions;
    /**
     * Keyed by question text, so two identical questions share one answer list.
     */
    private final LinkedHashMap<String, List<String>> answers;

    public ExpandableListAdapter(Context context, List<String> questions, LinkedHashMap<String, List<String>> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the answer lines stored under this group's question.
        return answers.get(questions.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers.get(questions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; a recycled row just gets its text
            // replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Same reuse as for groups, using the child layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets answer rows take clicks.
        return true;
    }
}
