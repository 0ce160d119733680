/*
 * Data holder for an enrolled person: role, face image token and URL, local image path, access
 * card, phone number and photo download status. It also provides role and download-status codes
 * and SQL strings for selecting persons by id, image token, card number or role. getRelation maps
 * the role code to a display label.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.PersonDao;

public class Person {

  /**
   * Role codes are stored as strings, and the queries below compare the role column with numbers.
   * The value 5 is also the role value used by the History delete clauses.
   */
  public static final String ROLE_TYPE_SUBSTITUTE = "0";
  public static final String ROLE_TYPE_TEACHER = "1";
  public static final String ROLE_TYPE_PARENT = "2";
  public static final String ROLE_TYPE_STUDENT = "3";
  public static final String ROLE_TYPE_BLACKLIST = "5";

  /**
   * These are the values of downloadStatus: -1 means no photo to fetch, 0 means the fetch failed
   * and 1 means it succeeded.
   */
  public static final int DOWNLOAD_NO_PHOTO = -1;
  public static final int DOWNLOAD_FAIL = 0;
  public static final int DOWNLOAD_SUCCESS = 1;

  /**
   * This selects only the person id and download status of every row, without any filter.
   */
  public static final String SQL_QUERY_ALL_PERSONS =
    "SELECT " + PersonDao.Properties.PersonId.columnName + ",DOWNLOAD_STATUS"
      + " FROM PERSON";

  /**
   * This excludes role 0, the substitute code, so it returns the ids of every other role.
   */
  public static final String SQL_QUERY_ALL_ID =
    "SELECT " + PersonDao.Properties.PersonId.columnName + " FROM PERSON WHERE " + PersonDao.Properties.RoleTypeId.columnName + " !=0";

  /**
   * This keeps rows whose image URL is not the empty string. A NULL URL makes the comparison NULL,
   * so those rows are excluded as well.
   */
  public static final String SQL_QUERY_ALL_BY_IMAGE =
    "SELECT " + PersonDao.Properties.PersonId.columnName + " FROM PERSON WHERE " + PersonDao.Properties.ImageUrl.columnName + " !=\"\"";

  /**
   * This is the counterpart of the all-id query: it selects only role 0.
   */
  public static final String SQL_QUERY_SUBSTITUTE_ID =
    "SELECT " + PersonDao.Properties.PersonId.columnName + " FROM PERSON  "
      + " where " + PersonDao.Properties.RoleTypeId.columnName + " =0";

  public static final String SQL_QUERY_BY_PERSONID =
    PersonDao.Properties.PersonId.columnName + " = ? ";

  public static final String SQL_QUERY_BY_IMAGETOKEN =
    PersonDao.Properties.ImageToken.columnName + " = ? ";

  public static final String SQL_QUERY_BY_CARDNUMBER =
    PersonDao.Properties.AccessCardNumber.columnName + " = ? ";

  /**
   * A Person made with the no-arg constructor starts as DOWNLOAD_FAIL until it is set. The full
   * constructor overwrites this value.
   */
  private int downloadStatus = DOWNLOAD_FAIL;

  private String personId;

  private String personName;

  private String roleTypeId;

  private String imageToken;

  private String imageUrl;

  private String imagePath;

  private String accessCardNumber;

  private int accessCardStatus;

    private String phoneNumber;

  public Person() {
  }
  public Person(String personId, String personName, String roleTypeId,
      String imageToken, String imageUrl, String imagePath,
      String accessCardNumber, int accessCardStatus, String phoneNumber,
      int downloadStatus) {
    this.personId = personId;
    this.personName = personName;
    this.roleTypeId = roleTypeId;
    this.imageToken = imageToken;
    this.imageUrl = imageUrl;
    this.imagePath = imagePath;
    this.accessCardNumber = accessCardNumber;
    this.accessCardStatus = accessCardStatus;
    this.phoneNumber= phoneNumber;
    this.downloadStatus = downloadStatus;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }

  public int getDownloadStatus() {
    return this.downloadStatus;
  }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

  public String getPersonId() {
    return personId;
  }

  public void setPersonId(String personId) {
    this.personId = personId;
  }

  public String getImageToken() {
    return imageToken;
  }

  public void setImageToken(String imageToken) {
    this.imageToken = imageToken;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getPersonName() {
    return personName;
  }

  public void setPersonName(String personName) {
    this.personName = personName;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public String getRoleTypeId() {
    return roleTypeId;
  }

  public void setRoleTypeId(String roleTypeId) {
    this.roleTypeId = roleTypeId;
  }

  /**
   * A null role is switched as "" so the switch cannot throw. Only "1", "2" and "3" get the
   * teacher, parent or student label. Every other value gets the "other" label, including "0", "5"
   * and null; for example, roleTypeId "5" returns 其他.
   */
  public String getRelation() {
    String relation = "";
    switch (this.roleTypeId == null ? "" : this.roleTypeId) {
      case Person.ROLE_TYPE_TEACHER:
        relation = "老师";
        break;
      case Person.ROLE_TYPE_PARENT:
        relation = "家长";
        break;
      case Person.ROLE_TYPE_STUDENT:
        relation = "学生";
        break;
      default:
        relation = "其他";
        break;
    }
    return relation;
  }

  public String getAccessCardNumber() {
    return accessCardNumber;
  }

  public void setAccessCardNumber(String accessCardNumber) {
    this.accessCardNumber = accessCardNumber;
  }

  public int getAccessCardStatus() {
    return accessCardStatus;
  }

  public void setAccessCardStatus(int accessCardStatus) {
    this.accessCardStatus = accessCardStatus;
  }
}
