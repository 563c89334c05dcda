/*
 * Shows enquiries as cards with accept and reject actions. The bind step picks the action area or
 * a status icon from getStat: "A" shows the accepted icon, "R" the rejected icon, and any other
 * value shows the accept area. accept and reject send a POST with their values encoded in the
 * query string. If the body is exactly "successful", they hide the accept area, swap a new
 * myenquiry fragment into fragment_container, close the progress dialog and call sendSms.
 * Otherwise they show the body in a toast. The holder methods share the adapter's progressDialog,
 * url, session and context fields, and the context must be an AppCompatActivity for the fragment
 * swap.
 */
package com.event.onistech.eventplanner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

public class Recyclerfour extends RecyclerView.Adapter<Recyclerfour.MyViewHolder> {
    ArrayList<Model3> arrayList;
    ImageView img;
    ProgressDialog progressDialog;

    LayoutInflater inflater;
    String status = "";
    /**
     * Written by sendSms with the message request address and read right after by the same call.
     */
    String url = "";
    Context context;
    /**
     * Rebuilt on each sendSms call to read the logged-in user's details.
     */
    SessionManager session;

    public Recyclerfour() {
    }

    // Constructor
    public Recyclerfour(ArrayList<Model3> arrayList, Context context) {

        this.arrayList = arrayList;
        this.context = context;
        inflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.enquire_details, viewGroup, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.nameText.setText(arrayList.get(position).getName());
        holder.emailText.setText(arrayList.get(position).getEmail());
        holder.mobileText.setText(arrayList.get(position).getMobile());
        holder.createdText.setText(arrayList.get(position).getCreated());
        holder.bdate.setText(arrayList.get(position).getBdate());
        holder.desc.setText(arrayList.get(position).getDesc());


        // getStat must not be null; any value besides "A" and "R", empty included, leaves the
        // accept area visible and the icon hidden.
        if(arrayList.get(position).getStat().equals("A")){
            holder.accept.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setBackgroundResource(R.drawable.acpt);
        }else if (arrayList.get(position).getStat().equals("R")){
            holder.accept.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setBackgroundResource(R.drawable.reject);
        }else {
            holder.accept.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
        }

        // A status of "No" marks an empty result; the toast repeats each time this row is bound,
        // while the row itself stays visible.
        if(arrayList.get(position).getStatus().equals("No")){
            Toast.makeText(context,"No Enquiry Found",Toast.LENGTH_SHORT).show();
        }




       // The listener uses the position captured at bind time, so it reads whatever item sits at
       // that index of arrayList when clicked.
       holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = arrayList.get(position).getRid();
                String bdate = arrayList.get(position).getBdate();
                String mobile = arrayList.get(position).getMobile();
                String desc = arrayList.get(position).getDesc();
                String name = arrayList.get(position).getName();
                String enqid = arrayList.get(position).getEnqid();
                String edate = arrayList.get(position).getEdate();
                final String status = "A";
                // Accept sends the full booking details with status "A"; reject below sends only
                // the status, enquiry id and mobile.
                holder.accept(id,bdate,mobile,desc,name,enqid,status,edate);

            }
        });
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enqid1 = arrayList.get(position).getEnqid();
                String mobile = arrayList.get(position).getMobile();
                final String status = "R";
                holder.reject(status,enqid1,mobile);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView email, title, emailText, statusText, createdText, nameText, mobileText, bdate, desc;
        LinearLayout accept,reject;
        Button actionButton;
        CardView cardView;
        LinearLayout linearLayout;
        // Each row keeps its own status icon so recycled rows show the right state
        ImageView statusImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // Field names and view ids differ; for example, the accept area is the layout with id
            // llv.
            nameText =  itemView.findViewById(R.id.sd);
            emailText =  itemView.findViewById(R.id.et);
            mobileText =  itemView.findViewById(R.id.city);
            createdText =  itemView.findViewById(R.id.event);
            bdate = itemView.findViewById(R.id.bdate);
            desc =  itemView.findViewById(R.id.desc);
            reject = itemView.findViewById(R.id.reject);
            accept = itemView.findViewById(R.id.llv);
            statusImage=itemView.findViewById(R.id.imgstatus);
            cardView = itemView.findViewById(R.id.card);
        }

        /**
         * Builds the accept request, queues it with a 20 second timeout, and then blocks the
         * screen with a progress dialog until a callback closes it.
         */
        public void accept(String id, String bdate, final String mobile, String desc, String name, String enqid, final String status, String edate) {
            // Each value is passed through Uri.encode so spaces or '&' in a description cannot
            // split the query string, e.g. "a&b" becomes "a%26b".
            String url= "http://events.example/event/accept_enquiry.php?id="+ Uri.encode(id)+ "&booking_date="+ Uri.encode(bdate)+
                    "&e_description=" + Uri.encode(desc)+ "&customer_name=" + Uri.encode(name) + "&customer_mobile=" + Uri.encode(mobile) +
                    "&enqid=" + Uri.encode(enqid)+ "&stat=" + Uri.encode(status)+ "&end_date=" + Uri.encode(edate);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @SuppressLint("ResourceType")
                @Override
                public void onResponse(String response) {
                    // Only an exact "successful" body counts as success; anything else, including
                    // extra whitespace, is shown as a toast.
                    if(response.equals("successful")) {

                        accept.setVisibility(View.GONE);
                        // The cast throws ClassCastException unless context is an
                        // AppCompatActivity. Replacing the container with a new fragment reloads
                        // the enquiry list.
                        FragmentTransaction transaction =((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                        myenquiry pendingenquiry=new myenquiry();
                        transaction.replace(R.id.fragment_container, pendingenquiry);
                        // commitAllowingStateLoss lets the commit run even if the activity has
                        // already saved its state by the time the response arrives.
                        transaction.commitAllowingStateLoss();

                        progressDialog.dismiss();
                        sendSms(mobile,status);

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    }


                }

            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();

                }
            });
            // Gives each attempt a 20000 ms timeout, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue=Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

            // Created after queueing; the callbacks arrive later on the main thread, so the field
            // is set before they call dismiss.
            progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Updating Enquiry....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public void reject(String status, String enqid, String mobile) {
            // Only the status and enquiry id go to the server; mobile is kept for the message sent
            // after success.
            String url= "http://events.example/event/reject_enquiry.php?stat="+ Uri.encode(status)+"&enqid="+ Uri.encode(enqid);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @SuppressLint("ResourceType")
                @Override
                public void onResponse(String response) {
                    if(response.equals("successful")) {

                        // The accept area is hidden on this holder even though the fragment is
                        // then replaced.
                        accept.setVisibility(View.GONE);

                        FragmentTransaction transaction =((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                        myenquiry pendingenquiry=new myenquiry();
                        transaction.replace(R.id.fragment_container, pendingenquiry);
                        transaction.commitAllowingStateLoss();

                        progressDialog.dismiss();
                        sendSms(mobile,status);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    }


                }

            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();

                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue=Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

            progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            progressDialog.setMessage("Updating Enquiry....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Reads the user's name from SessionManager, encodes it with the mobile, picks the
         * accepted text for "A" and the rejected text for any other status, and sends a POST. The
         * response is not checked.
         */
        public void sendSms(String mobile, String status) {
            session = new SessionManager(context);
            HashMap<String, String> user = session.getUserDetails();
            String name = Uri.encode(user.get("name"));

            // The prefix is added before encoding, so its "+" is sent as "%2B".
            String mobile1 =Uri.encode("+91"+mobile);
            if(status.equals("A")){
                url="http://sms.example/submitsms.jsp?user=SMS_USER&key=YOUR_API_KEY&mobile="+mobile1+"&message=Your enquiry have been ACCEPTED from My Diary - My Friend by "+name+"&senderid=SENDER_ID&accusage=1";
            }else {
                url="http://sms.example/submitsms.jsp?user=SMS_USER&key=YOUR_API_KEY&mobile="+mobile1+"&message=Your enquiry have been REJECTED from My Diary - My Friend by "+name+"&senderid=SENDER_ID&accusage=1";

            }




            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // This dismisses the same progressDialog that accept or reject already
                    // dismissed before calling this method.
                    progressDialog.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // String.valueOf turns a null error message into the text "null", so the log
                    // call always gets a string.
                    Log.e("Error ", String.valueOf(error.getMessage()));
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();

                }
            });
            // Uses a new RequestQueue for every message.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

        }
    }

}
