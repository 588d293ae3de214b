/* Stand-in for the Google consent library's ConsentForm, not the real library: the app only holds a field of this type. */
package com.google.ads.consent;

public class ConsentForm {
}
