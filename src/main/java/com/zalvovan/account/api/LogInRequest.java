package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.ids.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores parameters and builds the log-in request body to transmit to the server.
 */
public class LogInRequest extends ApiRequest {

   private String userId;

   private String privateKey;

   private String sharedKey;

   private MasterList masters;

   private String deviceId;

   private String registrationId;

   public LogInRequest(
      final Context context, final String userId, final String password, final String salt, final String deviceId, final MasterList masterList, final String registrationId
   ) {
      super("log_in");

      final String hashedUserId = AccountSession.hashKey(userId);
      this.userId = AccountSession.encryptUserId(context, hashedUserId);
      // Private key from password and salt, then shared key from private key and the same salt.
      // The private key stays local; only the shared key is sent.
      this.privateKey = CryptoUtils.signRequest(context, hashedUserId, password, salt);
      this.sharedKey = CryptoUtils.signRequest(context, hashedUserId, this.privateKey, salt);

      this.masters = masterList;
      // If the masters cannot be encrypted with the private key, an empty MasterList is sent
      // instead of the caller's list.
      if (!this.masters.encryptMasters(context, this.privateKey)) {
         this.masters = new MasterList();
      }

      this.deviceId = deviceId;
      this.registrationId = registrationId;
   }

   public String getPrivateKey() { return this.privateKey; }

   @Override
   public String buildBody(final Context context) {
      final Map attributes = new HashMap();

      attributes.put(AccountKey.USER_ID, this.userId);
      attributes.put(AccountKey.SHARED_KEY, this.sharedKey);
      attributes.put(AccountKey.MASTERS, this.masters.toJsonString());
      attributes.put(AccountKey.DEVICE_ID, this.deviceId);
      attributes.put(AccountKey.REGISTRATION_ID, this.registrationId);

      return encodeParams(context, attributes);
   }
}
