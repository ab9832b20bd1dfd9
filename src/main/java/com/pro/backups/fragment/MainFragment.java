package com.pro.backups.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.MessageListActivity;
import com.pro.backups.activity.WebViewActivity;
import com.pro.backups.adapter.MainAdapter;
import com.pro.backups.bean.ImageBean;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.bean.MessageBean;
import com.pro.backups.bean.UserBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.GlideLoaderBannerCorners;
import com.pro.backups.utils.WaitingView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen. It loads the user, the unread-message flag and the menu when the view is created. A
 * menu tap passes a runtime-permission check before the item opens.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private View view_point;
    private RecyclerView rv;
    private ImageView iv_message;
    private LinearLayout lin_notify;
    /**
     * Menu position chosen by judgment(). It is kept in a field because the permission result
     * arrives later and judgmentAfter() reads it.
     */
    private int currJudgmentPosition;
    private Banner banner;

    public static int[] imageIds = {
            R.drawable.ic_txlbf,
            R.drawable.ic_dxbf,
            R.drawable.ic_zpbf,
            R.drawable.ic_thjlbf,
            R.drawable.ic_wdbf,
            R.drawable.ic_ypbf,
            R.drawable.ic_yybf,
            R.drawable.ic_spbf,
            R.drawable.ic_wxbf};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        view_point = view.findViewById(R.id.view_point);
        rv = view.findViewById(R.id.rv);
        banner = view.findViewById(R.id.banner);
        iv_message = view.findViewById(R.id.iv_message);
        tv_tips = view.findViewById(R.id.tv_tips);
        lin_notify = view.findViewById(R.id.lin_notify);
        iv_message.setOnClickListener(this);
        // These three requests run concurrently; the banner request is chained from getSetting's
        // callbacks.
        getUser();
        isHasMsg();
        getSetting();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_message:
                // Request code 1000 pairs with the check in onActivityResult.
                startActivityForResult(new Intent(getContext(), MessageListActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair re-queries the unread flag; other results leave the dot as
        // it is.
        if (requestCode == 1000 && resultCode == 1000) {
            isHasMsg();
        }
    }

    /**
     * Shows the waiting view, fetches the menu and rebuilds the grid. getImg() is called from both
     * callbacks, so the banner loads whether or not this request succeeds.
     */
    private void getSetting() {
        WaitingView.getInstance().showWaitingView(getContext());
        RetrofitHelper.getInstance().getServer().getSetting().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closed first, so no later branch can leave it showing.
                WaitingView.getInstance().closeWaitingView();
                getImg();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        if (response.body().get("msg") != null) {
                            showToast(response.body().get("msg").toString());
                        }
                    } else {
                        MenuBean menuBean = new Gson().fromJson(response.body(), MenuBean.class);
                        // The shared menu list is cleared only when the response carries items. An
                        // empty or missing list keeps the previous entries.
                        if (menuBean != null && menuBean.getData() != null && menuBean.getData().size() > 0) {
                            Configs.menuList.clear();
                            for (int i = 0; i < menuBean.getData().size(); i++) {
                                // Only status "1" items are kept, so grid positions index this
                                // filtered list, not the raw response.
                                if (menuBean.getData().get(i).getStatus().equals("1")) {
                                    Configs.menuList.add(menuBean.getData().get(i));
                                }
                            }
                        }
                        Log.e("herb", "菜单总数>" + Configs.menuList.size());
                        // Three columns, and the grid never scrolls on its own.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        rv.setLayoutManager(gridLayoutManager);
                        // The adapter is created only after Configs.menuList has been refilled.
                        rv.setAdapter(new MainAdapter(MainFragment.this));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("获取失败");
                getImg();
            }
        });
    }

    /**
     * Banner for this screen, requested with type "3". A failed request leaves the banner
     * untouched.
     */
    private void getImg() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        RetrofitHelper.getInstance().getServer().getImg(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "首页广告请求 " + response.body());
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        if (response.body().get("msg") != null) {
                            showToast(response.body().get("msg").toString());
                        }
                    } else {
                        ImageBean imageBean = new Gson().fromJson(response.body(), ImageBean.class);
                        // With no data the banner is never configured or started. With data but no
                        // status "1" item, it starts with an empty list.
                        if (imageBean != null && imageBean.getData() != null && imageBean.getData().size() > 0) {
                            List<ImageBean.DataBean> list = new ArrayList<>();
                            for (int i = 0; i < imageBean.getData().size(); i++) {
                                if (imageBean.getData().get(i).getStatus().equals("1")) {
                                    list.add(imageBean.getData().get(i));
                                }
                            }
                            banner.setImageLoader(new GlideLoaderBannerCorners());
                            banner.setImages(list);
                            // position indexes the filtered list captured here. Only items with
                            // isJump "1" open WebViewActivity with their URL.
                            banner.setOnBannerListener(position -> {
                                Log.e("herb", "广告监听 " + list.get(position).getUrl());
                                if (list.get(position).getIsJump().equals("1")) {
                                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                                    intent.putExtra("URL", list.get(position).getUrl());
                                    startActivity(intent);
                                }
                            });
                            banner.start();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Drives the unread-message dot. Code 500 is treated as an expired login, and code 200 shows
     * the dot only when data is true. Every other outcome, including failure, hides it.
     */
    private void isHasMsg() {
        RetrofitHelper.getInstance().getServer().isHasMsg().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "获取首页是否有未读消息成功>" + response.body());
                if (response.body().has("code") && response.body().get("code").getAsInt() == 500) {
                    showToast("用户已过期，请重新登录");
                    // Clears the in-memory session so nothing from the old login carries into the
                    // next one.
                    Configs.loginData = "";
                    Configs.menuList.clear();
                    Configs.contactBeanList.clear();
                    Configs.alreadyLoadContact = false;
                    Configs.userBean = null;
                    // Blanking the token stored under SP_LAST_TOKEN keeps a later launch from
                    // reusing it.
                    getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString(Configs.SP_LAST_TOKEN, "").apply();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    // Finishing the host activity stops back navigation from returning to this
                    // screen.
                    getActivity().finish();
                } else if (response.body().has("code") && response.body().get("code").getAsInt() == 200) {
                    if (response.body().has("data") && response.body().get("data").getAsBoolean()) {
                        view_point.setVisibility(View.VISIBLE);
                    } else {
                        view_point.setVisibility(View.GONE);
                    }
                } else {
                    view_point.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("herb", "获取首页是否有未读消息失败");
                view_point.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the renewal notice when the expiry date falls inside isInOneMonth's window. Visibility
     * changes only for a 200 response whose expTime contains a space; otherwise the notice keeps
     * its current state.
     */
    private void getUser() {
        RetrofitHelper.getInstance().getServer().getUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("response", "response " + response.toString());
                if (response.body().has("code") && response.body().get("code").getAsInt() == 200) {
                    Configs.userBean = new Gson().fromJson(response.body(), UserBean.class);
                    if (Configs.userBean != null && Configs.userBean.getData() != null && Configs.userBean.getData().getExpTime() != null && Configs.userBean.getData().getExpTime().contains(" ")) {
                        // Keeps only the part before the first space, i.e. the date without the
                        // time.
                        String expTime = Configs.userBean.getData().getExpTime().split(" ")[0];
                        Log.e("herb", "到期时间 " + expTime);
                        String currTime = DateUtils.getCurrTime().split(" ")[0];
                        Log.e("herb", "当前时间 " + currTime);
                        if (isInOneMonth(expTime, currTime)) {
                            lin_notify.setVisibility(View.VISIBLE);
                        } else {
                            lin_notify.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Dates as year-month-day. True if the expiry date is in the current month,
     * or in the following month on a day no later than today's day of month.
     */
    private boolean isInOneMonth(String expTime, String currTime) {
        // Both strings need at least three "-" separated numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. Example:
        // today month 4 day 12, expiry month 5 day 10 gives true since 5 = 4 + 1 and 10 <= 12.
        // Expiry month 5 day 20 gives false. Months count as year * 12 + month, so a January
        // expiry is the month after December.
        String[] arr1 = expTime.split("-");
        String[] arr2 = currTime.split("-");
        int expMonth = Integer.parseInt(arr1[0]) * 12 + Integer.parseInt(arr1[1]);
        int currMonth = Integer.parseInt(arr2[0]) * 12 + Integer.parseInt(arr2[1]);
        if (expMonth == currMonth) {
            return true;
        } else if (expMonth == currMonth + 1 && Integer.parseInt(arr1[2]) <= Integer.parseInt(arr2[2])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entry point for a menu tap at this index of Configs.menuList; it records the index and runs
     * the permission check.
     */
    public void judgment(int position) {
        currJudgmentPosition = position;
        getPermission();
    }

    /**
     * Default set, storage only, used for every menu id other than 1, 2 and 4.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] permissionsContacts = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] permissionsSms = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] permissionsCall = new String[]{
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void getPermission() {
        String[] pers = permissions;
        // The set follows the menu id of the tapped item (1 contacts, 2 SMS, 4 call log), as
        // MainItemActivity does.
        int menuId = Configs.menuList.get(currJudgmentPosition).getId();
        if (menuId == 1) {
            pers = permissionsContacts;
        } else if (menuId == 2) {
            pers = permissionsSms;
        } else if (menuId == 4) {
            pers = permissionsCall;
        }
        // If everything is already granted, the item opens directly. Otherwise request code 1 is
        // used and EasyPermissions reports back through onPermissionsGranted or
        // onPermissionsDenied.
        if (EasyPermissions.hasPermissions(getContext(), pers)) {
            judgmentAfter();
        } else {
            EasyPermissions.requestPermissions(this, "需要获取相关权限", 1, pers);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what makes EasyPermissions call the PermissionCallbacks methods
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        judgmentAfter();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Nothing opens on denial; the user has to tap the item again.
        showToast("请同意相关权限，否则功能无法使用");
    }

    /**
     * currJudgmentPosition must be a valid index into Configs.menuList; the selected entry travels
     * as the "BEAN" extra.
     */
    public void judgmentAfter() {
        Intent intent = new Intent(getActivity(), MainItemActivity.class);
        intent.putExtra("BEAN", Configs.menuList.get(currJudgmentPosition));
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Glide rejects a destroyed activity, so clearing is skipped then. Nulling banner marks
        // the cleanup as done.
        if (banner != null && !getActivity().isDestroyed()) {
            Glide.with(getContext()).clear(banner);
            banner = null;
        }
    }

    private TextView tv_tips;
    private List<MessageBean.DataBean.RowsBean> tipList = new ArrayList<>();
    private int currTipsPosition = 0;
}
