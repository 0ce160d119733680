/*
 * Synchronizes substitute pickup persons and their student links from a SubstituteData payload
 * into the local database, the in-memory FeatureMap and the picture library. After init and
 * setSyncData, startDownload walks each PersonListBean: it saves a Person, downloading its picture
 * and extracting a face feature when the image token is new and the URL starts with http, and
 * saves a StudentParent link with relation type 6. Local id lists fetched up front shrink as the
 * server names each id, and handleUseless deletes whatever remains. Each person adds one progress
 * tick, either at once or from the download callback, and the run ends when the count reaches the
 * total.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velvotec.FaceSdk;
import com.velvotec.entity.CameraType;
import com.velvotec.entity.CompareType;
import com.velvotec.entity.FaceData;
import com.dormenix.doorscontroller.dao.Feature;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.SubstituteData;
import com.dormenix.doorscontroller.utils.DownloadManager;
import com.dormenix.doorscontroller.utils.FeatureUtils;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.parameter.util.LogUtil;

import java.io.FileInputStream;
import java.util.List;

public class SyncSubstitutePresenter {
    /**
     * The prefix test accepts both http and https URLs, since both begin with these letters.
     */
    private static final String HTTP = "http";
    private static SyncSubstitutePresenter instance;

    private FaceSdk faceSdk;
    private DownloadManager downloadManager;
    private String serverDataVersion;
    private Database database;

    private SubstituteData syncData;

    private boolean isSyncDataRunning = false;
    private boolean isSyncDataSuccess = false;
    /**
     * Both counters are changed by the sync loop and by download callbacks, which is why
     * updateProgress is synchronized.
     */
    private int progress;
    private int totalProgress;

    private SyncSubstitutePresenter() { }

    public static SyncSubstitutePresenter getInstance() {
        if (instance == null) {
            synchronized (SyncSubstitutePresenter.class) {
                if (instance == null) {
                    instance = new SyncSubstitutePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * isSyncDataSuccess becomes true only here; downloadFail and a failed extraction turn it false. Call init()
     * before each run.
     */
    public void init() {
        database = DatabaseImpl.getInstance();
        downloadManager = new DownloadManager();
        faceSdk = FaceSdk.Companion.getInstance();

        isSyncDataSuccess = true;
        progress = 0;
        totalProgress = 0;
    }

    public void setSyncData(SubstituteData data) {
        syncData = null;
        syncData = data;
    }

    public boolean isSyncDataRunning() {
        return isSyncDataRunning;
    }

    public boolean isSyncDataSuccess() {
        return isSyncDataSuccess;
    }

    public void setSyncDataFinish() {
        isSyncDataRunning = false;
    }

    public void setSyncDataStart() {
        isSyncDataRunning = true;
    }

    public void startDownload() {
        downloadData(syncData);
    }

    private void downloadData(SubstituteData data) {
        isSyncDataRunning = true;

        // Reads here go through DatabaseImpl.getInstance() directly, while the helper methods use
        // the database field set by init.
        Database db = DatabaseImpl.getInstance();
        // Snapshots of existing link keys and substitute ids; entries the server still lists are
        // removed in the loop, and what is left is treated as deleted on the server.
        List<String> lLocalStudentAndParentIdList = db.queryAllParentAndParentIdForSub();
        List<String> localPersonIdList = db.queryAllSubstituteId();

        // With an empty payload both snapshots are passed unchanged, so every local substitute and
        // link is deleted.
        if (data == null || data.getPersonList() == null || data.getPersonList().size() < 1) {
            LogUtil.i(SyncSubstitutePresenter.class, "代接人数量为0，删除代接人人脸");
            handleUseless(lLocalStudentAndParentIdList, localPersonIdList);
            isSyncDataRunning = false;
            return;
        }

        List<SubstituteData.PersonListBean> substituteList = data.getPersonList();

        // The loop only counts entries, so totalProgress is the list size, e.g. 4 persons give 4
        // ticks to wait for.
        int studentTotalCount = 0;
        if (substituteList != null && substituteList.size() > 0) {
            for (int j = 0, studentLen = substituteList.size(); j < studentLen; j++) {
                studentTotalCount++;
            }
        }
        totalProgress = studentTotalCount;
        if (totalProgress == 0) {
            updateProgress();
            isSyncDataRunning = false;
            return;
        }
        LogUtil.i(SyncSubstitutePresenter.class, "sync total=" + totalProgress);

        for (int i = 0; i < substituteList.size(); i++) {
            SubstituteData.PersonListBean substituteBean = substituteList.get(i);

            String parentId = substituteBean.getPersonId();
            String parentName = substituteBean.getPersonName();
            String imageToken = substituteBean.getImageToken();
            String imageUrl = substituteBean.getImageUrl();
            String studentId = substituteBean.getStudentId();
            String studentName = substituteBean.getStudentName();
            String classId = substituteBean.getClassId();
            String className = substituteBean.getClassName();
            String roleTypeId = substituteBean.getRoleTypeId();
            String classTypeId = substituteBean.getClassTypeId();

            Person person = new Person();
            person.setDownloadStatus(0);
            person.setPersonId(parentId);
            person.setPersonName(parentName);
            // Null tokens and URLs are stored as "", which keeps the getImageToken().equals call
            // in insertPerson from meeting a null.
            person.setImageToken(TextUtils.isEmpty(imageToken) ? "" : imageToken);
            person.setImageUrl(TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
            person.setRoleTypeId(roleTypeId);
            // insertPerson must run before the id is removed below, because it checks the list to
            // decide whether this person already exists locally.
            insertPerson(localPersonIdList, person);

            localPersonIdList.remove(parentId);

            StudentParent parent = new StudentParent();
            // The link key is the two ids joined, e.g. student "S1" and person "P9" give "S1P9",
            // and that key is what the stale-link list holds.
            parent.setStudentAndParentId(studentId + parentId);
            parent.setStudentId(studentId);
            parent.setStudentName(studentName);
            parent.setClassId(classId);
            parent.setClassName(className);
            parent.setClassTypeId(classTypeId);
            parent.setParentId(parentId);
            parent.setRelationType(6);
            db.insertParent(parent);

            // Removing the key keeps this link from the deletion in handleUseless.
            lLocalStudentAndParentIdList.remove(parent.getStudentAndParentId());
        }

        //删除服务端已不存在的代接人及其关联
        handleUseless(lLocalStudentAndParentIdList, localPersonIdList);
    }

    /**
     * Persons with an empty image token have no face or picture to remove, but their row is still
     * deleted. Links are removed regardless.
     */
    private void handleUseless(List<String> lLocalStudentAndParentIdList, List<String> localPersonIdList) {
        for (String personId : localPersonIdList) {
            // The row is read before deletion so its image token is still known afterwards.
            Person p = database.queryPersonByPersonId(personId);
            if (p != null) {
                String imageToken = p.getImageToken();
                database.deletePersonByPersonId(personId);
                // Face data, the FeatureMap entry and the picture file are removed only when,
                // after this row is gone, no other person still uses the same token.
                if (!TextUtils.isEmpty(imageToken) && database.queryPersonByImageToken(imageToken) == null) {
                    database.deleteFace(imageToken);
                    FeatureMap.instance().remove(imageToken);
                    Util.deleteFile(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));
                    LogUtil.i(SyncSubstitutePresenter.class, "删除已存在代接人=" + p.getPersonName());
                }
            }
        }

        for (String studentAndParentId : lLocalStudentAndParentIdList) {
            database.deleteParentByStudentAndParentId(studentAndParentId);
        }
    }

    /**
     * For an existing person whose token is unchanged, the stored image path is reused; a changed
     * token or a new person with an http URL goes to downloadImage; any other case is saved with
     * status 1 and no picture. Each branch either ticks progress itself or leaves it to the
     * download callback, so each person is counted once.
     */
    private void insertPerson(List<String> localPersonIdList, Person person) {
        if (localPersonIdList.contains(person.getPersonId())) {
            Person prePerson = database.queryPersonByPersonId(person.getPersonId());
            // The new token is never null here because downloadData replaced null with "".
            if (person.getImageToken().equals(prePerson.getImageToken())) {
                person.setImagePath(prePerson.getImagePath());
                person.setDownloadStatus(1);
                database.insertPerson(person);
                updateProgress();
            } else {
                // Token changed but the URL is empty or not http: the person is saved as
                // downloaded without an image path.
                if (TextUtils.isEmpty(person.getImageUrl()) || !person.getImageUrl().startsWith(HTTP)) {
                    person.setDownloadStatus(1);
                    database.insertPerson(person);
                    updateProgress();
                    String personName = person.getPersonName();
                    String personId = person.getPersonId();
                    String personType = person.getRelation();
                    String imageurl = person.getImageUrl();
                    LogUtil.i(SyncSubstitutePresenter.class, "代接人员无底库：---\n personName:" + personName
                            + "\n personId:" + personId + "\n personType:" + personType + "\n url:" + imageurl);
                    return;
                }
                // Passing the previous token lets the success callback drop that picture once no
                // person refers to it.
                downloadImage(person, prePerson.getImageToken());
            }
        } else {
            if (TextUtils.isEmpty(person.getImageUrl()) || !person.getImageUrl().startsWith(HTTP)) {
                person.setDownloadStatus(1);
                database.insertPerson(person);
                updateProgress();
                String personName = person.getPersonName();
                String personId = person.getPersonId();
                String personType = person.getRelation();
                String imageurl = person.getImageUrl();
                LogUtil.i(SyncSubstitutePresenter.class, "代接人员无底库：---\n personName:" + personName
                        + "\n personId:" + personId + "\n personType:" + personType + "\n url:" + imageurl);
                return;
            }
            // A new person has no earlier picture, so "" is passed and deleteUnusedImage returns
            // at once.
            downloadImage(person, "");
        }
    }

    /**
     * On success the downloaded file is decoded and a feature is taken from the first detected
     * face into both FeatureMap and the feature table, then the person is saved with an image path
     * and status 1. Both callbacks tick progress, so the run can finish whether the download works
     * or not.
     */
    private void downloadImage(final Person person, final String deleteToken) {
        downloadManager.downloadFile(person.getImageUrl(), person.getImageToken(), DownloadManager.Type.LIBRARY_PIC, person
                , new DownloadManager.DownloadListener() {
                    @Override
                    public void downloadSuccess(String fileName, Object object) {
                        Bitmap ivFaceBmp = null;
                        try {
                            Person p = (Person) object;
                            String imageToken = p.getImageToken();
                            String personId = p.getPersonId();
                            String personName = p.getPersonName();
                            String imageUrl = p.getImageUrl();
                            LogUtil.d(SyncSubstitutePresenter.class, " 下载成功:" + personName + "personId:" + personId + imageUrl);
                            p.setImagePath(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));
                            p.setDownloadStatus(1);
                            // Decoding and feature extraction run under a class-wide lock, so
                            // concurrent callbacks use faceSdk one at a time.
                            synchronized (SyncSubstitutePresenter.class) {
                                try (FileInputStream in = new FileInputStream(Util.getLibPath(imageToken, Constants.LIBRARY_PIC))) {
                                    ivFaceBmp = BitmapFactory.decodeStream(in);
                                }
                                // If decoding returns null or no face is found, the person is
                                // still saved with status 1 and an image path but gets no feature
                                // row.
                                if (ivFaceBmp != null) {
                                    LogUtil.d(SyncSubstitutePresenter.class, personName + " 提特征");
                                    List<FaceData> ivFaceDataList = faceSdk.detectFace(CameraType.RGB, ivFaceBmp);
                                    if (!ivFaceDataList.isEmpty()) {
                                        // Only the first detected face is used when the picture
                                        // holds several.
                                        FaceData faceData = ivFaceDataList.get(0);
                                        float[] feature = faceSdk.getFaceFeature(CompareType._1VN, ivFaceBmp, faceData);

                                        FeatureMap.instance().add(p.getImageToken(), feature);

                                        Feature feat = new Feature();
                                        feat.setToken(imageToken);
                                        feat.setType(0);
                                        feat.setFeature(FeatureUtils.encode(feature));
                                        long row = database.insertFeature(feat);
                                        LogUtil.d(SyncSubstitutePresenter.class, personName + "特征入库： " + row);
                                    }
                                }
                            }
                            // Saving the person comes after the feature insert and outside the
                            // lock; an exception above means this row is not written.
                            database.insertPerson(p);
                            LogUtil.d(SyncSubstitutePresenter.class, personName + "入库");
                            // Run after the row is saved, so the lookup by the old token no longer
                            // finds this person and the old picture can be removed if nobody else
                            // uses it.
                            deleteUnusedImage(deleteToken);
                        } catch (Exception e) {
                            String personName = person.getPersonName();
                            String personId = person.getPersonId();
                            String personType = person.getRelation();
                            String imageurl = person.getImageUrl();
                            LogUtil.i(SyncSubstitutePresenter.class, "提取特征失败：DetectFace failure---\n personName:" + personName
                                    + "\n personId:" + personId + "\n personType:" + personType + "\n url:" + imageurl
                                    + "\n exception:" + e.toString()
                                    + "\n errorReason:" + LogExceptionUtils.getException(e));
                            e.printStackTrace();
                            // Any exception marks the whole run as failed, but the run still ends
                            // because progress is ticked in finally.
                            isSyncDataSuccess = false;
                        } finally {
                            if (ivFaceBmp != null) {
                                ivFaceBmp.recycle();
                            }
                            updateProgress();
                        }
                    }

                    @Override
                    public void downloadFail(String fileName, Object object, Exception exception) {
                        String personName = person.getPersonName();
                        String personId = person.getPersonId();
                        String personType = person.getRelation();
                        String imageurl = person.getImageUrl();
                        LogUtil.i(SyncSubstitutePresenter.class, "下载图片失败：---\n personName:" + personName + "\n personId:" + personId
                                + "\n personType:" + personType + "\n url:" + imageurl
                                + "\n exception:" + exception.toString()
                                + "\n errorReason:" + LogExceptionUtils.getException(exception));
                        isSyncDataSuccess = false;
                        updateProgress();
                    }
                });
    }

    /**
     * Removes the feature row, FeatureMap entry and picture file for a token only when no person
     * row still references it; an empty token means there is nothing to clean.
     */
    private void deleteUnusedImage(String token){
        if(TextUtils.isEmpty(token)){
            return;
        }

        Person pNoDownload = database.queryPersonByImageToken(token);
        if (pNoDownload == null) {
            database.deleteFeatureByToken(token);
            FeatureMap.instance().remove(token);
            Util.deleteFile(Util.getLibPath(token,Constants.LIBRARY_PIC));
            LogUtil.d(SyncSubstitutePresenter.class, "删除已存在token="+token);
        }
    }

    /**
     * Called from the loop and from download callbacks. With 4 persons, two unchanged and two
     * downloading, the two unchanged ones tick at once and the run finishes on the second
     * callback, which clears syncData and the running flag.
     */
    private synchronized void updateProgress() {
        progress += 1;
        if (totalProgress == 0) {
            progress = 0;
        }
        if (progress == totalProgress) {
            LogUtil.i(SyncSubstitutePresenter.class, "同步代接人" + (isSyncDataSuccess ? "成功" : "失败") + " total=" + totalProgress);
            syncData = null;
            setSyncDataFinish();
        }
    }
}
