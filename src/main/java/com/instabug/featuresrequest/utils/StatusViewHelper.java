/*
 * Shows a feature request's status on a TextView. The switch sets the localized label and picks a
 * default color resource for the status. applyColor then passes either the given color string or
 * that resource color to StatusColorUtils.
 */
package com.instabug.featuresrequest.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.models.FeatureRequest;

public abstract class StatusViewHelper {
    public static void applyStatus(FeatureRequest.Status status, String statusColor, TextView txtStatus, Context context) {
        // With no view there is nothing to show, so neither label nor color is set.
        if (txtStatus == null) return;
        int statusTextColor;
        switch (status) {
            case Completed:
                statusTextColor = R.color.ib_fr_color_completed;
                txtStatus.setText(R.string.ib_feature_rq_status_completed);
                break;
            case InProgress:
                statusTextColor = R.color.ib_fr_color_in_progress;
                txtStatus.setText(R.string.ib_feature_rq_status_inprogress);
                break;
            case Planned:
                statusTextColor = R.color.ib_fr_color_planned;
                txtStatus.setText(R.string.ib_feature_rq_status_planned);
                break;
            // Open gets its own label but reuses the planned color.
            case Open:
                statusTextColor = R.color.ib_fr_color_planned;
                txtStatus.setText(R.string.ib_feature_rq_status_open);
                break;
            case MaybeLater:
                statusTextColor = R.color.ib_fr_color_maybe_later;
                txtStatus.setText(R.string.ib_feature_rq_status_maybe_later);
                break;
            // Any other status leaves both the text and the color unchanged.
            default:
                return;
        }
        applyColor(statusColor, txtStatus, context, statusTextColor);
    }

    private static void applyColor(String statusColor, TextView txtStatus, Context context, int statusTextColor) {
        // A non-null color string takes precedence over the status's default resource;
        // Color.parseColor throws IllegalArgumentException if the string is not a valid color such
        // as "#RRGGBB".
        StatusColorUtils.setStatusColor(txtStatus,
                statusColor != null ? Color.parseColor(statusColor) : ContextCompat.getColor(context, statusTextColor));
    }
}
