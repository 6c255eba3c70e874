/*
 * An ArrayList of Message that evicts its oldest entries when a new one is added, so it stays
 * within a size limit.
 */
package com.melretia.common;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {

    private static final long serialVersionUID = -2856661192088152165L;

    private Integer mSize = 50;

    public MessageList(Integer size) {
        this.mSize = size;
    }

    @Override
    public boolean add(Message log) {
        // A limit of zero or less disables the cap. With a limit of 3 and 3 items, index 0 is
        // removed and then the new item is appended.
        if (mSize > 0) {
            while (this.size() >= mSize) {
                this.remove(0);
            }
        }
        return super.add(log);
    }
}
