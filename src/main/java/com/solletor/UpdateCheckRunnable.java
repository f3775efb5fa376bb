/*
 * Runs off the UI thread to decide which JavaScript bundle the app starts from: it fetches bundle
 * info, records the outcome under startupMetrics' startedFrom key and, on every path, ends by
 * calling the updater's run. The outcomes are no config, updates disabled, a target for another
 * version, a bundle already downloaded, or a fresh download bounded by the info's timeout, and any
 * exception records ERROR.
 */
package com.solletor;

import app.bootstrap.BundleInfo;
import app.bootstrap.BundleUpdater;

import java.io.File;
import java.util.Timer;

public final class UpdateCheckRunnable implements Runnable {

   public final BundleUpdater updater;

   public UpdateCheckRunnable(BundleUpdater updater) {
      this.updater = updater;
   }

   public final void run()   {
      try {
         BundleInfo bundleInfo = this.updater.fetchBundleInfo();
         if (bundleInfo == null) {
            MainActivity.isBundleLoadPending = false;
            MainActivity.startupMetrics.put("startedFrom", "NO_CONFIG");
            this.updater.run();
            return;
         }

         String targetVersion = bundleInfo.targetVersion;
         if (targetVersion.equals("0.0.0")) {
            MainActivity.startupMetrics.put("startedFrom", "DISABLED");
            // Updates are disabled: forget and delete any downloaded bundle
            String fileName;
            try {
               fileName = this.updater.getPref("downloadedFileName");
               // The prefs are cleared before the file is deleted, so a failed delete still leaves
               // no stored reference to the old bundle.
               this.updater.putPref("downloadedFileName", "");
               this.updater.putPref("bundleTargetVersionKey", "");
            } catch (Exception e) {
               e.printStackTrace();
               this.updater.run();
               return;
            }
            try {
               File file = new File(this.updater.activity.getApplicationContext().getFilesDir(), fileName);
               if (file.isFile()) {
                  file.delete();
               }
            } catch (Exception e) {
            }
            this.updater.run();
            return;
         }

         // Only a bundle made for this app version qualifies for download (BundleUpdater uses a
         // stored bundle only for this version); anything else loads without updating.
         if (!targetVersion.equals("4.0.166")) {
            MainActivity.isBundleLoadPending = false;
            MainActivity.startupMetrics.put("startedFrom", "NOT_AVAILABLE");
            this.updater.run();
            return;
         }

         boolean isAlreadyDownloaded;
         String newFile = bundleInfo.fileName;
         String saved = updater.getPref("downloadedFileName");
         // Bundles are compared by file name only: a download happens only when the info names a
         // different file from the one saved.
         isAlreadyDownloaded = saved.equals(newFile);

         if (isAlreadyDownloaded) {
            MainActivity.isBundleLoadPending = false;
            MainActivity.startupMetrics.put("startedFrom", "UPDATE_EXIST");
            String duration = updater.getPref("downloadDurationKey");
            // A download duration saved by an earlier run is reported once and then cleared, so
            // later starts do not report it again.
            if (!duration.equals("")) {
               MainActivity.startupMetrics.put("downloadTime", duration);
               updater.putPref("downloadDurationKey", "");
            }
            updater.run();
            return;
         }

         long startTime = System.nanoTime();
         // The timer runs the updater after the timeout, for example 10 seconds becomes 10000 ms,
         // so loading goes on even if the download hangs; the direct run below follows the
         // download too, so the updater has to cope with being run by both.
         new Timer().schedule(updater, (long)(bundleInfo.timeoutSeconds * 1000));
         if (this.updater.downloadBundle(bundleInfo)) {
            MainActivity.isBundleLoadPending = false;
            // Elapsed nanoseconds divided by 1,000,000 give milliseconds, for example
            // 2,500,000,000 ns becomes 2500 ms.
            long downloadTime = (System.nanoTime() - startTime) / (long)1000000;
            this.updater.onDownloadComplete(downloadTime, bundleInfo);
         }
         this.updater.run();
      } catch (Exception ex) {
         MainActivity.startupMetrics.put("startedFrom", "ERROR");
         this.updater.run();
         ex.printStackTrace();
      }
   }
}
