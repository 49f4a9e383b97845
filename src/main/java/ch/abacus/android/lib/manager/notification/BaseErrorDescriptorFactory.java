/*
 * Turns a throwable into an ErrorDescriptor that pairs a Status.Type category with a string
 * resource for the user-facing message. Checks run in a fixed order, and the first instanceof
 * match wins. A RestClientException that has a cause is handed back to the calling context, so the
 * cause is described by the full factory chain. Anything unmatched becomes UNKNOWN_ERROR.
 */
package ch.abacus.android.lib.manager.notification;

import android.accounts.OperationCanceledException;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.StaleDataException;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.ErrorDescriptorFactory;
import ch.abacus.android.lib.message.ErrorDescriptorFactoryContext;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.message.NetworkConnectivityException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

/**
 * Always yields a descriptor, either directly or through the context, so it ends the search for
 * any throwable that reaches it.
 */
class BaseErrorDescriptorFactory implements ErrorDescriptorFactory {

  @Override
  public ErrorDescriptor forThrowable(ErrorDescriptorFactoryContext context, Throwable throwable) {
    Status.Type type;
    int message;
    // Subclasses must be tested before their superclasses. SocketTimeoutException is also an
    // InterruptedIOException, ConnectException is a SocketException, and the SSL and socket
    // exceptions are all IOExceptions. Moving the IOException branch earlier would hide their
    // specific messages.
    if (throwable instanceof InterruptedException) {
      type = Status.Type.ERROR;
      message = R.string.error_operation_canceled;
    } else if (throwable instanceof UnknownHostException) {
      type = Status.Type.NETWORK_ERROR;
      message = R.string.error_network_lookup_failed;
    } else if (throwable instanceof ConnectException) {
      type = Status.Type.NETWORK_ERROR;
      message = R.string.error_network_connect_failed;
    } else if (throwable instanceof SocketTimeoutException) {
      type = Status.Type.NETWORK_ERROR;
      message = R.string.error_network_io_timeout;
    } else if (throwable instanceof SocketException) {
      type = Status.Type.NETWORK_ERROR;
      message = R.string.error_network_io_failed;
    } else if (throwable instanceof InterruptedIOException) {
      type = Status.Type.IO_ERROR;
      message = R.string.error_operation_canceled;
    } else if (throwable instanceof SSLProtocolException) {
      type = Status.Type.TRANSPORT_LAYER_SECURITY_ERROR;
      message = R.string.error_ssl_protocol_error;
    } else if (throwable instanceof SSLKeyException) {
      type = Status.Type.TRANSPORT_LAYER_SECURITY_ERROR;
      message = R.string.error_ssl_key_invalid;
    } else if (throwable instanceof SSLHandshakeException) {
      type = Status.Type.TRANSPORT_LAYER_SECURITY_ERROR;
      message = R.string.error_ssl_handshake_failed;
    } else if (throwable instanceof SSLPeerUnverifiedException) {
      type = Status.Type.TRANSPORT_LAYER_SECURITY_ERROR;
      message = R.string.error_ssl_peer_unverified;
    } else if (throwable instanceof SSLException) {
      type = Status.Type.TRANSPORT_LAYER_SECURITY_ERROR;
      message = R.string.error_ssl_unknown_error;
    } else if (throwable instanceof SecurityException) {
      type = Status.Type.SECURITY_ERROR;
      message = R.string.error_security_error;
    } else if (throwable instanceof NetworkConnectivityException) {
      type = Status.Type.NETWORK_ERROR;
      message = R.string.error_no_network;
    } else if (throwable instanceof FileNotFoundException) {
      type = Status.Type.IO_ERROR;
      message = R.string.error_file_not_found;
    } else if (throwable instanceof IOException) {
      type = Status.Type.IO_ERROR;
      message = R.string.error_io_operation_failed;
    } else if (throwable instanceof OperationCanceledException) {
      type = Status.Type.IO_ERROR;
      message = R.string.error_operation_canceled;
    } else if (throwable instanceof HttpClientErrorException) {
      type = Status.Type.LOCAL_ERROR;
      message = R.string.error_client_side_error;
    } else if (throwable instanceof HttpServerErrorException) {
      type = Status.Type.REMOTE_ERROR;
      message = R.string.error_server_side_error;
    } else if (throwable instanceof RestClientException) {
      // Unwraps the cause and restarts the lookup through the context, so every registered factory
      // gets the cause. For example, a RestClientException wrapping an UnknownHostException yields
      // NETWORK_ERROR with the lookup-failed message.
      Throwable thr = throwable.getCause();
      if (thr != null) {
        return context.forThrowable(thr);
      } else {
        type = Status.Type.ERROR;
        message = R.string.error_call_failed;
      }
    } else if (throwable instanceof SQLException || throwable instanceof CursorIndexOutOfBoundsException
      || throwable instanceof StaleDataException) {
      type = Status.Type.DATABASE_ERROR;
      message = R.string.error_database;
    } else {
      type = Status.Type.UNKNOWN_ERROR;
      message = R.string.error_unexpected;
    }
    // The original throwable is kept in the descriptor, even when only its type decided the
    // message.
    return new ErrorDescriptor(type, message, throwable);
  }
}
