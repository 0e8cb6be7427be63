/*
 * Builds request parameters for contact lookups: a method string plus a ContactData body of user
 * id lists and search filters, on top of BaseParams.
 */
package com.solveren.weilian.plugins.im.models.request;

import com.solveren.weilian.basic.models.base.BaseParams;

public class ContactRequestParams extends BaseParams{

    private String method;
    /**
     * Starts as an empty ContactData, so callers can fill fields through getData() without
     * creating the body first. Calling setData(null) removes that guarantee.
     */
    private ContactData data = new ContactData();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ContactData getData() {
        return data;
    }

    public void setData(ContactData data) {
        this.data = data;
    }


    /**
     * Every field starts null. The array setters store the caller's array itself, so later edits
     * to that array show through getUserList and getCBanIds.
     */
    public static class ContactData{
        //同事userId列表
        private String[] userList;
        //黑名单userId列表
        private String[] CBanIds;
        //搜索类型（暂无）
        private String CFlg;
        //搜索内容
        private String searchtext;
        //用户职位级别
        private String CLevel;
        //部门id
        private String CDptId;

        public String[] getUserList() {
            return userList;
        }

        public void setUserList(String[] userList) {
            this.userList = userList;
        }

        public String[] getCBanIds() {
            return CBanIds;
        }

        /**
         * Assigns without "this." because the parameter name differs from the field only in case.
         * The same holds for the other C-prefixed setters below.
         */
        public void setCBanIds(String[] cBanIds) {
            CBanIds = cBanIds;
        }

        public String getCFlg() {
            return CFlg;
        }

        public void setCFlg(String cFlg) {
            CFlg = cFlg;
        }

        public String getSearchtext() {
            return searchtext;
        }

        public void setSearchtext(String searchtext) {
            this.searchtext = searchtext;
        }

        public String getCLevel() {
            return CLevel;
        }

        public void setCLevel(String cLevel) {
            CLevel = cLevel;
        }

        public String getCDptId() {
            return CDptId;
        }

        public void setCDptId(String cDptId) {
            CDptId = cDptId;
        }
    }

}
