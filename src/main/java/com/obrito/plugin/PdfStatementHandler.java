/*
 * Opens PDF statements in an external viewer, from either base64 data or a URL. queuePdfSave runs
 * decoding through host.execute, and writePdfFile writes statement.pdf, gets a FileProvider URI
 * and launches an ACTION_VIEW intent. showDownloadProgress probes a URL's content type inside
 * host.execute. It then, via runOnDeviceThread, opens the URL as a PDF or through ExternalLinks.
 * The cached view's timer is reset before a URL load and started again afterwards. Write failures
 * dispatch PDF_ERROR, and launch failures post PdfErrorDialogProvider.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class PdfStatementHandler {

	/**
	 * The body is read once at construction, while the title is read again on each createDialog
	 * call.
	 */
	public static class PdfErrorDialogProvider implements DialogBus.DialogFactory {

		public final SypiSdk host;
		public final String body;

		public static void onDismissClicked(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
		}

		public PdfErrorDialogProvider(SypiSdk host) {
			this.host = host;
			this.body = host.getConfigManager().getContent("activity", "pdfStatement", "pdfErrorBody").getValue();
		}

		@Override
		public Dialog createDialog(Context context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(host.getConfigManager().getContent("activity", "pdfStatement", "pdfErrorTitle").getValue());
			builder.setMessage(body);
			builder.setPositiveButton(
					"OK", (dialogInterface, i) -> {
						dialogInterface.dismiss();
					});
			return builder.create();
		}
	}

	public final SypiSdk host;

	public PdfStatementHandler(SypiSdk host) {
		this.host = host;
	}

	private void decodeAndSave(String base64String) {
		Context context = host.getAppContext();
		writePdfFile(context, base64String);
	}

	public final void writePdfFile(@NonNull Context context, String base64String) {
		try {
			// The name is fixed, so each save overwrites the previous statement. createNewFile
			// does nothing if the file exists, and the non-appending stream truncates it.
			File file = new File(context.getFilesDir(), "statement.pdf");
			file.createNewFile();

			// Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
			// catch below turns into PDF_ERROR.
			byte[] pdfAsBytes = Base64.decode(base64String, 0);

			FileOutputStream os = new FileOutputStream(file, false);
			os.write(pdfAsBytes);
			os.flush();
			os.close();

			host.getCachedView().startTimer();
			Uri pdfUri = getPdfUri(context, file);
			launchPdfViewer(host, pdfUri);
		}
		catch (Throwable t) {
			Logger.logException(t);
			// Covers failures in decoding, writing and getting the URI. A missing viewer is
			// handled inside launchPdfViewer instead, so it shows a dialog rather than this event.
			host.dispatchEvent(PluginEventListener.PluginEvent.PDF_ERROR);
		}
	}

	public void queuePdfSave(String base64String) {
		// Null or empty data is dropped without any event.
		if (TextUtils.isEmpty(base64String)) return;
		host.execute(() -> decodeAndSave(base64String));
	}

	public static void launchPdfViewer(SypiSdk host, Uri pdfUri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(pdfUri, "application/pdf");

			// The grants let the viewer app open the FileProvider URI, which it could not access
			// otherwise.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			// Needs a current activity. Any failure here, such as no installed viewer, is caught
			// and shown as the error dialog.
			SypiSdk.getCurrentActivity().startActivity(intent);
		}
		catch (Throwable t) {
			Logger.logException(t);
			DialogUtils.postDialogProvider(new PdfErrorDialogProvider(host));
		}
	}

	// Opens the URL to check whether its content type is a PDF
	public static boolean isPdfUrl(String url) {

		URLConnection connection = null;

		// Only an exact "application/pdf" counts, so a type with parameters or a null type returns
		// false. A malformed URL throws MalformedURLException, an IOException, and also returns
		// false.
		try {
			URL u = new URL(url);
			// Wraps the connection for Firebase Performance monitoring before the request is made.
			connection = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
			String contentType = connection.getContentType();

			return "application/pdf".equals(contentType);
		}
		catch (IOException e) {
			Logger.logException(e);
		}

		return false;

	}

	public static void showDownloadProgress(SypiSdk host, String url) {
		// Reset before the network probe. openPdfUrl starts the timer again once the URL is
		// handled.
		host.getCachedView().resetTimer();
		host.execute(() -> openPdfUrl(url, host));
	}

	public static void openPdfUrl(String url, SypiSdk host) {
		// The blocking content-type request runs here, inside host.execute, before switching to
		// the device thread.
		boolean isPdf = PdfStatementHandler.isPdfUrl(url);

		host.runOnDeviceThread(() -> {
			if (isPdf) {
				PdfStatementHandler.launchPdfViewer(host, Uri.parse(url));
			}
			else {
				ExternalLinks.openUrl(url);
			}
			host.getCachedView().startTimer();
		});
	}

	public static Uri getPdfUri(Context context, File file) {
		// The authority is the package name plus ".syf.provider", e.g.
		// "com.example.app.syf.provider". It must match the provider declared for the app.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".syf.provider", file);
	}
}
