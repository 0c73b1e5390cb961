/*
 * Receives a tapped link's mode and the exact text its pattern matched.
 */
package wbon.live.amaze.chat.libraries.LinkTextView;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
