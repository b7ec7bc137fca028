/*
 * Builds and posts custom-layout notifications for a call. showIncallNotification (and
 * showCallingNotification, which passes it a fixed tip) posts under one ID. It uses a small layout
 * and, on API 16 and above, a big layout with answer and hang-up buttons. showOngoingNotification
 * posts under a second ID with a freshly inflated small layout and a time text from the caller.
 * The in-call layouts are cached in fields between posts, and both cancel methods drop them. The
 * NotificationManager is taken once from USDKCallClient's context.
 */
package com.yx.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.yx.receiver.USDKCommonNotificationReceiver;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.ResourceUtils;

import java.util.Date;

public class CallNotifier {
    private static CallNotifier instance = null;
    /**
     * Static and set only in the constructor. If the client had no context when the first instance
     * was built, it stays null and the notify calls then fail.
     */
    private static NotificationManager notificationManager = null;
    private static final int NOTIFICATION_ID_INCALL = 0x3001;
    private static final int NOTIFICATION_ID_CALLING = 0x3002;

    /**
     * Cached across showIncallNotification calls and reused until one of the cancel methods sets
     * them to null.
     */
    private RemoteViews smallViews;
    private RemoteViews bigViews;

    /**
     * 空构造器私有化
     */
    private CallNotifier() {
        if (notificationManager == null && USDKCallClient.getInstance().getContext() != null) {
            notificationManager = (NotificationManager) USDKCallClient.getInstance().getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * 获取实例
     */
    public static CallNotifier getInstance() {
        if (instance == null) {
            instance = new CallNotifier();
        }
        return instance;
    }

    /**
     * Passes a fixed, non-empty tip, so the small layout shows that text instead of the default
     * tip resource.
     */
    public void showCallingNotification(Context context, String name, Bitmap head, String targetActivityClassName) {
        if (context == null) {
            return;
        }
        this.showIncallNotification(context, name, "正在通过畅聊进行免费通话", head, targetActivityClassName);
    }

    /**
     * 构建拨打电话过程中的系统通知
     *
     * @param targetActivityClassName 目标
     */
    @SuppressLint("NewApi")
    public void showIncallNotification(Context context, String name, String tips, Bitmap head, String targetActivityClassName) {
        if (context == null) {
            return;
        }
        // Because the views are reused, a name or head is only overwritten when one is given.
        // Posting with name "A" and then with an empty name still shows "A".
        if (smallViews == null) {
            smallViews = new RemoteViews(context.getPackageName(), ResourceUtils.getLayoutId(context, "uxin_call_sdk_notify_call_small"));
        }
        if (!TextUtils.isEmpty(name)) {
            smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_name", "id"), name);
        }
        if (head != null) {
            smallViews.setImageViewBitmap(ResourceUtils.getResourceId(context, "uxin_call_sdk_in_call_iv_head_default", "id"), head);
        }
        // An empty or null tips value falls back to the default in-call tip string resource.
        if (TextUtils.isEmpty(tips)) {
            smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_tips", "id"), ResourceUtils.getStringValue(context, "uxin_call_sdk_incall_tips"));
        } else {
            smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_tips", "id"), tips);
        }
        Date date = new Date();
        CharSequence time = null;
        // The current time follows the device's 12/24-hour setting, so 14:05 shows as 14:05 or as
        // 02:05, with no AM/PM marker.
        if (DateFormat.is24HourFormat(context)) {
            time = DateFormat.format("kk:mm", date.getTime());
        } else {
            time = DateFormat.format("hh:mm", date.getTime());
        }
        smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_time", "id"), time);

        // This tap target for the notification body uses request code 0. The layout clicks use
        // other request codes, so their PendingIntents stay separate under FLAG_UPDATE_CURRENT.
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), targetActivityClassName);
        // SINGLE_TOP hands the intent to an instance of the target activity that is already on
        // top, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent smallIntent = new Intent();
        smallIntent.setClassName(context.getPackageName(), targetActivityClassName);
        smallIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the header sends FROM_NOTIFICATION=false. Only the answer button, further down,
        // sends true.
        smallIntent.putExtra("FROM_NOTIFICATION", false);
        PendingIntent smallcontentIntent = PendingIntent.getActivity(context,
                USDKCallClient.NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION, smallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(ResourceUtils.getResourceId(context, "uxin_call_sdk_small_top_container", "id"),
                smallcontentIntent);

        String ticker = "畅聊电话";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(ticker).setAutoCancel(true)
                .setSmallIcon(ResourceUtils.getDrawableId(context, "uxin_call_sdk_in_call_iv_head_default")).setContentIntent(pendingIntent);
        final Notification notification = builder.getNotification();
        // The assignment replaces every flag the builder set and leaves only FLAG_NO_CLEAR, so
        // clear-all does not remove the notification; it is removed through the cancel methods.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // bigContentView exists only from API 16, so the big layout and its buttons are built only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //sdk版本大于等于16时才构建大布局
            if (bigViews == null) {
                bigViews = new RemoteViews(context.getPackageName(), ResourceUtils.getLayoutId(context, "uxin_call_sdk_notify_call_big"));
            }
            if (!TextUtils.isEmpty(name)) {
                bigViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_big_tv_name", "id"), name);
            }
            if (head != null) {
                bigViews.setImageViewBitmap(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_big_iv_head", "id"), head);
            }
            bigViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_big_tv_time", "id"), time);

            Intent bigLayoutIntent = new Intent();
            bigLayoutIntent.setClassName(context.getPackageName(), targetActivityClassName);
            bigLayoutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            bigLayoutIntent.putExtra("FROM_NOTIFICATION", false);
            // Same request code and same extras as the small-layout intent, so both resolve to one
            // PendingIntent.
            PendingIntent bigLayoutPendingIntent = PendingIntent.getActivity(context,
                    USDKCallClient.NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION,
                    bigLayoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(ResourceUtils.getResourceId(context, "uxin_call_sdk_big_top_container", "id"), bigLayoutPendingIntent);

            Intent answerIntent = new Intent();
            answerIntent.setClassName(context.getPackageName(), targetActivityClassName);
            answerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answerIntent.putExtra("FROM_NOTIFICATION", true);

            // A separate request code keeps the answer PendingIntent apart from the header one,
            // whose FROM_NOTIFICATION is false.
            PendingIntent answerPendingIntent = PendingIntent.getActivity(context,
                    USDKCallClient.NOTIFICATION_ID_ANSWER,
                    answerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_big_layout_answer", "id"), answerPendingIntent);
            // If building the hang-up broadcast fails, the stack trace is printed and the
            // notification is still posted, just without a hang-up click.
            try {
                Intent hangupIntent = new Intent();
                // The component is set explicitly to the SDK receiver, and the HANGUP_CALL action
                // lets it tell this click apart.
                hangupIntent.setClassName(context.getPackageName(), USDKCommonNotificationReceiver.class.getName());
                hangupIntent.setAction(USDKCommonNotificationReceiver.HANGUP_CALL);
                PendingIntent hangupPendingIntent = PendingIntent.getBroadcast(context,
                        USDKCallClient.NOTIFICATION_ID_HANGUP,
                        hangupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                bigViews.setOnClickPendingIntent(
                        ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_big_layout_hangup", "id"),
                        hangupPendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notification.contentView = smallViews;
        // Below API 16, bigViews is never built, so this stays null and only the small layout
        // shows.
        notification.bigContentView = bigViews;
        // Posting again under the same ID replaces the earlier in-call notification instead of
        // adding a second one.
        notificationManager.notify(NOTIFICATION_ID_INCALL, notification);
    }

    /**
     * 显示正在通话的系统通知
     *
     * @param targetActivityClassName 目标类名
     */
    public void showOngoingNotification(Context context, String name, Bitmap head, String lastTime, String targetActivityClassName) {
        if (context == null) {
            return;
        }
        // A local variable that shadows the cached field, so each ongoing post inflates a new
        // layout and keeps nothing from earlier posts.
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),
                ResourceUtils.getLayoutId(context, "uxin_call_sdk_notify_call_small"));
        if (!TextUtils.isEmpty(name)) {
            smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_name", "id"), name);
        }
        if (head != null) {
            smallViews.setImageViewBitmap(ResourceUtils.getResourceId(context, "uxin_call_sdk_in_call_iv_head_default", "id"), head);
        }
        smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_tips", "id"), ResourceUtils.getStringValue(context, "uxin_call_sdk_incall_calling_tips"));
        // The caller passes in the time text already formatted; this method does not format it.
        smallViews.setTextViewText(ResourceUtils.getResourceId(context, "uxin_call_sdk_notify_small_tv_time", "id"), lastTime);

        Intent smallLayoutIntent = new Intent();
        smallLayoutIntent.setClassName(context.getPackageName(), targetActivityClassName);
        smallLayoutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        smallLayoutIntent.putExtra("FROM_NOTIFICATION", false);
        PendingIntent smallLayoutContentIntent = PendingIntent.getActivity(context,
                USDKCallClient.NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION, smallLayoutIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(ResourceUtils.getResourceId(context, "uxin_call_sdk_small_top_container", "id"),
                smallLayoutContentIntent);

        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), targetActivityClassName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        String ticker = "畅聊电话";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(ticker).setAutoCancel(true)
                .setSmallIcon(ResourceUtils.getDrawableId(context, "uxin_call_sdk_in_call_iv_head_default")).setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();
        // As in the in-call path, FLAG_NO_CLEAR replaces the builder's flags.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.contentView = smallViews;
        // A separate ID lets this notification sit alongside the in-call one and be cancelled on
        // its own.
        notificationManager.notify(NOTIFICATION_ID_CALLING, notification);
    }

    /**
     * Drops both cached layouts so the next showIncallNotification inflates fresh ones. It skips
     * the cancel when no manager was obtained.
     */
    public void cancelIncallNotification() {
        if (bigViews != null) {
            bigViews = null;
        }
        if (smallViews != null) {
            smallViews = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID_INCALL);
        }
    }

    /**
     * Also drops the cached in-call layouts, even though the ongoing notification never uses them,
     * so the next in-call post starts fresh.
     */
    public void cancelCallingNotification() {
        if (bigViews != null) {
            bigViews = null;
        }
        if (smallViews != null) {
            smallViews = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID_CALLING);
        }
    }
}
