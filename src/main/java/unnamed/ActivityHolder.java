/*
 * Wraps an activity for the update channel, and reads a package's signing certificates from the
 * newer signing info when the platform has it.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The activity the update channel works with. */
public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    /** The certificates the package is signed with; empty for an unsigned archive. */
    public static Set getSignatures(PackageInfo info) {
        // A LinkedHashSet drops repeated certificates and keeps the order they were added in.
        LinkedHashSet set = new LinkedHashSet();
        // Before API 28 there is no signingInfo, so signing stays null and the older signatures
        // field is read instead.
        SigningInfo signing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.signingInfo : null;
        if (signing != null) {
            // With several signers, the current signer set is used. With one signer, its whole
            // rotation history is used, so both old and new certificates count.
            Collections.addAll(set, signing.hasMultipleSigners() ? signing.getApkContentsSigners() : signing.getSigningCertificateHistory());
        } else if (info.signatures != null) {
            Collections.addAll(set, info.signatures);
        }
        return set;
    }
}
