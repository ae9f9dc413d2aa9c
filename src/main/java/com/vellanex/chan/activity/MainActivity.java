/*
 * Main screen holding three tab fragments, switched by a radio group, and the place where the
 * RongIM session starts. init first requests the latest app version, then reads the stored user
 * map, shows the first fragment and connects RongIM with the user's rong_token. It also registers
 * a user-info provider that looks users up by mobile number and pushes the results into RongIM's
 * cache asynchronously. onDestroy closes the connection.
 */
package com.vellanex.chan.activity;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vellanex.chan.R;
import com.vellanex.chan.fragment.ChangouFragment;
import com.vellanex.chan.fragment.ChanyueFragment;
import com.vellanex.chan.fragment.PersonalFragment;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.version.OnCheckVersionListener;
import com.vellanex.chan.version.Version;
import com.vellanex.chan.version.ViewUtils;
import com.vellanex.chan.view.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.nav_chanyue)
    private RadioButton navChanyue;
    @ViewInject(R.id.nav_changou)
    private RadioButton navChangou;
    @ViewInject(R.id.nav_personal)
    private RadioButton navPersonal;
    /**
     * Fragments in tab order: indexes 0, 1 and 2 match nav_chanyue, nav_changou and nav_personal
     * in onCheckedChanged.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * currentIndex is the fragment now shown. index is the one just selected, and the two are
     * compared to skip switching to the fragment already on screen.
     */
    private int currentIndex = 0;
    private int index = 0;
    private Map<String, Object> user = null;

    @Override
    protected void init() {
        checkVersion();

        // Expects the map saved by the login screen; its rong_token entry is used below to
        // connect.
        user = (Map<String, Object>) preferenceUtils.getObject("user");
        fragmentList.add(new ChanyueFragment());
        fragmentList.add(new ChangouFragment());
        fragmentList.add(new PersonalFragment());
        showFragment(R.id.layout_content, fragmentList.get(currentIndex));

        // Connection outcomes are only reported as toasts; none of these callbacks retries or
        // leaves the screen.
        RongIM.connect((String) user.get("rong_token"), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                ToastUtils.showShort(MainActivity.this, "token无效");
            }

            @Override
            public void onSuccess(String s) {
                ToastUtils.showShort(MainActivity.this, s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtils.showShort(MainActivity.this, errorCode.getMessage());
            }
        });
        // The provider returns null at once and fills RongIM's cache later through
        // refreshUserInfoCache, when the lookup response arrives. The trailing true lets RongIM
        // keep that cached info.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                Request request = Request.options()
                        .setUrl(BaseUrl.Personal.getUserByMobile)
                        .addParameter("mobile", s)
                        .build();
                WebUtils.execute(request, getLoginUser(), new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SingleResult<Map<String, Object>> result = JSON.parseObject(s, new TypeReference<SingleResult<Map<String, Object>>>() {}.getType());
                        if(result.getCode() == Code.SUCCESS.getStatus()) {
                            Map<String, Object> user = result.getData();
                            // The returned mobile becomes the UserInfo id, matching the id RongIM
                            // passed in as the mobile parameter. Cache entries therefore line up
                            // only when RongIM user ids are mobile numbers.
                            UserInfo userInfo = new UserInfo((String) user.get("mobile"), (String) user.get("nickname"), Uri.parse(""));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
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
                return null;
            }
        }, true);
    }

    @Event(value = {R.id.rg_nav}, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        // All three buttons are unchecked and the chosen one is rechecked by hand, so only the
        // selected tab shows as checked.
        clearChecked();
        switch (checkedId) {
            case R.id.nav_chanyue:
                navChanyue.setChecked(true);
                index = 0;
                break;
            case R.id.nav_changou:
                navChangou.setChecked(true);
                index = 1;
                break;
            case R.id.nav_personal:
                navPersonal.setChecked(true);
                index = 2;
                break;
        }
        // Example: with fragment 0 showing, choosing nav_personal sets index to 2, hides fragment
        // 0, shows fragment 2 and records 2 as current. Choosing the same tab again changes
        // nothing.
        if(currentIndex != index) {
            hideFragment(fragmentList.get(currentIndex));
            showFragment(R.id.layout_content, fragmentList.get(index));
            currentIndex = index;
        }
    }

    private void clearChecked() {
        navChanyue.setChecked(false);
        navChangou.setChecked(false);
        navPersonal.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        // Disconnects from RongIM before the activity's own teardown in super.onDestroy.
        RongIM.getInstance().disconnect();
        super.onDestroy();
    }

    /**
     * Sends the installed version name to the server. On a success code, the reply's description,
     * name and url become a Version passed to ViewUtils through a listener that returns that same
     * object whatever string it is given. Errors and cancellations produce no message.
     */
    private void checkVersion() {
        String name = ViewUtils.getVersion(this);
        Request request = Request.options()
                .setUrl(BaseUrl.Personal.checkVersion)
                .addParameter("name", name)
                .build();
        WebUtils.execute(request, getLoginUser(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult<Map<String, Object>> result = JSON.parseObject(s, new TypeReference<SingleResult<Map<String, Object>>>() {}.getType());
                if(result.getCode() == Code.SUCCESS.getStatus()) {
                    final ViewUtils viewUtils = new ViewUtils(MainActivity.this);
                    Map<String, Object> data = result.getData();
                    final Version newVersion = new Version();
                    newVersion.setDesc((String) data.get("description"));
                    newVersion.setName((String) data.get("name"));
                    newVersion.setUrl((String) data.get("url"));
                    viewUtils.checkVersion(new OnCheckVersionListener() {
                        @Override
                        public Version onCheckVersion(String s) {
                            return newVersion;
                        }
                    });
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
}
