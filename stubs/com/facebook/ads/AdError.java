// Stand-in for Facebook Audience Network's AdError (not served here): the "no fill" every load ends in.
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
