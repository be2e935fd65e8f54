package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.StreamUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts form-encoded requests over HTTPS. The path is the request's action, e.g. action "log_in"
 * is posted to /log_in on getHost().
 */
public class AccountHttpClient {

   public static String getProtocol() { return "https"; }
   public static String getHost() { return "accountserver.example"; }

   /**
    * Reads the body of the response, taking the error stream for responses other than HTTP OK.
    * @param httpUrlConnection The connection to read from.
    * @param responseCode The status code of the response.
    * @return The body of the response, or null when the reply has none.
    * @throws IOException
    */
   private static String readResponseBody(final HttpURLConnection httpUrlConnection, final int responseCode) throws IOException {
      final InputStream inputStream;
      // Only status 200 reads the normal stream. Any other code, including other 2xx codes, reads
      // the error stream, so parsers also receive error bodies.
      if (HttpURLConnection.HTTP_OK == responseCode) {
         inputStream = httpUrlConnection.getInputStream();
      } else {
         inputStream = httpUrlConnection.getErrorStream();
      }

      // A reply without a body has no error stream; the parser then gets a null body.
      if (inputStream == null) {
         return null;
      }

      final String responseData;
      try {
         responseData = StreamUtil.readAll(inputStream);
      } finally {
         inputStream.close();
      }

      return responseData;
   }

   /**
    * Executes the request to the account server without throwing. An IOException is logged
    * and results in null.
    *
    * @param applicationContext   The context used for building the request and logging.
    * @param accountApiRequest    The request parameters to transmit to the server.
    * @param responseParser       The parser of the server response.
    * @return The map returned by the parser, or null if a network error occurred.
    */
   public static Map execute(final Context applicationContext, final ApiRequest accountApiRequest, final ResponseParser responseParser) {
      // Only IOException is caught, logged under ACCOUNT_ERROR and turned into null. Runtime
      // exceptions from building the body or parsing reach the caller.
      Map resultMap;

      try {
         resultMap = executeRequest(applicationContext, accountApiRequest, responseParser);
      } catch (final IOException ioe) {
         Analytics.logException(applicationContext, Category.ACCOUNT_ERROR, ioe);
         resultMap = null;
      }

      return resultMap;
   }

   private static Map executeRequest(final Context applicationContext, final ApiRequest accountApiRequest,
                                     final ResponseParser responseParser) throws IOException {
      final URL accountUrl = new URL(getProtocol() + "://" + getHost() + "/" + accountApiRequest.getAction());
      final String postBody = accountApiRequest.buildBody(applicationContext);

      // Android's default charset is UTF-8. Content-Length below is this byte count, which can
      // exceed the character count.
      final byte[] bytes = postBody.getBytes();

      final Map resultMap;
      if (bytes == null) {
         resultMap = null;
      } else {
         final HttpsURLConnection httpsUrlConnection_DANGEROUS = (HttpsURLConnection) accountUrl.openConnection();
         httpsUrlConnection_DANGEROUS.setRequestMethod("POST");
         httpsUrlConnection_DANGEROUS.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         httpsUrlConnection_DANGEROUS.setRequestProperty("Content-Length", String.valueOf(bytes.length));

         // Output must be enabled before the body is written.
         httpsUrlConnection_DANGEROUS.setDoOutput(true);

         final OutputStream outputStream = httpsUrlConnection_DANGEROUS.getOutputStream();
         outputStream.write(bytes);

         // getResponseCode completes the exchange, so the whole body must already be written when
         // it is called.
         final int responseCode = httpsUrlConnection_DANGEROUS.getResponseCode();
         final String responseData = readResponseBody(httpsUrlConnection_DANGEROUS, responseCode);

         // The parser receives the status code and alone decides whether the reply counts as
         // success.
         resultMap = responseParser.parseResponse(applicationContext, responseCode, responseData);
      }

      return resultMap;
   }
}
