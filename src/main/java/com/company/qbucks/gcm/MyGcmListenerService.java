/*
 * Turns GCM messages into system notifications or direct activity launches. Topic messages, whose
 * sender starts with "/topics/", are handled only while a non-empty userId preference is stored,
 * and are routed by which topic name the sender matches. Direct messages are routed by their
 * pnType value, with a separate image branch when the bundle has an imageUrl key. Text
 * notifications all post under ID 0, so each new one replaces the last, while image notifications
 * post under ID 1. Images are downloaded synchronously in getBitmapFromUrl before the notification
 * is built, and the static PACKAGE_NAME is refreshed on every message before isForeground compares
 * against it.
 */
package com.company.qbucks.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.company.qbucks.R;
import com.company.qbucks.activity.DCAndHCActivity;
import com.company.qbucks.activity.LoginActivity;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.PointsActivity;
import com.company.qbucks.activity.RewardsActivity;
import com.company.qbucks.activity.RewardsRedeemHistoryActivity;
import com.company.qbucks.activity.SupportActivity;
import com.company.qbucks.utils.Common;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";

	/**
	 * Overwritten with this app's package name at the start of every received message and read by
	 * the foreground checks; it stays null until the first message arrives.
	 */
	public static String PACKAGE_NAME;

	/**
	 * Called when message is received.
	 * 
	 * @param from
	 *            SenderID of the sender.
	 * @param data
	 *            Data bundle containing message data as key/value pairs. For
	 *            Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		// Set before any branch so that both isForeground calls below compare the top task against
		// this app's package.
		PACKAGE_NAME = getPackageName();

		// Anything whose sender lacks the "/topics/" prefix is treated as a message sent directly
		// to this device.
		if (from.startsWith("/topics/")) {

			// Topic messages are dropped without any notification when the stored userId is empty;
			// the empty-string default covers a missing preference.
			if (!Common.getStringPref(this, "userId", "").isEmpty()) {

				// TOPICS[2] is "new_campaign", TOPICS[3] is "new_rewards" and TOPICS[5] is
				// "dummyPn", so reordering that array changes this routing. The remaining topics
				// ("updates", "offers", "customPn") fall through to the plain text notification at
				// the end.
				if (from.startsWith("/topics/" + RegistrationIntentService.TOPICS[2])) {

					// new campaign
					String imageUrl = data.getString("imageUrl");
					// Returns null when the download or decode fails, and the notification is then
					// posted without a picture.
					Bitmap bitmap = getBitmapFromUrl(imageUrl);
					// Concatenating with "" turns a missing pnType or message into the text "null"
					// instead of passing null on. For topic messages the title is the pnType
					// value, whereas direct messages below always use the title "Qbucks".
					sendNotificationWithImage(bitmap, "" + data.getString("pnType"), "" + data.getString("message"),
							MainDashboardActivity.class);

				} else if (from.startsWith("/topics/" + RegistrationIntentService.TOPICS[3])) {

					// new rewards

					String imageUrl = data.getString("imageUrl");
					Bitmap bitmap = getBitmapFromUrl(imageUrl);
					sendNotificationWithImage(bitmap, "" + data.getString("pnType"), "" + data.getString("message"),
							RewardsActivity.class);
				} else if (from.startsWith("/topics/" + RegistrationIntentService.TOPICS[5])) {

					// dummy Pn

					String url = data.getString("imageUrl");
					String isWeb = data.getString("isWeb");

					// In the background the url and isWeb values travel inside a notification; in
					// the foreground the dashboard is opened at once with the same extras and no
					// notification is shown.
					if (!isForeground(PACKAGE_NAME)) {

						sendNotificationForNotificationActivity(message, MainDashboardActivity.class, url, isWeb);

					} else {

						Intent i = new Intent(this, MainDashboardActivity.class);
						i.putExtra("url", url);
						i.putExtra("isWeb", isWeb);
						// Required because this starts an activity from a service context, which
						// has no task of its own to launch into.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

					}

				} else {

					sendNotification(message, MainDashboardActivity.class);
				}

			}

		} else {

			// normal downstream message.
			String pnType = data.getString("pnType");
			// This image branch does not check the stored userId, unlike the text branch below, so
			// image messages are shown even when nobody is logged in. A pnType that matches none
			// of the cases posts nothing.
			if (data.containsKey("imageUrl")) {

				String imageUrl = data.getString("imageUrl");
				Bitmap bitmap = getBitmapFromUrl(imageUrl);

				// Matching ignores case, so "Points Update" and "points update" take the same
				// path.
				if (pnType.equalsIgnoreCase("points update")) {

					// Observers are told the new total under code 1 before the notification is
					// posted, so open screens can refresh without the user tapping anything.
					MyApplication.getInstance().notifyObservers(1, data.getString("totalPoints"));
					sendNotificationWithImage(bitmap, "Qbucks", message, PointsActivity.class);

				} else if (pnType.equalsIgnoreCase("redeem")) {

					sendNotificationWithImage(bitmap, "Qbucks", message, RewardsRedeemHistoryActivity.class);
				} else if (pnType.equalsIgnoreCase("support")) {

					sendNotificationWithImage(bitmap, "Qbucks", message, SupportActivity.class);
				} else if (pnType.equalsIgnoreCase("campaign")) {

					sendNotificationWithImage(bitmap, "Qbucks", message, MainDashboardActivity.class);
				} else if (pnType.equalsIgnoreCase("rewards")) {

					sendNotificationWithImage(bitmap, "Qbucks", message, RewardsActivity.class);

				} else if (pnType.equalsIgnoreCase("dummyPn")) {

					// For dummyPn the imageUrl value doubles as the url extra, and the bitmap
					// downloaded above is not shown.
					String url = data.getString("imageUrl");
					String isWeb = data.getString("isWeb");

					if (!isForeground(PACKAGE_NAME)) {

						sendNotificationForNotificationActivity(message, MainDashboardActivity.class, url, isWeb);

					} else {

						Intent i = new Intent(this, MainDashboardActivity.class);
						i.putExtra("url", url);
						i.putExtra("isWeb", isWeb);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

					}

				}

			} else {

				if (!Common.getStringPref(this, "userId", "").isEmpty()) {

					if (pnType.equalsIgnoreCase("points update")) {

						MyApplication.getInstance().notifyObservers(1, data.getString("totalPoints"));
						// When a phoneNumber is supplied and matches a contact, the number inside
						// the message text is replaced by the contact's display name. For example,
						// a message ending "from 5551234" with a contact named "Sam" becomes
						// "...from Sam".
						if (data.getString("phoneNumber") != null) {

							// Returns "" when the number matches no contact or the contacts query
							// yields no cursor.
							String name = getContactName(data.getString("phoneNumber"), this);
							if (name != "") {

								// replace the phone number literally with the contact's name
								String messageUpdated = message.replace(data.getString("phoneNumber"), name);
								sendNotification(messageUpdated, PointsActivity.class);

							} else {

								sendNotification(message, PointsActivity.class);

							}

						} else {

							sendNotification(message, PointsActivity.class);

						}
					} else if (pnType.equalsIgnoreCase("bonus")) {

						// Opens DCAndHCActivity with the extra moveTo set to "2"; see
						// sendNotificationWithIntentDataForBonus.
						sendNotificationWithIntentDataForBonus(message, DCAndHCActivity.class);

					} else if (pnType.equalsIgnoreCase("referralUpdate")) {

						MyApplication.getInstance().notifyObservers(1, data.getString("totalPoints"));
						// Refreshes the points observers first, then passes the referalPoints
						// value (the key is spelled that way in the payload) to PointsActivity.
						sendNotificationWithIntentData(message, PointsActivity.class, data.getString("referalPoints"));

					} else if (pnType.equalsIgnoreCase("redeem")) {

						sendNotification(message, RewardsRedeemHistoryActivity.class);

					} else if (pnType.equalsIgnoreCase("support")) {

						sendNotification(message, SupportActivity.class);

					} else if (pnType.equalsIgnoreCase("campaign")) {

						sendNotification(message, MainDashboardActivity.class);

					} else if (pnType.equalsIgnoreCase("rewards")) {

						sendNotification(message, RewardsActivity.class);

					}

				}

			}

		}
	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 * 
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotification(String message, Class<? extends Activity> ActivityToOpen) {

		// A logged-out user is sent to LoginActivity, whatever activity the caller asked for.
		Intent intent;
		if (!Common.getStringPref(this, "userId", "").isEmpty()) {

			intent = new Intent(this, ActivityToOpen);

		} else {

			intent = new Intent(this, LoginActivity.class);

		}
		// If the target activity is already in the task, every activity above it is finished, so
		// it comes to the front instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every notification here uses request code 0. FLAG_ONE_SHOT makes the pending intent
		// usable for a single launch only.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle("Qbucks");
		bigTextStyle.bigText(message);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon()).setContentTitle("Qbucks").setStyle(bigTextStyle)
				.setContentText(message).setAutoCancel(true)
				.setColor(getResources().getColor(R.color.colorPrimary)).setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		// The large launcher icon is added only below Lollipop (API 21); newer versions show just
		// the small icon tinted with colorPrimary.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.my_ic_launcher));

		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// ID 0 is shared with the other text notifications, so posting this replaces whichever of
		// them is currently shown.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 * 
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotificationForNotificationActivity(String message, Class<? extends Activity> ActivityToOpen,
			String url, String isWeb) {

		Intent intent;
		// The url and isWeb extras are attached only for a logged-in user; LoginActivity receives
		// none.
		if (!Common.getStringPref(this, "userId", "").isEmpty()) {

			intent = new Intent(this, ActivityToOpen);
			intent.putExtra("url", url);
			intent.putExtra("isWeb", isWeb);

		} else {

			intent = new Intent(this, LoginActivity.class);

		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle("Qbucks");
		bigTextStyle.bigText(message);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon()).setContentTitle("Qbucks").setStyle(bigTextStyle)
				.setContentText(message).setAutoCancel(true)
				.setColor(getResources().getColor(R.color.colorPrimary)).setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		// 21 is the Lollipop API level, the same cut-off the other builders express with
		// VERSION_CODES.LOLLIPOP.
		if (Build.VERSION.SDK_INT < 21) {

			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.my_ic_launcher));

		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

	}

	/**
	 * Builds a text notification whose tap opens the target with moveTo set to "2", on top of a
	 * back stack made from the target's declared parent activities.
	 */
	private void sendNotificationWithIntentDataForBonus(String message, Class<? extends Activity> ActivityToOpen) {

		Intent intent;
		if (!Common.getStringPref(this, "userId", "").isEmpty()) {

			intent = new Intent(this, ActivityToOpen);
			intent.putExtra("moveTo", "2");

		} else {

			intent = new Intent(this, LoginActivity.class);

		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(intent.getComponent());
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(intent);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request code
		// 0, and this is the intent the notification actually uses.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle("Qbucks");
		bigTextStyle.bigText(message);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon()).setContentTitle("Qbucks").setStyle(bigTextStyle)
				.setContentText(message).setAutoCancel(true)
				.setColor(getResources().getColor(R.color.colorPrimary)).setSound(defaultSoundUri)
				.setContentIntent(resultPendingIntent);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.my_ic_launcher));

		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * Like sendNotification, but a logged-in user's intent also carries the given value as the
	 * referalPoints extra. This builder sets the big-text style without a separate content title
	 * or content text.
	 */
	private void sendNotificationWithIntentData(String message, Class<? extends Activity> ActivityToOpen, String data) {

		Intent intent;
		if (!Common.getStringPref(this, "userId", "").isEmpty()) {

			intent = new Intent(this, ActivityToOpen);
			intent.putExtra("referalPoints", data);

		} else {

			intent = new Intent(this, LoginActivity.class);

		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle("Qbucks");
		bigTextStyle.bigText(message);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon()).setStyle(bigTextStyle).setAutoCancel(true)
				.setColor(getResources().getColor(R.color.colorPrimary)).setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.my_ic_launcher));

		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * Returns my_ic_launcher on every SDK level.
	 */
	public int getNotificationIcon() {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		int notificationIcon;

		notificationIcon = R.drawable.my_ic_launcher;

		return notificationIcon;
	}

	/**
	 * Fetches the image synchronously on the calling thread. It returns null on any exception, for
	 * example a null or malformed URL or a network error, and also when BitmapFactory cannot
	 * decode the received bytes.
	 */
	public Bitmap getBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage();
		} finally {
			// The stream is closed before the connection is disconnected, and each is guarded by a
			// null check so the cleanup also runs when an early step failed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Posts a big-picture notification. A null activity class yields an empty Intent, so tapping
	 * opens nothing. There is no login check and no CLEAR_TOP flag, unlike the text senders.
	 */
	private void sendNotificationWithImage(Bitmap bitmap, String title, String description,
			Class<? extends Activity> ActivityToOpen) {

		Intent intent = null;
		if (ActivityToOpen == null) {
			intent = new Intent();
		} else {
			intent = new Intent(this, ActivityToOpen);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The description is used both as the expanded summary and as the collapsed content text;
		// a null bitmap gives a notification without a picture.
		NotificationCompat.BigPictureStyle notifyStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
				.setSummaryText(description).bigPicture(bitmap);

		Notification noti = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setAutoCancel(true)
				.setSound(defaultSoundUri).setStyle(notifyStyle).setContentTitle(title).setContentText(description)
				.setColor(getResources().getColor(R.color.colorPrimary)).setContentIntent(pendingIntent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// ID 1 keeps image notifications separate from the text notifications on ID 0, while each
		// new image notification replaces the previous one.
		notificationManager.notify(1, noti);
	}

	// FOR IS APPLICATION IS IN FOREGROUND
	public boolean isForeground(String myPackage) {
		// Asks only for the single most recent task. The app counts as foreground when that task's
		// top activity belongs to myPackage.
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		// no task of the app at all: it is not in the foreground
		return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(myPackage);
	}

	/**
	 * Looks the number up through the contacts PhoneLookup filter URI. The number is URI-encoded
	 * so that characters such as '+' or spaces survive as one path segment. The query needs the
	 * READ_CONTACTS permission.
	 */
	public String getContactName(String phoneNumber, Context context) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

		String contactName = "";
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

		if (cursor != null) {
			// Only the first matching row is used when several contacts share the number; column 0
			// is DISPLAY_NAME, the only column in the projection.
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(0);
			}
			cursor.close();
		}

		return contactName;
	}

}
