/*
 * Shows a bot chat message. The sender's user name goes in a TextView and the message text is
 * rendered as HTML in a JavaScript-enabled WebView. Links tapped in the page open through an
 * ACTION_VIEW intent, and load errors appear as a toast.
 */
package com.parse.gochat.adapters.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.gochat.R;
import com.parse.gochat.models.FireMessage;

public class BotMessageTextViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.messageText)
    TextView messageText;
    @BindView(R.id.desciption)
    TextView description;
    @BindView(R.id.webView)
    WebView webView;

    public BotMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindMessage(FireMessage message, final Context context) {
        getMessageText().setVisibility(View.VISIBLE);
        // The text view shows the user name, while the message body goes only to the WebView.
        getMessageText().setText(message.getUserName());
        description.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings();
        webView.setBackgroundColor(context.getResources().getColor(R.color.secondary_text));
        // A new client is set on every bind, so a recycled holder's WebView always reports to the
        // context from its latest bind.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself, so every
                // navigation is handed off to whichever app handles the URL.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
        });
        String htmlContentToDisplay = message.getText();
        // With a null base URL, the message text is loaded as UTF-8 HTML and no origin is set for
        // relative links in it.
        webView.loadDataWithBaseURL(null, htmlContentToDisplay, "text/html", "utf-8", null);
    }

    public TextView getMessageText() {
        return messageText;
    }
}
