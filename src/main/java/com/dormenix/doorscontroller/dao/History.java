/*
 * A History object is one recognition or access record. It carries who was seen, the similarity,
 * time, temperature, card data, image details and two upload flags, plus SQL clauses used to
 * select, retry or delete records by those fields. isUpdate and isImgUpload track upload state
 * separately, and sendCount counts send attempts. Together with History.READY_UPDATE and
 * IS_UPDATE, these fields drive the queries below.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.HistoryDao;

public class History {

    /**
     * This is a full statement with a fixed column list. It leaves out id, deviceId, token,
     * takePath, timestamp, uploadId, card fields, sendCount and recognizeType.
     */
    public static final String SQL_QUERY_ALL_HISTORY = "SELECT PERSON_ID,NAME,ROLE_TYPE_ID,SIMILARITY,TIME,TEMPERATURE,IMAGE_URL,IMAGE_TOKEN,LIB_PATH,IS_UPDATE,IS_IMG_UPLOAD FROM HISTORY";

    public static final String SQL_QUERY_BY_TIMESTAMP = HistoryDao.Properties.Timestamp.columnName + " = ?";

    public static final String SQL_QUERY_BY_PARENTID = HistoryDao.Properties.PersonId.columnName + " = ?";

    public static final String SQL_QUERY_BY_UPLOADID = HistoryDao.Properties.UploadId.columnName + " = ?";

    /**
     * Matches rows already reported (isUpdate 1) whose timestamp is below the bound argument.
     * Timestamp is held as a String, so the comparison follows the stored column type.
     */
    public static final String SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE = HistoryDao.Properties.Timestamp.columnName + " < ? and " + HistoryDao.Properties.IsUpdate.columnName + " =1";

    /**
     * Despite the name, this filters only on isUpdate = 0 and takes no arguments.
     */
    public static final String SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE_RETRYCOUNT = HistoryDao.Properties.IsUpdate.columnName + " = 0";

    public static final String SQL_QUERY_BY_TIMESTAMP_AND_ISIMGUPLOAD = HistoryDao.Properties.IsImgUpload.columnName + " = 0";

    /**
     * Matches rows with the given image token whose role is not 5. Role 5 is
     * Person.ROLE_TYPE_BLACKLIST, and the next clause covers exactly those rows.
     */
    public static final String SQL_DELETE_FACETOKEN = HistoryDao.Properties.ImageToken.columnName + " = ? and " + HistoryDao.Properties.RoleTypeId.columnName + " != 5";

    public static final String SQL_DELETE_FACETOKEN_AND_TYPE = HistoryDao.Properties.ImageToken.columnName + " = ? and " + HistoryDao.Properties.RoleTypeId.columnName + " = 5";

    /**
     * This takes two arguments in order: an upper bound on sendCount, and then the isUpdate value.
     * For example, binding 3 and 0 selects unreported rows sent fewer than 3 times.
     */
    public static final String SQL_QUERY_BY_TIMESTAMP_AND_ISUPDATE_RETRYCOUNT2 = HistoryDao.Properties.SendCount.columnName + " < ? and " + HistoryDao.Properties.IsUpdate.columnName + " = ?";

    /**
     * LIKE does no wildcard matching by itself here, so the caller must include % in the bound
     * name for a partial match.
     */
    public static final String SQL_QUERY_BY_NAME_OR_TYPE = HistoryDao.Properties.Name.columnName + " LIKE ? ";

    public static final String SQL_QUERY_BY_ISUPDATE = HistoryDao.Properties.IsUpdate.columnName + " = ?";

    /**
     * This binds three arguments: the isUpdate value, then the lower and upper TIME bounds. Both
     * bounds are inclusive.
     */
    public static final String SQL_QUERY_BY_ISUPDATE_AND_TIME = HistoryDao.Properties.IsUpdate.columnName + " = ? and TIME >= ? AND TIME <= ?";

    /**
     * These are the two values isUpdate takes: 0 means not yet reported and 1 means reported.
     */
    public static final int READY_UPDATE = 0;
    public static final int IS_UPDATE = 1;

    /**
     * This field is public, unlike the others, so it can be changed without setSendCount. A record
     * starts with 0 attempts.
     */
    public int sendCount = 0;

    private Long id;

    private String name;

    private String personId;

    private String roleTypeId;

    private String similarity;

    private String time;

    private String deviceId;

    private String imageToken;

    private String token;

    private String libPath;

    private String imageUrl;

    private String takePath;

    /**
     * 0：未上报
     * 1：已上报
     */
    private int isUpdate;

    private String timestamp;

    private String uploadId;

    private float temperature;

    private String cardNumber;

    private int cardStatus;

    private int recognizeType;

    /**
     * No other member in this class reads or writes isSuccess apart from its getter, setter and
     * constructor, and toString leaves it out.
     */
    private boolean isSuccess;

    private int isImgUpload;

    public History() {
    }
    /**
     * The argument order differs from the field order: sendCount, isSuccess and isImgUpload come
     * after recognizeType. Positional callers must follow this list exactly.
     */
    public History(Long id, String name, String personId, String roleTypeId, String similarity, String time, String deviceId, String imageToken, String token, String libPath,
                   String imageUrl, String takePath, int isUpdate, String timestamp, String uploadId, float temperature, String cardNumber, int cardStatus,
                   int recognizeType, int sendCount,boolean isSuccess,int isImgUpload) {
        this.id = id;
        this.name = name;
        this.personId = personId;
        this.roleTypeId = roleTypeId;
        this.similarity = similarity;
        this.time = time;
        this.deviceId = deviceId;
        this.imageToken = imageToken;
        this.token = token;
        this.libPath = libPath;
        this.imageUrl = imageUrl;
        this.takePath = takePath;
        this.isUpdate = isUpdate;
        this.timestamp = timestamp;
        this.uploadId = uploadId;
        this.temperature=temperature;
        this.cardNumber = cardNumber;
        this.cardStatus = cardStatus;
        this.recognizeType=recognizeType;
        this.sendCount = sendCount;
        this.isSuccess=isSuccess;
        this.isImgUpload = isImgUpload;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * The getter is named getIsSuccess rather than isIsSuccess, which matches the setter
     * setIsSuccess.
     */
    public boolean getIsSuccess() {
        return this.isSuccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(String roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImageToken() {
        return imageToken;
    }

    public void setImageToken(String imageToken) {
        this.imageToken = imageToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLibPath() {
        return libPath;
    }

    public void setLibPath(String libPath) {
        this.libPath = libPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTakePath() {
        return takePath;
    }

    public void setTakePath(String takePath) {
        this.takePath = takePath;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setRecognizeType(int recognizeType){
        this.recognizeType = recognizeType;
    }
    public int getRecognizeType(){
        return recognizeType;
    }
    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * The output labels the time field as signTime. It omits id, token, libPath, cardStatus,
     * recognizeType and isSuccess.
     */
    @Override
    public String toString() {
        return "History{" +
                "name='" + name + '\'' +
                ", personId='" + personId + '\'' +
                ", roleTypeId='" + roleTypeId + '\'' +
                ", similarity='" + similarity + '\'' +
                ", signTime='" + time + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", imageToken='" + imageToken + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isUpdate=" + isUpdate +
                ", timestamp='" + timestamp + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", temperature=" + temperature +
                ", cardNumber='" + cardNumber + '\'' +
                ", sendCount=" + sendCount +
                ", isImgUpload=" + isImgUpload + '\''
                + ", takePath=" + takePath + '}';
    }

    public int getIsImgUpload() {
        return isImgUpload;
    }

    public void setIsImgUpload(int isImgUpload) {
        this.isImgUpload = isImgUpload;
    }
}
