/*
 * Drives one request and its response through the codec, which does the header writes, body
 * streams, flushing, finishing and header reads. In the steps wrapped in try blocks, an
 * IOException is first reported through failure, to the finder and to the codec's connection, and
 * is then rethrown unchanged. The call learns that a side is finished through its m method, which
 * gets this exchange and separate request and response flags. Body streams are wrapped together
 * with this exchange and the content length before being returned.
 */
package http;

import g1.o0_2;
import g1.r0_2;
import g1.s0_2;
import g1.t0_2;
import g1.w_2;

import java.io.IOException;
import java.util.Objects;

import http.c_2;
import http.d_2;
import http.f_2;
import http.j_2;
import http.n_2;

import s1.a0_2;
import s1.c0_2;

/**
 * Transmits a single HTTP request and a response pair. The actual I/O is done by the codec;
 * failures are reported to the finder and the connection.
 */
public final class Exchange {
  private boolean canceled;
  private final j_2 call;
  private final w_2 eventListener;
  private final f_2 finder;
  private final l1.e_2 codec;
  private final n_2 connection;

  public Exchange(j_2 call, w_2 eventListener, f_2 finder, l1.e_2 codec) {
    this.call = call;
    this.eventListener = eventListener;
    this.finder = finder;
    this.codec = codec;
    // Taken once from the codec; failure and detachConnection ask codec.h() again instead of
    // reading this field.
    this.connection = codec.h();
  }

  /** Reports the failure to the finder and the connection. */
  private void failure(IOException e) {
    finder.f(e);
    codec.h().A(call, e);
  }

  /**
   * Reports a non-null e before notifying the call and returns whatever the call's m gives back; m
   * takes the request flag before the response flag, the reverse of this method's parameter order.
   */
  public final IOException messageDone(boolean responseDone, boolean requestDone, IOException e) {
    if (e != null) {
      failure(e);
    }
    return call.m(this, requestDone, responseDone, e);
  }

  public final void cancel() {
    codec.cancel();
  }

  public final a0_2 writeRequestBody(o0_2 requestIn) {
    this.canceled = false;
    r0_2 requestBody = requestIn.a();
    long contentLength = requestBody.a();
    a0_2 rawRequestBody = codec.d(requestIn, contentLength);
    return new c_2(this, rawRequestBody, contentLength);
  }

  public final void detachWithViolence() {
    codec.cancel();
    // Both sides are reported done with a null exception right after cancelling, so nothing
    // reaches the finder through failure.
    call.m(this, true, true, null);
  }

  public final void finishRequest() {
    try {
      codec.b();
    } catch (Exception e) {
      // IOException can reach here undeclared; it is reported and rethrown unchanged.
      if (e instanceof IOException) {
        failure((IOException) e);
      }
      throw e;
    }
  }

  public final void flush() {
    try {
      codec.c();
    } catch (Exception e) {
      if (e instanceof IOException) {
        failure((IOException) e);
      }
      throw e;
    }
  }

  public final j_2 getCall() {
    return call;
  }

  public final n_2 getConnection() {
    return connection;
  }

  public final w_2 getEventListener() {
    return eventListener;
  }

  public final f_2 getFinder() {
    return finder;
  }

  public final boolean isDiffHost() {
    // Objects.equals treats two nulls as equal, so this is true only when the finder's value and
    // the value reached through the connection differ.
    return !Objects.equals(finder.c().l().g(), connection.v().a().l().g());
  }

  public final boolean isCanceled() {
    return canceled;
  }

  public final void detachConnection() {
    codec.h().u();
  }

  public final void noRequestBody() {
    // Tells the call that the request side is done while the response side stays open.
    call.m(this, true, false, null);
  }

  public final l1.i_2 readWholeBody(t0_2 response) {
    try {
      String contentType = t0_2.u(response, "Content-Type");
      long contentLength = codec.f(response);
      c0_2 rawSource = codec.e(response);
      d_2 source = new d_2(this, rawSource, contentLength);
      return new l1.i_2(contentType, contentLength, new s1.w_2(source));
    } catch (Exception e) {
      if (e instanceof IOException) {
        failure((IOException) e);
      }
      throw e;
    }
  }

  public final s0_2 readResponseHeaders(boolean expectContinue) {
    try {
      s0_2 builder = codec.g(expectContinue);
      // The codec may return null, and only a non-null builder is given this exchange through k.
      if (builder != null) {
        builder.k(this);
      }
      return builder;
    } catch (Exception e) {
      if (e instanceof IOException) {
        failure((IOException) e);
      }
      throw e;
    }
  }

  public final void responseHeadersEnd(t0_2 response) {
  }

  public final void responseHeadersStart() {
  }

  public final void writeRequestHeaders(o0_2 request) {
    try {
      codec.a(request);
    } catch (Exception e) {
      if (e instanceof IOException) {
        failure((IOException) e);
      }
      throw e;
    }
  }
}
