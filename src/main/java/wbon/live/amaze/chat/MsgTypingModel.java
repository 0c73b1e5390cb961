package wbon.live.amaze.chat;

/**
 * The typing-status reply of fetch_user_typing_status.
 */
public class MsgTypingModel {
    public String response_value;
    public String typing_status;
}
