package com.zalvovan.account.api;

import android.content.Context;

import java.util.Map;

/**
 * Static entry points for account server calls. Each builds a request and a parser and runs them
 * through AccountHttpClient.execute. Null means an IOException occurred or the parser itself
 * returned null.
 */
public class AccountApi {

   /**
    * Registers this device's GCM registration ID for push notifications.
    *
    * @param context The context of the calling activity.
    * @param registrationId The registration ID of this device.
    * @return A map of the parsed response, or null on failure.
    */
   public static Map registerForNotifications(final Context context, final String registrationId) {
      // Sends a RegisterNotificationsRequest and returns the generic ResponseParser's map
      // unchanged.
      return AccountHttpClient.execute(context, new RegisterNotificationsRequest(context, registrationId), new ResponseParser());
   }

   /**
    * Logs the user into their account.
    *
    * @param context           The context of the current activity.
    * @param userId            The user's ID.
    * @param password          The user's password.
    * @param deviceId          The ID of this device.
    * @param masters           The list of master keys to sync with.
    * @param gcmRegistrationId The registration ID of this device.
    * @return A map of the parsed response, or null if no salt could be obtained or the request failed.
    */
   public static Map logIn(final Context context, final String userId, final String password, final String deviceId, final MasterList masters, final String gcmRegistrationId) {
      // If the request fails, the salt won't be returned, making the map null
      final Map getSaltMap = AccountHttpClient.execute(context, new GetSaltRequest(context, userId), new GetSaltResponse());

      // Two round trips: the salt must be fetched first because LogInRequest derives both keys
      // from password and salt. A failed salt fetch skips the log-in request entirely.
      final Map resultMap;
      if (getSaltMap == null) {
         resultMap = null;
      } else {
         final String salt = (String)getSaltMap.get(AccountKey.SALT);
         final LogInRequest loginRequest = new LogInRequest(context, userId, password, salt, deviceId, masters, gcmRegistrationId);
         // The private key goes to the parser, not into the request body. The parser then adds it
         // to the result map under PRIVATE_KEY.
         resultMap = AccountHttpClient.execute(context, loginRequest, new LogInResponse(loginRequest.getPrivateKey()));
      }

      return resultMap;
   }

   /**
    * Changes the device's security mode.
    *
    * @param context           The context of the current activity.
    * @param userId            The user's ID.
    * @param password          The user's password.
    * @param existingMasters   The master keys to sync with.
    * @param newSecurityMode   The desired security mode.
    * @param deviceId          The ID of this device.
    * @param gcmRegistrationId The registration ID of this device.
    * @return A map of the parsed response, or null if no salt could be obtained or the request failed.
    */
   public static Map changeSecurityMode(
      final Context context, final String userId, final String password, final MasterList existingMasters,
      final SecurityMode newSecurityMode, final String deviceId, final String gcmRegistrationId
   ) {
      // If the request fails, the salt won't be returned, making the map null
      final Map getSaltMap = AccountHttpClient.execute(context, new GetSaltRequest(context, userId), new GetSaltResponse());

      // Same salt-first sequence as logIn. The fetched salt feeds the key derivation inside
      // ChangeSecurityModeRequest.
      final Map resultMap;
      if (getSaltMap == null) {
         resultMap = null;
      } else {
         final String salt = (String)getSaltMap.get(AccountKey.SALT);
         final ChangeSecurityModeRequest changeSecurityModeRequest = new ChangeSecurityModeRequest(
            context, userId, password, salt, existingMasters, newSecurityMode, deviceId, gcmRegistrationId
         );
         resultMap = AccountHttpClient.execute(context, changeSecurityModeRequest, new ChangeSecurityModeResponse(changeSecurityModeRequest.getPrivateKey()));
      }

      return resultMap;
   }

   /**
    * Changes the user's password.
    *
    * @param context               The context of the current activity.
    * @param userId                The user's ID.
    * @param oldPassword           The user's current password.
    * @param existingMasters       The master keys to sync with.
    * @param newPassword           The desired new password.
    * @param desiredSecurityMode   The desired security mode.
    * @param deviceId              The ID of this device.
    * @param gcmRegistrationId     The registration ID of this device.
    * @return A map of the parsed response, or null if no salt could be obtained or the request failed.
    */
   public static Map changePassword(
      final Context context, final String userId, final String oldPassword, final MasterList existingMasters,
      final String newPassword, final SecurityMode desiredSecurityMode, final String deviceId, final String gcmRegistrationId
   ) {
      // If the request fails, the salt won't be returned, making the map null
      final Map getSaltMap = AccountHttpClient.execute(context, new GetSaltRequest(context, userId), new GetSaltResponse());

      // The fetched salt is used only with the old password. ChangePasswordRequest makes a fresh
      // salt for the new keys, and the new private key is the one returned.
      final Map resultMap;
      if (getSaltMap == null) {
         resultMap = null;
      } else {
         final String salt = (String)getSaltMap.get(AccountKey.SALT);
         final ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(
            context, userId, oldPassword, salt, existingMasters, newPassword, desiredSecurityMode, deviceId, gcmRegistrationId
         );
         resultMap = AccountHttpClient.execute(context, changePasswordRequest, new ChangePasswordResponse(changePasswordRequest.getPrivateKey()));
      }

      return resultMap;
   }

   /**
    * Requests the registration of a user.
    *
    * @param context      The context of the current activity.
    * @param userId       The user's ID.
    * @param password     The user's password.
    * @param securityMode The security mode to register with.
    * @return A map of the parsed response, or null on failure.
    */
   public static Map signUp(final Context context, final String userId, final String password, final SecurityMode securityMode) {
      // Single round trip with no salt fetch; SignUpRequest makes the salt and derives the keys.
      return AccountHttpClient.execute(context, new SignUpRequest(context, userId, password, securityMode), new ResponseParser());
   }

   /**
    * The parser folds the four credential fields into one JSON string stored under AWS_TOKEN.
    */
   public static Map getToken(final Context context, final String userId, final String deviceId, final String deviceKey) {
      return AccountHttpClient.execute(context, new GetTokenRequest(context, userId, deviceId, deviceKey), new GetAwsTokenResponse());
   }

   /**
    * Sends a PasswordResetRequest and parses the reply with the generic ResponseParser.
    */
   public static Map requestPasswordReset(final Context context, final String userId) {
      return AccountHttpClient.execute(context, new PasswordResetRequest(context, userId), new ResponseParser());
   }

   /**
    * Sends a RemoteSyncRequest with the device ID and device key, parsed by the generic
    * ResponseParser.
    */
   public static Map requestRemoteSync(final Context context, final String userId, final String deviceId, final String deviceKey) {
      return AccountHttpClient.execute(context, new RemoteSyncRequest(context, userId, deviceId, deviceKey), new ResponseParser());
   }

}
