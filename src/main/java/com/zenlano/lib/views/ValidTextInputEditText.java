/*
 * Extends the design-library text field with validation that keeps a valid flag and shows the
 * result on an enclosing TextInputLayout, found as the direct parent or the grandparent.
 * updateValidity and updateValidityPassword judge the current text and report through
 * ValidityAnswer. The ShowError variants wrap them to add a check or error end drawable, set or
 * clear the layout error, and then fire UpdateCallBack. The EMAIL_WS format also posts the text to
 * a server, so its result arrives later and isValid returns the last stored value until then.
 * Static helpers map a server violation list onto fields by key and clear shown errors, and a
 * change flag separates edits from programmatic setText.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.R;
import com.zenlano.lib.enums.RegexFormat;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.RegexUtils;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidTextInputEditText extends TextInputEditText {

    private static final String TAG = ValidTextInputEditText.class.getSimpleName();
    /**
     * Last validity result. It starts false, is set false by isEmpty or by any failed check, and
     * becomes true only when a check passes.
     */
    private boolean valid = false;
    /**
     * True once the text changes after the most recent setText; setText or hasChange(boolean)
     * resets it.
     */
    private boolean hasChange = false;


    public ValidTextInputEditText(Context context) {
        super(context);
    }

    public ValidTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs updateValidity and turns its answer into UI. On success it shows an optional check
     * drawable and clears and disables the layout error; on failure it shows an optional error
     * drawable and the given error text. callback is called in both branches, so it must not be
     * null.
     */
    public void updateValidityShowError(RegexFormat regexFormat, final String error, final boolean showIndicator, final UpdateCallBack callback) {
        updateValidity(regexFormat, new ValidityAnswer() {
            @Override
            public void isValide() {
                if (showIndicator)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_check, null), null);
                // The parent is tried first and then the grandparent, so this works whether the
                // field sits directly in the layout or one container below it.
                if (getParent() instanceof TextInputLayout) {
                    hideError((TextInputLayout) getParent());
                } else if (getParent().getParent() instanceof TextInputLayout) {
                    hideError((TextInputLayout) getParent().getParent());
                }
                callback.updated();
            }

            @Override
            public void isInvalide() {
                if (showIndicator)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_error, null), null);
                if (getParent() instanceof TextInputLayout) {
                    ((TextInputLayout) getParent()).setError(error);
                } else if (getParent().getParent() instanceof TextInputLayout) {
                    ((TextInputLayout) getParent().getParent()).setError(error);
                }
                callback.updated();
            }
        });
    }

    /**
     * Same UI handling as updateValidityShowError, but the check is the raw regex string passed to
     * updateValidityPassword, which sets the grandparent layout's error itself before this answer
     * runs.
     */
    public void updateValidityShowErrorPassword(String regex, final String error, final boolean showIndicator, final UpdateCallBack callback) {
        updateValidityPassword(regex, new ValidityAnswer() {
            @Override
            public void isValide() {
                if (showIndicator)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_check, null), null);
                if (getParent() instanceof TextInputLayout) {
                    hideError((TextInputLayout) getParent());
                } else if (getParent().getParent() instanceof TextInputLayout) {
                    hideError((TextInputLayout) getParent().getParent());
                }
                callback.updated();
            }

            @Override
            public void isInvalide() {
                if (showIndicator)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_error, null), null);
                // On failure this message replaces the RegexUtils message that
                // updateValidityPassword has just placed on a grandparent layout.
                if (getParent() instanceof TextInputLayout) {
                    ((TextInputLayout) getParent()).setError(error);
                } else if (getParent().getParent() instanceof TextInputLayout) {
                    ((TextInputLayout) getParent().getParent()).setError(error);
                }
                callback.updated();
            }
        });
    }

    /**
     * The text is valid only when the format is non-null and its isValid accepts the text. Every
     * other case, including a null format, stores false and calls isInvalide at once. Only
     * EMAIL_WS adds a server round trip, so its answer comes later from a Volley callback. The
     * ValidityAnswer may be null.
     */
    public void updateValidity(RegexFormat regexFormat, final ValidityAnswer callback) {
        if (regexFormat != null && getText() != null && regexFormat.isValid(getText().toString())) {
            if (regexFormat == RegexFormat.EMAIL_WS) {
                // The request body holds a single email field. If put fails, the exception is only
                // printed and the request is still sent.
                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("email", getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Parser.postJSONWithHeader("https://api-customer.publisher.example/api/user/isValidEmail", jsonRequest,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Any successful response counts as valid, whatever its body.
                                valid = true;
                                if (callback!=null)
                                callback.isValide();
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // isInvalide runs before the error body is parsed, so a message it
                                // sets is then replaced by the first server violation message when
                                // there is one.
                                valid = false;
                                if (callback!=null)
                                callback.isInvalide();
                                try {
                                    String responseBody;
                                    // The error body is read as a JSON object whose violations
                                    // entry holds an array of objects with a message, and only
                                    // index 0 is shown. Decode or JSON failures are only logged
                                    // and leave the earlier error in place.
                                    if  ( (volleyError != null) && (volleyError.networkResponse != null) && (volleyError.networkResponse.data != null) )  {
                                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                                        JSONObject data = new JSONObject(responseBody);
                                        JSONArray errors = new JSONArray(data.getString("violations"));
                                        if (!errors.isNull(0)) {
                                            JSONObject jsonMessage = (JSONObject)errors.get(0);
                                            if (getParent() instanceof TextInputLayout) {
                                                ((TextInputLayout) getParent()).setError(jsonMessage.getString("message"));
                                            } else if (getParent().getParent() instanceof TextInputLayout) {
                                                ((TextInputLayout) getParent().getParent()).setError(jsonMessage.getString("message"));
                                            }
                                        }
                                    }
                                } catch (UnsupportedEncodingException errorException) {
                                    Log.e(TAG, "onErrorResponse: error: "+errorException.getMessage() );
                                } catch (JSONException errorException) {
                                    Log.e(TAG, "onErrorResponse: error: "+errorException.getMessage() );
                                }
                                valid = false;
                            }
                        }, null);
            } else {
                // For formats other than EMAIL_WS, the regex check alone decides validity.
                valid = true;
                if (callback!=null)
                callback.isValide();
            }
        } else {
            valid = false;
            if (callback!=null)
            callback.isInvalide();
        }
    }

    /**
     * Unlike updateValidity, this writes the layout error directly and checks only the
     * grandparent. A match clears the error; a miss sets RegexUtils.getErrorMessage(regex), which
     * is called with null when regex is null.
     */
    public void updateValidityPassword(String regex, final ValidityAnswer callback) {
        if (regex != null && getText() != null && RegexUtils.isValid(regex, getText().toString())) {
            if (getParent().getParent() instanceof TextInputLayout)
                ((TextInputLayout) getParent().getParent()).setError(null);
            valid = true;
            if (callback!=null)
            callback.isValide();
        } else {
            valid = false;
            if (getParent().getParent() instanceof TextInputLayout)
                ((TextInputLayout) getParent().getParent()).setError(RegexUtils.getErrorMessage(regex));
            if (callback!=null)
            callback.isInvalide();
        }
    }

    /**
     * Besides clearing the message, this turns off the error view instead of leaving an empty
     * error showing.
     */
    private void hideError(TextInputLayout textInputLayout) {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    /**
     * Returns the stored result without checking again.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Null or zero-length text counts as empty, but whitespace such as a single space does not.
     * When empty, it shows errorMessage and sets valid to false; it never sets valid to true.
     */
    public boolean isEmpty(String errorMessage) {
        boolean isEmpty = getText() == null || "".equals(getText().toString());
        if (isEmpty) {
            if (getParent() instanceof TextInputLayout) {
                ((TextInputLayout) getParent()).setError(errorMessage);
            } else if (getParent().getParent() instanceof TextInputLayout) {
                ((TextInputLayout) getParent().getParent()).setError(errorMessage);
            }
            valid = false;
        }
        return isEmpty;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
       // super.setText fires onTextChanged, which sets hasChange, so the reset must come after it
       // for programmatic text to count as unchanged.
       super.setText(text, type);
        hasChange =false;
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        hasChange = true;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public interface UpdateCallBack {
        void updated();
    }

    public interface ValidityAnswer {
        void isValide();

        void isInvalide();
    }

    /**
     * Each violations entry's propertyPath picks a field from textList, and its message goes on
     * that field's layout. The callback fires once per entry, onSuccess for a matched field and
     * onError otherwise, so three entries give three calls and an empty array gives none. A
     * missing body gives one onError. A decode or JSON failure is logged and adds one onError
     * after any calls already made.
     */
    public static void setViolations(HashMap<String, ValidTextInputEditText> textList, VolleyError error, WebserviceCallback webserviceCallback) {
        try {
            if  ( (error != null) && (error.networkResponse != null) && (error.networkResponse.data != null) )  {
                String responseBody = new String(error.networkResponse.data, "UTF-8");
                JSONObject data = new JSONObject(responseBody);
                JSONArray errors = new JSONArray(data.getString("violations"));
                for (int i=0 ; i < errors.length() ; i++) {
                    JSONObject jsonMessage = errors.getJSONObject(i);
                    // An unknown propertyPath gives null from the map, which getTextInputLayout
                    // turns into a null layout and so an onError call.
                    TextInputLayout textInputLayout = getTextInputLayout(textList.get(jsonMessage.getString("propertyPath")));
                    if (textInputLayout!=null) {
                        textInputLayout.setError(jsonMessage.getString("message"));
                        webserviceCallback.onSuccess();
                    }else
                        webserviceCallback.onError(true,error);
                }
            } else {
                webserviceCallback.onError(true,error);
            }

        } catch (UnsupportedEncodingException errorException) {
            Log.e(TAG, "onErrorResponse: error: "+errorException.getMessage() );
            webserviceCallback.onError(true,error);
        } catch (JSONException errorException) {
            Log.e(TAG, "onErrorResponse: error: "+errorException.getMessage() );
            webserviceCallback.onError(true,error);
        }
    }

    /**
     * Returns the parent or grandparent TextInputLayout, or null when editText is null or neither
     * ancestor is one.
     */
    public static TextInputLayout getTextInputLayout(ValidTextInputEditText editText) {
        TextInputLayout textInputLayout = null;
        if (editText != null) {
            if (editText.getParent() instanceof TextInputLayout) {
                textInputLayout  = ((TextInputLayout) editText.getParent());
            } else if (editText.getParent().getParent() instanceof TextInputLayout) {
                textInputLayout  =((TextInputLayout) editText.getParent().getParent());
            }
        }
        return  textInputLayout;
    }

    public static void resetViolations(HashMap<String, ValidTextInputEditText> textList) {
        for (ValidTextInputEditText validTextInputEditText : textList.values()) {
            TextInputLayout textInputLayout = getTextInputLayout(validTextInputEditText);
            // Only layouts showing a non-empty error are changed; String.valueOf lets any
            // CharSequence error be compared as text.
            if (textInputLayout!=null &&  textInputLayout.getError() != null && !"".equalsIgnoreCase(String.valueOf(textInputLayout.getError()))) {
                textInputLayout.setErrorEnabled(false);
            }
        }
    }

    public boolean hasChange() {
        return hasChange;
    }

    public void hasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }
}
