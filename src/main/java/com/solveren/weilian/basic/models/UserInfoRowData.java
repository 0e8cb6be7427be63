/*
 * Mutable bean holding one user's profile, contact, session and login-account values as private
 * fields. Each field has a getter and setter that read or assign it with no validation, copying or
 * defaults, so every unset field reads back as null. Three fields use the nested types CDgr, CMrg
 * and CPost, and CContact is a boxed Boolean. The class has no logic of its own; anything beyond
 * storage, including how it is serialized or filled, comes from BaseModel or from callers.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

public class UserInfoRowData extends BaseModel {

    /**
     * Java serialization uses this as the stream version if BaseModel makes the class
     * Serializable; keep it unchanged unless older serialized copies should be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String CCnm;
    /**
     * The field has the same name as its type. In an expression such as CDgr.x Java resolves the
     * name to this field, not the class, while in type positions like the getter's return type it
     * still means the class.
     */
    private CDgr CDgr;// 部门信息
    private String CEmail;
    private String CEnm;
    private String ctel;
    // 头像
    private String CImgUrl;
    // 昵称
    private String CNickName;
    // 用户手机、座机号
    private String CMob;
    /**
     * The field and its type again share a name, so the same name-resolution rule applies here and
     * to CPost below.
     */
    private CMrg CMrg;
    // 民族
    private String CNat;
    // 出生日期
    private String TBrdTm;
    // 性别
    private String CSex;
    private String cdptcnm;
    private String CAbbrName;
    private CPost CPost;
    /**
     * Boxed Boolean, so it has three states and is null until set; unboxing it straight into a
     * boolean then throws NullPointerException.
     */
    private Boolean CContact;
    // user id
    private String CUserId;
    private String CAccount;
    private String sessionId;
    // 外部会话用的ouid和opwd
    private String isOutUser;
    private String COuterUserToken;
    private String COuterUserVopId;
    private String COuterUserId;
    private String outpwd;

    //账户信息（phone/userid/userjid）
    private String current_login_account;
    //登录密码
    private String current_login_pwd;
    private String current_login_userjid;

    public String getCCnm() {
        return CCnm;
    }

    /**
     * The parameter name differs from the field only in the case of its first letter, which is why
     * no this. is needed here. Giving it the field's exact name would turn this line into a
     * self-assignment that leaves the field unchanged, and the same holds for every setter written
     * without this.
     */
    public void setCCnm(String cCnm) {
        CCnm = cCnm;
    }

    public CDgr getCDgr() {
        return CDgr;
    }

    public void setCDgr(CDgr cDgr) {
        CDgr = cDgr;
    }

    public String getCEmail() {
        return CEmail;
    }

    public void setCEmail(String cEmail) {
        CEmail = cEmail;
    }


    public String getCImgUrl() {
        return CImgUrl;
    }

    public void setCImgUrl(String cImgUrl) {
        CImgUrl = cImgUrl;
    }

    public String getCEnm() {
        return CEnm;
    }

    public void setCEnm(String cEnm) {
        CEnm = cEnm;
    }

    public String getCtel() {
        return ctel;
    }

    public void setCtel(String ctel) {
        this.ctel = ctel;
    }

    public String getCMob() {
        return CMob;
    }

    public void setCMob(String cMob) {
        CMob = cMob;
    }

    public CMrg getCMrg() {
        return CMrg;
    }

    public void setCMrg(CMrg cMrg) {
        CMrg = cMrg;
    }

    public String getCNat() {
        return CNat;
    }

    public void setCNat(String cNat) {
        CNat = cNat;
    }

    public String getCNickName() {
        return CNickName;
    }

    public void setCNickName(String cNickName) {
        CNickName = cNickName;
    }

    public String getCSex() {
        return CSex;
    }

    public void setCSex(String cSex) {
        CSex = cSex;
    }

    public String getCUserId() {
        return CUserId;
    }

    public void setCUserId(String cUserId) {
        CUserId = cUserId;
    }

    public String getTBrdTm() {
        return TBrdTm;
    }

    public void setTBrdTm(String tBrdTm) {
        TBrdTm = tBrdTm;
    }

    public String getCdptcnm() {
        return cdptcnm;
    }

    public void setCdptcnm(String cdptcnm) {
        this.cdptcnm = cdptcnm;
    }

    public String getCAbbrName() {
        return CAbbrName;
    }

    public void setCAbbrName(String cAbbrName) {
        CAbbrName = cAbbrName;
    }

    public CPost getCPost() {
        return CPost;
    }

    public void setCPost(CPost cPost) {
        CPost = cPost;
    }

    public Boolean getCContact() {
        return CContact;
    }

    public void setCContact(Boolean cContact) {
        CContact = cContact;
    }

    public String getIsOutUser() {
        return isOutUser;
    }

    public void setIsOutUser(String isOutUser) {
        this.isOutUser = isOutUser;
    }

    public String getCOuterUserId() {
        return COuterUserId;
    }

    public void setCOuterUserId(String cOuterUserId) {
        COuterUserId = cOuterUserId;
    }

    public String getCOuterUserToken() {
        return COuterUserToken;
    }

    public void setCOuterUserToken(String cOuterUserToken) {
        COuterUserToken = cOuterUserToken;
    }

    public String getCOuterUserVopId() {
        return COuterUserVopId;
    }

    public void setCOuterUserVopId(String cOuterUserVopId) {
        COuterUserVopId = cOuterUserVopId;
    }

    public String getOutpwd() {
        return outpwd;
    }

    public void setOutpwd(String outpwd) {
        this.outpwd = outpwd;
    }

    public String getCAccount() {
        return CAccount;
    }

    public void setCAccount(String cAccount) {
        CAccount = cAccount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * With the underscores, the bean property is named current_login_account; anything that maps
     * fields or accessors by name must use that spelling.
     */
    public String getCurrent_login_account() {
        return current_login_account;
    }

    public void setCurrent_login_account(String current_login_account) {
        this.current_login_account = current_login_account;
    }

    public String getCurrent_login_pwd() {
        return current_login_pwd;
    }

    public void setCurrent_login_pwd(String current_login_pwd) {
        this.current_login_pwd = current_login_pwd;
    }

    public String getCurrent_login_userjid() {
        return current_login_userjid;
    }

    public void setCurrent_login_userjid(String current_login_userjid) {
        this.current_login_userjid = current_login_userjid;
    }
}
