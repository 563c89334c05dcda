/*
 * Lists events as cards with edit and delete actions. Each card shows dates, clock time, city and
 * venue, built the same way as in RecyclerAdapter. Delete sends a POST for the event id and
 * removes the row from the list and screen at once, without waiting for the server's answer. Edit
 * hands the row position, event id and city to the FragmentCommunication listener given to the
 * constructor, which acts on them. delete() and its Volley callbacks share the progressDialog
 * field.
 */
package com.event.onistech.eventplanner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class Recyclerchange extends RecyclerView.Adapter<Recyclerchange.MyViewHolder> {
    ArrayList<Model> arrayList;

    ProgressDialog progressDialog;

    /**
     * Passed to every holder created in onCreateViewHolder, which uses it for edit clicks.
     */
    private FragmentCommunication mCommunicator;

    LayoutInflater inflater;

    Context context;

    public Recyclerchange() {
    }

    public Recyclerchange(ArrayList<Model> arrayList, Context context, FragmentCommunication listener) {
        this.arrayList = arrayList;
        this.context = context;
        this.mCommunicator = listener;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.edit, viewGroup, false);
        return new MyViewHolder(view, mCommunicator);
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

        // Keeps the part before the first space as the date; a value with no space is shown whole.
        String startdate = arrayList.get(i).getSd();
        String splitst1[] = startdate.split(" ");
        startdate = splitst1[0];
        myViewHolder.startDate.setText(startdate);

        String enddate = arrayList.get(i).getEd();
        String splited1[] = enddate.split(" ");
        enddate = splited1[0];
        myViewHolder.endDate.setText(enddate);

        // The start value must contain a space, or words[1] throws ArrayIndexOutOfBoundsException.
        String clock = arrayList.get(i).getSd();
        String words[] = clock.split(" ");
        clock = words[1];
        myViewHolder.startClock.setText(clock);

        myViewHolder.startTime.setText(arrayList.get(i).getSt());
        myViewHolder.endTime.setText(arrayList.get(i).getEt());

        // The event name is shown as it is, so an empty name shows blank; the city set here is
        // replaced by the check below.
        myViewHolder.eventName.setText(arrayList.get(i).getEname());
        myViewHolder.city.setText(arrayList.get(i).getCity());
        if (arrayList.get(i).getCity().equals("")) {
            myViewHolder.city.setText("Not Available");
        } else {
            myViewHolder.city.setText(arrayList.get(i).getCity());
        }
        if (arrayList.get(i).getLoc().equals("")) {
            myViewHolder.venue.setText("Not Available");
        } else {
            myViewHolder.venue.setText(arrayList.get(i).getLoc());
        }

        // A status of "Not Available" marks a placeholder record: its content is hidden and the
        // toast repeats on every bind.
        if (arrayList.get(i).getStatus().equals("Not Available")) {
            Toast.makeText(context,"No Records Available",Toast.LENGTH_SHORT).show();
            myViewHolder.linearLayout.setVisibility(View.GONE);
        }else {
            myViewHolder.linearLayout.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind; it reads getAdapterPosition at click time
        // instead of the bound index i, so it still finds the right item after earlier rows are
        // removed.
        myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = myViewHolder.getAdapterPosition();
                String eid = arrayList.get(position).getEid();
                // The id is read and sent before the item is removed; the local removal happens
                // whatever the server later answers.
                delete(eid);
                arrayList.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward so they show their new
                // positions, e.g. removing index 2 of 5 refreshes the rows that move up from 3 and
                // 4.
                notifyItemRangeChanged(position, arrayList.size());

            }
        });
        EditEvent editEvent = new EditEvent();
        Bundle bundle = new Bundle();
        bundle.putString("ID", arrayList.get(i).getEid());
        editEvent.setArguments(bundle);


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView startDate, startTime, endTime, city, eventName, startClock, id, endDate,venue;
        CardView cardView;
        LinearLayout linearLayout;
        RelativeLayout mRelativeLayout;
        LinearLayout edit;
        LinearLayout delete;


        /**
         * This holder's copy of the adapter's listener, called when edit is pressed.
         */
        FragmentCommunication mComminication;

        public MyViewHolder(@NonNull View itemView, FragmentCommunication listener) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            startDate = itemView.findViewById(R.id.sd1);
            endDate = itemView.findViewById(R.id.ed1);
            startTime = itemView.findViewById(R.id.st);
            endTime = itemView.findViewById(R.id.et);
            city = itemView.findViewById(R.id.city);
            linearLayout = itemView.findViewById(R.id.linear);
            startClock = itemView.findViewById(R.id.ed2);
            eventName = itemView.findViewById(R.id.event);
            venue = itemView.findViewById(R.id.venue);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);

            this.mComminication = listener;

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the click happens, so it points to the item now
                    // shown in this row.
                    int position = getAdapterPosition();

                    String eid = arrayList.get(position).getEid();
                    String cty = arrayList.get(position).getCity();

                    // getAdapterPosition is read again here; on the main thread it returns the
                    // same value as the position read above.
                    mComminication.respond(getAdapterPosition(), eid, cty);

                }
            });
        }
    }

    /**
     * Sends a POST with the encoded event id in the query string and shows a modal progress dialog
     * until Volley reports success or failure.
     */
    public void delete(String eid) {
        String deleteurl = "http://events.example/event/delevent.php?eid=" + Uri.encode(eid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, deleteurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response body is not checked; any success response only closes the dialog.
                progressDialog.dismiss();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, "Sorry ,Something went Wrong Or No Connection !! " + error.getMessage(), Toast.LENGTH_SHORT).show();
                error.printStackTrace();

            }

        });
        // Builds a new RequestQueue for each delete.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
        // The dialog is created after the request is queued; this still works because Volley
        // delivers callbacks later on the main thread, after this method returns.
        progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Deleting Record....");
        // Not cancelable, so only the callbacks can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
