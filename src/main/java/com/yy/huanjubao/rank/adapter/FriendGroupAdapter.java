/*
 * Feeds an ExpandableListView with friends split into groups: each entry of the outer friends list
 * is one group, and the title list gives that group's header text at the same index. Group rows
 * show the title with an arrow icon and a background that change with the expanded state. Child
 * rows show a rounded avatar loaded through Universal Image Loader and the friend's nick and yyno.
 * Tapping a child row starts a RankMainActivity.SearchTask for that friend's uid. The setters swap
 * data in place, so friends and title must stay the same length and in the same order.
 */
package com.yy.huanjubao.rank.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.rank.model.YYFriend;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.util.AndroidUtils;

import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Outer list is groups, inner list is the friends in that group; every count and lookup below
     * indexes it directly, so neither level may be null.
     */
    private List<List<YYFriend>> friends;
    /**
     * Header texts, read by group position; needs at least as many entries as friends has groups,
     * or getGroupView throws IndexOutOfBoundsException.
     */
    private List<String>         title;
    /**
     * Kept for loading drawables and cast to Activity when a child is clicked, so it must be an
     * Activity instance.
     */
    private Context              context;
    protected LayoutInflater     inflater;

    public List<List<YYFriend>> getFriends() {
        return friends;
    }

    /**
     * Replaces the groups without notifying the list; the view redraws only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setFriends(List<List<YYFriend>> friends) {
        this.friends = friends;
    }

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public FriendGroupAdapter(List<List<YYFriend>> friends,
        Context context, List<String> title) {
        this.friends = friends;
        this.context = context;
        this.title = title;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return getFriends().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getFriends().get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getFriends().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getFriends().get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: the same id can point to a
     * different group after the data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded,
        View convertView, ViewGroup parent) {

        // Reuses a recycled header view when given one; every field below is reset on each call so
        // no state leaks from the previous group.
        if (convertView == null) {
            convertView = inflater.inflate(
                R.layout.l_friend_group, parent,
                false);
        }

        ImageView ivHeadIndi = (ImageView) convertView
            .findViewById(R.id.ivHeadIndi);
        TextView tvGroupHeader = (TextView) convertView
            .findViewById(R.id.tvGroupHeader);

        tvGroupHeader.setText(title.get(groupPosition));

        // Expanded headers get the down arrow and an ARGB background with alpha 00; collapsed ones
        // get the other arrow and alpha 80, which makes them darker.
        if (isExpanded) {
            ivHeadIndi.setImageDrawable(AndroidUtils
                .getDrawable(context,
                    R.drawable.expandview_down_icon));
            convertView.setBackgroundColor(Color
                .parseColor("#00000000"));
        }
        else {
            ivHeadIndi.setImageDrawable(AndroidUtils
                .getDrawable(context,
                    R.drawable.expandview_icon));
            convertView.setBackgroundColor(Color
                .parseColor("#80000000"));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
        boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses recycled rows; the avatar, text and click listener are all set again below, so a
        // reused row never keeps the previous friend.
        if (convertView == null) {
            convertView = inflater.inflate(
                R.layout.l_friend_item, parent, false);
        }

        TextView tvFriendItem = (TextView) convertView
            .findViewById(R.id.tvFriendItem);
        ImageView ivUserIcon = (ImageView) convertView
            .findViewById(R.id.ivUserIcon);
        final YYFriend friend = getFriends().get(
            groupPosition).get(childPosition);

        String logoUrl = friend.getLogo();
        // Loading, failure and empty-URI cases all fall back to the same default avatar;
        // RoundedBitmapDisplayer(90) rounds the corners with a 90 px radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.morentouxiang)
            .showImageOnFail(R.drawable.morentouxiang)
            .showImageForEmptyUri(R.drawable.morentouxiang)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();

        ImageLoader.getInstance().displayImage(logoUrl,
            ivUserIcon, options);

        // Shows the nick with the number in spaced brackets, e.g. nick "Ann", yyno 123 gives "Ann
        // ( 123 ) ".
        tvFriendItem.setText(friend.getNick() + " ( "
            + friend.getYyno() + " ) ");

        // The listener captures this row's friend, and a new one replaces the old listener on
        // every bind, so a recycled row opens the right person.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Searches by uid only, with null for the first argument; the cast throws
                // ClassCastException if the adapter was built with a non-Activity context.
                RankMainActivity.SearchTask task = new RankMainActivity.SearchTask(null, friend
                    .getUid(), (Activity) context);
                task.execute();

            }

        });

        return convertView;
    }

    /**
     * Returning false keeps the list's own child selection off; taps are handled by the row's
     * click listener set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition,
        int childPosition) {
        return false;
    }

}
