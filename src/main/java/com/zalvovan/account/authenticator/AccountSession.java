/*
 * Keeps one account's state in step between the server, AccountManager and shared preferences.
 * Log-in, security-mode changes and password changes call AccountApi and pass each reply to
 * saveAccount. saveAccount keeps only this account, stores the device key as the AccountManager
 * password, stores the decrypted master list as user data and then requests a sync. getAwsToken
 * serves a cached token until it expires; otherwise it fetches a new one with the stored password
 * and logs the device out if that fails. Several account-changing methods are synchronized on the
 * instance, but separate instances share the same AccountManager and preference data.
 */
package com.zalvovan.account.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import com.zalvovan.account.api.AccountApi;
import com.zalvovan.account.api.AccountKey;
import com.zalvovan.account.api.MasterList;
import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SyncItemStore;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.version.VersionChecker;
import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.notification.NotificationType;
import com.zalvovan.util.notification.Notifier;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.codec.binary.Hex;

/**
 * Handles the account of type com.zalvovan.account for one username. Account data lives in
 * AccountManager user data; the username and device id live in shared preferences.
 */
public class AccountSession {

    private Context context;
    private AccountManager accountManager;
    private Account account;
    /**
     * Created on first use and kept in preferences, so later instances read the same id until the
     * preferences are cleared.
     */
    private String deviceId;

    public AccountSession(Context context, String username) {
        this.context = context;
        this.accountManager = AccountManager.get(context);
        // Built from the name alone; it need not exist in AccountManager yet, which is why
        // saveAccount checks the registered accounts.
        this.account = new Account(username, "com.zalvovan.account");

        loadDeviceId(context);
    }

    public static String encryptUserId(Context context, String userId) {
        // Passes the id with the fixed USER_ID label to CryptoUtils.hmacSha256; a null id gives
        // null.
        return userId == null ? null : CryptoUtils.hmacSha256(context, "USER_ID", userId);
    }

    public static String hashKey(String key) {
        // Hex-encodes the key's bytes in the platform default charset, doubling the length; for
        // example, "ab" gives "6162".
        String hashedKey = String.valueOf(Hex.encodeHex(key.getBytes()));
        return hashedKey;
    }

