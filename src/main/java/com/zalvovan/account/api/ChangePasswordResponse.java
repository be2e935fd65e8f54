package com.zalvovan.account.api;

import android.content.Context;

import java.util.Map;

/**
 * The new private key is not among responseKeys, so it is added locally under PRIVATE_KEY.
 */
public class ChangePasswordResponse extends ResponseParser {

   private static final AccountKey[] responseKeys = new AccountKey[]{
      AccountKey.DEVICE_KEY,
      AccountKey.SECURITY_MODE,
      AccountKey.MASTERS,
      AccountKey.SUCCESS
   };

   private String privateKey;

   public ChangePasswordResponse(final String privateKey) {
      this.privateKey = privateKey;
   }

   @Override
   public Map parseResponse(final Context context, final int responseCode, final String response) {
      final Map resultMap = parseResponse(context, responseCode, response, responseKeys);

      // A null parse result stays null, and no private key is attached.
      if (resultMap == null) {
         return  null;
      } else {
         resultMap.put(AccountKey.PRIVATE_KEY, this.privateKey);
         return resultMap;
      }
   }
}
