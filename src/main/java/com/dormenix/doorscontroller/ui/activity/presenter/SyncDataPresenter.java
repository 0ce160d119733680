/*
 * Copies a server sync package into the local database and face library, one person or blacklist
 * entry at a time, and reports the result once every entry has been counted. startDownload runs
 * downloadData on an IO thread. downloadData upserts people, cards, teachers, students and parent
 * links, deletes local rows the package no longer lists, and then syncs the blacklist. Entries
 * whose face image must be fetched finish later, in download callbacks, where insertPerson decodes
 * the image, extracts a face feature and stores it. Each entry calls updateProgress once. When the
 * count reaches the total and stale rows are gone, the sync status is saved and uploaded.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.velvotec.FaceSdk;
import com.velvotec.entity.CameraType;
import com.velvotec.entity.CompareType;
import com.velvotec.entity.FaceData;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.Card;
import com.dormenix.doorscontroller.dao.Feature;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.PersonStatus;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.mqtt.response.SyncData;
import com.dormenix.doorscontroller.ui.activity.view.DownLoadView;
import com.dormenix.doorscontroller.utils.DownloadManager;
import com.dormenix.doorscontroller.utils.FeatureUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.parameter.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds the state of the current sync, so its counters and flags carry over
 * between the synchronous loop and the download callbacks that finish entries later.
 */
public class SyncDataPresenter {
    private static final String HTTP = "http";

    private String recordId, schoolId;
    /**
     * isSyncDataSuccess starts true in init and is only ever set to false when a download or
     * feature extraction fails. isStaleDeleted holds back the completion report until downloadData
     * has finished deleting stale rows.
     */
    private boolean isSyncDataRunning, isSyncDataSuccess, isStaleDeleted;
    private DownloadManager downloadManager;
    private Database database;
    private SyncData syncData;
    private DownLoadView view;
    /**
     * progress counts finished entries and totalProgress is the number of server persons plus
     * blacklist entries. Completion fires when they become equal.
     */
    private int progress, totalProgress;
    private FaceSdk faceSdk;
    /**
     * The data version from the package, saved to preferences at completion whether or not the
     * sync succeeded.
     */
    private String serverDataVersion;
    private static SyncDataPresenter instance;

    private SyncDataPresenter() {
    }

