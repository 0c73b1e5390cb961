/*
 * Forwards upload progress from MyHttpEntity to ChatActivity's UplAsyncTask, publishing each
 * transferred amount truncated to an int.
 */
package wbon.live.amaze.chat;

class UplAsyncTaskProgressListener implements MyHttpEntity.ProgressListener {

    final ChatActivity.UplAsyncTask uplAsyncTask;

    UplAsyncTaskProgressListener(ChatActivity.UplAsyncTask task) {
        this.uplAsyncTask = task;
    }

    @Override
    public void transferred(float num) {
        this.uplAsyncTask.publishProgress(new Integer[]{(int) num});
    }
}
