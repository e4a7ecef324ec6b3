package com.zendanor.client.android.bsa.provider;

/**
 * A logged-in account as the security checks and PDF screens pass it around; they read none of
 * its members.
 */
public class Account {
}
