/*
 * Builds an encrypted purchase request, sends it by SMS, and saves the purchase fields it depends
 * on. startPurchase checks the SMS permission and the required config values, joins BinaryCodec
 * fields into a bit string padded to whole bytes, encrypts it with TeaCipher under a hex key from
 * config, and encodes the result with ByteEncoder. It puts that text after the order prefix and
 * order code in smsBody, then starts an SmsSendThread. The static replyReceiver, replaced by each
 * constructor, is registered later by SmsResultReceiver, and parseShortCode reads the reply text.
 * saveState and loadState keep the purchase fields under fixed preference indices.
 */
package com.solsatra.android2d.iap.sms;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.wrapper.RuntimePermissions;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.BinaryCodec;
import com.solsatra.android2d.iap.utils.ByteEncoder;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapPrefs;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.util.Locale;

import javax.microedition.c.f;

public final class SmsPurchase extends BillingBase {

	/**
	 * Space-separated SMS text filled by appendPart; SmsSendThread reads it and may shorten it on
	 * a retry.
	 */
	String smsBody;
	private String partnerId;
	
	public static SmsReplyReceiver replyReceiver;

	public SmsPurchase() {
		billingName = AppContext.getString(R.string.k_SMSBilling);
		replyReceiver = new SmsReplyReceiver(this);
	}

	/**
	 * Null parts are skipped, and each added part ends with a space, which startPurchase trims
	 * once the body is complete.
	 */
	private void appendPart(String str) {
		if (str != null)
			smsBody += str + " ";
	}

	// Returns the first 5-digit number matching the saved account id,
	// else the last 5-digit number found, or -1 if there is none
	public static String parseShortCode(String message) {
		// Dots and colons act as separators, so "Code: 12345." produces a part "12345" that can be
		// matched.
		String[] parts = message.replace('.', ' ').replace(':', ' ')
				.split(" ");

		String savedGaid = IapPrefs.getAccountId();
		int pts = -1;
		for (int i = 0; i < parts.length; i++) {
			int value = AppContext.parseIntSafe(parts[i]);
			if (value != -1 && parts[i].length() == 5) {
				if (savedGaid != null && savedGaid.length() > 0
						&& AppContext.matchesCode(String.valueOf(value), savedGaid))
					return String.valueOf(value);
				// Keeps the latest candidate, so when nothing matches the account id the last
				// five-digit number found wins; with no candidate the string "-1" is returned.
				pts = value;
			}
		}
		return String.valueOf(pts);
	}

	/**
	 * Static count of failed sends for the current purchase, shared by all instances;
	 * startPurchase resets it before each send and SmsSendThread resets it after giving up.
	 */
	static int sendAttempts = 0;

	final void startSending() {
		new SmsSendThread(this).start();
	}

