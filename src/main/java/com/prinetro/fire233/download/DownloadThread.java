package com.prinetro.fire233.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.sdk.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * @ClassName: DownloadThread
 * @Description: download thread for downloading with uri and destination file
 *               name
 * @Note: 1. For ongoing file, add If-Match http header which value is ETag,
 *        and try to continue download by using Range header. 2. All logics about
 *        handling http code and parsing http headers are handled separately.
 */
public class DownloadThread extends Thread {

	/*
	 * Responsible for actually downloading file from remote uri. It
	 * handles the following: 1. Connections to remote server.
	 * 2. connectivity state. 3. invalid response handling 4. Following
	 * redirects. 5. writing data to destination files.
	 */
	public static final String TAG = "DownloadThread";

	private Context mContext;

	private DownloadBaseInfo mBaseInfo;

	/**
	 * Written by stopCurrentDownload on another thread and read by the transfer loop, so it must
	 * be volatile for the loop to see the change between chunks.
	 */
	private volatile boolean mPause;

	/**
	 * Both progress thresholds must be exceeded before reportProgress calls the listener: more
	 * than 4096 new bytes and more than 1500 ms since the last report.
	 */
	public static final int MIN_PROGRESS_STEP = 4096;
	public static final int MIN_PROGRESS_TIME = 1500;

	public static final int DESTINATION_EXTERNAL = 0;

	public static final int DESTINATION_INTERNAL = 1;

	public static final int MAX_REDIRECTS = 5;
	public static final int MAX_RETRIES = 5;
	/**
	 * Retry-After bounds in seconds. They are applied before the random extra and before
	 * conversion to milliseconds.
	 */
	public static final int MIN_RETRY_AFTER = 30;
	public static final int MAX_RETRY_AFTER = 86400;

	/*
	 * Bundle with all the status information for this download.
	 */
	public static class State extends DownloadBaseInfo {

		/**
		 * Opened lazily in append mode and kept open across chunks. It is closed and set to null
		 * before the file is read back for the MD5 check.
		 */
		public FileOutputStream mStream;
		public boolean mCountRetry = false; // 503 count
		public int mRetryAfter = 0; // 503 retry after
		public int mRedirectCount = 0; // count 301 302 303 307
		public String mNewUri; // new uri from network
		public int mDestination; // DESTINATION_EXTERNAL DESTINATION_INTERNAL
		public String mFileName;
		/**
		 * -1 means the length is unknown. It is set only from a saved totalBytes or from a
		 * Content-Length header.
		 */
		public long mTotalBytes = -1;
		public long mCurrentBytes = 0;
		public String mHeaderETag;
		public boolean mContinuingDownload = false;
		public long mBytesNotified = 0;
		public long mTimeLastNotification = 0;
		public boolean mGotData;
		public String mRequestUri;
		public String mOriginMd5;

		public State(DownloadBaseInfo info) {
			// The path is plain concatenation, so baseFilePath must end with a separator; the
			// DownloadUtils roots do.
			mFileName = info.baseFilePath + info.baseFileName;
			mRequestUri = info.baseUrl;
			mOriginMd5 = info.baseFileMD5;
			baseFileName = info.baseFileName;
			baseFilePath = info.baseFilePath;
			baseUrl = info.baseUrl;
			// A saved ETag marks a partial download that may be resumed. Without one, any existing
			// non-empty file is deleted in setupDestinationFile.
			if (!TextUtils.isEmpty(info.headerETag)) { // there is a file on
														// ongoing
														// downloads
				mHeaderETag = info.headerETag;
				mCurrentBytes = info.currentBytes;
				mTotalBytes = info.totalBytes;
				mContinuingDownload = true;
			}
		}
	}

	/*
	 * Raised from methods only called from run() to restart the request,
	 * e.g. after a redirect.
	 */
	private class RetryDownload extends Throwable {
		private static final long serialVersionUID = 1L;
	}

	private DownloadListener mDownloadListener = null;

	public DownloadThread(DownloadBaseInfo baseInfo,
			DownloadListener downloadListener, Context context) {
		mBaseInfo = baseInfo;
		mDownloadListener = downloadListener;
		mContext = context;
	}

