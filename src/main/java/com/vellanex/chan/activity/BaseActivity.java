/*
 * Abstract base for the app's screens, built on FragmentActivity. onCreate registers the activity
 * in App.activityList, injects xUtils views, creates the preferences helper and the waiting
 * dialog, then calls the subclass's init() and wires the back text to finish with a slide-out
 * animation; onDestroy removes the activity again. Subclasses use the shared progressDialog, the
 * title-bar helpers, the fragment show and hide helpers, and getLoginUser(), which returns the
 * user map that refreshUser() stores in preferences under user.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vellanex.chan.App;
import com.vellanex.chan.R;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.OnDialogCreateListener;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.utils.SharedPreferenceUtils;
import com.vellanex.chan.view.ProgressDialog;

import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseActivity extends FragmentActivity {

    @ViewInject(R.id.txt_back)
    private TextView txtBack;

    @ViewInject(R.id.txt_title)
    private TextView txtTitle;

    /**
     * Protected so subclasses can change the right image beyond what setRightImage does.
     */
    @ViewInject(R.id.image_view_right)
    protected ImageView imageViewRight;

    protected ProgressDialog progressDialog;

    protected SharedPreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.activityList.add(this);
        x.view().inject(this);
        preferenceUtils = new SharedPreferenceUtils(this);
        initProgressDialog();
        // init() runs only after injection, preferences and dialog are ready, because subclasses
        // use all three from it.
        init();
        // Layouts without the title bar leave txtBack null, so the back handler is skipped.
        if (txtBack != null) {
            txtBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(0, R.anim.base_slide_right_out);
                }
            });
        }
    }

    protected abstract void init();

    /**
     * Does nothing when the layout has no title view; setRightImage behaves the same without a
     * right image view.
     */
    protected void setTitle(String title){
        if(txtTitle!=null){
            txtTitle.setText(title);
        }
    }

    protected void setRightImage(int drawable, View.OnClickListener listener){
        if(imageViewRight!=null){
            imageViewRight.setImageDrawable(getResources().getDrawable(drawable));
            imageViewRight.setVisibility(View.VISIBLE);
            imageViewRight.setOnClickListener(listener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.activityList.remove(this);
    }

    /**
     * Adds the fragment to the container only on first use; later calls just show it again, so its
     * state is kept. Other fragments in the container are not hidden here.
     */
    protected void showFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragment.isAdded()){
            transaction.add(id, fragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Hides without removing, so a later showFragment call reuses the same instance.
     */
    protected void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * Slides the new screen in from the right; with finish true the current screen closes after
     * starting the next.
     */
    protected void startActivity(Intent intent, boolean finish) {
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        if (finish) {
            finish();
        }
    }

    private void initProgressDialog() {
        progressDialog = ProgressDialog.createDialog(this, new OnDialogCreateListener() {
            @Override
            public void onDialogCreate(ProgressDialog pd) {
                pd.setContentView(R.layout.dialog_waiting);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches the back text's slide-out animation for the hardware back key.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    // Reloads the user info into preferences; the first callback, if any, runs on success
    protected void refreshUser(final com.vellanex.chan.listener.Callback... success) {
        Request request = Request.options().setUrl(BaseUrl.Personal.getUserInfo).build();
        // Any transport error or non-success code is ignored and the stored user stays as it was.
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult<Map<String, Object>> result = JSON.parseObject(json, new TypeReference<SingleResult<Map<String, Object>>>() {}.getType());
                if (result.getCode() == Code.SUCCESS.getStatus()) {
                    // Overwrites the whole stored map, which later getLoginUser() calls return.
                    preferenceUtils.set("user", result.getData());
                    if (success != null && success.length > 0) {
                        success[0].finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    // not getUser(): android-all's ContextWrapper has a hidden getUser() that this would clash with
    protected Map<String,Object> getLoginUser(){
        // Unchecked cast of whatever is stored under user.
        return (Map<String, Object>) preferenceUtils.getObject("user");
    }
}
