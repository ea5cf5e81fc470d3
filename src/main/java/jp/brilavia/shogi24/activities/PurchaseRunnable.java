/*
 * Defers AccountInfoActivity.startPurchase so it can be posted as a Runnable; the host, billing
 * service, credentials, purchase and BillingCallback given to the constructor are passed through
 * unchanged when run is called.
 */
package jp.brilavia.shogi24.activities;

import androidx.fragment.app.FragmentActivity;

import billing.BillingCallback;
import billing.Purchase;
import billing.BillingService;

final class PurchaseRunnable implements Runnable {
  final FragmentActivity host;
  final BillingService listener;
  final String userName;
  final String password;
  final Purchase gameCallback;
  final BillingCallback errorCallback;

  PurchaseRunnable(FragmentActivity host, BillingService listener, String username, String password, Purchase gameCallback, BillingCallback errorCallback) {
    this.host = host;
    this.listener = listener;
    this.userName = username;
    this.password = password;
    this.gameCallback = gameCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public void run() {
    AccountInfoActivity.startPurchase(this.host, this.listener, this.userName, this.password, this.gameCallback, this.errorCallback);
  }
}
