/*
 * Implements the Database interface as one shared object that stores and reads people, blacklisted
 * people, teachers, students, parent links, cards, face features, access history, advertisements,
 * ad plans and class types through a DaoApi wrapper. Call init once before anything else, because
 * the query and write methods use the daoApi field that init creates. Simple lookups pass SQL
 * constants from the entity classes to DaoApi helpers. The list screens run raw SQL whose cursor
 * is read by column index into new entity objects and closed in a finally block. Paged reads use
 * 20 rows per page, and bulk deletes of related tables are grouped through daoApi.callInTx.
 */
package com.dormenix.doorscontroller.dao.dbmanager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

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
import com.dormenix.doorscontroller.dao.dao.HistoryDao;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.FaceLogInfo;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.parameter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseImpl implements Database {

    /**
     * The single shared instance, typed as the Database interface so callers only reach it through
     * interface methods. It is created on the first getInstance call and never replaced
     * afterwards.
     */
    private static Database databaseImpl;
    /**
     * Set only by init. Until then it is null, so any query or write method called earlier fails
     * with a NullPointerException on this field.
     */
    private DaoApi daoApi;

    /**
     * Private so that getInstance is the only way to obtain an instance, which keeps all callers
     * on the same daoApi.
     */
    private DatabaseImpl() {
    }

    /**
     * Double-checked creation. The outer test avoids taking the lock once the instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * building their own object.
     */
    public static Database getInstance() {
        if (databaseImpl == null) {
            synchronized (DatabaseImpl.class) {
                if (databaseImpl == null) {
                    databaseImpl = new DatabaseImpl();
                }
            }
        }
        return databaseImpl;
    }

    /**
     * Creates a fresh DaoApi and hands it the context. A second call replaces the earlier DaoApi,
     * so later calls use the new one.
     */
    @Override
    public void init(Context context) {
        daoApi = new DaoApi();
        daoApi.init(context);
    }

    /**
     * Reads only the id from column 0 and the status from column 1 of each row that
     * Person.SQL_QUERY_ALL_PERSONS returns. This gives a light id and status list without loading
     * whole Person entities. The list keeps the query's row order.
     */
    @Override
    public List<PersonStatus> queryAllPersonStatus() {
        List<PersonStatus> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Person.SQL_QUERY_ALL_PERSONS, null);
            // A null cursor counts as no rows, so the caller gets an empty list rather than null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    int status = cursor.getInt(1);
                    PersonStatus personStatus = new PersonStatus();
                    personStatus.setId(id);
                    personStatus.setStatus(status);
                    result.add(personStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllPerson Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same id and status extraction as queryAllPersonStatus, but run over
     * BlackPerson.SQL_QUERY_ALL_PERSONS, so the two lists never mix.
     */
    @Override
    public List<PersonStatus> queryAllBlackPersonStatus() {
        List<PersonStatus> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(BlackPerson.SQL_QUERY_ALL_PERSONS, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    int status = cursor.getInt(1);
                    PersonStatus personStatus = new PersonStatus();
                    personStatus.setId(id);
                    personStatus.setStatus(status);
                    result.add(personStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllBlackPerson Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads every Person entity through DaoApi with no filter. The returned list comes straight
     * from DaoApi and is not copied.
     */
    @Override
    public List<Person> queryAllPerson() {
        List<Person> personList = daoApi.queryAll(Person.class);
        return personList;
    }

    /**
     * Loads every BlackPerson entity through DaoApi with no filter or ordering applied here.
     */
    @Override
    public List<BlackPerson> queryAllBlackPerson() {
        List<BlackPerson> blackPersonList = daoApi.queryAll(BlackPerson.class);
        return blackPersonList;
    }

    /**
     * Collects column 0 of each row from Person.SQL_QUERY_ALL_ID into a list of strings, one entry
     * per row and in query order. Any duplicate values the query yields are kept.
     */
    @Override
    public List<String> queryAllPersonId() {
        List<String> allPersonId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Person.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String personId = cursor.getString(0);
                    allPersonId.add(personId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllPersonId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPersonId;
    }

    /**
     * The same single-column collection as queryAllPersonId, run over the BlackPerson id query.
     */
    @Override
    public List<String> queryAllBlackPersonId() {
        List<String> allPersonId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(BlackPerson.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String personId = cursor.getString(0);
                    allPersonId.add(personId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllPersonId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPersonId;
    }

    /**
     * Collects column 0 of each row from Person.SQL_QUERY_ALL_BY_IMAGE, one string per row.
     */
    @Override
    public List<String> queryAllPersonByImage() {
        List<String> allPersonImageToken = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Person.SQL_QUERY_ALL_BY_IMAGE, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imageToken = cursor.getString(0);
                    allPersonImageToken.add(imageToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllPersonByImage Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPersonImageToken;
    }

    /**
     * Collects column 0 of each row from Person.SQL_QUERY_SUBSTITUTE_ID, one string per row.
     */
    @Override
    public List<String> queryAllSubstituteId() {
        List<String> allPersonImageToken = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Person.SQL_QUERY_SUBSTITUTE_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(0);
                    allPersonImageToken.add(userId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllSubstituteId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPersonImageToken;
    }

    /**
     * Returns the first Person that matches the id, or null when DaoApi returns null or an empty
     * list. Any further matches are ignored, so which row wins depends on the query's row order.
     */
    @Override
    public Person queryPersonByPersonId(String id) {
        List<Person> personList = daoApi.query(Person.class, Person.SQL_QUERY_BY_PERSONID, id);
        if (personList != null && personList.size() > 0) {
            return personList.get(0);
        }
        return null;
    }

    /**
     * The same first-or-null lookup as queryPersonByPersonId, run against the blacklist table.
     */
    @Override
    public BlackPerson queryBlackPersonByPersonId(String id) {
        List<BlackPerson> personList = daoApi.query(BlackPerson.class, BlackPerson.SQL_QUERY_BY_PERSONID, id);
        if (personList != null && personList.size() > 0) {
            return personList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Person whose image token matches, or null when there is none.
     */
    @Override
    public Person queryPersonByImageToken(String id) {
        List<Person> personList = daoApi.query(Person.class, Person.SQL_QUERY_BY_IMAGETOKEN, id);
        if (personList != null && personList.size() > 0) {
            return personList.get(0);
        }
        return null;
    }

    /**
     * Returns the first BlackPerson whose image token matches, or null when there is none.
     */
    @Override
    public BlackPerson queryBlackPersonByImageToken(String id) {
        List<BlackPerson> personList = daoApi.query(BlackPerson.class, BlackPerson.SQL_QUERY_BY_IMAGETOKEN, id);
        if (personList != null && personList.size() > 0) {
            return personList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Person found by card number, or null when there is none.
     */
    @Override
    public Person queryPersonByCardNumber(String id) {
        List<Person> personList = daoApi.query(Person.class, Person.SQL_QUERY_BY_CARDNUMBER, id);
        if (personList != null && personList.size() > 0) {
            return personList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Card matched by Card.SQL_QUERY_BY_ID for the given parent id, or null when
     * there is none.
     */
    @Override
    public Card queryCardByParentId(String id) {
        List<Card> cardList = daoApi.query(Card.class, Card.SQL_QUERY_BY_ID, id);
        if (cardList != null && cardList.size() > 0) {
            return cardList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Card with the given number, or null. Callers must handle null for unknown
     * cards.
     */
    @Override
    public Card queryCardByCardNumber(String id) {
        List<Card> cardList = daoApi.query(Card.class, Card.SQL_QUERY_BY_CARDNUMBER, id);
        if (cardList != null && cardList.size() > 0) {
            return cardList.get(0);
        }
        return null;
    }

    /**
     * Uses insertOrReplace rather than insert, so sending a person again with an existing key
     * replaces the stored row instead of adding a second one.
     */
    @Override
    public void insertPerson(Person person) {
        daoApi.insertOrReplace(person);
    }

    /**
     * Uses insertOrReplace as well, so a repeated blacklist entry with the same key overwrites the
     * earlier one.
     */
    @Override
    public void insertBlackPerson(BlackPerson person) {
        daoApi.insertOrReplace(person);
    }

    /**
     * Deletes through queryDelete using the same where-clause constant as queryPersonByPersonId.
     * The rows that lookup would find are the ones removed.
     */
    @Override
    public void deletePersonByPersonId(String id) {
        daoApi.queryDelete(Person.class, Person.SQL_QUERY_BY_PERSONID, id);
    }

    /**
     * The blacklist counterpart, using the BlackPerson person-id clause.
     */
    @Override
    public void deleteBlackPersonByPersonId(String id) {
        daoApi.queryDelete(BlackPerson.class, BlackPerson.SQL_QUERY_BY_PERSONID, id);
    }

    @Override
    public void deletePersonByImageToken(String id) {
        daoApi.queryDelete(Person.class, BlackPerson.SQL_QUERY_BY_IMAGETOKEN, id);
    }

    @Override
    public void deleteBlackPersonByImageToken(String id) {
        daoApi.queryDelete(BlackPerson.class, Person.SQL_QUERY_BY_IMAGETOKEN, id);
    }

    /**
     * Collects column 0 of each row from Teacher.SQL_QUERY_ALL_ID, one string per row and in query
     * order.
     */
    @Override
    public List<String> queryAllTeacherId() {
        List<String> allTeacherId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Teacher.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String teacherId = cursor.getString(0);
                    allTeacherId.add(teacherId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllTeacherId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTeacherId;
    }

    /**
     * Returns the first Teacher matched by Teacher.SQL_QUERY_BY_PARENTID, or null.
     */
    @Override
    public Teacher queryTeacherByParentId(String id) {
        List<Teacher> teacherList = daoApi.query(Teacher.class, Teacher.SQL_QUERY_BY_PARENTID, id);
        if (teacherList != null && teacherList.size() > 0) {
            return teacherList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Teacher holding the card number, or null.
     */
    @Override
    public Teacher queryTeacherByCardNumber(String id) {
        List<Teacher> teacherList = daoApi.query(Teacher.class, Teacher.SQL_QUERY_BY_CARDNUMBER, id);
        if (teacherList != null && teacherList.size() > 0) {
            return teacherList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Teacher with the teacher id, or null.
     */
    @Override
    public Teacher queryTeacherByTeacherId(String id) {
        List<Teacher> teacherList = daoApi.query(Teacher.class, Teacher.SQL_QUERY_BY_TEACHERID, id);
        if (teacherList != null && teacherList.size() > 0) {
            return teacherList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Teacher with the phone number, or null. The number must match the stored
     * text as the query constant compares it.
     */
    @Override
    public Teacher queryTeacherByPhoneNumber(String phoneNumber) {
        List<Teacher> teacherList = daoApi.query(Teacher.class, Teacher.SQL_QUERY_BY_PHONENUMBER, phoneNumber);
        if (teacherList != null && teacherList.size() > 0) {
            return teacherList.get(0);
        }
        return null;
    }

    /**
     * Pages are zero-based with 20 rows each. Page 0 reads rows 1 to 20, and page 3 gives offset
     * 60, which reads rows 61 to 80 in ascending TEACHER_NAME order.
     */
    @Override
    public List<Teacher> queryTeacherByPage(int page) {
        int offset = 20 * page;
        // The offset is bound as a string because rawQuery takes its arguments as a String array.
        String offSetStr = String.valueOf(offset);
        List<Teacher> teacherList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The left join keeps teachers who have no PERSON row with a matching id, and their
            // image path then comes back null. Only name, image path, card number and card status
            // are filled in, so every other Teacher field keeps its default value.
            cursor = daoApi.rawQuery("SELECT a.TEACHER_NAME," +
                            "b.IMAGE_PATH," +
                            "a.ACCESS_CARD_NUMBER," +
                            "a.ACCESS_CARD_STATUS " +
                            "FROM TEACHER a " +
                            "left join PERSON b " +
                            "on a.TEACHER_ID = b.PERSON_ID " +
                            " order by a.TEACHER_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{offSetStr});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String teacherName = cursor.getString(0);
                    String imagePath = cursor.getString(1);
                    String accessCardNumber = cursor.getString(2);
                    int accessCardStatus = cursor.getInt(3);
                    Teacher teacher = new Teacher();
                    teacher.setTeacherName(teacherName);
                    teacher.setImagePath(imagePath);
                    teacher.setAccessCardNumber(accessCardNumber);
                    teacher.setAccessCardStatus(accessCardStatus);
                    teacherList.add(teacher);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryTeacherByPage Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return teacherList;
    }

    /**
     * Counts every teacher row, which a caller can use with the page size. With 45 teachers, pages
     * 0 to 2 hold 20, 20 and 5 rows, and page 3 is empty.
     */
    @Override
    public long queryTeacherCount() {
        long count = daoApi.queryCount(Teacher.class);
        return count;
    }

    /**
     * The name is wrapped in % wildcards for a substring match, so "an" matches any name that
     * contains it. A null name becomes the literal pattern "%null%", and any % or _ inside the
     * name also act as LIKE wildcards. Paging works as in queryTeacherByPage.
     */
    @Override
    public List<Teacher> queryTeacherByName(String name, int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<Teacher> teacherList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = daoApi.rawQuery(
                    "SELECT a.TEACHER_NAME," +
                            "b.IMAGE_PATH," +
                            "a.ACCESS_CARD_NUMBER," +
                            "a.ACCESS_CARD_STATUS " +
                            "FROM TEACHER a " +
                            "left join PERSON b " +
                            "on a.TEACHER_ID = b.PERSON_ID " +
                            "where a.TEACHER_NAME like ? " +
                            " order by a.TEACHER_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{"%" + name + "%", offSetStr});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String teacherName = cursor.getString(0);
                    String imagePath = cursor.getString(1);
                    String accessCardNumber = cursor.getString(2);
                    int accessCardStatus = cursor.getInt(3);
                    Teacher teacher = new Teacher();
                    teacher.setTeacherName(teacherName);
                    teacher.setImagePath(imagePath);
                    teacher.setAccessCardNumber(accessCardNumber);
                    teacher.setAccessCardStatus(accessCardStatus);
                    teacherList.add(teacher);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryTeacherByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teacherList;
    }


    /**
     * Blacklist rows are ordered by CREATE_TIME descending, which follows the sort order of the
     * stored value. Seven columns are read by position in SELECT order into a new BlackPerson, and
     * the offset rule of 20 per page applies.
     */
    @Override
    public List<BlackPerson> queryBlackPersonByPage(int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<BlackPerson> teacherList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "ID," +
                            "NAME," +
                            "SEX," +
                            "IMAGE_TOKEN," +
                            "IMAGE_PATH," +
                            "CREATE_TIME," +
                            "REASON " +
                            "FROM BLACK_PERSON " +
                            " order by CREATE_TIME desc " +
                            "limit 20 offset ? ",
                    new String[]{offSetStr});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    int sex = cursor.getInt(2);
                    String imageTokens = cursor.getString(3);
                    String imagePath = cursor.getString(4);
                    String createTime = cursor.getString(5);
                    String reason = cursor.getString(6);

                    BlackPerson person = new BlackPerson();
                    person.setId(id);
                    person.setName(name);
                    person.setSex(sex);
                    person.setImageToken(imageTokens);
                    person.setImagePath(imagePath);
                    person.setCreateTime(createTime);
                    person.setReason(reason);
                    teacherList.add(person);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryBlackPersonByPage Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return teacherList;
    }

    /**
     * Counts every blacklist row, to pair with queryBlackPersonByPage when working out the number
     * of pages.
     */
    @Override
    public long queryBlackPersonCount() {
        long count = daoApi.queryCount(BlackPerson.class);
        return count;
    }

    /**
     * Substring search on NAME, wrapped in % wildcards as in queryTeacherByName, using the same
     * newest-first order and 20-row paging as queryBlackPersonByPage.
     */
    @Override
    public List<BlackPerson> queryBlackPersonByName(String name, int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<BlackPerson> teacherList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = daoApi.rawQuery(
                    "SELECT " +
                            "ID," +
                            "NAME," +
                            "SEX," +
                            "IMAGE_TOKEN," +
                            "IMAGE_PATH," +
                            "CREATE_TIME," +
                            "REASON " +
                            "FROM BLACK_PERSON " +
                            "where NAME like ? " +
                            "order by CREATE_TIME desc " +
                            "limit 20 offset ? ",
                    new String[]{"%" + name + "%", offSetStr});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String personName = cursor.getString(1);
                    int sex = cursor.getInt(2);
                    String imageTokens = cursor.getString(3);
                    String imagePath = cursor.getString(4);
                    String createTime = cursor.getString(5);
                    String reason = cursor.getString(6);

                    BlackPerson person = new BlackPerson();
                    person.setId(id);
                    person.setName(personName);
                    person.setSex(sex);
                    person.setImageToken(imageTokens);
                    person.setImagePath(imagePath);
                    person.setCreateTime(createTime);
                    person.setReason(reason);
                    teacherList.add(person);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryBlackPersonByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teacherList;
    }

    /**
     * insertOrReplace, so re-sending a teacher with an existing key overwrites the stored row.
     */
    @Override
    public void insertTeacher(Teacher teacher) {
        daoApi.insertOrReplace(teacher);
    }

    /**
     * Removes teachers matched by the same clause that queryTeacherByTeacherId uses.
     */
    @Override
    public void deleteTeacherByTeacherId(String id) {
        daoApi.queryDelete(Teacher.class, Teacher.SQL_QUERY_BY_TEACHERID, id);
    }

    /**
     * Collects column 0 of each row from StudentParent.SQL_QUERY_ALL_STUDETNANDPARENTID, one
     * string per row.
     */
    @Override
    public List<String> queryAllStudentAndParentId() {
        List<String> allStudentAndParentId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(StudentParent.SQL_QUERY_ALL_STUDETNANDPARENTID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    allStudentAndParentId.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllStudentAndParentId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allStudentAndParentId;
    }

    /**
     * Collects column 0 of each row from the _SUB variant of the student-parent id query.
     */
    @Override
    public List<String> queryAllStudentAndParentIdForSub() {
        List<String> allStudentAndParentId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(StudentParent.SQL_QUERY_ALL_STUDETNANDPARENTID_SUB, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    allStudentAndParentId.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllStudentAndParentIdForSub Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allStudentAndParentId;
    }

    /**
     * Returns the DaoApi list unchanged, which may be empty. It runs the same
     * StudentParent.SQL_QUERY_BY_PARENTID query as queryParentByPersonId, so the id is matched as
     * a parent id.
     */
    @Override
    public List<StudentParent> queryStudentByPersonId(String id) {
        return daoApi.query(StudentParent.class, StudentParent.SQL_QUERY_BY_PARENTID, id);
    }

    /**
     * The where test on b.ACCESS_CARD_NUMBER drops any STUDENT_PARENT row without a matching
     * PERSON, so the left join acts as an inner join. The result holds one entry per link row of
     * the card holder, and each entry's card number is set from the argument rather than read from
     * the row.
     */
    @Override
    public List<StudentParent> queryParentByCardNumber(String accessCardNumber) {
        List<StudentParent> studentParentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "a.STUDENT_NAME," +
                            "a.CLASS_NAME," +
                            "a.RELATION_TYPE " +
                            "FROM STUDENT_PARENT a " +
                            "left join PERSON b " +
                            "on a.PARENT_ID = b.PERSON_ID " +
                            "where b.ACCESS_CARD_NUMBER = ? ",
                    new String[]{accessCardNumber});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    int relationType = cursor.getInt(2);
                    StudentParent studentParent = new StudentParent();
                    studentParent.setStudentName(studentName);
                    studentParent.setClassName(className);
                    studentParent.setRelationType(relationType);
                    studentParent.setAccessCardNumber(accessCardNumber);
                    studentParentList.add(studentParent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryParentByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return studentParentList;
    }

    /**
     * Inserts the feature only when no Feature with the same token is stored. It returns
     * DaoApi.insert's result for a new row and 0 when the token already exists, so calling again
     * with the same token writes nothing.
     */
    @Override
    public long insertFeature(Feature feature) {
        List<Feature> featureList = daoApi.query(Feature.class, Feature.SQL_QUERY_BY_TOKEN, feature.getToken());
        if (featureList.size() == 0) {
            return daoApi.insert(feature);
        }
        return 0;
    }

    /**
     * Stores the card with insertOrReplace and narrows the long result to int, which wraps for
     * values above Integer.MAX_VALUE.
     */
    @Override
    public int insertCard(Card card) {
        daoApi.query(Card.class, Card.SQL_QUERY_BY_ID, card.getParentId());
        return (int) daoApi.insertOrReplace(card);
    }

    /**
     * Deletes every Feature with the token, whatever its type.
     */
    @Override
    public void deleteFeatureByToken(String token) {
        daoApi.queryDelete(Feature.class, Feature.SQL_DELETE_BY_TOKEN, token);
    }

    /**
     * Also restricts the delete by feature type. deleteFace passes type 0 and deleteBlacklistFace
     * passes -1, so each of them removes only features of its own type for a token.
     */
    @Override
    public void deleteFeatureByToken(String token, int type) {
        daoApi.queryDelete(Feature.class, Feature.SQL_DELETE_BY_TOKEN_AND_TYPE, token, type);
    }

    @Override
    public void deleteCardByParentId(String parentId) {
        daoApi.queryDelete(Card.class, Card.SQL_DELETE_BY_ID, parentId);
    }

    /**
     * Returns how many Feature rows the query yields for the token, or 0 when DaoApi returns null.
     */
    @Override
    public int queryFeatureByToken(String token) {
        List<Feature> featureList = daoApi.query(Feature.class, Feature.SQL_DELETE_BY_TOKEN, token);
        if (featureList == null) {
            return 0;
        }
        return featureList.size();
    }

    /**
     * Filters features by the type number, the same number the typed delete uses (0 in deleteFace,
     * -1 in deleteBlacklistFace).
     */
    @Override
    public List<Feature> queryAllFeature(int type) {
        return daoApi.query(Feature.class, Feature.SQL_QUERY_TYPE, type);
    }

    /**
     * Loads every stored Card with no filter.
     */
    @Override
    public List<Card> queryAllCard() {
        List<Card> cards = daoApi.queryAll(Card.class);
        return cards;
    }

    /**
     * Counts every Feature row, of all types.
     */
    @Override
    public long queryFeatureCount() {
        long featureCount = daoApi.queryCount(Feature.class);
        return featureCount;
    }

    /**
     * Returns the DaoApi list of link rows for the parent id directly, possibly empty.
     */
    @Override
    public List<StudentParent> queryParentByPersonId(String id) {
        return daoApi.query(StudentParent.class, StudentParent.SQL_QUERY_BY_PARENTID, id);
    }

    /**
     * Uses the same join as queryParentByCardNumber but matches on PHONE_NUMBER, so the left join
     * again acts as an inner join. It also returns the person name, class id, student id and
     * b.PERSON_ID, and PERSON_ID is stored as the parent id. The phone number on each result comes
     * from the argument.
     */
    @Override
    public List<StudentParent> queryParentByPhoneNumber(String phoneNumber) {
        List<StudentParent> studentParentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "a.STUDENT_NAME," +
                            "a.CLASS_NAME," +
                            "a.RELATION_TYPE," +
                            "b.PERSON_NAME," +
                            "a.CLASS_ID," +
                            "a.STUDENT_ID," +
                            "b.PERSON_ID " +
                            "FROM STUDENT_PARENT a " +
                            "left join PERSON b " +
                            "on a.PARENT_ID = b.PERSON_ID " +
                            "where b.PHONE_NUMBER = ? ",
                    new String[]{phoneNumber});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    int relationType = cursor.getInt(2);
                    String personName = cursor.getString(3);
                    String classId = cursor.getString(4);
                    String studentId = cursor.getString(5);
                    String personId = cursor.getString(6);
                    StudentParent studentParent = new StudentParent();
                    studentParent.setStudentName(studentName);
                    studentParent.setClassName(className);
                    studentParent.setRelationType(relationType);
                    studentParent.setPhoneNumber(phoneNumber);
                    studentParent.setPersonName(personName);
                    studentParent.setClassId(classId);
                    studentParent.setStudentId(studentId);
                    studentParent.setParentId(personId);
                    studentParentList.add(studentParent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryParentByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentParentList;
    }

    /**
     * Returns the first Student with the student id, or null.
     */
    @Override
    public Student queryStudentById(String studentId) {
        List<Student> studentList = daoApi.query(Student.class, Student.SQL_QUERY_BY_STUDENTID, studentId);
        if (studentList != null && studentList.size() > 0) {
            return studentList.get(0);
        }
        return null;
    }

    /**
     * Returns the first Student with the card number, or null. This runs separately from the
     * teacher and person card lookups.
     */
    @Override
    public Student queryStudentByCardNumber(String cardNumber) {
        List<Student> studentList = daoApi.query(Student.class, Student.SQL_QUERY_BY_CARDNUMBER, cardNumber);
        if (studentList != null && studentList.size() > 0) {
            return studentList.get(0);
        }
        return null;
    }

    /**
     * Returns one result per STUDENT_PARENT row, ordered by student name and 20 per page from a
     * zero-based page. A parent linked through two rows appears twice, and a missing PERSON row
     * leaves the image and card fields null.
     */
    @Override
    public List<StudentParent> queryParentByPage(int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<StudentParent> studentParentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "a.STUDENT_NAME," +
                            "a.CLASS_NAME," +
                            "a.RELATION_TYPE," +
                            "b.IMAGE_PATH," +
                            "b.ACCESS_CARD_NUMBER," +
                            "b.ACCESS_CARD_STATUS " +
                            "FROM STUDENT_PARENT a " +
                            "left join PERSON b " +
                            "on a.PARENT_ID = b.PERSON_ID " +
                            " order by a.STUDENT_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{offSetStr});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    int relationType = cursor.getInt(2);
                    String imagePath = cursor.getString(3);
                    String accessCardNumber = cursor.getString(4);
                    int accessCardStatus = cursor.getInt(5);
                    StudentParent studentParent = new StudentParent();
                    studentParent.setStudentName(studentName);
                    studentParent.setClassName(className);
                    studentParent.setRelationType(relationType);
                    studentParent.setImagePath(imagePath);
                    studentParent.setAccessCardNumber(accessCardNumber);
                    studentParent.setAccessCardStatus(accessCardStatus);
                    studentParentList.add(studentParent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryParentByPage Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentParentList;
    }

    /**
     * Reads the STUDENT table alone, sorted by name and 20 per page. Only five fields are filled
     * on each Student.
     */
    @Override
    public List<Student> queryStudentByPage(int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<Student> studentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "STUDENT_NAME," +
                            "CLASS_NAME," +
                            "IMAGE_PATH," +
                            "ACCESS_CARD_NUMBER," +
                            "ACCESS_CARD_STATUS " +
                            "FROM STUDENT " +
                            " order by STUDENT_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{offSetStr});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    String imagePath = cursor.getString(2);
                    String accessCardNumber = cursor.getString(3);
                    int accessCardStatus = cursor.getInt(4);
                    Student student = new Student();
                    student.setStudentName(studentName);
                    student.setClassName(className);
                    student.setImagePath(imagePath);
                    student.setAccessCardNumber(accessCardNumber);
                    student.setAccessCardStatus(accessCardStatus);
                    studentList.add(student);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryStudentByPage Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentList;
    }

    /**
     * Counts STUDENT_PARENT link rows, not distinct parents, so it matches the row count that
     * queryParentByPage steps through.
     */
    @Override
    public long queryParentCount() {
        long count = daoApi.queryCount(StudentParent.class);
        return count;
    }

    /**
     * Counts every Student row, to pair with queryStudentByPage.
     */
    @Override
    public long queryStudentCount() {
        long count = daoApi.queryCount(Student.class);
        return count;
    }

    /**
     * The search term is matched against a.STUDENT_NAME, so this finds parent links by the child's
     * name. Paging and ordering are the same as queryParentByPage.
     */
    @Override
    public List<StudentParent> queryParentByName(String value, int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<StudentParent> studentParentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "a.STUDENT_NAME," +
                            "a.CLASS_NAME," +
                            "a.RELATION_TYPE," +
                            "b.IMAGE_PATH," +
                            "b.ACCESS_CARD_NUMBER," +
                            "b.ACCESS_CARD_STATUS " +
                            "FROM STUDENT_PARENT a " +
                            "left join PERSON b " +
                            "on a.PARENT_ID = b.PERSON_ID " +
                            "where a.STUDENT_NAME like ? " +
                            " order by a.STUDENT_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{"%" + value + "%", offSetStr});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    int relationType = cursor.getInt(2);
                    String imagePath = cursor.getString(3);
                    String accessCardNumber = cursor.getString(4);
                    int accessCardStatus = cursor.getInt(5);
                    StudentParent studentParent = new StudentParent();
                    studentParent.setStudentName(studentName);
                    studentParent.setClassName(className);
                    studentParent.setRelationType(relationType);
                    studentParent.setImagePath(imagePath);
                    studentParent.setAccessCardNumber(accessCardNumber);
                    studentParent.setAccessCardStatus(accessCardStatus);
                    studentParentList.add(studentParent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryParentByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentParentList;
    }

    /**
     * Substring search on STUDENT_NAME with the same 20-row paging and name order as
     * queryStudentByPage.
     */
    @Override
    public List<Student> queryStudentByName(String value, int page) {
        int offset = 20 * page;
        String offSetStr = String.valueOf(offset);
        List<Student> studentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "STUDENT_NAME," +
                            "CLASS_NAME," +
                            "IMAGE_PATH," +
                            "ACCESS_CARD_NUMBER," +
                            "ACCESS_CARD_STATUS " +
                            "FROM STUDENT " +
                            "where STUDENT_NAME like ? " +
                            " order by STUDENT_NAME asc " +
                            "limit 20 offset ? ",
                    new String[]{"%" + value + "%", offSetStr});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String studentName = cursor.getString(0);
                    String className = cursor.getString(1);
                    String imagePath = cursor.getString(2);
                    String accessCardNumber = cursor.getString(3);
                    int accessCardStatus = cursor.getInt(4);
                    Student student = new Student();
                    student.setStudentName(studentName);
                    student.setClassName(className);
                    student.setImagePath(imagePath);
                    student.setAccessCardNumber(accessCardNumber);
                    student.setAccessCardStatus(accessCardStatus);
                    studentList.add(student);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryStudentByName Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentList;
    }


    /**
     * insertOrReplace, so a link row with an existing key is overwritten.
     */
    @Override
    public void insertParent(StudentParent studentParent) {
        daoApi.insertOrReplace(studentParent);
    }

    /**
     * insertOrReplace, so re-sending a student with an existing key replaces the stored row.
     */
    @Override
    public void insertStudent(Student student) {
        daoApi.insertOrReplace(student);
    }

    /**
     * A plain insert, not insertOrReplace, so each call adds a new history row. The entity's
     * toString goes to the debug log first, and DaoApi.insert's result is returned unchanged.
     */
    @Override
    public long insertHistory(History history) {
        Log.d("insertHistory", history.toString());
        return daoApi.insert(history);
    }

    /**
     * Binds one %value% pattern to History.SQL_QUERY_BY_NAME_OR_TYPE and fetches the given page at
     * 20 rows per page through DaoApi.queryPage.
     */
    @Override
    public List<History> queryHistoryByNameOrType(String value, int page) {
        return daoApi.queryPage(History.class, page, 20, History.SQL_QUERY_BY_NAME_OR_TYPE, "%" + value + "%");
    }

    /**
     * Builds a where-clause string instead of binding arguments. It joins a ROLE_TYPE_ID substring
     * test and a NAME substring test with "and", leaving out either one whose argument is null or
     * empty. For name O'Neil and role 3 it produces ROLE_TYPE_ID like '%3%' and NAME like
     * '%O''Neil%', and the LIKE on 3 also matches 13 or 30. The page is passed on unchanged, with
     * Timestamp as the order property.
     */
    @Override
    public List<History> queryHistoryByNameOrType(String name, String roleTypeId, int page) {
        String value = "";
        // single quotes are doubled so the values stay inside the SQL string literals
        if (!TextUtils.isEmpty(roleTypeId)) {
            value += "ROLE_TYPE_ID like '%" + roleTypeId.replace("'", "''") + "%'";
        }
        if (!TextUtils.isEmpty(name)) {
            String escapedName = name.replace("'", "''");
            // value is still empty here only when no role filter was added, and that decides
            // whether the name test needs a leading "and".
            if (TextUtils.isEmpty(value)) {
                value += "NAME like '%" + escapedName + "%'";
            } else {
                value += " and NAME like '%" + escapedName + "%'";
            }
        }
        return daoApi.queryPage(History.class, page, 20, value, HistoryDao.Properties.Timestamp);
    }

    /**
     * Always asks queryPage for page 0 with a size of 20, so at most 20 matching rows come back on
     * each call.
     */
    @Override
    public List<History> queryHistoryByIsUpdate(long isUpdate) {
        return daoApi.queryPage(History.class, 0, 20, History.SQL_QUERY_BY_ISUPDATE, isUpdate);
    }

    /**
     * Builds a where-clause string from up to five filters in a fixed order: name, upload state,
     * role type, start time and end time. Each step appends either the bare condition or " and "
     * plus the condition, depending on whether value is still empty, so the clause never begins
     * with "and". isUpdate and roleTypeId are ints and are written in without quotes.
     */
    @Override
    public List<History> queryHistoryByNameAndIsUpdateAndTime(String name, int isUpdate, int roleTypeId, String startTime, String endTime, int page) {
        String value = "";
        Log.d("查询条件", "name:" + name + "isUpdate:" + isUpdate + "roleType:" + roleTypeId +
                "startDate:" + startTime + "endDate:" + endTime + "page:" + page);
        if (!TextUtils.isEmpty(name)) {
            // single quotes are doubled so the name stays inside the SQL string literal
            String escapedName = name.replace("'", "''");
            if (TextUtils.isEmpty(value)) {
                value += "NAME like '%" + escapedName + "%'";
            } else {
                value += " and NAME like '%" + escapedName + "%'";
            }
        }

        // 2 means any upload state
        if (!String.valueOf(isUpdate).equals("") && isUpdate != 2) {
            if (TextUtils.isEmpty(value)) {
                value += "IS_UPDATE=" + isUpdate;
            } else {
                value += " and IS_UPDATE=" + isUpdate;
            }
        }

        // When isUpdate is 2, a 1=1 term is added instead of an IS_UPDATE test. With an empty
        // name, isUpdate 2, roleTypeId 0 and no dates, the clause ends up as 1=1 and 1=1, which
        // matches every row.
        if (String.valueOf(isUpdate).equals("") || isUpdate == 2) {
            if (TextUtils.isEmpty(value)) {
                value += "1=1";
            } else {
                value += " and 1=1";
            }
        }

        // 0 means any role type
        if (!String.valueOf(roleTypeId).equals("") && roleTypeId != 0) {
            if (TextUtils.isEmpty(value)) {
                value += "ROLE_TYPE_ID=" + roleTypeId;
            } else {
                value += " and ROLE_TYPE_ID=" + roleTypeId;
            }
        }

        if (String.valueOf(roleTypeId).equals("") || roleTypeId == 0) {
            if (TextUtils.isEmpty(value)) {
                value += "1=1";
            } else {
                value += " and 1=1";
            }
        }

        // Both dates pass through DateUtils.dateToStamp and are compared with TIMESTAMP
        // inclusively at each end. For name Li, isUpdate 0, roleTypeId 3 and a start date only,
        // the clause is NAME like '%Li%' and IS_UPDATE=0 and ROLE_TYPE_ID=3 and TIMESTAMP>=
        // followed by that stamp.
        if (!TextUtils.isEmpty(startTime)) {
            long timestamp = DateUtils.dateToStamp(startTime);
            if (TextUtils.isEmpty(value)) {
                value += "TIMESTAMP>=" + timestamp;
            } else {
                value += " and TIMESTAMP>=" + timestamp;
            }
        }
        if (!TextUtils.isEmpty(endTime)) {
            long timestamp = DateUtils.dateToStamp(endTime);
            if (TextUtils.isEmpty(value)) {
                value += "TIMESTAMP<=" + timestamp;
            } else {
                value += " and TIMESTAMP<=" + timestamp;
            }
        }
        Log.d("SQL", value);
        // This method takes a one-based page and shifts it before calling queryPage. Page 1
        // becomes 0 and page 3 becomes 2, while page 0 would become -1. The other history pagers
        // pass their page through unchanged.
        int actpage = page - 1;
        List<History> resultList = daoApi.queryPage(History.class, actpage, 20, value, HistoryDao.Properties.Timestamp);
        return resultList;
    }

    /**
     * Unpaged, so every history row with that isUpdate value is loaded at once.
     */
    @Override
    public List<History> queryAllHistoryByIsupdate(int isUpdate) {
        return daoApi.query(History.class, History.SQL_QUERY_BY_ISUPDATE, isUpdate);
    }

    /**
     * Loads the full list of matches for the upload state and time range and returns only its
     * size. The times are bound as the strings given.
     */
    @Override
    public int queryAllHistoryByIsupdateAndTime(int isUpdate, String startTime, String endTime) {
        return daoApi.query(History.class, History.SQL_QUERY_BY_ISUPDATE_AND_TIME, isUpdate, startTime, endTime).size();
    }

    /**
     * Binds Constants.RETRY_COUNT_MAX and 0 to the retry-count query and returns every match
     * unpaged.
     */
    @Override
    public List<History> queryAllHistoryByIsupdate() {
        return daoApi.query(History.class, History.SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE_RETRYCOUNT2, Constants.RETRY_COUNT_MAX, 0);
    }

    /**
     * Returns the first 20 matches of the retry-count query constant, using
     * HistoryDao.Properties.Time as the order property.
     */
    @Override
    public List<History> queryAllHistoryByIsupdateDESC() {
        String value = History.SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE_RETRYCOUNT;
        return daoApi.queryPage(History.class, 0, 20, value, HistoryDao.Properties.Time);
    }

    /**
     * The page size comes from the iotUploadCount preference. The cast needs an Integer stored
     * there, and a missing value fails with a NullPointerException on unboxing before any query
     * runs.
     */
    @Override
    public List<History> queryAllHistoryByIsuploadImgDESC() {
        String value = History.SQL_QUERY_BY_TIMESTAMP_AND_ISIMGUPLOAD;
        int uploadCount = (Integer) SpUtils.getKey("iotUploadCount");
        return daoApi.queryPage(History.class, 0, uploadCount, value, HistoryDao.Properties.Time);
    }

    /**
     * Pages 20 history rows at a time through queryPageOrderDesc, with Timestamp as the sort
     * property.
     */
    @Override
    public List<History> queryAllHistory(int page) {
        return daoApi.queryPageOrderDesc(History.class, page, 20, HistoryDao.Properties.Timestamp);
    }

    /**
     * Reads every HISTORY row, unpaged, into FaceLogBean objects. Only person id, name, role type,
     * similarity, time, temperature and the two upload flags are copied. The image columns are
     * selected but never set on the bean.
     */
    @Override
    public List<FaceLogInfo.FaceLogBean> queryAllHistory() {
        List<FaceLogInfo.FaceLogBean> allHistory = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT " +
                            "PERSON_ID," +
                            "NAME," +
                            "ROLE_TYPE_ID," +
                            "SIMILARITY," +
                            "TIME," +
                            "TEMPERATURE," +
                            "IMAGE_URL," +
                            "IMAGE_TOKEN," +
                            "LIB_PATH," +
                            "IS_UPDATE," +
                            "IS_IMG_UPLOAD " +
                            "FROM HISTORY",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String personId = cursor.getString(0);
                    String name = cursor.getString(1);
                    String roleTypeId = cursor.getString(2);
                    String similarity = cursor.getString(3);
                    String time = cursor.getString(4);
                    float temperature = cursor.getFloat(5);
                    cursor.getString(6);
                    int isUpdate = cursor.getInt(9);
                    int isImgUpload = cursor.getInt(10);
                    // Rounds the temperature to one decimal by formatting and then parsing it
                    // back, so 36.56 becomes "36.6" and then 36.6f. Locale.US keeps the decimal
                    // separator a dot, which Float.parseFloat requires.
                    String format = String.format(Locale.US, "%.1f", temperature);
                    temperature = Float.parseFloat(format);
                    FaceLogInfo.FaceLogBean faceLogBean = new FaceLogInfo.FaceLogBean();
                    faceLogBean.setPersonId(personId);
                    faceLogBean.setPersonName(name);
                    // ROLE_TYPE_ID and SIMILARITY are read as text and parsed here. A row with a
                    // null or non-numeric value throws, the catch below ends the loop, and only
                    // the rows before it are returned.
                    faceLogBean.setRoleType(Integer.parseInt(roleTypeId));
                    faceLogBean.setScore(Float.parseFloat(similarity));
                    faceLogBean.setSignInTime(time);
                    faceLogBean.setTemperature(temperature);
                    faceLogBean.setIsUpdate(isUpdate);
                    faceLogBean.setIsImgUpload(isImgUpload);
                    allHistory.add(faceLogBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllPerson Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allHistory;
    }

    /**
     * Counts every history row regardless of upload state.
     */
    @Override
    public long queryHistoryCount() {
        return daoApi.queryCount(History.class);
    }

    /**
     * Returns the first History with the upload id, or null.
     */
    @Override
    public History queryHistoryByUploadId(String uploadId) {
        List<History> historyList = daoApi.query(History.class, History.SQL_QUERY_BY_UPLOADID, uploadId);
        if (historyList != null && historyList.size() > 0) {
            return historyList.get(0);
        }
        return null;
    }

    /**
     * Deletes link rows matched by StudentParent.SQL_QUERY_BY_STUDENTANDPARENTID with the single
     * id given.
     */
    @Override
    public void deleteParentByStudentAndParentId(String id) {
        daoApi.queryDelete(StudentParent.class, StudentParent.SQL_QUERY_BY_STUDENTANDPARENTID, id);
    }

    /**
     * Deletes Student rows matched by Student.SQL_QUERY_BY_STUDENT with the given id.
     */
    @Override
    public void deleteStudentById(String id) {
        daoApi.queryDelete(Student.class, Student.SQL_QUERY_BY_STUDENT, id);
    }

    /**
     * Runs the same query as queryAllStudentAndParentId and returns the same column 0 list.
     */
    @Override
    public List<String> queryAllParentAndParentId() {
        List<String> allStudentAndParentId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(StudentParent.SQL_QUERY_ALL_STUDETNANDPARENTID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    allStudentAndParentId.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllStudentAndParentId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allStudentAndParentId;
    }

    /**
     * Collects column 0 of each row from Student.SQL_QUERY_ALL_STUDET, one string per row.
     */
    @Override
    public List<String> queryAllStudent() {
        List<String> allStudentId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Student.SQL_QUERY_ALL_STUDET, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    allStudentId.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllStudentById Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allStudentId;
    }

    /**
     * Runs the same _SUB query as queryAllStudentAndParentIdForSub and returns the same list.
     */
    @Override
    public List<String> queryAllParentAndParentIdForSub() {
        List<String> allStudentAndParentId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(StudentParent.SQL_QUERY_ALL_STUDETNANDPARENTID_SUB, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    allStudentAndParentId.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllStudentAndParentIdForSub Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allStudentAndParentId;
    }

    /**
     * Saves changes to a History entity through DaoApi.update, unlike insertHistory, which always
     * adds a new row.
     */
    @Override
    public void updateHistory(History history) {
        daoApi.update(history);
    }

    /**
     * The timestamp is bound as a string, and every matching row is returned unpaged.
     */
    @Override
    public List<History> queryHistoryByTimestamp(String timestamp) {
        return daoApi.query(History.class, History.SQL_QUERY_BY_TIMESTAMP, timestamp);
    }

    /**
     * The same timestamp binding, with the upload condition held in
     * History.SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE.
     */
    @Override
    public List<History> queryHistoryByTimestampAndIsupdate(String timestamp) {
        return daoApi.query(History.class, History.SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE, timestamp);
    }

    /**
     * Returns every history row matched by the parent id query, unpaged.
     */
    @Override
    public List<History> queryHistoryByParentId(String parentId) {
        return daoApi.query(History.class, History.SQL_QUERY_BY_PARENTID, parentId);
    }

    /**
     * Deletes the given entities in one DaoApi.deleteInTx call. Any exception is logged and not
     * rethrown, so the caller gets no sign of whether the rows were removed.
     */
    @Override
    public void deleteHistory(List<History> all) {

        try {
            daoApi.deleteInTx(all);
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "deleteHistory Exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * Removes history rows for the face token using History.SQL_DELETE_FACETOKEN.
     */
    @Override
    public void deleteHistoryByToken(String faceToken) {
        daoApi.queryDelete(History.class, History.SQL_DELETE_FACETOKEN, faceToken);
    }

    /**
     * Removes history rows for the token using the clause that also checks type, which
     * deleteBlacklistFace uses.
     */
    @Override
    public void deleteBlacklistHistoryByToken(String faceToken) {
        daoApi.queryDelete(History.class, History.SQL_DELETE_FACETOKEN_AND_TYPE, faceToken);
    }

    public void insertReportFailedData() {

    }

    /**
     * Removes a face token's type-0 features, its history rows and its Person row inside one
     * callInTx call. The lambda returns null only because callInTx expects a result. Exceptions
     * are logged and swallowed, so the caller is not told of a failure.
     */
    @Override
    public void deleteFace(String faceToken) {

        try {
            daoApi.callInTx(() -> {
                deleteFeatureByToken(faceToken, 0);
                deleteHistoryByToken(faceToken);
                deletePersonByImageToken(faceToken);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "deleteFace Exception:" + exception + "\n errorReason:" + errorReason);
        }

    }

    /**
     * The blacklist counterpart of deleteFace. It deletes type -1 features, the typed history rows
     * and the BlackPerson row for the token in one callInTx call, with the same log-and-swallow
     * handling.
     */
    @Override
    public void deleteBlacklistFace(String faceToken) {

        try {
            daoApi.callInTx(() -> {
                deleteFeatureByToken(faceToken, -1);
                deleteBlacklistHistoryByToken(faceToken);
                deleteBlackPersonByImageToken(faceToken);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "deleteBlacklistFace Exception:" + exception + "\n errorReason:" + errorReason);
        }


    }

    /**
     * Collects column 0 of each row from Advertisement.SQL_QUERY_ALL_ID, one string per row.
     */
    @Override
    public List<String> queryAllAdId() {
        List<String> adIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(Advertisement.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    adIds.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllAdId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adIds;
    }

    /**
     * Returns the first Advertisement with the id, or null.
     */
    @Override
    public Advertisement queryAd(String id) {
        List<Advertisement> advertisements = daoApi.query(Advertisement.class, Advertisement.SQL_QUERY_BY_ID, id);
        if (advertisements != null && advertisements.size() > 0) {
            return advertisements.get(0);
        }
        return null;
    }

    /**
     * Keeps only ads that have a plan whose BEGIN_TIME to END_TIME range includes today's local
     * date and that have a non-empty PATH, so the left join acts as an inner join.
     * date('now','localtime') yields year-month-day text, so the plan times must compare correctly
     * as text in that form. An ad with two plans covering today appears twice.
     */
    @Override
    public ArrayList<Advertisement> queryTodayAd() {
        ArrayList<Advertisement> adTodayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("SELECT a.*,b.BEGIN_TIME,b.END_TIME FROM ADVERTISEMENT a left join AD_PLAN b on a.ID = b.AD_ID  where date('now','localtime') between b.BEGIN_TIME and b.END_TIME and length(a.PATH) > 0 ",
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indices 4 and 5 fall on BEGIN_TIME and END_TIME only while the ADVERTISEMENT
                    // table has exactly four columns in this order, because a.* comes first in the
                    // select list.
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String url = cursor.getString(2);
                    String path = cursor.getString(3);
                    String beginTime = cursor.getString(4);
                    String endTime = cursor.getString(5);
                    Advertisement advertisement = new Advertisement(id, name, url, path);
                    advertisement.setBeginTime(beginTime);
                    advertisement.setEndTime(endTime);
                    adTodayList.add(advertisement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryTodayAd Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adTodayList;
    }

    /**
     * insertOrReplace, so an ad with an existing id is overwritten.
     */
    @Override
    public void insertAd(Advertisement advertisement) {
        daoApi.insertOrReplace(advertisement);
    }

    /**
     * Deletes Advertisement rows matched by Advertisement.SQL_QUERY_BY_ID with the given id.
     */
    @Override
    public void deleteAd(String id) {
        daoApi.queryDelete(Advertisement.class, Advertisement.SQL_QUERY_BY_ID, id);
    }

    /**
     * Collects column 0 of each row from AdPlan.SQL_QUERY_ALL_ID, one string per row.
     */
    @Override
    public List<String> queryAllAdPlanId() {
        List<String> adPaanIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(AdPlan.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    adPaanIds.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllAdPlanId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adPaanIds;
    }

    /**
     * insertOrReplace, so a plan with an existing key replaces the stored one.
     */
    @Override
    public void insertAdPlan(AdPlan adPlan) {
        daoApi.insertOrReplace(adPlan);
    }

    /**
     * Deletes AdPlan rows matched by AdPlan.SQL_QUERY_BY_ID with the given id.
     */
    @Override
    public void deleteAdPlan(String id) {
        daoApi.queryDelete(AdPlan.class, AdPlan.SQL_QUERY_BY_ID, id);
    }

    /**
     * Empties AD_PLAN and then ADVERTISEMENT inside one callInTx call. A failure is only logged;
     * no stack trace is printed here.
     */
    @Override
    public void clearAd() {
        try {
            daoApi.callInTx(() -> {
                daoApi.deleteAll(AdPlan.class);
                daoApi.deleteAll(Advertisement.class);
                return null;
            });
        } catch (Exception e) {
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "clearAd Exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * Collects column 0 of each row from ClassType.SQL_QUERY_ALL_ID, one string per row.
     */
    @Override
    public List<String> queryAllClassTypeId() {
        List<String> allClassTypeId = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery(ClassType.SQL_QUERY_ALL_ID, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String classTypeId = cursor.getString(0);
                    allClassTypeId.add(classTypeId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "queryAllClassTypeId Exception:" + exception + "\n errorReason:" + errorReason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allClassTypeId;
    }

    /**
     * insertOrReplace, so a class type with an existing key is overwritten.
     */
    @Override
    public void insertClassType(ClassType classType) {
        daoApi.insertOrReplace(classType);
    }

    /**
     * Returns the first ClassType with the id, or null.
     */
    @Override
    public ClassType queryClassTypeById(String id) {
        List<ClassType> classTypes = daoApi.query(ClassType.class, ClassType.SQL_QUERY_BY_ID, id);
        if (classTypes != null && classTypes.size() > 0) {
            return classTypes.get(0);
        }
        return null;
    }

    /**
     * Finds the class types linked to the parent's STUDENT_PARENT rows and returns the smallest
     * non-empty OPEN_TIME in text order from the first cursor row. It returns an empty string when
     * nothing matches or when the query throws.
     */
    @Override
    public String queryOpenTimeByPersonId(String personId) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("select b.OPEN_TIME from student_parent a left join class_type b on a.CLASS_TYPE_ID=b.ID where length(b.OPEN_TIME)>0 and a.PARENT_ID = ? order by b.OPEN_TIME asc ",
                    new String[]{personId});
            // moveToFirst returns false on an empty result, which leaves value as the empty
            // string.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * The same earliest OPEN_TIME lookup as queryOpenTimeByPersonId, but reached through the
     * STUDENT row's CLASS_TYPE_ID. It also returns an empty string when nothing matches.
     */
    @Override
    public String queryOpenTimeByStudentId(String studentId) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = daoApi.rawQuery("select b.OPEN_TIME from student a left join class_type b on a.CLASS_TYPE_ID=b.ID where length(b.OPEN_TIME)>0 and a.STUDENT_ID = ? order by b.OPEN_TIME asc ",
                    new String[]{studentId});
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Deletes ClassType rows matched by ClassType.SQL_QUERY_BY_ID with the given id.
     */
    @Override
    public void deleteClassType(String id) {
        daoApi.queryDelete(ClassType.class, ClassType.SQL_QUERY_BY_ID, id);
    }

    /**
     * Deletes every class type directly, with no callInTx wrapper and no catch, so a failure
     * reaches the caller.
     */
    @Override
    public void clearClassType() {
        daoApi.deleteAll(ClassType.class);
    }

    /**
     * Clears seven tables of person, face and card data (Feature, Person, BlackPerson, Teacher,
     * StudentParent, Student and Card) in one callInTx call. History, advertisements, ad plans and
     * class types are kept. Failures are logged and swallowed.
     */
    @Override
    public void clearFaceDb() {
        LogUtil.i(DatabaseImpl.class, "DatabaseImpl clearFaceDb");
        try {
            daoApi.callInTx(() -> {
                daoApi.deleteAll(Feature.class);
                daoApi.deleteAll(Person.class);
                daoApi.deleteAll(BlackPerson.class);
                daoApi.deleteAll(Teacher.class);
                daoApi.deleteAll(StudentParent.class);
                daoApi.deleteAll(Student.class);
                daoApi.deleteAll(Card.class);
                return null;
            });
        } catch (Exception e) {
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "clearFaceDb Exception:" + exception + "\n errorReason:" + errorReason);
        }

    }

    /**
     * Clears the same tables as clearFaceDb plus History, Advertisement, AdPlan and ClassType,
     * eleven tables in one callInTx call, with the same log-only failure handling.
     */
    @Override
    public void clearAllDb() {
        LogUtil.i(DatabaseImpl.class, "DatabaseImpl clearAllDb");
        try {
            daoApi.callInTx(() -> {
                daoApi.deleteAll(Feature.class);
                daoApi.deleteAll(Person.class);
                daoApi.deleteAll(BlackPerson.class);
                daoApi.deleteAll(Teacher.class);
                daoApi.deleteAll(StudentParent.class);
                daoApi.deleteAll(History.class);
                daoApi.deleteAll(Advertisement.class);
                daoApi.deleteAll(AdPlan.class);
                daoApi.deleteAll(ClassType.class);
                daoApi.deleteAll(Student.class);
                daoApi.deleteAll(Card.class);
                return null;
            });
        } catch (Exception e) {
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(DatabaseImpl.class, "clearAllDb Exception:" + exception + "\n errorReason:" + errorReason);
        }

    }
}
