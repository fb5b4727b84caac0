/*
 * Before each test, resets the static fields of the listed app classes and FileProvider's root
 * cache, starts StubServer and resets it. After each test it waits until no request thread is busy
 * and drains the main looper. The login helpers post synchronously to the server and mirror the
 * reply into Preferences. waitFor is the polling loop that the after-hook and subclasses use to
 * wait for work done on other threads.
 */
package com.evtebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Base of the app's tests: the server stand-in runs afresh, and the app's own singletons (which outlive an
 * application in one JVM) start empty, as they do when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Each class named here has its static, non-final, object fields cleared; a class that holds
     * static state but is not listed keeps that state into the next test.
     */
    private static final String[] SINGLETONS = {
            "com.evtebex.android.util.Preferences", "com.evtebex.android.util.ToastUtil",
            "com.evtebex.android.activity.MinePageFragment", "com.evtebex.android.activity.PublishActivity",
            "com.evtebex.android.dynamic.ClassroomFragment", "com.evtebex.android.dynamic.DynamicListFragment",
            "com.evtebex.android.dynamic.AttentionFragment", "com.evtebex.android.dynamic.NearbyFragment",
            "com.evtebex.android.dynamic.DynamicFragment", "com.evtebex.android.activity.classroom.ClassroomState",
    };

    protected StubServer server;

    @Before
    public void resetAppAndServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Finals and primitives are left as they are, since a final cannot be set this way
                // and a primitive cannot take null. A field named appContext gets the current
                // test's application rather than null.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, f.getName().equals("appContext") ? RuntimeEnvironment.getApplication() : null);
                }
            }
        }
        // FileProvider keeps the storage roots of the first test, while each test has its own storage
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = StubServer.start();
        server.reset();
    }

    protected Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A member registered on the server stand-in and logged in, with the preferences LoginActivity stores;
     * returns the member id.
     */
    protected int loggedInMember(String phone, String password) {
        server.register(phone, password);
        JSONObject data = login(phone, password);
        Preferences p = prefs();
        p.putString("username", phone);
        p.putString("password", password);
        p.putString("token", data.getString("token"));
        // fastjson's getIntValue gives 0 for a key the reply lacks, so a missing field is stored
        // as 0.
        p.putInt("user_type", data.getIntValue("user_type"));
        p.putInt("member_id", data.getIntValue("member_id"));
        p.putInt("w_member_id", data.getIntValue("w_member_id"));
        p.putInt("is_worker", data.getIntValue("is_worker"));
        p.putBoolean("islogin", true);
        p.putInt("appmode", data.getIntValue("appmode"));
        return data.getIntValue("member_id");
    }

    /** Registers a member on the stand-in and logs it in without touching the app's preferences; returns its token. */
    protected String tokenOf(String phone) {
        server.register(phone, "secret1");
        return login(phone, "secret1").getString("token");
    }

    /** The "data" of the stand-in's reply to a login. */
    private static JSONObject login(String phone, String password) {
        // The form is joined without URL encoding, so phone and password are sent exactly as
        // written; callers pass values without & or =.
        return JSON.parseObject(SyncHttpPoster.postSync("https://api.example:8766/v1/login",
                "member_mobile=" + phone + "&member_passwd=" + password + "&time=1").message).getJSONObject("data");
    }

    /**
     * True once no request of the app is on its way on another thread (HttpPoster's, okhttp's, the upload
     * client's, or app code run there); replies may still wait on the main looper.
     */
    protected static boolean requestsDone() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // The current thread is skipped: it runs the test, whose own classes are under
            // com.evtebex.android., and in Robolectric it is also the main looper's thread, whose
            // pending replies the caller drains.
            for (StackTraceElement e : t.getKey() == Thread.currentThread() ? new StackTraceElement[0] : t.getValue()) {
                String name = e.getClassName();
                // A frame of the app, of an okhttp async call or of the loopj client on any other
                // thread counts as a request still on its way.
                if (name.startsWith("com.evtebex.android.") || name.startsWith("okhttp3.RealCall$AsyncCall")
                        || name.startsWith("com.loopj.android.http.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Lets the requests a test started end within it, so that no reply reaches the next test. */
    @After
    public void letRequestsEnd() throws Exception {
        waitFor(AppTestCase::requestsDone);
        // Replies the request threads posted are only delivered when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests run on their own threads), at most 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds with a 50 ms sleep after each failed check, about 10 s in all. Idling
        // first lets callbacks posted since the last round run before the condition is read.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
