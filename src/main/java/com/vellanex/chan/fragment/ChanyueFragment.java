/*
 * Builds the chat tab. init sets the title, adds a top-right button that opens AddContactActivity,
 * and adds a ContactFragment into the layout_contact container. Tapping the friend-request row
 * opens FriendApplyActivity.
 */
package com.vellanex.chan.fragment;

import android.content.Intent;
import android.view.View;

import com.vellanex.chan.R;
import com.vellanex.chan.activity.AddContactActivity;
import com.vellanex.chan.activity.FriendApplyActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Chat tab: friend requests, adding a contact, and the contact list as a child fragment.
 */
@ContentView(R.layout.fragment_chanyue)
public class ChanyueFragment extends BaseFragment {

    @Override
    protected void init() {
        setTitle("禅悦");
        setRightImage(R.mipmap.add1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AddContactActivity.class), false);
            }
        });
        // The child fragment manager ties the contact list to this fragment's lifecycle rather
        // than to the activity's.
        getChildFragmentManager().beginTransaction().add(R.id.layout_contact, new ContactFragment()).commit();
    }

    @Event(R.id.layout_friend_apply)
    private void onClick(View v) {
        startActivity(new Intent(activity, FriendApplyActivity.class), false);
    }
}
