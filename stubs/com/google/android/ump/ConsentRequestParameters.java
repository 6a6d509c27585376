// Stand-in for Google's consent SDK (an ad service, not served here): the parameters of a consent
// info update, of which the code sets none.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Has no setters, unlike the SDK's builder, which offers options such as
         * setTagForUnderAgeOfConsent.
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
