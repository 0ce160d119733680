/*
 * Declares every operation the app performs on its local store, one group of methods per entity.
 * Most entities come with three kinds of lookup: a list of all their ids, a single entity fetched
 * by a key such as person id, image token, card number or phone number, and paged or name-filtered
 * lists with a matching count so callers can page. Deletes exist per key and also as whole-table
 * or whole-database clears. init is the only method that takes a Context.
 */
package com.dormenix.doorscontroller.dao.dbmanager;

import android.content.Context;

import com.dormenix.doorscontroller.dao.AdPlan;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.Card;
import com.dormenix.doorscontroller.dao.ClassType;
import com.dormenix.doorscontroller.dao.Feature;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.PersonStatus;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.mqtt.response.FaceLogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: persons, blacklist, teachers, students and their parents, cards, face
 * features, recognition history, ads and class types. DatabaseImpl is the implementation.
 */
public interface Database {

    void init(Context context);

    /**
     * Returns the id and download status of every person. The blacklist form below returns the
     * same id and status shape for blacklist entries.
     */
    List<PersonStatus> queryAllPersonStatus();

    List<PersonStatus> queryAllBlackPersonStatus();

    List<Person> queryAllPerson();

    List<BlackPerson> queryAllBlackPerson();

    List<String> queryAllPersonId();

    List<String> queryAllBlackPersonId();

    List<String> queryAllPersonByImage();

    List<String> queryAllSubstituteId();

    Person queryPersonByPersonId(String id);

    BlackPerson queryBlackPersonByPersonId(String id);

    Person queryPersonByImageToken(String id);

    BlackPerson queryBlackPersonByImageToken(String id);

    Person queryPersonByCardNumber(String id);

    Card queryCardByParentId(String id);

    Card queryCardByCardNumber(String id);

    void insertPerson(Person person);

    void insertBlackPerson(BlackPerson person);

    void deletePersonByPersonId(String id);

    void deleteBlackPersonByPersonId(String id);

    void deletePersonByImageToken(String id);

    void deleteBlackPersonByImageToken(String id);

    List<String> queryAllTeacherId();

    Teacher queryTeacherByParentId(String id);

    Teacher queryTeacherByCardNumber(String id);

    Teacher queryTeacherByTeacherId(String id);

    Teacher queryTeacherByPhoneNumber(String phoneNumber);

    /**
     * page is a page index; the implementation fixes the page size. Combined with
     * queryTeacherCount, a caller can work out how many pages exist.
     */
    List<Teacher> queryTeacherByPage(int page);

    long queryTeacherCount();

    /**
     * Filters teachers by name, then pages the matches with the same kind of page index as
     * queryTeacherByPage.
     */
    List<Teacher> queryTeacherByName(String name, int page);

    List<BlackPerson> queryBlackPersonByPage(int page);

    long queryBlackPersonCount();

    /**
     * Pages blacklist entries filtered by name, the same way the teacher search works.
     */
    List<BlackPerson> queryBlackPersonByName(String name, int page);

    void insertTeacher(Teacher teacher);

    void deleteTeacherByTeacherId(String id);

    List<String> queryAllStudentAndParentId();

    List<String> queryAllStudentAndParentIdForSub();

    List<StudentParent> queryStudentByPersonId(String id);

    List<StudentParent> queryParentByCardNumber(String accessCardNumber);

    long insertFeature(Feature feature);

    int insertCard(Card card);

    void deleteFeatureByToken(String token);

    /**
     * This overload also takes a type, such as Feature.TYPE_NORMAL or TYPE_BLACKLIST. That lets
     * the caller narrow the delete, while the one-argument form above takes no type.
     */
    void deleteFeatureByToken(String token, int type);

    void deleteCardByParentId(String parentId);

    int queryFeatureByToken(String token);

    /**
     * type selects one kind of face, for example Feature.TYPE_NORMAL (0) or Feature.TYPE_BLACKLIST
     * (-1).
     */
    List<Feature> queryAllFeature(int type);

    List<Card> queryAllCard();

    long queryFeatureCount();

    List<StudentParent> queryParentByPersonId(String id);

    List<StudentParent> queryParentByPhoneNumber(String phoneNumber);

    Student queryStudentById(String studentId);

    Student queryStudentByCardNumber(String cardNumber);

    List<StudentParent> queryParentByPage(int page);

    List<Student> queryStudentByPage(int page);

    long queryParentCount();

    long queryStudentCount();

    List<StudentParent> queryParentByName(String value, int page);

    List<Student> queryStudentByName(String value, int page);

    void insertParent(StudentParent studentParent);

    void insertStudent(Student student);

    long insertHistory(History history);

    List<History> queryHistoryByNameOrType(String value, int page);

    List<History> queryHistoryByNameOrType(String name, String roleTypeId, int page);

    List<History> queryHistoryByIsUpdate(long isUpdate);

    /**
     * Combines a name, an upload flag, a role type and a start and end time into one filter, then
     * pages the result with a page index like the other paged methods.
     */
    List<History> queryHistoryByNameAndIsUpdateAndTime(String name, int isUpdate, int roleTypeId, String startTime, String endTime, int page);

    List<History> queryAllHistoryByIsupdate(int isUpdate);

    int queryAllHistoryByIsupdateAndTime(int isUpdate, String startTime, String endTime);

    List<History> queryAllHistoryByIsupdate();

    List<History> queryAllHistoryByIsupdateDESC();

    List<History> queryAllHistoryByIsuploadImgDESC();

    List<History> queryAllHistory(int page);

    /**
     * Has the same name as the paged method above but takes no page. It returns FaceLogInfo beans
     * from the mqtt response package rather than History rows.
     */
    List<FaceLogInfo.FaceLogBean> queryAllHistory();

    long queryHistoryCount();

    History queryHistoryByUploadId(String uploadId);

    void deleteParentByStudentAndParentId(String id);

    void deleteStudentById(String id);

    List<String> queryAllParentAndParentId();

    List<String> queryAllStudent();

    List<String> queryAllParentAndParentIdForSub();

    void updateHistory(History history);

    List<History> queryHistoryByTimestamp(String timestamp);

    List<History> queryHistoryByTimestampAndIsupdate(String timestamp);

    List<History> queryHistoryByParentId(String parentId);

    /**
     * Takes History objects themselves rather than keys or ids.
     */
    void deleteHistory(List<History> all);

    void deleteHistoryByToken(String faceToken);

    void deleteBlacklistHistoryByToken(String faceToken);

    void deleteFace(String faceToken);

    void deleteBlacklistFace(String faceToken);

    List<String> queryAllAdId();

    Advertisement queryAd(String id);

    /**
     * Returns a concrete ArrayList rather than a List, so callers can rely on that type.
     */
    ArrayList<Advertisement> queryTodayAd();

    void insertAd(Advertisement advertisement);

    void deleteAd(String id);

    List<String> queryAllAdPlanId();

    void insertAdPlan(AdPlan adPlan);

    void deleteAdPlan(String id);

    void clearAd();

    List<String> queryAllClassTypeId();

    void insertClassType(ClassType classType);

    /**
     * Looks up one class type by its id. The same kind of id is what queryAllClassTypeId lists.
     */
    ClassType queryClassTypeById(String id);

    /**
     * Returns an open time as a String for a person id. The method below does the same for a
     * student id.
     */
    String queryOpenTimeByPersonId(String personId);

    String queryOpenTimeByStudentId(String studentId);

    void deleteClassType(String id);

    void clearClassType();

    void clearFaceDb();

    void clearAllDb();

}
