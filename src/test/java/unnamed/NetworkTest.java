/*
 * Robolectric tests that drive the two method channels MainActivity's engine registers, one served
 * by a WifiBridge and one by a NetworkInspector. They check both the answers and the network state
 * left behind. Cm and Net shadow ConnectivityManager and Network, so tests can see the request,
 * its timeout and the network a connection used, and can refuse the request. HTTP traffic goes to
 * real servers on loopback, and one() waits for an answer and fails on a second one.
 */
package unnamed;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Ui.map;

import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import com.sun.net.httpserver.*;
import com.syvedex.oneiot.MainActivity;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkTest.Cm.class, NetworkTest.Net.class})
public class NetworkTest {
  @Implements(ConnectivityManager.class)
  public static class Cm extends ShadowConnectivityManager {
    /**
     * Static so tests can read what the last request carried; only deny is reset in tearDown.
     */
    static NetworkRequest req;
    static int wait;
    static boolean deny;
    @Implementation
    protected void requestNetwork(NetworkRequest r, ConnectivityManager.NetworkCallback c, int ms) {
      // Thrown before recording, so a refused request leaves req and wait from the previous call.
      if (deny) throw new SecurityException();
      req = r;
      wait = ms;
      super.requestNetwork(r, c, ms);
    }
  }

  // android-all lacks the libcore code Network.openConnection needs.
  @Implements(Network.class)
  public static class Net extends ShadowNetwork {
    static int used;
    static HttpURLConnection last;
    static SSLSocketFactory ssl;
    @Implementation
    protected URLConnection openConnection(URL url) throws java.io.IOException {
      // Records the net id of the network that opened the connection, so tests can tell the bound
      // Wi-Fi from the default network.
      used = getNetId();
      last = (HttpURLConnection) url.openConnection();
      // Only the HTTPS test sets ssl, and the cast holds only for https URLs.
      if (ssl != null) ((HttpsURLConnection) last).setSSLSocketFactory(ssl);
      return last;
    }
  }

  MainActivity a;
  WifiBridge b;
  NetworkInspector n;
  ConnectivityManager cm;
  ShadowConnectivityManager c;

  @Before
  public void setUp() {
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The bridge and the inspector come from the routers' owners, so the tests act on the very
    // objects the channels use.
    b = (WifiBridge) ((ChannelRouter) a.engine.channels.get("oneiot/equipo").handler).owner;
    n = (NetworkInspector) ((ChannelRouter) a.engine.channels.get("oneiot/red").handler).owner;
    cm = n.connectivity;
    c = shadowOf(cm);
  }

  @After
  public void tearDown() {
    Cm.deny = false;
    Net.ssl = null;
    Net.last = null;
    // Statics and the system property are reset, so one test's settings don't carry into the next.
    System.clearProperty("oneiot.equipo");
  }

  // "fuera": off the main thread.
  List<Object> send(String method, Object args) {
    // A Vector, since answers may be added from a thread other than the test's.
    List<Object> got = new Vector<>();
    // Methods whose names occur in the string go to the bridge's channel and the rest to the
    // inspector's; "pedirPorDefecto" is not a substring, so it goes to the second.
    a.engine.channels.get("conectar puede soltar pedir".contains(method) ? "oneiot/equipo" : "oneiot/red").call(method, args, new MethodResult() {
      public void success(Object v) { got.add(Looper.getMainLooper().isCurrentThread() ? v : "fuera"); }
      public void error(String e, String m, Object d) { got.add("error:" + e); }
      public void notImplemented() {}
    });
    return got;
  }

  static Object one(List<Object> got) {
    // Polls up to 200 times, 50 ms each, for the first answer, then idles 50 ms more, so a late
    // second answer makes the size check fail.
    for (int i = 0; got.isEmpty() && i < 200; i++) Ui.idle(50);
    Ui.idle(50);
    assertEquals(1, got.size());
    return got.get(0);
  }

  Object ask(String method, Object args) {
    return one(send(method, args));
  }

  static List<Object> page(Object o) {
    Map<?, ?> r = (Map<?, ?>) o;
    // Gives the status, the echoed "x-eco" header and the body text, in that order.
    return List.of(r.get("estado"), ((Map<?, ?>) r.get("cabeceras")).get("x-eco"), new String((byte[]) r.get("cuerpo")));
  }

