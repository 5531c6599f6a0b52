/*
 * The help topics for Help's expandable list: each group is a topic from R.array.help_topics with
 * one child, its text from R.array.help_texts.
 */
package com.evtatro.engine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtatro.rain.free.R;

/**
 * Topic i and text i belong together, so texts needs at least as many entries as topics, or asking
 * for a child's text throws ArrayIndexOutOfBoundsException.
 */
final class HelpListAdapter extends BaseExpandableListAdapter
{
    private final Help help;
    private final String[] topics;
    private final String[] texts;

    HelpListAdapter(Help help)
    {
        this.help = help;
        // Both arrays are read once, so the lists stay fixed for the adapter's life.
        topics = help.getResources().getStringArray(R.array.help_topics);
        texts = help.getResources().getStringArray(R.array.help_texts);
    }

    @Override
    public int getGroupCount()
    {
        return topics.length;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each topic has exactly one child, which holds its text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return topics[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // childPosition can only be 0, so the text is found by group alone.
        return texts[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Each child id is 0, which is enough because the id only has to be unique within its
        // group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions in arrays that never change, so they stay stable.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        return textView(android.R.layout.simple_expandable_list_item_1, topics[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return textView(android.R.layout.simple_list_item_1, texts[groupPosition], convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // The text is there to be read, not picked, so taps on it do nothing.
        return false;
    }

    private View textView(int layout, String text, View convertView, ViewGroup parent)
    {
        // A recycled convertView is assumed to be a TextView built from the same layout; inflating
        // with attach false takes the parent's layout parameters without adding the view to it.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(help).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
