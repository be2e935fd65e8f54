package com.zalvovan.account.api;

import android.content.Context;

import java.util.Map;

/**
 * Parses the server response to a security mode change.
 */
public class ChangeSecurityModeResponse extends ResponseParser {

   private static final AccountKey[] responseKeys = new AccountKey[]{
      AccountKey.DEVICE_KEY,
      AccountKey.SECURITY_MODE,
      AccountKey.MASTERS,
      AccountKey.SUCCESS
   };

   private String privateKey;

   public ChangeSecurityModeResponse(final String privateKey) {
      this.privateKey = privateKey;
   }

   @Override
   public Map parseResponse(final Context context, final int responseCode, final String response) {
      final Map resultMap = parseResponse(context, responseCode, response, responseKeys);

      if (resultMap == null) {
         return null;
      } else {
         // The private key is not in the reply's responseKeys. It is added here so callers can
         // read it under PRIVATE_KEY.
         resultMap.put(AccountKey.PRIVATE_KEY, this.privateKey);
         return resultMap;
      }
   }
}
