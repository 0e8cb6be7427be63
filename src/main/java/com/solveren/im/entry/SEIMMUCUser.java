/*
 * Groups the value holders for discussion events (invite, destroy, leave, join and status change)
 * as static nested classes; the outer class holds no state.
 */
package com.solveren.im.entry;

/**
 * 讨论组成员事件(邀请、销毁、加入、离开、状态)。
 */
public class SEIMMUCUser {

    /**
     * An invitation to a room. The two-argument constructor leaves to null.
     */
    public static class SEIMInvite {
        // 讨论组
        public String from;
        public String to;
        public String reason;

        public SEIMInvite(String from, String reason) {
            this.from = from;
            this.reason = reason;
        }

        public SEIMInvite(String from, String to, String reason) {
            this.from = from;
            this.to = to;
            this.reason = reason;
        }
    }

    /**
     * A room destruction notice carrying the sender and the reason.
     */
    public static class SEIMDestroy {
        public String from;
        public String reason;

        public SEIMDestroy(String from, String reason) {
            this.from = from;
            this.reason = reason;
        }
    }

    /**
     * A member leaving a room, with actor and affiliation kept apart from the two JIDs.
     */
    public static class SEIMLeave {
        public String actor;
        public String affiliation;
        public String roomId;
        public String fromUserJid;
        public String leaveUserJid;
    }

    public static class SEIMJoin {
        public String roomId;
        public String joinedUserJid;
        public String affiliation;
    }

    /**
     * A status code for one user in one room; the constructor sets all three fields together.
     */
    public static class SEIMStatus {
        public String roomId;
        public String userJid;
        public String code;

        public SEIMStatus(String roomId, String userJid, String code) {
            this.roomId = roomId;
            this.userJid = userJid;
            this.code = code;
        }
    }
}
