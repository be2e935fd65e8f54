package com.zalvovan.account.api;

/**
 * Field keys used in request bodies and result maps, each paired with its wire name. A null value
 * means the key has no wire name.
 */
public enum AccountKey {
   REGISTRATION_ID("V"),
   
   USER_ID("a"),
   USERNAME("k"),
   PRIVATE_KEY(null),
   SALT("K"),
   SHARED_KEY("U"),
   OLD_SHARED_KEY("e"),
   NEW_SHARED_KEY("s"),

   SECURITY_MODE("Y"),

   MASTERS("v"),
   MASTER("W"),
   MASTER_VERSION(null),

   DEVICE_ID("E"),
   DEVICE_TYPE("q"),
   DEVICE_KEY("D"),

   AWS_TOKEN(null),
   ACCESS_KEY("p"),
   SECRET_KEY("l"),
   SECURITY_TOKEN("r"),
   EXPIRATION_DATE("O"),

   SUCCESS("Z");

   private String value;

   AccountKey(final String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }
}
