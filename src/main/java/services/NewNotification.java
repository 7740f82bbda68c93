/*
 * Turns incoming push messages into system notifications, through the push service's
 * generateNotification hook. Messages with a "_u" key open that URL through an ACTION_VIEW intent:
 * buildDefaultNotification sets text, badge, sound and icon, pendingIntentForIntent picks the tap
 * action, and publishNotification posts it. Other messages go to onPushReceive. If the message
 * carries a promotion URL containing "http", it stores the URL in StorageGlobal and targets
 * NotificationActivity; if not, it targets SplashActivity. Both cases post through
 * sendNotification under fixed ID 123, so each replaces the last one.
 */
package services;

import activities.NotificationActivity;
import activities.SplashActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.carnival.sdk.CarnivalStreamActivity;
import com.carnival.sdk.FakePhoneCallActivity;
import com.carnival.sdk.GcmIntentService;
import com.carnival.sdk.MessageActivity;
import com.galvemex.budlight.R;

import global.StorageGlobal;

public class NewNotification extends GcmIntentService {

	protected void onPushReceive(Context context, Bundle intent,
			String gcmMessage) {
		try {
			if (intent != null) {

				// Both key spellings are accepted, "promotionURL" first; a non-String value throws
				// ClassCastException, which the outer catch swallows, so no notification is shown.
				String stringPromotionUrl = (String) intent.get("promotionURL");

				if (TextUtils.isEmpty(stringPromotionUrl)) {
					stringPromotionUrl = (String) intent.get("promotionUrl");
				}

				// "http" also matches "https" links.
				if (!TextUtils.isEmpty(stringPromotionUrl)
						&& stringPromotionUrl.contains("http")) {

					Intent intentNotification = new Intent(context,
							NotificationActivity.class);
					intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentNotification
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The intent has no extras; the URL is kept only in StorageGlobal, and request
					// code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
					// promotion.
					PendingIntent pIntent = PendingIntent.getActivity(context,
							0, intentNotification,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Stored before posting and overwritten by each new promotion, so only the
					// latest URL is kept.
					StorageGlobal.setString("notification_received",
							stringPromotionUrl);

					String alert = (String) intent.get("alert");

					if (TextUtils.isEmpty(alert)) {
						// The push message becomes the title and the alert becomes the body, with
						// a fixed fallback text when the alert is empty.
						sendNotification(context, pIntent, gcmMessage,
								"New promotion available");
					} else {
						sendNotification(context, pIntent, gcmMessage, alert);
					}
				} else {

					String alert = (String) intent.get("alert");

					Intent intentNotification = new Intent(context,
							SplashActivity.class);
					intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentNotification
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pIntent = PendingIntent.getActivity(context,
							0, intentNotification,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// The alert may be null here, which leaves the body text empty.
					sendNotification(context, pIntent, gcmMessage, alert);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void generateNotification(Context context, Bundle intent,
			String gcmMessage) {
		// The bundle must be non-null here; only onPushReceive checks for null.
		if (intent.containsKey("_u")) {
			publishUrlLinkNotification(context, intent, gcmMessage);
		} else {
			onPushReceive(context, intent, gcmMessage);
		}
	}

	@SuppressLint("NewApi")
	private void sendNotification(Context ctx, PendingIntent pIntent,
			String title, String textContent) {

		@SuppressWarnings("deprecation")
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;

		Notification n;
		// From API 16 build() is used; older releases use the deprecated getNotification() on the
		// same builder chain.
		if (Build.VERSION.SDK_INT >= 16) {
			n = new Notification.Builder(ctx).setContentTitle(title)
					.setContentText(textContent).setSmallIcon(icon)
					.setContentIntent(pIntent)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
					.setAutoCancel(true).build();
			notificationManager.notify(123, n);
		} else {
			n = new Notification.Builder(ctx).setContentTitle(title)
					.setContentText(textContent).setSmallIcon(icon)
					.setContentIntent(pIntent)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
					.setAutoCancel(true).getNotification();
			notificationManager.notify(123, n);
		}
	}

	private void publishUrlLinkNotification(Context context, Bundle data,
			String title) {
		// A bare ACTION_VIEW intent has no component, so pendingIntentForIntent takes its plain
		// getActivity branch for it.
		String url = (String) data.get("_u");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));

		NotificationCompat.Builder notificationBuilder = buildDefaultNotification(
				context, data, title); // build standard notification with any
										// data
		notificationBuilder.setContentIntent(pendingIntentForIntent(context,
				intent)); // override the contentIntent to go to our URL intent

		// publish the notification
		Notification notification = notificationBuilder.build();
		publishNotification(context, notification);
	}

	private void publishNotification(Context context, Notification notification) {
		SharedPreferences sharedPreferences = getSharedPreferences("CTP_PREFS",
				Context.MODE_PRIVATE);
		// Defaults to 123, the same ID sendNotification uses, so unless the preference is set a
		// URL notification replaces the other kinds.
		int notificationId = sharedPreferences.getInt("notificationID", 123);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}

	private PendingIntent pendingIntentForIntent(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

		// Uses the low 28 bits of the clock as the request code, a non-negative int that repeats
		// about every 74.6 hours, so URL notifications posted at different times keep separate
		// PendingIntents.
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

		String intentClassName = null;
		PendingIntent contentIntent;

		ComponentName component = intent.getComponent();
		if (component != null) {
			intentClassName = component.getClassName();
		}

		// Only the SDK's message and fake-call activities get a synthetic back stack; anything
		// else opens directly.
		if (intentClassName != null
				&& (intentClassName.equals(MessageActivity.class.getName()) || intentClassName
						.equals(FakePhoneCallActivity.class.getName()))) {
			contentIntent = buildStack(context, intent);
		} else {
			contentIntent = PendingIntent.getActivity(context, iUniqueId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return contentIntent;
	}

	@SuppressLint("NewApi")
	private PendingIntent buildStack(Context context, Intent intent) {
		Intent defaultIntent = getDefaultIntent(context);
		PendingIntent contentIntent;

		TaskStackBuilder stack = TaskStackBuilder.create(context);

		// add the default intent, such as the launcher activity, if there is one
		if (defaultIntent != null) {
			stack.addNextIntent(defaultIntent);
		}

		Intent streamIntent = new Intent(context, CarnivalStreamActivity.class);

		// add the stream activity so the back button jumps to the stream
		stack.addNextIntent(streamIntent);

		// add the specific message activity to the stack as the final intent
		stack.addNextIntent(intent);
		// The stack order is launcher (if any), stream, then the target, so Back walks target →
		// stream → launcher; request code 0 makes each call replace the previous stacked
		// PendingIntent.
		contentIntent = stack.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return contentIntent;
	}

	private Intent getDefaultIntent(Context context) {
		Intent intent = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			// Null when the package has no launcher activity; a NameNotFoundException also leaves
			// it null, and buildStack then skips that entry.
			intent = manager.getLaunchIntentForPackage(info.packageName);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return intent;
	}

	private NotificationCompat.Builder buildDefaultNotification(
			Context context, Bundle data, String title) {
		Resources res = getResources();

		String alert = (String) data.get("alert");

		// 0 means the SDK preference was never set, so the system error icon is used.
		int notificationIcon = context.getSharedPreferences(
				"CorePushPrefs", Context.MODE_PRIVATE).getInt(
				"com.carnival.sdk.NotificationIcon", 0);
		if (notificationIcon == 0) {
			notificationIcon = android.R.drawable.stat_notify_error;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setAutoCancel(true);
		builder.setContentText(alert);
		builder.setContentTitle(title);

		if (data.get("badge") != null) {
			String badge = (String) data.get("badge");
			// The badge arrives as a string; a value that is not numeric throws
			// NumberFormatException.
			builder.setNumber(Integer.parseInt(badge));
		}

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// In silent or vibrate mode any requested sound is ignored and only vibration and lights
		// are used.
		if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS);
		} else {
			// resolve a bundled raw sound resource first, otherwise treat the
			// value as a sound URI
			if (data.get("sound") != null) {
				String sound = (String) data.get("sound");
				// "default" (any case) turns on every default: sound, vibration and lights.
				if (sound.equalsIgnoreCase("default")) {
					builder.setDefaults(Notification.DEFAULT_ALL);
				} else {
					// getIdentifier returns 0 when no raw resource has that name, e.g. "chime"
					// without res/raw/chime falls through to Uri.parse("chime").
					int soundId = res.getIdentifier(sound, "raw",
							getPackageName());
					if (soundId != 0) {
						builder.setSound(Uri.parse("android.resource://"
								+ getPackageName() + "/" + soundId));
					} else {
						builder.setSound(Uri.parse(sound));
					}
				}
			}
		}

		builder.setSmallIcon(notificationIcon);
		// The large icon is decoded from the same resource ID chosen for the small icon.
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				notificationIcon));
		return builder;

	}

}