    /**
     * Lazily creates the single instance, checking null again inside the class lock so that two
     * threads racing here still get one object.
     */
    public static SyncDataPresenter getInstance() {
        if (instance == null) {
            synchronized (SyncDataPresenter.class) {
                if (instance == null) {
                    instance = new SyncDataPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before startDownload, because downloadData and the image paths use database,
     * downloadManager and faceSdk. It also resets the success flag and both counters for a new
     * run.
     */
    public void init() {
        database = DatabaseImpl.getInstance();
        downloadManager = new DownloadManager();
        faceSdk = FaceSdk.Companion.getInstance();
        isSyncDataSuccess = true;
        progress = 0;
        totalProgress = 0;

    }

    public void setSyncData(SyncData syncData) {
        this.syncData = syncData;
    }

    public boolean isSyncDataRunning() {
        return isSyncDataRunning;
    }

    public boolean isSyncDataSuccess() {
        return isSyncDataSuccess;
    }

    public void setSyncDataFinish() {
        this.isSyncDataRunning = false;
    }

    public void setSyncDataStart() {
        this.isSyncDataRunning = true;
    }

    public void setObserver(DownLoadView view) {
        this.view = view;
    }

    public void removeObserver() {
        this.view = null;
    }

    /**
     * setSyncData must be called first, because the stored package is emitted once and processed
     * on an IO scheduler thread, away from the caller.
     */
    public void startDownload() {
        Observable.just(syncData)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((SyncData syncData) -> downloadData(syncData));
    }

    private void downloadData(SyncData syncData) {
        //开始存储数据前，如果标志是1，将标志改为-1
        if (SpUtils.getKey("needSyncIng").equals(1)) {
            SpUtils.saveKey("needSyncIng", -1);
        }
        Log.d("开始下载同步数据", "NEED_SYNC_KEY_SYNCING=" + SpUtils.getKey("needSyncIng"));
        isSyncDataRunning = true;
        // recordId, schoolId and serverDataVersion are kept in fields because updateProgress needs
        // them at completion, possibly on a download callback thread after this method has
        // returned.
        serverDataVersion = syncData.getDataVersion();
        schoolId = syncData.getSchoolId();
        recordId = syncData.getRecordId();

        SpUtils.saveKey("school_name", syncData.getSchoolName());
        SpUtils.saveKey("bind_classId", syncData.getBindClassId());
        SpUtils.saveKey("bind_class_name", syncData.getBindClassName());
        // No null check here, unlike the other view calls, so setObserver has to come before
        // startDownload.
        view.startDownLoad();
        List<SyncData.PersonListBean> personList = syncData.getPersonList();//所有人员
        List<SyncData.BlackPersonBean> blackPersonBeanList = syncData.getBlacklistList();//所有黑名单人员

        //人员
        List<String> allPersonId = database.queryAllPersonId();
        // Each list is a snapshot of the local ids. Every id the server sends is removed from its
        // list, so whatever is left after the loop is stale and is passed to deleteUselessData.
        List<String> allStudentAndParentId = database.queryAllParentAndParentId();
        List<String> allStudentId = database.queryAllStudent();
        List<String> allTeacherId = database.queryAllTeacherId();

        // One progress step per entry. For example, 5 persons and 2 blacklist entries give a total
        // of 7. A null or empty list adds nothing.
        totalProgress = 0;
        if (personList != null && personList.size() > 0) {
            totalProgress += personList.size();
        }
        if (blackPersonBeanList != null && blackPersonBeanList.size() > 0) {
            totalProgress += blackPersonBeanList.size();
        }

        // With work to do, the flag stays false until stale deletion is done, so callbacks that
        // bring progress up to the total early cannot report completion yet.
        isStaleDeleted = totalProgress == 0;
        // An empty package completes at once: updateProgress sets progress back to 0, finds 0 == 0
        // with the flag true, and reports. This return comes before any insert or stale deletion
        // runs.
        if (totalProgress == 0) {
            updateProgress();
            return;
        }
        if (view != null) {
            view.onProgress(totalProgress);
        }

        // Each person is first written as a Person row and a card. Depending on the role, it then
        // also gets a teacher row, or a student row with one link row per parent.
        int personLen = 0;
        if (personList != null && personList.size() > 0) {
            personLen = personList.size();
            for (int i = 0; i < personLen; i++) {
                SyncData.PersonListBean personListBean = personList.get(i);
                String roleTypeId = personListBean.getRoleTypeId();
                String personId = personListBean.getPersonId();
                String personName = personListBean.getPersonName();
                String imageToken = personListBean.getImageToken();
                String imageUrl = personListBean.getImageUrl();
                String classId = personListBean.getClassId();
                String className = personListBean.getClassName();
                String accessCardNumber = personListBean.getAccessCardNumber();
                int accessCardStatus = personListBean.getAccessCardStatus();
                String phoneNumber = personListBean.getPhoneNumber();

                //人员保存
                Person person = new Person();
                // Status 0 is the default. The insert paths set it to 1 only when the entry is
                // finished without error, and the completion report counts any other status as
                // failed.
                person.setDownloadStatus(0);
                person.setPersonId(personId);
                person.setPersonName(personName);
                person.setRoleTypeId(roleTypeId);
                // Empty tokens and URLs become "", so insertPerson can call equals and startsWith
                // on them without a null check.
                person.setImageToken(TextUtils.isEmpty(imageToken) ? "" : imageToken);
                person.setImageUrl(TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
                person.setAccessCardNumber(accessCardNumber);
                person.setAccessCardStatus(accessCardStatus);
                person.setPhoneNumber(phoneNumber);
                // insertPerson advances progress for this person, either right away or later from
                // a download callback.
                insertPerson(allPersonId, person);

                //保存卡
                insertCard(person);

                // Taking the id out of the snapshot keeps this person out of stale deletion.
                allPersonId.remove(personId);

                // Role "1" gets a teacher row and role "3" gets a student row. Any other role is
                // kept only as a Person and a card.
                if (roleTypeId.equals("1")) {
                    //教职工

                    List<SyncData.PersonListBean.ParentListBean> parentList = personListBean.getParentList();

                    Teacher teacher = new Teacher();
                    teacher.setTeacherId(personId);
                    teacher.setTeacherName(personName);
                    teacher.setAccessCardNumber(accessCardNumber);
                    teacher.setAccessCardStatus(accessCardStatus);
                    teacher.setPhoneNumber(phoneNumber);

                    // Only the first parent's id is stored on the teacher row. With no parents it
                    // stays "".
                    String parentId = "";
                    if (parentList != null && parentList.size() > 0) {
                        SyncData.PersonListBean.ParentListBean parentListBean = parentList.get(0);
                        parentId = parentListBean.getParentId();
                    }
                    teacher.setParentId(parentId);

                    database.insertTeacher(teacher);

                    allTeacherId.remove(personId);

                } else if (roleTypeId.equals("3")) {
                    //学生
                    Student student = new Student();
                    student.setStudentId(personId);
                    student.setStudentName(personName);
                    student.setClassId(TextUtils.isEmpty(classId) ? "" : classId);
                    student.setClassName(TextUtils.isEmpty(className) ? "" : className);
                    student.setClassTypeId(personListBean.getClassTypeId());
                    student.setImageToken(TextUtils.isEmpty(imageToken) ? "" : imageToken);
                    student.setImagePath(TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
                    student.setAccessCardNumber(accessCardNumber);
                    student.setAccessCardStatus(accessCardStatus);
                    database.insertStudent(student);
                    allStudentId.remove(student.getStudentId());

                    List<SyncData.PersonListBean.ParentListBean> parentList = personListBean.getParentList();
                    if (parentList != null && parentList.size() > 0) {
                        int parentLen = parentList.size();
                        for (int j = 0; j < parentLen; j++) {
                            SyncData.PersonListBean.ParentListBean parentListBean = parentList.get(j);

                            StudentParent studentParent = new StudentParent();
                            // The link id joins the two ids directly. For example, student "S1"
                            // with parent "P9" gives "S1P9", which is the same key used to remove
                            // the link from the snapshot.
                            studentParent.setStudentAndParentId(personId + parentListBean.getParentId());
                            studentParent.setStudentId(personId);
                            studentParent.setStudentName(personName);
                            studentParent.setParentId(parentListBean.getParentId());
                            studentParent.setClassId(TextUtils.isEmpty(classId) ? "" : classId);
                            studentParent.setClassName(TextUtils.isEmpty(className) ? "" : className);
                            studentParent.setClassTypeId(personListBean.getClassTypeId());
                            studentParent.setRelationType(parentListBean.getRelationType());
                            database.insertParent(studentParent);
                            allStudentAndParentId.remove(studentParent.getStudentAndParentId());

                        }
                    }
                }
            }
        }

        // Stale deletion runs after the person loop and before the blacklist. Downloads started in
        // the loop may still be running and counting progress on other threads.
        deleteUselessData(allPersonId, allStudentAndParentId, allStudentId, allTeacherId);

        //黑名单
        insertBlackList(blackPersonBeanList);
        // The last step is held back until the stale rows are deleted; it is counted now.
        synchronized (this) {
            // This block locks the same monitor as updateProgress. If every entry was already
            // counted, for example 7 of 7, no later call would report completion. So progress
            // drops to 6, and updateProgress brings it back to 7 with the flag now true, which
            // fires the report.
            isStaleDeleted = true;
            if (progress == totalProgress) {
                progress--;
                updateProgress();
            }
        }

    }

    /**
     * Upserts the server blacklist the same way as people, using a snapshot of local blacklist ids
     * in which leftover ids are stale.
     */
    private void insertBlackList(List<SyncData.BlackPersonBean> blackPersonBeanList) {
        List<String> allBlackPersonId = database.queryAllBlackPersonId();
        if (blackPersonBeanList != null) {

            int len = blackPersonBeanList.size();
            for (int i = 0; i < len; i++) {
                SyncData.BlackPersonBean bean = blackPersonBeanList.get(i);
                String id = bean.getId();
                String name = bean.getName();
                int sex = bean.getSex();
                String imageToken = bean.getImageToken();
                String faceUrl = bean.getFaceUrl();
                String createTime = bean.getCreateTime();
                String updateTime = bean.getUpdateTime();
                String reason = bean.getReason();

                //黑名单人员保存
                BlackPerson blackPerson = new BlackPerson();
                blackPerson.setDownloadStatus(0);
                blackPerson.setId(id);
                blackPerson.setName(name);
                blackPerson.setSex(sex);
                blackPerson.setImageToken(imageToken);
                blackPerson.setFaceUrl(faceUrl);
                blackPerson.setUpdateTime(updateTime);
                blackPerson.setCreateTime(createTime);
                blackPerson.setReason(reason);
                Log.d("SyncDataPresenter.class", "insertBlackPerson(allBlackPersonId, blackPerson)：" + blackPerson.getName() + " , " + blackPerson.getId());
                insertBlackPerson(allBlackPersonId, blackPerson);
                // Because the id is removed after each insert, a second entry with the same id in
                // the list finds contains false and is handled as a new entry.
                allBlackPersonId.remove(blackPerson.getId());
            }

        }

        // Blacklist ids still in the list were not in the server blacklist. The row is removed
        // first; its face, cached feature and library image go only when no other entry shares
        // the token.
        for (String id : allBlackPersonId) {
            // Ids with no row left are skipped without a log entry.
            BlackPerson p = database.queryBlackPersonByPersonId(id);
            if (p != null) {
                String imageToken = p.getImageToken();
                database.deleteBlackPersonByPersonId(id);
                // The row is deleted before the token check, so the query only finds other entries
                // that share the image.
                if (!TextUtils.isEmpty(imageToken) && database.queryBlackPersonByImageToken(imageToken) == null) {
                    database.deleteBlacklistFace(imageToken);
                    BlackFeatureMap.instance().remove(imageToken);
                    Util.deleteFile(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));//删除本地底库
                }
                String name = p.getName();
                LogUtil.d(SyncDataPresenter.class, "删除已存在黑名单人员=" + name);
            }
        }

    }

    //删除多余的数据
    private void deleteUselessData(List<String> allPersonId, List<String> allStudentAndParentId, List<String> allStudentId, List<String> allTeacherId) {
        // Stale persons are removed in the same way as stale blacklist rows. The face row, cached
        // feature and library image go only when no remaining person uses the token.
        for (String id : allPersonId) {
            Person p = database.queryPersonByPersonId(id);
            if (p != null) {
                String imageToken = p.getImageToken();
                database.deletePersonByPersonId(id);
                if (!TextUtils.isEmpty(imageToken) && database.queryPersonByImageToken(imageToken) == null) {
                    database.deleteFace(imageToken);
                    FeatureMap.instance().remove(imageToken);
                    Util.deleteFile(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));//删除本地底库
                }
                String personName = p.getPersonName();
                LogUtil.d(SyncDataPresenter.class, "删除已存在人员=" + personName);
            }
        }

        // Teachers, parent links and students are deleted by id alone, with no image cleanup.
        for (String id : allTeacherId) {
            database.deleteTeacherByTeacherId(id);
        }

        for (String id : allStudentAndParentId) {
            database.deleteParentByStudentAndParentId(id);
        }

        for (String id : allStudentId) {
            database.deleteStudentById(id);
        }
    }

    /**
     * Decides whether this person's face needs work. An unchanged token whose library image is on
     * disk is kept as is. A changed or missing image is fetched and extracted again. If there is
     * no http URL, the face is dropped. Every branch ends in exactly one progress step, directly
     * or through a callback.
     */
    private void insertPerson(List<String> allPersonId, Person person) {
        //如果该人员存在，判断正在下载的和存在的人员id是否一致，一致的话，判断imageToken是否一样，
        Person prePerson = database.queryPersonByPersonId(person.getPersonId());
        if (allPersonId != null && allPersonId.size() > 0) {
            boolean contains = allPersonId.contains(person.getPersonId());//如果是true，表示人员表中已有这个数据
        }
        if (prePerson != null) {
            //已存在人员
            Log.d("该人员本地存在", person.getPersonId() + ", " + person.getPersonName());
            // The file check uses the old token's path. If the image was deleted from disk, the
            // person is downloaded again even when the token is unchanged.
            String imgPath = Util.getLibPath(prePerson.getImageToken(), Constants.LIBRARY_PIC);
            boolean isExists = Util.isExists(imgPath);
            //人员imageToken一致，且对应的底库图片存在，不用再次下载图片，否则还是要重新下载图片
            if (person.getImageToken().equals(prePerson.getImageToken()) && isExists) {
                //如果人脸没有变更
                person.setImagePath(prePerson.getImagePath());
                person.setDownloadStatus(1);
                database.insertPerson(person);
                LogUtil.d(SyncDataPresenter.class, "person info 如果人脸没有变更");
                updateProgress();
            } else {
                //如果内服的人脸有变更
                if (!TextUtils.isEmpty(person.getImageUrl()) && (person.getImageUrl().startsWith(HTTP))) {
                    //如果服务端返回的有，就用服务器图片
                    downloadImage(person, prePerson.getImageToken());
                } else {
                    //如果服务端返回的是空，直接删除本地face 及本地图片  底库图片
                    String imageToken = prePerson.getImageToken();
                    // The old row is deleted first, so the shared-token query only finds other
                    // people. A token still used elsewhere keeps its face data and image.
                    database.deletePersonByPersonId(person.getPersonId());
                    if (!TextUtils.isEmpty(imageToken) && database.queryPersonByImageToken(imageToken) == null) {
                        database.deleteFace(imageToken);
                        FeatureMap.instance().remove(imageToken);
                        Util.deleteFile(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));//删除本地底库
                    }
                    //更新person
                    person.setDownloadStatus(1);
                    database.insertPerson(person);
                    updateProgress();
                    String personName = person.getPersonName();
                    String personId = person.getPersonId();
                    String personType = person.getRelation();
                    String url = person.getImageUrl();
                    LogUtil.i(this.getClass(), "人员无底库：---\n personName:" + personName + "\n personId:" + personId + "\n personType:" + personType + "\n url:" + url);
                }
            }
        } else {
            //不存在的人员
            Log.d("该人员不存在", person.getPersonId() + ", " + person.getPersonName());
            // A new person with an http URL fetches its image. Otherwise it is stored as finished
            // with no face, and counted right away.
            if (!TextUtils.isEmpty(person.getImageUrl()) && (person.getImageUrl().startsWith(HTTP))) {
                //如果服务端返回的有，就用服务器图片
                downloadImage(person, "");
            } else {
                // Status 1 here means done, so a person without an image counts as downloaded in
                // the final report.
                person.setDownloadStatus(1);
                Person p = null;
                p = database.queryPersonByPersonId(person.getPersonId());
                database.insertPerson(person);
                p = database.queryPersonByPersonId(person.getPersonId());
                LogUtil.d(SyncDataPresenter.class, "person info insertPerson");
                updateProgress();
                String personName = person.getPersonName();
                String personId = person.getPersonId();
                String personType = person.getRelation();
                String url = person.getImageUrl();
                LogUtil.i(this.getClass(), "人员无底库：---\n personName:" + personName + "\n personId:" + personId + "\n personType:" + personType + "\n url:" + url);
            }
        }
    }

    /**
     * Replaces the card for this person: any existing card is deleted, and a new one is written
     * only when the server sends a non-empty card number. An empty number leaves the person with
     * no card.
     */
    private void insertCard(Person person) {
        Card localCard = database.queryCardByParentId(person.getPersonId());
        if (localCard != null) {
            database.deleteCardByParentId(person.getPersonId());
        }
        if (!TextUtils.isEmpty(person.getAccessCardNumber())) {
            Card card = new Card();
            card.setParentId(person.getPersonId());
            card.setCardNumber(person.getAccessCardNumber());
            card.setCardStatus(person.getAccessCardStatus());
            database.insertCard(card);
        }
    }

    /**
     * Same decision as for persons, but whether the entry exists comes from the id snapshot rather
     * than a database query.
     */
    private void insertBlackPerson(List<String> allBlackPersonId, BlackPerson blackPerson) {
        //如果该人员存在，判断imageToken是否一样，且对应的底库图片是否存在，否则重新下载图片

        boolean contains = false;
        if (allBlackPersonId != null && allBlackPersonId.size() > 0) {
            contains = allBlackPersonId.contains(blackPerson.getId());
        }
        // contains implies the id was read from the database at the start, so prePerson is
        // expected to be non-null here.
        if (contains) {
            BlackPerson prePerson = database.queryBlackPersonByPersonId(blackPerson.getId());
            String imgPath = Util.getLibPath(prePerson.getImageToken(), Constants.LIBRARY_PIC);
            boolean isExists = Util.isExists(imgPath);
            // blackPerson's image token is not normalized in insertBlackList, so it may be
            // null in this comparison.
            if (TextUtils.equals(blackPerson.getImageToken(), prePerson.getImageToken()) && isExists) {
                //如果人脸没有变更
                blackPerson.setImagePath(prePerson.getImagePath());
                blackPerson.setDownloadStatus(1);
                database.insertBlackPerson(blackPerson);
                Log.d("SyncDataPresenter.class", "如果人脸没有变更 contains insertBlackPerson：" + blackPerson.getName() + " , " + blackPerson.getId());
                updateProgress();
            } else {
                //如果服务端返回的有，就用服务器图片
                if (!TextUtils.isEmpty(blackPerson.getFaceUrl()) && (blackPerson.getFaceUrl().startsWith(HTTP))) {
                    // The old token is passed along, so its face data is cleared after the new
                    // image is stored, unless another blacklist row still uses it.
                    downloadImage(blackPerson, prePerson.getImageToken());
                } else {
                    //如果服务端返回的是空，直接删除本地face 及本地图片  底库图片
                    String imageToken = prePerson.getImageToken();
                    database.deleteBlackPersonByPersonId(blackPerson.getId());
                    if (!TextUtils.isEmpty(imageToken) && database.queryBlackPersonByImageToken(imageToken) == null) {
                        database.deleteBlacklistFace(imageToken);
                        BlackFeatureMap.instance().remove(imageToken);
                        Util.deleteFile(Util.getLibPath(imageToken, Constants.LIBRARY_PIC));//删除本地底库
                    }
                    blackPerson.setDownloadStatus(1);
                    database.insertBlackPerson(blackPerson);
                    updateProgress();
                }
            }
        } else {
            //如果服务端返回的有，就用服务器图片
            if (!TextUtils.isEmpty(blackPerson.getFaceUrl()) && (blackPerson.getFaceUrl().startsWith(HTTP))) {
                // An empty string as the old token means deleteBlackUnusedImage skips cleanup.
                downloadImage(blackPerson, "");
            } else {
                blackPerson.setDownloadStatus(1);
                database.insertBlackPerson(blackPerson);
                Log.d("SyncDataPresenter.class", "如果脸库为空 insertBlackPerson");
                updateProgress();
            }
        }

    }

    /**
     * Timing base for the download logs. It is reset by each downloadImage call and shared by all
     * entries, so a log line shows time since the most recent reset.
     */
    long crtTime = System.currentTimeMillis();

    //底库图片已存在时直接提取特征，否则先下载图片
    private void downloadImage(BlackPerson blackPerson, String deleteToken) {
        // If the library file for the new token is already on disk, feature extraction runs on the
        // current thread. Otherwise DownloadManager fetches it and the callback continues.
        String imgPath = Util.getLibPath(blackPerson.getImageToken(), Constants.LIBRARY_PIC);
        boolean isExists = Util.isExists(imgPath);
        crtTime = System.currentTimeMillis();
        if (isExists) {
            Log.d("downloadImage2", blackPerson.getId() + ": 硬盘中获取：" + (System.currentTimeMillis() - crtTime));
            insertPerson(blackPerson, deleteToken);
        } else {
            Log.d("downloadImage2", blackPerson.getId() + ": 开始下载===：" + (System.currentTimeMillis() - crtTime));
            // The entry is passed as the tag and cast back in downloadSuccess. In both callbacks,
            // progress is counted once.
            downloadManager.downloadFile(blackPerson.getFaceUrl(), blackPerson.getImageToken(), DownloadManager.Type.LIBRARY_PIC, blackPerson, new DownloadManager.DownloadListener() {
                @Override
                public void downloadSuccess(String filename, Object tag) {
                    Log.d("downloadImage2", blackPerson.getId() + ": downloadSuccess下载成功===：" + (System.currentTimeMillis() - crtTime));
                    BlackPerson p = (BlackPerson) tag;
                    insertPerson(p, deleteToken);
                }

                @Override
                public void downloadFail(String filename, Object tag, Exception e) {
                    // A failed download is still stored with status 0, which makes the final
                    // report count it as failed. It marks the whole sync unsuccessful before it
                    // advances progress, so the report that completion sends says so.
                    blackPerson.setDownloadStatus(0);
                    database.insertBlackPerson(blackPerson);
                    isSyncDataSuccess = false;
                    updateProgress();
                }
            });
        }
    }

    /**
     * Loads the library image for the blacklist entry, extracts a feature from the first detected
     * face, and stores the row and the feature. The old token's image is then released. A decode
     * that yields no bitmap, or a picture with no face, still stores the row with status 1 but
     * without a feature.
     */
    private void insertPerson(BlackPerson person, String deleteToken) {
        Bitmap bitmap = null;
        try {
            String imageToken = person.getImageToken();
            String id = person.getId();
            String personName = person.getName();
            String libPath = Util.getLibPath(imageToken, Constants.LIBRARY_PIC);
            person.setImagePath(libPath);
            person.setDownloadStatus(1);

            // The class lock lets only one thread at a time decode and run the face SDK, even when
            // several download callbacks finish together.
            synchronized (SyncDataPresenter.class) {
                File file = new File(libPath);
                // Files over 128000 bytes are decoded with a sample size from getOptions, to limit
                // bitmap memory. Smaller files are decoded at full size.
                if (file.length() > 128000L) {
                    Log.d("downloadImage2", person.getId() + ": 压缩bitmap===：" + (System.currentTimeMillis() - crtTime));
                    BitmapFactory.Options options = getOptions(libPath);
                    bitmap = BitmapFactory.decodeFile(libPath, options);
                } else {
                    bitmap = BitmapFactory.decodeFile(libPath);
                }
                Log.d("downloadImage2", person.getId() + ": 得到bitmap=====：" + (System.currentTimeMillis() - crtTime));
                if (bitmap != null) {
                    // Only the first detected face is used, so a picture with several faces gets
                    // the feature of whichever one the SDK lists first.
                    List<FaceData> faces = faceSdk.detectFace(CameraType.RGB, bitmap);
                    Log.d("downloadImage", "faceSdk.detectFace");
                    if (!faces.isEmpty()) {
                        FaceData face = faces.get(0);
                        Log.d("downloadImage2", person.getId() + ": 获取人脸特征值前=====：" + (System.currentTimeMillis() - crtTime));
                        float[] featureBmp = faceSdk.getFaceFeature(CompareType._1VN, bitmap, face);
                        Log.d("downloadImage2", person.getId() + ": 获取人脸特征值后========：" + (System.currentTimeMillis() - crtTime));

                        if (featureBmp != null && featureBmp.length > 0) {
                            BlackFeatureMap.instance().add(person.getImageToken(), featureBmp);

                            Feature feature = new Feature();
                            feature.setToken(imageToken);
                            // Type -1 marks a blacklist feature, and type 0 marks a person
                            // feature. Both are keyed by image token and also added to the
                            // matching in-memory map.
                            feature.setType(-1);
                            feature.setFeature(FeatureUtils.encode(featureBmp));
                            long l = database.insertFeature(feature);
                            LogUtil.d(SyncDataPresenter.class, "insertBlackPerson=" + personName + "特征入库： " + l);

                            Log.d("downloadImage2", person.getId() + ": 人脸特征入库========：" + (System.currentTimeMillis() - crtTime));
                        }
                    }
                }

            }
            // If anything above throws, the catch block stores the row with status 0 and the
            // cleanup of the old token is skipped, but the finally block still counts the entry
            // toward progress.
            database.insertBlackPerson(person);
            Log.d("SyncDataPresenter.class", "insertBlackPerson:" + personName + "  人员入库");
            // This runs after the new row is stored, so a token the entry still uses is found by
            // the query and kept.
            deleteBlackUnusedImage(deleteToken);
            Log.d("downloadImage2", person.getId() + ": loading结束==========================：" + (System.currentTimeMillis() - crtTime));
        } catch (Exception e) {
            e.printStackTrace();
            isSyncDataSuccess = false;
            person.setDownloadStatus(0);
            try {
                database.insertBlackPerson(person);
            } catch (Exception ignored) {
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Recycling frees the bitmap's memory on every path. Progress is counted here, once
            // per entry, on success and on failure.
            updateProgress();
        }

    }

    /**
     * The person version of the blacklist download. It also logs the URL and exception on failure,
     * and still counts the entry.
     */
    private void downloadImage(Person person, String deleteToken) {
        String imgPath = Util.getLibPath(person.getImageToken(), Constants.LIBRARY_PIC);
        boolean isExists = Util.isExists(imgPath);
        crtTime = System.currentTimeMillis();
        if (isExists) {
            Log.d("downloadImage2", person.getPersonId() + ": 硬盘中获取：" + (System.currentTimeMillis() - crtTime));
            insertPerson(person, deleteToken);
        } else {
            Log.d("downloadImage2", person.getPersonId() + ": 开始下载===：" + (System.currentTimeMillis() - crtTime));
            // The person is passed as the tag and recovered in downloadSuccess. The anonymous
            // listener also captures deleteToken for the later cleanup.
            downloadManager.downloadFile(person.getImageUrl(), person.getImageToken(), DownloadManager.Type.LIBRARY_PIC, person, new DownloadManager.DownloadListener() {
                @Override
                public void downloadSuccess(String filename, Object tag) {
                    Log.d("downloadImage2", person.getPersonId() + ": downloadSuccess下载成功===：" + (System.currentTimeMillis() - crtTime));
                    Person p = (Person) tag;
                    insertPerson(p, deleteToken);
                }

                @Override
                public void downloadFail(String filename, Object tag, Exception e) {
                    // A failed download is stored with status 0, the run is marked failed before
                    // progress advances, and the old token's image is left in place.
                    person.setDownloadStatus(0);
                    database.insertPerson(person);
                    isSyncDataSuccess = false;
                    updateProgress();

                    String personName = person.getPersonName();
                    String personId = person.getPersonId();
                    String personType = person.getRelation();
                    String url = person.getImageUrl();
                    String exceptionText = e.toString();
                    String exception = LogExceptionUtils.getException(e);
                    LogUtil.i(SyncSubstitutePresenter.class, "下载图片失败：---\n personName:" + personName + "\n personId:" + personId +
                            "\n personType:" + personType + "\n url:" + url + "\n exception:" + exceptionText + "\n errorReason:" + exception);
                }
            });
        }
    }

    //插入人员到数据库，内服改变image_url时，要删除以前的底库
    private void insertPerson(Person person, String deleteToken) {
        // Feature extraction for a person mirrors the blacklist version. It decodes under the
        // class lock, extracts from the first face, stores a type 0 feature, and then releases the
        // old token's image once the person row is written.
        Bitmap bitmap = null;
        try {
            String imageToken = person.getImageToken();
            String id = person.getPersonId();
            String personName = person.getPersonName();
            String libPath = Util.getLibPath(imageToken, Constants.LIBRARY_PIC);
            person.setImagePath(libPath);
            person.setDownloadStatus(1);
            synchronized (SyncDataPresenter.class) {
                File file = new File(libPath);
                if (file.length() > 128000L) {
                    Log.d("downloadImage2", person.getPersonId() + ": 压缩bitmap===：" + (System.currentTimeMillis() - crtTime));
                    BitmapFactory.Options options = getOptions(libPath);
                    bitmap = BitmapFactory.decodeFile(libPath, options);
                } else {
                    bitmap = BitmapFactory.decodeFile(libPath);
                }
                Log.d("downloadImage2", person.getPersonId() + ": 得到bitmap=====：" + (System.currentTimeMillis() - crtTime));
                if (bitmap != null) {
                    List<FaceData> faces = faceSdk.detectFace(CameraType.RGB, bitmap);
                    Log.d("downloadImage", "faceSdk.detectFace");
                    if (!faces.isEmpty()) {
                        FaceData face = faces.get(0);
                        Log.d("downloadImage2", person.getPersonId() + ": 获取人脸特征值前=====：" + (System.currentTimeMillis() - crtTime));
                        float[] featureBmp = faceSdk.getFaceFeature(CompareType._1VN, bitmap, face);
                        Log.d("person downloadImage2", person.getPersonId() + ": 获取人脸特征值后========：" + (System.currentTimeMillis() - crtTime));

                        if (featureBmp != null && featureBmp.length > 0) {
                            FeatureMap.instance().add(person.getImageToken(), featureBmp);

                            Feature feature = new Feature();
                            feature.setToken(imageToken);
                            // Type 0 keeps person features apart from blacklist ones, which are
                            // stored with type -1.
                            feature.setType(0);
                            feature.setFeature(FeatureUtils.encode(featureBmp));
                            long l = database.insertFeature(feature);
                            LogUtil.d(SyncDataPresenter.class, personName + "person info 特征入库： " + l);

                            Log.d("person downloadImage2", person.getPersonId() + ": 人脸特征入库========：" + (System.currentTimeMillis() - crtTime));
                        }
                    }
                }

            }
            // If anything above throws, the catch block stores the row with status 0 and the
            // cleanup of the old token is skipped, but the finally block still counts the entry.
            database.insertPerson(person);
            // When the old token equals the new one, the person just written still uses it, so
            // nothing is deleted. When the tokens differ and no one else uses the old one, its
            // feature, map entry and file are removed.
            deleteUnusedImage(deleteToken);
            Log.d("downloadImage2", person.getPersonId() + ": loading结束==========================：" + (System.currentTimeMillis() - crtTime));
        } catch (Exception e) {
            String personName = person.getPersonName();
            String personId = person.getPersonId();
            String personType = person.getRelation();
            String url = person.getImageUrl();
            String exceptionText = e.toString();
            String exception = LogExceptionUtils.getException(e);
            LogUtil.i(SyncDataPresenter.class, "提取特征失败：DetectFace failure---\n personName:" + personName + "\n personId:" + personId +
                    "\n personType:" + personType + "\n url:" + url + "\n exception:" + exceptionText + "\n errorReason:" + exception);
            e.printStackTrace();
            isSyncDataSuccess = false;
            person.setDownloadStatus(0);
            try {
                database.insertPerson(person);
            } catch (Exception ignored) {
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            updateProgress();
        }
    }

    /**
     * Removes the feature row, cached feature and library image for a token, only if no person row
     * still references it. An empty token is ignored.
     */
    private void deleteUnusedImage(String token) {
        if (!TextUtils.isEmpty(token)) {
            Person person = database.queryPersonByImageToken(token);
            if (person == null) {
                database.deleteFeatureByToken(token);
                FeatureMap.instance().remove(token);
                Util.deleteFile(Util.getLibPath(token, Constants.LIBRARY_PIC));//删除本地底库
            }
        }
    }

    /**
     * The same as deleteUnusedImage, but it checks blacklist rows and the blacklist feature map.
     */
    private void deleteBlackUnusedImage(String token) {
        if (!TextUtils.isEmpty(token)) {
            BlackPerson person = database.queryBlackPersonByImageToken(token);
            if (person == null) {
                database.deleteFeatureByToken(token);
                BlackFeatureMap.instance().remove(token);
                Util.deleteFile(Util.getLibPath(token, Constants.LIBRARY_PIC));//删除本地底库
            }
        }
    }

    /**
     * Called once per entry from any thread. The synchronized method serializes the counter with
     * the check in downloadData. When progress reaches totalProgress after stale deletion, it
     * saves the sync state and uploads a summary of downloaded and failed entries.
     */
    private synchronized void updateProgress() {
        progress++;
        // With nothing to sync, progress is pinned to 0, so the comparison below is 0 == 0.
        if (totalProgress == 0) {
            progress = 0;
        }
        if (view != null) {
            view.updateProgress(progress);
        }
        //同步数据完成
        if (progress == totalProgress && isStaleDeleted) {
            // The report is built at the moment the last entry is counted, on whichever thread
            // counted it.
            String msg = (isSyncDataSuccess ? "成功" : "失败");
            LogUtil.i(SyncDataPresenter.class, "同步" + (msg) + " total=" + totalProgress);
            syncData = null;

            if (isSyncDataSuccess()) {
                //同步成功后，刷新同步状态
                SpUtils.saveKey("needSync", -1);
            }
            //不管同步是否成功，都要储存服务端数据版本号，供上传使用
            SpUtils.saveKey("data_version", serverDataVersion);

            // The person count here is used only in the log line below.
            List<String> allPersonIds = database.queryAllPersonId();
            int totalPersonNum = allPersonIds.size();

            List<PersonStatus> queryAllPersonStatus = database.queryAllPersonStatus();
            int downloadCount = 0;
            int filedCount = 0;
            List<String> filedList = new ArrayList<String>();
            // The counts cover every local person and blacklist row, not just this package. Status
            // 1 counts as downloaded and anything else as failed, and failed ids are collected for
            // the upload.
            for (int i = 0, size = queryAllPersonStatus.size(); i < size; i++) {
                PersonStatus personStatus = queryAllPersonStatus.get(i);
                if (personStatus.getStatus() == 1) {
                    downloadCount++;
                } else {
                    filedCount++;
                    filedList.add(personStatus.getId());
                }
            }

            List<PersonStatus> queryAllBlackPersonStatus = database.queryAllBlackPersonStatus();
            for (int i = 0, size = queryAllBlackPersonStatus.size(); i < size; i++) {
                PersonStatus personStatus = queryAllBlackPersonStatus.get(i);
                if (personStatus.getStatus() == 1) {
                    downloadCount++;
                } else {
                    filedCount++;
                    filedList.add(personStatus.getId());
                }
            }

            Log.d("上传同步记录", queryAllPersonStatus.size() + " , " + queryAllBlackPersonStatus.size() + " , " + totalPersonNum);
            //状态：1 同步成功，2 同步失败
            UploadDataUtils.getInstance().uploadDataVersion(recordId, schoolId, isSyncDataSuccess ? 1 : 2, downloadCount, filedCount, filedList);

        }
    }

    /**
     * Reads only the image bounds in a first decode, then returns options set up for a real decode
     * with the sample size from computeSize.
     */
    private BitmapFactory.Options getOptions(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(pathName, options);

        int width = options.outWidth;
        int height = options.outHeight;
        // For example, a 3000x2400 image gets 4 from computeSize and decodes at about 750x600.
        options.inSampleSize = computeSize(width, height);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Chooses a power-like sample size from the long side and the aspect ratio. Near-square images
     * step down at 1000, 2000 and 4000 pixels, and longer shapes scale against a 1280-pixel long
     * side.
     */
    private int computeSize(int width, int height) {
        // Odd sizes are rounded up by one, so for example 1001x750 is treated as 1002x750.
        int w = width % 2 == 1 ? width + 1 : width;
        int h = height % 2 == 1 ? height + 1 : height;
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        float scale = ((float) shortSide / longSide);
        // A ratio above 0.5625 counts as near-square. For example, 1500x1200 has a ratio of 0.8
        // and a long side under 2000, so it gets 2.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1000) {
                return 1;
            } else if (longSide < 2000) {
                return 2;
            } else if (longSide > 2000 && longSide < 4000) {
                return 4;
            } else {
                // A long side of exactly 2000 fails both earlier tests and ends here, where 2000 /
                // 1280 = 1, so it gets 1.
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // For example, 1920x1080 has a ratio of exactly 0.5625, which lands here, and 1920 /
            // 1280 = 1.
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // Narrow images divide the long side by 1280 / ratio. For example, 8000x2000 has a
            // ratio of 0.25, giving 8000 / 5120 = 1.5625, which rounds up to 2.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }
}
