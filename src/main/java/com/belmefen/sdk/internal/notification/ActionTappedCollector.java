/*
 * Records a tapped notification action into ActivityTracker's pending references, but only for
 * actions whose state is foreground. Each emitted Triple supplies the notification Bundle as its
 * second element and the ActionTapped as its third; the first element is not read.
 */
package com.belmefen.sdk.internal.notification;

import android.os.Bundle;

import com.belmefen.sdk.NotificationBundle;
import com.belmefen.sdk.enums.NotificationActionState;
import com.belmefen.sdk.model.ActionTapped;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ActionTappedCollector implements FlowCollector {

    public final ActivityTracker store;

    public ActionTappedCollector(ActivityTracker store) {
        this.store = store;
    }

    @Override
    public Object emit(Object o, Continuation continuation) {
        Triple triple = (Triple)o;
        Bundle bundle = (Bundle)triple.component2();
        ActionTapped actionTapped = (ActionTapped)triple.component3();
        // Any other action state leaves every pending reference unchanged and falls through to
        // return Unit.
        if (actionTapped.actionState == NotificationActionState.ACTION_STATE_FOREGROUND) {
            NotificationBundle notificationBundle = new NotificationBundle(bundle);
            ActivityTracker tracker = this.store;
            tracker.pendingDevice.set(notificationBundle.bundle.getString("_nid"));
            String category = actionTapped.category;
            String actionId = actionTapped.title;
            // Joins category and title with an ampersand. For example, category promo and title
            // Buy give promo&Buy.
            String action = category + "&" + actionId;
            tracker.pendingToken.set(action);
            tracker.pendingMessage.set(category);
            tracker.pendingConfig.set(actionId);
            tracker.pendingSettings.set(notificationBundle.getActionLink(actionTapped));
        }

        return Unit.INSTANCE;
    }
}
