/*
 * Registers eleven fixed notification categories into a NotificationConfig, each stored in
 * config.categories under the same id it is constructed with. Two categories, st_cat_yes_no and
 * st_cat_accept_decline, get two actions each; the other nine get one. In the two-action
 * categories, the first action is added with a null Intent and the second with the registrar's
 * shared actionIntent.
 */
package com.belmefen.sdk.internal.notification;

import android.content.Intent;

import com.belmefen.sdk.NotificationCategory;
import com.belmefen.sdk.NotificationConfig;

public final class NotificationCategoryRegistrar {
  /**
   * One empty Intent is created per registrar and handed to both the No and Decline actions, so
   * both refer to the same object.
   */
  public final Intent actionIntent;

  public NotificationCategoryRegistrar() {
    this.actionIntent = new Intent();
  }

  public final void registerCategories(NotificationConfig config) {
    NotificationCategory yesNoCategory = new NotificationCategory("st_cat_yes_no");
    yesNoCategory.addAction("Yes", null);
    yesNoCategory.addAction("No", this.actionIntent);
    config.categories.put("st_cat_yes_no", yesNoCategory);
    NotificationCategory acceptDeclineCategory = new NotificationCategory("st_cat_accept_decline");
    acceptDeclineCategory.addAction("Accept", null);
    acceptDeclineCategory.addAction("Decline", this.actionIntent);
    config.categories.put("st_cat_accept_decline", acceptDeclineCategory);
    NotificationCategory learnMoreCategory = new NotificationCategory("st_cat_learn_more");
    learnMoreCategory.addAction("Learn More", null);
    // From this point on, every category has a single action with a null Intent.
    config.categories.put("st_cat_learn_more", learnMoreCategory);
    NotificationCategory nextStepCategory = new NotificationCategory("st_cat_next_step");
    nextStepCategory.addAction("Next Step", null);
    config.categories.put("st_cat_next_step", nextStepCategory);
    NotificationCategory viewCategory = new NotificationCategory("st_cat_view");
    viewCategory.addAction("View", null);
    config.categories.put("st_cat_view", viewCategory);
    NotificationCategory shopNowCategory = new NotificationCategory("st_cat_shop_now");
    shopNowCategory.addAction("Shop Now", null);
    config.categories.put("st_cat_shop_now", shopNowCategory);
    NotificationCategory addCategory = new NotificationCategory("st_cat_add");
    addCategory.addAction("Add", null);
    config.categories.put("st_cat_add", addCategory);
    NotificationCategory watchCategory = new NotificationCategory("st_cat_watch");
    watchCategory.addAction("Watch", null);
    config.categories.put("st_cat_watch", watchCategory);
    NotificationCategory subscribeCategory = new NotificationCategory("st_cat_subscribe");
    subscribeCategory.addAction("Subscribe", null);
    config.categories.put("st_cat_subscribe", subscribeCategory);
    NotificationCategory shareCategory = new NotificationCategory("st_cat_share");
    shareCategory.addAction("Share", null);
    config.categories.put("st_cat_share", shareCategory);
    NotificationCategory continueCategory = new NotificationCategory("st_cat_continue");
    continueCategory.addAction("Continue", null);
    config.categories.put("st_cat_continue", continueCategory);
  }
}
