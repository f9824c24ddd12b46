/*
 * Lists the user's fields and lets the user choose one as the team's field or recycle one. Each
 * resume starts getFields, which fills the shared fields list on a worker thread and then rebuilds
 * the rows on the UI thread. recycleField also reloads that list in the same background run, so
 * the rebuild after a successful recycle shows the fields that remain. The row whose id equals the
 * activeItem extra is marked as current and loses both buttons. Choosing a field reports success
 * through showMessageOnNextActivity and calls goBack, while recycling stays on this screen and
 * reports through showMessage.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuTeamFieldsActivity extends CCSActivity {

    /**
     * Replaced as a whole by getFields and recycleField on a worker thread, and read by
     * refreshFields on the UI thread. It starts empty, so no rows exist before the first load.
     */
    private ArrayList<FieldConfig> fields = new ArrayList<FieldConfig>();
    private LinearLayout list;
    /**
     * Each field holds the last task of its kind; a new tap or resume overwrites it.
     */
    getFields _getFields;
    setUserField _setUserField;
    recycleField _recycleField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        checkUserRedirect(this);
        setContentView(R.layout.activity_list);

        findViewById(R.id.HelpFields).setVisibility(View.VISIBLE);

        this.list = (LinearLayout) findViewById(R.id.ActivityList);

        TextView topbartitle = (TextView) findViewById(R.id.topbar_title);
        topbartitle.setText(getString(R.string.fields));

        activateGoBack();


    }

    public void onResume(){

        super.onResume();

        // Reloads the list each time the screen resumes, including right after onCreate.
        _getFields = new getFields();
        _getFields.execute(this);

    }

    private void refreshFields() {

        // Clears the old rows first, because this runs after every load and after every successful
        // recycle.
        this.list.removeAllViews();

        // field is final so the click handlers created in this pass capture this row's field, not
        // the last one in the loop.
        for(final FieldConfig field: this.fields) {

            // Inflated without a parent, so the row's width and height come from the params given
            // to addView below.
            View fielddetail = LayoutInflater.from(this).inflate(R.layout.activity_menu_field, null);

            if(field.newField) {
                fielddetail.findViewById(R.id.FieldNew).setVisibility(View.VISIBLE);
            }

            LinearLayout underlayer = (LinearLayout) fielddetail.findViewById(R.id.FieldIcon);
            // The icon drawable is the image name plus _icon, so image X uses drawable X_icon.
            // getIdentifier returns 0 when no such drawable exists.
            String iconImg = field.image + "_icon";
            int resID = this.getResources().getIdentifier(iconImg , "drawable", getPackageName());
            underlayer.setBackgroundResource(resID);
            ((TextView) fielddetail.findViewById(R.id.FieldName)).setText(getResources().getIdentifier("field_"+ String.valueOf(field.type), "string", getPackageName()));
            ((TextView) fielddetail.findViewById(R.id.FieldSize)).setText(String.valueOf(field.size));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.list.addView(fielddetail, params);

            LinearLayout topbar_button_ok = (LinearLayout) fielddetail.findViewById(R.id.topbar_button_ok);
            topbar_button_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Creates a new task for each tap, because an AsyncTask instance can be
                    // executed only once.
                    _setUserField = new setUserField(field.id);
                    _setUserField.execute(MenuTeamFieldsActivity.this);
                }

            });

            LinearLayout field_button_ko = (LinearLayout) fielddetail.findViewById(R.id.topbar_button_ko);
            field_button_ko.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Unlike the ball list, the message here takes no
                    // number.
                    new AlertDialog.Builder(MenuTeamFieldsActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.recycle)
                        .setMessage(R.string.recycle_field_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _recycleField = new recycleField(field.id);
                                _recycleField.execute(MenuTeamFieldsActivity.this);
                            }

                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                }
            });

            // activeItem is optional. When present, it must be an Integer, because the cast
            // unboxes it to int. The matching row shows the current badge and hides both buttons,
            // so the field in use can be neither chosen again nor recycled.
            if(getIntent().getSerializableExtra("activeItem") != null && (int) getIntent().getSerializableExtra("activeItem") == field.id) {
                fielddetail.findViewById(R.id.FieldCurrent).setVisibility(View.VISIBLE);
                topbar_button_ok.setVisibility(View.GONE);
                field_button_ko.setVisibility(View.GONE);
            }

        }

        // With no fields, the list shows only a centred text; the 20 top margin is in pixels.
        if(this.fields.size() == 0) {

            TextView message = new TextView(this);

            message.setText(getString(R.string.no_match_requests_found));
            message.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            this.list.addView(message, params);

        }

    }

    /**
     * Stores the fetched list in fields and returns "1", or returns "-1" on IOException. Only "1"
     * rebuilds the rows, and the loading indicator is hidden after either outcome.
     */
    protected class getFields extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... contexts) {

            try {
                fields = ic.getFields();
                return "1";
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == "1") {
                refreshFields();
            }

            LoadingMessage(false);

        }
    }

    /**
     * Sets the chosen field on the server. It returns the server's string unchanged, or "-1" on
     * IOException.
     */
    protected class setUserField extends AsyncTask<Context, Integer, String> {

        int id;

        setUserField(int _id) {
            id = _id;
        }

        @Override
        protected String doInBackground(Context... contexts) {

            try {
                return ic.setUserField(id);
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only "1" counts as success. Any other result just hides the indicator, without a
            // message.
            if(result.equals("1")) {
                showMessageOnNextActivity(getString(R.string.field_updated), true);
                goBack();
            }

            LoadingMessage(false);

        }
    }

    /**
     * Recycles one field and then fetches the list again within the same background run, so
     * onPostExecute can rebuild from fresh data.
     */
    protected class recycleField extends AsyncTask<Context, Integer, String> {

        int id;

        recycleField(int _id) {
            id = _id;
        }

        @Override
        protected String doInBackground(Context... contexts) {

            try {
                // An IOException from the recycle call returns "-1". One from the reload keeps the
                // old list and the recycle call's result.
                String result = ic.recycleField(id);
                try {
                    fields = ic.getFields();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMessage(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // "1" calls refreshCoins, reports success and rebuilds the rows. "-1", which also
            // covers an IOException from the recycle call, and "-2" each show their own failure
            // message. Any other value only hides the indicator.
            if(result.equals("1")) {
                refreshCoins();
                showMessage(getString(R.string.field_recycled), true);
                refreshFields();
            }
            else if(result.equals("-1")) {
                showMessage(getString(R.string.field_recycled_failed), false);
            }
            else if(result.equals("-2")) {
                showMessage(getString(R.string.field_recycled_current_failed), false);
            }

            LoadingMessage(false);

        }
    }

}
