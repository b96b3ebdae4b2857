/*
 * Maps a content URI to a File. The first path segment picks a root directory from rootMap and the
 * rest is resolved beneath it. The result is canonicalised and accepted only if it stays within
 * that root.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class ContentPathResolver {
    public final HashMap rootMap = new HashMap();
    public final String authority;

    public ContentPathResolver(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String encodedPath = uri.getEncodedPath();
        // The path needs a slash after its first character. For the encoded path /images/a/b.png
        // the root name is images and the relative path is a/b.png, each decoded separately.
        int indexOf = encodedPath.indexOf('/', 1);
        String rootName = Uri.decode(encodedPath.substring(1, indexOf));
        String relativePath = Uri.decode(encodedPath.substring(indexOf + 1));
        File file = (File) this.rootMap.get(rootName);
        if (file == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File target = new File(file, relativePath);
        try {
            // Canonicalising resolves segments such as .. before the root check, so a/../../x is
            // judged by where it actually points.
            target = target.getCanonicalFile();
        } catch (IOException unused) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + target);
        }
        String targetPath = FileProvider.removeTrailingSlash(target.getPath());
        String rootPath = FileProvider.removeTrailingSlash(file.getPath());
        // Appending a slash before the prefix test stops root /data/files from accepting
        // /data/files2/x; the root itself is also accepted.
        if (targetPath.equals(rootPath) || targetPath.startsWith(rootPath.concat("/"))) {
            return target;
        }
        throw new SecurityException("Resolved path jumped beyond configured root");
    }
}
