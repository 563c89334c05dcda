/*
 * Shows a list of events as cards and, when a card is tapped, opens a centered popup filled with
 * event details fetched as a JSON array. onBindViewHolder splits each start and end value at the
 * first space: the first part is shown as the date and the second part of the start value as the
 * clock time. Empty fields are replaced with "Not Available", and rows whose status is "Not
 * Available" are hidden. The click handler keeps the tapped id and the open popup in adapter
 * fields, so each click overwrites them. getFilter builds one CustomFilter, created on first use,
 * over filterList.
 */
package com.event.onistech.eventplanner;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements Filterable{
    LayoutInflater inflater;
    /**
     * Id of the most recently tapped card, set just before the popup request is built from it.
     */
    String eventId ="";
    /**
     * Holds the last popup created; the close button reads this field when pressed, so it
     * dismisses whichever popup was stored most recently.
     */
    private PopupWindow mPopupWindow;
    Dialog myDialog;
    CustomFilter filter;


    /**
     * Drives binding and getItemCount; filterList is the list handed to the filter.
     */
    ArrayList<Model> arrayList;
    ArrayList<Model> filterList;
    int mExpandedPosition = -1;
    int previousExpandedPosition = -1;

    Context context;

    public RecyclerAdapter() {
    }

    // Constructor
    public RecyclerAdapter(ArrayList<Model> arrayList, Context context) {

        this.arrayList = arrayList;
        this.context = context;
        // Both fields now point to the same list object, so a change made through either is seen
        // through the other.
        this.filterList=arrayList;
        inflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so the row's XML layout params apply, with attachToRoot false
        // because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.eventlist, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

        // split(" ") keeps the text before the first space, so a value "X 10:30" shows "X"; with
        // no space the whole value is shown.
        String startdate = arrayList.get(i).getSd();
        String splitst1[] = startdate.split(" ");
        startdate = splitst1[0];
        myViewHolder.startDate.setText(startdate);

        String enddate = arrayList.get(i).getEd();
        String splited1[] = enddate.split(" ");
        enddate = splited1[0];
        myViewHolder.endDate.setText(enddate);

        // The clock is the second piece of the start value ("X 10:30" gives "10:30"); a start
        // value without a space has no words[1] and throws ArrayIndexOutOfBoundsException.
        String clock = arrayList.get(i).getSd();
        String words[] = clock.split(" ");
        clock = words[1];
        myViewHolder.startClock.setText(clock);
        // The getters must return non-null strings, since equals is called on their results.
        if (arrayList.get(i).getEname().equals("")) {
            myViewHolder.eventName.setText("Not Available");
        } else {
            myViewHolder.eventName.setText(arrayList.get(i).getEname());
        }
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
        // The time row is hidden only when both times are empty; if either has text, both are
        // written as they are, so an empty one shows blank.
        if (arrayList.get(i).getSt().equals("") && arrayList.get(i).getEt().equals("")) {
            myViewHolder.timeLayout.setVisibility(View.GONE);
            myViewHolder.startTime.setText("Not Available");

        } else {
            myViewHolder.timeLayout.setVisibility(View.VISIBLE);
            myViewHolder.startTime.setText(arrayList.get(i).getSt());
            myViewHolder.endTime.setText(arrayList.get(i).getEt());
        }

        // A record with this status marks an empty result: its content is hidden and the toast
        // appears each time the row is bound, including on scroll.
        if (arrayList.get(i).getStatus().equals("Not Available")) {
            Toast.makeText(context,"No Records Available",Toast.LENGTH_SHORT).show();
            myViewHolder.linearLayout.setVisibility(View.GONE);
        }else {
            myViewHolder.linearLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        // The count comes from arrayList, not from filterList.
        return arrayList.size();
    }

    @Override
    public Filter getFilter() {

        // The filter is created once and keeps the list it was given on that first call.
        if(filter==null)
        {
            filter=new CustomFilter(filterList,this);
        }

        return filter;
    }

    /**
     * Looks up the row's views once per inflated layout; the click listener is set here instead of
     * in onBindViewHolder, so it finds its item through getAdapterPosition at click time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView startDate,endDate , startTime, endTime, venue, city, eventName, startClock, id;
        CardView cardView;
        LinearLayout linearLayout;
        RelativeLayout mRelativeLayout;
        TextView timeLayout;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            timeLayout =  itemView.findViewById(R.id.t1);
            startDate = itemView.findViewById(R.id.sd1);
            endDate = itemView.findViewById(R.id.ed1);
            startTime = itemView.findViewById(R.id.st);
            endTime = itemView.findViewById(R.id.et);
            city = itemView.findViewById(R.id.city);
            linearLayout = itemView.findViewById(R.id.linear);
            startClock = itemView.findViewById(R.id.ed2);
            eventName = itemView.findViewById(R.id.event);
            venue = itemView.findViewById(R.id.venue);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // getAdapterPosition returns the row's current index, or
                    // RecyclerView.NO_POSITION (-1) while the adapter is updating, which
                    // arrayList.get would reject.
                    int position = getAdapterPosition();
                    eventId = arrayList.get(position).getEid();
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.activity_custom_layout, null);
                    // The WRAP_CONTENT size set here is replaced below by fixed pixel sizes of 600
                    // by 1000.
                    mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setElevation exists only from Lollipop on, so older devices skip it.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        mPopupWindow.setElevation(5.0f);
                    }
                    final TextView popupname = customView.findViewById(R.id.txtname);
                    final TextView popupagent = customView.findViewById(R.id.time);
                    final TextView popupvenue = customView.findViewById(R.id.txtvenue);
                    final TextView popupcity = customView.findViewById(R.id.txtcity);
                    final TextView popupdesc = customView.findViewById(R.id.txtdesc);
                    final TextView popupcustomer = customView.findViewById(R.id.txtcustomer);
                    ImageView closeButton = (ImageView) customView.findViewById(R.id.close);


                    // Closing resets the row's alpha to fully opaque and re-enables the card
                    // before returning.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPopupWindow.dismiss();
                            linearLayout.setAlpha(1f);
                            cardView.setEnabled(true);
                        }
                    });
                    mPopupWindow.setWidth(600);
                    mPopupWindow.setHeight(1000);
                    mPopupWindow.setBackgroundDrawable(null);
                    mPopupWindow.setOutsideTouchable(true);
                    // The row view only supplies the window token; Gravity.CENTER with zero
                    // offsets centers the popup in its window.
                    mPopupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
                    // Load the event details shown in the popup
                    String url = "http://events.example/event/popup.php?idz=" + Uri.encode(eventId);
                    // With no method argument this request is a GET; Volley calls the listener on
                    // the main thread, so the TextViews can be set directly.
                    JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {
                                // Every element writes the same six TextViews, so with several
                                // objects the last one wins, and an empty array leaves the
                                // layout's default texts.
                                for(int i=0;i<response.length();i++){
                                    JSONObject object = (JSONObject) response.get(i);
                                    // getString throws JSONException when a key is missing, which
                                    // ends the loop and leaves whatever earlier elements already
                                    // wrote.
                                    String popname = object.getString("name");
                                    String popagent = object.getString("aname");
                                    String popvenue = object.getString("venue");
                                    String popcity = object.getString("city");
                                    String popdescription = object.getString("desc");
                                    String popcustomer = object.getString("cname");

                                    popupname.setText(popname);
                                    popupagent.setText(popagent);
                                    popupvenue.setText(popvenue);
                                    popupcity.setText(popcity);
                                    popupdesc.setText(popdescription);
                                    popupcustomer.setText(popcustomer);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // v is the tapped card, captured by the enclosing click handler,
                                // and supplies the context for the toast.
                                Toast.makeText(v.getContext(), "Error: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(v.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A new RequestQueue is created on every tap, using the application context so
                    // the queue does not hold the activity.
                    RequestQueue requestQueue = Volley.newRequestQueue(v.getContext().getApplicationContext());
                    requestQueue.add(arrayRequest);

                }
            });


        }

    }

}
