/*
 * Renders each RemoteTicket as a row with a numbered title, total odd and HTML tagline, and
 * forwards taps on the row's delete button to a listener set by the owning fragment. The fragment
 * decides whether to delete and then calls delete, which removes the item and refreshes the list.
 */
package com.syrafen.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicket;

import java.util.List;

public class TicketsAdapter extends ArrayAdapter<RemoteTicket> {

    onTicketDeleteListener listener;

    public TicketsAdapter(Context context, int resource, List<RemoteTicket> list) {
        super(context, resource, list);
    }

    public void setDeleteListener(onTicketDeleteListener l) {
        this.listener = l;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // A recycled row is reused when one is offered; otherwise cell_tickets is inflated.
        final View cv = convertView==null? View.inflate(getContext(), R.layout.cell_tickets, null) : convertView;

        final TextView title = cv.findViewById(R.id.title);
        final TextView btn_delete = cv.findViewById(R.id.btn_delete);
        final TextView tv_total = cv.findViewById(R.id.total_odd);
        final TextView tv = cv.findViewById(R.id.content);

        final RemoteTicket ticket = getItem(position);

        // Numbers run backwards from the count: with 5 tickets, position 0 is "Ticket #5" and
        // position 4 is "Ticket #1". The date shown is that of the first game in the array.
        title.setText( "Ticket #"+ (getCount()-position) + " " + ticket.games[0].match.match_date);
        tv_total.setText( ticket.getOdd() );
        tv.setText( Html.fromHtml(ticket.getTagline()) );

        // The colour is set in every branch because a recycled row would otherwise keep the colour
        // of the ticket it last showed; only win equal to "1", ignoring case, gets the highlight.
        if(ticket.win!=null) { if (ticket.win.equalsIgnoreCase("1")) tv_total.setTextColor(Color.parseColor("#e81d62")); else tv_total.setTextColor(Color.parseColor("#000000")); }
        else tv_total.setTextColor(Color.parseColor("#000000"));

        // The click handler is replaced on each bind so it captures the ticket now shown in this
        // row, not the one a recycled view held before.
        btn_delete.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onDeleteTicketTrigger(ticket);
            }
        });

        return cv;
    }

    public void delete(RemoteTicket t) {
        remove(t);
        notifyDataSetChanged();
    }

    public interface onTicketDeleteListener {
        public void onDeleteTicketTrigger(RemoteTicket t);
    }

}