    /**
     * Stores a server reply as this account's state. The device key from the reply becomes the
     * AccountManager password, and if removing another account or adding this one fails, nothing
     * else is saved.
     */
    private synchronized void saveAccount(Map<AccountKey, String> accountAttributes) {
        String password = accountAttributes.get(AccountKey.DEVICE_KEY);

        boolean loggedInAccountAlreadyExists = false;
        for (Account registeredAccount : accountManager.getAccountsByType(
                "com.zalvovan.account")) {
            if (!registeredAccount.name.equals(account.name)) {
                // Only one account of the type is kept, so accounts under other names are removed
                // before this one is added or updated.
                if (!removeAccount(registeredAccount)) {
                    Analytics.logEvent(context, LoggedEvent.ERROR_ON_REMOVE_ACCOUNT);
                    return;
                }
            }
            else {
                loggedInAccountAlreadyExists = true;
            }
        }

        // Add/update the new account.
        if (!loggedInAccountAlreadyExists) {
            // A false result is logged, and the save stops before any user data is written.
            if (!accountManager.addAccountExplicitly(account, password, null)) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_ADD_ACCOUNT);
                return;
            }
        }
        else {
            accountManager.setPassword(account, password);
        }

        try {
            // Everything after the account exists sits in one try. Any runtime failure, such as an
            // unknown security code making fromCode return null, therefore removes the
            // half-written account.
            ContentResolver.setSyncAutomatically(
                    account, "com.zalvovan.provider", true);

            SecurityMode securityMode = SecurityMode.fromCode(
                    accountAttributes.get(AccountKey.SECURITY_MODE));
            // The mode is stored by enum name, not by server code, which is why getSecurityMode
            // and changePassword read it back with valueOf.
            accountManager.setUserData(account,
                                       AccountKey.SECURITY_MODE.name(),
                                       securityMode.name());

            String privateKey = accountAttributes.get(AccountKey.PRIVATE_KEY);
            MasterList masterList = new MasterList(context,
                    accountAttributes.get(AccountKey.MASTERS));
            // The masters in the reply are decrypted with the reply's private key before storing,
            // so MASTERS in user data holds the decrypted list.
            masterList.decryptMasters(context, privateKey);
            accountManager.setUserData(account,
                                       AccountKey.MASTERS.name(),
                                       masterList.toJsonString());
            // MASTER holds the newest master and MASTER_VERSION its index. For example, a
            // three-entry list stores entry 2 and "2", and an empty list stores null and "-1".
            accountManager.setUserData(account,
                                       AccountKey.MASTER.name(),
                                       masterList.getLastMaster(context));
            accountManager.setUserData(account,
                                       AccountKey.MASTER_VERSION.name(),
                                       String.valueOf(masterList.getLastIndex()));
            // Written last inside the try, so a failure above never records this username.
            getPrefs(context).edit().putString(
                    context.getString(R.string.pref_key_username), account.name).commit();
        }
        catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            // Rolls back the partly saved account, so isLoggedIn then finds no password for it.
            removeCurrentAccount();
            return;
        }

        // Request a sync for the saved account.
        ContentResolver.requestSync(account,
                                    "com.zalvovan.provider",
                                    new Bundle());
    }

    /**
     * Compares the version saved by saveAppVersion with the running one. With nothing saved the
     * stored value defaults to 0, so the first call reports false (unless the version code is 0)
     * and logs the old version as the label.
     */
    public static boolean isAppVersionCurrent(Context context) {
        int previousAppVersion = getPrefs(context).getInt(
                context.getString(R.string.pref_key_gcm_app_version), 0);
        boolean appVersionCurrent = true;
        if (previousAppVersion != VersionChecker.getVersionCode(context)) {
            Analytics.logEventWithLabel(context,
                    LoggedEvent.APP_UPGRADED_ON_PUSH_REGSITRATION,
                    String.valueOf(previousAppVersion));
            appVersionCurrent = false;
        }
        return appVersionCurrent;
    }

    public static void saveAppVersion(Context context) {
        int currentAppVersion = VersionChecker.getVersionCode(context);
        getPrefs(context).edit().putInt(
                context.getString(R.string.pref_key_gcm_app_version), currentAppVersion).commit();
    }

    /**
     * Returns ApiCompat's removal result, which saveAccount and clearLocalAccount use to decide
     * whether to go on.
     */
    private synchronized boolean removeAccount(Account accountToRemove) {
        // Clear the token so that a new one will be requested.
        clearAwsToken(accountToRemove);

        // Remove any scheduled syncs and prevent any more.
        ContentResolver.setSyncAutomatically(
                accountToRemove, "com.zalvovan.provider", false);
        ContentResolver.cancelSync(accountToRemove, "com.zalvovan.provider");

        return ApiCompat.removeAccountCompat(accountManager, accountToRemove);
    }

    public static String getStoredUsername(Context context) {
        return getPrefs(context).getString(context.getString(R.string.pref_key_username), null);
    }

    public static boolean hasStoredUsername(Context context) {
        return getStoredUsername(context) != null;
    }

    /**
     * Logged in means a username is stored and AccountManager holds a password for that account.
     * Creating the session here can also generate and store a device id.
     */
    public static boolean isLoggedIn(Context context) {
        boolean loggedIn = false;
        String username = getStoredUsername(context);
        if (username != null) {
            AccountSession accountSession = new AccountSession(context, username);
            if (accountSession.getPassword() != null) {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    private static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reread the file when another process may have
        // changed it.
        return context.getSharedPreferences(
                "com.zalvovan.autorecorder_account_preferences", Context.MODE_MULTI_PROCESS);
    }

    private synchronized void loadDeviceId(Context context) {
        SharedPreferences preferences = getPrefs(context);
        this.deviceId = preferences.getString(context.getString(R.string.pref_key_device_id), null);

        // When no id is stored, a random one is created and committed synchronously, so instances
        // created afterwards read the same value.
        if (this.deviceId == null) {
            this.deviceId = CryptoUtils.randomKeyString();
            preferences.edit().putString(
                    context.getString(R.string.pref_key_device_id), this.deviceId).commit();
        }
    }

    private boolean removeCurrentAccount() {
        return removeAccount(account);
    }

    /**
     * Reads the stored list afresh on each call. A negative or too-large index gives null, as does
     * an entry without a master.
     */
    public String getMasterAt(int index) {
        String master = null;
        if (index >= 0) {
            MasterList masterList = new MasterList(
                    context, accountManager.getUserData(account, AccountKey.MASTERS.name()));
            if (index < masterList.size()) {
                master = masterList.getMaster(context, index);
            }
        }
        return master;
    }

    /**
     * Returns the cached token while its stored expiry lies in the future. Otherwise it fetches a
     * new one with the stored password and caches it with the current master and master version
     * added. A null result tells the caller to stop; auth failures and JSON failures are counted
     * in syncResult.
     */
    public synchronized JSONObject getAwsToken(SyncResult syncResult) {
        JSONObject token = null;
        String tokenString = accountManager.getUserData(account, AccountKey.AWS_TOKEN.name());
        long expirationDate = -1L;
        if (tokenString != null) {
            try {
                token = new JSONObject(tokenString);
                // A missing or malformed expiry leaves expirationDate at -1, which forces a
                // refresh even though a token object was parsed.
                expirationDate = token.getLong(AccountKey.EXPIRATION_DATE.name());
            }
            catch (JSONException e) {
                Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            }
        }
        // Expiry is compared as epoch milliseconds, so a token whose expiry equals the current
        // time counts as expired.
        if (token == null || expirationDate <= System.currentTimeMillis()) {
            Map<AccountKey, String> response = null;
            String password = accountManager.getPassword(account);
            if (password != null) {
                response = AccountApi.getToken(context,
                        account.name, deviceId, password);
            }
            // A missing password or no reply from the server is treated as logged out: the account
            // is removed and a notification offers log-in, with the auth type passed as an
            // ordinal.
            if (response == null) {
                removeCurrentAccount();

                Bundle extras = new Bundle();
                extras.putInt(context.getString(R.string.extra_auth_type),
                        AuthType.LOG_IN.ordinal());
                Notifier.GENERAL.showNotification(
                        context, NotificationType.DEVICE_LOGGED_OUT, extras);

                syncResult.stats.numAuthExceptions += 1;
                return null;
            }
            try {
                token = new JSONObject(response.get(AccountKey.AWS_TOKEN));
                String master =
                        accountManager.getUserData(account, AccountKey.MASTER.name());
                String masterVersion =
                        accountManager.getUserData(account, AccountKey.MASTER_VERSION.name());
                // Without a stored version, the new token is not cached and null is returned
                // without touching the sync stats.
                if (masterVersion == null) {
                    return null;
                }
                token.put(AccountKey.MASTER.name(), master);
                token.put(AccountKey.MASTER_VERSION.name(), masterVersion);
                accountManager.setUserData(account, AccountKey.AWS_TOKEN.name(), token.toString());
            }
            catch (JSONException e) {
                Analytics.logException(context, Category.ACCOUNT_ERROR, e);
                syncResult.stats.numIoExceptions += 1;
                return null;
            }
        }
        return token;
    }

    /**
     * Writes the same preference that saveAccount sets, without touching AccountManager.
     */
    public void saveUsername() {
        getPrefs(context).edit().putString(
                context.getString(R.string.pref_key_username), account.name).commit();
    }

    /**
     * Clearing the token makes the next getAwsToken fetch a new one. It takes any account so that
     * removeAccount can clear accounts other than this one.
     */
    public void clearAwsToken(Account accountToSync) {
        accountManager.setUserData(accountToSync, AccountKey.AWS_TOKEN.name(), null);
    }

    /**
     * Unlike clearLocalAccount, removal here is asynchronous and reported to the callback, and
     * sync data and preferences are left in place.
     */
    public synchronized void logOut(AccountManagerCallback accountManagerCallback) {
        // Clear the token so that a new one will be requested.
        clearAwsToken(account);

        // Remove any scheduled syncs and prevent any more.
        ContentResolver.setSyncAutomatically(
                account, "com.zalvovan.provider", false);
        ContentResolver.cancelSync(account, "com.zalvovan.provider");

        // Remove the account asynchronously.
        ApiCompat.removeAccountAsync(accountManager, account, accountManagerCallback);
    }

    /**
     * Makes at most two attempts, reloading the master list each time because saveAccount rewrites
     * it from the previous reply. Returns true as soon as a reply's SUCCESS value parses as true,
     * and false on a missing reply or after two unsuccessful attempts.
     */
    public boolean changeSecurityMode(String userPassword, SecurityMode securityMode,
            String registrationId) {
        for (int i = 0; i < 2; i++) {
            MasterList masterList = new MasterList(
                    context, accountManager.getUserData(account, AccountKey.MASTERS.name()));
            Map<AccountKey, String> response =
                    AccountApi.changeSecurityMode(context, account.name,
                            userPassword, masterList, securityMode,
                            deviceId, registrationId);
            if (response == null) {
                return false;
            }
            // The reply is saved even when SUCCESS is not true, so the second attempt runs with
            // the masters the server just sent.
            saveAccount(response);
            // Boolean.parseBoolean ignores case and gives false for null, so a reply without
            // SUCCESS counts as unsuccessful.
            if (Boolean.parseBoolean(response.get(AccountKey.SUCCESS))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not check SUCCESS: any non-null reply is saved and reported as success.
     */
    public boolean logIn(String userPassword, String registrationId) {
        MasterList masterList = new MasterList(
                context, accountManager.getUserData(account, AccountKey.MASTERS.name()));
        Map<AccountKey, String> response =
                AccountApi.logIn(context, account.name,
                        userPassword, deviceId, masterList, registrationId);
        if (response == null) {
            return false;
        }
        saveAccount(response);
        return true;
    }

    public synchronized boolean changePassword(String currentPassword, String newPassword,
            String registrationId) {
        // Tries twice, like changeSecurityMode. When no security mode is stored yet, the first
        // pass logs in to fetch the account state, and the second pass can then change the
        // password using the mode that saveAccount stored.
        for (int i = 0; i < 2; i++) {
            MasterList masterList = new MasterList(
                    context, accountManager.getUserData(account, AccountKey.MASTERS.name()));
            String securityModeCode =
                    accountManager.getUserData(account, AccountKey.SECURITY_MODE.name());
            Map<AccountKey, String> loginAttributes = null;
            if (securityModeCode != null) {
                SecurityMode securityMode = SecurityMode.valueOf(securityModeCode);
                loginAttributes = AccountApi.changePassword(context, account.name, currentPassword,
                        masterList, newPassword, securityMode, deviceId, registrationId);
                if (loginAttributes == null) {
                    return false;
                }
                saveAccount(loginAttributes);
                if (Boolean.parseBoolean(loginAttributes.get(AccountKey.SUCCESS))) {
                    return true;
                }
            }
            else {
                loginAttributes = AccountApi.logIn(context, account.name, currentPassword,
                        deviceId, masterList, registrationId);
                if (loginAttributes == null) {
                    return false;
                }
                saveAccount(loginAttributes);
            }
        }
        return false;
    }

    public String getEncryptedUserId() {
        // Returns the username hex-encoded by hashKey, so it is the same for this name on every
        // device.
        return hashKey(account.name);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return accountManager.getPassword(account);
    }

    public SecurityMode getSecurityMode() {
        String securityModeCode =
                accountManager.getUserData(account, AccountKey.SECURITY_MODE.name());
        return securityModeCode == null ? null : SecurityMode.valueOf(securityModeCode);
    }

    public String getEncryptedUserIdFor(Context context) {
        // Hex-encodes the username, then passes it through encryptUserId. The context given as an
        // argument is used for that step, not the session's own.
        return encryptUserId(context, getEncryptedUserId());
    }

    /**
     * Removes this account if it is registered, then clears sync data and wipes every key in the
     * account preferences, including the username and device id, so the next session generates a
     * new device id. Returns false if the removal or the sync-data clearing fails, and the
     * preferences are cleared only after both succeed.
     */
    public synchronized boolean clearLocalAccount() {
        boolean isSuccess = true;
        boolean accountExists = false;
        for (Account registeredAccount : accountManager.getAccountsByType(
                "com.zalvovan.account")) {
            if (registeredAccount.name.equals(account.name)) {
                accountExists = true;
                break;
            }
        }
        if (!accountExists || removeCurrentAccount()) {
            if (SyncItemStore.clearSyncData(context)) {
                getPrefs(context).edit().clear().commit();
            } else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
            Analytics.logEvent(context, LoggedEvent.ERROR_ON_LOG_OUT);
        }
        return isSuccess;
    }

    public void expireSession() {
        // Don't schedule any syncs, only clear the token.
        clearAwsToken(account);
    }
}