  // Echoes method, path, body and X-Prueba (as X-Eco).
  static int serve(HttpServer s) {
    s.createContext("/", x -> {
      byte[] b = (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes())).getBytes();
      // "" + null gives "null", so a request without X-Prueba echoes the text "null".
      x.getResponseHeaders().add("X-Eco", "" + x.getRequestHeaders().getFirst("X-Prueba"));
      x.sendResponseHeaders(201, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    s.start();
    return s.getAddress().getPort();
  }

  static LinkProperties link(String name, String... ips) {
    LinkProperties p = new LinkProperties();
    p.setInterfaceName(name);
    for (String s : ips) p.addLinkAddress(new LinkAddress(s));
    return p;
  }

  @Test
  public void conectarPuedeSoltar() {
    assertEquals(true, ask("puede", null));
    // An empty network name is refused with "sin_red".
    assertEquals(map("ok", false, "motivo", "sin_red"), ask("conectar", map("red", "")));
    List<Object> got = null;
    for (int[] w : new int[][] {{1000, 5000}, {200000, 120000}}) {
      got = send("conectar", map("red", "OneIot", "clave", "secreto", "esperaMs", w[0]));
      // Worked cases: an esperaMs of 1000 reaches requestNetwork as 5000, and 200000 arrives as
      // 120000, so the timeout is kept within those bounds.
      assertEquals(w[1], Cm.wait);
    }
    // The request asks for Wi-Fi without the INTERNET capability.
    assertTrue(Cm.req.hasTransport(TRANSPORT_WIFI) && !Cm.req.hasCapability(NET_CAPABILITY_INTERNET));
    var spec = (WifiNetworkSpecifier) Cm.req.getNetworkSpecifier();
    assertEquals(new WifiNetworkSpecifier.Builder().setSsid("OneIot").setWpa2Passphrase("secreto").build(), spec);
    // The platform stores the passphrase with surrounding quotes.
    assertEquals("\"secreto\"", spec.wifiConfiguration.preSharedKey);
    // Earlier requests were dropped.
    assertEquals(Set.of(a.monitor, b.networkCallback), c.getNetworkCallbacks());
    var net = ShadowNetwork.newInstance(7);
    b.networkCallback.onAvailable(net);
    // A second onAvailable must not answer again, and one() fails on two answers.
    b.networkCallback.onAvailable(net);
    assertEquals(map("ok", true), one(got));
    assertEquals(net, b.boundNetwork);
    assertEquals(true, ask("soltar", null));
    assertNull(b.boundNetwork);
    // soltar also unregisters the request's callback.
    assertEquals(Set.of(a.monitor), c.getNetworkCallbacks());
    got = send("conectar", map("red", "OneIot"));
    // onUnavailable answers "no_aparecio" and clears the request.
    b.networkCallback.onUnavailable();
    assertEquals(map("ok", false, "motivo", "no_aparecio"), one(got));
    assertNull(b.networkCallback);
    Cm.deny = true;
    // A SecurityException from requestNetwork becomes "sin_permiso".
    assertEquals(map("ok", false, "motivo", "sin_permiso"), ask("conectar", map("red", "OneIot")));
  }

  @Test
  public void pedir() throws Exception {
    var s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    System.setProperty("oneiot.equipo", "127.0.0.1:" + serve(s));
    var url = "http://192.168.4.1/estado?q=1";
    // Without a bound network the request is refused.
    assertEquals("error:sin_red", ask("pedir", map("url", url)));
    send("conectar", map("red", "OneIot"));
    b.networkCallback.onAvailable(ShadowNetwork.newInstance(7));
    // Even while bound to net 7, a URL with another host is refused.
    assertEquals("error:sin_red", ask("pedir", map("url", "http://192.168.4.10/")));
    // The system property sends the request to the local server, which echoes the method, path and
    // query; "null" shows no X-Prueba was sent.
    assertEquals(List.of(201, "null", "GET /estado?q=1 "), page(ask("pedir", map("url", url))));
    // The connection was opened on the bound network 7.
    assertEquals(7, Net.used);
    s.stop(0);
  }

  @Test
  public void multicast() {
    var w = shadowOf(n.appContext.getSystemService(WifiManager.class));
    assertEquals(true, ask("tomarMulticast", null));
    var lock = n.multicastLock;
    assertEquals(true, ask("tomarMulticast", null));
    // A second take reuses the held lock, so the WifiManager counts one active lock.
    assertTrue(lock == n.multicastLock && lock.isHeld() && w.getActiveLockCount() == 1);
    assertEquals(true, ask("soltarMulticast", null));
    assertFalse(lock.isHeld() || w.getActiveLockCount() != 0);
  }

  @Test
  public void equiposEnAtadaAlWifi() {
    assertEquals(true, ask("equiposEn", Arrays.asList("luz", 7, null, "enchufe")));
    // Entries that are not strings are dropped, and the process is bound to the Wi-Fi network, net
    // id 1 here.
    assertEquals(List.of("luz", "enchufe"), n.allowedDevices);
    assertEquals(1, shadowOf(cm.getBoundNetworkForProcess()).getNetId());
    assertEquals(true, ask("atadaAlWifi", null));
    // A single string instead of a list answers false and unbinds the process.
    assertEquals(false, ask("equiposEn", "luz"));
    assertNull(cm.getBoundNetworkForProcess());
    assertEquals(false, ask("atadaAlWifi", null));
  }

  @Test
  public void redLocal() {
    var wifi = ShadowNetwork.newInstance(1);
    assertNull(ask("redLocal", null));
    c.setLinkProperties(wifi, link("wlan0", "fe80::1/64", "192.168.1.20/24"));
    c.setNetworkCapabilities(wifi, new NetworkCapabilities.Builder().addTransportType(TRANSPORT_WIFI).addCapability(NET_CAPABILITY_VALIDATED).build());
    // The IPv4 address is chosen over the IPv6 link-local one, and VALIDATED on the Wi-Fi reads as
    // internet true.
    assertEquals(map("ip", "192.168.1.20", "prefijo", 24, "wifi", true, "porDefecto", false, "interfaz", "wlan0",
        "internet", true, "atada", false), ask("redLocal", null));
    ask("equiposEn", List.of("luz"));
    c.removeNetwork(wifi);
    c.setLinkProperties(ShadowNetwork.newInstance(0), link("rmnet0", "10.0.0.5/8"));
    // With the Wi-Fi removed, the default network answers; "atada" stays true because the earlier
    // equiposEn binding remains.
    assertEquals(map("ip", "10.0.0.5", "prefijo", 8, "wifi", false, "porDefecto", true, "interfaz", "rmnet0",
        "internet", false, "atada", true), ask("redLocal", null));
    c.setActiveNetworkInfo(null);
    // With no active network the answer is null.
    assertNull(ask("redLocal", null));
  }

  @Test
  public void pedirPorDefecto() throws Exception {
    var f = Files.createTempDirectory("red").resolve("k").toFile();
    char[] pw = "secreto".toCharArray();
    assertEquals(0, new ProcessBuilder((System.getProperty("java.home") + "/bin/keytool -genkeypair -keyalg EC -dname CN=a"
        + " -ext SAN=ip:127.0.0.1 -storepass secreto -keystore " + f).split(" ")).start().waitFor());
    var ks = KeyStore.getInstance(f, pw);
    var k = KeyManagerFactory.getInstance("PKIX");
    k.init(ks, pw);
    var t = TrustManagerFactory.getInstance("PKIX");
    t.init(ks);
    var ctx = SSLContext.getInstance("TLS");
    ctx.init(k.getKeyManagers(), t.getTrustManagers(), null);
    Net.ssl = ctx.getSocketFactory();
    var s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.setHttpsConfigurator(new HttpsConfigurator(ctx));
    var url = "https://127.0.0.1:" + serve(s) + "/algo";
    assertEquals("error:sin_red", ask("pedirPorDefecto", map("url", url.replace("https", "http"))));
    // The plain-http form of the URL is refused with "sin_red" before any connection opens.
    assertNull(Net.last);
    // Not over the bound Wi-Fi (1).
    ask("equiposEn", List.of("luz"));
    assertEquals(List.of(201, "1", "PUT /algo datos"), page(ask("pedirPorDefecto", map("url", url, "metodo", "PUT",
        "cabeceras", map("X-Prueba", 1), "cuerpo", "datos".getBytes(), "espera", 2500))));
    // Net id 0 shows the request left over the default network, not the bound Wi-Fi, and "espera"
    // became its read timeout.
    assertEquals(List.of(0, 2500), List.of(Net.used, Net.last.getReadTimeout()));
    c.setActiveNetworkInfo(null);
    // With no active network there is no default network to send over.
    assertEquals("error:sin_red", ask("pedirPorDefecto", map("url", url)));
    s.stop(0);
  }

  @Test
  public void monitorFollowsWifi() {
    // A second activity, so its monitor can be destroyed without touching the one from setUp.
    var ac = Robolectric.buildActivity(MainActivity.class).setup();
    a = ac.get();
    var wifi = ShadowNetwork.newInstance(1);
    assertTrue(c.getNetworkCallbacks().contains(a.monitor));
    c.removeNetwork(wifi);
    // With the Wi-Fi gone, the device list can't be bound and the answer is false.
    assertEquals(false, ask("equiposEn", List.of("luz")));
    c.addNetwork(wifi, null);
    a.monitor.onAvailable(wifi);
    // The monitor's onAvailable binds the process to the returned Wi-Fi again.
    assertEquals(wifi, cm.getBoundNetworkForProcess());
    ac.destroy();
    // Destroying the activity unregisters its monitor.
    assertFalse(c.getNetworkCallbacks().contains(a.monitor));
  }
}
