/*
 * Checks the server for a newer app build and, when one exists, walks the user through installing
 * it; it also fetches a professional code list. appLastVersion posts the app type, parses the
 * version object from a successful reply and hands it to updateVersion. updateVersion compares
 * that version with the installed version name and shows an update dialog. The isPrompt flag
 * separates a manual check from a background one. A manual check always shows the dialog or a
 * "latest version" toast. A background check stays silent when the app is up to date and skips a
 * version the user chose to ignore.
 */
package org.telvirio.earthquakewarn.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.model.Version;
import org.telvirio.earthquakewarn.service.ApkDownload;
import org.telvirio.earthquakewarn.service.UpdateService;
import org.telvirio.earthquakewarn.util.SharePreUtils;
import org.telvirio.earthquakewarn.util.StringUtil;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonController {

    public static void appLastVersion(final Activity activity, final boolean isPrompt) {
        RequestParams params = new RequestParams();
        params.add("appType", "1");
        ApiHttpClient.post("/common/appLastVersion.json", params, new BaseResponseHandler() {
            @Override
            protected void onRealSuccess(JSONObject businessJsonString) {
                try {
                    // Only a reply whose success field is 1 is used. A missing success or version
                    // field throws JSONException, which is printed and otherwise ignored, so no
                    // dialog appears.
                    if (businessJsonString.getInt("success") == 1) { //success
                        Version version = new Gson().fromJson(businessJsonString.getString("version"), new TypeToken<Version>() {
                        }.getType());
                        if (version != null && version.getVersion() != null) {
                            updateVersion(activity, version, isPrompt);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void professional(final BaseResponseHandler handler) {
        RequestParams params = new RequestParams();
        ApiHttpClient.get("/code/professional", params, handler);
    }

    /**
     * 版本更新 对比服务器版本
     */
    private static void updateVersion(final Activity activity, final Version version, boolean isPrompt) {
        // Only a negative result from compareVersion opens the update path; zero or positive falls
        // through to the toast branch.
        if (StringUtil.compareVersion(AppContext.getInstance().getVersionName(activity), version.getVersion()) < 0) {
            // A manual check always shows the dialog. An automatic check skips it when this server
            // version equals the one saved under "version" by the 不再提醒 button.
            if (isPrompt || !version.getVersion().equals(SharePreUtils.getInstance().getString("version"))) {
                final boolean forcedUpdating = StringUtil.isForcedUpdating(version.getVersion());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("检查到新版本");
                builder.setMessage(version.getVersionDesc());
                builder.setNegativeButton("安装更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forcedUpdating) {
                            //强制更新
                            new ApkDownload(activity, version.getPath());
                        } else {
                            Intent intent = new Intent(activity, UpdateService.class);
                            intent.putExtra("url", version.getPath());
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent);     // Android8.0以后，只能这样启动服务
                            } else {
                                activity.startService(intent);            // 以前正常的启动方式
                            }
                        }
                    }
                });
                // Under a forced update the label is empty, so no skip choice is offered.
                // Otherwise, tapping the button stores this version so later automatic checks stay
                // quiet until a different version appears.
                builder.setPositiveButton(forcedUpdating ? "" : "不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreUtils.getInstance().put("version", version.getVersion());
                    }
                });
                AlertDialog alertDialog = builder.create();
                if (forcedUpdating) {
                    // Forced updates block dismissal by back press or outside touch, so the dialog
                    // can only be closed through a button.
                    alertDialog.setCancelable(false);
                }
                alertDialog.show();
            }
        } else {
            if (isPrompt) {
                ToastUtil.showToastShort(activity, "已经是最新版本！");
            }
        }
    }


}
