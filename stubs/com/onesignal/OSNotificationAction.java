// Stand-in for the OneSignal push SDK: what the user did with a notification.
package com.onesignal;

public class OSNotificationAction {
    public ActionType type = ActionType.Opened;
    public String actionID;

    public enum ActionType {
        Opened,
        ActionTaken
    }
}
