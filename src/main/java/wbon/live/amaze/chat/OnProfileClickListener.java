/*
 * Callbacks for a profile action given by id, and for a tapped profile card.
 */
package wbon.live.amaze.chat;

import android.view.View;

public interface OnProfileClickListener {
    void onPf(String profileId, String actionType, String reason);
    void onCK(View cardView, ProfInfoModel profile, int position);
}
