/*
 * Checks the Database interface against DatabaseImpl backed by SQLite: each test inserts rows
 * through the insert methods, reads them back through the query methods, and asserts on counts,
 * order, paging, joins between tables and what deletes or clears leave behind. The asserted
 * counts, such as 45 teachers or one history row, hold only if every test starts on empty tables,
 * so setUp binds the instance to the application Robolectric created for that test before any
 * call. The private factories at the end fill every constructor argument a test does not care
 * about with a fixed value, so each test states only the fields it checks. names and listOf turn
 * results into string lists that can be compared with assertEquals.
 */
package com.dormenix.doorscontroller.dao.dbmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormenix.doorscontroller.dao.AdPlan;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.Card;
import com.dormenix.doorscontroller.dao.ClassType;
import com.dormenix.doorscontroller.dao.Feature;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.PersonStatus;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.entity.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The database rules the person lists, the history screen, the person sync, the
 * sign-in uploads and the ad screen rest on, through DatabaseImpl on a real SQLite file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseImplTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes the
     * multiplication long, so multiples such as 10 * DAY added to the current time stay in long
     * arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Database db;

    @Before
    public void setUp() {
        // init runs before every test so the insert and query calls below work against this test's
        // application.
        db = DatabaseImpl.getInstance();
        db.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void syncedPersonCardAndFeatureRoundTrip() {
        db.insertPerson(person("p1", "Wang", Person.ROLE_TYPE_PARENT, "tok1", "0001"));
        // p1 is a parent with card 0001, and s1 is a substitute with no card. Further down, the
        // person-id list and the substitute-id list must each name exactly one of them.
        db.insertPerson(person("s1", "Sub", Person.ROLE_TYPE_SUBSTITUTE, "tok2", null));
        db.insertCard(new Card("p1", "0001", 0));
        // a second sync replaces the row with the same id
        Person again = person("p1", "Wang Wei", Person.ROLE_TYPE_PARENT, "tok1", "0001");
        // The replacing row carries DOWNLOAD_SUCCESS, while person() starts every row at
        // DOWNLOAD_FAIL. The status check further down therefore shows that the second insert's
        // fields won.
        again.setDownloadStatus(Person.DOWNLOAD_SUCCESS);
        db.insertPerson(again);

        // The same person is reached by id, by image token and by card number. The CARD row links
        // back to it through its parent id.
        assertEquals("Wang Wei", db.queryPersonByPersonId("p1").getPersonName());
        assertEquals("p1", db.queryPersonByImageToken("tok1").getPersonId());
        assertEquals("p1", db.queryPersonByCardNumber("0001").getPersonId());
        assertEquals("p1", db.queryCardByCardNumber("0001").getParentId());
        assertNull(db.queryPersonByPersonId("nobody"));
        // Only p1 is listed although two persons exist: s1, with the substitute role, shows up in
        // the substitute list instead.
        assertEquals(listOf("p1"), db.queryAllPersonId());
        assertEquals(listOf("s1"), db.queryAllSubstituteId());
        assertEquals(Person.DOWNLOAD_SUCCESS, statusOf(db, "p1"));

        Feature feature = feature("tok1", Feature.TYPE_NORMAL, new byte[]{1, 2, 3});
        // A new feature gives a positive result. Inserting the same token again returns 0.
        assertTrue(db.insertFeature(feature) > 0);
        // a token already stored is not stored twice
        assertEquals(0, db.insertFeature(feature("tok1", Feature.TYPE_NORMAL, new byte[]{9})));
        List<Feature> normal = db.queryAllFeature(Feature.TYPE_NORMAL);
        assertEquals(1, normal.size());
        // The first bytes {1, 2, 3} survive, so the duplicate insert with {9} changed nothing.
        assertArrayEquals(new byte[]{1, 2, 3}, normal.get(0).getFeature());
        // The token lookup is compared with the count 1, not with a row.
        assertEquals(1, db.queryFeatureByToken("tok1"));
        // Features are kept apart by type: the normal one does not appear in the blacklist query.
        assertEquals(0, db.queryAllFeature(Feature.TYPE_BLACKLIST).size());

        // Once the card is deleted by parent id, the lookup by parent id gives null.
        db.deleteCardByParentId("p1");
        assertNull(db.queryCardByParentId("p1"));
    }

    @Test
    public void personListsPageTwentyAndSearchByName() {
        // Inserts 45 teachers, ids t01..t45 and names T01..T45. %02d zero-pads the numbers, so
        // text order matches numeric order, and the page and search checks depend on that.
        for (int i = 1; i <= 45; i++) {
            String id = String.format(Locale.US, "t%02d", i);
            Teacher teacher = new Teacher(id, String.format(Locale.US, "T%02d", i), null, 0, null, "");
            db.insertTeacher(teacher);
        }
        // A PERSON row with the teacher's id t01 carries the photo path. The first page is
        // expected to show that path on T01, so the teacher list picks up the path from PERSON by
        // id.
        Person photo = person("t01", "T01", Person.ROLE_TYPE_TEACHER, "tok", null);
        photo.setImagePath("/lib/t01.jpg");
        db.insertPerson(photo);

        // Teacher pages count from 0 and hold 20 rows. Page 0 holds T01..T20, and page 2 starts at
        // index 40 (T41) and holds the last 45 − 40 = 5 rows.
        List<Teacher> first = db.queryTeacherByPage(0);
        assertEquals(20, first.size());
        assertEquals("T01", first.get(0).getTeacherName());
        assertEquals("/lib/t01.jpg", first.get(0).getImagePath());
        assertEquals("T20", first.get(19).getTeacherName());
        List<Teacher> last = db.queryTeacherByPage(2);
        assertEquals(5, last.size());
        assertEquals("T41", last.get(0).getTeacherName());
        assertEquals(45, db.queryTeacherCount());
        // 'T1' is not contained in T01..T09, so the search matches T10..T19, which is 10 rows and
        // fits on page 0.
        assertEquals(10, db.queryTeacherByName("T1", 0).size());

        // st1 has card 0009 and st2 has none. The search for 'Zhang' must return only Zhang San,
        // still carrying the card it was stored with.
        db.insertStudent(student("st1", "Zhang San", "0009"));
        db.insertStudent(student("st2", "Li Si", null));
        List<Student> found = db.queryStudentByName("Zhang", 0);
        assertEquals(1, found.size());
        assertEquals("0009", found.get(0).getAccessCardNumber());
        assertEquals("st1", db.queryStudentByCardNumber("0009").getStudentId());

        // a parent row takes its photo and card from the parent's PERSON row
        db.insertParent(parent("st1", "p9", "Zhang San", StudentParent.RELATION_MOTHER));
        Person mother = person("p9", "Mother", Person.ROLE_TYPE_PARENT, "tok9", "0077");
        mother.setImagePath("/lib/p9.jpg");
        db.insertPerson(mother);
        List<StudentParent> parents = db.queryParentByName("Zhang", 0);
        assertEquals(1, parents.size());
        assertEquals("/lib/p9.jpg", parents.get(0).getImagePath());
        assertEquals("0077", parents.get(0).getAccessCardNumber());
        // Card 0077 is set only on the mother's PERSON row, yet the search by card number still
        // finds the parent row.
        assertEquals(1, db.queryParentByCardNumber("0077").size());
        // Parents are found by the student name stored on their row. Li Si has no parent row, so
        // the search finds nothing.
        assertEquals(0, db.queryParentByName("Li", 0).size());
    }

    @Test
    public void historySearchFiltersByRoleAndPagesFromOne() {
        // A fixed epoch-millisecond base keeps the data reproducible. The 25 rows are 1 s apart,
        // from start to start + 24 s.
        long start = 1_700_000_000_000L;
        for (int i = 0; i < 25; i++) {
            db.insertHistory(history("Li Ming", "3", start + i * 1000L, 0, 0));
        }
        // This adds a sent role-2 Li Ming row at start + 100 s and an unsent role-2 O'Neil row,
        // for 27 rows in all.
        db.insertHistory(history("Li Ming", "2", start + 100_000L, 1, 0));
        db.insertHistory(history("O'Neil", "2", start + 200_000L, 0, 0));

        // The arguments are the name fragment, isUpdate 2, role 3, empty from and to, and page 1.
        // Unlike teacher pages, history pages count from 1.
        List<History> page1 = db.queryHistoryByNameAndIsUpdateAndTime("Li", 2, 3, "", "", 1);
        assertEquals(20, page1.size());
        // newest first
        assertEquals(String.valueOf(start + 24_000L), page1.get(0).getTimestamp());
        // Every row on page 1 is role 3. The sent role-2 Li Ming row is newer than all of them and
        // matches 'Li', so its absence shows that the role filter applies.
        for (History h : page1) {
            assertEquals("3", h.getRoleTypeId());
        }
        // Page 2 holds the remaining 25 − 20 = 5 role-3 rows.
        assertEquals(5, db.queryHistoryByNameAndIsUpdateAndTime("Li", 2, 3, "", "", 2).size());
        // role 0 is any role, isUpdate 1 only the sent rows
        assertEquals(7, db.queryHistoryByNameAndIsUpdateAndTime("", 2, 0, "", "", 2).size());
        // Only the one row inserted with isUpdate 1 comes back, and it is the role-2 Li Ming row.
        List<History> sent = db.queryHistoryByNameAndIsUpdateAndTime("", 1, 0, "", "", 1);
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).getRoleTypeId());
        // a quote in the name is searched, not taken as SQL
        assertEquals(1, db.queryHistoryByNameAndIsUpdateAndTime("O'N", 2, 0, "", "", 1).size());
        // The other search method must also treat the quote as text; here the role is passed as
        // the string "2".
        assertEquals(1, db.queryHistoryByNameOrType("O'N", "2", 0).size());

        // The bounds are formatted with the same pattern and default time zone that history() uses
        // for the time column. The range start + 10 s .. start + 14 s matches rows 10 through 14
        // inclusive, which is 5 rows.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String from = format.format(new Date(start + 10_000L));
        String to = format.format(new Date(start + 14_000L));
        assertEquals(5, db.queryHistoryByNameAndIsUpdateAndTime("", 2, 3, from, to, 1).size());
    }

    @Test
    public void pendingUploadsStopAtRetryLimitAndLeaveOnceAcknowledged() {
        // RETRY_COUNT_MAX is static and shared by the whole process. At 3, B's two sends are under
        // the limit and C's three reach it.
        Constants.RETRY_COUNT_MAX = 3;
        long now = System.currentTimeMillis();
        // A is unsent with 0 sends and upload id u1, B is unsent with 2 sends, C is unsent with 3
        // sends, and D is already sent.
        History fresh = history("A", "2", now, History.READY_UPDATE, 0);
        fresh.setUploadId("u1");
        db.insertHistory(fresh);
        db.insertHistory(history("B", "2", now + 1, History.READY_UPDATE, 2));
        db.insertHistory(history("C", "2", now + 2, History.READY_UPDATE, 3));
        db.insertHistory(history("D", "2", now + 3, History.IS_UPDATE, 0));

        // Pending means unsent with a send count below the limit, which gives A (0) and B (2) but
        // not C (3). names() sorts, so the order the query returns does not matter.
        assertEquals(listOf("A", "B"), names(db.queryAllHistoryByIsupdate()));
        // 3 is the number of unsent rows A, B and C, so this variant counts C despite its send
        // count.
        assertEquals(3, db.queryAllHistoryByIsupdateDESC().size());

        // the server's acknowledgement marks the row sent
        History acked = db.queryHistoryByUploadId("u1");
        // The row is found by its upload id and written back as sent. A then leaves the pending
        // list, and D plus A make two sent rows.
        acked.setIsUpdate(History.IS_UPDATE);
        db.updateHistory(acked);
        assertEquals(listOf("B"), names(db.queryAllHistoryByIsupdate()));
        assertEquals(2, db.queryHistoryByIsUpdate(History.IS_UPDATE).size());
    }

    @Test
    public void todaysAdsAreThoseWithAPlanCoveringToday() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        // a1 has a plan from yesterday to tomorrow, and a2 has a plan that ended five days ago. a3
        // has a current plan but an empty local path.
        db.insertAd(new Advertisement("a1", "Now", "http://x/1.jpg", "/ad/1.jpg"));
        db.insertAd(new Advertisement("a2", "Old", "http://x/2.jpg", "/ad/2.jpg"));
        db.insertAd(new Advertisement("a3", "NoFile", "http://x/3.jpg", ""));
        db.insertAdPlan(plan("pl1", "a1", day.format(new Date(now - DAY)), day.format(new Date(now + DAY))));
        db.insertAdPlan(plan("pl2", "a2", day.format(new Date(now - 10 * DAY)), day.format(new Date(now - 5 * DAY))));
        db.insertAdPlan(plan("pl3", "a3", day.format(new Date(now - DAY)), day.format(new Date(now + DAY))));

        ArrayList<Advertisement> today = db.queryTodayAd();
        // Only a1 counts as today's ad. a2's plan has ended, and a3's plan covers today but its
        // path is empty.
        assertEquals(1, today.size());
        assertEquals("/ad/1.jpg", today.get(0).getPath());
        // The returned ad carries its plan's end date, so the query brings the plan's dates onto
        // the ad.
        assertEquals(day.format(new Date(now + DAY)), today.get(0).getEndTime());

        // clearAd must empty both the ad list and the ad plan list.
        db.clearAd();
        assertEquals(0, db.queryAllAdId().size());
        assertEquals(0, db.queryAllAdPlanId().size());
    }

    @Test
    public void openTimeIsTheEarliestOfThePersonsClassTypes() {
        // Open times are HH:mm strings. 07:45 is earlier than 08:30, and the query must pick it
        // from p1's two parent rows.
        db.insertClassType(new ClassType("c1", "Full day", "08:30"));
        db.insertClassType(new ClassType("c2", "Half day", "07:45"));
        StudentParent first = parent("st1", "p1", "A", StudentParent.RELATION_FATHER);
        first.setClassTypeId("c1");
        StudentParent second = parent("st2", "p1", "B", StudentParent.RELATION_FATHER);
        second.setClassTypeId("c2");
        db.insertParent(first);
        db.insertParent(second);

        assertEquals("07:45", db.queryOpenTimeByPersonId("p1"));
        // A person with no parent rows gets an empty string, not null.
        assertEquals("", db.queryOpenTimeByPersonId("nobody"));
    }

    @Test
    public void deleteFaceRemovesFeatureHistoryAndPersonButKeepsTheBlacklist() {
        // tok is p1's normal feature and is also the image token on two history rows, Wang's with
        // role 2 and Black's with role 5. btok is a blacklist feature.
        db.insertPerson(person("p1", "Wang", Person.ROLE_TYPE_PARENT, "tok", null));
        db.insertFeature(feature("tok", Feature.TYPE_NORMAL, new byte[]{1}));
        History face = history("Wang", "2", 1L, 1, 0);
        face.setImageToken("tok");
        db.insertHistory(face);
        History black = history("Black", "5", 2L, 1, 0);
        black.setImageToken("tok");
        db.insertHistory(black);
        db.insertFeature(feature("btok", Feature.TYPE_BLACKLIST, new byte[]{2}));

        // Deleting by tok must remove the normal feature, p1's PERSON row and the role-2 history
        // row. Deleting by btok must leave the blacklist feature, and the role-5 history row stays
        // as well.
        db.deleteFace("tok");
        db.deleteFace("btok");

        assertNull(db.queryPersonByPersonId("p1"));
        assertEquals(0, db.queryAllFeature(Feature.TYPE_NORMAL).size());
        assertEquals(1, db.queryAllFeature(Feature.TYPE_BLACKLIST).size());
        assertEquals(listOf("Black"), names(db.queryHistoryByIsUpdate(1)));
    }

    @Test
    public void clearAllDbEmptiesEveryTableAndClearFaceDbKeepsHistoryAndAds() {
        // One row goes into each table. clearFaceDb must spare history and ads, and clearAllDb
        // must then empty them along with class types.
        db.insertPerson(person("p1", "Wang", Person.ROLE_TYPE_PARENT, "tok", "0001"));
        db.insertCard(new Card("p1", "0001", 0));
        db.insertFeature(feature("tok", Feature.TYPE_NORMAL, new byte[]{1}));
        db.insertTeacher(new Teacher("t1", "T", null, 0, null, ""));
        db.insertStudent(student("st1", "S", null));
        db.insertParent(parent("st1", "p1", "S", StudentParent.RELATION_FATHER));
        db.insertHistory(history("Wang", "2", 1L, 0, 0));
        db.insertAd(new Advertisement("a1", "Ad", "http://x", "/ad/1.jpg"));
        db.insertClassType(new ClassType("c1", "C", "08:00"));

        db.clearFaceDb();
        assertEquals(0, db.queryAllPerson().size());
        assertEquals(0, db.queryAllCard().size());
        assertEquals(0, db.queryFeatureCount());
        // The three list counts are summed, so this one assertion fails if any of them is not
        // zero.
        assertEquals(0, db.queryTeacherCount() + db.queryStudentCount() + db.queryParentCount());
        assertEquals(1, db.queryHistoryCount());
        assertEquals(1, db.queryAllAdId().size());

        db.clearAllDb();
        assertEquals(0, db.queryHistoryCount());
        assertEquals(0, db.queryAllAdId().size());
        assertEquals(0, db.queryAllClassTypeId().size());
    }

    /**
     * Every person built here starts at DOWNLOAD_FAIL. card may be null for a person without one.
     */
    private static Person person(String id, String name, String role, String token, String card) {
        return new Person(id, name, role, token, "", null, card, 0, null, Person.DOWNLOAD_FAIL);
    }

    private static Student student(String id, String name, String card) {
        return new Student(id, name, "k1", "Class 1", "", "", "", card, 0);
    }

    private static StudentParent parent(String studentId, String parentId, String studentName, int relation) {
        // The row id is studentId + parentId, so one parent on two students gives two rows (st1p1
        // and st2p1), which the open-time test needs.
        return new StudentParent(studentId + parentId, studentId, studentName, parentId, "k1", "Class 1", "", relation);
    }

    private static Feature feature(String token, int type, byte[] data) {
        return new Feature(null, token, type, data);
    }

    private static AdPlan plan(String id, String adId, String begin, String end) {
        return new AdPlan(id, adId, begin, end);
    }

    private static History history(String name, String role, long timestamp, int isUpdate, int sendCount) {
        // The time column is the same instant formatted as yyyy-MM-dd HH:mm:ss, the form the
        // date-range search is given as from and to.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        History history = new History();
        history.setName(name);
        history.setRoleTypeId(role);
        history.setTimestamp(String.valueOf(timestamp));
        history.setTime(format.format(new Date(timestamp)));
        history.setIsUpdate(isUpdate);
        history.setSendCount(sendCount);
        return history;
    }

    /**
     * Scans every status and fails if the id is missing, rather than returning a default that
     * could equal an expected status.
     */
    private static int statusOf(Database db, String id) {
        for (PersonStatus status : db.queryAllPersonStatus()) {
            if (status.getId().equals(id)) {
                return status.getStatus();
            }
        }
        throw new AssertionError("no status for " + id);
    }

    private static List<String> names(List<History> rows) {
        List<String> names = new ArrayList<>();
        for (History row : rows) {
            names.add(row.getName());
        }
        // Sorted, so assertions do not depend on the order in which rows come back.
        Collections.sort(names);
        return names;
    }

    /**
     * Builds an ArrayList, which equals any List holding the same elements in the same order, such
     * as a query result.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }
}
