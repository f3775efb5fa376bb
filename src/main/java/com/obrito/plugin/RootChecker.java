/*
 * Judges whether the device is rooted from three checks: build tags containing "test-keys", a
 * Superuser.apk file under /system/app, and whether `which su` prints any line. executeCommand
 * starts the process from a fixed argument array and collects its standard output line by line,
 * returning null only when the process cannot be started.
 */
package com.obrito.plugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootChecker {

    public enum ShellCommand {
        /**
         * Passed to exec as an array, so no shell parses it; the first element is the program
         * path.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        ShellCommand(String[] args) {
            this.args = args;
        }
        public String[] args;
    }

    public static boolean isTestKeysBuild() {
        String buildTags = android.os.Build.TAGS;
        // A null TAGS value counts as not a test-keys build.
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean hasSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSuBinary() {
        // Non-null means only that the process started; a started process with no output still
        // yields an empty list, so only a non-empty result counts as finding su.
        ArrayList<String> response = executeCommand(ShellCommand.check_su_binary);
        return response != null && !response.isEmpty();
    }

    public static boolean isRooted() {
        // The process-spawning su check runs only when both the tag check and the file check are
        // false.
        return isTestKeysBuild() || hasSuperuserApk() || hasSuBinary();
    }

    /**
     * Runs the command and returns its output lines, or null if the process could not be started.
     */
    public static ArrayList<String> executeCommand(ShellCommand shellCommand) {
        String line = null;
        ArrayList<String> fullResponse = new ArrayList<>();
        Process localProcess = null;
        try {
            localProcess = Runtime.getRuntime().exec(shellCommand.args);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter out = null;
        BufferedReader in = null;
        try {
            // Nothing is written to the child's standard input; this writer is only closed in the
            // finally block.
            out = new BufferedWriter(new OutputStreamWriter(localProcess.getOutputStream()));
            in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            // readLine blocks until the child closes its output, so this waits for the command to
            // finish writing; standard error is not read.
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            // A read error is logged and the lines gathered so far are still returned.
            Logger.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return fullResponse;
    }
}
