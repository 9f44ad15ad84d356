/*
 * Records a plain notification tap into ActivityTracker's pending references. Each emitted Pair
 * carries the notification Bundle as its second element; the first element is not read. Unlike the
 * action-tapped path, this one does not set pendingConfig.
 */
package com.belmefen.sdk.internal.notification;

import android.os.BaseBundle;
import android.os.Bundle;

import com.belmefen.sdk.NotificationBundle;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class NotificationTappedCollector implements FlowCollector {

    public final ActivityTracker store;

    public NotificationTappedCollector(ActivityTracker store) {
        this.store = store;
    }

    @Override
    public Object emit(Object o, Continuation continuation) {
        Bundle bundle = (Bundle)((Pair)o).component2();
        NotificationBundle notificationBundle = new NotificationBundle(bundle);
        ActivityTracker tracker = this.store;
        AtomicReference pendingDevice = tracker.pendingDevice;
        BaseBundle extras = notificationBundle.bundle;
        // Reads the _nid extra. Bundle.getString returns null when the key is absent, and that
        // null is what gets stored.
        pendingDevice.set(extras.getString("_nid"));
        String category = notificationBundle.getCategory();
        String action;
        if (category != null) {
            // With category "promo" the value is "promo&notification_tapped"; with no category it
            // is just "notification_tapped".
            action = category + "&notification_tapped";
        } else {
            action = "notification_tapped";
        }

        tracker.pendingToken.set(action);
        tracker.pendingMessage.set(notificationBundle.getCategory());
        // Stores the _u extra, or null when it is absent, in the slot where the action path stores
        // the action link.
        tracker.pendingSettings.set(extras.getString("_u"));
        return Unit.INSTANCE;
    }
}
