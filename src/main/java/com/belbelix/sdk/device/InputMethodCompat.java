/*
 * Lists the enabled subtypes of one input method as JSON objects with "method" and "language"
 * keys. getInputMethods forwards to a provider picked at class load by SDK level. Both providers
 * share LocaleImpl's loop; the API 24 variant only overrides how the language string is derived.
 * Each subtype yields at most one entry, holding its mode and language, in the order the manager
 * returns them.
 */
package com.belbelix.sdk.device;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compat class for retrieving active input methods.
 */
public class InputMethodCompat {


  @NonNull
  private static InputMethodProvider delegate;


  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      delegate = new LanguageTagImpl();
    } else {
      delegate = new LocaleImpl();
    }
  }


  /**
   * Builds a JSON object with input method info
   */
  @NonNull
  private static JSONObject buildEntry(@NonNull final String method, @NonNull final String language) throws JSONException {
    final JSONObject object = new JSONObject();
    object.put("method", method);
    object.put("language", language);
    return object;
  }


  /**
   * @return a list of {@link JSONObject JSONObject}s with active input method info
   */
  @NonNull
  public static List<JSONObject> getInputMethods(@NonNull final InputMethodInfo inputMethodInfo,
                                                 @NonNull final InputMethodManager inputMethodManager) {
    return delegate.listInputMethods(inputMethodInfo, inputMethodManager);
  }


  interface InputMethodProvider {
    @NonNull
    List<JSONObject> listInputMethods(InputMethodInfo inputMethodInfo,
                                      InputMethodManager inputMethodManager);
  }

  static class LocaleImpl implements InputMethodProvider {

    /**
     * Overridable hook: listInputMethods calls this once per subtype, so a subclass can change the
     * language source without repeating the iteration.
     */
    @NonNull
    public String getLanguage(@NonNull final InputMethodSubtype subtype) {
      return subtype.getLocale();
    }

    @Override
    @NonNull
    public List<JSONObject> listInputMethods(@NonNull InputMethodInfo inputMethodInfo,
                                             @NonNull InputMethodManager inputMethodManager) {

      // Passing true also includes subtypes the system selected implicitly, not only those the
      // user enabled explicitly.
      final List<InputMethodSubtype> inputMethodSubtypes =
          inputMethodManager.getEnabledInputMethodSubtypeList(inputMethodInfo, true /* allowsImplicitlySelectedSubtypes */);
      // A null list from the manager becomes an empty, unmodifiable list rather than null. Callers
      // can iterate without a null check but must not add to it.
      if (inputMethodSubtypes == null) {
        return Collections.emptyList();
      } else {
        final List<JSONObject> result = new ArrayList<JSONObject>();
        for (final InputMethodSubtype subtype : inputMethodSubtypes) {
          final String mode = subtype.getMode();
          final String language = getLanguage(subtype);
          // A subtype whose entry fails to build is dropped and the loop continues. The result can
          // therefore hold fewer entries than there are subtypes.
          try {
            result.add(buildEntry(mode, language));
          } catch (JSONException e) {
            // do nothing
          }
        }
        return result;
      }

    }

  }

  @RequiresApi(api = Build.VERSION_CODES.N)
  static final class LanguageTagImpl extends LocaleImpl {

    @NonNull
    @Override
    public final String getLanguage(@NonNull InputMethodSubtype subtype) {
      // Prefers the language tag when it is present. A null or empty tag falls back to the locale
      // string, so a tag of "" with a locale of "en_US" gives "en_US".
      return TextUtils.isEmpty(subtype.getLanguageTag())
          ? subtype.getLocale()
          : subtype.getLanguageTag();
    }

  }


}
