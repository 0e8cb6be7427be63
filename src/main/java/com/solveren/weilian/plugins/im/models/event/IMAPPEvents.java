/*
 * Defines result events for contact, friend, friend-request and group operations. Each nested
 * class pairs an int status code with one payload: a list of value objects, a string-to-string
 * map, a string or a boolean. Both values are fixed in the constructor and read back through
 * getStatus and getData. A producer builds an event from one of the class's status constants and a
 * payload, and a consumer branches on getStatus before it reads getData. There are no setters, but
 * list and map payloads are stored by reference, so the caller's collection and the event share
 * the same object.
 */
package com.solveren.weilian.plugins.im.models.event;

import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.models.GroupVO;

import java.util.HashMap;
import java.util.List;

public class IMAPPEvents {

    /**
     * This is the only event here that also carries an error message. The constructor takes
     * status, then the list, then the message, which is not the field order. A swap of the last
     * two arguments fails to compile because the types differ.
     */
    public static class loadContactorDetailEvent {
        private int status;

        private String errorMsg;
        private List<ContactorVO> items;

        /**
         * Success is 0 and failure is 1. Every sibling class repeats this pair except
         * chooseContactorEvent and operateActivityEvent, so any of those classes' constants
         * compare the same against getStatus.
         */
        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public loadContactorDetailEvent(int status, List<ContactorVO> data, String errorMsg) {
            this.status = status;
            this.items = data;
            this.errorMsg = errorMsg;
        }

        public int getStatus() {
            return this.status;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        /**
         * Returns the constructor's list itself, so a consumer that modifies it changes what every
         * other holder of that list sees.
         */
        public List<ContactorVO> getData() {
            return this.items;
        }
    }

    /**
     * Carries a status and a FriendVO list with no error text, so on STATUS_FAIL the status is the
     * only signal a consumer gets.
     */
    public static class loadFriendEvent {
        private int status;
        private List<FriendVO> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public loadFriendEvent(int status, List<FriendVO> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public List<FriendVO> getData() {
            return this.items;
        }

    }

    /**
     * Same shape as loadFriendEvent, but the list holds FriendRequestVO entries.
     */
    public static class loadFriendRequestEvent {
        private int status;
        private List<FriendRequestVO> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public loadFriendRequestEvent(int status, List<FriendRequestVO> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public List<FriendRequestVO> getData() {
            return this.items;
        }

    }

    /**
     * The payload is a map whose keys are chosen entirely by the producer. This class defines
     * none, so sender and receiver must agree on key names.
     */
    public static class changeGroupNameEvent {
        private int status;
        private HashMap<String, String> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public changeGroupNameEvent(int status, HashMap<String, String> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public HashMap<String, String> getData() {
            return this.items;
        }

    }

    /**
     * Here status says which choice flow produced the list, not whether it succeeded: 1 for the
     * invite flow and 2 for the add flow. No constant is 0, so a status of 0 matches neither flow.
     */
    public static class chooseContactorEvent {
        private int status;
        private List<ContactorVO> items;
        public static int STATUS_INVITE_CHOOSE_RESULT = 1;
        public static int STATUS_ADD_CHOOSE_RESULT = 2;

        public chooseContactorEvent(int status, List<ContactorVO> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public List<ContactorVO> getData() {
            return this.items;
        }

    }

    /**
     * The payload is a single string whose meaning is set by whoever constructs the event.
     */
    public static class newFriendRequestEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public newFriendRequestEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }

    }

    public static class deleteFriendEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public deleteFriendEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }

    }

    /**
     * The payload is a primitive boolean, so it is never null. On STATUS_FAIL it still holds
     * whatever the producer passed, so getData alone cannot tell a failed check from a negative
     * answer.
     */
    public static class isFriendEvent {
        private int status;
        private boolean items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public isFriendEvent(int status, boolean data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean getData() {
            return this.items;
        }

    }

    public static class acceptFriendRequestEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public acceptFriendRequestEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }

    }

    public static class rejectFriendRequestEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public rejectFriendRequestEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }

    }

    /**
     * Carries a status and the GroupVO list given at construction.
     */
    public static class loadGroupEvent {
        private int status;
        private List<GroupVO> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public loadGroupEvent(int status, List<GroupVO> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public List<GroupVO> getData() {
            return this.items;
        }
    }

    /**
     * The payload is one string, and its content is decided by the producer.
     */
    public static class freshGroupInfoEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public freshGroupInfoEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }
    }

    /**
     * Members use ContactorVO, the same type as loadContactorDetailEvent, so the same consumer
     * code can read both lists.
     */
    public static class loadGroupMembersEvent {
        private int status;
        private List<ContactorVO> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public loadGroupMembersEvent(int status, List<ContactorVO> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public List<ContactorVO> getData() {
            return this.items;
        }
    }

    /**
     * Adds a third outcome to the usual success and failure codes.
     */
    public static class newGroupEvent {
        private int status;
        private HashMap<String, String> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;
        /**
         * A consumer that only tests for STATUS_SUCCESS treats this case as a failure unless it
         * checks for 2 explicitly.
         */
        public static int STATUS_EXIST = 2;

        public newGroupEvent(int status, HashMap<String, String> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public HashMap<String, String> getData() {
            return this.items;
        }
    }

    public static class inviteGroupMemberEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public inviteGroupMemberEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }
    }

    /**
     * The boolean payload cannot be null, so read it together with getStatus to know whether it is
     * meaningful.
     */
    public static class syncGroupMemberEvent {
        private int status;
        private boolean items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public syncGroupMemberEvent(int status, boolean data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean getData() {
            return this.items;
        }
    }

    /**
     * Like changeGroupNameEvent, the map's keys are defined only by the producer.
     */
    public static class kickOffGroupMemberEvent {
        private int status;
        private HashMap<String, String> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public kickOffGroupMemberEvent(int status, HashMap<String, String> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public HashMap<String, String> getData() {
            return this.items;
        }
    }

    /**
     * Uses the same map payload as kickOffGroupMemberEvent, so consumers can share parsing code
     * for both.
     */
    public static class leaveGroupEvent {
        private int status;
        private HashMap<String, String> items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public leaveGroupEvent(int status, HashMap<String, String> data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public HashMap<String, String> getData() {
            return this.items;
        }
    }

    /**
     * Carries a status and a single string supplied by the producer.
     */
    public static class destoryGroupEvent {
        private int status;
        private String items;

        public static int STATUS_SUCCESS = 0;
        public static int STATUS_FAIL = 1;

        public destoryGroupEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }
    }

    /**
     * 通知presentation view进行指定activities操作的事件
     */
    public static class operateActivityEvent{
        /**
         * Here status is an action selector rather than an outcome: 0 and 1 pick between the two
         * actions named by the constants below, and items holds that action's string argument.
         */
        private int status;
        private String items;

        public static int ACTIVITY_REBACK_GCHAT = 0;
        public static int ACTION_DEL_GCHAT_HISTORY = 1;

        public operateActivityEvent(int status, String data) {
            this.status = status;
            this.items = data;
        }

        public int getStatus() {
            return this.status;
        }

        public String getData() {
            return this.items;
        }
    }
}
