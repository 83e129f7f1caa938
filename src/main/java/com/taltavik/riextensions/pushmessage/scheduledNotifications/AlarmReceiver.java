/*
 * Turns a scheduled alarm broadcast into a shown notification and reports each outcome through
 * NotificationScheduler pings. onReceive calls goAsync, then on a new thread checks the intent and
 * stores its fields in shared preferences. It then starts NotificationBuilderTask, which loads
 * bitmaps in doInBackground and builds and posts the notification from onPostExecute. The shared
 * pendingResult field is finished either by notifyImpressionSuccess after the notification is
 * posted or by the completion callback of notifyImpressionFailure. The broadcast stays open until
 * one of those runs.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.spaghetti.fast.utils.SdkHelper;

import app.notifications.CompletionCallback;
import app.notifications.NotificationScheduler;

import app.extension.ExtensionManager;
import app.extension.LayoutResourceIds;
import app.extension.PairResourceIds;
import app.extension.ViewResourceIds;

import app.util.Logger;
import app.util.Utility;

import lookup.LookupTable;

import java.util.Arrays;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set by goAsync in onReceive before the worker thread starts, so it is already non-null when
     * either notify method later reads it in the same flow.
     */
    public PendingResult pendingResult;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " + intent);
        // The 999 fallback here and in the preference key differs from the 0 used for pings and
        // the notification id, so an alarm without an ID is logged and stored as 999 but posted as
        // 0.
        Logger.log("<<ALARM>>ID = " + intent.getIntExtra("ID", 999));

        // Keep the broadcast alive while the work runs on a background thread
        pendingResult = goAsync();

        // All checks and the preference write run on this thread rather than the caller's, and any
        // exception thrown inside is reported as an impression failure carrying the exception's
        // message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay extra is the required marker of a scheduled alarm; without it
                    // nothing is stored or shown and the failure reason sent is "delay param
                    // missing".
                    if (intent.getStringExtra("delay") != null) {
                        // report that the alarm was received
                        try {
                            // Errors from the receipt ping are swallowed so they cannot stop the
                            // notification from being built.
                            NotificationScheduler.sendNotificationPing("notificationAlarmReceived", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                        } catch (Exception ignored) {
                        }


                        // Work continues only while ExtensionManager.inBackground is false;
                        // otherwise the failure reason sent is "App in foreground".
                        if (!ExtensionManager.inBackground) {
                            NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(context);
                            // If notifications are turned off for the app, nothing is stored or
                            // posted and the failure reason is "Permission Denied".
                            if (mNotificationManagerCompat.areNotificationsEnabled()) {
                                // store this alarm's payload in shared preferences
                                SharedPreferences sharedPref = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Example: ID 12 with delay "60", title "Hi", content "Sale" and
                                // payload "{}" stores key alarm_notification_received_12 with
                                // value "60|Hi|Sale|{}". A missing extra is joined in as the text
                                // null.
                                editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), "" + intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));  //delay,title,content, payload
                                // commit writes synchronously, which is acceptable on this
                                // background thread, and it makes the stored value exist before
                                // the notification task starts.
                                editor.commit();


                                try {
                                    // A legacy ping is sent only when the payload JSON has a
                                    // fireLegacyEvent key and a scheduleTime extra is present. A
                                    // missing or non-JSON payload throws here and is skipped
                                    // without affecting the notification.
                                    JSONObject jsonData = new JSONObject(intent.getStringExtra("payload_data"));
                                    if (jsonData.has("fireLegacyEvent")) {
                                        if (intent.getStringExtra("scheduleTime") != null) {
                                            // The copy carries the same extras, so anything
                                            // sendLegacyPing adds to it does not reach the intent
                                            // used below.
                                            Intent legacyIntent = new Intent(intent);
                                            NotificationScheduler.sendLegacyPing(context, legacyIntent);
                                        }
                                    }
                                } catch (Exception err) {
                                }

                                // The task copies the intent; execute runs loadImages off the main
                                // thread, and showNotification follows with the resulting table.
                                NotificationBuilderTask notificationBuilderTask = new NotificationBuilderTask(context, intent);
                                notificationBuilderTask.execute();
                            } else {
                                notifyImpressionFailure(intent, "Permission Denied", context);
                            }
                        } else {
                            notifyImpressionFailure(intent, "App in foreground", context);
                        }
                    } else {
                        notifyImpressionFailure(intent, "delay param missing", context);
                    }
                } catch (Exception e) {
                    notifyImpressionFailure(intent, e.getMessage(), context);
                }
            }
        });
        thread.start();
    }

    /**
     * Loads every image the notification might show, then builds and posts it. The LookupTable
     * handed between the two phases maps the fixed keys background, icon, image_url, tv_banner,
     * banner and banner_expanded to bitmaps.
     */
    public class NotificationBuilderTask extends AsyncTask<Void, Void, LookupTable> {
        public Context context;
        public Intent intent;
        /**
         * Accent color taken from the image_url bitmap during loading and used by the big-picture
         * branch; it stays 0 when no such bitmap was loaded.
         */
        public int pixelColor;

        public NotificationBuilderTask(Context context, Intent intent) {
            this.context = context;
            // Working on a copy means the extras added later (downloadedImages, failureReason) go
            // onto this copy rather than onto the broadcast's own intent.
            this.intent = new Intent(intent);
        }

        @Override
        public LookupTable doInBackground(Void... voids) {
            // Downloads happen here, so network access stays off the main thread.
            return loadImages(voids);
        }

        /**
         * Each image source is parsed in its own try block, so a bad style or a failed download
         * for one key still leaves the others loaded. Only an exception outside those blocks
         * returns null instead of a partly filled table.
         */
        public LookupTable loadImages(Void... voids) {
            try {
                LookupTable downloadedImages = new LookupTable();
                try {
                    // customStyle is JSON with optional background and icon objects, and each
                    // object gives either a url or a base64 string.
                    if (intent.hasExtra("customStyle") & (intent.getStringExtra("customStyle") != null)) {
                        JSONObject customStyle = new JSONObject(intent.getStringExtra("customStyle"));

                        if (customStyle.has("background")) {
                            JSONObject background = customStyle.getJSONObject("background");
                            // When an object holds both fields, the url is downloaded and the
                            // base64 is ignored.
                            if (background.has("url"))
                                downloadedImages.put("background", Utility.downloadBitmap(background.getString("url")));
                            else if (background.has("base64")) {
                                String encodedImage = background.getString("base64");
                                byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                                // decodeByteArray yields null for bytes that are not a decodable
                                // image.
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                downloadedImages.put("background", decodedByte);
                            }
                        }
                        if (customStyle.has("icon")) {
                            JSONObject icon = customStyle.getJSONObject("icon");
                            if (icon.has("url"))
                                downloadedImages.put("icon", Utility.downloadBitmap(icon.getString("url")));
                            else if (icon.has("base64")) {
                                String encodedImage = icon.getString("base64");
                                byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                downloadedImages.put("icon", decodedByte);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Unlike the other sources, image_url is a plain URL string rather than JSON;
                    // the average color is computed only when the download produced a bitmap.
                    String imageUrl = (intent.hasExtra("image_url")) ? intent.getStringExtra("image_url") : null;
                    final Bitmap image = (imageUrl != null) ? Utility.downloadBitmap(imageUrl) : null;
                    if (image != null) {
                        pixelColor = getAverageColor(image);
                        downloadedImages.put("image_url", image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // tv_banner is read only by the TV branch of showNotification; like the
                    // others, url wins over base64.
                    if (intent.hasExtra("tv_banner") & (intent.getStringExtra("tv_banner") != null)) {
                        JSONObject bannerJSON = new JSONObject(intent.getStringExtra("tv_banner"));
                        if (bannerJSON.has("url")) {
                            final Bitmap banner = Utility.downloadBitmap(bannerJSON.getString("url"));
                            downloadedImages.put("tv_banner", banner);
                        } else if (bannerJSON.has("base64")) {
                            String encodedImage = bannerJSON.getString("base64");
                            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            downloadedImages.put("tv_banner", decodedByte);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // banner feeds the heads-up and collapsed banner layouts in showNotification.
                    if (intent.hasExtra("banner") & (intent.getStringExtra("banner") != null)) {
                        JSONObject bannerJSON = new JSONObject(intent.getStringExtra("banner"));
                        if (bannerJSON.has("url")) {
                            final Bitmap banner = Utility.downloadBitmap(bannerJSON.getString("url"));
                            downloadedImages.put("banner", banner);
                        } else if (bannerJSON.has("base64")) {
                            String encodedImage = bannerJSON.getString("base64");
                            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            downloadedImages.put("banner", decodedByte);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // banner_expanded feeds the expanded banner layout, or a plain big picture
                    // when no banner was loaded.
                    if (intent.hasExtra("banner_expanded") && (intent.getStringExtra("banner_expanded") != null)) {
                        JSONObject bannerExpandedJSON = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if (bannerExpandedJSON.has("url")) {
                            final Bitmap bannerExpanded = Utility.downloadBitmap(bannerExpandedJSON.getString("url"));
                            downloadedImages.put("banner_expanded", bannerExpanded);
                        } else if (bannerExpandedJSON.has("base64")) {
                            String encodedImage = bannerExpandedJSON.getString("base64");
                            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            downloadedImages.put("banner_expanded", decodedByte);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The table is empty, not null, when the intent carries no image extras, which
                // sends showNotification to the big-text layout.
                return downloadedImages;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public final int getAverageColor(Bitmap sourceImage) {
            // Scaling to one pixel with filtering blends the image into a single ARGB value that
            // approximates its average. For example, an image that is half opaque red and half
            // opaque blue comes out roughly purple.
            Bitmap smallerImage = Bitmap.createScaledBitmap(sourceImage, 1, 1, true);

            int pixel = smallerImage.getPixel(0, 0);

            // Frees the scaled copy once its single color has been read.
            smallerImage.recycle();
            return pixel;
        }

        /**
         * Picks one layout in a fixed order: the TV layout, then the custom style when a
         * background bitmap loaded, then a standard layout. After that it sets priority,
         * auto-cancel and the tap intent, posts the notification and reports the outcome. Any
         * exception becomes an impression failure.
         */
        public void showNotification(LookupTable downloadedImages) {
            super.onPostExecute(downloadedImages);
            try {
                // The cast applies before the mask, and keeping the low 28 bits gives a request
                // code from 0 to 268435455. The code repeats only about every 74.5 hours, so
                // pending intents of notifications posted at different times stay distinct.
                int requestID = (int) System.currentTimeMillis() & 0xfffffff; // request code for the pending intent
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels are required from API 26. Re-creating the same "default" channel is
                // allowed, but once it exists its importance, set to HIGH over the constructor's
                // DEFAULT, is not changed by later calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel("default", "General Updates", importance);
                    mChannel.setDescription("Default");
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    if (mNotificationManager != null) mNotificationManager.createNotificationChannel(mChannel);
                }
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("content");

                // The channel id passed here matches the channel created above.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                // This branch is used when the device model string matches or the device reports
                // the named system feature. It shows tv_banner as a big picture, or falls back to
                // big text with the app's large icon.
                if (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
                    if (downloadedImages.get("tv_banner") != null) {
                        Bitmap tvBanner = (Bitmap) downloadedImages.get("tv_banner");
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(tvBanner).bigLargeIcon(null));
                    } else {
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PairResourceIds.largeIcon));
                    }

                    builder.setSmallIcon(PairResourceIds.smallIcon);
                    builder.setContentTitle(title);

                } else if ((intent.hasExtra("customStyle") && (intent.getStringExtra("customStyle") != null) && downloadedImages.get("background") != null)) {
                    RemoteViews customStyle;
                    if (downloadedImages.get("icon") != null) customStyle = new RemoteViews(context.getPackageName(), LayoutResourceIds.customLayoutWithIcon);
                    else customStyle = new RemoteViews(context.getPackageName(), LayoutResourceIds.customLayout);
                    customStyle.setTextViewText(ViewResourceIds.titleText, title);
                    customStyle.setTextViewText(ViewResourceIds.messageText, message);

                    if (downloadedImages.get("background") != null) customStyle.setImageViewBitmap(ViewResourceIds.backgroundImage, (Bitmap) downloadedImages.get("background"));
                    if (downloadedImages.get("icon") != null) customStyle.setImageViewBitmap(ViewResourceIds.iconImage, (Bitmap) downloadedImages.get("icon"));
                    try {
                        // The colors come from customStyle. Color.parseColor accepts forms such as
                        // "#RRGGBB" and "#AARRGGBB"; an invalid value throws, skipping the
                        // remaining color settings, while the notification is still shown.
                        JSONObject json = new JSONObject(intent.getStringExtra("customStyle"));
                        JSONObject background = json.getJSONObject("background");
                        if (background.has("color")) customStyle.setInt(ViewResourceIds.backgroundLayout, "setBackgroundColor", Color.parseColor(background.getString("color")));
                        if (json.has("titleColor")) customStyle.setTextColor(ViewResourceIds.titleText, Color.parseColor(json.getString("titleColor")));
                        if (json.has("messageColor")) customStyle.setTextColor(ViewResourceIds.messageText, Color.parseColor(json.getString("messageColor")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PairResourceIds.largeIcon));

                    builder.setSmallIcon(PairResourceIds.smallIcon);
                    builder.setCustomContentView(customStyle);
                    builder.setCustomBigContentView(customStyle);
                    builder.setContentTitle(title);
                    builder.setContentText(message);
                    builder.build();
                } else {
                    // Order of the standard layouts: the image_url big picture first, then the
                    // banners, then big text.
                    if (downloadedImages != null && downloadedImages.size() > 0) {
                        // The big picture needs non-empty message text; it uses the image both as
                        // picture and large icon and tints with pixelColor. An image without text
                        // falls through to the banner or text branches.
                        if (downloadedImages.get("image_url") != null && message != null && !message.equals("")) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture((Bitmap) downloadedImages.get("image_url")).bigLargeIcon(null));
                            builder.setColorized(true);
                            builder.setColor(pixelColor);
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setLargeIcon((Bitmap) downloadedImages.get("image_url"));
                        } else if (downloadedImages.get("banner") != null || downloadedImages.get("banner_expanded") != null) {
                            Bitmap banner = (Bitmap) downloadedImages.get("banner");
                            Bitmap banner_expanded = (Bitmap) downloadedImages.get("banner_expanded");

                            // The small view serves heads-up display, the big view the collapsed
                            // state and the expanded view the expanded state.
                            RemoteViews smallRemoteView = new RemoteViews(context.getPackageName(), LayoutResourceIds.bannerSmallLayout);
                            RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), LayoutResourceIds.bannerBigLayout);
                            RemoteViews expandedRemoteView = new RemoteViews(context.getPackageName(), LayoutResourceIds.bannerExpandedLayout);

                            smallRemoteView.setImageViewBitmap(ViewResourceIds.bannerImage, banner);
                            bigRemoteViews.setImageViewBitmap(ViewResourceIds.bannerImage, banner);
                            expandedRemoteView.setImageViewBitmap(ViewResourceIds.bannerImage, banner_expanded);

                            // With both banners each view gets its own image. With only banner,
                            // the big layout serves both the collapsed and expanded states. With
                            // only banner_expanded, a plain big picture replaces the custom views.
                            if (banner != null && banner_expanded != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(smallRemoteView);
                                builder.setCustomContentView(bigRemoteViews);
                                builder.setCustomBigContentView(expandedRemoteView);
                            } else if (banner != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle());
                                builder.setCustomHeadsUpContentView(smallRemoteView);
                                builder.setContent(bigRemoteViews);
                                builder.setCustomBigContentView(bigRemoteViews);
                            } else if (banner_expanded != null) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(banner_expanded).bigLargeIcon(null));
                                builder.setContentText(intent.getStringExtra("content"));
                            }

                        } else {
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PairResourceIds.largeIcon));
                        }
                    } else {
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PairResourceIds.largeIcon));
                    }
                    builder.setContentTitle(title);
                    builder.setSmallIcon(PairResourceIds.smallIcon);
                }
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setAutoCancel(true);

                // Tapping reopens the app's launch activity with SINGLE_TOP and CLEAR_TOP. The
                // intent carries ID, title, content and delay, and payload_data only when it is
                // non-empty.
                Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (notificationIntent != null) {
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    notificationIntent.putExtra("title", intent.getStringExtra("title"));
                    notificationIntent.putExtra("content", intent.getStringExtra("content"));
                    notificationIntent.putExtra("delay", intent.getStringExtra("delay"));
                    if (intent.hasExtra("payload_data")) {
                        String payloadData = intent.getStringExtra("payload_data");
                        if (payloadData != null && !payloadData.isEmpty())
                            notificationIntent.putExtra("payload_data", payloadData);
                    }
                }
                // FLAG_UPDATE_CURRENT refreshes extras for a matching request code, and the
                // per-time requestID above keeps matches rare; FLAG_IMMUTABLE stops the extras
                // from being changed afterwards.
                PendingIntent resultIntent = SdkHelper.getPendingActivity(context.getApplicationContext(), requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(resultIntent);
                if (mNotificationManager != null) {
                    // The notification id is the ID extra (0 if absent), so a later alarm with the
                    // same ID replaces the one shown. The success ping and finish happen only when
                    // the manager was obtained.
                    mNotificationManager.notify(intent.getIntExtra("ID", 0), builder.build());
                    if (downloadedImages != null)
                        intent.putExtra("downloadedImages", Arrays.toString(downloadedImages.keys()).replace("[", "").replace("]", "").replace(" ", ""));
                    notifyImpressionSuccess(intent, context);
                }
            } catch (Exception e) {
                notifyImpressionFailure(intent, "" + e.getMessage(), context);
                e.printStackTrace();
            }
        }

        /**
         * Receives doInBackground's table, which is null when loading failed outside the per-image
         * blocks.
         */
        @Override
        public void onPostExecute(LookupTable downloadedImages) {
            // load the notification after the bitmaps for the given urls are downloaded or loaded
            showNotification(downloadedImages);
        }
    }

    /**
     * Adds the reason to the intent so the ping carries it, and builds a tag from ID and the
     * space-stripped reason, e.g. ID 7 with "Permission Denied" gives
     * "7_ri_notification_received_PermissionDenied". The broadcast is finished only in the ping's
     * completion callback.
     */
    public final void notifyImpressionFailure(Intent intent, String failureReason, Context context) {
        try {
            intent.putExtra("failureReason", failureReason);
            NotificationScheduler.sendNotificationPing("notificationImpressionFailed", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_" + failureReason.replace(" ", ""), new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (pendingResult != null) {
                        Logger.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + failureReason);
                        pendingResult.finish();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the failure path, the broadcast is finished right after the ping call returns,
     * without waiting for a callback. The tag is ID followed by "_async_task_completed".
     */
    public final void notifyImpressionSuccess(Intent intent, Context context) {
        try {
            NotificationScheduler.sendNotificationPing("notificationImpression", context, intent, 8L, intent.getIntExtra("ID", 0) + "_async_task_completed", null);
            if (pendingResult != null) {
                Logger.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        } catch (Exception ignored) {
        }
    }
}
