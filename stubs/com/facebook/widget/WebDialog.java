/*
 * Shows a plain page of text and two buttons instead of the SDK's web view, and reports each
 * outcome to the listener.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.StandInGraph;

/**
 * Stand-in for the Facebook SDK 3.x web dialogs ("apprequests" and "feed"): the page's text with
 * its Send (or Share) and Cancel buttons (android.R.id.button1 and button2). Sending hands the
 * dialog to the stand-in Graph. Cancel answers as the web page does: the requests page with error
 * 4201, the feed page with no post id; the back key closes the dialog as cancelled.
 */
public class WebDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final String action;
    private final Bundle parameters;
    private OnCompleteListener listener;

    WebDialog(Context context, Session session, String action, Bundle parameters) {
        super(context);
        this.session = session;
        this.action = action;
        this.parameters = parameters;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(action + ": " + parameters.getString("message", ""));
        page.addView(text);
        page.addView(button(context, android.R.id.button1, action.equals("feed") ? "Share" : "Send"));
        page.addView(button(context, android.R.id.button2, "Cancel"));
        setContentView(page);
        setOnCancelListener(this);
    }

    private Button button(Context context, int id, String label) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == android.R.id.button2) {
            if (action.equals("feed")) {
                finish(new Bundle(), null);
            } else {
                finish(null, new FacebookServiceException(-1, 4201, null, null));
            }
            return;
        }
        try {
            finish(StandInGraph.dialog(session == null ? null : session.getAccessToken(), action, parameters), null);
        } catch (FacebookException e) {
            finish(null, e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
    }

    private void finish(Bundle values, FacebookException error) {
        dismiss();
        listener.onComplete(values, error);
    }

    public static class Builder {
        private final WebDialog dialog;

        Builder(Context context, Session session, String action, Bundle parameters) {
            dialog = new WebDialog(context, session, action, parameters);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build() {
            return dialog;
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }
}
