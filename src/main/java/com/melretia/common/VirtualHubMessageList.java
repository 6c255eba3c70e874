/*
 * Same bounded list as MessageList, but for VirtualHubMessage. Each add removes from the front
 * until the size is below the limit, and a limit of zero or less means no cap.
 */
package com.melretia.common;

import java.util.ArrayList;

public class VirtualHubMessageList extends ArrayList<VirtualHubMessage> {

    private static final long serialVersionUID = -2856661192088152165L;

    private Integer mSize = 50;

    public VirtualHubMessageList(Integer size) {
        this.mSize = size;
    }

    @Override
    public boolean add(VirtualHubMessage log) {
        if (mSize > 0) {
            while (this.size() >= mSize) {
                this.remove(0);
            }
        }
        return super.add(log);
    }
}
