/*
 * Builds the account page: it shows the current user's avatar, VIP badge, nickname and ID, a
 * promotional banner, and a list of rows that open other screens or a share dialog. On creation it
 * starts two request chains. The first loads the user, then the share info. The second loads
 * banner images. The user request opens the shared waiting view, and the share request closes it,
 * so the two must stay chained. The parsed user is stored in the static Configs.userBean for other
 * screens to read. Settings and VIP center results can send the app back to login or trigger a
 * profile reload.
 */
package com.pro.backups.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.AboutUsActivity;
import com.pro.backups.activity.ConsumeActivity;
import com.pro.backups.activity.FeedbackActivity;
import com.pro.backups.activity.LoginActivity;
import com.pro.backups.activity.ProblemActivity;
import com.pro.backups.activity.SetActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.activity.WebViewActivity;
import com.pro.backups.bean.ImageBean;
import com.pro.backups.bean.ShareBean;
import com.pro.backups.bean.UserBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.GlideLoaderBanner;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.ShareDialog;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_logo;
    private ImageView iv_vip;
    private TextView tv_name;
    private TextView tv_phone;
    private Banner banner;
    private RelativeLayout rel_01;
    private RelativeLayout rel_02;
    private RelativeLayout rel_03;
    private RelativeLayout rel_04;
    private RelativeLayout rel_05;
    private RelativeLayout rel_06;
    private RelativeLayout rel_07;
    /**
     * Filled only by getShare and read when row 04 is tapped; it stays null until a successful
     * share reply arrives.
     */
    private ShareBean shareBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the fragment's container
        // are not applied to the root.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        iv_logo = view.findViewById(R.id.iv_logo);
        iv_vip = view.findViewById(R.id.iv_vip);
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);

        banner = view.findViewById(R.id.banner);
        rel_01 = view.findViewById(R.id.rel_01);
        rel_02 = view.findViewById(R.id.rel_02);
        rel_03 = view.findViewById(R.id.rel_03);
        rel_04 = view.findViewById(R.id.rel_04);
        rel_05 = view.findViewById(R.id.rel_05);
        rel_06 = view.findViewById(R.id.rel_06);
        rel_07 = view.findViewById(R.id.rel_07);
        rel_01.setOnClickListener(this);
        rel_02.setOnClickListener(this);
        rel_03.setOnClickListener(this);
        rel_04.setOnClickListener(this);
        rel_05.setOnClickListener(this);
        rel_06.setOnClickListener(this);
        rel_07.setOnClickListener(this);
        // Both requests are asynchronous, so the view is returned before any data is filled in;
        // the callbacks update these already-bound widgets later.
        getUser();
        getImg();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_01:
                // The VIP center and settings both use request code 1000, but onActivityResult
                // branches only on the result code.
                startActivityForResult(new Intent(getActivity(), VipCenterActivity.class), 1000);
                break;
            case R.id.rel_02:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.rel_03:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.rel_04:
                Log.e("herb", "shareBean " + shareBean);
                // Tapping share before getShare has succeeded, or after it has failed, shows a
                // toast instead of the dialog.
                if (shareBean == null) {
                    showToast("获取分享信息失败");
                } else {
                    new ShareDialog(getContext(), getActivity(), shareBean).show();
                }
                break;
            case R.id.rel_05:
                startActivity(new Intent(getActivity(), ProblemActivity.class));
                break;
            case R.id.rel_06:
                startActivity(new Intent(getActivity(), ConsumeActivity.class));
                break;
            case R.id.rel_07:
                startActivityForResult(new Intent(getActivity(), SetActivity.class), 1000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("herb", "MineFragment>requestCode>" + requestCode);
        Log.e("herb", "MineFragment>resultCode>" + resultCode);
        // A result of 1001 opens the login screen and finishes the host activity. A result of 1002
        // reloads the profile. Any other result, such as a plain back press, does nothing.
        if (resultCode == 1001) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else if (resultCode == 1002) {
            getUser();
        }
    }

    private void getUser() {
        WaitingView.getInstance().showWaitingView(getContext());
        // The waiting view opened here is not closed in onResponse; it is closed by the getShare
        // callbacks that always follow.
        RetrofitHelper.getInstance().getServer().getUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast("获取用户信息失败");
                    } else {
                        // The parsed user is stored in a static field, so it outlives this
                        // fragment and replaces any earlier user.
                        Configs.userBean = new Gson().fromJson(response.body(), UserBean.class);
                        // The reply may arrive after the fragment has detached, when getContext is
                        // null; in that case the user is still stored but no views are touched.
                        if (Configs.userBean != null && Configs.userBean.getData() != null && getContext() != null) {
                            Glide.with(getContext()).load(Configs.userBean.getData().getAvatar()).circleCrop().into(iv_logo);
                            // Only a type of "1" shows the VIP badge; every other value hides it.
                            if (Configs.userBean.getData().getType().equals("1")) {
                                iv_vip.setVisibility(View.VISIBLE);
                            } else {
                                iv_vip.setVisibility(View.GONE);
                            }
                            tv_name.setText(Configs.userBean.getData().getNickName());
                            tv_phone.setText("用户ID:" + Configs.userBean.getData().getUserId());
                        }
                    }
                }
                // getShare is called on every response, including non-200 codes and empty bodies,
                // so the waiting view is closed on all paths.
                getShare();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The waiting view is closed here and again by getShare's callback.
                WaitingView.getInstance().closeWaitingView();
                showToast("获取用户信息失败");
                getShare();
            }
        });
    }

    /**
     * Fetches the share info used by row 04 and closes the waiting view opened by getUser, whether
     * or not the fetch succeeds.
     */
    private void getShare() {
        RetrofitHelper.getInstance().getServer().getShare().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // Only a 200 reply that carries data replaces the previous shareBean.
                ShareBean bean = new Gson().fromJson(response.body(), ShareBean.class);
                if (response.body() != null && response.body().has("code") && response.body().get("code").getAsInt() == 200 && bean != null && bean.getData() != null) {
                    shareBean = bean;
                }
                Log.e("herb", "shareBean " + shareBean);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Loads banner items and shows only the enabled ones. Network failures are ignored, and a
     * non-200 code shows the server's msg field as a toast.
     */
    private void getImg() {
        Map<String, String> map = new HashMap<>();
        // The "type" value "4" is sent as a JSON request body built by JSONUtils.
        map.put("type", "4");
        RetrofitHelper.getInstance().getServer().getImg(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        ImageBean imageBean = new Gson().fromJson(response.body(), ImageBean.class);
                        if (imageBean != null && imageBean.getData() != null && imageBean.getData().size() > 0) {
                            List<ImageBean.DataBean> list = new ArrayList<>();
                            // Only items whose status is "1" are kept. For example, statuses "1",
                            // "0", "1" give a two-item list, and banner position 1 then maps to
                            // the third server item.
                            for (int i = 0; i < imageBean.getData().size(); i++) {
                                if (imageBean.getData().get(i).getStatus().equals("1")) {
                                    list.add(imageBean.getData().get(i));
                                }
                            }
                            banner.setImageLoader(new GlideLoaderBanner());
                            banner.setImages(list);
                            banner.setOnBannerListener(position -> {
                                Log.e("herb", "广告监听 " + list.get(position).getUrl());
                                // Taps open a WebViewActivity with the item's url under the "URL"
                                // extra, but only when isJump is "1".
                                if (list.get(position).getIsJump().equals("1")) {
                                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                                    intent.putExtra("URL", list.get(position).getUrl());
                                    startActivity(intent);
                                }
                            });
                            banner.start();
                            // The banner is made visible only when at least one item passed the
                            // filter; otherwise its visibility is left as the layout set it.
                            if (list.size() > 0) {
                                banner.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // A failed banner request leaves the banner unchanged and shows nothing to the user.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
