/*
 * Promotion end date and description, filled by OfflineStore.parseItems.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class PromotionInfo {
    String description;
    String endDate;
}
