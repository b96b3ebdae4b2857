/*
 * Tests the update channel: whether installs are allowed, asking for that permission, reporting
 * the installed version, and the checks made on a downloaded archive before the installer opens.
 * Each archive is built on the fly from a one-line manifest, and its signature is set in the
 * package manager shadow before the install call.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Ui.call;
import static unnamed.Ui.map;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import com.syvedex.oneiot.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The channel name, and the folder under the cache directory that holds downloads.
     */
    static final String U = "oneiot/actualizacion", D = "actualizaciones";

    // Robolectric reads aapt's archive but cannot collect certificates (native code): added
    static Object apk(MainActivity a, String dir, String pkg, int code, Signature firma) throws Exception {
        // A manifest with only the package and versionCode is enough for aapt and for the version
        // checks.
        File m = new File(a.getCacheDir(), "AndroidManifest.xml");
        java.nio.file.Files.writeString(m.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
            + pkg + "\" android:versionCode=\"" + code + "\"/>");
        File f = new File(a.getCacheDir(), dir + "/" + pkg + code + ".apk").getCanonicalFile();
        f.getParentFile().mkdirs();
        // Needs aapt on the path and the framework resources at that location; the test fails at
        // once if aapt exits with a non-zero code.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", m.getPath(), "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath()).start().waitFor());
        var pm = a.getPackageManager();
        var info = pm.getPackageArchiveInfo(f.getPath(), 0);
        // The chosen signature replaces whatever was read, so each call decides which signer the
        // archive appears to have.
        info.signatures = new Signature[] {firma};
        shadowOf(pm).setPackageArchiveInfo(f.getPath(), info);
        return call(a, U, "instalar", map("ruta", f.getPath()));
    }

    @Test
    public void puedeInstalar() {
        MainActivity a = Ui.launch();
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call(a, U, "puedeInstalar", null));
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(false, call(a, U, "puedeInstalar", null));
    }

    @Test
    public void pedirPermiso() {
        MainActivity a = Ui.launch();
        assertEquals(true, call(a, U, "pedirPermiso", null));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, i.getAction());
        assertEquals("package:com.syvedex.oneiot", i.getDataString());
        // checkActivities(true) makes starting an unresolvable intent fail, so with no settings
        // screen the answer becomes false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals(false, call(a, U, "pedirPermiso", null));
    }

    @Test
    public void instalada() {
        // codigo comes back as a Long, and abis mirrors Build.SUPPORTED_ABIS in order.
        assertEquals(map("version", "1.0", "codigo", 1L, "abis", Arrays.asList(Build.SUPPORTED_ABIS)), call(Ui.launch(), U, "instalada", null));
    }

    @Test
    public void instalar() throws Exception {
        MainActivity a = Ui.launch();
        String me = a.getPackageName();
        Signature mia = new Signature("0102");
        var pm = shadowOf(a.getPackageManager());
        // The installed app gets signature mia so that each archive can match it or not.
        pm.getInternalMutablePackageInfo(me).signatures = new Signature[] {mia};
        pm.setCanRequestPackageInstalls(false);
        // Each call changes one thing from the passing case: outside the downloads folder, another
        // package, another signer, a version not above the installed 1, then no install
        // permission; ok needs all five checks to pass.
        assertEquals("no_esta", apk(a, "", me, 2, mia));
        assertEquals("otra_app", apk(a, D, "com.otra", 2, mia));
        assertEquals("otra_app", apk(a, D, me, 2, new Signature("0304")));
        assertEquals("no_es_mas_nueva", apk(a, D, me, 1, mia));
        assertEquals("sin_permiso", apk(a, D, me, 2, mia));
        pm.setCanRequestPackageInstalls(true);
        assertEquals("ok", apk(a, D, me, 2, mia));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The installer gets a content URI from the app's provider for the file's place under the
        // downloads folder, with the archive MIME type and a read grant.
        assertEquals("content://com.syvedex.oneiot.actualizaciones/actualizaciones/com.syvedex.oneiot2.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