	@Override
	public final void startPurchase(String item) {
		BillingManager.receiverUnregistered = false;
		RuntimePermissions.checkPermission("android.permission.SEND_SMS");
		// Without the permission the result is 3 with error -16, and the secure flag at
		// encodedStrings[0] is set to "0".
		if (!RuntimePermissions.smsPermitted) {
			BillingManager.setWaiting(false);
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-16);
			IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "0");
			f.atI = 2;
			return;
		}

		// In debug mode the method stops after the permission check, so nothing is sent and no
		// result is set.
		if (BillingManager.isDebugEnabled())
			return;

		BillingManager.setReservedFlag(true);
		BillingManager.setWaiting(false);
		IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "0");

		smsBody = "";

		// Falls back to preference 46, which saveState writes from the catalog's partner id.
		if (!isNotEmpty(partnerId))
			partnerId = IapPrefs.getPrefByIndex(46);

		String partnerClientId = orderPrefix;
		String gc = BillingManager.getGameCodeIgp();
		String associatedStr = BillingManager.fetchPaymentKey();
		String pc = partnerId;
		String ic = itemCode;
		String lc = BillingManager.getLanguage()
				.toUpperCase(Locale.US);

		// "0" marks a missing device key, and in that case field 000111 is left out of the
		// message.
		String deviceKey = "0";
		if (BillingManager.getDeviceKey() != null
				&& !BillingManager.getDeviceKey().equals(""))
			deviceKey = BillingManager.getDeviceKey();

		String gid = DeviceInfo.getImei();
		String imsi = DeviceInfo.getSubscriberId();
		String ts = String.valueOf(IapPrefs.getLastTimeMillis());
		int mct = IapPrefs.getCounter();
		String ctStr = "ct" + mct;
		@SuppressWarnings("deprecation")
		String gcii = IapPrefs
				.getPrefByIndex(44);
		if (gcii == null || gcii.equals(""))
			gcii = "0";
		String lu = IapPrefs.getPrefByIndex(48);

		if (lc == null || lc.equals(""))
			lc = Locale.getDefault().getLanguage().toUpperCase(Locale.US);

		// Missing config values give error -5 and an empty item gives -2; both checks come after
		// the waiting flag and the secure flag have already been cleared.
		if (!isNotEmpty(gc) || !isNotEmpty(associatedStr)
				|| !isNotEmpty(pc) || !isNotEmpty(ic)) {
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-5);
			return;
		}

		if (!isNotEmpty(item)) {
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-2);
			return;
		}

		// generate text
		String data;
		String version = null;

		// The 8-bit header is "10000000" when type is "7" and "10000001" for any other type.
		if (type.equals("7"))
			version = "100000" + "00";
		else
			version = "100000" + "01";

		data = version;
		data += BinaryCodec.encodeField("000000", gc);
		data += BinaryCodec.encodeField("000001", associatedStr);
		data += BinaryCodec.encodeField("000010", pc);
		data += BinaryCodec.encodeField("000011", ic);
		data += BinaryCodec.encodeField("000100", lc);
		data += BinaryCodec.encodeField("000101",
				AppContext.getString(R.string.k_INAPPType));
		data += BinaryCodec.encodeField("010000", item);

		if (!deviceKey.equals("0"))
			data += BinaryCodec.encodeField("000111", deviceKey);

		// At SDK level 2 only the IMSI is sent. At other levels the device id is preferred, tagged
		// by detectEncodingType or by "111111" when that returns null, and the IMSI is sent only
		// when the device id is missing.
		boolean isSdkVersionLast = BillingManager.getSdkLevel() == 2;

		if (!isSdkVersionLast) {
			if (gid != null && !gid.equals("null")) {
				String encodingType = BinaryCodec.detectEncodingType(gid);
				if (encodingType == null)
					encodingType = "111111";
				data += BinaryCodec.encodeField(encodingType, gid);
			} else if (imsi != null && !imsi.equals("null"))
				data += BinaryCodec.encodeField(
						"011001", imsi);
		}

		if (imsi != null && !imsi.equals("null") && isSdkVersionLast)
			data += BinaryCodec.encodeField(
					"011001", imsi);

		data += BinaryCodec.encodeField("001110", ts);
		data += BinaryCodec.encodeField("001111", String.valueOf(mct));
		data += BinaryCodec
				.encodeField("010110", String.valueOf(gcii));

		if (lu != null && !lu.equals(""))
			data += BinaryCodec.encodeField("011000", lu);

		// Pads with zero bits to a byte boundary; for example, a 75-bit string gets 5 zeros to
		// reach 80 bits, so binaryToBytes gives 10 bytes.
		if (data.length() % 8 != 0)
			do
				data += "0";
			while (data.length() % 8 != 0);

		// The config value under k_kSMS is the hex key passed to TeaCipher.
		String message = BillingManager.getConfig(AppContext.getString(R.string.k_kSMS));

		byte[] encrypt_msg = TeaCipher.encrypt(
				BinaryCodec.binaryToBytes(data),
				TeaCipher.hexToBytes(message));
		ByteEncoder b32Encoder = new ByteEncoder();

		String encoded = "";
		encoded += new String(b32Encoder.encode(encrypt_msg));

		// The body is the order prefix, the order code and the encoded payload, separated by
		// spaces; SmsSendThread removes the order code on its first retry.
		appendPart(partnerClientId);

		// Include the game order code in the SMS
		appendPart(BillingManager.getConfig(AppContext.getString(R.string.k_glorder)));

		appendPart(encoded);
		smsBody = smsBody.trim();
		BillingManager.setReservedOption(true);
		// Result 1 is set before the send thread runs; the thread and SmsResultReceiver overwrite
		// it later.
		BillingManager.setResult(1);

		sendAttempts = 0;
		startSending();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void saveState(String data) {
		// The caller's data goes under index 28, which loadState returns; the partner id goes
		// under 46, and index 36 is written only in debug mode.
		IapPrefs.savePref(data, 28);

		IapPrefs.savePref(orderPrefix,
				30);

		IapPrefs.savePref(shortCode, 31);
		IapPrefs.savePref(itemCode, 32);
		IapPrefs.savePref(type, 33);
		IapPrefs.savePref(BillingManager.getCatalog().partnerId,
				46);
		if (BillingManager.isDebugEnabled())
			IapPrefs.savePref(getText("hint_wp8"),
					36);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final String loadState() {
		// Restores every field except the partner id, which startPurchase reads from preference 46
		// when it is needed.
		orderPrefix = IapPrefs.getPrefByIndex(30);

		shortCode = IapPrefs.getPrefByIndex(31);

		itemCode = IapPrefs.getPrefByIndex(32);

		type = IapPrefs.getPrefByIndex(33);

		return IapPrefs
				.getPrefByIndex(28);
	}
}
