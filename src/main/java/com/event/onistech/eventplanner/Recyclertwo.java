/*
 * Shows a list of Model2 event records as cards from the getdata layout, with no click handling.
 * onBindViewHolder copies the start and end date and time, the city and the event name into the
 * holder's text views. It also adds a shortened start date and hides the card when the row's
 * status is "No".
 */
package com.event.onistech.eventplanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Recyclertwo extends  RecyclerView.Adapter<Recyclertwo.MyViewHolder> {


    /**
     * The inflater is created once here and reused for every holder.
     */
    public Recyclertwo(ArrayList<Model2> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    ArrayList<Model2> arrayList;
    Context context;
    LayoutInflater inflater;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView startText;
        TextView endText;
        TextView startTimeText;
        TextView dateText;
        TextView endTimeText;
        TextView cityText,ename;
        LinearLayout linearLayout;

        CardView card;

        Button button;

        public MyViewHolder(View itemView) {
            super(itemView);
            startText = (TextView) itemView.findViewById(R.id.sd);

            dateText = (TextView) itemView.findViewById(R.id.sd1);
            endText = (TextView) itemView.findViewById(R.id.ed);
            startTimeText = (TextView) itemView.findViewById(R.id.st);
            endTimeText = (TextView) itemView.findViewById(R.id.et);
            cityText = (TextView) itemView.findViewById(R.id.city);
            ename=(TextView)itemView.findViewById(R.id.event);

            card = (CardView) itemView.findViewById(R.id.card);




        }



    }

    /**
     * Leaves the list, context and inflater unset, so binding needs the other constructor.
     */
    public Recyclertwo() {
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.getdata, parent, false);

            return new MyViewHolder(view);






    }


    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.startText.setText(arrayList.get(position).getSd());
        holder.endText.setText(arrayList.get(position).getEd());
        holder.startTimeText.setText(arrayList.get(position).getSt());
        holder.endTimeText.setText(arrayList.get(position).getEt());
        holder.cityText.setText(arrayList.get(position).getCity());
        holder.ename.setText(arrayList.get(position).getEname());

        // Only the date part of the start date
        String ds = arrayList.get(position).getSd();
        // Keeps the text before the first space, so a start value "A B" shows "A". With no space,
        // the whole value is shown.
        String date = ds.split(" ")[0];
        holder.dateText.setText(date);



       // An exact match on "No" hides the card and shows a toast each time such a row is bound.
       // Any other status makes the card visible again on a reused holder.
       if(arrayList.get(position).getStatus().equals("No")){
            holder.card.setVisibility(View.GONE);
            Toast.makeText(context,"No data Available",Toast.LENGTH_SHORT).show();
        } else {
            holder.card.setVisibility(View.VISIBLE);
        }







    }


    /**
     * Hidden rows still count here.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
