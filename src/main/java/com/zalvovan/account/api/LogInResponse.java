package com.zalvovan.account.api;

import android.content.Context;

import java.util.Map;

/**
 * Parses the server response to a log-in request.
 */
public class LogInResponse extends ResponseParser {

   private String privateKey;

   /**
    * Unlike the password and security-mode replies, SUCCESS is not read here.
    */
   private static final AccountKey[] responseKeys = new AccountKey[]{
      AccountKey.DEVICE_KEY,
      AccountKey.SECURITY_MODE,
      AccountKey.MASTERS
   };

   public LogInResponse(final String privateKey) {
      this.privateKey = privateKey;
   }

   @Override
   public Map parseResponse(final Context context, final int responseCode, final String data) {
      final Map resultMap = parseResponse(context, responseCode, data, responseKeys);

      if (resultMap == null) {
         return null;
      } else {
         // The reply does not carry the private key; it is added so callers get it along with the
         // other results.
         resultMap.put(AccountKey.PRIVATE_KEY, this.privateKey);
         return resultMap;
      }
   }
}
