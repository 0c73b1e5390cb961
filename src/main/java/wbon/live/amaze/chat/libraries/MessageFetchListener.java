/*
 * Callbacks for a fetched message list and for the arrival of new messages.
 */
package wbon.live.amaze.chat.libraries;

import wbon.live.amaze.chat.MsgsListModel;

public interface MessageFetchListener {
    void onMessageFetched(MsgsListModel msgsListModel);
    void onNewMessages();
}
