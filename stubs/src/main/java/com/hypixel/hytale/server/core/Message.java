// Stand-in for the game server's chat message.
package com.hypixel.hytale.server.core;

public final class Message {
    private final String rawText;
    private final String messageId;

    private Message(String rawText, String messageId) {
        this.rawText = rawText;
        this.messageId = messageId;
    }

    public static Message raw(String text) {
        return new Message(text, null);
    }

    public String getRawText() {
        return rawText;
    }

    public String getMessageId() {
        return messageId;
    }
}
