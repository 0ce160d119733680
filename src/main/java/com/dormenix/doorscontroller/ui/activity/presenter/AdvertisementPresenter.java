/*
 * Syncs the stored advertisements and play plans with a pushed AdvertPlanList, then publishes
 * today's ads over EventBus. One shared instance is set up with init, given a list with
 * setSyncData, and run with startDownload. downloadData saves each ad and plan, fetches missing or
 * changed images with Glide, and then deletes records and images that are absent from the list.
 * Each finished ad and the final cleanup call updateProgress, which counts steps against
 * totalProgress. When the two match, it posts the result of queryTodayAd and clears the running
 * flag, which callers read through the public getters.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dormenix.doorscontroller.dao.AdPlan;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.AdvertPlanList;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

public class AdvertisementPresenter {

    /**
     * Created lazily by getInstance. The null check is repeated inside the class lock so that two
     * threads cannot both create an instance.
     */
    private static AdvertisementPresenter instance;

    private AdvertisementPresenter() {
    }

    public static AdvertisementPresenter getInstance() {
        if (instance == null) {
            synchronized (AdvertisementPresenter.class) {
                if (instance == null) {
                    instance = new AdvertisementPresenter();
                }
            }
        }
        return instance;
    }

    private Context context;
    /**
     * Set true only by init and set false when Glide reports a failed image load, so it tells
     * whether any such failure has happened since init.
     */
    private boolean isSyncAdSuccess;
    private boolean isSyncAdRunning;
    private AdvertPlanList advert;
    private Database db;
    /**
     * totalProgress is the number of steps a sync must finish, one per plan plus one for cleanup.
     * progress counts the steps reported through updateProgress.
     */
    private int totalProgress;
    private int progress;

    /**
     * Must run before startDownload, because the sync uses db and Glide uses context. It also
     * resets both counters and sets the success flag to true.
     */
    public void init(Context context) {
        this.context = context;
        isSyncAdSuccess = true;
        progress = 0;
        totalProgress = 0;
        db = DatabaseImpl.getInstance();
    }

    /**
     * The list is kept until a sync finishes, when updateProgress sets it back to null.
     */
    public void setSyncData(AdvertPlanList advert) {
        this.advert = advert;
    }

    public boolean isSyncDataRunning() {
        return isSyncAdRunning;
    }

    public boolean isSyncAdSuccess() {
        return isSyncAdSuccess;
    }

    /**
     * These let a caller set the running flag directly. downloadData and updateProgress also
     * change it.
     */
    public void setSyncAdFinish() {
        isSyncAdRunning = false;
    }

    public void setSyncDataStart() {
        isSyncAdRunning = true;
    }

    /**
     * advert must already be set by setSyncData. A null advert throws NullPointerException in
     * downloadData.
     */
    public void startDownload() {
        downloadData(advert);
    }

    private void downloadData(AdvertPlanList advert) {
        isSyncAdRunning = true;
        List<AdvertPlanList.AdvertPlan> advertPlanList = advert.getAdvertPlanList();

        // 计算下发广告数量
        int findNum = 0;
        // The loop only counts entries, so findNum equals the list size, or 0 for a null or empty
        // list.
        if (advertPlanList != null && advertPlanList.size() > 0) {
            for (int i = 0, size = advertPlanList.size(); i < size; i++) {
                findNum++;
            }
        }
        totalProgress = findNum;
        LogUtil.i(AdvertisementPresenter.class, "广告总数：" + totalProgress);

        // 如果需要删除所有广告
        if (totalProgress == 0) {
            // Trace for an empty list: updateProgress raises progress to 1, sees totalProgress is
            // 0 and resets progress to 0, then 0 equals 0, so today's ads are posted and the sync
            // ends.
            isSyncAdRunning = false;

            // 清空广告数据库
            db.clearAd();

            // 删除全部图片
            Util.deleteFiles(new File(Constants.AD_PIC));
            LogUtil.i(AdvertisementPresenter.class, "清空广告");
            updateProgress();
            return;
        }

        // 获取数据库广告信息
        List<String> allAdIds = db.queryAllAdId();
        List<String> allAdPlanIds = db.queryAllAdPlanId();
        // One more step is counted after cleanup, so today's ads are posted only once leftovers are gone.
        totalProgress++;

        // Example: 3 plans make totalProgress 4. Three steps come from the updateProgress calls
        // reached through insertAd, and the fourth comes from the call after handleUseless.
        for (int i = 0, size = advertPlanList.size(); i < size; i++) {
            AdvertPlanList.AdvertPlan advertPlan = advertPlanList.get(i);
            String adId = advertPlan.getAdvertId();
            String adName = advertPlan.getAdvertName();
            String adUrl = advertPlan.getAdvertMediaUrl();

            String adPlanId = advertPlan.getId();
            String beginTime = advertPlan.getBeginTime();
            String endTime = advertPlan.getEndTime();

            Advertisement advertisement = new Advertisement();
            advertisement.setId(adId);
            advertisement.setName(adName);
            advertisement.setUrl(adUrl);

            insertAd(advertisement);
            // Removing an id that is not in the stored list, such as a new ad's id, leaves the
            // list unchanged.
            allAdIds.remove(adId);

            AdPlan adPlan = new AdPlan();
            adPlan.setId(adPlanId);
            adPlan.setAdId(adId);
            adPlan.setBeginTime(beginTime);
            adPlan.setEndTime(endTime);
            // The plan is saved whether or not the image download succeeded.
            db.insertAdPlan(adPlan);
            allAdPlanIds.remove(adPlanId);
        }

        handleUseless(allAdIds, allAdPlanIds);
        updateProgress();
    }

    /**
     * Chooses a branch from the stored record. A missing record, an empty path, a missing file or
     * a changed URL leads to a download; for a changed URL the old file is deleted first.
     * Otherwise the stored path is copied, the ad is saved at once and its step is counted here.
     */
    private void insertAd(Advertisement advertisement) {
        Advertisement ad = db.queryAd(advertisement.getId());

        if (ad != null) {
            String url = ad.getUrl();
            String path = ad.getPath();
            if (TextUtils.isEmpty(path)) {
                String name = advertisement.getName();
                LogUtil.i(AdvertisementPresenter.class, "图片PATH不存在：" + name);
                downAd(advertisement);
            } else if (!(new File(path).exists())) {
                String name = advertisement.getName();
                LogUtil.i(AdvertisementPresenter.class, "图片本地不存在：" + name);
                downAd(advertisement);
            } else if (!TextUtils.equals(advertisement.getUrl(), url)) {
                String name = advertisement.getName();
                LogUtil.i(AdvertisementPresenter.class, "图片变更：" + name);
                Util.deleteFile(path);
                downAd(advertisement);
            } else {
                String name = advertisement.getName();
                LogUtil.i(AdvertisementPresenter.class, "更新广告：" + name);
                advertisement.setPath(path);
                db.insertAd(advertisement);
                updateProgress();
            }
        } else {
            String name = advertisement.getName();
            LogUtil.i(AdvertisementPresenter.class, "新增广告：" + name);
            downAd(advertisement);
        }
    }

    /**
     * submit().get() blocks the calling thread until Glide finishes the request. Both callbacks
     * return false, which leaves Glide to complete the request itself.
     */
    private void downAd(final Advertisement advertisement) {
        String url = advertisement.getUrl();
        String name = advertisement.getName();
        LogUtil.d(AdvertisementPresenter.class, "downloadFile  adName: " + name + "-- start url:" + url);
        try {
            Glide.with(context)
                    .asFile()
                    .load(url)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // An empty path is saved so that the next sync's insertAd takes the
                            // empty-path branch and downloads the image again.
                            advertisement.setPath("");
                            db.insertAd(advertisement);
                            updateProgress();

                            isSyncAdSuccess = false;
                            String deviceSn = Constants.CLIENT_ID;
                            String adName = advertisement.getName();
                            String adId = advertisement.getId();
                            String url = advertisement.getUrl();
                            String exception = e.toString();

                            LogUtil.w(SyncSubstitutePresenter.class, "广告下载图片失败：---\n deviceSn: " + deviceSn + "\n adName:" + adName + "\n adId:" + adId + "\n url:" + url + "\n exception:" + exception);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            String adName = advertisement.getName();
                            LogUtil.i(SyncSubstitutePresenter.class, "广告下载图片成功：---adName:" + adName);

                            advertisement.setPath(resource.getPath());
                            db.insertAd(advertisement);
                            updateProgress();

                            return false;
                        }
                    })
                    .submit()
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            // This path only logs. It does not call updateProgress and does not change
            // isSyncAdSuccess.
            e.printStackTrace();
            String deviceSn = Constants.CLIENT_ID;
            String adName = advertisement.getName();
            String adId = advertisement.getId();
            String adUrl = advertisement.getUrl();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);

            LogUtil.w(SyncSubstitutePresenter.class, "广告下载图片失败：---\n deviceSn: " + deviceSn + "\n adName:" + adName + "\n adId:" + adId + "\n url:" + adUrl + "\n exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * Expects queryAd to find a record for each leftover id, because it reads that record's path
     * and name. The image file is deleted after the record.
     */
    private void handleUseless(List<String> allAdIds, List<String> allAdPlanIds) {
        for (String adId : allAdIds) {
            Advertisement advertisement = db.queryAd(adId);
            String path = advertisement.getPath();
            String name = advertisement.getName();
            LogUtil.i(AdvertisementPresenter.class, "删除广告：" + name);

            // 删除广告
            db.deleteAd(adId);
            // 删除图片
            Util.deleteFile(path);
        }

        // 删除废弃的广告播放计划
        for (String adPlanId : allAdPlanIds) {
            db.deleteAdPlan(adPlanId);
        }
    }

    private void updateProgress() {
        // Guarded by this instance's lock because it is called both from the sync loop and from
        // Glide listener callbacks.
        synchronized (this) {
            progress++;
            LogUtil.d(AdvertisementPresenter.class, "下载广告 progress：" + progress);

            // Only the empty-list sync reaches this branch. progress goes back to 0 so that the
            // check below matches.
            if (totalProgress == 0) {
                progress = 0;
                advert = null;
                isSyncAdRunning = false;
            }

            // All pushed ads and the cleanup are now counted. Today's ads are posted, advert is dropped and the
            // running flag is cleared.
            if (progress == totalProgress) {
                advert = null;
                ArrayList<Advertisement> advertisements = db.queryTodayAd();
                // The list is posted even when it is empty, and Constants.adExist records whether
                // any ad plays today.
                if (advertisements != null && advertisements.size() > 0) {
                    EventBus.getDefault().post(advertisements);
                    Constants.adExist = true;
                    String adsText = advertisements.toString();
                    LogUtil.i(AdvertisementPresenter.class, "今日播放广告数量：" + adsText);
                } else {
                    LogUtil.i(AdvertisementPresenter.class, "今日没有播放广告数量");
                    EventBus.getDefault().post(advertisements);
                    Constants.adExist = false;
                }

                isSyncAdRunning = false;
            }
        }
    }
}
