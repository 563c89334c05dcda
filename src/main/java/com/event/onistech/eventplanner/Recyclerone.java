/*
 * Binds a list of Model1 records to cards inflated from the filterdata layout, and sends user taps
 * back out through three callback interfaces passed in at construction. The adapter keeps the
 * list, the context and the callbacks, and hands the callbacks to each view holder that
 * onCreateViewHolder builds. A card tap sends the row's position, id and name to the InterfceDiary
 * callback. The options popup sends id and mobile to FragmentCommunication, or only the id to
 * FragmentCom. onBindViewHolder fills the texts, loads the picture with Glide, sets the status
 * colour and hides cards whose status is "No data".
 */
package com.event.onistech.eventplanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Recyclerone extends  RecyclerView.Adapter<Recyclerone.MyViewHolder> {

    /**
     * The three callbacks are only stored here. They reach the holders through onCreateViewHolder,
     * so they must be set before the RecyclerView asks for its first holder. The inflater is built
     * once from the same context and reused for every row.
     */
    public Recyclerone(ArrayList<Model1> arrayList, Context context, FragmentCommunication fragmentCommunication, FragmentCom fragmentCom, InterfceDiary interfceDiary) {
        this.arrayList = arrayList;
        this.context = context;
        this.mCommunicator=fragmentCommunication;
        this. mcom=fragmentCom;
        this.interfceDiary=interfceDiary;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is assigned, not copied. Holders index into it with their adapter position
     * on each tap, so it must still match what was bound.
     */
    ArrayList<Model1> arrayList;
    private FragmentCommunication mCommunicator;
    private FragmentCom mcom;
    private InterfceDiary interfceDiary;
    Context context;
    LayoutInflater inflater;
    String label;

    /**
     * Holds one row's views and the callbacks, and also acts as the click listener for the whole
     * card.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView id;
        TextView title;
        TextView email;
        TextView startTimeText;
        TextView mob;
        ImageView img;
        LinearLayout linearLayout;
        LinearLayout rowLayout;
        CardView card;
        TextView service,status,status1,exp,sr;
        FragmentCommunication mComminication;
        TextView  textViewOptions;
        FragmentCom mcomi;
        InterfceDiary interfer;
        Button button;

        public MyViewHolder(View itemView, FragmentCommunication FragComm, FragmentCom fragmentCom, InterfceDiary interfceDiary) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.id);
            title = (TextView) itemView.findViewById(R.id.title);
            email = (TextView) itemView.findViewById(R.id.email);
            startTimeText = (TextView) itemView.findViewById(R.id.st1);
            mob = (TextView) itemView.findViewById(R.id.mobile);
            img = (ImageView) itemView.findViewById(R.id.imageView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.linearll);
            card = (CardView) itemView.findViewById(R.id.card);
            service = (TextView) itemView.findViewById(R.id.service);

            textViewOptions = (TextView)itemView.findViewById(R.id.textViewOptions);
            exp=(TextView)itemView.findViewById(R.id.exp);
            status=(TextView)itemView.findViewById(R.id.status);
            status1=(TextView)itemView.findViewById(R.id.status1);
            sr=(TextView)itemView.findViewById(R.id.sr);

            this.mComminication = FragComm;
            this.mcomi=fragmentCom;
            this.interfer=interfceDiary;
            // The holder itself handles card taps in onClick below. The options text gets its own
            // listener, which opens a popup menu.
            card.setOnClickListener(this);

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the tapped options view and filled from the
                    // cardmenu resource each time it opens.
                    PopupMenu popup = new PopupMenu(context,view);
                    popup.getMenuInflater().inflate(R.menu.cardmenu,popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            int itemId = menuItem.getItemId();
                            switch (itemId){
                                case R.id.action_play_next:


                                    // The position is read at tap time rather than captured at
                                    // bind time, so the id and mobile come from the row the holder
                                    // shows now.
                                    int pos = getAdapterPosition();

                                    String id = arrayList.get(pos).getId();
                                    String mobile =arrayList.get(pos).getMobile();

                                    mComminication.respond(getAdapterPosition(), id,mobile);

                                    break;

                                // Sends only the id. After the callback this case falls through to
                                // default, so it also returns false, as the first case does
                                // through the return after the switch.
                                case R.id.action_add_favourite:

                                    int pos1=getAdapterPosition();
                                    String id1 = arrayList.get(pos1).getId();

                                    mcomi.respond(getAdapterPosition(), id1);

                                default:
                                    return false;
                            }



                            return false;
                        }
                    });
                    popup.show();

                }

            });
        }

        /**
         * Card tap: looks up the id and name for the current position and hands them, with the
         * position, to the InterfceDiary callback.
         */
        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();

            String id = arrayList.get(pos).getId();
            String name=arrayList.get(pos).getName();


            interfer.respond(getAdapterPosition(),id,name);

        }
    }

    /**
     * Leaves every field unset. Binding needs the inflater, the list and the context, and only the
     * other constructor sets them.
     */
    public Recyclerone() {
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filterdata, parent, false);

           // Passes the adapter's stored callbacks into each new holder.
           return new MyViewHolder(view, mCommunicator, mcom, interfceDiary);





    }


    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Kept final so the image click listener below can load the same picture into the
        // full-size dialog.
        final Model1 model = arrayList.get(position);
        Glide.with(context)
                .load(model.getImg())
                .into(holder.img);

        // The id and mobile views are hidden, but the popup menu still reads those values from the
        // list.
        holder.id.setVisibility(View.GONE);
        holder.sr.setText(arrayList.get(position).getSr());
        // Experience gets a " Years" suffix, so an exp of "5" is shown as "5 Years".
        holder.exp.setText(arrayList.get(position).getExp()+" Years");
        holder.title.setText(arrayList.get(position).getName());
        holder.email.setText(arrayList.get(position).getEmail());
        holder.mob.setVisibility(View.GONE);



        holder.service.setText(arrayList.get(position).getService());


        // Status matching is exact and case-sensitive. Only "Available" and "Not available" show
        // the status views, each with its own text colour. Any other value leaves both views as
        // the layout, or an earlier bind of this recycled holder, left them.
        if (arrayList.get(position).getStatus().equals("Available")) {
            holder.status1.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);

            holder.status.setText(arrayList.get(position).getStatus());
            holder.status.setTextColor(Color.parseColor("#339933"));
        }


        if (arrayList.get(position).getStatus().equals("Not available")) {
            holder.status1.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);

            holder.status.setText(arrayList.get(position).getStatus());
            holder.status.setTextColor(Color.parseColor("#ff3300"));
        }
        ChckPro chckPro=new ChckPro();
        Bundle bundle=new Bundle();
        bundle.putString("GET",arrayList.get(position).getId());
        bundle.putString("GOT","1");
        chckPro.setArguments(bundle);

        Enquiry e1=new Enquiry();
        Bundle bundle1=new Bundle();
        bundle1.putString("ID",arrayList.get(position).getId());
        bundle1.putString("MOBILE",arrayList.get(position).getMobile());
        e1.setArguments(bundle1);

        ExactResult diary=new ExactResult();
        Bundle bundle2=new Bundle();
        bundle2.putString("ID",arrayList.get(position).getId());
        diary.setArguments(bundle2);

       // A "No data" row still counts in getItemCount, but its card is hidden and a toast appears
       // each time such a row is bound. Any other status makes the card visible again, which
       // matters because holders are reused.
       if(arrayList.get(position).getStatus().equals("No data")){
            holder.card.setVisibility(View.GONE);
            Toast.makeText(context,"No data Available",Toast.LENGTH_SHORT).show();
        } else {
            holder.card.setVisibility(View.VISIBLE);
        }

        // Tapping the picture shows it full size in a dialog
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent because the dialog supplies its own container.
                View dialogView = inflater.inflate(R.layout.custom_fullimage_dialog, null);
                ImageView image = (ImageView) dialogView.findViewById(R.id.fullimage);
                dialogBuilder.setView(dialogView);

                Glide.with(context)
                        .load(model.getImg())
                        .into(image);
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });
    }


    /**
     * The count comes straight from the list, so it includes hidden "No data" rows.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
