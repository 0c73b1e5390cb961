/*
 * Callbacks that the Database fetcher threads post to the main thread: an image hit or miss, each
 * cached conversation, and a final signal to hide the dialog.
 */
package wbon.live.amaze.chat.libraries;

import com.makeramen.roundedimageview.RoundedImageView;

import wbon.live.amaze.chat.Conversation;

public interface DataFetchListner {
    void onDeliverData(RoundedImageView roundedImageView, int position, Conversation dataItem);
    void onItemFetched(Conversation dataItem);
    void onImageNotFound(RoundedImageView roundedImageView, int position, String fetUrl, Conversation dataItem);
    void onHideDialog();
}
