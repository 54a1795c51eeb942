package com.dorriza.handlit.utility;

/**
 * One message between the user and a contractor. sent is true for the user's own messages.
 */
public class Message {

    String messageText;
    String timeSent;
    boolean sent;

    public Message() {
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setTimeSent(String timeSent) {
        this.timeSent = timeSent;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
