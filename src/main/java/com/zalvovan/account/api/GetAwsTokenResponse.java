package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAwsTokenResponse extends ResponseParser {

   private static final AccountKey[] responseKeys = new AccountKey[]{
      AccountKey.ACCESS_KEY,
      AccountKey.SECRET_KEY,
      AccountKey.SECURITY_TOKEN,
      AccountKey.EXPIRATION_DATE
   };

   @Override
   public Map parseResponse(final Context context, final int responseCode, final String data) {

      Map result = parseResponse(context, responseCode, data, responseKeys);

      if (result == null) {
         return null;
      } else {

         // Packs the four fields into one object keyed by enum names, not wire names, e.g.
         // {"ACCESS_KEY": ..., "SECRET_KEY": ...}.
         final JSONObject tokenObject = new JSONObject();

         try {
            tokenObject.put(AccountKey.ACCESS_KEY.name(), result.get(AccountKey.ACCESS_KEY));
            tokenObject.put(AccountKey.SECRET_KEY.name(), result.get(AccountKey.SECRET_KEY));
            tokenObject.put(AccountKey.SECURITY_TOKEN.name(), result.get(AccountKey.SECURITY_TOKEN));
            tokenObject.put(AccountKey.EXPIRATION_DATE.name(), result.get(AccountKey.EXPIRATION_DATE));
         } catch (final JSONException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            return null;
         }

         // Replaces the parsed map, so callers see only AWS_TOKEN and never the individual fields.
         result = new HashMap();
         result.put(AccountKey.AWS_TOKEN, tokenObject.toString());
      }

      return result;
   }

}