	public DownloadThread(DownloadBaseInfo baseInfo, Context context) {
		mBaseInfo = baseInfo;
		mContext = context;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Exceptions are dropped here because runInternal already reports every outcome to the
		// listener in its finally block.
		try {
			runInternal();
		} catch (Exception e) {
		}
	}

	private void runInternal() {
		State state = new State(mBaseInfo);
		int finalStatus = DownloadStatus.STATUS_UNKNOWN_ERROR;
		String finalMessage = null;
		Log.d(TAG, "Initiating request for download " + state.mRequestUri);
		AndroidHttpClient client = null;
		try {
			client = AndroidHttpClient.newInstance("", mContext);
			boolean finished = false;
			// Repeats only on RetryDownload. State is shared across passes, so the redirect count
			// keeps rising and MAX_REDIRECTS ends the loop.
			while (!finished) {
				HttpGet request = new HttpGet(state.mRequestUri);

				try {
					executeDownload(state, client, request);
					finished = true;
				} catch (RetryDownload exp) {
					exp.printStackTrace();
				} finally {
					// Aborting releases the connection before the next pass or client.close().
					request.abort();
				}
			}
			// Runs after any normal finish, including the "already complete" early return.
			verifyDownloadedFile(state);
			finalStatus = DownloadStatus.STATUS_SUCCESS;
		} catch (StopRequestException error) {
			finalMessage = error.getMessage();
			finalStatus = error.finalStatus;
			Log.d(TAG, "Stop Request Exception: " + "message:" + finalMessage
					+ " finalStatus:" + finalStatus);
		} catch (Throwable ex) {
			finalMessage = ex.getMessage();
			finalStatus = DownloadStatus.STATUS_UNKNOWN_ERROR;
			Log.d(TAG, "Unknown exception:" + "message:" + finalMessage
					+ "finalStatus:" + finalStatus);
		} finally {
			if (client != null)
				client.close();
			cleanupDestination(state, finalStatus);
			// Runs in finally, so each run ends with exactly one onSuccess or onError.
			notifyDownloadCompleted(finalStatus, state, finalMessage);
		}
	}

	/*
	 * Fully execute a single download request. Setup and send the request,
	 * handle the response, and transfer the data to the destination file.
	 * 1. Prepare the destination file. 2. Handle 503,301,302,303,307.
	 * 3. Continue writing an ongoing file if there is one. 4. Download the
	 * file data.
	 */
	private void executeDownload(State state, AndroidHttpClient client,
			HttpGet request) throws StopRequestException, RetryDownload {
		InnerState innerState = new InnerState();
		// Each read returns at most 256 bytes, so pause and connectivity checks happen at least
		// that often.
		byte data[] = new byte[256];

		setupDestinationFile(state, innerState);
		addRequestHeaders(state, request);

		// check if download already completed
		if (state.mCurrentBytes == state.mTotalBytes) {
			Log.d(TAG, "download already complete");
			return;
		}
		checkConnectivity();
		HttpResponse response = sendRequest(state, client, request);

		handleExceptionalStatus(state, innerState, response);

		Log.d(TAG, "received response for" + state.mRequestUri);
		processResponseHeaders(state, innerState, response);

		InputStream entityStream = openResponseEntity(state, response);

		transferData(state, innerState, data, entityStream);
	}

	private void transferData(State state, InnerState innerState, byte[] data,
			InputStream entityStream) throws StopRequestException {
		for (;;) {

			int bytesRead = readFromResponse(state, innerState, data,
					entityStream);
			// For resumed downloads mHeaderContentLength stays null, so no length check is made.
			if (bytesRead == -1) { // success, end of stream already reached
				handleEndOfStream(state, innerState);
				return;
			}

			state.mGotData = true;
			writeDataToDestination(state, data, bytesRead);
			state.mCurrentBytes += bytesRead;
			reportProgress(state, innerState);

			checkConnectivity();
			checkPauseOrCanceled(state);
		}
	}

