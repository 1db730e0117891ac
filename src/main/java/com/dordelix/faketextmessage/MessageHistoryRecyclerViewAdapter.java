package com.dordelix.faketextmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shows each message in the history as a card. It reads the same history object that it was given,
 * so changes made elsewhere show up on the next bind.
 */
public class MessageHistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FakeMessageHistory history;
    private OnHistoryChangedListener historyChangedListener;

    // Holds the views of a single message card
    static class FakeMessageViewHolder extends RecyclerView.ViewHolder {
        final MaterialCardView cardView;
        final TextView timeTextView;
        final TextView phoneTextView;
        final TextView bodyTextView;

        // Constructor
        FakeMessageViewHolder(View v, MaterialCardView cardView, TextView timeTextView, TextView phoneTextView, TextView bodyTextView)  {
            super(v);

            this.cardView = cardView;
            this.timeTextView = timeTextView;
            this.phoneTextView = phoneTextView;
            this.bodyTextView = bodyTextView;
        }
    }

    // Constructor
    public MessageHistoryRecyclerViewAdapter(FakeMessageHistory history, OnHistoryChangedListener historyChangedListener) {
        super();

        this.history = history;
        this.historyChangedListener = historyChangedListener;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating a layout from XML and returning the holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_history, parent, false);
        MaterialCardView cardView = v.findViewById(R.id.message_history_cardview);
        TextView timeTextView = v.findViewById(R.id.message_history_time_textview);
        TextView phoneTextView = v.findViewById(R.id.message_history_phone_textview);
        TextView bodyTextView = v.findViewById(R.id.message_history_body_textview);

        return new FakeMessageViewHolder(v, cardView, timeTextView, phoneTextView, bodyTextView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The onCreateViewHolder creates the view from the inflated view, but here we basically
        // "stuff" it with information; the data is set onto views displayed here instead

        FakeMessage message = history.get().get(position);
        FakeMessageViewHolder viewHolder = (FakeMessageViewHolder)holder;

        // change view based on message type
        if (message.type.equals(FakeMessage.Type.SENT)) {
            ((LinearLayout)viewHolder.itemView).setGravity(Gravity.END); // move right (sent msg)
            viewHolder.cardView.setCardBackgroundColor(viewHolder.cardView.getContext().getResources().getColor(R.color.colorFakeMessageCard));
        }
        else {
            // A recycled holder may still show a sent card, so other types get the defaults back.
            ((LinearLayout)viewHolder.itemView).setGravity(Gravity.START);
            viewHolder.cardView.setCardBackgroundColor(viewHolder.cardView.getContext().getResources().getColor(android.R.color.white));
        }

        // Month first, two-digit year, 24-hour time; for example, 03/07/21 14:05. The long millis
        // value is formatted as a Date.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm");
        viewHolder.timeTextView.setText(formatter.format(message.dateMillis));
        viewHolder.phoneTextView.setText(PhoneNumberUtils.formatNumber(message.address));
        viewHolder.bodyTextView.setText(message.body);
        viewHolder.cardView.setOnClickListener(v -> showConfirmDeleteDialog(v.getContext(), position));
    }

    /**
     * The message is only deleted if this app is the default SMS app. Otherwise "Yes" just opens
     * the system prompt to become default, and the user must confirm again afterwards.
     */
    private void showConfirmDeleteDialog(final Context ctx, final int position) {
        // build an AlertDialog to confirm the deletion of a message
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Delete message?")
                .setMessage("Are you sure you want to delete this message?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    if (!isDefaultSmsApp(ctx)) {
                        Intent setSmsAppIntent =
                                new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);

                        // This must equal the app's package name, the same one that
                        // isDefaultSmsApp compares against.
                        setSmsAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "com.dordelix.faketextmessage");
                        // first we need to register as default SMS app
                        ctx.startActivity(setSmsAppIntent);
                        return;
                    }
                    // if app is default SMS app, then we can delete the message from the provider
                    FakeMessageManager.deleteMessage(ctx, history.get().get(position).id);
                    history.get().remove(position); // remove from in-memory history

                    // notify listeners that we've removed a message from the history
                    historyChangedListener.onHistoryChanged(history);
                })
                .setNegativeButton("No", (dialog, which) -> { /* no action */ });

        AlertDialog alert = builder.create();
        alert.show();
    } // end showConfirmDeleteDialog

    private boolean isDefaultSmsApp(Context ctx) {
        // Calling equals on the literal keeps this false when no default SMS package is returned.
        return "com.dordelix.faketextmessage".equals(Telephony.Sms.getDefaultSmsPackage(ctx));
    }

    @Override
    public int getItemCount() {
        // return the length of the items in history
        return history.get().size();
    }
}
