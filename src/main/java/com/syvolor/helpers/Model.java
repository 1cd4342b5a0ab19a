/*
 * Wraps a JSONObject and passes it between Android components as a Parcel by writing and
 * re-reading its JSON text. The only constructor is the private Parcel one, so instances come from
 * CREATOR. The getters turn missing, null or malformed fields into "" or 0 instead of throwing.
 */
package com.syvolor.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Parcelable {
    public JSONObject jsonObject = null;
    private String jsonObjectRepresentation;

    private Model(Parcel in) {
        jsonObjectRepresentation = in.readString();

        // If parsing throws, the stack trace is printed and jsonObject stays null.
        try {
            jsonObject = new JSONObject(jsonObjectRepresentation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored text, not jsonObject, so edits made to the public jsonObject field are
        // not carried into the parcel.
        dest.writeString(jsonObjectRepresentation);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    public String getString(String what) {
        try {
            String string = jsonObject.getString(what);
            // org.json returns a JSON null as the text "null", so {"a":null} and {"a":""} both
            // yield "".
            if (string.length() == 0 || string.equals("null")) {
                return "";
            } else {
                return string;
            }
        } catch (JSONException e) {
            return "";
        }
    }

    public String getDateTime(String what) {
        try {
            String dateTransfer = getString(what);
            // Reorders "yyyy-MM-dd HH:mm:ss" into "dd.MM.yyyy HH:mm", dropping seconds; empty or
            // unparseable input yields "".
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTransfer);
            return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getInt(String what){
        try {
            // A missing key gives "", which fails to parse, so a stored 0 and an absent key both
            // return 0.
            return Integer.parseInt(getString(what));
        } catch (Exception e){
            return 0;
        }
    }
}
