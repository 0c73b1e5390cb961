/*
 * Turns each regex match of the added modes into a clickable span, coloured per mode. The
 * unspanned text is kept in rawText, so adding a mode or changing a colour re-runs setText and
 * rebuilds every span. Until the first mode is added, text is shown as given. Taps reach whatever
 * listener is set at tap time.
 */
package wbon.live.amaze.chat.libraries.LinkTextView;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A TextView whose @mentions and URLs, for the modes added, become coloured clickable spans that
 * call the AutoLinkOnClickListener with the mode and the matched text.
 */
public class AutoLinkTextView extends AppCompatTextView {
    /**
     * Null until addAutoLinkMode runs; setText treats null as no linking.
     */
    private List<AutoLinkMode> modes;
    private int mentionModeColor = Color.BLUE, urlModeColor = Color.BLUE;
    private AutoLinkOnClickListener listener;
    /**
     * The last text given, without spans, so the spans can be rebuilt from it.
     */
    private CharSequence rawText = "";

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        if (modes == null) modes = new ArrayList<>();
        for (AutoLinkMode mode : autoLinkModes) {
            // A mode added twice is kept once, so its matches are not spanned twice.
            if (!modes.contains(mode)) modes.add(mode);
        }
        // Without a link movement method the spans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Re-spans the current text for the new set of modes.
        setText(rawText);
    }

    public void setMentionModeColor(int color) {
        mentionModeColor = color;
        setText(rawText);
    }

    public void setUrlModeColor(int color) {
        urlModeColor = color;
        setText(rawText);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Called by the TextView constructor too, before this class's fields are set.
        if (modes == null || text == null) {
            rawText = text == null ? "" : text;
            super.setText(text, type);
            return;
        }
        rawText = text;
        SpannableString spannable = new SpannableString(text);
        for (AutoLinkMode mode : modes) {
            // Each mode scans the whole text, so text matching both modes gets two overlapping
            // spans, for example a URL with an @ after a slash.
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find()) {
                spannable.setSpan(new LinkSpan(mode, matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The listener is read at click time, so one set after the text still gets clicks;
            // with none, a tap does nothing.
            if (listener != null) listener.onAutoLinkTextClick(mode, matchedText);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The colour is read from the outer fields on each draw.
            ds.setColor(mode == AutoLinkMode.MODE_MENTION ? mentionModeColor : urlModeColor);
            ds.setUnderlineText(false);
        }
    }
}
