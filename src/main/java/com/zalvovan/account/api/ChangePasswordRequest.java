package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.ids.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Change-password body. Keys derived from the old password prove identity, while all new keys come
 * from a freshly generated salt.
 */
public class ChangePasswordRequest extends ApiRequest {

   private String userId;
   private String oldSharedKey;
   private String salt;
   private String newSharedKey;

   private MasterList masters;

   private String master;

   private String deviceId;

   private String registrationId;

   private String privateKey;

   public ChangePasswordRequest(final Context context, final String userId, final String oldPassword, final String salt, final MasterList masters, final String newPassword,
                                final SecurityMode securityMode, final String deviceId, final String registrationId) {
      super("change_password");

      final String hashedUserId = AccountSession.hashKey(userId);
      this.userId = AccountSession.encryptUserId(context, hashedUserId);
      // Applies signRequest twice to the old password with the fetched salt. This is the same
      // chain LogInRequest uses to reach its shared key.
      this.oldSharedKey = CryptoUtils.signRequest(context, hashedUserId, CryptoUtils.signRequest(context, hashedUserId, oldPassword, salt), salt);
      // Replaces the fetched salt. The new private key and the new shared key both use this salt,
      // and it is sent in the body.
      this.salt = CryptoUtils.randomKeyString();
      this.privateKey = CryptoUtils.signRequest(context, hashedUserId, newPassword, this.salt);
      this.newSharedKey = CryptoUtils.signRequest(context, hashedUserId, this.privateKey, this.salt);

      this.masters = masters;
      // Masters are encrypted with the new private key. On failure an empty MasterList is sent
      // instead of the caller's list.
      if (!this.masters.encryptMasters(context, this.privateKey)) {
         this.masters = new MasterList();
      }

      // A new random master is created. Under SECURE_MASTER it is sent encrypted with the new
      // private key, otherwise as is.
      this.master = CryptoUtils.randomKeyString();

      if (SecurityMode.SECURE_MASTER.equals(securityMode)) {
         this.master = CryptoUtils.encryptString(context, this.master, this.privateKey);
      }

      this.deviceId = deviceId;
      this.registrationId = registrationId;
   }

   public String getPrivateKey() {
      return this.privateKey;
   }

   @Override
   public String buildBody(final Context context) {
      final Map attributes = new HashMap();
      attributes.put(AccountKey.USER_ID, this.userId);
      attributes.put(AccountKey.OLD_SHARED_KEY, this.oldSharedKey);
      attributes.put(AccountKey.MASTERS, this.masters.toJsonString());
      attributes.put(AccountKey.SALT, this.salt);
      attributes.put(AccountKey.NEW_SHARED_KEY, this.newSharedKey);
      attributes.put(AccountKey.MASTER, this.master);
      attributes.put(AccountKey.DEVICE_ID, this.deviceId);
      attributes.put(AccountKey.REGISTRATION_ID, this.registrationId);
      return encodeParams(context, attributes);
   }
}
