/*
 * Binds each Message in an ArrayAdapter list to a row showing its source, its formatted date and
 * its text, and inflates a new row only when the ListView offers none to reuse.
 */
package com.melretia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melretia.common.Message;
import com.jalnoria.main.R;
import com.zendeto.androidlelibrary.Utils;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<Message>
{
    /******************************* Views ***************************************************/
    private TextView messageSource;
    /**
     * Like messageSource, these fields are overwritten on every getView call, so they only ever
     * point at the views of the row bound last.
     */
    private TextView messageDate;
    private TextView message;

    public MessageListAdapter(ArrayList<Message> messageList, Context context)
    {
        // Resource id 0 is passed because getView inflates the row layout itself rather than using
        // a layout held by the adapter.
        super(context, 0, messageList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);
        }

        // Looked up again on every call, reused rows included, since no holder is kept on the row.
        messageSource = (TextView) convertView.findViewById(R.id.message_source);
        messageDate   = (TextView) convertView.findViewById(R.id.message_date);
        message       = (TextView) convertView.findViewById(R.id.message);

        Message messageList = getItem(position);

        messageSource.setText(messageList.getSource());
        messageDate.setText(Utils.getLogDateToString(messageList.getDate()));
        message.setText(messageList.getMessage());

        return convertView;
    }
}
