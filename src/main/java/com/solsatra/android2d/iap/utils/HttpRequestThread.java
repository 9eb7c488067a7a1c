/*
 * Sends a GET to a billing server on its own thread, attaches many device, SIM, network and
 * account headers, and hands the reply to the owning IapRequest. send waits while an earlier
 * request is still running, cancelling it once the request is more than 60 s old. It then appends
 * the data and an optional texthtml or textplain flag to the URL, joins any previous worker
 * thread, arms a 60 s TimeoutTask and starts run on a new thread. run picks the HTTP or HTTPS
 * branch from the URL scheme; both set the same headers, except that HTTPS adds two more under
 * BillingManager.enabledFlag. Each branch records the ETag and hash headers, maps error codes into
 * request.resultCode, and ends by clearing running and stopping the timer. The running and failed
 * flags are shared between the caller and the worker thread.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.wrapper.WrapperUtils;
import com.solsatra.android2d.iap.BillingManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class HttpRequestThread implements Runnable
{
	/**
	 * run sends every request with entry 0, GET.
	 */
	private static String[] HTTP_METHODS = { "GET", "POST", "PUT" };
	private IapRequest request = null;
	/**
	 * Decoded body of the last successful reply, set only after the whole stream has been read.
	 */
	public String response;
	private String url;
	/**
	 * Timer that send arms for 60 s; cancelTimeout stops it when run finishes.
	 */
	private TimeoutTask timeoutTask = null;
	private int attempts = 0;
	private String acceptEncoding = "";
	private Thread thread = null;
	private HttpURLConnection connection = null;
	private HttpURLConnection httpConnection = null;
	private HttpsURLConnection httpsConnection = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * True from send until run finishes or cancel is called. send polls this flag so that only one
	 * request runs on this object at a time.
	 */
	boolean running = false;
	/**
	 * Set by run when the reply is not 200 or 201, or when an exception occurs. It is reset at the
	 * start of each send and each run.
	 */
	public boolean failed = false;
	private boolean enabled;

	public HttpRequestThread(IapRequest request, boolean enabled, String acceptEncoding)
	{
		this.request = request;
		this.enabled = enabled;
		this.acceptEncoding = acceptEncoding;
		// Installs a default TLS context, with default trust managers and a new SecureRandom, as
		// the process-wide HttpsURLConnection socket factory. Any failure is ignored, which leaves
		// the previous default in place.
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
		} catch (Exception e) {
		}
	}

	/**
	 * Requires that send has already armed a TimeoutTask. Stops its Timer so the task no longer
	 * fires.
	 */
	private void cancelTimeout()
	{
		TimeoutTask task = this.timeoutTask;
		if (task.timer != null) {
			task.timer.cancel();
		}
	}

	public final void send(String url, String data)
	{
		// Waits in 50 ms steps on this object's monitor while an earlier request is running. Once
		// the request's requestTime is more than 60000 ms old, cancel clears running and the loop
		// ends.
		while (this.running)
		{
			try
			{
				if (System.currentTimeMillis() - this.request.requestTime > 60000L) {
					cancel();
				}
				synchronized (this) {
					wait(50L);
				}
			} catch (Exception ex) {
			}
		}
		this.running = true;

		if (url.indexOf("?") != -1)
			this.url = (url + "&" + data);
		else
			this.url = (url + "?" + data);

		// Only the three spellings shown for each status message add a flag; "TextHTML", for
		// example, adds nothing.
		if ((IapRequest.statusMessage.equals("TextHtml")) || (IapRequest.statusMessage.equals("texthtml")) || (IapRequest.statusMessage.equals("TEXTHTML")))
		{
			this.url += "&texthtml=1";
		}
		else if ((IapRequest.statusMessage.equals("TextPlain")) || (IapRequest.statusMessage.equals("textplain")) || (IapRequest.statusMessage.equals("TEXTPLAIN")))
		{
			this.url += "&textplain=1";
		}

		// Waits for the previous worker thread to end before the shared connection fields are
		// reused. cancel sets thread to null, so after a cancel there is nothing to join.
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (Exception localException1) {
			}
		}
		// Arms a one minute timeout timer for this request.
		this.timeoutTask = new TimeoutTask();
		TimeoutTask task = this.timeoutTask;
		task.requestThread = this;
		task.timer = new Timer();
		task.timer.schedule(task, 60000L);
		// failed is reset before the new thread starts, so a caller polling it does not see the
		// previous request's result.
		this.failed = false;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Drops the references to the stream, connection and thread and clears running. It does not
	 * close the connection or interrupt the thread. run calls it on every exit, so WrapperUtils is
	 * notified after each request, whether it succeeded or failed.
	 */
	public final void cancel()
	{
		this.inputStream = null;
		this.connection = null;
		this.thread = null;
		WrapperUtils.notifyCancel();
		this.running = false;
	}

	@Override
	public final void run()
	{
		boolean isHTTPS = false;
		// Byte count for each read into the 16-byte buffers below; it must not exceed the buffer
		// length, or read throws.
		int size = 16;

		// An https: URL selects the HTTPS branch.
		if (this.url.startsWith("https:")) {
			isHTTPS = true;
		} else {
			isHTTPS = false;
		}

		if (!isHTTPS)
		{
			try {
				this.failed = false;

				PurchaseState purchaseState = IapRequest.getDeviceInfo();

				// Turns off HTTP keep-alive for the whole process, matching the Connection: close
				// header set below.
				System.setProperty("http.keepAlive", "false");

				URL url = new URL(this.url);
				// Uses an HTTP proxy at host purchaseState.token and port purchaseState.statusCode
				// when the device info is ready and AppContext asks for a proxy. A host that
				// cannot be resolved throws UnknownHostException, which leads to resultCode -2.
				if ((purchaseState.ready) && (AppContext.useProxy())) {
					InetAddress ip = InetAddress.getByName(purchaseState.token);
					SocketAddress addr = new InetSocketAddress(ip, purchaseState.statusCode);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
					this.httpConnection = (HttpURLConnection)url.openConnection(proxy);
				} else {
					this.httpConnection = (HttpURLConnection)url.openConnection();
				}
				this.httpConnection.setRequestMethod(HTTP_METHODS[0]);
				this.httpConnection.setDoInput(true);

				this.httpConnection.setRequestProperty("Connection", "close");

				// The user-agent header carries BillingManager.sessionKey when it is set, and the
				// device user agent otherwise.
				if ((BillingManager.sessionKey == null) || (BillingManager.sessionKey.equals(""))) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerUserAgent), DeviceInfo.getUserAgent());
				} else {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerUserAgent), BillingManager.sessionKey);
				}
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerBuildModel), Build.MODEL);
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerSubno), DeviceInfo.getSubscriberNumber());
				// SDK level 0 sends only the IMEI header, level 2 only the HDIDFV header, and any
				// other level sends both.
				if (com.solsatra.android2d.iap.BillingManager.getSdkLevel() != 2) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerIMEI), DeviceInfo.getImei());
				}
				if (com.solsatra.android2d.iap.BillingManager.getSdkLevel() != 0) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerHDIDFV), DeviceInfo.getHdidfv());
				}
				if (AppContext.isLineInfoEnabled()) {
					if (AppContext.getHeaderDValue() != null) {
						this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerD), AppContext.getHeaderDValue());
					}
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerLineID), DeviceInfo.getSubscriberNumber());
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerMSISDN), DeviceInfo.getSubscriberNumber());
				}
				String credential = android.support.v4.a.j.B();
				// A credential of the literal form "null:null" counts as absent; the header is
				// still sent, but with an empty value.
				if ((TextUtils.isEmpty(credential)) || (credential.equalsIgnoreCase("null:null"))) {
					credential = "";
				}
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerCredential), credential);
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerFedClientID), android.support.v4.a.j.A());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerFederationDC), android.support.v4.a.j.z());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimOperator), DeviceInfo.getSimOperator());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimOperatorName), DeviceInfo.getSimOperatorName());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimCountryIso), DeviceInfo.getSimCountryIso());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkOperator), DeviceInfo.getNetworkOperator());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkOperatorName), DeviceInfo.getNetworkOperatorName());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkCountryIso), DeviceInfo.getNetworkCountryIso());
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkRoaming), DeviceInfo.getNetworkRoaming() + "");
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerTime), "1");

				String GGI = AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameGGI));
				// A missing GGI value is sent as "0".
				if (GGI == null) {
					GGI = "0";
				}
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerGGI), GGI);
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerPurchaseID), IapPrefs.getOrderToken());

				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerAccept), BillingManager.billingContentType);
				// If-None-Match carries the ETag saved from an earlier reply, which lets the
				// server answer 304.
				this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerIfNoneMatch), BillingManager.statusText);
				if (BillingManager.enabledFlag) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppVersion), BillingManager.getUserKey());

					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppProductId), AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameProductId)));

					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppNounce), this.request.extraB);
				}
				// Accept-Encoding is sent only when a value was given. A non-empty value also
				// routes the body bytes through android.support.v4.a.d.a below.
				if (!this.acceptEncoding.equalsIgnoreCase("")) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerAcceptEncoding), this.acceptEncoding);
				}
				String anonCred = android.support.v4.a.j.C();
				if ((!TextUtils.isEmpty(anonCred)) && (!anonCred.equalsIgnoreCase("null:null"))) {
					this.httpConnection.setRequestProperty(AppContext.getString(R.string.k_headerGLAnonCredentials), anonCred);
				}

				// getHeaderField sends the request and waits for the response, so no request
				// headers can be added after this point. When present, the ETag replaces
				// BillingManager.statusText for the next request's If-None-Match.
				String etag = this.httpConnection.getHeaderField(AppContext.getString(R.string.k_headerEtag));
				if (etag != null) {
					BillingManager.statusText = etag;
				}
				if (BillingManager.enabledFlag) {
					// The hash header is stored in request.extraA, which becomes null if the
					// server left the header out.
					this.request.extraA = this.httpConnection.getHeaderField(AppContext.getString(R.string.k_headerXInAppHash));
				}
				// Any status other than 200 or 201 ends the request as failed. For 429, 409, 403
				// and 304 the status goes into request.resultCode; other codes leave resultCode
				// unchanged.
				if ((this.httpConnection.getResponseCode() != 200) && (this.httpConnection.getResponseCode() != 201))
				{
					if ((this.httpConnection.getResponseCode() == 429) || (this.httpConnection.getResponseCode() == 409) || (this.httpConnection.getResponseCode() == 403) || (this.httpConnection.getResponseCode() == 304))
					{
						if (this.httpConnection.getResponseCode() != 304) {
							// For 429, 409 and 403 the error body is parsed into the request; for
							// 304 nothing is read.
							String errorJson = AppContext.readStream(this.httpConnection.getErrorStream());
							this.request.parseJsonData(errorJson);
						}

						// A 409 whose body has a non-empty "message" is reported as 429. For
						// example, 409 with {"message":"x"} gives resultCode 429, while a 409
						// without one stays 409.
						if ((!TextUtils.isEmpty(this.request.getJsonString("message"))) && (this.httpConnection.getResponseCode() == 409)) {
							this.request.resultCode = 429;

						} else {
							this.request.resultCode = this.httpConnection.getResponseCode();
						}

					}

					// The early return skips the shared cleanup at the end of the branch, so this
					// code does that cleanup itself.
					cancel();
					this.failed = true;
					this.running = false;

					cancelTimeout();

					return;
				}

				synchronized (this.httpConnection)
				{
					this.inputStream = this.httpConnection.getInputStream();
				}

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[16];
				int count1 = 0;
				// Copies the body in chunks of up to 16 bytes until read returns -1.
				do
				{
					count1 = this.inputStream.read(buffer, 0, size);
					if (count1 != -1) {
						outStream.write(buffer, 0, count1);
					}
				}while (count1 != -1);

				// Without Accept-Encoding, the bytes become text in the platform default charset.
				// Otherwise the raw bytes are passed to android.support.v4.a.d.a.
				if (this.acceptEncoding.equalsIgnoreCase("")) {
					this.response = outStream.toString();
				} else {
					this.response = android.support.v4.a.d.a(outStream.toByteArray());
				}

				this.request.parseJsonData(this.response);
			} catch (SocketException e) {
				// Socket errors and unresolved hosts both set resultCode -2. Any other exception
				// marks the request as failed but leaves resultCode as it was.
				this.failed = true;
				this.running = false;
				this.request.resultCode = -2;
			} catch (UnknownHostException e) {
				this.failed = true;
				this.running = false;
				this.request.resultCode = -2;
			} catch (Exception e) {
				this.failed = true;
				this.running = false;
			}
			// Reached after a success or a caught exception. The worker releases its references,
			// clears running and stops the timer.
			cancel();

			this.running = false;

			cancelTimeout();
		}
		else
		{
			try {
				this.failed = false;
				// Installs a new default TLS context with the platform trust managers as the
				// process-wide HTTPS socket factory. This replaces whatever default the
				// constructor or HttpClient had set.
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, (TrustManager[]) null, null);

				SSLSocketFactory defaultSocketFactory = sslcontext.getSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);

				HostnameVerifier ver = HttpsURLConnection.getDefaultHostnameVerifier();
				HttpsURLConnection.setDefaultHostnameVerifier(ver);

				PurchaseState purchaseState = IapRequest.getDeviceInfo();

				System.setProperty("http.keepAlive", "false");

				URL url = new URL(this.url);
				// Uses the same proxy rule as the HTTP branch.
				if ((purchaseState.ready) && (AppContext.useProxy())) {
					InetAddress ip = InetAddress.getByName(purchaseState.token);
					SocketAddress addr = new InetSocketAddress(ip, purchaseState.statusCode);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
					this.httpsConnection = (HttpsURLConnection)url.openConnection(proxy);
				} else {
					this.httpsConnection = (HttpsURLConnection)url.openConnection();
				}
				this.httpsConnection.setRequestMethod(HTTP_METHODS[0]);
				this.httpsConnection.setDoInput(true);

				this.httpsConnection.setRequestProperty("Connection", "close");

				if ((BillingManager.sessionKey == null) || (BillingManager.sessionKey.equals(""))) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerUserAgent), DeviceInfo.getUserAgent());
				} else {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerUserAgent), BillingManager.sessionKey);
				}
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerBuildModel), Build.MODEL);
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerSubno), DeviceInfo.getSubscriberNumber());
				if (com.solsatra.android2d.iap.BillingManager.getSdkLevel() != 2) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerIMEI), DeviceInfo.getImei());
				}
				if (com.solsatra.android2d.iap.BillingManager.getSdkLevel() != 0) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerHDIDFV), DeviceInfo.getHdidfv());
				}
				if (AppContext.isLineInfoEnabled()) {
					if (AppContext.getHeaderDValue() != null) {
						this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerD), AppContext.getHeaderDValue());
					}
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerLineID), DeviceInfo.getSubscriberNumber());
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerMSISDN), DeviceInfo.getSubscriberNumber());
				}
				String credential = android.support.v4.a.j.B();
				if ((TextUtils.isEmpty(credential)) || (credential.equalsIgnoreCase("null:null"))) {
					credential = "";
				}
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerCredential), credential);
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerFedClientID), android.support.v4.a.j.A());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerFederationDC), android.support.v4.a.j.z());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimOperator), DeviceInfo.getSimOperator());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimOperatorName), DeviceInfo.getSimOperatorName());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerSimCountryIso), DeviceInfo.getSimCountryIso());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkOperator), DeviceInfo.getNetworkOperator());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkOperatorName), DeviceInfo.getNetworkOperatorName());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkCountryIso), DeviceInfo.getNetworkCountryIso());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerNetworkRoaming), DeviceInfo.getNetworkRoaming() + "");
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerTime), "1");

				String GGI = AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameGGI));
				if (GGI == null) {
					GGI = "0";
				}
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerGGI), GGI);
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerPurchaseID), IapPrefs.getOrderToken());
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerAccept), BillingManager.billingContentType);
				this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerIfNoneMatch), BillingManager.statusText);
				// Unlike the HTTP branch, this branch also sends the game code and
				// IapPrefs.getBundleId as two extra headers.
				if (BillingManager.enabledFlag) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerXApp), BillingManager.getGameCodeIgp());
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppVersion), BillingManager.getUserKey());
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppProductId), AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameProductId)));
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAppNounce), this.request.extraB);
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerXAmazonUserId), IapPrefs.getBundleId());
				}
				if (!this.acceptEncoding.equalsIgnoreCase("")) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerAcceptEncoding), this.acceptEncoding);
				}
				String anonCred = android.support.v4.a.j.C();
				if ((!TextUtils.isEmpty(anonCred)) && (!anonCred.equalsIgnoreCase("null:null"))) {
					this.httpsConnection.setRequestProperty(AppContext.getString(R.string.k_headerGLAnonCredentials), anonCred);
				}

				// ETag and hash handling are the same as in the HTTP branch.
				String etag = this.httpsConnection.getHeaderField(AppContext.getString(R.string.k_headerEtag));
				if (etag != null) {
					BillingManager.statusText = etag;
				}
				if (BillingManager.enabledFlag) {
					this.request.extraA = this.httpsConnection.getHeaderField(AppContext.getString(R.string.k_headerXInAppHash));
				}
				// Status mapping, including the conversion of a 409 with a message to 429, is the
				// same as in the HTTP branch.
				if ((this.httpsConnection.getResponseCode() != 200) && (this.httpsConnection.getResponseCode() != 201))
				{
					if ((this.httpsConnection.getResponseCode() == 429) || (this.httpsConnection.getResponseCode() == 409) || (this.httpsConnection.getResponseCode() == 403) || (this.httpsConnection.getResponseCode() == 304))
					{
						if (this.httpsConnection.getResponseCode() != 304) {
							String errorJson = AppContext.readStream(this.httpsConnection.getErrorStream());
							this.request.parseJsonData(errorJson);
						}

						if ((!TextUtils.isEmpty(this.request.getJsonString("message"))) && (this.httpsConnection.getResponseCode() == 409)) {
							this.request.resultCode = 429;

						} else {
							this.request.resultCode = this.httpsConnection.getResponseCode();
						}

					}

					cancel();
					this.failed = true;
					this.running = false;

					cancelTimeout();
					return;
				}

				synchronized (this.httpsConnection)
				{
					this.inputStream = this.httpsConnection.getInputStream();
				}

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[16];
				int count1 = 0;
				do
				{
					count1 = this.inputStream.read(buffer, 0, size);
					if (count1 != -1) {
						outStream.write(buffer, 0, count1);
					}
				}while (count1 != -1);

				if (this.acceptEncoding.equalsIgnoreCase("")) {
					this.response = outStream.toString();
				} else {
					this.response = android.support.v4.a.d.a(outStream.toByteArray());
				}

				this.request.parseJsonData(this.response);

				this.response.split("\n");
			} catch (SocketException e) {
				// Error mapping is the same as in the HTTP branch: -2 for socket and
				// host-resolution errors.
				this.failed = true;
				this.running = false;
				this.request.resultCode = -2;
			} catch (UnknownHostException e) {
				this.failed = true;
				this.running = false;
				this.request.resultCode = -2;
			} catch (Exception e) {
				this.failed = true;
				this.running = false;
			}
			// Shared cleanup for success and caught exceptions, the same as in the HTTP branch.
			cancel();

			this.running = false;

			cancelTimeout();
		}
	}
}
