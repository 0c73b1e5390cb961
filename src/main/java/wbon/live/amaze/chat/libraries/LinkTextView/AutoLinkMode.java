/*
 * Pairs each link kind with the display name that toString returns and the regex AutoLinkTextView
 * matches against its text.
 */
package wbon.live.amaze.chat.libraries.LinkTextView;

import android.util.Patterns;

import java.util.regex.Pattern;

public enum AutoLinkMode {
    /**
     * The lookbehind rejects an @ that follows a letter, digit, _ or @, so "a@b" gives no match.
     */
    MODE_MENTION("Mention", Pattern.compile("(?<![\\w@])@[A-Za-z0-9_.]+")),
    MODE_URL("Url", Patterns.WEB_URL);

    private final String name;
    final Pattern pattern;

    AutoLinkMode(String name, Pattern pattern) {
        this.name = name;
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        return name;
    }
}
