package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores parameters and builds the request body for fetching a user's salt.
 */
public class GetSaltRequest extends ApiRequest {

   private String userId;

   public GetSaltRequest(final Context context, final String userId) {
      super("get_salt");

      // Hashed and then encrypted, the same form of user ID that the other account requests send.
      this.userId = AccountSession.encryptUserId(context, AccountSession.hashKey(userId));
   }

   @Override
   public String buildBody(final Context context) {
      final Map attributes = new HashMap();
      attributes.put(AccountKey.USER_ID, this.userId);
      return encodeParams(context, attributes);
   }
}
