/*
 * Builds the version text for display. The first line is the version text returned for
 * buildVersion, and the second holds the build id, build name and commit hash read from string
 * resources.
 */
package com.obrito.plugin;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class VersionTextFormatter {
    public static void setVersionText(@NonNull TextView textView, String buildVersion) {
        textView.setText(
                buildVersionText(textView.getContext(), buildVersion)
        );
    }

    @NonNull
    public static String buildVersionText(@NonNull Context context,
            String buildVersion) {
        StringBuilder builder = new StringBuilder(SynchronyPlugIn.getVersionText(buildVersion));

        builder.append('\n');
        appendBuildInfo(
                builder,
                context.getString(R.string.SYPI_BUILD_UNIQUE_ID),
                context.getString(R.string.SYPI_BUILD_NAME),
                context.getString(R.string.SYPI_BUILD_COMMIT_HASH)
        );
        return builder.toString();
    }

    /**
     * An empty id or name is skipped together with its trailing space, but the hash is always
     * appended, even when empty. For example, id "42", an empty name and hash "abc" give "42 abc".
     */
    public static void appendBuildInfo(@NonNull StringBuilder target,
            @NonNull String buildId,
            @NonNull String platformName,
            @NonNull String commitHash) {
        if (!buildId.isEmpty()) {
            target.append(buildId).append(' ');
        }
        if (!platformName.isEmpty()) {
            target.append(platformName).append(' ');
        }
        target.append(commitHash);
    }
}