	/**
	 * 
	 * Read some data from the http entity input stream.
	 * 
	 * @throws StopRequestException
	 *             if an error occurs while reading.
	 */
	private int readFromResponse(State state, InnerState innerState,
			byte[] data, InputStream entityStream) throws StopRequestException {
		try {
			return entityStream.read(data);
		} catch (IOException ex) {
			// Once bytes are on disk, resuming needs an ETag, so this failure gets its own status.
			if (cannotResume(state)) {
				String message = "while reading response: " + ex.toString()
						+ ", can't resume interrupted download with no ETag";
				throw new StopRequestException(message, ex,
						DownloadStatus.STATUS_CANNOT_RESUME);
			} else {
				throw new StopRequestException("while reading response: "
						+ ex.toString(), ex, getFinalStatusForHttpError(state));
			}
		}
	}

	/*
	 * Writes the chunk to the destination file; an IOException while writing
	 * stops the download with a file error.
	 */
	private void writeDataToDestination(State state, byte[] data, int bytesRead)
			throws StopRequestException {
		// A successful write returns; a FileNotFoundException or any other IOException, such as a
		// full disk, stops the download.
		for (;;) {
			try {
				if (null == state.mStream) {
					// Append mode, so a reopened stream continues after the bytes already written.
					state.mStream = new FileOutputStream(state.mFileName, true);
				}
				state.mStream.write(data, 0, bytesRead);
				return;
			} catch (FileNotFoundException e) {
				throw new StopRequestException(e.toString(), e,
						DownloadStatus.STATUS_FILE_ERROR);
			} catch (IOException e) {
				throw new StopRequestException(e.toString(), e,
						DownloadStatus.STATUS_FILE_ERROR);
			}
		}
	}

	private boolean cannotResume(State state) {
		// Zero bytes can always restart. Any bytes without an ETag cannot be resumed.
		return state.mCurrentBytes > 0 && null == state.mHeaderETag;
	}

