/*
 * Drives one image transfer end to end between the SDK logged in as alice and a raw XMPP client
 * for bob. Alice's SDK sends an offer, bob returns it marked accept, and the accept reaches the
 * SDK listener. The test then uploads the file over HTTP to the address in the accepted info and,
 * from the upload callback, has the SDK send a download notice. Bob's collector and plain URL
 * reads then check that the original and its thumbnail can be fetched, and the history row must
 * end in the download status with the same key.
 */
package com.solveren.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.SEIMSdk.SEIMMessageListener.MessageResponse;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.module.extension.FileTransferExtension;
import com.solveren.util.http.HttpException;
import com.solveren.util.http.HttpUtils;
import com.solveren.util.http.RequestParams;
import com.solveren.util.http.ResponseInfo;
import com.solveren.util.http.callback.RequestCallBack;
import com.solveren.util.http.client.HttpRequest;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SEIMFileTransferTest extends IMTestSupport {

    /** the next file-transfer element with this status that the collector gets */
    private static FileTransferExtension file(PacketCollector messages, String status) {
        FileTransferExtension file;
        // Skips messages without the extension or with another status. Each wait is up to 5 s, and
        // a null result fails the assertion instead of looping.
        do {
            Message message = (Message) messages.nextResult(5000);
            assertNotNull("no file message " + status, message);
            file = (FileTransferExtension) message.getExtension(FileTransferExtension.ELEMENTNAME,
                    FileTransferExtension.NAMESPACE);
        } while (file == null || !status.equals(file.getStatus()));
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void imageIsOfferedAcceptedUploadedAndAnnouncedWithItsThumbnail() throws Exception {
        // The listener may be called from the connection's thread while await streams over the
        // list, so a copy-on-write list avoids concurrent modification errors.
        List<MessageResponse> responses = new CopyOnWriteArrayList<>();
        SEIMSdk sdk = SEIMSdk.getInstance();
        sdk.setSEIMMessageListener(responses::add);
        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        XMPPTCPConnection bob = client("bob", "pc");
        // Created before alice sends anything, because a collector only gets packets that arrive
        // after it exists.
        PacketCollector bobMessages = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        File image = new File(app.getCacheDir(), "photo.png");
        // A blank 400x300 PNG, large enough that the thumbnail check below can tell a scaled copy
        // from the original.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", image);

        // the offer, as IMChatActivity.sengimage makes it
        SEIMFileTransferInfo info = new SEIMFileTransferInfo();
        info.path = image.getPath();
        info.to = BOB;
        info.name = image.getName();
        info.fileSize = image.length();
        info.offline = true;
        info.mimeType = "image/png";
        info.createThumbnail = true;
        info.status = SEIMFileTransferInfo.Status.ask;
        info.fileLocalPath = image.getPath();
        info.thumbnailFileLocalPath = image.getPath();
        sdk.sendFileTransferMessage(info);

        // bob's SDK (autoReceiverFile) sends the offer back as accept; the server has given it its storage
        FileTransferExtension offer = file(bobMessages, "ask");
        // The offer element goes back unchanged apart from its status, so the key, key2 and upload
        // address it carries reach alice as bob got them.
        offer.setStatus("accept");
        Message accept = new Message(ALICE, Message.Type.chat);
        accept.setBody("file transfer default content");
        accept.addExtension(offer);
        bob.sendPacket(accept);
        await("accept", () -> responses.stream().anyMatch(r -> r.messageType == 3));
        SEIMFileTransferInfo accepted = (SEIMFileTransferInfo) responses.stream()
                .filter(r -> r.messageType == 3).findFirst().get().object;
        assertEquals(SEIMFileTransferInfo.Status.accept, accepted.status);

        // the upload and the download notice, as IMChatActivity does them on the accept
        RequestParams params = new RequestParams();
        // The form fields come from the accepted info; the later downloads use the same key and
        // key2.
        params.addBodyParameter("key", accepted.key);
        params.addBodyParameter("key2", accepted.key2);
        params.addBodyParameter("zipImage", Boolean.toString(true));
        params.addBodyParameter("theFile", new FileInputStream(image), image.length(), image.getName());
        // Stays null until a callback runs, then holds true on success or the HttpException on
        // failure, so the assertion below shows the error rather than only a timeout.
        AtomicReference<Object> uploaded = new AtomicReference<>();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, accepted.uploadURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The accept came from bob, so setting to from its from field addresses the
                // download notice back to him.
                accepted.to = accepted.from;
                accepted.status = SEIMFileTransferInfo.Status.download;
                sdk.sendFileTransferMessage(accepted);
                uploaded.set(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                uploaded.set(error);
            }
        });
        await("upload", () -> uploaded.get() != null);
        assertEquals(true, uploaded.get());

        FileTransferExtension download = file(bobMessages, "download");
        // The download address is downloadURL followed by the key, and the bytes must match the
        // file exactly.
        assertArrayEquals(Files.readAllBytes(image.toPath()), get(download.getDownloadURL() + download.getKey()));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(get(download.getDownloadURL() + download.getKey2())));
        // The thumbnail must shrink the 400x300 source to at most 120 wide and under 300 high, so
        // returning the original itself fails.
        assertTrue(thumbnail.getWidth() <= 120 && thumbnail.getHeight() < 300);
        // The history row changes asynchronously, so it is polled. The condition cannot throw a
        // checked exception, so an interruption becomes an AssertionError.
        await("row marked download", () -> {
            try {
                return history(BOB).get(0).status == SEIMFileTransferInfo.Status.download;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(accepted.key, history(BOB).get(0).key);
    }
}
