/*
 * Holds account details (names, contact fields, opt-in flags, a premium flag and an optional
 * subscription) loaded either from SharedPreferences or from a JSON object. The preferences
 * constructor reads flat keys and always builds a Subscription from the name, type, startDate and
 * endDate keys. The JSON constructor reads a nested subscription object and leaves the
 * subscription null when it is absent. Only premium can change after construction, and
 * Subscription classifies its type string against the Type constants.
 */
package com.zenlano.lib.objects;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Profil {

    private String gender;
    private String lastName;
    private String firstName;
    private String email;
    private String customerId;
    private boolean optinPart;
    private boolean optinAutoPromo;
    private boolean premium;
    private String emailHash;
    private String pseudo;
    private String country;
    private Subscription subscription;

    private static final String TAG = Profil.class.getSimpleName();

    /**
     * Missing string keys become null and missing flags become false. The subscription object is
     * created even when all four of its keys are absent, so getSubscription never returns null for
     * a profile built this way.
     */
    public Profil(SharedPreferences pPref) {
        this.gender = pPref.getString("gender",null);
        this.lastName = pPref.getString("lastName",null);
        this.firstName = pPref.getString("firstName",null);
        this.email = pPref.getString("email",null);
        this.customerId = pPref.getString("customerId",null);
        this.optinPart = pPref.getBoolean("optinPart", false);
        this.optinAutoPromo = pPref.getBoolean("optinAutoPromo", false);
        this.premium = pPref.getBoolean("premium", false);
        this.emailHash = pPref.getString("emailHash",null);
        this.pseudo = pPref.getString("pseudo",null);
        this.country = pPref.getString("country",null);
        this.subscription = new Subscription(pPref.getString("name",null)
                ,pPref.getString("type",null)
                ,pPref.getString("startDate",null)
                ,pPref.getString("endDate",null));
    }

    /**
     * Each field is read only if its key is present, so absent keys leave null or false instead of
     * throwing. A JSONException, for example from a value of the wrong type, is logged and stops
     * reading: fields assigned before the failing key keep their values and the rest stay at their
     * defaults.
     */
    public Profil(JSONObject infos) {
        try {
            this.gender = infos.has("gender") ? infos.getString("gender") : null;
            this.lastName = infos.has("lastName") ? infos.getString("lastName") : null;
            this.firstName = infos.has("firstName") ? infos.getString("firstName") : null;
            this.email = infos.has("email") ? infos.getString("email") : null;
            this.emailHash = infos.has("emailHash") ? infos.getString("emailHash") : null;
            this.country = infos.has("country") ? infos.getString("country") : null;
            this.customerId = infos.has("customerId") ? infos.getString("customerId") : null;
            this.pseudo = infos.has("pseudo") ? infos.getString("pseudo") : null;
            // has() guards getBoolean, which with org.json also accepts the strings "true" and
            // "false".
            this.optinPart = infos.has("optinPart") && infos.getBoolean("optinPart");
            this.optinAutoPromo = infos.has("optinAutoPromo") && infos.getBoolean("optinAutoPromo");
            this.premium = infos.has("premium") && infos.getBoolean("premium");
            // getString returns the text of whatever the key holds, so a JSON null reads as "null"
            // and is treated like a missing key. Any other value creates an empty Subscription
            // that the block below fills.
            this.subscription = infos.has("subscription")
                            && !"null".equalsIgnoreCase(infos.getString("subscription"))
                    ? new Subscription() : null;

            if (subscription != null) {
                // getJSONObject throws if the value is not an object, for example a plain string.
                // The exception is caught below, and the empty Subscription already assigned is
                // kept with all of its fields null.
                JSONObject subscriptionJSON = infos.getJSONObject("subscription");

                if (subscriptionJSON != null) {
                    // get().toString() is used rather than getString, so a non-string value keeps
                    // its text: a number 12 becomes "12".
                    subscription.setName(subscriptionJSON.has("name") ? subscriptionJSON.get("name").toString() : null);
                    subscription.setType(subscriptionJSON.has("type") ? subscriptionJSON.get("type").toString() : null);
                    subscription.setStartDate(subscriptionJSON.has("startDate") ? subscriptionJSON.get("startDate").toString() : null);
                    subscription.setEndDate(subscriptionJSON.has("endDate") ? subscriptionJSON.get("endDate").toString() : null);
                }
            }

        } catch (JSONException pE) {
            Log.e(TAG, "Profil: cannot create profil from server output : " + infos.toString());
        }
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getCustomerId() {
        return customerId;
    }

    public boolean isOptinPart() {
        return optinPart;
    }

    public boolean isOptinAutoPromo() {
        return optinAutoPromo;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * The only setter in Profil; it lets the premium flag be updated after loading, independently
     * of the subscription type.
     */
    public void setPremium(boolean pPremium) {
        this.premium = pPremium;
    }

    public String getEmailHash() {
        return emailHash;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getCountry() {
        return country;
    }

    public Subscription getSubscription() {
        return subscription;
    }public enum Type {
        /**
         * Constant names are compared case-insensitively with Subscription.type, so "web" and
         * "WEB" both match WEB.
         */
        MOBILE,
        WEB,
        PRINT,
        OTHER
    }

    /**
     * Non-static inner class, so each instance is tied to the enclosing Profil that created it.
     */
    public class Subscription {
        private String name;
        private String type;
        private String startDate;
        private String endDate;

        public Subscription() {
        }

        public Subscription(String pName, String pType, String pStartDate, String pEndDate) {
            this.name = pName;
            this.type = pType;
            this.startDate = pStartDate;
            this.endDate = pEndDate;
        }

        /**
         * True for MOBILE, WEB or OTHER, and false for PRINT, for any other text and for a null
         * type, since equalsIgnoreCase(null) is false. For example, type "Print" gives false and
         * "other" gives true.
         */
        public boolean isPremium(){
            return Type.MOBILE.name().equalsIgnoreCase(type)
                    || Type.WEB.name().equalsIgnoreCase(type)
                    || Type.OTHER.name().equalsIgnoreCase(type);
        }

        public boolean isPremiumMobile(){
            return Type.MOBILE.name().equalsIgnoreCase(type);
        }

        public boolean isWebPremium(){
            return Type.WEB.name().equalsIgnoreCase(type);
        }

        public boolean isPaper(){
            return Type.PRINT.name().equalsIgnoreCase(type);
        }

        public boolean isOther(){
            return Type.OTHER.name().equalsIgnoreCase(type);
        }

        @Override
        public String toString() {
            return "Subscription{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }

    @Override
    public String toString() {
        return "Profil{" +
                "gender='" + gender + '\'' +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", email='" + email + '\'' +
                ", emailHash='" + emailHash + '\'' +
                ", customerId='" + customerId + '\'' +
                ", pseudo='" + pseudo + '\'' +
                ", country='" + country + '\'' +
                ", optinPart=" + optinPart +
                ", optinAutoPromo=" + optinAutoPromo +
                ", premium=" + premium +
                ", subscription=" + subscription +
                '}';
    }


}
