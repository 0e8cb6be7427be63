/*
 * Runs a full friend request cycle between the SDK as alice and a raw XMPP client for bob. Alice
 * subscribes with verify text, bob accepts and asks back, and alice accepts. Both must then be
 * mutual contacts, and removal must make isFriends false. SDK results arrive through operation
 * callbacks keyed by a numeric code, and roster changes arrive through a roster listener; both are
 * collected in concurrent collections that await polls.
 */
package com.solveren.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.SEIMSdk.SEIMRosterListener.ActionCode;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMUserInfo;
import com.solveren.im.module.extension.PresenceExtension;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SEIMRosterTest extends IMTestSupport {

    /**
     * Maps an operation code to its result. Null results are stored as the string null because
     * ConcurrentHashMap rejects null values.
     */
    private final Map<Integer, Object> answers = new ConcurrentHashMap<>();
    private final List<ActionCode> rosterEvents = new CopyOnWriteArrayList<>();

    private SEIMSdk.SEIMOperationCallback answer() {
        return (code, object) -> answers.put(code, object == null ? "null" : object);
    }

    /**
     * Syncs the roster first and only then queries contacts, taking the callback of type 2 as the
     * list. Returns null if the jid is absent.
     */
    private SEIMUserInfo contact(String jid) throws InterruptedException {
        AtomicReference<List<SEIMUserInfo>> list = new AtomicReference<>();
        SEIMSdk.getInstance().syncRosterInfo(code -> SEIMSdk.getInstance().queryAllContactList((type, o) -> {
            if (type == 2) {
                list.set((List<SEIMUserInfo>) o);
            }
        }));
        await("contact list", () -> list.get() != null);
        for (SEIMUserInfo info : list.get()) {
            if (info.userJid.equals(jid)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void friendRequestIsAnsweredThenTheFriendIsRemoved() throws Exception {
        SEIMSdk sdk = SEIMSdk.getInstance();
        List<SEIMMessage> requests = new CopyOnWriteArrayList<>();
        sdk.setSubscriptionListener(requests::add);
        sdk.setRosterListener(new SEIMSdk.SEIMRosterListener() {
            @Override
            public void presenceChanged() {
            }

            @Override
            public void onChanged(ActionCode action, Collection<String> entries) {
                rosterEvents.add(action);
            }
        });
        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        XMPPTCPConnection bob = client("bob", "pc");
        PacketCollector bobPresences = bob.createPacketCollector(new PacketTypeFilter(Presence.class));

        // The verify text mixes Chinese and an ampersand, so it must survive XML escaping
        // unchanged on bob's side, and so must the timestamp string.
        sdk.sendSubscribe(BOB, "我是 alice & co", "1700000000", answer());
        await("subscribe sent", () -> Boolean.TRUE.equals(answers.get(52)));
        Presence request;
        // Skips other presences until the subscribe arrives.
        do {
            request = (Presence) bobPresences.nextResult(5000);
        } while (request != null && request.getType() != Presence.Type.subscribe);
        PresenceExtension extra = (PresenceExtension) request.getExtension("extra", PresenceExtension.NAMESPACE);
        assertEquals("我是 alice & co", extra.getVerifyContent());
        assertEquals("1700000000", extra.getTimestamp());

        // bob accepts and asks back
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(ALICE);
        bob.sendPacket(subscribed);
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(ALICE);
        PresenceExtension verify = new PresenceExtension();
        verify.setVerifyContent("bob here");
        verify.setTimestamp("1700000001");
        subscribe.addExtension(verify);
        bob.sendPacket(subscribe);
        // Bob's subscribed comes first as inviteType 1. His own subscribe comes second as
        // inviteType 0, with the extension's text and timestamp.
        await("both requests", () -> requests.size() == 2);
        assertEquals(1, requests.get(0).inviteType);
        assertEquals(BOB, requests.get(0).cmJid);
        assertEquals(0, requests.get(1).inviteType);
        assertEquals("bob here", requests.get(1).inviteExtra);
        assertEquals("1700000001", requests.get(1).inviteTimeStamp);

        sdk.sendSubscribed(BOB, answer());
        await("subscribed sent", () -> Boolean.TRUE.equals(answers.get(6)));
        // Each poll resyncs the roster, until bob's entry reads both.
        await("mutual friends", () -> {
            try {
                SEIMUserInfo info = contact(BOB);
                return info != null && "both".equals(info.entryTypeName);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(rosterEvents.contains(ActionCode.ADD));
        // isFriends is called with the bare name here and with the full address after removal, so
        // both forms must work.
        sdk.isFriends("bob", answer());
        await("isFriends", () -> answers.containsKey(50));
        assertEquals(Boolean.TRUE, answers.get(50));

        sdk.removeRosterUser(BOB, answer());
        await("removed", () -> Boolean.TRUE.equals(answers.get(51)) && rosterEvents.contains(ActionCode.DELETE));
        // Drops the earlier TRUE so the next await waits for a fresh answer.
        answers.remove(50);
        sdk.isFriends(BOB, answer());
        await("isFriends again", () -> answers.containsKey(50));
        assertEquals(Boolean.FALSE, answers.get(50));
    }
}
