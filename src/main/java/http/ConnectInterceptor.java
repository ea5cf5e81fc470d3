package http;

import g1.h0_2;
import g1.t0_2;

/**
 * Initializes an exchange for the chain's call and proceeds with a copy of the chain that carries it.
 */
public final class ConnectInterceptor implements h0_2 {
  /**
   * Stateless singleton; the private constructor keeps INSTANCE the only instance.
   */
  public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

  @Override
  public final t0_2 a(l1.h_2 chain) {
    return l1.h_2.b(chain, 0, chain.c().k(chain), null, 61).i(chain.g());
  }

  private ConnectInterceptor() {}
}
