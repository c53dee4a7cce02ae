/*
 * Downloads a remote URI to a local file on the IntentService worker thread and reports
 * DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and CANCELLED through local broadcasts, each carrying
 * the starting intent's extras. onStartCommand runs on the main thread and acts on CANCEL intents
 * at once by setting the volatile cancelled flags on the service and on the current
 * ProgressReporter. onHandleIntent handles queued requests one at a time through downloadFile,
 * which holds a Wi-Fi lock around StreamDownloader.download. fromUri and timestamp record the
 * active request so a cancel can be matched to it, and onCreate must set broadcastManager before
 * any broadcast is sent.
 */
package com.ixlerel.dev6517.app784465;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	LocalBroadcastManager broadcastManager;
	/**
	 * Set by a matching cancel or by onDestroy; onHandleIntent checks it after downloadFile
	 * returns and sends CANCELLED instead of DOWNLOADED.
	 */
	private volatile boolean cancelled;
	/**
	 * Written on the worker thread and read by onStartCommand on the main thread, hence volatile
	 * along with timestamp.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	/**
	 * Reporter for the active download; onStartCommand and onDestroy set its own cancelled flag so
	 * onProgress starts returning true.
	 */
	volatile ProgressReporter progressReporter;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Download a file.
	 *
	 * @param fromUri               The Uri pointing to the remote file.
	 * @param toPath                The local path to download the file to.
	 *                              If it is a directory, get the filename from the url. If it cannot be determined from the url, an exception will be thrown.
	 * @param acceptHeader          "Accept" header for http connections. Can be null.
	 * @param unacceptableMimeTypes List of mime types that are not accepted. Can be null.
	 * @param overwrite             If true, overwrite existing file. Otherwise returns without downloading or error.
	 * @param originalIntent        Original intent.
	 * @return The file, or null if the parameters are missing or the download failed.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader,
							  Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
		File file = null;

		if (fromUri != null && toPath != null) {
			file = new File(toPath);
			// When toPath is a directory, the file name is guessed from the URL and the file is
			// placed inside that directory.
			if (file.isDirectory()) {
				String filename = URLUtil.guessFileName(fromUri, null, null);
				if (filename == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				file = new File(file, filename);
			}

			// With overwrite false and an existing file, nothing is downloaded but the non-null
			// file is still returned, so onHandleIntent broadcasts DOWNLOADED for it.
			if (overwrite || !file.exists()) {
				WifiLock lock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
						.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
				try {
					if (lock != null) {
						// Without reference counting, one release undoes any number of acquires.
						lock.setReferenceCounted(false);
						try {
							lock.acquire();
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}

					String toFilePath = file.getAbsolutePath();
					// Sent before the transfer starts, with the resolved absolute path rather than
					// the raw toPath.
					Intent onDownLoad = new Intent();
					onDownLoad.setAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADING");
					onDownLoad.addCategory(Intent.CATEGORY_DEFAULT);
					if (originalIntent != null) onDownLoad.putExtras(originalIntent.getExtras());
					onDownLoad.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUri);
					onDownLoad.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toFilePath);
					broadcastManager.sendBroadcast(onDownLoad);

					// A fresh reporter per download, storing a copy of the original intent for its
					// PROGRESS extras.
					progressReporter = new ProgressReporter(fromUri, new Intent(originalIntent));
					StreamDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressReporter);
				} catch (IOException e) {
					e.printStackTrace();
					broadcastError(fromUri, e.getMessage(), originalIntent);
					file = null;
				} finally {
					// Released only if held, since acquire may have failed or the lock may be
					// null.
					if (lock != null && lock.isHeld()) {
						lock.release();
					}
				}
			}
		}

		return file;
	}

	private void broadcastCancelled(String fromUri, Intent originalIntent) {
		Intent _intent = new Intent();
		_intent.setAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.CANCELLED");
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null && originalIntent.getExtras() != null) _intent.putExtras(originalIntent.getExtras());
		_intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUri);
		broadcastManager.sendBroadcast(_intent);
	}

	private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
		Intent _intent = new Intent();
		_intent.setAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.ERROR");
		_intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null) _intent.putExtras(originalIntent.getExtras());
		_intent.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUri);
		_intent.putExtra("com.ixlerel.dev6517.app784465.extra.ERROR_MESSAGE", errorMessage);
		broadcastManager.sendBroadcast(_intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		if (progressReporter != null) {
			progressReporter.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents were already handled in onStartCommand.
		if ("com.ixlerel.dev6517.app784465.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		fromUri = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
		// 0 means no timestamp was given, which turns off the age check in onStartCommand.
		timestamp = intent.getLongExtra("com.ixlerel.dev6517.app784465.extra.TIMESTAMP", 0L);
		String toPath = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev6517.app784465.extra.UNACCEPTABLE_MIME_TYPES");
		// Missing OVERWRITE extra defaults to replacing an existing file.
		boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6517.app784465.extra.OVERWRITE", true);

		// Without both required extras an ERROR is sent, possibly with a null FROM_URI.
		if (fromUri == null || toPath == null) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
			return;
		}

		File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

		// Checked before the file result, so a cancel wins even if the transfer finished.
		if (cancelled) {
			broadcastCancelled(fromUri, intent);
			return;
		}

		if (file != null) {
			String fromFileUri = fromUri;
			String toFilePath = file.getAbsolutePath();
			Intent onDownLoad = new Intent();
			onDownLoad.setAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.DOWNLOADED");
			onDownLoad.addCategory(Intent.CATEGORY_DEFAULT);
			if (intent != null) onDownLoad.putExtras(intent.getExtras());
			onDownLoad.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromFileUri);
			onDownLoad.putExtra("com.ixlerel.dev6517.app784465.extra.TO_PATH", toFilePath);
			broadcastManager.sendBroadcast(onDownLoad);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here, before queueing, so a cancel takes effect while the worker thread is
			// still busy downloading.
			if (action != null && action.equals("com.ixlerel.dev6517.app784465.FileDownloader.action.CANCEL")) {
				String fromUri = intent.getStringExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI");
				long timestamp = intent.getLongExtra("com.ixlerel.dev6517.app784465.extra.TIMESTAMP", 0L);

				// A cancel request older than the current download is ignored
				boolean isSameTimestamp = !(timestamp != 0L && this.timestamp != 0L && timestamp < this.timestamp);
				// A null FROM_URI cancels whatever is running; an empty string never matches.
				if (fromUri == null ||
						fromUri.length() > 0 && fromUri.equals(this.fromUri) && isSameTimestamp) {
					cancelled = true;
					if (progressReporter != null) {
						progressReporter.cancelled = true;
					}
					// Uses this.fromUri, the download being cancelled, not the cancel intent's
					// value.
					broadcastCancelled(this.fromUri, intent);
					stopSelf();
				}
			}
		}
		// Every intent, CANCEL included, is still passed to IntentService's queue, which is why
		// onHandleIntent skips CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Callback StreamDownloader drives during a transfer; onProgress returns the cancelled flag to
	 * it.
	 */
	final class ProgressReporter implements StreamDownloader.DownloadCallback {
		volatile boolean cancelled;

		private String fromUri;
		private Intent originalIntent;
		private long totalBytes;

		ProgressReporter(String fromUri, Intent originalIntent) {
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}

		// 5% of the total size, but at least 2 MiB
		@Override
		public final int getBufferSize() {
			// Example: 104857600 total bytes gives 5242880, above the 2097152 floor, so 5 MiB; 10
			// MiB total gives 524288, so the floor of 2 MiB applies, as it does while totalBytes
			// is still 0.
			return Math.max((int) (totalBytes * 0.05d), 2097152);
		}

		@Override
		public final boolean onProgress(long progressBytes) {
			// PROGRESS is broadcast only while not cancelled; once cancelled, only the true return
			// value is passed back.
			if (!cancelled) {
				String fromUri = this.fromUri;
				long totalBytes = this.totalBytes;
				Intent onProgress = new Intent();
				onProgress.setAction("com.ixlerel.dev6517.app784465.FileDownloader.broadcast.PROGRESS");
				onProgress.addCategory(Intent.CATEGORY_DEFAULT);
				if (originalIntent != null) onProgress.putExtras(originalIntent.getExtras());
				onProgress.putExtra("com.ixlerel.dev6517.app784465.extra.FROM_URI", fromUri);
				onProgress.putExtra("com.ixlerel.dev6517.app784465.extra.PROGRESS_BYTES", progressBytes);
				onProgress.putExtra("com.ixlerel.dev6517.app784465.extra.TOTAL_BYTES", totalBytes);
				broadcastManager.sendBroadcast(onProgress);
			}
			return cancelled;
		}

		@Override
		public final void setTotalBytes(long totalBytes) {
			// Feeds both getBufferSize and the TOTAL_BYTES extra of later PROGRESS broadcasts.
			this.totalBytes = totalBytes;
		}
	}
}
