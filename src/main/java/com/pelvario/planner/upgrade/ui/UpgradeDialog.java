/*
 * Shows an app-upgrade prompt for one version record and drives its download, install and fallback
 * paths. Opening the view either finds an already downloaded file for the version's URL and offers
 * install, or attaches a listener to any running download so progress shows up here. The main
 * button moves through the status codes: a request for storage permission starts the download, the
 * listener animates progress and installs on success, and a failure offers a retry or the download
 * web page. Moving to the background swaps in a listener that reopens a fresh dialog when the file
 * arrives. A static flag keeps more than one instance from being shown at once.
 */
package com.pelvario.planner.upgrade.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.orhanobut.logger.Logger;
import com.pelvario.planner.R;
import com.pelvario.planner.dialog.PYAlertDialog;
import com.pelvario.planner.dialog.SimpleDialogButtonClickListener;
import com.pelvario.planner.gson.GsonUtil;
import com.pelvario.planner.manager.ActivityManager;
import com.pelvario.planner.upgrade.UpgradeDownloadManager;
import com.pelvario.planner.upgrade.UpgradeDownloadTask;
import com.pelvario.planner.upgrade.UpgradeManager;
import com.pelvario.planner.upgrade.utils.APKUtil;
import com.pelvario.planner.utils.DialogUtil;
import com.pelvario.planner.utils.MultiSpanUtil;
import com.pelvario.planner.utils.UIHelper;
import com.pelvario.planner.vcs.VcsVersion;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class UpgradeDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Shared by all instances: set in show before the transaction and cleared in onDismiss, so a
     * second show is ignored while any dialog is up.
     */
    private static boolean sShowing;
    /**
     * Used to pick out this dialog's result in the permission callback and ignore results for
     * other requests.
     */
    private final int STORAGE_PERMISSIONS_REQUEST_CODE = 1984;
    private final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * View references are filled in initView; listener callbacks and helpers use them, so they
     * assume initView got past its null-version check.
     */
    private CustomizeProgressButton mButton;
    private LottieAnimationView lavRocket;
    private LottieAnimationView lavCloud;
    private TextView mTvHideDialog;
    private TextView mTvDownloadAgain;
    private TextView mTvGotoOfficialWebsite;
    private ImageView mCloseImage;

    private VcsVersion.Application mVersion;

    /**
     * Captured in onAttach; listener callbacks check whether it is finishing or destroyed before
     * touching views, and it hosts the denied-permission dialog and the settings and web intents.
     */
    private Activity mActivity;

    /**
     * Absolute path of a usable APK, set either by checkDownloadTask or on a successful download;
     * the button installs only when this is non-empty and the status is 2.
     */
    private String mFilePath;

    // 0-未开始下载 1-下载中  2-下载成功  3-下载失败
    private int mCurDownloadStatus = 0;

    public UpgradeDialog() {
        super();
    }

    /**
     * Stores the version both in the field and, as JSON, in the arguments, so a copy rebuilt
     * through the no-argument constructor can restore it in onCreate.
     */
    public UpgradeDialog(VcsVersion.Application version) {
        super();
        this.mVersion = version;
        Bundle arguments = new Bundle();
        arguments.putString("version", GsonUtil.INSTANCE.toString(version));
        setArguments(arguments);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the field is null and only the arguments remain, so the version is
        // parsed back from the JSON saved by the constructor.
        if (mVersion == null && getArguments() != null) {
            mVersion = GsonUtil.INSTANCE.getGson().fromJson(getArguments().getString("version"), VcsVersion.Application.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();

        // Makes the window background transparent, drops the title bar, blocks dismissal by
        // touching outside, and routes key events to onKey.
        if (Objects.requireNonNull(dialog).getWindow() != null) {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);

        final View contentView = inflater.inflate(R.layout.dialog_vcs_upgrade, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        // Without a version nothing can be shown, so the dialog dismisses itself and leaves every
        // view field unset.
        if (mVersion == null) {
            DialogUtil.dismiss(UpgradeDialog.this);
            return;
        }

        lavRocket = view.findViewById(R.id.lav_upgrade_rocket);

        lavCloud = view.findViewById(R.id.lav_upgrade_cloud);
        // Keeps the cloud animation visible only while it runs; it is hidden again whether the
        // animation ends or is cancelled.
        lavCloud.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lavCloud.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lavCloud.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                lavCloud.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        TextView tvContent = view.findViewById(R.id.tv_update_text);
        // Paragraph tags become line breaks before HTML parsing, so "<p>A</p><p>B</p>" turns into
        // "A<br/>B<br/>" and shows as two lines.
        String descS = mVersion.getDescription().replaceAll("<p>", "").replaceAll("</p>", "<br/>");
        tvContent.setText(Html.fromHtml(descS));

        TextView tvVersionCode = view.findViewById(R.id.tv_version_code);
        tvVersionCode.setText(mVersion.getAppVersion());

        mButton = view.findViewById(R.id.cpb_update);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Status 2 with a path installs, 0 or 3 start or retry through the permission
                // request, and status 1 (downloading) ignores the tap apart from tracking.
                if (mCurDownloadStatus == 2 && !TextUtils.isEmpty(mFilePath)) {
                    DialogUtil.dismiss(UpgradeDialog.this);
                    APKUtil.installAPK(mFilePath);

                } else if (mCurDownloadStatus == 0 || mCurDownloadStatus == 3) {
                    requestPermissionAndUpdate();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mButton.setText("立即更新");
        mButton.resetView();

        mTvHideDialog = view.findViewById(R.id.tv_hide_dialog);
        mTvHideDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Leaves the download running but hands it to a background listener and closes
                // this dialog.
                handleDownloadInBackground(mVersion);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mTvGotoOfficialWebsite = view.findViewById(R.id.tv_goto_web);
        MultiSpanUtil.create("无法更新？试试 官网下载")
                .append("官网下载")
                .setTextColor(Color.parseColor("#3356d9"))
                .setSpanClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        gotoDownloadWeb();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                })
                .into(mTvGotoOfficialWebsite);
        // The web-download link stays hidden until handleDownloadFailed reveals it for a version
        // that has a download page.
        mTvGotoOfficialWebsite.setVisibility(View.GONE);

        mTvDownloadAgain = view.findViewById(R.id.tv_download_again);
        mTvDownloadAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                String url = mVersion.getUrl();

                // The listener on the current task is cleared first, then a new download is
                // started with a fresh listener bound to this dialog.
                UpgradeDownloadManager.getInstance().clearTaskListener(url);

                startDownloadDirectly();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mCloseImage = view.findViewById(R.id.iv_close);
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A forced update offers no way to skip it: closing finishes the host activity;
                // otherwise closing behaves like moving the download to the background.
                if (mVersion.needForceUpdate()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    handleDownloadInBackground(mVersion);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mCloseImage.setVisibility(mVersion.needForceUpdate() ? View.GONE : View.VISIBLE);

        // Runs last because it may change the button label and the download-again view set up
        // above.
        checkDownloadTask(mVersion.getUrl());
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event, so Back does nothing only for forced updates; for
        // other keys or optional updates the default handling applies.
        return mVersion.needForceUpdate() && (keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Returns false as soon as any result is denied; with empty arrays the loop never runs and the
     * result is true.
     */
    private boolean isPermissionsGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i != permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissionAndUpdate() {
        FragmentActivity activity = getActivity();
        // Hosts that accept permission requests with a callback are asked directly; if the host is
        // of another type or the request throws, the RxPermissions path is used instead.
        if (activity instanceof PermissionAwareActivity) {
            try {
                ((PermissionAwareActivity) activity).requestPermissions(STORAGE_PERMISSIONS, STORAGE_PERMISSIONS_REQUEST_CODE, new PermissionListener() {
                    @Override
                    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Results for other request codes are left alone; only this dialog's code
                        // decides between downloading and showing the denied dialog.
                        if (requestCode != STORAGE_PERMISSIONS_REQUEST_CODE) {
                            return true;
                        }

                        if (isPermissionsGranted(permissions, grantResults)) {
                            startDownloadDirectly();

                        } else {
                            showDeniedDialog();
                        }
                        return true;
                    }
                });

            } catch (Exception e) {
                requestPermissionAndUpdateByRxLib();
            }

        } else {
            requestPermissionAndUpdateByRxLib();

        }
    }

    @SuppressLint("CheckResult")
    private void requestPermissionAndUpdateByRxLib() {
        try {
            // requestEachCombined emits a single result for both storage permissions together; it
            // is delayed 200 ms and handled on the main thread because the handlers touch views.
            new RxPermissions(this)
                    .requestEachCombined(STORAGE_PERMISSIONS)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(permission -> {
                        if (permission.granted) {
                            Logger.t("VcsUpdateAppDialog").i("granted");
                            startDownloadDirectly();

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Logger.t("VcsUpdateAppDialog").i("shouldShowRequestPermissionRationale");
                            showDeniedDialog();

                        } else {
                            Logger.t("VcsUpdateAppDialog").i("else");
                            showDeniedDialog();

                        }
                    }, throwable -> Logger.t("VcsUpdateAppDialog").i("error"));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A non-empty path from the manager means a usable file already exists, so the dialog opens in
     * install state (status 2) with the download-again option shown.
     */
    private void checkDownloadTask(String url) {
        String filePath = UpgradeDownloadManager.getInstance().getValidDownloadedFilePath(url);
        if (!TextUtils.isEmpty(filePath)) {
            mCurDownloadStatus = 2;
            mFilePath = filePath;
            mButton.setText("立即安装");
            mTvDownloadAgain.setVisibility(View.VISIBLE);

        } else {
            // Otherwise a new listener is attached to any task already downloading this URL, so a
            // reopened dialog follows the running progress.
            UpgradeDownloadTask.Listener listener = generateListener();
            UpgradeDownloadManager.getInstance().setDownloadingTaskListener(url, listener);
        }
    }

    /**
     * Builds a listener bound to this dialog's views; the success and progress callbacks return
     * early once the host activity is finishing or destroyed.
     */
    private UpgradeDownloadTask.Listener generateListener() {
        return new UpgradeDownloadTask.Listener() {
            @Override
            public void onDownloadSuccess(File file) {
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }

                // Files under 2 * 1024 * 1024 = 2,097,152 bytes count as failed, so a 1.5 MB file
                // goes to handleDownloadFailed rather than to install.
                if (file == null || file.length() < 2 * 1024 * 1024) {
                    handleDownloadFailed();
                    return;
                }

                mFilePath = file.getAbsolutePath();
                mCurDownloadStatus = 2;

                mButton.setText("立即安装");

                // 仅在非强制更新场景下，下载完成后隐藏后台更新按钮
                if (!mVersion.needForceUpdate()) {
                    mTvHideDialog.setVisibility(View.INVISIBLE);
                }

                // The progress notification is removed and the finished state is posted with the
                // file path before the dialog closes and installation starts.
                UpgradeManager.INSTANCE.removeNotification();
                UpgradeManager.INSTANCE.onNotificationDownloadFinish(mFilePath);

                DialogUtil.dismiss(UpgradeDialog.this);
                APKUtil.installAPK(mFilePath);

                Logger.t("VcsUpdateAppDialog").i("APK download succeed，path: " + mFilePath);
            }

            @Override
            public void onDownloading(int progress) {
                // The status is set before the activity check so it reflects the download even
                // when the views can no longer be updated.
                mCurDownloadStatus = 1;

                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }

                // 仅在非强制更新场景下，进度不超过95时显示后台更新按钮
                if (!mVersion.needForceUpdate()) {
                    // Above 95 the background option is hidden and the animations pause: at 96
                    // both stop, while at 95 they keep running or restart.
                    mTvHideDialog.setVisibility(progress > 95 ? View.INVISIBLE : View.VISIBLE);
                }

                if (progress > 95) {
                    if (lavRocket.isAnimating()) {
                        lavRocket.pauseAnimation();
                    }

                    if (lavCloud.isAnimating()) {
                        lavCloud.pauseAnimation();
                    }

                } else {
                    if (!lavRocket.isAnimating()) {
                        lavRocket.playAnimation();
                    }

                    if (!lavCloud.isAnimating()) {
                        lavCloud.playAnimation();
                    }
                }

                mButton.updateProgress(progress);

                // 更新下载进度，通知栏显示
                UpgradeManager.INSTANCE.updateNotificationProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // Unlike the other callbacks this one has no activity-state check before
                // handleDownloadFailed updates the views.
                handleDownloadFailed();
            }
        };
    }

    private void startDownloadDirectly() {
        if (mVersion == null) {
            return;
        }

        // Hands the version to the upgrade manager, resets the UI to the downloading state at 0
        // progress, then starts the download with a fresh listener.
        UpgradeManager.INSTANCE.setVersion(mVersion);

        mCurDownloadStatus = 1;

        lavRocket.playAnimation();
        lavCloud.playAnimation();
        mButton.updateProgress(0);

        // The background option is offered only for optional updates; forced updates keep the user
        // in the dialog.
        if (!mVersion.needForceUpdate()) {
            mTvHideDialog.setVisibility(View.VISIBLE);
        }
        mTvDownloadAgain.setVisibility(View.GONE);

        UpgradeDownloadTask.Listener listener = generateListener();
        UpgradeDownloadManager.getInstance().performDownload(mVersion.getUrl(), listener);
    }

    private void handleDownloadInBackground(VcsVersion.Application version) {
        String url = version.getUrl();
        // Replaces this dialog's listener with one that never touches these views, so the download
        // continues safely after dismissal.
        UpgradeDownloadManager.getInstance().clearTaskListener(url);

        // The version is captured as JSON so the success callback can build a new dialog from its
        // own parsed copy.
        String versionJsonString = GsonUtil.INSTANCE.toString(version);

        UpgradeDownloadTask.Listener listener = new UpgradeDownloadTask.Listener() {
            @Override
            public void onDownloadSuccess(File file) {
                Logger.t("VcsUpdateAppDialog").i("InBackground - onDownloadSuccess");

                try {
                    UIHelper.toastSafely("新版安装包下载完成");

                    // On success a new dialog is shown over the current top activity, where its
                    // checkDownloadTask can pick up the downloaded file; the cast assumes that
                    // activity is a FragmentActivity, and any exception is caught and printed.
                    Activity activity = ActivityManager.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        VcsVersion.Application newVersion = GsonUtil.INSTANCE.getGson().fromJson(versionJsonString, VcsVersion.Application.class);

                        UpgradeDialog dialog = new UpgradeDialog(newVersion);
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "VcsUpdateDialog");
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onDownloading(int progress) {
                Logger.t("VcsUpdateAppDialog").i("InBackground - onDownloading - %s", progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Logger.t("VcsUpdateAppDialog").i("InBackground - onDownloadFailed");
            }
        };
        UpgradeDownloadManager.getInstance().setDownloadingTaskListener(url, listener);

        DialogUtil.dismiss(UpgradeDialog.this);
    }

    /**
     * Sets status 3 so the main button retries, hides the background and download-again options,
     * and reveals the web link only when a download page is set.
     */
    private void handleDownloadFailed() {
        mCurDownloadStatus = 3;

        mButton.setText("重新下载");

        mTvHideDialog.setVisibility(View.GONE);
        mTvDownloadAgain.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mVersion.getDownloadPage())) {
            mTvGotoOfficialWebsite.setVisibility(View.VISIBLE);
        }

        Logger.t("VcsUpdateAppDialog").i("APK download failed");
    }


    private void showDeniedDialog() {
        // Negative opens the app's system settings page and positive opens the web download page;
        // both handlers return true.
        PYAlertDialog.create(mActivity, "无文件存储权限", "您未授予当前应用 “文件存储“ 权限，无法直接更新 App。请 “更改权限设置“ 或者 “前往官网” 下载最新版本。", 18, new SimpleDialogButtonClickListener() {

            @Override
            public boolean onNegativeClicked() {
                gotoSettingsPage();
                return true;

            }

            @Override
            public boolean onPositiveClicked() {
                gotoDownloadWeb();
                return true;

            }

        })
                .setNegativeText("更改权限设置")
                .setPositiveText("前往官网")
                .show();
    }

    private void gotoSettingsPage() {
        try {
            // Opens the system details page for this app's package so the user can grant storage
            // access there; a failure to start it is only printed.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri data = Uri.fromParts("package", mActivity.getPackageName(), null);
            intent.setData(data);
            mActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void gotoDownloadWeb() {
        Uri uri = Uri.parse(mVersion.getDownloadPage());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The web page opens only if some activity can handle the VIEW intent, so a device without
        // a browser simply does nothing.
        if (mActivity.getPackageManager() != null && intent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivity(intent);

        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A second show while any instance is up returns early without adding a fragment.
            if (sShowing) {
                Log.i("VcsUpdateAppDialog", "当前升级弹窗已弹出！");
                return;

            }
            Log.i("VcsUpdateAppDialog", "即将弹出升级弹窗..");
            sShowing = true;

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Committing while allowing state loss lets the dialog be shown even after the host
            // has saved its state, instead of throwing.
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the shared flag so the next upgrade dialog may be shown.
        sShowing = false;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the lifecycle overrides below call the superclass first, then report the event
        // to the analytics tracking helper.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
