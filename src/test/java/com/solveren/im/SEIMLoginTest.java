/*
 * Checks the SDK's login, logout and kick handling, using the connection statuses that the shared
 * test support records.
 */
package com.solveren.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.enumm.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SEIMLoginTest extends IMTestSupport {

    @Test
    public void wrongPasswordIsRefusedGoodOneLogsInAndLogoutDisconnects() throws Exception {
        assertEquals(ErrorCode.AUTH_FAILED, login("alice", "wrong"));
        assertFalse(SEIMSdk.isAuthenticated());

        assertEquals(ErrorCode.SUCCESS, login("alice", PASSWORD));
        assertTrue(SEIMSdk.isAuthenticated());
        SEIMSdk sdk = SEIMSdk.getInstance();
        // The stored user name is the full ALICE address, though login got the bare name. The
        // logout property is the string false until logout() sets it to true.
        assertEquals(ALICE, sdk.getProperty("loginUserName"));
        assertEquals(PASSWORD, sdk.getProperty("loginPwd"));
        assertEquals("false", sdk.getProperty("logout"));
        await("connected", () -> statuses.contains(ConnectionStatus.CONNECTED));

        sdk.logout();
        await("disconnected", () -> !SEIMSdk.isAuthenticated() && statuses.contains(ConnectionStatus.DISCONNECTED));
        assertEquals("true", sdk.getProperty("logout"));
    }

    @Test
    public void loginElsewhereWithTheSameResourceKicksThisClient() throws Exception {
        // Login here takes the full ALICE address. A second session as alice must move this client
        // to KICKED_OFFLINE_BY_OTHER_CLIENT and drop its authentication.
        assertEquals(ErrorCode.SUCCESS, login(ALICE, PASSWORD));
        client("alice", "mobilephone");
        await("kicked", () -> statuses.contains(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        assertFalse(SEIMSdk.isAuthenticated());
    }
}
