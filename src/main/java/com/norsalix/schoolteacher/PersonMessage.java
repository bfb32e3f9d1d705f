/*
 * Shows and sends the direct conversation between the teacher and one user, or sends one message
 * to a group. The caller passes UserID, UserName, UserRoleID and UserType as arguments. For
 * UserType Single the conversation is loaded on open and reloaded after each successful send;
 * other types only send. Both background tasks go through callService and hand their reply to
 * onPostExecute through fields of the fragment. Message text travels as Base64-encoded UTF-8 in
 * both directions, and one progress dialog serves both tasks.
 */
package com.norsalix.schoolteacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PersonMessage extends Fragment {

    /**
     * Shared by AddMessage and RetrieveMessages; each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog progDailog;
    Typeface iransans, iransansfa;
    SharedPreferences prefs;
    /**
     * MessagesResult and AddMessageResult are written in doInBackground and read in onPostExecute,
     * which AsyncTask runs after the background work ends; null means the call failed.
     */
    private String UserID, UserName, UserRoleID, UserType, MessagesResult, AddMessageResult;
    private LinearLayout messageItems;
    private EditText txtMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_message, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        // All four arguments must be set by whoever opens this screen; UserType is compared with
        // Single below, so it decides whether a conversation is loaded.
        UserID = getArguments().getString("UserID");
        UserName = getArguments().getString("UserName");
        UserRoleID = getArguments().getString("UserRoleID");
        UserType = getArguments().getString("UserType");

        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        TextView titleTxt = view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);
        titleTxt.setText(UserName);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(backView -> {
            // Pops only when there is something to pop, so the button does nothing if this screen
            // was shown without a back stack entry.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });

        messageItems = view.findViewById(R.id.messageItems);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(iransansfa);

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(sendView -> {
            // An empty field shows a toast instead of calling the service; whitespace-only text is
            // not empty here and is sent.
            if (!TextUtils.isEmpty(txtMessage.getText())) {
                new AddMessage(txtMessage.getText().toString()).execute();
            } else {
                MessageBox("ابتدا متن پیام را وارد کنید");
            }
        });

        //a group has no conversation to show
        if (UserType.equals("Single")) {
            new RetrieveMessages().execute();
        }
        return view;
    }

    /**
     * Inflates the custom toast layout, sets the text in the app font and shows it for the long
     * duration at the bottom, 100 pixels up.
     */
    private void MessageBox(String msg) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    //calls a message method for the teacher and the user with the extra parameters; the reply, or null when the call fails
    private String callService(String method, PropertyInfo... more) {
        // Parameters go in a fixed order: SenderID, RoleID, ReceiverID, ReceiverRoleID, then the
        // extras in the order given, then Security. RoleID 7 is the same value RetrieveMessages
        // treats as the teacher's own.
        SoapObject request = new SoapObject("http://school-service.example/", method);
        request.addProperty(param("SenderID", prefs.getString("idTeacher", null)));
        request.addProperty(param("RoleID", "7"));
        request.addProperty(param("ReceiverID", UserID));
        request.addProperty(param("ReceiverRoleID", UserRoleID));
        for (PropertyInfo property : more) {
            request.addProperty(property);
        }
        request.addProperty(param("Security", "YOUR_SECURITY_KEY"));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/kinderws.asmx");
        try {
            // The SOAP action is the namespace plus the method name; a failed call, or a reply
            // that is not a primitive, returns null, which both tasks answer with the same error
            // toast.
            se.call("http://school-service.example/" + method, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one named property; the value may be null, as with a missing idTeacher preference.
     */
    private static PropertyInfo param(String name, String value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    private class AddMessage extends AsyncTask<String, Void, Void> {
        /**
         * The text captured when Send was pressed, so edits made while the task runs don't change
         * what is sent.
         */
        String MessageText;

        AddMessage(String text) {
            MessageText = text;
        }

        /**
         * Encodes the text as UTF-8 bytes in Base64 with DEFAULT flags, which wrap long output and
         * end it with a newline; for example Hi becomes SGk= plus a newline. RetrieveMessages
         * decodes it the same way.
         */
        @Override
        protected Void doInBackground(String... params) {
            //for a group, ReceiverID holds the JSON array [{"ID":...},...] of the users
            AddMessageResult = callService("AddPersonMessage", param("ReceiverType", UserType),
                    param("MessageText", Base64.encodeToString(MessageText.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so a fragment detached during the call doesn't
            // leave the dialog on screen.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            // Three outcomes are possible. OK shows success, clears the field and reloads a single
            // conversation. An empty or null reply shows the error toast. Any other non-empty
            // reply shows nothing and keeps the typed text.
            if (!TextUtils.isEmpty(AddMessageResult)) {
                if (AddMessageResult.equals("OK")) {
                    MessageBox("پیام ارسال شد");
                    txtMessage.setText("");
                    if (UserType.equals("Single")) {
                        new RetrieveMessages().execute();
                    }
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // Skips the dialog while the fragment is being removed, so it isn't shown over a
            // screen that is going away.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }

    private class RetrieveMessages extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Sends only the base fields, so the conversation is chosen by the sender and receiver
            // ids and roles.
            MessagesResult = callService("SelectPersonMessage");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(MessagesResult)) {
                try {
                    // Parsing happens before the old rows are removed, so a reply that isn't a
                    // JSON array leaves the previous conversation on screen. A valid array
                    // replaces the rows, which keeps a reload after sending from duplicating them.
                    JSONArray jArray = new JSONArray(MessagesResult);
                    messageItems.removeAllViews();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        View child = getLayoutInflater().inflate(R.layout.custom_person_message, null);

                        TextView messageSender = child.findViewById(R.id.messageSender);
                        TextView messageText = child.findViewById(R.id.messageText);
                        TextView messageTime = child.findViewById(R.id.messageTime);
                        messageSender.setTypeface(iransansfa, Typeface.BOLD);
                        messageText.setTypeface(iransansfa);
                        messageTime.setTypeface(iransansfa);

                        //the teacher's own messages carry the teacher's role
                        messageSender.setText(json_data.getString("SenderRoleID").equals("7") ? "شما" : UserName);
                        // Reverses the encoding in AddMessage: Base64 to bytes, then the bytes to
                        // text as UTF-8.
                        messageText.setText(new String(Base64.decode(json_data.getString("Text"), Base64.DEFAULT), Charset.forName("UTF-8")));
                        messageTime.setText(json_data.getString("Time"));

                        messageItems.addView(child);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Also reached when the call succeeded but returned an empty string.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
