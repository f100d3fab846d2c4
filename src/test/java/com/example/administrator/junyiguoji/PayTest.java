/*
 * Exercises the page's online pay call end to end. The app's HTTPS order request goes through a
 * proxy that is really a local MockWebServer. The server answers CONNECT, switches to TLS with a
 * certificate the JVM is made to trust, then serves the queued JSON order. The activity's WeChat
 * API is swapped for a recording proxy, so each test can assert which pay request, toast or log a
 * server answer leads to.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class PayTest extends AppTestBase {
    private final MockWebServer shop = new MockWebServer();
    /**
     * Every PayReq the activity hands to sendReq, in call order.
     */
    private final List<PayReq> sentToWeChat = new ArrayList<>();
    /** The shop's certificate, which the JVM trusts in these tests (the client keeps the trust it first reads). */
    private static final HeldCertificate SHOP_CERTIFICATE = new HeldCertificate.Builder()
            .addSubjectAlternativeName("admin.storefront.example").build();

    /**
     * The shop's server is this machine's MockWebServer, reached as the HTTPS proxy: it opens the tunnel
     * and then answers over TLS with the shop's certificate. WeChat is a recording IWXAPI.
     */
    @Before
    public void pointAtThisMachine() throws Exception {
        // An in-memory PKCS12 store holding only the shop certificate. It is written to a temp
        // file because the trustStore property takes a path.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("shop", SHOP_CERTIFICATE.certificate());
        File trustStore = File.createTempFile("shop", ".p12");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // With the tunnel flag true, the server treats the first exchange as a proxy CONNECT
        // before it starts TLS.
        shop.useHttps(new HandshakeCertificates.Builder().heldCertificate(SHOP_CERTIFICATE).build().sslSocketFactory(), true);
        // This first queued response answers the CONNECT and then upgrades the socket to TLS. Each
        // test queues its order response after it, which is why a completed order shows two
        // requests.
        shop.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        // The JVM's HTTPS proxy properties send every HTTPS connection to the mock server,
        // whatever host the app names.
        System.setProperty("https.proxyHost", shop.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(shop.getPort()));
        IWXAPI weChat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((PayReq) args[0]);
                    }
                    // sendReq and every other boolean method report false; all other methods
                    // return null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // JUnit runs superclass @Before methods first, so the activity already exists when its
        // private api field is replaced.
        Field api = MainActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(activity, weChat);
    }

    @After
    public void clearProxy() throws Exception {
        // Clearing these properties keeps later tests in the same JVM from routing through a
        // shut-down server.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        shop.shutdown();
    }

    /** Sends the page's pay call and waits until its answer or error has been handled on the main thread. */
    private void pay() throws InterruptedException {
        // The arguments map to c, md, order_id, ids, cart, money and bzf, and the last one is the
        // session id, as the first test's assertions show.
        bridge.onlinePay(3, "md5", "A100", "7,8", 1, "99.50", 0, "s1d");
        // Polls at most 500 times, 10 ms apart, about five seconds, until the activity logs under
        // the tag. Each round idles the main looper so posted handlers run.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("USER_NEWS_TYPEs").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void orderRequestThenWeChatPay() throws Exception {
        shop.enqueue(new MockResponse().setBody("{\"status\":200,\"message\":\"下单成功\",\"data\":{\"appid\":\"wxa\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"wx42\",\"noncestr\":\"n0\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"S1G\"}}"));
        pay();

        // One CONNECT plus the order request tunnelled through it.
        assertEquals(2, shop.getRequestCount());
        assertEquals("CONNECT admin.storefront.example:443 HTTP/1.1", shop.takeRequest().getRequestLine());
        RecordedRequest request = shop.takeRequest();
        // A recorded handshake shows the order request came over TLS inside the tunnel.
        assertNotNull(request.getHandshake());
        HttpUrl url = request.getRequestUrl();
        assertEquals("/index/Red/xsPay", url.encodedPath());
        // From onlinePay(3, "md5", "A100", "7,8", 1, "99.50", 0, ...), each argument shows up
        // unchanged under its own query key.
        assertEquals("3|md5|A100|7,8|1|99.50|0", String.join("|", url.queryParameter("c"), url.queryParameter("md"),
                url.queryParameter("order_id"), url.queryParameter("ids"), url.queryParameter("cart"),
                url.queryParameter("money"), url.queryParameter("bzf")));
        // The last argument travels twice: as the sessionId header and as the PHPSESSID cookie.
        assertEquals("s1d", request.getHeader("sessionId"));
        assertEquals("PHPSESSID=s1d", request.getHeader("Cookie"));

        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // Each data field of the response lands in the PayReq; the JSON "package" key becomes
        // packageValue.
        PayReq req = sentToWeChat.get(0);
        assertEquals("wxa|p1|wx42|n0|1700000000|Sign=WXPay|S1G", String.join("|", req.appId, req.partnerId,
                req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
    }

    @Test
    public void refusedOrderShowsItsMessageAndSendsNothing() throws Exception {
        // A non-200 status with only a message: the message is toasted and WeChat is never called.
        shop.enqueue(new MockResponse().setBody("{\"status\":400,\"message\":\"订单已失效\"}"));
        pay();
        assertEquals("订单已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(sentToWeChat.isEmpty());
    }

    @Test
    public void unreachableServerShowsNoToast() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a port nothing listens
        // on, so the proxy connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        pay();
        // The failure is still logged exactly once under the tag, which also lets pay() stop
        // waiting.
        assertEquals(1, ShadowLog.getLogsForTag("USER_NEWS_TYPEs").size());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(sentToWeChat.isEmpty());
    }
}
