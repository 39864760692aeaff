/* Stand-in for the RongCloud push notification message (see RongIMClient); the app reads nothing of it. */
package io.rong.notification;

public class PushNotificationMessage {
}
