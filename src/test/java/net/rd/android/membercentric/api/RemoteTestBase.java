package net.rd.android.membercentric.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.UserCredentials;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that go through NetworkManager to the stub server of stubs/server. The server
 * is started once per JVM and keeps its state as long, so each test works on its own seed items or
 * checks changes relative to what it read first.
 */
public abstract class RemoteTestBase {

    protected Context ctx;
    protected NetworkManager nm;

    /**
     * Starts the server in a JVM of its own (so Robolectric's security provider and the app's
     * crash handler stay out of it), on this JVM's class path; it ends when this JVM ends.
     */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("stubserver.running") != null) {
            return;
        }
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dfile.encoding=UTF-8", "-Dstubserver.log=" + System.getProperty("stubserver.log", "false")));
        for (String name : new String[] {"stubserver.dir", "stubserver.keystore", "stubserver.port"}) {
            if (System.getProperty(name) != null) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.addAll(List.of("net.rd.stubserver.StubServer", "--until-stdin-closes"));
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("stub server listening")) {
            System.out.println(line);
        }
        assertNotNull("the stub server did not start", line);
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println), "stubserver-output");
        drain.setDaemon(true);
        drain.start();
        System.setProperty("stubserver.running", "true");
    }

    @Before
    public void loadCatalog() {
        ctx = RuntimeEnvironment.getApplication();
        nm = NetworkManager.getInstance();
        assertTrue(nm.getTenantCatalog(ctx, false, null).success);
    }

    /** Password sign-in of a GARDEN member; the token is stored for the tenant. */
    protected void signIn(String user, String password) {
        Organization org = AppMgr.getInstance().getOrg("GARDEN");
        assertNotNull(PasswordAuthMgr.getInstance().getToken(ctx, org.getHlIAMKey(), new UserCredentials(user, password), "GARDEN"));
    }

    protected static void assertOk(NetworkResponse r) {
        assertTrue(r.message, r.success);
    }

    /** A refused request with the message the app shows for it. */
    protected void assertFails(NetworkResponse r, int message) {
        assertFalse(r.success);
        assertEquals(ctx.getString(message), r.message);
    }

    protected void assertFails(NetworkResponse r) {
        assertFails(r, R.string.ErrorServiceUnavailable);
    }

    /** A plain request to the server, redirects not followed. */
    protected static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }
}