	/*
	 * Compares the MD5 of the downloaded file with the expected one, if known.
	 */
	private void verifyDownloadedFile(State state) throws StopRequestException {
		// With no expected MD5 the file is accepted as is.
		if (TextUtils.isEmpty(state.mOriginMd5)) {
			return;
		}
		closeDestination(state);
		File file = new File(state.mFileName);
		StringBuilder actualMd5 = new StringBuilder();
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			// Each byte becomes two lowercase hex digits (0x0a gives "0a"), so 16 bytes give 32
			// characters.
			for (byte b : digest.digest()) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					actualMd5.append('0');
				}
				actualMd5.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new StopRequestException(e.toString(), e,
					DownloadStatus.STATUS_UNKNOWN_ERROR);
		} catch (IOException e) {
			throw new StopRequestException(e.toString(), e,
					DownloadStatus.STATUS_FILE_ERROR);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The comparison ignores case and surrounding spaces. On a mismatch the file is deleted,
		// so the next run starts from zero.
		if (!actualMd5.toString().equalsIgnoreCase(state.mOriginMd5.trim())) {
			file.delete();
			throw new StopRequestException("md5 mismatch",
					DownloadStatus.STATUS_FILE_ERROR);
		}
	}

	private void handleEndOfStream(State state, InnerState inner)
			throws StopRequestException {
		// A non-numeric Content-Length makes parseLong throw, which runInternal reports as
		// STATUS_UNKNOWN_ERROR.
		boolean lengthMismatched = inner.mHeaderContentLength != null
				&& state.mCurrentBytes != (Long
						.parseLong(inner.mHeaderContentLength));
		if (lengthMismatched) {
			if (cannotResume(state)) {
				throw new StopRequestException("mismatched content length",
						DownloadStatus.STATUS_CANNOT_RESUME);
			} else {
				throw new StopRequestException(
						"close socket before end of file",
						getFinalStatusForHttpError(state));
			}
		}
	}

	private void checkConnectivity() throws StopRequestException {
		if (!CommonUtils.isNetworkConnected(mContext)) {
			throw new StopRequestException("network not ok",
					DownloadStatus.STATUS_NETWORK_ERROR);
		}
	}

	/**
	 * Takes effect after the current chunk: onPause is called, then the download stops with
	 * STATUS_CANCELED.
	 */
	public void stopCurrentDownload() {
		mPause = true;
	}

	public void downloadInBackground() {
		mBaseInfo.inBackground = true;
	}

	private void checkPauseOrCanceled(State downloadState)
			throws StopRequestException {
		if (mPause) {
			if (mDownloadListener != null) {
				mDownloadListener.onPause(downloadState);
			}
			throw new StopRequestException("stop downlaod",
					DownloadStatus.STATUS_CANCELED);
		}
	}

	/**
	 * 
	 * @param state
	 * @throws StopRequestException
	 * @note 1. Check if there is a file of an ongoing download. 2. If it is
	 *       empty, delete it. 3. If it has data and an ETag is known, resume
	 *       from its length. 4. Otherwise delete it, since the download
	 *       can't be resumed.
	 */
	private void setupDestinationFile(State state, InnerState innerState)
			throws StopRequestException {
		if (!TextUtils.isEmpty(state.mFileName)) {
			Log.d(TAG, "file name:" + state.mFileName);
		}

		File f = new File(state.mFileName);
		if (f.exists()) {
			long fileLength = f.length();
			// An empty file holds nothing to resume, so it is removed.
			if (fileLength == 0) {
				Log.d(TAG, "file is exist but file length is 0 , fileName:"
						+ state.mFileName);
				f.delete();
			} else if (!TextUtils.isEmpty(state.mHeaderETag)) {
				Log.d(TAG, "resuming download for file " + state.mFileName);
				try {
					state.mStream = new FileOutputStream(state.mFileName, true);
				} catch (FileNotFoundException e) {
					throw new StopRequestException("resume file stream not exist",
							DownloadStatus.STATUS_FILE_ERROR);
				}
				// The Range start comes from the bytes actually on disk, not from the saved count.
				state.mCurrentBytes = fileLength;
				state.mContinuingDownload = true;
			} else {
				// Data without an ETag can't be resumed. Deleting the file lets the next attempt
				// start fresh.
				f.delete();
				throw new StopRequestException("unable to resume download",
						DownloadStatus.STATUS_CANNOT_RESUME);
			}
		}

		// This only proves the file opens for append. writeDataToDestination reopens it when data
		// arrives.
		if (state.mStream != null) {
			closeDestination(state);
		}
	}

	private HttpResponse sendRequest(State state, AndroidHttpClient client,
			HttpGet request) throws StopRequestException {
		try {
			return client.execute(request);
		} catch (IOException ex) {
			throw new StopRequestException(
					"network error while trying to execute request: "
							+ ex.toString(), ex,
					DownloadStatus.STATUS_NETWORK_ERROR);
		} catch (IllegalArgumentException ex) {
			throw new StopRequestException(
					"network error while trying to execute request: "
							+ ex.toString(), ex,
					DownloadStatus.STATUS_HTTP_DATA_ERROR);
		}
	}

	private void handleExceptionalStatus(State state, InnerState innerState,
			HttpResponse response) throws StopRequestException, RetryDownload {
		int statusCode = response.getStatusLine().getStatusCode();
		// handleServiceUnavailable always throws. Once the count reaches MAX_RETRIES, a 503 falls
		// through to handleOtherStatus and becomes the final status.
		if (statusCode == 503 && state.mRedirectCount < MAX_RETRIES) {
			handleServiceUnavailable(state, response);
		}

		if (statusCode == 301 || statusCode == 302 || statusCode == 303
				|| statusCode == 307) {
			// Throws RetryDownload unless Location is missing. In that case the 3xx ends as
			// STATUS_UNHANDLED_REDIRECT below.
			handleRedirect(state, response, statusCode);
		}

		Log.d(TAG, "received status " + statusCode);
		// A resumed request carries Range, so it expects 206. A 200 means the whole file was
		// resent, which gives STATUS_CANNOT_RESUME.
		int expectedStatus = state.mContinuingDownload ? 206 : 200;
		if (statusCode != expectedStatus) {
			handleOtherStatus(state, innerState, statusCode);
		}
	}

	private void handleServiceUnavailable(State state, HttpResponse response)
			throws StopRequestException {
		Log.d(TAG, "got HTTP response code 503");
		state.mCountRetry = true;
		Header header = response.getFirstHeader("Retry-After");
		if (header != null) {
			Log.d(TAG, "Retry-After :" + header.getValue());
			// Only integer seconds parse; an HTTP date counts as 0. For example, "10" is raised to
			// 30, plus 0 to 30 seconds, giving 30000 to 60000 ms. A negative value becomes 0 and is
			// not scaled.
			try {
				state.mRetryAfter = Integer.parseInt(header.getValue());
			} catch (NumberFormatException ex) {
				state.mRetryAfter = 0;
			}
			if (state.mRetryAfter < 0) {
				state.mRetryAfter = 0;
			} else {
				if (state.mRetryAfter < MIN_RETRY_AFTER) {
					state.mRetryAfter = MIN_RETRY_AFTER;
				} else if (state.mRetryAfter > MAX_RETRY_AFTER) {
					state.mRetryAfter = MAX_RETRY_AFTER;
				}
				state.mRetryAfter += new Random(SystemClock.uptimeMillis()).nextInt(31);
				state.mRetryAfter *= 1000;
			}
		}
		throw new StopRequestException(
				"got 503 Service Unavailable, will retry later",
				DownloadStatus.STATUS_WAITING_TO_RETRY);
	}

	private void handleRedirect(State state, HttpResponse response,
			int statusCode) throws StopRequestException, RetryDownload {
		Log.d(TAG, "got HTTP redirect " + statusCode);
		// The check comes before the increment, so five redirects are followed and the sixth
		// stops.
		if (state.mRedirectCount >= MAX_REDIRECTS) {
			throw new StopRequestException("too many redirect",
					DownloadStatus.STATUS_TOO_MANY_REDIRECTS);
		}

		Header header = response.getFirstHeader("Location");
		if (header == null) {
			return;
		}

		Log.d(TAG, header.getValue());
		String newUri;
		try {
			newUri = new URI(state.mRequestUri)
					.resolve(new URI(header.getValue())).toString();
		} catch (URISyntaxException e) {
			throw new StopRequestException(
					"Couldn't resolve redirect URI",
					DownloadStatus.STATUS_HTTP_DATA_ERROR);
		}

		++state.mRedirectCount;
		state.mRequestUri = newUri;
		// Only 301 and 303 record mNewUri. 302 and 307 are followed without recording it.
		if (statusCode == 301 || statusCode == 303) {
			state.mNewUri = newUri;
		}

		throw new RetryDownload();
	}

	private void handleOtherStatus(State state, InnerState innerState,
			int statusCode) throws StopRequestException {

		if (statusCode == 416) { // RANGE_REQUEST_NOT_SATISFIABLE
			throw new IllegalStateException(
					"Http Range request failure: totalBytes = "
							+ state.mTotalBytes + ", bytes recvd so far: "
							+ state.mCurrentBytes);
		}

		int finalStatus;
		// The HTTP code itself becomes the final status for 401 to 599. 400 falls to
		// STATUS_UNHANDLED_HTTP_CODE.
		if (isStatusError(statusCode)) {
			finalStatus = statusCode;
		} else if (statusCode >= 300 && statusCode < 400) {
			finalStatus = DownloadStatus.STATUS_UNHANDLED_REDIRECT;
		} else if (state.mContinuingDownload && statusCode == 200) {
			finalStatus = DownloadStatus.STATUS_CANNOT_RESUME;
		} else {
			finalStatus = DownloadStatus.STATUS_UNHANDLED_HTTP_CODE;
		}

		throw new StopRequestException("http error " + statusCode, finalStatus);
	}

	private boolean isStatusError(int status) {
		return status > 400 && status < 600;
	}

	/**
	 * @param state
	 * @param innerState
	 * @param response
	 *            Read headers from the response and open the destination
	 *            file. If there are errors, throw StopRequestException.
	 * @note Content-Length is only read if no "Transfer-Encoding" header is
	 *       set.
	 */
	private void processResponseHeaders(
			State state, InnerState innerState,
			HttpResponse response) throws StopRequestException {
		// A resumed download keeps the saved ETag, total and file, so no headers are read and
		// nothing is truncated.
		if (state.mContinuingDownload) { // check
			return;
		}

		readResponseHeaders(state, innerState, response);
		// Only creates the folder. contentLength is 0 when the header is absent.
		DownloadUtils.generateSaveFile(mContext, mBaseInfo.baseFilePath,
				state.mFileName,
				innerState.mHeaderContentLength != null ? Long
						.parseLong(innerState.mHeaderContentLength) : 0);
		try {
			// Not append mode: any existing file at this path is truncated for a fresh download.
			state.mStream = new FileOutputStream(state.mFileName);
		} catch (FileNotFoundException exc) {
			throw new StopRequestException(
					"while opening destination file:" + exc.toString(), exc,
					DownloadStatus.STATUS_FILE_ERROR);
		}

		checkConnectivity();
	}

	private void readResponseHeaders(State state, InnerState innerState,
			HttpResponse response) throws StopRequestException {
		Header header = response.getFirstHeader("Content-Disposition");
		if (header != null) {
			innerState.mHeaderContentDisposition = header.getValue();
		}

		header = response.getFirstHeader("Content-Location");
		if (header != null) {
			innerState.mHeaderContentLocation = header.getValue();
		}

		header = response.getFirstHeader("ETag");
		if (header != null) {
			// Kept so a later run can resume with If-Match.
			state.mHeaderETag = header.getValue();

		}

		String headerTransferEncoding = null;
		header = response.getFirstHeader("Transfer-Encoding");
		if (header != null) {
			headerTransferEncoding = header.getValue();
		}

		// With Transfer-Encoding set, Content-Length is ignored and mTotalBytes stays -1.
		if (headerTransferEncoding == null) {
			header = response.getFirstHeader("Content-Length");
			if (header != null) {
				innerState.mHeaderContentLength = header.getValue();
				state.mTotalBytes = Long
						.parseLong(innerState.mHeaderContentLength);
			}
		}
	}

	private InputStream openResponseEntity(State state, HttpResponse response)
			throws StopRequestException {
		try {
			return response.getEntity().getContent();
		} catch (IOException ex) {
			throw new StopRequestException("while getting entity: "
					+ ex.toString(), ex, getFinalStatusForHttpError(state));
		}
	}

	private int getFinalStatusForHttpError(State state) {
		int finalStatus = DownloadStatus.STATUS_HTTP_DATA_ERROR;
		boolean netState = CommonUtils.isNetworkConnected(mContext);
		// No network gives STATUS_WAITING_FOR_NETWORK. Otherwise the result is
		// STATUS_WAITING_TO_RETRY while the count is below MAX_RETRIES, else
		// STATUS_HTTP_DATA_ERROR.
		if (!netState) {
			finalStatus = DownloadStatus.STATUS_WAITING_FOR_NETWORK;
		} else if (state.mRedirectCount < MAX_RETRIES) {
			finalStatus = DownloadStatus.STATUS_WAITING_TO_RETRY;
			state.mCountRetry = true;
		}
		return finalStatus;
	}

	private static class InnerState {
		public String mHeaderContentLength;
		public String mHeaderContentDisposition;
		public String mHeaderContentLocation;
	}

	private void notifyDownloadCompleted(int statusCode, State state,
			String message) {
		if (statusCode == DownloadStatus.STATUS_SUCCESS) {
			if (mDownloadListener != null) {
				// onSuccess receives the original base info, not State. onError receives only the
				// message.
				mDownloadListener.onSuccess(mBaseInfo);
			}
		} else {
			if (mDownloadListener != null) {
				mDownloadListener.onError(message);
			}
		}
	}

	private void cleanupDestination(State state, int finalStatus) {
		closeDestination(state);
	}

	private void closeDestination(State state) {
		try {
			if (state.mStream != null) {
				state.mStream.close();
				// Set to null so a later write reopens the file in append mode.
				state.mStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add custom headers for this download to the HTTP request.
	 */
	private void addRequestHeaders(State state, HttpGet request) {
		if (state.mContinuingDownload) {
			if (state.mHeaderETag != null) {
				// If the server's ETag no longer matches, the request fails instead of returning
				// different content.
				request.addHeader("If-Match", state.mHeaderETag);
			}
			// For example, 1000 bytes on disk gives "bytes=1000-".
			request.addHeader("Range", "bytes=" + state.mCurrentBytes + "-");
		}
	}

	/**
	 * Report download progress to the listener, at most once per
	 * MIN_PROGRESS_STEP bytes and MIN_PROGRESS_TIME milliseconds.
	 */
	private void reportProgress(State state, InnerState innerState) {
		long now = SystemClock.elapsedRealtime();
		Log.v(TAG, "state.mCurrentBytes" + state.mCurrentBytes
				+ "state.mTotalBytes" + state.mTotalBytes);
		final long sampleTime = now - state.mTimeLastNotification;

		// Both limits are strict. mTimeLastNotification starts at 0, so the first report waits
		// only for more than 4096 bytes once uptime passes 1500 ms.
		if (state.mCurrentBytes - state.mBytesNotified > MIN_PROGRESS_STEP
				&& sampleTime > MIN_PROGRESS_TIME) {
			state.mBytesNotified = state.mCurrentBytes;
			state.mTimeLastNotification = now;

			if (mDownloadListener != null)
				mDownloadListener.onProgress(state.mCurrentBytes,
						state.mTotalBytes);
		}
	}

	/*
	 * Stops the current request with a final status.
	 */
	public class StopRequestException extends Exception {
		/**
		 * Either a DownloadStatus code or a raw HTTP code from handleOtherStatus.
		 */
		public int finalStatus;

		public StopRequestException(String detailMessage, int finalStatus) {
			super(detailMessage);
			this.finalStatus = finalStatus;
		}

		public StopRequestException(String msg, Throwable e, int status) {
			super(msg, e);
			this.finalStatus = status;
		}

	}

	/**
	 * runInternal treats only STATUS_SUCCESS (200) as success. Every other value goes to onError.
	 */
	public static class DownloadStatus {
		/*
		 * Lists the states that the download might be in.
		 */

		/**
		 * This download hasn't stated yet
		 */
		public static final int STATUS_PENDING = 190;

		/**
		 * This download has started
		 */
		public static final int STATUS_RUNNING = 192;

		/**
		 * This download has been paused by the owning app.
		 */
		public static final int STATUS_PAUSED_BY_APP = 193;

		/**
		 * This download encountered some network error and is waiting before
		 * retrying the request.
		 */
		public static final int STATUS_WAITING_TO_RETRY = 194;

		/**
		 * This download is waiting for network connectivity to proceed.
		 */
		public static final int STATUS_WAITING_FOR_NETWORK = 195;

		/**
		 * This download has completed
		 */
		public static final int STATUS_SUCCESS = 200;

		/**
		 * This download was canceled
		 */
		public static final int STATUS_CANCELED = 490;

		/**
		 * This download is in an unknown state
		 */
		public static final int STATUS_UNKNOWN_ERROR = 491;

		/**
		 * This download methods have failed becaouse of filesystem error
		 */
		public static final int STATUS_FILE_ERROR = 492;

		/**
		 * This download couldn't proceed becaous of an error in the server
		 * header
		 */
		public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

		/**
		 * This download couldn't proceed becaous of an error in the request
		 * header
		 */
		public static final int STATUS_HTTP_DATA_ERROR = 495;

		/**
		 * Some methods have been redirected too many times
		 */
		public static final int STATUS_TOO_MANY_REDIRECTS = 497;

		/**
		 * There was insufficient storage space.Typically,this is because the
		 * sd card is full.
		 */
		public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

		public static final int STATUS_HTTP_EXCEPTION = 496;

		/**
		 * HTTP redirect that can't be handled
		 */
		public static final int STATUS_UNHANDLED_REDIRECT = 493;

		/**
		 * The network is not connected
		 */
		public static final int STATUS_NETWORK_ERROR = 488;

		/**
		 * Some possibly transient error occured, but we cann't resume the
		 * methods
		 */
		public static final int STATUS_CANNOT_RESUME = 489;
	}
}
