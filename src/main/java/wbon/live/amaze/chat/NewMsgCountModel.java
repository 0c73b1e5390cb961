/*
 * Holds one unread-count reply: a response value and a message count, both kept as strings.
 */
package wbon.live.amaze.chat;

public class NewMsgCountModel {
    public String response_value;

    public String msg_count;

    public NewMsgCountModel(String resVal,String msgCount){

        this.response_value = resVal;

        this.msg_count = msgCount;
    }

}
