// Stand-in for ChatKit (not served here): content kinds a message can carry beside its text.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message with a picture: shown as the picture when getImageUrl() is not null. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
