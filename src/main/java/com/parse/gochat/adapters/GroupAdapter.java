/*
 * Lists chat groups in a RecyclerView, followed by one extra description row. Each group row shows
 * its name, its ID with a "#" prefix, and an unread badge worked out from counts kept in Prefs. A
 * tap goes to the OpenGroupMessagesListener given to setListener. A long press opens a dialog for
 * leaving the group or copying its ID. addGroup, removeGroup and setGroups change the list and
 * then redraw the whole list.
 */
package com.parse.gochat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.parse.gochat.R;
import com.parse.gochat.listeners.OpenGroupMessagesListener;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GroupAdapter extends RecyclerView.Adapter {

    /**
     * The constructor fills a copy of the caller's list, but setGroups keeps the caller's list
     * object itself, so later outside changes to that list show up here.
     */
    private List<FireGroup> groups;
    private OpenGroupMessagesListener listener;
    private final Context context;

    public GroupAdapter(Context context, List<FireGroup> groups) {
        this.groups = new ArrayList<>();
        this.groups.addAll(groups);
        // Dialogs and toasts built by this adapter use this wrapped context, not the raw one
        // passed in.
        this.context = CalligraphyContextWrapper.wrap(context);
    }

    /**
     * Returning true consumes the long press, so the row's normal click listener does not also
     * fire.
     */
    private boolean showGroupOptions(FireGroup group, View v) {
        final AppCompatDialog groupListDialog = new AppCompatDialog(context);
        groupListDialog.setContentView(R.layout.dialog_group_list);
        ButterKnife.findById(groupListDialog, R.id.leave_group_box)
                .setOnClickListener(view -> GroupAdapter.leaveGroup(group, groupListDialog, view));
        ButterKnife.findById(groupListDialog, R.id.copy_group_box)
                .setOnClickListener(view -> copyGroupId(group, groupListDialog, view));

        // When chat heads are on, the dialog window becomes a system alert type so it can appear
        // above other apps.
        if (Prefs.getInstance().isChatHeadEnabled()) {
            groupListDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        groupListDialog.show();
        return true;
    }

    final void copyGroupId(FireGroup group, AppCompatDialog groupListDialog,
                                    View view) {
        // The copied text has the same "#" prefix as the ID label shown in the row.
        Utils.copy("#" +group.getGroupId());
        Toast.makeText(context, R.string.copied, Toast.LENGTH_LONG).show();

        groupListDialog.dismiss();
    }

    private void openGroup(FireGroup group, View v) {
        // If no listener has been set, a tap only writes a debug log.
        if (listener != null) {
            listener.openGroup(group);
        } else {
            Log.d("GroupAdapter", "listener is null");
        }
    }

    /**
     * Static and independent of this adapter's list: it asks GroupsProvider to leave the group,
     * then cancels the dialog without removing the row here.
     */
    static void leaveGroup(final FireGroup group,
                                         AppCompatDialog groupListDialog, View view) {

            GroupsProvider.getInstance().leaveGroup(group.getGroupId());



        groupListDialog.cancel();
    }

    @Override
    public int getItemCount() {
        // One extra position after the groups holds the trailing description row.
        return groups.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // With 3 groups, positions 0 to 2 get type 1 (group rows) and position 3 gets type 2 (the
        // description row).
        if (position < groups.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder builds this adapter's ViewHolder for both view
        // types.
        bindGroup((ViewHolder) holder, position);
    }

    public void bindGroup(ViewHolder holder, int position) {
        // The trailing description row gets no data and no click handlers.
        if (position < groups.size()) {
            final FireGroup group = groups.get(position);
            holder.nameView.setText(group.getName());
            holder.idView.setText("ID: #" + group.getGroupId());
            holder.itemView.setOnClickListener(v -> openGroup(group, v));

            // Unread count is the group's total minus the count stored at the last visit. For
            // example, 130 − 20 = 110 shows "99+", and 25 − 20 = 5 shows "5". Only exactly 0 hides
            // the badge, so a negative result is shown as well.
            long unread = group.getMessageCount() - Prefs.getInstance().getLastMessageCountForGroup(group);
            if (unread == 0) {
                holder.unreadView.setVisibility(View.GONE);
            } else {
                holder.unreadView.setVisibility(View.VISIBLE);
                if (unread > 99) {
                    holder.unreadView.setText("99+");
                } else {
                    holder.unreadView.setText(String.format("%d", unread));
                }
            }
            holder.itemView.setOnLongClickListener(v -> showGroupOptions(group, v));
        }
    }

    public void setListener(OpenGroupMessagesListener listener) {
        this.listener = listener;
    }

    public void addGroup(FireGroup group) {
        groups.add(group);
        notifyDataSetChanged();
    }

    public void setGroups(List<FireGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();

        // Only setGroups sends this broadcast; addGroup and removeGroup refresh the list without
        // announcing a change in unread counts.
        Intent i = new Intent(Constants.BROADCAST_UNREAD_COUNT_CHANGED);
        context.sendBroadcast(i);
    }

    public void removeGroup(FireGroup group) {
        // List.remove matches by FireGroup.equals and drops only the first match; nothing happens
        // if the group is not present.
        groups.remove(group);
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View groupView;

        // Type 2 is the trailing row and uses the description layout; every other type uses the
        // group row layout.
        if (viewType == 2){
            groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_description, parent, false);
        }else{
            groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups, parent, false);
        }
        return new ViewHolder(groupView);
    }


    /**
     * The three TextViews are looked up once by ID when the holder is created, which avoids
     * repeated searches on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView idView;
        public TextView unreadView;

        public ViewHolder(View groupView) {
            super(groupView);
            this.nameView = (TextView) groupView.findViewById(R.id.group_name);
            this.idView = (TextView) groupView.findViewById(R.id.group_id);
            this.unreadView = (TextView) groupView.findViewById(R.id.bubble_unread);
        }
    }
}
