/*
 * Compound card view that inflates its own layout into itself and fills an overline, headline,
 * body text and optional image from XML attributes. A button toggles the body between one line and
 * full length. Every constructor goes through init, which must run before any setter, since the
 * setters use the child views it looks up. The expanded flag is the only state the toggle keeps,
 * and the text setters leave it as is.
 */
package com.dordelix.faketextmessage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.dordelix.faketextmessage.R;

public class ExpandableCardView extends LinearLayout {
    private TextView overlineTextView;
    private TextView headlineTextView;
    private TextView bodyTextView;
    private AppCompatImageView imageView;
    private MaterialButton moreButton;

    /**
     * Tracks whether the body shows all its lines; the click handler applies the matching state
     * first and then flips it, so it matches what is on screen.
     */
    private boolean expanded;

    public ExpandableCardView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExpandableCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        expanded = false;

        String overlineStr = "";
        String headlineStr = "";
        String bodyStr = "";
        Drawable imageDrawable = null;

        // Without attributes, as with the code-only constructor, the three texts stay empty
        // strings and the image view is left untouched.
        if (attrs != null) {
            TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableCardView, defStyle, 0);
            try {
                overlineStr = array.getString(R.styleable.ExpandableCardView_overline);
                headlineStr = array.getString(R.styleable.ExpandableCardView_headline);
                bodyStr = array.getString(R.styleable.ExpandableCardView_body);
                imageDrawable = array.getDrawable(R.styleable.ExpandableCardView_image);
            } finally {
                // The typed array is recycled even if a read throws, which is why it sits in
                // finally.
                array.recycle();
            }
        }

        // Passing this as the root attaches the inflated children to this layout, so the lookups
        // below find them.
        View view = inflate(getContext(), R.layout.expandable_card, this);
        overlineTextView = view.findViewById(R.id.expandableCardOverlineTextview);
        headlineTextView = view.findViewById(R.id.expandableCardHeadlineTextview);
        bodyTextView = view.findViewById(R.id.expandableCardBodyTextview);
        imageView = view.findViewById(R.id.expandableCardImageview);
        moreButton = view.findViewById(R.id.expandableCardButton);

        overlineTextView.setText(overlineStr);
        headlineTextView.setText(headlineStr);
        bodyTextView.setText(bodyStr);

        if(imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }

        moreButton.setOnClickListener(this::toggleExpandCard);
    }

    private void toggleExpandCard(View v) {
        // Going from collapsed to expanded lets the body wrap onto many lines and relabels the
        // button; the other branch restores a single line and the "More" label.
        if(!expanded) {
            bodyTextView.setSingleLine(false);
            moreButton.setText("Less");
        } else {
            bodyTextView.setSingleLine(true);
            moreButton.setText("More");
        }

        expanded = !expanded;
    }

    public void setHeadlineText(String headlineText) {
        headlineTextView.setText(headlineText);
    }

    public void setBodyText(String bodyText) {
        bodyTextView.setText(bodyText);
    }

    public void setOverlineText(String overlineText) {
        overlineTextView.setText(overlineText);
    }
}
