package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Token request body. Only the user ID is hashed and encrypted; deviceId and deviceKey are sent
 * exactly as given.
 */
public class GetTokenRequest extends ApiRequest {

   private String userId;
   private String deviceId;
   private String deviceKey;

   public GetTokenRequest(final Context context, final String userId, final String deviceId, final String deviceKey) {
      super("get_token");

      final String hashedKey = AccountSession.hashKey(userId);
      this.userId = AccountSession.encryptUserId(context, hashedKey);
      this.deviceId = deviceId;
      this.deviceKey = deviceKey;
   }

   @Override
   public String buildBody(final Context context) {
      final Map attributes = new HashMap();
      attributes.put(AccountKey.USER_ID, this.userId);
      attributes.put(AccountKey.DEVICE_ID, this.deviceId);
      attributes.put(AccountKey.DEVICE_KEY, this.deviceKey);
      return encodeParams(context, attributes);
   }

}
