package jp.brilavia.shogi24.activities;

import androidx.fragment.app.FragmentActivity;

import billing.ProductInfo;
import billing.PurchaseInfo;
import billing.PurchaseManager;

/**
 * Wraps AccountInfoActivity.startPurchase so it can be posted or run later with all its arguments
 * captured.
 */
final class PurchaseRunnable implements Runnable {
  final FragmentActivity host;
  final PurchaseManager listener;
  final String userName;
  final String password;
  final PurchaseInfo gameCallback;
  final ProductInfo errorCallback;

  PurchaseRunnable(FragmentActivity host, PurchaseManager listener, String username, String password, PurchaseInfo gameCallback, ProductInfo errorCallback) {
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
