package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.ids.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Security-mode change body, keyed from password and fetched salt like log-in, plus a newly
 * generated master.
 */
public class ChangeSecurityModeRequest extends ApiRequest {

   private String userId;

   private MasterList masters;

   private String privateKey;

   private String sharedKey;

   private String master;

   private String deviceId;

   private String registrationId;

   private SecurityMode securityMode;

   public ChangeSecurityModeRequest(final Context context, final String userId, final String password, final String salt, final MasterList masters,
                                    final SecurityMode securityMode, final String deviceId, final String registrationId) {
      super("change_security_mode");

      final String hashedUserId = AccountSession.hashKey(userId);
      this.userId = AccountSession.encryptUserId(context, hashedUserId);
      // Private key from password and salt, then shared key from private key and the same salt.
      // Only the shared key is sent.
      this.privateKey = CryptoUtils.signRequest(context, hashedUserId, password, salt);
      this.sharedKey = CryptoUtils.signRequest(context, hashedUserId, this.privateKey, salt);

      this.masters = masters;
      // If encryption fails, an empty MasterList replaces the caller's list in the body.
      if (!this.masters.encryptMasters(context, this.privateKey)) {
         this.masters = new MasterList();
      }

      this.securityMode = securityMode;

      // Fresh random master, encrypted with the private key only when the mode is SECURE_MASTER.
      this.master = CryptoUtils.randomKeyString();

      if (SecurityMode.SECURE_MASTER.equals(this.securityMode)) {
         this.master = CryptoUtils.encryptString(context, this.master, privateKey);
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
      // securityMode must be non-null here because getCode is called on it.
      attributes.put(AccountKey.SECURITY_MODE, this.securityMode.getCode());
      attributes.put(AccountKey.MASTER, this.master);
      attributes.put(AccountKey.DEVICE_ID, this.deviceId);
      attributes.put(AccountKey.REGISTRATION_ID, this.registrationId);
      return encodeParams(context, attributes);
   }
}
