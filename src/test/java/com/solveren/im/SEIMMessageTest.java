/*
 * Exercises text messaging through the SDK against a raw XMPP client for bob. An incoming chat
 * must be stored, listed as a session with an unread count and announced to the listener. A reply
 * must go out with the same headline category and be marked sent, and marking the session read
 * clears the count. Two further cases check that an offline message keeps its original send time,
 * and that a headline push the SDK does not store goes only to the listener.
 */
package com.solveren.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.SEIMSdk.SEIMMessageListener.MessageResponse;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMPushMessage;
import com.solveren.im.module.extension.HeadlineTypeExtension;
import com.solveren.im.utils.DateUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SEIMMessageTest extends IMTestSupport {

    /**
     * Filled by the message listener, possibly from another thread, while the tests poll it.
     */
    private final List<MessageResponse> responses = new CopyOnWriteArrayList<>();

    /**
     * A chat with a headlineType extension of type 8, the same category the reply sent through the
     * SDK is checked to carry.
     */
    private static Message chat(String to, String body) {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        HeadlineTypeExtension category = new HeadlineTypeExtension();
        category.setType("8");
        message.addExtension(category);
        return message;
    }

    /**
     * Waits for the asynchronous session query callback and returns its list. The tests read
     * element 0, the only session they create.
     */
    private static List<SEIMMessage> sessions() throws InterruptedException {
        AtomicReference<List<SEIMMessage>> list = new AtomicReference<>();
        SEIMSdk.getInstance().querySessionMessageList(40, (code, o) -> list.set((List<SEIMMessage>) o));
        await("sessions", () -> list.get() != null);
        return list.get();
    }

    @Test
    public void textMessagesAreStoredListedAndCounted() throws Exception {
        SEIMSdk sdk = SEIMSdk.getInstance();
        sdk.setSEIMMessageListener(responses::add);
        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        XMPPTCPConnection bob = client("bob", "pc");
        PacketCollector bobMessages = bob.createPacketCollector(new PacketTypeFilter(Message.class));

        bob.sendPacket(chat(ALICE, "你好 alice"));
        await("new message notice", () -> responses.stream().anyMatch(r -> r.messageType == 1 && r.object instanceof Long));
        List<SEIMMessage> received = history(BOB);
        assertEquals(1, received.size());
        assertEquals("你好 alice", received.get(0).cmBody);
        // Direction 0 marks a received row; the reply below is stored with 1.
        assertEquals(0, received.get(0).cmDirection);
        SEIMMessage session = sessions().get(0);
        assertEquals(BOB, session.cmJid);
        assertEquals(1, session.unRead);

        SEIMMessage reply = new SEIMMessage();
        reply.to = BOB;
        reply.cmBody = "hi bob";
        assertTrue(sdk.sendMessage(reply));
        // Throws if bob gets nothing within 5 s.
        Message got = (Message) bobMessages.nextResultOrThrow(5000);
        assertEquals("hi bob", got.getBody());
        assertEquals("8", ((HeadlineTypeExtension) got.getExtension("headlineType", HeadlineTypeExtension.NAMESPACE)).getType());
        await("sent status", () -> {
            try {
                List<SEIMMessage> all = history(BOB);
                // The reply is the second row, with direction 1 and sent status 0 once the send
                // has gone through.
                return all.size() == 2 && all.get(1).cmDirection == 1 && all.get(1).cmSentStatus == 0;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        // 8 is the category the chat messages carry. Afterwards the session shows the reply as its
        // latest body and has no unread messages.
        sdk.setMessageStatusRead(BOB, 8);
        session = sessions().get(0);
        assertEquals("hi bob", session.cmBody);
        assertEquals(0, session.unRead);
    }

    @Test
    public void offlineMessageArrivesAtLoginWithItsSendTime() throws Exception {
        XMPPTCPConnection bob = client("bob", "pc");
        // Sent before alice logs in, so the server must hold it until her login.
        bob.sendPacket(chat(ALICE, "while you were away"));
        // The sleep puts beforeLogin more than a second after bob's send, so a sendtime taken from
        // the arrival at login would not compare earlier.
        Thread.sleep(1100);
        String beforeLogin = DateUtil.date2Str(new Date());

        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        await("offline message", () -> {
            try {
                return history(BOB).size() == 1;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        SEIMMessage message = history(BOB).get(0);
        assertEquals("while you were away", message.cmBody);
        assertTrue(message.sendtime + " should be before " + beforeLogin, message.sendtime.compareTo(beforeLogin) < 0);
    }

    @Test
    public void pushOfAnUnhandledCategoryGoesToTheListenerNotTheDatabase() throws Exception {
        SEIMSdk.getInstance().setSEIMMessageListener(responses::add);
        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        // A raw headline from the domain itself, with a subject, a body and category 4, pushed
        // straight to alice's connection.
        server.pushMessage(ALICE, "<message to='" + ALICE + "' from='" + DOMAIN + "' type='normal'>"
                + "<subject>carol</subject><body>http://img.example/carol.png</body>"
                + "<headlineType xmlns='http://www.solveren.com/headline-type'><type>4</type></headlineType></message>");
        await("push", () -> responses.stream().anyMatch(r -> r.messageType == 4));
        SEIMPushMessage push = (SEIMPushMessage) responses.stream().filter(r -> r.messageType == 4).findFirst().get().object;
        assertEquals(4, push.type);
        // The subject becomes userJid and the body becomes userAvatar.
        assertEquals("carol", push.userJid);
        assertEquals("http://img.example/carol.png", push.userAvatar);
        // Nothing from the push reaches the session list.
        assertTrue(sessions().isEmpty());
    }
}
