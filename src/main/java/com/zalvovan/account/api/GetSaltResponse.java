package com.zalvovan.account.api;

import android.content.Context;

import java.util.Map;

/**
 * Parses the salt from a server response.
 */
public class GetSaltResponse extends ResponseParser {

   /**
    * Only SALT is read. AccountApi treats a null result as a failed salt fetch and sends nothing
    * further.
    */
   private static final AccountKey[] responseKeys = new AccountKey[]{ AccountKey.SALT };

   @Override
   public Map parseResponse(final Context context, final int responseCode, final String data) {
      final Map resultParams = parseResponse(context, responseCode, data, responseKeys);
      return resultParams;
   }
}
