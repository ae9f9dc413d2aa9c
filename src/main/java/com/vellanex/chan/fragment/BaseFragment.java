/*
 * Shared base for the app's fragments. onCreateView inflates and injects the layout named by the
 * subclass's ContentView annotation, then sets activity, preferenceUtils and progressDialog before
 * calling init, so init can use all of them. After init it hides the back text if the layout has
 * one. The title, right-image and back views are optional, and each helper checks them for null
 * before use.
 */
package com.vellanex.chan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanex.chan.R;
import com.vellanex.chan.listener.OnDialogCreateListener;
import com.vellanex.chan.utils.SharedPreferenceUtils;
import com.vellanex.chan.view.ProgressDialog;

import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected SharedPreferenceUtils preferenceUtils;
    protected ProgressDialog progressDialog;
    @ViewInject(R.id.txt_back)
    private TextView txtBack;
    @ViewInject(R.id.txt_title)
    private TextView txtTitle;
    @ViewInject(R.id.image_view_right)
    protected ImageView imageViewRight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        // A view that still has a parent cannot be returned and added to the fragment's container,
        // so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        activity = this.getActivity();
        preferenceUtils = new SharedPreferenceUtils(activity);
        initProgressDialog();
        init();
        if (txtBack != null) {
            txtBack.setVisibility(View.GONE);
        }
        return view;
    }

    protected void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * Shows the right-hand image with the given drawable and click listener, or does nothing when
     * the layout lacks that view.
     */
    protected void setRightImage(int drawable, View.OnClickListener l) {
        if (imageViewRight != null) {
            imageViewRight.setImageDrawable(getResources().getDrawable(drawable));
            imageViewRight.setVisibility(View.VISIBLE);
            imageViewRight.setOnClickListener(l);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void init();

    /**
     * Opens a screen with a slide-in from the right. When finish is true the host activity is
     * closed too, not just this fragment.
     */
    protected void startActivity(Intent intent, boolean finish) {
        startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        if (finish) {
            activity.finish();
        }
    }

    private void initProgressDialog() {
        progressDialog = ProgressDialog.createDialog(activity,
            new OnDialogCreateListener() {
                @Override
                public void onDialogCreate(ProgressDialog dialog) {
                    dialog.setContentView(R.layout.dialog_waiting);
                }
            });
    }

    /**
     * Reads the user map stored under the key user, which subclasses pass to WebUtils with each
     * request.
     */
    protected Map<String, Object> getUser() {
        return (Map<String, Object>) preferenceUtils.getObject("user");
    }
}
